/*
 * Builds the parameter table for a search and turns it into the request's input object through the
 * inherited factory. buildRequest must run first, because it creates the table that setStartIndex
 * later edits to page through an existing result set.
 */
package com.taltalix.metafind;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class MFSearchRequest extends MFRequest  
{
	static Class mSearchRequestClass;
	private static  Logger mLog = Logger.getLogger( 
	(mSearchRequestClass == null ? (mSearchRequestClass = loadClass("com.taltalix.metafind.MFSearchRequest")) : mSearchRequestClass).getName());
     /**
      * Created by buildRequest and null before it; in that case setStartIndex fails inside its try
      * block and only logs the error.
      */
     private Hashtable	m_Parameters;  
	  
    public void setStartIndex(int nStartIndex) 
	{             
		try
		{
	        // replace the start parameter, set append to the result set and re-make the input
	        m_Parameters.remove("start");
	        m_Parameters.put("start", Integer.toString(nStartIndex));
	       // Hashtable rejects null values, so when buildRequest received no resultSet the next
	       // put throws, leaving start replaced, append removed and the input unchanged.
	       String sResultSet = (String) m_Parameters.get("resultSet");
	       m_Parameters.remove("append");
	       m_Parameters.put("append", sResultSet);

	       m_MuseIIIInput = m_MuseIIIInputFactory.makeMuseIIIInput("SEARCH", m_Parameters);
		}
		 catch (Exception e) 
		 {
             mLog.error(e);            
		  }
    }
    
	public boolean buildRequest(String sReferenceID, String sQuery, String sTargets, int nStart, int nPerTarget,int nPerPage, String sResultSet, String sAppend, 
		String sDedupeKey, String sDedupeMode, String sMixMode, String sRankingKey, 
		String sRankingMode, String sRankingOrder, String sJitterbugKey) 
	{           
             
		try
		{
			// A new table is created on each call, so parameters from an earlier build never carry
			// over.
			m_Parameters = new Hashtable();
			// Hashtable rejects null values, so a null reference ID or query throws here and the
			// method returns false.
			m_Parameters.put("referenceID",sReferenceID);
			m_Parameters.put("query",sQuery);             
			// A single space is prefixed, so targets "a b" become " a b".
			m_Parameters.put("targets", " " + sTargets);             
			m_Parameters.put("start", Integer.toString(nStart));
			m_Parameters.put("perTarget", Integer.toString(nPerTarget));             
			m_Parameters.put("perPage", Integer.toString(nPerPage));                     
			// Query-dependent values
			if (sResultSet != null) m_Parameters.put("resultSet", sResultSet);                
			if (sAppend != null) m_Parameters.put("append", sAppend);
			if (sDedupeKey != null && sDedupeKey.length() > 0) m_Parameters.put("dedupeKey", sDedupeKey);
			if (sDedupeMode != null && sDedupeMode.length() > 0) m_Parameters.put("dedupeMode", sDedupeMode);
			if (sMixMode != null && sMixMode.length() > 0) m_Parameters.put("mixMode", sMixMode);
			if (sRankingKey != null) m_Parameters.put("rankingKey", sRankingKey);
			if (sRankingMode != null) m_Parameters.put("rankingMode", sRankingMode);
			if (sRankingOrder != null) m_Parameters.put("rankingOrder", sRankingOrder);
			if (sJitterbugKey != null && sJitterbugKey.length() > 0) m_Parameters.put("jitterbugKey", sJitterbugKey);	
			
			mLog.debug(new StringBuffer().append("m_MuseIIIInputFactory: ").append(m_MuseIIIInputFactory).toString());
			m_MuseIIIInput = m_MuseIIIInputFactory.makeMuseIIIInput("SEARCH", m_Parameters);	                     
            return true;
		}
		 catch (Exception e) 
		 {
             mLog.error(e);
             return false;
		  }
	}

	
	public static String getVersion()
		{
		return ("320.7");
		}
		
	static Class loadClass(String className)
		{
		try
			{
			return Class.forName(className);
			}
		catch(ClassNotFoundException e)
			{
			throw new NoClassDefFoundError(e.getMessage());
			}
		} 
}
