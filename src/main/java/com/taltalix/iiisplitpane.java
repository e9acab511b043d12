package com.taltalix;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class iiisplitpane extends JSplitPane
{
	public iiisplitpane(int newOrientation, Component left, Component right)
	{
		// Continuous layout is off unless the four-argument constructor asks for it.
		this(newOrientation, false, left, right);
	} // end iiisplitpane(int newOrientation, Component left, Component right)
	
	public iiisplitpane(int newOrientation, boolean newContinuousLayout,
		Component left, Component right)
	{
		super(newOrientation, newContinuousLayout, left, right);
	} // end iiisplitpane(int newOrientation, boolean
	  // newContinuousLayout, Component left, Component right)
	
	  // Always use the basic split pane UI, whatever UI is requested:
	  public void setUI(SplitPaneUI newUI)
	  {
		// Whatever UI is passed in, a fresh BasicSplitPaneUI is installed. A call with the UI that
		// is already installed does nothing.
		if ((SplitPaneUI) ui != newUI)
		{
			super.setUI(BasicSplitPaneUI.createUI(this));
			
			// Lay out again so the new UI is shown right away:
			revalidate();
		} // end if
	  } // end setUI(SplitPaneUI newUI)
} // end class iiisplitpane
