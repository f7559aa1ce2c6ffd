/*
 * Exit command, always enabled; it closes any open registry connection first, which removes the
 * routers and notifies listeners, and then closes the main frame.
 */
package com.cyvalio.admin.explorer;

import com.cyvalio.tools.multiframe.CommandExecutor;
import com.cyvalio.tools.multiframe.MainFrame;

/**
 * Implements an Exit Command
 *
 */
public class CommandExit implements CommandExecutor
{
  public boolean isEnabled()
  {
    return true;
  }
  
  /**
   * The Command Action
   */
  public void execute(Object context)
  {
    if (ConnectionRegistry.getInstance().isConnected()) 
    {
      ConnectionRegistry.getInstance().closeConnection();
    }
    MainFrame.getInstance().close();
  }
}
