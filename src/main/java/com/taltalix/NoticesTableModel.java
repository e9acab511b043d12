package com.taltalix;

import com.taltalix.print.Printer;
import com.taltalix.print_templates.gui.TemplateFamily;
import com.taltalix.util.iiitok;

import java.awt.Container;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/*
 * TableModel that backs the table listing the notices.
 *
 */

class NoticesTableModel extends BasicTableModel
{
    /** Constant: Index of # column. */
    public static final int NUMBER = 0;

    /** Constant: Index of notice # column. */
    public static final int NOTICE_NUM = 1;

    /** Constant: Index of patron name column. */
    public static final int PATRON_NAME = 2;

    /** Constant: Index of title column. */
    public static final int TITLE = 3;

    /** Constant: Index of call # column. */
    public static final int CALL_NUM = 4;

    /** Constant: Index of barcode column. */
    public static final int BARCODE = 5;

    /** Constant: Index of item status column. */
    public static final int ITEM_STATUS = 6;

    /** Constant: Index of the invoice number column. */
    public static final int INVOICE = 7;


    /** Constant: Total number of columns in the table. */
    public static final int MAX_COLUMN = 8;

    /** Constant: Index of invisible item key column. */
    public static final int ITEM_RECID = 8;

    /** Constant: Index of invisible patron key column. */
    public static final int PATRON_RECID = 9;

    /**
     * Maximum number of items per notice.
     *
     */
    private static int m_nMaxItemsPerNotice = 0;


    /**
     * Patron key of last valid notice read.
     */
    private static String m_sLastPrecid = "";

    private static String m_nLastTextNum = "";


    /**
     * Current notice number.
     */
    private static int m_nNoticeNum = 0;

    /**
     * Current count of items for this patron.
     */
    private static int m_nItemCount = 0;

    private static boolean m_bMultMsg         = false;  // at most one message per patron


    /**
     * Number of entries to request at a given time.
     */
    private static int ENTRIES = 50;

    private Hashtable m_NoticesHash = new Hashtable();

    public static milstring m_String = milstring.getInstance();


    protected Vector listeners      = new Vector();
     //to keep track of whether or not the table has been loaded with data
    private boolean m_bLoaded       = false;
    private String m_sSendMethod    = "email";


    /**
     * Type code of overdue messages.
     */
    private final static String TYPE_ODUE   = "o";


    public int load(Container parent, NoticesJob nj,
        TemplateFamily family, Printer printer, String sMinFineAmount)
    {
        m_NoticesHash.clear();

        Hashtable h = milnoticesprotocol.doCompileInit(nj, family, printer,
            sMinFineAmount);

        String sStatus = (String) h.get("status");
        if (sStatus != null && sStatus.compareTo("ok") == 0)
            return 0;

        milmsgbox msgbox = new milmsgbox("$SYSTEM_TYPE Notices", milmsgbox.WARNING_DIALOG);
        String sMessage = (String) h.get("message");
        if (sMessage != null)
            msgbox.addMessage(sMessage);

        msgbox.showDialog(parent);

        return -1;
    }



    /**
     *  tells the TableModel that the table has been loaded.
     */
    public synchronized void setTableLoaded()
    {
        m_bLoaded = true;
    }


    /**
     * Sets the send method (e.g. "email" or "sms").
     *
     * @param sSendMethod sets the send method.
     */
    public void setSendMethod(String sSendMethod)
    {
        m_sSendMethod = sSendMethod;
    }


    /**
     * Sets the maximum number of items allowed per notice.
     *
     * @param nMaxItemsPerNotice allows this many items per notice.
     */
    public synchronized void setMaxItemsPerNotice(int nMaxItemsPerNotice)
    {
        m_nMaxItemsPerNotice = nMaxItemsPerNotice;
    }


    /**
     * Sets whether multiple messages should be allowed per patron.
     *
     * @param bMultMsg
     *            true allows multiple messages per patron; false gives at most
     *            one message per patron.
     */
    public synchronized void setMultMsg(boolean bMultMsg)
    {
        m_bMultMsg = bMultMsg;
    }


    /**
     * Closes the notices protocol and clears the table.
     *
     */
    public void quit()
    {
        milnoticesprotocol.doNoticesClose();

        clear();
    }


    /**
     * Clears the cache of the table.
     *
     */
    public void clear()
    {
        m_NoticesHash.clear();

        m_nMaxItemsPerNotice = 0;
        m_sLastPrecid = "";
        m_nLastTextNum = "";
        m_nNoticeNum = 0;
        m_nItemCount = 0;
        m_bLoaded = false;

        tableChanged();
    }


