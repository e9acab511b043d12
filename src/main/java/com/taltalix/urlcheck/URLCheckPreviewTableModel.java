/*
 * Holds one row per proposed URL change and exposes the rows as a four-column table: checkbox, row
 * number, record ID and the change itself. setPreview replaces all rows with Entry objects copied
 * from results-table entries, and setProcessed records the outcome of processing a row.
 * isRowSelectable accepts only rows whose URL actually changes, whose new URL is valid and that
 * are still in OK status. Entry renders its change either as plain multiline text or as HTML.
 */
package com.taltalix.urlcheck;

import com.taltalix.BasicTableModel;
import com.taltalix.RowSelector;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.table.HTMLTableCellRenderer;

import java.util.Map;
import java.util.Vector;

public class URLCheckPreviewTableModel extends BasicTableModel implements RowSelector
{
	public static final int CHECKBOX_COL	= 0;
	public static final int ROW_COL			= 1;
	public static final int RECORD_ID_COL	= 2;
	public static final int DATA_COL		= 3;
	
	private static String sDELIM = "|";
	private static String [] COLNAMES = { "", "#", "Record #", "Changes" };
	private Vector m_vData;
	
	public URLCheckPreviewTableModel()
	{
		// Each name is replaced by its lookup through URLCheckReportPanel.m_String; the array is
		// static, so every instance shares the result.
		for (int i=0; i<COLNAMES.length; i++)
			COLNAMES[i] = URLCheckReportPanel.m_String.getString(COLNAMES[i]);
			
		m_vData = new Vector();
	}

	public void setProcessed(int i, java.util.Map result)
	{
		// A "status" value of "ok" marks the row CHANGED; any other string marks it BUSY.
		String sResult = (String) result.get("status");
		Entry entry = getEntryAt(i);
		if (sResult.equals("ok"))
			entry.setStatus(Entry.Status.CHANGED);
		else
			entry.setStatus(Entry.Status.BUSY);
	}
	
	public void setPreview(URLCheckResultsTableModel.Entry[] aEntries)
	{
		// The old row count is taken before clear so the delete event can name the range 0 to
		// count-1.
		int nRows = m_vData.size();
		m_vData.clear();
		if (nRows > 0)
			fireTableRowsDeleted(0, nRows - 1);
		for (int i=0; i<aEntries.length; i++)
			m_vData.add(new Entry(aEntries[i]));
		fireTableRowsInserted(0, m_vData.size() - 1);
		fireTableDataChanged();
	}
	
//	 BasicTableModel
	public int getActualRowCount()
	{
		return m_vData.size();
	}

	public int getColumnCount()
	{
		return COLNAMES.length;
	}
	
	public Object getActualValueAt(int row, int column)
	{
		// Rows past the end yield an empty string rather than an error.
		if (getRowCount() == 0 || row >= getRowCount())
			return "";
		switch (column)
		{
		case CHECKBOX_COL:
			return Boolean.FALSE;
		case ROW_COL:
			// Row numbers are 1-based, so row 0 shows as 1.
			return new Integer(row + 1);
		case RECORD_ID_COL:
			return getEntryAt(row).getRecordID();
		case DATA_COL:
			return getEntryAt(row);
		}
		return "";
	}
	
	public String getColumnName(int column)
	{
		return COLNAMES[column];
	}
	
	public Class getColumnClass(int column)
	{
		switch (column)
		{
		case CHECKBOX_COL:
			return Boolean.class;
		case ROW_COL:
			return Number.class;
		case RECORD_ID_COL:
			return RecordID.class;
		case DATA_COL:
			return Entry.class;
		}
		return String.class;
	}
	
	public Entry getEntryAt(int nRow)
	{
		// Out-of-range indexes return null, which isRowSelectable treats as not selectable.
		if (nRow < 0 || nRow >= m_vData.size()) return null;
		return (Entry) m_vData.elementAt(nRow);
	}

