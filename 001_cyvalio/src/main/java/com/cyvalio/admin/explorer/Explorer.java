/*
 * Builds and shows the Explorer window on the Swing event thread: a MainFrame around the router
 * navigator, with the File commands Connect, Disconnect and Exit and a Help/About dialog. A
 * listener on the connection registry refreshes the enabled state of the commands on every
 * connection change, and it resets the title once the connection is null.
 */
package com.cyvalio.admin.explorer;

import com.cyvalio.admin.explorer.navigator.RouterNavigatorFrame;
import com.cyvalio.tools.multiframe.CommandExecutor;
import com.cyvalio.tools.multiframe.MainFrame;
import com.cyvalio.tools.swing.util.Centerer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Starts the Explorer.
 */
public class Explorer
{
  static JButton button(String name, String icon)
  {
    // Icons are looked up by look-and-feel keys; a key the current look and feel lacks gives a
    // null icon and a text-only button.
    return ButtonFormatter.format(new JButton(name, UIManager.getIcon(icon)));
  }

  public static void main(String[] args)
  {
    SwingUtilities.invokeLater(() -> {
      final MainFrame frame = new MainFrame("CyvaLio Explorer", new RouterNavigatorFrame());
      final CommandExit exit = new CommandExit();
      frame.addCommand("File", "Connect", button("Connect", "FileView.computerIcon"), new CommandConnect());
      frame.addCommand("File", "Disconnect", button("Disconnect", "FileView.hardDriveIcon"), new CommandDisconnect());
      frame.addCommand("File", "Exit", button("Exit", "InternalFrame.closeIcon"), exit);
      frame.addCommand("Help", "About", null, new CommandExecutor() {
        public boolean isEnabled() { return true; }
        public void execute(Object context) { JOptionPane.showMessageDialog(frame, new AboutPanel(), "About", JOptionPane.PLAIN_MESSAGE); }
      });
      ConnectionRegistry.getInstance().addConnectionListener(evt -> {
        frame.updateCommands();
        // A lost connection is cleaned up as a disconnect is.
        if (evt.getConnection() == null)
          frame.setTitle("CyvaLio Explorer");
      });
      frame.addWindowListener(new WindowAdapter() {
        // Closing the window takes the same path as File/Exit, with the frame passed as context.
        public void windowClosing(WindowEvent e) { exit.execute(frame); }
      });
      frame.setSize(640, 480);
      Centerer.centerOnScreen(frame);
      frame.setVisible(true);
    });
  }
}
