// Stand-in for the host IDE (see README).
package com.intellij.facet.ui;

public class ValidationResult {
  public static final ValidationResult OK = new ValidationResult(null);

  private final String myErrorMessage;

  public ValidationResult(String errorMessage) {
    myErrorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return myErrorMessage;
  }

  public boolean isOk() {
    return myErrorMessage == null;
  }
}
