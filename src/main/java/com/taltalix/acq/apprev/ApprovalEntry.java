/*
 * Holds one invoice line awaiting approval. It is filled either from a pipe-delimited line by
 * parse or through the setters, and toServerString writes it back out as a shorter pipe-delimited
 * line. Earlier payments on the line are kept as a PrevPayment array, built either from text lines
 * by parseOldPayments or from PaidField objects by setPaidFields. getChildCount, getChildAt and
 * getDisplayNodeAt expose those payments as child rows, and getDisplayNodeAt puts one or two
 * header rows in front of them.
 */
package com.taltalix.acq.apprev;

import com.taltalix.connect.money;
import com.taltalix.datefield;
import com.taltalix.text.PaidField;
import com.taltalix.util.iiitok;

import java.util.List;

public class ApprovalEntry
{
   /**
    * Action codes of the kind held in m_nAction. parse reads the action as an integer and
    * toServerString writes it back unchanged.
    */
   public static final int ACCEPT=0;
   public static final int REJECT=1;
   public static final int SKIP=2;

   public static final char BAD_NDX     = '*';
   public static final char BAD_VENDOR  = 'v';
   public static final char BAD_BUSY    = 'b';
   public static final char BAD_DUP     = 's';
   public static final char STATUS_GOOD = ' ';

   private int    m_nRecordNumber, m_nAction;
   private money  m_Price, m_Tax, m_Service, m_ListPrice;
   private String m_sTitle, m_sFund, m_sBranch, m_sFromDate, m_sToDate,m_sPayNote;
   private char   m_cOrdType, m_cStatus, m_cOrdStatus;
   /**
    * Zero-based position given to the constructor, which toString shows one-based. The no-argument
    * constructor leaves it at 0, so toString shows "1", and index 4 shows as "5".
    */
   private int    m_nIndex;
   /**
    * Only setUseTax changes this; parse leaves it untouched.
    */
   private boolean m_bUseTax;

   /**
    * Set to null when setPaidFields gets a null or empty list, and to a zero-length array when
    * parseOldPayments gets an empty list. In both cases getChildCount returns 0.
    */
   private PrevPayment [] m_PrevPayments;
   public ApprovalEntry ()
   {
   }

   public ApprovalEntry (int idx)
   {
      this();
      m_nIndex = idx;
   }

   public String toString ()
   {
      return ""+(m_nIndex+1);
   }

   /**
    * Tokens must come in this order: record number, title, fund, branch, pay note, price, tax,
    * service, order type, action, status, order status, from date, to date, list price. Money
    * values are whole longs. A non-numeric token throws NumberFormatException, and an empty char
    * token throws on charAt(0); either way, the fields read before it stay overwritten.
    */
   public void parse (String serverLine)
   {
      iiitok toks = new iiitok (serverLine, "|");
      m_nRecordNumber = Integer.parseInt (toks.nextToken());
      m_sTitle        =                           toks.nextToken();
      m_sFund         =                           toks.nextToken();
      m_sBranch       =                           toks.nextToken();
      m_sPayNote      =                           toks.nextToken();
      m_Price         = new money (Long.parseLong(toks.nextToken()));
      m_Tax           = new money (Long.parseLong(toks.nextToken()));
      m_Service       = new money (Long.parseLong(toks.nextToken()));
      m_cOrdType      =                           toks.nextToken ().charAt (0);
      m_nAction       = Integer.parseInt          (toks.nextToken ());
      m_cStatus       =                           toks.nextToken ().charAt (0);
      m_cOrdStatus    =                           toks.nextToken ().charAt (0);
      m_sFromDate     =                           toks.nextToken ();
      m_sToDate       =                           toks.nextToken ();
      m_ListPrice     = new money (Long.parseLong (toks.nextToken ()));
   }

   /**
    * Each string holds six pipe-separated tokens: paid date, invoice date, invoice number, amount
    * as a long, voucher number, note. The array is replaced, not appended to, and PrevPayment
    * indexes follow the order of the list.
    */
   public void parseOldPayments (List l)
   {
      m_PrevPayments = new PrevPayment[l.size ()];
      for (int i=0; i<l.size (); i++)
      {
         m_PrevPayments[i] = new PrevPayment(i);
         String line = (String) l.get (i);
         iiitok toks = new iiitok (line, "|");
         m_PrevPayments[i].im_PaidDate   =                           toks.nextToken();
         m_PrevPayments[i].im_InvDate    =                           toks.nextToken();
         m_PrevPayments[i].im_InvNumber  =                           toks.nextToken();
         m_PrevPayments[i].im_Amount     = new money (Long.parseLong(toks.nextToken()));
         m_PrevPayments[i].im_nVoucher   = Integer.parseInt          (toks.nextToken ());
         m_PrevPayments[i].im_sNote      =                           toks.nextToken ();
      }
   }

   /**
    * The voucher arrives as a string and is parsed here, so a non-numeric voucher throws partway
    * through the loop. Entries built before it stay in the new array.
    */
   public void setPaidFields (List l)
   {
      if (l == null || l.size () == 0)
      {
         m_PrevPayments = null;
         return;
      }
      m_PrevPayments = new PrevPayment [l.size ()];
      for (int i=0; i<l.size (); i++)
      {
         m_PrevPayments[i] = new PrevPayment(i);
         PaidField pf = (PaidField) l.get (i);
         m_PrevPayments[i].im_PaidDate   = datefield.calendarToMilDenseTime (pf.getPaidDate ());
         m_PrevPayments[i].im_InvDate    = datefield.calendarToMilDenseTime (pf.getInvoiceDate ());
         m_PrevPayments[i].im_InvNumber  = pf.getInvoiceNumber ();
         m_PrevPayments[i].im_nVoucher   = Integer.parseInt (pf.getVoucher ());
         m_PrevPayments[i].im_Amount     = pf.getAmountPaid ();
         m_PrevPayments[i].im_sNote      = pf.getNote ();
      }
   }


