/*
 * Connect command, enabled only while the registry holds no connection. It shows a modal connect
 * dialog and, if that succeeds, puts the user name in the main window title and hands the new
 * queue connection to the shared registry.
 */
package com.cyvalio.admin.explorer;

import com.cyvalio.tools.multiframe.CommandExecutor;
import com.cyvalio.tools.multiframe.MainFrame;

/**
 * Implements a Connect Command
 *
 */
public class CommandConnect implements CommandExecutor
{
  ConnectDialog connectDialog = null;
  
  /**
   * @return true / false
   */
  public boolean isEnabled()
  {
    return !ConnectionRegistry.getInstance().isConnected();
  }
  
  /**
   * The Command Action
   */
  public void execute(Object context)
  {
    connectDialog = new ConnectDialog(MainFrame.getInstance(),"Connect");
    // The dialog is modal, so show blocks here and isOk is read only after the user has connected
    // or cancelled.
    connectDialog.show();
    if (connectDialog.isOk())
    {
      MainFrame.getInstance().setTitle("CyvaLio Explorer - "+connectDialog.getUsername());
      ConnectionRegistry.getInstance().setConnection(connectDialog.getQueueConnection());
    }
    connectDialog.dispose();
  }
}
