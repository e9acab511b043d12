/*
 * Edits one pipe-delimited line of twelve elements. Eleven text fields hold the first eleven
 * elements. A subclass supplies the twelfth through getLastElement and setLastElement, and lays
 * the fields out in the GridBagLayout set here. getContent joins the fields with pipes, escaping
 * any pipe inside a field value as \|, and setContent splits the line back the same way, so each
 * value returns to its own field. Several fields are ValidatedField instances limited to digits or
 * to a pattern.
 */
package com.taltalix.admin.loadtable;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

abstract class FormBase extends JPanel
{
	/**
	 * The declaration order matches the element order in getContent and setContent. Three fields
	 * are built here; the blank finals are assigned in the constructor.
	 */
	protected final JTextField srcMarcFld = newTextField(),
		dstMarcFld,
		subfldFld,
		offsetFld,
		bytesFld = configure(ValidatedField.forNumeric()),
		recordTypeFld,
		fieldGroupTagFld,
		fixnumFld,
		marcFld = configure(ValidatedField.forPattern("[yn]")),
		permanenceFld,
		passFld
	;

	protected static final JTextField newTextField()
	{
		return configure(new JTextField());
	}
	protected static final JTextField configure(JTextField fld)
	{
		fld.setFont(LineEditor.FONT);
		return fld;
	}
	
	protected FormBase()
	{
		super(new GridBagLayout());

		// Accepts empty, three digits, or three digits plus two characters from space, digit or
		// lowercase letter, e.g. "245" or "24510".
		dstMarcFld = configure(ValidatedField.forPattern("|[0-9]{3}|[0-9]{3}[ 0-9a-z]{2}"));
		recordTypeFld = newTextField();
		permanenceFld = newTextField();
		subfldFld = newTextField();
		// Empty, or exactly one space, digit or lowercase letter.
		fieldGroupTagFld = configure(ValidatedField.forPattern("[ 0-9a-z]?"));
		// Exactly one digit.
		passFld = configure(ValidatedField.forPattern("[0-9]"));
		offsetFld = configure(ValidatedField.forNumeric());
		fixnumFld = configure(ValidatedField.forNumeric());
		
		setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(0,2, 2, 2, UIManager.getColor("controlDkShadow")),
			BorderFactory.createEmptyBorder(2, 0, 5, 2)
		));
	}
	
	String getContent()
	{
		// The twelfth element is appended without escaping; setContent's split limit of 12 keeps
		// any pipes in it together.
		return String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s",
			escapePipes(srcMarcFld.getText()),
			escapePipes(dstMarcFld.getText()),
			escapePipes(subfldFld.getText()),
			escapePipes(offsetFld.getText()),
			escapePipes(bytesFld.getText()),
			escapePipes(recordTypeFld.getText()),
			escapePipes(fieldGroupTagFld.getText()),
			escapePipes(fixnumFld.getText()),
			escapePipes(marcFld.getText()),
			escapePipes(permanenceFld.getText()),
			escapePipes(passFld.getText()),
			getLastElement()
		);
	}
	protected abstract String getLastElement();

	private static String escapePipes(String text) {
		return text.replace("|", "\\|");
	}

	void setContent(String content)
	{
		// Limit 12 keeps any pipes inside the last element; a shorter line leaves the remaining
		// fields empty, e.g. "a|b" fills only the first two. A pipe that getContent escaped as \|
		// stays in its field, e.g. "a\|b|c" fills the first two with "a|b" and "c".
		final String[] elems = content.split("(?<!\\\\)\\|", 12);
		// Only the first eleven elements are unescaped, matching getContent, which escapes only
		// those.
		for (int j = 0; j < Math.min(elems.length, 11); j++)
			elems[j] = elems[j].replace("\\|", "|");
		// i advances only while elements remain, so every field after the last supplied element is
		// cleared to empty.
		int i = 0;
		srcMarcFld.setText(elems.length > i ? elems[i++] : "");
		dstMarcFld.setText(elems.length > i ? elems[i++] : "");
		subfldFld.setText(elems.length > i ? elems[i++] : "");
		offsetFld.setText(elems.length > i ? elems[i++] : "");
		bytesFld.setText(elems.length > i ? elems[i++] : "");
		recordTypeFld.setText(elems.length > i ? elems[i++] : "");
		fieldGroupTagFld.setText(elems.length > i ? elems[i++] : "");
		fixnumFld.setText(elems.length > i ? elems[i++] : "");
		marcFld.setText(elems.length > i ? elems[i++] : "");
		permanenceFld.setText(elems.length > i ? elems[i++] : "");
		passFld.setText(elems.length > i ? elems[i++] : "");
		setLastElement(elems.length > i ? elems[i++] : "");
	}
	
	protected abstract void setLastElement(String lastElement);

	/**
	 * The last element is not touched here; subclasses handle whether it can be edited.
	 */
	void setEditable(boolean isEditable)
	{
		srcMarcFld.setEditable(isEditable);
		dstMarcFld.setEditable(isEditable);
		subfldFld.setEditable(isEditable);
		offsetFld.setEditable(isEditable);
		bytesFld.setEditable(isEditable);
		recordTypeFld.setEditable(isEditable);
		fieldGroupTagFld.setEditable(isEditable);
		fixnumFld.setEditable(isEditable);
		marcFld.setEditable(isEditable);
		permanenceFld.setEditable(isEditable);
		passFld.setEditable(isEditable);
	}
}
