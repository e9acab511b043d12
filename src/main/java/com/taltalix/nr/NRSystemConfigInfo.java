package com.taltalix.nr;

import com.taltalix.MilNRProtocol;
import com.taltalix.OptionKey;
import com.taltalix.computil;
import com.taltalix.iiilog;
import com.taltalix.optionscache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NRSystemConfigInfo
{
   public final static String CENT_ARIEL_PNAME =
      computil.m_String.getString("CENTRAL ARIEL PATRON NAME");
   public final static String CENT_ARIEL_IP_ADDRESS =
      computil.m_String.getString("CENTRAL ARIEL IP ADDRESS");
   
   private static List<String> m_vPagedCopyright;
   private static String m_sArielCaption;
   private static String m_sCentArielIPAddress;
   private static String m_sCentArielPatronName;
   private static String m_sCentServerName;
   private static String m_sOdysseyCaption;
   private static String m_sPageSlipHeader;
   private static String m_sRls;
   private static int m_nRls = -1;
   private static boolean m_bMedToLLR;
   private static boolean m_bAppliesUsageRules;

   private final static int AR_MAX_CANCEL_REASONS = 40;
   private final static int AR_MAX_PASS_REASONS = 40;
   private final static String FAILED_TO_PARSE_RLS = "Failed to parse RLS value from central";
   private final static String ONLY_N_ALLOWED = "setReasons: Only %d reasons allowed in list.";
   private final static List<Reason> m_CancelReasons = new ArrayList<>(AR_MAX_CANCEL_REASONS);
   private final static List<Reason> m_PassReasons = new ArrayList<>(AR_MAX_PASS_REASONS);

   private NRSystemConfigInfo()
   {
      // Not instantiated; all state is static.
   }

   /**
    * Reasons for canceling article requests.
    * @return List of cancel reasons, or null if none are set
    */
   protected static List<Reason> getCancelReasons()
   {
      return m_CancelReasons.isEmpty() ? null : m_CancelReasons;
   }

   /**
    * Reasons for passing on article requests.
    * @return List of pass reasons, or null if none are set
    */
   protected static List<Reason> getPassReasons()
   {
      return m_PassReasons.isEmpty() ? null : m_PassReasons;
   }

   public static  String getArielCaption()
   {
      return m_sArielCaption == null ? "" : m_sArielCaption;
   }
   
   public static  String getCentralServerName()
   {
      return m_sCentServerName == null || m_sCentServerName.isEmpty() ?
             optionscache.getInstance().getValue(OptionKey.NR_CENTRAL)
            : m_sCentServerName;
   }
   
   public static  String getOdysseyCaption()
   {
      return m_sOdysseyCaption == null ? "" : m_sOdysseyCaption;
   }
   
   public static  String getPageSlipHeader()
   {
      return m_sPageSlipHeader == null ? "" : m_sPageSlipHeader;
   }
   
   public static List<String> getPagedCopyright()
   {
      if (m_vPagedCopyright == null)
      {
         m_vPagedCopyright = MilNRProtocol.getPagedCopyrightRequest();
      }
      return m_vPagedCopyright;
   }

   public static String getCentArielPatronName()
   {
      return m_sCentArielPatronName == null ? "" : m_sCentArielPatronName;
   }
   
   public static String getCentArielIPAddress()
   {
      return m_sCentArielIPAddress == null ? "" : m_sCentArielIPAddress;
   }
   
   public static  int getRelease()
   {
      if (m_nRls == -1)
      {
         try
         {
            m_nRls = Integer.parseInt(m_sRls);
         }
         catch (NumberFormatException e)
         {
            iiilog.sysprint(FAILED_TO_PARSE_RLS);
            m_nRls = 0;
         }
      }
      return m_nRls;
   }
   
   public static boolean getMedToLLR()
   {
      return m_bMedToLLR;
   }
   
   public static boolean getAppliesUsageRules()
   {
      return m_bAppliesUsageRules;
   }
   
   public static  void setArielCaption(String sCaption)
   {
      m_sArielCaption = sCaption;
   }
   
   public static  void setOdysseyCaption(String sCaption)
   {
      m_sOdysseyCaption = sCaption;
   }
   
   public static  void setPageSlipHeader(String sHeader)
   {
      m_sPageSlipHeader = sHeader;
   }

   public static void setCentArielIPAddress(String sIPAddress)
   {
      m_sCentArielIPAddress = sIPAddress;
   }
   
   public static void setCentArielPatronName(String sPname)
   {
      m_sCentArielPatronName = sPname;
   }
   
   public static void setCentralServerName(String sCentName)
   {
      m_sCentServerName = sCentName;
   }
   
   public static  void setRelease(String sRls)
   {
      m_sRls = sRls;
      m_nRls = -1;
   }
   
   public static void setMedToLLR(String sMedToLLR)
   {
      m_bMedToLLR = sMedToLLR == null ? false : Boolean.TRUE.toString().equals(sMedToLLR);
   }
   
   public static void setAppliesUsageRules(String sAppliesUsageRules)
   {
      m_bAppliesUsageRules = sAppliesUsageRules == null ? false : Boolean.TRUE.toString().equals(sAppliesUsageRules);
   }

   public static void setCancelReasons(List<String> sReasons)
   {
      setReasons(m_CancelReasons, sReasons, AR_MAX_CANCEL_REASONS);
   }

   public static void setPassReasons(List<String> sReasons)
   {
      setReasons(m_PassReasons, sReasons, AR_MAX_PASS_REASONS);
   }

   private static void setReasons(List<Reason> Reasons, List<String> sReasons, int nMaxReasons)
   {
      if (sReasons != null)
      {
         Reasons.clear();
         for (String s : sReasons)
         {
            Reasons.add(new Reason(s));
            if (Reasons.size() == nMaxReasons)
            {
               iiilog.sysprint(String.format(ONLY_N_ALLOWED, nMaxReasons));
               break;
            }
         }

         if (Reasons.size() > 1) Collections.sort(Reasons);
      }
   }

   private enum REASON_INDEX
   {
      ID_POS("Non-numeric Reason ID %s"),
      ORDER_POS("Non-numeric menu order: %s"),
      TEXT_POS("");

      private final String m_sErrorMsgFormat;

      REASON_INDEX(String sFormat)
      {
         m_sErrorMsgFormat = sFormat;
      }

      protected final String getData(String[] sAry)
      {
         return sAry[this.ordinal()];
      }

      protected final int getIntData(String[] sAry)
      {
         int nData = 0;
         try
         {
            nData = Integer.parseInt(getData(sAry));
         }
         catch (NumberFormatException e)
         {
            iiilog.sysprint(this.errorMsg(sAry));
         }

         return nData;
      }

      private final String errorMsg(String[] sAry)
      {
         return String.format(m_sErrorMsgFormat, getData(sAry));
      }
   }

   public static class Reason implements Comparable<Reason>
   {
      private transient int m_nMenuOrder = Integer.MAX_VALUE;
      private transient int m_nReasonId;
      private final transient String m_sText;

      private static final String FAILED_TO_PARSE = "Reason: Failed to parse ";

      protected Reason(String s)
      {
         String[] sArray= s.split("\u0002", -1);
         if (sArray.length != REASON_INDEX.values().length)
         {
            iiilog.sysprint(FAILED_TO_PARSE + s);

            // Unparseable reasons sort to the top of the menu.
            m_nMenuOrder = -1;
            m_nReasonId = -1;
            m_sText = "";
         }
         else
         {
            m_nReasonId = REASON_INDEX.ID_POS.getIntData(sArray);
            m_nMenuOrder = REASON_INDEX.ORDER_POS.getIntData(sArray);
            m_sText = REASON_INDEX.TEXT_POS.getData(sArray);
         }

      }

      public int getReasonId()
      {
         return m_nReasonId;
      }

      public String getReasonText()
      {
         return m_sText;
      }

      @Override public int compareTo(Reason r)
      {
         return this.m_nMenuOrder - r.m_nMenuOrder;
      }
   }
}
