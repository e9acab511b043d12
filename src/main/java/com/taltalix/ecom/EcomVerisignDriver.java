package com.taltalix.ecom;

import com.taltalix.local.Env;

import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import paypal.payflow.ClientInfo;
import paypal.payflow.PayflowAPI;
import paypal.payflow.SDKProperties;

public class EcomVerisignDriver implements EcomDriver {
	
	private static Logger mLog = Logger.getLogger("com.taltalix.ecom");

	/* ********************************************************************************************
	* This method does nothing for Verisign.
	***********************************************************************************************/
	public void init(Map p) {
		// no op
	}
	
	/* ********************************************************************************************
	* This method does nothing for Verisign.
	***********************************************************************************************/
	public void reset() {
		// no op
	}

	/* ********************************************************************************************
	* This method returns false for non-linkmode drivers. 
	***********************************************************************************************/
	public boolean isLinkMode() {
		return false;
	}

  /**
   * Parses submitTransaction response for invoices (or "fees").
   * <STUB>
   * @param      ParamString
   * @return  Array list 
   */
  public ArrayList<String> getFees(String ParamString) {
    ArrayList<String> fees = new ArrayList<String>();  
    return fees;
  }

   /**
   * Parses submitTransaction response and searches for
   * a value mapped to the given vendor-specific param
   * <STUB>
   *
   * @param				inputVal - the vendor-specific param name
   * @param      ParamString
   * @return 			String representing value from vendor-ized response.
   */
	public String getValue(String inputVal, String ParamString) {
		return "";
	}
	
	
	/* ********************************************************************************************
	* This method always returns an empty buffer for non-link-mode drivers.
	***********************************************************************************************/
	public StringBuffer processReturn(String response) {
		StringBuffer sBuffer = new StringBuffer();
		return sBuffer;
	}

