/*
 * Wraps a combo box as a SierraInputField. The list shows the default value followed by every
 * integer from min to max as text, and the selected item serves as the text. For example, min 1,
 * max 3 and default "--" give "--", "1", "2", "3"; if min exceeds max, only the default is listed.
 */
package com.taltalix.sierraweb.ui;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class SWNumberComboBox implements SierraInputField {

	private JComboBox fld;
	
	public SWNumberComboBox( int min, int max, String defaultValue ) {
		fld = new JComboBox();
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// Because it is the first element added, a non-null default becomes the initial selection
		// of the DefaultComboBoxModel.
		model.addElement(defaultValue);
		for ( int i = min; i<= max; i++ ) {
			model.addElement(String.valueOf(i));
		}
		fld.setModel(model);

	}
	
	@Override
	public Component getComponent() { return fld; }

	@Override
	public void addActionListener(ActionListener l) {	}

	@Override
	public void removeActionListener(ActionListener l) {	}

	@Override
	public JComponent asComponent() { return fld; }

	@Override
	public String getText() { return (String) fld.getSelectedItem(); }

	/**
	 * The combo box is not editable, so a value that is not in the list leaves the selection
	 * unchanged.
	 */
	@Override
	public void setText(String value) { fld.setSelectedItem(value); }

}
