/*
 * Parses a serial issue identifier, either a SICI string or a numeric barcode, into ISSN,
 * chronology and enumeration, and tests whether it matches a given issue. The constructor trims
 * the input and calls parseSici, which treats the text as SICI when it holds both ')' and ';' and
 * otherwise hands it to parseBarCode. Barcode chronology is decoded by barCodeChron using
 * CHRON_DESC and also kept as separate year, month and day strings, possibly ranges such as
 * "1997/1998". rightIssue picks the comparison by m_bBarCode: SICI issues match on year and
 * enumeration text, barcode issues on numeric year, month and day ranges read by parseRange.
 */
package com.taltalix;

import com.taltalix.util.iiitok;

class milsici
{
    private String m_sSici;

    // SICI elements
    //   Example SICI string with SICI elements denoted by one-letter type abbreviations
    //     1        2   3     4    5       6
    // S 0002-7146(19821016)29:8853/re;1-Z
    private int    m_nCsi;		// 1 CSI number
    private char   m_cCheck;	// 2 Check character
   	private String m_sIssn;		// 3 Serial Order Number (ISSN)
   	private String m_sChron;	// 4
   	private String m_sEnum;		// 4
   	private String m_sLocation; // 5 location
   	private String m_sTitle;	// 6 Serial Title
    private String m_sMfi;		// 6 Journal Part Indicator
    private int    m_nDpi;		// 6 Document Packaging Indicator
    private int    m_nStdVer;	// 6
    private String m_sLocalId;	// 6
    // BARCODE fields
    private String m_sYear;
    /**
     * These barcode values are set only by barCodeChron; they stay null when no chronology was
     * decoded, and parseRange reads null as 0.
     */
    private String m_sMonth;
    private String m_sDay;
    /**
     * Set only by parseBarCode; it makes rightIssue compare year, month and day ranges instead of
     * year and enumeration text.
     */
    private boolean m_bBarCode;


    /**
     * Trimming happens before parsing, so surrounding spaces never reach the ISSN or check
     * character.
     */
    public milsici(String sici)
    {
        m_sSici = new String(sici.trim());
        parseSici();
    }

    /**
     * Takes the first 8 characters as the ISSN with a dash inserted, and characters 8 to 10 as the
     * chronology descriptor. For "12345678903" followed by "19975", the ISSN is "1234-5678" and
     * descriptor 903 selects row 3.
     */
    private void parseBarCode()
    {
        m_bBarCode = true;
        int len = m_sSici.length();
        if(len >= 8)
        {
            m_sIssn = m_sSici.substring(0, 4) + "-" + m_sSici.substring(4, 8);
            if(len >= 11)
            {
                // Only handle chronology descriptors starting with 9
                if(m_sSici.charAt(8) == '9')
                {
                    // Descriptors not starting with '9' leave m_sChron as the empty string set by
                    // parseSici.
                    m_sChron = barCodeChron(descIndex(m_sSici.substring(8, 11)));
                }
            }
        }
        // Every barcode parse dumps its fields to standard output.
        prt();
    }

