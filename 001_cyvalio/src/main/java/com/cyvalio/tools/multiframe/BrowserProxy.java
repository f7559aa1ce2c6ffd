/*
 * Opens a URL in a read-only, non-modal "Help" dialog of 500 by 400 pixels, owned by the parent's
 * window (or by the parent itself if it is a window) and centred on the parent; if the page cannot
 * be loaded or shown, an error message naming the URL appears instead.
 */
package com.cyvalio.tools.multiframe;

import java.awt.Component;
import java.awt.Window;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Shows help pages in a window of their own.
 */
public class BrowserProxy
{
  public void setPage(Component parent, URL url)
  {
    Window owner = parent instanceof Window ? (Window)parent : SwingUtilities.getWindowAncestor(parent);
    try
    {
      JEditorPane pane = new JEditorPane(url);
      pane.setEditable(false);
      JDialog dialog = new JDialog(owner, "Help");
      dialog.getContentPane().add(new JScrollPane(pane));
      dialog.setSize(500, 400);
      dialog.setLocationRelativeTo(parent);
      dialog.setVisible(true);
    } catch (Exception e)
    {
      JOptionPane.showMessageDialog(parent, "Cannot show "+url+": "+e.getMessage(), "Help", JOptionPane.ERROR_MESSAGE);
    }
  }
}
