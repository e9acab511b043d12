/*
 * Keeps one request record as a map from field ids to milillreqfield objects, numbered by a static
 * table built on first use whose numbers fix the order of every printed or exported form. Values
 * change through setFieldValue and addField, which, like the flag and stale setters, fire a
 * PropertyChangeEvent to the listeners in m_ListenerList. load fetches a request by its KEY
 * through milillresultset, lock and unlock pair that fetch with the lock from milillreqpanel, and
 * the save methods go through saveHandler, which posts fields through milillprotocol and stores
 * the key the server gives a new request. overlay and updatePatronFields copy bib and patron data
 * into fields, and the print methods render them as XML, delimited text or a Vector in
 * field-number order.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.BibRecord;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldSelector;
import com.taltalix.text.VarField;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.charset;
import com.taltalix.util.iiitok;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.event.EventListenerList;

public class milillreq implements Cloneable
{
    // Public Constants
    public static final String LOCK                = "lock";
    /**
     * These ids key both m_Fields and m_FieldNums; initializeFields numbers them in declaration
     * order, so KEY is 1, FLD_HOLDINGS 50 and MAX_ELEMENTS 54, while LOCK, LINE_INDEX and FILE_POS
     * get no entry.
     */
    public static final String KEY                 = "key";
    public static final String ILLTYPE             = "illtype";
    public static final String TERM                = "term";
    public static final String DATE_REQ            = "date_req";
    public static final String DATE_PRO            = "date_pro";
    public static final String DATE_FIL            = "date_fil";
    public static final String DATE_CAN            = "date_can";
    public static final String SUPNUM              = "supnum";
    public static final String BRECNUM             = "brecnum";
    public static final String HRECNUM             = "hrecnum";
    public static final String HRECTYPE             = "hrectype";
    public static final String HCAMPUS             = "hcampus";
    public static final String FLD_AUTHOR          = "fld_author";
    public static final String FLD_TITLE           = "fld_title";
    public static final String FLD_NEEDBY          = "fld_needby";
    public static final String FLD_SNAME           = "fld_sname";
    public static final String MTYPE               = "mtype";
    public static final String METHOD              = "method";
    public static final String FLD_PUBINFO1        = "fld_pubinfo1";
    public static final String FLD_PUBINFO2        = "fld_pubinfo2";
    public static final String FLD_PUBINFO3        = "fld_pubinfo3";
    public static final String FLD_PUBINFO4        = "fld_pubinfo4";
    public static final String FLD_PUBINFO5        = "fld_pubinfo5";
    public static final String COPYRIGHT           = "copyright";
    public static final String PUBYEAR             = "pubyear";
    public static final String NUMPAGES            = "numpages";
    public static final String FLD_OTHER1          = "fld_other1";
    public static final String FLD_OTHER2          = "fld_other2";
    public static final String FLD_OTHER3          = "fld_other3";
    public static final String PATRON_RECNUM       = "patron_recnum";
    public static final String PATRON_NAME         = "patron_name";
    public static final String PATRON_ID           = "patron_id";
    public static final String PATRON_HOMELIB      = "patron_homelib";
    public static final String PATRON_PTYPE        = "patron_ptype";
    public static final String PATRON_PCODE1       = "patron_pcode1";
    public static final String PATRON_PCODE2       = "patron_pcode2";
    public static final String PATRON_PCODE3       = "patron_pcode3";
    public static final String PATRON_PCODE4       = "patron_pcode4";
    public static final String PATRON_REQTD_CNT    = "patron_reqtd_cnt";
    public static final String FLD_PLACE           = "fld_place";
    public static final String FLD_STATUS          = "fld_status";
    public static final String REMOVED             = "removed";
    public static final String NEED2RETBY          = "need2retby";
    public static final String RETURNEDON          = "returnedon";
    public static final String NOTE                = "note";
    public static final String REQ_MSG             = "req_msg";
    public static final String FOLLOWUPON          = "followupon";
    public static final String COST                = "cost";
    public static final String LINE_INDEX          = "line_index";
    public static final String FLD_HOLDINGS        = "fld_holdings";
    public static final String FILE_POS            = "file_pos";
    public static final String EDIT_STATUS         = "edit_status";
    public static final String FLD_JOURNAL_TITLE   = "fld_journal_title";
    public static final String MAX_ELEMENTS        = "max_elements";

    /**
     * getFieldNum returns this for an id that has no number, and addField uses it to refuse such
     * ids.
     */
    public static final int BAD_FIELD_NUM = -9999;

    /**
     * MAX_FIELD_LEN caps text that overlay takes from bib fields and subfields; MAX_HOLDINGS_LEN
     * caps the cleaned text that storeLibraryInfo and storeLibraryHoldings use.
     */
    public static final int MAX_FIELD_LEN = 500;
    public static final int MAX_HOLDINGS_LEN = 1000;
    public static final int MAX_NOTE_LEN = 1000;

    /**
     * overlay writes these, each followed by a space, in front of identifiers it puts into
     * FLD_HOLDINGS; getIIOFromHoldingsOrOther finds entries by the same prompt plus a space.
     */
    public static final String OCLC_STRING = "OCLC";
    public static final String ISBN_STRING = "ISBN";
    public static final String ISSN_STRING = "ISSN";

    /**
     * Property names of the events: setFieldValue sends UPDATE_FIELD with the old and new values,
     * and addField sends ADD_FIELD with a null old value and the field id as the new value.
     */
    public static final String UPDATE_FIELD = "update";
    public static final String ADD_FIELD = "add";

    /**
     * Property names for the events fired by isFlagged(boolean) and isStale(boolean), whose old
     * and new values are Booleans.
     */
    public static final String FLAGGED = "flagged";
    public static final String STALE   = "stale";

    // edit_status values
    public static final String WRITE    = "e";   // editable
    public static final String READ     = "r";   // read only

    /**
     * Matches the "0" that newRequestFromOverlay writes into date fields that have no date yet.
     */
    public static final String ZERO_DATE = "0";

    // Parameters for saveHandler
    public static final int UPDATE = 0;
    /**
     * Of these, only NEW changes what saveHandler sends: with KEY still "0" it marks the record as
     * new; UPDATE and REVIEW_UPDATE are handled alike.
     */
    public static final int NEW    = 1;
    public static final int REVIEW_UPDATE  = 2;

    // map of named request fields to their field nums
    private static Map m_FieldNums;

    /**
     * Per-request values, one milillreqfield per id; the constructor fills it with a blank field
     * for every numbered id, and clear empties it.
     */
    private Map m_Fields;

    /**
     * m_bIsLocked is set by lock, unlock and a successful new save; m_bHasNote is recomputed on
     * every hasNote call.
     */
    private boolean m_bIsFlagged = false;
    private boolean m_bIsStale = false;
    private boolean m_bIsLocked = false;
    private boolean m_bHasNote = false;

    /**
     * Object.clone copies this reference, so a clone and its source fire events to the same
     * listeners.
     */
    private EventListenerList m_ListenerList;

    private reqoperationmesg m_ARTEMailNonDeliverableMsg;

    /**
     * Static cache of the verify-patron tag: 0 until getVerifyPatronIDField first asks the server,
     * then 'b' or 'u' for every request for the life of the class.
     */
    private static char m_cPatronIDTag = 0;

    public milillreq()
    {

        m_Fields = new Hashtable();
        // After this every numbered id has a field object, which load, lock, isARTEmail and the
        // print methods rely on.
        loadBlankFields();

        // The list is made after loadBlankFields, which works only because that method puts fields
        // straight into m_Fields and fires no event.
        m_ListenerList = new EventListenerList();
    }

    /**
     * Lazy builder used by getAllFields, getFieldIterator, getDownloadFieldIterator and
     * getFieldNum; it does nothing once the table exists.
     */
    private static void initializeFields()
    {
        if (m_FieldNums == null)
        {
            int nFieldNum = 0;
            m_FieldNums = new Hashtable();
            nFieldNum++;                                                    // LOCK is not a mil request field
            // The increment above uses up slot 0, so KEY is stored as "1" and ILLTYPE as "2".
            m_FieldNums.put(KEY, String.valueOf(nFieldNum++));
            m_FieldNums.put(ILLTYPE, String.valueOf(nFieldNum++));
            m_FieldNums.put(TERM,   String.valueOf(nFieldNum++));
            m_FieldNums.put(DATE_REQ,            String.valueOf(nFieldNum++));
            m_FieldNums.put(DATE_PRO,            String.valueOf(nFieldNum++));
            m_FieldNums.put(DATE_FIL,            String.valueOf(nFieldNum++));
            m_FieldNums.put(DATE_CAN,            String.valueOf(nFieldNum++));
            m_FieldNums.put(SUPNUM,              String.valueOf(nFieldNum++));
            m_FieldNums.put(BRECNUM,             String.valueOf(nFieldNum++));
            m_FieldNums.put(HRECNUM,             String.valueOf(nFieldNum++));
            m_FieldNums.put(HRECTYPE,            String.valueOf(nFieldNum++));
            m_FieldNums.put(HCAMPUS,             String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_AUTHOR,          String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_TITLE,           String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_NEEDBY,          String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_SNAME,           String.valueOf(nFieldNum++));
            m_FieldNums.put(MTYPE,               String.valueOf(nFieldNum++));
            m_FieldNums.put(METHOD, String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_PUBINFO1,        String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_PUBINFO2,        String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_PUBINFO3,        String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_PUBINFO4,        String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_PUBINFO5,        String.valueOf(nFieldNum++));
            m_FieldNums.put(COPYRIGHT,           String.valueOf(nFieldNum++));
            m_FieldNums.put(PUBYEAR,             String.valueOf(nFieldNum++));
            m_FieldNums.put(NUMPAGES,            String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_OTHER1, String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_OTHER2, String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_OTHER3, String.valueOf(nFieldNum++));
            m_FieldNums.put(PATRON_RECNUM,       String.valueOf(nFieldNum++));
            m_FieldNums.put(PATRON_NAME,         String.valueOf(nFieldNum++));
            m_FieldNums.put(PATRON_ID,           String.valueOf(nFieldNum++));
            m_FieldNums.put(PATRON_HOMELIB,      String.valueOf(nFieldNum++));
            m_FieldNums.put(PATRON_PTYPE,        String.valueOf(nFieldNum++));
            m_FieldNums.put(PATRON_PCODE1,       String.valueOf(nFieldNum++));
            m_FieldNums.put(PATRON_PCODE2,       String.valueOf(nFieldNum++));
            m_FieldNums.put(PATRON_PCODE3,       String.valueOf(nFieldNum++));
            m_FieldNums.put(PATRON_PCODE4,       String.valueOf(nFieldNum++));
            m_FieldNums.put(PATRON_REQTD_CNT,    String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_PLACE,           String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_STATUS,          String.valueOf(nFieldNum++));
            m_FieldNums.put(REMOVED,             String.valueOf(nFieldNum++));
            m_FieldNums.put(NEED2RETBY,          String.valueOf(nFieldNum++));
            m_FieldNums.put(RETURNEDON,          String.valueOf(nFieldNum++));
            m_FieldNums.put(NOTE, String.valueOf(nFieldNum++));
            m_FieldNums.put(REQ_MSG, String.valueOf(nFieldNum++));
            m_FieldNums.put(FOLLOWUPON,          String.valueOf(nFieldNum++));
            m_FieldNums.put(COST,                String.valueOf(nFieldNum++));
            nFieldNum++;                                                    // LINE_INDEX is not a mil request field
            // The skipped numbers keep later fields in fixed slots: LINE_INDEX uses 49, so
            // FLD_HOLDINGS is 50, and FILE_POS uses 51, so EDIT_STATUS is 52.
            m_FieldNums.put(FLD_HOLDINGS, String.valueOf(nFieldNum++));
            nFieldNum++;                                                     // FILE_POS is not a mil request field
            m_FieldNums.put(EDIT_STATUS, String.valueOf(nFieldNum++));
            m_FieldNums.put(FLD_JOURNAL_TITLE, String.valueOf(nFieldNum++));
            m_FieldNums.put(MAX_ELEMENTS, String.valueOf(nFieldNum++));
        }
    }

    /**
     * Creates a numbered but empty milillreqfield for each id in getAllFields, replacing any field
     * already stored for that id.
     */
    private void loadBlankFields()
    {
        String sFlds         = milillreq.getAllFields();
        String sFieldId      = null;
        int nFieldNum        = 0;

        iiitok tok = new iiitok(sFlds, ",");
        while (tok.hasMoreTokens())
        {
            sFieldId = tok.nextToken();
            nFieldNum = getFieldNum(sFieldId);
            m_Fields.put(sFieldId, new milillreqfield(nFieldNum));
        }

    }

    /**
     * Joins every id with commas and no trailing comma, in Hashtable key order rather than
     * field-number order; load and saveHandler send this list to the server.
     */
    public static String getAllFields()
    {
        String fields = new String();
        initializeFields();
        Iterator iter = m_FieldNums.keySet().iterator();
        while (iter.hasNext())
        {
            fields += (String) iter.next();

            if (iter.hasNext())
                fields+=",";
        }
        return fields;
    }


    /**
     * Copies the id set and removes those not meant for keyword search; it does not call
     * initializeFields, so the table must already exist, which any constructor or getAllFields
     * call ensures.
     */
    public static List getKeywordSearchableFieldIds()
    {
        Iterator keyit = m_FieldNums.keySet().iterator();
        List list = new ArrayList(m_FieldNums.keySet());

        list.remove(KEY);
        list.remove(ILLTYPE);
        list.remove(DATE_REQ);
        list.remove(DATE_PRO);
        list.remove(DATE_FIL);
        list.remove(DATE_CAN);
        list.remove(SUPNUM);
        list.remove(BRECNUM);
        list.remove(HRECNUM);
        list.remove(HRECTYPE);
        list.remove(FLD_NEEDBY);
        list.remove(MTYPE);
        list.remove(METHOD);
        list.remove(NUMPAGES);
        list.remove(PATRON_RECNUM);
        list.remove(PATRON_PTYPE);
        list.remove(PATRON_PCODE3);
        list.remove(PATRON_PCODE4);
        list.remove(PATRON_REQTD_CNT);
        list.remove(REMOVED);
        list.remove(NEED2RETBY);
        list.remove(RETURNEDON);
        list.remove(REQ_MSG);
        list.remove(FOLLOWUPON);
        list.remove(EDIT_STATUS);
        list.remove(MAX_ELEMENTS);
        return list;
    }


    /**
     * Returns null only when PATRON_RECNUM has no field object; a value that is not a decimal
     * integer makes Integer.parseInt throw NumberFormatException.
     */
    public static RecordID getPatronID(milillreq request)
    {
        RecordID patronID = null;
        milillreqfield precid = request.getField(PATRON_RECNUM);

        if (precid != null) {
           String sRecnum = precid.toString();
           patronID = new RecordID(RecordType.PATRON, Integer.parseInt(sRecnum));
        }

        return patronID;
    }



    /**
     * Joins type and number, then "@" and campus: type "i", number "1234" and campus "x" give
     * "i1234@x". The "@" is added whenever the HCAMPUS field object exists, whatever its value.
     */
    public static String getHRecId(milillreq request)
    {
        milillreqfield hrectype = request.getField(HRECTYPE);
        milillreqfield hrecnum = request.getField(HRECNUM);
        milillreqfield hcampus = request.getField(HCAMPUS);

        if ((hrectype != null) && (hrecnum != null))
        {
            StringBuffer buf = new StringBuffer(hrectype.toString());
            buf.append(hrecnum.toString());
            if (hcampus != null)
            {
                buf.append("@");
                buf.append(hcampus.toString());
            }
            return buf.toString();
        }

        return null;
    }



    /**
     * Iterates the shared static key set itself, in Hashtable order, so remove on this iterator
     * would drop the id for all requests.
     */
    public static Iterator getFieldIterator()
    {
        initializeFields();
        return m_FieldNums.keySet().iterator();
    }

    /**
     * Works on a clone of the table so the removals leave the shared numbering untouched; the
     * result lacks EDIT_STATUS, FLD_JOURNAL_TITLE and MAX_ELEMENTS.
     */
    public static Iterator getDownloadFieldIterator()
    {
        initializeFields();
        Map map = (Map)((Hashtable)m_FieldNums).clone();
        map.remove(EDIT_STATUS);
        map.remove(FLD_JOURNAL_TITLE);
        map.remove(MAX_ELEMENTS);
        return map.keySet().iterator();
    }


    /**
     * For an unknown id the lookup gives null and Integer.parseInt(null) throws
     * NumberFormatException, caught as BAD_FIELD_NUM; a null id makes Hashtable.get throw
     * NullPointerException, which is not caught.
     */
    public static int getFieldNum(String sFieldId)
    {
        initializeFields();

        try
        {
            String sFieldNum = (String) m_FieldNums.get(sFieldId);
            return Integer.parseInt(sFieldNum);
        }
        catch (NumberFormatException nfe)
        {
            return BAD_FIELD_NUM;
        }
    }

    /**
     * Starts from a copy of every field value, then resets identity, dates, holding-record,
     * supplier and status fields so a fresh request keeps the copied bibliographic and patron
     * fields. The result is a new object with its own empty listener list, so the resets below
     * notify no one.
     */
    public milillreq newRequestFromOverlay() {
      milillreq nreq = new milillreq();
      nreq.m_bHasNote = m_bHasNote;

      if (m_Fields != null)
         nreq.m_Fields = (Map)((Hashtable)m_Fields).clone();  	// copy all field values

      // KEY "0" makes a later save(NEW) send the record as new; DATE_REQ takes the server's
      // current time, and TERM takes the login's statgroup or "" when it is null.
      nreq.setFieldValue(milillreq.KEY, "0");	// new request
      nreq.setFieldValue(milillreq.ILLTYPE, "4");
      Calendar cal = datefield.getDateFromServer();
      nreq.setFieldValue(milillreq.DATE_REQ, new MilDenseTimestamp(cal).toString());
      String statgroup = login.instance().getStatgroup();
      nreq.setFieldValue(milillreq.TERM, (statgroup == null) ? "" : statgroup);

      nreq.setFieldValue(milillreq.DATE_PRO, "0");
      nreq.setFieldValue(milillreq.DATE_FIL, "0");
      nreq.setFieldValue(milillreq.DATE_CAN, "0");
      nreq.setFieldValue(milillreq.SUPNUM, "0");
      nreq.setFieldValue(milillreq.BRECNUM, "0");
      nreq.setFieldValue(milillreq.HRECNUM, "0");
      nreq.setFieldValue(milillreq.HRECTYPE, "");
      nreq.setFieldValue(milillreq.HCAMPUS, "");

      nreq.setFieldValue(milillreq.FLD_NEEDBY, "0");
      nreq.setFieldValue(milillreq.FLD_SNAME, "");
      nreq.setFieldValue(milillreq.METHOD, "");

      // Sets the value of WRITE so the copy counts as editable, which lets lock succeed on it even
      // when no record is loaded.
      nreq.setFieldValue(milillreq.EDIT_STATUS, "e");
      nreq.setFieldValue(milillreq.REMOVED, "");
      nreq.setFieldValue(milillreq.NEED2RETBY, "0"); // zero date
      nreq.setFieldValue(milillreq.RETURNEDON, "0"); // zero date
      nreq.setFieldValue(milillreq.REQ_MSG, "0");
      nreq.setFieldValue(milillreq.FOLLOWUPON, "0"); 	// zero date
      nreq.setFieldValue(milillreq.COST, "");

      return nreq;
   }

    public boolean performOperation(int nOperation)
    {
        boolean bSuccess = false;

        return bSuccess;
    }

    /**
     * Returns null for any id without a field object, as after clear or for an unknown id.
     */
    public milillreqfield getField(String sFieldId)
    {
        return (milillreqfield)m_Fields.get(sFieldId);
    }

    /**
     * Ids without a number are ignored silently; a known id gets a new field object replacing any
     * old one, and the event carries the id rather than the value.
     */
    public void addField(String sFieldId, String sFieldName, String sValue)
    {
        if (getFieldNum(sFieldId) != BAD_FIELD_NUM)
        {
            m_Fields.put(sFieldId,
                         new milillreqfield(getFieldNum(sFieldId),
                                            sFieldName,
                                            sValue));

                PropertyChangeEvent e = new PropertyChangeEvent(this,
                                                                ADD_FIELD,
                                                                null,
                                                                sFieldId);
                firePropertyChange(e);
        }
    }

    /**
     * A missing field means no change and no event; the old value is read before the update, and
     * the event fires even when the new value equals the old.
     */
    public void setFieldValue(String sFieldId, String sValue)
    {
        milillreqfield field = (milillreqfield)m_Fields.get(sFieldId);

        if (field != null)
        {
            String sOldValue = getFieldValue(sFieldId);
            field.setFieldValue(sValue);
            PropertyChangeEvent e = new PropertyChangeEvent(this,
                                                            UPDATE_FIELD,
                                                            sOldValue,
                                                            sValue);
            firePropertyChange(e);
        }
    }

    /**
     * Returns "" instead of null for a missing field, so callers can test length() directly.
     */
    public String getFieldValue(String sFieldId)
    {
        milillreqfield fld = getField(sFieldId);

        if (fld != null)
           return fld.getFieldValue();
        else
           return "";
    }

    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        m_ListenerList.add(PropertyChangeListener.class, l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        m_ListenerList.remove(PropertyChangeListener.class, l);
    }

    /**
     * EventListenerList keeps pairs of class and listener, so i steps by 2 from the last pair:
     * with A then B registered the array is [class, A, class, B], i starts at 2 and calls B, then
     * 0 and calls A.
     */
    private void firePropertyChange(PropertyChangeEvent e)
    {
        Object[] listeners = m_ListenerList.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2)
        {
            if (listeners[i] == PropertyChangeListener.class)
            {
                PropertyChangeListener p = (PropertyChangeListener)listeners[i+1];
                p.propertyChange(e);
             }
         }
   }

    public boolean isFlagged()
    {
        return m_bIsFlagged;
    }

    /**
     * Fires only on a real change, with the previous and new values boxed as Booleans.
     */
    public void isFlagged(boolean bIsFlagged)
    {
        if (m_bIsFlagged != bIsFlagged)
        {
            boolean bOldValue = m_bIsFlagged;

            m_bIsFlagged = bIsFlagged;
            PropertyChangeEvent e = new PropertyChangeEvent(this,
                                               FLAGGED,
                                               new Boolean(bOldValue),
                                               new Boolean(m_bIsFlagged));

            firePropertyChange(e);
        }
    }

    public boolean isStale()
    {
        return m_bIsStale;
    }

    //This checks if the request is an ARTEmail request, i.e.,
    //sname starts with "ARTEmail TX" or "ARTEmail TXRZ" and method is a.
    public boolean isARTEmail()
    {
        milillreqfield sname_fld = getField(milillreq.FLD_SNAME);
        milillreqfield method_fld = getField(milillreq.METHOD);
        if ( (method_fld.toString(false).equalsIgnoreCase("a")) &&
                ((sname_fld.toString(false).startsWith("ARTEmail TX")) || (sname_fld.toString(false).startsWith("ARTEmail TXRZ")))  )
            return true;
        else
            return false;
    }

    /**
     * Recomputes the cached flag from NOTE on every call; a missing NOTE field or empty text gives
     * false.
     */
    public boolean hasNote()
    {
        m_bHasNote = false;	// default
        milillreqfield rf = getField(milillreq.NOTE);
        if (rf != null)
        {
           String sNote = rf.toString();
           if (sNote != null && sNote.length() > 0)
               m_bHasNote = true;

        }
        return m_bHasNote;
    }

    public void isStale(boolean bIsStale)
    {
        if (m_bIsStale != bIsStale)
        {
            boolean bOldValue = m_bIsStale;

            m_bIsStale = bIsStale;
            PropertyChangeEvent e = new PropertyChangeEvent(this,
                                               STALE,
                                               new Boolean(bOldValue),
                                               new Boolean(m_bIsStale));

            firePropertyChange(e);
        }
    }

    /**
     * Afterwards getField returns null for every id until load or addField, and methods that
     * dereference fields, such as load, lock and saveHandler, throw.
     */
    public void clear()
    {
        m_Fields.clear();
    }

    public boolean load()
    {
        return load(null);
    }

    /**
     * Sends this request's KEY and every field id, with sLock or null, and takes the first request
     * returned. On success the fields are replaced directly, with no events and no change to the
     * flags; with no request returned the fields stay as they were.
     */
    public boolean load(String sLock)
    {
        milillresultset r = new milillresultset();

        r.runGet(milillreq.getAllFields(), getField(KEY).toString(), sLock);

        milillreq request = r.getRequest(0);

        if (request != null)
        {
           m_Fields.clear();
           m_Fields.putAll(request.m_Fields);

           return true;
        }
        else
           return false;
   }


    /**
     * The lock result comes from the EDIT_STATUS the load brings back; if the load finds nothing,
     * the old EDIT_STATUS decides, so a request from newRequestFromOverlay, which holds "e",
     * reports locked.
     */
    public boolean lock()
    {
        load(milillreqpanel.getLock());
        if (getField(EDIT_STATUS).toString().equals(WRITE))
            m_bIsLocked = true;
        else
            m_bIsLocked = false;

        return m_bIsLocked;
    }


    /**
     * Success needs a status other than "error" and a key_stati of exactly "ok"; in every other
     * case, including no attempt, m_bIsLocked ends up true.
     */
    public boolean unlock()
    {
        Hashtable t = null;
        String sStatus = null;
        boolean bSuccess = false;

        if (getField(EDIT_STATUS).toString().equals(WRITE))
        {
            t = milillprotocol.getInstance().unlockRequests(
                     milillreqpanel.getLock(),
                     getField(KEY).toString());

            sStatus = (String) t.get("status");
            if (sStatus != null && !sStatus.equals("error"))
            {
                sStatus = (String) t.get("key_stati");
                if (sStatus.equals("ok"))
                    bSuccess = true;
            }
        }
        m_bIsLocked = !bSuccess;
        return bSuccess;
    }

    public boolean isLocked()
    {
        return m_bIsLocked;
    }

    /**
     * Only the keys of overlayFields matter: KEY and ILLTYPE are added, then every value is
     * replaced by this request's field object, or null where it has none. The map must accept null
     * values, so a HashMap fits but a Hashtable does not; it is changed in place.
     */
    public boolean saveAsOverlay(Map overlayFields)
    {
        if (!overlayFields.containsKey(KEY))
            overlayFields.put(KEY, null);

        if (!overlayFields.containsKey(ILLTYPE))
            overlayFields.put(ILLTYPE, null);

        Iterator iter = overlayFields.keySet().iterator();
        String sFieldId = null;

        while (iter.hasNext())
        {
            sFieldId = (String)iter.next();
            // Putting to a key already present is not a structural change, so the key-set
            // iteration is not disturbed.
            overlayFields.put(sFieldId, m_Fields.get(sFieldId));
        }

        // Saves with status 0, UPDATE, so an overlay never creates a new record.
        return saveHandler(0, false, overlayFields);
    }

    public boolean save(int nStatus)
    {
        return saveHandler(nStatus, false, null);
    }


    public boolean save(int nStatus, boolean bEditorSave)
    {
        return saveHandler(nStatus, bEditorSave, null);
    }

    /**
     * The record is sent as new only when KEY is "0" and nStatus is NEW; success needs a status
     * other than "error" and a key_stati starting with "ok".
     */
    private boolean saveHandler(int nStatus,
                                boolean bEditorSave,
                                Map overlayFields)
    {
        Hashtable t = null;
        String sStatus = null;
        int nNew = 0;

        if (getField(KEY).toString().equals("0") && nStatus == NEW)
            nNew = 1;

        // Sends the lock, a fixed "1", the new flag, every field id, the key, either the overlay
        // map or all fields, and whether an overlay is being saved.
        t = milillprotocol.getInstance().putRequests(
                                milillreqpanel.getLock(),
                                "1",
                                String.valueOf(nNew),
                                milillreq.getAllFields(),
                                getField(KEY).toString(),
                                (overlayFields == null) ? m_Fields : overlayFields,
                                bEditorSave,
                                overlayFields != null);

        sStatus = (String) t.get("status");
        if (sStatus != null && !sStatus.equals("error"))
        {
            sStatus = (String) t.get("key_stati");
            if (sStatus != null && sStatus.startsWith("ok"))
            {
                if (nNew == 1)
                {
                    // substring(3) drops "ok" and the one character after it, so a key_stati of
                    // "ok 57" sets KEY to "57"; setFieldValue fires an UPDATE_FIELD event for it.
                    setFieldValue(KEY, sStatus.substring(3));
                    m_bIsLocked = true;  // if new req is written, it is then locked
                }
            }
            else
                return false;
        }
        else
            return false;

        return true;
    }

   /**
    * Acts only on the shared milillprotocol instance; this request's fields and flags are not
    * touched.
    */
   public void unsavory()
   {
      milillprotocol.getInstance().freeCachedVirtualRecords();
   }


    // field used to verify the patron: barcode or unique ID, depending on the server's verify-patron tag
    private VarField getVerifyPatronIDField(PatronRecord prec)
    {
       VarField fld = null;

       if (prec != null) {

         boolean bUseBarcode = true;

         // ask the server once which tag to use
         if (m_cPatronIDTag == 0) {

            String tag = milillprotocol.getInstance().getVerifyPatronTag();
            // A tag whose first character is 'b' selects the barcode field; any other first
            // character selects the unique ID field.
            if (tag.charAt(0) == 'b')
               m_cPatronIDTag = 'b';
            else
               m_cPatronIDTag = 'u';
         }

         if (m_cPatronIDTag == 'b')
            fld = prec.getBarcodeField();
         else
            fld = prec.getUniqueIDField();
       }

       return fld;
    }


    /**
     * Copies name and verify ID (trimmed), record number and fixed fields 53, 47, 44, 45 and 46
     * into PATRON_NAME, PATRON_ID, PATRON_RECNUM, PATRON_HOMELIB, PATRON_PTYPE and PATRON_PCODE1
     * to 3; absent fields become "". Each write fires an event; a null record changes nothing, and
     * PATRON_PCODE4 and PATRON_REQTD_CNT are never set.
     */
    public void updatePatronFields(PatronRecord prec)
    {
        VarField fld = null;
        FixField fixFld = null;
        FieldSpec.Fix spec = null;

        if (prec != null)
        {
           fld = prec.getNameField();
           setFieldValue(PATRON_NAME, (fld != null) ? fld.getContent().trim() : "");
           // Drops the first character of the record id's string form, so an id printed as "p100"
           // is stored as "100".
           setFieldValue(PATRON_RECNUM, prec.getRecordID().toString().substring(1));
           fld = getVerifyPatronIDField(prec);
           setFieldValue(PATRON_ID, (fld != null) ? fld.getContent().trim() : "");

           spec = FieldSpecFactory.getFix("53");
           fixFld = FieldUtils.getFixField(prec, spec);
           setFieldValue(PATRON_HOMELIB, (fixFld != null) ? fixFld.getContent() : "");

           spec = FieldSpecFactory.getFix("47");
           fixFld = FieldUtils.getFixField(prec, spec);
           setFieldValue(PATRON_PTYPE, (fixFld != null) ? fixFld.getContent() : "");

           spec = FieldSpecFactory.getFix("44");
           fixFld = FieldUtils.getFixField(prec, spec);
           setFieldValue(PATRON_PCODE1, (fixFld != null) ? fixFld.getContent() : "");

           spec = FieldSpecFactory.getFix("45");
           fixFld = FieldUtils.getFixField(prec, spec);
           setFieldValue(PATRON_PCODE2, (fixFld != null) ? fixFld.getContent() : "");

           spec = FieldSpecFactory.getFix("46");
           fixFld = FieldUtils.getFixField(prec, spec);
           setFieldValue(PATRON_PCODE3, (fixFld != null) ? fixFld.getContent() : "");
        }
    }

    // true if the request's patron fields all match the patron record
    public boolean patronDataMatches(PatronRecord prec)
    {
        String s = null;
        VarField fld = null;
        FixField fixFld = null;
        FieldSpec.Fix spec = null;

        if (prec != null)
        {
           s = null;
           fld = prec.getNameField();
           s = (fld != null) ? fld.getContent().trim() : "";
           if (s.compareTo(getFieldValue(PATRON_NAME)) != 0)
              return false;

           s = prec.getRecordID().toString().substring(1);
           if (s.compareTo(getFieldValue(PATRON_RECNUM)) != 0)
              return false;

           fld = getVerifyPatronIDField(prec);
           s = (fld != null) ? fld.getContent().trim() : "";
           if (s.compareTo(getFieldValue(PATRON_ID)) != 0)
              return false;

           s = null;
           spec = FieldSpecFactory.getFix("53");
           fixFld = FieldUtils.getFixField(prec, spec);
           s = (fixFld != null) ? fixFld.getContent() : "";
           if (s.compareTo(getFieldValue(PATRON_HOMELIB)) != 0)
              return false;

           s = null;
           spec = FieldSpecFactory.getFix("47");
           fixFld = FieldUtils.getFixField(prec, spec);
           s = (fixFld != null) ? fixFld.getContent() : "";
           if (s.compareTo(getFieldValue(PATRON_PTYPE)) != 0)
              return false;

           s = null;
           spec = FieldSpecFactory.getFix("44");
           fixFld = FieldUtils.getFixField(prec, spec);
           s = (fixFld != null) ? fixFld.getContent() : "";
           if (s.compareTo(getFieldValue(PATRON_PCODE1)) != 0)
              return false;

           s = null;
           spec = FieldSpecFactory.getFix("45");
           fixFld = FieldUtils.getFixField(prec, spec);
           s = (fixFld != null) ? fixFld.getContent() : "";
           if (s.compareTo(getFieldValue(PATRON_PCODE2)) != 0)
              return false;

           s = null;
           spec = FieldSpecFactory.getFix("46");
           fixFld = FieldUtils.getFixField(prec, spec);
           s = (fixFld != null) ? fixFld.getContent() : "";
           if (s.compareTo(getFieldValue(PATRON_PCODE3)) != 0)
              return false;

           return true;						// all fields match
        }
        else
           return false;
    }


    /**
     * Sorts ids by number with FieldSort and writes one FIELD element per id inside REQUEST; an id
     * with no field object in this request gives an empty element. Only values are escaped, not
     * ids.
     */
    public void printXML(PrintWriter writer)
    {
        TreeMap sortedMap = new TreeMap(new FieldSort(m_FieldNums));
        sortedMap.putAll(m_FieldNums);

        writer.println("<REQUEST>");

        String sFieldId      = null;
        String sData         = "";
        milillreqfield f     = null;

        Iterator iter = sortedMap.keySet().iterator();
        while (iter.hasNext())
        {
            sFieldId = (String)iter.next();
            sData = "<FIELD id=\"" + sFieldId + "\">";

            f = getField(sFieldId);
            sData += formatXMLField(f) + "</FIELD>";

            writer.println(sData);
        }

        writer.println("</REQUEST>");

    }

    /**
     * Escaping "&" first is needed: "a<b & c" becomes "a<b &amp; c" and then "a&lt;b &amp; c",
     * whereas escaping "<" first would turn "&lt;" into "&amp;lt;".
     */
    private String formatXMLField(milillreqfield f)
    {
        if (f == null)
            return "";
        // '&' first so the entities added below are not escaped again
        String sFieldText = setEscape(f.toString(), "&", "&amp;");

        sFieldText = setEscape(sFieldText, "<", "&lt;");
        sFieldText = setEscape(sFieldText, ">", "&gt;");

        return sFieldText;
    }

    /**
     * Joins formatted values in field-number order with the delimiter and no trailing one; unlike
     * printXML, every numbered id needs a field object, since formatField calls toString on it.
     */
    public String printToString(char cDelimiter)
    {
        TreeMap sortedMap = new TreeMap(new FieldSort(m_FieldNums));
        sortedMap.putAll(m_FieldNums);

        String sData         = "";
        milillreqfield f     = null;

        Iterator iter = sortedMap.keySet().iterator();
        while (iter.hasNext())
        {
            f = getField((String)iter.next());
            sData+= formatField(f, cDelimiter);

            if (iter.hasNext())
                sData+=cDelimiter;
        }

        return sData;
    }

    /**
     * Lists toString(true) of each field in field-number order with no escaping; every numbered id
     * needs a field object here too.
     */
    public Vector printToVec() {
       Vector v = new Vector();

       TreeMap sortedMap = new TreeMap(new FieldSort(m_FieldNums));
       sortedMap.putAll(m_FieldNums);

       milillreqfield f     = null;

       Iterator iter = sortedMap.keySet().iterator();
       while (iter.hasNext())
       {
            f = getField((String)iter.next());
            v.add(f.toString(true));
       }
       return v;
    }



    public void printObject(PrintWriter writer, char cDelimiter)
    {
        writer.println(printToString(cDelimiter));
    }

    // Escape strings
    private String formatField(milillreqfield f, char cDelimiter )
    {
        String sFieldText = setEscape(f.toString(), "\"", "\"\"" );

        StringBuilder sBuilder = new StringBuilder(sFieldText);

        if ((sFieldText.contains("\"" )) ||
            (sFieldText.indexOf(cDelimiter) != -1))
        {
            sBuilder.insert(0,"\"");
            sBuilder.append("\"");
        }

        return sBuilder.toString();
    }

    /**
     * Deletes one character per match before inserting, so sReplaceText must be a single
     * character, as every caller passes. The search resumes after the inserted text, so replacing
     * "&" with "&amp;" does not find its own "&" again and loop forever.
     */
    private String setEscape(String sText,
                             String sReplaceText,
                             String sEscapeValue)
    {
        StringBuffer sBuf = new StringBuffer(sText);

        int index = 0;
        int start = 0;

        while ((index = sBuf.toString().indexOf(sReplaceText, start)) != -1)
        {
            sBuf.deleteCharAt(index);
            sBuf.insert(index, sEscapeValue );

            start = index + sEscapeValue.length();
        }

        return sBuf.toString();
    }


    // Returns a copy of this request with data mapped from the bib record,
    // or null if nothing was mapped.
    public milillreq overlay(BibRecord brec) {
      VarField fld;
      FieldSpec.Var spec;
      int index = 0;
      boolean modified = false;

      if (brec == null)
         return null;

      // The clone shares this request's listener list, so every setFieldValue on it below notifies
      // the same listeners.
      final milillreq newRequest = (milillreq)this.clone();

      // AUTHOR (a)
      spec = FieldSpecFactory.getVar('a');
      if ((fld = FieldUtils.getVarField(brec, spec)) != null)
      {
         newRequest.setFieldValue(milillreq.FLD_AUTHOR, flddisp.clean(fld, null, MAX_FIELD_LEN));
         modified = true;
      }

      // TITLE (t)
      spec = FieldSpecFactory.getVar('t');
      if ((fld = FieldUtils.getVarField(brec, spec)) != null) {
          // Keeps subfields a and b, capped at MAX_FIELD_LEN; PUBINFO1 set from the title may be
          // overwritten below by 773 or 260 data.
          String title = flddisp.clean(fld, new charset("ab"), MAX_FIELD_LEN);

          // split the title at the slash
          int i = title.indexOf('/');
          // "Tales /ed. 2" puts "ed. 2" into PUBINFO1 and leaves "Tales " as title; a slash that
          // is the last character stays in the title.
          if (i > -1 && i + 1 < title.length()) {
            // Put everything to the right of the slash in pubinfo 1
            newRequest.setFieldValue(milillreq.FLD_PUBINFO1, title.substring(i+1));
            // keep only the part left of the slash as the title
            title = title.substring(0, i);
          }

          newRequest.setFieldValue(milillreq.FLD_TITLE, title);

          modified = true;
      }

      // PUBINFO (773, else 260)

      boolean holdingsStarted = false;

      final FieldSpec.Var spec773 = FieldSpecFactory.getMARC(773);
      final FieldSpec.Var spec260 = FieldSpecFactory.getMARC(260);

      if ((fld = FieldUtils.getVarField(brec, spec773)) != null) { // 773 field found
         // Prompt count of the request type named by MTYPE; it decides which 773 subfields get
         // their own PUBINFO field.
         final int pubinfoCnt = getPubinfoCount();
         final SubfieldSelector selector = new SubfieldSelector();
         selector.setField(fld);

         while (selector.hasNext()) {
            final Subfield sfld = (Subfield)selector.next();

            if (sfld.getContent().length() == 0)
               continue;	// skip empty subfield

            String sContent = sfld.getContent();
            // Content is cut to MAX_FIELD_LEN before any mapping, so both stored values and
            // appended text are capped.
            if (sContent.length() > MAX_FIELD_LEN)
               sContent = sContent.substring(0, MAX_FIELD_LEN);

            // subfields not mapped to their own field are appended to pubinfo 1 below
            switch (sfld.getTag()) {
               case 'a':
               case 't':
                  newRequest.setFieldValue(milillreq.FLD_PUBINFO1, sContent);
                  modified = true;
                  break;

               case 'g':	// pub year, volume, issue or pages
                  // The labels are tried in this order and only the first label found is used:
                  // with a count of 3, "VOL: 12" fails the YEAR test, then matches VOL at index 0
                  // and 0+5 < 7, so PUBINFO3 becomes "12". Empty text after a found label, or a
                  // count too low, falls to break and the content is appended to PUBINFO1.
                  if (pubinfoCnt >= 2 && (index = sContent.indexOf("YEAR: ")) > -1) {
                     if (index + 6 < sContent.length()) {
                        newRequest.setFieldValue(milillreq.FLD_PUBINFO2, sContent.substring(index + 6));
                        modified = true;
                        continue;
                     }
                  } else if (pubinfoCnt >= 3 && (index = sContent.indexOf("VOL: ")) > -1) {
                     if (index + 5 < sContent.length()) {
                        newRequest.setFieldValue(milillreq.FLD_PUBINFO3, sContent.substring(index + 5));
                        modified = true;
                        continue;
                     }
                  } else if (pubinfoCnt >= 4 && (index = sContent.indexOf("ISSUE: ")) > -1) {
                     if (index + 7 < sContent.length()) {
                        newRequest.setFieldValue(milillreq.FLD_PUBINFO4, sContent.substring(index + 7));
                        modified = true;
                        continue;
                     }
                  } else if (pubinfoCnt >= 5 && (index = sContent.indexOf("PAGES: ")) > -1) {
                     if (index + 7 < sContent.length()) {
                        newRequest.setFieldValue(milillreq.FLD_PUBINFO5, sContent.substring(index + 7));
                        modified = true;
                        continue;
                     }
                  }
                  break;

               case 'd':
                  if (pubinfoCnt >= 2) {
                     newRequest.setFieldValue(milillreq.FLD_PUBINFO2, sContent);
                     modified = true;
                     continue;
                  }
                  break;
               case 'v':
                  if (pubinfoCnt >= 3) {
                     newRequest.setFieldValue(milillreq.FLD_PUBINFO3, sContent);
                     modified = true;
                     continue;
                  }
                  break;
               case 'p':
                  if (pubinfoCnt >= 5) {
                     newRequest.setFieldValue(milillreq.FLD_PUBINFO5, sContent);
                     modified = true;
                     continue;
                  }
                  break;
               case 'x':	// ISSN
                  // After the ISSN goes into holdings, break rather than continue means the ISSN
                  // is also appended to PUBINFO1 below.
                  newRequest.storeInfoInHoldings(ISSN_STRING + " ", sContent, holdingsStarted);
                  holdingsStarted = true;
                  modified = true;
                  break;
               default:
                  // Subfields other than a, t, g, d, v, p and x are dropped without being stored.
                  continue;
            }

            // Reached only by break: subfields not stored in their own field are joined to
            // PUBINFO1 with ";", so PUBINFO1 "Journal X" and content "n.s." give "Journal X;n.s.";
            // with an empty PUBINFO1 the content stands alone.
            if (sfld.getTag() != 'a' && sfld.getTag() != 't') {
               final StringBuffer buf = new StringBuffer(MAX_FIELD_LEN);

               if (getFieldValue(milillreq.FLD_PUBINFO1).length() > 0) {
                  buf.append(getFieldValue(milillreq.FLD_PUBINFO1));
                  buf.append(";");
               }

               buf.append(sContent);

               newRequest.setFieldValue(milillreq.FLD_PUBINFO1, buf.toString());
            }

            modified = true;
         }
      } else if ((fld = FieldUtils.getVarField(brec, spec260)) != null) {
         newRequest.setFieldValue(milillreq.FLD_PUBINFO1, flddisp.clean(fld, null, MAX_FIELD_LEN));
         modified = true;
      }

      // Tags 20, 22 and 1 each add one prompted holdings entry, in this order, taken from the
      // first occurrence only.
      spec = FieldSpecFactory.getMARC(20);	// ISBN
      if ((fld = FieldUtils.getVarField(brec, spec)) != null) {
         newRequest.storeInfoInHoldings(ISBN_STRING + " ", flddisp.clean(fld, null, MAX_FIELD_LEN), holdingsStarted);
         holdingsStarted = true;
         modified = true;
      }

      spec = FieldSpecFactory.getMARC(22);	// ISSN
      if ((fld = FieldUtils.getVarField(brec, spec)) != null) {
         newRequest.storeInfoInHoldings(ISSN_STRING + " ", flddisp.clean(fld, null, MAX_FIELD_LEN), holdingsStarted);
         holdingsStarted = true;
         modified = true;
      }

      spec = FieldSpecFactory.getMARC(1);	// OCLC
      if ((fld = FieldUtils.getVarField(brec, spec)) != null) {
         newRequest.storeInfoInHoldings(OCLC_STRING + " ", flddisp.clean(fld, null, MAX_FIELD_LEN), holdingsStarted);
         holdingsStarted = true;
         modified = true;
      }

      // Library info from 948 comes from the server and is added with no prompt; then 920 with
      // subfields a and b and 952 with subfield b add holdings from every occurrence.
      final boolean libinfoOverlayed = newRequest.storeLibraryInfo(brec, 948, holdingsStarted);
      if (libinfoOverlayed) {
         holdingsStarted = true;
         modified = true;
      }

      final boolean bibHoldingsOverlayed = newRequest.storeLibraryHoldings(brec, 920, new charset("ab"), holdingsStarted);
      if (bibHoldingsOverlayed) {
         holdingsStarted = true;
         modified = true;
      }

      final boolean itemHoldingsOverlayed = newRequest.storeLibraryHoldings(brec, 952, new charset("b"), holdingsStarted);
      if (itemHoldingsOverlayed) {
         holdingsStarted = true;
         modified = true;
      }

      return modified ? newRequest : null;
   }

   /**
    * Gives 0 when MTYPE names no known request type, which fails every count test in overlay so g,
    * d, v and p subfields all go into PUBINFO1.
    */
   private int getPubinfoCount()
   {
       mililloptions options = mililloptions.getInstance();
       milillreqtype reqtype =
           options.getReqtype(getFieldValue(milillreq.MTYPE));
       return (reqtype != null) ? reqtype.getPubinfoPromptCount() : 0;
   }


   // store data (e.g., ISBN, ISSN) in holdings
   private void storeInfoInHoldings(String prompt, String data, boolean append) {
      final String holdings = getFieldValue(milillreq.FLD_HOLDINGS);
      final StringBuffer buf = new StringBuffer(MAX_FIELD_LEN);

      if (holdings.length() > 0)
         buf.append(";");

      buf.append(prompt);
      buf.append(data);

      if (append)
         setFieldValue(milillreq.FLD_HOLDINGS, holdings + buf.toString());
      else
         setFieldValue(milillreq.FLD_HOLDINGS, buf.toString());
   }

   /**
    * Uses only the first occurrence of the tag; the cleaned text is sent as fldinfo in a
    * getilllibinfo post, and the reply's libinfo is stored only when status is "ok" and libinfo is
    * not empty, otherwise false is returned with holdings unchanged.
    */
   private boolean storeLibraryInfo(BibRecord brec, int mtag, boolean append) {
      VarField fld;
      boolean modified = false;

      FieldSpec.Var spec = FieldSpecFactory.getMARC(mtag);
      if ((fld = FieldUtils.getVarField(brec, spec)) != null) {
         final String fldinfo = flddisp.clean(fld, null, MAX_HOLDINGS_LEN);

         milproto mp = milproto.getPermanentConnection();
         milproto.Request req = new milproto.Request("getilllibinfo");
         req.put("fldinfo", fldinfo);

         Map response = mp.sendPost(req);

         String status = (String) response.get("status");
         if (status != null && status.equals("ok")) {
            String libinfo = (String) response.get("libinfo");

            if (libinfo != null && libinfo.length() > 0) {
               storeInfoInHoldings("", libinfo, append);
               modified = true;
            }
         }
      }
      return modified;
   }

   // Holdings from all occurrences of the given MARC tag
   private boolean storeLibraryHoldings(BibRecord brec, int mtag, charset subfields, boolean append) {
      final FieldSpec.Var spec = FieldSpecFactory.getMARC(mtag);

      // If there are many fields on the rec, drop the 'b' subfield
      final List varflds = FieldUtils.getVarFields(brec, spec);
      if (varflds.isEmpty())
         return false;

      // Changes the caller's charset, so callers pass a new one on each call, as overlay does.
      if (varflds.size() >= 4)
         subfields.remove('b');  // drop 'b' on all occurrences.

      String holding = null;
      final StringBuffer buf = new StringBuffer(MAX_HOLDINGS_LEN);

      for (final Object varfld : varflds) {
         holding = flddisp.clean((VarField) varfld, subfields, MAX_HOLDINGS_LEN);

         // The check counts the ", " separator and stops before reaching the cap: with 990 chars
         // stored, an 8-char holding gives 990+2+8 = 1000 and stops the loop, so later occurrences
         // are skipped even if shorter.
         if (buf.length() + (buf.length() > 0 ? 2 : 0) + holding.length() >= MAX_HOLDINGS_LEN)
            break;

         if (buf.length() > 0)
            buf.append(", ");

         buf.append(holding);
      }

      if (buf.length() > 0)
         storeInfoInHoldings("", buf.toString(), append);

      return (buf.length() > 0);
   }


   // Note: searches through fld_holdings, then fld_other1, then other 2, then other3
    public String getIIOFromHoldingsOrOther(String sIIO, boolean bCleanMapping)
    {
        String sFldToCheck = "";
        String sReturn = "";
        int index = -1;

        int nIndexChar = ';';
        sIIO += " ";    // append a space
        for (int i = 0; i < 4 && sReturn.length() == 0; i++)
        {
           if (i == 0)
           {
               // check holdings field first (entries separated by ';')
               sFldToCheck = getFieldValue(FLD_HOLDINGS);
           }
           else if (i == 1)
           {
               // look in other field 1 (entries separated by spaces)
               sFldToCheck = getFieldValue(FLD_OTHER1);
               nIndexChar = ' ';
           }
           else if (i == 2)
           {
               // look in other field 2 (entries separated by spaces)
               sFldToCheck = getFieldValue(FLD_OTHER2);
           }
           else if (i == 3)
           {
               // look in other field 3 (entries separated by spaces)
               sFldToCheck = getFieldValue(FLD_OTHER3);
           }

           // Holdings "OCLC 123;ISBN 0-1" with sIIO "ISBN" find "ISBN " at 9, find no ';' after
           // 14, and return "ISBN 0-1", or "0-1" when bCleanMapping is set.
           if (sFldToCheck.length() > 0 &&
               (index = sFldToCheck.indexOf(sIIO)) != -1)
           {
              // extract the substring that starts at index until the next index char or end of the field
              int end = sFldToCheck.indexOf(nIndexChar, index + sIIO.length());
              if (end != -1)
                  sReturn = sFldToCheck.substring(index,end);
              else
                  sReturn = sFldToCheck.substring(index, sFldToCheck.length());
           }
        }

        if (sReturn.length() == 0)
            return sReturn;

        // remove the prompt string if bCleanMapping is true
        if(bCleanMapping)
        {
            // A match that is only the prompt, with nothing after it, gives "" in clean mode.
            if(sReturn.length() > sIIO.length())
                return sReturn.substring(sIIO.length());
            else
                return "";
        }

        return sReturn;
    }

    // toString displays: KEY:    and    TITLE
    public String toString()
    {
        // Titles over 25 characters are cut to 25 and given "..."; the key and title fill %0 and
        // %1 in that order.
        String sTitle = this.getFieldValue(milillreq.FLD_TITLE);
        if(sTitle.length() > 25)
            sTitle = sTitle.substring(0,25) + "...";

        Object[] params = {
            this.getFieldValue(milillreq.KEY),
            sTitle
        };
        milstring m = milstring.getInstance();
        return m.format("KEY: %0, TITLE: %1", params);
    }


    /**
     * super.clone already copies the flags and shares the listener list; only the field map is
     * replaced by a copy of the Hashtable, so adding or removing ids in one request leaves the
     * other unchanged. If cloning failed, null would be returned.
     */
    public synchronized Object clone()
    {

        milillreq request = null;

        try
        {
            request = (milillreq)super.clone();
            request.m_bIsFlagged = m_bIsFlagged;
            request.m_bIsLocked = m_bIsLocked;
            request.m_bIsStale = m_bIsStale;
            request.m_bHasNote = m_bHasNote;

            if (m_Fields != null)
               request.m_Fields = (Map)((Hashtable)m_Fields).clone();  	// copy all field values
        }
        catch (CloneNotSupportedException cns)
        {
            cns.printStackTrace();
        }

        return request;
    }

    public reqoperationmesg getARTEMailNonDeliverableMsg()
    {
        return m_ARTEMailNonDeliverableMsg;
    }

    public void setARTEMailNonDeliverableMsg(reqoperationmesg msg)
    {
        m_ARTEMailNonDeliverableMsg = msg;
    }

    /**
     * Orders field ids for the TreeMaps in the print methods by the number each id has in the
     * given map.
     */
    static class FieldSort implements Comparator
    {
        Map im_FieldMap;

        public FieldSort(Map m)
        {
            im_FieldMap = m;
        }

            // orders field ids by field number; non-string keys compare equal
            public int compare(Object obj1, Object obj2)
            {

                try
                {
                    String sFieldNum1 = (String)im_FieldMap.get((String)obj1);
                    String sFieldNum2 = (String)im_FieldMap.get((String)obj2);

                    // Numbers are compared as Integers, not Strings, so "14" sorts after "2"; an
                    // id missing from the map gives new Integer(null), which throws
                    // NumberFormatException that is not caught.
                    Integer num1 = new Integer(sFieldNum1);
                    Integer num2 = new Integer(sFieldNum2);

                    return num1.compareTo(num2);
                }
                catch (ClassCastException cce)
                {
                    return 0;
                }
            }
    }
}