    /**
     * For "0364-9605(199102)21:5/6<539-51>1.0.TX;2-7" this yields ISSN "0364-9605", chron
     * "199102", standard version 2, CSI 1, enum "21:5/6" and check character '7'.
     */
    private void parseSici()
    {
        // Use this generic code to parse on ( and ; delimiters
        int ind1 = m_sSici.indexOf(")");
        int ind2 = m_sSici.indexOf(";");
        // We do have an ISSN and delim
        if((ind1 >= 0) && (ind2 >= 0))
        {
            // seg1 runs up to ')' and seg2 lies between ')' and ';'; the ISSN is seg1's first 9
            // characters, so seg1 must hold at least 9 or substring throws.
            String seg1 = m_sSici.substring(0, ind1).trim();
            String seg2 = m_sSici.substring(ind1 + 1, ind2).trim();
            m_sSici.substring(ind2 + 1).trim();
            m_sLocalId = "";

            // The check character is the last character of the trimmed string; the standard
            // version parsed next is the text between ';' and the last '-', and a non-numeric
            // value there throws NumberFormatException.
            m_cCheck = m_sSici.charAt(m_sSici.length() - 1);
            // SICI: 0364- 9605(199102)21 :5/6<539-51>1.0.TX;2-7 <= Sample w/o the < ... >
            // 0-5 first four digits of ISSN
            // 5   dash
            // 6-9 second four digits of ISSN
            // 9   open paren '('
            // 10  'Chron' = Volume Year
            m_sIssn = seg1.substring(0, 9);
            // 14 'Chron' = Volume date
            m_sChron = seg1.substring(seg1.indexOf("(") + 1);
            // Standard version: the digits between ';' and the last '-'
            m_nStdVer = Integer.parseInt(m_sSici.substring(ind2 + 1, m_sSici.lastIndexOf("-")));
            // Standard 1: CSI is 1
            // Standard 2: CSI is the digit before the first '.'
            if(m_nStdVer == 1)
            {
                // Version 1 keeps all of seg2 as enum; a version other than 1 or 2 leaves CSI at 0
                // and enum unset.
                m_nCsi=1;
                m_sEnum = seg2.substring(0, seg2.length());
            }
            else if(m_nStdVer==2)
            {
                ind1 = seg2.indexOf(".");
                // CSI is the single digit just before the first '.' in seg2, and enum is seg2 up
                // to '<'; both '.' and '<' must be present.
                m_nCsi = Integer.parseInt(seg2.substring(ind1-1, ind1));
                ind2 = seg2.indexOf("<");
                m_sEnum = seg2.substring(0, ind2);
            }
        }
        else
        {
            // These empty values are what a barcode keeps when it is too short for an ISSN or
            // chronology.
            m_sIssn = "";
            m_sEnum = "";
            m_sChron = "";
            // No SICI delimiters: parse as a barcode
            parseBarCode();
        }
    }

    public void prt()
    {
        System.out.println("-------------------------");
        System.out.println(" ");
        System.out.println("SICI string: " + m_sSici);
        System.out.println("ISSN: " + m_sIssn);
        System.out.println("Chron: " + m_sChron);
        System.out.println("Enum: " + m_sEnum);
        System.out.println("CSI #: " + m_nCsi);
        System.out.println("StdVer and CheckDigit: " + m_nStdVer + " " + m_cCheck);
    }

    /**
     * Keeps the first four characters of each '/'-separated chron token of at least four
     * characters: "199102" gives "1991" and "19975/19981" gives "1997/1998". Shorter tokens are
     * dropped.
     */
    public String getYear()
    {
        String str = getChron();
        String str2 = "";
        iiitok tok = new iiitok(str, "/");
        while(tok.hasMoreTokens())
        {
            String s = tok.nextToken();
            if(s.length() >= 4)
            {
                s = s.substring(0, 4);
                if(str2.length() > 0) str2 += "/";
                str2 += s;
            }
        }
        return(str2);
    }

    public String getMonth()
    {
        return("");
    }

    public String getDay()
    {
        return("");
    }

    /**
     * For barcodes, year, month and day must each match in both their first and second range
     * value; a single value counts as both, so "1997" matches "1997/1997". Without m_bBarCode only
     * year and enumStr are used.
     */
    public boolean rightIssue(String year, String month, String day, String enumStr)
    {
        boolean right = true;
         if(!m_bBarCode)
        {
            right = rightIssue(year, enumStr);
        }
        else
        {
            // myyear = this barcode item's year
            // we have to check the range
            int nMyYr1 = parseRange(m_sYear, 0);
            int nMyYr2 = parseRange(m_sYear, 1);
            int nYr1 = parseRange(year, 0);
            int nYr2 = parseRange(year, 1);

            int nMyMo1 = parseRange(m_sMonth, 0);
            int nMyMo2 = parseRange(m_sMonth, 1);
            int nMo1 = parseRange(month, 0);
            int nMo2 = parseRange(month, 1);

            int nMyDay1 = parseRange(m_sDay, 0);
            int nMyDay2 = parseRange(m_sDay, 1);
            int nDay1 = parseRange(day, 0);
            int nDay2 = parseRange(day, 1);

            // Any non-digit separates range values, so a year passed as "1997-1998" matches a
            // stored "1997/1998".
            if((nMyYr1 != nYr1) || (nMyYr2 != nYr2)) return(false);
            if((nMo1 != nMyMo1) || (nMo2 != nMyMo2)) return(false);

            if((nDay1 != nMyDay1) || (nDay2 != nMyDay2)) return(false);
        }

        return(right);
    }

