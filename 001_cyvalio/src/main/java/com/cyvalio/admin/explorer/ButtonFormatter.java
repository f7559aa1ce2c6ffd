/*
 * Turns text-labelled buttons into compact icon-only toolbar buttons: the label moves into a
 * formatted tooltip, the text is cleared, and the margins and minimum size are shrunk. Each method
 * returns the same button, so a call can wrap its construction.
 */
package com.cyvalio.admin.explorer;

import com.cyvalio.tools.swing.util.ToolTipper;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

/**
 * Button format utility
 *
 */
public class ButtonFormatter
{  
  public static JButton format(JButton b)
  {
    // The text must be read before the next line clears it, because it becomes the tooltip.
    b.setToolTipText(ToolTipper.formatCommandToolTip(b.getText()));
    b.setText("");
    b.setMargin(new Insets(0,10,0,10));
    // Only plain buttons get this 1-pixel empty border; toggle buttons keep their look-and-feel
    // border.
    b.setBorder(new EmptyBorder(new Insets(1,1,1,1)));
    b.setMinimumSize(new Dimension(0,0));
    return b;
  }

  public static JToggleButton format(JToggleButton b)
  {
    b.setToolTipText(ToolTipper.formatCommandToolTip(b.getText()));
    b.setText("");
    b.setMargin(new Insets(0,10,0,10));
    b.setMinimumSize(new Dimension(0,0));
    return b;
  }
}
