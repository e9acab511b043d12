/*
 * Card payments run through the VXN library in two stages: setting up a connection, then running
 * each payment. init reads the merchant's stored connection data from the secure data server; when
 * none is found, it self-registers, stores the result and activates the merchant, then builds a
 * VXN for the web programs or for the self-check program. submitTransaction sends an authorization
 * as a simple transaction and parses the reply into AuthResponse. Only a clean approval runs the
 * settlement session: initiate, detail, totals, terminate. The program number set on the form
 * picks the VXN, ID block and library-user string, so init must have run for that program first.
 * Payloads are fixed-width strings with fields split by char 28 and extended data enclosed by char
 * 27; a failing VXN call is retried once when retryRequest judges its error retriable.
 */
package com.taltalix.ecom;

import com.taltalix.connect.MildataUtils;
import com.taltalix.connect.Request;
import com.taltalix.connect.ServerInfo;
import com.taltalix.webapps.JNDIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import net.datawire.vxn3.InitiateSession;
import net.datawire.vxn3.RequestSupport;
import net.datawire.vxn3.SelfRegistration;
import net.datawire.vxn3.SessionContext;
import net.datawire.vxn3.SessionTransaction;
import net.datawire.vxn3.SimpleTransaction;
import net.datawire.vxn3.TerminateSession;
import net.datawire.vxn3.TransactionBase;
import net.datawire.vxn3.VXN;
import net.datawire.vxn3.VXNException;
import net.datawire.vxn3.VXNReturnCodeException;
import net.datawire.vxn3.VXNStatusException;

import org.apache.log4j.Logger;

/* this is when we use vxn3.jar  */

public class EcomFirstdDriver implements EcomDriver {
  /**
   * One static logger under the "com.taltalix.ecom" category, shared by every instance.
   */
  private static Logger mLog = Logger.getLogger("com.taltalix.ecom");
  /**
   * DELIM separates fields inside a payload; ESC opens and closes the extended-data section at the
   * end of the authorization and settlement-detail payloads.
   */
  private final char DELIM = (char) 28;
  private final  char ESC = (char) 27;

  /**
   * Filled on first call to getDisallowTokens and returned by reference after that.
   */
  private Vector disallowTokens = new Vector();
  /**
   * Compared with EcomForm.getProgram(): WEBPAC_PROGRAM turns on the customer-present flag, the MC
   * 003 block and the CVV block, and MYSELFCHECK_PROGRAM routes to the self-check VXN, ID block
   * and library user.
   */
  private int WEBPAC_PROGRAM    = 1;
  private int MYSELFCHECK_PROGRAM = 2;
  private int PROGREG_PROGRAM = 3;
  /**
   * Seeded from the clock on first use and then incremented by getClientRef, so successive
   * references from one instance differ.
   */
  private long mClientRef = 0;

  /**
   * One VXN per program family; init leaves a non-null one in place, so each is built at most once
   * unless reset clears it. The ID block and library-user fields below are set in the same init
   * call.
   */
  private VXN vxnEcom = null;
  private VXN vxnMySelfCheck = null;
  private String idEcom;
  private String idMySelfCheck;
  private String libUserEcom;
  private String libUserMySelfCheck;

