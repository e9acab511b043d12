package com.taltalix.symweblog;

import java.util.Comparator;

/**
 * Provides base implementation of <code>RecordCount</code> and a <code>Comparator</code>
 * for <code>RecordCount</code> by implementing <code>Comparator</code>, so the Collection framework has default implementation
 * of Comparator for <code>RecordCount</code>.
 */
public class RecordCountBase implements RecordCount, Comparator<RecordCount>{
	
	protected String cEntryType;
	protected int nCount;
	protected RecordKey rRecordKey;
	
	/**
	 * Default constructor
	 */
	public RecordCountBase() {
	}
	
	/**
	 * Constructs a fully populated instance.
	 * 
	 * @param entryType the type of entry (community, collection, item)
	 * @param count the count for the RecordKey
	 * @param recordKey the record for this entry
	 */
	public RecordCountBase(String entryType, int count, RecordKey recordKey) {
		// Stores the values exactly as given; a null key or entry type is accepted.
		cEntryType = entryType;
		nCount = count;
		rRecordKey = recordKey;
	}

	@Override
	public String getEntryType() {
		return cEntryType;
	}

	@Override
	public int getCount() {
		return nCount;
	}

	@Override
	public RecordKey getRecordKey() {
		return rRecordKey;
	}
	
	/**
	 * Orders by ascending count, so the most popular entries sort last. Equal counts return 0, so
	 * a sorted set or map built with this comparator keeps only one of several records that share
	 * a count. Comparing rather than subtracting cannot overflow.
	 */
	@Override
    public int compare(RecordCount o1, RecordCount o2) {
        if(o1.getCount() > o2.getCount())
            return 1;
        else if(o1.getCount() == o2.getCount())
            return 0;
        else
            return -1;
    }

}
