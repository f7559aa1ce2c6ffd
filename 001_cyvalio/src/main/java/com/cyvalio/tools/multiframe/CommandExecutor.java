package com.cyvalio.tools.multiframe;

/**
 * A command of the MainFrame's menu and toolbar.
 */
public interface CommandExecutor
{
  public boolean isEnabled();

  public void execute(Object context);
}
