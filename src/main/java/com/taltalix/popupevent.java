package com.taltalix;

import java.util.EventObject;

/**
 *  popupevent encapsulates an action event from a popuptbl popup menu.
 *  A popuptbl will send an event through its ActionListener interface
 *  whenever an item in its popup menu is selected by the user.  The
 *  popup event will contain information that identifies which item
 *  was selected.  The id field is one of the constants below and the
 *  data object is used depending on the context.
 */
public class popupevent extends EventObject {

	// ID Constants for the different messages
	public static final int COPY_TABLE_CELL			=  0;
	/**
	 * Listeners compare getID() against these values, so each must stay unique and unchanged.
	 * Values 0 to 70 are contiguous, and a new ID should take the next unused number.
	 */
	public static final int VIEW_ITEM				=  1;
	public static final int PRINT_TABLE				=  2;
	public static final int VIEW_FINE				=  3;
	public static final int VIEW_HOLDS				=  4;
	public static final int MODIFY_HOLD				=  5;
	public static final int VIEW_PATRON				=  6;
	public static final int CANCEL_NO_REREQUEST		=  7;
	public static final int DELETE_HOLD				=  8;
	public static final int DELETE_VITEM			=  9;
	public static final int INSERT_VBARCODE			= 10;
	public static final int UPDATE_BILL				= 11;
	public static final int CHANGE_PRIORITY			= 12;
	public static final int SEARCH_TABLE			= 13;
	public static final int SEARCH_COLUMN			= 14;
	public static final int FUND_DETAIL				= 15;
	public static final int VENDOR_DETAIL			= 16;
	public static final int ACCEPT					= 17;
	public static final int REJECT					= 18;
	public static final int CHANGE_INVLINEITEM		= 19;
	public static final int CHANGE_FUND				= 20;
	public static final int CHANGE_LOCATION			= 21;
	public static final int ADD_LINE				= 22;
	public static final int REMOVE_LINE				= 23;
	public static final int VIEW_BIB				= 24;
	public static final int DELETE_ARTICLES			= 25;
	public static final int VIEW_COURSES			= 26;
	public static final int DELETE					= 27;
	public static final int NEW_FUND				= 28;
	public static final int NEW_GROUPING			= 29;
	public static final int FIND_FUND				= 30;
	public static final int INSERT_FUND				= 31;
	public static final int USE_COURSE				= 32;
	public static final int QUICK_LIST				= 33;
	public static final int INSERT_VENDOR			= 34;
	public static final int INSERT_VENDORGRP		= 35;
	public static final int NEW_VENDOR				= 36;
	public static final int ADD_BOOKING				= 37;
	public static final int ADD_EVENT				= 38;
	public static final int MODIFY_BOOKING			= 39;
	public static final int CANCEL_BOOKING			= 40;
	public static final int CANCEL_EVENT			= 41;
	public static final int VIEW_BOOKING			= 42;
	public static final int BOOK_ANY_AVAILABLE		= 43;
	public static final int BOOK_SELECTED			= 44;
	public static final int SHOW_BIB_BOOKING_CALENDAR	= 45;
	public static final int SHOW_ITEM_BOOKING_CALENDAR	= 46;
	public static final int BOOK_THIS_ITEM			= 47;
	public static final int REPRINT_LABEL			= 48;
    public static final int CHANGE_DUEDATE			= 49;
    public static final int MOVE_GROUP				= 50;
    public static final int RENAME_GROUP			= 51;
    public static final int MOVE_FUND				= 52;
	public static final int MCOLLECTION_EDIT		= 53;
	public static final int MCOLLECTION_COPY		= 54;
	public static final int MCOLLECTION_DELETE		= 55;
	public static final int MCOLLECTION_PICKLIST	= 56;
	public static final int MCOLLECTON_TRANSFER		= 57;
	public static final int MCOLLECTON_ROUTE_INSERT	= 58;
	public static final int MCOLLECTON_ROUTE_MOVE	= 59;
	public static final int INSERT_LINE				= 60;
	public static final int MOVE_LINE				= 61;
	public static final int BOOKING_HISTORY			= 62;
	public static final int PRINT_SLIP				= 63;
	public static final int VIEW_TRANSFER_TO_ITEM	= 64;
	public static final int TRANSFER_PAGE			= 65;
	public static final int TRANSFER_REGISTRATION	= 66;
	public static final int CANCEL_REGISTRATION		= 67;
	public static final int EMAIL_PATRON			= 68;
	public static final int CHANGE_ORDER			= 69;
	public static final int MODIFY_NOTE             = 70;

	/**
	 * This value sits apart from the 0 to 70 range, so a range check over the menu IDs does not
	 * include it.
	 */
	public static final int UNBUSY					= 100;

	/**
	 * This defines the type of message.  The id is set using
	 * one of the constants above.
	 */
	protected int id;

	/**
     * Some events will return some kind of Object data.
     */
	protected Object m_Data = null;

	/**
	 * Constructor for popup events passed from popuptbl.  In most cases the object
	 * will reference itself.
	 */
	public popupevent( Object source, int id ) {
		// EventObject rejects a null source with IllegalArgumentException. This form leaves the
		// data null, so getData() returns null.
		super( source );
		this.id = id;
	}

	/**
	 * Constructor for popup events passed from popuptbl.  Also accepts a pointer to
	 * some kind of Object data that is processed in the event handler.  In most cases
	 * the object will reference itself.
	 */
	public popupevent( Object source, int id, Object data ) {
		super( source );
		this.id = id;
		this.m_Data = data;
	}

	/**
	 * @return The integer id for this event
	 */
	public int getID() {
		return id;
	}

	/**
	 * @return The associated data with this event
	 */
	public Object getData() {
		// This is null for events built without data, so handlers must check it before casting.
		return m_Data;
	}

	/**
	 * This event holds no resources, so the method does nothing.
	 */
	public void prepareForGc() {
	}
}
