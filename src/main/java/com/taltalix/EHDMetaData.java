/*
 * Holds the column names of a pipe-separated metadata line together with its provider name, and
 * decides which user-defined columns to drop. A metadata line is split on "|", its first token
 * gives the provider and the rest become the column list. Columns that CoverageColumn does not
 * recognise count as user-defined: the first four are kept and any later ones are recorded as
 * ignored positions and stripped from both the column list and data lines. The provider field
 * position and the caret flag are static, so every instance shares them, and the line constructor
 * checks against a position set earlier by the list constructor or setProviderFieldIndex.
 */
package com.taltalix;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * A class used to store e-holdings metadata.
 */

public class EHDMetaData
{
		public static final String VERSION = 
			"320@(#) EHDMetaData.java 320.1@(#) 12/2/05 17:41:40";

    //--- Error stuff
    //
    public static class EHDMetaDataException extends Exception
    {
        private final EHDMetaData owner;

        /**
         * Package-private, so only code in this package can raise it; the owner instance is kept
         * with the message.
         */
        EHDMetaDataException(EHDMetaData owner, String message)
        {
            super(message);
            this.owner = owner;
        }
    }

    //--- Constants
    //
    public static final String PROVIDER = "PROVIDER";
    public static final String UBER_META_DATA = "UBER_META_DATA";
    public static final String DEFAULT_META_DATA = "DEFAULT_META_DATA"; // provider for default buckets 
    

    //--- Vars
    //
    // Set (unique column names) and List
    private Set m_sData;
		/**
		 * Shared by all instances: set by the list constructor or setProviderFieldIndex, and read
		 * by the line constructor, getProviderField and removeIgnoredTokens; -1 means no position
		 * is known.
		 */
		private static int m_nProviderFieldIndex = -1;
    private static boolean m_bCaretExists = false; 

    private String m_sProvider;

    private List m_vData;
    /**
     * Ascending positions of columns dropped by doSetup, or null when nothing was dropped.
     */
    private int[] m_nIgnoredIndex;

    /**
     * Creates a new, empty, object.
     */
    public EHDMetaData()
    {
        // Starts with the UBER_META_DATA provider and no column list; addData builds the list from
        // the set.
        m_sProvider = UBER_META_DATA;
        m_sData = new LinkedHashSet(); // preserve order but unique
    }


    /**
     * Creates a new object from the provided <code>sLine</code>
     * parameter.
     *
     * @param sLine Meta-data line.
     */
    public EHDMetaData(String sLine) throws EHDMetaDataException
    {
        if (sLine == null)
            throw new EHDMetaDataException(this, "line is null");
				List vData = new Vector();
				String sProvider = parseLine(sLine, vData);
				doSetup(sProvider, vData);
                
        // The PROVIDER column must sit where the shared index says; if no index has been set (-1),
        // a line containing PROVIDER is rejected.
        if (m_vData.indexOf(PROVIDER) != m_nProviderFieldIndex)
            throw new EHDMetaDataException(this, "PROVIDER field in wrong location");

        m_vData.remove(PROVIDER);
    }


    /**
     * Creates a new object from the provided <code>sProvider</code>
     * and <code>vData</code> parameters.
     *
     * @param sProvider E-holdings provider name.
     * @param vData Data
     */
    public EHDMetaData(String sProvider, List vData)
    {
        // null meta-data for default
        if (vData == null) {
            m_sData = new LinkedHashSet(); // preserve order but unique
            return;
        }

        doSetup(sProvider, vData);
		// Recorded after ignored columns are removed, so the index refers to the trimmed list, and
		// it replaces the value every other instance sees.
		m_nProviderFieldIndex = m_vData.indexOf(PROVIDER);
		m_vData.remove(PROVIDER);
    }

