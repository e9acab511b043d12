/*
 * Holds one booking as a plain mutable record: patron and item numbers, the booked and prepared
 * time ranges, delivery details, descriptive text fetched with the booking, and status codes. The
 * ResultSet constructor fills almost every field from named columns of the current row, turning
 * each SQL timestamp into a MilDenseTimestamp of whole seconds. The no-argument constructor leaves
 * every field at its default, to be filled through the setters. Item status and display row are
 * never read from the row, so they stay null and 0 until their setters are called.
 */
package com.taltalix.circ.bookings;

import com.taltalix.util.MilDenseTimestamp;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class BookingRecord {

	private long m_idBooking;
	private int m_iPatronRecNum;
	private int m_iItemRecNum;
	/**
	 * When built from a ResultSet these hold seconds-based MilDenseTimestamp values; the setters
	 * accept any instance, including null.
	 */
	private MilDenseTimestamp m_mdtBookingMade;
	private MilDenseTimestamp m_mdtBookingFrom;
	private MilDenseTimestamp m_mdtBookingTo;
	/**
	 * Type, delivery and status codes are plain ints; nothing in this class checks them against
	 * the constants below.
	 */
	private int m_eBookingType;
	private int m_iPrepPeriod;
	private MilDenseTimestamp m_mdtPreppedFrom;
	private MilDenseTimestamp m_mdtPreppedTo;
	private char m_cBookedRecType;
	private String m_sItemLocation;
	private int m_eDeliveryType;
	private String m_sDeliveryLoc;
	private String m_sBookingNote;
	private String m_sPatronName;
	private String m_sEventName;
	private String m_sPickupLoc;
	private String m_sTitle;              // title of bibliographic record
	private String m_sBarcode;            // barcode of the item (if any)
	private String m_sCallNumber;      // call number of the item (if any)
	private String m_sItemStatus;       // current status of item
	private int m_eStatus;                   // current status of booking
	/**
	 * Not read from the database; only set_iDisplayRow changes it, otherwise it stays 0.
	 */
	private int m_iDisplayRow;
	
	/**
	 * Named int codes; nothing in this class compares against them, so a stored code may be any
	 * int the row or caller supplies.
	 */
	public static final int BOOKING_STANDARD = 0;
	public static final int BOOKING_SELF = 1;
	public static final int DELIVERY_PATRON_PICKUP = 0;
	public static final int DELIVERY_TO_PICKUP_LOC = 1;
	public static final int DELIVERY_PICKUP_FROM_LOC = 2;
	public static final int STATUS_CURRENT = 0;
	public static final int STATUS_EXPIRED = 1;
	public static final int STATUS_CANCELLED = 2;
	
	public BookingRecord() {
	}
	
	/**
	 * Reads only the row the cursor is on, so the caller must position it first, for example with
	 * next(). A column name missing from the result set makes the JDBC getters throw SQLException.
	 */
	public BookingRecord(ResultSet resultSet) throws SQLException {
		Timestamp ts;
		
		// getLong and getInt return 0 for SQL NULL, so a missing number becomes 0 rather than an
		// error.
		set_idBooking(resultSet.getLong("idBooking"));
		set_iPatronRecNum(resultSet.getInt("iPatronRecNum"));
		set_iItemRecNum(resultSet.getInt("iItemRecNum"));
		// getTimestamp returns null for SQL NULL, so any null date column makes ts.getTime() throw
		// NullPointerException. getTime() is in milliseconds and the integer division truncates to
		// whole seconds, e.g. 12345 ms becomes 12.
		ts = resultSet.getTimestamp("dateBookingMade");
		set_mdtBookingMade(new MilDenseTimestamp(ts.getTime()/(long)1000));
		ts = resultSet.getTimestamp("dateBookingFrom");
		set_mdtBookingFrom(new MilDenseTimestamp(ts.getTime()/(long)1000));
		ts = resultSet.getTimestamp("dateBookingTo");
		set_mdtBookingTo(new MilDenseTimestamp(ts.getTime()/(long)1000));
		ts = resultSet.getTimestamp("datePreppedFrom");
		set_mdtPreppedFrom(new MilDenseTimestamp(ts.getTime()/(long)1000));
		ts = resultSet.getTimestamp("datePreppedTo");
		set_mdtPreppedTo(new MilDenseTimestamp(ts.getTime()/(long)1000));
		set_eBookingType(resultSet.getInt("eBookingType"));
		set_iPrepPeriod(resultSet.getInt("iPrepPeriod"));
		// Keeps only the first character; a NULL column or an empty string makes charAt(0) throw.
		set_cBookedRecType(resultSet.getString("cBookedRecType").charAt(0));
		set_sItemLocation(resultSet.getString("sItemLocation"));
		set_eDeliveryType(resultSet.getInt("eDeliveryType"));
		set_sDeliveryLoc(resultSet.getString("sDeliveryLoc"));
		set_sBookingNote(resultSet.getString("sBookingNote"));
		set_sEventName(resultSet.getString("sEventName"));
		set_sTitle(resultSet.getString("sTitle"));
		set_sBarcode(resultSet.getString("sBarcode"));
		set_sCallNumber(resultSet.getString("sCallNumber"));
		set_sPatronName(resultSet.getString("sPatronName"));
		set_eStatus(resultSet.getInt("eStatus"));
		// The column is named sPickupLoc but is stored and read back through set_sPickupLocation
		// and get_sPickupLocation.
		set_sPickupLocation(resultSet.getString("sPickupLoc"));
	}
	
	/* ================================================================= *\
	                          Getters
	\* ================================================================= */
	
	public long get_idBooking() {
		return m_idBooking;
	}
	
	public int get_iPatronRecNum()
	{
		return m_iPatronRecNum;
	}

	public int get_iItemRecNum()
	{
		return m_iItemRecNum;
	}

	/**
	 * Returns the stored instance itself, not a copy, so any change made through it is shared with
	 * this record.
	 */
	public MilDenseTimestamp get_mdtBookingMade()
	{
		return m_mdtBookingMade;
	}

	public MilDenseTimestamp get_mdtBookingFrom()
	{
		return m_mdtBookingFrom;
	}

	public MilDenseTimestamp get_mdtBookingTo()
	{
		return m_mdtBookingTo;
	}

	public int get_eBookingType()
	{
		return m_eBookingType;
	}

	public int get_iPrepPeriod()
	{
		return m_iPrepPeriod;
	}

	public MilDenseTimestamp get_mdtPreppedFrom()	{
		return m_mdtPreppedFrom;
	}

	public MilDenseTimestamp get_mdtPreppedTo() {
		return m_mdtPreppedTo;
	}

	public char get_cBookedRecType() {
		return m_cBookedRecType;
	}

	public String get_sItemLocation()
	{
		return m_sItemLocation;
	}

	public String get_sPickupLocation() {
		return m_sPickupLoc;
	}
	
	public int get_eDeliveryType() {
		return m_eDeliveryType;
	}

	public String get_sDeliveryLoc() {
		return m_sDeliveryLoc;
	}
	
	public String get_sBookingNote() {
		return m_sBookingNote;
	}
	
	public String get_sEventName() {
		return m_sEventName;
	}
	
	public String get_sTitle() {
		return m_sTitle;
	}
	
	public String get_sBarcode() {
		return m_sBarcode;
	}

	public String get_sCallNumber() {
		return m_sCallNumber;
	}
	
	/**
	 * Null unless set_sItemStatus was called, because the ResultSet constructor does not fill it.
	 */
	public String get_sItemStatus() {
		return m_sItemStatus;
	}
	
	public String get_sPatronName() {
		return m_sPatronName;
	}

	public int get_eStatus() {
		return m_eStatus;
	}
	
	public int get_iDisplayRow() {
		return m_iDisplayRow;
	}
	
	/* ================================================================= *\
      Setters
\* ================================================================= */
	
	public void set_idBooking(long idBooking) {
		this.m_idBooking = idBooking;
	}
	
	public void set_iPatronRecNum(int iPatronRecNum) {
		this.m_iPatronRecNum = iPatronRecNum;
	}

	public void set_iItemRecNum(int iItemRecNum) {
		this.m_iItemRecNum = iItemRecNum;
	}

	/**
	 * Stores the reference as given; null is accepted and later returned by the getter.
	 */
	public void set_mdtBookingMade(MilDenseTimestamp mdtBookingMade) {
		this.m_mdtBookingMade = mdtBookingMade;
	}

	public void set_mdtBookingFrom(MilDenseTimestamp mdtBookingFrom) {
		this.m_mdtBookingFrom = mdtBookingFrom;
	}

	public void set_mdtBookingTo(MilDenseTimestamp mdtBookingTo) {
		this.m_mdtBookingTo = mdtBookingTo;
	}

	public void set_eBookingType(int eBookingType) {
		this.m_eBookingType = eBookingType;
	}

	public void set_iPrepPeriod(int iPrepPeriod) {
		this.m_iPrepPeriod = iPrepPeriod;
	}

	public void set_mdtPreppedFrom(MilDenseTimestamp mdtPreppedFrom) {
		this.m_mdtPreppedFrom = mdtPreppedFrom;
	}

	public void set_mdtPreppedTo(MilDenseTimestamp mdtPreppedTo) {
		this.m_mdtPreppedTo = mdtPreppedTo;
	}

	public void set_cBookedRecType(char cBookedRecType) {
		this.m_cBookedRecType = cBookedRecType;
	}

	public void set_sItemLocation(String sItemLocation) {
		this.m_sItemLocation = sItemLocation;
	}

	public void set_sPickupLocation(String sPickupLocation) {
		m_sPickupLoc = sPickupLocation;
	}

	public void set_eDeliveryType(int eDeliveryType) {
		this.m_eDeliveryType = eDeliveryType;
	}
	
	public void set_sDeliveryLoc(String sDeliveryLoc) {
		this.m_sDeliveryLoc = sDeliveryLoc;
	}

	public void set_sBookingNote(String sBookingNote) {
		this.m_sBookingNote = sBookingNote;
	}
	
	public void set_sEventName(String sEventName) {
		this.m_sEventName = sEventName;
	}
	
	public void set_sTitle(String sTitle) {
		m_sTitle = sTitle;
	}

	public void set_sBarcode(String sBarcode) {
		m_sBarcode = sBarcode;
	}
	
	public void set_sCallNumber(String sCallNumber) {
		m_sCallNumber = sCallNumber;
	}
	
	public void set_sItemStatus(String sItemStatus) {
		m_sItemStatus = sItemStatus;
	}
	
	public void set_sPatronName(String sPatronName) {
		this.m_sPatronName = sPatronName;
	}

	public void set_eStatus(int eStatus) {
		m_eStatus = eStatus;
	}
	
	public void set_iDisplayRow(int iDisplayRow) {
		m_iDisplayRow = iDisplayRow;
	}
}
