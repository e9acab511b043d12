/*
 * Holds the settings for making holdings and bibliographic records from e-loaded data: whether to
 * create each kind and which template to use, plus CASE template variants. A single instance is
 * built on the first getInstance; its constructor reads EO flags through EOFactory and, when ERM
 * is on, takes the login user's eload2bib settings from the user manager, otherwise it fills in
 * localized prompt defaults. The CASE coverage and auto-CASE flags, the affiliation and the
 * consortium flag are static, so they are shared and outlive clear, and the static hasCASECoverage
 * and hasAutoCASE recompute them on each call. clear drops the instance, so the next getInstance
 * reads every setting again.
 */
package com.taltalix;

import com.taltalix.iiiuser.IIIUser;
import com.taltalix.iiiuser.IIIUserEload2bib;

import java.util.StringTokenizer;

public class ELoadToBib
{
   public static final String VERSION = "$Id: ELoadToBib.java 161006 2012-01-06 22:14:33Z jsmith $ $Rev$ $Date$";

   private static final int ELOAD2BIB_CREATE_HOLDINGS_LINE = 0;
   private static final int ELOAD2BIB_HOLDINGS_TEMPLATE_LINE = 1;
   private static final int ELOAD2BIB_CREATE_BIB_LINE = 2;
   private static final int ELOAD2BIB_BIB_TEMPLATE_LINE = 3;
   private static final int ELOAD2BIB_CASE_HOLDINGS_TEMPLATE_LINE = 4;
   private static final int ELOAD2BIB_CASE_BIB_TEMPLATE_LINE = 5;
   private static final int ELOAD2BIB_TITLE_LINE = 6;
   private static final int ELOAD2BIB_ISSN_LINE = 7;

   /**
    * EO names passed to EOFactory when the flags are read.
    */
   private static String HAS_TEXTTOHOLD = "has_text2hold";
   private static String HAS_ERM = "has_erm";
   private static String HAS_CASE_COVERAGE = "has_case_coverage";
   private static String HAS_AUTOCASE = "has_autocase";
   private static String HAS_AUTOKB = "has_autokb";
   private static String HAS_ERMCONSORT = "has_ermconsort";

   /**
    * m_String must be declared before the constants below, because static initializers run in
    * textual order and they call it.
    */
   private static milstring m_String = milstring.getInstance();
   private static final String PROMPT_STRING = m_String.getString("Prompt");
   /**
    * The holdings and bib defaults are the same localized prompt text.
    */
   private static final String DEFAULT_TEMPLATE_HOLDINGS =
      m_String.getString("Prompt for template");
   private static final String DEFAULT_TEMPLATE_BIB =
      m_String.getString("Prompt for template");

   private static final String DEFAULT_TITLE = m_String.getString("TITLE");
   private static final String DEFAULT_ISSN = m_String.getString("ISSN");

   private boolean m_bHasTextToHold = false;
   private boolean m_bHasERM = false;
   /**
    * These static fields are shared and keep their values after clear; the constructor and the
    * static checks overwrite them.
    */
   private static boolean m_bHasERMConsort = false;
   private static boolean m_bHasCASECoverage = false;
   private static String m_sHasCASECoverageEOValue;
   private static String m_sHasAutoCASEEOValue;
   private static String m_sAffiliation;
   private static boolean m_bHasAutoCASE = false;
   private boolean m_bCreateHoldings = false;
   private boolean m_bCreateBib = false;
   private String m_sTemplateHoldings;
   private String m_sTemplateBib;
   private String m_sCASETemplateHoldings;
   private String m_sCASETemplateBib;
   private static ELoadToBib m_ELoadToBib;

