/*
 * A table model for item rows that a user ticks and then processes in one of four modes: receive,
 * checkout, return or hold shelf. load asks mildlprotocol for the ordered row keys and then
 * fetches row details in chunks of ENTRIES, caching each row as a field-name-to-value Hashtable in
 * m_TableHash. m_KeyVector fixes the row order, so row i always means key m_KeyVector[i]. The mode
 * chooses which protocol calls are made, which fields each column shows, which raw states can be
 * ticked, and which warnings are attached. process sends the ticked keys and replaces the table
 * with the server's answer. sortModel sorts in memory when every row is cached and otherwise asks
 * the server for a new key order.
 */
package com.taltalix;

import com.taltalix.date.DateParser;
import com.taltalix.util.iiitok;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Column values are cached lazily, so any path that reads m_TableHash by a row's key must allow
 * for a row whose details have not yet been fetched.
 */
class DLTableModel extends BasicTableModel {

	private static final long serialVersionUID = 1L;

	// Constants
	protected enum DLMODE {
		RECEIVE_MODE, CHECKOUT_MODE, RETURN_MODE, HOLDSHELF_MODE,
	};

	/**
	 * A constant's ordinal is its table column index, and getColumnCount returns 8. m_eDlcAry
	 * keeps one copy of values(), since values() builds a new array on every call and the column
	 * methods index it constantly.
	 */
	protected enum DLCOLUMN {
		SELECTED, NUMBER, ERROR, TITLE, BARCODE, SITE, STATUS, DATE;
		final static DLCOLUMN m_eDlcAry[] = DLCOLUMN.values();
	};
	/**
	 * Chunk size for getEntries, which rounds a row index down to a multiple of this value; row
	 * 250 fetches rows 200 to 300.
	 */
	private final transient static int ENTRIES = 100;

	
	/**
	 * Inner class KeyColumnValueObject used for sorting.
	 * Stores four pieces of data:
	 *    Key - the key
	 *    Value - the column value
	 *    SubsortValue - the value for subsorting the column elements
	 *    StatusSortValue - the displayed item state of the entry
	 * 
	 */
	private class KeyColumnValueObject {
		
		/**
		 * Row key, used after sorting to rebuild m_KeyVector in the new order.
		 */
		private final transient Object m_Key;
		/**
		 * Primary sort value, taken from the row entry under the field name picked by
		 * doClientSort.
		 */
		private final transient Object m_Value;
		/**
		 * Tie-break value compared case-insensitively by doSubsort.
		 */
		private final transient Object m_SubsortValue;
		/**
		 * The row's displayed status text. For checked-out items this is the "Due" text that holds
		 * the due date, which doCheckedOutSubsort reads.
		 */
		private final transient Object m_StatusSortValue;

		public KeyColumnValueObject(final Object Key, final Object Value, final Object SubsortValue) {
			m_Key = Key;
			m_Value = Value;
			m_SubsortValue = SubsortValue;
			// This reads m_TableHash at construction time, so an entry for Key must already be
			// cached.
			m_StatusSortValue = m_TableHash.get(Key).get(ENTRY_ITEM_STATE);
		}

		public Object getColumnValue() {
			return m_Value;
		}

		public Object getKey() {
			return m_Key;
		}

		public Object getSubsortColumnValue() {
			return m_SubsortValue;
		}

		public Object getStatusSortColumnValue() {
			return m_StatusSortValue;
		}
	}

	// variables
	public static milstring m_String = milstring.getInstance();
	/**
	 * Each ENTRY_ name is used twice: as the name of a parallel value vector in protocol
	 * responses, and as a field key inside each cached row entry.
	 */
	public final static String ENTRY_BARCODE = "i_barcode";
	public final static String ENTRY_DATE = "sql_trans_date";
	public final static String ENTRY_ERROR = "error";
	public final static String ENTRY_EXPIRED_DATE = "i_pickup_exp_date";
	public final static String ENTRY_HIDDEN_ERROR = "err_mesg";
	public final static String ENTRY_ITEM_MESSAGE = "i_message";
	public final static String ENTRY_ITEM_STATE = "i_db_state";
	public final static String ENTRY_ITEM_STATE_HIDDEN = "i_db_state_hidden";
	public final static String ENTRY_KEY = "sql_MySQL_key";
	public final static String ENTRY_PATRON = "p_name";
	public final static String ENTRY_SITE = "i_inst_code";
	public final static String ENTRY_STAND_TITLE = "i_stand_title";
	public final static String ENTRY_TITLE = "i_title";
	public final static String ENTRY_DL_INST_CODE = "dl_inst_code";
	public final static String ENTRY_DL_PICKUP_LOC_KEY = "dl_pickup_loc_key";
	public final static String ENTRY_ITEM_AUTHOR = "i_author";
	public final static String ENTRY_ITEM_CALL_NO = "i_call_no";
	public final static String ENTRY_ITEM_CENT_ITYPE = "i_cent_itype";
	public final static String ENTRY_ITEM_DUEDATE = "i_duedate";
	public final static String ENTRY_ITEM_NOTE = "i_note";
	public final static String ENTRY_ITEM_RECID = "i_recid";
	public final static String ENTRY_NNA_DATE = "dl_nna_date";
	public final static String ENTRY_PATRON_CENT_PTYPE = "p_cent_ptype";
	public final static String ENTRY_PATRON_EXP_DATE = "p_exp_date";
	public final static String ENTRY_PATRON_INST_CODE = "p_inst_code";
	public final static String ENTRY_PATRON_RECID = "p_recid";
	/**
	 * Assumed status whenever a response has no PROTOSTATUS vector, so a missing status is treated
	 * as failure.
	 */
	public final static String ERROR_STATUS = "error";
	public final static String ITEM_SITES = "item_sites";
	/**
	 * Response field that holds the ordered row keys.
	 */
	public final static String KEYS = "keys";
	public final static String OK = "ok";
	public final static String PATRON_INFO = "patron_info";
	/**
	 * Response field whose presence switches load into pre-selected mode, see
	 * fillTableModelPreselection.
	 */
	public final static String PRE_SELECTED = "pre_selected";
	public final static String PROCESS_ERROR = "There were problems in processing your request. See error details for unprocessed requests.";
	public final static String PROTOSTATUS = "status";
	public final static String SELECTION = "selection";
	/**
	 * Flag shown in the ERROR column when a row has an error. It has priority over
	 * SHORT_MESSAGE_STATUS, which marks a row that only has a message.
	 */
	public final static String SHORT_ERROR_STATUS = "E";
	public final static String SHORT_MESSAGE_STATUS = "M";
	public final static String STATMSG = "statmsg";
	public final static String TRANS_ERROR = "Your request cannot be processed.  Transmission error.";
	/**
	 * This is static, so one error text is shared by every DLTableModel instance. Each load,
	 * process and getEntries call resets it first.
	 */
	private static String m_sError = "";
	/**
	 * Maps a row key to its field Hashtable. It can hold fewer rows than m_KeyVector, namely only
	 * the fetched chunks. In pre-selected mode it can also hold placeholders that contain only
	 * ENTRY_KEY and SELECTION.
	 */
	private final transient Hashtable<Object, Hashtable<String,Object>> m_TableHash = new Hashtable<Object, Hashtable<String,Object>>();
	/**
	 * Row order. load and doServerSort replace this object with the response's KEYS vector, while
	 * process and the patron load change it in place.
	 */
	private transient Vector<String> m_KeyVector = new Vector<String>();

