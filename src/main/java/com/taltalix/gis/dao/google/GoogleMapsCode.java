/*
 * Pairs each Google geocoding status string with a G_GEO message name. The static getMessage scans
 * the constants in declaration order and returns the message of the one whose code equals the
 * argument. An unknown or null status yields "G_GEO_NO_STATUS", since equals with null is false.
 * For example, "OVER_QUERY_LIMIT" maps to "G_GEO_TOO_MANY_QUERIES".
 */
package com.taltalix.gis.dao.google;

public enum GoogleMapsCode {

    G_GEO_SERVER_SUCCESS("OK", "G_GEO_SERVER_SUCCESS"),
    G_GEO_ZERO_RESULTS("ZERO_RESULTS", "G_GEO_ZERO_RESULTS"),
    G_GEO_TOO_MANY_QUERIES("OVER_QUERY_LIMIT", "G_GEO_TOO_MANY_QUERIES"),
    G_GEO_REQUEST_DENIED("REQUEST_DENIED", "G_GEO_REQUEST_DENIED"),
    G_GEO_INVALID_REQUEST("INVALID_REQUEST", "G_GEO_INVALID_REQUEST"),
    G_GEO_UNKNOWN_ERROR("UNKNOWN_ERROR", "G_GEO_UNKNOWN_ERROR");

    private final String m_sCode;
    /**
     * Prefix shared by every message name, including the fallback.
     */
    public static final String GEOCODE_STATUS_PREFIX = "G_GEO";
    private final String m_sMessage;

    public String getCode() {
        return m_sCode;
    }

    public String getMessage() {
        return m_sMessage;
    }

    GoogleMapsCode(final String code, final String message) {
        m_sCode = code;
        m_sMessage = message;
    }

    public static String getMessage(final String sCode) {
        GoogleMapsCode[] codes = GoogleMapsCode.values();
        for (int i = 0; i < codes.length; i++) {
            GoogleMapsCode gmc = codes[i];
            String code = gmc.getCode();
            if (code.equals(sCode)) {
                final String sMessage = gmc.getMessage();
                return sMessage;
            }
        }

        return "G_GEO_NO_STATUS";
    }
}