    /**
     * Clears the cached rows and notice numbering and refreshes the table.
     *
     */
    public void refresh()
    {
        m_NoticesHash.clear();

        m_sLastPrecid = "";
        m_nLastTextNum = "";
        m_nNoticeNum = 0;
        m_nItemCount = 0;

        tableChanged();
    }


    public float getColumnWeight(int nColumn)
    {
        switch (nColumn)
        {
            case NUMBER:
                return .1f;
            case NOTICE_NUM:
                return .1f;
            case PATRON_NAME:
                return .3f;
            case TITLE:
                return .4f;
            case CALL_NUM:
                return .3f;
            case BARCODE:
                return .3f;
            case ITEM_STATUS:
                return .2f;
            case INVOICE:
                return .1f;
            default:
                return 1f;
        }
    }


    /*
     * Assigns a notice number to the row, grouping consecutive rows of the
     * same patron into one notice where allowed.
     */
    private void resolveNoticeNum(NoticesRow noticesRow)
    {
        if ("sms".equals(m_sSendMethod))
        {
            // is this entry a continuation of the previous msg
            boolean bPatron = m_sLastPrecid.equals(noticesRow.getPatronRecid());

            if (!bPatron)
            {
                m_nItemCount = 1;

                // start a new notice
                noticesRow.setNoticeNum(++m_nNoticeNum);

                // remember the patron key
                m_sLastPrecid = noticesRow.getPatronRecid();
            }
            else
                // adds the item to the existing entry
                m_nItemCount++;

        }
        // one notice per item
        else if (m_nMaxItemsPerNotice == 1)
        {
            noticesRow.setNoticeNum(++m_nNoticeNum);
        }

        else
        {
            // is this entry a continuation of the previous msg
            if (noticesRow.getTextnum().length() > 0
                && !noticesRow.getTextnum().equals("0"))
            {
                // true if this entry is for the same patron
                boolean bPatron = m_sLastPrecid.equals(noticesRow
                    .getPatronRecid());

                // true if this is an overdue type message
                boolean bOdueType = noticesRow.getType().equals(TYPE_ODUE);

                // true if this texnum equals the previous one
                boolean bTextnum = m_nLastTextNum.equals(noticesRow.getTextnum());

                // if patron is same and message is alright
                if (bPatron && ((!m_bMultMsg && bOdueType) || bTextnum))
                {
                    // adds the item to the existing entry
                    m_nItemCount++;
                }
                else
                {
                    m_nItemCount = 1;

                    // start a new notice
                    noticesRow.setNoticeNum(++m_nNoticeNum);

                    // remember the patron key
                    m_sLastPrecid = noticesRow.getPatronRecid();
                    m_nLastTextNum = noticesRow.getTextnum();
                }
            }
            else
            {
                // single or fixed message, single item
                noticesRow.setNoticeNum(++m_nNoticeNum);

                m_sLastPrecid = "";
                m_nLastTextNum = noticesRow.getTextnum();
            }

            if (m_nItemCount > m_nMaxItemsPerNotice)
            {
                // reset the count for this entry
                m_nItemCount = 1;

                // start a new entry
                noticesRow.setNoticeNum(++m_nNoticeNum);
            }
        }

        if (noticesRow.getItemRecid().compareTo("i0") == 0)
            noticesRow.setTitle(m_String.getString("Manual Charge"));

    }


    private NoticesRow parseEntry(String sEntry)
    {
        NoticesRow noticesRow = new NoticesRow();

        iiitok tokens = new iiitok(sEntry, "\u0001");

        if (!tokens.hasMoreTokens())
        {
            resolveNoticeNum(noticesRow);
            return noticesRow;
        }

        noticesRow.setId(tokens.nextToken());

        if (!tokens.hasMoreTokens())
        {
            resolveNoticeNum(noticesRow);
            return noticesRow;
        }

        noticesRow.setItemRecid(tokens.nextToken());

        if (!tokens.hasMoreTokens())
        {
            resolveNoticeNum(noticesRow);
            return noticesRow;
        }

        noticesRow.setPatronRecid(tokens.nextToken());

        if (!tokens.hasMoreTokens())
        {
            resolveNoticeNum(noticesRow);
            return noticesRow;
        }

        noticesRow.setType(tokens.nextToken());

        if (!tokens.hasMoreTokens())
        {
            resolveNoticeNum(noticesRow);
            return noticesRow;
        }

        noticesRow.setTextnum(tokens.nextToken());

        if (!tokens.hasMoreTokens())
        {
            resolveNoticeNum(noticesRow);
            return noticesRow;
        }

        noticesRow.setInvoice(tokens.nextToken());

        if (!tokens.hasMoreTokens())
        {
            resolveNoticeNum(noticesRow);
            return noticesRow;
        }

        noticesRow.setPatronName(tokens.nextToken());

        if (!tokens.hasMoreTokens())
        {
            resolveNoticeNum(noticesRow);
            return noticesRow;
        }

        noticesRow.setTitle(tokens.nextToken());

        if (!tokens.hasMoreTokens())
        {
            resolveNoticeNum(noticesRow);
            return noticesRow;
        }

        noticesRow.setCallNumber(tokens.nextToken());

        if (!tokens.hasMoreTokens())
        {
            resolveNoticeNum(noticesRow);
            return noticesRow;
        }

        noticesRow.setBarcode(tokens.nextToken());

        if (!tokens.hasMoreTokens())
        {
            resolveNoticeNum(noticesRow);
            return noticesRow;
        }

        noticesRow.setItemStatus(tokens.nextToken());

        resolveNoticeNum(noticesRow);
        return noticesRow;
    }


