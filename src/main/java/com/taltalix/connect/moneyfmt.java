package com.taltalix.connect;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
  * Provides a representation of the the moneyfmt field
  * as described in the Type 1 Connect specification.
  * <br>
  * The <CODE>moneyfmt</CODE> class bundles up the separator,
  * decimal, precision, and symbol characters allowed for Type 1 moneyfmt fields.
  * <BR>
  * Note that the <CODE>moneyfmt</code> object is not a property
  * of the <CODE>money</CODE> object it is used to format. The
  * <CODE>moneyfmt</CODE> objects are a sort of formatting utility
  * that can be used with any <CODE>money</CODE> object.
  */
public class moneyfmt implements Cloneable, Serializable
{
   /**
    * The entries are indexed by precision: entry n is 10 to the power n, for precisions 0 through
    * 9.
    */
   public final static int[] DIVISORS = {1,10,100,1000,10000,100000,1000000,10000000,100000000,1000000000};
   private static final String DEFAULT_CURRENCY_SYMBOL = "$";
   private static final char DEFAULT_DECIMAL = '.';
   private static final char DEFAULT_SEPARATOR = ',';
   private static final int DEFAULT_PRECISION = 2;
   private static final int DEFAULT_MULTIPLIER = 100;

   private static moneyfmt m_DefaultFormat = null;

   private String m_sSymbol;
   private char m_cDecimal;
   private char m_cSeparator;
   private int m_nPrecision;
   private int m_nMultiplier;
   private boolean m_bPrependSymbol = true;

   private long m_lMaxAmount = -1;

   /**
      * Creates a moneyfmt from a map of field values
      * ("symbol", "code", "decimal", "separator", "precision", "divisor", "prepend_symbol").
      *
      * @param map  The field values
      * @see moneyfmt#moneyfmt(String)
      */
   private moneyfmt(Map map)
   {
      initialize(map);
   }

  /**
    * Create a moneyft object using the specification from MONEYFMT bib field.
    * <BR>
    *  An optional leading 'R' places the symbol after the amount. The characters
    *  that follow must be expressed in the sequence <UL>
    *  <LI>number separator</LI>
    *  <LI>decimal separator</LI>
    *  <LI>numbers to right of decimal</LI>
    *  <LI>local currency character</LI>
    *  </UL>
    * <BR>
    * See the allowed special characters in any copy of the Type 1 Connect bib spec.
    *
    * @param strFormat   A String containing the character codes as described in the Type 1 Connect bib spec
    */
   public moneyfmt(String strFormat)
   {
      Map map = new HashMap();

      StringBuffer fmtBuf = new StringBuffer(strFormat);

      // At least three characters must follow an optional 'R', and an empty string throws here.
      // "R,.2$" gives separator ',', decimal '.', precision 2, and the symbol "$" after the
      // amount.
      if(fmtBuf.charAt(0) == 'R')
      {
         map.put("prepend_symbol","false");
         fmtBuf.deleteCharAt(0);
         strFormat = fmtBuf.toString();
      }

      Character sepChar =
         new Character(strFormat.charAt(0));
      map.put("separator",sepChar.toString());

      Character decChar =
         new Character(strFormat.charAt(1));
      map.put("decimal",decChar.toString());

      Character precisionChar =
         new Character(strFormat.charAt(2));
      // Precision is a single character parsed later by Integer.parseInt, so it must be a digit
      // from 0 to 9 or construction throws NumberFormatException.
      map.put("precision",precisionChar.toString());

      // An empty remainder leaves the symbol empty, which initialize turns into "$".
      map.put("symbol",strFormat.substring(3));

      initialize(map);
   }

  /**
   * Each call replaces the cached local format, which changes every money method that relies on
   * getLocalFormat().
   */
  public static synchronized moneyfmt getLocalFormat(String strLocalFormat)
  {
    m_DefaultFormat = new moneyfmt(strLocalFormat);

    return m_DefaultFormat;
  }

