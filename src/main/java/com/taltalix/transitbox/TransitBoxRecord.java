package com.taltalix.transitbox;

/**
 * Interface to represent the TransitBoxRecord.
 */
public interface TransitBoxRecord {

	/**
	 * Retrieves the barcode associated with this <code>TransitBoxRecord.</code>
	 * @return The barcode stored in the TransitBoxRecord.  For example, 5678.
	 */	
	public String getBarcode(); 
	
	/**
	 * Retrieves the description of this <code>TransitBoxRecord.</code>
	 * @return The description stored in the TransitBoxRecord.  For example, ILL - East end.
	 */	
	public String getDescription(); 

	/**
	 * Retrieves the record key for this <code>TransitBoxRecord.</code>
	 * @return The record key for this <code>TransitBoxRecord.</code>
	 */	
	public RecordKey getRecordKey(); 

	/**
	 * TransitBox.save sets both fields on a fetched record and then passes it to
	 * updateTransitBoxRecord; the key has no setter.
	 */
	public void setBarcode(String barcode);
	
	public void setDescription(String description);
	

}