  /**
   * The "conn" parameter is colon-separated as mid:tid:sid:appid:url[:timeoutSeconds]. A null
   * "program" does nothing; "0", "1" and "3" set up the web VXN, "2" the self-check VXN, and any
   * other value resolves the connection but builds no VXN.
   */
  public void init(Map params) {
    String program = (String) params.get("program");
    if( program == null )
      return;
    // Returning here keeps repeated init calls from fetching config or registering again once the
    // VXN for this program exists.
    if( (program.equals("0") || program.equals("1") || program.equals("3")) && vxnEcom != null )
      return;
    if( program.equals("2") && vxnMySelfCheck != null )
      return;
    
    String conn = (String) params.get("conn");
    StringTokenizer st = new StringTokenizer(conn,":");
    String mid = st.nextToken(); //MID
    String tid = st.nextToken(); //TID
    String sid = st.nextToken(); //SID
    String appid = st.nextToken(); //APPID
    String srsUrl = st.nextToken(); 
    if( srsUrl.equals("http") || srsUrl.equals("https"))
      srsUrl += ":" + st.nextToken(); //URL
    // Stays 0 when the token is missing or empty, in which case setTimeout is not called below and
    // the library's own timeout applies.
    int timeout = 0;          //TIMEOUT
    if( st.hasMoreTokens() ) {
      String buf = st.nextToken(); //TIMEOUT
      if( buf != null && buf.length() > 0 )
        timeout = Integer.parseInt(buf) * 1000; //Convert from seconds to milliseconds
    }
    // Looks up a stored registration keyed by mid and tid; its "connection" value has the form
    // mid:tid:did:host:port[:host:port...].
    Request req = new Request("ecomgetfirstdconfig");
    req.put("mid",mid); 
    req.put("tid",tid);
    Map recv = sendRequest(req);
    String did;
    List sdList;
    if( recv != null && !recv.isEmpty() && 
        !recv.get("status").equals("error") ) {
      conn = (String) recv.get("connection");
      st = new StringTokenizer(conn,":");
      st.nextToken(); //MID
      st.nextToken(); //TID
      did = st.nextToken(); //DID
      sdList = new Vector();
      while( st.hasMoreTokens() )
        sdList.add(st.nextToken() + ":" + st.nextToken()); //HOST:PORT pairs
    }
    else {
      //Perform Self registration
      SelfRegistration srs = null;
      // Each VXN step in this branch is tried once and retried once when retryRequest calls the
      // error retriable; otherwise it becomes an EcomConfigException. A second failure is logged
      // through retryRequest and thrown as well.
      try {
        srs = new SelfRegistration(srsUrl,mid,tid,sid,appid);
      }
      catch(VXNException ex) {
        try {
          if( !retryRequest(ex) )
            throw new EcomConfigException(ex.toString());
          //Try again
          srs = new SelfRegistration(srsUrl,mid,tid,sid,appid);
        }
        catch(VXNException ex2) {
          retryRequest(ex2);
          throw new EcomConfigException(ex2.toString());
        }
      }
      // These settings make registerMerchant itself try up to 3 times, 30 seconds apart, before
      // the single outer retry.
      srs.setMaxRegisterAttempts(3);
      srs.setRegisterAttemptsWaitMilliseconds(30000);
      try { did = srs.registerMerchant(); }
      catch(VXNException ex) {
        try {
          if( !retryRequest(ex) )
            throw new EcomConfigException(ex.toString());
          //Try the reregister
          did = srs.registerMerchant();
        }
        catch(VXNException ex2) {
          retryRequest(ex2);
          throw new EcomConfigException(ex2.toString());
        }
      }
      // The registration's server list and did are saved as url0, url1, … so that the next init
      // finds them and takes the stored-config path instead of registering again.
      sdList = srs.getUrlList();
      //Store firstd info in the database
      req = new Request("ecomstorefirstdconfig");
      req.put("mid",mid);
      req.put("tid",tid);
      req.put("did",did);
      for( int i=0;i<sdList.size();i++ )
        req.put("url" + i, (String) sdList.get(i));
      recv = sendRequest(req);
      // Storing must succeed before activation: on failure init throws, and the merchant is
      // registered but never activated.
      if( recv == null || recv.isEmpty() || recv.get("status").equals("error") ) {
        mLog.error("Cannot store registration information to disk. Aborting.");
        throw new EcomConfigException("Cannot store registration info to disk.");
      }
      //send activation
      try { srs.activateMerchant(); }
      catch(VXNException ex) {
        try {
          if( !retryRequest(ex) )
            throw new EcomConfigException(ex.toString());
          //Try again
          srs.activateMerchant();
        }
        catch(VXNException ex2) {
          retryRequest(ex2);
          throw new EcomConfigException(ex2.toString());
        }
      }
    }
    // Both branches above leave did and sdList set, which is all the VXN constructor needs besides
    // the conn tokens.
    if( program.equals("0") || program.equals("1") || program.equals("3")  ) {
      //Create VXN object for WebPac
      try { vxnEcom = VXN.getInstance(sdList, did, mid, tid, sid, appid); }
      catch(VXNException ex) {
        try {
          ex.printStackTrace();
          if( !retryRequest(ex) )
            throw new EcomConfigException(ex.toString());
          //try again
          vxnEcom = VXN.getInstance(sdList, did, mid, tid, sid, appid);
        }
        catch(VXNException ex2) {
          retryRequest(ex2);
          throw new EcomConfigException(ex2.toString());
        }
      }
      // The timeout is converted to milliseconds during parsing, so the VXN gets milliseconds
      // here.
      if( timeout > 0 )
        vxnEcom.setTimeout(timeout);
      // Computed once per program here and reused for every payload, so later payload builders
      // rely on init having run.
      idEcom = getIDBlock(mid, tid);
      libUserEcom = mid + "/" + tid;
    }
    else if( program.equals("2") ) {
      //Create VXN object for MySelfCheck
      try { vxnMySelfCheck = VXN.getInstance(sdList, did, mid, tid, sid, appid); }
      catch(VXNException ex) {
        try {
          if( !retryRequest(ex) )
            throw new EcomConfigException(ex.toString());
          //try again
          vxnMySelfCheck = VXN.getInstance(sdList, did, mid, tid, sid, appid);
        }
        catch(VXNException ex2) {
          retryRequest(ex2);
          throw new EcomConfigException(ex2.toString());
        }
      }
      if( timeout > 0 )
        vxnMySelfCheck.setTimeout(timeout);
      idMySelfCheck = getIDBlock(mid, tid);
      libUserMySelfCheck = mid + "/" + tid;
    }
  }

  /**
   * Only the web VXN is cleared, so the next init for program 0, 1 or 3 fetches the config again;
   * the self-check VXN stays in place.
   */
  public void reset() {
    vxnEcom = null;
  }    
    
  //We do not use tokens in the firstData process
  public Vector getDisallowTokens() {
    // "continue" is added only on the first call; later calls return the same Vector, which
    // callers therefore share.
    if( disallowTokens.isEmpty() )
      disallowTokens.add("continue");
    return disallowTokens;
  }

  public boolean isLinkMode() {  return false; }

    
  public ArrayList<String> getFees( String response ){
    ArrayList<String> fees = new ArrayList<String>();

    return fees;
  }

  public String getValue(String param, String response){
    return "";
  }


  public StringBuffer processReturn(String response){
    StringBuffer sBuffer = new StringBuffer();

    return sBuffer;
  }


