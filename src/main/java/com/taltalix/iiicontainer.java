package com.taltalix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.WindowListener;

/* An iiicontainer is a generic object that can create an iiipanel
 * and contains the methods that iiimanager expects an iiipanel to implement.
 * Examples include: iii_container, iiidialog.
 */
 
public interface iiicontainer {
	public void setToolbar(iiitoolbar toolbar);
	public iiitoolbar getToolbar();
	public void setIiipanel(iiipanel panel);
	public void setBusy(boolean b);
	public void setCentered(boolean b);
	public boolean isCentered();
	/**
	 * These match java.awt Window and Component signatures, so a frame or dialog subclass inherits
	 * them; only the toolbar, panel, busy and centering methods need their own code.
	 */
	public void setCursor(Cursor c);
	public Cursor getCursor();
	public Container getParent();
	public Dimension getSize();
	public void setSize(Dimension d);
	public void setSize(int w, int h);
	public void setVisible(boolean b);
	public void setLocation(int x, int y);
	public void addWindowListener(WindowListener l);
	public void removeWindowListener(WindowListener l);
	public void setLocationRelativeTo(Component c);
	public void setTitle(String s);
	public void setGlassPane(Component c);
	public Component getGlassPane();
}
