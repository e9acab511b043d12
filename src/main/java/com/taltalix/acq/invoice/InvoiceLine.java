package com.taltalix.acq.invoice;

import com.taltalix.acq.util.LocalMutableAmount;
import com.taltalix.amountdata;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.currency;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;

import java.awt.Component;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * InvoiceLine holds the data of one line of an invoice, usually tied to an order record.
 */

public class InvoiceLine {

  public static final int LINE_COMPLETE = 0;
  public static final int LINE_UPDATE_AMOUNT = 1;
  public static final int LINE_UPDATE_OTHER_VALUE = 2;

  public final static String DELIMETER = "\u0002";
  public final static int NUM_ELEMENTS = 12;

  public final static char YRECORD_PREFIX = 'y';
  public final static char YRECORD_PREFIX_C = 'Y';
  public final static char XRECORD_PREFIX = 'x';
  public final static char XRECORD_PREFIX_C = 'X';

  public final static char MULTIFUND_FIRST_PAYMENT = '!';
  public final static char MULTIFUND_MIDDLE_PAYMENT = '*';
  public final static char MULTIFUND_LAST_PAYMENT_WITH_PAID = '1';
  public final static char MULTIFUND_LAST_PAYMENT_WITHOUT_PAID = '2';

  public final static char MULTIFUND_ONE_LINE_MULTI = '&';
  public final static char SINGLEFUND_WITH_PAID = '9';
  public final static char SINGLEFUND_WITHOUT_PAID = ' ';


  // Flag to show whether there's an order record or empty line
  boolean m_bFilled = false;

  boolean m_bDataChanged = false;



  //Code to deal with reversed GUIs
  protected static boolean ltr;
  static {
      if(computil.getDefaultComponentOrientation().isLeftToRight()) {
          ltr = true;

      } else {
          ltr = false;
      }

  }

  String m_sOrderRecnum;
  String m_sTitle;
  String m_sSubFrom;
  String m_sSubTo;
  String m_sNotes;
  LocalMutableAmount m_PaidAmount;
  LocalMutableAmount m_Tax;
  int m_nDisEncum;
  amountdata m_ListPrice;
  String m_sCopies;
  String m_sFund;
  boolean m_bUsetax;
  char m_cMulti = ' ';
  String m_sSubFund;
  String m_sVendor;
  String m_sVendAddr;
  boolean m_bIsPercentage;


  int m_nIndex = -1;

  Vector m_UpdateHandlers;


  RecordID m_RecID;

  public InvoiceLine() {

      m_sOrderRecnum = "";
      m_sTitle = "";
      m_PaidAmount = new LocalMutableAmount();
      m_Tax = new LocalMutableAmount();
      m_sNotes = "";
      m_sSubFrom = "";
      m_sSubTo = "";
      m_ListPrice = new amountdata();
      m_nDisEncum = 0;
      m_sSubFund = "";
      m_sVendor = null;
      m_sVendAddr = null;
      m_sCopies = "";
      m_sFund = "";
      m_bUsetax = false;
      m_RecID = null;
      m_UpdateHandlers = new Vector();
      m_bIsPercentage = false;

  }

  /**
   * Cancel this line if it was filled
   */
  public void cancel(Component parent) {

      if (!isXYRecord()) {
          if (isFilled()) {
              if (isMulti() == false || isFirstMemberOfMulti()) {
              // Release the order record
                  OrderRecord orec = InvoiceUtil.getOrderRecord(this, this,true);
                  if (orec != null){
                      orec.setBusyState(RecordBusyState.UNBUSY);
                      RecordUtils.unloadRecord (orec, parent);
                      orec.close();
                  }
              }
          }
      }
      clear();
  }

  public RecordID getRecID() {
    return m_RecID;
  }

  public void setRecID(RecordID recId) {
    m_RecID = recId;
  }

  // Order Info Routines

  public boolean isFilled() {
    return !isEmpty() && m_bFilled;
  }

  public void setFilled(boolean bFilled) {
    m_bFilled = bFilled;
    if (m_bFilled) {
    }
    notifyCompleted();
  }

  public boolean isEmpty() {
    return m_sOrderRecnum == null || m_sOrderRecnum.length() < 1;
  }

  public boolean isMulti(){
     return m_cMulti != SINGLEFUND_WITH_PAID && m_cMulti != SINGLEFUND_WITHOUT_PAID;
  }

