package com.taltalix.record2.dao;

import com.taltalix.branch.dao.LocationDao;
import com.taltalix.branch.dao.LocationGroupDao;
import com.taltalix.branch.dao.LocationGroupImpl;
import com.taltalix.branch.dao.LocationImpl;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.Record;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.Suite2LookupImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class provides functions to determine item availability.
 * 
 */
public class ItemAvailability{
	private RecordLinkDao recordLinkDao;
	private SimpleRecordLinkDao simpleRecordLinkDao;
	private HoldDao holdDao;
	protected Suite2LookupImpl suite2Lookup;
	private static Logger logger = Logger.getLogger(ItemAvailability.class);
	private String[] codes    = null;
	private boolean  isListBuilt = false;
	/**
	 * This field is static but assigned through an instance setter. It is shared by every
	 * instance, and setItemAvailability needs it set first.
	 */
	private static RecordScopeDao recordScopeDao;
	public static final String HYPHEN = "-";
	public static final char HYPHEN_CHAR = '-';
	private LocationDao locationDao;
	private LocationGroupDao locationGroupDao;
    /**
     * Built once per instance by getAvailStatusesList and never rebuilt. Later changes to the
     * behavior setting are not seen by this cache.
     */
    private Collection<String> availStatusesList = null;

	public ItemAvailability(final RecordLinkDao recordLinkDao, final SimpleRecordLinkDao simpleRecordLinkDao) {
		this.recordLinkDao = recordLinkDao;
		this.simpleRecordLinkDao = simpleRecordLinkDao;
	}
	
	
	public void setHoldDao(HoldDao dao) {
		holdDao = dao;
	}
	
	public void setSuite2Lookup( Suite2LookupImpl suite2Lookup ) {
		this.suite2Lookup = suite2Lookup;
	}
	
	public void setRecordScopeDao( RecordScopeDao recordScopeDao ) {
	    ItemAvailability.recordScopeDao = recordScopeDao;
    }
	
	public void setLocationDao(final LocationDao locationDao) {
        this.locationDao = locationDao;
    }

    public void setLocationGroupDao(final LocationGroupDao locationGroupDao) {
        this.locationGroupDao = locationGroupDao;
    }
	
	/**
	 * Only ItemRecord and SimpleItemRecordImpl are recognised. Any other type is unavailable. The
	 * status must be non-null, because it is compared with equals below.
	 */
	public boolean isStatusAvailable(final Record itemRecord) {
		String status;
		if (itemRecord instanceof ItemRecord) {
			status = ((ItemRecord)itemRecord).getStatus();
		} 
		else if (itemRecord instanceof SimpleItemRecordImpl) {
			status = ((SimpleItemRecordImpl)itemRecord).getStatus();
		}
		else {
			return false;
		}
		
		/*
		 * If the item availability list contains a hyphen, an item with a hold
		 * and status "-" is available. Otherwise an item with a hold is unavailable.
		 */
	    String valid = suite2Lookup.getBehaviorString(
	    		BehaviorKeyConstant.ITEM_AVAILABILITY_LIST, 
	    		"def");

	    boolean hasHold = hasHold(itemRecord);

	    // (1) special hyphen handling.
		if (hasHold && valid!=null) {
			// This is a substring test on the raw setting, not a match against its comma-separated
			// entries.
			if (valid.indexOf(HYPHEN) >= 0) {
			    if (status.equals(HYPHEN)) {
			        return true;
			    }
			}
		}
	    // (2) holds make status unavailable except on hyphen.
	    if (hasHold) {
	        return false;
	    }
		// (3) regular status checks.
	    return isStatusAvailable(status);
	}

	public boolean isCheckedOut(final ItemRecord itemRecord) {
		return recordLinkDao.isCheckedOut(itemRecord);
	}
	
	public boolean isCheckedOut(final SimpleItemRecordImpl itemRecord) {
	    return simpleRecordLinkDao.isCheckedOut(itemRecord);
    }


	public boolean isItemAvailable(final Record itemRecord) {
		return isItemAvailable(itemRecord, null);
	}

	// When isCheckedOutItem is null, the checkout state is looked up through the link daos
	public boolean isItemAvailable(final Record itemRecord, final Boolean isCheckedOutItem) {
		if (itemRecord == null) {
			return false;
		}
		
		final boolean isSuppressed = itemRecord.isSuppressed();
		if (isSuppressed) {
			return false;
		}
		
        if (isCheckedOutItem == null) {
		    if (itemRecord instanceof ItemRecord && isCheckedOut((ItemRecord)itemRecord)) {
			    return false;
		    }
		    if (itemRecord instanceof SimpleItemRecordImpl && isCheckedOut((SimpleItemRecordImpl)itemRecord)) {
	            return false;
	        }
        }
        if (isCheckedOutItem != null && isCheckedOutItem) {
            return false;
        }
		
		if ( !isStatusAvailable(itemRecord) ) {
			return false;
		}
		
		if (hasLibPriorityZero(itemRecord)) {
		    return false;
		}
		
		return true; //itemRecord meets all criteria, so it's available.
	}

