/*
 * Maps each resource name to its MFResult and keeps one cumulative "AllResources" result that
 * every result added through put(String, MFResult) registers as an observer. The key
 * "AllResources" is answered by that cumulative result rather than by a stored entry. Record
 * lookups throw MFResultNotFoundException for unknown resources, and the status and activity
 * summaries scan a copy of the key set.
 */
package com.taltalix.metafind;

import com.edulib.ice.util.data.ICEList;
import com.edulib.ice.util.data.ICEListFactory;
import com.edulib.ice.util.data.xml.ICEXmlListFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

public class MFResultsMap extends HashMap {

	
	
	private static Logger mLog = Logger.getLogger(MFResultsMap.class.getName());
	


	// list of all records
	private ICEListFactory m_ICEListFactory =  new ICEXmlListFactory();
	private ICEList m_vAllRecords = m_ICEListFactory.createEmptyList();
	
	/**
	 * Held outside the map's entries, so the key scans in getCumulativeStatus and getMostActive
	 * never visit it.
	 */
	private MFResult m_AllResults = new MFResult(this, "AllResources", null);



	public MFResultsMap() {
		super();
	}
	

	public ICEList getRecordsByResource(String sResource) throws MFResultNotFoundException {

		ICEList vResult = null;
		
		MFResult result = this.get(sResource);
		if( result != null ) {
			vResult = result.getRecords();
			
		} else {
			// THROW BAD PARAM EXCEPTION
			throw new MFResultNotFoundException(this, sResource);
		}
		return vResult;
	} 

	
	// returns a page of records for a resource
	public ICEList getRecordsByResource(String sResource, int nStart, int nCount) throws MFResultNotFoundException {

		ICEList vResult = null;
		
		MFResult result = this.get(sResource);
		if( result != null ) {
			vResult = result.getSubList(nStart, nCount);
			
		} else {
			// THROW BAD PARAM EXCEPTION
			throw new MFResultNotFoundException(this, sResource);
		}

		return vResult;
	} 	
	

	/**
	 * This overloads rather than overrides HashMap.put(Object, Object), so entries added through
	 * the inherited put are not observed by the cumulative result.
	 */
	public Object put(String sResource, MFResult mResult) {
		// add this result to the cumulative "AllResources" result
		mResult.addObserver(m_AllResults);
		
		return super.put(sResource,mResult);
	}

	public MFResult get(String sResource) {
		// A null resource name throws NullPointerException here.
		if( sResource.equals("AllResources") ) {
			return this.getAll();
		} 
		else
			return (MFResult)super.get(sResource);
	}
	
	public MFResult getAll() {
		return m_AllResults;
	}

	public String getCumulativeStatus() {
		
		List vKeys = new ArrayList(this.keySet());
		ListIterator iter = vKeys.listIterator();
		while(iter.hasNext()) {
			String sResource = (String)iter.next();
			MFResult result = get(sResource);
			
			String s = result.getStatusMessage();
			// Returns at the first resource that is still running, so with statuses "Done",
			// "Working..." the result is "Working...". An empty map gives "Done".
			if( !s.startsWith("Done") && !s.startsWith("Stopped") && !s.startsWith("Failed") )
				return "Working...";
		}
		return "Done";
		
	}
	

	

	public String getMostActive() {
		String sMostActiveResource = null;
		int nMostHits = 0;

		List vKeys = new ArrayList(this.keySet());
		ListIterator iter = vKeys.listIterator();
		while(iter.hasNext()) {
			String sResource = (String)iter.next();
			MFResult result = get(sResource);
			
			int nHits = result.getHitsReceived();
			// The strict comparison keeps the first resource met when hit counts tie, and returns
			// null if the map is empty or every count is zero.
			if( nHits > nMostHits) {
				sMostActiveResource = sResource;
				nMostHits = nHits;
			}
		}
		
		return sMostActiveResource;
	}


    public static String getVersion () {
        return "320.9";
    }




    public static class MFResultNotFoundException extends Exception {
        private final MFResultsMap resultsMap;

        public MFResultNotFoundException(MFResultsMap resultsMap, String s) {
            // The exception message is the resource name that was not found.
            super(s);
            this.resultsMap = resultsMap;
        }
    }
}
