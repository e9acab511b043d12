/*
 * Builds and caches the circulation history of one item as a list of display rows. The item
 * manager is looked up by name on first use and asked once per fetch for every circulation event
 * of the item. Each event becomes a row holding the patron's record ID and the checkout and
 * checkin dates, already formatted as text. getData fetches only when nothing is cached, while
 * reloadData always fetches again.
 */
package com.taltalix;

import com.taltalix.item.ItemCircEvent;
import com.taltalix.item.Manager;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.sql.Connection;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Vector;

public class CircHistoryData
{
    /**
     * Looked up lazily by getItemManager and kept for later fetches.
     */
    private Manager m_itemManager;
    /**
     * Null means not fetched yet; it holds CircHistoryRow objects once fetchData has run.
     */
    private Vector  m_circHistoryRows = null;
    private ItemRecord m_item;
    private static final String m_circHistDBName = "circhist";

    private static MySQLConnect m_MySQLConnect = null;
    private static Connection   m_conMySQL = null;
    
    public CircHistoryData (ItemRecord item)
    {
        m_item = item;
    }
    
    private Manager getItemManager()
    {
        if (m_itemManager == null)
        {
            RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
            m_itemManager = (Manager)beanFinder.findBeanByName("itemManager");
        }
        return m_itemManager;
    }
    
    private boolean fetchData()
    {
        // The item is addressed by its record number as an ITEM key, and every event comes back in
        // one call.
        Collection<ItemCircEvent> events = getItemManager().getHistoryForItem(new RecordKey(RecordType.ITEM, m_item.getRecordNumber(), ""));
        int patron_num;
        // getInstance gives the default locale's short date and time style, so both dates share
        // one format.
        DateFormat df = DateFormat.getInstance();
        
        // A new Vector replaces the old one, so rows from a previous load are dropped rather than
        // appended to.
        m_circHistoryRows = new Vector<CircHistoryRow>();
        for (ItemCircEvent event : events)
        {
            patron_num = event.getPatronKey().getRecordNumber();
            // The patron number is rewrapped as a PATRON RecordID of the record package, the type
            // the table model reads back per row.
            RecordID patronID = new RecordID(com.taltalix.record.RecordType.PATRON, patron_num);
            String checkoutDate = df.format(event.getCheckoutDate());
            String checkinDate = df.format(event.getCheckinDate());
            
            m_circHistoryRows.add(new CircHistoryRow(patronID, checkoutDate, checkinDate));
        }

        return true;
    }
    
    public Vector getData()
    {
        // An item with no history still gets an empty Vector, so later calls do not fetch again.
        if (m_circHistoryRows == null)
            fetchData();
        return m_circHistoryRows;
    }
    
    public Vector reloadData()
    {
        // Discards the cache so the item's current history is read again.
        m_circHistoryRows = null;
        fetchData();
        return m_circHistoryRows;
    }
    
    /**
     * An inner class, so each row belongs to a CircHistoryData instance; its dates are stored as
     * preformatted strings.
     */
    public class CircHistoryRow
    {
        private RecordID     patronId;
        private String   checkoutDate;
        private String   checkinDate;
        
        public CircHistoryRow()
        {
        }
        
        public CircHistoryRow(RecordID _patronId, String _checkoutDate, String _checkinDate)
        {
            patronId = _patronId;
            checkoutDate = _checkoutDate;
            checkinDate = _checkinDate;
        }
  
        public RecordID getPatronId() {
            return patronId;
        }
      
        public void setPatronId(RecordID _patronId) {
            patronId = _patronId;
        }

        public String getCheckoutDate() {
            return checkoutDate;
        }
        
        public void setCheckoutDate(String _checkoutDate) {
            checkoutDate = _checkoutDate;
        }
        
        public String getCheckinDate() {
            return checkinDate;
        }
        
        public void setCheckinDate(String _checkinDate) {
            checkinDate = _checkinDate;
        }
    }
}
