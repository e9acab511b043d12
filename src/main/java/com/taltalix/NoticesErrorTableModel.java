package com.taltalix;

import com.taltalix.util.iiitok;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;

class NoticesErrorTableModel extends BasicTableModel {
	public static final int NUMBER = 0;
	public static final int MESSAGE = 1;
	public static final int MAX_COLUMNS = 2; // max # of columns in table
	public static final int EMAILED = 0;
	public static final int BUSY = 1;
	public static final int NOT_PRINTED = 2;
	public static final String ENTRY_ID = "id"; // entry identification string
	public static final String ENTRY_MESSAGE = "message";

	public String NEWLINE = "\n";

	private static int ENTRIES = 30; // # of entries we will request as a
	// group
	private Hashtable m_NoticesHash = new Hashtable(); // data is stored
	// here
	public static milstring m_String = milstring.getInstance();
	protected Vector listeners = new Vector();
	private transient ActionEvent actionEvent = null;
	private int m_nDisplayMode = EMAILED; // defaults to emailed view
	private boolean m_bLoaded = false;

	NoticesErrorTableModel(int nMode) {
		m_nDisplayMode = nMode;
	}

	public int getMode() {
		return m_nDisplayMode;
	}

	/**
	 * Remove all entries from the table
	 */
	public void clear() {
		m_NoticesHash.clear();
		m_bLoaded = false;
		tableChanged();
	}

	 
	/**
	 * clear/refresh the table
	 */
	public void refresh() {
		m_NoticesHash.clear();
		m_bLoaded = true;
   	}
    


	/**
	 * This should return Float between 0 and 1 giving the relative weight of
	 * this column when the table is wider than the release columns or
	 * narrower than the preferred columns. If it is zero then this column
	 * will only change if there is no other option.
	 * 
	 * The default for all columns is 1.
	 *  
	 */
	public float getColumnWeight(int nColumn) {
		switch (nColumn) {
			case NUMBER:
				return 0.10f;

			default:
				return 1.0f;
		}
	}

	/**
	 * Convert string to Hashtable. We get each item on the 0x01 delimiter.
	 * 
	 * @param sEntry
	 *            input string
	 * @return Hashtable of requests entry in the list pairs
	 */
	private Hashtable parseEntry(String sEntry) {
		Hashtable hashEntry = new Hashtable();

		// get the tokens
		iiitok tokens = new iiitok(sEntry, "\u0001");

		if (!tokens.hasMoreTokens()) {
			return hashEntry;
		}

		// get id
		hashEntry.put(ENTRY_ID, tokens.nextToken());

		String sBuffer = "";

		switch (m_nDisplayMode) {
			case EMAILED:
				if (tokens.hasMoreTokens())
					sBuffer += tokens.nextToken() + NEWLINE;
				if (tokens.hasMoreTokens())
					sBuffer += tokens.nextToken() + NEWLINE;
				if (tokens.hasMoreTokens())
					sBuffer += tokens.nextToken("");
				break;
			case NOT_PRINTED:
				if (tokens.hasMoreTokens())
					sBuffer += tokens.nextToken() + NEWLINE;
				if (tokens.hasMoreTokens())
					sBuffer += tokens.nextToken() + NEWLINE;
				if (tokens.hasMoreTokens())
					sBuffer += tokens.nextToken() + NEWLINE;
				if (tokens.hasMoreTokens())
					sBuffer += tokens.nextToken() + NEWLINE;
				if (tokens.hasMoreTokens())
					sBuffer += tokens.nextToken("");
				break;
			case BUSY:
			default:
				sBuffer = " " + tokens.nextToken("");
				break;
		}

		hashEntry.put(ENTRY_MESSAGE, sBuffer);
		return hashEntry;
	}

