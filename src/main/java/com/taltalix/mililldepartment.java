package com.taltalix;

import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/**
 * Container for a department.
 */
public class mililldepartment implements ListModel {
    /**
     * Name used for the "other" department.
     */
    public static final String DEPARTMENTX =
        milstring.getInstance().getString("Other");

    public static final int    CAMPUS_LEN = 5;

    // The department name to display
    private String m_sDeptName = "";

    // List of campuses (List of Strings)
    private List m_CampusList;

    // Other department data
    private int m_nIndex = 0;
    private boolean m_bIsDepartmentX = false;

    /**
     * Creates a new Department object.
     */
    public mililldepartment(int nIndex, String sDeptName, String sCampusList) {
        this(nIndex, sDeptName, sCampusList, false);
    }

    public mililldepartment(int nIndex, String sDeptName,
                            String sCampusList, boolean bIsDeptX) {
        m_nIndex = nIndex;
        m_bIsDepartmentX = bIsDeptX;

        // The "other" department always shows the localized "Other" name, whatever name is passed.
        if (m_bIsDepartmentX)
            m_sDeptName = DEPARTMENTX;
        else
            m_sDeptName = sDeptName;

        m_CampusList = new ArrayList();
        setCampusList(sCampusList);
    }

    /**
     * Returns the array index of the department.
     *
     * @return The department array index.
     */
    public int getIndex() {
        return m_nIndex;
    }

    /**
     * Returns whether or not the department is the "other" department.
     *
     * @return true if the department is the "other" department, false otherwise.
     */
    public boolean isDepartmentX() {
        return m_bIsDepartmentX;
    }

    /**
     * Adds the list of campuses associated with the department.
     */
    private void setCampusList(String sList) {
        // A null or empty list leaves the department with no campuses.
        if(sList == null || sList.length() == 0)
            return;

        iiitok tok = new iiitok(sList, ",");

        while(tok.hasMoreTokens())
            m_CampusList.add(tok.nextToken());
    }

    /**
     * Returns the campus names, each padded to CAMPUS_LEN, joined by commas.
     */
    public String getFormattedCampusList() {
        if(m_CampusList != null) {
            String sCampusList = "";

            String sName = null;

            int nLen = 0;
            int pad = 0;

            StringBuffer buf;

            Iterator iter = m_CampusList.iterator();

            while(iter.hasNext()) {
                sName = (String)(iter.next());

                nLen = sName.length();

                // Shorter names are padded with trailing spaces to CAMPUS_LEN, and longer names
                // are kept whole. For example, "AB" and "NORTH1" give "AB   ,NORTH1".
                if(nLen < CAMPUS_LEN) {
                    pad = CAMPUS_LEN - nLen;
                    buf = new StringBuffer(sName);

                    for(int i=0; i<pad; i++) {
                        buf.append(' ');
                    }

                    sName = buf.toString();
                }

                sCampusList += sName;

                // Commas go only between names, never after the last.
                if(iter.hasNext())
                    sCampusList += ",";
            }

            return sCampusList;
        }
        // Only reached if m_CampusList is null, which the constructors never leave it.
        return "";
    }

    /*
     * Methods to implement ListModel.
     */

    public void addListDataListener(ListDataListener l) {
    }

    public Object getElementAt(int index) {
        // An out-of-range index yields null instead of throwing.
        return (index >= 0 && index < m_CampusList.size())
                               ? m_CampusList.get(index)
                               : null;
    }

    public int getSize() {
        return m_CampusList.size();
    }

    /**
     * Listeners are not kept. The campus list is filled only in the constructor, so there are no
     * change events to send.
     */
    public void  removeListDataListener(ListDataListener l) {
    }

    /**
     * Returns the department name as a String object.
     *
     * @return A String for the department.
     */
    public String toString() {
        // Guarantees toString never returns null, even for a null name passed to the constructor.
        if (m_sDeptName == null)
            m_sDeptName = "";
        return m_sDeptName;
    }
}
