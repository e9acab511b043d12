package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**DESCRIPTION:
* singleton class that holds the contents of the subphrases file
* and divides it to be organized per rectype.
*/
public class subphrases {
	
		/**
		 * These constants serve both as view modes (all three) and as an Entry's scope (PERMANENT
		 * or TEMPORARY).
		 */
		public static final int PERMANENT = 0;
		public static final int TEMPORARY = 1;
		public static final int ALL = 2;
		
		/**
		 * A file line has the form rectype|id|data. Entry.toString writes id|data.
		 */
		private static final char DELIMITER = '|';
    
    //store the static instance of this singleton class
    private static subphrases m_Instance;
    
    //info used in creating the subphrase panel:
    private subphrasepanel m_SubPhrasePanel;

		/** A map containing the contents for ALL(standard plus temps) based
		* on record type.  The key is the rectype, and the value is its
		* SubphraseModel.
		* <p>CLIENT(S): subphrasepanel
		*/
		private static Map m_Models = new Hashtable();


    //declare some defaults in the class
    private subphrases() { 
    	initialize();
    }

    //return an instance of this class
    public static subphrases getInstance() {
      // Created on first use. The constructor reads the data file at that moment.
      if(m_Instance == null) {
        m_Instance = new subphrases();
      }
      return m_Instance; 
    }
    
    //=============================================================
		// initialize
		//	- requests the subphrases data file from the server
		//	and stores the data in member variables
		//=============================================================
		private void initialize() {
			milproto.Request req = new milproto.Request("datafile");
			req.put("file", "subphrases");
			Map m = new milproto().sendGet(req);
			// If the reply or its "file" list is missing, no models are loaded. getSubphrases then
			// creates empty ones on demand.
			if(m == null) return;
			List file = (List)m.get("file");
			if(file == null) return;

			Map entries = new Hashtable(7);
			Iterator lines = file.iterator();
			while(lines.hasNext()) {
				String sLine = (String)lines.next();
				int offs0, offs1;
				// Skips a line that has no delimiter, starts with a delimiter (empty rectype) or
				// lacks a second delimiter. The data keeps everything after the second '|'; for
				// example, "x|5|a|b" gives id "5" and data "a|b".
				if((offs0 = sLine.indexOf(DELIMITER)) <= 0 
						|| (offs1 = sLine.indexOf(DELIMITER, 
							offs0 + 1)) < 0) continue;
				RecordType rectype = RecordType.getRecordType(
					sLine.substring(0, offs0));
				Entry entry = new Entry(rectype, sLine.substring(offs0 + 1, 
					offs1), sLine.substring(offs1 + 1, 
					sLine.length()), PERMANENT);
				List l = (List)entries.get(rectype);
				if(l == null) {
					l = new ArrayList();
					entries.put(rectype, l);
				}
				l.add(entry);
			}
			Iterator valueIt = entries.values().iterator();
			while(valueIt.hasNext()) Collections.sort((List)valueIt.next());
			Set keys = entries.keySet();
			Iterator keyIt = keys.iterator();
			while(keyIt.hasNext()) {
				RecordType rectype = (RecordType)keyIt.next();
				m_Models.put(rectype, 
					new SubphraseModel((List)entries.get(rectype)));
			}
		}
		
		private boolean isValidRectype(RecordType rectype) {
 			return rectype != null 
 				&& (RecordType.isStandard(rectype) 
 				|| rectype == RecordType.ALL);
 		}


	//=============================================================
	// getSubphrases
	//	- returns the subphrase model for specific rectype. null is
	//	returned if the rectype is invalid, and a new empty one is created
	//	if the table didn't exist yet.
	//=============================================================
	public SubphraseModel getSubphrases(RecordType rectype) {
		// Returns null for an invalid record type. A valid type with no file lines gets an empty
		// model that is cached for later calls.
		SubphraseModel model = (rectype == null) ? null : (SubphraseModel)m_Models.get(rectype);
		if(model == null && isValidRectype(rectype)) {
			model = new SubphraseModel(Collections.EMPTY_LIST);
			m_Models.put(rectype, model);
		}
		return model;
	}

