package com.taltalix.fine.stub;

import com.taltalix.fine.FinesPaid;
import com.taltalix.record2.RecordKey;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Mutable bean form of FinesPaid that holds each value exactly as handed in. No setter checks or
 * converts its argument, so nulls, zero, negative amounts and dates in any order are all kept as
 * they are.
 */
public class FinesPaidStub implements FinesPaid {
	/**
	 * The id is independent of mysqlId further down. Setting one never touches the other, and both
	 * stay null until set.
	 */
	private Long id;
	/**
	 * Every Date field stores the caller's object rather than a copy. Changing that Date
	 * afterwards also changes what this stub reports.
	 */
	private Date fineAssessedDate;
	private RecordKey patronKey;
	/**
	 * The int fields (invoiceNum, ttyNum, loanRuleCodeNum, transactionId, oldInvoiceNum) read 0
	 * when never set, so a stored 0 cannot be told apart from a missing value. The object fields
	 * read null instead.
	 */
	private int invoiceNum;
	private BigDecimal itemChargeAmt;
	private BigDecimal processingFeeAmt;
	private BigDecimal billingFeeAmt;
	private String chargeTypeCode;
	private String chargeLocationCode;
	private Date paidDate;
	private int ttyNum;
	private BigDecimal lastPaidAmt;
	private String operatorName;
	private String fineCreationMode;
	private String printBillCode;
	private RecordKey itemKey;
	private Date checkedOutDate;
	private Date dueDate;
	private Date returnedDate;
	private int loanRuleCodeNum;
	private String description;
	private BigDecimal paidNowAmt;
	private String paymentStatusCode;
	private String paymentTypeCode;
	private String paymentNote;
	private int transactionId;
	private int oldInvoiceNum;
	private Date timeWritten;
	private Long mysqlId;
	private String patronFullName;
	private String patronUniqueId;
	private String itemCallNumber;
	private String bibAuthor;
	private String itemBarCode;
	/**
	 * Nothing here computes totalAmt or dueAmt from the other amounts or checks that they agree.
	 * Each amount is whatever was last set.
	 */
	private BigDecimal totalAmt;
	private BigDecimal dueAmt;

	/**
	 * Default Constructor
	 */
	public FinesPaidStub() {}
	/**
	 * Secondary constructor
	 * 
	 * @param impl			The bean to copy
	 */
	public FinesPaidStub(FinesPaid impl) {
		// Shallow copy of every FinesPaid property through the setters. A null impl throws
		// NullPointerException on this first call, before any field is set. References returned by
		// impl's getters, such as Dates and RecordKeys, end up shared between impl and this stub.
		this.setId(impl.getId());
		this.setFineAssessedDate(impl.getFineAssessedDate());
		this.setPatronKey(impl.getPatronKey());
		this.setInvoiceNum(impl.getInvoiceNum());
		this.setItemChargeAmt(impl.getItemChargeAmt());
		this.setProcessingFeeAmt(impl.getProcessingFeeAmt());
		this.setBillingFeeAmt(impl.getBillingFeeAmt());
		this.setChargeTypeCode(impl.getChargeTypeCode());
		this.setChargeLocationCode(impl.getChargeLocationCode());
		this.setPaidDate(impl.getPaidDate());
		this.setTtyNum(impl.getTtyNum());
		this.setLastPaidAmt(impl.getLastPaidAmt());
		this.setOperatorName(impl.getOperatorName());
		this.setFineCreationMode(impl.getFineCreationMode());
		this.setPrintBillCode(impl.getPrintBillCode());
		this.setItemKey(impl.getItemKey());
		this.setCheckedOutDate(impl.getCheckedOutDate());
		this.setDueDate(impl.getDueDate());
		this.setReturnedDate(impl.getReturnedDate());
		this.setLoanRuleCodeNum(impl.getLoanRuleCodeNum());
		this.setDescription(impl.getDescription());
		this.setPaidNowAmt(impl.getPaidNowAmt());
		this.setPaymentStatusCode(impl.getPaymentStatusCode());
		this.setPaymentTypeCode(impl.getPaymentTypeCode());
		this.setPaymentNote(impl.getPaymentNote());
		this.setTransactionId(impl.getTransactionId());
		this.setOldInvoiceNum(impl.getOldInvoiceNum());
		this.setTimeWritten(impl.getTimeWritten());
		this.setPatronFullName(impl.getPatronFullName());
		this.setPatronUniqueId(impl.getPatronUniqueId());
		this.setItemCallNumber(impl.getItemCallNumber());
		this.setBibAuthor(impl.getBibAuthor());
		this.setItemBarCode(impl.getItemBarCode());
		this.setTotalAmt(impl.getTotalAmt());
		this.setDueAmt(impl.getDueAmt());
		// mysqlId is copied last, but the order carries no meaning because each setter only
		// assigns its own field. A property added to FinesPaid has to be copied here and in the
		// positional constructor as well. Otherwise the copy silently leaves it null or 0.
		this.setMysqlId(impl.getMysqlId());

	}