	/* ********************************************************************************************
	* Credit card transaction. 
	***********************************************************************************************/
	public EcomTransactionResult submitTransaction(String connParams, EcomForm cform, int partnum) {

		// get necessary info for credit card transaction
		if (cform == null) {
			mLog.error("submitTransaction: creditForm is null");
			return null;
		}

		cform.setProgram(partnum);

		StringTokenizer st = new StringTokenizer(connParams, ":");
		String libuser     = st.nextToken();
		String libvendor   = st.nextToken();
		String partner     = st.nextToken();
		String partnerpwd  = st.nextToken();
		Integer hostport   = new Integer("443");
		String hostaddr    = st.nextToken();
		String timeout     = st.nextToken();

		Integer timeoutValue;
		if (timeout != null) {
			timeoutValue = new Integer(timeout);
		}
		else {
			timeoutValue = new Integer("30");
		}

		// Construct the transaction string to pass as payload in the body for the request.
		StringBuffer paramList = new StringBuffer();

		paramList.append("USER="+libuser);
		paramList.append("&VENDOR="+libvendor);
		paramList.append("&PARTNER="+partner);
		paramList.append("&PWD="+partnerpwd);
		paramList.append("&COMMENT1="+cform.getComment1());

		paramList.append("&TRXTYPE=S&TENDER=C");  // sale

		// Credit card messages
		paramList.append("&ACCT="+cform.getCcnum() );
		paramList.append("&EXPDATE="+cform.getCcexp_month());

		// get a 2 digit year
		StringBuffer yr = new StringBuffer(cform.getCcexp_year());
		if (yr.length() == 4) {   // else assume it's two digits already
			yr.delete(0,2);
		}
		paramList.append(yr.toString());

		paramList.append("&AMT="+cform.getAmountWithFractionsSep());
		paramList.append("&COMMENT2="+cform.getComment2());

		// Billing address components
		StringBuffer street = new StringBuffer();
		street.append(cform.getAddress1());
		if (cform.getAddress2() != null &&
			cform.getAddress2().length() > 0) {

			if (street.length() > 0) {
				street.append(' ');
			}
			street.append(cform.getAddress2());
		}
		if (street.length() > 0) {
			paramList.append("&STREET[");
			paramList.append(Integer.toString(street.length()));
			paramList.append("]=");
			paramList.append(street);
		}
		if (cform.getZip() != null) {
			  paramList.append("&ZIP["+Integer.toString(cform.getZip().length())+"]="+cform.getZip());
		}

		// If the CVV2 data has been provided, then add it to the request
		if (cform.getCvv() != null && cform.getCvv().trim().length() > 0) {
			paramList.append("&CVV2="+cform.getCvv().trim());
		}

		String request = (paramList.toString()).replace('"', '\'');

		// load in host values
		SDKProperties.setHostAddress(hostaddr);
		SDKProperties.setHostPort(hostport);
		SDKProperties.setTimeOut(timeoutValue);

		PayflowAPI payflow = new PayflowAPI(); // from Paypal sdk file

		mLog.info("Version: " + payflow.getVersion());

		// request id used to submit the transaction
		String requestId = payflow.generateRequestId();

		mLog.debug("hostaddr " + hostaddr + " hostport " + hostport +
				" timeout " + timeoutValue.intValue());
		mLog.debug("requestID " + requestId);

        String tpp = Env.getEnv("TPP");
        if (tpp == null || tpp.length() == 0) {
            tpp = "/iiidb/software/tpp";
        }
      
		String response = payflow.submitTransaction(request, requestId);
		String transErrors = ((payflow.getTransactionContext()).toString());

		mLog.debug("transaction response " + response);
		mLog.debug("transaction errors " + transErrors);

		// attach a default ClientInfo to the API object
		ClientInfo clInfo = new ClientInfo();
		payflow.setClientInfo(clInfo);

		// check the result code
		String result= getParam("RESULT", response);
		String refnum = "";
		String authcode = "";
		String addrMatch = "";
		String zipmatch  = "";
		String cvvMatch  = "";
		String preMsg  = "";
		String postMsg = "";

		if ( (Integer.parseInt(result)) == 0) { // successful transaction
			refnum = getParam("PNREF", response);
			cform.setRefnum(refnum);

			authcode = getParam("AUTHCODE", response);
	
			addrMatch = getParam("AVSADDR", response);
			zipmatch = getParam("AVSZIP", response);
			cvvMatch = getParam("CVV2MATCH", response);

			// Fraud protection fields
			preMsg = getParam("PREFPSMSG", response);
			postMsg = getParam("POSTFPSMSG", response);

		}

		mLog.info("creditcardpaid|" + cform.getPnum() + "|" +
			 "?|" + cform.getAmountInPennies() + "|" + result + "|" + refnum + "|" + authcode);

		String msg = getParam("RESPMSG", response);
		if (msg == null) {
      		msg = "";
    	}
		boolean declined = (result.equals("12"));
		boolean duplicate = isDuplicate(response);

		CreditCardResult resultBean = new CreditCardResult(result, refnum,
			authcode, msg, cform.getAmountInPennies(), libuser, declined);

		return resultBean;
  	}


	  // This helper method makes it easy to get the values of parameters
      // returned by Payflow

	  private String getParam(String keyword, String statusmsg) {
		    int begIndex = statusmsg.indexOf(keyword);
		    String value = "";
		    if (begIndex >= 0) {
				int endIndex = statusmsg.indexOf("&", begIndex);
				value = statusmsg.substring(begIndex + keyword.length() + 1,
										   (endIndex > 0 ? endIndex : statusmsg.length()));
			}
		    return value;
	  }

	  // This helper method determines whether a particular submitTransaction contained a DUPLICATE value
	private boolean isDuplicate(String statusmsg) {
		String dupValue = getParam("DUPLICATE",statusmsg);

		boolean isDuplicate = false;  // default
		if (dupValue != null && dupValue.equals("1")) {
			isDuplicate = true;
		}
		return isDuplicate;
	}

}
