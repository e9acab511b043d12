package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.List;
import java.util.Map;

// Serials system options, loaded once and shared by all instances
public class milsereos 
{

    static public      milstring m_String = milstring.getInstance();  

    private static Map m_values;
    
    public milsereos()
    {
        fillmilsereosHash();
    }
    
    /**
     * m_values is static. The null check inside a synchronized method makes the server request
     * happen once, however many instances are created.
     */
    private static synchronized void fillmilsereosHash()
    {
    	if (m_values != null) 
    		return;
    	
    	System.out.println("Loading Serials System Options");
    	
        milproto m = new milproto(1);
        milproto.Request req = new milproto.Request("sereos");
    	
        m_values = m.sendGet(req);
        
        // a few of the system options return values in a special format. put them in a map
        List l = (List)m_values.get("sum_fix_string");
        // The list is turned into a map split on '=', which codeToValue(sCode, sRectype) then
        // looks up by record type.
        if(l != null)
        	m_values.put("sum_fix_string", iiiutils.createMap(l, '='));
        
        l = (List)m_values.get("sum_var_string");
        if(l != null)
        	m_values.put("sum_var_string", iiiutils.createMap(l, '='));
        
        System.out.println("Finished loading Serials System Options");
    }

    // given a code, returns its value as a string, or null if the code is not set
    public String codeToValue(String sCode)
    {
        Object value = m_values.get(sCode);
        return (value != null) ? value.toString() : null;
    }
    
    public boolean codeToBoolean(String sCode)
    {
    	String sValue = codeToValue(sCode);
    	// Only the exact lowercase string "true" counts. "TRUE" or "yes" give false.
    	return sValue != null && sValue.equals("true");
    }
    
    public String codeToValue(String sCode, String sRectype)
    {
        Object value = m_values.get(sCode);
        // Returns null when the code is absent or is not one of the options held as a map.
        if(value instanceof Map)
        	return (String)((Map)value).get(sRectype);
        
        return null;
    }

    public String getSumString(RecordType rectype)
    {
        return getSumString(rectype.getIdentifier());
    }

    /**
     * Produces the fixed and variable summary strings for the record type, joined by a comma.
     */
    public String getSumString(String sRectype)
    {
        StringBuffer buf = new StringBuffer();
        String sFix = codeToValue("sum_fix_string", sRectype);
        String sVar = codeToValue("sum_var_string", sRectype);
        buf.append(sFix != null ? sFix : "");
        buf.append(',');
        buf.append(sVar != null ? sVar : "");
        return buf.toString();
    }
}
