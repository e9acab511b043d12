/*
 * Turns a vendor record's field map into a browse entry. The name becomes both a stored name and a
 * field, and the code becomes the title field. The address parts are folded into one address
 * string, and every other key is added as a field unchanged. No book-jacket icon is offered.
 */
package com.taltalix.browse2;

import com.taltalix.ResourceModel;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record2.VarFieldData;
import com.taltalix.recordprofile.Citation;

import java.util.Map;

import javax.swing.Icon;

import org.apache.log4j.Logger;

public class VendorEntryPro extends indexentryPro {
	 private static Logger logger = Logger.getLogger(VendorEntryPro.class);		

     private String m_sName;
     private String m_sAddress;

     public VendorEntryPro(PhraseIndexEntry phraseEntry, VarFieldData field, Citation citation) { 

         super(phraseEntry, field, citation);
         
     }

     public void loadFields(Map<String,String> hFields) {

     	String key, sValue;
     	String addr1 = null,
           addr_region = null,
				addr_postal = null,
				addr_country = null,
				addr_city = null,
				addr_street = null,
				addr_line2 = null,
				addr_line3 = null;

     	if (logger.isDebugEnabled()) {
     	}

         for (Map.Entry<String,String> entry: hFields.entrySet()) {

     		key = entry.getKey();
     		sValue = entry.getValue();
     		// Keys are matched exactly. Address parts are held back and are not added as fields.
     		if (key.equals("name")) {
     			setName(sValue);
                  addField(key, sValue);
     		} else if (key.equals("code")) {
     			// The code sets only the title field and is not added as a field.
     			setTitleField(sValue);
     		}
     		else if (key.equals("address_line1")) addr1= sValue;
     		else if (key.equals("address_street")) addr_street = sValue;
			else if (key.equals("address_line2")) addr_line2 = sValue;
			else if (key.equals("address_line3")) addr_line3 = sValue;
			else if (key.equals("address_city")) addr_city = sValue;
			else if (key.equals("address_region")) addr_region = sValue;
			else if (key.equals("address_postal")) addr_postal = sValue;
			else if (key.equals("address_country")) addr_country = sValue;
     		else {
     			addField(key, sValue);
     		}
     	}

     	// Parts are joined in a fixed order regardless of map order, and each valid part except
     	// the country is followed by a space. For example, line1 "12 Main", city "Springfield" and
     	// no country give "12 Main Springfield " with a trailing space. With no valid part, the
     	// address is an empty string.
     	StringBuilder addr = new StringBuilder();
     	addr.append(_validString(addr1) ? addr1 + " " : "");
     	addr.append(_validString(addr_street) ? addr_street + " " : "");
     	addr.append(_validString(addr_line2 )? addr_line2 + " " : "");
     	addr.append(_validString(addr_line3)? addr_line3 + " " : "");
     	addr.append(_validString(addr_city) ? addr_city + " " : "");
     	addr.append(_validString(addr_region) ? addr_region + " " : "");
     	addr.append(_validString(addr_postal) ? addr_postal + " " : "");
     	addr.append(_validString(addr_country) ? addr_country : "");
     	setAddress(addr.toString());
     	
     	// A fresh resource model is created before the entry is marked loaded.
     	model = ResourceModel.createModel();
     	setLoaded();
     }
     
     private boolean _validString(String str)
     {
    	 // Rejects null, blank strings and the exact text "null". A value such as " null " passes,
    	 // because the comparison is made on the untrimmed string.
    	 return (str != null && str.trim().length() > 0 && !str.equals("null"));
     }

     public void setName(final String name) {
         m_sName = name;
     }

     public String getName() {
         return m_sName;
     }
     
     public void setAddress(final String author) {
         m_sAddress = author;
     }

     public String getAddress() {
         return m_sAddress;
     }
     
    @Override
    public Icon loadBookJacketIcon() {
     return null;
    }
}