	/**
	 * Set from PATRON_INFO in checkout responses, and null when a response lacks that field, which
	 * is why clear checks it for null.
	 */
	private transient Vector<String> m_PatronInfo = new Vector<String>();
	private transient Vector<String> m_PreSelectedVector;
	/**
	 * True only when the response's PRE_SELECTED list has exactly as many elements as there are
	 * keys. While true, fetched details are written into existing placeholders rather than into
	 * new entries.
	 */
	private transient boolean m_bPreSelected = false;
	/**
	 * Stays false until a load returns at least one key. While false, the row count is 0 and every
	 * cell is empty.
	 */
	private transient boolean m_bLoaded = false;
	
	private transient DLMODE m_nMode;
	
	/**
	 * Any non-null enum value is kept as given. Only null falls back to RECEIVE_MODE, so m_nMode
	 * is never null afterwards.
	 */
	DLTableModel(DLMODE nMode) {
		if ((nMode == DLMODE.RECEIVE_MODE) || (nMode == DLMODE.CHECKOUT_MODE) || (nMode == DLMODE.RETURN_MODE) || (nMode == DLMODE.HOLDSHELF_MODE)) {
			m_nMode = nMode;
		} else {
			m_nMode = DLMODE.RECEIVE_MODE;
		}
	}

	/**
	 * Removes all entries and resets the model state.
	 */
	public void clear() {
		// m_KeyVector is emptied in place, so a caller that holds this vector object, as load does
		// when returning its size, sees 0 afterwards.
		m_KeyVector.removeAllElements();
		if (m_PatronInfo != null) {
			m_PatronInfo.removeAllElements();
		}
		m_TableHash.clear();
		m_bLoaded = false;
		m_bPreSelected = false;
		m_sError = "";
		// This is the only call in the class that notifies listeners. load, process and sortModel
		// change rows without firing any event themselves.
		tableChanged();
	}

	/**
	 * Builds one KeyColumnValueObject per key in the current row order, sorts them, and rewrites
	 * m_KeyVector from the sorted keys. Every key must have a cached entry, because the
	 * constructor and initializeSortTable dereference it. m_TableHash is left untouched because it
	 * is keyed by row key, not by position.
	 */
	private void doClientSort(final DLCOLUMN column, final boolean ascending) {
		Vector<KeyColumnValueObject> tempKeySortColumnVector = new Vector<KeyColumnValueObject>();
		Comparator<Object> c = null;
		// The tie-break field: sorting by TITLE ties on the DATE column's field, and any other
		// column ties on the standard title.
		final String subString = getColumnProtoString(findSubsortColumn(column));
		
		// In HOLDSHELF_MODE the SITE column shows the item state (see getColumnContent), so that
		// column, not STATUS, gets the lifecycle-order comparator. It sorts on the raw hidden
		// state, not on the translated text.
		if(((m_nMode == DLMODE.HOLDSHELF_MODE) && column == DLCOLUMN.SITE) ||
			((m_nMode != DLMODE.HOLDSHELF_MODE) && column == DLCOLUMN.STATUS)) {
			initializeSortTable(tempKeySortColumnVector, ENTRY_ITEM_STATE_HIDDEN, subString);
			c = new StatusComparator();
		} else if (column == DLCOLUMN.DATE && m_nMode != DLMODE.RETURN_MODE && m_nMode != DLMODE.HOLDSHELF_MODE) {
			initializeSortTable(tempKeySortColumnVector, getColumnProtoString(column), subString);
	        c = new DateComparator();
		} else {
			initializeSortTable(tempKeySortColumnVector, getColumnProtoString(column), subString);
			c = new RowStringComparator();
		}

		// Descending order negates the chosen comparator, so tie-breaks are reversed too.
		if (!ascending) {
            c = new ReverseComparator(c);
        }
		
	    Collections.sort(tempKeySortColumnVector, c);
	    
		m_KeyVector.removeAllElements();
		for (KeyColumnValueObject k : tempKeySortColumnVector) {
			m_KeyVector.add((String)k.getKey());
		}
	}

	/**
	 * Asks the server to order all keys by the column's field name, with "ASC" or "DESC". It
	 * returns false without touching the model when there is no response or the status is not
	 * exactly "ok".
	 */
	private boolean doServerSort(final DLCOLUMN column, final boolean ascending) {
		final Hashtable<String, Vector<String>> h = mildlprotocol.getSortedKeys(getColumnProtoString(column), ascending?"ASC":"DESC");
		Vector<String> vStatus;
		String sStatus;
		if (h == null)
			return false; // the caller will deal with it
		vStatus = h.get(PROTOSTATUS);
		sStatus = vStatus == null ? ERROR_STATUS : vStatus.elementAt(0);
		if (sStatus.compareTo(OK) != 0)
			return false; // the caller will deal with it

		// In pre-selected mode the cached entries, and with them the user's SELECTION flags, are
		// kept, each stored again under its own ENTRY_KEY. Otherwise the whole cache is dropped.
		if (m_bPreSelected) {
			int size = m_KeyVector.size();
			for (int i = 0; i< size; ++i) {
				final Hashtable<String, Object> hashEntry = m_TableHash.get(m_KeyVector.elementAt(i));
				final Hashtable<String, Object> selectOnlyHashEntry = new Hashtable<String, Object>();
				selectOnlyHashEntry.put(SELECTION, hashEntry.get(SELECTION));
				selectOnlyHashEntry.put(ENTRY_KEY, m_KeyVector.elementAt(i));
				m_TableHash.remove(m_KeyVector.elementAt(i));
				m_TableHash.put(hashEntry.get(ENTRY_KEY), hashEntry);
			}
		} else {
			m_TableHash.clear();
		}
		m_KeyVector.removeAllElements();
		// The key vector is replaced by the server's vector itself, and the first chunk is fetched
		// again for the new order.
		m_KeyVector = h.get(KEYS);
		getEntries(0); // cache the first 100 entries and minimize the calls to the server
		return true;
	}

	/**
	 * Each value in the response's err_mesg vector is split on ":". The first token is used as a
	 * row key and the second as that row's error text, which replaces the previous hidden error
	 * and sets the E flag. Keys that are not cached, and values without a second token, are
	 * skipped.
	 */
	private void fillTableModelErrors(final Hashtable<String, Vector<String>> ht) {
		String error;
		iiitok tokens;
		Hashtable<String, Object> hashEntry;
		final Vector<String> errors = ht.get(ENTRY_HIDDEN_ERROR);
		if (errors != null) {
			for (final Iterator<String> errIter = errors.iterator(); errIter.hasNext();) {
				error = errIter.next();
				tokens = new iiitok(error, ":");
				hashEntry = null;
				if (tokens.hasMoreTokens()) {
					hashEntry = m_TableHash.get(tokens.nextToken());
				}
				if (tokens.hasMoreTokens() && (error != null) && !error.isEmpty() && (hashEntry != null)) {
					hashEntry.put(ENTRY_ERROR, m_String.getString(SHORT_ERROR_STATUS));
					hashEntry.put(ENTRY_HIDDEN_ERROR, tokens.nextToken());
				}
			}
		}
	}