  public boolean isFirstMemberOfMulti(){
      return m_cMulti == MULTIFUND_FIRST_PAYMENT || m_cMulti == MULTIFUND_ONE_LINE_MULTI;
  }

  public boolean isLastMemberOfMulti(){

      return m_cMulti == MULTIFUND_LAST_PAYMENT_WITH_PAID ||
             m_cMulti == MULTIFUND_LAST_PAYMENT_WITHOUT_PAID ||
             m_cMulti == MULTIFUND_ONE_LINE_MULTI;
  }

  public void setDataChanged( boolean bVal){
    m_bDataChanged = bVal;
  }

  // Attribute setters

  public void setCopies(String sCopies) {
      m_sCopies = sCopies;
      m_bDataChanged = true;
      notifyUpdated();
  }

  public void setCopies(int nCopies){
    if (nCopies==0)
        setCopies ("");
    else
        setCopies (String.valueOf(nCopies));
  }

  public void setFund(String sFund) {
      m_sFund = sFund;
      m_bDataChanged = true;
      notifyUpdated();
  }

  public void setSubFund(String sSubFund) {
      m_sSubFund = sSubFund;
      m_bDataChanged = true;
      notifyUpdated();
  }

  public void setVendor(String sVendor){
      m_sVendor = sVendor;
      m_bDataChanged = true;
      notifyUpdated();
  }

  public void setVendAddr(String sVendAddr){
      m_sVendAddr = sVendAddr;
      notifyUpdated();
  }

  public void setCurrency (currency cur) {
      m_PaidAmount.setCurrency(cur);
      m_ListPrice.setCurrency(cur);
      m_Tax.setCurrency(cur);
  }

  public void addPaidDeviation(money dev){
      m_PaidAmount.addDeviation(dev);
  }


  public void setListPrice(amountdata Amount) {
      m_ListPrice = Amount;
      m_bDataChanged = true;
      notifyUpdated();
  }

  public void setDisEncum(int encum) {
      m_nDisEncum = encum;
      m_bDataChanged = true;
  }


  public void setOrderNumber (String sRecnum) {
      if (sRecnum == null || sRecnum.length() < 2)
          return;

      if( m_sOrderRecnum!=null)
          setRecID(null);

      m_sOrderRecnum = sRecnum;
      if (!isXYRecord(m_sOrderRecnum)) {
          m_sOrderRecnum = normalizeOrderNumber(m_sOrderRecnum);
          RecordID orderID = null;
          try {
              orderID = RecordID.Utils.createID(null, m_sOrderRecnum, true, true);
              setRecID(orderID);
          }catch(Exception e){
              System.out.println(e);
              System.out.println("none order line item "+ m_sOrderRecnum);
          }
      }
      m_bDataChanged = true;
      notifyUpdated();
   }

   // Brings the order number into the ".o..." form
   String normalizeOrderNumber (String sRecnum){
      if(sRecnum==null || sRecnum.length()< 2 || sRecnum.substring(0,2).equals(".o"))
          return sRecnum;
      if(Character.isDigit(sRecnum.charAt(0)))
          sRecnum = ".o"+sRecnum;
      else if (sRecnum.charAt(0)=='.' && Character.toLowerCase(sRecnum.charAt(1))!='o')
          sRecnum = ".o"+sRecnum.substring(1);
      else if (sRecnum.charAt(0)=='.' && Character.toLowerCase(sRecnum.charAt(1))=='o')
          sRecnum = ".o"+sRecnum.substring(2);
      else if (Character.toLowerCase(sRecnum.charAt(0))=='o')
          sRecnum = "." + sRecnum;
      return sRecnum;

  }

  public void setTitle(String sTitle) {
    m_sTitle = sTitle;
    m_bDataChanged = true;
    m_sTitle = m_sTitle.replace ('|', ' ');
    notifyUpdated();
  }

  public void setPaidAmount (amountdata Amount) {

      m_PaidAmount.setAmountData (Amount);
      m_bDataChanged = true;
      notifyAmountUpdated();
  }

  public void setTax (amountdata tax) {
      m_Tax.setAmountData(tax);
      m_bDataChanged = true;
      notifyAmountUpdated();
  }

  public void setSubFrom(String s) {
    m_bDataChanged = true;
    m_sSubFrom = s;
    notifyUpdated();
  }

  public void setSubTo(String s) {
    m_bDataChanged = true;
    m_sSubTo = s;
    notifyUpdated();
  }

