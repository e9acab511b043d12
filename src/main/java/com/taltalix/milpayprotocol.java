package com.taltalix;

import com.taltalix.acq.invoice.DirectInvoice;
import com.taltalix.record.ItemRecord;
import com.taltalix.util.MilDenseTimestamp;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class milpayprotocol
{
  private static final String EVENT_TYPE = "milpayprotocol";

  public static final String INITIALS = "initials";

  public static final milpayprotocol m_Instance;

  public milproto m_Milproto; /* low level communications object */

  public milstring m_String;

  static
  {
    // The instance is built when the class loads, so the permanent connection is obtained at that
    // moment. An exception in the constructor surfaces as ExceptionInInitializerError, and the
    // class stays unusable afterwards.
    m_Instance = new milpayprotocol();
  }

  // -------------------------------------------------------------------------
  // While this is a singleton object by our intent, it also contains a pointer
  //  to the permanent socket connection object. If we ever go to multiple
  //  connections we will need to subclass milproto and establish a lot
  //  of other changes to retain this single socket point.
  // -------------------------------------------------------------------------

  private milpayprotocol()
  {
    // We don't initialize it because the milproto.getPermanentConnection() actually
    //  initializes the permanent connection!
    m_Milproto = milproto.getPermanentConnection();
    // Get a pointer to string utilities.
    m_String = milstring.getInstance();
  }

  // -------------------------------------------------------------------------
  // getInstance -
  //  Returns the single shared instance.
  // -------------------------------------------------------------------------
  public static milpayprotocol getInstance()
  {
    return m_Instance;
  }

  private static final String NAMES = "names";

  private static final String COLTYPES = "coltypes";

  private static final String CHECKBOX = "checkbox";

  private static final String BUTTON = "button";

  private static final String DATE = "date";

  private static final String ROWS = "rows";

  private static final String ROW = "row";

  /*
   * getLineItems: Will get the line items from the database.
   * Mode: either edit or view. sPayfileSuffix: the session file suffix.
   * invoiceNum: the invoice number to use for the filtering. sRecnum: the
   * record number to use, if any. sVoucher: only sent in view mode.
   */
  public Hashtable getLineItems(String Mode, String sPayfileSuffix,
      String invoiceNum, String sRecnum, String sVoucher)
  {
    milproto.Request req = new milproto.Request("milpay_getLineItems");
    // Send the acctunit now.
    req.putAcctunit();
    req.put("session", sPayfileSuffix);
    req.put("mode", Mode);
    req.put("invoicenum", invoiceNum);
    // Mode must not be null. voucher is sent only in "view" mode, and recnum only when one is
    // given.
    if (Mode.equals("view"))
      req.put("voucher", sVoucher);
    if (sRecnum != null)
      req.put("recnum", sRecnum);
    return (Hashtable) m_Milproto.sendPost(req);
  }
  // ----------------------------------------------------------------------------
  // viewInvoice
  // ----------------------------------------------------------------------------

  public Hashtable viewInvoice(String sPayfileSuffix, String sInvNum,
      String voucher)
  {
    milproto.Request req = new milproto.Request("milpay_loadGlobals");
    req.putAcctunit();
    req.put("session", sPayfileSuffix);
    req.put("invoicenum", sInvNum);
    req.put("voucher", voucher);
    return (Hashtable) m_Milproto.sendPost(req);

  }
  // -------------------------------------------------------------------------
  // getSessionList - get a list of peristent pay.files from the server.
  // -------------------------------------------------------------------------

  private Hashtable getSessionListHashtable(String sAccountUnit,
      String initials, boolean bOutsideInvoice)
  {
    milproto.Request req = new milproto.Request("getsessionlist");
    Map response = null;

    req.put("acctunit", sAccountUnit);

    req.put(INITIALS, initials);

    req.put("NOTINVOICE", bOutsideInvoice ? "true" : "false");
    response = m_Milproto.sendPost(req);

    // For a hist files not updated response, null is returned before checkStatus is reached.
    if (computil.isHistFilesAreNotUpdated(response, null))
      return null;

    // On an "error" status checkStatus has already shown its dialog, so callers only receive null.
    if (checkStatus(response) == true)
    {
      return (Hashtable) response;
    }
    else
    {
      return null;
    }
  }

  public void getSessionList(String sAccountUnit, Vector vCode, Vector vDesc,
      String initials, boolean bOutsideInvoice)
  {
    String sSession, s, sNames;
    Vector vSession, vInvoices, vLineItems, vStatus, vSuspend;
    vSession = vInvoices = vLineItems = vStatus = vSuspend = null;
    int i;

    Hashtable ht = getSessionListHashtable(sAccountUnit, initials,
        bOutsideInvoice);

    // A failed request leaves vCode and vDesc untouched.
    if (ht == null)
      return;

    // The first five names are read by position as the session, invoice count, line item count,
    // status and suspend columns.
    sNames = (String) ht.get(NAMES);
    StringTokenizer st = new StringTokenizer(sNames, "|");
    // Get the session vector
    if (st.hasMoreTokens())
    {
      vSession = (Vector) ht.get(st.nextToken());
      if (vSession == null)
        return;
    }

    // onto the rows
    if (st.hasMoreTokens())
      vInvoices = (Vector) ht.get(st.nextToken());
    if (st.hasMoreTokens())
      vLineItems = (Vector) ht.get(st.nextToken());
    if (st.hasMoreTokens())
      vStatus = (Vector) ht.get(st.nextToken());
    if (st.hasMoreTokens())
      vSuspend = (Vector) ht.get(st.nextToken());

    // The invoice, line item and status vectors are indexed in step with vSession, so each must be
    // at least as long. Results are appended to the caller's vectors without clearing them, and
    // vCode[i] stays paired with vDesc[i]. A row reads e.g. "    3 Invoices, 12 Line Items, "
    // followed by the status text.
    for (i = 0; i < vSession.size(); i++)
    {
      sSession = (String) vSession.elementAt(i);
      vCode.addElement(sSession);

      s = "    " + (String) vInvoices.elementAt(i) + " Invoices, "
          + (String) vLineItems.elementAt(i) + " Line Items, "
          + (String) vStatus.elementAt(i);
      vDesc.addElement(s);
    }
  }

  public void getSessionList(Vector vCode, Vector vDesc, String initials,
      boolean bOutsideInvoice)
  {
    // The acct unit is sent as its decimal string, e.g. 3 becomes "3".
    int acctunit = AppContext.getAppContext().getAcctunit();

    getSessionList(String.valueOf(acctunit), vCode, vDesc, initials,
        bOutsideInvoice);
  }

  public Vector getSessionList(String sAccountUnit, String initials,
      boolean bOutsideInvoice)
  {
    Hashtable ht = getSessionListHashtable(sAccountUnit, initials,
        bOutsideInvoice);

    if (ht == null)
      return null;

    // ht has already passed checkStatus in getSessionListHashtable, so this check passes whenever
    // ht is non-null.
    if (checkStatus(ht) == true)
    {
      return createTableModel(ht);
    }
    return null;
  }

  public Vector getSessionList(String initials, boolean bOutsideInvoice)
  {
    int acctunit = AppContext.getAppContext().getAcctunit();
    return getSessionList(String.valueOf(acctunit), initials, bOutsideInvoice);
  }

  // -------------------------------------------------------------------------
  // getSession - get the whole pay.file
  // -------------------------------------------------------------------------

  public Vector getSession(String sSessionID)
  {
    milproto.Request req = new milproto.Request("getsession");
    req.put("session", sSessionID);
    req.putAcctunit();
    Map response = m_Milproto.sendPost(req);
    if (checkStatus(response) == true)
    {
      debug("locking session" + sSessionID);
      return createTableModel((Hashtable) response);
    }
    else
    {
      debug("failed to lock pay.file" + sSessionID);
      return null;
    }
  }

  // -------------------------------------------------------------------------
  // checkStatus - utility to check the status return.
  //  Shows a dialog message box if we have an error so that they will get
  //   a meaningful message.
  // -------------------------------------------------------------------------
  public boolean checkStatus(Map map)
  {

    // A null map or a missing status is only logged. The user sees no dialog.
    if (map == null)
    {
      iiilog.sysprint("return from milpayprotocol.checkStatus() is null");
      return false;
    }
    String sStatus = (String) map.get("status");
    if (sStatus == null)
    {
      iiilog.sysprint("status from milpayprotocol.checkStatus() is null");
      return false;
    }

    // Only the literal "error" counts as failure. Any other status, including unknown values,
    // returns true.
    if (sStatus.equals("error"))
    {
      String sMessage = (String) map.get("message");
      // An error without a message returns false with neither a dialog nor a log line.
      if (sMessage == null)
        return false;
      // This has a UI side effect: every failed call that goes through checkStatus shows a dialog
      // over the main panel's parent component. Check each response once.
      milmsgbox msgbox = new milmsgbox(m_String
          .getString("$SYSTEM_TYPE Acquisitions Error"));
      msgbox.addMessage(sMessage);
      msgbox.showDialog(AppContext.getAppContext().getMainPanel()
          .getParentComponent());

      String sTarget = (String) map.get("target");
      iiilog.sysprint("Got an error status from " + sTarget
          + " with an message of " + sMessage);
      return false;
    }
    else
    {
      return true;
    }
  }

  // ------------------------------------------------------------------------
  // quitFromSummary
  //
  //  Inform the pay.file program to perform whatever it does on completion.
  // ------------------------------------------------------------------------

  public Hashtable quitFromSummary(String session)
  {
    milproto.Request req = new milproto.Request("quitfromsummary");
    req.putAcctunit();
    req.put("session", session);

    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ------------------------------------------------------------------------
  // getPaidCopiesTot - get the total quantity paid
  // ------------------------------------------------------------------------

  public int getPaidCopiesTot(String sRecnum)
  {
    milproto.Request req = new milproto.Request("getpaidcopiestot");
    req.put("recnum", sRecnum);

    // Send the translated request to milsvr...
    Map response = m_Milproto.sendPost(req);
    if (checkStatus(response) == true)
    {
      String sCopiesPaid = (String) response.get("copiespaid");
      // A missing or non-numeric copiespaid makes parseInt throw NumberFormatException even after
      // an ok status.
      return Integer.parseInt(sCopiesPaid);
    }
    else
    { // I don't know what error to send back, so arbitrarily give them a -1.
      // Returning -1 keeps failure apart from a real total of 0.
      return -1;
    }
  }

  // ------------------------------------------------------------------------
  // getPreviousAmountPaid -
  // ------------------------------------------------------------------------

  public int getPreviousAmountPaid(String sOrderRecnum)
  {
    // Both this case and a server error return 0, so callers cannot tell either apart from a real
    // previous amount of 0.
    if (sOrderRecnum == null)
    { // This is an error condition, for which we will *not* put up a message.
      debug("getPreviousAmountPaid: null record number error");
      return 0;
    }

    milproto.Request req = new milproto.Request("getprevamtpaid");
    req.put("recnum", sOrderRecnum);

    // Send the translated request to milsvr...
    Map response = m_Milproto.sendPost(req);
    if (checkStatus(response) == true)
    {
      String sPrevAmt = (String) response.get("prevamtpaid");
      return Integer.parseInt(sPrevAmt);
    }
    else
    { // Status error handling will already be taken care of.
      debug("getPreviousAmountPaid received an error from server");
      return 0;
    }
  }

  // --------------------------------------------------------------------------
  // checkInvoiceDup - Does this paid invoice number already exist?
  // --------------------------------------------------------------------------

  public Map checkInvoiceDup(String inum)
  {
    milproto.Request req = new milproto.Request("check_inv_dup");
    req.putAcctunit();
    req.put("inum", inum);
    // Send the translated request to milsvr...
    return m_Milproto.sendPost(req);
  }

  // --------------------------------------------------------------------------
  // lockFunds - lock fbal file
  // this is for AddReceived functionality
  // --------------------------------------------------------------------------

  public boolean lockFunds()
  {
    milproto.Request req = new milproto.Request("lockfunds");
    req.putAcctunit();
    Map response = m_Milproto.sendPost(req);
    if (checkStatus(response) == true)
    {
      debug("fbal file locked");
      return true;
    }
    else
    {
      debug("failed to lock fbal file");
      return false;
    }
  }

  // --------------------------------------------------------------------------
  // unlockFunds - this is for AddReceived functionality
  // --------------------------------------------------------------------------

  public boolean unlockFunds()
  {
    milproto.Request req = new milproto.Request("unlockfunds");
    req.putAcctunit();
    Map response = m_Milproto.sendPost(req);
    if (checkStatus(response) == true)
    {
      debug("fbal file unlocked");
      return true;
    }
    else
    {
      debug("failed to unlock fbal file");
      return false;
    }
  }

  // --------------------------------------------------------------------------
  // editFbal - this is for AddReceived functionality
  // --------------------------------------------------------------------------

  public boolean editFbal(String sFundCode, String sFundName, int nExtFund,
      String sCode1, String sCode2, String sCode3, int nTotOrders,
      int nTotPayments, int nDiscount, int nShip, String sNote1, String sNote2)
  {
    milproto.Request req = new milproto.Request("editfbal");
    req.putAcctunit();

    // fund code is required.
    if (((sFundCode != null) && (!sFundCode.equals(""))) == false)
      return false;

    // A null or empty fund code returns false above without contacting the server.
    req.put("fund", sFundCode);

    if (sFundName != null)
      req.put("fundname", sFundName);
    // A negative int means the value was not given and its key is left out, while 0 is sent. Null
    // strings are left out the same way.
    if (nExtFund >= 0)
      req.put("extfund", String.valueOf(nExtFund));
    if (sCode1 != null)
      req.put("code1", sCode1);
    if (sCode2 != null)
      req.put("code2", sCode2);
    if (sCode3 != null)
      req.put("code3", sCode3);
    if (nTotOrders >= 0)
      req.put("totorders", String.valueOf(nTotOrders));
    if (nTotPayments >= 0)
      req.put("totpayments", String.valueOf(nTotPayments));
    if (nDiscount >= 0)
      req.put("discount", String.valueOf(nDiscount));
    if (nShip >= 0)
      req.put("ship", String.valueOf(nShip));
    if (sNote1 != null)
      req.put("note1", sNote1);
    if (sNote2 != null)
      req.put("note2", sNote2);

    Map response = m_Milproto.sendPost(req);
    if (checkStatus(response) == true)
    {
      debug("fbal file unlocked");
      return true;
    }
    else
    {
      debug("failed to unlock fbal file");
      return false;
    }

  }

  // --------------------------------------------------------------------------
  // insertFbal - this is for AddReceived functionality
  // --------------------------------------------------------------------------

  public boolean insertFbal(String sCode, String sFundName, int nExtFund,
      String sCode1, String sCode2, String sCode3, String sNote1, String sNote2)
  {
    milproto.Request req = new milproto.Request("insertfbal");
    req.putAcctunit();

    // code is required.
    if (sCode == null)
      return false;

    // Only null is rejected here, so an empty code is still sent.
    req.put("code", sCode);

    if (sFundName != null)
      req.put("fundname", sFundName);
    if (nExtFund >= 0)
      req.put("extfund", String.valueOf(nExtFund));
    if (sCode1 != null)
      req.put("code1", sCode1);
    if (sCode2 != null)
      req.put("code2", sCode2);
    if (sCode3 != null)
      req.put("code3", sCode3);
    if (sNote1 != null)
      req.put("note1", sNote1);
    if (sNote2 != null)
      req.put("note2", sNote2);

    Map response = m_Milproto.sendPost(req);
    return checkStatus(response);
  }

  // ------------------------------------------------------------------------
  // getAmountsForOneFund -
  //  Just get the amounts information for one fund.
  // ------------------------------------------------------------------------
  public Hashtable getAmountsForOneFund(String sFundName)
  {
    milproto.Request req = new milproto.Request("getonefund");
    req.putAcctunit();
    req.put("fund", sFundName);

    // Inform the generic format function that we want info on the amounts.
    req.put("whichinfo", "amounts");

    // returns a hashtable
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ------------------------------------------------------------------------
  // getEverythingForOneFund -
  //  Get all of the information for one fund.
  // ------------------------------------------------------------------------
  public Hashtable getEverythingForOneFund(String sFundName)
  {
    milproto.Request req = new milproto.Request("getonefund");
    req.putAcctunit();
    req.put("fund", sFundName);

    // Inform the generic format function that we want all of the info.
    req.put("whichinfo", "all");

    // returns a hashtable
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ------------------------------------------------------------------------
  // postStep1 - Cache and Reconcile
  // ------------------------------------------------------------------------
  public Hashtable postStep1(String sPaynum, String sHeader)
  {
    milproto.Request req = new milproto.Request("poststep1");
    req.putAcctunit();
    req.put("paynum", sPaynum);
    req.put("header", sHeader);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ------------------------------------------------------------------------
  // postStep2a - Load to Database.
  // ------------------------------------------------------------------------
  public Hashtable postStep2a(String sPaynum, boolean bPrintAnyways)
  {
    milproto.Request req = new milproto.Request("poststep2a");
    req.putAcctunit();
    req.put("paynum", sPaynum);
    // printanyways is sent as "true" or "false".
    req.put("printanyways", String.valueOf(bPrintAnyways));
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ------------------------------------------------------------------------
  // postStep2b
  // ------------------------------------------------------------------------
  public Hashtable postStep2b(String sPaynum)
  {
    milproto.Request req = new milproto.Request("poststep2b");
    req.putAcctunit();
    req.put("paynum", sPaynum);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // -------------------------------------------------------------------------
  // postStep3a - Save paid orders to whop file: the first time this gets
  // called, it will assume that we are trying to send us ord3.sta as the
  // template and get the fields for the user to edit..
  // -------------------------------------------------------------------------
  public Hashtable postStep3a(String sPaynum, String sHeader)
  {
    milproto.Request req = new milproto.Request("poststep3a");
    req.putAcctunit();
    req.put("paynum", sPaynum);
    req.put("header", sHeader);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // -------------------------------------------------------------------------
  // postStep3b - Save paid orders to whop file: this function is called
  // whennever user is editing the ord3sta file
  // -------------------------------------------------------------------------
  public Hashtable postStep3b(String sPaynum)
  {
    milproto.Request req = new milproto.Request("poststep3b");
    req.putAcctunit();
    req.put("paynum", sPaynum);

    return (Hashtable) m_Milproto.sendPost(req);
  }

  // -------------------------------------------------------------------------
  // postStep4
  // -------------------------------------------------------------------------
  public Hashtable postStep4(String sPaynum)
  {
    milproto.Request req = new milproto.Request("poststep4");
    req.putAcctunit();
    req.put("paynum", sPaynum);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // -------------------------------------------------------------------------
  // postStep5
  // -------------------------------------------------------------------------
  public Hashtable postStep5(String sPaynum)
  {
    milproto.Request req = new milproto.Request("poststep5");
    req.putAcctunit();
    req.put("paynum", sPaynum);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // -------------------------------------------------------------------------
  // postStep6 - also sends the login name
  // -------------------------------------------------------------------------
  public Hashtable postStep6(String sPaynum)
  {
    milproto.Request req = new milproto.Request("poststep6");
    req.putAcctunit();
    req.put("paynum", sPaynum);
    // The login name is taken from the current login instance at the moment of sending.
    req.put("loginName", login.instance().getUsername());
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // -------------------------------------------------------------------------
  // postStep7
  // -------------------------------------------------------------------------
  public Hashtable postStep7(String sPaynum)
  {
    milproto.Request req = new milproto.Request("poststep7");
    req.putAcctunit();
    req.put("paynum", sPaynum);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ------------------------------------------------------------------------
  // postStatus
  // ------------------------------------------------------------------------
  public Hashtable postStatus()
  {
    milproto.Request req = new milproto.Request("poststatus");
    req.putAcctunit();
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ------------------------------------------------------------------------
  // cancelPosting
  // ------------------------------------------------------------------------

  public Hashtable cancelPosting()
  {
    milproto.Request req = new milproto.Request("cancelposting");
    req.putAcctunit();
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // -------------------------------------------------------------------------
  // getForcurEncumUpdate(int nRangeType, int nOnePercent, int nUpdate, String sRangeStr)
  // estimating foreign currency amounts
  // -------------------------------------------------------------------------
  public Hashtable getForcurEncumUpdate(int nRangeType, int nOnePercent,
      int nUpdate, String sRangeStr)
  {
    milproto.Request req = new milproto.Request("forXchg_processrange");

    // There are no strings here, just numbers and the selection string
    req.put("forxchg_rangetype", String.valueOf(nRangeType));
    req.put("forxchg_onepercent", String.valueOf(nOnePercent));
    req.put("forxchg_update", String.valueOf(nUpdate));
    req.put("forxchg_rangestr", sRangeStr);

    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // whichSessionsToPost - For the current user, who already has a payment file opened,
  // can we go to the Payment Summary
  // ----------------------------------------------------------------------------
  public Hashtable whichSessionsToPost(String initials)
  {
    milproto.Request req = new milproto.Request("whichsessionstopost");
    req.put(INITIALS, initials);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // getUsetaxRates - returns the "rates" entry of the response.
  // ----------------------------------------------------------------------------
  public Vector getUsetaxRates()
  {
    milproto.Request req = new milproto.Request("getusetaxrates");
    Map response = m_Milproto.sendPost(req);
    // There is no status check here. The "rates" entry is returned as is, or null when it is
    // absent.
    return (Vector) response.get("rates");
  }

  // ----------------------------------------------------------------------------
  // addReceived methods
  // ----------------------------------------------------------------------------

  public Hashtable ReceiveAndAddItemRecords(ItemRecord irec, String sCopies,
      String sBibId, Vector vBarcodes, Vector vLocations, String sTemplate)
  {
    milproto.Request req = new milproto.Request("receiveandadditemrecords");

    req.put("copies", sCopies);
    req.put("bibrecnum", sBibId);
    // barcodelist is left out when it is null or empty. locations is always sent.
    if (vBarcodes != null && !vBarcodes.isEmpty())
      req.put("barcodelist", vBarcodes);
    req.put("locations", vLocations);
    req.put("template", sTemplate);
    req.put("gargv0", AppContext.getAppContext().getProgramMode());

    // Get the itemrecord document and write to this request.
    irec.getDocument().write(req);

    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // addItemRecords - sends the item record with copies, bib record number,
  //  barcode, template and locations to milsvr.
  // ----------------------------------------------------------------------------

  public Hashtable addItemRecords(ItemRecord irec, String sCopies,
      String sBibId, String sBarCode, String template, String locations)
  {
    milproto.Request req = new milproto.Request("additemrecords");
    req.put("copies", sCopies);
    req.put("bibrecnum", sBibId);
    req.put("barcode", sBarCode);
    req.put("template", template);
    req.put("locations", locations);

    // Get the itemrecord document and write to this request.
    irec.getDocument().write(req);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // getAddItemsReport
  //
  //  The Get request just sends the request and returns a document.
  // ----------------------------------------------------------------------------
  public Hashtable getAddItemsReport()
  {
    milproto.Request req = new milproto.Request("getadditemsreport");
    return (Hashtable) m_Milproto.sendGet(req);
  }

  // ----------------------------------------------------------------------------
  // delAddItemsReport
  //  Deletes the add items report on the server.
  // ----------------------------------------------------------------------------
  public boolean delAddItemsReport()
  {
    milproto.Request req = new milproto.Request("deladditemsreport");
    // This send a document but we are just going to check the status.
    return checkStatus(m_Milproto.sendGet(req));
  }

  // end of addReceived methods
  // ----------------------------------------------------------------------------

  // -------------------------------------------------------------------------
  // cancelUponVendorNotification
  // -------------------------------------------------------------------------

  public Map cancelUponVendorNotification(milproto.Request req)
  {
    // The caller's request is changed in place, and any target it already had is replaced.
    req.setTarget("canceluponvendornotification");
    return m_Milproto.sendPost(req);
  }

  // -------------------------------------------------------------------------
  // updateClaim
  // -------------------------------------------------------------------------

  public Map updateClaim(milproto.Request req)
  {
    // The caller's request is changed in place, and any target it already had is replaced.
    req.setTarget("updateclaim");
    return m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // getAcqClaimTotals
  // ----------------------------------------------------------------------------
  public Map getAcqClaimTotals()
  {
    milproto.Request req = new milproto.Request("acqclaimtotals");
    return m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // getAllAccountUnitsNames
  // ----------------------------------------------------------------------------
  public Hashtable getAllAccountUnitsNames()
  {
    milproto.Request req = new milproto.Request("allacctnames");
    return (Hashtable) m_Milproto.sendGet(req);
  }

  // ----------------------------------------------------------------------------
  // search for status 1 records
  // ----------------------------------------------------------------------------
  public Hashtable searchForStatusOne(String sRange, String sLocation,
      int limitedPortloca, int userPortloca)
  {
    milproto.Request req = new milproto.Request("milpay_startStatusOneSearch");
    // A limitedPortloca of 0 sends location_limit with sLocation instead of limitportloca. The two
    // keys are never sent together.
    req.put("range", sRange);
    // 0 = no portloca limit, so limit by location instead.
    if (limitedPortloca == 0)
      req.put("location_limit", sLocation);
    else
      req.put("limitportloca", String.valueOf(limitedPortloca));

    // A userPortloca of 0 leaves the key out.
    if (userPortloca != 0)
      req.put("userportloca", String.valueOf(userPortloca));

    return (Hashtable) m_Milproto.sendPost(req);

  }

  // -------------------------------------------------------------------------
  // queryForAddOrderNumRows
  // -------------------------------------------------------------------------
  public Hashtable queryForAddOrderNumRows()
  {
    milproto.Request req = new milproto.Request("milpay_addordernumrows");
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // -- -----------------------------------------------------------------------
  // getAddOrderRows
  // ------------------------------------------------------------------------
  public Hashtable getAddOrderRows(int start, int end)
  {
    milproto.Request req = new milproto.Request("milpay_addordergetRecords");
    req.put("start", String.valueOf(start));
    req.put("ends", String.valueOf(end));
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // changeStatusToO
  // ----------------------------------------------------------------------------
  public Hashtable changeStatusToO(Vector vRecords, boolean bQuePO, String Date)
  {
    milproto.Request req = new milproto.Request("milpay_addorderChangeStatus");
    req.put("records", vRecords);
    req.put("queuePO", (bQuePO ? "true" : "false"));
    req.put("orderDate", Date);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // changeTLOC
  // ----------------------------------------------------------------------------
  public Hashtable changeTLOC(Vector vRecords)
  {
    milproto.Request req = new milproto.Request("milpay_addorderChangeTLOC");
    req.put("records", vRecords);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // getSuggestionPage - get the current page. milsvr only creates the selection
  //  list when you request a page. Once it is there you can requeset many pages
  //  as you want just by changing the <startnumber>.
  // ----------------------------------------------------------------------------
  public Hashtable getSuggestionPage(int nAccountUnit, boolean bAccount,
      int nPageSize, int nStartRow, String sFilter, int nFilterType,
      String sSortColumn, int nSortDirection, boolean bRefresh)
  {
    milproto.Request req = new milproto.Request("get_suggest_page");
    // This request encodes flags as "1" or "0", not "true" or "false".
    req.put("account", (bAccount == true ? "1" : "0"));
    req.put("pagesize", String.valueOf(nPageSize));
    req.put("startnumber", String.valueOf(nStartRow));
    // filtertype is sent only together with a filter, and sortdirection only together with a sort
    // column.
    if (sFilter != null)
    {
      req.put("filter", sFilter);
      req.put("filtertype", String.valueOf(nFilterType));
    }
    if (sSortColumn != null)
    {
      req.put("sortcolumn", sSortColumn);
      req.put("sortdirection", String.valueOf(nSortDirection));
    }
    req.put("refresh", bRefresh == true ? "1" : "0");
    req.put("accountunit", String.valueOf(nAccountUnit));

    return (Hashtable) m_Milproto.sendPost(req);
  }

  public Hashtable openSelSug()
  {
    milproto.Request req = new milproto.Request("selsug_open");
    return (Hashtable) m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // closeSelSug - close the selsug$xx$.mat file, not really used for anything
  //  right now, but could be useful.
  // ----------------------------------------------------------------------------
  public void closeSelSug()
  {
    milproto.Request req = new milproto.Request("selsug_close");
    m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // getSuggestionCount - get the total number of lines in this selection
  // ----------------------------------------------------------------------------
  public int getSuggestionCount(int nAccount, int nAcctUnit, int nFilterType,
      String sFilter, boolean bRefresh)
  {
    milproto.Request req = new milproto.Request("suggestion_count");
    req.put("account", String.valueOf(nAccount));
    req.put("accountunit", String.valueOf(nAcctUnit));
    req.put("filtertype", String.valueOf(nFilterType));
    req.put("filter", sFilter);

    if (bRefresh == true)
      req.put("refresh", "1");
    else
      req.put("refresh", "0");

    Map response = m_Milproto.sendPost(req);
    if (checkStatus(response) == true)
    {
      String sCount = (String) response.get("count");
      return Integer.parseInt(sCount);
    }
    else
    {
      // Failure returns 0, the same value as an empty selection.
      return 0;
    }
  }

  // ----------------------------------------------------------------------------
  // removeSuggestions -
  // We send a list with the block number of which records to remove from the file.
  // ----------------------------------------------------------------------------
  public void removeSuggestions(Vector v)
  {
    milproto.Request req = new milproto.Request("selsug_remove");
    req.put("blocklist", v);
    m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // getSuggestionDuplicates -
  //  Returns the "list" entry when the status is ok.
  // ----------------------------------------------------------------------------
  public Vector getSuggestionDuplicates(int block)
  {
    milproto.Request req = new milproto.Request("suggestion_duplicates");
    req.put("block", String.valueOf(block));
    Map response = m_Milproto.sendPost(req);
    // The status is compared directly instead of through checkStatus, so no dialog appears here.
    // Only an exact "ok" returns the list.
    if (response.get("status").equals("ok"))
    {
      return (Vector) response.get("list");
    }
    else
    {
      // null is an abnormal condidtion.
      return null;
    }
  }

  // ----------------------------------------------------------------------------
  // vendor message table methods...
  // ----------------------------------------------------------------------------
  // getVendMesgData - send a begin transaction request and get a map back
  //  with the vendor message data.
  // ----------------------------------------------------------------------------
  public Map getVendMesgData()
  {
    milproto.Request req = new milproto.Request("vendmesg_load");
    req.putAcctunit();
    return m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // closeVendMesg - called whenever we close the Vendor Message Table
  //  without saving.
  // ----------------------------------------------------------------------------
  public void closeVendMesg()
  {
    milproto.Request req = new milproto.Request("vendmesg_close");
    req.putAcctunit();
    m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // saveVendMesgData -
  // Here we will pass the vendor message vectors back to milsvr to be written.
  //
  // vDeletedCodes - a list of deleted codes, sent only if not empty.
  // vChangedCodes/vChangedMessages are 1 to 1 in order, sent only if there
  //  are changed codes.
  // On the return of this call we send back null on success, otherwise
  //  the message of the response.
  // ----------------------------------------------------------------------------
  public String saveVendMesgData(Vector vDeletedCodes, Vector vChangedCodes,
      Vector vChangedMessages)
  {
    milproto.Request req = new milproto.Request("vendmesg_save");
    req.putAcctunit();

    if ((vDeletedCodes != null) && (vDeletedCodes.size() > 0))
      // the deleted code list here.
      req.put("deleted", vDeletedCodes);

    // changed_mesg is sent only together with changed_codes and is read 1 to 1 with it. The two
    // vectors must have the same length and order.
    if ((vChangedCodes != null) && (vChangedCodes.size() > 0))
    {
      // the changed codes and messages here.
      req.put("changed_codes", vChangedCodes);
      req.put("changed_mesg", vChangedMessages);
    }

    Map response = m_Milproto.sendPost(req);
    String status = (String) response.get("status");
    // Only an exact "ok" status counts as success. On failure the server's message is returned
    // with no dialog, and an error response without a message also yields null.
    if ((status != null) && (status.equals("ok")))
      return null;
    else
      return (String) response.get("message");
  }

  /*
   * getChgEpriceUpdate Get the products.mlt filename and do a process.
   */
  public Hashtable getChgEpriceUpdate(int nUpdateDatabase, int nPaidDate,
      int nStatusF, String sRevFile, String sDate1a, String sDate1b,
      String sDate2a, String sDate2b)
  {
    // Set the appropriate milproto request keywords.
    milproto.Request req = new milproto.Request("process_chgeprice");
    req.put("chgeprice_pdate", String.valueOf(nPaidDate));
    req.put("chgeprice_statusf", String.valueOf(nStatusF));
    req.put("chgeprice_process", String.valueOf(nUpdateDatabase));
    req.put("chgeprice_reviewstr", sRevFile);
    req.put("chgeprice_t1s", sDate1a);
    req.put("chgeprice_t1e", sDate1b);
    req.put("chgeprice_t2s", sDate2a);
    req.put("chgeprice_t2e", sDate2b);
    return (Hashtable) m_Milproto.sendPost(req);
  }

  /**
   * fundHasActivity - returns true if the server reports activity on the fund.
   */
  public boolean fundHasActivity(String fundCode)
  {
    milproto.Request req = new milproto.Request("milacq_has_fund_activity");
    req.put("fund_code", String.valueOf(fundCode));

    Map response = m_Milproto.sendPost(req);

    // A failed status is reported as no activity.
    if (!checkStatus(response))
      return false;

    String hasActivity = (String) response.get("has_activity");

    if (hasActivity == null)
      return false;
    // Only the exact string "true" counts as activity.
    if (hasActivity.equals("true"))
      return true;
    else
      return false;
  }

  /**
   * getActivityFundReports - This function returns the document object, with a response.
   */
  public Map getActivityFundReports(int fundAddr, int count, boolean bInclNoAct)
  {
    milproto.Request req = new milproto.Request("milacq_activity_report_xml");
    req.put("fund_start", "" + fundAddr);
    req.put("num_funds", "" + count);
    req.put("incl_noact", bInclNoAct ? "1" : "0");

    return m_Milproto.sendGet(req);
  }

  /**
   * getFundActivityXslUrl - returns the xsl url with the port replaced by the data port.
   */
  public String getFundActivityXslUrl()
  {
    milproto.Request req = new milproto.Request("milacq_activity_xsl_url");
    String s = (String) (m_Milproto.sendGet(req)).get("url");

    int start = s.indexOf(':');
    start = s.indexOf(':', start + 1);

    int end = s.indexOf('/', start);

    StringBuffer buf = new StringBuffer();
    buf.append(s.substring(0, start));
    buf.append(':');
    buf.append(AppContext.getAppContext().getDataPort());
    if (AppContext.getAppContext().getDataUrlContext() != null)
      buf.append(AppContext.getAppContext().getDataUrlContext());
    buf.append(s.substring(end));
    return buf.toString();
  }

  // produce report for external accounting package FAR
  public String getExportFarXslUrl()
  {
    milproto.Request req = new milproto.Request("milacq_exportfar_xsl_url");
    String s = (String) (m_Milproto.sendGet(req)).get("url");

    // This is the same port rewrite as getFundActivityXslUrl. The returned url needs a second ':'
    // and a '/' somewhere after it.
    int start = s.indexOf(':');
    start = s.indexOf(':', start + 1);

    int end = s.indexOf('/', start);

    StringBuffer buf = new StringBuffer();
    buf.append(s.substring(0, start));
    buf.append(':');
    buf.append(AppContext.getAppContext().getDataPort());
    if (AppContext.getAppContext().getDataUrlContext() != null)
      buf.append(AppContext.getAppContext().getDataUrlContext());
    buf.append(s.substring(end));
    return buf.toString();
  }

  /**
   * printActivityReport
   */
  public Map printActivityReport(int fundAddr, String header,
      boolean bInclNoAct, boolean local)
  {
    milproto.Request req = new milproto.Request(
        "milacq_activity_print_report");
    req.put("fund_start", "" + fundAddr);
    req.put("incl_noact", bInclNoAct ? "1" : "0");
    req.put("header", header);
    req.put("printer", local ? "local" : "remote");
    return m_Milproto.sendGet(req);
  }

  /**
   * clearHistfile
   */
  public boolean clearHistfile(boolean bSaveAppHist)
  {
    milproto.Request req = new milproto.Request("milacq_activity_clear");
    req.put("save_history", bSaveAppHist ? "true" : "false");

    Map response = m_Milproto.sendGet(req);
    return checkStatus(response);
  }

  /**
   * isHistfileClear
   */
  public boolean isHistfileClear()
  {
    milproto.Request req = new milproto.Request("milacq_histfile_is_clear");

    Map response = m_Milproto.sendPost(req);

    String clear = (String) response.get("histfile_is_clear");
    // There is no status check here. Only the exact string "true" counts as clear.
    if ("true".equals(clear))
      return true;
    else
      return false;
  }

  /**
   * closeActivity
   */
  public Map closeActivity()
  {
    milproto.Request req = new milproto.Request("milacq_activity_close");
    return m_Milproto.sendGet(req);
  }

  /**
   * getPrevLastVouchers - fiscal operation, not a function of the fund management report.
   */
  public Map getPrevLastVouchers()
  {
    milproto.Request req = new milproto.Request("milacq_get_prevlast_vouchers");
    return m_Milproto.sendGet(req);
  }

  /**
   * printFundMgmtRep
   */
  public Map printFundMgmtRep(String hierName, String header,
      java.util.List lines)
  {
    milproto.Request req = new milproto.Request("milacq_prt_mgmt_rep");
    req.put("hiername", hierName);
    req.put("header", header);
    req.put("lines", lines);
    return m_Milproto.sendPost(req);
  }

  /**
   * startVendStatProcess
   */
  public Map startVendStatProcess(String sRangeStr, boolean bCheckDates,
      String sBeginDate, String sEndDate, boolean bExcludesSerial,
      String sOrderTypes)
  {
    milproto.Request req = new milproto.Request("processvendstat");
    req.put("range", sRangeStr);
    req.put("checkdate", bCheckDates ? "true" : "false");
    req.put("begindate", sBeginDate);
    req.put("enddate", sEndDate);
    req.put("excludeserials", bExcludesSerial ? "true" : "false");
    req.put("ordertype", sOrderTypes);

    return m_Milproto.sendGet(req);
  }

  /**
   * getVendStatData
   */
  public Map getVendStatData(String filename, int start, int count)
  {
    milproto.Request req = new milproto.Request("vendstatentries");
    req.put("filename", filename);
    req.put("startindex", String.valueOf(start));
    req.put("count", String.valueOf(count));
    return m_Milproto.sendGet(req);
  }

  public Map cleanupVendstat(String filename, boolean bCancel)
  {
    milproto.Request req = new milproto.Request("vendstatcleanup");
    req.put("filename", filename);
    req.put("userCancel", bCancel ? "1" : "0");
    return m_Milproto.sendGet(req);
  }

  public Map commitToVendors(String filename, boolean bInitializeAll)
  {
    milproto.Request req = new milproto.Request("updatevendors");
    req.put("filename", filename);
    // initializeall is put as an int 1 or 0 rather than as a string.
    req.put("initializeall", bInitializeAll ? 1 : 0);
    return m_Milproto.sendGet(req);
  }

  /**
   * getVendorUpdateStatus
   */
  public Map getVendorUpdateStatus(String filename)
  {
    milproto.Request req = new milproto.Request("getupdatestatus");
    req.put("filename", filename);
    return m_Milproto.sendGet(req);
  }

  /**
   * getVendorStatErrors
   */
  public Map getVendorStatErrors(int startindex, int endindex)
  {
    milproto.Request req = new milproto.Request("venstatgeterrors");
    req.put("startindex", startindex);
    req.put("endindex", endindex);
    return m_Milproto.sendGet(req);
  }

  /**
   * zeroVendorStatErrors
   */
  public void zeroVendorStatErrors()
  {
    milproto.Request req = new milproto.Request("venstatzeroerrors");
    m_Milproto.sendGet(req);
  }

  /**
   * closeTempMulti
   */
  public void closeTempMulti()
  {
    milproto.Request req = new milproto.Request("close_multiselectgroups");
    m_Milproto.sendGet(req);
  }

  public Map getTempMultiList(boolean details, boolean lock)
  {
    milproto.Request req = new milproto.Request("getallmultiselectgroups");
    req.put("details", details ? "true" : "false");
    req.put("lock", lock ? "true" : "false");
    return m_Milproto.sendGet(req);
  }

  public Map getTempMultiGroup(String sName)
  {
    // Send the translated request to milsvr...
    milproto.Request req = new milproto.Request("get_tempmulti_group");
    req.put("name", sName);
    return m_Milproto.sendGet(req);
  }

  public Map getMultiFundLocList(int orderNum)
  {
    milproto.Request req = new milproto.Request("get_addord_multifundloc");
    req.put("recnum", "" + orderNum);
    return m_Milproto.sendGet(req);
  }

  public Map saveMultiFundLocList(int orderNum, List l, String status,
      String tloc, boolean bQueuePO, String sDate)
  {
    milproto.Request req = new milproto.Request("save_addord_multifundloc");
    req.put("recnum", "" + orderNum);
    req.put("fundloclist", l);
    if (status != null)
    {
      req.put("status", status);
      // odate is sent only together with status. print_po becomes "true" or "false" through string
      // concatenation.
      req.put("odate", sDate);
    }
    if (tloc != null)
      req.put("tloc", tloc);
    req.put("print_po", "" + bQueuePO);
    return m_Milproto.sendPost(req);
  }

  public Map closeMultiFundLocList(int orderNum)
  {
    milproto.Request req = new milproto.Request("close_addord_multifundloc");
    req.put("recnum", "" + orderNum);
    return m_Milproto.sendGet(req);
  }

  public Map getSelTotalValues(String sFileName)
  {
    milproto.Request req = new milproto.Request("milpay_getseltotalvalues");
    req.put("filename", sFileName);
    return m_Milproto.sendGet(req);
  }

  public Map miladdorder_cleanup()
  {
    milproto.Request req = new milproto.Request("milpay_addordercleanup");
    return m_Milproto.sendGet(req);
  }

  // -------------------------------------------------------------------------
  // prepareForGc - nothing to release here
  // -------------------------------------------------------------------------

  public void prepareForGc()
  {
  }

  // -------------------------------------------------------------------------
  // createTableModel - Convert the response into a vector of hashtables,
  //  one per row.
  //  The coltypes can carry extra data, for example: buttonfoobar
  //  then the 'foobar' part is used as the image name.
  //  When the response has 'rows' or 'row0' keys the rows are built by
  //  createTableModelFromRows, otherwise from the column vectors.
  // -------------------------------------------------------------------------

  public Vector createTableModel(Hashtable ht)
  {
    String sNameString, sTableString, sToken;
    Vector Names = new Vector();
    Vector ColTypes = new Vector();
    Vector Elements[];
    Vector v = new Vector();
    int rows = -1;
    String sColType;

    // names and coltypes are '|' separated lists matched by index, e.g. "title|sel" with
    // "text|checkbox". coltypes needs at least as many entries as names, or elementAt throws.
    sNameString = (String) ht.get(NAMES); // sNameString is a concatenated string of column names.
    StringTokenizer st = new StringTokenizer(sNameString, "|");

    while (st.hasMoreTokens())
    {
      sToken = st.nextToken(); // sToken becomes the column name.
      Names.addElement(sToken);
    }

    sTableString = (String) ht.get(COLTYPES);
    st = new StringTokenizer(sTableString, "|");

    while (st.hasMoreTokens())
    {
      sToken = st.nextToken(); // sToken becomes the columns type.
      ColTypes.addElement(sToken);
    }
    // A "rows" key or a "row0" key switches to the row-wise format. Otherwise each name keys a
    // column Vector.
    if ((ht.containsKey(ROWS)) || (ht.containsKey(ROW + "0")))
      return createTableModelFromRows(ht, Names, ColTypes);

    // At this point we have Names and ColTypes; now build the Elements.
    Elements = new Vector[Names.size()];
    // The row count comes from the first named column only. Every other column Vector must be at
    // least that long, or elementAt throws in the fill loop.
    rows = ((Vector) ht.get(Names.elementAt(0))).size();

    for (int i = 0; i < Names.size(); i++)
    {
      sColType = (String) ColTypes.elementAt(i);
      // checkbox must match the whole type, while button and date match as prefixes (indexOf ==
      // 0). A checkbox column ignores whatever the server sent and every row starts as false.
      if (sColType.compareTo(CHECKBOX) == 0)
      {

        Vector cbvector = new Vector();
        for (int j = 0; j < rows; j++)
          cbvector.addElement(new Boolean(false));
        // The converted column also replaces the entry in ht, so the caller's response map is
        // changed in place. The button and date branches do the same.
        Elements[i] = cbvector;
        // We add a checkbox in the named column of the
        // hash table.
        ht.put((String) Names.elementAt(i), cbvector);

      }
      else if (sColType.indexOf(BUTTON) == 0)
      { // strip the type so we get just the image name
        // A type of "buttonedit" gives the image "edit.gif". A bare "button" type gives ".gif".
        String fname = sColType.substring(BUTTON.length());
        // These images are all .gif's so we don't have to specify.
        fname += ".gif";
        // A null icon gives a button with an empty label instead of an image.
        ImageIcon icon = loadImageIcon(fname, null);
        JButton b;
        if (icon == null)
          b = new JButton("");
        else
          b = new JButton(icon);
        // One JButton instance is shared by every row of this column.
        Vector bvector = new Vector();
        for (int j = 0; j < rows; j++)
          bvector.addElement(b);
        Elements[i] = bvector;
        ht.put((String) Names.elementAt(i), bvector);

      }
      else if (sColType.indexOf(DATE) == 0)
      {
        // This is our Calendar object for date.
        java.util.Vector dvector = new java.util.Vector();
        java.util.Vector elements = (java.util.Vector) ht.get(Names
            .elementAt(i));
        // The element is a dense timestamp string. We have a
        // MilDenseTimestamp which can return a Calendar object.
        // If there isn't a 'usable' string then just add a
        // blank string element to the vector.
        for (int j = 0; j < rows; j++)
        {
          String dDate = (String) elements.elementAt(j);
          Calendar cDate = null;
          // An empty string skips parsing. A string that MilDenseTimestamp cannot turn into a
          // Calendar is also stored as "". Every cell must be a String.
          if (dDate.length() > 0)
            cDate = new MilDenseTimestamp(dDate).toCalendar();
          if (cDate != null)
            dvector.addElement(cDate);
          else
            dvector.addElement("");
        }
        Elements[i] = dvector;
        // At this point we have our column of dates.
        ht.put((String) Names.elementAt(i), dvector);

      }
      else
      {
        // Just check that the column data is consistent to be safe.
        Object data = ht.get((String) Names.elementAt(i));
        if (data == null)
          continue;
        else if (data instanceof Vector == false)
        {
          // A column whose data is not a Vector aborts the whole conversion with null, not just
          // that column.
          iiilog.sysprint(data, "Value of " + (String) Names.elementAt(i)
              + " in Hashtable is not a vector! milcircprotocol:createTableModel");
          return null;
        }
        // If it *is* a vector add to the Elements column.
        Elements[i] = (Vector) data;
      }
    }

    // fill and copy
    for (int i = 0; i < rows; i++) // for each row
    {
      // Every row hashtable holds the same Names and ColTypes Vector instances. A change to one
      // row's names is seen by all rows.
      Hashtable hash = new Hashtable();
      hash.put(NAMES, Names);
      hash.put(COLTYPES, ColTypes);
      for (int j = 0; j < Names.size(); j++) // for each column
      {
        // Hashtable rejects null values, so a null cell is logged and left out of the row instead
        // of being stored.
        if (Names.elementAt(j) == null)
          debug("name at " + j + " is null");
        else if ((Elements[j] == null) || (Elements[j].elementAt(i)) == null)
          debug("element at " + j + " " + i + " is null");
        else
          hash.put((String) Names.elementAt(j), Elements[j].elementAt(i));
      }

      v.addElement(hash);
    }

    return v;
  }

  // ----------------------------------------------------------------------------
  // createTableModelFromRows
  // Return a Vector with it's elements being Hashtables for each row from
  //  the 'row0', 'row1', etc, keys.
  // ----------------------------------------------------------------------------

  public Vector createTableModelFromRows(Hashtable ht, Vector Names,
      Vector ColTypes)
  {
    int nRows = 0;
    Vector vRows;

    Vector data;

    // The "rows" value only sizes the initial capacity and must be a decimal string, or new
    // Integer throws. The real row count is how many consecutive row0, row1, ... keys exist. A gap
    // ends the scan, so with row0, row1 and row3 only two rows are built.
    if (ht.containsKey(ROWS) == true)
      // We are going to have some rows to deal with.
      data = new Vector(new Integer((String) ht.get(ROWS)).intValue());
    else
      data = new Vector();

    while ((vRows = (Vector) ht.get(ROW + nRows)) != null)
    {
      // Add a row to the data vector

      Hashtable hash = new Hashtable();
      hash.put(NAMES, Names);
      hash.put(COLTYPES, ColTypes);

      // A row may have fewer fields than there are columns. Just make
      //  sure we add a blank for the missing ones.
      int nCols = 0;
      // setSize pads a short row with nulls, which become "", and drops cells past the column
      // count. This resizes the Vector held in the response itself. Every cell must be a String.
      vRows.setSize(Names.size());
      while (nCols < Names.size())
      {
        Object cell = vRows.elementAt(nCols);
        hash.put((String) Names.elementAt(nCols), cell == null ? ""
            : (String) cell);
        nCols++;
      }
      data.addElement(hash);
      nRows++;
    }

    // At this point we have to loop through the values to found the
    //  checkboxes and make them Booleans.

    int col = 0;
    String sType;
    while (col < ColTypes.size())
    {
      sType = (String) ColTypes.elementAt(col);
      // Types are matched exactly here, unlike the prefix matches in createTableModel. A button
      // column takes its image name from each cell rather than from the type.
      if (sType.equals(CHECKBOX))
      {
        int row = 0;
        Hashtable hash;
        while (row < data.size())
        {
          hash = (Hashtable) data.elementAt(row);
          // Only the exact string "true" becomes Boolean.TRUE. Anything else, including "" from
          // padding, becomes Boolean.FALSE.
          if (((String) hash.get(Names.elementAt(col))).equals("true"))
          {
            hash.remove(Names.elementAt(col));
            hash.put((String) Names.elementAt(col), Boolean.TRUE);
          }
          else
          {
            hash.remove(Names.elementAt(col));
            hash.put((String) Names.elementAt(col), Boolean.FALSE);
          }
          row++;
        }
      }
      else if (sType.equals(BUTTON))
      {
        // Rows in a run with the same image name share one JButton. A name that comes back after a
        // different one gets a new button and a fresh icon load. Because sLastFilename starts as
        // "", leading rows with an empty name share this initial blank button.
        String sLastFilename = "";
        JButton b = new JButton("");
        int row = 0;
        while (row < data.size())
        {
          Hashtable hash = (Hashtable) data.elementAt(row);
          String sFilename = (String) hash.get(Names.elementAt(col));
          if (sFilename.equals(sLastFilename) == true)
          {
            // This row needs the same image as the last.
            hash.remove(Names.elementAt(col));
            hash.put((String) Names.elementAt(col), b);
          }
          else
          {
            // We need to construct the image in *anticipation* that
            //  the next row may have the same image.
            sLastFilename = sFilename;
            ImageIcon icon = loadImageIcon(sFilename + ".gif", null);
            if (icon == null)
              b = new JButton("");
            else
              b = new JButton(icon);
            hash.remove(Names.elementAt(col));
            hash.put((String) Names.elementAt(col), b);
          }
          row++;
        }
      }
      else if (sType.equals(DATE))
      {
        int row = 0;
        Hashtable hash;
        String sDate;
        Calendar cal;
        while (row < data.size())
        {
          hash = (Hashtable) data.elementAt(row);
          sDate = (String) hash.get(Names.elementAt(col));
          // Cells padded to "" are parsed as well. Any cell that gives no Calendar is stored as
          // "".
          cal = (new MilDenseTimestamp(sDate)).toCalendar();
          if (cal == null)
          {
            // If there is not a meaningful timestamp
            //  just leave it blank
            hash.remove(Names.elementAt(col));
            hash.put((String) Names.elementAt(col), "");
          }
          else
          {
            hash.remove(Names.elementAt(col));
            hash.put((String) Names.elementAt(col), cal);
          }
          row++;
        }
      }
      col++;
    }
    // At this point the elements of this vector are Hashtables for each row
    //  with a <names> and <coltypes>.
    return data;
  }

  // -------------------------------------------------------------------------
  // loadImageIcon - load an icon from the data server
  // -------------------------------------------------------------------------
  private ImageIcon loadImageIcon(String filename, String desc)
  {
    URL url;
    try
    {
      // We fabricate the context here.
      AppContext appContext = AppContext.getAppContext();
      // The icon url is http on the server IP and data port, then the optional context, then
      // "/target=mil&value=icons/" and the file name, e.g. ".../target=mil&value=icons/edit.gif".
      url = new URL("http", appContext.getServerIP(), appContext
          .getDataPort(), (appContext.getDataUrlContext() == null ? ""
          : appContext.getDataUrlContext())
          + "/target=mil&value=icons/" + filename);

    }
    catch (MalformedURLException e)
    {
      // A malformed url yields null, and the callers then fall back to a button with an empty
      // label.
      return null;
    }
    return new ImageIcon(url, desc);
  }

  // ----------------------------------------------------------------------------
  // sendZeroFundRequest.
  //  Call milsvr to update all of the zeroed out fbal file amount information.
  //  Sends back all of the returned mapping data.
  // ----------------------------------------------------------------------------
  public Hashtable sendZeroFundRequest(Hashtable zeroOptions, Vector funds)
  {
    if ((zeroOptions == null) || (funds == null))
      return null;

    // All four options must be present Booleans. A missing one fails at toString before the
    // request is sent.
    Boolean bCopyStructure = (Boolean) zeroOptions.get("copy_structure");
    Boolean bSaveHistory = (Boolean) zeroOptions.get("save_history");
    Boolean bZeroOrders = (Boolean) zeroOptions.get("zero_orders");
    Boolean bZeroPayments = (Boolean) zeroOptions.get("zero_payments");
    milproto.Request req = new milproto.Request("milpay_zerofund_data");
    req.putAcctunit();

    req.put("copy_structure", bCopyStructure.toString());
    req.put("save_history", bSaveHistory.toString());
    req.put("zero_orders", bZeroOrders.toString());
    req.put("zero_payments", bZeroPayments.toString());
    req.put("funds", funds);
    Map response = m_Milproto.sendPost(req);
    if (checkStatus(response) == true)
      return (Hashtable) response;
    else
      return null;
  }

  // ----------------------------------------------------------------------------
  // sendReallocRequest.
  //  Call milsvr to reallocate the funds.
  //  Sends back all of the returned mapping data.
  // ----------------------------------------------------------------------------
  public Hashtable sendReallocRequest(Hashtable reallocOptions, Vector funds)
  {
    if ((reallocOptions == null) || (funds == null))
      return null;

    Boolean is_auto = (Boolean) reallocOptions.get("is_auto");
    Boolean is_copy = (Boolean) reallocOptions.get("is_copy");
    // The transfer flag is read from the key "is_tranfer" and sent as "is_transfer", so callers
    // must store it under the first spelling. The four flags must be present Booleans, or toString
    // fails before anything is sent. The three strings may be null.
    Boolean is_transfer = (Boolean) reallocOptions.get("is_tranfer");
    Boolean is_change_partials = (Boolean) reallocOptions
        .get("is_change_partials");
    String range = (String) reallocOptions.get("range");
    String status_limit = (String) reallocOptions.get("status_limit");
    String status_change = (String) reallocOptions.get("status_change");
    milproto.Request req = new milproto.Request("milpay_realloc");
    req.putAcctunit();

    req.put("is_auto", is_auto.toString());
    req.put("is_copy", is_copy.toString());
    req.put("is_transfer", is_transfer.toString());
    req.put("is_change_partials", is_change_partials.toString());
    req.put("range", range);
    req.put("status_limit", status_limit);
    req.put("status_change", status_change);
    req.put("funds", funds);
    Map response = m_Milproto.sendPost(req);
    if (checkStatus(response) == true)
      return (Hashtable) response;
    else
      return null;
  }

  // ----------------------------------------------------------------------------
  // Fiscal Close Components.....
  // ----------------------------------------------------------------------------
  // getFiscalCloseOptions
  // ----------------------------------------------------------------------------

  public Map getFiscalCloseOptions()
  {
    milproto.Request req = new milproto.Request("milpay_fisclose_options");
    req.putAcctunit();
    return m_Milproto.sendGet(req);
  }

  // ----------------------------------------------------------------------------
  // initFiscalClose - Prepare utility that copies payment transactions to hist.fil
  // and resets fbal.fil accumulators.
  // ----------------------------------------------------------------------------

  public Map initFiscalClose()
  {
    milproto.Request req = new milproto.Request("milpay_fisclose_init");
    req.putAcctunit();
    return m_Milproto.sendGet(req);
  }

  // -------------------------------------------------------------------------
  // closeFiscalClose
  // This is sent after all fiscal close messages have been sent.
  // -------------------------------------------------------------------------
  public Map closeFiscalClose()
  {
    milproto.Request req = new milproto.Request("milpay_fisclose_end");
    req.putAcctunit();
    return m_Milproto.sendGet(req);
  }

  // ----------------------------------------------------------------------------
  // clearPaymentHistory
  // ----------------------------------------------------------------------------

  public boolean clearPaymentHistory(boolean bSaveAppHist)
  {
    milproto.Request req = new milproto.Request(
        "milpay_fisclose_clearhistfile");
    req.putAcctunit();
    req.put("save_history", bSaveAppHist ? "true" : "false");

    Map response = m_Milproto.sendPost(req);
    return checkStatus(response);
  }

  // ----------------------------------------------------------------------------
  // Review A.P. Invoices
  // ----------------------------------------------------------------------------
  // Retrieving method for invoice forms from milsvr.
  public Map getApprevInvoices()
  {
    milproto.Request req = new milproto.Request("apprev_get_invoices");
    req.putAcctunit();

    return m_Milproto.sendPost(req);
  }

  // Delete the invoice file
  public Map deleteApprevInvoice(List filenames)
  {
    milproto.Request req = new milproto.Request("apprev_delete_invoices");
    req.put("inv_files", filenames);
    return m_Milproto.sendPost(req);
  }

  // Ask for the items in an invoice
  public Map getApprevInvItems(String fname)
  {
    milproto.Request req = new milproto.Request("apprev_getinvoice_items");
    req.putAcctunit();
    req.put("inv_file", fname);
    return m_Milproto.sendPost(req);
  }

  // Change the record number of an already existing invoice line item
  public Map apprevChangeRecnum(String fname, int line, int recnum)
  {
    milproto.Request req = new milproto.Request("apprev_change_recnum");
    req.put("inv_file", fname);
    req.put("line_num", String.valueOf(line));
    req.put("rec_num", String.valueOf(recnum));
    return m_Milproto.sendPost(req);
  }

  // Create and select an unused paysession
  public Map apprevSelectPaySession(String session, String inv_file)
  {
    milproto.Request req = new milproto.Request("apprev_select_paysession");
    req.putAcctunit();
    req.put("inv_file", inv_file);
    req.put("session", session);
    return m_Milproto.sendPost(req);
  }

  // Tells milsvr that we are not working with a particular paysession anymore
  public Map apprevClosePaySession(String session, List ordrecs)
  {
    milproto.Request req = new milproto.Request("apprev_close_paysession");
    req.putAcctunit();
    req.put("session", session);
    req.put("order_recs", ordrecs);
    return m_Milproto.sendPost(req);
  }

  // Get the expanded view of the given order records
  public Map apprevExpandedView(List ordrecs, String progmode)
  {
    milproto.Request req = new milproto.Request("get_mapprev_expanded_order");
    req.putAcctunit();
    req.put("recnums", ordrecs);
    req.put("mode", progmode);
    return m_Milproto.sendPost(req);
  }

  // This call tells milsvr to save invoice filename with the
  //  invoice date and items
  public Map apprevSaveInvoice(String filename, String invDate, List inv_items)
  {
    milproto.Request req = new milproto.Request("apprev_save_invoice");
    req.putAcctunit();
    req.put("filename", filename);
    req.put("invoice_date", invDate);
    req.put("inv_items", inv_items);
    return m_Milproto.sendPost(req);
  }

  // Process the invoice file to update/process accounting data.
  public Map apprevProcessInvoice(String invFile, String forcur_code,
      String forcur_rate, String use_tax, String usetax_rate, String rdate_odate)
  {
    milproto.Request req = new milproto.Request("apprev_process_invoice");
    req.put("inv_file", invFile);
    req.put("forcur_code", forcur_code);
    req.put("forcur_rate", forcur_rate);
    req.put("use_tax", use_tax);
    req.put("usetax_rate", usetax_rate);
    req.put("rdate_odate", rdate_odate);

    return m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // Get the summary of the approval shipments
  // ----------------------------------------------------------------------------
  public Map apprevGetShipments()
  {
    milproto.Request req = new milproto.Request("appget_summary");
    return m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // Delete the given shipments
  // ----------------------------------------------------------------------------
  public Map apprevDeleteShipments(List shipments)
  {
    milproto.Request req = new milproto.Request("appget_delete");
    req.put("shipments", shipments);
    return m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // Process selected MARC Records
  // ----------------------------------------------------------------------------
  public Map processAppMARC(List apFiles, String profile_sufx,
      String bibTemplate, String ordTemplate, String vendor, String ordDate,
      String revfile, boolean dupcheck, boolean testOnly)
  {
    milproto.Request req = new milproto.Request("appget_process");
    req.put("ap_files", apFiles);
    req.put("profile", profile_sufx);
    req.put("bib_template", bibTemplate);
    req.put("order_template", ordTemplate);
    req.put("vendor", vendor);
    req.put("order_date", ordDate);
    req.put("revfile", revfile);
    req.put("dupcheck", dupcheck);
    req.put("test_only", testOnly);
    return m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // Get the approval reports
  // ----------------------------------------------------------------------------
  public Map appgetReports()
  {
    milproto.Request req = new milproto.Request("appget_reports");
    return m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // Load the reports for one approval file
  // ----------------------------------------------------------------------------
  public Map appgetLoadReports(String ap_file)
  {
    milproto.Request req = new milproto.Request("appget_send_reports");
    req.put("ap_file", ap_file);
    return m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // Delete the reports of the given shipments
  // ----------------------------------------------------------------------------
  public Map apprevDeleteAppReports(List shipments)
  {
    milproto.Request req = new milproto.Request("appget_del_app_reports");
    req.put("shipments", shipments);
    return m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // getHistfileSummary
  // ----------------------------------------------------------------------------
  public Map getHistfileSummary(boolean bForThisUnitOnly)
  {
    milproto.Request req = new milproto.Request("histfile_get_summary");
    req.putAcctunit();
    req.put("oneUnit", bForThisUnitOnly ? "true" : "false");
    return m_Milproto.sendGet(req);
  }

  // ----------------------------------------------------------------------------
  // getChargeActConf
  // ----------------------------------------------------------------------------

  public Map getChargeActConf()
  {
    milproto.Request req = new milproto.Request("chargeact_conf");
    return m_Milproto.sendGet(req);
  }

  // ----------------------------------------------------------------------------
  // chargeActPrint
  // ----------------------------------------------------------------------------

  public Map chargeActPrint(String sStart, String sStop, boolean printDetail,
      boolean printNoCharge, String sPrintHeading, boolean bRePrint)
  {
    milproto.Request req = new milproto.Request("chargeact_printvoucher");

    req.put("start", sStart);
    req.put("stop", sStop);
    req.put("printDetail", printDetail ? "true" : "false");
    req.put("printNoCharge", printNoCharge ? "true" : "false");
    req.put("heading", sPrintHeading);
    req.put("reprint", bRePrint ? "true" : "false");
    return m_Milproto.sendGet(req);
  }

  // ----------------------------------------------------------------------------
  // chargeActGetFileStatus
  // ----------------------------------------------------------------------------

  public Map chargeActGetFileStatus()
  {
    milproto.Request req = new milproto.Request("chargeact_getfilestatus");
    return m_Milproto.sendGet(req);
  }

  // ----------------------------------------------------------------------------
  // chargeActOutput
  // ----------------------------------------------------------------------------
  public Map chargeActOutput(Vector vAcct, Vector vStart, Vector vStop,
      boolean bDoEnc, boolean bDoApp, boolean bOverride)
  {
    milproto.Request req = new milproto.Request("chargeact_outputvoucher");

    req.put("acctunits", vAcct);
    req.put("start", vStart);
    req.put("stop", vStop);
    req.put("doencum", bDoEnc ? "true" : "false");
    req.put("doappr", bDoApp ? "true" : "false");
    req.put("override", bOverride ? "true" : "false");

    return m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // getChargeActDataFile
  // ----------------------------------------------------------------------------
  public Map getChargeActDataFile()
  {
    milproto.Request req = new milproto.Request("chargeact_senddatafile");
    return m_Milproto.sendGet(req);
  }

  // ----------------------------------------------------------------------------
  // apprevGetAppDir
  // ----------------------------------------------------------------------------
  public Map apprevGetAppDir(String lookupName)
  {
    milproto.Request req = new milproto.Request("apprev_get_appdir");
    req.put("lookup_name", lookupName);
    return m_Milproto.sendGet(req);
  }

  public Map apprevSaveFile(String fileType, String vendor,
      boolean append, boolean process, List filenames, byte[] buffer)
  {
    milproto.Request req = new milproto.Request("appget_savefile");
    req.put("file_type", fileType);
    req.put("vendor", vendor);
    // Here the flags are put as booleans, not as "true" or "false" strings.
    req.put("append", append); // boolean is fine here
    req.put("do_proc", process);
    req.put("filenames", filenames);

    if (buffer != null)
      req.putBin("file", buffer);

    return m_Milproto.sendPost(req);
  }

  // update venid for the given invoice files
  public Map updateApprevVenid(List filenames)
  {
    milproto.Request req = new milproto.Request("apprev_update_venid");
    req.put("inv_files", filenames);
    return m_Milproto.sendPost(req);
  }

  // -------------------------------------------------------------------------
  // saveDirectInvoice
  // Used to just save the invoice information in real time when the user
  //  clicks "Add" from within the Direct Invoice window.
  // -------------------------------------------------------------------------

  public boolean saveDirectInvoice(DirectInvoice invoice)
  {
    milproto.Request req = new milproto.Request("send_lineitem_direct");
    req.put("suffix", invoice.getSuffix());
    req.put("lock", (invoice.getLock() == true ? "true" : "false"));
    req.put("recnum", invoice.getRecnum());
    req.put("invnum", invoice.getInvoiceNum());
    req.put("ponum", invoice.getPonum());
    req.put("fund", invoice.getFund());
    req.put("subfund", invoice.getSubFund());
    req.put("note", invoice.getNote());
    req.put("encumb", invoice.getDisEncumbrance());
    req.put("expend", invoice.getExpenditure());
    req.put("vendor", invoice.getVendor());
    req.put("usetax", invoice.getUseTax());
    req.put("taxrate", invoice.getTaxRate());
    req.put("tax", invoice.getTax());

    Map response = m_Milproto.sendPost(req);
    return checkStatus(response);
  }

  // ----------------------------------------------------------------------------
  // lockSession - Direct Invoice
  // Just call milsvr. Returns 1 if the session got locked, 0 otherwise.
  // ----------------------------------------------------------------------------

  public int lockSession(String suffix)
  {
    // suffix must not be null. An empty suffix returns 0 without sending a request.
    if (suffix.length() <= 0)
      return 0;

    milproto.Request req = new milproto.Request("lock_session");
    req.put("suffix", suffix);

    Map response = m_Milproto.sendPost(req);
    if (checkStatus(response) == true)
      return 1;
    else
      return 0;
  }

  // ----------------------------------------------------------------------------
  // unlockSession - Unlocks the session. Returns 1 on success, 0 otherwise.
  // ----------------------------------------------------------------------------
  public int unlockSession(String suffix)
  {
    // suffix must not be null. An empty suffix returns 0 without sending a request.
    if (suffix.length() <= 0)
      return 0;

    milproto.Request req = new milproto.Request("unlock_session");
    req.put("suffix", suffix);

    Map response = m_Milproto.sendPost(req);
    if (checkStatus(response) == true)
      return 1;
    else
      return 0;
  }

  public Map getWS2BibTable(String ext)
  {
    milproto.Request req = new milproto.Request("getWS2BibTable");
    req.put("extension", ext);
    return m_Milproto.sendPost(req);
  }

  public Map getWS2BibTableSuffix()
  {
    milproto.Request req = new milproto.Request("getWS2BibTableSuffix");
    return m_Milproto.sendPost(req);
  }

  public Map getLibIDs()
  {
    milproto.Request req = new milproto.Request("getlibid");
    return m_Milproto.sendPost(req);
  }

  // ----------------------------------------------------------------------------
  // insertToSession
  // Call milsvr function: milpay_add_session_recnum
  // ----------------------------------------------------------------------------

  public boolean insertToSession(String sSessionId, String sRecnum)
  {
    milproto.Request req = new milproto.Request("milpay_add_session_recnum");
    req.put("session", sSessionId);
    req.put("recnum", sRecnum);
    return checkStatus(m_Milproto.sendPost(req));
  }

  // ----------------------------------------------------------------------------
  // deleteFromSession
  // Call milsvr function: milpay_remove_session_recnum
  // ----------------------------------------------------------------------------

  public boolean deleteFromSession(String sSessionId, String sRecnum)
  {
    milproto.Request req = new milproto.Request("milpay_remove_session_recnum");
    req.put("session", sSessionId);
    req.put("recnum", sRecnum);
    return checkStatus(m_Milproto.sendPost(req));
  }

  public Map exportVoucher(boolean bOverride, String sRange)
  {
    milproto.Request req = new milproto.Request("chargeact_exportvoucher");
    req.put("voucherrange", sRange);
    req.put("override", String.valueOf(bOverride));
    return m_Milproto.sendPost(req);
  }

  // ---------------------------------------------------------------------------------
  // freeOrders
  // Free up a bunch of order records from milsvr
  // ---------------------------------------------------------------------------------
  public boolean freeOrders(Vector vRecnums)
  {
    milproto.Request req = new milproto.Request("inv_freeorders");
    req.put("recnums", vRecnums);
    return checkStatus(m_Milproto.sendPost(req));

  }

  // ---------------------------------------------------------------------------------
  // getWebSelectRevFileList
  // Send a request (with no parameters) that gets the whole list of currently available
  // Boolean search review files
  // ---------------------------------------------------------------------------------
  public Vector getWebSelectRevFileList()
  {
    milproto.Request req = new milproto.Request("bool_revfile_list");
    Map response = m_Milproto.sendPost(req);
    // Only an exact "ok" returns the list, and errors are not shown to the user.
    if ((response != null) && (response.get("status").equals("ok")))
    {
      return (Vector) response.get("reviewfiles");
    }
    else
      return null;
  }

  // ---------------------------------------------------------------------------------
  // getWebSelectIndexList
  // Get the list of web index files from milsvr
  // ---------------------------------------------------------------------------------
  public Vector getWebSelectIndexList()
  {
    milproto.Request req = new milproto.Request("get_wwslrevfiles_contents");
    Map response = m_Milproto.sendPost(req);
    if ((response != null) && (response.get("status").equals("ok")))
    {
      // A count of "0" returns a fresh empty Vector without reading "list".
      if ((response.get("count")).equals("0"))
        return new Vector();
      else
        return (Vector) response.get("list");
    }
    else
      return null;
  }

  public Map setWebSelectIndexList(Vector vIndexList)
  {
    milproto.Request req = new milproto.Request("set_wwslrevfiles_contents");
    req.put("list", vIndexList);
    return m_Milproto.sendPost(req);
  }

  // ---------------------------------------------------------------------------------
  // getVoucherTotals
  // make a request to milsvr for a compuatation with a vector of record numbers
  // so we can get the total encumbrances/expenditures
  // ---------------------------------------------------------------------------------
  public Map getVoucherTotals(Collection recnums)
  {
    milproto.Request req = new milproto.Request("getVouchers");
    // The collection must be a Vector, or the cast throws ClassCastException.
    req.put("records", (Vector) recnums);
    return m_Milproto.sendPost(req);
  }

  // --------------------------------------------------------------------------------
  // getAcknowledgementsOptions
  // Retrives the acknowledgements options
  // ---------------------------------------------------------------------------------

  public Map getAcknowledgementsOptions()
  {
    milproto.Request req = new milproto.Request("ack_options_request");
    Map response = m_Milproto.sendPost(req);
    return response;
  }

  // ---------------------------------------------------------------------------------
  // getAcknowledgementsStatus
  // Sends the request to milsvr to handle the acknowlegements
  // ---------------------------------------------------------------------------------

  public Hashtable getAcknowledgementsStatus(String sFilename, String tag,
      String sMode, boolean deleteAfter)
  {
    milproto.Request req = new milproto.Request("ack_parse_request");
    req.put("filename", sFilename);
    req.put("mode", sMode);
    req.put("varfld", tag);
    req.put("delete", deleteAfter);
    Map response = m_Milproto.sendPost(req);

    return (Hashtable) response;
  }

  public Map blanketPOSearch(String sID)
  {
    milproto.Request req = new milproto.Request("blanketpo_search");
    req.put("id", sID);
    return m_Milproto.sendPost(req);
  }

  private void debug(String msg)
  {
    // Debug lines go through iiilog under the event type "milpayprotocol".
    iiilog.sysprint_abbr(this, EVENT_TYPE, msg);

  }

}