	public static class SubphraseModel extends BasicTableModel {
		
		/** A list containing all the permanent entries. */
		private List m_PermList;
		
		/** A list containing all the temporary entries. */
		private List m_TempList;
		
		private int m_nViewMode = subphrases.ALL;
		
		public SubphraseModel(List permPhrases) {
			m_PermList = permPhrases;
			m_TempList = new ArrayList();
		}
		
		
		/**
		 * The number of rows in the current view. ALL shows the permanent rows first and then the
		 * temporary ones.
		 */
		public int getActualRowCount() {
			int cnt = 0;
			switch(m_nViewMode) {
				case subphrases.PERMANENT:
					cnt = m_PermList.size();
					break;
				case subphrases.TEMPORARY:
					cnt = m_TempList.size();
					break;
				case subphrases.ALL:
					cnt = m_PermList.size() + m_TempList.size();
			}
			return cnt;
		}

		/** @return the number of columns in the model. */
		public int getColumnCount() { return 2; }
		
		/** @return the value for the cell at <I>columnIndex</I> and <I>rowIndex</I>. */
		public Object getActualValueAt(int row, int column) { 
			// Every column returns the whole Entry; the panel's renderer and editor pick the
			// field.
			return getEntryAtRow(row); 
		}

		/** @return true if the cell is editable.*/
		public boolean isCellEditable(int row, int column) {
			// Only the value column of a temporary entry is editable.
			boolean result = false;
			if(column == 1) {
				Entry entry = getEntryAtRow(row);
				if(entry != null && entry.getScope() == TEMPORARY)
					result = true;
			}
			return result;
		}

		/** Sets the value for the cell at <I>columnIndex</I> and <I>rowIndex</I> to <I>aValue</I>. */
		public void setValueAtActualCell(Object value, int row, int column) {
			if(column == 1) {
				Entry entry = getEntryAtRow(row);
				entry.setData((value == null) ? "" : value.toString());
			}	
		}

		/** @return the name of the column at <I>columnIndex</I>. */
		public String getColumnName(int column) {
			String label = "";
			milstring m = milstring.getInstance();
			switch(column) {
				case 0: label = m.getString("%ID"); break;
				case 1: label = m.getString("Value"); break;
			}
			return label;
		}
		
		public float getColumnWeight(int column) {
			return (column == 0) ? 0.25f : 0.75f;
		}
		
		public List getAllEntries() {
			List l = new ArrayList();
			l.addAll(m_PermList);
			l.addAll(m_TempList);
			return l;
		}
		
		/**
		 * Searches the permanent entries first, so a permanent id hides a temporary entry with the
		 * same id.
		 */
		public Entry getEntry(String sID) {
			if(sID == null || sID.length() == 0) return null;
			Iterator it = m_PermList.iterator();
			while(it.hasNext()) {
				Entry entry = (Entry)it.next();
				if(entry.m_sId.equals(sID))
					return entry;
			}
			Iterator tempIt = m_TempList.iterator();
			while(tempIt.hasNext()) {
				Entry entry = (Entry)tempIt.next();
				if(entry.m_sId.equals(sID))
					return entry;
			}
			return null;
		}
		
		/**
		 * The index runs over permanent entries and then temporary ones, whatever the current view
		 * mode.
		 */
		public Entry getEntry(int index) {
			Entry entry = null;
			int permCnt = m_PermList.size();
			if(index < permCnt)
				entry = (Entry)m_PermList.get(index);
			else
				entry = (Entry)m_TempList.get(index - permCnt);
			return entry;	
		}
		
		/**
		 * The row is mapped according to the view mode. An index past the end throws from
		 * List.get.
		 */
		public Entry getEntryAtRow(int index) {
			Entry entry = null;
			switch(m_nViewMode) {
				case PERMANENT:
					entry = (Entry)m_PermList.get(index);
					break;
				case TEMPORARY:
					entry = (Entry)m_TempList.get(index);
					break;
				case ALL:
					int permCnt = m_PermList.size();
					if(index < permCnt)
						entry = (Entry)m_PermList.get(index);
					else
						entry = (Entry)m_TempList.get(index - permCnt);
			}
			return entry;
		}
		