	/**
	 * m_nIgnoredIndex is set before removeIgnoredColumns runs because that method reads it. When
	 * nothing is dropped, the caller's list itself becomes m_vData, so later changes to either are
	 * shared.
	 */
	private void doSetup(String sProvider, List vData)
	{
		
        if (exceedsUserDefinedFieldsLimit(vData)) {
            m_nIgnoredIndex = getIgnoredIndices(vData);
            m_vData = removeIgnoredColumns(vData);
        }else {
						m_nIgnoredIndex = null;
            m_vData = vData;
			}

        m_sProvider = sProvider;          	   
	}

    /** 
      * Parses the line into a List and returns the Provider name
      *
      */ 
    private static String parseLine(String sMetaData, List vMetaData)
    {
        // Adjacent delimiters give no empty token, so "A||B" yields two tokens.
        StringTokenizer st = new StringTokenizer(sMetaData, "|");
        if (st.countTokens() < 1) return null;

        String sProvider = null;
        int i = 0;
        String sNextToken;
        while (st.hasMoreTokens()) {
            sNextToken = st.nextToken();
            sNextToken = sNextToken.trim();
            // The first token loses its leading character to become the provider, e.g.
            // "#Acme|Title|StartDate" gives provider "Acme" and columns [Title, START_DATE's
            // display text].
            if (i == 0)
                sProvider = sNextToken.substring(1);
            else {
                // Apply the actual coverage field value when
                // StartDate/EndDate is found as meta data.
                if (sNextToken.equalsIgnoreCase(CoverageColumn.START_DATE.toString()))
                    sNextToken = CoverageColumn.START_DATE.getDisplay();
                else if (sNextToken.equalsIgnoreCase(CoverageColumn.END_DATE.toString()))
                    sNextToken = CoverageColumn.END_DATE.getDisplay();
                vMetaData.add(sNextToken);
            }
            i++;
        }
        return sProvider;
    } 

    /**
     * The set drops duplicates and keeps first-insertion order, and m_vData is then rebuilt from
     * it, replacing the earlier list. The other constructors leave m_sData unset, so it is then
     * made from m_vData first.
     */
    public void addData(EHDMetaData metaData)
    {
        if (m_sData == null) m_sData = new LinkedHashSet(m_vData);
        for (int i=0;i<metaData.size();i++)
            m_sData.add(metaData.get(i));
        m_vData = new Vector(m_sData);
    }

    /**
     * A null name is ignored, and a name already present adds nothing.
     */
    public void addData(String in)
    {
        if (in == null) return;
        if (m_sData == null) m_sData = new LinkedHashSet(m_vData);
        m_sData.add(in);
        m_vData = new Vector(m_sData);
    }

    public int size()
    {
			return m_vData.size();
    }

    public String get(int i) 
    {
			return (String)m_vData.get(i);
    }
    
    public int indexOf(String s) 
    {
			return m_vData.indexOf(s);
    }

    public List getData()
    {
        return m_vData;
    }

    public String getProvider()
    {
			return m_sProvider;
    }
    
    public void setProviderFieldIndex(int i)
    {
		m_nProviderFieldIndex = i;
    }
    
    public int getProviderFieldIndex()
    {
		return m_nProviderFieldIndex;
    }

    public static boolean getCaretExists(){
        return m_bCaretExists;
    }

    public static void setCaretExists(boolean bCaretExists) {
        m_bCaretExists = bCaretExists;
    }
    /**
     * Counts raw tokens of the line; returns null when the shared index is -1 or past the last
     * token.
     */
    public static String getProviderField(String line){
        StringTokenizer st = new StringTokenizer(line, "|");
        int i = 0;
        while (st.hasMoreTokens()) {
            if (i == m_nProviderFieldIndex) {
                String providerField = st.nextToken();
                return providerField;
            }
            st.nextToken();
            i++;
        }
        return null;

    }

    /**
     * Walks positions with i while j points at the next ignored position, relying on ascending
     * order; with ignored [5,7], items 5 and 7 are skipped and the rest are copied in order.
     */
    public List removeIgnoredColumns(List vColumns)
    {
        if (m_nIgnoredIndex == null) return vColumns; // Not going to copy.
        Vector vOut = new Vector();
        ListIterator iter = vColumns.listIterator();
        int i=0;
        for (int j=0; iter.hasNext();) {
            String s = (String)iter.next();
            if (j < m_nIgnoredIndex.length && 
                i == m_nIgnoredIndex[j])
                j++;
            else
                vOut.add(s);
            
            i++;
        }
        return vOut;
    }

