/*
 * Lets the user pick a payment type from a combo box and type a note of at most 150 characters.
 * The entries come from PaymentTypeList's parallel vectors, so the selected combo index maps
 * straight back to a code. pack removes and re-adds the labels and fields, so it must run before
 * the panel shows anything.
 */
package com.taltalix;

import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class PaymentTypeSelector extends iiipanel
{
	private DefaultComboBoxModel m_Model;
	private JComboBox m_Field;
	private Vector m_PaymentTypes;
	private Vector m_PaymentCodes;
	private JTextArea  m_PayNote;

	public PaymentTypeSelector() {
		super(new GridBagLayout());
		m_Model = new DefaultComboBoxModel();
		m_Field = new SierraJComboBox(m_Model);
		m_PayNote = new JTextArea(new MyDocument());
		m_PayNote.setColumns(30);
		m_PayNote.setRows(5);
		m_PayNote.setEditable(true);
		m_PayNote.setLineWrap(true);
		m_PayNote.setWrapStyleWord(true);

		m_PaymentTypes = PaymentTypeList.getInstance().getPaymentDescriptions();
		m_PaymentCodes = PaymentTypeList.getInstance().getCodes();

		for(int i=0; i < m_PaymentTypes.size(); i++)
		{
			// Each entry is the code, a space, then the description, in the list's order, so combo
			// index i matches code i.
			m_Model.addElement(m_PaymentCodes.elementAt(i) + " " + m_PaymentTypes.elementAt(i));
		}
	}

	public String getPaymentTypeCode() {
		int i = m_Field.getSelectedIndex();
		if(i < 0)
		{
			// No selection yields a single space rather than null.
			return " ";
		}
		return m_PaymentCodes.elementAt(i).toString();
	}

	public String getPaymentNote() {
		return m_PayNote.getText();
	}

	public void pack() {
		removeAll();
		iiigbc col1gbc = new iiigbc(0, -1);

		JLabel L1 = computil.getJLabel("Payment &Type:");
		add(L1, col1gbc);
		add(m_Field, col1gbc);
		L1.setLabelFor(m_Field);

		JLabel L2 = computil.getJLabel("Payment &Note:");
		add(L2, col1gbc);
		add(m_PayNote, col1gbc);
		L2.setLabelFor(m_PayNote);
	}

	public void requestFocus() {
		m_Field.requestFocus();
	}

	public void setEnabled(boolean bEnabled) {
		super.setEnabled(bEnabled);
		m_Field.setEnabled(bEnabled);
	}

	private class MyDocument extends PlainDocument
	{
		public MyDocument() {
			super();
		}

		/**
		 * Caps the whole note at 150 characters, measured before the insert. For example, with 140
		 * characters present, pasting 20 inserts only the first 10; once the note holds 150, every
		 * insert is dropped.
		 */
		public void insertString(int offset, String text, AttributeSet attr)
										throws BadLocationException {
			int remainingSpace = 150 - m_PayNote.getText().length();
			if (remainingSpace <= 0) {
				return;
			}
			int textLength = text.length();

			String toInsert = text;
			if (textLength > remainingSpace) {
				toInsert = text.substring(0, remainingSpace);
			}
			super.insertString(offset, toInsert, attr);
		}
	}
}
