package com.cyvalio.tools.swing.util;

import javax.swing.JTextField;

public class ToolTipper
{
  public static String formatCommandToolTip(String command)
  {
    return "<html><b>"+command+"</b></html>";
  }

  /**
   * @return a text field whose tool tip shows each \n as a new line
   */
  public static JTextField createMLTextField(String text, int columns)
  {
    return new JTextField(text, columns) {
      public void setToolTipText(String tip)
      {
        super.setToolTipText(tip == null ? null : "<html>"+tip.replace("\n", "<br>")+"</html>");
      }
    };
  }
}