  /**
   * Result codes: -6 for a parse failure, a non-retriable host error or a failed settlement; -4
   * for a retriable host error; -5 for an invalid card, a decline, or an approval flagged by AVS
   * or CVV checks; "0" with refnum, auth code and amount on success.
   */
  public EcomTransactionResult submitTransaction(String connParams, EcomForm creditForm, int progNum) {

    // Must come first, because getVxn, getIDBlock, getLibUser and every payload builder read the
    // program back from the form.
    creditForm.setProgram(progNum);
    Map response = new HashMap();
    // An empty string comes back when the VXN call failed even after a retry; AuthResponse then
    // throws, and the request ends in -6 below.
    String res = sendSimpleTransaction(getAuthReqPayload(creditForm),creditForm);
    AuthResponse
    authRes;
    // Besides empty input, the constructor throws for nonzero error codes that are neither host
    // errors nor code 57, and each of these is reported as an internal error.
    try     { authRes = new AuthResponse(res); }
    catch(Exception e) {
      mLog.error(e);
      CreditCardResult resultBean = new CreditCardResult(-6,"Internal error occurred during authorization. Please try again later.");
      return resultBean;
    }

    CreditCardResult resultBean; //we need to return credit card result bean

    // Codes 30, 31, 33 and 58 count as retriable and give -4; every other host error gives -6.
    if (authRes.getError().isHostError() ) {
    	resultBean = new CreditCardResult(authRes.getError().isHostErrorRetriable() ? -4 : -6, authRes.getMsgList());
        return resultBean;
    }
    else if( authRes.getError().isInvalidCCNum() ) {
    	// Code 57 gives -5 with the message AuthResponse put in its list for an invalid account
    	// number.
    	resultBean = new CreditCardResult(-5, authRes.getMsgList());
        return resultBean;
    }
    else if( !authRes.isApproved() ) {
      String msg = "Card Declined. Please pay by another method.";
      resultBean = new CreditCardResult(-5,msg,true);
    }
    else if( authRes.isApproved() && authRes.getMsgList().size() > 0 ) {
      // An approval with a non-empty message list means AuthResponse saw an address, zip or CVV
      // mismatch, so the payment is reported as failed and settlement is not attempted.
      resultBean = new CreditCardResult(-5, authRes.getMsgList());
    }
    else {
      // send the settlement request and get summary id
      if( !sendSettlement(creditForm,authRes) ) {
        // sendSettlement returns false on any failure in the session, after trying to terminate
        // it.
        resultBean = new CreditCardResult(-6,"Software error.  Call III.");
      }
      else {
        // sendSettlement has already set the form's refnum to the summary id followed by the auth
        // code.
        resultBean = new CreditCardResult(Integer.toString(0),
                                          creditForm.getRefnum(),
                                          authRes.getAuthCode(),
                                          "",
                                          creditForm.getAmountInPennies(),
                                          getLibUser(creditForm));
      }
    }
    return  resultBean;
  }

  private boolean isSelfCheckProgram(EcomForm creditForm) {
	if( creditForm.getProgram() == this.MYSELFCHECK_PROGRAM )
	  return true;
	return false;
  }

  /**
   * Every program other than MYSELFCHECK_PROGRAM uses the web VXN; either field is null until init
   * has built it.
   */
  private VXN getVxn(EcomForm creditForm) {
	if( isSelfCheckProgram(creditForm) ) {
	  return vxnMySelfCheck;
	}
	else {
	  return vxnEcom;
	}
  }

  /**
   * Keeps the last 11 characters of each id, pads them with leading zeros to 11 and prefixes
   * "VV0", giving 25 characters. For mid "12345" and tid "7" the result is "VV0" + "00000012345" +
   * "00000000007"; the message type therefore starts at index 25 in every payload.
   */
  private String getIDBlock(String mid, String tid) {
    if( mid.length() > 11 ) {
      mid = mid.substring(mid.length()-11);
      mLog.error("mid is too longer: " + mid + ".  Truncating to the last 11-chars only.");
    }
    // Empty loop body: the update clause prepends one zero per pass until the length reaches 11.
    for( ;mid.length() < 11; mid = "0" + mid )
      ;
    if( tid.length() > 11 ) {
    	tid = tid.substring(tid.length()-11);
    	mLog.error("tid is too longer: " + tid + ".  Truncating to the last 11-chars only.");
    }
    for( ;tid.length() < 11; tid = "0" + tid )
      ;
    return "VV0" + mid + tid;
  }

  private String getIDBlock(EcomForm creditForm) {
  	if( isSelfCheckProgram(creditForm) ) {
      return idMySelfCheck;
  	}
  	else {
      return idEcom;
  	}
  }

  private String getLibUser(EcomForm creditForm) {
    if( isSelfCheckProgram(creditForm) ) {
      return libUserMySelfCheck;
    }
    else {
      return libUserEcom;
    }
  }

  /**
   * The first call seeds the counter with the current epoch milliseconds; the pre-increment makes
   * the first reference seed+1 and each later one exactly one higher.
   */
  private String getClientRef() {
    if( mClientRef == 0 ) {
      Calendar rightNow = Calendar.getInstance();
      mClientRef = rightNow.getTimeInMillis();
    }
    return Long.toString(++mClientRef);
  }

  /**
   * Sends the authorization payload without a session and returns the raw reply; no error code is
   * checked here, since AuthResponse does that while parsing.
   */
  private String sendSimpleTransaction(String payload, EcomForm creditForm) {
    char[] respPayload = new char[0];
    SimpleTransaction tr = getVxn(creditForm).newSimpleTransaction(getClientRef());
    tr.setPayload(payload.toCharArray());
    if( !executeRequestWrapper(tr) )
          return "";
    respPayload = tr.getPayload();

    return new String(respPayload);
  }

