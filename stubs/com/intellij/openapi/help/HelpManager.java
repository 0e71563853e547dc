// Stand-in for the host IDE (see README).
package com.intellij.openapi.help;

/** There is no help here: it says which topic was asked for. */
public class HelpManager {
  private static final HelpManager INSTANCE = new HelpManager();

  public static HelpManager getInstance() {
    return INSTANCE;
  }

  public void invokeHelp(String helpId) {
    System.out.println("Help topic: " + helpId);
  }
}
