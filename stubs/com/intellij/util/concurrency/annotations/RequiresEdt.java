// Stand-in for the host IDE (see README).
package com.intellij.util.concurrency.annotations;

public @interface RequiresEdt {
}
