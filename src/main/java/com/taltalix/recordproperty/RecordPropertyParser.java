package com.taltalix.recordproperty;

import com.taltalix.connect.moneyfmt;
import com.taltalix.local.Env;
import com.taltalix.util.CharUtils;
import com.taltalix.util.DateUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Parser for String values that need to be parsed into various objects.
 * 
 * The various formats that values can take are defined in <code>
 * RecordPropertyType</code>
 * 
 * There are a number of methods here to parse String values into their
 * primitive types, however, a general entry point, <code>parse()</code> is
 * provided that handles values for all <code>RecordPropertyType</code> types.
 */
public class RecordPropertyParser {
    static final Logger logger = Logger.getLogger(RecordPropertyParser.class);

    /**
     * Shared by every instance and filled on first use of the default money format. It is never
     * refreshed afterwards.
     */
    private static moneyfmt MONEY_FORMAT = null;
    /**
     * Shared by every instance and filled by the first getDateFormats call.
     */
    private static volatile List<String> DATE_FORMATS = null;

    /**
     * AS_IS and LOOKUP get no entry, because parse and serialize handle them before the lookup.
     */
    private EnumMap<RecordPropertyType, ValueParser> m_parsers =
            new EnumMap<RecordPropertyType,ValueParser>(
                    RecordPropertyType.class);

    /**
     * Nothing special here except for setting up the map of all parsers.
     */
    public RecordPropertyParser() {
        m_parsers.put(RecordPropertyType.BYTE, new ByteParser());
        // BYTE_AS_SHORT shares ShortParser, so it accepts 0 to 65535 and yields an Integer,
        // matching the value class declared for that type.
        m_parsers.put(RecordPropertyType.BYTE_AS_SHORT, new ShortParser());
        m_parsers.put(RecordPropertyType.SHORT, new ShortParser());
        m_parsers.put(RecordPropertyType.INT, new IntParser());
        m_parsers.put(RecordPropertyType.UNSIGNED_INT, new UnsignedIntParser());
        m_parsers.put(RecordPropertyType.RECNUM, new RecnumParser());
        m_parsers.put(RecordPropertyType.CHAR, new CharParser());
        m_parsers.put(RecordPropertyType.CHAR1, new CharNParser(1));
        m_parsers.put(RecordPropertyType.CHAR3, new CharNParser(3));
        m_parsers.put(RecordPropertyType.CHAR5, new CharNParser(5));
        // DATE and IIIDATE both read yyyyMMdd and differ only in how serialize writes them.
        m_parsers.put(RecordPropertyType.DATE, new DateParser(RecordPropertyType.DATE));   
        m_parsers.put(RecordPropertyType.IIIDATE, new DateParser(RecordPropertyType.IIIDATE));   
        m_parsers.put(RecordPropertyType.DATETIME, 
                        new DateParser(
                            RecordPropertyType.DATETIME,
                            "yyyyMMddHHmmss"));
        m_parsers.put(RecordPropertyType.BIGDECIMAL, new BigDecimalParser());
        m_parsers.put(RecordPropertyType.BOOL_1_0, new BoolParser('1','0'));
        m_parsers.put(RecordPropertyType.BOOL_Y_N, new BoolParser('y','n'));
        m_parsers.put(RecordPropertyType.STRING, new StringParser());
    }

    /**
     * General method for parsing <code>String</code> values.
     * 
     * @param propType
     *            indicates what type of object the value should be
     * @param sValue
     *            the string value
     * @param dfltValue
     *            the default value to use if <code>sValue</code> is null or
     *            empty.
     * 
     * @return the parsed object.
     * 
     * @throws RecordPropertyException
     *             if there is a parsing failure.
     */
    public <E> E parse(RecordPropertyType propType, String sValue,
            E dfltValue) {

        // A null or AS_IS type returns the input untouched. dfltValue is ignored, so a null input
        // stays null.
        if (propType == null || propType == RecordPropertyType.AS_IS) {
            return (E) sValue;
        } else if (propType == RecordPropertyType.LOOKUP) {
            throw new RecordPropertyException(
                    "RecordPropertyType.LOOKUP invalid in parse()");
        }

        // Every other type currently has an entry, so the raw-string fallback below applies only
        // to a type that has no parser registered in the constructor.
        ValueParser parser = m_parsers.get(propType);

        // The cast is unchecked. If E does not match the parser's result, the ClassCastException
        // arises at the caller's assignment, not here.
        return (parser != null ? (E) parser.parse(sValue, dfltValue)
                                : (E) sValue);
    }

