/*
 * Holds four payment totals behind the FinesPaidSummary interface, either built empty and filled
 * through the setters or copied from another summary by the copy constructor. The getters return
 * exactly what was stored, with no arithmetic or checks.
 */
package com.taltalix.fine.stub;

import com.taltalix.fine.FinesPaidSummary;

import java.math.BigDecimal;

public class FinesPaidSummaryStub implements FinesPaidSummary {
	/**
	 * All four amounts stay null, not zero, until set or copied, so callers summing them must
	 * handle null.
	 */
	private BigDecimal overduePaidAmt;
	private BigDecimal replacementPaidAmt;
	private BigDecimal manualPaidAmt;
	private BigDecimal totalWaivedAmt;

	/**
	 * Default Constructor
	 */
	public FinesPaidSummaryStub() {
	}
	
	/**
	 * Secondary constructor
	 * 
	 * @param summary			The bean to copy
	 */
	public FinesPaidSummaryStub(FinesPaidSummary summary) {
		// A null summary throws NullPointerException here; the BigDecimal references are shared
		// with the source, which is harmless since BigDecimal is immutable.
		this.overduePaidAmt = summary.getOverduePaidAmt();
		this.replacementPaidAmt = summary.getReplacementPaidAmt();
		this.manualPaidAmt = summary.getManualPaidAmt();
		this.totalWaivedAmt = summary.getTotalWaivedAmt();
	}
	
	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaidSummary#getOverduePaidAmt()
	 */
	public BigDecimal getOverduePaidAmt() {
		return overduePaidAmt;
	}
	public void setOverduePaidAmt(BigDecimal overduePaidAmt) {
		this.overduePaidAmt = overduePaidAmt;
	}
	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaidSummary#getReplacementPaidAmt()
	 */
	public BigDecimal getReplacementPaidAmt() {
		return replacementPaidAmt;
	}
	public void setReplacementPaidAmt(BigDecimal replacementPaidAmt) {
		this.replacementPaidAmt = replacementPaidAmt;
	}
	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaidSummary#getManualPaidAmt()
	 */
	public BigDecimal getManualPaidAmt() {
		return manualPaidAmt;
	}
	public void setManualPaidAmt(BigDecimal manualPaidAmt) {
		this.manualPaidAmt = manualPaidAmt;
	}
	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaidSummary#getTotalWaivedAmt()
	 */
	public BigDecimal getTotalWaivedAmt() {
		return totalWaivedAmt;
	}
	/**
	 * Accepts null and negative values unchanged.
	 */
	public void setTotalWaivedAmt(BigDecimal totalWaivedAmt) {
		this.totalWaivedAmt = totalWaivedAmt;
	}
}
