package com.taltalix.mobilecollection;

import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.util.MilDenseTimestamp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class contains static methods for the mobile collection
 * requests sent to the server.
 */
public class MobileCollectionProtocol
{
	private static final milstring m_String = milstring.getInstance();

	/**
	 * Shared by every request and created on first use by sockInit; each request method calls
	 * sockInit before touching it.
	 */
	private static milproto m_Milproto;
	/**
	 * putRoute joins each location and date with this same character.
	 */
	public static final String PROTOCOL_DELIMITER = "|";
 
  /** 
	 * Create a milproto object if one does not already exist.
	 */
	private static void sockInit()
	{
		if (m_Milproto == null)
			m_Milproto = new milproto(1);  
	}
  
  /**
	 * Retrieval of all mobile collections.
	 * @return {@link Hashtable}
	 */
	static Hashtable getCollectionTable()
	{
		sockInit();
		// Every request goes to "milmobile" and is told apart by its PROTO value.
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","GETCOLLECTIONTABLE");
		return (Hashtable) m_Milproto.sendPost(req);
	}
 
  /**
	 * Retrieval of restricted set of mobile collections.
	 * @param  limitString {@link String}
	 * @return {@link Hashtable}
	 */
	static Hashtable getCollectionTable(String limitString)
	{
		sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("limitBy",limitString);
		req.put("PROTO","GETCOLLECTIONTABLE");
		return (Hashtable) m_Milproto.sendPost(req);
	}
 
	/** 
	 * Returns a {@link Vector} of map codes
	 * @return {@link Vector}
	 */
	static Vector getAgencyMapCodes()
	{
		sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","GETAGENCYMAPCODES");
        Map response = m_Milproto.sendPost(req);        
		// The list comes back under the reply's "value" key.
		return (Vector) response.get("value");
	}
    
	/** 
	 * Returns a {@link Vector} containing the map descriptions
	 * @return {@link Vector}
	 */
	static Vector getAgencyMapDescs()
	{
		sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","GETAGENCYMAPDESCS");
		Map response = m_Milproto.sendPost(req);
		return (Vector) response.get("value");
	}
    
	/** 
	 * Store an existing collection.
	 * @param id String -- Unique Identifier.
	 * @param sName String -- Friendly name.
	 * @param startDate {@link Calendar} -- start date
	 * @param bOriginalLoc boolean -- if original loc as final loc
	 * @param sEndLoc {@link String} -- end loc 
	 * @param bClearEoVarflds boolean -- clear empty Variable
	 * fields
	 * @return boolean -- Returns true for successful put.
	 */
	static boolean putCollection(String id, String sName, Calendar startDate, boolean bOriginalLoc, String sEndLoc, boolean bClearEoVarflds)
	{    
	 	sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","PUTCOLLECTION");
		req.put("idMobileCollect", id);
		req.put("sCollectionName", sName);
        // A null start date is sent as an empty string rather than left out; booleans go as the
        // strings "true" and "false".
        req.put("sSQLStartDate", (startDate==null)?"":(new MilDenseTimestamp(startDate)).toString());
        req.put("bOriginalLoc", (bOriginalLoc)?"true":"false");
        req.put("sEndLoc", sEndLoc);
        req.put("bClearEoVarflds", (bClearEoVarflds)?"true":"false");
		Map response = m_Milproto.sendPost(req);
		String value = (String) response.get("result");
		// Success only when "result" is exactly "true"; a missing key or any other text counts as
		// failure.
		return (value != null && value.equals("true"));
	}
    
	/** 
	 * Retrieve details of collection. 
	 * @param id String -- Unique Identifier.
	 * @return {@link Hashtable}
	 */
	static Hashtable getCollection(String id)
	{
		sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","GETCOLLECTION");
		req.put("idMobileCollect", id);
		return (Hashtable) m_Milproto.sendPost(req);
	}
 
