package com.taltalix.text;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

/**
 * An implementation of the field of tagged data containing
 * information about copies listed in a bibliographic record.
 * This is the <CODE>VarField</CODE> tagged '3'.
 */
public class RecCopiesField extends SubfieldContainerField {
	public static final char SUBFLD_LOCATION = 'l';	// Location
	public static final char SUBFLD_FUND = 'f';	// Fund
	public static final char SUBFLD_COPY = 'c';		// Copy Number
	public static final char SUBFLD_VOLUME = 'v';	// Volume
	public static final char SUBFLD_RECDATE= 'd';	// Rec Date
	public static final char SUBFLD_ITEMREC = 'r';	// Item Record Number


	public RecCopiesField(RecordElement parent, int offs0, int offs1) {
		super(parent, offs0, offs1);
	}

	public static char getRecCopiesFieldTag() { return '3'; }

	public boolean isMarc() {return false;}

	/**
	* Create this VarField with the given set of subfield content.
	* The parameter values passed are not validated.
	*/
	public boolean createField(String sLoc, String sFund, String sCopy,
		String sVol, String sDate, String sItemRec) {

		// Location, Fund, Copy number, Volume, ItemRecordNumber, RecDate
		setSubfield(SUBFLD_LOCATION, 0, sLoc);
		setSubfield(SUBFLD_FUND, 0, sFund);
		setSubfield(SUBFLD_COPY, 0, sCopy);
		setSubfield(SUBFLD_VOLUME, 0, sVol);
		setSubfield(SUBFLD_ITEMREC, 0, sItemRec);
		setSubfield(SUBFLD_RECDATE, 0, sDate);
		// Always returns true, whatever values were written.
		return true;
	}

	public void setFund(String s)
    {
      setSubfield(SUBFLD_FUND, 0, s);
    }
	
	public void setLocation(String s)
	{
		setSubfield(SUBFLD_LOCATION, 0, s);
	}

	public String getSubLocation()
	{ return getSubFld(SUBFLD_LOCATION); }
	public String getSubFund()
	{ return getSubFld(SUBFLD_FUND); }
	public String getSubCopy()
	{ return getSubFld(SUBFLD_COPY); }
	public String getSubVol()
	{ return getSubFld(SUBFLD_VOLUME); }
	public String getSubDate()
	{ return getSubFld(SUBFLD_RECDATE); }
	public String getSubItemRec()
	{ return getSubFld(SUBFLD_ITEMREC); }
	/**
	 * Only an item-record reference gives a barcode: that record is read and its 'b' content
	 * returned. Null when the subfield is missing, not an item reference, or the record is not
	 * found.
	 */
	public String getBarcode() {
			String sItemRec = getSubItemRec();
        if (sItemRec == null || !sItemRec.startsWith(RecordType.ITEM.getIdentifier()))
            return null;
        RecordID recID = RecordID.getRecordID(sItemRec, true, true);
        WorkRec rec = WorkRec.getRecord(this, recID, WorkRec.Op.READ);
        if (rec == null)
            return null;
        else
            return FieldUtils.getContent(rec, 'b');
    }

	/**
	 * Null when the field has no subfield with this tag.
	 */
	private String getSubFld(char tag)
	{
		
		String  sContent = null;
		Subfield sFld = getSubfield(tag);
		if (sFld != null)
		{
			sContent = sFld.getContent();
		}
		return sContent;
	}
}