  public void setNotes(String sNotes) {
    m_bDataChanged = true;
    m_sNotes = sNotes;
    notifyUpdated();
  }

  public void setUsetax(boolean bUsetax) {
    m_bDataChanged = true;
    m_bUsetax = bUsetax;
    notifyUpdated();
  }

  public void setMultiFlag(char cFlag){
      m_cMulti = cFlag;
  }

  public void setIndex (int index) {
      m_nIndex = index;
  }

  //Getter routines
  public int getCopies() {
      if (m_sCopies == null)
          return 0;

      int nValue;
      try {
          nValue = Integer.parseInt(m_sCopies);
      }
      catch (NumberFormatException e) {
          nValue = 0;
      }
      return nValue;
  }

  public String getCopiesStr() {
      return m_sCopies;
  }

  public String getFund() {
      return m_sFund;
  }

  public String getSubFund() {
      return m_sSubFund;
  }


  public String getVendor(){

      if(m_sVendor!=null || isXYRecord())
          return m_sVendor;

      RecordID recordid = getRecID();
      if (recordid==null || !recordid.isWithinAcctUnit() ) {
          return "";
      }

      WorkRec oRec = (WorkRec)RecordManager.Utils.openRecord(this, getRecID(), RecordOp.READ);
      if ( oRec == null )
          return "";
      FixField fld = FieldUtils.getFixField( oRec, FieldSpecFactory.getFix("22") );
      String str = fld.getContent();
      if( str==null || str.trim().length()==0)
          setVendor("none ".trim());
      else
          setVendor(str.trim());

      oRec.close();
      return m_sVendor;
  }

  public String getVendAddr(){

      if(m_sVendAddr !=null )
          return m_sVendAddr;

      if(isXYRecord()){
          setVendAddr("");
          return "";
      }

      RecordID recordid = getRecID();
      if (recordid==null ) {
          setVendAddr("");

      }else{
          WorkRec oRec = (WorkRec)RecordManager.Utils.openRecord(this, getRecID(), RecordOp.READ);
          if ( oRec == null )
              setVendAddr("");
          else {
              // Read the 'q' field from the order, up to the first '$'
              VarField field = FieldUtils.getVarField (oRec,'q');
              if (field != null && field.getContent() != null) {
                  String sCont = field.getContent();
                  int end = sCont.indexOf('$');
                  if (end >= 0)
                      sCont = sCont.substring(0, end);
                  setVendAddr(sCont);
              }
              oRec.close();
          }

      }

      return m_sVendAddr;
  }

  public int getDisEncum() {
     return m_nDisEncum;
  }

  public long getLocalEncumRaw() {
    return m_nDisEncum;
  }

  public amountdata getListPriceAmount() {
      return m_ListPrice;
  }

  public String getLocalListPriceDisplay() {
      return m_ListPrice.getLocalAmount().toString();
  }
  public long getLocalListPriceRaw() {
      return m_ListPrice.getLocalAmount().valueOf();
  }
  public String getForeignListPriceDisplay() {
      return m_ListPrice.getForeignAmount().toString();
  }
  public long getForeignListPriceRaw() {
      return m_ListPrice.getForeignAmount().valueOf();
  }

    public String getOrderNumber() {
      return m_sOrderRecnum;
  }

  public String getOrderNumberRaw() {
      if (m_RecID == null)
        return m_sOrderRecnum;
      else
        return m_RecID.toString();
  }

  public String getTitle() {
      return m_sTitle;
  }



  public amountdata getPaidAmount () {
      return m_PaidAmount;
  }


  public long getLocalPaidAmountRaw() {
    return m_PaidAmount.getLocalAmount().valueOf();
  }


  public String getLocalPaidAmountDisplay() {
    return m_PaidAmount.getLocalAmount().toString();
  }

  public long getForeignPaidAmountRaw() {
     return m_PaidAmount.getForeignAmount().valueOf();
  }

  public String getForeignPaidAmountDisplay() {
     return m_PaidAmount.getForeignAmount().toString();
  }

  public amountdata getTax() {
        return m_Tax;
  }

  public long getLocalTaxRaw(){
      return m_Tax.getLocalAmount().valueOf();
  }

  public String getLocalTaxDisplay() {
      return m_Tax.getLocalAmount().toString();
  }

  public long getForeignTaxRaw(){
      return m_Tax.getForeignAmount().valueOf();
  }

  public String getForeignTaxDisplay(){
      return m_Tax.getForeignAmount().toString();
  }

