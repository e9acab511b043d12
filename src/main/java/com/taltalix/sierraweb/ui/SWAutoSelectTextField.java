package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.optionscache;

import java.awt.Graphics;

import javax.swing.JTextField;

/**
 * A text field for Sierra Web that implements SelectedOnPaint so that the
 * contents are highlighted (selected, as if tab pressed) after the field
 * is painted.
 */
public class SWAutoSelectTextField extends JTextField implements SelectedOnPaint
{

	private boolean editableField;
	/**
	 * The number of remaining paints that select the text; 0 means none.
	 */
	private int selectOnPaint = 0;

	/**
	 * Construct a JTextField, specifying whether this field may be edited or is readonly.
	 * @param isEditable Determines the colors; pass true if the field may be edited.
	 */
	public SWAutoSelectTextField(boolean isEditable) {
		super();
		this.editableField = isEditable;
	}

	/**
	 * Called when the field should be automatically selected for the next total number of paints {@code countForPaint} times. 
	 */
	public void selectOnPaint(int countForPaint) {
		selectOnPaint = countForPaint;
	}
	
	/**
	 * Returns whether this field should use the "editable" colors
	 */
	public boolean isEditableField() {
		return editableField;
	}
	
	
	@Override
	public void paint(Graphics g) {
		// Colours are set after super.paint, so a change shows from a later repaint.
		super.paint(g);
		if (editableField)
		{
			setForeground(optionscache.getInstance().getColor(OptionKey.EDITOR_EDITABLE_COLOR));
			setBackground(optionscache.getInstance().getColor(OptionKey.EDITOR_EDITABLE_BGCOLOR));
		}
		AppContext.colorizeBackground(this);
		
		// Each paint uses up one count. For example, selectOnPaint(2) selects the text on the next
		// two paints only.
		if (selectOnPaint > 0) {
			AppContext.selectTextContent(this);
			--selectOnPaint;
		}
	}

}
