/*
 * A browse row built from one InnView entry reply line, holding its raw data items, zero-based row
 * index and page number. setIndexData runs when group data arrives: it turns each item's type code
 * into a cross-reference label and sets the title to the group's index data.
 */
package com.taltalix.browse2;

import com.taltalix.indexentryPro;

import java.util.List;

import org.apache.log4j.Logger;

public class InnViewEntryPro extends indexentryPro {

    private static Logger logger = Logger.getLogger(InnViewEntryPro.class);
    /**
     * Each item's first character is its type code, and the text from the third character on is
     * its heading.
     */
    private List<String> m_lData;
    private int m_iIndex;
    private int m_iPageNum;

    public InnViewEntryPro(String recordId, List<String> lData, int index, int pagenum) {
        super(recordId);
        m_lData = lData;
        m_iIndex = index;
        m_iPageNum = pagenum;
    }

    public int getIndex() {
        return m_iIndex;
    }

    @Override
    public int getPageNum() {
        return m_iPageNum;
    }

    /**
     * Unrecognised type codes leave the label and title unchanged. An empty item string would
     * throw at charAt(0).
     */
    public void setIndexData(String sIndexData) {
        for (String data : m_lData) {
            char cType = data.charAt(0);
            // Items of two characters or fewer yield an empty heading.
            String sHeading = data.length() > 2 ? data.substring(2) : "";
            switch (cType) {
                case 'A':
                    //Associated
                    setAuthEntry(m_String.format("--> See Also %0", sHeading));
                    setTitleField(sIndexData);
                    break;
                case 'G':
                    //Narrower Concept
                    setAuthEntry(m_String.format("--> See Also narrower term %0", sHeading));
                    setTitleField(sIndexData);
                    break;
                case 'H':
                    //Broader Concept
                    setAuthEntry(m_String.format("--> See Also broader term %0", sHeading));
                    setTitleField(sIndexData);
                    break;
                case 'R':
                    //Authority Record
                    setAuthEntry(m_String.format("--> Authority Record", sIndexData));
                    setTitleField(sIndexData);
                    break;
                case 'S':
                    setAuthEntry(m_String.format("--> See %0", sHeading));
                    setTitleField(sIndexData);
                    break;
            }

            // Runs once per item, inside the loop, so an entry with an empty data list is never
            // marked loaded.
            setLoaded();
        }
    }
}
