/*
 * A read-only view of one bill for reprinting, with its patron, notice and job details, send date,
 * encoded text and invoice numbers.
 */
package com.taltalix.fine;

import java.util.Date;
import java.util.Set;

public interface ReprintBillWithInvoices {
	public Long getBillId();
	public Integer getPatronRecnum();
	/**
	 * Because this is a Set, each invoice number appears at most once per bill.
	 */
	public Set<Integer> getInvoiceNumbers();
	public String getDispositionType();
	public String getNoticeType();	
	public String getJobName();
	public String getLocation();	
	public Date getDateSent();
	public String getEncodedBill();

}