    /**
     * Both comparisons are exact string matches, so the year must be written as getYear returns
     * it, e.g. "1997/1998" for a range.
     */
    public boolean rightIssue(String year, String enumStr)
    {
        String myYear = getYear();
        if(myYear.compareTo(year) != 0) return(false);

        if(getEnum().compareTo(enumStr) != 0) return(false);

        return(true);
    }

    /**
     * Reads the digit run at the start of s: "12abc" gives 12. Returns 0 for null, for text not
     * starting with a digit, and when Integer.parseInt fails, as on a run too long for an int.
     */
    public static int parseInt(String s)
    {
        if(s == null) return(0);

        int nOff = nextInt(s);
        if(nOff != 0) return(0);

        int nInt = 0;
        try
        {
            nOff = nextChar(s);
            if(nOff < 0) nInt = Integer.parseInt(s);
            else nInt = Integer.parseInt(s.substring(0, nOff));
        }
        catch(NumberFormatException n) { nInt = 0; }

        return(nInt);
    }

    /**
     * Returns the number at position nCount among digit runs separated by non-digits. For
     * "1997/1998", nCount 1 skips "1997" and "/" and returns 1998. When s has too few runs the
     * result falls back to parseInt(s), so "1997" gives 1997 for any nCount; null or digit-free
     * text gives 0.
     */
    public static int parseRange(String s, int nCount)
    {
        if(s == null) return(0);
        String sTmp = s;
        int nOff = 0;
        int i = 0;
        while(true)
        {
            nOff = nextInt(sTmp);
            if(nOff < 0) break;
            sTmp = sTmp.substring(nOff);

            if(nCount == i) return(parseInt(sTmp));

            nOff = nextChar(sTmp);
            if(nOff < 0) break;
            sTmp = sTmp.substring(nOff);
            ++i;
        }

        return(parseInt(s));
    }

    /**
     * Index of the first ASCII digit in s, or -1 if none.
     */
    private static int nextInt(String s)
    {
        int len = s.length();
        for(int i = 0; i < len; ++i)
           if(isdigit(s.charAt(i))) return(i);

        return(-1);
    }

    /**
     * Index of the first character that is not an ASCII digit, or -1 if s is all digits or empty.
     */
    private static int nextChar(String s)
    {
        int len = s.length();
        for(int i = 0; i < len; ++i)
         {
            if(!isdigit(s.charAt(i))) return(i);
         }

         return(-1);
    }

    /**
     * Only '0' through '9' count; other Unicode digits do not.
     */
    private static boolean isdigit(char c)
    {
        if((int)c < (int)'0') return(false);
        if((int)c > (int)'9') return(false);

        return(true);
    }

    public String getIssn()
    {
        return(m_sIssn);
    }

    public String getEnum()
    {
        return(m_sEnum);
    }

    public String getChron()
    {
        return(m_sChron);
    }

    public void prepareForGc()
    {

    }

   /**
    * Maps a descriptor to a CHRON_DESC row. "903" gives row 3, and values from 950 up drop 50 first,
    * so "953" also gives row 3.
    */
   private int descIndex(String sDesc)
   {
        // Integer.parseInt throws on a non-numeric descriptor; the result indexes CHRON_DESC,
        // whose rows cover 900 through 949.
        int nDesc = Integer.parseInt(sDesc);
        if(nDesc >= 950) nDesc -= 50;

        return(nDesc - 900);
   }