    /**
     * General method for serializing values into <code>String</code>s.
     * 
     * @param propType
     *            indicates what type of object the value is ({@link RecordPropertyType})
     * @param parsedObj
     *            the value
     * 
     * @return the object's value in the appropriate string form.
     * 
     * @throws RecordPropertyException
     *             if the type is <code>LOOKUP</code>.
     */
    public String serialize(RecordPropertyType propType,
                                    Object parsedObj) {
        if (propType == null || propType == RecordPropertyType.AS_IS) {
            return (parsedObj == null) ? null : parsedObj.toString();
        } else if (propType == RecordPropertyType.LOOKUP) {
            throw new RecordPropertyException(
                    "RecordPropertyType.LOOKUP invalid in parse()");
        }
        ValueParser parser = m_parsers.get(propType);
        // Passing null as the default means the overriding serializers return null for a null or
        // wrong-typed object. The serializers inherited from BaseParser return an empty string for
        // null instead.
        return (parser != null ? parser.serialize(parsedObj, null) : null);
    }

    /**
     * Gets the default format as a <code>String</code>.
     * 
     * This looks up the environment setting 'MONEYFMT'. If it is not set or
     * is shorter than three characters, then a default value of
     * <code>,.2$</code> is used.
     * 
     * @return the default format
     * 
     * @see moneyfmt
     */
    public String getDefaultFormatString() {
        String formatString;

        String moneyfmtEnv = Env.getEnv("MONEYFMT");

        // Anything shorter than three characters is treated as unset.
        if (moneyfmtEnv != null && moneyfmtEnv.length() >= 3) {
            formatString = moneyfmtEnv;
        } else {
            formatString = ",.2$";
        }
        return formatString;
    }

    /**
     * Parses a format String and returns <code>moneyfmt</code> that
     * can be used to deal with the format. If the passed format is null or
     * could not be parsed, then the default format is used.
     * 
     * @param formatString
     *            the <code>moneyfmt</code> string.
     * 
     * @return the moneyfmt
     */
    public moneyfmt getMoneyFormat(String formatString) {
        // A null format skips straight to the cached default. An unparsable one is logged and also
        // falls back to it.
        if (formatString != null) {
            try {
                return new moneyfmt(formatString);
            } catch (Exception e) {
                logger.warn(
                            "Invalid money format (using default): " 
                            + formatString);
                logger.warn(Arrays.deepToString(e.getStackTrace()));
            }
        }

        // If cache is non-null then formatString is the default
        if (MONEY_FORMAT != null) {
            return MONEY_FORMAT;
        }
        // The default is read from MONEYFMT only once, so later changes to that setting are not
        // seen by this class.
        formatString = getDefaultFormatString();
        MONEY_FORMAT = new moneyfmt(formatString);
        return MONEY_FORMAT;
    }

    /**
     * Parses a <code>String</code> value into a <code>BigDecimal</code>. The
     * value is moved left by the precision of the money format.
     * 
     * Thus, a value of 100 would be parsed to 1.00, if the format was two
     * decimal places.
     * 
     * @param value
     *            String value to parse. Can be null.
     * @param formatString
     *            format string to use in retrieving the formatting.
     * 
     * @return the parsed <code>BigDecimal</code>. Returns <code>null</code>
     *         if <code>value</code> is <code>null</code>.
     * 
     * @throws NumberFormatException
     *             if the value is not a number.
     * 
     */
    public BigDecimal parseAmount(String value, String formatString) {
        if (value == null) {
            return null;
        }
        BigDecimal num = new BigDecimal(value);
        return convertAmount(num,formatString);
    }