   public int getChildCount ()
   {
      if (m_PrevPayments == null)
         return 0;
      return m_PrevPayments.length;
   }

   /**
    * An index past the end returns null, but a negative index still throws.
    */
   public PrevPayment getChildAt (int index)
   {
      if (m_PrevPayments == null || index >= m_PrevPayments.length)
         return null;
      return m_PrevPayments [index];
   }

   /**
    * With order status 'z' the rows run CANCELLED_NOTE, then OLDPAYMENT_HEADER, then the payments,
    * so index 2 gives payment 0. Otherwise row 0 is OLDPAYMENT_HEADER and index 1 gives payment 0.
    * Rows past the last payment return null.
    */
   public Object getDisplayNodeAt (int index)
   {
      int offset = (getOrderStatus () == 'z') ? 2 : 1;
      if (index == 0)
      {
         if (offset == 2)
            return ApprovalTableModel.CANCELLED_NOTE;
         else
            return ApprovalTableModel.OLDPAYMENT_HEADER;
      }
      if (index == 1 && offset == 2)
         return ApprovalTableModel.OLDPAYMENT_HEADER;

      return getChildAt (index - offset);
   }
   

   public money getPaymentAt (int index)
   {
      if (m_PrevPayments == null || index >= m_PrevPayments.length)
         return null;
      return m_PrevPayments [index].getAmount ();
   }

   public String getTitle ()
   {
      return m_sTitle;
   }

   public String getFund ()
   {
      return m_sFund;
   }

   public String getBranch ()
   {
      return m_sBranch;
   }

   public String getSubFromDate ()
   {
      return m_sFromDate;
   }

   public String getSubToDate ()
   {
      return m_sToDate;
   }

   public String getPayNote ()
   {
      return m_sPayNote;
   }

   public int getRecordNumber ()
   {
      return m_nRecordNumber;
   }

   public money getPrice ()
   {
      return m_Price;
   }

   public money getTax ()
   {
      return m_Tax;
   }

   public money getService ()
   {
      return m_Service;
   }

   public char getOrderType ()
   {
      return m_cOrdType;
   }

   public int getAction ()
   {
      return m_nAction;
   }

   public char getStatus ()
   {
      return m_cStatus;
   }

   public boolean getUseTax ()
   {
      return m_bUseTax;
   }

   public void setStatus (char st)
   {
      m_cStatus = st;
   }

   public char getOrderStatus ()
   {
      return m_cOrdStatus;
   }

   public void setOrderStatus (char c)
   {
      m_cOrdStatus=c;
   }


   public void setRecordNumber (int recnum)
   {
      m_nRecordNumber = recnum;
   }

   public void setTitle (String s)
   {
      m_sTitle = s;
   }

   public void setPrice (money price)
   {
      m_Price = price;
   }

   public void setService (money svc)
   {
      m_Service = svc;
   }

   public void setTax (money tax)
   {
      m_Tax = tax;
   }
   public void setUseTax (boolean b)
   {
      m_bUseTax = b;
   }

   public void setBranch (String loca)
   {
      m_sBranch = loca;
   }

   public void setOrderType (char type)
   {
      m_cOrdType = type;
   }

   public void setFund (String fund)
   {
      m_sFund = fund;
   }

   public void setPayNote (String note)
   {
      m_sPayNote = note;
   }

   public void setAction (int action)
   {
      m_nAction = action;
   }

   /**
    * Writes eleven fields: record number, title, fund, branch, pay note, price, tax, service,
    * order type, action and list price. Status, order status and both dates are left out, so this
    * layout differs from the one parse reads.
    */
   public String toServerString ()
   {
      return ""+m_nRecordNumber+'|'+m_sTitle+'|'+m_sFund+'|'+m_sBranch+'|'+m_sPayNote+'|'+m_Price.valueOf ()+'|'+m_Tax.valueOf ()+'|'+m_Service.valueOf ()+'|'+m_cOrdType+'|'+m_nAction+'|'+m_ListPrice.valueOf ();
   }


   //---------------------------------------------------------------------
   // Keeps track of what were the previous payments on this order / invoice
   //---------------------------------------------------------------------
   public static class PrevPayment
   {
      /**
       * The enclosing ApprovalEntry sets these fields directly, since Java lets an outer class
       * reach a nested class's private members; there are no setters.
       */
      private String im_PaidDate;
      private String im_InvDate;
      private String im_InvNumber;
      private int    im_nVoucher;
      private money  im_Amount;
      private String im_sNote;
      private int    im_nIdx;

      /**
       * Private, so only ApprovalEntry creates payments; idx is the zero-based list position that
       * toString shows one-based.
       */
      private PrevPayment (int idx)
      {
         im_nIdx = idx;
      }

      public String toString ()
      {
         return ""+(im_nIdx+1);
      }

      public String getPaidDate ()
      {
         return im_PaidDate;
      }

      public String getInvDate ()
      {
         return im_InvDate;
      }

      public String getInvNumber ()
      {
         return im_InvNumber;
      }

      public int getVoucher ()
      {
         return im_nVoucher;
      }

      public money getAmount ()
      {
         return im_Amount;
      }

      public String getNote ()
      {
         return im_sNote;
      }
   }

}