   /**
    * Each CHRON_DESC value packs digit counts: hundreds for year, tens for month, units for day.
    * The first value's fields, then the second's, are cut in order from the text after position
    * 11. For descriptor 904 {410, 10} and "199756": year "1997", month "5", then month "6", giving
    * m_sYear "1997", m_sMonth "5/6" and chron "19975/6". The text must be long enough for the
    * counts or substring throws.
    */
   private String barCodeChron(int nInd)
   {
        // pick up the chron
        String str = m_sSici.substring(11);

        int nMag1 = CHRON_DESC[nInd][0];
        int nMag2 = CHRON_DESC[nInd][1];

        // first up - y m d
        int nYrInd1 = (nMag1 / 100);
        String sYr1 = "";
        String sMo1 = "";
        String sDay1 = "";
        if(nYrInd1 > 0)
        {
            sYr1 = str.substring(0, nYrInd1);
            str = str.substring(nYrInd1);
        }
        int nMoInd1 = (nMag1 - (nYrInd1 * 100)) / 10;
        if(nMoInd1 > 0)
        {
            sMo1 = str.substring(0, nMoInd1);
            str = str.substring(nMoInd1);
        }
        int nDayInd1 = nMag1 - (nYrInd1 * 100) - (nMoInd1 * 10);
        if(nDayInd1 > 0)
        {
            sDay1 = str.substring(0, nDayInd1);
            str = str.substring(nDayInd1);
        }

        // second group - y m d
        String sYr2 = "";
        String sMo2 = "";
        String sDay2 = "";
        int nYrInd2 = (nMag2 / 100);
        if(nYrInd2 > 0)
        {
            sYr2 = str.substring(0, nYrInd2);
            str = str.substring(nYrInd2);
        }
        int nMoInd2 = (nMag2 - (nYrInd2 * 100)) / 10;
        if(nMoInd2 > 0)
        {
            sMo2 = str.substring(0, nMoInd2);
            str = str.substring(nMoInd2);
        }
        int nDayInd2 = nMag2 - (nYrInd2 * 100) - (nMoInd2 * 10);
        if(nDayInd2 > 0)
        {
            sDay2 = str.substring(0, nDayInd2);
        }

        // Year
        if(sYr2.length() > 0) m_sYear = sYr1 + "/" + sYr2;
        else m_sYear = sYr1;
        // Month
        if(sMo2.length() > 0) m_sMonth = sMo1 + "/" + sMo2;
        else m_sMonth = sMo1;
        // Day
        if(sDay2.length() > 0) m_sDay = sDay1 + "/" + sDay2;
        else m_sDay = sDay1;

        // A '/' joins the two groups only when the second is non-empty; year, month and day are
        // joined the same way above.
        String sChron1 = sYr1 + sMo1 + sDay1;
        String sChron2 = sYr2 + sMo2 + sDay2;
        if(sChron2.length() > 0) sChron1 = sChron1 + "/" + sChron2;
        return(sChron1);
   }

   /**
    * One row per descriptor from 900 to 949; a zero value means that group is absent, and {411,
    * 12} means 4 year, 1 month and 1 day digits, then 1 month and 2 day digits.
    */
   private static int[][] CHRON_DESC =
	{
       {    0,    0 }, // 900
       {  400,    0 }, // 901
	   {  400,  400 }, // 902

	   {  410,    0 }, // 903
	   {  410,   10 }, // 904
	   {  410,   20 }, // 905
	   {  410,  410 }, // 906
	   {  410,  420 }, // 907

	   {  411,    0 }, // 908
	   {  411,    1 }, // 909
	   {  411,    2 }, // 910
	   {  411,   11 }, // 911
	   {  411,   12 }, // 912
	   {  411,   21 }, // 913
	   {  411,   22 }, // 914
	   {  411,  411 }, // 915
	   {  411,  412 }, // 916
	   {  411,  421 }, // 917
	   {  411,  422 }, // 918

	   {  412,    0 }, // 919
	   {  412,    2 }, // 920
	   {  412,   11 }, // 921
	   {  412,   12 }, // 922
	   {  412,   21 }, // 923
	   {  412,   22 }, // 924
	   {  412,  411 }, // 925
	   {  412,  412 }, // 926
	   {  412,  421 }, // 927
	   {  412,  422 }, // 928

	   {  420,    0 }, // 929
	   {  420,   20 }, // 930
	   {  420,  410 }, // 931
	   {  420,  420 }, // 932

   	   {  421,    0 }, // 933
	   {  421,    1 }, // 934
	   {  421,    2 }, // 935
	   {  421,   21 }, // 936
	   {  421,   22 }, // 937
	   {  421,  411 }, // 938
	   {  421,  412 }, // 939
	   {  421,  421 }, // 940
	   {  421,  422 }, // 941

   	   {  422,    0 }, // 942
	   {  422,    2 }, // 943
	   {  422,   21 }, // 944
	   {  422,   22 }, // 945
	   {  422,  411 }, // 946
	   {  422,  412 }, // 947
	   {  422,  421 }, // 948
	   {  422,  422 }, // 949
	};

}
