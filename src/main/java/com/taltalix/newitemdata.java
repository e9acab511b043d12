/*
 * Plans a batch of new item records and then applies the plan. Copies per volume, a volume range
 * and caption, a location source, copy numbering and a first barcode set a total item count. Each
 * item index from 0 upward maps to a location, copy number, barcode and volume string. The same
 * per-index values feed the table rows shown before creation and updateNewItem, which writes them
 * into records. createNewItemRecords copies a template for indexes 1 onward and links each copy,
 * and every updated record is added to a list used for the report and labels.
 */
package com.taltalix;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixFields;
import com.taltalix.text.VarField;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Data and methods shared between the Multi-Items dialog and the Multi-Items Report dialog.
 */
public class newitemdata extends AbstractTableModel {

    // for implementation of the TableModel.
    private static final int   COL_NUM   = 0;
    private static final int   COL_ID    = 1;
    private static final int   COL_CODE  = 2;
    private static final int   COL_LOC   = 3;
    private static final int   COL_VOL   = 4;
    private static final int   NUM_COLS  = 5;

    // singleton pattern
    private static newitemdata m_instance;


    // global data
    private boolean m_bMultiItems;
    /**
     * Multiplied by the number of volumes to give the total item count when multi-items mode is
     * on.
     */
    private int m_nCopiesPerVolume;

    // location data
    private Location m_location; // provides strings with locations
    /**
     * Copy number given to the first item of each location when copy numbers are incremented, and
     * to every item otherwise.
     */
    private int m_nFirstCopyNumber;
    private boolean m_bIncrementCopyNumber, m_bIncrementAcrossLocations;

    // barcode data
    private String m_sFirstBarcode;
    /**
     * Built lazily by getBarcode; index i holds the barcode for item i, and indexes past its end
     * read as empty.
     */
    private List m_barcodes; // list of first and incremented barcodes

    // volume/caption data
    private String m_sCaption;
    /**
     * Inclusive range; getVolumes gives last - first + 1, so 1 and 3 give three volumes.
     */
    private int m_nFirstVolume, m_nLastVolume;

    // link to holdings/volume records
    private WorkRec m_holdingsRec;
    /**
     * Opened read-only through the setters; each is closed before it is replaced.
     */
    private WorkRec m_volumeRec;

    // resultant list of updated items
    private List m_updatedItems = new ArrayList();


    /**
     * Private so that getInstance is the only way to reach the shared state.
     */
    private newitemdata() {
        initialize();
    }

    /**
     * Creates the instance on first use; later calls return the same object with whatever settings
     * earlier callers left in it.
     */
    public static newitemdata getInstance() {
        if (m_instance == null) {
            m_instance = new newitemdata();
        }
        return m_instance;
    }


    // control methods

    public void initialize() {
        // Restores defaults: single-item mode, one copy per volume, copy numbers from 1 that
        // increment within a location, caption "vol." with volumes 1 to 1, and no location source.
        setMultiItems(false);
        setCopiesPerVolume(1);
        setLocation(null);
        setFirstCopyNumber(1);
        setIncrementCopyNumber(true);
        setIncrementAcrossLocations(false);
        setFirstBarcode("");
        m_barcodes = null;
        setCaption("vol.");
        setFirstVolume(1);
        setLastVolume(1);
        // Passing null closes any previously opened holdings and volume records.
        setHoldings(null);
        setVolume(null);
        // Records from a previous batch are dropped, so the report shows only the current batch.
        m_updatedItems.clear();
    }

    public void setMultiItems(boolean b) {
        m_bMultiItems = b;
    }

    public boolean getMultiItems() {
        return m_bMultiItems;
    }

    public void setCopiesPerVolume(int n) {
        m_nCopiesPerVolume = n;
    }

    public int getCopiesPerVolume() {
        return m_nCopiesPerVolume;
    }

    /**
     * Outside multi-items mode exactly one item is made; otherwise, for example, 2 copies of
     * volumes 1 to 3 give 2 * 3 = 6 items.
     */
    public int getTotalItems() {
        if (!getMultiItems()) return 1;
        return getCopiesPerVolume() * getVolumes();
    }



    // implementation of location