  /**
   * Sets the payload and a fresh client reference on the given transaction and reads the two-digit
   * error code at chars 3–4 of the reply. Codes 31 and 33 get one resend with a new reference, and
   * an error on that resend is thrown from the catch block. Other nonzero codes reach the throw
   * below; an empty string means the VXN call failed.
   */
  private String sendTransaction(TransactionBase sessTr, char[] payload) {
    sessTr.setPayload(payload);
    sessTr.setClientRef(getClientRef());
    if( !executeRequestWrapper(sessTr) )
          return "";
    char[] respPayload = sessTr.getPayload();
    FirstdError err = new FirstdError();
    try {
      err.setError(respPayload);
    }
    catch(EcomConfigException ece) {
      // setError stores the code before throwing, so getErrorCode is already valid inside this
      // catch.
      if( err.getErrorCode() == 31 || err.getErrorCode() == 33 ) {
        sessTr.setClientRef(getClientRef());
        if( !executeRequestWrapper(sessTr) )
              return "";
        respPayload = sessTr.getPayload();
        err = new FirstdError();
        err.setError(respPayload);
      }
    }
    if( err.getErrorCode() != 0 ) {
      // Chars 25–27 of the request are the message type, right after the 25-character ID block.
      String messageType = new String(payload).substring(25,28);
      mLog.error("FirstData returns error #" + err.getErrorCode() + " when sending " + messageType);
      throw new EcomConfigException(Integer.toString(err.getErrorCode()));
    }
    return new String(respPayload);
  }

  /**
   * Runs initiate (summary id request), detail, totals and terminate in order, all sharing one
   * session context. Any exception, including an EcomConfigException from sendTransaction, is
   * caught, a terminate is attempted if none was sent yet, and false is returned; the form's
   * refnum changes only on success.
   */
  private boolean sendSettlement(EcomForm creditForm, AuthResponse authRes) {
    boolean returnStatus = false;
    SessionContext sc = null;
    SessionTransaction sessTr = null;
    boolean terminateSent = false;
    try {
      //create a session
      InitiateSession initSess = getVxn(creditForm).newInitiateSession(getClientRef());
      String response = sendTransaction(initSess,getSummaryIDReqPayload(creditForm));
      // Yields "" when the reply does not start with "961"; an empty reply from a failed send
      // makes substring throw, which the catch below turns into false.
      String summaryId = getSummaryId(response);
      sc = initSess.getSessionContext();
      //create second session sent 966
      sessTr = getVxn(creditForm).newSessionTransaction(getClientRef(), sc);
      authRes.setSummaryId(summaryId);
      response = sendTransaction(sessTr, getSettlementDetailPayload(summaryId,creditForm,authRes));
      //sent 968
      response = sendTransaction(sessTr,getSettlementTotalsReqPayload(summaryId,creditForm));
      // The totals reply must have 'C' at index 5, or the settlement counts as failed.
      if( response.charAt(5) != 'C' ) {
        String msg = "Transaction with summary id " + summaryId + " exited with settlement error.";
        mLog.error(msg);
        throw new EcomConfigException(msg);
      }
      // Set before the terminate is sent, so a failure during or after it does not lead the catch
      // block to send a second terminate.
      terminateSent = true;
      TerminateSession sessTerm = getVxn(creditForm).newTerminateSession(getClientRef(), sc);
      //send 960
      response = sendTransaction(sessTerm,getSummaryIDReqPayload(creditForm));
      String nextSummaryId = getSummaryId(response);
      // The terminate reply should carry a summary id different from the current one; a repeat of
      // the same id is treated as a failure.
      if( summaryId.equals(nextSummaryId) ) {
        String msg = "Transaction with summary id " + summaryId +
                     " returned with successful completion code. " +
                     "However, an unknown host error has occurred. " +
                     "Payment aborted.";
        mLog.error(msg);
        throw new EcomConfigException(msg);
      }
      returnStatus = true;
      // For example, summary id "00042" and auth code "123456" give refnum "00042123456".
      creditForm.setRefnum(summaryId + authRes.getAuthCode());
    }
    catch(Exception e) {
      try {
        // The session context may still be null if the failure came before initiate returned;
        // errors from this attempt are only logged.
        if( !terminateSent ) {
          TerminateSession sessTerm = getVxn(creditForm).newTerminateSession(getClientRef(), sc);
          executeRequestWrapper(sessTerm);
        }
      }
      catch(Exception e2) {
        mLog.error("Error while attempting to terminate session: " + e2);
      }
    }
    return returnStatus;
  }

  /**
   * Card brand is judged by prefix: "4" Visa, "5" or "36" the MC group, "34" or "37" Amex. For
   * those brands the block is "002" plus "07" for program 1 or "01" otherwise, plus a space, e.g.
   * "00207 ". For an MC card on the web program with skip003 false, DELIM and "00312506" follow.
   * Any other prefix yields "".
   */
  private String getVisaMCAdditionData(EcomForm creditForm, boolean skip003) {
    int progNum = creditForm.getProgram();
    String ccnum = creditForm.getCcnum();
    boolean isVisa = ccnum.startsWith("4"); //VISA
    boolean isMC   = ccnum.startsWith("5") || ccnum.startsWith("36"); //MASTERCARD or DINERS
    boolean isAmex = ccnum.startsWith("37") || ccnum.startsWith("34"); //AMEX
    // Commerce Indicator for Transactions via Internet
    // Authorize for e-commerce sales via the Internet
    String motoDataid = "002"; //Phone order or single message ecommerce transaction
    String reqtype = (progNum == 1) ? "07" : "01";
    String billPayment = " ";
    String motoMsg = motoDataid + reqtype + billPayment;

    String mcDataid = "003"; //MC requires this extra data point
    String terminalAttendance = "1"; //Self or Customer - Activated
    String terminalLoc = "2"; //No Terminal Used
    String cardholderPresence = "5"; //Electronic Order (Including Authenticated Electronic Commerce)
    String transactionSecurity = "0"; //Unknown
    String terminalInput = "6"; //Key-Entered Input

    String mcAdditionDataMsg = mcDataid + terminalAttendance + terminalLoc +
                               cardholderPresence + transactionSecurity + terminalInput;
    StringBuffer output = new StringBuffer("");
    if( isVisa || isMC || isAmex )
      output.append(motoMsg);
    if( isMC && !skip003 && creditForm.getProgram() == WEBPAC_PROGRAM ) {
      if( output.length() > 0 )
        output.append(DELIM);
      output.append(mcAdditionDataMsg);
    }
    return output.toString();
  }

