package com.taltalix;

import java.io.Serializable;

/**
    money value in local currency.
*/
public class money implements Serializable {
    private boolean outputSymbol = true;

    /**
     * The amount is held in minor units; with precision 2, 12345 means 123.45.
     */
    private long m_lAmount = 0;

    /**
        default constructor.
    */
    public money() { this(0L); }

    /**
        conversion constructor.
        @param amount  money value to be converted
    */
    public money(money amount) { this(amount.valueOf()); }

    /*
     * string constructor.
     * a string formatted as amount appears to user in specific localizations
     * @param amount  value in the form of a string, formatted as per user's preferences
     */

    public money (String amount) {
        long lVal;
        // A plain integer string is taken as minor units, so "1000" is 10.00 at precision 2;
        // anything else is parsed with the local format.
        try { lVal= Long.parseLong(amount);}
        catch (NumberFormatException e) {
            // straight conversion did not work, try something else.    
           m_lAmount = toLong(amount);
           return;
        }
        m_lAmount = lVal;
    }


    /**
        constructor for a long value.
        @param amount value to be converted
    */
    public money (long amount) {m_lAmount = amount;}

    /**
     * This flag only affects toString(moneyfmt); toString(MoneyFormatter, boolean) takes its own
     * flag.
     */
    public void setOutputSymbol(boolean b) { outputSymbol = b; }

    /**
     * @return the minimum amount users can enter.
     */
    public static long getMinimumAmount() { return 0; }


    /**
        convert a string to a long.
        @param amount string amount to convert to a long
        @return long formatted amount
    */
    public static long toLong(String amount) {
        return toLong(amount, moneyfmt.getLocalFormat());
    }

    /**
        convert a string to a long.
        @param amount string amount to convert to a long
        @param fmt format of amount string
        @return long formatted amount
    */
    public static long toLong(String amount, moneyfmt fmt) {
        try {
            // Bare integers are returned unscaled, while "12.00" and "$12" both become 1200 at
            // precision 2.
            return Long.parseLong(amount);
        } catch (NumberFormatException e) {
            // must be formatted correctly, try something else.
        }
        long lVal = 0;
        int nDecIndex = -1;
        // Null and empty strings give 0.
        if (amount == null || amount.equals("")) return 0;

        boolean isNegative = false;
        // check if its negative
        if (amount.charAt(0) == '-') {
            isNegative = true;
            amount = amount.substring(1);
        }
        // parse the amount to retrieve the amount in the right format.
        // check for symbol
        if ((nDecIndex = amount.indexOf(fmt.getSymbol())) > -1)
            amount = (nDecIndex == 0) ? amount.substring(fmt.getSymbol().length()) : amount.substring(0, nDecIndex);
        // remove the seperator
        int nSepIndex;
        do {
            nSepIndex = amount.indexOf(fmt.getSeparator());
            // A separator at index 0 is not removed and ends the loop.
            if (nSepIndex > 0)
                amount = amount.substring(0, nSepIndex) + amount.substring(nSepIndex + 1);
        } while (nSepIndex > 0);

        // A decimal point is appended when there is none, so whole units are scaled: "12" becomes
        // "12." and then 1200.
        if ((amount.indexOf(fmt.getDecimal()) < 0) && (fmt.getPrecision() > 0)) {
            // add fractional part
            amount += fmt.getDecimal();
        }
        // check for fractional part
        nDecIndex = amount.indexOf(fmt.getDecimal());
        if (nDecIndex > -1) {
            int nZeroes = (amount.length() - nDecIndex - 1);
            // pad with zeroes
            for (; nZeroes < fmt.getPrecision(); nZeroes++)
                amount += "0";
            // if more number ignore
            if (nZeroes > fmt.getPrecision()) {
                int len = amount.length();
                amount = amount.substring(0, len - (nZeroes - fmt.getPrecision()));
            }
            // remove decimal
            amount = amount.substring(0, nDecIndex) + amount.substring(nDecIndex + 1);
        }
        try {
            lVal = Long.parseLong(amount);
        } catch (NumberFormatException n) {
            // An unparseable remainder gives 0 rather than an exception.
            lVal = 0;
        }

        return isNegative ? -lVal : lVal;
    }

    public String toString() {
        return toString(moneyfmt.getLocalFormat());
    }

