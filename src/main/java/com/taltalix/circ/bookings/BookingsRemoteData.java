/*
 * Builds a per-connection MySQL in-memory table, HeapBookings, from bookings fetched item by item
 * from the server, then adds matching rows from the bookings table, and reads it back as counts
 * and pages of BookingRecord objects. buildSQLCurrentTable takes the server's item list from
 * getBookingVector, keeps the rows whose dates fall in the time window, and inserts them. It then
 * copies the rows that the where text selects from bookings and fills in their display dates in
 * fixNullDisplayDates. getCountFromServer and getDataFromServer only read HeapBookings, so they
 * need a build first on the same static connection, because a temporary table is visible only to
 * the session that created it.
 */
package com.taltalix.circ.bookings;

import com.taltalix.AppContext;
import com.taltalix.MySQLConnect;
import com.taltalix.cacheswitchprotocol;
import com.taltalix.milfileprotocol;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.util.MilDenseTimestamp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Instances hold filter settings only, while the database connection is static and shared by every
 * instance.
 */
public class BookingsRemoteData {
	private static Logger logger = Logger.getLogger(BookingsRemoteData.class);
	public static milstring     	m_String             = milstring.getInstance();
	/**
	 * Opened lazily by getMySQLConnection and cleared by closeMySQLConnection; it is also used to
	 * log every SQLException in this class.
	 */
	private static MySQLConnect 	m_MySQLConnect 		= null;
	/**
	 * HeapBookings lives on this connection's session, so building and reading must go through the
	 * same connection.
	 */
	private static Connection 		m_conMySQL 			= null;
	/**
	 * Separator placed between a formatted date and its Start or End label in getDateString.
	 */
	public static final String UNICODE_MIDDLE_DOT = " \u00b7 ";

	/**
	 * Date format handed to toIIIFormat when display dates are built.
	 */
	private String 	m_sIIIDateFormat;
	/**
	 * Chooses the column layout of the server row vectors: in prep mode most fields sit four
	 * places later, for example booking from at 13 instead of 9.
	 */
	private boolean m_bPrepBookings = false;
	/**
	 * Caps used with truncateString before the text columns are inserted.
	 */
	private final int MAX_255_LEN 	= 255;
	private final int MAX_128_LEN 	= 128;
	
	/**
	 * Used twice: as text searched for quoted locations in getBookingVector mode 3, and as the SQL
	 * condition appended to the copy from bookings. getCountFromServer returns 0 when it is null.
	 */
	private String m_sWhere;
	/**
	 * 2 keeps only items at m_sLocation, 3 filters items by the locations quoted in m_sWhere, and
	 * any other value keeps every item.
	 */
	private int	   m_iLocPanelMode;
	private String m_sLocation;
	/**
	 * Start and end are compared as strings with the SQL datetime text of each booking, so they
	 * must share its layout for string order to match time order; the first ten characters are
	 * taken as the date part.
	 */
	private String m_sStartDate;
	private String m_sEndDate;
	/**
	 * 1 uses the booking start, 2 the booking end, and 3 the start if it is in range, otherwise
	 * the end.
	 */
	private int	   m_iTimePanelMode;

	/**
	 * Stores settings only; no server or database work happens until a build or read method is
	 * called.
	 */
	public BookingsRemoteData (boolean prepBookings, String dateFormat, String where,
								int iLocationPanelMode, String location,
								String startDate, String endDate,
								int timePanelMode) {
		m_bPrepBookings  = prepBookings;
		m_sIIIDateFormat = dateFormat;
		
		m_sWhere		 = where;
		m_iLocPanelMode  = iLocationPanelMode;
		m_sLocation		 = location;
		m_sStartDate	 = startDate;
		m_sEndDate		 = endDate;
		m_iTimePanelMode = timePanelMode;
		
	}
	
