/* Replacement for uiuc.oai: OAI-PMH 2.0 harvesting over HTTP (Identify, ListMetadataFormats, ListSets, ListRecords with resumption tokens) on the JDK HTTP client and DOM parser. */
package uiuc.oai;

/** An OAI-PMH error the repository answered (code and message), or a failure to reach or read it. */
public class OAIException extends Exception {
    private final String code;

    public OAIException(String code, String message) {
        super(message);
        this.code = code;
    }

    public OAIException(String message, Throwable cause) {
        super(message, cause);
        this.code = null;
    }

    /** The OAI-PMH error code (e.g. "noRecordsMatch"), or null for a failure of transport or parsing. */
    public String getCode() {
        return code;
    }
}
