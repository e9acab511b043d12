package com.taltalix.trans.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 	Replaces XML reserved characters with their entity references.
 */
public class ReservedChars
{
	/**
	 * Built once when the class loads, and shared by every call.
	 */
	private static final Map m_charMap = ReservedCharMap();
	
	public static Map ReservedCharMap()
	{
		Map charMap = new HashMap();
		// The char keys are boxed to Character, so lookups must also pass a char or Character.
		charMap.put((char)39, "&apos;");
		charMap.put((char)34, "&quot;");
		charMap.put((char)60, "&lt;");
		charMap.put((char)62, "&gt;");
		charMap.put((char)38, "&amp;");
		return charMap;
	}
	
	/**
	 * Single pass, so entities it inserts are never escaped again. For example, "a&<" becomes
	 * "a&amp;&lt;". A null argument throws.
	 */
	public static String replaceReservedChars(String s)
	{
		StringBuffer result = new StringBuffer();
        int len = s.length();
        int i = 0;
        Set charSet = m_charMap.keySet();
        while (i < len) {
    		
            char tmpchar = s.charAt(i);
            
            if (charSet.contains(tmpchar)) {
            	result.append(m_charMap.get(tmpchar));
            	i++;
            	continue;
            } 
            result.append(s.charAt(i));
            i++;
        }
        
        return result.toString();
	}
}