  /**
   * True only when both raw track strings are non-empty.
   */
  private boolean processingCardSwipe(EcomForm creditForm) {
		String trackOne = creditForm.getRawTrackOne();
		if (trackOne == null || trackOne.length() == 0) return false;
		String trackTwo = creditForm.getRawTrackTwo();
		if (trackTwo == null || trackTwo.length() <= 0) return false;
		return true;
  }

  /**
   * Layout: 25-char ID block, "954", DELIM, card data, DELIM, 7-digit amount, "000000" and four
   * one-digit flags. For manual entry, the AVS block is added next, and extended data between ESC
   * marks ends the payload.
   */
  private String getAuthReqPayload(EcomForm creditForm) {
    String idBlock = getIDBlock(creditForm);
    String msgtype = "954";

    String trackOne = creditForm.getRawTrackOne();
    String trackTwo = creditForm.getRawTrackTwo();
    // If we have track info:
    boolean cardSwiped = trackOne != null && trackOne.length() > 0 &&
								trackTwo != null && trackTwo.length() > 0;

    String ccInfo = null;
    if ( cardSwiped ){
			// Note, we'll only use Track 1 for swipe transactions.
				ccInfo = trackOne;
    } else {
    	// manual entry:
		String expDate = creditForm.getCcexp_year();
		// A four-digit year keeps only its last two digits; the month is used exactly as the form
		// gives it, so month "07" and year "2027" give "0727".
		if( expDate.length() == 4 )
		  expDate = expDate.substring(2);
		expDate = creditForm.getCcexp_month() + expDate;

		ccInfo = creditForm.getCcnum() + DELIM + expDate;
	}
    // Zero-padded to at least 7 digits: 1234 pennies becomes "0001234"; longer amounts are not
    // cut.
    String amt = Integer.toString(creditForm.getAmountInPennies());

    for( ;amt.length() < 7; amt = "0" + amt )
      ;

    // Entry mode is 2 for a swipe and 1 for manual entry; capacity is 0 for a swipe and 3
    // otherwise; customer-present is 1 only for the web program.
    int posEntryMode = processingCardSwipe(creditForm) ? 2 : 1;
    int customerPresent = creditForm.getProgram() == WEBPAC_PROGRAM ? 1 : 0;
    int terminalType = 4;
    int terminalCapacity = processingCardSwipe(creditForm) ? 0 : 3;

    String baseAuthReqMsg = idBlock + msgtype +
                            DELIM + ccInfo +
                            DELIM + amt + "000000" +
                            posEntryMode + customerPresent +
                            terminalType + terminalCapacity;


    // "036" is the length of what follows it in the AVS block: 4 + 2 + 1 + 9 zip + 20 address =
    // 36.
    String extendedDataLen = "036"; //only ASCII digits
    String formatCode = "0012";
    String revNum = "01";
    String compressFlag = "N"; //not compreesed
    // Only the zip's digits are kept, then space-padded or cut to 9: "60614-1234" becomes
    // "606141234" and "60614" becomes "60614" plus four spaces.
    String zip = creditForm.getZip();
    StringBuffer buf = new StringBuffer();
    int len = zip.length();
    for( int i=0;i<len;i++ ) {
      char ch = zip.charAt(i);
      if( Character.isDigit(ch) ) {
        buf.append(ch);
      }
    }
    len = buf.length();
    if( len < 9  ) {
      while (buf.length() < 9) {
        buf.append(' ');
      }
    }
    else if( len > 9 )
      buf.setLength(9);
    zip = buf.toString();
    // Padded with spaces or cut to exactly 20 characters, keeping the AVS block at its declared
    // length.
    String address = creditForm.getAddress1();
    len = address.length();
    if( len < 20 ) {
      buf = new StringBuffer(address);
      while( buf.length() < 20 )
        buf.append(' ');
      address = buf.toString();
    }
    else if( address.length() > 20 )
      address = address.substring(0,20);

    String avsReqMsg = DELIM + extendedDataLen + formatCode + revNum + compressFlag + zip + address;

    String cardCodeDataid = "013";
    String cvv = creditForm.getCvv();
    // The CVV is right-padded with spaces to 4, so "123" produces the block "0131123 ", and an
    // empty entry produces "0130" plus four spaces.
    String cardCodeInd = cvv.length() > 0 ? "1" : "0"; //"0" when no CVV was entered

    for( ;cvv.length() < 4; cvv = cvv + " " )
      ;

    String visaMcAmexData = getVisaMCAdditionData(creditForm,false);
    String cardCodesMsg = "";

    // The CVV block is sent only for the web program, with a leading DELIM only when brand data
    // comes before it.
    if( creditForm.getProgram() == WEBPAC_PROGRAM )
      cardCodesMsg = ((visaMcAmexData.length() > 0) ? String.valueOf(DELIM) : "") +
                     cardCodeDataid + cardCodeInd + cvv;

    // Swiped cards send no AVS block, so the payload goes straight from the four flags to the
    // opening ESC.
    return baseAuthReqMsg + // in swipe credit card it does not do AVS Request!
    		(cardSwiped ? "" : avsReqMsg) + ESC + visaMcAmexData + cardCodesMsg + ESC;
  }

