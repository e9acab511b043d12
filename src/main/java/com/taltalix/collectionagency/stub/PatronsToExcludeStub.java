/*
 * Holds one entry of a patron exclusion list: an entry id, the patron's record key and the time
 * the entry was added. It is a plain bean, built empty or from all three values, with no checks on
 * any of them.
 */
package com.taltalix.collectionagency.stub;

import com.taltalix.collectionagency.PatronsToExclude;
import com.taltalix.record2.RecordKey;

import java.util.Date;

public class PatronsToExcludeStub implements PatronsToExclude {
	
	 private Long id;
	 private RecordKey patronKey;
	 private Date timeAddedToTable;
	 
	 public PatronsToExcludeStub()
	 {}
	 
	 /**
	  * Stores the key and the Date by reference, so changing the Date afterwards also changes this
	  * entry's timestamp.
	  */
	 public PatronsToExcludeStub(Long id, RecordKey patronKey,
	                              Date timeAddedtoTable)
	 {
		 this.id = id;
         this.patronKey = patronKey;
         this.timeAddedToTable = timeAddedtoTable;
	 }
	 
	 public Long getId() {
	        return this.id;
	    }
	    
	    public void setId(Long value) {
	        this.id = value;
	    }

	    public RecordKey getPatronKey() {
	        return this.patronKey;
	    }
	    
	    
	    public void setPatronKey(RecordKey value) {
	        this.patronKey = value;
	    }

	    public Date getTimeAddedToTable() {
	        return this.timeAddedToTable;
	    }
	    
	    
	    public void setTimeAddedToTable(Date value) {
	        this.timeAddedToTable = value;
	    }
}
