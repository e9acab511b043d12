/*
 * Holds the outcome of one card payment: result code, reference number, authorization code,
 * address-check data, amount and messages. Constructors or setters fill these, and the
 * EcomTransactionResult getters read them. Drivers build it from a parsed gateway response and may
 * then adjust the flags or the result code. Response messages accumulate in a list, of which
 * getRespmsg exposes only the first. The approved flag starts true and is changed only by
 * setApproved.
 */
package com.taltalix.ecom;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Bean that returns the results of a PayFlow credit card operation.
 */
public class CreditCardResult implements EcomTransactionResult {

	private static Logger mLog = Logger.getLogger("com.taltalix.ecom");

	private String result     = "";
	private String pnref      = "";
	private String authcode   = "";
	private String avsdata    = "";
	private String cscmatch   = "";
	/**
	 * Starts null. Constructors taking a String message create it as a Vector, constructors taking
	 * a List store the caller's list as given, and the no-arg constructor leaves it null.
	 */
	private List   msgList    = null;
	/**
	 * Amount in whole pennies, as the drivers pass it from EcomForm.getAmountInPennies.
	 */
	private int    amount     = 0;
	private String libuser    = "";
	private boolean declined  = false;
	private boolean duplicate = false;
    private boolean approved = true;

	public CreditCardResult() { 
		
	}

    public CreditCardResult(String result, String respmsg) {
        setResult(result);
        setRespmsg(respmsg);
    }

    protected CreditCardResult(String result, List msgList) {
        setResult(result);
        this.msgList = msgList;
    }

    /**
     * Integer result codes are stored as their decimal string, so 0 becomes "0".
     */
    protected CreditCardResult(int result, String respmsg) {
        this.result = Integer.toString(result);
        setRespmsg(respmsg);
    }

    protected CreditCardResult(int result, String respmsg, boolean declined) {
        this.result = Integer.toString(result);
        setRespmsg(respmsg);
        setDeclined(declined);
    }

    protected CreditCardResult(int result, List msgList) {
        this.result = Integer.toString(result);
        this.msgList = msgList;
    }

	protected CreditCardResult(String result, String pnref, String authcode, List msgList, int amount, String libuser) {
		setResult(result);
		setPnref(pnref);
		setAuthcode(authcode);
		this.msgList = msgList;
		setAmount(amount);
		setLibuser(libuser);
	}

	protected CreditCardResult(String result, String pnref, String authcode, List msgList, int amount, String libuser, boolean declined) {
		this(result, pnref, authcode, msgList, amount, libuser);
		setDeclined(declined);
	}

	protected CreditCardResult(String result, String pnref, String authcode, String respmsg, int amount, String libuser) {
		setResult(result);
		setPnref(pnref);
		setAuthcode(authcode);
		setRespmsg(respmsg);
		setAmount(amount);
		setLibuser(libuser);
	}

	protected CreditCardResult(String result, String pnref, String authcode, String respmsg, int amount, String libuser, String avsdata) {
		this(result, pnref, authcode, respmsg, amount, libuser);
		setAvsData(avsdata);
	}

	protected CreditCardResult(String result, String pnref, String authcode, String respmsg, int amount, String libuser, boolean declined) {
		this(result, pnref, authcode, respmsg, amount, libuser);
		setDeclined(declined);
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getPnref() {
		return pnref;
	}

	public void setPnref(String ref) {
		pnref = ref;
	}

	public String getAuthcode() {
		return authcode;
	}

	public void setAuthcode(String code) {
		authcode = code;
	}

	public String getRespmsg() {
		// Returns an empty string for both a null and an empty list, so callers never get null
		// from this path; with ["A","B"] the result is "A".
		if (msgList != null) {
			if (msgList.size() == 0) {
				return "";
			} else {
				return (String)msgList.get(0);
			}
		} else {
			return "";
		}
	}

	/**
	 * Appends rather than replaces: calling it with "A" and then "B" leaves getRespmsg returning
	 * "A". A null message still creates the list but adds nothing to it.
	 */
	public void setRespmsg(String msg) {
		if (msgList == null) {
			msgList = new Vector();
		}
		if (msg != null) {
			msgList.add(msg);
		}
	}

	public List getMsgList() {
		return msgList;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amt) {
		amount = amt;
	}

	public String getLibuser() {
		return libuser;
	}

	public void setLibuser(String luser) {
		libuser = luser;
	}

	public String getAvsData() {
		return avsdata;
	}

	public void setAvsData(String adata) {
		avsdata = adata;
	}

	public String getCscMatch() {
		return cscmatch;
	}

	public void setCscMatch(String csc) {
		cscmatch = csc;
	}

	public boolean isDeclined() {
		return declined;
	}

	public void setDeclined(boolean declined) {
		this.declined = declined;
	}

	public boolean isDuplicate() {
		return duplicate;
	}

	public void setDuplicate(boolean duplicate) {
		this.duplicate = duplicate;
	}

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(String msg) {
        // Exact, case-sensitive match: only "Approved" sets the flag true, while "APPROVED" or
        // "Approved " sets it false.
        if (!msg.equals("Approved")) {
           approved = false;
        }else 
            approved = true;
        
    }
}