	/** 
	 * Add new collection.
	 * @param sName String -- Friendly name.
	 * @param startDate {@link Calendar} -- start date
	 * @param bOriginalLoc boolean -- if original loc as final loc
	 * @param sEndLoc {@link String} -- end loc 
	 * @param bClearEoVarflds boolean -- clear empty Variable
	 * fields
	 * @return {@link String} - id to the mobile collection, or <code>null</code> if
	 * a collection cannot be created.
	 */
	static String newCollection(String sName, Calendar startDate, boolean bOriginalLoc, String sEndLoc, boolean bClearEoVarflds)
	{    
		sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","NEWCOLLECTION");
		req.put("sCollectionName", sName);
        req.put("sSQLStartDate", (startDate==null)?"":(new MilDenseTimestamp(startDate)).toString());
        req.put("bOriginalLoc", (bOriginalLoc)?"true":"false");
        req.put("sEndLoc", sEndLoc);
		req.put("bClearEoVarflds", (bClearEoVarflds)?"true":"false");
		Map response = m_Milproto.sendPost(req);
		// Null when the reply carries no idMobileCollect, meaning no collection was created.
		return (String) response.get("idMobileCollect");
	}
    
    /**
     * Get a new collection id for reusing the existing collection
     * 
     * @param id id of the existing collection
     * @return the new collection id, or <code>null</code>
     */
    static String reuseCollection(String id)
    {
        sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		// The PROTO text is sent as spelled here and must match what the server expects.
		req.put("PROTO","REUSECOLLETION");
		req.put("idMobileCollect", id);
		Map response = m_Milproto.sendPost(req);
        return (String) response.get("idMobileCollect");
    }
    
	/** 
	 * Delete collection.
	 * @param id String -- Unique Identifier.
	 * @return {@link Map}
	 */
	static Map deleteCollection(String id)
	{
		sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","DELETECOLLECTION");
		req.put("idMobileCollect", id);
		return m_Milproto.sendPost(req);
	}
   
	/** 
	 * Retrieve the route of a collection 
	 * @param id String -- Unique Identifier.
	 * @return {@link Hashtable}
	 */
	static Hashtable getRoute(String id)
	{
		sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","GETROUTE");
		req.put("idMobileCollect", id);
		return (Hashtable) m_Milproto.sendPost(req);
	}

	/** 
	 * Store the route of a collection 
	 * @param id String -- Unique Identifier.
     * @param daysInCurStop int -- days in current stop
	 * @param list {@link List} -- location, date stop list
     * @return boolean -- Returns true for successful put.
	 */
	static boolean putRoute(String id, int daysInCurStop, List list)
	{
		sockInit();
        milproto.Request req = new milproto.Request("milmobile");
        // A negative count leaves DaysInCurStop out of the request altogether.
        if(daysInCurStop>=0)
            req.put("DaysInCurStop", daysInCurStop);
        List newList = new ArrayList(list.size());
        Iterator it = list.iterator();
        while(it.hasNext())
        {
            // Each entry must be a String[] of at least two elements, a location then a date.
            // These are joined as {"abc","xyz"} -> "abc|xyz", and a null element is written as the
            // text "null".
            String[] pair = (String[])it.next();
            StringBuffer buffer = new StringBuffer(20);
            buffer.append(pair[0]).append('|').append(pair[1]);
            newList.add(buffer.toString());
            buffer.delete(0, buffer.length()-1);
        }
		req.put("PROTO","PUTROUTE");
		req.put("idMobileCollect", id);
		req.put("route", newList);
		Map response = m_Milproto.sendPost(req);
		String value = (String) response.get("result");
		return (value != null && value.equals("true"));
	}
    
	/** 
   * Get data for Item Tab
	 * @param id String -- Unique Identifier.
	 * @return {@link Hashtable}
	 */
	static Hashtable getItems(String id)
	{
        sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","GETITEMS");
		req.put("idMobileCollect", id);
		return (Hashtable) m_Milproto.sendPost(req);
	}
    
	/** 
	 * Common method for adding (or removing) items
	 * from a collection
	 * @param id String -- Unique Identifier.
	 * @param list {@link List} containing itemIds
	 * @param op "ADD" or "DELETE"
	 * @return {@link Map} 
	 */
	private static Map putItems(String id, List list, String op)
	{
		sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","PUTITEMS");
		req.put("idMobileCollect", id);
		// The only values passed in are "ADD" from addItems and "DELETE" from removeItems.
		req.put("op", op);
		req.put("items", list);
		return m_Milproto.sendPost(req);
	}
    
	/** 
	 * Add items to a collection
	 * @param id String -- Unique Identifier.
	 * @param list {@link List} containing itemIds
	 * @return {@link Map} 
	 */
	static Map addItems(String id, List list)
	{
		return putItems(id, list, "ADD");
	}
    
