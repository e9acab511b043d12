package com.taltalix.acq.invoice;

import com.taltalix.acq.util.FinanceUtil;
import com.taltalix.acq.util.LocalMutableAmount;
import com.taltalix.amountdata;
import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.money;
import com.taltalix.currency;
import com.taltalix.iiilog;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.PlainRecordDocument;
import com.taltalix.text.SubfieldContainerField;
import com.taltalix.util.DiacUtil;

import java.awt.Component;

/**
 * This class represents a line of information in an invoice record.  These are 
 * where the payment information is stored.
 */
public class InvRecLine extends InvoiceLine {
	// tags for accessing into the subfield list
	public static char ORDER_NUMBER_SUBFLD = 'a';
	public static char PAY_AMOUNT_SUBFLD = 'b';
	public static char LIEN_AMOUNT_SUBFLD = 'c';
	public static char LIEN_FLAG_SUBFLD = 'd';
	public static char LIST_PRICE_SUBFLD = 'e';
	public static char FUND_SUBFLD = 'f';
	public static char SUBFUND_SUBFLD = 'g';
	public static char NUM_COPIES_SUBFLD = 'h';
	public static char EXT_FUND_SUBFLD = 'i';
	public static char STATUS_SUBFLD = 'j';
	public static char USETAX_SUBFLD = 'k';
	public static char NOTE_SUBFLD = 'l';
	public static char TITLE_SUBFLD = 'm';
	public static char MULTI_FLAG_SUBFLD = 'n';
	public static char TAX_SUBFLD = 'p';
	public static char SUBFROM_SUBFLD = 'r';
	public static char SUBTO_SUBFLD = 't';
	public static char VENDOR_SUBFLD = 'v';
	public static char VOUCHER_ID_SUBFLD = 'y'; // the xno value for this payment
	public static char INDEX_SUBFLD = 'z';		// index into order record

	public static int MAX_TITLE_LENGTH = 100;

	// contents
	private SubfieldContainerField m_SubFields;

	//
	// CONSTRUCTION
	//

	/**
	 * Creates a InvRecLine, using the passed in SubFieldContainerField to populate the record.
	 */
	public InvRecLine(SubfieldContainerField subfields, currency cur) {
		initialize(subfields, cur);
	}

	//
	// BUSINESS METHODS
	//

