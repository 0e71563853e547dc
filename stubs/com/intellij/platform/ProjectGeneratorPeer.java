// Stand-in for the host IDE (see README).
package com.intellij.platform;

public interface ProjectGeneratorPeer<T> {
}