    /**
        convert to a string formatted as per user preferences.
        @return string version of amount
    */
    public String toString(moneyfmt fmt) {
        // The text is built from the magnitude, and the minus sign goes outside the symbol: -12345
        // becomes "-$123.45".
        String amount = Long.toString(Math.abs(m_lAmount));
        if (fmt.getPrecision() > 0) {
            // Padding leaves at least one digit before the decimal: 5 becomes "005", then "0.05".
            if (amount.length() < fmt.getPrecision() + 1) {
                // pad with 0's
                int len = fmt.getPrecision() + 1 - amount.length();
                for (int i = 0; i < len; i++)
                    amount = new StringBuffer().append("0").append(amount).toString();
            }
            // insert the decimal
            int length = amount.length();
            StringBuffer sb = new StringBuffer(amount);
            sb.insert(length - fmt.getPrecision(), fmt.getDecimal()); //insert at precision position
            amount = sb.toString();
        }
        // The first separator sits precision + 1 + 3 characters from the end; each later one is 4
        // further on (3 digits plus the inserted separator). Example: 123456789 becomes
        // "1,234,567.89".
        int nSeparatorIndex = (fmt.getPrecision() > 0) ? fmt.getPrecision() + 1 + 3 : 3;
        int nStartIndex = 0;
        while ((amount.length() - nSeparatorIndex) > 0) {
            // insert a separator
            StringBuffer sb = new StringBuffer(amount);
            sb.insert((amount.length() - nSeparatorIndex), fmt.getSeparator());
            
            amount = sb.toString();

            nSeparatorIndex += 4;
        }
        // The else belongs to the inner if; the symbol is placed only when outputSymbol is set.
        if (outputSymbol)
        //display symbol
        if (fmt.prependSymbol()) amount = new StringBuffer().append(fmt.getSymbol()).append(amount).toString();
        else
            amount = new StringBuffer().append(amount).append(fmt.getSymbol()).toString();
        if (m_lAmount < 0) //display - sign
        amount = new StringBuffer().append("-").append(amount).toString();

        return amount;
    }


    /**
     * convert money value to a string that includes the digits and the 
     * decimal point, if any, using the given currency format.
     * 
     * @see com.taltalix.money#toString
     */
    public String toForcurFldAmtString(moneyfmt fmt) {
        // Only digits and the decimal character are kept, so the symbol, separators and minus sign
        // are all dropped.
        String amount = toString(fmt);
        char[] newamt = new char[amount.length()];
        int j = 0;
        for (int i = 0, leng = amount.length(); i < leng; i++) {
            if (Character.isDigit(amount.charAt(i))||fmt.getDecimal()==amount.charAt(i)) {
                       newamt[j++] = amount.charAt(i); 
            }
        }
        amount = String.valueOf(newamt, 0, j);
        return (amount);
     }
    
    /**
     * Display money amount according to user defined locale and currency
     */
     public String toString(MoneyFormatter fmt, boolean showSymbol) { 
        // This follows the same steps as toString(moneyfmt) but uses MoneyFormatter settings and
        // the showSymbol argument.
        String amount = Long.toString(Math.abs(m_lAmount));
        if (fmt.getPrecision() > 0) {
            if (amount.length() < fmt.getPrecision() + 1) {
                // pad with 0's
                int len = fmt.getPrecision() + 1 - amount.length();
                for (int i = 0; i < len; i++)
                    amount = new StringBuffer().append("0").append(amount).toString();
            }
            // insert the decimal
            int length = amount.length();
            StringBuffer sb = new StringBuffer(amount);
            sb.insert(length - fmt.getPrecision(), fmt.getDecimalSeparator()); //insert at precision position
            amount = sb.toString();
        }
        int nSeparatorIndex = (fmt.getPrecision() > 0) ? fmt.getPrecision() + 1 + 3 : 3;
        int nStartIndex = 0;
        while ((amount.length() - nSeparatorIndex) > 0) {
            // insert a separator
            StringBuffer sb = new StringBuffer(amount);
            sb.insert((amount.length() - nSeparatorIndex), fmt.getGroupingSeparator());
            
            amount = sb.toString();

            nSeparatorIndex += 4;
        }
        if (showSymbol)
        //display symbol
        if (fmt.isPrependSymbol()) amount = new StringBuffer().append(fmt.getCurrencySymbol()).append(amount).toString();
        else
            amount = new StringBuffer().append(amount).append(fmt.getCurrencySymbol()).toString();
        if (m_lAmount < 0) //display - sign
        amount = new StringBuffer().append("-").append(amount).toString();

        return amount;
    }

    public String toUnformattedString(){
        return String.valueOf(m_lAmount);
    }

    public String toContentString(){
        return toContentString(MoneyFormatter.getDefaultFormat());
    }

    public String toContentString(MoneyFormatter fmt){
        StringBuffer buf = new StringBuffer();
        // There is no symbol or grouping here; -5 at precision 2 gives "-0.05".
        buf.append(Math.abs(m_lAmount));
        {
            int pre = fmt.getPrecision();
            if (pre > 0){
                // This adds enough zeros for one digit before the decimal separator.
                for (int i = pre - buf.length() + 1; i > 0; i--)
                    buf.insert(0,'0');
                buf.insert(buf.length() - pre, fmt.getDecimalSeparator());
            }
        }
        // sign goes in front of the padded digits
        if (m_lAmount < 0)
            buf.insert(0, '-');
        return buf.toString();
    }