	/**
	 * Called from the constructor.  It needs to unpack the record.
	 */
	private void initialize(SubfieldContainerField subfields, currency cur) {
		m_SubFields = subfields;
		String sTempData;

		// Record Number
		String recnum = getContent(ORDER_NUMBER_SUBFLD);
		// An ordinary record number gets its check digit appended, computed from the digits after
		// the leading type character.
		if (!isXYRecord(recnum) && recnum.length() > 1) {
			// recnum is recnum and not just check digit so add check digit.	
			recnum += RecordID.getCheckDigit(recnum.substring(1));
		}
		if( isXYRecord( recnum) && recnum.length() == 1){	//recnum only has x|y|, so add to prevent parsing error for InvoiceRec & Order
			recnum +=" ";//add a space as part of the recnumber
		}
		super.setOrderNumber(recnum);

		// Paid amount
		sTempData = getContent(PAY_AMOUNT_SUBFLD);
		// Only for right-to-left text: everything from the first U+200F on is dropped before the
		// amount is parsed.
		if( !ltr ){	//pull off RLM if needed
			int pos = sTempData.indexOf('\u200F');
			if( pos != -1 ){	//have RLM remove it
				sTempData = sTempData.substring( 0, pos );
			}
		}		
		m_PaidAmount = new LocalMutableAmount(cur, new money(sTempData));

		// Tax
		sTempData = getContent(TAX_SUBFLD);
		m_Tax = new LocalMutableAmount(cur, new money(sTempData));

		// Dis-encumbrance amount
		sTempData = getContent(LIEN_AMOUNT_SUBFLD);
		// A missing subfield reads as "", which fails to parse and gives 0.
		try {
			m_nDisEncum = Integer.parseInt(sTempData);
		} catch (NumberFormatException e) {
			m_nDisEncum = 0;
		}

		// List price
		sTempData = getContent(LIST_PRICE_SUBFLD);
		m_ListPrice = new amountdata(cur, new money(sTempData));

		// Fund and Sub-fund
		m_sFund = getContent(FUND_SUBFLD);
		m_sSubFund = getContent(SUBFUND_SUBFLD);

		// Copies
		m_sCopies = getContent(NUM_COPIES_SUBFLD);

		// from and to
		m_sSubFrom = getContent(SUBFROM_SUBFLD);
		m_sSubTo = getContent(SUBTO_SUBFLD);

		// Notes
		m_sNotes = getContent(NOTE_SUBFLD);

        //Title
        m_sTitle = getContent(TITLE_SUBFLD);

        //Vendor
        m_sVendor = getContent(VENDOR_SUBFLD);

		// Multi flag
		String multiFlag = getContent(MULTI_FLAG_SUBFLD);
		// A stored flag is read directly; a missing one goes through setMultiFlag, which also
		// writes the '9' default back into the subfield.
		if (multiFlag != null && multiFlag.length() >= 1) {
			m_cMulti = multiFlag.charAt(0);
		} else {
			setMultiFlag('9'); // watch out multi flag is the default for destination
		}

		// Set sub fund number
		super.setSubFund(FinanceUtil.getSubFundFromNum(getSubFundNum()));

		// record index into the order
		try {
			// A missing or unparsable index gives 0.
			m_nIndex = Integer.parseInt(getContent(INDEX_SUBFLD));
		} catch (NumberFormatException e) {
			m_nIndex = 0;
		}

		// see if it has been filled
		if (!isEmpty())
			setFilled(true);

		// usetax
		String sUsetax = getContent(USETAX_SUBFLD);
		// Any non-empty value except "false" turns usetax on, so a number stored by
		// setUsetaxValue, even "0", also reads as true.
		if (sUsetax != null && sUsetax.length() > 0 && !sUsetax.equals("false"))
			m_bUsetax = true;
	}

	//
	//	Private Functions - these functions are associated with the private SubFieldContainerField
	//	either getting info for set or setting SubFields.  They should be the only code that
	//	refers directly to the SubFieldsContainerField
	//

	/**
	 * Private method to get the content of subfield from the contained SubFieldsContainerField
	 */
	private String getContent(char cTag) {
		// retrieves the value of the subfield tag and returns it; empty string if it doesn't exist
		ElementSpec.Subfld subfld = m_SubFields.getSubfield(cTag, 0);

		// Only the first occurrence of the tag is read. The result is never null, so callers need
		// no null check.
		if (subfld == null)
			return "";
		else
			return subfld.getContent();

	}

	/**
	 * Added the same as get but overloaded to
	 * return null instead
	 */
	public String checkContent(char cTag) {
		//check to see if it exists before grabbing content
		ElementSpec.Subfld subfld = m_SubFields.getSubfield(cTag, 0);

		if (subfld == null)
			return null;
		else
			return subfld.getContent();
	}



	/**
	 * Private method to set the content of subfield into the contained SubFieldsCotainerField
	 */
	private void setContent(char cTag, String sContent) {
		m_SubFields.setSubfield(cTag, 0, sContent);
	}

	/**
	 * Private method to set an amountdata into the contained SubFieldsCotainerField
	 */
	private void setAmount(char cTag, amountdata amount) {
		// get the amount
		money ForeignValue;

		if (amount == null) {
			// A null amount is stored as zero.
			ForeignValue = new money(0L);
		} else {
			ForeignValue = amount.getForeignAmount();
		}

		setAmount(cTag, ForeignValue);
	}

	/**
	 * Private method to set a money value into the contained SubFieldsContainerField
	 */
	private void setAmount(char cTag, money value) {
		// Stores the raw money value, not a formatted string.
		setContent(cTag, "" + value.valueOf());
	}




