/*
 * Holds one FUND or FNDINACT record in memory: ids, codes, percentages, the linked external fund
 * number, three free-text user codes and three language-keyed text maps (names, note1 and note2).
 * The two constructors without maps assign every scalar field directly. The map-taking
 * constructors chain to one of them and then hand each map to its setter, which copies the entries
 * into a map this object owns. Lookups by IIILanguage use the language's code string as the key,
 * the same key the single-entry setters store under.
 */
package com.taltalix.fund;

import com.taltalix.translation.IIILanguage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple implementation of the {@link Fund} container.
 */
public class FundStub implements Fund, Serializable
{

   /**
    * This is the full form: it chains to the ten-argument constructor, which keeps the id, and
    * then copies the three maps.
    */
   public FundStub(Long id, int code_num, int acct_unit, String code,
                   int disc_pcnt, int warning_pcnt, int ext_fund_num,
                   String uc1, String uc2, String uc3,
                   Map<String, String> names, Map<String, String> note1s,
                   Map<String, String> note2s)
   {
      this(id, code_num, acct_unit, code, disc_pcnt, warning_pcnt,
           ext_fund_num, uc1, uc2, uc3);
      setNames(names);
      setNote1s(note1s);
      setNote2s(note2s);
   }

   /**
    * Same as the full form, but it chains to the nine-argument constructor, so the id stays null
    * until setId is called.
    */
   public FundStub(int code_num, int acct_unit, String code, int disc_pcnt,
                   int warning_pcnt, int ext_fund_num, String uc1,
                   String uc2, String uc3, Map<String, String> names,
                   Map<String, String> note1s, Map<String, String> note2s)
   {
      this(code_num, acct_unit, code, disc_pcnt, warning_pcnt, ext_fund_num,
           uc1, uc2, uc3);
      setNames(names);
      setNote1s(note1s);
      setNote2s(note2s);
   }

   /**
    * Omits the user codes: they are passed as null along with a null id, so getUserCode1 to
    * getUserCode3 return null until set.
    */
   public FundStub(int code_num, int acct_unit, String code, int disc_pcnt,
                   int warning_pcnt, int ext_fund_num,
                   Map<String, String> names, Map<String, String> note1s,
                   Map<String, String> note2s)
   {
      this(null, code_num, acct_unit, code, disc_pcnt, warning_pcnt,
           ext_fund_num, null, null, null);
      setNames(names);
      setNote1s(note1s);
      setNote2s(note2s);
   }

   public FundStub(Long id, int code_num, int acct_unit, String code,
                   int disc_pcnt, int warning_pcnt, int ext_fund_num,
                   String uc1, String uc2, String uc3)
   {
      m_id = id;
      m_codeNum = code_num;
      m_acctUnit = acct_unit;
      m_code = code;
      m_discountPercentage = disc_pcnt;
      m_warningPercentage = warning_pcnt;
      m_externalFundNum = ext_fund_num;
      m_userCode1 = uc1;
      m_userCode2 = uc2;
      m_userCode3 = uc3;
   }

   /**
    * Mirrors the id-taking constructor field for field except m_id, which keeps its null
    * initializer.
    */
   public FundStub(int code_num, int acct_unit, String code, int disc_pcnt,
                   int warning_pcnt, int ext_fund_num, String uc1,
                   String uc2, String uc3)
   {
      m_codeNum = code_num;
      m_acctUnit = acct_unit;
      m_code = code;
      m_discountPercentage = disc_pcnt;
      m_warningPercentage = warning_pcnt;
      m_externalFundNum = ext_fund_num;
      m_userCode1 = uc1;
      m_userCode2 = uc2;
      m_userCode3 = uc3;
   }

   @Override
   public Long getId()
   {
      return m_id;
   }

   @Override
   public void setId(Long id)
   {
      m_id = id;
   }

   @Override
   public int getCodeNum()
   {
      return m_codeNum;
   }

   @Override
   public int getAcctunit()
   {
      return m_acctUnit;
   }

   @Override
   public String getCode()
   {
      return m_code;
   }

   @Override
   public int getDiscountPercentage()
   {
      return m_discountPercentage;
   }

   @Override
   public int getExternalFundNum()
   {
      return m_externalFundNum;
   }

   @Override
   public String getUserCode1()
   {
      return m_userCode1;
   }

   @Override
   public void setUserCode1(String uc1)
   {
      m_userCode1 = uc1;
   }

   @Override
   public String getUserCode2()
   {
      return m_userCode2;
   }

   @Override
   public void setUserCode2(String uc2)
   {
      m_userCode2 = uc2;
   }

   @Override
   public String getUserCode3()
   {
      return m_userCode3;
   }

   @Override
   public void setUserCode3(String uc3)
   {
      m_userCode3 = uc3;
   }