	/**
	 * set the is_available_at_library to true or false for an itemRecord
	 * 
	 * @param itemRecord
	 * @param isAvailable  true if item is available in the library based on state of hold, status and checkout.
	 * @return number of records updated, or zero if the itemRecord is null
	 */
	public static int setItemAvailability(final ItemRecord itemRecord, final boolean isAvailable) {
		if (itemRecord == null) {
			logger.error( "ItemAvailability.setItemAvailability itemRecord is null, returning.");
			return 0;
		}
		// Returns whatever count the DAO reports for the record's id.
		return recordScopeDao.updateIsAvailableAtLibraryByRecordHash(itemRecord.getId(), isAvailable);
	}
	
	/**
	 * Cached list of available statuses from the item availability list.
	 * 
	 * Built on the first call; if no list is configured, it contains only the hyphen.
	 */

    public Collection<String> getAvailStatusesList() {
		if (availStatusesList == null) {
			String availStatuses = suite2Lookup.getBehaviorString(
		    		BehaviorKeyConstant.ITEM_AVAILABILITY_LIST, 
		    		"def");

			
		    availStatusesList = new ArrayList<String>();
			// A null or empty setting yields the single entry "-". StringTokenizer drops empty
			// entries and does not trim them: "a,,b" gives [a, b], and "a, b" gives [a, " b"].
			if (availStatuses == null || availStatuses.length() == 0) {
				availStatusesList.add(HYPHEN);
			} 
			else {
				final StringTokenizer st = new StringTokenizer(availStatuses,",");
				while (st.hasMoreTokens()) {
					availStatusesList.add(st.nextToken());
				}
			}
		}
		return availStatusesList;
	}
   
    /**
     * Get the set of online formats from suite2.
     * These formats can indicate an item is available on-line.
     * @return the comma separated list of formats
     */
    public String getAvailOnlineFormats() {
        String onlineFormats = suite2Lookup.getBehaviorString(
                com.taltalix.suite.apps.encore.BehaviorKeyConstant.AVAILABLE_ONLINE_FORMATS,
                "def");
        // Callers always get a non-null string, and "" means no online formats.
        if( onlineFormats == null){
            onlineFormats="";
        }
        return onlineFormats;
    }

	private boolean hasHold(final Record itemRecord) {
	    if ( itemRecord == null )
            return false;
		// holdDao must have been set through setHoldDao before any availability check.
		return holdDao.hasHold(itemRecord.getRecord2Key());
	}

	/**
	 * 
	 * @param status the item status to check
	 * @return true if status is "-" or contained in the item availability list.
	 */

	private boolean isStatusAvailable(final String status){
		// "-" counts as available even when the setting does not list it.
		if (status.equals(HYPHEN)) {
			return true;
		}
		String valid = suite2Lookup.getBehaviorString(
	    		BehaviorKeyConstant.ITEM_AVAILABILITY_LIST, 
	    		"def");
		// Matches only a whole comma-separated entry of the setting. For example, with the setting
		// "-,op", the status "op" is accepted but "o" and "p" are not.
		if (valid == null) {
			return false;
		}
		final StringTokenizer st = new StringTokenizer(valid, ",");
		while (st.hasMoreTokens()) {
			if (status.equals(st.nextToken().trim())) {
				return true;
			}
		}
		return false;
	}
	
    /**
     * True only when the item's location, its location group and a priority of exactly 0 are all
     * present. A missing location, a missing group or a null priority leaves the item eligible.
     */
    private boolean hasLibPriorityZero(final Record itemRecord) {
	    String locationCode = null;
        if (itemRecord instanceof ItemRecord) {
            locationCode = ItemRecord.class.cast(itemRecord).getLocation();
        }
        else if (itemRecord instanceof SimpleItemRecordImpl) {
            locationCode = SimpleItemRecordImpl.class.cast(itemRecord).getLocation();
        }
        else {
            return false;
        }        
        final LocationImpl locationImpl = locationDao.findByCode(locationCode);
        if (locationImpl == null) {
            return false;
        }
        final LocationGroupImpl locationGroupImpl = locationGroupDao.findByLocation(locationImpl);
        if (locationGroupImpl == null) {
            return false;
        }
        final Integer libPriority = locationGroupImpl.getPriority();
        if (libPriority != null && libPriority.intValue() == 0) {
            return true;
        }
        return false;
	}
}
