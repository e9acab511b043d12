/*
 * Builds a text summary of a URLCheckReportModel, with counts of changed, unchanged and busy
 * records plus a total row, and shows it in a read-only text area or sends it to print. Both paths
 * use makeReportData, which lines labels and numbers up in columns: by pixel width with the text
 * area's font metrics on screen, or by character count when printing. On enter, the text is
 * rebuilt only if setModel has marked it stale. The class also provides m_String, which the
 * preview table model uses for its column names.
 */
package com.taltalix.urlcheck;

import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;

class URLCheckReportPanel extends tabpanel implements milprintable
{
	/**
	 * Indexes into the array makeReportData returns; REPORT_ELEMENTS is that array's length.
	 */
	private static final int HEADER				= 0;
	private static final int CHANGES 			= 1;
	private static final int NO_CHANGES			= 2;
	private static final int BUSY_RECORDS 		= 3;
	private static final int TOTAL_CHANGES		= 4;
	private static final int REPORT_ELEMENTS	= 5;
	
	/**
	 * Character width that each number is padded to in the right column.
	 */
	private static final int NUMBER_WIDTH_MAX	= 5;
	public static final milstring m_String = milstring.getInstance();
	
	private static final Name name = new Name("URLCheck - Report");
    private JTextArea m_textArea;
	private URLCheckReportModel m_Model = new URLCheckReportModel();
	/**
	 * True until refresh has built text for the current model, and set again by setModel; starting
	 * true makes the first enter show the initial empty model's counts.
	 */
	private boolean m_bStale = true;
	private iiiaction m_PrintActn;

	public URLCheckReportPanel()
	{
		m_PrintActn = new PrintAction();
		computil.applyComponentOrientation(this);

		m_textArea = new JTextArea();

		// Non-opaque so the panel's background shows through, and not editable since it only
		// displays the report.
		m_textArea.setOpaque(false);
		m_textArea.setEditable(false);
	
		setLayout(new BorderLayout(10, 10));
		pack();
	}
	
	public void setModel(URLCheckReportModel model)
	{
		m_Model = model;
		m_bStale = true;
	}
	
	public boolean enter()
	{
		refresh();
		return true;
	}
	
	public boolean exit()
	{
		return true;
	}
	
	public String getName()
	{
		return "Summary";
	}

	public tabpanel.Name getTabName()
	{
		return name;
	}
	
	public void pack()
	{
		add(m_textArea,  BorderLayout.CENTER);
	}

	public void setupActions(iiiactionmanager actionMgr)
	{
		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		actionMgr.remove(m_PrintActn);
	}

	public void setAuthorization()
	{
	}

	/**
	 * Left empty, so calling setEnabled changes nothing on this panel.
	 */
	public void setEnabled(boolean bEnabled)
	{
	}
	
