package com.taltalix;

import com.taltalix.connect.ApplicationContext;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Money format: currency symbol, decimal and grouping separators and precision.
 */
public class moneyfmt implements Cloneable, Serializable {
    /**
        exponential constants for precision.
        divisor division factors to compute multiplier from precision
    */
    public static final int[] DIVISORS = new int[] { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};


    /**
        default monetary symbol.
    */
    private static final String DEFAULT_CURRENCY_SYMBOL = "$";

    /**
        default decimal seperator.
    */
    private static final char DEFAULT_DECIMAL = '.';

    /**
        default amount seperator.
    */
    private static final char DEFAULT_SEPARATOR = ',';

    /**
        default floating point precision.
    */
    private static final int DEFAULT_PRECISION = 2;

    /**
        default amount multipler.
    */
    private static final int DEFAULT_MULTIPLIER = 100;

    /**
        money amount format, including symbol, precision and separators.
    */
    private static moneyfmt m_DefaultFormat = null;

    private String m_sSymbol;
    private char m_cDecimal;
    private char m_cSeparator;
    private int m_nPrecision;
    private int m_nMultiplier;
    private boolean m_bPrependSymbol = true;
    private long m_lMaxAmount = -1;

    /**
        private constructor.
        @param map map containing formatting variables,
                   contains keys: symbol, code, decimal, separator, precision, divisor, prepend_symbol.
    */
    private moneyfmt(Map map) { initialize(map); }

    /**
        string constructor
        @param moneyFmtStr string-ized money format.
    */
    public moneyfmt(String moneyFmtStr) {
        // The layout is an optional 'R' (symbol after the amount), then the separator, the decimal
        // character, one precision digit and the symbol. Example: ",.2$".
        Map map = new HashMap();
        StringBuffer buffer = new StringBuffer(moneyFmtStr);

        // The string must hold at least three characters after any 'R', or charAt throws.
        if (buffer.charAt(0) == 'R') {
            map.put("prepend_symbol", "false");
            buffer.deleteCharAt(0);
        }

        map.put("separator", (new Character(buffer.charAt(0))).toString());
        map.put("decimal", (new Character(buffer.charAt(1))).toString());
        // Precision is a single character, so only 0 to 9 can be expressed here.
        map.put("precision", (new Character(buffer.charAt(2))).toString());
        map.put("symbol", buffer.substring(3));

        initialize(map);
    }

    /**
        set the users currency format from its string form and return it,
        syncrhonized to prevent multiple retrieval conflicts.
    */
    public static synchronized moneyfmt getLocalFormat(String formatStr) {
        // This replaces the shared default that every later getLocalFormat() caller receives.
        m_DefaultFormat = new moneyfmt(formatStr);
        return m_DefaultFormat;
    }
    
    /**
        get a money formatter to object to match the users currency format,
        syncrhonized to prevent multiple retrieval conflicts.
    */
    public static synchronized moneyfmt getLocalFormat() {
        // The format is loaded once from the ApplicationContext registry; synchronization keeps it
        // to a single lookup.
        if (m_DefaultFormat == null) {
            ApplicationContext context = ApplicationContext.Registry.lookup();
            m_DefaultFormat = context.getLocalMoneyFormat();
        }
        return m_DefaultFormat;
    }
    /**
        set the users currency format from a map and return it,
        syncrhonized to prevent multiple retrieval conflicts.
    */
    public static synchronized moneyfmt createLocalFormat(Map map) {
        m_DefaultFormat = getFormat(map);
        return m_DefaultFormat;
    }

    /**
        static factory- get a money formatter object to match the custom defined format.
    */
    public static moneyfmt getFormat(Map map) { return new moneyfmt(map); }

    /**
        get an money formatter object to match the format based on the currency code.
        @param sCode iso code for money format
    */
    public static moneyfmt getFormat(String sCode) {
        moneyfmt local = moneyfmt.getLocalFormat();
        moneyfmt fmt = null;
        // The copy keeps every local setting and only replaces the symbol with the code.
        try { fmt = (moneyfmt) local.clone(); fmt.m_sSymbol = sCode; }
        catch (CloneNotSupportedException e) { fmt = local; }

        return fmt;
    }
    /**
        initliaze format object from map.
        @param map map to be used to initliaze format object.
    */
    private void initialize(Map map) {
        // get the money symbol
        m_sSymbol = (String)map.get("symbol");
        if (m_sSymbol == null || m_sSymbol.length() == 0) {
            String sCode = (String)map.get("code");
            // An empty symbol together with a code gives no symbol; with neither, "$" is used.
            if (sCode != null && sCode.length() > 0) m_sSymbol = ""; else m_sSymbol = DEFAULT_CURRENCY_SYMBOL;
        }

        // get the decimal symbol
        String s = (String)map.get("decimal");
        if (s == null || s.length() == 0) m_cDecimal = DEFAULT_DECIMAL; else m_cDecimal = s.charAt(0);

        // get the separator symbol
        s = (String)map.get("separator");
        if (s == null || s.length() == 0) m_cSeparator = DEFAULT_SEPARATOR; else m_cSeparator = s.charAt(0);

        // get the precision factor
        s = (String)map.get("precision");
        if (s == null || s.length() == 0) m_nPrecision = DEFAULT_PRECISION;
        else m_nPrecision = Integer.parseInt(s);

        // get the multplier factor
        s = (String)map.get("divisor");
        // Without a divisor, precision must be 0 to 9 to index DIVISORS.
        if (s == null || s.length() == 0) m_nMultiplier = DIVISORS[m_nPrecision];
        else m_nMultiplier = Integer.parseInt(s);

        s = (String)map.get("prepend_symbol");
        // Any value other than "false", including null, keeps the symbol in front.
        m_bPrependSymbol = s == null || !s.equals("false");
    }

    public String getSymbol() { return m_sSymbol; }

    public char getDecimal() { return m_cDecimal; }

    public char getSeparator() { return m_cSeparator; }

    public int getPrecision() { return m_nPrecision; }

    public int getMultiplier() { return m_nMultiplier; }

    public boolean prependSymbol() { return m_bPrependSymbol; }

    public long getMaximumAmount() {
        if (m_lMaxAmount > -1)
            return m_lMaxAmount;
        // The result is cached after the first call: nine nines with a fraction (9,999,999.99 at
        // precision 2), ten without.
        int maxdigits = (getPrecision() > 0) ? 9 : 10;
        StringBuffer buf = new StringBuffer(maxdigits);
        for (int i=0; i< maxdigits; i++)
            buf.append('9');
        m_lMaxAmount = Long.parseLong(buf.toString());
        return m_lMaxAmount;    
    }

    /**
     * This mirrors the string constructor's layout, so it reads back only while precision is a
     * single digit.
     */
    public String toString() {
        // create a string representation of this currency
        StringBuffer buffer = new StringBuffer();
        if (!m_bPrependSymbol) buffer = buffer.append('R');
        buffer = buffer.append(m_cSeparator);
        buffer = buffer.append(m_cDecimal);
        buffer = buffer.append(m_nPrecision);
        buffer = buffer.append(m_sSymbol);

        return buffer.toString();
    }
}
