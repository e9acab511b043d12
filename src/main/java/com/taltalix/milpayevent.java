/*
 * Event carrying a numeric id plus an optional payload: arbitrary data, a row and column, or a
 * source string. The constants name the ids. They are grouped by purpose and not contiguous, for
 * example order ids 901 to 903 and invoice ids 0x80 to 0x82. Which getters are meaningful depends
 * on the constructor used. Unset row and column read as 0, and unset data and source read as null.
 */
package com.taltalix;

import java.util.EventObject;

public class milpayevent extends EventObject
{

	protected int id;
	protected Object m_Data = null;
	protected int m_nRow;
	protected int m_nCol;
	protected String m_FromSource = null;


	// Help from some component
	public final static int HELP = 1;
	// Exit or close from some component
	public final static int EXIT = 2;

// invoice
	public final static int KEYINVOICE = 4;
	// Add order from some component
	public final static int ADDORDER = 5;
	public final static int VENDORS = 6;
	public final static int FUNDS = 7;
	public final static int NEWRECORD = 8;
	public final static int RECEIVE = 9;

	// order
	public final static int CLAIM = 901;
	public final static int SENDORDER = 902;
	public final static int PRINTPURCHASEORDERS = 903;

	// Login
	public final static int LOGIN = 11;
	// Logout
	public final static int LOGOUT = 12;
	// Print
	public final static int PRINT_MODE = 13;
	// Manager login
	public final static int LOGIN_MANAGER = 14;
	// preferences
	public final static int EDIT_PREFS = 15;
	// navbar change
	public final static int SHOW_NAVBAR = 16;
	public final static int HIDE_NAVBAR = 17;
	// toolbar change
	public final static int SHOW_TOOLBAR = 18;
	public final static int HIDE_TOOLBAR = 19;

	// options menu activate, enable, deactivate, disable
	public final static int OPTIONS_MENU = 30;

	// update title...
	public final static int UPDATE_TITLE = 40;
	// update record number...
	public final static int UPDATE_RECNUM = 41;
	// update incumbrence amount
	public final static int UPDATE_INCUMBRENCE = 42;
	// update paid field
	public final static int UPDATE_PAID = 43;
	// update notes field
	public final static int UPDATE_NOTES = 44;

	public final static int RECNUMVALUECHANGED = 51;

	public final static int PROCESSXY = 55;

	public final static int UPDATEINVOICEDATA = 62;
	public final static int LOAD_ORDERREC = 63;
	public final static int HASUSETAX = 64;
	public final static int CLOSE_ORDERREC = 65;
	public final static int SUSPEND_INVOICE = 66;

	public final static int DONE = 105;
	public final static int DONEKEYINGINVOICE = 107;

	public final static int QUIT = 100;
	public final static int NEW = 101;
	public final static int SELECT = 102;
	public final static int DELETE = 103;
	public final static int POST = 104;
	public final static int SUSPEND = 106;
	public final static int SETTINGS = 108;
	public final static int POSTALL = 109;

	public final static int DONEPOSTING	= 110;

	public final static int NEXTPAYFILE	= 111;

	public final static int SELECTINVOICE	= 112;

	/**
	 * 0x80 to 0x82 are 128 to 130, clear of every other id value here.
	 */
	public final static int DONE_INVOICE = 0x80;
	public final static int CANCEL_INVOICE = 0x81;
	public final static int CLOSE_INVOICE = 0x82;

	public final static String FROMSESSIONTOOLBAR = "fromSessionToolbar";



	/**
	 * Constructs a prototypical Event.
	 *
	 * @param source The object on which the Event initially occurred.
	 * @exception IllegalArgumentException if source is null.
	 */
	public milpayevent(Object source, int id) {
		super(source);
		this.id = id;
	}


	/**
	 * Unlike the three-argument String constructor, this one stores its String in m_Data, not
	 * m_FromSource.
	 */
	public milpayevent(Object source, int id, String sData, int nRow, int nCol) {
		super(source);
		this.id = id;
		m_nRow = nRow;
		m_nCol = nCol;
		m_Data = sData;
	}


	/**
	 * A String argument resolves at compile time to the String overload below, so String data
	 * reaches m_Data through this constructor only when it is cast to Object.
	 */
	public milpayevent(Object source, int id, Object Data) {
		super(source);
		this.id = id;
		m_Data = Data;
	}


	/**
	 * The String goes to m_FromSource and m_Data stays null, so getData returns null for events
	 * built this way.
	 */
	public milpayevent(Object source, int id, String Data) {
		super(source);
		this.id = id;
		m_FromSource = Data;
	}


	/**
	 * Only position is recorded; m_Data and m_FromSource stay null.
	 */
	public milpayevent(Object source, int id, int nRow, int nCol) {
		super(source);
		this.id = id;
		m_nRow = nRow;
		m_nCol = nCol;
	}


	public int getID() {
		return id;
	}


	public Object getData() {
		return m_Data;
	}


	public int getRow() {
		return m_nRow;
	}


	public int getCol() {
		return m_nCol;
	}


	public String getFromSource() {
		return m_FromSource;
	}



	public void prepareForGc()
	{

	}


}