	/**
	 * The response holds parallel vectors: element i of each belongs to keys[i], so every vector
	 * the current mode reads must have at least keys.size() elements. bProcess is true for the
	 * result of process, which skips the mode-specific validity messages.
	 */
	private void fillTableModelHashtable(final Hashtable<String, Vector<String>> ht, final boolean bProcess) {
		Hashtable<String, Object> hashEntry;
		String errorMsg;
		String currentState;
		final Vector<String> keys = ht.get(ENTRY_KEY);
		final Vector<String> titles = ht.get(ENTRY_TITLE);
		final Vector<String> stand_titles = ht.get(ENTRY_STAND_TITLE);
		final Vector<String> barcodes = ht.get(ENTRY_BARCODE);
		final Vector<String> sites = ht.get(ENTRY_SITE);
		final Vector<String> states = ht.get(ENTRY_ITEM_STATE);
		final Vector<String> dates = ht.get(ENTRY_DATE);
		final Vector<String> errors = ht.get(ENTRY_HIDDEN_ERROR);
		final Vector<String> expired_dates = ht.get(ENTRY_EXPIRED_DATE);
		final Vector<String> item_message = ht.get(ENTRY_ITEM_MESSAGE);
		final Vector<String> due_dates = ht.get(ENTRY_ITEM_DUEDATE);
		final Vector<String> patrons = ht.get(ENTRY_PATRON);
		final int total = keys.size();
		for (int i = 0; i < total; i++) {
			// Pre-selected rows already have a placeholder holding the user's selection, so
			// details are merged into it. In every other case a fresh, unticked entry is built.
			if (m_bPreSelected && !bProcess) {
				hashEntry = m_TableHash.get(keys.elementAt(i));
			} else {
				hashEntry = new Hashtable<String, Object>();
				hashEntry.put(SELECTION, new Boolean(false));
				hashEntry.put(ENTRY_KEY, keys.elementAt(i));
			}
			hashEntry.put(ENTRY_TITLE, titles.elementAt(i));
			hashEntry.put(ENTRY_STAND_TITLE, stand_titles.elementAt(i));
			hashEntry.put(ENTRY_BARCODE, barcodes.elementAt(i));
			hashEntry.put(ENTRY_SITE, sites.elementAt(i));
			// The raw state is kept apart from the displayed text because sorting and
			// isStatusValid compare raw state names.
			hashEntry.put(ENTRY_ITEM_STATE_HIDDEN, states.elementAt(i));
			currentState = states.elementAt(i);

			// If the item is checked out, show the due date as its status.
			if(currentState.compareTo("DL_CHECKED_OUT") == 0) {
				String formattedDueDate = datefield.format(due_dates.elementAt(i), false);
				hashEntry.put(ENTRY_ITEM_STATE, m_String.format("Due %0", formattedDueDate));				
			} else {
				hashEntry.put(ENTRY_ITEM_STATE, m_String.getString(mildlprotocol.statusToString(currentState)));
			}

			// Set the error and message flags
			if (!errors.elementAt(i).isEmpty()) {
				hashEntry.put(ENTRY_ERROR, m_String.getString(SHORT_ERROR_STATUS));
			} else if (!item_message.elementAt(i).isEmpty()) {
				hashEntry.put(ENTRY_ERROR, SHORT_MESSAGE_STATUS);				
			} else {
				hashEntry.put(ENTRY_ERROR, "");
			}
			
			hashEntry.put(ENTRY_ITEM_MESSAGE, item_message.elementAt(i));
			hashEntry.put(ENTRY_HIDDEN_ERROR, errors.elementAt(i));

			// Different behavior for each table model
			switch (m_nMode) {
			// Only DL_SHIPPED rows can be received. Any other state gets the E flag, and unlisted
			// states get E with nothing appended.
			case RECEIVE_MODE:
				if (!currentState.equals("DL_SHIPPED") && !bProcess) {
					errorMsg = "";
					if(currentState.compareTo("DL_RECEIVED") == 0) {
						errorMsg = m_String.getString("This item has already been received.");
					} else if(currentState.compareTo("DL_CHECKED_OUT") == 0) {
						errorMsg = m_String.getString("This item has already been checked out.");
					} else if(currentState.compareTo("DL_RETURNED") == 0) {
						errorMsg = m_String.getString("This item has already been returned.");
					}
					hashEntry.put(ENTRY_ERROR, m_String.getString(SHORT_ERROR_STATUS));
					hashEntry.put(ENTRY_HIDDEN_ERROR, (String)hashEntry.get(ENTRY_HIDDEN_ERROR)+errorMsg);
				}
				hashEntry.put(ENTRY_DATE, datefield.format(dates.elementAt(i), false));					
				break;
				
			// Checked-out and returned items are errors. A shipped item only gets M, unless it
			// already carries E, because isStatusValid still lets it be ticked for checkout.
			// Unlisted states such as DL_REQUESTED get no flag.
			case CHECKOUT_MODE:
				if (!(currentState.compareTo("DL_RECEIVED") == 0) && !bProcess) {
					errorMsg = "";
					if(currentState.compareTo("DL_CHECKED_OUT") == 0) {
						errorMsg = m_String.getString("This item has already been checked out.");
						hashEntry.put(ENTRY_ERROR, m_String.getString(SHORT_ERROR_STATUS));
						hashEntry.put(ENTRY_HIDDEN_ERROR, (String)hashEntry.get(ENTRY_HIDDEN_ERROR)+errorMsg);
					} else if(currentState.compareTo("DL_RETURNED") == 0) {
						errorMsg = m_String.getString("This item has already been returned.");
						hashEntry.put(ENTRY_ERROR, m_String.getString(SHORT_ERROR_STATUS));
						hashEntry.put(ENTRY_HIDDEN_ERROR, (String)hashEntry.get(ENTRY_HIDDEN_ERROR)+errorMsg);
					} else if(currentState.compareTo("DL_SHIPPED") == 0) {
						errorMsg = m_String.getString("This item was never received.");
						if (((String)hashEntry.get(ENTRY_ERROR)).compareTo(m_String.getString(SHORT_ERROR_STATUS)) != 0) {
							hashEntry.put(ENTRY_ERROR, SHORT_MESSAGE_STATUS);
						}
						hashEntry.put(ENTRY_HIDDEN_ERROR, (String)hashEntry.get(ENTRY_HIDDEN_ERROR)+errorMsg);
					}
				}
				hashEntry.put(ENTRY_DATE, datefield.format(dates.elementAt(i), false));					
				break;
				
			// Shipped and received items get M and an explanation. Returned items are forced to E
			// first, so the M check that follows leaves them as E.
			case RETURN_MODE:
				if (!(currentState.compareTo("DL_CHECKED_OUT") == 0) && !bProcess) {
					errorMsg = "";
					if(currentState.compareTo("DL_SHIPPED") == 0) {
						errorMsg = m_String.getString("This item was never received or checked out.");
					} else if(currentState.compareTo("DL_RECEIVED") == 0) {
						errorMsg = m_String.getString("This item was never checked out.");
					} else if(currentState.compareTo("DL_RETURNED") == 0) {
						hashEntry.put(ENTRY_ERROR, m_String.getString(SHORT_ERROR_STATUS));
						errorMsg = m_String.getString("This item has already been returned.");
					}
					if (((String)hashEntry.get(ENTRY_ERROR)).compareTo(m_String.getString(SHORT_ERROR_STATUS)) != 0) {
						hashEntry.put(ENTRY_ERROR, SHORT_MESSAGE_STATUS);
					}
					hashEntry.put(ENTRY_HIDDEN_ERROR, (String)hashEntry.get(ENTRY_HIDDEN_ERROR)+errorMsg);
				}
				hashEntry.put(ENTRY_PATRON, patrons.elementAt(i));
				hashEntry.put(ENTRY_DATE, datefield.format(dates.elementAt(i), false));					
				break;

			// Hold shelf overwrites the state text with the plain status name even for checked-out
			// items, so no "Due" text appears here. It stores no ENTRY_DATE and adds no validity
			// flags.
			case HOLDSHELF_MODE:
				hashEntry.put(ENTRY_ITEM_STATE, m_String.getString(mildlprotocol.statusToString(states.elementAt(i))));
				String formattedExpireDate = datefield.format(expired_dates.elementAt(i), false);
				hashEntry.put(ENTRY_EXPIRED_DATE, formattedExpireDate);
				hashEntry.put(ENTRY_PATRON, patrons.elementAt(i));
				break;

				default:
				break;
			}
			// Pre-selected entries are already in m_TableHash and were changed in place, so only
			// new entries are stored.
			if (!m_bPreSelected) {
				m_TableHash.put(hashEntry.get(ENTRY_KEY), hashEntry);
		}
		}
	}

