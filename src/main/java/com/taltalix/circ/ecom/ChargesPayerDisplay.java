/*
 * Declares the operations a charges display offers payment code: showing messages, enabling
 * payment, recording approval and processor responses, and printing receipts.
 */
package com.taltalix.circ.ecom;

public interface ChargesPayerDisplay {
	public void setMessage(String message);
	public void setMessage(String message, boolean calledByPaymentProcesser);
	public void enablePayButton();
	public void setChargesApproved(boolean status);
	public void setPaymentProcessorResponse(ProcessorResponse response);
	public boolean shouldAutoPrintReceipt();
	public void printPaperReceipt();
	public boolean printEmailReceipt();
}
