// Stand-in for the host IDE (see README).
package com.jetbrains.cidr.cpp.cmake.projectWizard.generators;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.platform.DirectoryProjectGenerator;

public abstract class CLionProjectGenerator<T> implements DirectoryProjectGenerator<T> {
  public abstract String getGroupName();

  public abstract String getGroupDisplayName();

  public abstract int getGroupOrder();

  @Override
  public ValidationResult validate(String baseDirPath) {
    return ValidationResult.OK;
  }

  public enum GroupOrders {
    EMBEDDED(100);

    private final int myOrder;

    GroupOrders(int order) {
      myOrder = order;
    }

    public int getOrder() {
      return myOrder;
    }
  }
}
