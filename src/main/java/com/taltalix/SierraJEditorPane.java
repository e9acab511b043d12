/*
 * Editor pane that, after either constructor, takes computil's default orientation when it is
 * left-to-right and RIGHT_TO_LEFT otherwise; both constructors repeat the check inline.
 */
package com.taltalix;

import java.awt.ComponentOrientation;

import javax.swing.JEditorPane;

public class SierraJEditorPane
   extends JEditorPane
{   
	public SierraJEditorPane()
	{
		super();
		if (computil.getDefaultComponentOrientation().isLeftToRight())
			setComponentOrientation(computil.getDefaultComponentOrientation());
		else
			setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);   
			
	}
	
	public SierraJEditorPane(String type, String text)
	{
		super(type, text);
	    if (computil.getDefaultComponentOrientation().isLeftToRight())
	    	setComponentOrientation(computil.getDefaultComponentOrientation());
	    else
	    	setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);   	
	}
}
