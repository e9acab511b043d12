/*
 * Holds an item's barcode, title and the RecordKey of its item record, and returns them through
 * the TransitBoxItem getters; setBarcode also prints the new value to standard output before
 * storing it.
 */
package com.taltalix.transitbox;

/**
 * Stub implementation of a transit box item.
 *
 */
public class TransitBoxItemStub implements TransitBoxItem {
	
	private String barcode;
	private String title;
	private RecordKey recordKey;//pointer to the actual item record...

	/**
	 * Values are stored unchecked, so a null key is kept and later returned by getItemRecordKey.
	 */
	public TransitBoxItemStub(String barcode, String title, RecordKey recordKey) {
		this.barcode = barcode;
		this.title = title;
		this.recordKey = recordKey;
	}

	/**
	 * @see com.taltalix.transitbox.TransitBoxItem#getBarcode()
	 */
	public String getBarcode() {
		return barcode;
	}
	
	public void setBarcode(String barcode) {
		System.out.println("calling setbarcode.....setting barcode to "+barcode);
		this.barcode = barcode;
	}
	
	public RecordKey getItemRecordKey() {
		return recordKey;
	}
	
	public void setItemRecordKey(RecordKey recordKey) {
		this.recordKey = recordKey;
	}

	/**
	 * @see com.taltalix.transitbox.TransitBoxItem#getTitle()
	 */
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