    public interface Location {
        /**
         * Called with a set index; each set holds one item per volume, so set n covers item
         * indexes n * volumes through (n + 1) * volumes - 1.
         */
        public String getLocation(int set);
    }

    public void setLocation(Location location) {
        m_location = location;
    }

    public String getLocation(int i) {
        // With volumes 1 to 3, items 0-2 fall in set 0 and items 3-5 in set 1; without a location
        // source the result is empty, which updateNewItem treats as leaving the record's location
        // alone.
        int set = i / getVolumes();
        return (m_location != null ? m_location.getLocation(set) : "");
    }

    public void setFirstCopyNumber(int n) {
        m_nFirstCopyNumber = n;
    }

    public int getFirstCopyNumber() {
        return m_nFirstCopyNumber;
    }

    public void setIncrementCopyNumber(boolean b) {
        m_bIncrementCopyNumber = b;
    }

    public boolean isIncrementCopyNumber() {
        return m_bIncrementCopyNumber;
    }

    public void setIncrementAcrossLocations(boolean b) {
        m_bIncrementAcrossLocations = b;
    }

    public boolean isIncrementAcrossLocations() {
        return m_bIncrementAcrossLocations;
    }

    /**
     * Derives item i's copy number from the first copy number, adding one for each full run of
     * volumes before it.
     */
    private int getCopyNumber(int i) {
        int copyNum = getFirstCopyNumber();
        if (isIncrementCopyNumber()) {
            int offs = 0;
            if (isIncrementAcrossLocations()) {
                // Across locations the offset is simply the set index, so with three volumes items
                // 3-5 get first copy + 1 whatever their location strings.
                offs = i / getVolumes();
            } else if (i > 0) {
                String sLocation = getLocation(i);
                // Counts consecutive earlier items with the same location string; the walk stops
                // at the first that differs, so numbering restarts when the location changes.
                for (int j = i - 1; j >= 0 && sLocation.equals(getLocation(j)); --j) {
                    ++offs;
                }
                // With three volumes, if sets 0 and 1 share a location, item 4 counts four matches
                // and 4 / 3 = 1; if they differ it counts one and 1 / 3 = 0.
                offs = offs / getVolumes();
            }
            copyNum += offs;
        }
        return copyNum;
    }


    // barcode methods

    public void setFirstBarcode(String sBarcode) {
        m_sFirstBarcode = sBarcode;
        // A new first barcode forces the list to be regenerated on the next getBarcode call.
        m_barcodes = null; // invalidate list
    }

    public String getFirstBarcode() {
        return m_sFirstBarcode;
    }

    /**
     * Rebuilds the barcode list and returns whether generation succeeded.
     */
    public boolean incrementBarcodes() {
        String sFirstBarcode = getFirstBarcode();
        if (sFirstBarcode == null  || (sFirstBarcode.length() == 0)) {
            // With no first barcode every item gets an empty barcode; the list length follows the
            // items updated so far, and getBarcode reads missing entries as empty anyway.
            m_barcodes = new ArrayList();
            for (int i = getUpdatedItemCount(); i > 0; --i) {
                m_barcodes.add("");
            }
            return true;
        }
        int totalItems = getTotalItems();
        // Requests totalItems incremented barcodes starting from the first one; the response map
        // carries a status string and, on success, the list under "increment".
        Map response = milstdprotocol.incrementBarcode(sFirstBarcode, RecordType.ITEM, totalItems);
        String sStatus = (String) response.get("status");
        if (sStatus == null || (!sStatus.equals("ok"))) {
            // On failure only the first barcode is kept, so item 0 gets it and every later item
            // gets an empty barcode.
            m_barcodes = new ArrayList(totalItems);
            m_barcodes.add(sFirstBarcode);
            return false;
        }
        m_barcodes = (List)response.get("increment");
        // The first barcode is inserted at the front of the returned list so index 0 belongs to
        // the first item.
        m_barcodes.add(0, sFirstBarcode);
        return true;
    }

    private String getBarcode(int i) {
        if (m_barcodes == null) {
            // The result flag is ignored here; a failed call still leaves a one-entry list.
            incrementBarcodes();
        }
        return ((i >= 0 && i < m_barcodes.size()) ? (String)m_barcodes.get(i) : "");
    }