		public void add(Entry entry) {
			m_TempList.add(entry);
			fireTableDataChanged();
		}
		
		/**
		 * In the PERMANENT view this returns without an event. In the ALL view, rows that fall on
		 * permanent entries are ignored, but an event still fires.
		 */
		public void remove(int row) {
			switch(m_nViewMode) {
				case PERMANENT:
					return;
				case TEMPORARY:
					removeTempPhrase(row);
					break;
				case ALL:
					int permCnt = m_PermList.size();
					if(row >= permCnt)
						removeTempPhrase(row - permCnt);
					break;
				default:
					break;
			}
			fireTableDataChanged();
		}
		
		// removes a temporary entry and renumbers the ones after it
		private void removeTempPhrase(int index) {
			Entry entry = (Entry)m_TempList.get(index);
			int id = Integer.parseInt(entry.m_sId);
			m_TempList.remove(index);
			int pos = index;
			int cnt = m_TempList.size();
			while(pos < cnt) {
				((Entry)m_TempList.get(pos)).m_sId = String.valueOf(id);
				++pos;
				++id;
			}
		}
		
		/**
		 * Clears only the temporary entries; the permanent ones stay.
		 */
		public void removeAll() {
			m_TempList.clear();
			fireTableDataChanged();
		}
		
		public void setViewMode(int nMode) {
			// No event fires when the mode is unchanged.
			if(m_nViewMode == nMode) return;
			m_nViewMode = nMode;
			fireTableDataChanged();
		}
		
		public int getViewMode() { return m_nViewMode; }
	}
	
	/**
	 * Basic Entry Class.
	 */
	public static class Entry implements Comparable { 
	
		/** The record type of the subphrase. */
		private RecordType m_Rectype;
		
		/** The ID of the subphrase. */
		private String m_sId;
		
		/** The data of the subphrase. */
		private String m_sData;
		
		/** The scope of the subphrase. */
		private int m_nScope;
		
		
		/**
		 * Creates a temporary entry with empty data. Only this constructor is public, so permanent
		 * entries come only from the data file.
		 */
		public Entry(RecordType rectype, String id) {
			this(rectype, id, "", TEMPORARY);
		}
		
		/**
		 * Constructs a new instance.
		 * @param rectype the record type
		 * @param id the ID (key)
		 * @param data the value field
		 * @param scope whether the entry is permanent or not
		 */
		private Entry(RecordType rectype, String id, String data, int scope) {
			m_Rectype = rectype;
			m_sId = id;
			m_sData = (data != null) ? data : "";
			m_nScope = scope;
		}
		
		public RecordType getRecordType() {
			return m_Rectype;
		}
		
		/** @return the subphrase id. */
		public String getId() { return m_sId; }
		
		/** @return the scope. */
		public int getScope() { return m_nScope; }
		
		/** @return the subphrase data. */
		public String getData() { return m_sData; }
		
		/** Sets the subphrase data. */
		public void setData(String sData) { m_sData = (sData != null) ? sData : ""; }
	  
		
		/**
	     * Compares this object with the specified object for order.
	     * @param obj the Object to be compared.
	     * @return a negative integer, zero, or a positive integer as this object
	     * is less than, equal to, or greater than the specified object.
	     */
	    public int compareTo(Object obj) {
	    	// A null id, or a comparison object that is not an Entry, is treated as "". The
	    	// comparison is lexicographic.
	    	String id = (getId() != null) ? getId() : "";
	    	String otherId = "";
	    	if(obj instanceof Entry && ((Entry)obj).getId() != null)
	    		otherId = ((Entry)obj).getId();
	        return id.compareTo(otherId);
	    }
	    
		
		/** @return the string representation of the object. */
		public String toString() {
			// For example, id "2" with data "abc" gives "2|abc".
			StringBuffer buf = new StringBuffer();
			buf.append(m_sId);
			buf.append(DELIMITER);
			buf.append(m_sData);
			return buf.toString();
		}
	}
}
