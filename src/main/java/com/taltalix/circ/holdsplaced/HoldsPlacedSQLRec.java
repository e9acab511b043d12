/*
 * Holds one holdsplaced row as typed fields that are never null. The ResultSet constructor first
 * runs the no-argument constructor to set defaults, then reads each column by name through the
 * setters. Those setters turn null strings into "" and ignore null calendars. Record numbers are
 * kept as letter-prefixed strings built from the integer column and the hold type. A record's
 * validity comes from its hold type and a static, lazily filled flag saying whether the system has
 * volume records; ViewHoldsPlacedUtil keeps only records that are still valid.
 */
package com.taltalix.circ.holdsplaced;

import com.taltalix.EOFactory;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.util.MilDenseTimestamp;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * HoldsPlacedSQLRec encapsulates one holdsplaced entry read from the SQL DB.
 */

public class HoldsPlacedSQLRec {

	/**
	 * Column names of the holdsplaced table; ViewHoldsPlacedUtil builds its SELECT list, WHERE
	 * filters and default ORDER BY from these same constants, so renaming one changes both the
	 * query and how the row is read back.
	 */
	public static final String KEY = "nKey";
	public static final String HOLDRECNUM = "nHoldRecNumber";
	public static final String PRECNUM = "nPatronNumber";
	public static final String HOLDTYPE = "nHoldType";
	public static final String ITEM_LOC = "sItemLocation";
	public static final String PICKUP_LOC = "sPickupLocation";
	public static final String TITLE = "sTitle";
	public static final String NORM_TITLE = "sNormTitle";
	public static final String PATNAME = "sPatronName";
	public static final String NORM_PATNAME = "sNormPatronName";
	public static final String DATE_PLACED = "timestampDatePlaced";
	public static final String NNA_DATE = "timestampNNADate";
	public static final String NNB_DATE = "timestampNNBDate";
	public static final String PATPHONE = "sPatronPhone";
	public static final String PATEMAIL = "sPatronEmail";
	public static final String CALLNUM = "sCallNum";
	public static final String HOLDPOS = "sHoldPosition";
	public static final String ITEMSTAT = "sItemStatus";
	public static final String ONHOLDSHELF = "bOnHoldShelf";
	public static final String HOLDNOTE = "sHoldNote";
	public static final String HOLDSTATUS = "sHoldStatus";
	public static final String NORM_HOLDSTATUS = "sNormHoldStatus";
	public static final String ITEMBARCODE = "sItemBarcode";
	public static final String LIMIT_LOCATION = "sLimitLocation";
	public static final String VOLUME_INFO = "sVolStatement";

	private int m_nKey;
	/**
	 * Stored with its type prefix, e.g. "b12", "i12" or "j12", rather than as the raw integer from
	 * the table.
	 */
	private String m_sHoldRecnum;
	private String m_sPatronRecnum;
	private String m_sItemLoc;
	private String m_sPickupLoc;
	private String m_sTitle;
	private String m_sPatronName;
	private Calendar m_DatePlaced;
	private Calendar m_NNADate;
	private Calendar m_NNBDate;
	private String m_sPatronPhone;
	private String m_sPatronEmail;
	private String m_sCallNum;
	private String m_sHoldPosition;
	private String m_sItemStatus;
	private String m_sHoldNote;
	private String m_sHoldStatus;
	private String m_sItemBarcode;
	private String m_sVolInfo;
	/**
	 * Starts true and only setValidity can clear it; no code sets it back to true.
	 */
	private boolean validRec = true;

	// cached answer to "does this system have volume records", looked up once
	private static Boolean hasVolumeRecords = null;

	/**
	 * Evaluated once when the class loads, so every instance shares the same answer.
	 */
	private static boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

	/**
	 * After the first call the answer sits in the static field and is reused by all instances; for
	 * non-DCB systems the "has_volume_records" setting is read with false as its fallback.
	 */
	private boolean hasVolumeRecords() {

		if (hasVolumeRecords != null) {
			return hasVolumeRecords.booleanValue();
		}

		// DCB systems never have volume records
		if (m_bIsDCB) {

			hasVolumeRecords = false;

		} else {

			hasVolumeRecords = EOFactory.getEOBoolean("has_volume_records", false);

		}

		return hasVolumeRecords.booleanValue();

	}