    // volume/caption methods

    public void setCaption(String sCaption) {
        m_sCaption = sCaption;
    }

    public String getCaption() {
        return m_sCaption;
    }

    public void setFirstVolume(int n) {
        m_nFirstVolume = n;
    }

    public int getFirstVolume() {
        return m_nFirstVolume;
    }

    public void setLastVolume(int n) {
        m_nLastVolume = n;
    }

    public int getLastVolume() {
        return m_nLastVolume;
    }

    private int getVolumes() {
        return getLastVolume() - getFirstVolume() + 1;
    }

    private boolean isUsingVolume() {
        // Volumes are written when either bound is positive or a caption is set; with both bounds
        // at 0 or below and an empty caption no volume field is touched.
        return ((getLastVolume() > 0) || (getFirstVolume() > 0)
                || (getCaption() != null && getCaption().length() > 0));
    }

    private String getVolume(int i) {
        if (!isUsingVolume())
            return "";
        StringBuffer buf = new StringBuffer();
        buf.append(getCaption());

        // Volumes cycle within each location set: with caption "vol." and volumes 1 to 3, item 4
        // gives 1 + 4 % 3 = 2, so "vol.2".
        int vol = getFirstVolume() + (i % getVolumes());
        buf.append(vol);
        return buf.toString();
    }




    // methods to link holdings and volume Workrecs

    public WorkRec getHoldings() {
        return m_holdingsRec;
    }

    public void setHoldings(RecordID holdingsID) {
        // Closes the held record before opening another, so at most one holdings record is open at
        // a time.
        if (m_holdingsRec != null) {
            m_holdingsRec.close();
            m_holdingsRec = null;
        }
        if (holdingsID != null) {
            m_holdingsRec = WorkRec.getRecord(this, holdingsID, RecordOp.READ);
        }
    }

    public WorkRec getVolume() {
        return m_volumeRec;
    }

    public void setVolume(RecordID volumeID) {
        if (m_volumeRec != null) {
            m_volumeRec.close();
            m_volumeRec = null;
        }
        if (volumeID != null) {
            m_volumeRec = WorkRec.getRecord(this, volumeID, RecordOp.READ);
        }
    }




    // implementation of the data model

    public int getColumnCount() {
        return NUM_COLS;
    }

    public int getRowCount() {
        // One row per planned item, so the table previews the batch before any record exists.
        return getTotalItems();
    }

    public String getColumnName(int col) {
        milstring ms = milstring.getInstance();
        switch (col) {
            case COL_NUM: return "";
            case COL_ID: return ms.getString("BARCODE");
            case COL_CODE: return ms.getString("LOCATION");
            case COL_LOC: return ms.getString("VOLUME");
            case COL_VOL: return ms.getString("COPY");
            default: return "";
        }
    }

    public Object getValueAt(int row, int col) {
        switch (col) {
            // Row numbers are shown starting from 1.
            case COL_NUM: return new Integer(row + 1);
            case COL_ID: return getBarcode(row);
            case COL_CODE: return getLocation(row);
            case COL_LOC: return getVolume(row);
            case COL_VOL: return String.valueOf(getCopyNumber(row));
            default: return null;
        }
    }



    /**** records *****/

    public List getUpdatedItems() {
        // Read-only view of the live list, so callers see items added later but cannot add or
        // remove any.
        return Collections.unmodifiableList(m_updatedItems);
    }

    public int getUpdatedItemCount() {
        return m_updatedItems.size();
    }

    /**
     * Treats the caller's record as item 0 of the batch; does nothing outside multi-items mode.
     */
    public void updateNewItem(ItemRecord irec) {
        if (!getMultiItems()) return;
        updateNewItem(irec, 0);
    }

