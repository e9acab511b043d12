/*
 * Contract for a component that edits a variable field's content: getting and setting text,
 * expanded state, change listeners, focus, validation and reload flags, scrolling and disabled
 * text colour.
 */
package com.taltalix.sierraweb.ui;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JComponent;

public interface SWVarFieldContent {
	public void setText(String text);
	public String getText();
	public JComponent asComponent();
	public boolean isExpanded();
	public Map<String, String> getExpandedText();
	public void addChangeActionListener(ActionListener listener);
	public boolean shouldReload();
	public void focusOnComponent();
	public boolean shouldValidate();
	public void scrollIntoView(boolean force);
	public void setDisabledTextColor(Color c);
	public void selectAll();
}
