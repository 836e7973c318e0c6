/*
 * Draws a text marker on a bordered component at a stored mouse position. Callers pass the
 * coordinates through setMouseX and setMouseY, which only store the values, so the marker moves on
 * the next paint and a caller must ask for a repaint to see it.
 */
package com.SoldeBex.Windows.Shared;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Panel that draws a marker at the tracked mouse position.
 */
public class MouseoverInfoPanel extends JComponent {
  
  // variables to track
  
  protected int mouseX, mouseY;
  
  public enum ViewMode {
    TomoVNS,
    Tomo3D,
  };
  
  /*****************************************************************************
   * 
   * Constructor
   *  1 - empty
   *  
   ****************************************************************************/

  public MouseoverInfoPanel() {
    // The preferred size is only a hint, so the parent layout manager decides the final size.
    setBorder(BorderFactory.createLineBorder(Color.black));
    setPreferredSize(new Dimension(400, 300));
    setVisible(true);
  }
  
  /*****************************************************************************
   * 
   * Implement paintComponent
   ****************************************************************************/
  
  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    
    // draw a marker string at the tracked position
    
    g.drawString("BOO", mouseX, mouseY);
  }

  /*****************************************************************************
   * 
   * setters
   *   
   ****************************************************************************/
  
  public void setMouseX(int x_p) {
    mouseX = x_p;
  }

  /**
   * The y value is the baseline of the drawn string, so the marker text sits just above this
   * point.
   */
  public void setMouseY(int y_p) {
    mouseY = y_p;
  }
  
}
