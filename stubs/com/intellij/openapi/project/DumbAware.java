// Stand-in for the host IDE (see README).
package com.intellij.openapi.project;

public interface DumbAware {
}