   @Override
   public int getWarningPercentage()
   {
      return m_warningPercentage;
   }

   @Override
   public Map<String, String> getNames()
   {
      // Returns the stored map itself, not a copy, so changes made through it are seen by getName.
      return m_names;
   }

   @Override
   public String getName(IIILanguage lang)
   {
      if (lang == null)
         throw new IllegalArgumentException(
               "Invalid null IIILanguage parameter.");
      // The key is lang.getCode(). For example, after setName(lang, "Books") this returns "Books"
      // for the same language.
      return m_names.get(lang.getCode());
   }

   /**
    * A null argument clears the names. Otherwise the entries are merged into the existing map,
    * overwriting duplicate keys and keeping keys the argument lacks. The first non-null call
    * creates a HashMap sized to the argument.
    */
   public void setNames(Map<String, String> names)
   {
      if (names == null)
      {
         m_names = null;
         return;
      }
      if (m_names == null)
         m_names = new HashMap<String, String>(names.size());
      m_names.putAll(names);
   }

   public void setName(IIILanguage lang, String name)
   {
      if (lang == null)
         throw new IllegalArgumentException(
               "Invalid null IIILanguage parameter.");
      // Null or empty text is refused, so this setter never adds a blank entry. setNames does not
      // apply this check to the maps it copies.
      if (name == null || name.length() == 0)
         throw new IllegalArgumentException(
               "Invalid null / Empty name parameter.");
      if (m_names == null)
         m_names = new HashMap<String, String>(1);
      m_names.put(lang.getCode(), name);
   }

   @Override
   public Map<String, String> getNote1s()
   {
      return m_note1s;
   }

   @Override
   public String getNote1(IIILanguage lang)
   {
      if (lang == null)
         throw new IllegalArgumentException(
               "Invalid null IIILanguage parameter.");
      // Looks up the note1 map by lang.getCode(), the same way getName looks up names.
      return m_note1s.get(lang.getCode());
   }

   /**
    * Applies the same merge-or-clear rule as setNames to the note1 map.
    */
   public void setNote1s(Map<String, String> note1s)
   {
      if (note1s == null)
      {
         m_note1s = null;
         return;
      }
      if (m_note1s == null)
         m_note1s = new HashMap<String, String>(note1s.size());
      m_note1s.putAll(note1s);
   }

   public void setNote1(IIILanguage lang, String note1)
   {
      if (lang == null)
         throw new IllegalArgumentException(
               "Invalid null IIILanguage parameter.");
      // Applies the same checks and lazy single-entry map as setName.
      if (note1 == null || note1.length() == 0)
         throw new IllegalArgumentException(
               "Invalid null / Empty note1 parameter.");
      if (m_note1s == null)
         m_note1s = new HashMap<String, String>(1);
      m_note1s.put(lang.getCode(), note1);
   }

   @Override
   public Map<String, String> getNote2s()
   {
      return m_note2s;
   }

   @Override
   public String getNote2(IIILanguage lang)
   {
      if (lang == null)
         throw new IllegalArgumentException(
               "Invalid null IIILanguage parameter.");
      // Looks up the note2 map by lang.getCode(), the same way getName looks up names.
      return m_note2s.get(lang.getCode());
   }

   /**
    * Applies the same merge-or-clear rule as setNames to the note2 map.
    */
   public void setNote2s(Map<String, String> note2s)
   {
      if (note2s == null)
      {
         m_note2s = null;
         return;
      }
      if (m_note2s == null)
         m_note2s = new HashMap<String, String>(note2s.size());
      m_note2s.putAll(note2s);
   }

   public void setNote2(IIILanguage lang, String note2)
   {
      if (lang == null)
         throw new IllegalArgumentException(
               "Invalid null IIILanguage parameter.");
      // Applies the same checks and lazy single-entry map as setName.
      if (note2 == null || note2.length() == 0)
         throw new IllegalArgumentException(
               "Invalid null / Empty note2 parameter.");
      if (m_note2s == null)
         m_note2s = new HashMap<String, String>(1);
      m_note2s.put(lang.getCode(), note2);
   }

   private Long m_id = null;
   /**
    * Every constructor assigns these scalars, so the initializers matter only for m_id, which the
    * id-less base constructor leaves null, and for the three maps until their setters run.
    */
   private int m_codeNum = 0;
   private int m_acctUnit = -1;
   private String m_code = null;
   private int m_discountPercentage = 0;
   private int m_warningPercentage = 0;
   private int m_externalFundNum = 0;
   private String m_userCode1 = null;
   private String m_userCode2 = null;
   private String m_userCode3 = null;
   private Map<String, String> m_names = null;
   private Map<String, String> m_note1s = null;
   private Map<String, String> m_note2s = null;
}
