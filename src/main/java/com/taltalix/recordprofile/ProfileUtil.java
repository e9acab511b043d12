package com.taltalix.recordprofile;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProfileUtil
{    
    private static Logger logger = Logger.getLogger(ProfileUtil.class);
    
    public final static String CONVERT_FROM_HASHCODE = "hash";
    
    public final static String CONVERT_FROM_FUND_ID = "fund_id_to_code";

    
    /**
     * fieldsToMap
     * @param fields of Field collection.
     * @return the set of map.
     */
    public static Map<String, String> fieldsToMap(Collection<Field> fields)
    {
 		// Later fields repeating a code are dropped.
 		return fieldsToMap(fields, false);
    }

    /**
     * @param fields of Field collection.
     * @param bProcDup the flag; if set, duplicate codes are stored under the code with "1" appended.
     * @return the set of map.
     */
    public static Map<String, String> fieldsToMap(Collection<Field> fields, boolean bProcDup)
    {
    	Map<String,String> hMap = new HashMap<String, String>();
    	String sCode;
    	for (Field field:fields)
    	{
    		// The test uses get(), so a code stored with null data counts as absent and the next
    		// field with that code replaces it.
    		if (hMap.get(field.getCode()) == null)
    		{
    			hMap.put(field.getCode(), field.getData());
    		} 
    		else
    		{
    			if (bProcDup)
				{
					// Each further duplicate gets one more "1": fields a=x, a=y, a=z give a=x,
					// a1=y, a11=z.
					sCode = field.getCode() + "1";
					while (hMap.get(sCode) != null)
					{
						sCode = sCode + "1";
					}
					hMap.put(sCode, field.getData());
				}    			
    		}
    	}
    	
    	return hMap;
    }

    /**
     * fieldsToMapSetFirstField
     * @param fields - collection
     * @return the set of map.
     */
    public static Map<String, String> fieldsToMapSetFirstField(Collection<Field> fields)
    {
    	Map<String, String> hMap = new HashMap<String, String>();
    	
    	for (Field field:fields)
    	{
    		// containsKey lets the first field win even when its data is null.
    		if (!hMap.containsKey(field.getCode()))
    		{
    			hMap.put(field.getCode(), field.getData());
    		}
    	}
    	
    	return hMap;
    }

    
    /**
     * getLinkedFields
     * @param citation of one citation 
     * @param linkedKeys collection.
     * @return the collection of set fields linked.
     */
    public static Collection<Field> getLinkedFields(Citation citation, Collection<String> linkedKeys)
    {
    	Collection<Field> fields = new ArrayList<Field>();
    	Collection<CitationGroup> groups = citation.getGroups();
    	// Null groups and null or empty citation lists yield no fields rather than failing.
    	if (groups == null)
    	{
    		return fields;
    	}
    	for (Iterator iter = groups.iterator(); iter.hasNext();)
    	{
    		CitationGroup group = (CitationGroup) iter.next();
    		Collection<Citation> citations = group.getCitations();
    		if (citations != null && !citations.isEmpty())
    		{
    			for (Iterator citer = citations.iterator(); citer.hasNext();)
    			{
    				Citation cit = (Citation) citer.next();
    				if (linkedKeys !=null)
    				{
    					// When non-null, linkedKeys is filled as an output, so it must be
    					// modifiable.
    					linkedKeys.add(cit.getRecordKey().toString());
    				}
					// Only the linked citations' fields are collected, not those of the citation
					// passed in.
					fields.addAll(cit.getFields());    					
    			}
    		}
    	}
    	
    	return fields;
    }
    
    /**
     * fieldsToMapJoined 
     * @param fields of field.
     * @return the set of map.
     */
    public static Map<String, String> fieldsToMapJoined(Collection<Field> fields)
    {
    	Map<String,String> hMap = new HashMap<String, String>();
    	String sPrev;
    	for (Field field:fields)
    	{
    		if (hMap.get(field.getCode()) == null)
    		{
    			hMap.put(field.getCode(), field.getData());
    		} 
    		else
    		{
    			sPrev = hMap.get(field.getCode());
    			// Repeated codes are joined in order, so a=x then a=y gives a="x, y".
    			hMap.put(field.getCode(), sPrev + ", " + field.getData());
    		}
    	}
    	
    	return hMap;
    }
    
    /**
     * responseToMap.
     * @param reponse the citation of response.
     * @return the set of map.
     */
    public static Map<RecordKey, Citation> responseToMap(CitationResponse reponse)
    {
    	Map<RecordKey, Citation> hMap = new HashMap<RecordKey, Citation>();
    	for (Citation citation:reponse.getEntries())
    	{
    		// A later citation with an equal key replaces the earlier one.
    		hMap.put(citation.getRecordKey(), citation);
    	}
    	
    	return hMap;
    }
    
    /**
     * getProfileString
     * @param profile for the map.
     * @return the string.
     */
    public static String getProfileString(Map<RecordType, String> profile)
    {
		StringBuilder sb = new StringBuilder();
    	boolean bSep = false;
    	
		// Entries become "code=value" joined by ':' in map iteration order. Values must not
		// contain ':' or '=' if getProfileMap is to read them back.
		for (Map.Entry<RecordType, String> entries : profile.entrySet())
		{
			if (bSep)
			{
				sb.append(":");
			}
			sb.append(entries.getKey().getCode());
			sb.append('=');
			sb.append(entries.getValue());
			bSep = true;
		}
    	
    	return sb.toString();
    }
    
    /**
     * getProfileMap
     * @param sProfile for the string.
     * @return the set of map.
     */
    public static Map<RecordType, String> getProfileMap(String sProfile)
    {
    	Map<RecordType, String> profile = new HashMap<RecordType, String>();
    	
    	// Only the first character of each key is used, and later entries override earlier ones,
    	// so "+=a" followed by "X=c" maps type X to c and every other type to a. Each entry needs
    	// a non-empty key and an '='.
    	String[] aProfile = sProfile.split(":");
    	for (int i = 0; i < aProfile.length; i++)
    	{
    		String[] oneProfile = aProfile[i].split("=");
    		// '+' applies the profile to every record type
    		if (oneProfile[0].charAt(0) == '+')
    		{
    			for (RecordType rectype : RecordType.values())
    			{
    				profile.put(rectype, oneProfile[1]);
    			}
    		}
    		else
    		{
    			profile.put(RecordType.getByCode(oneProfile[0].charAt(0)), oneProfile[1]);
    		}
    	}
    	return profile;
    }
}
