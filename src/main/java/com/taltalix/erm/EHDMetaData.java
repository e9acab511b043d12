package com.taltalix.erm;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Wraps list of data fields corresponding to information specified in account
 * records.
 */
public class EHDMetaData {
    /**
     * Keyword expansion string; build tooling fills it in and the code never reads it.
     */
    public static final String VERSION =
        "$Id: EHDMetaData.java 17396 2008-02-18 19:45:56Z builder $ $Rev$ $Date$";

    public static final String PROVIDER = "PROVIDER";
    public static final String UBER_META_DATA = "UBER_META_DATA";
    public static final String DEFAULT_META_DATA = "DEFAULT_META_DATA";

    // keeps only one instance of each coverage type
    private Set m_sData;

    /**
     * Static, so one value is shared by every instance and by the static getProviderField. The
     * provider-and-list constructor overwrites it for all of them.
     */
    private static int m_nProviderFieldIndex = -1;
    private static boolean m_bCaretExists = false;
    private String m_sProvider;

    private List m_vData;
    private int[] m_nIgnoredIndex;

    public EHDMetaData() {
        m_sProvider = UBER_META_DATA;
        m_sData = new LinkedHashSet();
    }

    /**
     * Constructor Takes a line from the config and puts the stuff inside it
     * into the Vector.
     */
    public EHDMetaData(String line) throws EHDMetaDataException {
        // check for errors
        if (line == null) {
            throw new EHDMetaDataException("line is null");
        }
        List vData = new Vector();
        // Parsing fills vData with the column names and returns the provider from the first token,
        // or null for a line with no tokens.
        String sProvider = parseLine(line, vData);
        doSetup(sProvider, vData);
    }

    public EHDMetaData(String provider, List data) {
        if (data == null) {
            m_sData = new LinkedHashSet();
            return;
        }
        doSetup(provider, data);
        // Taken after doSetup, so this is a position in the list with ignored columns already
        // removed. It is -1 when no PROVIDER column is present.
        m_nProviderFieldIndex = m_vData.indexOf(PROVIDER);
    }

    /**
     * Performs constructor setup logic.
     * 
     * @param provider
     *            EHD provider
     * @param data
     *            contains one record for each coverage type, e.g. PROVIDER,
     *            NOTES
     */

    private void doSetup(String provider, List data) {
        // m_nIgnoredIndex must be assigned before removeIgnoredColumns runs, because that method
        // reads the field rather than taking the indices as an argument.
        if (exceedsUserDefinedFieldsLimit(data)) {
            m_nIgnoredIndex = getIgnoredIndices(data);
            m_vData = removeIgnoredColumns(data);
        } else {
            m_nIgnoredIndex = null;
            m_vData = data;
        }
        m_sData = new LinkedHashSet(m_vData);
        m_sProvider = provider;
    }

    /**
     * Remove the Provider from the front of the line.
     */
    private static String parseLine(String line, List vData) {
        String provider = null;
        // StringTokenizer skips empty fields, so "|a||b|" gives just "a" and "b". A null line
        // throws NullPointerException here.
        StringTokenizer tok = new StringTokenizer(line, "|");
        int num_tokens = tok.countTokens();
        if (num_tokens < 1) {
            return null;
        }

        int i = 0;
        while (tok.hasMoreTokens()) {
            String next_token = tok.nextToken();
            next_token = next_token.trim();
            if (i == 0) {
                // The first token is stored without its first character; only the remaining tokens
                // become column names.
                provider = next_token.substring(1);
            } else {
                // Start and end date names match case-insensitively and are stored in their
                // display form, so later lookups see the display spelling.
                if (next_token
                    .equalsIgnoreCase(CoverageColumn.START_DATE.toString())) {
                    next_token = CoverageColumn.START_DATE.getDisplay();
                } else if (next_token
                    .equalsIgnoreCase(CoverageColumn.END_DATE.toString())) {
                    next_token = CoverageColumn.END_DATE.getDisplay();
                }
                vData.add(next_token);
            }
            i++;
        }
        return provider;
    }

