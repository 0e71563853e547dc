// Stand-in for the host IDE (see README).
package com.intellij.platform;

import com.intellij.facet.ui.ValidationResult;

import javax.swing.Icon;

public interface DirectoryProjectGenerator<T> {
  String getName();

  Icon getLogo();

  ValidationResult validate(String baseDirPath);
}