	/**
	 * Get entries from the protocol, starting at index. Note that we get the
	 * actual entries, and the total.
	 * 
	 * @param nIndex
	 *          the index of the row we are getting
	 */
	private void getEntries(int nIndex) {

		Hashtable h;
		int nStart = (nIndex / ENTRIES) * ENTRIES;
		int nEnd = nStart + ENTRIES;

		switch (m_nDisplayMode) {
			case EMAILED:
				h = milnoticesprotocol.getEmailedMessage(nStart, nEnd);
				break;
			case BUSY:
				h = milnoticesprotocol.getBusyMessage(nStart, nEnd);
				break;
			case NOT_PRINTED:
			default:
				h = milnoticesprotocol.getNotPrintedMessage(nStart, nEnd);
				break;
		}

		String sStatus = (String) h.get("status");
		if (sStatus == null || sStatus.compareTo("ok") != 0)
			return;

		String sTotal = (String) h.get("total");
		m_NoticesHash.put("total", new Integer(sTotal));

		Vector entries = (Vector) h.get("mesgs");
		if (entries == null)
			return;

		for (int i = 0; i < entries.size(); i++) {
			Hashtable hashEntry = parseEntry((String) entries.elementAt(i));
			if (hashEntry == null) {
				continue;
			}
			hashEntry.put("selection", new Boolean(false));
			m_NoticesHash.put(hashEntry.get(ENTRY_ID), hashEntry);
		}
	}

	// returns the number of items in the data structure
	public int getActualRowCount() {
		if (!m_bLoaded)
			return 0;

		Integer total = (Integer) m_NoticesHash.get("total");
		if (total == null) {
			getEntries(0);
			total = (Integer) m_NoticesHash.get("total");
			if (total == null)
				return 0;
		}
		return total.intValue();
	}

	// returns number of columns we will provide
	public int getColumnCount() {
		return MAX_COLUMNS;
	}

	public void tableChanged() {
		fireTableDataChanged();
	}

	/**
	 * This method takes what ever value has come into the data and gets it
	 * into usable form for the renderer.
	 * 
	 * @param column
	 *          column number (0 is first) which starts on the left
	 * @param row
	 *          row number (0 is first) which starts with the first one on the
	 *          top above the header
	 * @see BasicTable
	 */
	public Object getActualValueAt(int row, int column) {
		if (!m_bLoaded)
			return "";

		Hashtable hashEntry = (Hashtable) m_NoticesHash.get("" + row);

		if (hashEntry == null) {
			getEntries(row);
			hashEntry = (Hashtable) m_NoticesHash.get("" + row);
			if (hashEntry == null)
				return "";
		}

		switch (column) {
			case NUMBER:
				return String.valueOf(row + 1);

			default:
				String sData = getColumnContent(hashEntry, column);
				if (sData == null) {
					return "";
				}
				return sData;
		}
	}

	/**
	 * Get column content from the hashtable. This assumes that data in the
	 * hashtable was stored with ENTRY_??? name, where ??? is ALL CAPS string
	 * for the column.
	 * 
	 * @param hashEntry
	 *            this is hash entry in the table, we retrieval data from it
	 * @param column
	 *            the column index
	 * @return value for the cell
	 */
	private String getColumnContent(Hashtable hashEntry, int column) {
		String sData = null;

		switch (column) {
			case MESSAGE:
				sData = (String) hashEntry.get(ENTRY_MESSAGE);
				break;

		}
		return sData;
	}

	/**
	 * Get a name for the column.
	 * 
	 * @param column
	 *          column number (0 is the first column)
	 * @return name for column
	 */
	public String getColumnName(int column) {
		switch (column) {
			case NUMBER:
				return "#";
			case MESSAGE:
				if (m_nDisplayMode == EMAILED)
					return m_String.getString("Emails Sent");
				else if (m_nDisplayMode == BUSY)
					return m_String.getString("Records in Use by the System");
				else
					return m_String.getString("Items Not Sent"); // NOT_PRINTED
			default:
				return "";
		}
	}

	// the number column is numeric, the others take the class of their value
	public Class getColumnClass(int columnIndex) {
		if (columnIndex == NUMBER) {
			return Number.class;
		}
		return getValueAt(0, columnIndex).getClass();
	}

	// can it be edited or not?
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	// cells are not editable, so nothing is stored
	public void setValueAtActualCell(Object value, int row, int col) {
	}

	public void prepareForGc() {
	}
}