	//
	//	Setters store values into m_SubFields and also keep the
	//	class variables from InvoiceLine.java correct.
	//

	/**
	 * Set voucher enumeration, stored with order info - it could be a blank or "a", "b", etc
	 * Where the method says Enum - it is actually just the category it belongs
	 * to, uses XNO.
	 *
	 */
	public void setVoucherEnum(String sEnum) {
		// Shares its subfield with setVoucherID; whichever runs last wins.
		setContent(VOUCHER_ID_SUBFLD, sEnum);
	}

	/**
	 * Set index into order record.
	 *
	 */
	public void setIndex(int index) {
		super.setIndex(index);
		setContent(INDEX_SUBFLD, String.valueOf(index));
	}

	/**
	 *	 Copies
	 */
	public void setCopies(String sCopies) {
		super.setCopies(sCopies);
		setContent(NUM_COPIES_SUBFLD, sCopies);
	}

	/**
	 *	 Fund
	 */
	public void setFund(String sFund) {
		super.setFund(sFund);
		setContent(FUND_SUBFLD, sFund);
	}

	/**
	 *	 SubFund Number, should be an int, but we are storing it as a String
	 */
	public void setSubFundNum(int nSubFund) {
		setContent(SUBFUND_SUBFLD, String.valueOf(nSubFund));
	}
	
	/**
	 *	 SubFund Number, should be an int, but we are storing it as a String
	 */
	public int getSubFundNum() {
		int nNum = 1;
		String sCode = getContent(SUBFUND_SUBFLD);
		// Needed to parse subfund code. If an exception occurs
		// nNum stays 1. 
		try {
			nNum = Integer.parseInt(sCode);
		} catch (Exception e) {	}
		return nNum;
	}

	/**
	 *	 Store the list price
	 */
	public void setListPrice(amountdata Amount) {
		super.setListPrice(Amount);
		setAmount(LIST_PRICE_SUBFLD, Amount);
	}

	/**
	 * Sets dis-encum value
	 */
	public void setDisEncum(int encum) {
		super.setDisEncum(encum);
		setContent(LIEN_AMOUNT_SUBFLD, "" + encum);
	}

	/**
	 *	 Order Number
	 */
	public void setOrderNumber(String sRecnum) {
		super.setOrderNumber(sRecnum);
		// The RecordID's string form is stored when one can be built; otherwise the raw number as
		// given.
		String sValue = m_sOrderRecnum;
		RecordID recid = getRecID();
		if (recid != null) {
			sValue = recid.toString();
		}
		setContent(ORDER_NUMBER_SUBFLD, sValue);
	}

    /**
     *  Set the Title, this line will override the parent abstract method defined in InvoiceLine
     */
    public void setTitle (String sTitle){
		// Trimmed to 100 first, then "|a" is stripped and every remaining '|' becomes a space, so
		// the stored title never holds '|'. Example: "|aAbc|Def" is stored as "Abc Def".
		String trimmedTitle = DiacUtil.trimToDiacLength(sTitle, MAX_TITLE_LENGTH);
		// drop a leading "|a" subfield marker
		if( trimmedTitle.startsWith("|a") ){
			if( trimmedTitle.length() > 2 ){
				trimmedTitle = trimmedTitle.substring(2);
			} else {
				trimmedTitle = "";
			}
		}
		// replace any remaining | with space
		trimmedTitle = trimmedTitle.replace( '|', ' ');

        super.setTitle(trimmedTitle);
        setContent(TITLE_SUBFLD, trimmedTitle);
    }

    /**
     *  Specifies the amount paid for the line.
     */
    public void setPaidAmount(amountdata Amount) {
        super.setPaidAmount (Amount);
        setAmount(PAY_AMOUNT_SUBFLD, Amount);
    }

	/**
	 *  Specifies the amount of the tax for the line
	 */
	public void setTax(amountdata tax) {
		super.setTax(tax);
		setAmount(TAX_SUBFLD, tax);
	}

