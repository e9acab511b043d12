/*
 * Defines the editor for a single load-table line, with the Type values that choose its
 * implementation and the shared plain and italic monospaced fonts.
 */
package com.taltalix.admin.loadtable;

import java.awt.Component;
import java.awt.Font;

public interface LineEditor {

	public static Font FONT = new Font("Monospaced", Font.PLAIN, 12);
	public static Font COMMENT_FONT = new Font("Monospaced", Font.ITALIC, 12);

	public static enum Type {
		SIMPLE, COMMENT, GLOBAL, MARC, COMMAND
	};

	public Component getComponent();

	public void setEditable (boolean b);

	public default void stopEditing()
	{
	}

	public String getContent();

	public void setContent (String s);
}