   private ELoadToBib() throws ELoadToBibException
   {
      // getEO with type "b" returns only "true" or "false", so any setting other than false turns
      // a flag on.
      m_bHasTextToHold = !EOFactory.getEO(HAS_TEXTTOHOLD, "b", "false").equals("false");
      m_bHasERM = !EOFactory.getEO(HAS_ERM,"b", "false").equals("false");
      m_sHasCASECoverageEOValue = EOFactory.getEO(HAS_CASE_COVERAGE,"b", "false");
      m_bHasCASECoverage = !m_sHasCASECoverageEOValue.equals("false");
      m_bHasERMConsort = !EOFactory.getEO(HAS_ERMCONSORT, "b", "false").equals("false");
      // The auto-CASE EO is read as a raw string because it holds a list of affiliation=value
      // pairs that hasAutoCASE parses.
      m_sHasAutoCASEEOValue = EOFactory.getEOString(HAS_AUTOCASE,"");
      m_bHasAutoCASE = hasAutoCASE();
      // The server path can throw ELoadToBibException, which leaves the constructor and
      // getInstance, so no instance is stored and a later call tries again.
      if (m_bHasERM)
         getEloadToBibFromServer();
      else
         loadDefaults();
   }

   // Singleton access
   public static ELoadToBib getInstance() throws ELoadToBibException
   {
      // The instance is made lazily, and a failed construction leaves the field null.
      if (m_ELoadToBib == null)
         m_ELoadToBib = new ELoadToBib();

      return (m_ELoadToBib);
   }

   public static void clear()
   {
      // The next getInstance rebuilds the instance and reads the EO flags and user settings again.
      m_ELoadToBib = null;
   }

   // Accessors
   public boolean getCreateHoldings()
   {
      return (m_bCreateHoldings);
   }

   public boolean getCreateBib()
   {
      return (m_bCreateBib);
   }

   public String getTemplateHoldings()
   {
      return (m_sTemplateHoldings);
   }

   public String getCASETemplateHoldings()
   {
      return (m_sCASETemplateHoldings);
   }

   public String getCASETemplateBib()
   {
      return (m_sCASETemplateBib);
   }

   public void setCASETemplateHoldings(String sCASETemplateHoldings)
   {
      m_sCASETemplateHoldings = sCASETemplateHoldings;
   }

   public void setTemplateHoldings(String sTemplateHoldings)
   {
      m_sTemplateHoldings = sTemplateHoldings;
   }

   public String getTemplateBib()
   {
      return (m_sTemplateBib);
   }

   public void setTemplateBib(String sTemplateBib)
   {
      m_sTemplateBib = sTemplateBib;
   }

   public void setCASETemplateBib(String sCASETemplateBib)
   {
      m_sCASETemplateBib = sCASETemplateBib;
   }

   /**
    * Returns the text after the first '=', for example "a=b=c" gives "b=c"; with no '=', indexOf
    * gives -1, the index becomes 0 and the whole line comes back.
    */
   private String afterDelimiter(String line)
   {
      int index = line.indexOf("=");
      index += 1;
      return (line.substring(index));
   }

   public static boolean hasAutoKB()
   {
      return EOFactory.getEOBoolean(HAS_AUTOKB, false);
   }

   public static boolean hasCASECoverage()
   {
      boolean bHasCASECoverage = false;

      // The EO string is fetched again when it is unset or a single space.
      if (m_sHasCASECoverageEOValue == null ||
          m_sHasCASECoverageEOValue.equals(" "))
      {
         m_sHasCASECoverageEOValue = EOFactory.getEOString(HAS_CASE_COVERAGE,"");
      }

      // Any value other than "false" sets the shared flag; if the value is still null or a space,
      // false is returned and the flag keeps its old value.
      if (m_sHasCASECoverageEOValue != null &&
          !m_sHasCASECoverageEOValue.equals(" "))
      {
         m_bHasCASECoverage = !m_sHasCASECoverageEOValue.equals("false");
      }
      else
         return (bHasCASECoverage);

      return (m_bHasCASECoverage);
   }

