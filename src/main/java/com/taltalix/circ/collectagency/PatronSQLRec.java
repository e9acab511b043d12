package com.taltalix.circ.collectagency;

import com.taltalix.collectionagency.ColagencyPatron;
import com.taltalix.connect.money;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/**
 * Class for representing a single record from the patron table.
 * 
 */
public class PatronSQLRec {
	
	/* columns of interest in the patron table */
	public static final String TABLE_NAME			= "patron";
	/**
	 * Column labels read by the ResultSet constructor. Any query feeding it must select every one
	 * of them under these names, or getInt or getString throws SQLException.
	 */
	public static final String RECNUM_COL			= "iPatronNum";
	public static final String TYPE_COL				= "iPatronType";
	public static final String BARCODE_COL			= "sBarcode";
	public static final String NAME_COL				= "sPatronname";
	public static final String HOMLIB_COL			= "sPatronHomeLib";
	public static final String AMOUNTOWED_COL		= "iTotalAmountOwed";
	public static final String TOTALCHECKEDOUTITEMCOST_COL		= "iTotalCheckedoutItemsCost";
	public static final String FIRSTFINEASSESSEDTIME_COL		= "firstFineAssessedTime";

	/* fields */
	private int m_Recnum;
	private int m_Type;
	private String m_Barcode;
	private String m_Name;
	private String m_HomeLib;
	private int m_AmountOwed;
	private int m_CheckedoutItemCost;
	/**
	 * Holds seconds since the epoch, not milliseconds; see _ts.
	 */
	private int m_FirstFineAssessedTimestamp;

	/**
	 * Invoked by the others constructors.
	 */
	private PatronSQLRec() {
		/* set defaults */
		m_Recnum = -1;
		m_Type = -1;
		m_Barcode = "";
		m_Name = "";
		m_HomeLib = "";
		m_AmountOwed = -1;
		m_CheckedoutItemCost = -1;
		m_FirstFineAssessedTimestamp = -1;

	}

	/**
	 * Constructor that constructs a PatronSQLRec object out of a ResultSet.
	 * 
	 * @param rSet
	 *            the ResultSet
	 * @exception SQLException
	 *                if an exception occurs while reading columns out of the
	 *                ResultSet
	 */
	public PatronSQLRec(ResultSet rSet) throws SQLException {
		// Defaults are set first, then every column overwrites them. JDBC getInt gives 0 for SQL
		// NULL and getString gives null, so a NULL column yields 0 or null here, never the -1 or
		// empty default.
		this();
		setRecnum(rSet.getInt(RECNUM_COL));
		setType(rSet.getInt(TYPE_COL));
		setBarcode(rSet.getString(BARCODE_COL));
		setName(rSet.getString(NAME_COL));
		setHomeLib(rSet.getString(HOMLIB_COL));
		setAmountOwed(rSet.getInt(AMOUNTOWED_COL));
		setCheckedoutItemCost(rSet.getInt(TOTALCHECKEDOUTITEMCOST_COL));
		setFirstFineAssessedTimestamp(rSet.getInt(FIRSTFINEASSESSEDTIME_COL));
	}

	/**
	 * Constructor that constructs a PatronSQLRec object out of a
	 * ColagencyPatron object.
	 * 
	 * @param patron
	 *            the ColagencyPatron object
	 */
	public PatronSQLRec(ColagencyPatron patron) {
		// Amounts become ints through _scaled, and the first fine date becomes epoch seconds
		// through _ts.
		this();
		setRecnum(patron.getPatronKey().getRecordNumber());
		setType(patron.getPtype().intValue());
		setBarcode(patron.getBarCode());
		setName(patron.getFullName());
		setHomeLib(patron.getHomeLibrary());
		setAmountOwed(_scaled(patron.getOwedAmt()));
		setCheckedoutItemCost(_scaled(patron.getTotalItemCostAmt()));
		setFirstFineAssessedTimestamp(_ts(patron.getFirstFineDate()));
	}
	
	/**
	 * Convert a big decimal value into an int.
	 * The value is scaled via a money object.
	 */
	private int _scaled(BigDecimal bd) {
		// A missing amount is stored as 0, not the -1 default.
		if (bd == null) return 0;
		money m = new money(bd);
		return (int)m.valueOf();
	}
	
	/**
	 * Convert a date into a seconds-since-the-epoch value.
	 */
	private int _ts(Date d) {
		// The Calendar round trip keeps the instant as it is and only its millisecond value is
		// used, so the default time zone does not change the result.
		Calendar cal = Calendar.getInstance();
		// A null date makes setTime throw NullPointerException; unlike _scaled, this has no null
		// fallback.
		cal.setTime(d);
		Long millis = cal.getTimeInMillis();
		// Integer division drops the milliseconds: 1500000000999 ms gives 1500000000 s.
		millis = millis/1000;
		return millis.intValue();
	}

	/**
	 * Gets the amount owed.
	 * 
	 * @return the amount owed
	 */
	public int getAmountOwed() {
		return m_AmountOwed;
	}

	/**
	 * Gets the barcode.
	 * 
	 * @return the barcode
	 */
	public String getBarcode() {
		return m_Barcode;
	}

	/**
	 * Gets the checked out item cost.
	 * 
	 * @return the checked out item cost
	 */
	public int getCheckedoutItemCost() {
		return m_CheckedoutItemCost;
	}

	/**
	 * Gets the first fine assessed timestamp as
	 * the number of seconds since the epoch.
	 * 
	 * @return the first fine assessed timestamp
	 */
	public int getFirstFineAssessedTimestamp() {
		return m_FirstFineAssessedTimestamp;
	}

	/**
	 * Gets the home lib.
	 * 
	 * @return the home lib
	 */
	public String getHomeLib() {
		return m_HomeLib;
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return m_Name;
	}

	/**
	 * Gets the recnum of this record.
	 * 
	 * @return the recnum
	 */
	public int getRecnum() {
		return m_Recnum;
	}

	/**
	 * Gets the patron type.
	 * 
	 * @return the type
	 */
	public int getType() {
		return m_Type;
	}

	/**
	 * Sets the amount owed.
	 * 
	 * @param amountOwed
	 *            the new amount owed
	 */
	public void setAmountOwed(int amountOwed) {
		m_AmountOwed = amountOwed;
	}

	/**
	 * Sets the barcode.
	 * 
	 * @param barcode
	 *            the new barcode
	 */
	public void setBarcode(String barcode) {
		m_Barcode = barcode;
	}

	/**
	 * Sets the checked out item cost.
	 * 
	 * @param checkedoutItemCost
	 *            the new checked out item cost
	 */
	public void setCheckedoutItemCost(int checkedoutItemCost) {
		this.m_CheckedoutItemCost = checkedoutItemCost;
	}

	/**
	 * Sets the first fine assessed timestamp in seconds
	 * since the epoch.
	 * 
	 * @param timestamp
	 *            the new first fine assessed timestamp
	 */
	public void setFirstFineAssessedTimestamp(int timestamp ) {
		m_FirstFineAssessedTimestamp = timestamp;
	}

	/**
	 * Sets the home lib.
	 * 
	 * @param homeLib
	 *            the new home lib
	 */
	public void setHomeLib(String homeLib) {
		m_HomeLib = homeLib;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            the new name
	 */
	public void setName(String name) {
		m_Name = name;
	}

	/**
	 * Sets the recnum.
	 * 
	 * @param recnum
	 *            the new recnum
	 */
	public void setRecnum(int recnum) {
		m_Recnum = recnum;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type
	 *            the new type
	 */
	public void setType(int type) {
		m_Type = type;
	}

}