    /**
     * Drops the token at each ignored position and also the token at the shared provider position,
     * then rejoins the survivors with "|". If every token is dropped the result is an empty
     * string.
     */
    public String removeIgnoredTokens(String sLine)
    {
        if (sLine == null) return sLine;
        StringBuffer sOut  = new StringBuffer();
        StringTokenizer tok = new StringTokenizer(sLine, "|");
        int i=0;
        for (int j=0; tok.hasMoreTokens();){
            String sToken = tok.nextToken();
            if (m_nIgnoredIndex != null && 
                j < m_nIgnoredIndex.length && 
                m_nIgnoredIndex[j] == i)
                j++;
            else if (i != m_nProviderFieldIndex) {
                if (sOut.length() > 0)
                    sOut.append("|");
                sOut.append(sToken);
            }
            i++;
        }
        return sOut.toString();
    }

    // Indices of user-defined columns beyond the first four
    private int [] getIgnoredIndices(List vColumns)
    {
        int [] vIgnoredIndices = null;
        boolean bUser1Taken = false;
        boolean bUser2Taken = false;                                                                                                                                           
        boolean bUser3Taken = false;                                                                                                                                           
        boolean bUser4Taken = false;
        int nColumnsCount = vColumns.size();
        List vIgnored = new ArrayList();        
        for (int i=0; i<nColumnsCount; i++) {
            String sColumn = (String)vColumns.get(i);
            // A null lookup marks the column as user-defined; recognised coverage columns never
            // count toward the limit.
            if (CoverageColumn.getColumn(sColumn,true) == null) {
                if (!bUser1Taken)
                    bUser1Taken  = true;
                else if (!bUser2Taken) 
                    bUser2Taken  = true;
                else if (!bUser3Taken) 
                    bUser3Taken = true;
                else if (!bUser4Taken) 
                    bUser4Taken = true;
                else {
                    vIgnored.add(new Integer(i)); // save location so we can remove 
                }
            }
        }
        if (vIgnored.size() <= 0) return null;

        vIgnoredIndices = new int[vIgnored.size()];  
        ListIterator iter = vIgnored.listIterator();
        for (int i=0; iter.hasNext();){
            Integer ignoredIndex = (Integer)iter.next();
                    
                vIgnoredIndices[i] = ignoredIndex.intValue();
                
            i++;
        }
        return vIgnoredIndices;        
    }

    public static boolean exceedsUserDefinedFieldsLimit(String sMetaDataLine){
        List vMetaData = new Vector();
        parseLine(sMetaDataLine, vMetaData);
        // A line with no column tokens also returns true, so it is treated as over the limit.
        if (vMetaData != null && vMetaData.size() == 0) return true; // no meta-data fields returns true 
        return exceedsUserDefinedFieldsLimit(vMetaData);
    }

    /**
     * Returns true as soon as a fifth unrecognised column is seen, without scanning the rest.
     */
    public static boolean exceedsUserDefinedFieldsLimit(List vColumns)
    {
        boolean bUser1Taken = false;
        boolean bUser2Taken = false;
        boolean bUser3Taken = false;
        boolean bUser4Taken = false;
        int nColumnsCount = vColumns.size();
        for (int i=0; i<nColumnsCount; i++) {
            String sColumn = (String)vColumns.get(i);
            if (CoverageColumn.getColumn(sColumn,true) == null) {
                if (!bUser1Taken)
                    bUser1Taken  = true;
                else if (!bUser2Taken) 
                    bUser2Taken  = true;
                else if (!bUser3Taken) 
                    bUser3Taken  = true;
                else if (!bUser4Taken) 
                    bUser4Taken  = true;
                else
                    return true; // reached hardcoded limit
            }
        }
        return false;
    }
}
