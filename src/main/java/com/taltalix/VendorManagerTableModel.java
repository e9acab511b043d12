package com.taltalix;

import com.taltalix.text.ListDocument;
import com.taltalix.util.iiitok;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Model for vendor manager dialog.
 *
 */
public class VendorManagerTableModel extends BasicTableModel
{
    // Unique indexes for all columns
    public static final int VENDOR_USERNAME = 0;
    /**
     * Column indexes used by every switch below. getColumnCount returns 4, so a new column needs a
     * new constant and a higher count.
     */
    public static final int VENDOR_PASSWORD = 1;
    public static final int VENDOR_CODELIST = 2;
    public static final int COPY_ID_FIELD = 3;

    public static final String USERNAME_LABEL = milstring.getInstance().getString("User Name");
    public static final String PASSWORD_LABEL = milstring.getInstance().getString("Password");
    public static final String VENDORS_LABEL = milstring.getInstance().getString("Vendor Codes");
    public static final String COPY_ID_LABEL = milstring.getInstance().getString("Account Info. Field");

    /**
     * One protocol object, shared by all instances of this model, sends the load, save and unlock
     * requests.
     */
    private static milproto m_Milproto = new milproto(1);


    /**
     * Entry in model, corresponding to a row.
     *
     */
    private class Entry
    {
        /**
         * Only one of im_VendorCodes and im_FieldDocument is filled, chosen by
         * AppContext.isWebSkin() when the entry is built. The other stays null.
         */
        private String im_UserName;
        private String im_Password;
        private int im_AcctUnit;
        private ListDocument im_FieldDocument;
        private String im_CopyIdField;
        private String im_VendorCodes;

        /**
         * Constructor.
         */
        private Entry()
        {
            // A new blank row gets the current account unit, the same unit createEntries uses to
            // decide which rows are shown.
            this("", "", "",
              AppContext.getAppContext().getAcctunit(), "");
        }


        /**
         * Constructor.
         *
         * @param username Corresponds to attrib[0].
         * @param passwd Corresponds to attrib[1].
         * @param vendorList Corresponds to attrib[3].
         * @param acctUnit Corresponds to attrib[2].
         * @param copyIdFld Corresponds to attrib[4].
         */
        private Entry(String username, String passwd, String vendorList,
         int acctUnit, String copyIdFld)
        {
            im_UserName = username;
            im_Password = passwd;
            // The codelist column, toString and setValueAtActualCell all branch on this same skin
            // test. The skin must therefore stay the same while entries exist.
            if (AppContext.isWebSkin())
                im_VendorCodes = vendorList;
            else
            {
                // The document has to exist before createListField inserts into it.
                im_FieldDocument = new ListDocument();
                createListField(vendorList);
            }
            im_AcctUnit = acctUnit;
            im_CopyIdField = copyIdFld;
        }