    public void addData(EHDMetaData meta_data) {
        for (int i = 0; i < meta_data.size(); i++) {
            m_sData.add(meta_data.get(i));
        }
        // The set drops duplicates and keeps insertion order. The column list is rebuilt as a new
        // Vector, so a list obtained earlier from getData does not see the addition.
        m_vData = new Vector(m_sData);

    }

    public void addData(String in) {
        if (in == null) {
            return;
        }
        m_sData.add(in);
        m_vData = new Vector(m_sData);
    }

    public int size() {
        return m_vData.size();
    }

    public String get(int i) {
        return (String) m_vData.get(i);
    }

    public int indexOf(String str) {
        return m_vData.indexOf(str);
    }

    public List getData() {
        return m_vData;
    }

    public String getProvider() {
        return m_sProvider;
    }

    public void setProviderFieldIndex(int i) {
        m_nProviderFieldIndex = i;
    }

    public int getProviderFieldIndex() {
        return m_nProviderFieldIndex;
    }

    public static boolean getCaretExists() {
        return m_bCaretExists;
    }

    public static void setCaretExists(boolean bool) {
        m_bCaretExists = bool;
    }

    /**
     * Get provider name
     */

    public static String getProviderField(String line) {
        // Counts non-empty fields only, because the tokenizer collapses empty ones. Returns the
        // raw, untrimmed token, or null when the index is -1 or past the last field.
        StringTokenizer tok = new StringTokenizer(line, "|");
        int index = 0;
        while (tok.hasMoreTokens()) {
            if (index == m_nProviderFieldIndex) {
                String provider = tok.nextToken();
                return provider;
            }
            tok.nextToken();
            ++index;
        }
        return null;
    }

    /**
     * Removes ignored columns from the specified list.
     * 
     * @param vColumns
     *            containing record for each coverage type, e.g. PROVIDER, NOTES
     * @return list with column(s) removed
     */
    public List removeIgnoredColumns(List vColumns) {
        // if nothing to remove do nothing
        if (m_nIgnoredIndex == null) {
            return vColumns;
        }

        // A single pass works because the ignored indices are in ascending order. For example,
        // indices {5, 7} on eight columns leave six.
        Vector vOut = new Vector();
        ListIterator iter = vColumns.listIterator();
        int i = 0, j = 0;
        while (iter.hasNext()) {
            String s = (String) iter.next();
            // if not ignored then copy to cleaned list
            if (j < m_nIgnoredIndex.length && i == m_nIgnoredIndex[j]) {
                // move on to next ignored index
                ++j;
            } else {
                vOut.add(s);
            }
            i++;
        }
        return vOut;
    }

    /**
     * Removes ignored fields from the specified line.
     * 
     * @param sLine
     *            with fields delimited by "|"
     * @return cleaned line
     */
    public String removeIgnoredTokens(String sLine) {
        // nothing to clean
        if (sLine == null) {
            return sLine;
        }

        StringBuffer sOut = new StringBuffer();
        // Indices count non-empty fields, as in removeIgnoredColumns. With no ignored indices the
        // line is only re-joined, so "|a|b|" becomes "a|b".
        StringTokenizer tok = new StringTokenizer(sLine, "|");
        int i = 0, j = 0;
        while (tok.hasMoreTokens()) {
            String sToken = tok.nextToken();
            // if not ignored then move on to next valid
            // index and append current token to output
            if ((m_nIgnoredIndex != null) && (j < m_nIgnoredIndex.length)
                && (m_nIgnoredIndex[j] == i)) {
                j++;
            } else {
                // separate from the field kept before
                if (sOut.length() > 0) {
                    sOut.append("|");
                }
                sOut.append(sToken);
            }
            ++i;
        }
        return sOut.toString();
    }

