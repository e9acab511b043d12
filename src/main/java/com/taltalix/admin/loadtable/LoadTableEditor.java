/*
 * Defines an editor for a whole load table's text, with an editable switch and a hook to stop
 * pending edits.
 */
package com.taltalix.admin.loadtable;

import java.awt.Component;

public interface LoadTableEditor {
	public Component getComponent();

	public boolean isEditable();

	public void setEditable (boolean b);

	public default void stopEditing()
	{
	}

	public String getContent();

	public void setContent (String s);
}
