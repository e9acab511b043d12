package com.taltalix.collectionagency.stub;

import com.taltalix.collectionagency.ReturnedBilledItem;
import com.taltalix.record2.RecordKey;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Stub implementation of ReturnedBilledItem.
 */
public class ReturnedBilledItemStub implements ReturnedBilledItem {
	private Long id;
	private RecordKey patronKey;
	private int invoiceNumber;
	private BigDecimal itemCostAmt;
	private Date checkedInTime;
	
	public ReturnedBilledItemStub() {
		// Use setters to initialize.
	}

	public ReturnedBilledItemStub(Long id, RecordKey patronKey, int invoiceNumber,
						  BigDecimal itemCostAmt, Date checkedInTime) {
		this.id = id;
		this.patronKey = patronKey;
		this.invoiceNumber = invoiceNumber;
		this.itemCostAmt = itemCostAmt;
		this.checkedInTime = checkedInTime;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param	id	the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}
	
	/**
	 * Returns the patron key.
	 * @return	the patron key
	 */
	@Override
	public RecordKey getPatronKey() {
		return patronKey;
	}


	/**
	 * @param patronKey
	 *            the patronKey to set
	 */
	public void setPatronKey(RecordKey patronKey) {
		this.patronKey = patronKey;
	}

	/**
	 * Returns the invoice number.
	 * @return	the invoice number
	 */
	@Override
	public int getInvoiceNumber() {
		return invoiceNumber;
	}

	/**
	 * @param invoiceNumber
	 *            the invoiceNumber to set
	 */
	public void setInvoiceNumber(int invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	/**
	 * @return the itemCostAmt
	 */
	@Override
	public BigDecimal getItemCostAmt() {
		return itemCostAmt;
	}

	/**
	 * @param itemCostAmt
	 *            the itemCostAmt to set
	 */
	public void setItemCostAmt(BigDecimal itemCostAmt) {
		this.itemCostAmt = itemCostAmt;
	}

	/**
	 * @return the checkedInTime
	 */
	@Override
	public Date getCheckedInTime() {
		return checkedInTime;
	}

	/**
	 * @param checkedInTime
	 *            the checkedInTime to set
	 */
	public void setCheckedInTime(Date checkedInTime) {
		this.checkedInTime = checkedInTime;
	}
}
