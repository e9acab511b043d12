/*
 * Holds a contact entry in a browse list. loadAllFields picks the name, code, contact person and
 * URL out of profile fields, while loadFields copies every other tag into the entry's generic
 * fields and marks the entry loaded. Each setter keeps the first value it is given and ignores
 * later calls once a value is set. getBrowsePrintData then builds the printed text for each
 * column, joining the URL, code and title with a middle dot.
 */
package com.taltalix.browse2;

import com.taltalix.ResourceModel;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VarFieldData;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.Field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContactEntryPro extends indexentryPro {

    private static Logger logger = Logger.getLogger(ContactEntryPro.class);

    private String m_sContactCode;
    private String m_sContactPerson; // for order list contact
    private String m_sURL;
    private ArrayList<String> m_lContactNames; // For contact names

    public ContactEntryPro(PhraseIndexEntry phraseEntry, VarFieldData sField, Citation citation) {
        super(phraseEntry, sField, citation);
    }


    @Override
    public void loadAllFields(Map<String, String> hFields, Collection<Field> fields) {
        // With null fields, all contact values stay unset and the title is left untouched.
        if(fields == null) { return; }; // Ensure we have fields to load from

        for(Field field : fields) {
            String key = field.getCode();
            String value = field.getData();

            // Every name is collected in field order, but only the first one becomes the title.
            if(key.equals("name")){ // Add name field
                if(m_lContactNames == null){
                    m_lContactNames = new ArrayList<String>();
                }
                m_lContactNames.add(value);
            }
            else if(key.equals("code")){
                setContactCode(value);
            }
            else if(key.equals("contact_person")){ // Add contact person
                setContactPerson(value);
            }
            else if(key.equals("url")){ // Add URL
                setURL(value);
            }
        }

        // The list is created only when a name field appears, so here it is never empty and get(0)
        // is the first name seen.
        if (m_lContactNames != null){
            setTitleField(m_lContactNames.get(0));
        }
    }


    @Override
    public void loadFields(Map<String, String> hFields) {
        PhraseIndexEntry entry = getPhraseEntry();
        if (logger.isDebugEnabled())
            logger.debug("Loading program " + hFields + " entry = " + entry);

        // Load contact specific objects
        for(Map.Entry<String, String> field : hFields.entrySet()) {
            String key = field.getKey();
            String value = field.getValue();
            // The name, code, contact_person and url tags are skipped
            if(key.equals("name") || key.equals("code") || key.equals("contact_person") || key.equals("url")) {
                // DO NOTHING, all of these objects are independent of the record
            }
            else {
                // Only tags other than the four contact tags reach the generic field store; those
                // four are taken by loadAllFields instead.
                addField(key, value);
            }
        }
        model = ResourceModel.createModel();

        // The entry is marked loaded only after its generic fields and model have been set.
        setLoaded();
    }


    public void setContactCode(String code){
        if(m_sContactCode == null){
            m_sContactCode = code;
        }
    }


    public String getContactCode(){
        return m_sContactCode;
    }


    public void setContactPerson(String contactPerson){
        if(m_sContactPerson == null){
            // A '$' in the contact person becomes a space, so "A$B" is stored as "A B".
            contactPerson = contactPerson.replace('$', ' ');
            m_sContactPerson = contactPerson;
        }
    }


    public String getContactPerson(){
        return m_sContactPerson;
    }


    public void setURL(String url){
        if(m_sURL == null){
            m_sURL = url;
        }
    }


    public String getURL(){
        return m_sURL;
    }

    @Override
    public String getBrowsePrintData(int row, int column) {

        StringBuilder sCombinedFields = new StringBuilder();
        if (column == 0)
        {
            // Column 0 is a one-based row number, so row 0 prints "1.".
            return (String.valueOf(row + 1) + ".");
        }
        else if (column == 1) // URL, contact code and title
        {
        	if(getURL() != null) {
        		sCombinedFields.append(getURL());
        	}

        	if(getContactCode() != null){
        		if(getURL() != null){
        			// A separator is written only between parts that are present. For example,
        			// code "C1" and title "T" with no URL give "C1 · T".
        			sCombinedFields.append(" \u00b7 ");
        		}
        		sCombinedFields.append(getContactCode());
        	}

        	if(getTitleField() != null) {
        		if(sCombinedFields.length() > 0){
        			sCombinedFields.append(" \u00b7 ");
        		}
        		sCombinedFields.append(getTitleField());
        	}
        	return sCombinedFields.toString();
        }
        else if (column == 3)
        {
            // Column 3 prints the public form of the record number followed by a space; every
            // other column prints an empty string.
            RecordKey key = new RecordKey(getRecnum());
            String newRnum = key.toPublicString();
            return newRnum + " ";
        }
        else
        {
            return "";
        }
    }

}
