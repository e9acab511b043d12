/*
 * Index entry for a holding that fills its fields from a name-to-value map and resolves a location
 * code to a display name. loadFields sends the title to the title setter and keeps author and
 * location in their own fields as well as in the generic field list, then creates the resource
 * model and marks the entry loaded. getLocationLongName depends on loadFields or setLocation
 * having supplied a location first.
 */
package com.taltalix.browse2;

import com.taltalix.ResourceModel;
import com.taltalix.fixcodes;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record2.VarFieldData;
import com.taltalix.recordprofile.Citation;

import java.util.Map;

import org.apache.log4j.Logger;

public class HoldingEntryPro
        extends indexentryPro {

    private static Logger logger =
            Logger.getLogger(HoldingEntryPro.class);
    private String m_sAuthor;
    private String m_sLocation;
    private String m_sLocationLong;

    public HoldingEntryPro(
            PhraseIndexEntry pie,
            VarFieldData sField,
            Citation citation) {
        super(pie, sField, citation, true);
    }

    /**
     * Title is the only key not passed to addField; the map's iteration order decides the order in
     * which the other fields are added.
     */
    public void loadFields(Map<String, String> hFields) {
        for (Map.Entry<String, String> field : hFields.entrySet()) {
            String key = field.getKey();
            String value = field.getValue();

            if (key.equals("title")) {
                setTitleField(value);
            } else if (key.equals("author")) {
                setAuthor(value);
                addField(key, value);
            } else if (key.equals("location")) {
                setLocation(value);
                addField(key, value);
            } else {
                addField(key, value);
            }
        }
        // The model is created only after every field is added, and setLoaded comes last.
        model = ResourceModel.createModel();
        setLoaded();
    }

    public void setAuthor(String author) {
        m_sAuthor = author;
    }

    public String getAuthor() {
        return m_sAuthor;
    }

    public void setLocation(String location) {
        m_sLocation = location;
    }

    public String getLocation() {
        return m_sLocation;
    }

    /**
     * The result is cached after the first lookup, so a later setLocation does not change it; it
     * stays null while no location is set. Example: location "main " with no description yields
     * "main".
     */
    public String getLocationLongName() {
        // Look up the long name once, falling back to the location code
        if (m_sLocationLong == null && m_sLocation != null) {
            m_sLocationLong =
                    fixcodes.getInstance().getDescription("26", m_sLocation);
            if (m_sLocationLong == null || m_sLocationLong.length() == 0) {
                m_sLocationLong = m_sLocation;
            }
            // Trim surrounding spaces from the long name
            m_sLocationLong = m_sLocationLong.trim();
        }
        return m_sLocationLong;
    }
}
