/*
 * Builds the application window with a toolbar above the navigator and registers commands, each as
 * a menu item and optionally a toolbar button, both calling the same executor with the frame as
 * context. Every registered component is kept with its executor so that updateCommands can reset
 * its enabled state; this runs after each addCommand and must be called again whenever an
 * executor's answer may have changed.
 */
package com.cyvalio.tools.multiframe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * The application window: a navigator, and commands in a menu and a toolbar.
 */
public class MainFrame extends JFrame
{
  /**
   * The most recently constructed frame, returned by getInstance.
   */
  private static MainFrame instance = null;

  Component navigator = null;
  JToolBar toolBar = new JToolBar();
  BrowserProxy browserProxy = new BrowserProxy();
  List commands = new ArrayList();

  public MainFrame(String title, Component navigator)
  {
    super(title);
    instance = this;
    this.navigator = navigator;
    setJMenuBar(new JMenuBar());
    getContentPane().add(toolBar, BorderLayout.NORTH);
    getContentPane().add(navigator, BorderLayout.CENTER);
    // The window's close button does nothing by itself; close disposes the frame and ends the JVM.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  public static MainFrame getInstance()
  {
    return instance;
  }

  public Component getNavigator()
  {
    return navigator;
  }

  public BrowserProxy getBrowserProxy()
  {
    return browserProxy;
  }

  /**
   * Adds a command to a menu and, with a button, to the toolbar.
   */
  public void addCommand(String menuName, String name, AbstractButton button, final CommandExecutor executor)
  {
    JMenuBar menuBar = getJMenuBar();
    JMenu menu = null;
    // The loop has no break, so the last menu with that text is used when several match; if none
    // matches, a new menu is added at the end of the bar.
    for (int i = 0; i < menuBar.getMenuCount(); i++)
      if (menuBar.getMenu(i).getText().equals(menuName))
        menu = menuBar.getMenu(i);
    if (menu == null)
      menu = menuBar.add(new JMenu(menuName));
    JMenuItem item = menu.add(new JMenuItem(name));
    item.addActionListener(e -> executor.execute(this));
    commands.add(new Object[] {executor, item});
    if (button != null)
    {
      button.addActionListener(e -> executor.execute(this));
      toolBar.add(button);
      commands.add(new Object[] {executor, button});
    }
    updateCommands();
  }

  /**
   * Enables each command as its executor says.
   */
  public void updateCommands()
  {
    for (int i = 0; i < commands.size(); i++)
    {
      Object[] command = (Object[])commands.get(i);
      ((AbstractButton)command[1]).setEnabled(((CommandExecutor)command[0]).isEnabled());
    }
  }

  public void close()
  {
    dispose();
    System.exit(0);
  }
}
