/*
 * Disconnect command, enabled only while a connection is registered; it resets the main window
 * title and closes the registry's connection, which removes the routers and notifies the
 * connection listeners.
 */
package com.cyvalio.admin.explorer;

import com.cyvalio.tools.multiframe.CommandExecutor;
import com.cyvalio.tools.multiframe.MainFrame;

/**
 * Implements a Disconnect Command
 *
 */
public class CommandDisconnect implements CommandExecutor
{
  /**
   * @return true / false
   */
  public boolean isEnabled()
  {
    return ConnectionRegistry.getInstance().isConnected();
  }
  
  /**
   * The Command Action
   */
  public void execute(Object context)
  {
    MainFrame.getInstance().setTitle("CyvaLio Explorer");
    ConnectionRegistry.getInstance().closeConnection();
  }
}
