package com.taltalix;

import com.taltalix.common.record.RecordOp;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.text.VarField;

/**
 * delitemelement makes object of Item RecordID, volume, barcode
 */

class delitemelement
{
    /**
     * An item counts as selected for deletion until setDelSelected(false) is called.
     */
    boolean m_bDelete = true;
    RecordID m_ItemID;
    int m_nCopynum;
    String m_sCoverdate;
    boxmodel m_BoxModel;
    String m_sVolume;
    String m_sBarcode;

    /* Description:  reads volume and barcode from item rec.
     *
     * Argument(s):
     * id -- The RecordID of the item record for this item.
     * cover -- The coverdate for this item. (not used)
     * copynum -- The copy number for this item.
     * bm - The boxmodel that contains this element.
     *************************************************************************/

    public delitemelement(RecordID id, String cover, int copynum, boxmodel bm)
    {

        m_ItemID = id;
        // cover must be non-null. The coverdate is stored but never read in this class.
        m_sCoverdate = new String(cover);
        m_nCopynum = copynum;
        m_BoxModel = bm;

        // The record is opened for reading and closed after copying. Volume and barcode stay null
        // when the record is not an ItemRecord or lacks that field.
        WorkRec rec = WorkRec.getRecord(this, id, RecordOp.READ);
        if (rec instanceof ItemRecord)
        {
            rec.load();
            VarField volumeFld = ((ItemRecord) rec).getVolumeField();
            if (volumeFld != null)
                m_sVolume = volumeFld.getContent();

            VarField barcodeFld = ((ItemRecord) rec).getBarcodeField();
            if (barcodeFld != null)
                m_sBarcode = barcodeFld.getContent();

        }
        rec.close();

    }

    public void setDelSelected(boolean b)
    {
        m_bDelete = b;
    }

    public boolean isSelectedToDelete()
    {
        return m_bDelete;
    }

    public RecordID getRecID()
    {
        return m_ItemID;
    }

    public String toString()
    {
        String result = m_ItemID.toString();
        result += ": " + m_bDelete;
        return result;
    }

    /* Description:
     *
     * Argument(s):
     * id -- The RecordID of the item saved with this element.
     *************************************************************************/

    public delitemelement(RecordID id)
    {
        // Uses an empty coverdate, copy number -1 and no boxmodel.
        this(id, "", -1, null);
    }
}
