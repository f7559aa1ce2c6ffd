/*
 * Sets a GridBagLayout on a container and adds components to grid cells, each left-aligned,
 * stretched horizontally and spaced by the insets held at the time of the call.
 */
package com.cyvalio.tools.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Places components in the cells of a GridBagLayout, with the insets last set.
 */
public class GridBagManager
{
  /**
   * Two pixels on every side until setInsets replaces them.
   */
  Insets insets = new Insets(2, 2, 2, 2);

  public GridBagManager(Container container)
  {
    container.setLayout(new GridBagLayout());
  }

  public void addAt(Container container, Component component, int x, int y)
  {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = x;
    c.gridy = y;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = insets;
    container.add(component, c);
  }

  public Insets getInsets()
  {
    return insets;
  }

  public void setInsets(Insets insets)
  {
    this.insets = insets;
  }
}