  /**
    * getLocalFormat retrieves and returns the locally-scoped moneyfmt object.
    * <BR>
    *  The cached format is returned if present. Otherwise the format is taken from the
    *  registered application context, or, when there is none, created from the MONEYFMT
    *  environment variable (",.2$" if it is not set).
    *
    * @return The locally-scoped moneyfmt object.
    */
  public static synchronized moneyfmt getLocalFormat()
  {
    // The environment fallback is cached through getLocalFormat(String). A context result is
    // cached exactly as returned.
    if (m_DefaultFormat == null)
    {
      ApplicationContext applicationContext = ApplicationContext.Registry.lookup();
      if (null == applicationContext)
      {
        String localMoneyFormatStr = System.getenv("MONEYFMT");
        if (null == localMoneyFormatStr) localMoneyFormatStr = ",.2$";
        return getLocalFormat(localMoneyFormatStr);
      }
      m_DefaultFormat = new moneyfmt(applicationContext.getLocalMoneyFormat().toString());
    }
    return m_DefaultFormat;
  }

   public static synchronized moneyfmt createLocalFormat(Map map)
   {
      m_DefaultFormat = getFormat(map);
      return m_DefaultFormat;
   }

  /**
    * Create a moneyfmt as specified by it's canonical character codes
    * in the Map.
    *
    * @param map The Map object whose keys and values will become moneyfmt
    *           character codes.
    */
   public static moneyfmt getFormat(Map map)
   {
      return new moneyfmt(map);
   }

   /**
     * Creates a money format from the format string and makes it the local format.
     * A symbol written as "uXXXX" (hexadecimal) is replaced by that character.
     */
    public static synchronized moneyfmt createAndGetMoneyFormat(String fmtStr)
    {
        StringBuffer moneyFmt = new StringBuffer(fmtStr);
        // Index 3 is the start of the symbol only when there is no leading 'R'. A string shorter
        // than four characters throws here.
        boolean isUnicode = ((moneyFmt.charAt(3) == 'u') | (moneyFmt.charAt(3) == 'U'));
        if (isUnicode) {
            // The four characters after 'u' are read as hexadecimal. Any failure, including a
            // too-short string, leaves the string unchanged. Characters after index 7 are kept.
            try {
                String hexNumAsAStr =  fmtStr.substring(4,8);
                int isoCode = Integer.parseInt(hexNumAsAStr,16);
                moneyFmt.replace(3,8,Character.toString((char)isoCode));
            }
            catch (Throwable t) {}
        }
        // This also replaces the cached local format.
        m_DefaultFormat = new moneyfmt(moneyFmt.toString());
        return m_DefaultFormat;
    }

   /**
      * Static method to create a copy of the local format with the given symbol.
      *
      * @param strCurr  The symbol for the new format
      * @return A moneyfmt object describing the currency format.
      */
   public static moneyfmt getFormat(String strCurr)
   {
         moneyfmt local = getLocalFormat();
         moneyfmt fmt = null;
         try
         {
            // The copy keeps every setting of the local format except the symbol. The local format
            // itself is not changed.
            fmt = (moneyfmt)local.clone();
            fmt.m_sSymbol = strCurr;
         }
         catch (CloneNotSupportedException e)
         {
            fmt = local;
         }
         return fmt;
   }

