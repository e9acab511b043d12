package com.taltalix;

import java.awt.Component;
import java.awt.event.ActionListener;

/**
 *	All interface fields need to have the methods in iiifld.
 *
 */
public interface iiifld
{
  public abstract String getText();
  public abstract void setText(String sText);
  /**
   * Returns the AWT component that shows this field.
   */
  public abstract Component getComponent();
  public abstract void addActionListener(ActionListener l);
  public abstract void removeActionListener(ActionListener l);
}
