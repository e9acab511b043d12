package com.taltalix;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Manages list of verification codes shown on the <I>Verification Codes</I>
 * dialog.
 */
public class Verificationcodes
{
    private static final String DELIMITER = "|";

    /**
     * Marc type characters. An entry of type ALL matches every requested type, and MARC21 is a
     * single space.
     */
    private static final char ALL = '*';
    private static final char MARC21 = ' ';
    private static final char UNIMARC = 'u';
    private static final char CHIMARC = 'c';

    /**
     * Built on first use and never reloaded.
     */
    private static Verificationcodes INSTANCE;

    /**
     * List of entries from parameter file.
     */
    private List m_entryList;

    /**
     * Map of entries keyed by marc type.
     */
    private Map m_entries = new Hashtable();


    /**
     * Loads the list of available verification codes.  Each line holds
     * code, marc type and description.
     */
    private Verificationcodes()
    {
        // Each line holds code, marc type and description, separated by '|'.
        List file = milstdprotocol.getVerificationcodes();
        m_entryList = new Vector(file.size());
        int cnt = file.size();
        for (int i = 0; i < cnt; ++i)
        {
            String line = (String)file.get(i);
            StringTokenizer tokens = new StringTokenizer(line, DELIMITER);
            // StringTokenizer skips empty fields, so a line with an empty field has fewer than
            // three tokens and is dropped, as is any line with more than three. A space is not a
            // delimiter, so "a| |Text" gives code "a" and type ' '.
            if (tokens.countTokens() == 3)
            {
                String sCode = tokens.nextToken();

                // if no marc type at all entered, then default to all
                String sMarctype = tokens.nextToken();
                // Only the first character of the type field is used.
                char marctype = (sMarctype != null && sMarctype.length() > 0) ?
                 sMarctype.charAt(0) : ALL;

                String sDesc = tokens.nextToken();

                m_entryList.add(new Entry(marctype, sCode, sDesc));
            }
        }
    }


    /**
     * Class is a singleton.
     *
     * @return Instance of verification codes class.
     */
    public static synchronized Verificationcodes getInstance()
    {
        // Synchronized so that two callers cannot build two instances.
        if (INSTANCE == null)
            INSTANCE = new Verificationcodes();
        return INSTANCE;
    }


    /**
     * Returns specific entries, based on cMarcType.
     *
     * @param cMarcType Marc type to match; entries whose marc type is ALL
     * always match.
     *
     * @return Entries corresponding to specified marc type.
     */
    public Vector getEntries(char cMarcType)
    {
        String sMarctype = String.valueOf(cMarcType);
        // Results are cached per marc type after the first scan.
        Vector entries = (Vector)m_entries.get(sMarctype);
        if (entries == null)
        {
            entries = new Vector();

            // locate all entries for specified marc type
            int cnt = m_entryList.size();
            for (int i = 0; i < cnt; ++i)
            {
                Entry entry = (Entry)m_entryList.get(i);
                if (entry.matches(cMarcType))
                    entries.add(entry);
            }

            // cache the vector of entries for this marc type
            m_entries.put(sMarctype, entries);
        }
        // The cached Vector itself is returned, so any change a caller makes to it shows up in
        // later calls for the same marc type.
        return entries;
    }


    /**
     * Retains each entry in the verification codes file.
     *
     */
    public static class Entry
    {
        private char im_cMarctype;
        private String im_sCode;
        private String im_sDesc;

        /**
         * Constructor.
         *
         * @param marctype Corresponds to Attrib[1]
         * @param code Corresponds to Attrib[0]
         * @param desc Corresponds to Attrib[2]
         */
        private Entry(char marctype, String code, String desc)
        {
            im_cMarctype = marctype;
            im_sCode = code;
            im_sDesc = desc;
        }


        /**
         * Get marc type.
         *
         * @return marctype Corresponds to Attrib[1]
         */
        public char getMarctype()
        {
            return im_cMarctype;
        }


        /**
         * Get code.
         *
         * @return code Corresponds to Attrib[0]
         */
        public String getCode()
        {
            return im_sCode;
        }


        /**
         * Get description.
         *
         * @return desc Corresponds to Attrib[2]
         */
        public String getDesc()
        {
            return im_sDesc;
        }


        /**
         * Determines if entry matches passed-in marc type.
         *
         * @param marctype Marc type to match.
         *
         * @return true if entry's marc type is the same as passed-in marc
         * type or entry's marc type is ALL, else false.
         */
        public boolean matches(char marctype)
        {
            // ALL on the entry side matches any argument. ALL passed as the argument matches only
            // entries of type ALL.
            return (im_cMarctype == ALL || im_cMarctype == marctype);
        }


        /**
         * @return A string representation of this verification codes entry.
         */
        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append(getCode());
            // Code and description are separated by three spaces.
            buf.append("   ");
            buf.append(getDesc());
            return buf.toString();
        }
    }

}