    /**
     * Moves the decimal point of a <code>BigDecimal</code> left by the
     * precision of the money format.
     * 
     * @param amt
     *            the amount to convert
     * @param formatString The format string
     * 
     * @return the converted value
     */
    public BigDecimal convertAmount(BigDecimal amt, String formatString) {
        if (amt == null) {
            return null;
        }

        moneyfmt fmt = getMoneyFormat(formatString);

        // With precision 2, 12345 becomes 123.45.
        amt = amt.movePointLeft(fmt.getPrecision());
        return amt;
    }

    /**
     * Parses a string value into a number based on a US format.
     * 
     * Thus, a value of 100 would be parsed to 1.00
     * 
     * @param value
     *            String value to parse. Can be null.
     * 
     * @return the parsed <code>BigDecimal</code>. Returns <code>null</code>
     *         if <code>value</code> is <code>null</code>.
     * 
     * @throws NumberFormatException
     *             if the value is not a number.
     */
    public BigDecimal parseUSAmount(String value) {
        if (value == null) {
            return null;
        }
        BigDecimal num = new BigDecimal(value);
        return convertUSAmount(num);
    }

    /**
     * Moves the decimal point of a <code>BigDecimal</code> two places left.
     * 
     * @param amt
     *            the amount to convert
     * 
     * @return the converted value
     */
    public BigDecimal convertUSAmount(BigDecimal amt) {
        if (amt == null) {
            return null;
        }
        // For example, 150 becomes 1.50.
        amt = amt.movePointLeft(2);
        return amt;
    }

    /**
     * Gets the String equivalent value of a <code>BigDecimal</code>for a
     * non-US format.
     * 
     * The decimal point is moved right by the precision of the money format,
     * and the value is then converted to a string. Thus, with two decimal
     * places, a value of 1.00 would be converted to 100.
     * 
     * @param amt
     *            the value to convert.
     * @param formatString
     *            the moneyfmt format string
     * 
     * @return String equivalent of the value.
     */
    public String serializeAmount(BigDecimal amt,String formatString) {
        return serializeAmount(amt,formatString,null);
    }

    /**
     * Gets the String equivalent value of a <code>BigDecimal</code> for a
     * non-US format.
     * 
     * The decimal point is moved right by the precision of the money format,
     * the value is scaled to no decimal places, and then converted to a
     * string value.
     * 
     * @param amt
     *            the value to convert.
     * @param formatString
     *            the moneyfmt format string
     * @param roundingMode
     *            the rounding mode to be used
     * 
     * @return String equivalent of the value.
     */
    public String serializeAmount(BigDecimal amt, String formatString,
            RoundingMode roundingMode) {
        if (amt == null) {
            return null;
        }

        moneyfmt fmt = getMoneyFormat(formatString);

        // With precision 2, 1.25 becomes 125 and 1.005 becomes 100.5.
        amt = amt.movePointRight(fmt.getPrecision());
        // Without a rounding mode, setScale(0) throws ArithmeticException when a fraction remains,
        // as with 100.5. Passing HALF_UP would give 101.
        amt = ((roundingMode == null) ? amt.setScale(0)
                : amt.setScale(0, roundingMode));
        return amt.toString();
    }

    /**
     * Gets the String equivalent value of a <code>BigDecimal</code> for a
     * US format.
     * 
     * @param amt
     *            the value to convert.
     * 
     * @return String equivalent of the value.
     */
    public String serializeUSAmount(BigDecimal amt) {
        if (amt == null) {
            return null;
        }
        // Any fraction left after the shift makes setScale(0) throw ArithmeticException. For
        // example, 1.005 becomes 100.5 and fails.
        amt = amt.movePointRight(2).setScale(0);
        return amt.toString();
    }