	/**
	 * Must run after m_KeyVector has been set, because it creates one placeholder per key.
	 * Example: 5 keys with a 5-element PRE_SELECTED list set m_bPreSelected; with a 3-element list
	 * the placeholders are still created but the flag stays false.
	 */
	private void fillTableModelPreselection(final Hashtable<String, Vector<String>> ht) {
		Hashtable<String, Object> hashEntry;
		m_PreSelectedVector = ht.get(PRE_SELECTED);
		if (m_PreSelectedVector != null) {
			for (int i = 0; i < m_KeyVector.size(); i++) {
				hashEntry = new Hashtable<String, Object>();
				hashEntry.put(ENTRY_KEY, m_KeyVector.elementAt(i));
				hashEntry.put(SELECTION, new Boolean(false));
				m_TableHash.put(hashEntry.get(ENTRY_KEY), hashEntry);
			}
		}
		if ((m_PreSelectedVector != null) && m_PreSelectedVector.size() == m_KeyVector.size()) {
			m_bPreSelected = true;
		} else {
			m_bPreSelected = false;
		}
	}

	/**
	 * Finds the rows whose barcode or title starts with the given value.
	 */
	public Vector<Integer> findRows(final String mode, String value) {
		// A null or empty search value returns an empty vector.
		final Vector<Integer> rows = new Vector<Integer>();
		if (value == null || value.isEmpty())
			;
		else {
			// Returned numbers are positions in the current row order. Every row's entry must be
			// cached, because each one is dereferenced.
			for (int i = 0; i < m_KeyVector.size(); i++) {
				final Hashtable<String, Object> hashEntry = m_TableHash.get(m_KeyVector.elementAt(i));
				if (mode.compareTo(ENTRY_BARCODE) == 0) {
					final String barcode = (String) hashEntry.get(ENTRY_BARCODE);
					// A leading 'b' is dropped when the value is longer than one character, so
					// "b123" matches barcodes starting with "123", while "b" alone is matched
					// literally.
					final String sMatch = (value != null && value.length() > 1 && value.charAt(0) == 'b') ? value.substring(1) : value;
					if (barcode.startsWith(sMatch))
						rows.addElement(i);
				} else {
					final String stand_title = (String) hashEntry.get(ENTRY_STAND_TITLE);
					final String title = (String) hashEntry.get(ENTRY_TITLE);
					// Only the search value is lower-cased for the standard-title test, while the
					// display title is lower-cased on both sides.
					if (value != null && (stand_title.startsWith(value.toLowerCase()) || title.toLowerCase().startsWith(value.toLowerCase())))
						rows.addElement(i);
				}
			}
		}
		return rows;
	}
	
	// Titles are subsorted by date, everything else by title
	private DLCOLUMN findSubsortColumn(DLCOLUMN column) {
		return column == DLCOLUMN.TITLE ? DLCOLUMN.DATE : DLCOLUMN.TITLE;
	}

	@Override
	public Class getColumnClass(final int columnIndex) {
		// Only the checkbox column reports Boolean and the row-number column Number; every other
		// column reports String.
		switch (DLCOLUMN.m_eDlcAry[columnIndex]) {
		case SELECTED:
			return Boolean.class;
		case NUMBER:
			return Number.class;
		default:
			return String.class;
		}
	}

	/**
	 * Maps a column to the cached field shown there. HOLDSHELF_MODE shifts the meaning of the
	 * columns: BARCODE shows the site, SITE the status, STATUS the expiry date and DATE the
	 * patron. This mapping must stay in step with getColumnName and getColumnProtoString. SELECTED
	 * and NUMBER return null here.
	 */
	private String getColumnContent(final Hashtable<String, Object> hashEntry, final DLCOLUMN column) {
		String sData = null;
		if (m_nMode == DLMODE.HOLDSHELF_MODE)
			switch (column) {
			case ERROR:
				sData = (String) hashEntry.get(ENTRY_ERROR);
				break;
			case TITLE:
				sData = (String) hashEntry.get(ENTRY_TITLE);
				break;
			case BARCODE:
				sData = (String) hashEntry.get(ENTRY_SITE);
				break;
			case SITE:
				sData = (String) hashEntry.get(ENTRY_ITEM_STATE);
				break;
			case STATUS:
				sData = (String) hashEntry.get(ENTRY_EXPIRED_DATE);
				break;
			case DATE:
				sData = (String) hashEntry.get(ENTRY_PATRON);
				break;
			default:
			}
		else
			switch (column) {
			case ERROR:
				sData = (String) hashEntry.get(ENTRY_ERROR);
				break;
			case TITLE:
				sData = (String) hashEntry.get(ENTRY_TITLE);
				break;
			case BARCODE:
				sData = (String) hashEntry.get(ENTRY_BARCODE);
				break;
			case SITE:
				sData = (String) hashEntry.get(ENTRY_SITE);
				break;
			case STATUS:
				sData = (String) hashEntry.get(ENTRY_ITEM_STATE);
				break;
			case DATE:
				sData = (String) hashEntry.get(m_nMode == DLMODE.RETURN_MODE ? ENTRY_PATRON : ENTRY_DATE);
				break;
			default:
			}
		return sData;
	}