	/**
	 * Optional Constructor
	 * 
	 */
	public FinesPaidStub(Long id, Date fineAssessedDate,
			RecordKey patronKey, int invoiceNum, BigDecimal itemChargeAmt,
			BigDecimal processingFeeAmt, BigDecimal billingFeeAmt,
			String chargeTypeCode, String chargeLocationCode, Date paidDate,
			int ttyNum, BigDecimal lastPaidAmt, String operatorName,
			String fineCreationMode, String printBillCode,
			RecordKey itemKey, Date checkedOutDate, Date dueDate,
			Date returnedDate, int loanRuleCodeNum, String description,
			BigDecimal paidNowAmt, String paymentStatusCode, String paymentTypeCode, String paymentNote, int transactionId,
			int oldInvoiceNum, Date timeWritten, String patronFullName, String patronUniqueId,
			String itemCallNumber, String bibAuthor, String itemBarCode, BigDecimal totalAmt,
			BigDecimal dueAmt, Long mysqlId) {
		// Arguments are taken purely by position. Neighbouring parameters share a type, for
		// example transactionId and oldInvoiceNum as ints, or the payment codes and note as
		// Strings. Swapping two of them still compiles and stores each value in the other's field.
		this.setId(id);
		this.setFineAssessedDate(fineAssessedDate);
		this.setPatronKey(patronKey);
		this.setInvoiceNum(invoiceNum);
		this.setItemChargeAmt(itemChargeAmt);
		this.setProcessingFeeAmt(processingFeeAmt);
		this.setBillingFeeAmt(billingFeeAmt);
		this.setChargeTypeCode(chargeTypeCode);
		this.setChargeLocationCode(chargeLocationCode);
		this.setPaidDate(paidDate);
		this.setTtyNum(ttyNum);
		this.setLastPaidAmt(lastPaidAmt);
		this.setOperatorName(operatorName);
		this.setFineCreationMode(fineCreationMode);
		this.setPrintBillCode(printBillCode);
		this.setItemKey(itemKey);
		this.setCheckedOutDate(checkedOutDate);
		this.setDueDate(dueDate);
		this.setReturnedDate(returnedDate);
		this.setLoanRuleCodeNum(loanRuleCodeNum);
		this.setDescription(description);
		this.setPaidNowAmt(paidNowAmt);
		this.setPaymentStatusCode(paymentStatusCode);
		this.setPaymentTypeCode(paymentTypeCode);
		this.setPaymentNote(paymentNote);
		this.setTransactionId(transactionId);
		this.setOldInvoiceNum(oldInvoiceNum);
		this.setTimeWritten(timeWritten);
		this.setPatronFullName(patronFullName);
		this.setPatronUniqueId(patronUniqueId);
		this.setItemCallNumber(itemCallNumber);
		this.setBibAuthor(bibAuthor);
		this.setItemBarCode(itemBarCode);
		this.setTotalAmt(totalAmt);
		this.setDueAmt(dueAmt);
		// mysqlId is the last parameter even though its field is declared before patronFullName.
		// Callers must follow this parameter list, not the field order.
		this.setMysqlId(mysqlId);
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getId()
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Setter for property id
	 * @param id
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/* (non-Javadoc)  
	 * @see com.taltalix.fine.FinesPaid#getFineAssessedDate()
	 */
	public Date getFineAssessedDate() {
		// Returns the stored Date itself, so changes a caller makes to it show up in this stub.
		return fineAssessedDate;
	}

	/**  
	 * Setter for property fineAssessedDate
	 * @param fineAssessedDate
	 */
	public void setFineAssessedDate(Date fineAssessedDate) {
		// Keeps the caller's Date object. A later change to that object is seen through
		// getFineAssessedDate.
		this.fineAssessedDate = fineAssessedDate;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getPatronKey()
	 */
	public RecordKey getPatronKey() {
		return patronKey;
	}

	/**  
	 * Setter for property patronKey
	 * @param patronKey
	 */
	public void setPatronKey(RecordKey patronKey) {
		this.patronKey = patronKey;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getInvoiceNum()
	 */
	public int getInvoiceNum() {
		return invoiceNum;
	}

	/**  
	 * Setter for property invoiceNum
	 * @param invoiceNum
	 */
	public void setInvoiceNum(int invoiceNum) {
		this.invoiceNum = invoiceNum;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getItemChargeAmt()
	 */
	public BigDecimal getItemChargeAmt() {
		return itemChargeAmt;
	}

	/**  
	 * Setter for property itemChargeAmt
	 * @param itemChargeAmt
	 */
	public void setItemChargeAmt(BigDecimal itemChargeAmt) {
		this.itemChargeAmt = itemChargeAmt;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getProcessingFeeAmt()
	 */
	public BigDecimal getProcessingFeeAmt() {
		return processingFeeAmt;
	}

	/**  
	 * Setter for property processingFeeAmt
	 * @param processingFeeAmt
	 */
	public void setProcessingFeeAmt(BigDecimal processingFeeAmt) {
		this.processingFeeAmt = processingFeeAmt;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getBillingFeeAmt()
	 */
	public BigDecimal getBillingFeeAmt() {
		return billingFeeAmt;
	}

	/**  
	 * Setter for property billingFeeAmt
	 * @param billingFeeAmt
	 */
	public void setBillingFeeAmt(BigDecimal billingFeeAmt) {
		this.billingFeeAmt = billingFeeAmt;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getChargeTypeCode()
	 */
	public String getChargeTypeCode() {
		return chargeTypeCode;
	}

	/**  
	 * Setter for property chargeTypeCode
	 * @param chargeTypeCode
	 */
	public void setChargeTypeCode(String chargeTypeCode) {
		this.chargeTypeCode = chargeTypeCode;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getChargeLocationCode()
	 */
	public String getChargeLocationCode() {
		return chargeLocationCode;
	}

	/**  
	 * Setter for property chargeLocationCode
	 * @param chargeLocationCode
	 */
	public void setChargeLocationCode(String chargeLocationCode) {
		this.chargeLocationCode = chargeLocationCode;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getPaidDate()
	 */
	public Date getPaidDate() {
		return paidDate;
	}

	/**  
	 * Setter for property paidDate
	 * @param paidDate
	 */
	public void setPaidDate(Date paidDate) {
		this.paidDate = paidDate;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getTtyNum()
	 */
	public int getTtyNum() {
		return ttyNum;
	}

	/**  
	 * Setter for property ttyNum
	 * @param ttyNum
	 */
	public void setTtyNum(int ttyNum) {
		this.ttyNum = ttyNum;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getLastPaidAmt()
	 */
	public BigDecimal getLastPaidAmt() {
		return lastPaidAmt;
	}

	/**  
	 * Setter for property lastPaidAmt
	 * @param lastPaidAmt
	 */
	public void setLastPaidAmt(BigDecimal lastPaidAmt) {
		this.lastPaidAmt = lastPaidAmt;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getOperatorName()
	 */
	public String getOperatorName() {
		return operatorName;
	}

	/**  
	 * Setter for property operatorName
	 * @param operatorName
	 */
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getFineCreationMode()
	 */
	public String getFineCreationMode() {
		return fineCreationMode;
	}

	/**  
	 * Setter for property fineCreationMode
	 * @param fineCreationMode
	 */
	public void setFineCreationMode(String fineCreationMode) {
		this.fineCreationMode = fineCreationMode;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getPrintBillCode()
	 */
	public String getPrintBillCode() {
		return printBillCode;
	}

	/**  
	 * Setter for property printBillCode
	 * @param printBillCode
	 */
	public void setPrintBillCode(String printBillCode) {
		this.printBillCode = printBillCode;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getItemKey()
	 */
	public RecordKey getItemKey() {
		return itemKey;
	}

	/**  
	 * Setter for property itemKey
	 * @param itemKey
	 */
	public void setItemKey(RecordKey itemKey) {
		this.itemKey = itemKey;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getCheckedOutDate()
	 */
	public Date getCheckedOutDate() {
		return checkedOutDate;
	}

	/**  
	 * Setter for property checkedOutDate
	 * @param checkedOutDate
	 */
	public void setCheckedOutDate(Date checkedOutDate) {
		this.checkedOutDate = checkedOutDate;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getDueDate()
	 */
	public Date getDueDate() {
		return dueDate;
	}

	/**  
	 * Setter for property dueDate
	 * @param dueDate
	 */
	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getReturnedDate()
	 */
	public Date getReturnedDate() {
		return returnedDate;
	}

	/**  
	 * Setter for property returnedDate
	 * @param returnedDate
	 */
	public void setReturnedDate(Date returnedDate) {
		this.returnedDate = returnedDate;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getLoanRuleCodeNum()
	 */
	public int getLoanRuleCodeNum() {
		return loanRuleCodeNum;
	}

	/**  
	 * Setter for property loanRuleCodeNum
	 * @param loanRuleCodeNum
	 */
	public void setLoanRuleCodeNum(int loanRuleCodeNum) {
		this.loanRuleCodeNum = loanRuleCodeNum;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getDescription()
	 */
	public String getDescription() {
		return description;
	}

	/**  
	 * Setter for property description
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getPaidNowAmt()
	 */
	public BigDecimal getPaidNowAmt() {
		return paidNowAmt;
	}

	/**  
	 * Setter for property paidNowAmt
	 * @param paidNowAmt
	 */
	public void setPaidNowAmt(BigDecimal paidNowAmt) {
		this.paidNowAmt = paidNowAmt;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getPaymentStatusCode()
	 */
	public String getPaymentStatusCode() {
		return paymentStatusCode;
	}

	/**  
	 * Setter for property paymentStatusCode
	 * @param paymentStatusCode
	 */
	public void setPaymentStatusCode(String paymentStatusCode) {
		this.paymentStatusCode = paymentStatusCode;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getPaymentTypeCode()
	 */
	public String getPaymentTypeCode() {
		return paymentTypeCode;
	}

	/**  
	 * Setter for property paymentTypeCode
	 * @param paymentTypeCode
	 */
	public void setPaymentTypeCode(String paymentTypeCode) {
		this.paymentTypeCode = paymentTypeCode;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getPaymentNote()
	 */
	public String getPaymentNote() {
		return paymentNote;
	}

	/**  
	 * Setter for property paymentNote
	 * @param paymentNote
	 */
	public void setPaymentNote(String paymentNote) {
		this.paymentNote = paymentNote;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getTransactionId()
	 */
	public int getTransactionId() {
		return transactionId;
	}

	/**  
	 * Setter for property transactionId
	 * @param transactionId
	 */
	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getOldInvoiceNum()
	 */
	public int getOldInvoiceNum() {
		return oldInvoiceNum;
	}

	/**  
	 * Setter for property oldInvoiceNum
	 * @param oldInvoiceNum
	 */
	public void setOldInvoiceNum(int oldInvoiceNum) {
		this.oldInvoiceNum = oldInvoiceNum;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getTimeWritten()
	 */
	public Date getTimeWritten() {
		return timeWritten;
	}

	/**  
	 * Setter for property timeWritten
	 * @param timeWritten
	 */
	public void setTimeWritten(Date timeWritten) {
		this.timeWritten = timeWritten;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getPatronFullName()
	 */
	public String getPatronFullName() {
		return patronFullName;
	}

	/**  
	 * Setter for property patronFullName
	 * @param patronFullName
	 */
	public void setPatronFullName(String patronFullName) {
		this.patronFullName = patronFullName;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getPatronUniqueId()
	 */
	public String getPatronUniqueId() {
		return patronUniqueId;
	}

	/**  
	 * Setter for property patronUniqueId
	 * @param patronUniqueId
	 */
	public void setPatronUniqueId(String patronUniqueId) {
		this.patronUniqueId = patronUniqueId;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getItemCallNumber()
	 */
	public String getItemCallNumber() {
		return itemCallNumber;
	}

	/**  
	 * Setter for property itemCallNumber
	 * @param itemCallNumber
	 */
	public void setItemCallNumber(String itemCallNumber) {
		this.itemCallNumber = itemCallNumber;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getBibAuthor()
	 */
	public String getBibAuthor() {
		return bibAuthor;
	}

	/**  
	 * Setter for property bibAuthor
	 * @param bibAuthor
	 */
	public void setBibAuthor(String bibAuthor) {
		this.bibAuthor = bibAuthor;
	}
	
	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getItemBarCode()
	 */
	public String getItemBarCode() {
		return itemBarCode;
	}
	/**  
	 * Setter for property itemBarCode
	 * @param itemBarCode
	 */
	public void setItemBarCode(String itemBarCode) {
		this.itemBarCode = itemBarCode;
	}
	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getTotalAmt()
	 */
	public BigDecimal getTotalAmt() {
		return totalAmt;
	}
	/**  
	 * Setter for property totalAmt
	 * @param totalAmt
	 */
	public void setTotalAmt(BigDecimal totalAmt) {
		this.totalAmt = totalAmt;
	}
	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getDueAmt()
	 */
	public BigDecimal getDueAmt() {
		return dueAmt;
	}
	/**  
	 * Setter for property dueAmt
	 * @param dueAmt
	 */
	public void setDueAmt(BigDecimal dueAmt) {
		this.dueAmt = dueAmt;
	}
	/* (non-Javadoc)
	 * @see com.taltalix.fine.FinesPaid#getMysqlId()
	 */
	public Long getMysqlId() {
		return mysqlId;
	}
	/**  
	 * Setter for property mysqlId
	 * @param mysqlId
	 */
	public void setMysqlId(Long mysqlId) {
		this.mysqlId = mysqlId;
	}
	
	
}