	/**
	 * Defaults used when a value is absent: key -1, hold "i0", patron "p0", empty strings, and
	 * calendars built from a zero timestamp.
	 */
	public HoldsPlacedSQLRec(){
		m_nKey = -1;
		m_sHoldRecnum = "i0";
		m_sPatronRecnum = "p0";
		m_sItemLoc = "";
		m_sPickupLoc = "";
		m_sTitle = "";
		m_sPatronName = "";
		m_DatePlaced = (new MilDenseTimestamp(0L)).toCalendar();
		m_NNADate = (new MilDenseTimestamp(0L)).toCalendar();
		m_NNBDate = (new MilDenseTimestamp(0L)).toCalendar();
		m_sPatronPhone = "";
		m_sPatronEmail = "";
		m_sCallNum ="";
		m_sHoldPosition = "";
		m_sItemStatus = "";
		m_sHoldNote = "";
		m_sHoldStatus = "";
		m_sItemBarcode = "";
		m_sVolInfo = "";
	}

	/**
	 * this class assumes the columns in the result set are named and typed
	 * exactly as expected for each field of this class
	 */
	public HoldsPlacedSQLRec(ResultSet rSet) throws SQLException {
		// Runs the defaults first so any field not set below, such as volume info when its column
		// fails, keeps its default value.
		this();

		String sDenseDate;

		// Must run before the record is used, since it decides whether the row is kept; HOLDTYPE
		// is read again on the next lines for the record-number prefix.
		setValidity(rSet.getInt(HOLDTYPE));
		setKey(rSet.getInt(KEY));
		setHoldRecnum(rSet.getInt(HOLDRECNUM), rSet.getInt(HOLDTYPE));
		setPatronRecnum(rSet.getInt(PRECNUM));
		setItemLoc(rSet.getString(ITEM_LOC));
		setPickupLoc(rSet.getString(PICKUP_LOC));
		setTitle(rSet.getString(TITLE));
		setPatronName(rSet.getString(PATNAME));
		sDenseDate = rSet.getString(DATE_PLACED);
		// A null date column becomes "0", which gives the same zero-timestamp calendar that the
		// no-argument constructor sets.
		if (sDenseDate == null){
			sDenseDate = "0";
		}
		setDatePlaced((new MilDenseTimestamp(sDenseDate)).toCalendar());

		sDenseDate = rSet.getString(NNA_DATE);
		if (sDenseDate == null){
			sDenseDate = "0";
		}
		setNNADate((new MilDenseTimestamp(sDenseDate)).toCalendar());

		sDenseDate = rSet.getString(NNB_DATE);
		if (sDenseDate == null){
			sDenseDate = "0";
		}
		setNNBDate((new MilDenseTimestamp(sDenseDate)).toCalendar());

		setPatronPhone(rSet.getString(PATPHONE));
		setPatronEmail(rSet.getString(PATEMAIL));
		setCallNum(rSet.getString(CALLNUM));
		setHoldPosition(rSet.getString(HOLDPOS));
		setItemStatus(rSet.getString(ITEMSTAT));
		setHoldNote(rSet.getString(HOLDNOTE));
		setHoldStatus(rSet.getString(HOLDSTATUS));
		setItemBarcode(rSet.getString(ITEMBARCODE));
        // A SQLException from any other column propagates out of this constructor to the caller.
        try {
            setVolInfo(rSet.getString(VOLUME_INFO));
        } catch(SQLException E) {
            // volume column may be absent; keep the default
        }
	}

	public void setKey(int nKey){
		m_nKey = nKey;
	}

	public int getKey(){
		return m_nKey;
	}

    /**
     * Example: nHoldRecnum 123 gives "b123" for BIB_LEVEL, "i123" for ITEM_LEVEL and "j123" for
     * VOLUME_LEVEL; any other type leaves the previous value, "i0" by default.
     */
    public void setHoldRecnum(int nHoldRecnum, int nHoldType) {
        switch (nHoldType) {
        case ViewHoldsPlacedUtil.BIB_LEVEL:
            m_sHoldRecnum = "b" + nHoldRecnum;
            break;
        case ViewHoldsPlacedUtil.ITEM_LEVEL:
            m_sHoldRecnum = "i" + nHoldRecnum;
            break;
        case ViewHoldsPlacedUtil.VOLUME_LEVEL:
            m_sHoldRecnum = "j" + nHoldRecnum;
            break;
        default:
        }
    }

    public String getHoldRecnum() {
        return m_sHoldRecnum;
    }

	/**
	 * Example: 45 becomes "p45"; no check is made on the hold type.
	 */
	public void setPatronRecnum(int nPatronRecnum){
		m_sPatronRecnum = "p" + nPatronRecnum;
	}

	public String getPatronRecnum(){
		return m_sPatronRecnum;
	}

	/**
	 * Like the other string setters here, null is stored as "" so getters never return null.
	 */
	public void setItemLoc(String sItemLoc){

		if (sItemLoc == null){
			m_sItemLoc = "";
		}
		else{
			m_sItemLoc = sItemLoc;
		}
	}

