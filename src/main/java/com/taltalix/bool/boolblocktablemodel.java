/*
 * Presents the entries of one bool file as a lazily loaded table, either the live entries or the
 * deleted ones when the model is in restore mode. Pages of rows come from getDataFromServer, which
 * reads BoolEntry objects from the BoolManager, fetches a citation for each record key and wraps
 * each pair in an IndexedCitation. Delete and restore map selected view rows to data indexes,
 * compress them into a range string, and then send either the matching BoolEntry objects or, if
 * any row lacks one, the record keys. Column text is built from citation fields chosen by record
 * type, with captions serving as column identifiers.
 */
package com.taltalix.bool;

import com.taltalix.iiicachedtablemodel;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationGroup;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.ProfileUtil;
import com.taltalix.util.IntegerRange;
import com.taltalix.util.Lists;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * TableModel which retrieves data from the server upon request.
 */
public class boolblocktablemodel
	extends iiicachedtablemodel {
  
    private	static Logger logger = Logger.getLogger( boolblocktablemodel.class);

	public static final String CHECKBOX = "All";
	public static final String INDEX = "    ";
	public static final String RECORD_NUMBER = milstring.getInstance().getString("Record");
	public static final String RECORD_SUMMARY = milstring.getInstance().getString("Description");

	/**
	 * Captions double as column identifiers: getFieldDataFromObject and getWeight compare against
	 * them with equals, and array order is the column order, so the checkbox variant shifts every
	 * data column right by one.
	 */
	private static final String[] ORDERED_CAPTIONS = {
		INDEX,
		RECORD_NUMBER,
		RECORD_SUMMARY
	};
	private static final String[] ORDERED_CAPTIONS_WITH_CHECKBOX = {
		CHECKBOX,
		INDEX,
		RECORD_NUMBER,
		RECORD_SUMMARY
	};

	private boolfile m_BoolFile;
	private boolean m_hasCheckbox;
	/**
	 * Selects which server list getDataFromServer reads, deleted entries when true and live
	 * entries otherwise; setRestoreAttempted can flip it later without changing the row count set
	 * at construction.
	 */
	private boolean m_restoreAttempted;
	private boolean m_bDelLargeQuantity;
	private Vector<BoolEntry> m_boolEntries2Del;


	/**
	 * The row count is fetched from the server during construction, so m_BoolFile must be assigned
	 * first; a null file gives zero rows.
	 */
	public boolblocktablemodel(boolfile boolFile, boolean hasCheckbox) {
		super();
		m_hasCheckbox = hasCheckbox;
		m_BoolFile = boolFile;
		setNumberObjects( getCountFromServer());
	}
	public boolblocktablemodel( boolfile boolFile) {
		this( boolFile, false);
	}
	/**
	 * Restore-mode constructor: the row count comes from the deleted entries, and pages are then
	 * read from the deleted list.
	 */
	public boolblocktablemodel(boolfile boolFile, boolean hasCheckbox, boolean restore) {
		super();
		m_hasCheckbox = hasCheckbox;
		m_BoolFile = boolFile;
		m_restoreAttempted = restore;
		setNumberObjects(getDeletedRecCountFromServer());
	}

	/**
	 * Loads rows [startTable, endExclusiveTable) by reading that many entries starting at
	 * startTable, then fetching one citation per record key with a fixed profile map.
	 */
	public	Vector<boolblock> getDataFromServer( int startTable, int endExclusiveTable, String timeStamp) {

	  System.out.println ( "startTable = " + startTable);
	  System.out.println ( "endTable = " + endExclusiveTable);
	  System.out.println ( "time = " + timeStamp);

	  List<BoolEntry> entries;
	  if(!m_restoreAttempted)
	    entries = getBoolEntries(startTable, endExclusiveTable - startTable);
	  else
	    entries = getDeletedBoolEntries(startTable, endExclusiveTable - startTable);

	  List<RecordKey> recordKeys = Lists.newArrayList();
	  for (BoolEntry entry : entries) {
	    recordKeys.add(entry.getRecordKey());
	  }

	  System.out.println ( "recordKeys = " + recordKeys.size());
	  CitationResponse citResponse = boolmanagerPanel.getRecordProfileManager().getCitations(recordKeys, ProfileUtil.getProfileMap("+=sierra:b=bool:i=bool:c=bool:v=bool:o=bool:a=bool"));
	  // A BoolEntry is attached to a citation only when both lists have the same length and the
	  // keys match at the same position; otherwise it stays null, which later sends delete or
	  // restore down the record-key path.
	  boolean isSameSize = entries.size() == citResponse.getEntries().size();

	  Vector<boolblock> v = new Vector<boolblock>();
	  int i = -1;

	  // pair each citation with its bool entry when both lists line up
	  for (Citation citation : citResponse.getEntries()) {
              i++;
              BoolEntry owningEntry = null;
              if (isSameSize) {
                  BoolEntry entry = entries.get(i);
                  boolean sameRecordKey = entry.getRecordKey().equals(citation.getRecordKey());
                  if (sameRecordKey)
                      owningEntry = entry;
              }
	    // The stored index is the absolute table position, e.g. the third citation of a page
	    // starting at 40 gets index 42.
	    v.add(new IndexedCitation(startTable++, citation, owningEntry));
	  }
	  return v;
	}
	
	private List<BoolEntry> getBoolEntries(int start, int count) {
	  BoolManager boolManager = BeanLoader.getBoolManager();
	  int code = m_BoolFile.getIndex();
	  Collection<BoolEntry> entries = boolManager.getEntries(code, start, count);
	  return Lists.ensureList(entries);
	}

	private List<BoolEntry> getDeletedBoolEntries(int start, int count) {
	  BoolManager boolManager = BeanLoader.getBoolManager();
	  int code = m_BoolFile.getIndex();
	  Collection<BoolEntry> entries = boolManager.getDeletedEntries(code, start, count);
	  return Lists.ensureList(entries);
	}

	public int getCountFromServer() {
	  if ( m_BoolFile == null) {
	    System.out.println( getClass().getName() + ": bool file was null:");
	    return( 0);
	  }
	  
	  return BeanLoader.getBoolManager().getRecordCount(m_BoolFile.getIndex());
	}

	/*
	 * Count of the deleted records of the bool file.
	 */
	public int getDeletedRecCountFromServer(){
	  if ( m_BoolFile == null) {
	      System.out.println( getClass().getName() + ": bool file was null:");
		  return( 0);
	  }
	  // Counts by fetching the deleted entries from position 0 with getMaxRecords as the count, so
	  // the result is at most that value.
	  List<BoolEntry> delEntries = getDeletedBoolEntries(0, m_BoolFile.getMaxRecords());
	  System.out.println("Number of records for restoration = " + delEntries.size());

	  return delEntries.size();
	}
	

	/**
	 * Always reports success, so addRow always appends a local row after the server call.
	 */
	public boolean sendAddBoolRecordToServer(RecordID rec, Component parent) {
		BeanLoader.getBoolManager().addToBoolSet(m_BoolFile.getIndex(), Collections.singleton(new RecordKey(rec.toString())));
		return true;
	}
	
	
		
	/**
	 * sRange is a comma-separated list of pieces each parsed by IntegerRange, as produced by
	 * convertToRange; each index in it is a data index looked up through getDataAtRow.
	 */
	public boolean sendRestoreBoolBlockToServer(String sRange, Component parent) {
		System.out.println ( "Restore sRange = " + sRange);
		
		Collection<RecordKey> lRecs = new ArrayList<RecordKey>();
		List<BoolEntry> boolEntries = new ArrayList<BoolEntry>();
		boolean hasNullEntry = false;
		int start, end, dif;
		int old_load_inc = LOAD_INCREMENT;
		
		String[] ranges = sRange.split(",");
		for (int i = 0; i < ranges.length; ++i){
			IntegerRange range = new IntegerRange(ranges[i]);
			start = range.getMin();
			end = range.getMax();
			dif = end - start;
			
			//Since LOAD_INCREMENT is limiting stepping through larger sets, increase increment
			//dynamically if needed for this potentially large restore operation.
			if (dif  > old_load_inc * 5){
				// The new step depends on how many times the old one fits into the span. For
				// example, with an old value of 20 and a span of 1000, 1000 / 20 = 50, which
				// selects 50. A span between five and ten times the old value passes the outer
				// test but matches no branch, leaving the value unchanged.
				if(dif / old_load_inc >= 5000)
					LOAD_INCREMENT = 1000;
				else if ( dif / old_load_inc >= 2000)
					LOAD_INCREMENT = 800;
				else if ( dif / old_load_inc >= 500)
					LOAD_INCREMENT = 500;
				else if ( dif / old_load_inc >= 100)
					LOAD_INCREMENT = 100;
				else if ( dif / old_load_inc >= 10)
					LOAD_INCREMENT = 50;
				
			}
			
			Iterator<Integer> iterator = range.iterator();
			while(iterator.hasNext()){
				IndexedCitation icitation = (IndexedCitation)getDataAtRow(iterator.next().intValue());
				System.out.println("restore " + icitation.getCitation().getRecordKey());
				lRecs.add(icitation.getCitation().getRecordKey());
				boolEntries.add(icitation.getBoolEntry());
				// A single row without a BoolEntry makes the whole batch use the record-key call
				// below instead of the entry call.
				hasNullEntry = hasNullEntry || icitation.getBoolEntry() == null;
			}
		}
		
		if(!hasNullEntry){
			int codeNum = m_BoolFile.getIndex();
			if (boolEntries.size() <= 10000)
				BeanLoader.getBoolManager().restoreBoolEntries(codeNum, boolEntries);
			else{
				//Restore 10,000 entries at a time.
				while(!boolEntries.isEmpty()){
					int fromIndex = 0;
					// Each pass sends at most 10,000 entries and then clears that prefix from the
					// list, so 25,000 entries go out as 10,000, 10,000 and 5,000.
					int toIndex = ((boolEntries.size() > 10000) ? 10000 : boolEntries.size());
					BeanLoader.getBoolManager().restoreBoolEntries(codeNum,
							boolEntries.subList(fromIndex, toIndex));
							boolEntries.subList(fromIndex, toIndex).clear();
				}
				
			}
			
			// The saved step value is put back before each return, so the larger step only lasts
			// for this call.
			LOAD_INCREMENT = old_load_inc;
			return true;	
		}
		
		// Fallback when some row had no matching BoolEntry: every collected record key is sent
		// instead.
		BeanLoader.getBoolManager().restoreFromBoolSet(m_BoolFile.getIndex(), lRecs);
		LOAD_INCREMENT = old_load_inc;
		return true;
	}
	
	/**
	 * Mirrors sendRestoreBoolBlockToServer step for step, but calls the remove operations of the
	 * BoolManager.
	 */
	public boolean sendDeleteBoolBlockToServer(String sRange, Component parent) {

		System.out.println ( "sRange = " + sRange);
		
		Collection<RecordKey> lRecs = new ArrayList<RecordKey>();
		List<BoolEntry> boolEntries = new ArrayList<BoolEntry>();
		boolean hasNullEntry = false;
		int start, end, dif;
		int old_load_inc = LOAD_INCREMENT;
		
		String[] ranges = sRange.split(",");
		for (int i = 0; i < ranges.length; ++i){
			IntegerRange range = new IntegerRange(ranges[i]);
			start = range.getMin();
			end = range.getMax();
			dif = end - start;
			
			//Since LOAD_INCREMENT is limiting stepping through larger sets, increase increment
			//dynamically if needed for this potentially large removal operation.
			if(dif  > old_load_inc * 5){
				if(dif / old_load_inc >= 5000)
					LOAD_INCREMENT = 1000;
				else if ( dif / old_load_inc >= 2000)
					LOAD_INCREMENT = 800;
				else if ( dif / old_load_inc >= 500)
					LOAD_INCREMENT = 500;
				else if ( dif / old_load_inc >= 100)
					LOAD_INCREMENT = 100;
				else if ( dif / old_load_inc >= 10)
					LOAD_INCREMENT = 50;
				
			}
			
			Iterator<Integer> iterator = range.iterator();
			while(iterator.hasNext()){
				IndexedCitation icitation = (IndexedCitation)getDataAtRow(iterator.next().intValue());
				System.out.println("remove " + icitation.getCitation().getRecordKey());
				lRecs.add(icitation.getCitation().getRecordKey());
				boolEntries.add(icitation.getBoolEntry());
				hasNullEntry = hasNullEntry || icitation.getBoolEntry() == null;
			}
		}
		
		// Entry-based removal with the same 10,000-entry batching as restore.
		if(!hasNullEntry){
			int codeNum = m_BoolFile.getIndex();
			if (boolEntries.size() <= 10000)
				BeanLoader.getBoolManager().removeBoolEntries(codeNum, boolEntries);
			else{
				//Remove 10,000 entries at a time.
				while(!boolEntries.isEmpty()){
					int fromIndex = 0;
					int toIndex = ((boolEntries.size() > 10000) ? 10000 : boolEntries.size());
					BeanLoader.getBoolManager().removeBoolEntries(codeNum,
							boolEntries.subList(fromIndex, toIndex));
							boolEntries.subList(fromIndex, toIndex).clear();
				}
				
			}
			
			LOAD_INCREMENT = old_load_inc;
			return true;	
		}
		
		// Key-based removal, used when any selected row lacked a BoolEntry.
		BeanLoader.getBoolManager().removeFromBoolSet(m_BoolFile.getIndex(), lRecs);
		LOAD_INCREMENT = old_load_inc;
		return true;
	}
	
	public void deleteFromServer() {
		
		BeanLoader.getBoolManager().deleteFromBoolSet();
	}

	/**
	 * Add a new row to the table.
	 */
	public void addRow( RecordID rec, Component parent) {
	
		// The local row is added only when the server call reports success.
		if (sendAddBoolRecordToServer( rec, parent)) {
			addNewRow();
		}
	}
	
	/**
	 * Add the saved restore list back to the table data.
	 */
	
	public void restoreReviewPanel(){
		// Appends the rows saved in restoreList, then resets the count from the data size and
		// rebuilds the visible rows before notifying listeners.
		m_Data.addAll( restoreList );
		m_nObjects = m_Data.size();
		createShowVector();
		setNumberObjects( m_nObjects );
		fireTableDataChanged();
	}
	
	/**
	 * Restore rows of the table.
	 * The record indexes are converted to ranges for a bulk restore.
	 * @param rows
	 */
	public void restoreRow(int[] rows, Component parent){
		String sRanges;
		int[] dataIndexes = new int[rows.length];
		
		// View rows are first mapped to data indexes because getDataAtRow in the send methods is
		// called with the indexes that end up in the range string.
		for (int i = 0; i < rows.length; ++i)
			dataIndexes[i] = getIndexForRow(rows[i]);
		
		// Sorts dataIndexes in place and compresses them, e.g. {3,1,2,7} becomes "1-3,7".
		sRanges = convertToRange( dataIndexes );
		System.out.println("Restore RANGE = " + sRanges);
		sendRestoreBoolBlockToServer( sRanges, parent );
		// The server call comes first and the superclass then updates the local table; the boolean
		// result of the send is not checked.
		super.restoreRow(rows);
	}
	
	/**
	 * Delete rows from the server and the table.
	 */
	public void deleteRow(int[] rows, Component parent){
		String sRanges;
		int[] dataIndexes = new int[rows.length];
		
		for (int i = 0; i < rows.length; ++i)
			dataIndexes[i] = getIndexForRow(rows[i]);
		
		sRanges = convertToRange( dataIndexes );
		System.out.println("RANGE = " + sRanges);
		// As with restore, the server delete runs before the superclass removes the rows locally.
		sendDeleteBoolBlockToServer( sRanges, parent);
		super.deleteRow(rows);
	}
		
	/**
	 * Replaces any earlier restoreList with the data objects of the given view rows, in selection
	 * order, for restoreReviewPanel to append again later.
	 */
	private void restoreRows(int[] rows){
		
		restoreList = new ArrayList<Object>();
		
		for ( int i = 0; i < rows.length; ++i)
			restoreList.add(m_Data.elementAt(getIndexForRow( rows[ i ] )));
		
		
	}
	
	private void deleteRows(int[] rows){
		
		List<boolblock> delList = new ArrayList<boolblock>();
		
		for( int i = 0; i < rows.length; ++i)
			m_Data.removeElementAt(i);
		
		m_nObjects -= rows.length;
		setNumberObjects( m_nObjects );
		createShowVector();
		fireTableDataChanged();
	}
	
		
	/**
	 * Returns an empty string for an empty array and otherwise joins consecutive runs as "a-b" and
	 * separates runs with commas.
	 */
	public static String convertToRange(int[] rows)
	{
	    if (rows.length == 0)
	      return "";

	    StringBuffer RangeBuffer = new StringBuffer();
	    // Sorting changes the caller's array; runs are found by checking that each value is one
	    // more than the previous.
	    Arrays.sort(rows);

	    // Trace for {5,1,2,3,7,8}: sorted to 1,2,3,5,7,8, the run 1-3 ends at 5, the single 5 ends
	    // at 7, and the final check adds "-8", giving "1-3,5,7-8". A duplicate such as {2,2} gives
	    // "2,2".
	    int end, start = end = rows[0];
	    RangeBuffer.append(start);

	    for (int i = 1; i < rows.length; i++)
	    {
	        end++;
	        if (end != rows[i])
	        {
	            if (start != end - 1)
	            {
	                RangeBuffer.append('-');
	                RangeBuffer.append(end - 1);
	            }
	            RangeBuffer.append(',');
	            RangeBuffer.append(rows[i]);
	            start = end = rows[i];
	        }
	    }
	    if ( start != end )
	    {
	        RangeBuffer.append('-');
	        RangeBuffer.append(end);
	    }
	    return RangeBuffer.toString();
	}
	

    /**
     * Returns null for a null row, for the checkbox caption, for an unknown caption, and for a
     * summary that finds no fields.
     */
    @Override
    public Object getFieldDataFromObject(Object o, String captionString) {
        IndexedCitation c = (IndexedCitation) o;
        if (c == null)
            return null;
        Citation citation = c.getCitation();
        if (captionString.equals(INDEX)) {
            // The stored index is zero-based, so the displayed number starts at 1.
            return c.getIndex() + 1;
        } else if (captionString.equals(RECORD_NUMBER)) {
            return c.getCitation().getRecordKey().toPublicString();
        } else if (captionString.equals(RECORD_SUMMARY)) {
            Map<String, String> hFields = ProfileUtil.fieldsToMap(citation.getFields());
            // merge in the fields of grouped sub-citations
            if (citation.getGroups() != null) {
                for (CitationGroup group : citation.getGroups()) {
                    for (Citation subCitation : group.getCitations())
                        hFields.putAll(ProfileUtil.fieldsToMap(subCitation.getFields()));
                }
            }
            // For files whose name starts with "HB List:", the author field is appended straight
            // after the summary with no separator.
            boolean bShowAuthor = m_BoolFile.getName().startsWith("HB List:");
            String sAuthor = null;
            if (bShowAuthor)
                sAuthor = hFields.get("author");
            if (sAuthor == null)
                sAuthor = "";
            logger.trace("fields = " + hFields);

            // "~" entries are literal text, "!" entries return the first field present
            StringBuilder sb = new StringBuilder();
            boolean isEmpty = true;
            // Field names are tried in the order given by _getField. Fields found through plain
            // names are concatenated, and literal "~" parts are added whether or not any field is
            // present.
            for (String sField : _getField(citation.getRecordKey().getRecordType())) {
                if (sField.startsWith("~")) {
                    sb.append(sField.substring(1));
                    continue;
                }
                if (sField.startsWith("!")) {
                    String sData = hFields.get(sField.substring(1));
                    if (sData != null) {
                        sb.append(sData);
                        // The first "!" field that is present ends the loop and returns all text
                        // gathered so far, which is why BIB-like types show only one title.
                        return sb.toString() + sAuthor;
                    }
                    continue;
                }
                String sData = hFields.get(sField);
                if (sData != null) {
                    isEmpty = false;
                    sb.append(sData);
                }
            }
            // Literal text alone does not count, so a patron with no name fields yields null
            // instead of ", ".
            if (!isEmpty && sb.length() > 0)
                return sb.toString() + sAuthor;
        }
        return null;
    }

    /**
     * Unknown record types get an empty list, which makes the summary null. A patron with lastname
     * Smith, firstname Ann and no middlename yields "Smith, Ann ".
     */
    private List<String> _getField(RecordType recordType) {
        if (recordType == RecordType.BIB ||
                recordType == RecordType.ITEM ||
                recordType == RecordType.HOLDING ||
                recordType == RecordType.VOLUME ||
                recordType == RecordType.ORDER) {
            return Arrays.asList("!title245", "!title", "!resource");
        }
        if (recordType == RecordType.AUTHORITY) {
            return Arrays.asList("heading", "heading_d", "heading_t", "heading_a", "heading_j");
        }
        if (recordType == RecordType.PATRON) {
            return Arrays.asList("lastname", "~, ", "firstname", "~ ", "middlename");
        }
        if (recordType == RecordType.PROGRAM ||
                recordType == RecordType.SECTION) {
            return Collections.singletonList("name");
        }
        if (recordType == RecordType.RESOURCE) {
            return Collections.singletonList("resource");
        }
        if (recordType == RecordType.COURSE) {
            return Collections.singletonList("course");
        }
        if (recordType == RecordType.VENDOR) {
            return Arrays.asList("code", "~ ", "name");
        }
        if (recordType == RecordType.CONTACT) {
            return Arrays.asList("name");
        }
        if (recordType == RecordType.INVOICE) {
            return Collections.singletonList("number");
        }
        if (recordType == RecordType.LICENSE) {
            return Collections.singletonList("resource");
        }
        return Collections.emptyList();
    }

    @Override
    public Class getColumnClass(int col) {

        // With the checkbox, column 0 is rendered as a Boolean.
        if (m_hasCheckbox && col == 0)
            return Boolean.class;
        else
            return String.class;

    }

	
        @Override
	public String[] getOrderedCaptions() {

		if ( m_hasCheckbox) {
			return ORDERED_CAPTIONS_WITH_CHECKBOX;
		} else {
			return ORDERED_CAPTIONS;
		}
	}

        @Override
	public int getExpectedNumberObjects() {
		return 0;		// not known yet
	}
	
        @Override
	public Vector createData(int startTable, int endExclusiveTable, String timeASCIIStamp) {
		return getDataFromServer( startTable, endExclusiveTable, timeASCIIStamp);
	}
	
        /**
         * Returns null, so this model names no specific rows to refresh.
         */
        @Override
	public int[] getIndexesNeedingRefresh() {
		return null;
	}
	
        /**
         * Relative column weights in the ratio 1:2:8:24 for checkbox, index, record number and
         * summary; any other caption gets 2.
         */
        @Override
	public int getWeight(String captionString) {

		if ( captionString.equals( CHECKBOX)) {
			return 1;
		}
		else if ( captionString.equals( INDEX)) {
			return 2;
		}
		else if ( captionString.equals( RECORD_NUMBER)) {
			return 8;
		}
		else if ( captionString.equals( RECORD_SUMMARY)) {
			return 24;
		}
		else {
			return 2;
		}
	}
	
	/**
	 * Looks up both the dialog title and sMessage through milstring before showing the warning
	 * dialog over parent.
	 */
	protected void reportError( Component parent, String sMessage) {
            milstring ms = milstring.getInstance();
            milmsgbox msgbox = new milmsgbox(ms.getString("WARNING"));
            msgbox.addMessage(ms.getString(sMessage));
            msgbox.showDialog(parent);
	}

	/**
	 * Changes only the source of later page loads; the row count set in the constructor stays as
	 * it was.
	 */
	public void setRestoreAttempted(boolean value) {
		m_restoreAttempted = value;
	}
	
	/**
	 * A citation with its table index and owning bool entry.
	 */
	static public class IndexedCitation extends boolblock {
		/**
		 * Absolute table position of this citation, as assigned in getDataFromServer.
		 */
		int		im_nIndex;
		Citation	im_citation;
		/**
		 * May be null when the citation could not be paired with an entry, which sends delete or
		 * restore through the record-key path.
		 */
		BoolEntry boolEntry;
		
		IndexedCitation(int nIndex, Citation citation, BoolEntry boolEntry) {
			im_nIndex	= nIndex;
			im_citation = citation;
			this.boolEntry = boolEntry;
		}
                @Override
		public int getIndex() {
			return im_nIndex;
		}
		public Citation getCitation() {
			return im_citation;
		}
		public BoolEntry getBoolEntry() {
		    return boolEntry;
		}
		
                /**
                 * Builds the ID from the record key string with a null first argument, and returns
                 * null when the citation has no key.
                 */
                @Override
		public RecordID getRecordID() {
		    RecordKey recordKey = getCitation().getRecordKey();
		    if (recordKey == null)
		        return null;
		    return RecordID.Utils.createID(null, recordKey.toString());
		}
	}

}