	/** 
	 * Remove items from a collection
	 * @param id String -- Unique Identifier.
	 * @param list {@link List} containing itemIds
	 * @return {@link Map} 
	 */
	static Map removeItems(String id, List list)
	{
		return putItems(id, list, "DELETE");
	}

   
	/** 
	 * Prepares the transfer of a collection.
	 * @param id String -- Unique Identifier.
	 * @return {@link Hashtable}
	 */
	static Hashtable readyTransfer(String id)
	{
    sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","READYTRANSFER");
		req.put("idMobileCollect", id);
		return (Hashtable) m_Milproto.sendPost(req);
	}
	
	/** 
	 * This is called to abort a failed readyTransfer.
	 * @return boolean Returns true if the server reports success.
	 */
	static boolean cancelTransfer()
	{
		sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","CANCELTRANSFER");
		Map response = m_Milproto.sendPost(req);
		String value = (String) response.get("result");
		return (value != null && value.equals("true"));
	}
	
	/** 
	 * Commits a prepared transfer.
	 * @return boolean Returns true if the server reports success.
	 */
	static boolean commitTransfer()
	{
		sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","COMMITTRANSFER");
		Map response = m_Milproto.sendPost(req);
		String value = (String) response.get("result");
		return (value != null && value.equals("true"));
	}
    
	/**
	 * Begin mobile collection mode.  This method does not
	 * change local state; it only sends a request to the server.
	 * @return boolean Returns true if the server reports the database opened.
	 */
	public static boolean beginMobileCollectionMode()
	{
		Map response = processMobileCollectionMode(true);
		// True only when DB_OPENED is exactly "true".
		String value = (String) response.get("DB_OPENED");
		return (value != null && value.equals("true"));
	}

    /** 
	 * End mobile collection mode.  This method does not
	 * change local state; it only sends a request to the server.
	 */
	public static void endMobileCollectionMode()
	{
		processMobileCollectionMode(false);
	}
    
	/**
	 * Sends the mobile mode request, flagged with "begin"
	 * when the mode starts.
	 */
	private static Map processMobileCollectionMode(boolean begin)
	{
		sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","MOBILEMODE");
		// The end request carries no "begin" key at all, rather than "false".
		if (begin)
			req.put("begin","true");
		return m_Milproto.sendPost(req);
	}
	/** 
	 * Add a review file
	 * @param id String -- Unique Identifier.
     * @param reviewFileName
	 * @return {@link Map}
	 */
	static Map addReviewFile(String id, String reviewFileName)
	{
		sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","ADDREVIEWFILE");
		req.put("idMobileCollect", id);
        req.put("REVIEWFILE", reviewFileName);
		return m_Milproto.sendPost(req);
	}

	/** 
	 * Checks whether items from a review file can be added.
	 * @param id String -- Unique Identifier.
     * @param reviewFileName
	 * @return [0] - Boolean whether collection be over limit,
	 * [1] - Integer number of items to add, or -1 if unknown
	 */
	static Object[] canAddReviewFile(String id, String reviewFileName)
	{
		sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","READYREVIEW");
		req.put("idMobileCollect", id);
        req.put("REVIEWFILE", reviewFileName);
		Map response = m_Milproto.sendPost(req);
        
        Object[] obj = new Object[2];
        // A missing or non-numeric NumItemsToAdd makes Integer throw NumberFormatException, and
        // the count becomes -1.
        String numItems = (String) response.get("NumItemsToAdd");
		obj[0] = collectionOverLimit(response);
        try{                
            obj[1] = new Integer(numItems);
        }catch(NumberFormatException nfe){
            obj[1] = new Integer(-1);
        }
		return obj;
	}
	
  /** 
   * Returns true if title limit has been exceeded for a review file
   * @param repsonse
   * @return boolean
   */
	static boolean collectionOverLimit(Map repsonse)
	{
		String temp = (String) repsonse.get("OverLimit");
		// Only the presence of "OverLimit" matters, so any value, even "false", reports over
		// limit.
		return (temp != null);
	}

  
	/** 
   * Retrieve the special mobile field.
   * @return {@link String}
   */
	static String getMobileFieldName()
	{
		sockInit();
		milproto.Request req = new milproto.Request("milmobile");
		req.put("PROTO","GETMOBILEFIELDNAME");
		Map response = m_Milproto.sendPost(req);
		String result = (String) response.get("mobileFieldName");
		// Falls back to the localized "mobile" when the server gives no field name.
		if (result == null)
			result = m_String.getString("mobile");
		return result;
	}
}