	private boolean doPrint()
	{
		System.out.println("print");
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);
		PrintDoc doc = new PrintDoc(this);
		doc.setCharacterMargin(1);
		return printer.print(doc);
	}
	
	private void refresh()
	{
		if (m_bStale)
		{
			// Using the text area's own font metrics makes the padding match how the labels are
			// drawn on screen.
			String sData[] = makeReportData(m_textArea.getFontMetrics(m_textArea.getFont()));
			// Each line starts with a tab as an indent, and a blank line separates the header from
			// the counts.
			String output = "\n\t";
	
			// Header
			output += sData[HEADER];
			output += "\n\n\t";
			output += sData[CHANGES];	
			output += "\n\t";
			output += sData[NO_CHANGES];
			output += "\n\t";
			output += sData[BUSY_RECORDS];
			output += "\n\t";
			output += sData[TOTAL_CHANGES];
			output += "\n";		

			computil.applyComponentOrientation(m_textArea);
			m_textArea.setText(output);
			m_bStale = false;
		}
	}
	
	//returns the left and right text as two space-padded columns.
	private String columnize(String left, String right, int left_width, int right_width, FontMetrics fm)
	{
		//pad with spaces so the right column lines up.
		int len = right.length();
		// The number gets trailing spaces up to right_width characters, so "4" with width 5
		// becomes "4" plus four spaces; longer values are left as they are.
		for(int i=len; i < right_width; i++) right += " ";
		
		//pad with spaces so the left column lines up.
		if(fm != null) 
		{
			//analyze width so Proportional fonts line up correctly
			len = fm.stringWidth(left);
			// Spaces are added one at a time until the pixel width reaches left_width, so with a
			// proportional font a label can end slightly past that width.
			while(len < left_width)
			{
				left += " ";
				len = fm.stringWidth(left);
			}
		}
		else
		{
			len = left.length();
			// Without metrics, "Busy Records:" (13 characters) with left_width 20 gets 7 spaces.
			for(int i=len; i < left_width; i++) left += " ";
		}
	
	
		// Two tabs separate the padded label from the number.
		return left + "\t\t" +  right;		
	}

	//returns array of Strings formatted for report
	//if no font metrics supplied then normal printing
	private String[] makeReportData(FontMetrics fm)
	{
		String[] result = new String[REPORT_ELEMENTS];
		
		// Default strings.
	
		result[HEADER] = m_String.getString("URL Checker Report");
		result[CHANGES] = m_String.getString("Records Changed:");
		result[NO_CHANGES] = m_String.getString("Records w/ no Changes:");
		result[BUSY_RECORDS] = m_String.getString("Busy Records:");
		result[TOTAL_CHANGES] = m_String.getString("Total # of Changes:");		
	
		// find a common width for the labels
			
		int width;
		if(fm != null) 
		{
			// The widest of the four count labels sets the common width; the header is left out
			// because no number sits beside it.
			width = Math.max(fm.stringWidth(result[CHANGES]),fm.stringWidth(result[NO_CHANGES]));
			width = Math.max(width, fm.stringWidth(result[BUSY_RECORDS]));
			width = Math.max(width, fm.stringWidth(result[TOTAL_CHANGES]));
			// The extra 15 pixels, or 4 characters in the branch below, keep a gap between the
			// longest label and the number.
			width += 15; //allow space for number
		}
		else
		{
			width = Math.max(result[CHANGES].length(),result[NO_CHANGES].length());
			width = Math.max(width, result[BUSY_RECORDS].length());
			width = Math.max(width, result[TOTAL_CHANGES].length());
			width += 4;  //allow for number
		}
	
		// Each count label is padded to the shared width and paired with a number read from the
		// model.
		result[CHANGES] = columnize(result[CHANGES], Integer.toString(m_Model.getRecordsChanged().size()), width, NUMBER_WIDTH_MAX, fm);
		
		result[NO_CHANGES] = columnize(result[NO_CHANGES], Integer.toString(m_Model.getRecordsNoChange().size()), width, NUMBER_WIDTH_MAX, fm);
		
		result[BUSY_RECORDS] = columnize(result[BUSY_RECORDS], Integer.toString(m_Model.getBusyRecords().size()), width, NUMBER_WIDTH_MAX, fm);
		
		result[TOTAL_CHANGES] = columnize(result[TOTAL_CHANGES],Integer.toString(m_Model.getRecordsChanged().size()),width,NUMBER_WIDTH_MAX, fm);
		
		return result;
	}
	
	//milprintable
	public void addPrintData(List prtData)
	{
		// Null metrics make columnize pad by character count, so printed labels line up by
		// characters rather than pixels.
		String[] result = makeReportData(null);

		// Printing adds the header, a blank line and the four count rows as separate strings.
		prtData.add(result[HEADER]);
		prtData.add("");
		prtData.add(result[CHANGES]);
		prtData.add(result[NO_CHANGES]);
		prtData.add(result[BUSY_RECORDS]);
		prtData.add(result[TOTAL_CHANGES]);
	}

	private class PrintAction extends iiiaction
	{
		public PrintAction()
		{
			super("PrintTable", "&Print", "Print", "Print", "print.png");
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl P"));
		}

		public void actionPerformed(ActionEvent e)
		{
			URLCheckReportPanel.this.doPrint();
		}
	}
}
