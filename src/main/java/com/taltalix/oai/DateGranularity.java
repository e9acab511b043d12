package com.taltalix.oai;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Indicates the precision of datestamps for a repository.
 */
public enum DateGranularity {
    
    /**
     * The datestamp format YYYY-MM-DD
     */
    DATE("YYYY-MM-DD", "yyyy-MM-dd"),
    
    /**
     * The datestamp format YYYY-MM-DDThh:mm:ssZ
     */
    DATETIME("YYYY-MM-DDThh:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss'Z'"),
    
    /**
     * The datestamp format YYYY-MM-DDThh:mm:ss.SSSZ
     */
    DATETIMEMILLIS("YYYY-MM-DDThh:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    
    /**
     * Keyed by the exact OAI granularity string, so lookups are case-sensitive and an unlisted
     * string finds nothing.
     */
    private static final Map<String,DateGranularity> BY_OAI_FORMAT = new HashMap<String,DateGranularity>();
    
    static {
        for (DateGranularity val : DateGranularity.values()) {
            BY_OAI_FORMAT.put(val.getOaiFormat(), val);
        }
    }
    
    private String oaiFormat;
    private DateFormat dateFormat;
    
    private DateGranularity(String oaiFormat, String dateFormatPattern) {
        this.oaiFormat = oaiFormat;
        // Each constant keeps one formatter, shared by every call to parse and format on that
        // granularity.
        dateFormat = new SimpleDateFormat(dateFormatPattern);
        // The patterns quote 'Z' as literal text rather than reading it as a zone, so the UTC zone
        // is what makes the parsed and formatted instants UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // into the next year.
        dateFormat.setLenient(false);
    }
    
    /**
     * Gets the date granularity based on its format string from the OAI XML response.
     * @param oaiFormat the native OAI date format
     * @return the corresponding enumeration value
     */
    public static DateGranularity getByOaiFormat(String oaiFormat) {
        // Returns null for a null or unrecognised granularity string.
        return BY_OAI_FORMAT.get(oaiFormat);
    }
    
    /**
     * Gets the OAI-format of the granularity.  This is used when parsing responses
     * from an OAI repository.
     * @return the oai format
     */
    public String getOaiFormat() {
        return oaiFormat;
    }
    
    /**
     * Parses a native OAI date in the format corresponding to this granularity
     * @param oaiDate an OAI-format datestamp as given in the granularity
     * @return the Java date representation 
     */
    public Date parse(String oaiDate) {
        // A null or empty datestamp returns null rather than throwing.
        if (oaiDate == null || oaiDate.length() == 0) {
            return null;
        }
        
        Date date = null;
        if (oaiDate != null && oaiDate.length() > 0) {
            try {
                synchronized (dateFormat) {
                    date = dateFormat.parse(oaiDate);
                }
            } catch (ParseException e) {
                // Text that does not match the pattern surfaces as an unchecked OaiException
                // carrying the ParseException as its cause.
                throw new OaiException("Invalid date '" + oaiDate + "': " + e, e);
            }
        }
        
        return date;
    }
    
    public String format(Date date) {
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

}