    private void updateNewItem(ItemRecord irec, int i) {
        System.out.println("updateNewItem("+i+")");
        // Records are appended in call order, which becomes the row order of the report.
        m_updatedItems.add(irec);

        // update location, if any
        String sLocation = getLocation(i);
        // An empty location leaves the record's existing value in place.
        if (sLocation.length() > 0) {
            FieldUtils.setContent(irec, "79", sLocation);
        }

        // copy number
        String sCopyNum = String.valueOf(getCopyNumber(i));
        FieldUtils.setContent(irec, "58", sCopyNum);

        // update barcode
        String barcode = getBarcode(i);
        FieldSpec.Var spec = FieldSpecFactory.getVar('b');
        VarField fld = FieldUtils.getVarField(irec, spec);
        // An existing barcode field gets the new barcode, or is removed when there is none unless
        // this is item 0; a missing field is created only when a barcode exists.
        if (fld != null) {
            if (barcode.length() > 0) {
                FieldUtils.setContent(fld, barcode);
            } else {
                optionscache.getInstance();
                // only the first item keeps a blank barcode field
                if (i != 0) FieldUtils.removeField(fld);
            }
        } else if (barcode.length() > 0) {
            fld = FieldUtils.insertField(irec, spec);
            FieldUtils.setContent(fld, barcode);
        }

        // update volume
        if (isUsingVolume()) {
            spec = FieldSpecFactory.getVar('v');
            fld = FieldUtils.getVarField(irec, spec);
            // The volume field is created when missing, then overwritten with this item's volume
            // string.
            if (fld == null) {
                fld = FieldUtils.insertField(irec, spec);
            }
            FieldUtils.setContent(fld, getVolume(i));
        }
    }

    // return number of items created
    public int createNewItemRecords(BibRecord brec, ItemRecord irec) {
        // Returns 0 and creates nothing outside multi-items mode; otherwise the passed record
        // counts as item 0, so a total of 6 yields 5 new records.
        if (!getMultiItems()) return 0;

        FixFields recinfo = FieldUtils.getRecInfoField(irec);

        WorkRec holdingsRec = getHoldings();
        WorkRec volumeRec = getVolume();
        int totalItems = getTotalItems();
        for (int i = 1; i < totalItems; ++i) { // start at second item and loop to number needed
            ItemRecord newItem = (ItemRecord)WorkRec.getRecord(this, RecordType.ITEM);
            // Each new item starts as a copy of the template; fixed fields from the template's
            // record-info field are then set on the copy.
            RecordUtils.copyRecord(irec, newItem);

            // copy RECINFO fixed fields from original
            if (recinfo != null) {
                ElementSpecIterator fflds = recinfo.iterator();
                ElementSpec elem = null;
                while (fflds.hasNext()) {
                    elem = fflds.next();
                    if (elem instanceof FieldSpec.Fix) {
                        FieldUtils.setFixField(newItem, (FieldSpec.Fix)elem);
                    }
                }
            }

            // Fills in the index-specific values and appends the record after any earlier
            // updateNewItem call on the template.
            updateNewItem(newItem, i);
            LinkUtils.linkRecords(brec, newItem);
            // Always links to the bib, and to holdings and volume only when those have been set.
            if (holdingsRec != null) LinkUtils.linkRecords(holdingsRec, newItem);
            if (volumeRec != null) {
                LinkUtils.linkRecords(volumeRec, newItem);
                VarField vFld = FieldUtils.getVarField(volumeRec, 'v');
                // When the volume record has a v field with content, that content goes into a
                // non-editable v field on the new item.
                if (vFld != null && vFld.getContent() != null) {
                    FieldSpec.Var newfld = FieldSpecFactory.getVarNonEditable('v');
                    FieldUtils.insertField(newItem, newfld);
                    FieldUtils.setContent(newItem, newfld.getTag(), vFld.getContent());
                }
            }
        }

        return (totalItems - 1);
    }

    public boolean printSpineLabels(Container parent) {
        if (!getMultiItems()) return false;

        // Only record IDs are passed to the label editor, in update order.
        Vector irecIDs = new Vector(m_updatedItems.size());
        for (Iterator i = m_updatedItems.iterator(); i.hasNext(); ) {
            ItemRecord irec = (ItemRecord) i.next();
            irecIDs.add(irec.getRecordID());
        }

        new monolabel().editRecID(parent, irecIDs, "cont");
        return true;
    }

    public boolean queueSpineLabels(Container parent) {
        if (!getMultiItems()) return false;
        // Queues the records themselves rather than their IDs.
        new monolabel().queue(parent, m_updatedItems);
        return true;
    }
}
