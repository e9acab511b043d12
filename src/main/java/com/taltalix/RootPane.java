/*
 * Root pane whose default content pane is a ContentPane; setContentPane rejects any other
 * container with IllegalComponentStateException.
 */
package com.taltalix;

import java.awt.Container;
import java.awt.IllegalComponentStateException;

import javax.swing.JRootPane;

public class RootPane extends JRootPane
{
	protected Container createContentPane()
	{
		return new ContentPane();
	}

	public void setContentPane(Container content)
	{
		if (!(content instanceof ContentPane))
		{
			throw new IllegalComponentStateException("content pane must be a ContentPane");
		}
		super.setContentPane(content);
	}
}