    private void getEntries(int nIndex)
    {
        int nStart = (nIndex / ENTRIES) * ENTRIES;
        int nEnd = nStart + ENTRIES;

        Hashtable h = milnoticesprotocol.doQuery(nStart, nEnd, m_sSendMethod);

        String sStatus = (String) h.get("status");
        if (sStatus == null || sStatus.compareTo("ok") != 0)
            return;

        String sTotal = (String) h.get("total");
        m_NoticesHash.put("total", new Integer(sTotal));

        Vector entries = (Vector) h.get("mesgs");
        if (entries == null)
            return;

        for (int i = 0; i < entries.size(); i++)
        {
            NoticesRow noticesRow = parseEntry((String) entries.elementAt(i));

            if (noticesRow != null)
                m_NoticesHash.put(noticesRow.getId(), noticesRow);
        }
    }


    public int getActualRowCount()
    {
        // return 0 rows until the table has been loaded
        if (!m_bLoaded)
            return 0;

        Integer total = (Integer) m_NoticesHash.get("total");
        if (total == null)
        {
            getEntries(0);
            total = (Integer) m_NoticesHash.get("total");
            if (total == null)
                return 0;
        }

        return total.intValue();
    }


    public void tableChanged()
    {
        fireTableDataChanged();
    }


    public Object getActualValueAt(int row, int column)
    {
        NoticesRow noticesRow;

        // return an empty string until the table has been loaded
        if (!m_bLoaded)
            return "";

        noticesRow = (NoticesRow) m_NoticesHash.get("" + row);
        boolean bFetched = false;
        if (noticesRow == null)
        {
            int size = m_NoticesHash.size();

            // must get data from server
            if (size > 1)
            {
                if (row + 1 > size - 1)
                    getEntries(size - 1);

                bFetched = m_NoticesHash.size() > size;

                noticesRow = (NoticesRow) m_NoticesHash.get("" + row);
            }
        }

        // the # column is just the row number
        switch (column)
        {
            case NUMBER:
                return String.valueOf(row + 1);
        }

        if (noticesRow == null)
        {
            if (bFetched)
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    tableChanged();

                }
            });

            return milstring.getInstance().getString("Loading...");
        }

        String sData = getColumnContent(noticesRow, column);

        if (sData == null)
            return "";

        return sData;
    }


    public String getPatronNameForRow(int row)
    {
        NoticesRow noticesRow;

        // return an empty string until the table has been loaded
        if (!m_bLoaded)
            return "";

        noticesRow = (NoticesRow) m_NoticesHash.get("" + row);

        if (noticesRow == null)
        {
            int size = m_NoticesHash.size();

            // must get data from server
            if (size > 1)
            {
                if (row + 1 > size - 1)
                    getEntries(size - 1);

                noticesRow = (NoticesRow) m_NoticesHash.get("" + row);
            }
        }

        if (noticesRow == null)
            return "";

        return noticesRow.getPatronName();
    }


    private String getColumnContent(NoticesRow noticesRow, int column)
    {
        String sData = null;
        switch (column)
        {
            case NOTICE_NUM:
                sData = noticesRow.getTableNoticeNum();
                break;
            case PATRON_NAME:
                sData = noticesRow.getTablePatronName();
                break;
            case TITLE:
                sData = noticesRow.getTitle();
                break;
            case CALL_NUM:
                sData = noticesRow.getCallNumber();
                break;
            case BARCODE:
                sData = noticesRow.getBarcode();
                break;
            case ITEM_STATUS:
                sData = noticesRow.getItemStatus();
                break;
            case INVOICE:
                sData = noticesRow.getInvoice();
                break;
            case ITEM_RECID:
                sData = noticesRow.getItemRecid();
                break;
            case PATRON_RECID:
                sData = noticesRow.getPatronRecid();
                break;
        }
        return sData;
    }


    public int getColumnCount()
    {
        return MAX_COLUMN;
    }


    public String getColumnName(int column)
    {
        switch (column)
        {
            case 0:
                return "#";
            case 1:
                return m_String.getString("Notice #");
            case 2:
                return m_String.getString("Patron Name");
            case 3:
                return m_String.getString("Title");
            case 4:
                return m_String.getString("Call #");
            case 5:
                return m_String.getString("Barcode");
            case 6:
                return m_String.getString("Item Status");
            case 7:
                return m_String.getString("Invoice #");
            case 8:
                return m_String.getString("Item");
            case 9:
                return m_String.getString("Patron");
            default:
                return "";
        }
    }


    public Class getColumnClass(int columnIndex)
    {
        if (columnIndex == 0)
            return Number.class;

        return getValueAt(0, columnIndex).getClass();
    }


    public boolean isCellEditable(int row, int col)
    {
        return false;
    }


    public void setValueAtActualCell(Object value, int row, int col)
    {
    }


    private class NoticesRow
    {
        private String im_sId = "";
        private String im_sItemRecid = "";
        private String im_sPatronRecid = "";
        private String im_sType = "";
        private String im_sTextnum = "";
        private String im_sInvoice;
        private String im_sPatronName;
        private String im_sTitle;
        private String im_sCallNumber;
        private String im_sBarcode;
        private String im_sItemStatus;
        private int im_nNoticeNum = -1;


        public String getId()
        {
            return im_sId;
        }


        public void setId(String sId)
        {
            if (sId == null)
                im_sId = "";
            else
                im_sId = sId;
        }


        public String getItemRecid()
        {
            return im_sItemRecid;
        }


        public void setItemRecid(String sItemRecid)
        {
            if (sItemRecid == null)
                im_sItemRecid = "";
            else
                im_sItemRecid = sItemRecid;
        }


        public String getTablePatronName()
        {
            if (im_nNoticeNum < 0)
                return "";

            return im_sPatronName;
        }


        public String getPatronRecid()
        {
            return im_sPatronRecid;
        }


        public void setPatronRecid(String sPatronRecid)
        {
            if (sPatronRecid == null)
                im_sPatronRecid = "";
            else
                im_sPatronRecid = sPatronRecid;
        }


        public String getType()
        {
            return im_sType;
        }


        public void setType(String sType)
        {
            if (sType == null)
                im_sType = "";
            else
                im_sType = sType;
        }


        public String getTextnum()
        {
            return im_sTextnum;
        }


        public void setTextnum(String sTextnum)
        {
            if (sTextnum == null)
                im_sTextnum = "";
            else
                im_sTextnum = sTextnum;
        }


        public String getInvoice()
        {
            return im_sInvoice;
        }


        public void setInvoice(String sInvoice)
        {
            if (sInvoice == null)
                im_sInvoice = "";
            else
                im_sInvoice = sInvoice;
        }


        public String getPatronName()
        {
            return im_sPatronName;
        }


        public void setPatronName(String sPatronName)
        {
            if (sPatronName == null)
                im_sPatronName = "";
            else
                im_sPatronName = sPatronName;
        }


        public String getTitle()
        {
            return im_sTitle;
        }


        public void setTitle(String sTitle)
        {
            if (sTitle == null)
                im_sTitle = "";
            else
                im_sTitle = sTitle;
        }


        public String getCallNumber()
        {
            return im_sCallNumber;
        }


        public void setCallNumber(String sCallNumber)
        {
            if (sCallNumber == null)
                im_sCallNumber = "";
            else
                im_sCallNumber = sCallNumber;
        }


        public String getBarcode()
        {
            return im_sBarcode;
        }


        public void setBarcode(String sBarcode)
        {
            if (sBarcode == null)
                im_sBarcode = "";
            else
                im_sBarcode = sBarcode;
        }


        public String getItemStatus()
        {
            return im_sItemStatus;
        }


        public void setItemStatus(String sItemStatus)
        {
            if (sItemStatus == null)
                im_sItemStatus = "";
            else
                im_sItemStatus = sItemStatus;
        }


        public String getTableNoticeNum()
        {
            if (im_nNoticeNum < 0)
                return "";
            return "" + im_nNoticeNum;
        }


        public String getNoticeNum()
        {
            return "" + im_nNoticeNum;
        }


        public void setNoticeNum(int sNoticeNum)
        {
            im_nNoticeNum = sNoticeNum;
        }
    }

    public void prepareForGc()
    {
       // nothing to do here
    }


}