	public String getItemLoc(){

		return m_sItemLoc;
	}

	public void setPickupLoc(String sPickupLoc){

		if (sPickupLoc == null){
			m_sPickupLoc = "";
		}
		else{
			m_sPickupLoc = sPickupLoc;
		}
	}

	public String getPickupLoc(){
		return m_sPickupLoc;
	}

	public void setTitle(String sTitle){
		if (sTitle == null){
			m_sTitle = "";
		}
		else{
			m_sTitle = sTitle;
		}

	}

	public String getTitle(){
		return m_sTitle;
	}

	public void setPatronName(String sPatronName){
		if (sPatronName == null){
			m_sPatronName = "";
		}
		else{
			m_sPatronName = sPatronName;
		}

	}

	public String getPatronName(){
		return m_sPatronName;
	}

	/**
	 * A null argument is ignored and the previous calendar is kept; otherwise the given Calendar
	 * object itself is stored.
	 */
	public void setDatePlaced(Calendar datePlaced){
		if (datePlaced == null){ return; }

		m_DatePlaced = datePlaced;
	}

	public Calendar getDatePlaced(){
		return m_DatePlaced;
	}

	public void setNNADate(Calendar nnaDate){
		if (nnaDate == null){ return; }

		m_NNADate = nnaDate;
	}

	public Calendar getNNADate(){
		return m_NNADate;
	}

	public void setNNBDate(Calendar nnbDate){
		if (nnbDate == null){ return; }

		m_NNBDate = nnbDate;
	}

	public Calendar getNNBDate(){
		return m_NNBDate;
	}

	public void setPatronPhone(String sPatronPhone){
		if (sPatronPhone == null){
			m_sPatronPhone = "";
		}
		else{
			m_sPatronPhone = sPatronPhone;
		}
	}

	public String getPatronPhone(){
		return m_sPatronPhone;
	}

	public void setPatronEmail(String sPatronEmail){
		if (sPatronEmail == null){
			m_sPatronEmail = "";
		}
		else{
			m_sPatronEmail = sPatronEmail;
		}
	}

	public String getPatronEmail(){
		return m_sPatronEmail;
	}

	public void setCallNum(String sCallNum){
		if (sCallNum == null){
			m_sCallNum = "";
		}
		else{
			m_sCallNum = sCallNum;
		}

	}

	public String getCallNum(){
		return m_sCallNum;
	}

    /**
     * Null is stored as "", the same as the no-argument default.
     */
    public void setVolInfo(String volInfo) {
        if (volInfo == null)
            m_sVolInfo= "";
        else
            m_sVolInfo = volInfo;
    }

    public String getVolInfo() {
        return m_sVolInfo;
    }
    
	public void setHoldPosition(String sHoldPosition){
		if (sHoldPosition == null){
			m_sHoldPosition = "";
		}
		else{
			m_sHoldPosition = sHoldPosition;
		}
	}

	public String getHoldPosition(){
		return m_sHoldPosition;
	}

	public void setItemStatus(String sItemStatus){
		if (sItemStatus == null){
			m_sItemStatus = "";
		}
		else{
			m_sItemStatus = sItemStatus;
		}
	}

	public String getItemStatus(){
		return m_sItemStatus;
	}

    public void setItemBarcode(String sItemBarcode){
		if (sItemBarcode == null){
			m_sItemBarcode = "";
		}
		else{
			m_sItemBarcode = sItemBarcode;
		}
    }

    public String getItemBarcode(){
        return m_sItemBarcode;
    }


	public void setHoldNote(String sHoldNote){
		if (sHoldNote == null){
			m_sHoldNote = "";
		}
		else{
			m_sHoldNote = sHoldNote;
		}
	}

	public String getHoldNote(){
		return m_sHoldNote;
	}

	public void setHoldStatus(String sHoldStatus){
		if (sHoldStatus == null){
			m_sHoldStatus = "";
		}
		else{
			m_sHoldStatus = sHoldStatus;
		}
	}

	public String getHoldStatus(){
		return m_sHoldStatus;
	}

	/**
	 * Example: on a system without volume records, nHoldType 2 marks the record invalid; on such a
	 * system types 0 and 1 leave it unchanged.
	 */
	public void setValidity(int nHoldType) {
		// bib-level and item-level holds are always valid; volume-level holds
		// are only valid when the system has volume records

		if (!hasVolumeRecords() && nHoldType == ViewHoldsPlacedUtil.VOLUME_LEVEL ) {
			this.validRec = false;
		}
	}

	public boolean getValidity() {
		return this.validRec;
	}
}
