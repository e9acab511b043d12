/*
 * Displays one paid-field entry as a row of fixed-width bordered cells in a GridBagLayout: paid
 * date, invoice date, invoice number, amount, voucher, copies, foreign currency and note. Only the
 * first entry in its parent FieldGroup also gets a header row of column titles above its values.
 * Each cell's width is a multiple of the preferred width of a "W" label, so columns of consecutive
 * entries line up. setText and getText only store and return a string; they never change the
 * displayed cells.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.core.AjaxSwingProperties;
import com.taltalix.AppContext;
import com.taltalix.text.FieldGroup;
import com.taltalix.text.PaidField;
import com.taltalix.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SWVarFieldTableContent extends JPanel implements SWVarFieldContent {

	private String text;

	public SWVarFieldTableContent(PaidField fld) {
		setLayout(new GridBagLayout());
		// The table is display only and does not take keyboard focus.
		setFocusable(false);
		displayPaidField(fld);
	}

	public void displayPaidField(PaidField fld) {
		String date;
		boolean includeHeader = false;
		// The parent must be a FieldGroup. The header is shown only when this field is element 0
		// of that group.
		FieldGroup fg = (FieldGroup)fld.getParent();
		if (fg.whichElement(fld) == 0)
			includeHeader = true;
		GridBagConstraints c = new GridBagConstraints();
		// Clearing first lets displayPaidField be called again to rebuild the row instead of
		// appending a second one.
		removeAll();

		// Do not use "M" in measuring text as FONT size is not fixed !!! 
		// "W" in Big font need more width than M
		Dimension minSize = new JLabel("W").getPreferredSize();
		// Every column follows the same pattern: gridx picks the column and gridy is reset to 0. A
		// header cell, when present, takes row 0 and pushes the value down to row 1; without a
		// header the value sits in row 0.
		c.gridx = 0;
		c.gridy = 0;
		// Columns with weight 0, the two dates, take no extra width. Spare width is shared by
		// weight: AMT and NOTE get 1.0, INV#, VOUCHER and FOR CURR get 0.5, and COPIES gets 0.2.
		c.weightx = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		if (includeHeader) {
			addCell("DATE", c, minSize, 9);
			++c.gridy;
		}
		// A date that cannot be formatted shows as an empty cell instead of aborting the whole
		// row.
		try {
			date = DateUtil.calendarToFmtString(fld.getPaidDate(),null);
		} catch (ParseException x) {
			date = "";
		}		
		addCell(date, c, minSize, 9);

		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.0;
		if (includeHeader) {
			addCell("INVD", c, minSize, 9);
			++c.gridy;
		}
		try {
			date = DateUtil.calendarToFmtString(fld.getInvoiceDate(),null);
		} catch (ParseException x) {
			date = "";
		}		
		addCell(date, c, minSize, 9);

		c.gridx = 2;
		c.gridy = 0;
		c.weightx = .5;
		if (includeHeader) {
			addCell("INV#", c, minSize, 5);
			++c.gridy;
		}
		addCell(fld.getInvoiceNumber(), c, minSize, 5);

		c.gridx = 3;
		c.gridy = 0;
		c.weightx = 1.0;
		if (includeHeader) {
			addCell("AMT", c, minSize, 5);
			++c.gridy;
		}
		addCell(fld.getAmountPaid().toString(), c, minSize, 5);

		c.gridx = 4;
		c.gridy = 0;
		c.weightx = .5;
		if (includeHeader) {
			addCell("VOUCHER", c, minSize, 5);
			++c.gridy;
		}
		addCell(fld.getVoucher(), c, minSize, 5);

		c.gridx = 5;
		c.gridy = 0;
		c.weightx = .2;
		if (includeHeader) {
			addCell("COPIES", c, minSize, 4);
			++c.gridy;
		}
		// Copies are zero padded to three digits, so 7 shows as "007"; larger numbers are not cut.
		addCell(String.format("%03d", fld.getCopies()), c, minSize, 4);

		c.gridx = 6;
		c.gridy = 0;
		c.weightx = .5;
		if (includeHeader) {
			addCell("FOR CURR", c, minSize, 6);
			++c.gridy;
		}
		addCell(fld.getForCur(), c, minSize, 6);

		c.gridx = 7;
		c.gridy = 0;
		c.weightx = 1.0;
		if (includeHeader) {
			addCell("NOTE", c, minSize, 5);
			++c.gridy;
		}
		addCell(fld.getNote(), c, minSize, 5);
	}

	/**
	 * Each value is wrapped in its own bordered panel. Setting both the preferred and the minimum
	 * size keeps GridBagLayout from shrinking the cell below the computed width.
	 */
	private void addCell(String value, GridBagConstraints c, Dimension minSize, int widthMultiplier) {
		// add a little to min size to account for border
		Dimension fixedSize = new Dimension(minSize.width * widthMultiplier + 4, minSize.height + 4);
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(
			BorderFactory.createCompoundBorder(
			 		BorderFactory.createLineBorder(Color.gray),
			 		BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		JLabel l = new JLabel(value);

		p.setPreferredSize(fixedSize);
		p.setMinimumSize(fixedSize);

		p.add(l);
		add(p, c);

		// Row 1 holds values only when a header row was added, so values of entries without a
		// header, which sit in row 0, are not given this css class.
		if (c.gridy == 1) {
			// css class to mark this as a value area
			AjaxSwingProperties.setClientProperty(l,"cssClass","value");
		}
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#setText(java.lang.String)
	 */
	@Override
	public void setText(String content) {
		// The text is only stored for getText; the cells built by displayPaidField stay as they
		// are.
		text = content;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#getText()
	 */
	@Override
	public String getText() {
		return text;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#asComponent()
	 */
	@Override
	public JComponent asComponent() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#isExpanded()
	 */
	@Override
	public boolean isExpanded() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#getExpandedText()
	 */
	@Override
	public Map<String, String> getExpandedText() {
		return null;
	}

	//Ignore this method
	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#addChangeActionListener(java.awt.event.ActionListener)
	 */
	@Override
	public void addChangeActionListener(ActionListener listener) {
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#shouldReload()
	 */
	@Override
	public boolean shouldReload() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#focusOnComponent()
	 */
	@Override
	public void focusOnComponent() {
		AppContext.requestFocusInWindowForComponent(asComponent());
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#shouldValidate()
	 */
	@Override
	public boolean shouldValidate() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#scrollIntoView(boolean)
	 */
	@Override
	public void scrollIntoView(boolean force) {
		scrollRectToVisible(new Rectangle(0, 0, getWidth(), getHeight()));
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#setDisabledTextColor(java.awt.Color)
	 */
	@Override
	public void setDisabledTextColor(Color disabledTextColor) {
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#selectAll()
	 */
	@Override
	public void selectAll() {
	}


}
