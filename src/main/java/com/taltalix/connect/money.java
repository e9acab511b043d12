package com.taltalix.connect;

import com.taltalix.common.text.MoneyFormat;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 
 * See Type 1 Connect record specification for details.
 */
public class money
  implements Serializable, Comparable
{
  
  /**
   * Whether the currency symbol is included when formatting with toString(moneyfmt).
   */
  private boolean outputSymbol = true;

  public void setOutputSymbol(boolean value)
  {
    this.outputSymbol = value;
  }
  /**
   * Returns the smallest amount a money is expected to hold.
   */
  public static long getMinimumAmount(){
	  return 0;
  }

  /*
   * Methods for converting string to and from BigDecimal.
   */

  public static BigDecimal toBigDecimal(String s) {
    return toBigDecimal(s, moneyfmt.getLocalFormat());
  }

  public static BigDecimal toBigDecimal(String s, moneyfmt fmt) {
    // This scales the internal long back to whole units. At precision 2, 2010 becomes 20.10.
    return new BigDecimal(toLong(s, fmt)).movePointLeft(fmt.getPrecision()); 
  }

  public static long toLong(String strAmount) 
  { 
	    return toLong(strAmount, moneyfmt.getLocalFormat());
  }

  public static long toLong(String strAmount, moneyfmt fmt)   
  {          
	try
    {
      // A plain integer string is taken as already scaled, so "2000" is 2000 internal units
      // ($20.00 at precision 2) and skips all format handling below.
      return Long.parseLong(strAmount);
    }
    catch(NumberFormatException ex)
    {

      long nVal = 0;
      int nDecIndex = -1;
      int nSepIndex;
      
      // This is reached only after parseLong has failed, which includes null. Both null and ""
      // yield 0.
      if (strAmount == null || strAmount.equals(""))
        return 0;

      // Check for negative sign.
      boolean negative = false;
      if (strAmount.charAt(0) == '-') {
        negative = true;
        strAmount = strAmount.substring(1);
      }
           
      // Remove currency symbol, if present
      if ((nDecIndex = strAmount.indexOf(fmt.getSymbol())) > -1)
      {
        // A symbol at the start is dropped. Found anywhere else, it and everything after it are
        // dropped, which handles a trailing symbol.
        if (nDecIndex == 0)
          strAmount =
            strAmount.substring(fmt.getSymbol().length());
        else strAmount = strAmount.substring(0, nDecIndex);
      }

      // Remove any number seperators
      while ((nSepIndex = strAmount.indexOf(fmt.getSeparator())) > 0)
      {
        // The loop stops when a separator sits at index 0, so a leading separator stays and the
        // final parse falls back to 0.
        strAmount = strAmount.substring(0, nSepIndex) +
          strAmount.substring(nSepIndex + 1);
      }

      // If there's no decimal separator, append it.
      if (strAmount.indexOf(fmt.getDecimal()) < 0 &&
	     fmt.getPrecision() > 0 )
		{
        strAmount += fmt.getDecimal();
	    }
      // remove decimal separator
      nDecIndex = strAmount.indexOf(fmt.getDecimal()) ;
      if ( nDecIndex > -1) {
		int nZeroes ;
		// nZeroes starts as the count of digits after the decimal and is padded up to the
		// precision. At precision 2, "$1,234.5" has become "1234.5" and now becomes "1234.50",
		// then 123450.
		for( nZeroes = strAmount.length() - nDecIndex - 1;
           nZeroes < fmt.getPrecision(); nZeroes++)
		{
		  strAmount += '0';
		}
        // Truncate extra digits
        if (nZeroes > fmt.getPrecision())
        {
          int len = strAmount.length();
          strAmount = strAmount.substring(0, len - nZeroes +
            fmt.getPrecision());
        }
        strAmount = strAmount.substring(0, nDecIndex) +
          strAmount.substring(nDecIndex+1);
      }

      try
      {
        // Anything still not a plain integer, such as letters or a second decimal, yields 0 rather
        // than an exception.
        nVal = Long.parseLong(strAmount);
      }
      catch(NumberFormatException n)
      {
        nVal = 0;
      }

      return negative ?  -nVal : nVal;
    }
  }  /**
   * Parse and set precision for the input value for example,if the input value is "20.00"
   * then set precision 2 for the string "20.00",the result is 20.00.
   * 
   * @param strAmount The amount to parse
   * @param fmt The format whose symbol, separators and precision are applied
   * @return The amount with the format's precision and '.' as decimal point
   */
  public static String parseAndSetPrecision(String strAmount, moneyfmt fmt)
  {
      
   try
   {
          
      // The rules are the same as in toLong, but the result stays text with '.' as the decimal
      // point and keeps leading zeros. A plain integer string is returned as is, without a decimal
      // point, so "2000" stays "2000".
      Long.parseLong(strAmount);
      return strAmount;
   } 
     
   catch(NumberFormatException ex)
      {
        
          int decIndex=-1;
          int sepIndex;
          // Check for negative sign.
          boolean negative = false;
          // Unlike toLong, there is no null or empty check here, so null or "" throws from this
          // line.
          if (strAmount.charAt(0) == '-') {
           negative = true;
           strAmount = strAmount.substring(1);
         }
          // Remove currency symbol, if present
          if ((decIndex =strAmount.indexOf(fmt.getSymbol())) > -1)
          {
              if (decIndex == 0){
                   strAmount =
                  strAmount.substring(fmt.getSymbol().length());
              }else {
                   strAmount=strAmount.substring(0,decIndex);
              }
            
          }
          // Remove any number seperators
          while ((sepIndex = strAmount.indexOf(fmt.getSeparator())) > 0)
          {
              strAmount =strAmount.substring(0, sepIndex)+
                         strAmount.substring(sepIndex + 1);
          }

          // If there's no decimal separator, append it.
          if (strAmount.indexOf(fmt.getDecimal()) < 0 &&
               fmt.getPrecision() > 0 )
          {
              strAmount =strAmount+fmt.getDecimal();
          }
          // replace decimal separator with '.'
          decIndex =strAmount.indexOf(fmt.getDecimal()) ;
          if( decIndex > -1) 
          {
             int nZeroes ;
             for( nZeroes = strAmount.length() - decIndex - 1; nZeroes < fmt.getPrecision(); nZeroes++)
            {
              strAmount += '0';
            }
        // Truncate extra digits
            if (nZeroes > fmt.getPrecision())
            {
              int len=strAmount.length();
              strAmount=strAmount.substring(0,len-nZeroes+fmt.getPrecision());
            }
             // Only the first occurrence of the format's decimal character is replaced by '.'.
             strAmount=strAmount.substring(0, decIndex)+ '.'+
             strAmount.substring(decIndex+1);
          }

          if(negative){
               strAmount = '-'+strAmount.substring(0);
          }
          return strAmount.toString();
      }
  }  
  
  /**
    * Contains the actual value for money. Internally, all money is stored as a long, scaled by a factor described
    * by moneyfmt. For example, 20.10 CAD is represented as long 2010 along with a fmt which factors money to the
    * second decimal place.
    */
  private long m_lAmount;

  /**
    * Create a new instance of <CODE>money</CODE>, and set the internal long to zero.
    *
    */
  public money()
  {
    this(0);
  }

  /**
    * Create a new instance of <CODE>money</CODE> based on the value of
    * argument.
    *
    */
  public money(money n)
  {
    this(n.valueOf());
  }

  /**
   * Create a money object from a string. A plain integer string is
   * applied directly to the internal long representation; any other
   * string is parsed with the local moneyfmt.
   *  <BR>For example: new money("2000") and new money("20.00") both
   * hold $20.00 with the default moneyfmt.
   *
   * @param strAmount The String to be applied to numeric value
   * @see #toLong(String)
   */
  public money(String strAmount)
  {
    try
    {
      // This follows the same rule as toLong: a plain integer string is stored as internal units.
      long lVal = Long.parseLong(strAmount);
      m_lAmount = lVal;
    }
    catch(NumberFormatException ex)
    {
      m_lAmount = toLong(strAmount);
    }
  }

  /**
    * Create a new instance of <CODE>money</CODE> based on the value
    * of <CODE>nval</CODE>.
    *
    * @param nVal  A long value representing the amount of money (internal representation)
    */
  public money(long nVal)
  {
    m_lAmount = nVal;
  }

  /**
    * Create a new instance of <CODE>money</CODE> based on the <CODE>BigDecimal</CODE> <CODE>nVal</CODE>,
    * scaled by the precision of the local moneyfmt.
    * @param nVal The amount in whole currency units
    */
  public money(BigDecimal nVal)
  {
    // longValue discards fraction digits beyond the precision, so at precision 2, 20.105 becomes
    // 2010.
    m_lAmount = nVal.movePointRight(moneyfmt.getLocalFormat().getPrecision()).longValue();
  }



  /**
    * Turn the money into long primitive
    *
    * @return The internal long value for the money
    */
  public long valueOf()
  {
    return m_lAmount;
	}

  /**
    * Parse a string argument
    * and store that value into the internal long, m_lAmount.
    *
    * @param strAmount String representation of amount of money, using the local moneyfmt
    *@see moneyfmt#getLocalFormat
    */
  public void setValue(String strAmount)
  {
    setValue(strAmount, moneyfmt.getLocalFormat());
  }

  /**
    * Get a string representation of the money. The returned value is
    * formatted according to the local moneyfmt.
    *
    * @return A string representing the contained money
    * @see moneyfmt#getLocalFormat
    */
  public String toString()
  {
    return toString(moneyfmt.getLocalFormat());
	}

  /**
    * See toString() for details.
    *
    * @param fmt A moneyfmt object which controls the formatting of the output
    * @return A string representing the contained money value, formated using fmt
    */
  public String toString(moneyfmt fmt)
  {

    String strMoney = Long.toString(Math.abs(m_lAmount));
    int nSeparatorIndex;

    if (fmt.getPrecision() > 0)
    {
      // This pads to at least precision+1 digits so a whole-unit digit always exists. At precision
      // 2, 5 becomes "005", then "0.05".
      if (strMoney.length() < fmt.getPrecision() + 1)
			{
        int len = fmt.getPrecision() + 1 - strMoney.length();
        for (int i = 0; i < len; i++)
          strMoney = "0" + strMoney;
			}

      int length = strMoney.length();
      StringBuffer sb = new StringBuffer(strMoney);
      sb.insert(length - fmt.getPrecision(),fmt.getDecimal());
      strMoney = sb.toString();
		}
    // The first separator goes before the third whole-unit digit, which is precision+1+3
    // characters from the end. Each insert lengthens the string by one, so the offset grows by 4.
    // At precision 2, 123456789 gives "1,234,567.89".
    nSeparatorIndex = fmt.getPrecision() > 0 ? fmt.getPrecision()+1+3 : 3;

    int nStartIndex = 0;
    while (strMoney.length()-nSeparatorIndex > 0)
    {
      StringBuffer sb = new StringBuffer(strMoney);
			sb.insert(strMoney.length()-nSeparatorIndex,fmt.getSeparator());
      strMoney = sb.toString();
      nSeparatorIndex += 4;
		}

    // The field set by setOutputSymbol applies here and through toString(). The two-argument
    // overloads ignore it.
    if(outputSymbol)
    {
      if(fmt.prependSymbol())
      {
        strMoney = fmt.getSymbol()+strMoney;
      }
      else
      {
        strMoney = strMoney+fmt.getSymbol();
      }
    }

    // The sign is added last, so it precedes a leading symbol, as in "-$1.00".
    if (m_lAmount < 0) strMoney = "-" + strMoney;
    return strMoney;
	}

  /**
    * See toString(fmt) for details.
    *
    * @param fmt The moneyfmt object to use determine format
    * @param outputSymbol boolean that overrides outputSymbol set by setOutputSymbol
    * @return The string version of the money formatted with fmt.
    *@see setOutputSymbol(boolean)
    */
  public String toString(moneyfmt fmt, boolean outputSymbol)
  {
    // The parameter outputSymbol shadows the field, so setOutputSymbol has no effect on this
    // overload.
    String strMoney = Long.toString(Math.abs(m_lAmount));
    int nSeparatorIndex;

    if (fmt.getPrecision() > 0)
    {
      if (strMoney.length() < fmt.getPrecision() + 1)
      {
        int len = fmt.getPrecision() + 1 - strMoney.length();
        for (int i = 0; i < len; i++) {
          strMoney = "0" + strMoney;
        }
      }

      int length = strMoney.length();
      StringBuffer sb = new StringBuffer(strMoney);
      sb.insert(length - fmt.getPrecision(),fmt.getDecimal());
      strMoney = sb.toString();
    }
    nSeparatorIndex = fmt.getPrecision() > 0 ? fmt.getPrecision()+1+3 : 3;

    int nStartIndex = 0;
    while (strMoney.length()-nSeparatorIndex > 0)
    {
      StringBuffer sb = new StringBuffer(strMoney);
      sb.insert(strMoney.length()-nSeparatorIndex,fmt.getSeparator());
      strMoney = sb.toString();
      nSeparatorIndex += 4;
    }

    if(outputSymbol)
    {
      if(fmt.prependSymbol())
      {
        strMoney = fmt.getSymbol()+strMoney;
      }
      else
      {
        strMoney = strMoney+fmt.getSymbol();
      }
    }

    if (m_lAmount < 0) strMoney = "-" + strMoney;
    return strMoney;
  }

  // Forcur field amount: only the digits and the decimal separator are kept.

  public String toForcurFldAmtString(moneyfmt fmt) {
   // e.g. "$23,456.78" becomes "23456.78"
   String tmpNewAmtStr=toString(fmt);
	 char newamt[] = new char[tmpNewAmtStr.length()];

   int j=0;
   // Only digits and the decimal character are kept, so separators, the symbol and the minus sign
   // are all dropped. "-$1,234.56" gives "1234.56".
   for(int i=0,leng = tmpNewAmtStr.length();i<leng;i++)   { 
    if (Character.isDigit(tmpNewAmtStr.charAt(i)) || (fmt.getDecimal() == tmpNewAmtStr.charAt(i))) { 
                 	newamt[j] = tmpNewAmtStr.charAt(i);
                 	j++;
                }
  }
   tmpNewAmtStr = String.valueOf(newamt, 0, j);
   return tmpNewAmtStr;
 }
 
 
  /**
    * See toString(fmt) for details.
    *
    * @param fmt The MoneyFormat object to use determine format
    * @param outputSymbol boolean that overrides outputSymbol set by setOutputSymbol
    * @return The string version of the money formatted with fmt.
    *@see setOutputSymbol(boolean)
    */
  public String toString(MoneyFormat fmt, boolean outputSymbol)
  {
    String strMoney = Long.toString(Math.abs(m_lAmount));
    int nSeparatorIndex;

    if (fmt.getPrecision() > 0)
    {
      if (strMoney.length() < fmt.getPrecision() + 1)
      {
        int len = fmt.getPrecision() + 1 - strMoney.length();
        for (int i = 0; i < len; i++)
          strMoney = "0" + strMoney;
      }

      int length = strMoney.length();
      StringBuffer sb = new StringBuffer(strMoney);
      sb.insert(length - fmt.getPrecision(),fmt.getDecimalSeparator());
      strMoney = sb.toString();
    }
    nSeparatorIndex = fmt.getPrecision() > 0 ? fmt.getPrecision()+1+3 : 3;

    int nStartIndex = 0;
    while (strMoney.length()-nSeparatorIndex > 0)
    {
      StringBuffer sb = new StringBuffer(strMoney);
      sb.insert(strMoney.length()-nSeparatorIndex,fmt.getGroupingSeparator());
      strMoney = sb.toString();
      nSeparatorIndex += 4;
    }

    if(outputSymbol)
    {
      if(fmt.isPrependSymbol())
      {
        strMoney = fmt.getCurrencySymbol()+strMoney;
      }
      else
      {
        strMoney = strMoney+fmt.getCurrencySymbol();
      }
    }

    if (m_lAmount < 0) strMoney = "-" + strMoney;
    return strMoney;
  }



  /**
    * Get a string representation of the money, stripped of any
    * decimal separater, group separator or any symbol characters.
    *
    * <H2>Dangerous Foot Gun!</H2>
    * This method is generally to be avoided as there is little
    * reason to return a purely numerical unformatted value. When the long value
    * is required, the standard programming conventions should be used.
    *
    * @return A unformatted numeric string representing the contained money.
    */
  public String toUnformattedString()
  {
    return String.valueOf(m_lAmount);
	}

  public String toContentString(MoneyFormat format)
  {
    StringBuffer buf = new StringBuffer();
    buf.append(m_lAmount);
		int precision = format.getPrecision();
    if(precision > 0)
    {
      // There is no grouping separator and no symbol. Leading zeros make the length at least
      // precision+1, so with a '.' separator 5 gives "0.05" and 12345 gives "123.45".
      int sign = (buf.charAt(0) == '-') ? 1 : 0;
      int len = precision + 1 - buf.length() + sign;
      // logical semantics:
      // if precision is 2, insert leading 0's for patterns like "12", "1", "".
      for (int i = len; i > 0; --i)
      {
        buf.insert(sign, '0');
			}
			// To insert this decimal separator, current buffer length must be
			// more than precision. Length may be less than precision, if
			// there are fewer digits after the decimal place required by the
			//formatting pattern.
      buf.insert(buf.length() - precision, format.getDecimalSeparator());
		}
		return buf.toString();
	}

  /**
    * Add long amount to money.

    * Adjust internal value by amount in nVal
    *
    * @param nVal  long representing amount (long must have same base as contained internal value
    * @return Reference to this objects
    */
  public money add(long nVal)
  {
    m_lAmount += nVal;
    return this;
	}

  /**
    * Add amount of money, n, to this money
    *
    * @param n  The money
    * @return Reference to this objects
    */
  public money add(money n)
  {

    // A null argument leaves the amount unchanged.
    if (n != null)
    {
    m_lAmount += n.valueOf();
    }

    return this;
	}

  public money add(String strAmount)
  {
    return add(strAmount, moneyfmt.getLocalFormat());
	}

  private money add(String strAmount, moneyfmt fmt)
  {
    // toLong treats a plain integer string as internal units. At precision 2, add("100") adds
    // $1.00 while add("100.00") adds $100.00.
    m_lAmount += toLong(strAmount, fmt);
    return this;
	}

  public money subtract(long nVal)
  {
    m_lAmount -= nVal;
    return this;
	}

  public money subtract(money n)
  {

    if (n != null)
    {
    m_lAmount -= n.valueOf();
    }
    return this;
	}

  public money subtract(String strAmount)
  {
    return subtract(strAmount, moneyfmt.getLocalFormat());
	}

  private money subtract(String strAmount, moneyfmt fmt)
  {
    m_lAmount -= toLong(strAmount, fmt);
    return this;
	}

  public money divide(int nVal)
  {
    // Zero or negative divisors leave the amount unchanged. Integer division drops the remainder,
    // so 7 divided by 2 leaves 3.
    if (nVal > 0)
    {
    m_lAmount /= nVal;
    }
    return this;
	}

  public money multiply(double obVal)
  {
    // Math.round rounds the product half up, so 1000 * 0.0015 = 1.5 becomes 2.
    m_lAmount = Math.round(m_lAmount * obVal);
    return this;
  }

  public money multiply(double obVal, int nLocalPrecision,
    int nAltPrecision)
  {
    int nAltMultiplier = 1;
    int nDiff;
    if (nLocalPrecision > nAltPrecision)
      nDiff = nLocalPrecision - nAltPrecision;
    else nDiff = nAltPrecision - nLocalPrecision;
    // The factor is rescaled by ten to the power of the precision difference. With local precision
    // 2 and alternate precision 0, a factor of 1.5 becomes 150, so 1000 becomes 150000. With the
    // precisions swapped it becomes 0.015, giving 15.
    if (nDiff > 0)
    {
      for (int i = 0; i < nDiff; i++)
        nAltMultiplier *= 10;

      if (nLocalPrecision > nAltPrecision)
        obVal *= nAltMultiplier;
      else obVal /= nAltMultiplier;
    }
    m_lAmount = Math.round(m_lAmount * obVal);
    return this;
  }

  /**
    * Sets the value for this money to nVal
    *
    * @param nVal  Value for this money
    */
  public void setValue(long nVal)
  {
    m_lAmount = nVal;
	}

	/**
    * Sets the value for this money to the money in o.
    *
    * @param o  Money used to set the money value for this objects
    */
  public void setValue(money o)
  {

    // A null argument leaves the amount unchanged.
    if (o != null)
    {
    m_lAmount = o.valueOf();
    }

	}

  public void setValue(String strAmount, moneyfmt fmt)
  {
    m_lAmount = toLong(strAmount, fmt);
	}

  public int compareTo(money n)
  {
    return Long.compare(m_lAmount, n.valueOf());
	}

  public int compareTo(Object oVal)
  {
    // Null and non-money objects give -1, so equals returns false for them.
    if (oVal == null)
      return -1;

    if (oVal instanceof money)
      return compareTo((money)oVal);
    else
      return -1;
	}

  public boolean equals(Object o)
  {
    // Equality depends only on the internal amount, not on any format.
    return compareTo(o) == 0;
	}

  public int hashCode()
  {
    return (int)(m_lAmount ^ (m_lAmount >>> 32));
  }

  /**
    * This class does not hold any resources. This is just a courtesy method
    * to support the GC contract (the one that isn't enforced with a finalizer)
    */
  public void prepareForGc()
  {
  }

  /**
    * Test main
    */
  public static void main(String[] args)
  {
    money m=null;
    m=new money("100000000");
    System.out.println("m1 = "+m.toString());
    m=new money("100000");
    System.out.println("m1 = "+m.toString());
    m=new money("1000");
    System.out.println("m1 = "+m.toString());
    m=new money("123456789012");
    System.out.println("m1 = "+m.toString());


  }
} // End class money