   private void initialize(Map map)
   {
      m_sSymbol = (String)map.get("symbol");

      // An empty or missing symbol becomes "" when a "code" entry is present, and "$" otherwise.
      if ((m_sSymbol == null) || m_sSymbol.length() == 0)
      {
         String s = (String)map.get("code");
            if ((s != null) && (s.length() > 0))
            {
               m_sSymbol = "";
            }
            else
            {
               m_sSymbol = DEFAULT_CURRENCY_SYMBOL;
            }
      }

      String s = (String)map.get("decimal");
      if ((s != null) && (s.length() != 0))
         m_cDecimal = s.charAt(0);
           else
              m_cDecimal = DEFAULT_DECIMAL;

         s = (String)map.get("separator");
         if ((s != null) && (s.length() != 0))
                 m_cSeparator = s.charAt(0);
         else m_cSeparator = DEFAULT_SEPARATOR;

         s = (String)map.get("precision");
         if ((s != null) && (s.length() != 0))
         {
                 m_nPrecision = Integer.parseInt(s);
         }
         else
         {
                 m_nPrecision = DEFAULT_PRECISION;
         }

         s = (String)map.get("divisor");
         if ((s != null) && (s.length() != 0))
         {
                 m_nMultiplier = Integer.parseInt(s);
         }
         else
         {
                 // Without a "divisor" entry, the precision must be 0 to 9 to index DIVISORS. With
                 // one, the multiplier is taken as given and need not match the precision.
                 m_nMultiplier = DIVISORS[m_nPrecision];
         }

         s = (String)map.get("prepend_symbol");
         // Only the exact value "false" places the symbol after the amount. Any other value, or no
         // entry, prepends it.
         m_bPrependSymbol = (s == null) || !(s.equals("false"));
   }

   /**
      * Returns the String representation of the currency symbol.
      *
      * @return A String representing the currency symbol to be used by this Monetary Format.
      */
   public String getSymbol() { return m_sSymbol; }

   /**
      * Returns the character that serves to separate whole units of currency from sub-units
      * in a money amount.
      *
      * @return The character representing the decimal delimiter for the current currency.
      */
   public char getDecimal() { return m_cDecimal; }

   /**
      * Returns the character that serves to separate groups of 3 digits to the left of the decimal delimiter.
      *
      * @return The character representing the grouping separator for the current currency.
      */
   public char getSeparator() { return m_cSeparator; }

   /**
      * Returns the number of digits displayed to the right of the decimal separator for this currency object.
      * For example, in Canadian Currency, there are 2 digits that follow the decimal separator: $23.43. The
      * would return 2 when called using the Canadian Format. This must then be scaled by powers of 10 when
      * converting numeric amounts from that currency to other (sub)currency denominations.
      *
      * @return The number of decimal places to display for a given currency.
      */
   public int getPrecision() { return m_nPrecision; }

   /**
      * Returns the number of sub-units in one whole unit of this currency, as given by the
      * "divisor" field, or 10 to the power of the precision otherwise (100 for cents).
      */
   public int getMultiplier() { return m_nMultiplier; }

   public boolean prependSymbol() { return m_bPrependSymbol; }

   public long getMaximumAmount()
   {
      if ( m_lMaxAmount > -1 ) return m_lMaxAmount;
      // There are 9 nines at precision above 0 (999999999, which is 9,999,999.99 at precision 2)
      // and 10 otherwise. The value is cached, and -1 means it is not yet computed.
      int nTenPower = getPrecision() > 0 ? 9 : 10;
      StringBuffer buf = new StringBuffer(nTenPower);
      for( int i = 0; i < nTenPower; ++i )
      {
         buf.append( '9' );
      }
      m_lMaxAmount = Long.parseLong(buf.toString());
      return m_lMaxAmount;
   }

   /**
      * Return the string representation of this formatting object.
      * The string is created by assembling each of the Type 1 Connect moneyfmt fields.
         * <ul>
             * <li> 'R' if the symbol is appended</li>
             * <li> Digit-Separator</li>
         * <li> Decimal separator</li>
         * <li> Decimal Precision</li>
         * <li> Currency Symbol</li>
         * </ul>
      * @return The String representation of this object.
      */
   public String toString()
   {
      StringBuffer buf = new StringBuffer();

      if(!m_bPrependSymbol)
         buf = buf.append('R');

      buf = buf.append(m_cSeparator);
         buf = buf.append(m_cDecimal);
         // Precision is written as a decimal number, so only strings from precisions 0 to 9 can be
         // read back by the string constructor.
         buf = buf.append(m_nPrecision);
         buf = buf.append(m_sSymbol);
         return buf.toString();
   }
}