	@Override
	public int getColumnCount() {
		return DLCOLUMN.m_eDlcAry.length;
	}

	@Override
	public String getColumnName(final int column) {
		final DLCOLUMN eColumn = DLCOLUMN.m_eDlcAry[column];
		if (m_nMode == DLMODE.HOLDSHELF_MODE)
			switch (eColumn) {
			case SELECTED:
				return " ";
			case NUMBER:
				return "#";
			case ERROR:
				return " ";
			case TITLE:
				return m_String.getString("Title");
			case BARCODE:
				return m_String.getString("Site");
			case SITE:
				return m_String.getString("Status");
			case STATUS:
				return m_String.getString("Expiration Date");
			case DATE:
				return m_String.getString("Patron Name");
			default:
				return "";
			}
		else
			switch (eColumn) {
			case SELECTED:
				return " ";
			case NUMBER:
				return "#";
			case ERROR:
				return " ";
			case TITLE:
				return m_String.getString("Title");
			case BARCODE:
				return m_String.getString("Barcode");
			case SITE:
				return m_String.getString("Site");
			case STATUS:
				return m_String.getString("Status");
			case DATE:
				return (m_nMode == DLMODE.RETURN_MODE ? m_String.getString("Patron Name") : m_String.getString("Date"));
			default:
				return "";
			}
	}

	/**
	 * Gives the field name used both to read a cached entry and to ask the server to sort. TITLE
	 * sorts on the standard title rather than the displayed title. SELECTED and NUMBER give "".
	 */
	private String getColumnProtoString(final DLCOLUMN column) {
		String sData = "";
		if (m_nMode == DLMODE.HOLDSHELF_MODE)
			switch (column) {
			case ERROR:
				sData = ENTRY_ERROR;
				break;
			case TITLE:
				sData = ENTRY_STAND_TITLE;
				break;
			case BARCODE:
				sData = ENTRY_SITE;
				break;
			case SITE:
				sData = ENTRY_ITEM_STATE;
				break;
			case STATUS:
				sData = ENTRY_EXPIRED_DATE;
				break;
			case DATE:
				sData = ENTRY_PATRON;
				break;
			default:
			}
		else
			switch (column) {
			case ERROR:
				sData = ENTRY_ERROR;
				break;
			case TITLE:
				sData = ENTRY_STAND_TITLE;
				break;
			case BARCODE:
				sData = ENTRY_BARCODE;
				break;
			case SITE:
				sData = ENTRY_SITE;
				break;
			case STATUS:
				sData = ENTRY_ITEM_STATE;
				break;
			case DATE:
				sData = m_nMode == DLMODE.RETURN_MODE ? ENTRY_PATRON : ENTRY_DATE;
				break;
			default:
			}
		return sData;
	}

	@Override
	public float getColumnWeight(final int nColumn) {
		switch (DLCOLUMN.m_eDlcAry[nColumn]) {
		case NUMBER:
			return 0.5f;
		case ERROR:
			return 0.0f;
		case SELECTED:
			return 0.1f;
		case TITLE:
			return 4.0f;
		case BARCODE:
			return m_nMode == DLMODE.HOLDSHELF_MODE ? 0.5f : 1.0f;
		case SITE:
			return m_nMode == DLMODE.HOLDSHELF_MODE ? 1.0f : 0.5f;
		default:
			return 1.0f;
		}
	}

	// get entries in chunks of ENTRIES size
	private void getEntries(final int nIndex) {
		// Integer division floors the index to the start of its chunk, so index 0..99 fetch 0..100
		// and index 150 fetches 100..200.
		final int nStart = (nIndex / ENTRIES) * ENTRIES;
		final int nEnd = nStart + ENTRIES;
		final Hashtable<String, Vector<String>> ht = mildlprotocol.getEntries(m_KeyVector, nStart, nEnd);
		Vector<String> vStatus;
		String sStatus;
		vStatus = ht.get(PROTOSTATUS);
		sStatus = (vStatus == null ? ERROR_STATUS : vStatus.elementAt(0));
		m_sError = "";
		// Any status other than exactly "ok" empties the whole model. clear() runs before the
		// message is chosen because clear also resets m_sError.
		if (sStatus.compareTo(OK) != 0) {
			clear(); // communication error. Have nothing so clear everything.
			if (sStatus.compareTo(ERROR_STATUS) == 0) {
				vStatus = ht.get(STATMSG);
				m_sError = vStatus == null ? m_String.getString(TRANS_ERROR) : vStatus.elementAt(0);
			} else {
				m_sError = m_String.getString(TRANS_ERROR);
			}
			return;
		}
		// This is a normal fetch, so mode-specific messages are attached and pre-selected
		// placeholders are filled in place.
		fillTableModelHashtable(ht, false);
	}

	public String getError() {
		return m_sError;
	}

	/**
	 * "" is returned only when the row is not cached; a cached row without that field gives null.
	 */
	public String getHashtableContent(final int row, final String hashkey) {
		final Hashtable<String, Object> hashEntry = m_TableHash.get(m_KeyVector.elementAt(row));
		if (hashEntry != null) {
			return (String) hashEntry.get(hashkey);
		}
		return "";
	}

	public Vector<String> getPatronInfo() {
		return m_PatronInfo;
	}

	@Override
	public int getActualRowCount() {
		// Gated on m_bLoaded so that the table shows no rows before a successful load with at
		// least one key.
		if (!m_bLoaded)
			return 0;
		return m_KeyVector.size();
	}

	public Hashtable<String, Vector<String>> getRowRawdata(final int row) {
		// Fetches the row from the server each time, bypassing and not updating the cache.
		final Hashtable<String, Vector<String>> ht = mildlprotocol.getEntryRaw(m_KeyVector.elementAt(row));
		return ht;
	}
	
	public Vector<String> getSelectedEntries () {
		// Null if the last load response had no PRE_SELECTED field.
		return m_PreSelectedVector;
	}

	@Override
	public Object getActualValueAt(final int row, final int column) {
		final DLCOLUMN eColumn = DLCOLUMN.m_eDlcAry[column];
		if (!m_bLoaded) {
			m_sError = "";
			return "";
		}
		Hashtable<String, Object> hashEntry = m_TableHash.get(m_KeyVector.get(row));
		if (hashEntry == null) {
			// very rare case. The cache of 100 items have somehow be cleared from m_TableHash
			// reload it into m_TableHash
			// this is to protect against unexpected exceptions. 
			getEntries(row);
			if (row < m_KeyVector.size()) {
				hashEntry = m_TableHash.get(m_KeyVector.get(row));
			}
			if (hashEntry == null) {
				return "";
			}
		}
		// A pre-selected placeholder has no state until its chunk arrives; the fetch fills that
		// same entry in place.
		if (m_bPreSelected && (hashEntry.get(ENTRY_ITEM_STATE) == null)) { // in case of pre-selection
			getEntries(row);
			if (row < m_KeyVector.size()) {
				hashEntry = m_TableHash.get(m_KeyVector.get(row));
			}
			if (hashEntry == null) {
				return "";
			}
		}
		switch (eColumn) {
		case SELECTED:
			return hashEntry.get(SELECTION);
		case NUMBER:
			// Row numbers are 1-based text that follows the current sort order, not a stored
			// value.
			return String.valueOf(row + 1);
		default:
			final String sData = getColumnContent(hashEntry, eColumn);
			return sData == null ? "" : sData;
		}
	}