        /**
         * Inserts the vendor list into the field document.
         */
        private void createListField(String vendors)
        {
            // A failed insert is printed and ignored. The entry keeps whatever text the document
            // then holds.
            try
            {
                ListDocument doc = im_FieldDocument;
                doc.insertString(0, vendors, null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }


        /**
         * Gets field document.
         *
         * @return The field document.
         */
        private ListDocument getListDocument()
        {
            return im_FieldDocument;
        }


        /**
         * Get user name.
         *
         * @return The user name.
         */
        private String getUserName()
        {
            return im_UserName;
        }

        /**
         * Get password.
         *
         * @return The password.
         */
        private String getPassword()
        {
            return im_Password;
        }


        /**
         * Get copyId field.
         *
         * @return The copyId field.
         */
        private String getCopyIdField()
        {
            return im_CopyIdField;
        }


        /**
         * Get vendor code list.
         *
         * @return The vendor code list.
         */
        private String getVendorCodes()
        {
            return im_VendorCodes;
        }


        /**
         * Gets the vendor data for this entry, in format for sending to
         * server.
         *
         * @return The formatted data.
         */
        public String toString()
        {
            // Fields go out in the order user, password, account unit, codes, copy id, which is
            // the order createEntries reads them back. User "a", password "b", unit 3, codes "x"
            // and an empty copy id give "a|b|3|x|". No value may contain '|', or it splits into
            // extra fields when parsed.
            if (AppContext.isWebSkin())
                return im_UserName + '|' + im_Password + '|' +
                 im_AcctUnit + '|' + im_VendorCodes + '|' + im_CopyIdField;
            else
            {
                String vendors = "";
                try
                {
                    vendors = im_FieldDocument.getText(0,
                     im_FieldDocument.getLength());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // If the document cannot be read, the codes go out empty and the entry is
                    // still saved.
                    vendors = "";
                }
                return im_UserName + '|' + im_Password + '|' +
                 im_AcctUnit + '|' + vendors + '|' + im_CopyIdField;
            }
        }
    }


    /**
     * Retains vendor entry received from server.
     *
     */
    private class VendorAttrib
    {
        /**
         * The raw line as received. m_Entry is its parsed form, set by createEntries or
         * addVendorAttrib.
         */
        private String m_sAttrib;
        private Entry m_Entry;


        /**
         * Constructor.
         *
         * @param attrib String received from server, containing vendor data.
         */
        private VendorAttrib(String attrib)
        {
            m_sAttrib = attrib;
        }
    }


    /**
     * m_VendorAttribs holds every vendor line, including lines of other account units. m_Entries
     * holds only the shown rows. Row numbers index m_Entries, while saving and the uniqueness
     * check walk m_VendorAttribs, so hidden rows are sent back unchanged.
     */
    private List m_VendorAttribs;
    private List m_Entries = new Vector();
    /**
     * Set from the server's "locked" answer on load, and cleared on a successful unlock.
     */
    private boolean m_bEditable;
    private boolean m_bModified;


    /**
     * Constructor.
     */
    public VendorManagerTableModel()
    {
        m_VendorAttribs = new Vector();
    }


    /**
     * Verifies that a user name is unique across all vendor entries.
     *
     * @param username The new user name.
     * @param row Table row of entry to be checked for uniqueness.
     *
     * @return true if user name is unique, else false.
     */
    public boolean verifyUniqueVendor(String username, int row)
    {
        // The row picks the entry from the shown rows, but the name is checked against every
        // account unit.
        Entry entry = (Entry)m_Entries.get(row);
        for (int i = 0; i < m_VendorAttribs.size(); ++i)
        {
            Entry iEntry = ((VendorAttrib)m_VendorAttribs.get(i)).m_Entry;
            // Compared by identity, not equality, so the row's own current name does not count as
            // a clash.
            if (iEntry != entry && iEntry.im_UserName.equals(username))
                return false;
        }
        return true;
    }

    /**
     * Sets value at actual cell coordinate.
     *
     * @param data The new value.
     * @param row The row in the actual coordinate space.
     * @param column The column in the actual coordinate space.
     */
    public void setValueAtActualCell(Object data, int row, int column)
    {
        // data must be a String. The exception is the codelist column outside the web skin, where
        // it must be a ListDocument, matching getColumnClass. Any other type throws
        // ClassCastException.
        Entry entry = (Entry)m_Entries.get(row);

        // A value holding the field separator would split the saved line, so it is not taken.
        if (data instanceof String && ((String)data).indexOf('|') >= 0)
            return;

        switch (column)
        {
            case VENDOR_USERNAME:
                entry.im_UserName = (String)data;
                break;
            case VENDOR_PASSWORD:
                entry.im_Password = (String)data;
                break;
            case VENDOR_CODELIST:
                if (AppContext.isWebSkin())
                    entry.im_VendorCodes = (String)data;
                else
                    entry.im_FieldDocument = (ListDocument)data;
                break;
            case COPY_ID_FIELD:
                entry.im_CopyIdField = (String)data;
                break;
        }
        m_bModified = true;
    }


    /**
     * Get value at actual cell coordinate.
     *
     * @param row Actual model row.
     * @param column Actual model column.
     *
     * @return Value at specified coordinates.
     */
    public Object getActualValueAt(int row, int column)
    {
        Entry entry = (Entry)m_Entries.get(row);

        switch (column)
        {
            case VENDOR_USERNAME:
                return entry.getUserName();
            case VENDOR_PASSWORD:
                return entry.getPassword();
            case VENDOR_CODELIST:
                if (AppContext.isWebSkin())
                    return entry.getVendorCodes();
                return entry.getListDocument();
            case COPY_ID_FIELD:
                return entry.getCopyIdField();
        }
        return null;
    }


    /**
     * Determine if cell is editable.
     *
     * @param row Table row.
     * @param column Table column.
     *
     * @return true if cell is editable, else false.
     */
    public boolean isCellEditable(int row, int column)
    {
        // One flag covers the whole table: every cell is editable only while the server lock is
        // held.
        return m_bEditable;
    }


    /**
     * Gets the label to be displayed in the row header.
     *
     * @param row Actual row in row space.
     *
     * @return Label to be displayed in row header, or null if no row header.
     */
    public Object getTableRowLabel(int row)
    {
        return null;
    }


    /**
     * Get column name.
     *
     * @param column Table column.
     *
     * @return Column name.
     */
    public String getColumnName(int column)
    {
        switch (column)
        {
            case VENDOR_USERNAME:
                return USERNAME_LABEL;
            case VENDOR_PASSWORD:
                return PASSWORD_LABEL;
            case VENDOR_CODELIST:
                return VENDORS_LABEL;
            case COPY_ID_FIELD:
                return COPY_ID_LABEL;
        }
        return "";
    }


    /**
     * Get column class.
     *
     * @param column Table column.
     *
     * @return Column class.
     */
    public Class getColumnClass(int column)
    {
        switch (column)
        {
            case VENDOR_USERNAME:
                return String.class;
            case VENDOR_PASSWORD:
                return String.class;
            case VENDOR_CODELIST:
                return AppContext.isWebSkin() ?
                 String.class :
                 ListDocument.class;
            case COPY_ID_FIELD:
                return String.class;
        }
        return Object.class;
    }


    /**
     * Determine column width weightings.  Larger weightings indicate that a
     * column can possibly be made larger.
     *
     * @param column
     *
     * @return The weight for specified column.
     */
    public float getColumnWeight(int column)
    {
        switch (column)
        {
            case VENDOR_USERNAME:
                return 1;
            case VENDOR_PASSWORD:
                return 1;
            case VENDOR_CODELIST:
                return 2;
            case COPY_ID_FIELD:
                return 1;
        }
        return 0;
    }


    /**
     * Get column count.
     *
     * @return The number of columns in model.
     */
    public int getColumnCount()
    {
        // Must equal the number of column constants above.
        return 4;
    }


    /**
     * Get row count.
     *
     * @return The number of rows in model.
     */
    public int getActualRowCount()
    {
        return m_Entries.size();
    }


    /**
     * Get table editability.
     *
     * @return true if table is editable, else false.
     */
    public boolean getEditable()
    {
        return m_bEditable;
    }


    /**
     * Get data model modified state.
     *
     * @return true if data model has been modified, else false.
     */
    public boolean getDataModified()
    {
        return m_bModified;
    }


    /**
     * Reload data from server.
     *
     * @return true if reload succeeded, else false.
     */
    public boolean reload()
    {
        // Any failure, including a server status other than "ok", is reported only as false. The
        // lists may by then be cleared or partly filled.
        try
        {
            // lock on initial load
            getVendorAttribs(true);
            createEntries();
            fireTableDataChanged();
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }


    /**
     * Gets error message (if any).
     *
     * @return The error message.
     */
    public String getErrorMessage()
    {
        return "";
    }


    /**
     * Sends 'unlock vendor attribs' request to server.
     *
     * @return true if successful, else false.
     */
    public boolean unlockVendorAttribs()
    {
        // On failure m_bEditable is left as it was.
        milproto.Request req =
         new milproto.Request("milstd_unlock_vendorattrib");

        Map response = m_Milproto.sendPost(req);
        String status = (String)response.get("status");
        if (status != null && status.equals("ok"))
            m_bEditable = false;
        else
            return false;

        return true;
    }


    /**
     * Save vendor data loaded from server.
     */
    public boolean saveVendorAttribs()
    {
        // Every line is rebuilt from its Entry, so hidden rows of other account units are saved
        // too.
        Vector list = new Vector(m_VendorAttribs.size());
        for (int i = 0; i < m_VendorAttribs.size(); ++i)
        {
            Entry entry = ((VendorAttrib)m_VendorAttribs.get(i)).m_Entry;
            list.add(entry.toString());
        }

        // save to server
        milproto.Request req =
         new milproto.Request("milstd_save_vendorattrib");
        req.put("vendorattrib", list);
        Map response = m_Milproto.sendPost(req);
        String status = (String)response.get("status");
        // m_bModified is cleared only when the server answers "ok".
        if (status != null && status.equals("ok"))
            m_bModified = false;
        else
            return false;

        return true;
    }


    /**
     * Deletes the specified entry.
     *
     * @param nRow Model row for entry.
     *
     * @return true if deleted, else false.
     */
    public boolean deleteEntry(int nRow)
    {
        // The matching VendorAttrib is found by identity. If none matches, nothing is removed and
        // false is returned.
        Entry entry = (Entry)m_Entries.get(nRow);
        for (int i = 0; i < m_VendorAttribs.size(); ++i)
        {
            Entry iEntry = ((VendorAttrib)m_VendorAttribs.get(i)).m_Entry;
            if (iEntry == entry)
            {
                // remove from both lists
                m_VendorAttribs.remove(i);
                m_Entries.remove(nRow);
                m_bModified = true;
                fireTableDataChanged();
                return true;
            }
        }
        return false;
    }


    /**
     * Adds a vendor entry entry.
     */
    public void addVendorAttrib()
    {
        // The blank row goes into both lists so that it is both shown and saved. Its raw string
        // stays empty because it is never parsed.
        Entry entry = new Entry();
        VendorAttrib va = new VendorAttrib("");
        va.m_Entry = entry;
        m_VendorAttribs.add(va);
        m_Entries.add(entry);
        fireTableDataChanged();
    }


    /**
     * Get vendor attributes from server.
     *
     * @param lock Indicates whether to lock current data for editing.
     *
     * @throws Exception if unexpected data received from server.
     */
    private void getVendorAttribs(boolean lock) throws Exception
    {
        // Cleared before the request, so a failed load leaves no lines.
        m_VendorAttribs.clear();

        milproto.Request req =
         new milproto.Request("milstd_load_vendorattrib");
        req.put("lock", lock ? "true" : "false");

        Map response = m_Milproto.sendPost(req);
        String status = (String)response.get("status");
        String locked = (String)response.get("locked");

        // Boolean of a string is true only for "true", ignoring case; a missing or other value
        // gives false. This runs before the status check, so even a failed load updates
        // editability.
        m_bEditable = new Boolean(locked).booleanValue();

        // A missing status throws as well. reload turns either case into false.
        if (status.compareTo("ok") != 0)
            throw new Exception(milstring.getInstance().getString("Failed to get vendor attributes from server"));

        // Each element is one vendor line in the format written by Entry.toString.
        List attribList = (List)response.get("vendorattrib");

        for (Iterator i = attribList.iterator(); i.hasNext(); )
        {
            VendorAttrib va = new VendorAttrib((String)i.next());
            m_VendorAttribs.add(va);
        }
    }


    /**
     * Creates one entry in the model for each vendorattrib in the vendor
     * attribute list.
     *
     * @throws Exception if missing field received from server.
     */
    private void createEntries() throws Exception
    {
        m_Entries.clear();

        int mainAcctunit = AppContext.getAppContext().getAcctunit();

        for (int i = 0; i < m_VendorAttribs.size(); ++i)
        {
            VendorAttrib va = (VendorAttrib)m_VendorAttribs.get(i);

            iiitok toks = new iiitok(va.m_sAttrib, "|");

            try
            {
                String user = toks.nextToken();
                String passwd = toks.nextToken();
                // A non-numeric account unit throws NumberFormatException, which is caught below.
                int acctunit = Integer.parseInt(toks.nextToken());
                String codes = toks.nextToken();
                String copyIdFld = toks.nextToken();
                // A missing fifth field is treated as an empty copy id.
                if (copyIdFld == null)
                    copyIdFld = "";

                Entry entry =
                 new Entry(user, passwd, codes, acctunit, copyIdFld);
                // Set for every line, shown or not, so that saving and the uniqueness check can
                // reach it.
                va.m_Entry = entry;

                // we only show vendors for the main library
                if (mainAcctunit == acctunit)
                    m_Entries.add(entry);
            }
            catch (Exception e)
            {
                // One bad line aborts the whole load, and the message does not say which line.
                throw new Exception(
                 milstring.getInstance().getString("Unexpected vendor attribute format received from server"));
            }
        }
    }
}
