/*
 * Panel used as one mode of the voucher output screen: it shows the voucher range held in the
 * payment history data, lets the user type the vouchers to output, and processRange sends that
 * text to milpayprotocol.exportVoucher. The text field's document rejects any insertion that would
 * leave text outside the digits-and-separators pattern.
 */
package com.taltalix.acq;

import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.milpayprotocol;
import com.taltalix.milstring;

import java.awt.Dimension;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

public class VoucherRange extends iiipanel implements OutputVoucherPanel.Mode
{
	private static final String RANGELABEL= milstring.getInstance().getString("Payment history file has vouchers:");
	private JTextField m_EnterRange;
	private JLabel m_ValidRange;

	/**
	 * Row 0, column 5 of this model supplies the range shown and prefilled by reload.
	 */
	private HistSumTableModel m_Data;

	public VoucherRange(HistSumTableModel data)
	{
		m_EnterRange= new SierraJTextField();
		m_EnterRange.setDocument(new RangeTextDocument());
		Dimension size= m_EnterRange.getPreferredSize();
		size.width= 500;
		m_EnterRange.setPreferredSize(size);

		m_ValidRange= new JLabel();
		m_ValidRange.setText(RANGELABEL);
		m_Data= data;
		pack();
	}

	public void pack()
	{
		removeAll();
		milstring.getInstance();
		SpringLayout layout= new SpringLayout();
		setLayout(layout);
		JLabel lab= computil.getJLabelFor("Vouche&rs to output", m_EnterRange);
		add(lab);
		add(m_EnterRange);
		add(m_ValidRange);
		int panelheight= 10;
		layout.putConstraint(SpringLayout.WEST, m_ValidRange, 10, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.NORTH, m_ValidRange, 30, SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.WEST, lab, 10, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.NORTH, lab, 15, SpringLayout.SOUTH, m_ValidRange);
		layout.putConstraint(SpringLayout.WEST, m_EnterRange, 20, SpringLayout.EAST, lab);
		layout.putConstraint(SpringLayout.NORTH, m_EnterRange, 10, SpringLayout.SOUTH, m_ValidRange);
		// Height is 10 plus field height plus 40 plus label height plus 30, covering the
		// SpringLayout offsets above.
		panelheight+= m_EnterRange.getPreferredSize().height + 40;
		panelheight+= m_ValidRange.getPreferredSize().height + 30;
		setPreferredSize(new Dimension(600, panelheight));
	}

	public String getEnterRange()
	{
		return m_EnterRange.getText();
	}

	public void reload()
	{
		m_Data.loadData();

		// loadData must run first so row 0 reflects the current history file.
		m_ValidRange.setText(RANGELABEL + " " + (String)m_Data.getInfoAt(0, 5));
		m_EnterRange.setText((String)m_Data.getInfoAt(0, 5));
	}

	public void requestFocus()
	{
		m_EnterRange.requestFocus();
	}

	public JComponent getDisplay()
	{
		return this;
	}

	public String getName()
	{
		return "banner";
	}

	public void clear()
	{
		m_EnterRange.setText("");
	}

	/**
	 * Always returns a non-empty Vector: the "printedfile" entries on status "ok", a single "no
	 * results" line when that key is absent, or the server's message on any other status.
	 */
	public Vector processRange(boolean bOverride)
	{
		Map results= milpayprotocol.getInstance().exportVoucher(bOverride, m_EnterRange.getText());
		String status= (String)results.get("status");
		Vector vResults;
		if (status.equals("ok"))
		{
			vResults= (Vector)results.get("printedfile");
			if (vResults == null)
			{
				vResults= new Vector();
				vResults.add("no results");
			}
		}
		else
		{
			vResults= new Vector();
			vResults.add(results.get("message"));
		}
		return vResults;
	}

	public void setEnabled(boolean bValue)
	{
		super.setEnabled(bValue);
		m_EnterRange.setEnabled(bValue);
		m_ValidRange.setEnabled(bValue);
	}

	public Vector getAuxOptions()
	{
		return null;
	}

	/**
	 * Filters only insertions; deletions are never checked, so removing characters can leave text
	 * the pattern would reject.
	 */
	private class RangeTextDocument extends PlainDocument
	{
		/**
		 * Matches runs of digits each optionally followed by one of ',', '|' or '-' and more
		 * digits; "1-5,7" passes, "1--5" fails, and the empty string matches.
		 */
		Pattern im_Pattern= Pattern.compile("([0-9]+[,|-]?[0-9]*)*");

		public void insertString(int offset, String text, AttributeSet attrs) throws BadLocationException
		{
			if (text == null || text.length() < 1)
				return;

			Element elem= getParagraphElement(offset);
			// The minus one drops the end-of-line character PlainDocument keeps at the end of each
			// paragraph.
			String sText= getText(elem.getStartOffset(), elem.getEndOffset() - elem.getStartOffset() - 1);
			String sNew;
			if (sText.length() < 1)
			{
				sNew= text;
			}
			else
			{
				int nIndex= offset - elem.getStartOffset();
				sNew= sText.substring(0, nIndex) + text + sText.substring(nIndex);
			}
			// The whole insertion is discarded if the resulting text would not match, so pasted
			// text is accepted only entire.
			if (!im_Pattern.matcher(sNew).matches())
				return;
			super.insertString(offset, text, attrs);
		}
	}
}