  public String getSubFrom() {
      return m_sSubFrom;
  }

  public String getSubTo(){
      return m_sSubTo;
  }

  public String getNotes() {
      return m_sNotes;
  }

  public boolean getUsetax() {
      return m_bUsetax;
  }

  public int getIndex() {
      return m_nIndex;
  }

  public char getMultiFlag(){
      return m_cMulti;
  }

  public boolean isXYRecord (){
      return isXRecord() || isYRecord();
  }

  public static boolean isXYRecord (String sRecnum){
      return isXRecord(sRecnum) || isYRecord(sRecnum);
  }

  public boolean isXRecord (){
      return isXRecord(m_sOrderRecnum);
  }

  public static boolean isXRecord (String sRecnum){
      if( sRecnum==null || sRecnum.length()==0)
          return false;
      return sRecnum.charAt(0)== XRECORD_PREFIX || sRecnum.charAt(0)== XRECORD_PREFIX_C;
  }

  public boolean isYRecord (){
      return isYRecord (m_sOrderRecnum);
  }

  public static boolean isYRecord (String sRecnum){
      if( sRecnum==null || sRecnum.length()==0)
          return false;
       return sRecnum.charAt(0)== YRECORD_PREFIX || sRecnum.charAt(0)== YRECORD_PREFIX_C;
  }

  public void setIsPercentage (boolean b){
      m_bIsPercentage = b;
  }

  public boolean isPercentage(){
      return m_bIsPercentage;
  }


  private void clear(){
      notifyRemoved();
      m_sTitle = "";
      m_sNotes = "";
      m_PaidAmount = new LocalMutableAmount();
      m_Tax = new LocalMutableAmount();
      m_nDisEncum = 0;
      m_ListPrice = new amountdata();
      m_sCopies = "";
      m_sFund = "";
      m_bUsetax = false;
      m_cMulti = SINGLEFUND_WITHOUT_PAID;
      m_sSubFund = "";
      m_sVendor = null;
      m_sVendAddr = null;
      m_bFilled = false;
      m_sOrderRecnum = "";
      m_RecID = null;
      m_bDataChanged = true;
      notifyAmountUpdated();
  }

  /***********************************************************
   * LineUpdateHandler stuff
   ************************************************************/

  public void addLineUpdateHandler(LineUpdateHandler handler) {
    m_UpdateHandlers.add(handler);
  }

  public void removeLineUpdateHandler(LineUpdateHandler handler) {
    m_UpdateHandlers.remove(handler);
  }

  protected void notifyRemoved() {
    if (m_UpdateHandlers.size() > 0) {
      Enumeration ele = m_UpdateHandlers.elements();
      while (ele.hasMoreElements()) {
        LineUpdateHandler handler = (LineUpdateHandler)ele.nextElement();
        handler.notifyRemoved(this);
      }
    }
  }

  protected void notifyCompleted() {
    if (m_UpdateHandlers.size() > 0) {
      Enumeration ele = m_UpdateHandlers.elements();
      while (ele.hasMoreElements()) {
        LineUpdateHandler handler = (LineUpdateHandler)ele.nextElement();
        handler.notifyCompleted(this);
      }
    }
  }

  protected void notifyUpdated() {
    if (m_UpdateHandlers.size() > 0) {
      Enumeration ele = m_UpdateHandlers.elements();
      while (ele.hasMoreElements()) {
        LineUpdateHandler handler = (LineUpdateHandler)ele.nextElement();
        handler.updateVarious(this);
      }
    }
  }

  protected void notifyAmountUpdated() {
    if (m_UpdateHandlers.size() > 0) {
      Enumeration ele = m_UpdateHandlers.elements();
      while (ele.hasMoreElements()) {
        LineUpdateHandler handler = (LineUpdateHandler)ele.nextElement();
        handler.updateAmount(this);
      }
    }
  }

  public boolean equals (Object o){
      return getIndex()==((InvoiceLine)o).getIndex();
  }

  public static class LineComparator implements Comparator{
      public int compare(Object line1, Object line2){
          return ((InvoiceLine)line1).getIndex()-((InvoiceLine)line2).getIndex();
      }
  }

  public interface LineUpdateHandler {
    public void notifyCompleted(InvoiceLine line);

    public void updateAmount(InvoiceLine line);

    public void updateVarious(InvoiceLine line);

    public void notifyRemoved(InvoiceLine line);


  }

}