	/**
	 * Builds the SQL client data table directly.
	 */
	protected int buildSQLCurrentTable() {
		// The item list is fetched and filtered by location before the table is recreated.
		Vector vItems = getBookingVector();
		Statement  stmt = null;
		int        iRet =  0;
		logger.info("Building HeapBookings SQL table");
		if (AppContext.isWebSkin()) System.out.println("AT BookingsRemoteData,buildSQLCurrentTable Begin");
		// Always recreates HeapBookings empty, so rows from an earlier build never carry over.
		createEmptyTemporaryTable();
		// Without a connection the method returns 0 and inserts nothing.
		if (getMySQLConnection() == null) {
			System.out.println("Null conMysql received in BookingsRemoteData.buildSQLCurrentTable()");
			return iRet;
		}
	
		// Cache clearing stays off for the whole item loop and is switched back on after it, so
		// every per-item call runs with the same setting.
		Map m = cacheswitchprotocol.setClearCachePerProto(false); // don't clear cache for now
			
		if (AppContext.isWebSkin()) System.out.println("AT BookingsRemoteData,buildSQLCurrentTable, getBookingsForItemCached Begin, items size = " + vItems.size());
		
		for (int i = 0; i < vItems.size(); i++) {
			String sItem = (String) vItems.elementAt(i);
			// Entries may be "item|location"; only the part before the pipe is the item number,
			// and a pipe at index 0 leaves the entry whole.
			if (sItem.indexOf('|') > 0) {
				sItem = sItem.substring(0, sItem.indexOf('|'));
			}
			Hashtable ht;
			// Non-null only when i is a multiple of 50, when it carries the next batch of up to 50
			// item numbers.
			List<String> cacheList = buildCachelist(vItems, i);
			ht = milstdprotocol.getBookingsForItemCached(sItem, cacheList);
			if (ht != null) {
				String status = (String) ht.get("status");
				// A missing status or "error" skips the item without inserting anything.
				if (status != null && !status.equals("error")) {
					int iRow      = 0;
					Vector vRow;
					
					// Rows are keyed "row0", "row1" and so on; reading stops at the first missing
					// key.
					while ( (vRow = (Vector) ht.get("row" + iRow)) != null) {
						iRow++;	
						
						String dateBookingFrom = MySQLConnect.milDense2SqlDateTime( (String) vRow.get(m_bPrepBookings ? 13 : 9));
						String dateBookingTo   = MySQLConnect.milDense2SqlDateTime( (String) vRow.get(m_bPrepBookings ? 14 : 10));
						if (m_bPrepBookings && dateBookingFrom.length() == 0) {
							dateBookingFrom = MySQLConnect.milDense2SqlDateTime( (String) vRow.get(13)); // use actual dates instead
							dateBookingTo   = MySQLConnect.milDense2SqlDateTime( (String) vRow.get(14)); // use actual dates instead
						}
						// Returns the date that decides the display order, or null when the
						// booking falls outside the window; only non-null results are inserted.
						String sDateDisplayed = isBookingInTimeRange(dateBookingFrom, dateBookingTo);
						if (sDateDisplayed != null) {
							String sSQL  = "insert into HeapBookings";
								   sSQL += " ( iPatronRecNum, iItemRecNum, dateBookingMade, dateBookingFrom, dateBookingTo, datePreppedFrom, datePreppedTo, eBookingType, iPrepPeriod, cBookedRecType, sItemLocation, eDeliveryType, sDeliveryLoc, sBookingNote, sEventName, sTitle, sBarcode, sCallNumber, sPatronName, eStatus, sPickupLoc, dateDisplayed )";
								   // iPrepPeriod, cBookedRecType and eStatus are fixed at 0, 'i'
								   // and 0, which leaves 19 placeholders to bind.
								   sSQL += " VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, 0, 'i', ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, ? )";
							String sDeliveryType = (String) vRow.get(m_bPrepBookings ? 22 : 18);
							int eDeliveryType = 0; // pick up
							// Matching ignores case; "dp" gives 2, "d" gives 1, and any other
							// value, empty included, stays 0.
							if      (sDeliveryType.equalsIgnoreCase("dp")) 	eDeliveryType = 2; // delivery and pickup
							else if (sDeliveryType.equalsIgnoreCase("d" )) 	eDeliveryType = 1; // delivery only
						
							String s;
							s = (String) vRow.get(m_bPrepBookings ? 23 : 19);
							// Drops the first character, so "p1234" becomes "1234"; the value must
							// have at least one character or substring throws.
							String sPatronRecNum = s.substring(1, s.length());  // strip 'p' or 'i'
							s = (String) vRow.get(m_bPrepBookings ? 2 : 2);  	
							String sItemRecNum = s.substring(1, s.length());  		// strip 'p' or 'i'
							String sBookingMade = MySQLConnect.milDense2SqlDateTime( (String) vRow.get(m_bPrepBookings ? 19 : 15) );
							// This default stays when not in prep mode or when the prep column is
							// empty.
							String sPreppedFrom = "0000:00:00 00:00:00";
							if (m_bPrepBookings) {
								String sPrepFrom = (String) vRow.get(5);
								if (sPrepFrom.length() != 0) sPreppedFrom = MySQLConnect.milDense2SqlDateTime(sPrepFrom);
							}
					
							String sPreppedTo = "0000:00:00 00:00:00";
							if (m_bPrepBookings) {
								String sPrepTo = (String) vRow.get(9);
								if (sPrepTo.length() != 0)   sPreppedTo = MySQLConnect.milDense2SqlDateTime(sPrepTo);
							}
						
							// "no" in any case gives type 0, and every other value gives 1.
							int eBookingType = ( ( (String) vRow.get(m_bPrepBookings ? 18 : 14)).equalsIgnoreCase("no") ? 0 : 1);
						
							PreparedStatement pstmt = null;
							try {
								pstmt = getMySQLConnection().prepareStatement( sSQL );
								pstmt.setString(1, sPatronRecNum);
								pstmt.setString(2, sItemRecNum);
								pstmt.setString(3, sBookingMade);
								pstmt.setString(4, dateBookingFrom);
								pstmt.setString(5, dateBookingTo);
								pstmt.setString(6, sPreppedFrom);
								pstmt.setString(7, sPreppedTo);
								pstmt.setInt(8, eBookingType);
								pstmt.setString(9, (String) vRow.get(m_bPrepBookings ?  20 : 16));
								pstmt.setInt(10, eDeliveryType);
								/* if not pickup, save the delivery location */
								pstmt.setString(11, (m_bPrepBookings || (eDeliveryType != 0)) ? (String) vRow.get(m_bPrepBookings ? 17 : 4) : "");
								pstmt.setString(12, truncateString((String) vRow.get(m_bPrepBookings ? 12 : 8), MAX_128_LEN));
								pstmt.setString(13, truncateString((String) vRow.get(m_bPrepBookings ? 10 : 7), MAX_128_LEN));
								pstmt.setString(14, truncateString((String) vRow.get(m_bPrepBookings ? 15 : 11), MAX_255_LEN));
								pstmt.setString(15, truncateString((String) vRow.get(m_bPrepBookings ? 17 : 13), MAX_128_LEN));
								pstmt.setString(16, truncateString((String) vRow.get(m_bPrepBookings ? 16 : 12), MAX_128_LEN));
								pstmt.setString(17, truncateString((String) vRow.get(m_bPrepBookings ?  3 :  3), MAX_255_LEN));
								pstmt.setString(18, (String) vRow.get(m_bPrepBookings ? 21 : 17));
								pstmt.setString(19, sDateDisplayed);
								pstmt.executeUpdate();
								// Counts only inserts that succeed; a failed insert is logged and
								// the loop goes on to the next row.
								iRet++;
							} catch (SQLException E) {
								m_MySQLConnect.logSQLException("BookingsRemoteData.buildSQLCurrentTable 1: " + sSQL, E);
							} finally {
								if (pstmt != null) {
									try {
										pstmt.close();
									} catch (SQLException e) {
										e.printStackTrace();
									}
									
								}
							}
						}
					}
				}	
			}
		}
		
		if (AppContext.isWebSkin()) System.out.println("AT BookingsRemoteData,buildSQLCurrentTable, getBookingsForItemCached End");
		m = cacheswitchprotocol.setClearCachePerProto(true); // restore cache setting
		
		// now add in the pregenerated bookings that are not related to specific items
		String sSQL = "insert into HeapBookings select *, null from bookings where ";
		// Widens the first location test to pickup locations too. For example "(sItemLocation =
		// 'A') and x" becomes "(sPickupLoc = 'A' OR sItemLocation = 'A') and x", because sub keeps
		// the closing quote and the remainder keeps the parenthesis.
		if (m_sWhere.indexOf("sItemLocation") >= 0) {
			int end = m_sWhere.indexOf("')");
			int start = (m_sWhere.charAt(0) == '(' ? 1 : 0);
			String sub = m_sWhere.substring(start, end + 1);
			if (sub.length() > 0) {
				sSQL += "(" + sub.replaceAll("sItemLocation", "sPickupLoc") + " OR " + sub ;
			}
			sSQL+= m_sWhere.substring(end + 1, m_sWhere.length());
		} else {
			sSQL +=   m_sWhere;
		}
		
		try {
			stmt = getMySQLConnection().createStatement();			
			stmt.executeUpdate( sSQL );
		} catch (SQLException E) {
			m_MySQLConnect.logSQLException("BookingsRemoteData.buildSQLCurrentTable 3: " + sSQL, E);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// Must run after the copy above, since only the copied rows still lack a display date.
		fixNullDisplayDates();
		if (AppContext.isWebSkin()) System.out.println("AT BookingsRemoteData,buildSQLCurrentTable End");
		logger.info("Done building HeapBookings SQL table");
		return iRet;
	}
	
	private Vector getBookingVector() {
		Vector vRet = new Vector();
		List   list;
		String sThisOne;
		String sLastOne = "";
		
		// The second element of the returned list holds the entry vector; a missing list or one
		// with fewer than two elements gives an empty result.
		list = milfileprotocol.getFileFromServer("bookings"); 
		if (list == null || list.size() < 2) 
			return vRet;
		vRet = (Vector) list.get(1);
		// Sorting puts duplicates next to each other, so each entry only needs comparing with the
		// one before it.
		Collections.sort(vRet);
		for (int i = 0; i < vRet.size(); i++) { 
			sThisOne = (String) vRet.elementAt(i);
			// The location is the text after the first pipe with trailing spaces removed; with no
			// pipe, indexOf gives -1 and the whole entry is used.
			String sLocThisOne = sThisOne.substring(sThisOne.indexOf("|") + 1);
			while (sLocThisOne.endsWith(" "))
				sLocThisOne = sLocThisOne.substring(0, sLocThisOne.length() - 1);

			// Duplicates are matched on the whole entry, ignoring case.
			if (sLastOne.equalsIgnoreCase(sThisOne))  {// get rid of duplicates
				// Stepping i back makes the loop's increment revisit this index, which now holds
				// the next element.
				vRet.removeElementAt(i--); // array just got shorter
			}
			else {
				switch (m_iLocPanelMode) { // trim non-WHERE clause bookings
					case 2 :
						// An empty location in mode 2 keeps every item.
						if (m_sLocation.length() == 0)
							break;
						if (!m_sLocation.equalsIgnoreCase(sLocThisOne)) {
							vRet.removeElementAt(i--); // array just got shorter
						}
						break;
					case 3 :
						// For location "Main " the token is "'Main'". If the where text contains
						// "sItemLocation !=", items whose token appears in it are removed;
						// otherwise items whose token does not appear are removed.
						String sToken = "'" + sLocThisOne.trim() + "'";
						if (m_sWhere.indexOf("sItemLocation !=") == -1) {
							if (m_sWhere.indexOf(sToken) == -1) {
								vRet.removeElementAt(i--); // array just got shorter
							}
						} else { // removing selected locations
							if (m_sWhere.indexOf(sToken) > -1) {
								vRet.removeElementAt(i--); // array just got shorter
							}
						}
						break;
					default :
						break;
				}
				// Updated even when the location filter just removed the entry, so a following
				// duplicate is still dropped.
				sLastOne = sThisOne;
			}
		}
		return vRet;
	}
	
	private boolean createEmptyTemporaryTable() {
		String sSQL;
		Statement  stmt = null;
		
		// drop existing if any
		sSQL =  "drop table if exists HeapBookings";
		if (getMySQLConnection() == null) {
			System.out.println("Null conMysql received in BookingsRemoteData.createEmptyTemporaryTable()");
			return false;
		}
		try {
				stmt = getMySQLConnection().createStatement();			
				if (stmt == null)
					return false;
				stmt.executeUpdate( sSQL );
		} catch (SQLException E) {
			m_MySQLConnect.logSQLException("BookingsRemoteData.createEmptyTemporaryTable() 1: " + sSQL, E);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		// create new temporary table by copying definition of bookings table
		sSQL = "create temporary table HeapBookings type = heap select * from bookings where 1 = 0";
		try {
				stmt = getMySQLConnection().createStatement();			
				stmt.executeUpdate( sSQL );
		} catch (SQLException E) {
			m_MySQLConnect.logSQLException("BookingsRemoteData.createEmptyTemporaryTable() 2: " + sSQL, E);
			return false;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// add a column for the display date
		sSQL = "alter table HeapBookings add column dateDisplayed DATETIME";
		try {
				stmt = getMySQLConnection().createStatement();			
				stmt.executeUpdate( sSQL );
		} catch (SQLException E) {
			m_MySQLConnect.logSQLException("BookingsRemoteData.createEmptyTemporaryTable() 3: " + sSQL, E);
			return false;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	/**
	 * Builds the batch of item numbers to fetch into the server cache.
	 * A batch of up to 50 items starts at every 50th index; other indexes get null.
	 * @param vItems
	 * @param i
	 * @return
	 */
	private List<String> buildCachelist(Vector vItems, int i) {
		if ((i % 50) == 0) {
			List<String> list = new ArrayList<String>();
			String sItem = null;
			int batchSize = 50;
			// Stops at the end of the vector; for 120 items and i = 100 the batch holds items 100
			// to 119, with the pipe suffix stripped as in the main loop.
			for (int j = 0; (j < batchSize) && (j < (vItems.size() - i)); j++) {
				sItem = (String) vItems.elementAt(i + j);
				if (sItem.indexOf('|') > 0) {
					sItem = sItem.substring(0, sItem.indexOf('|'));
				}

				list.add(sItem);
			}
			return list;
		}
		return null;
	}

	/**
	 * Modes 1 and 2 always format from or to. Otherwise the start date is shown with "Start" when
	 * start <= from < end, and the end date with "End" in any other case; this end bound is
	 * exclusive, unlike isBookingInTimeRange.
	 */
	protected String getDateString(BookingRecord oBR, boolean bIncludeDot) {		
		if (m_iTimePanelMode == 1)
			return oBR.get_mdtBookingFrom().toIIIFormat(m_sIIIDateFormat);
		else if (m_iTimePanelMode == 2)
			return oBR.get_mdtBookingTo().toIIIFormat(m_sIIIDateFormat);
		// Converted to SQL timestamp text so it compares as a string with the stored window
		// bounds.
		String sFrom = oBR.get_mdtBookingFrom().toSQLTimestamp();
		if (m_sStartDate.compareTo(sFrom) <= 0 && sFrom.compareTo(m_sEndDate) < 0)
			return oBR.get_mdtBookingFrom().toIIIFormat(m_sIIIDateFormat) + (bIncludeDot ? UNICODE_MIDDLE_DOT : " ") + m_String.getString("Start");
		else
			return oBR.get_mdtBookingTo().toIIIFormat(m_sIIIDateFormat) + (bIncludeDot ? UNICODE_MIDDLE_DOT : " ") + m_String.getString("End");
	}
	
	/**
	 * Chooses the timestamp by the same rules as getDateString, without formatting or a label.
	 */
	protected MilDenseTimestamp getDate(BookingRecord oBR) {
		if (m_iTimePanelMode == 1)
			return oBR.get_mdtBookingFrom();
		else if (m_iTimePanelMode == 2)
			return oBR.get_mdtBookingTo();
		String sFrom = oBR.get_mdtBookingFrom().toSQLTimestamp();
		if (m_sStartDate.compareTo(sFrom) <= 0 && sFrom.compareTo(m_sEndDate) < 0)
			return oBR.get_mdtBookingFrom();
		else
			return oBR.get_mdtBookingTo();
	}
	
	/**
	 * Both bounds are inclusive. In mode 3 a booking that starts before the window and ends after
	 * it puts neither date in range, so it gets null and is left out.
	 */
	private String isBookingInTimeRange(String dateBookingFrom,  String dateBookingTo) {
		boolean bFromInRange = false;
		boolean bToInRange	 = false;
		
		// a time of 04:00:00 marks a date-only value, so only the date parts are compared
		if (dateBookingFrom.endsWith("04:00:00")) bFromInRange = m_sStartDate.substring(0, 10).compareTo(dateBookingFrom.substring(0, 10)) <= 0 && m_sEndDate.substring(0, 10).compareTo(dateBookingFrom.substring(0, 10)) >= 0;
		else                                      bFromInRange = m_sStartDate.compareTo(dateBookingFrom)           <= 0 && m_sEndDate.compareTo(dateBookingFrom)           >= 0;
		
		if (dateBookingTo.endsWith("04:00:00"))   bToInRange   = m_sStartDate.substring(0, 10).compareTo(dateBookingTo.substring(0, 10)) <= 0 && m_sEndDate.substring(0, 10).compareTo(dateBookingTo.substring(0, 10)) >= 0;
		else                                      bToInRange   = m_sStartDate.compareTo(dateBookingTo)           <= 0 && m_sEndDate.compareTo(dateBookingTo)           >= 0;
		
		// Any mode other than 1, 2 or 3 logs an error and treats every booking as out of range.
		switch(m_iTimePanelMode) {
			case 1 : return (bFromInRange ? dateBookingFrom : null);
			case 2 : return (bToInRange   ? dateBookingTo   : null);
			case 3 : return (bFromInRange ? dateBookingFrom : (bToInRange ? dateBookingTo : null));
			default:
				System.out.println("Error: Invalid m_iTimePanelMode in BookingsRemoteData.isBookingInTimeRange()");
				return null;
		}
	}
	
	/**
	 * Null is returned as is; a 300-character note with len 255 keeps its first 255 characters.
	 */
	private String truncateString(String s, int len) {
		if (s != null) {
			if (s.length() <= len) return s;
			else                   return s.substring(0, len);
		}
		return s;
	}
	
	public boolean hasSQLConnection() {
		return getMySQLConnection() != null;
	}
	
	/**
	 * Opens on first use only. On failure m_conMySQL stays null, so the next call builds a new
	 * MySQLConnect and tries again, while m_MySQLConnect keeps the failed instance meanwhile.
	 */
	private Connection getMySQLConnection() {
		if (m_conMySQL != null) return m_conMySQL;
		m_MySQLConnect = new MySQLConnect("bookings");
		if (!m_MySQLConnect.openDatabase()) {
			System.out.println("Database failed to open in BookingsRemoteData");
			return null;
		}
		m_conMySQL = m_MySQLConnect.getConnection();
		if (m_conMySQL == null) {
			System.out.println("Null conMysql received in BookingsRemoteData");
			return null;
		}
		return m_conMySQL;
	}
	
	/**
	 * Requires m_MySQLConnect to be set by an earlier getMySQLConnection. A later call opens a new
	 * session, where the old temporary HeapBookings is not visible, so a rebuild is needed before
	 * reading.
	 */
	protected void closeMySQLConnection() {
		m_MySQLConnect.closeDatabase();
		m_conMySQL 		= null;
		m_MySQLConnect  = null;
	}

	public int getCountFromServer(BookingsEventListener listener) {		
		int iCount = 0;
		ResultSet rSet = null;
		Statement  stmt = null;
		
		// Returns 0 for a null where text without notifying the listener.
		if (m_sWhere == null)
			return 0;
		
		if (getMySQLConnection() == null) {
			System.out.println("Null conMysql received in BookingsRemoteData.getCountFromServer()");
			// Code 3 marks a missing connection and code 2 no data; getDataFromServer uses the
			// same codes and also sends 1 before it queries.
			listener.requestFireAction(3);
			return iCount;
		}
		String sSQL = "select COUNT( idBooking ) from HeapBookings";
		
		try {
			stmt = getMySQLConnection().createStatement();			
			stmt.executeQuery( sSQL );
			rSet = stmt.getResultSet();
			if (!rSet.first()) {
				iCount = 0; // no data found
				listener.requestFireAction(2);
				return iCount;
			}
			iCount = rSet.getInt(1); 
		} catch (SQLException E) {
			m_MySQLConnect.logSQLException("BookingsRemoteData.getCountFromServer(): " + sSQL, E);
		} finally {
			if (rSet != null) {
				try {
					rSet.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// Also reached after a logged SQLException, which leaves the count at 0 and sends code 2.
		if (iCount == 0)
			listener.requestFireAction(2);
		return iCount;
	}
	
	/**
	 * Relies on the caller having a connection already. Each copied row with a null display date
	 * is checked with isBookingInTimeRange and updated by patron, item and start date; rows
	 * outside the window keep null.
	 */
	void fixNullDisplayDates() {
		ResultSet rSet = null;
		Statement  stmt = null;
		PreparedStatement  stmtNew = null;
		
		String sSQL = "select * from HeapBookings where dateDisplayed is null";
		try {
			stmt = getMySQLConnection().createStatement();			
			stmt.executeQuery( sSQL );
			rSet = stmt.getResultSet();
			if (!rSet.first()) {
				return;
			}
			do {
				String sDateDisplayed = rSet.getString("dateDisplayed");
				if (sDateDisplayed == null) {
					sDateDisplayed = isBookingInTimeRange(rSet.getString("dateBookingFrom"), rSet.getString("dateBookingTo"));
					if (sDateDisplayed != null) {
						// Every row sharing the same patron, item and start date gets the same
						// value, which is the same computed date in any case.
						sSQL = "update HeapBookings set dateDisplayed=? where iPatronRecNum=? and iItemRecNum=? and dateBookingFrom=?";
						try {
							stmtNew = getMySQLConnection().prepareStatement( sSQL );
							stmtNew.setString(1, sDateDisplayed);
							stmtNew.setInt(2, rSet.getInt("iPatronRecNum"));
							stmtNew.setInt(3, rSet.getInt("iItemRecNum"));
							stmtNew.setString(4, rSet.getString("dateBookingFrom"));
							stmtNew.executeUpdate();
							} catch (SQLException E) {
								m_MySQLConnect.logSQLException("BookingsRemoteData, fixNullDisplayDates() update: " + sSQL, E);
							} finally {
								if (stmtNew != null) {
									stmtNew.close();
									stmtNew = null;
								}				
							}
					}
				}
            } while( rSet.next() );
		} catch (SQLException E) {
			m_MySQLConnect.logSQLException("BookingsRemoteData, fixNullDisplayDates() select: " + sSQL, E);		
		} finally {
			if (rSet != null) {
				try {
					rSet.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Prints id, patron, item, call number and display date for each row of HeapBookings to
	 * standard output.
	 */
	private void dumpHeapTable() {
		ResultSet rSet = null;
		Statement  stmt = null;
	
		String sSQL = "select * from HeapBookings";
		try {
			stmt = getMySQLConnection().createStatement();			
			stmt.executeQuery( sSQL );
			rSet = stmt.getResultSet();
			if (!rSet.first()) {
				System.out.println("dumpHeapTable: no data found in HeapTable");
				return; 
			}
			do {
				long   l = rSet.getLong("idBooking");
				String sidBooking = new Long(l).toString();
				System.out.println("dumpHeapTable " + sidBooking + ", p" + rSet.getInt("iPatronRecNum") + ", i" + rSet.getInt("iItemRecNum") + ", call '" + rSet.getString("sCallNumber") + "', dateDisplayed '" + rSet.getString("dateDisplayed") + "'");
            } while( rSet.next() );
		} catch (SQLException E) {
			m_MySQLConnect.logSQLException("BookingsRemoteData, dumpHeapTable() select: " + sSQL, E);		
		} finally {
			if (rSet != null) {
				try {
					rSet.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}


	public Vector getDataFromServer(int startTable, int endExclusiveTable, String timeStamp, BookingsEventListener listener) { 
		Vector vRet = new Vector();	
		boolean bFirst;
		ResultSet rSet = null;
		Statement  stmt = null;
		
		if (getMySQLConnection() == null) {
			System.out.println("Null conMysql received in BookingsRemoteData.getDataFromServer()");
			listener.requestFireAction(3);
			return vRet;
		}
		listener.requestFireAction(1);
		
		// Paging: start 40 and end 60 give "limit 40,20". In MySQL ascending order, rows whose
		// display date is still null sort first.
		String sSQL = "select * from HeapBookings order by dateDisplayed, sPatronName limit " + startTable + "," + (endExclusiveTable - startTable);
		// Display rows are numbered from 1, so that page is numbered 41 to 60.
		int i = startTable + 1;
		try {
			String sDateTime = "";
			stmt = getMySQLConnection().createStatement();			
			stmt.executeQuery( sSQL );
			rSet = stmt.getResultSet();
			bFirst = rSet.first();
			
			if (!bFirst) {
				listener.requestFireAction(2);
				return vRet; 
			}
			if (AppContext.isWebSkin())  System.out.println("AT BookingsRemoteData, getDataFromServer, Start do-while");
			do {
				BookingRecord oBR = new BookingRecord();
				
				oBR.set_idBooking(rSet.getLong("idBooking"));
				oBR.set_iPatronRecNum(rSet.getInt("iPatronRecNum"));
				oBR.set_iItemRecNum(rSet.getInt("iItemRecNum"));
				
				sDateTime = rSet.getString("dateBookingMade");
				// Null date columns leave the record's timestamp unset, instead of parsing null.
				if (sDateTime != null)
					oBR.set_mdtBookingMade(new MilDenseTimestamp(sDateTime));
				
				sDateTime = rSet.getString("dateBookingFrom");
				if (sDateTime != null)
					oBR.set_mdtBookingFrom(new MilDenseTimestamp(sDateTime));
				sDateTime = rSet.getString("dateBookingTo");
				if (sDateTime != null)
					oBR.set_mdtBookingTo(new MilDenseTimestamp(sDateTime));
				sDateTime = rSet.getString("datePreppedFrom");
				if (sDateTime != null)
					oBR.set_mdtPreppedFrom(new MilDenseTimestamp(sDateTime));
				sDateTime = rSet.getString("datePreppedTo");
				if (sDateTime != null)
					oBR.set_mdtPreppedTo(new MilDenseTimestamp(sDateTime));
				
				oBR.set_eBookingType(rSet.getByte("eBookingType"));
				oBR.set_iPrepPeriod(rSet.getInt("iPrepPeriod"));
				
				// Takes the first character of the column; rows inserted by the build always hold
				// 'i'.
				oBR.set_cBookedRecType(rSet.getString("cBookedRecType").charAt(0)); // first char
				
				// User-display strings, no IDs
				oBR.set_sItemLocation(rSet.getString("sItemLocation"));
				oBR.set_eDeliveryType(rSet.getByte("eDeliveryType"));
				oBR.set_sDeliveryLoc(rSet.getString("sDeliveryLoc"));
				oBR.set_sBookingNote(rSet.getString("sBookingNote"));
				oBR.set_sEventName(rSet.getString("sEventName"));
				oBR.set_sTitle(rSet.getString("sTitle"));
				oBR.set_sCallNumber(rSet.getString("sCallNumber"));
				oBR.set_sBarcode(rSet.getString("sBarcode"));
				oBR.set_sPatronName(rSet.getString("sPatronName"));
				oBR.set_eStatus(rSet.getByte("eStatus"));
				oBR.set_sPickupLocation(rSet.getString("sPickupLoc"));
				oBR.set_iDisplayRow(i++);				
				
				vRet.add(oBR); 
            } while( rSet.next() );
            
		} catch (SQLException E) {
			// Records built before a failure stay in the returned vector, so a partial page can
			// come back.
			m_MySQLConnect.logSQLException("BookingsRemoteData, getDataFromServer(): " + sSQL, E);		
		} finally {
			if (rSet != null) {
				try {
					rSet.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return vRet;
	}
}
