package com.taltalix.transitbox;

/**
 * Interface to represent an item in a <code>TransitBox</code>.
 *
 */
 public interface TransitBoxItem {

	/**
	 * Retrieves the <code>RecordKey</code> for the item.  So we can always
	 * get the freshest record.
	 */
	public RecordKey getItemRecordKey();
	
	/**
	 * Only barcode and title can be changed through this interface; the item record key has no
	 * setter here.
	 */
	public void setBarcode(String barcode);
	
	public void setTitle(String title);
	
	/**
	 * Retrieves the barcode for this item.
	 * @return The barcode for the item. e.g. 31355007712200
	 */
	public String getBarcode();
	
	/**
	 * Retrieves the title for the item.
	 * @return The title of the item.
	 */
	public String getTitle();
	
}
