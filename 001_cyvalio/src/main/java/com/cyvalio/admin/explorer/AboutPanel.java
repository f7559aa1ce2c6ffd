/*
 * Builds a fixed-size about box: a white inner panel with a lowered etched border stacks a logo
 * image and centered lines of product, release and legal text in one vertical column, and sits in
 * the center of a BorderLayout. Vertical glue between groups of labels spreads any spare height,
 * so the groups sit apart instead of packing at the top.
 */
package com.cyvalio.admin.explorer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Shows an About Panel with Info about the product
 *
 */
public class AboutPanel extends JPanel
{
  public AboutPanel()
  {
    createLayout();
  }

  /**
   * The 400 by 300 size is fixed, so a window that packs around this panel gets that size whatever
   * room the labels need.
   */
  public Dimension getPreferredSize()
  {
    return new Dimension(400,300);
  }

  private void createLayout()
  {
    setLayout(new BorderLayout());
    JPanel p = new JPanel();
    p.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    p.setBackground(Color.white);
    p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
    p.add(Box.createVerticalGlue());
    JLabel l = new JLabel();
    // The logo is loaded relative to this class's package, so the image must sit in an images
    // folder beside the class on the class path.
    l.setIcon(new ImageIcon(getClass().getResource("images/smqlogo.gif")));
    // BoxLayout uses the alignment of each component, so every label is set to 0.5 to keep the
    // column centered; mixing alignments in one BoxLayout shifts components sideways.
    l.setAlignmentX(0.5f);
    l.setAlignmentY(0.5f);
    p.add(l);
    p.add(Box.createVerticalGlue());
    // Three glues in a row take three shares of the spare height, so the gap below the logo grows
    // fastest when the panel is taller than its content.
    p.add(Box.createVerticalGlue());
    p.add(Box.createVerticalGlue());
    l = new JLabel("CyvaLio Explorer",JLabel.CENTER);
    l.setForeground(Color.black);
    l.setAlignmentX(0.5f);
    l.setAlignmentY(0.5f);
    p.add(l);
    l = new JLabel("for",JLabel.CENTER);
    l.setForeground(Color.black);
    l.setAlignmentX(0.5f);
    l.setAlignmentY(0.5f);
    p.add(l);
    l = new JLabel("CyvaLio JMS Enterprise Messaging System",JLabel.CENTER);
    l.setForeground(Color.black);
    l.setAlignmentX(0.5f);
    l.setAlignmentY(0.5f);
    p.add(l);
    p.add(Box.createVerticalGlue());
    l = new JLabel("Release 2.1.3 Production",JLabel.CENTER);
    l.setForeground(Color.black);
    l.setAlignmentX(0.5f);
    l.setAlignmentY(0.5f);
    p.add(l);
    l = new JLabel("(c) 2000-2001, Acme Corp. All Rights Reserved.",JLabel.CENTER);
    l.setForeground(Color.black);
    l.setAlignmentX(0.5f);
    l.setAlignmentY(0.5f);
    p.add(l);
    p.add(Box.createVerticalGlue());
    l = new JLabel("CyvaLio and Swiftlet are registered trademarks of Acme Corp.",JLabel.CENTER);
    l.setForeground(Color.black);
    l.setAlignmentX(0.5f);
    l.setAlignmentY(0.5f);
    p.add(l);
    p.add(Box.createVerticalGlue());
    l = new JLabel("http://www.vendor.example",JLabel.CENTER);
    l.setForeground(Color.black);
    l.setAlignmentX(0.5f);
    l.setAlignmentY(0.5f);
    p.add(l);
    p.add(Box.createVerticalGlue());
    l = new JLabel("This product includes code licensed from RSA Data Security.",JLabel.CENTER);
    l.setForeground(Color.black);
    l.setAlignmentX(0.5f);
    l.setAlignmentY(0.5f);
    p.add(l);
    p.add(Box.createVerticalGlue());
    add(p,BorderLayout.CENTER);
  }
}