    public money add(long amount) {
        // Amounts are in minor units; the value is changed in place and returned for chaining.
        m_lAmount += amount;
        return this;
    }

    /**
        add an amount to a works long value.
        @param amount value to be added
    */
    public money add(money amount) {
        // A null amount leaves the value unchanged.
        if (amount != null) m_lAmount += amount.valueOf();
        return this;
    }

    /**
        add an amount to a works long value.
        @param amount value to be added
    */
    public money add(String amount) {
        return add(amount, moneyfmt.getLocalFormat());
    }

    /**
        add an amount to a works long value.
        @param amount value to be added
    */
    private money add(String amount, moneyfmt fmt) {
        m_lAmount += toLong(amount, fmt);
        return this;
    }

    public money subtract(long amount) {
        m_lAmount -= amount;
        return this;
    }

    /**
        subtract an amount to a works long value.
        @param amount value to be subtracted
    */
    public money subtract(money amount) {
        if (amount != null) m_lAmount -= amount.valueOf();
        return this;
    }

    /**
        substract an amount to a works long value.
        @param amount value to be substracted
    */
    public money subtract(String amount) {
        return subtract(amount, moneyfmt.getLocalFormat());
    }

    /**
        substract an amount to a works long value.
        @param sval value to be substracted
    */
    private money subtract(String sval, moneyfmt fmt) {
        m_lAmount -= toLong(sval, fmt);
        return this;
    }

    /**
        divide by value.
        @param dVal divisor
    */
    public money divide(int dVal) {
        // A zero or negative divisor leaves the amount unchanged; integer division truncates
        // toward zero.
        if (dVal > 0) m_lAmount /= dVal;
        return this;
    }

    /**
     * Multiply by conversion rate value.
     * @param dVal value to multiply by
     * @return multiplied
     */
    public money multiply(double dVal) {
        // Math.round rounds halves up to the nearest minor unit.
        m_lAmount = Math.round(m_lAmount * dVal);
        return this;
    }

    /**
     * Multiply by conversion rate value.
     * Use this method when conversion rate has different precisions
     * than the local money format settings. WARNING: this method
     * assumes the local currency is in decimal notation
     * @param dVal value to multiply by
     * @param localPrecision - precision for local currency
     * @param altPrecision - precision for foreign currency
     * @return multiplied
     */
    public money multiply(double dVal, int localPrecision, int altPrecision) {
        int value = 1;
        int precision = 0;
        // The rate is scaled by 10 to the power of the precision difference. Example: local 2, alt
        // 3, rate 1.5 gives 0.15, so 500 becomes 75.
        if (localPrecision > altPrecision) precision = localPrecision - altPrecision;
        else  precision = altPrecision - localPrecision;

        if (precision > 0) {
            for (int i = 0; i < (precision); i++) value *= 10;
            if (localPrecision > altPrecision) dVal *= value;
            else  dVal /= value;
        }
        m_lAmount = Math.round(m_lAmount * dVal);
        return this;
    }

    /**
        set this value.
        @param amount value to set
    */
    public void setValue(long amount) { m_lAmount = amount; }

    /**
        set this value.
        @param amount value to set
    */
    public void setValue(money amount) {
        if (amount != null) m_lAmount = amount.valueOf();
    }

    /**
        set this value.
        @param amount value to set
    */
    public void setValue(String amount) { setValue(amount, moneyfmt.getLocalFormat()); }

    /**
        set this value.
        @param amount value to set
        @param fmt format of value
    */
    public void setValue(String amount, moneyfmt fmt) { m_lAmount = toLong (amount, fmt); }

    /**
        @return the amount as a long value.
    */
    public long valueOf() { return m_lAmount; }

    /**
        compare to a if less than, greater than or equal to zero.
        @param cmp amount to compare
    */
    public int compareTo(money cmp) { return (m_lAmount < cmp.valueOf()) ? -1 : ((m_lAmount == cmp.valueOf()) ? 0 : 1); }

    /**
     * Prepares instance for Garbage Collection.
     */
    public void prepareForGc() {
    }

    public static void main(String[] args) {
       mildebug.iiistart(args);
       // toString() reads moneyfmt.getLocalFormat(), so this needs an ApplicationContext unless a
       // default format was already set.
       money m1 = new money("100000000");
       System.out.println("m1 = "+m1.toString());
       m1 = new money("100000");
       System.out.println("m1 = "+m1.toString());
       m1 = new money("1000");
       System.out.println("m1 = "+m1.toString());
       m1 = new money("123456789012");
       System.out.println("m1 = "+m1.toString());

    }

}
