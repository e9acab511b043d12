package com.taltalix.transitbox;

import java.util.List;

/**
 * The Interface (spec) for a TRANSITIBMAN class.
 * All TBIB frames in Millennium will interact with an instance of a class
 * implementing this interface..
 */

public interface TransitBoxManager {
	
	/*
	 * Error constants
	 */
	
	public static final int ID_NOT_FOUND = 301;//Integer ID not found
	
	/**
	 * Like every field of an interface, these are implicitly public, static and final, and as
	 * compile-time constants their values are copied into the code that uses them; after changing
	 * a value, recompile every user.
	 */
	public static final int BARCODE_NOT_FOUND = 302;//Barcode string not found
	
	/**
	 * Each code names one lookup key: 301 an integer id, 302 a barcode string, 303 a record key.
	 * No method in this interface returns an int, so none of these codes comes back as a return
	 * value here; the methods report their outcome through a boolean, a list or a returned object.
	 * Keep the three values distinct so a code still identifies which lookup failed. TransitBox
	 * uses its own results instead: save gives -1 on any exception, and delete gives -2 while
	 * items remain.
	 */
	public static final int RECORDKEY_NOT_FOUND = 303;//Record key not found

	
	/**
	 * Retrieves a list of all <code>TransitBoxInfo</code> currently on the system.
	 * @return A list of all <code>TransitBoxInfo</code>'s.
	 * @see com.taltalix.transitbox.TransitBoxInfo
	 */
	public List<TransitBoxInfo> getAllTransitBoxInfos();
	
	
	/**
	 * Retrieves the <code>TransitBoxInfo</code> (containing the transit box) for the 
	 * box with the given barcode.
	 * @param barcode The unique identifier of the transit box.  For example, TRANSITBOX-1111.
	 * @return The <code>TransitBoxInfo</code> object.
	 * @see com.taltalix.transitbox.TransitBoxInfo
	 */
	public TransitBoxInfo getTransitBoxInfoByBarcode (String barcode);
	
	
	/**
	 * Retrieves the <code>TransitBoxInfo</code> (containing the transit box) for the 
	 * box with the given record key.
	 * @param key The record key of the transit box record.
	 * @return The <code>TransitBoxInfo</code> object.
	 * @see com.taltalix.transitbox.TransitBoxInfo
	 */
	public TransitBoxInfo getTransitBoxInfo (RecordKey key);
	
	
	/**
	 * Retrieves the <code>TransitBoxInfo</code> (containing the transit box) for the 
	 * box currently associated with the item record key
	 * @param key The record key of the item record.
	 * @return The <code>TransitBoxInfo</code> object.
	 * @see com.taltalix.transitbox.TransitBoxInfo
	 */
	public TransitBoxInfo getTransitBoxInfoByItem (RecordKey key);
	
	/**
	 * This method will scan the transit box into the location.
	 * @param barcode The unique identifier of the transit box the user is scanning.
	 * @param locationCode The code that represents the destination or arrive location.
	 * @param forceflag A flag to indicate whether this scan is to be forced.
	 * @return true if successful
	 */
	public boolean scanBox(String barcode, String locationCode, boolean forceflag);
	
	/**
	 * Removes a box or its disassociation with the currently associated item.  New status
	 * will be set to an exception '?' with the new location being the current location..
	 * The transit list will become empty.
	 * @param boxRecordKey The record key for the transit box whose disassociation is to take place.
	 *  
	 * @return true if successful
	 */
	public boolean disassociateBox(RecordKey boxRecordKey);
	
	/**
	 * Associates the box with an item.
	 * @param boxRecordKey The entity whose status record is to be retrieved
	 * @param itemRecordKey The item to associate the box with
	 * @param operatorCode The logged on operator's code
	 * @return true if successful
	 */
	public boolean associateBox(RecordKey boxRecordKey, RecordKey itemRecordKey, String operatorCode);
	
	
	/**
	 * Retrieves a list of <code>TransitBoxItem</code>'s associated with the given transit box record key.
	 * @param boxRecordKey The transit box whose items are to be listed.
	 * @return A list of <code>TransitBoxItem</code>'s.
	 */
	public List<TransitBoxItem> getAssociatedItems(RecordKey boxRecordKey);
	
	
	/**
	 * Creates a new transit box record.
	 * @param barcode The barcode associated with the box
	 * @param description The description for the box
	 * @return The record key for the newly created transit box record.
	 */
	public RecordKey createTransitBoxRecord(String barcode, String description);

	
	/**
	 * Updates the tranitbox record.
	 * @param record the Transit box record
	 * @return <code>true</code> if successful.
	 */
	public boolean updateTransitBoxRecord(TransitBoxRecord record);
	
	/**
	 * Remove the transitbox from the transitbox file.
	 * @param key The record key of the transitbox to delete
	 * @return <code>true</code> if successful.
	 */
	public boolean deleteTransitBoxRecord(RecordKey key);
	
	/**
	 * Retrieves a list of <code>TransitBoxStatus</code>'s associated with the given
	 * location.
	 * @param locationCode The location whose boxes are to be listed.
	 * @return A list of of <code>TransitBoxStatus</code>'s.
	 */
	public List<TransitBoxStatus> getTransitBoxStatusForLocation(String locationCode);
		
}
