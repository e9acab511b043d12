/*
 * Read-only view of a payment outcome that drivers return from submitTransaction; CreditCardResult
 * implements it.
 */
package com.taltalix.ecom;

import java.util.List;

public interface EcomTransactionResult {
	public String getResult();
	public String getPnref();
	public String getAuthcode();
	public String getRespmsg();
	public List   getMsgList();
	public int    getAmount();
	public String getLibuser();

    public boolean isApproved();
}