    /**
     * Searches for indices of columns that are not part of the standard fields
     * but were found in the uploaded file
     * 
     * @param vColumns
     *            currently containing record for each coverage type in file,
     *            e.g. PROVIDER, NOTES
     * @return array of such indices; <code>null</code> if all columns in file
     *         are standard columns.
     */
    private int[] getIgnoredIndices(List vColumns) {
        int[] vIgnoredIndices = null;
        boolean bUser1Taken = false, bUser2Taken = false, bUser3Taken = false, bUser4Taken = false;
        int nColumnsCount = vColumns.size();
        List vIgnored = new ArrayList();

        // collect indices of non-standard columns beyond the
        // four user defined ones
        for (int i = 0; i < nColumnsCount; i++) {
            String sColumn = (String) vColumns.get(i);
            // A column counts as non-standard when getColumn returns null for it.
            if (CoverageColumn.getColumn(sColumn, true) == null) {
                // If the field is one of "user defined one thru four"
                if (!bUser1Taken) {
                    bUser1Taken = true;
                } else if (!bUser2Taken) {
                    bUser2Taken = true;
                } else if (!bUser3Taken) {
                    bUser3Taken = true;
                } else if (!bUser4Taken) {
                    bUser4Taken = true;
                } else {
                    vIgnored.add(new Integer(i));
                }
            }
        }
        // The result stays null when nothing is ignored, which removeIgnoredColumns and
        // removeIgnoredTokens treat as "keep everything".
        if (vIgnored.size() > 0) {
            vIgnoredIndices = new int[vIgnored.size()];
            ListIterator iter = vIgnored.listIterator();
            int i = 0;
            while (iter.hasNext()) {
                Integer ignoredIndex = (Integer) iter.next();
                vIgnoredIndices[i] = ignoredIndex.intValue();
                i++;
            }
        }
        return vIgnoredIndices;
    }

    /**
     * Checks if specified metadata line contains more than 4 non-standard
     * fields.
     * 
     * @param sMetaDataLine
     *            line of metadata, e.g. |PROVIDER|NOTES|
     * @return <code>true</code> if there are more than 4 non-standard fields
     *         or no fields after the provider, <code>false</code> otherwise
     */
    public static boolean exceedsUserDefinedFieldsLimit(String sMetaDataLine) {
        // parse line into list
        List vMetaData = new Vector();
        parseLine(sMetaDataLine, vMetaData);
        // The list is never null here. An empty list means the line has only a provider or no
        // tokens, and that counts as exceeding.
        if ((vMetaData != null) && (vMetaData.size() == 0)) {
            return true;
        }
        return exceedsUserDefinedFieldsLimit(vMetaData);
    }

    /**
     * Checks if specified list contains more than 4 non-standard fields.
     * 
     * @param vColumns
     *            name list
     * @return <code>true</code> if there are more than 4 non-standard fields,
     *         <code>false</code> otherwise
     */
    public static boolean exceedsUserDefinedFieldsLimit(List vColumns) {
        // This uses the same four-slot rule as getIgnoredIndices, so doSetup only computes indices
        // when at least one column will be dropped.
        boolean bUser1Taken = false, bUser2Taken = false, bUser3Taken = false, bUser4Taken = false;
        int nColumnsCount = vColumns.size();
        // count the non-standard coverage columns
        for (int i = 0; i < nColumnsCount; i++) {
            String sColumn = (String) vColumns.get(i);
            if (CoverageColumn.getColumn(sColumn, true) == null) {
                // If the field is one of "user defined one thru four"
                if (!bUser1Taken) {
                    bUser1Taken = true;
                } else if (!bUser2Taken) {
                    bUser2Taken = true;
                } else if (!bUser3Taken) {
                    bUser3Taken = true;
                } else if (!bUser4Taken) {
                    bUser4Taken = true;
                } else { // all four user defined fields are taken
                    // Returns on the fifth non-standard column without scanning the rest.
                    return true;
                }
            }
        }
        return false;
    }

    public class EHDMetaDataException extends Exception
    {
        EHDMetaDataException(String s)
        {
            super(s);
        }
    }
}
