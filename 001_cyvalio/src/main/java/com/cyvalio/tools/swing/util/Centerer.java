/*
 * Centres a window on the screen, as setLocationRelativeTo(null) does.
 */
package com.cyvalio.tools.swing.util;

import java.awt.Window;

public class Centerer
{
  public static void centerOnScreen(Window window)
  {
    window.setLocationRelativeTo(null);
  }
}
