// Stand-in for the host IDE (see README).
package com.intellij.openapi.util;

public @interface NlsSafe {
}
