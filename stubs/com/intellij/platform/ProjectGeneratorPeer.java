// Stand-in for the host IDE (see README): plain, only what the plug-in calls.
package com.intellij.platform;

public interface ProjectGeneratorPeer<T> {
}
