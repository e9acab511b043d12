/*
 * Holds the data for one issue of a shipment: its SICI, transaction type, media, optional link and
 * link type, copy count, and per-copy barcodes and copy ids. EPS.buildEPSIssues creates an empty
 * instance and fills it through the setters while reading each EPS_ISSUE element, then stores it
 * in the EPS's issue list. toServerString turns the filled issue into one pipe-delimited record,
 * which EPS.dump prints.
 */
package com.taltalix;

/**
 * Supporting class for the EPS class
 * Encapsulates a single issue of an EPS
 *
 */
public class EPSIssue
{
    /**
     * EPS.buildEPSIssues rejects any non-null transaction type other than TRANSACTION_CHECKIN.
     */
    public static final String TRANSACTION_CHECKIN = "CHECKIN";
    public static final String TRANSACTION_WITHDRAW = "WITHDRAW";

    /**
     * These match the tag names EPS compares against the first element under MEDIA, and they are
     * what EPS.getMedia returns.
     */
    public static final String MEDIA_ELECTRONIC = "ELECTRONIC";
    public static final String MEDIA_PRINT = "PRINT";


    public static final String LINK_TYPE_CONTENTS = "CONTENTS";
    public static final String LINK_TYPE_TOC = "TOC";
    public static final String LINK_TYPE_DOI = "DOI";
    public static final String LINK_TYPE_OPENURL = "OPENURL";
    /**
     * Separates the fields written by toServerString.
     */
    public static final String DELIMITER = "|";

    private String m_sSICI;
    private String m_sTransactionType;
    private String m_sMedia;
    private String m_sLink;
    private String m_sLinkType;
    private int m_nNumCopies;
    /**
     * Both arrays stay null until a setter is called; EPS fills them ordered by COPY_NUM, so index
     * i holds copy i+1.
     */
    private String [] m_BarCodes = null;
    private String [] m_CopyIds = null;


    public EPSIssue()
    {
    }

    public EPSIssue(String sSici)
    {
        // Every field other than the SICI is left null, and the copy count is 0.
        this(sSici, null, null, null,null, 0);
    }

    public EPSIssue(String sSici,
                    String sTrans, 
                    String sMedia,
                    String sLink,
                    String sLinkType,
                    int nCopies)
    {
        m_sSICI = sSici;
        m_sTransactionType = sTrans;
        m_sMedia = sMedia;
        m_sLink = sLink;
        m_sLinkType = sLinkType;
        m_nNumCopies = nCopies;
    }
 
    public void setSici(String sSici)
    {
        m_sSICI = sSici;
    }

    public void setTransactionType(String sTrans)
    {
        m_sTransactionType = sTrans;
    }

    public void setMedia(String sMedia)
    {
        m_sMedia = sMedia;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show up here.
     */
    public void setBarCodes(String[] sBarCodes)
    {
        m_BarCodes = sBarCodes;
    }

    public void setCopyIds(String[] sCopyIds)
    {
        m_CopyIds = sCopyIds;
    }

    public int getNumberOfBarCodes()
    {
        return ((m_BarCodes == null) ? 0 : m_BarCodes.length);
    }

    public void setLink(String sLink)
    {
        m_sLink = sLink;
    }

    public void setLinkType(String sLinkType)
    {
        m_sLinkType = sLinkType;
    }

    public void setNumCopies(int numCopies)
    {
        m_nNumCopies = numCopies;
    }

    public String getSici()
    {
        return m_sSICI;
    }

    public String getTransactionType()
    {
        return m_sTransactionType;
    }

    public String getMedia()
    {
        return m_sMedia;
    }

    public String getLink()
    {
        return m_sLink;
    }

    public String getLinkType()
    {
        return m_sLinkType;
    }

    public int getNumCopies()
    {
        return m_nNumCopies;
    }

    public String[] getBarCodes()
    {
        return m_BarCodes;
    }

    public String getBarCodeString()
    {
        if (m_BarCodes == null || m_BarCodes.length < 1)
        {
            return "";
        }

        StringBuffer buffer = new StringBuffer(128);
        // i is declared outside the loop so that, once the loop ends, it points at the last
        // element, which is appended without a trailing comma; for ["A","B","C"] this gives
        // "A,B,C", and for one element the loop is skipped and i stays 0.
        int i;
        for (i=0; i<m_BarCodes.length-1; i++)
        {
            buffer.append(m_BarCodes[i]);
            buffer.append(',');
        }

        buffer.append(m_BarCodes[i]);
        return buffer.toString();
    }

    public String[] getCopyIds()
    {
        return m_CopyIds;
    }
    /**
     * Returns the copy ids joined by commas with no trailing comma, or an empty string when none
     * were set.
     */
    public String getCopyIdString()
    {
        if (m_CopyIds == null || m_CopyIds.length == 0)
        {
            return "";
        }

        StringBuffer buffer = new StringBuffer(128);
        for (int i=0; i<m_CopyIds.length; i++)
        {
            buffer.append(m_CopyIds[i]);

            if (i < m_CopyIds.length-1)
            {
                buffer.append(',');
            }
        }

        return buffer.toString();
    }


    /**
     * Build the delimited representation of this issue.
     */
    public String toServerString()
    {
        // The fields are written in this order: SICI, transaction, media, link, link type,
        // barcodes, copies, copies, '0', 'n', "true", copy ids. A null link or link type is
        // written as an empty string, while a null SICI, transaction or media is appended by
        // StringBuffer as the text "null".
        StringBuffer sBuffer = new StringBuffer(256);
        sBuffer = sBuffer.append(m_sSICI);
        sBuffer.append(DELIMITER);
        sBuffer.append(m_sTransactionType);
        sBuffer.append(DELIMITER);
        sBuffer.append(m_sMedia);
        sBuffer.append(DELIMITER);
        sBuffer.append((m_sLink == null ?  "" : m_sLink));
        sBuffer.append(DELIMITER);
        sBuffer.append((m_sLinkType == null ?  "" : m_sLinkType));
        sBuffer.append(DELIMITER);
        sBuffer.append(getBarCodeString());
        sBuffer.append(DELIMITER);
        sBuffer.append(m_nNumCopies);
        sBuffer.append(DELIMITER);
        // The copy count is written a second time, so for 5 copies with no barcodes the tail is
        // "||5|5|0|n|true|".
        sBuffer.append(m_nNumCopies);
        sBuffer.append(DELIMITER);
        sBuffer.append('0');
        sBuffer.append(DELIMITER);
        sBuffer.append('n');
        sBuffer.append(DELIMITER);
        sBuffer.append("true");
        sBuffer.append(DELIMITER);
        sBuffer.append(getCopyIdString());

        return sBuffer.toString();
    }

    public void dump()
    {
        System.out.println("SICI              " + m_sSICI);
        System.out.println("TRANS             " + m_sTransactionType);
        System.out.println("Media             " + m_sMedia );
	System.out.println("Link              " + m_sLink );
	System.out.println("LinkType          " + m_sLinkType );
	System.out.println("Num Copies        " + m_nNumCopies );

        // Copy ids are not printed here; only the barcodes follow the scalar fields.
        if (m_BarCodes != null)
        {
            for (int i=0; i< m_BarCodes.length; i++)
            {
                System.out.println("BarCode              " + m_BarCodes[i]);
            }
        }
    }
        
}
