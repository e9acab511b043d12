/*
 * Describes a vendor record: its code and padded code, its addresses, three single-character
 * vendor codes and a claim cycle code, counts of orders, claims, cancellations, receipts and
 * invoices, money totals and estimates, and a few other codes. It extends both the general record
 * contract and the accounting-unit contract, so a vendor record can be handled wherever either one
 * is expected.
 */
package com.taltalix.record2;

import com.taltalix.record2.contacts.Address;

import java.math.BigDecimal;
import java.util.List;

public interface VendorRecord extends Record, AccountingUnitAware {

	/**
	 * Redeclared from the accounting-unit contract. It returns a primitive int, so unlike the
	 * boxed fields below it cannot report an absent value as null.
	 */
	@Override
	public abstract int getAccountingUnitCodeNum();

	public abstract String getCode();

	public abstract void setCode(String code);

	public abstract String getPaddedCode();

	public abstract void setPaddedCode(String paddedCode);

	public abstract List<Address> getAddresses();

	public abstract void setAddresses(List<Address> addresses);

	/**
	 * Single-character codes use the boxed Character type, so each one may be left null.
	 */
	public abstract Character getClaimCycleCode();

	public abstract void setClaimCycleCode(Character claimCycleCode);

	public abstract Character getVendorCode1();

	public abstract void setVendorCode1(Character vendorCode1);

	public abstract Character getVendorCode2();

	public abstract void setVendorCode2(Character vendorCode2);

	public abstract Character getVendorCode3();

	public abstract void setVendorCode3(Character vendorCode3);

	/**
	 * Counts and amounts use boxed Integer and BigDecimal values. BigDecimal keeps money totals
	 * exact instead of rounding them as floating point would.
	 */
	public abstract Integer getOrderCount();

	public abstract void setOrderCount(Integer orderCount);

	public abstract Integer getClaimCount();

	public abstract void setClaimCount(Integer claimCount);

	public abstract Integer getCancelCount();

	public abstract void setCancelCount(Integer cancelCount);

	public abstract Integer getReceiptCount();

	public abstract void setReceiptCount(Integer receiptCount);

	public abstract Integer getInvoiceCount();

	public abstract void setInvoiceCount(Integer invoiceCount);

	public abstract Integer getOrdersClaimedCount();

	public abstract void setOrdersClaimedCount(Integer ordersClaimedCount);

	public abstract Integer getCopiesReceivedCount();

	public abstract void setCopiesReceivedCount(Integer copiesReceivedCount);

	public abstract BigDecimal getOrderTotalAmount();

	public abstract void setOrderTotalAmount(BigDecimal orderTotalAmount);

	public abstract BigDecimal getInvoiceTotalAmount();

	public abstract void setInvoiceTotalAmount(BigDecimal invoiceTotalAmount);

	public abstract BigDecimal getEstimatedReceivedPriceAmount();

	public abstract void setEstimatedReceivedPriceAmount(
			BigDecimal estimatedReceivedPriceAmount);

	public abstract BigDecimal getEstimatedCancelledPriceAmount();

	public abstract void setEstimatedCancelledPriceAmount(
			BigDecimal estimatedCancelledPriceAmount);

	public abstract Integer getAverageWeeks();

	public abstract void setAverageWeeks(Integer averageWeeks);

	public abstract Integer getDiscount();

	public abstract void setDiscount(Integer discount);

	public abstract String getVendorMessageCode();

	public abstract void setVendorMessageCode(String vendorMessageCode);

	public abstract String getLanguageCode();

	public abstract void setLanguageCode(String languageCode);

	public abstract Integer getGirCode();

	public abstract void setGirCode(Integer girCode);

}
