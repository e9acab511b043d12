/*
 * Link-mode payment driver that contacts no gateway and instead parses a name=value&... response
 * string already returned from a hosted payment page. submitTransaction reads result, reference,
 * authorization and payer fields from that string into the form and a CreditCardResult.
 * processReturn and getValue URL-decode the string first and re-expose its fields, and getFees
 * collects colon-separated invoice lists from USER1 to USER9. All parsing goes through getParam,
 * and a USER2 value of "donate=true" marks a donation, which changes which USER fields are read.
 * init and reset do nothing, so instances hold no state beyond the static fields.
 */
package com.taltalix.ecom;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class EcomPayflowlinkDriver implements EcomDriver {
	
	private static Logger mLog = Logger.getLogger("com.taltalix.ecom");
  /**
   * Compared with the whole USER2 value, so a response carrying USER2=donate=true counts as a
   * donation.
   */
  private static String IS_DONATE = "donate=true";
  public static boolean DEBUG_ON = false;
	/* ********************************************************************************************
	* Called with configuration parameters each time the driver instance is obtained.
	*	@param	p	map of parameters
	***********************************************************************************************/
	public void init(Map p) {
			// no op
	}

	/* ********************************************************************************************
	* This method is unused by link-mode drivers.
	***********************************************************************************************/
	public void reset() {
			// no op
	}
	
	/* ********************************************************************************************
	* This method returns true for link-mode drivers. 
	***********************************************************************************************/
	public boolean isLinkMode() {
		return true;
	}

  /**
   * Parses submitTransaction response for invoices (or "fees").
   * @param      response
   * @return  Array list 
   */
  public ArrayList<String> getFees(String response) {
  	ArrayList<String> fees = new ArrayList<String>();
  	if (response == null) {
  	    mLog.error("getFees: null args");
  	    return fees; 
  	}
  	StringBuffer sBuffer = new StringBuffer();
  	try {
  	    // Decoding happens before parsing so that encoded separators become plain characters; if
  	    // decoding throws, the assignment is skipped and the original string is still parsed.
  	    response = URLDecoder.decode(response);
  	} catch (Exception e) {
  	    mLog.error("getFees: " + response);
  	}
  	// Donation responses skip every invoice field and return an empty list.
  	if (!isDonate(response)) {
  	    addToFees(getParam("USER1",response), fees);
        addToFees(getParam("USER2",response), fees);
  	    addToFees(getParam("USER3",response), fees);
  	    addToFees(getParam("USER4",response), fees);
  	    addToFees(getParam("USER5",response), fees);
  	    addToFees(getParam("USER6",response), fees);
  	    addToFees(getParam("USER7",response), fees);
  	    addToFees(getParam("USER8",response), fees);
  	    addToFees(getParam("USER9",response), fees);
  	}

    return fees; 
  }

  /**
   * Parses submitTransaction response and searches for
   * a value mapped to the given vendor-specific param
   *
   * @param				inputVal - the vendor-specific param name
   * @param      ParamString
   * @return 			String representing value from vendor-ized response.
   */
	public String getValue(String inputVal, String ParamString) {
    if (ParamString == null || ParamString.length() <= 0) {
        return "";
    }
    // Null or empty input returns "" before any decoding, and a keyword that is not found also
    // yields "".
    ParamString = URLDecoder.decode(ParamString);
    return getParam(inputVal, ParamString);
	}


	/* ********************************************************************************************
	* Returns ready-to-use data for use in merging into a formula field.
	***********************************************************************************************/
	public StringBuffer processReturn(String response) {
		StringBuffer sBuffer = new StringBuffer();
    	
    	response = URLDecoder.decode(response);
	    // Builds one space-separated line such as CUSTID=1234 RESULT=0 RESPMSG=Approved ...
	    // USER10=, in which absent fields appear with an empty value. USER3 to USER9 are left out
	    // for donations, while USER1, USER2 and USER10 are always written.
	    sBuffer.append("CUSTID=" + getPnum(response));
	    sBuffer.append(" RESULT=" + getParam("RESULT",response));
	    sBuffer.append(" RESPMSG=" + getParam("RESPMSG",response));
	    sBuffer.append(" AUTHCODE=" + getParam("AUTHCODE",response));
	    sBuffer.append(" PNREF=" + getParam("PNREF",response));
	    sBuffer.append(" AVSDATA=" + getParam("AVSDATA",response));
	    sBuffer.append(" CSCMATCH=" + getParam("CSCMATCH",response));
	    sBuffer.append(" AMOUNT=" + getParam("AMOUNT",response));

	    sBuffer.append(" USER1=" + getParam("USER1",response));
      sBuffer.append(" USER2=" + getParam("USER2",response));

      if (!isDonate(response)) {
        sBuffer.append(" USER3=" + getParam("USER3",response));
        sBuffer.append(" USER4=" + getParam("USER4",response));
        sBuffer.append(" USER5=" + getParam("USER5",response));
        sBuffer.append(" USER6=" + getParam("USER6",response));
        sBuffer.append(" USER7=" + getParam("USER7",response));
        sBuffer.append(" USER8=" + getParam("USER8",response));
        sBuffer.append(" USER9=" + getParam("USER9",response));
	    }

	    sBuffer.append(" USER10=" + getParam("USER10",response));

    return sBuffer;
	}

	/* ********************************************************************************************
	* Builds a transaction result from the link-mode response string.
	***********************************************************************************************/
 	public EcomTransactionResult submitTransaction(String libuser, EcomForm cform, int partnum) {
		CreditCardResult resultBean = null;
      	  mLog.info("EcomPayflowlinkDriver.submitTransaction: " + libuser);
		if (cform == null) {
	     	     mLog.error("EcomPayflowlinkDriver.submitTransaction has no credit form");
		     return null;
		}
		
		// Here libuser holds the raw response string rather than a user name, and it is parsed
		// without URL decoding; the USER value it carries becomes the result's libuser.
		String result  = getParam("RESULT", libuser);
		String refnum  = getParam("PNREF",  libuser);  cform.setRefnum(refnum);
		String libuser2= getParam("USER", libuser);
		String authcode= getParam("AUTHCODE", libuser);
		String avsdata = getParam("AVSDATA",  libuser);
		// The amount is stored in the form as text so that getAmountInPennies can convert it when
		// the bean is built below.
		cform.setAmount(getParam("AMOUNT", libuser));
		String cscmatch= getParam("CSCMATCH",   libuser);
		String msg = getParam("RESPMSG",   libuser);

    cform.setName(getParam("NAME",libuser));
    cform.setAddress1(getParam("ADDRESS",libuser));
    cform.setCity(getParam("CITY",libuser));
    cform.setState(getParam("STATE",libuser));
    cform.setZip(getParam("ZIP",libuser));
    cform.setPhone(getParam("PHONE",libuser));
    cform.setEmail(getParam("EMAIL",libuser));

		if (msg == null) {
			msg = "";
		}

		if (DEBUG_ON) {
			mLog.info("EcomPayflowlinkDriver.submitTransaction: " + result + " " + msg);
		}

		// result codes seen for failed AVS and CSC checks
		boolean avs = !(result.equals("112"));
		boolean csc = !(result.equals("114"));

		// If building the bean throws NullPointerException, the error is logged, resultBean stays
		// null and the method returns null.
		try {
		    resultBean = new CreditCardResult(result, refnum,
			authcode, msg, cform.getAmountInPennies(),
			libuser2, avsdata);

		} catch (java.lang.NullPointerException npe) {
			mLog.error("EcomPayflowlinkDriver.submitTransaction " + npe);
			Throwable cause = npe.getCause();
			if (cause != null) {
				mLog.error("cause: " + cause.getMessage());
			}
		}

		if (resultBean != null) {
			// Result "12" marks a decline and "30" a duplicate; any other code leaves both flags
			// false.
			resultBean.setDeclined(result.equals("12"));
			resultBean.setDuplicate(result.equals("30"));
        
            // setApproved must run before the 9999 check below, which reads isApproved. setRespmsg
            // appends, so getRespmsg still returns the first message.
            resultBean.setApproved(msg);
			resultBean.setRespmsg(msg);

			// result code 0 without an "Approved" message is reported as 9999
			if (!resultBean.isApproved() && (result.equals("0"))) {
              // For example, RESULT=0 with RESPMSG=Declined yields result 9999, while declined
              // stays false because that flag tracks only code 12.
              resultBean.setResult("9999");
			}
			
			// The transaction type, f for a fee or d for a donation, is logged in a pipe-separated
			// creditcardpaid line together with the pnum, pennies, final result, reference and
			// authorization code.
			String txnType = "f";
			if (isDonate(libuser)) {
			  txnType = "d";
			}
			mLog.info("EcomPayflowlinkDriver.creditcardpaid|" + getPnum(libuser) + "|" + txnType + "|" +
				 resultBean.getAmount() + "|" + resultBean.getResult() + "|" +
				resultBean.getPnref() + "|" + resultBean.getAuthcode());
		}
		else {
			mLog.error("EcomPayflowlinkDriver.submitTransaction could not create bean.");
		}

		return resultBean;
	}


    
  private String getParam(String keyword, String ParamString) {
    String value = "";

    if (ParamString == null || ParamString.length() == 0 ) {
        return value;
    }
    if (keyword == null)
        return value;
        
    try {
      // Finds the first occurrence of keyword=, and the value runs to the next & or to the end of
      // the string. For "RESULT=0&PNREF=V1" and PNREF, begIndex is 9 and no later & is found, so
      // the substring from 15 to 17 gives "V1".
      int begIndex = ParamString.indexOf(keyword + "=");
      if (begIndex >= 0) {
        int endIndex = ParamString.indexOf("&", begIndex);
        value = ParamString.substring(begIndex + keyword.length() + 1,
                                      (endIndex > 0 ? endIndex : ParamString.length()));
      }
    } catch (StringIndexOutOfBoundsException sioobe) {
       mLog.error("getParam: uh-oh for " + keyword + "-" + sioobe);
    }
    return value;
  }

    
  private boolean isDuplicate(String statusMsg) {
      String value = getParam("DUPLICATE",statusMsg);

      if (value != null && value.equals("1")) {
	return true;
      } else {
	return false;
      }
  }

  // returns true if this is a donation request
  private boolean isDonate(String ParamString) {
    return( (getParam("USER2",ParamString)).equals(IS_DONATE) );
  }

  // returns the pnum
  private String getPnum(String ParamString) {
    String id = getParam("CUSTID",ParamString);
    // An absent CUSTID, or one shorter than two characters, is reported as "0".
    if (id != null && id.length() > 1) {
      return id;
    }
    
    return "0";
  }

  // splits a colon-separated invoice list and adds each entry to fees
  private void addToFees(String invoice, ArrayList<String> fees) {

    // Values of three characters or fewer are ignored. "INV1:INV2" adds INV1 and INV2, and
    // StringTokenizer skips the empty tokens between adjacent colons.
    if (invoice != null && invoice.length() > 3) {
      StringTokenizer st = new StringTokenizer(invoice,":");
      while (st.hasMoreTokens()) {
        String newInv = st.nextToken();
        fees.add(newInv);
      }
    }

  }
}
