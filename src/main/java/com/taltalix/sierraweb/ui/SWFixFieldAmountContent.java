package com.taltalix.sierraweb.ui;

import com.taltalix.acq.util.FinanceUtil;
import com.taltalix.connect.money;
import com.taltalix.text.AbstractRecordDocument;
import com.taltalix.text.FixField;
import com.taltalix.text.RecordElement;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;

/**
 * Content component for handling fix field amounts
 */
public class SWFixFieldAmountContent extends SWFixFieldContent {
	private SWRecordEditorFixField fixfield;
	private SWTextAmountField3 component;
	private String origContent = null;

	public SWFixFieldAmountContent(SWRecordEditorFixField fixfld, boolean editable) {
		// the contents for the component
		component = new SWTextAmountField3(fixfld.getElement().isEditable());
		component.setEditable(editable);
		fixfield = fixfld;
		// origContent is the baseline that the focus-loss handler compares against. It is taken
		// here and again on each validateChanges.
		origContent = component.getCleanedText();
		component.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				FixField element = fixfield.getElement();
				if (element != null) {
					String value = component.getCleanedText();
					// The change is passed on only for fixnum string "10" when the fix field has
					// an edit label.
					if (element.getFixnumStr().equals("10") && fixfield.hasEditLable()) {
						updateXField(element, origContent, value);
					}
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
	}

	/**
	 * Return the component.
	 */
	public JComponent asComponent() {
		return component;
	}

	/**
	 * Return the field element for this component.
	 */
	protected RecordElement getElement() {
		return fixfield.getElement();
	}

	/**
	 * Add a listener for doc changed events
	 */
	public void addRecordEditorListener(ChangeListener listener) {
		component.addChangeListener(listener);
	}

	/**
	 * A no-op for a money component.
	 */
	public void setDisabledTextColor(Color c) {
	}

	/**
	 * Always return offset 0 since this component does not support an offset.
	 */
	public int getClickedOffset(int mouseX) {
		return 0;
	}

	/**
	 * Reload component from the specified FixField element.
	 */
	public void reloadElement(FixField element) {
		String elementContent = element.getContent();
		// A decimal character other than '.' is removed before parsing. With ',', "12,50" becomes
		// "1250".
		if (component.getMoneyFmt().getDecimal() != '.') {
			String content = elementContent.replace(String.valueOf(component.getMoneyFmt().getDecimal()), "");
			component.setAmount(new money(content));
		} else {
			component.setAmount(new money(elementContent));
		}
	}

	/**
	 * Sets the amount shown by this component.
	 */
	public void setAmount(money m) {
		component.setAmount(m);
	}

	/**
	 * Write the component's cleaned text to the field element; if that fails,
	 * show the element's content again.
	 */
	public void validateChanges() {
		// The baseline is updated before the write, so a later focus loss compares against the
		// committed text.
		origContent = component.getCleanedText();
		// update the data model here
		final FixField element = fixfield.getElement();

		try {
			getElement().setText(origContent);
		} catch (BadLocationException e1) {
			// On failure, the component is refilled from the element later on the event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (element != null)
						component.setText(element.getContent());
				}
			});
		}

	}

	/*
	 * If the value has not changed, do nothing. Otherwise adjust the EPRICE in
	 * the record document using the old and new local amounts.
	 */
	private void updateXField(FixField fld, String origContent, String newContent) {
		// Unchanged cleaned text leaves the EPRICE untouched.
		if (origContent.equals(newContent)) {
			return;
		}
		AbstractRecordDocument doc = (AbstractRecordDocument) fld.getRecordDocument();
		money newValue = new money(newContent);
		money oldValue = new money(origContent);
		FinanceUtil.changeEpriceWithLocalAmount(component, doc, newValue, oldValue);

	}

}