  /**
   * Used both to open the session and as the terminate message, whose reply carries the next
   * summary id.
   */
  private char[] getSummaryIDReqPayload(EcomForm creditForm) {
    String idBlock = getIDBlock(creditForm);
    String msgtype = "960";
    String serialNum = "firstdlvccl";
    String softwareRev = "350.0000";
    String vendorId = "9999";
    return (idBlock + msgtype +
            DELIM + serialNum + softwareRev +
            DELIM + vendorId).toCharArray();
  }

  /**
   * Takes the 5 characters at index 5–9 of a reply whose type is "961"; any other reply type
   * yields "".
   */
  private String getSummaryId(String response) {
    String summaryId = "";
    if( response.substring(0,3).equals("961") )
      summaryId = response.substring(5,10);
    return summaryId;
  }

  /**
   * Detail layout: ID block, "966", summary id, 10-digit invoice, record code, card number, DELIM,
   * MMDD, 7-digit amount, transaction id, auth code, tip, DELIM, extended data and the same four
   * flags as the authorization.
   */
  private char[] getSettlementDetailPayload(String summaryId, EcomForm creditForm, AuthResponse authRes) {
    String idBlock = getIDBlock(creditForm);
    String msgtype = "966";
    // The leading "2" marks a donation and "1" anything else; precnum "12345" without donation
    // gives "112345", padded to "0000112345".
    String invoiceNum = (creditForm.getIsDonate()?"2":"1") + creditForm.getPrecnum();

    for( ;invoiceNum.length() < 10; invoiceNum = "0" + invoiceNum )
      ;

    String recordCode = "05";
    String ccnum = creditForm.getCcnum();
    Calendar rightNow = Calendar.getInstance();
    // Calendar.MONTH counts from zero, hence the +1 before zero-padding to two digits.
    String month = Integer.toString(rightNow.get(Calendar.MONTH) + 1);
    if( month.length() == 1 )
      month = "0" + month;
    String day = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH));
    if( day.length() == 1 )
      day = "0" + day;
    String todayDate = month + day;
    String amt = Integer.toString(creditForm.getAmountInPennies());
    for( ;amt.length() < 7; amt = "0" + amt )
      ;
    String transactionId = "00001";
    String authCode = authRes.getAuthCode();
    String tipAmt = "0000000";
    String extendedData = "000000";
    int posEntryMode = processingCardSwipe(creditForm) ? 2 : 1;
    int customerPresent = creditForm.getProgram() == WEBPAC_PROGRAM ? 1 : 0;
    int terminalType = 4;
    int terminalCapacity = processingCardSwipe(creditForm) ? 0 : 3;

    String baseSettlementReqMsg =
                          idBlock + msgtype + summaryId + invoiceNum +
                          recordCode + ccnum + DELIM + todayDate + amt +
                          transactionId + authCode + tipAmt + DELIM +
                          extendedData + posEntryMode + customerPresent +
                          terminalType + terminalCapacity;
    // Starts as a bare DELIM; when the authorization returned a transaction id, it adds the id,
    // validation code, ACI, MSI, entry mode and the amount twice.
    String paymentSrvDataReqMsg = String.valueOf(DELIM);
    if( authRes.getTransactionId() != null && authRes.getTransactionId().length() > 0 )
      paymentSrvDataReqMsg = paymentSrvDataReqMsg +
                             authRes.getTransactionId() + authRes.getValidationCode() +
                             authRes.getAci() + authRes.getMsi() +
                             authRes.getPosEntryMode() +
                             amt +
                             amt; //they are the same

    // The address, zip and result codes from the authorization are sent only for manual entry,
    // matching the authorization request, which also skipped AVS for swipes.
    boolean cardSwipe = processingCardSwipe(creditForm);
    StringBuffer buffer = new StringBuffer();
    buffer.append(authRes.getAddrMatch());
    buffer.append(authRes.getZipMatch());
    buffer.append(authRes.getAuthResultCode());
	String avsCodesMsg = DELIM + buffer.toString();

    String ccvMsg = "";
    if( creditForm.getProgram() == WEBPAC_PROGRAM )
      ccvMsg = DELIM + "013" + authRes.getCvvResultCode();

    // Always sent, carrying the same customer-present digit as the base message.
    String cardPresenceIdMsg = DELIM + "016" + customerPresent;

    // skip003 is true here, so the brand block carries only the "002" part even for MC cards.
    return (baseSettlementReqMsg + DELIM +
           paymentSrvDataReqMsg +
           (cardSwipe ? "" : avsCodesMsg) + ESC +
           getVisaMCAdditionData(creditForm,true) +
           ccvMsg + cardPresenceIdMsg +
           ESC).toCharArray();
  }

  /**
   * Layout: ID block, "968", summary id, a 10-digit batch invoice (month, day, two-digit year,
   * 24-hour hour, minute), one sale, the 8-digit amount, and zero credits.
   */
  private char[] getSettlementTotalsReqPayload(String summaryId,EcomForm creditForm) {
    String idBlock = getIDBlock(creditForm);
    String msgtype = "968";
    Calendar rightNow = Calendar.getInstance();
    String month = Integer.toString(rightNow.get(Calendar.MONTH) + 1);
    if( month.length() < 2 )
      month = "0" + month;
    String day = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH));
    if( day.length() < 2 )
      day = "0" + day;
    String year = Integer.toString(rightNow.get(Calendar.YEAR));
    // Keeps the last two digits of the four-digit year.
    year = year.substring(2,4);
    String hour = Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY));
    if( hour.length() < 2 )
      hour = "0" + hour;
    String minute = Integer.toString(rightNow.get(Calendar.MINUTE));
    if( minute.length() < 2 )
      minute = "0" + minute;
    String batchInvoiceNum = month + day + year + hour + minute;
    String countOfSales = "001";
    String amt = Integer.toString(creditForm.getAmountInPennies());
    for( ;amt.length() < 8; amt = "0" + amt )
      ;
    String countOfCredit = "000";
    String totalCredit = "00000000";
    return (idBlock + msgtype + summaryId + batchInvoiceNum +
            countOfSales + amt + countOfCredit + totalCredit).toCharArray();
  }

  private String getPartialReversalReqPayload(EcomForm creditForm, AuthResponse auth) {
    String idBlock = getIDBlock(creditForm);
    String msgtype = "948";
    String ccnum = creditForm.getCcnum();
    String expDate = creditForm.getCcexp_year();
    if( expDate.length() == 4 )
      expDate = expDate.substring(2);
    expDate = creditForm.getCcexp_month() + expDate;
    String amt = Integer.toString(creditForm.getAmountInPennies());
    for( ;amt.length() < 7; amt = "0" + amt )
      ;
    String paySvcData = auth.getPaySvcData();
    String authCode = auth.getAuthCode();
    return (idBlock + msgtype +
            DELIM + ccnum + DELIM + expDate + DELIM +
            amt + paySvcData + authCode + amt);
  }

  /**
   * Prefers the web-service data server and falls back to the plain secure data server when the
   * first lookup returns null.
   */
  private Map sendRequest(Request request) {
    ServerInfo
    dataServerInfo = JNDIUtils.getSecureMilWSDataServerInfo();
    if( dataServerInfo == null )
      dataServerInfo = JNDIUtils.getSecureMilDataServerInfo();
    String keystoreLocation = JNDIUtils.getKeyStoreLocation();
    return MildataUtils.getSecureDataRequest(request, dataServerInfo, keystoreLocation);
  }

  /**
   * Logs the failure in every case; only a VXNReturnCodeException can be retried, and then only
   * when its return code is in retriableError's list.
   */
  private boolean retryRequest(VXNException ex) {
    if( ex instanceof VXNReturnCodeException ) {
      String msg = "Error with firstd: " + ex +". Error code vxn" + ((VXNReturnCodeException)ex).getReturnCode();
      mLog.error(msg);
      return retriableError(((VXNReturnCodeException)ex).getReturnCode());
    }
    else if( ex instanceof VXNStatusException ) {
      String msg = "Error with firstd: " + ex +". Status code=" + ((VXNStatusException)ex).getStatusCode() + ". Msg=" +((VXNStatusException)ex).getStatusText();
      mLog.error(msg);
      return false;
    }
    else {
      String msg = "Error with firstd: " + ex;
      mLog.error(msg);
      ex.printStackTrace();
      return false;
    }
  }

   /**
    * True only when the code exactly matches one of the three-digit strings listed; any other
    * code, such as "001", gives false.
    */
   private boolean retriableError(String returnCode) {
        if( !returnCode.equals("002") && //VXN: Cannot connect to payment server Error #002
        !returnCode.equals("009") && //Connection to FirstData failed:Socket closed
		    !returnCode.equals("010") && //Too many connections already
       	!returnCode.equals("011") && //Failed to get database connection
   	    !returnCode.equals("012") && //Failed to get database connection during batch initialization
   	    !returnCode.equals("041") && //Failed to generate Client reference
   	    !returnCode.equals("042") && //Failed to validate transmission
   	    !returnCode.equals("043") && //Failed to validate transmission
   	    !returnCode.equals("046") && //Unknown host: %s
   	    !returnCode.equals("052") && //Incorrect package receieved
   	    !returnCode.equals("053") && //Incomplete body of package received
   	    !returnCode.equals("054") && //Incomplete header of package received
   				!returnCode.equals("200") && //database server connection lost
   	    !returnCode.equals("201") && //database server connection busy
   	    !returnCode.equals("202") && //database server connection timeout
   	    !returnCode.equals("203") && //database server connection failed
   	    !returnCode.equals("205") && //database constraint violation
   	   	!returnCode.equals("206") && //database failure
   		    !returnCode.equals("405") && //Unable to header - I/O problem
   	    !returnCode.equals("505") )  //Unable to generate Client request - Bad limit
  	    return false;
  	   	return true;
  	}

  /**
   * Returns true on success, including success on the single retry; returns false when the error
   * is not retriable or the retry fails too, with that second error logged through retryRequest.
   */
  private boolean executeRequestWrapper(RequestSupport req) {
  	try {
  	    req.executeXmlRequest();
  	    return true;
    }
  	catch(VXNException ex) {
    	try {
  	      if( !retryRequest(ex) )
  	          return false;
  	      //Try again
            req.executeXmlRequest();
  	      return true;
    	}
    	catch(VXNException ex2) {
          retryRequest(ex2);
    	    return false;
    	}
    }
  }

  /**
   * Parsed form of an authorization reply; char fields default to a space and codes to "" so that
   * unread sections compare as not-matching rather than null.
   */
  private class AuthResponse {
    String mRespCode = "";
    String mAuthCode = "";
    char mAddrMatch = ' ';
    char mZipMatch = ' ';
    char mAuthResultCode = ' ';
    char mCvvResultCode = ' ';
    List mMsgList;
    String mTransactionId;
    String mValidationCode;
    char mAci;
    char mMsi;
    String mPosEntryMode;
    FirstdError mError;
    String mSummaryId;

	final String INVALID_MSG = "Invalid Card Information.  Please do not reattempt the transaction and contact the library for assistance.";
	final String INVALID_ACCT = "Invalid Account Number. Please do not reattempt the transaction and contact the library for assistance.";

    /**
     * Reply layout: chars 0–2 message type, 3–4 error code, 5–6 response code, and on "AA" the
     * auth code from index 7 up to the first DELIM or the end of the payload.
     */
    public AuthResponse(String payload) {
      if( payload == null || payload.length() == 0 )
        throw new EcomConfigException("Authorization response was null");
      mMsgList = new Vector();
      // Characters 3 to 5 hold the error code. Only code 57, an invalid card number, is kept as a
      // message; other host errors are left to the caller, and any other nonzero code throws.
      mError = new FirstdError(payload.substring(3,5));
      int index = -1 ;
      if( mError.getErrorCode() == 0 ) {
        mRespCode = payload.substring(5,7);
        if( mRespCode.equals("AA") ) {
          index = payload.indexOf(DELIM);
          if( index == -1 )
            index = payload.length();
          mAuthCode = payload.substring(7,index);
        }
      }
      else if( mError.isInvalidCCNum() ) {
    	mMsgList.add(INVALID_ACCT);
      }
      else if( !mError.isHostError() ) {
        throw new EcomConfigException("Authorization response contains an error: " + payload);
      }
      // Payment service data is read only from payloads of at least 37 characters, at fixed
      // offsets after the DELIM: 15-char transaction id, 4-char validation code, ACI, MSI and a
      // 2-char entry mode. The search for the next DELIM starts past those 24 characters.
      if( mRespCode.equals("AA") && payload.length() > index ) {
        if( payload.length() >= 37 ) { //Yes we have 003 module data
          mTransactionId = payload.substring(index+1,index+16);
          mValidationCode = payload.substring(index+16,index+20);
          mAci = payload.charAt(index+20);
          mMsi = payload.charAt(index+21);
          mPosEntryMode = payload.substring(index+22,index+24);
          index = payload.indexOf(DELIM,index+24);
        }
        else
          index++;
        // When no further DELIM exists, indexOf returns -1 and the AVS and CVV codes keep their
        // space defaults.
        if( index > 0 ) {  //Yes we have 013 module data
          mAddrMatch = payload.charAt(index+1);
          mZipMatch = payload.charAt(index+2);
          mAuthResultCode = payload.charAt(index+3);
          String data013 = payload.substring(index+4);
          // The CVV result is taken only when the remainder, after skipping its first character,
          // reads "013"; it is the character right after that.
          if( data013.length() > 4 && data013.substring(1,4).equals("013") ) {
            mCvvResultCode = data013.charAt(4);
          }
        }
		// An 'N' for address or zip, or an 'N' or 'S' CVV result, adds the message that makes
		// submitTransaction refuse an otherwise approved payment.
		if( mAddrMatch == 'N' || mZipMatch == 'N' ||
        		mCvvResultCode == 'N' || mCvvResultCode == 'S' ) {
          mMsgList.add(INVALID_MSG);
        }
      }

    }
    private List getMsgList() {
      return mMsgList;
    }
    public boolean isApproved() {
      return mRespCode.equals("AA");
    }
    public String getAuthCode() {
      return mAuthCode;
    }
    public char getAddrMatch() {
      return mAddrMatch;
    }
    public char getZipMatch() {
      return mZipMatch;
    }
    public char getAuthResultCode() {
      return mAuthResultCode;
    }
    public char getCvvResultCode() {
      return mCvvResultCode;
    }
    public String getTransactionId() {
      return mTransactionId;
    }
    public String getValidationCode() {
      return mValidationCode;
    }
    public char getAci() {
      return mAci;
    }
    public char getMsi() {
      return mMsi;
    }
    public String getPosEntryMode() {
      return mPosEntryMode;
    }
    public FirstdError getError() {
      return mError;
    }
    /**
     * Both results are 23 characters long: 15 + 4 + 1 + 1 + 2 when a transaction id exists, or 23
     * spaces when it does not.
     */
    public String getPaySvcData() {
      if( mTransactionId == null || mTransactionId.length() == 0 )
        return "                       ";
      return mTransactionId + mValidationCode + mAci + mMsi + mPosEntryMode;
    }
    public String getSummaryId() {
        return mSummaryId;
      }
      public void setSummaryId(String summaryId) {
        mSummaryId = summaryId;
      }
  }

  /**
   * Holds a two-digit host error code where 0 means none: 57 marks an invalid card number, any
   * other positive code is a host error, and 30, 31, 33 and 58 form the retriable subset.
   */
  private class FirstdError {
    int mErrorCode = 0;
    public FirstdError() {
    }
    public FirstdError(String code) {
      mErrorCode = Integer.parseInt(code);
    }
    /**
     * Reads chars 3–4 of a reply as the code, storing it before throwing on any nonzero value so
     * callers can still inspect it after catching.
     */
    public void setError(char[] respMsg) {
      String msg = new String(respMsg);
      mErrorCode = Integer.parseInt(msg.substring(3,5));
      if( mErrorCode != 0 )
        throw new EcomConfigException("Firstd return host error during message type" + msg.substring(0,3) + ": #" + mErrorCode);
    }
    public void setErrorCode(String code, int msgType) {
      mErrorCode = Integer.parseInt(code);
      if( mErrorCode != 0 )
        throw new EcomConfigException("Firstd return host error during message type" + msgType + ": #" + mErrorCode);
    }
    public int getErrorCode() {
      return mErrorCode;
    }
    public boolean isHostError() {
      return mErrorCode > 0 && mErrorCode != 57;
    }
    public boolean isInvalidCCNum() {
    	return mErrorCode == 57;
    }
    public boolean isHostErrorRetriable() {
    	return (mErrorCode == 30 || mErrorCode == 31 || mErrorCode == 33 || mErrorCode == 58); //retriable
    }
    public boolean hasError() {
      return mErrorCode != 0;
    }    
  }
}