    /**
     * Returns the list of available date formats to attempt for parsing dates.
     *
     * The primary format comes from
     * <code>DateUtil.getMonthDayYearFMTStringBuffer()</code> and is always
     * first, followed by the alternative formats. This list is cached on the
     * first call.
     * 
     * @return the list sorted with the primary date format first.
     */
    public List<String> getDateFormats() {
        // The primary format is captured on the first call, so a later change to the system date
        // format is not picked up.
        if (DATE_FORMATS != null) {
            return DATE_FORMATS;
        }

        List<String> fmts = new ArrayList<>();
        

        String primaryFmtString =
                        DateUtil.getMonthDayYearFMTStringBuffer().toString();
        fmts.add(primaryFmtString);

        String[] altDateFormats = { "MM-dd-yyyy", "yyyy-MM-dd" };

        for (String altDateFormat : altDateFormats) {
            // Skips an alternative that equals the primary format so it is not tried twice.
            if (!altDateFormat.equals(primaryFmtString)) {
                fmts.add(altDateFormat);
            }
        }

        DATE_FORMATS = fmts;
        return fmts;
    }

    /**
     * Parses a date <code>String</code> into a <code>Date</code>.
     * 
     * If the date does not match the current system's date format, then other
     * formats are tried. <br>
     * If the date cannot be parsed then an exception is thrown. <br>
     * If the date is null, or an empty string, then null is returned.
     * 
     * @param value
     *            the date string
     * 
     * @return the parsed date, or null if the date is null, or an empty string.
     */
    public Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        // A value of only whitespace is treated like an empty one.
        if (value.trim().length() == 0) {
            return null;
        }

        Date date;

        List<String> dateFormats = getDateFormats();