    /**
     *  Store the Vendor string
     */
    public void setVendor(String sVendor){
        super.setVendor(sVendor);
        setContent(VENDOR_SUBFLD, sVendor);
    }

    /**
     *  Store the "Voucher Id", the Posted Invoice Number info
     */
    public void setVoucherID(String sId){
        setContent(VOUCHER_ID_SUBFLD, sId);
    }

	/**
	 *  Store the subfrom value
	 */
	public void setSubFrom(String s) {
		super.setSubFrom(s);
		setContent(SUBFROM_SUBFLD, s);
	}

	/**
	 *  Store the subto value
	 */
	public void setSubTo(String s) {
		super.setSubTo(s);
		setContent(SUBTO_SUBFLD, s);
	}

	/**
	 * Set notes
	 */
	public void setNotes(String sNotes) {
		super.setNotes(sNotes);
		setContent(NOTE_SUBFLD, sNotes);
	}

	/**
	 * Turn on/off usetax flag
	 */
	public void setUsetax(boolean bUsetax) {
		super.setUsetax(bUsetax);
		setContent(USETAX_SUBFLD, String.valueOf(bUsetax));
	}

	/**
	 * Store the usetax value
	 */
	public void setUsetaxValue(money value) {
		// Writes the same subfield as setUsetax, replacing the "true"/"false" value.
		setAmount(USETAX_SUBFLD, value);
	}

	/**
	 * Store the multi flag, this is for the destination, not for the voucher
	 */
	public void setMultiFlag(char cFlag) {
		super.setMultiFlag(cFlag);
		setContent(MULTI_FLAG_SUBFLD, "" + cFlag);
	}

	/**
	 * Store the Status flag
	 */
	public void setStatus(char c) {
		setContent(STATUS_SUBFLD, "" + c);
	}

	/** 
	 * Will return a value for the status
	 */
	public String getStatus() {
		return getContent(STATUS_SUBFLD);
	}

	/**
	* Store the lien flag subfield.
	*/
	private void setLienFlag(String s) {
		debug("setLienFlag : " + s);
		setContent(LIEN_FLAG_SUBFLD, s);
	}

	/**
	* Sets the lien flag from the status of the order record.
	*/
	public void setLienFlag() {

		// not needed for a miscellaneous cost
		if ( isFilled() && !isXYRecord() ) {
			// open up the order
			debug("setLienFlag: open record : " + getRecID());
			WorkRec oRec;
			oRec = (WorkRec) RecordManager.Utils.openRecord(
					    this, getRecID(), RecordOp.READ);
			if ( oRec != null ) {
				// query the status
				PlainRecordDocument doc = oRec.getDocument();
				if ( doc != null ) {
					// Assumes field "20" of the order has at least one character.
					char status = FieldUtils.getContent(doc, "20").charAt(0);
					if (status == 'g') { // paid
						setLienFlag("-1");
					}
					else if (isPartialPayment() && (getCopies() == 1 && !isMulti() || isPercentage())) {
						setLienFlag("-2");
					}
					else {
						setLienFlag("0");
					}
					return;
				}
			}
			// On failure the lien flag subfield is left as it was.
			System.out.println("setLienFlag: unable to open order record " + getRecID());
		}
	}

	/**
	 * Remove doc field of this line.
	 */
	protected boolean remove(Component parent) {
		// The field is removed from the record before the line is cancelled. Once m_SubFields is
		// null, this line's getters and setters can no longer be used.
		FieldUtils.removeField(m_SubFields);
		cancel(parent);
		m_SubFields = null;
		return true;
	}

	/**
	 *	A line is a partial payment when its notes start with '*'.
	 */
	public boolean isPartialPayment() {
		String notes = getNotes();
		if (notes != null && notes.length() > 0 && notes.charAt(0) == '*') {
			return true;
		}
		return false;
	}

	/**
	* Print debugging message.
	*/
	private void debug(String s) {		
		iiilog.sysprint_abbr(this, "InvRecLine", s);
	}
}
