// Stand-in for the host IDE (see README).
package com.intellij.openapi.progress;

public class EmptyProgressIndicator implements ProgressIndicator {
}