        // Formats are tried in list order and the first that parses wins, so the primary format
        // decides strings that more than one format could read. Each miss logs a warning even when
        // a later format succeeds.
        for (String dateFormat : dateFormats) {
            try {
                date = DateUtil.parse(dateFormat,false,value);
                return date;
            } catch (ParseException ParEx) {
                logger.warn("Date (" + value
                            + ") does not match expected format ("
                            + dateFormat + ")."
                            + " Looking for an alternative format.");
            }
        }
        // Reached only when no format matched.
        throw new RecordPropertyException(
                "Unparseable date:" + value);
    }

    /**
     * Serializes a date according to the system's date format.
     * 
     * @param value
     *            the date to use
     * @return the serialized string.
     */
    public String serializeDate(Date value) {

        if (value == null) {
            return null;
        }
        
        return DateUtil.dateToFmtString(value);
    }

    /**
     * Interface to know how to parse a String into an Object of a certain type.
     */
    private static interface ValueParser {
        /**
         * Parses a String into an object.
         * 
         * @param s
         *            the String to parse.
         * @param dfltValue
         *            the default value to use if <code>s</code> is null
         *            or empty.
         * @return the parsed object. Should be such that
         *         <code>serialize(parse(objectOfType)) = objectOfType</code>
         * 
         * @throws RecordPropertyException
         *             if the value cannot be parsed.
         */
        Object parse(String s, Object dfltValue);

        /**
         * Get the String representation of the parsed object.
         * 
         * @param parsedObj
         *            The parsed object
         * 
         * @param dfltValue
         *            The default return value
         * 
         * @return The string value
         */
        String serialize(Object parsedObj, String dfltValue);
    }

    /**
     * Parses unsigned byte values as Shorts.
     * 
     * Invalid values are flagged with an exception, except in the case of a
     * null or empty value, which returns the default value or Short 0
     * 
     * @see RecordPropertyType#BYTE
     */
    private static class ByteParser extends BaseParser implements ValueParser {
        private ByteParser() {
        }

        private static Short DFLT_VALUE = Short.valueOf((short) 0);

        public Object parse(final String s, Object dfltValue) {
            // Only null or empty gets the default. A blank string such as " " reaches the number
            // parser and fails.
            if (s == null || s.length() == 0) {
                return (dfltValue != null ? dfltValue : DFLT_VALUE);
            }
            short value = 0;
            try {
                // The value is parsed as a short first, so text beyond the short range fails here
                // as an invalid value. A short outside 0-255, such as 300, fails the range check
                // below.
                value = Short.parseShort(s);
            } catch (NumberFormatException e) {
                throw new RecordPropertyException("Invalid byte value", e);
            }

            if (value < 0 || value > 255) {
                throw new RecordPropertyException("Byte value (" + value
                        + ") out of range");
            }

            return Short.valueOf(value);
        }
    }

    /**
     * Parses unsigned short values as Integers.
     * 
     * Invalid values are flagged with an exception, except in the case of a
     * null or empty value, which returns the default value or Integer 0
     * 
     * @see RecordPropertyType#SHORT
     * @see RecordPropertyType#BYTE_AS_SHORT
     */
    private static class ShortParser extends BaseParser implements ValueParser {
        private ShortParser() {
        }
        private static Integer DFLT_VALUE = Integer.valueOf(0);

        public Object parse(final String s, Object dfltValue) {
            if (s == null || s.length() == 0) {
                return (dfltValue != null ? dfltValue : DFLT_VALUE);
            }
            int value = 0;
            try {
                // Values from 65536 up to the int limit pass parsing and are rejected by the range
                // check; larger ones fail here as invalid.
                value = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                throw new RecordPropertyException("Invalid short value", e);
            }

            if (value < 0 || value > 65535) {
                throw new RecordPropertyException("Short value (" + value
                        + ") out of range");
            }

            return Integer.valueOf(value);
        }
    }

    /**
     * Parses single-character values as Character.
     * 
     * Invalid values are flagged with an exception, except in the case of a
     * null or empty value, which returns the default value or Character ' '
     * 
     * @see RecordPropertyType#CHAR
     */
    private static class CharParser extends BaseParser implements ValueParser {
        private CharParser() {
        }

        private static Character DFLT_VALUE = Character.valueOf(' ');

        public Object parse(final String s, Object dfltValue) {
            if (s == null || s.length() == 0) {
                return (dfltValue != null ? dfltValue : DFLT_VALUE);
            }
            // Only exactly one character is accepted. A single space is a valid value, not the
            // default.
            if (s.length() > 1) {
                throw new RecordPropertyException("Invalid char value: " + s);
            }
            return Character.valueOf(s.charAt(0));
        }
    }

    /**
     * Parses fixed-width date strings with the given pattern, which is yyyyMMdd unless another is
     * passed. Unlike the numeric parsers, short or invalid input yields the default value with a
     * warning instead of an exception.
     */
    private static class DateParser extends BaseParser implements ValueParser {
        private String formatString;
        private RecordPropertyType im_type;        

        private final ThreadLocal<SimpleDateFormat> simpleDateFormat = 
            new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                SimpleDateFormat sdf =
                                new SimpleDateFormat(formatString);
                sdf.setLenient(false);
                return sdf;
            }
        };        
        
        private DateParser(RecordPropertyType type) {
            formatString = "yyyyMMdd";
            im_type = type;
        }
        private DateParser(RecordPropertyType type,String format) {
            formatString = format;
            im_type = type;
        }        
        
        public Object parse(final String s, Object dfltValue) {

            // There is no built-in fallback here, so with a null default a missing value parses to
            // null.
            if (s == null || s.length() == 0) {
                return dfltValue;
            }

            // The pattern's length is the minimum input length, for example 8 for yyyyMMdd and 14
            // for yyyyMMddHHmmss.
            int patternLen = DateUtil.
                                    getDateFormat(formatString,true).
                                        toPattern().length();            
            if (s.length() < patternLen) {
                logger.warn(
                        "Date must be " + patternLen + " digits " + s 
                        + ", setting to " + dfltValue);
                return dfltValue;
            } 
                
            Date value;            
            try {
                // Only the first patternLen characters are parsed, and anything after them is
                // ignored.
                value = DateUtil.
                            getDateFormat(formatString,true).
                                parse(s.substring(0,patternLen));
            } catch (ParseException e) {
                logger.warn(
                        "Invalid date: " + s + ", setting to " + dfltValue);
                return dfltValue;
            }
            return value;
        }
        
        public String serialize(Object parsedObj, String dfltValue) {
            // A null or non-Date object yields dfltValue, which is null when called through
            // serialize().
            if (parsedObj == null || !(parsedObj instanceof Date)) {
                return dfltValue;
            }
            // DATE and DATETIME are written as epoch seconds, not in the pattern they are parsed
            // from. IIIDATE is written back as yyyyMMdd.
            if ( im_type == RecordPropertyType.DATE
                    || im_type == RecordPropertyType.DATETIME) {
                return getUnixTimestamp((Date) parsedObj);
            } else if (im_type == RecordPropertyType.IIIDATE) {
                return getMilDenseDate((Date) parsedObj);
            } else {
                return null;
            }         
        }
        
        private static String getUnixTimestamp(Date date) {            
            // Integer division drops the millisecond part, so 1500 ms gives 1.
            long timeStamp = date.getTime()/1000;
            return Long.toString(timeStamp);
        }
        
        private static String getMilDenseDate(Date date) {
            // Create a DateFormat instance 
            // for formatting the mil Date
            return DateUtil.
                        getDateFormat("yyyyMMdd",true).
                            format(date);
        }         
        
        private static String getIIIPackedDate(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setLenient(false);
            calendar.setTime(date); 

            byte year = (byte) (calendar.get(Calendar.YEAR) - 1900);
            byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
            byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);

            byte[] dateTime = {year, month, day};
            
            try {
                return new String(dateTime, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(
                        "Every implementation of the Java platform is required to support UTF-8");
            }
        }
    }

    /**
     * Parses record numbers as Integer. Negative values are rejected.
     * 
     * Invalid values are flagged with an exception, except in the case of a
     * null or empty value, which returns the default value or Integer 0
     * 
     * @see RecordPropertyType#RECNUM
     */
    private static class RecnumParser extends BaseParser
            implements
                ValueParser {
        private RecnumParser() {

        }

        private static Integer DFLT_VALUE = new Integer(0);

        public Object parse(final String s, Object dfltValue) {
            if (s == null || s.length() == 0) {
                return (dfltValue != null ? dfltValue : DFLT_VALUE);
            }

            int value = 0;
            try {
                value = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                throw new RecordPropertyException("Invalid recnum value:" + s,e);
            }
            
            // Zero is accepted; only negative numbers are rejected.
            if (value < 0) {
                throw new RecordPropertyException("Recnum value (" + value
                        + ") out of range");
            }                  

            return new Integer(value);
        }
    }

    /**
     * Parses int values as Integer.
     * 
     * Invalid values are flagged with an exception, except in the case of a
     * null or empty value, which returns the default value or Integer 0
     * 
     * @see RecordPropertyType#INT
     */
    private static class IntParser extends BaseParser
            implements
                ValueParser {
        private IntParser() {

        }

        private static Integer DFLT_VALUE = new Integer(0);

        public Object parse(final String s, Object dfltValue) {
            if (s == null || s.length() == 0) {
                return (dfltValue != null ? dfltValue : DFLT_VALUE);
            }

            int value = 0;
            try {
                value = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                throw new RecordPropertyException("Invalid integer value:" + s,
                        e);
            }

            return new Integer(value);
        }
    }

    /**
     * Parses unsigned int values as Long.
     * 
     * Invalid values are flagged with an exception, except in the case of a
     * null or empty value, which returns the default value or Long 0
     * 
     * @see RecordPropertyType#UNSIGNED_INT
     */
    private static class UnsignedIntParser extends BaseParser
            implements
                ValueParser {
        private UnsignedIntParser() {

        }

        private static Long DFLT_VALUE = Long.valueOf(0);

        public Object parse(final String s, Object dfltValue) {
            if (s == null || s.length() == 0) {
                return (dfltValue != null ? dfltValue : DFLT_VALUE);
            }

            long value = 0;
            try {
                // The value is parsed as a long so that values above the int limit, up to
                // 4294967295 (2^32 - 1), fit.
                value = Long.parseLong(s);
            } catch (NumberFormatException e) {
                throw new RecordPropertyException("Invalid unsigned int value:"
                        + s, e);
            }

            if (value < 0 || value > 4294967295L) {
                throw new RecordPropertyException("unsigned int value (" + value
                        + ") out of range");
            }

            return Long.valueOf(value);
        }
    }

    /**
     * Parses decimal values as BigDecimal.
     * 
     * Invalid values are flagged with an exception, except in the case of a
     * null or empty value, which returns the default value or 0.0
     * 
     * @see RecordPropertyType#BIGDECIMAL
     */
    private static class BigDecimalParser extends BaseParser
            implements
                ValueParser {
        private BigDecimalParser() {
        }

        /**
         * The default has scale 1, so it serializes as "0.0".
         */
        private static BigDecimal DFLT_VALUE = new BigDecimal("0.0");

        public Object parse(final String s, Object dfltValue) {
            if (s == null || s.length() == 0) {
                return (dfltValue != null ? dfltValue : DFLT_VALUE);
            }

            BigDecimal value = DFLT_VALUE;
            try {
                value = new BigDecimal(s);
            } catch (NumberFormatException e) {
                throw new RecordPropertyException("Invalid bigdecimal value", e);
            }
            return value;
        }

        public String serialize(Object parsedObj, String dfltValue) {
            if (parsedObj == null || !(parsedObj instanceof BigDecimal)) {
                return dfltValue;
            }

            BigDecimal val = (BigDecimal) parsedObj;

            // Parse does not divide, and the scale carries through: 1.5 serializes as "150.0" and
            // 2 as "200".
            val = val.multiply(BigDecimal.valueOf(100l));
            return val.toString();
        }
    }

    /**
     * Reads a boolean from the first character of a value. The false character is only used when
     * writing.
     */
    private static class BoolParser extends BaseParser implements ValueParser {
        private static Boolean DFLT_VALUE = new Boolean(false);

        private char trueVal;
        private String trueString;
        private String falseString;

        private BoolParser(char t, char f) {
            trueVal = t;
            trueString = String.valueOf(t);
            falseString = String.valueOf(f);
        }

        public Object parse(String s, Object dfltValue) {
            if (s == null || s.length() == 0) {
                return (dfltValue != null ? dfltValue : DFLT_VALUE);
            }

            // Lower-casing lets "Y" match 'y'. Only the first character is checked, so "yes" is
            // true while "no" and any other text are false.
            s = s.toLowerCase(Locale.ENGLISH);
            return (s.length() > 0 && s.charAt(0) == this.trueVal);
        }

        public String serialize(Object parsedObj, String dfltValue) {
            if (parsedObj == null || !(parsedObj instanceof Boolean)) {
                return dfltValue;
            }
            return (((Boolean) parsedObj).booleanValue()
                                        ? this.trueString
                                        : this.falseString);
        }
    }

    /**
     * Fixed-length character field. parse only trims and never checks the length; the length is
     * applied only by serialize through CharUtils.setLength.
     */
    private static class CharNParser extends BaseParser implements ValueParser {
        private static String DFLT_VALUE = "";
        private int length = -1;

        public CharNParser(int length) {
            this.length = length;
        }

        public Object parse(String s, Object dfltValue) {
            if (s == null || s.length() == 0) {
                return (dfltValue != null ? dfltValue : DFLT_VALUE);
            }
            // The empty check comes before trimming, so an all-space value returns "" rather than
            // the default.
            String value = s.trim();
            return value;
        }

        public String serialize(Object parsedObj, String dfltValue) {
            if (parsedObj == null || !(parsedObj instanceof String)) {
                return dfltValue;
            }
            return CharUtils.setLength((String) parsedObj, this.length);
        }
    }

    /**
     * Parser that just returns the string passed to it.
     */
    private static class StringParser extends BaseParser
            implements
                ValueParser {
        public Object parse(String s, Object dfltValue) {
            // Only null gets the default. An empty string is returned as is, unlike in the other
            // parsers.
            return (s == null ? dfltValue : s);
        }
    }

    /**
     * Data-less class that implements the basic <code>serialize()</code>
     * method.
     */
    private static class BaseParser {
        /**
         * Serializes an object. This calls the object's toString() method if it
         * is not <code>null</code>
         * 
         * @param parsedObj
         *            Serializes the object
         * @param dfltValue
         *            not used
         * @return the object's toString(), or an empty string if the object is
         *         <code>null</code>
         */
        public String serialize(Object parsedObj, String dfltValue) {
            // dfltValue is ignored and null becomes an empty string, so types using this
            // serializer never return null for a null object.
            return (parsedObj == null ? "" : parsedObj.toString());
        }
    }
}
