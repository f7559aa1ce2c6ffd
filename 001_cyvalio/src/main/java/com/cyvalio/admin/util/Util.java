/*
 * Shows an error dialog with the given title and message over the MainFrame instance.
 */
package com.cyvalio.admin.util;

import com.cyvalio.tools.multiframe.MainFrame;

import javax.swing.JOptionPane;

public class Util
{
  public static void showError(String title, String message)
  {
    JOptionPane.showMessageDialog(MainFrame.getInstance(), message, title, JOptionPane.ERROR_MESSAGE);
  }
}
