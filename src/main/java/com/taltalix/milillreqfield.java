/*
 * Holds one request field's number, name and value, and turns the stored value into display text.
 * toString formats date fields through MilDenseTimestamp and datefield, and leaves other fields as
 * their raw string. getFieldDisplay looks up a field on a request and, for three field ids, maps
 * the stored code to a localized label through milstring. The material-type map is built lazily
 * from milillprotocol on first use, with a fixed code list as the fallback when no list is
 * available.
 */
package com.taltalix;

import com.taltalix.util.MilDenseTimestamp;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class used to display Milill request fields.
 */
public class milillreqfield
{
    /**
     * Shared by all instances and null until initRequestableMaterials finds a list, so while it
     * stays null each material lookup tries loading it again.
     */
    private static HashMap<String, String> m_requestable_material = null;
    
    private int m_nFieldNum;
    private String m_sFieldName;
    private String m_sValue;
    private boolean m_bIsHidden = false;

    public milillreqfield(int nFieldNum)
    {
        // Uses empty name and value, so a non-date field built this way returns "" rather than
        // null from toString.
        this(nFieldNum, "", "");
    }

    public milillreqfield(int nFieldNum, String sFieldName, String sValue)
    {
        m_nFieldNum = nFieldNum;
        m_sFieldName = sFieldName;
        m_sValue = sValue;
    }

    public int getFieldNum() { return m_nFieldNum; }

    public void setFieldValue(String sValue)
    {
        m_sValue = sValue;
    }

    public String getFieldValue()
    {
        return m_sValue;
    }

    /**
        @return the string/display value of m_sValue.
    */
    public String toString()
    {
        return toString(true);
    }

    public String toString(boolean bIsDisplay)
    {
        // With bIsDisplay false the raw stored value comes back even for date fields; only the
        // display form is reformatted.
        if(bIsDisplay && isDate()) {
            // A null or "0" value is shown as blank instead of being parsed as a timestamp.
            if ((m_sValue == null) || (m_sValue.equals("0"))) {
                return "";
            }
            return datefield.calendarToFmtString(
                new MilDenseTimestamp(m_sValue).toCalendar());
        }    
        return m_sValue;
    }
    
    /**
        @return true if this Request Field is a date field.        
    */
    public boolean isDate() 
    {
        // A field counts as a date only if its number equals the number milillreq gives one of
        // these eight ids; the numbers are looked up again on every call.
        if(m_nFieldNum == milillreq.getFieldNum("date_can") ||
            m_nFieldNum == milillreq.getFieldNum("date_fil") ||
            m_nFieldNum == milillreq.getFieldNum("date_pro") ||
            m_nFieldNum == milillreq.getFieldNum("date_req") ||
            m_nFieldNum == milillreq.getFieldNum("fld_needby") || 
            m_nFieldNum == milillreq.getFieldNum("need2retby") || 
            m_nFieldNum == milillreq.getFieldNum("returnedon") || 
            m_nFieldNum == milillreq.getFieldNum("followupon")) {
            return true;
        }

        return false;        
    }
    
    public void isHidden(boolean bIsHidden) 
    {
        m_bIsHidden = bIsHidden;
    }

    public boolean isHidden() 
    {
        return m_bIsHidden;
    }

    
    public static String getFieldDisplay(milillreq request, String sFieldId) 
    {
        if (request == null) {
            return "";
        }
        
        if ((sFieldId == null) || (sFieldId.length() == 0)) {
             return "";
        }
       
        // Only three ids get code-to-label translation; every other id uses the field's display
        // toString, so date fields come out formatted.
        milillreqfield fld = request.getField(sFieldId);
        
        if(sFieldId.equals("mtype")) {
            return getMaterialType(fld);            
        } else if (sFieldId.equals("illtype")) {
            return getIllType(fld);                
        } else if (sFieldId.equals("method")) {
            return getAcquisitionType(fld); 
        }
        
        return fld.toString();
    }
    