	//
	// RowSelector
	public boolean isRowSelectable(int row)
	{
		Entry entry = getEntryAt(row);
		if (entry != null)
		{
			// A missing new URL, or one equal to the old URL, leaves nothing to change, so the row
			// is not selectable.
			if (entry.getNewURL() == null || entry.getNewURL().equals(entry.getOldURL()))
				return false;
			// Only rows still in OK status qualify, which excludes CHANGED and BUSY rows; for an
			// OK row the validity flag decides.
			if (entry.getStatus().equals(Entry.Status.OK))
				return entry.isNewURLValid();
		}
		return false;
	}
	
	public static class Entry implements HTMLTableCellRenderer.HTMLForm
	{
		/**
		 * The three values are distinct objects; Status does not override equals, so the equals
		 * checks on them compare identity.
		 */
		public static class Status
		{
			public static final Status OK = new Status();
			public static final Status BUSY = new Status();
			public static final Status CHANGED = new Status();
		}
		
		private RecordID 			im_RecordID;
		private String 				im_sOldURL;
		private String 				im_sNewURL;
		/**
		 * New entries start in OK status, while the validity flag is copied from the source entry
		 * in the constructor.
		 */
		private Status				im_Status = Status.OK;
		private boolean				im_bNewURLValid = true;
		
		public Entry(URLCheckResultsTableModel.Entry entry)
		{
			im_RecordID = entry.getRecordID();
			im_sOldURL = entry.getURL();
			im_sNewURL = entry.getNewURL();
			im_bNewURLValid= entry.isNewURLValid();
		}
		
		public RecordID getRecordID()
		{
			return im_RecordID;
		}
		
		public String getOldURL()
		{
			return im_sOldURL;
		}
		
		public String getNewURL()
		{
			return im_sNewURL;
		}
		
		public void setStatus(Status status)
		{
			im_Status = status;
		}
		
		public Status getStatus()
		{
			return im_Status;
		}
		
		public boolean isNewURLValid()
		{
			return im_bNewURLValid;
		}
		
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			// Example: with status CHANGED, old "a" and new "b" valid, the text has three lines:
			// the [PROCESSED] string, "OLD: a" and "NEW: b", each looked up through milstring.
			if (getStatus().equals(Status.CHANGED))
			{
				sb.append(milstring.getInstance().getString("[PROCESSED]"));
				sb.append("\n");
			}
			else if (getStatus().equals(Status.BUSY))
			{
				sb.append(milstring.getInstance().getString("[BUSY]"));
				sb.append("\n");
			}
			if (getNewURL() == null || getNewURL().equals(getOldURL()))
				sb.append(milstring.getInstance().format("NO CHANGE TO: %0", getOldURL()));
			else
			{
				sb.append(milstring.getInstance().format("OLD: %0", getOldURL()));
				sb.append("\n");
				sb.append(milstring.getInstance().format("NEW: %0", getNewURL()));
				if (!isNewURLValid())
				{
					sb.append(" ");
					sb.append(milstring.getInstance().getString("[INVALID]"));
				}
			}
			return sb.toString();
		}
		
		public String toHTMLForm()
		{
			StringBuffer sbBuf = new StringBuffer();
			sbBuf.append("<HTML><BODY>");
			// Here only a null new URL takes the NO CHANGE branch, so a new URL equal to the old
			// one still shows OLD and NEW; these labels are not looked up through milstring.
			if (getNewURL() == null)
			{
				sbBuf.append("NO CHANGE TO: ");
				sbBuf.append("<A HREF=" + getOldURL() + ">" + getOldURL() + "</A>");
			}
			else 
			{
				sbBuf.append("OLD: ");
				sbBuf.append("<A HREF=" + getOldURL() + ">" + getOldURL() + "</A>" + "<BR>");
				sbBuf.append("NEW: ");
				// An invalid new URL is written as plain text followed by [INVALID] instead of as
				// a link.
				if (!isNewURLValid())
				{
					sbBuf.append(getNewURL());
					sbBuf.append(" [INVALID]");
				}
				else
				{
					sbBuf.append("<A HREF=" + getNewURL() + ">" + getNewURL() + "</A>");
				}
			}
			sbBuf.append("</BODY></HTML>");
			return sbBuf.toString();
		}
	}
}
