package com.taltalix.transitbox;

/**
 * Stub implementation of a transit box record: a box known by its barcode and description,
 * pointing at its record.
 */
public class TransitBoxRecordStub implements TransitBoxRecord {

	private String barcode;
	private String description;
	/**
	 * Kept as the same object given to the constructor; no copy is made.
	 */
	private RecordKey recordKey;

	public TransitBoxRecordStub(String barcode, String description, RecordKey recordKey) {
		this.barcode = barcode;
		this.description = description;
		this.recordKey = recordKey;
	}

	/**
	 * @see com.taltalix.transitbox.TransitBoxRecord#getBarcode()
	 */
	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	/**
	 * @see com.taltalix.transitbox.TransitBoxRecord#getDescription()
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @see com.taltalix.transitbox.TransitBoxRecord#getRecordKey()
	 */
	public RecordKey getRecordKey() {
		return recordKey;
	}
}