    private static String getAcquisitionType(milillreqfield fld) 
    {
        if (fld != null) {
            milstring m = milstring.getInstance();
            // Lowercasing first makes "O" and "o" both map to the OCLC label; a code not listed
            // gives "".
            String s = fld.toString().toLowerCase();
            
            if (s.equals("o")) { // oclc
                return m.getString("OCLC");
            } else if (s.equals("e")) { // email
                return m.getString("EMAIL");
            } else if (s.equals("i")) { // iso
                return m.getString("ISO");
            } else if (s.equals("l")) { // letter
                return m.getString("LETTER"); 
            } else if (s.equals("a")) {
                return m.getString("ARTEMAIL"); 
            } else if (s.equals("p")) { // purchase
                return m.getString("PURCHASE");
            } else if (s.equals("s")) { // iso email
                return m.getString("ISOEmail");
            }
        }
        return "";
    }
    
    // Loads the material code to name map; each entry's first character is
    // the code and the text from index 2 on is the name.
    private static void initRequestableMaterials() 
    {    	
    	Hashtable result = milillprotocol.getInstance().getRequestableMaterial();
    	Vector<String> requestable_material = 
    		(Vector<String>)result.get("requestable_material");	
    	// With no list, the map stays null, getMaterialType falls back to its fixed codes, and the
    	// next call tries loading again.
    	if (requestable_material == null) {
    		return;
    	}
    	// Codes are stored lowercased to match the lowercased field value they are compared with;
    	// for example, an entry "J JOURNAL" is stored under "j" with the value "JOURNAL".
    	m_requestable_material = new HashMap<String, String>();
        for (String material : requestable_material) {
        	m_requestable_material.put(
        		material.substring(0,1).toLowerCase(), material.substring(2));
        }
    }
    
    private static String getMaterialType(milillreqfield fld)
    {   
    	if (m_requestable_material == null) {
        	initRequestableMaterials();
        }

        if (fld != null) {
            milstring m = milstring.getInstance();
            
            // Once the map exists it alone decides the result: a code missing from it gives ""
            // even if the fixed list below knows that code. The stored name is then used as a
            // milstring key.
            if (m_requestable_material != null) {
            	String value = m_requestable_material.get(
            		fld.toString().toLowerCase());
            	if (value == null) {
            		return "";
            	}
            	return m.getString(value);
            }

            // Reached only when no material list could be loaded from the protocol.
            if (fld.toString().toLowerCase().equals("b")) { // book
                return m.getString("BOOK");
            } else if (fld.toString().toLowerCase().equals("j")) { // journal
                return m.getString("JOURNAL");
            } else if (fld.toString().toLowerCase().equals("c")) { // chapter
                return m.getString("CHAPTER"); 
            } else if (fld.toString().toLowerCase().equals("p")) { // proceeding
                return m.getString("PROCEEDINGS");
            } else if (fld.toString().toLowerCase().equals("d")) { // dissertation
                return m.getString("DISSERTATION");
            } else if (fld.toString().toLowerCase().equals("g")) { // government doc
                return m.getString("GOVERNMENT");
            } else if (fld.toString().toLowerCase().equals("t")) { // technical report
                return m.getString("TECHNICAL");
            }
        }

        return "";
    }
    
    private static String getIllType(milillreqfield fld) 
    {
        // Values "0" to "4" map to status labels; a null field or any other value gives "".
        milstring m = milstring.getInstance();
        
        if (fld != null) {
            if (fld.toString().toLowerCase().equals("0")) {//filled
                return m.getString("FILLED");                
            } else if (fld.toString().toLowerCase().equals("1")) {//pending
                return m.getString("PENDING");
            } else if (fld.toString().toLowerCase().equals("2")) {// returns
                return m.getString("RETURNS");
            } else if (fld.toString().toLowerCase().equals("3")) {// cancelled
                return m.getString("CANCELLED");
            } else if (fld.toString().toLowerCase().equals("4")) {
                return m.getString("NEW");
            }
        }
        return "";
    }
    
}
