package com.taltalix.oai;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Models the error code attribute value of the
 * <code>http://www.openarchives.org/OAI/2.0/:error</code> element.
 * </p>
 *
 */
public enum OaiErrorCode {
    /**
     * Request included illegal argument, or omitted required argument(s).
     */
    BAD_ARGUMENT("badArgument"),
    /**
     * Invalid or expired resumption token.
     */
    BAD_RESUMPTION_TOKEN("badResumptionToken"),
    /**
     * Illegal verb.
     */
    BAD_VERB("badVerb"),
    /**
     * Specified metadata format not supported for item.
     */
    CANNOT_DISSEMINATE_FORMAT("cannotDisseminateFormat"),
    /**
     * Specified item does not exist.
     */
    ID_DOES_NOT_EXIST("idDoesNotExist"),
    /**
     * Specified combination of from/until/set/metadataPrefix does not match any items.
     */
    NO_RECORDS_MATCH("noRecordsMatch"),
    /**
     * Repository does not support metadata formats.
     */
    NO_METADATA_FORMATS("noMetadataFormats"),
    /**
     * Repository does not support sets.
     */
    NO_SET_HIERARCHY("noSetHierarchy"),
    /**
     * OAI error code is unknown.
     */
    UNKNOWN("");

    private static final Map<String, OaiErrorCode> BY_OAI_FORMAT;

    static {
        BY_OAI_FORMAT = new HashMap<String, OaiErrorCode>();
        for (OaiErrorCode value : values()) {
            BY_OAI_FORMAT.put(value.getOaiFormat(), value);
        }
    }

    private String oaiFormat;

    OaiErrorCode(String oaiFormat) {
        this.oaiFormat = oaiFormat;
    }

    /**
     * Given a wire format, answers the corresponding OAI error code. Returns
     * {@link #UNKNOWN} iff this is a code which isn't defined by this library.
     *
     * @param oaiFormat  the format of the OAI error code
     * @return the corresponding OAI error code
     */
    public static OaiErrorCode getByOaiFormat(String oaiFormat) {
        OaiErrorCode errorCode = null;
        if (oaiFormat != null) {
            errorCode = BY_OAI_FORMAT.get(oaiFormat);
        }
        return (errorCode != null) ? errorCode : UNKNOWN;
    }

    /**
     * Answers the OAI specified format of this instance.
     *
     * @return the OAI specified format of this instance
     */
    public String getOaiFormat() {
        return oaiFormat;
    }
}
