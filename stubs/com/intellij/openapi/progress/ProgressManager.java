// Stand-in for the host IDE (see README).
package com.intellij.openapi.progress;

import com.intellij.openapi.util.Computable;

/**
 * Indicator ignored; the platform runs under it.
 */
public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public <T> T runProcess(Computable<T> process, ProgressIndicator progress) {
    return process.compute();
  }
}