   public static boolean hasAutoCASE()
   {
      boolean bHasAutoCASE = false;

      // The consortium flag and the affiliation are read again on every call, so a change in the
      // ERM database option is picked up.
      m_bHasERMConsort = !EOFactory.getEO(HAS_ERMCONSORT, "b", "false").equals("false");
      setAffiliation();
      if (m_sHasAutoCASEEOValue == null ||
          m_sHasAutoCASEEOValue.equals(" "))
      {
         m_sHasAutoCASEEOValue = EOFactory.getEOString(HAS_AUTOCASE,"");
      }

      if (m_sHasAutoCASEEOValue != null &&
          !m_sHasAutoCASEEOValue.equals(" "))
      {
         // The value has the form "affiliate=value" pairs split by ':', for example
         // "main=true:default=false"; with affiliation "default" this returns false.
         StringTokenizer st = new StringTokenizer(m_sHasAutoCASEEOValue, ":");
         // No tokens means the string is empty or made only of colons, so auto-CASE is off.
         if (st.countTokens() < 1)
            return (bHasAutoCASE);

         int i = 0;
         while (st.hasMoreTokens())
         {
            String nextToken =  st.nextToken();
            nextToken = nextToken.trim();
            StringTokenizer st2 = new StringTokenizer(nextToken, "=");
            // Tokens with no '=' are skipped, and the first affiliate that matches, ignoring case,
            // decides the result.
            if (st2.countTokens() >= 2)
            {
               String sNextAffiliate = st2.nextToken();
               if (m_sAffiliation.equalsIgnoreCase(sNextAffiliate))
               {
                  String sValue = st2.nextToken();
                  // Boolean.valueOf is true only for "true" in any letter case; any other value
                  // gives false.
                  bHasAutoCASE = (Boolean.valueOf(sValue)).booleanValue();
                  break;
               }
            }
            i++;
         }
      }
      else
         return (bHasAutoCASE);

      return (bHasAutoCASE);
   }

   private static void setAffiliation()
   {
      // Outside a consortium the affiliation is the literal "default", which matches a
      // "default=..." pair in the auto-CASE value.
      if (!m_bHasERMConsort)
      {
         m_sAffiliation  = "default";
         return;
      }
      loginOptions  managerOpts = optionscache.getInstance();
      m_sAffiliation = managerOpts.getValue(OptionKey.ERM_DB);
   }

   private void loadDefaults()
   {
      m_bCreateHoldings = false;
      m_sTemplateHoldings = DEFAULT_TEMPLATE_HOLDINGS;
      m_bCreateBib = false;
      m_sTemplateBib = DEFAULT_TEMPLATE_BIB;

      // The CASE templates are set only when CASE coverage is on; otherwise they stay null unless
      // a setter is called.
      if (m_bHasCASECoverage)
      {
         m_sCASETemplateHoldings = DEFAULT_TEMPLATE_HOLDINGS;
         m_sCASETemplateBib = DEFAULT_TEMPLATE_BIB;
      }
   }

   public boolean mayCreateRecords()
   {
      // Records may be created only when text-to-hold is enabled and at least one of holdings or
      // bib creation is on.
      return (m_bHasTextToHold && (getCreateHoldings() || getCreateBib()));
   }

   public void getEloadToBibFromServer() throws ELoadToBibException
   {
      AppContext appContext = AppContext.getAppContext();

      String username = appContext.getLogin();
      IIIUser loginUser = user.getIIIUserManager().getIIIUserNoOption(username);
      IIIUserEload2bib eload2bib = loginUser.getEload2bib();

      // A user with no eload2bib record, or with no create-holdings value, fails the whole lookup,
      // and no field below is changed.
      if (eload2bib == null || eload2bib.getIsCreateHoldings() == null)
         throw new ELoadToBibException(m_String.getString("Template is not set for the user " + loginUser.getName()));
      m_bCreateHoldings = eload2bib.getIsCreateHoldings();
      m_bCreateBib = eload2bib.getIsCreateBib();
      m_sTemplateHoldings = eload2bib.getTemplateHoldings();
      m_sTemplateBib = eload2bib.getTemplateBib();

      // CASE templates are copied from the user record only when CASE coverage is on, the same
      // rule loadDefaults follows.
      if (m_bHasCASECoverage)
      {
         m_sCASETemplateHoldings = eload2bib.getCaseTemplateHoldings();
         m_sCASETemplateBib = eload2bib.getCaseTemplateBib();
      }
   }

   /**
    * Being an inner, non-static class, each exception is tied to an ELoadToBib instance, so code
    * outside needs an instance to create one.
    */
   public class ELoadToBibException extends Exception
   {
      public ELoadToBibException(String msg)
      {
         super(msg);
      }
   }
}
