/*
 * Holds the settings for acquiring an interlibrary loan request from a supplier either by email or
 * by printing a letter, and carries out that delivery. The supplier patron record comes from the
 * shared data source under "email_supplier", which the config panel fills in. isInitialized
 * depends on that record, and updateSupplierInfo copies it into the request. doAcquire first sends
 * the email or prints the letter, and creates records only if that succeeded.
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The email acquisition method: sends the request to the supplier by email, or prints it as a letter
 */
public class emailacqmethod extends acqmethod
{
   /**
    * When true, runEmailProto prints through m_MilprintableComp and sends no email at all.
    */
   private boolean            m_bIsLetter = false;
   /**
    * Passed unchanged to the printable component's print call.
    */
   private boolean            m_bResetPrinter = true;
   private String             m_sEmailTo;
   /**
    * Holds at most one message string, because setMessage clears the list before adding.
    */
   private List               m_Message;
   private illmsgselector     m_MilprintableComp = null;

   public emailacqmethod()
   {
      m_sEmailTo = new String("");
      m_Message = new ArrayList();
   }

   public void setLetter(boolean bIsLetter)                      { m_bIsLetter = bIsLetter; }
   public boolean isLetter()                                     { return m_bIsLetter; }
   public void resetPrinter(boolean bResetPrinter)               { m_bResetPrinter = bResetPrinter; }
   public void setLetterMilprintableComponent(illmsgselector milprintablecomp)  { m_MilprintableComp = milprintablecomp; }
   /**
    * A null address is stored as an empty string, so runEmailProto never receives null.
    */
   public void setEmailAddress(String sEmailTo)                  { m_sEmailTo = sEmailTo == null ? "" : sEmailTo; }

   public void setMessage(String sMessage)
   {
      m_Message.clear();
      // A null or empty message leaves the list empty rather than holding an empty entry.
      if(sMessage != null && sMessage.length() > 0)
         m_Message.add(sMessage);
   }

   /**
    * Returns false without touching the request when no supplier has been chosen; otherwise it
    * writes the supplier's number and name and saves the request.
    */
   public boolean updateSupplierInfo(milillreq request, boolean bClear)
   {
      PatronRecord prec = (PatronRecord)m_DataSource.get("email_supplier");
      if (prec != null)
      {
         String snum = "";
         String sname = "";
         // With bClear set, the fields are written and saved as empty strings, which clears the
         // supplier from the request.
         if (!bClear)
         {
            snum = String.valueOf(prec.getRecordNumber());
            sname = prec.getName();
         }
         // A supplier whose getName returns null is not written, and the method returns false.
         if (snum != null && sname != null)
         {
            request.setFieldValue("supnum", snum);
            request.setFieldValue("fld_sname", sname);
            request.save(0);
            return true;
         }
      }
      return false;
   }

   public int getMethod()
   {
      return 3;
   }

   protected boolean doAcquire(milillreq request, PatronRecord prec)
   {
      // Records are created only after the email or letter succeeds, so a failed send leaves no
      // records behind.
      if(runEmailProto(request, m_sEmailTo, m_Message))
      {
         boolean bOk = createRecords(request, prec.getRecordID());
         return bOk;
      }
      return false;
   }

   /**
    * In letter mode the print result is returned directly, and no failure status is set. In email
    * mode, success requires a Map result whose "status" value reads "ok"; any other result sets
    * the "Failed" status.
    */
   private boolean runEmailProto(milillreq request, String sEmailTo, List message)
   {
      if(isLetter())
      {
         // Print letter
         if (m_MilprintableComp != null)
         {
            return m_MilprintableComp.print(m_bResetPrinter);
         }
         // Letter mode with no printable component counts as a failure.
         return false;
      }

      milillprotocol proto = milillprotocol.getInstance();
      Object oResult = proto.sendIllEmail(request, sEmailTo, message, true);
      if(oResult instanceof Map)
      {
         Map t  = (Map)oResult;
         if(t != null && t.containsKey("status"))
         {
            if (t.get("status").toString().equals("ok"))
            {
               return true;
            }
         }
      }

      reqoperationmesg m = new reqoperationmesg("Failed", "The email protocol failed");
      setStatus(m);
      return false;
   }

   /**
    * True once the config panel has stored a supplier record, and false again after clearMethod.
    */
   public boolean isInitialized()
   {
      Object o = m_DataSource.get("email_supplier");
      return o != null;
   }

   public void clearMethod()
   {
      // Storing null under the supplier key makes isInitialized report the method as unset until
      // another supplier is picked.
      m_DataSource.put("email_supplier", null);
      m_MilprintableComp = null;
   }
}