	/**
	 * True as soon as any listed row is ticked; null or empty input gives false. Each listed row
	 * must be cached.
	 */
	public boolean hasRowsSelected(final int[] selectedRows) {
		Hashtable<String, Object> hashEntry;
		int row;
		if (selectedRows != null) {
			for (int i = 0; i < selectedRows.length; i++) {
				row = selectedRows[i];
				hashEntry = m_TableHash.get(m_KeyVector.get(row));
				if ((Boolean) hashEntry.get(SELECTION)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Appends one sort object per key in m_KeyVector order. A field missing from an entry becomes
	 * a null sort value.
	 */
	public void initializeSortTable(Vector<KeyColumnValueObject> kcvo, String sSortString, String sSubString){
		for (final Iterator<String> iter = m_KeyVector.iterator(); iter.hasNext();) {
    		Object key = iter.next();
    		Hashtable<String, Object> ht = m_TableHash.get(key);
    		kcvo.add(new KeyColumnValueObject(key, ht.get(sSortString), ht.get(sSubString)));
    	}
	}

	@Override
	public boolean isCellEditable(final int row, final int col) {
		// Only the checkbox column is editable, so setValueAtActualCell is only reached for
		// SELECTED in normal table use.
		return DLCOLUMN.m_eDlcAry[col] == DLCOLUMN.SELECTED;
	}

	/**
	 * In pre-selected mode every key has a placeholder, so comparing sizes cannot show whether
	 * details are cached. Instead this checks that every entry has a raw state, which only fetched
	 * rows carry.
	 */
	public boolean isHashTableFilled() {
		for (int i = m_KeyVector.size()-1; i >=0; --i) {
			Hashtable<String, Object> hashEntry = m_TableHash.get(m_KeyVector.elementAt(i));
			if (hashEntry.get(ENTRY_ITEM_STATE_HIDDEN) == null) {
				return false;
			}
		}
		return true;
	}
	
	public boolean isPreSelectedMode() {
		return m_bPreSelected;
	}

	/**
	 * The raw states a row may be ticked with in each mode. Checkout also accepts DL_SHIPPED,
	 * matching the M rather than E flag given to such rows.
	 */
	private boolean isStatusValid(final String sStatus) {
		switch (m_nMode) {
			case CHECKOUT_MODE:
				return (sStatus.compareTo("DL_SHIPPED") == 0) ||
						(sStatus.compareTo("DL_RECEIVED") == 0);
				
			case RECEIVE_MODE:
				return sStatus.compareTo("DL_SHIPPED") == 0;
				
			case RETURN_MODE:
				return sStatus.compareTo("DL_SHIPPED") == 0 ||
						(sStatus.compareTo("DL_RECEIVED") == 0) ||
						(sStatus.compareTo("DL_CHECKED_OUT") == 0);
							
			case HOLDSHELF_MODE:
				return (sStatus.compareTo("DL_SHIPPED") == 0) ||
						(sStatus.compareTo("DL_RECEIVED") == 0) ||
						(sStatus.compareTo("DL_CHECKED_OUT") == 0);			
							
			default:
				return false;
		}
	}
	
	/**
	 * Gets keys for the current mode; hold shelf ignores value. An "ok" status, compared without
	 * regard to case, replaces the keys, sets up any pre-selection, and fetches the first chunk.
	 * It returns the key count, 0 for an empty result, or -1 on failure with the error in
	 * getError. If that first fetch fails, clear empties the same key vector, so 0 is returned.
	 */
	public int load(final String mode, final String value) {
		Hashtable<String, Vector<String>> h = null;
		Vector<String> vStatus;
		String sStatus;
		m_sError = "";
		switch (m_nMode) {
		case CHECKOUT_MODE:
			h = mildlprotocol.checkoutGetKeys(mode, value);
			if (h != null) {
				// Patron info is taken from any checkout response, before its status is checked.
				m_PatronInfo = h.get(PATRON_INFO);
			}
			break;
		case RECEIVE_MODE:
			h = mildlprotocol.receiveGetKeys(mode, value);
			break;
		case RETURN_MODE:
			h = mildlprotocol.returnGetKeys(mode, value);
			break;
		case HOLDSHELF_MODE:
			h = mildlprotocol.holdshelfGetKeys(mode);
			break;
		default:
			break;
		}
		if (h == null)
			return -1; // the caller will deal with it
		vStatus = h.get(PROTOSTATUS);
		sStatus = vStatus == null ? null : vStatus.elementAt(0);
		if (sStatus != null && OK.equalsIgnoreCase(sStatus)) {
			m_TableHash.clear();
			m_KeyVector.removeAllElements();
			m_KeyVector = h.get(KEYS);
			fillTableModelPreselection(h);
			if(m_KeyVector.isEmpty()) {
				m_bLoaded = false;
			} else {
				m_bLoaded = true;
				getEntries(0);
			}
			return m_KeyVector.size();
		}
		dlSetErrorMsg(h); // assume the status is 'error' 
		return -1; // let the caller deal with it
	}
	
	/**
	 * Builds the failure text from the first STATMSG and the first err_mesg value. With both it is
	 * "statmsg errmsg"; with one it is that one; with neither it is TRANS_ERROR. The isEmpty test
	 * relies on load having reset m_sError beforehand.
	 */
	private void dlSetErrorMsg(final Hashtable<String, Vector<String>> h) {
		Vector<String> vStatMsg;
		Vector<String> vErrMsg;
		String statMsg; // The mildl supplied message
		String errMsg; // canned messages
		vStatMsg = h.get(STATMSG);
		vErrMsg = h.get(ENTRY_HIDDEN_ERROR);
		statMsg = vStatMsg == null ? null : vStatMsg.elementAt(0);
		errMsg = vErrMsg == null ? null : vErrMsg.elementAt(0);
		if (statMsg != null) {
			m_sError = statMsg;
		}
		if (errMsg != null) {
			m_sError = (m_sError.isEmpty() ? errMsg : m_sError + " " + errMsg);
		} else {
			if (statMsg == null) {
				m_sError = m_String.getString(TRANS_ERROR);
			}
		}
	}

	/**
	 * Loads the checkout keys for a patron.
	 * @param sPmode - patron mode
	 * @param sPvalue - patron value
	 * @param sRecid - recid
	 * @param sInstCode - instcode
	 * @return the number of keys, or -1 on error
	 */
	public int load(final String sPmode, final String sPvalue, final String sRecid,
			final String sInstCode) {
		// Unlike the other load, this one appends the returned keys to the current key vector and
		// keeps the cached entries. It does not read PRE_SELECTED.
		Hashtable<String, Vector<String>> h = new Hashtable<String, Vector<String>>();
		Vector<String> vStatus;
		String sStatus;
		m_sError = "";
		h = mildlprotocol.checkoutGetKeysForPatron(sPmode, sPvalue, sRecid,
				sInstCode);
		if (h == null) {
			clear();
			return -1; // the caller will deal with it
		}
		vStatus = h.get(PROTOSTATUS);
		sStatus = (vStatus == null ? ERROR_STATUS : vStatus.elementAt(0));
		if (sStatus.compareTo(OK) != 0) {
			vStatus = h.get(STATMSG);
			// clear runs before the message is set, because clear resets m_sError.
			clear();
			m_sError = vStatus == null ? m_String.getString(PROCESS_ERROR)
					: vStatus.elementAt(0);
			return -1;// let the caller deal with it
		}
		m_KeyVector.addAll(h.get(KEYS));
		m_PatronInfo = h.get(PATRON_INFO);
		m_bLoaded = true;
		getEntries(0);
		return m_KeyVector.size();
	}

	/**
	 * Nothing to release.
	 */
	public void prepareForGc() {
	}

	/**
	 * Processes the selected rows according to the current mode.
	 */
	public boolean process(final  int[] selectedRows) {
		// Null input returns false without a server call.
		if (selectedRows != null) {
			Hashtable<String, Vector<String>> h = new Hashtable<String, Vector<String>>();
			Vector<String> keysToProcess =  new Vector<String>();
			// Only rows whose checkbox is ticked are sent; highlighted but unticked rows are
			// skipped.
			for (int i = 0; i < selectedRows.length; i++) {
				final int row = selectedRows[i];
				final Hashtable<String, Object> hashEntry = m_TableHash.get(m_KeyVector.get(row));
				if ((Boolean) hashEntry.get(SELECTION)) {
					keysToProcess.add(m_KeyVector.get(row));
				}
			}
			Vector<String> vStatus;
			String sStatus;
			m_sError = "";
			// Reset before the response is stored, so fillTableModelHashtable builds fresh entries
			// and stores them rather than looking for placeholders.
			m_bPreSelected = false;
			switch (m_nMode) {
			case CHECKOUT_MODE:
				h = mildlprotocol.checkoutProcessKeys(keysToProcess);
				break;
			case RECEIVE_MODE:
				h = mildlprotocol.receiveProcessKeys(keysToProcess);
				break;
			case RETURN_MODE:
				h = mildlprotocol.returnProcessKeys(keysToProcess);
				break;
			case HOLDSHELF_MODE:
				h = mildlprotocol.holdshelfProcessKeys(keysToProcess);
				break;
			default:
			}
			if (h == null)
				return false; // the caller will deal with it
			vStatus = h.get(PROTOSTATUS);
			sStatus = (vStatus == null ? ERROR_STATUS : vStatus.elementAt(0));
			// On failure the current rows stay in place, and the keys named in err_mesg are
			// flagged E with the server's text.
			if (sStatus.compareTo(OK) != 0) {
				fillTableModelErrors(h);
				vStatus = h.get(STATMSG);
				m_sError = vStatus == null ? m_String.getString(PROCESS_ERROR) : vStatus.elementAt(0);
				return false; // the caller will deal with it
			}
			// Keep only the processed entries to safeguard against multiple processing.
			// User will have to initiate the load again to process other entries.
			m_KeyVector.removeAllElements();
			m_KeyVector.addAll(keysToProcess);
			m_TableHash.clear();
			fillTableModelHashtable(h, true);
			if (m_nMode == DLMODE.CHECKOUT_MODE) {
				m_PatronInfo = h.get(PATRON_INFO);
			}
			return true;
		}
		return false;
	}

	/**
	 * This method will be called by the actual model for value addition
	 */
	@Override
	public void setValueAtActualCell(final Object value,final int row,final int col) {
		Hashtable<String, Object> hashEntry = m_TableHash.get(m_KeyVector.get(row));
		// In pre-selected mode the tick is applied without checking the row's state.
		if (m_bPreSelected && (DLCOLUMN.m_eDlcAry[col] == DLCOLUMN.SELECTED)) {	   // when pre-selected entries are displayed, all the selections
					   // were made beforehand and status is irrelevant.
			hashEntry.put(SELECTION, new Boolean(((Boolean) value).booleanValue()));
		} else {
			String sHiddenItemState = "";
			if(hashEntry != null) {
				sHiddenItemState =	(String) hashEntry.get(ENTRY_ITEM_STATE_HIDDEN);
			}
			// When the row's raw state is not yet cached, the chunk holding this row is fetched.
			if(sHiddenItemState == null) {
				getEntries(row);
		}			
			// Outside pre-selected mode a row can be ticked only when its raw state is valid for
			// the mode, for example only DL_SHIPPED in receive mode.
			if (DLCOLUMN.m_eDlcAry[col] == DLCOLUMN.SELECTED && sHiddenItemState != null && isStatusValid(sHiddenItemState)) {
			if (hashEntry != null) {
				hashEntry.put(SELECTION, new Boolean(((Boolean) value).booleanValue()));
			}
		}
	}
	}
	
	/**
	 * Sorts the model by the given column, locally if all entries are cached,
	 * otherwise through the server.
	 * @param column ... columnIndex, starting 0
	 * @param ascending ... ascending / descending
	 * @return true if the model was sorted
	 */
	@Override
	public boolean sortModel(final int column, final boolean ascending) {
		// SELECTED and NUMBER cannot be sorted, and nothing is sorted before a successful load.
		DLCOLUMN eColumn = DLCOLUMN.m_eDlcAry[column];
		if (!m_bLoaded || (eColumn == DLCOLUMN.SELECTED) || (eColumn == DLCOLUMN.NUMBER)) {
			return false;
		}
		// The sort runs in memory only when every key has full details: when not pre-selected,
		// equal sizes mean every key is cached. With 250 keys and only the first 100 cached, the
		// server sorts instead. A failed server sort returns false and leaves the order unchanged.
		if ((!m_bPreSelected && (m_KeyVector.size()==m_TableHash.size())) ||
			(m_bPreSelected && isHashTableFilled())) { // no server call at all
			doClientSort(eColumn, ascending);
			return true;
		} else { // server call required
			return doServerSort(eColumn, ascending);
		}
	}

	public void tableChanged() {
		fireTableDataChanged();
	}
	
	/**
	 * Negates the wrapped comparator's result, turning ascending order into descending.
	 */
	public static class ReverseComparator extends DLComparator {
        private final transient Comparator<Object> comparator;

        public ReverseComparator(Comparator<Object> c) {
            comparator = c;
        }

        @Override
		public int compare(final Object a, final Object b) {
            return -comparator.compare(a, b);
        }
    }
	
	/**
	 * Expected input is type as follows
	 *     o o are KeyColumnValueObject
	 *     o.m_ColumnValue are Strings
	 *     o.m_SubsortValue are Strings
	 * Displayed in ascending order by column
	 */
	static class RowStringComparator extends DLComparator {
		
		public RowStringComparator() {}
		
		@Override
		public int compare(final Object o1, final Object o2){
			KeyColumnValueObject kvo1 = (KeyColumnValueObject)o1;
			KeyColumnValueObject kvo2 = (KeyColumnValueObject)o2;
			int cmp;

			// Case-insensitive comparison of the primary values. Rows that compare equal fall back
			// to the tie-break value.
			cmp = ((String)kvo1.getColumnValue()).compareToIgnoreCase((String)kvo2.getColumnValue());
			if(cmp == 0) {
				cmp = doSubsort(kvo1,kvo2);
			}
			return cmp;
		}
	}

	/**
	 * Expected input is type as follows
	 *     o o are KeyColumnValueObject
	 *     o.mColumnValue is a date
	 * Displayed in ascending order by column
	 */
	static class DateComparator extends DLComparator {

		public DateComparator() {}
		
		@Override
		public int compare(final Object o1, final Object o2){
			String sDate1 = (String)((KeyColumnValueObject)o1).getColumnValue();
			String sDate2 = (String)((KeyColumnValueObject)o2).getColumnValue();
			int cmp;
			
			// Dates are compared field by field as numbers, not as text, so the order holds
			// whatever field layout the DateParser reports.
			cmp = compareDates(sDate1, sDate2);
			if(cmp == 0) {
				cmp = doSubsort((KeyColumnValueObject)o1, (KeyColumnValueObject)o2);
			}
			return cmp;
		}
	}

	/**
	 * Expected input is type as follows
	 *     o o are KeyColumnValueObject
	 *     o.mColumnValue are Strings
	 *     o.m_StatusSortValue are Strings
	 *     o.m_SubsortValue are Strings
	 * Displayed in ascending order by column
	 */
	static class StatusComparator extends DLComparator {
		
		/**
		 * Three digit runs separated by the DateParser delimiter. It is used to find the due date
		 * inside a checked-out row's "Due" status text.
		 */
		final static String sPattern = "[0-9][0-9]*" + sDelimiter + "[0-9][0-9]*" + sDelimiter + "[0-9][0-9]*";
		final static Pattern rPat = Pattern.compile(sPattern);
		Vector<String> status;
		
		/**
		 * List order defines the lifecycle rank used for sorting; a state not in the list gets
		 * index -1 and sorts before all listed states.
		 */
		public StatusComparator(){
			status = new Vector<String>();
			status.addElement("DL_REQUESTED");
			status.addElement("DL_SHIPPED");
			status.addElement("DL_RECEIVED");
			status.addElement("DL_CHECKED_OUT");
			status.addElement("DL_RETURNED");
			status.addElement("DL_COMPLETED");
		}
		
		@Override
		public int compare(final Object o1, final Object o2) {
			KeyColumnValueObject kvo1 = (KeyColumnValueObject)o1;
			KeyColumnValueObject kvo2 = (KeyColumnValueObject)o2;
			int cmp;
			
			int index1 = status.indexOf(kvo1.getColumnValue());
			int index2 = status.indexOf(kvo2.getColumnValue());
				
			// The difference of ranks: DL_SHIPPED (1) against DL_CHECKED_OUT (3) gives -2, so
			// shipped rows come first.
			cmp = index1 - index2;
			if(cmp == 0){
				String sColumnValue = (String)kvo1.getColumnValue();
				cmp = "DL_CHECKED_OUT".equals(sColumnValue) ? doCheckedOutSubsort(kvo1, kvo2) : doSubsort(kvo1, kvo2);
			}
			return cmp;
		}
		
		/**
		 * Checked-out rows with equal rank are ordered by the first date-like match in their
		 * status text. If either text has no match, or the dates are equal, the tie-break value
		 * decides.
		 */
		private int doCheckedOutSubsort(KeyColumnValueObject kvo1, KeyColumnValueObject kvo2) {
			String sStatus1 = (String)kvo1.getStatusSortColumnValue();
			String sStatus2 = (String)kvo2.getStatusSortColumnValue();
			int cmp = 0;
			Matcher m1;
			Matcher m2;

			m1 = rPat.matcher(sStatus1); // get a matcher object
			m2 = rPat.matcher(sStatus2);
			if(m1.find() && m2.find()) {
				cmp = compareDates(m1.group(), m2.group());
			}
			
			return (cmp == 0) ? doSubsort(kvo1, kvo2) : cmp;			
		}
		
	}	
	
	abstract static class DLComparator implements Comparator<Object>{
		/**
		 * One DateParser shared by every comparator. Its delimiter and field offsets define how
		 * date strings are taken apart.
		 */
		final static DateParser dp = new DateParser();
		final static String sDelimiter = dp.getDelimiter();

		@Override
		public abstract int compare(final Object o1, final Object o2);

		protected int compareDates(final String sDate1, final String sDate2) {
			int cmp;

			// Year first, then month, then day, each compared only when the previous fields are
			// equal.
			cmp = compareDateElements(sDate1, sDate2, sDelimiter, dp.getStartingPositionOfYear()); //year offset
			if(cmp == 0){
				cmp = compareDateElements(sDate1, sDate2, sDelimiter, dp.getStartingPositionOfMonth()); //month offset
				if(cmp == 0){
					cmp = compareDateElements(sDate1, sDate2, sDelimiter, dp.getStartingPositionOfDay());
				}
			}
			
			return cmp;
		}

		private int compareDateElements(final String sDate1, final String sDate2, final String sDelimiter, final int nOffset) {
			return findValueInDate(sDate1, sDelimiter, nOffset) - findValueInDate(sDate2,sDelimiter,nOffset);
		}

		/**
		 * Reads the integer that starts at nOffset and runs up to the next delimiter or the end of
		 * the string; with delimiter "/" and offset 3, "ab/12/cd" yields 12. Text that cannot be
		 * parsed is reported on standard output and counts as -1, so it sorts before valid fields.
		 */
		private int findValueInDate(final String sDate, final String sDelimiter, final int nOffset) {
			String sValue = sDate.substring(nOffset);
			int nDelimPos = sValue.indexOf(sDelimiter);
			int nValue = 0;
			
			try {
				nValue = Integer.parseInt(nDelimPos>=0?sValue.substring(0,nDelimPos):sValue);
			} catch (NumberFormatException nfex) {
				System.out.printf("PickupAnywhere date %s incorrectly formatted", sDate);
				nValue = -1;
			}
			
			return nValue;
		}

		/**
		 * Case-insensitive comparison of the two tie-break values; both must be non-null Strings.
		 */
		protected static int doSubsort(final KeyColumnValueObject kvo1, final KeyColumnValueObject kvo2) {
			String subSort1 = (String)kvo1.getSubsortColumnValue();
			String subSort2 = (String)kvo2.getSubsortColumnValue();
			return subSort1.compareToIgnoreCase(subSort2);
		}
	}
	
}
