/*
 * Builds an OAI-PMH XML response as text in a caller-supplied StringBuffer. write() emits the
 * envelope, a UTC responseDate and a request element. It then emits either an error element or a
 * verb element that wraps the subclass's writeContent output and an optional resumption token.
 * createError returns a private subclass with no content, and writeHeader and writeRecord are
 * helpers that subclasses use for record output. The base URL is static, so every response shares
 * it.
 */
package com.taltalix.oai;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

public abstract class OAIResponse {

    /**
     * Shared by all instances and emitted as the text of the request element; it stays empty until
     * setBaseURL is called.
     */
    private static String BASE_URL = "";

    private OAIRequest    m_request;

    private OAIError      m_error;

    private String        m_sResumptionToken;

    /**
     * Holds the invariant that request and error are never both null. A normal response passes a
     * null error through the protected constructor, so its request must be non-null.
     */
    private OAIResponse(OAIRequest request,
                        OAIError   error) {

        if ( request == null &&
             error   == null ) {

            throw new IllegalArgumentException ("request and error cannot both be null");
        }

        m_request   = request;
        m_error     = error;
    }

    protected OAIResponse (OAIRequest request) {
        this (request, null);
    }

    /**
     * The request may be null here, for example when the incoming request could not be parsed, but
     * the error is required.
     */
    public static OAIResponse createError (OAIRequest request,
                                           OAIError   error) {

        if ( error == null ) {
            throw new IllegalArgumentException ("error cannot be null");
        }

        return new ErrorResponse (request, error);
    }

    private static class ErrorResponse extends OAIResponse {

        private ErrorResponse (OAIRequest request,
                               OAIError   error) {

            super (request, error);
        }

        /**
         * write() never reaches this method for this class, because a non-null error takes the
         * error branch.
         */
        public void writeContent (StringBuffer buf) {
            // No content
        }

    } /* End: private static class ErrorResponse() */

    public static String getBaseURL () {
        return BASE_URL;
    }

    public static void setBaseURL (String sBaseURL) {
        BASE_URL = sBaseURL;
    }

    protected OAIRequest getRequest() {
        return m_request;
    }

    protected OAIError getError() {
        return m_error;
    }

    private String getResumptionToken() {
        return m_sResumptionToken;
    }

    public void setResumptionToken( String s ) {
        this.m_sResumptionToken = s;
    }

    /**
     * Final, so subclasses can only supply the body through writeContent and cannot change the
     * order of the envelope.
     */
    public final void write (StringBuffer buf)
            throws OAIError {

        OAIRequest  request;
        OAIError    error;
        Iterator        i;
        String  paramName;
        Object  value;

        buf.append ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

        buf.append ("<OAI-PMH\n");
        buf.append (" xmlns=\"http://www.openarchives.org/OAI/2.0/\"\n");
        buf.append (" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
        buf.append (" xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/");
        buf.append (" http://www.openarchives.org/OAI/2.0/OAI-PMH.xsd\">\n");

        buf.append ("<responseDate>");
        buf.append (getUTCDate( new Date(), true /*fWithTime*/ ));
        buf.append ("</responseDate>\n");

        //
        // Whip up request string
        //
        request = getRequest();
        error   = getError();

        buf.append ("<request");

        // Parameters are echoed only for successful responses or when the error itself allows it
        // via includeRequestParams; otherwise a bare request element holding just the base URL is
        // written.
        if ( request != null &&
             ( error == null ||
               error.includeRequestParams() ) ) {

            buf.append (" verb=\"");
            buf.append (request.getVerb().getName());
            buf.append ("\"");

            // Parameters with null values are skipped. Date values are written as day-only UTC
            // dates, and all other values are passed through escapeAttribute.
            for ( i = request.getParamNames(); i.hasNext(); ) {

                paramName = (String) i.next();

                value = request.getParameter (paramName);
                if ( value == null ) {
                    continue;
                }

                buf.append (" ");
                buf.append (paramName);
                buf.append ("=\"");

                if ( value instanceof Date ) {

                    buf.append (getUTCDate( (Date) value, false /*fWithTime*/ ));
                }
                else {

                    buf.append (escapeAttribute (value.toString()));
                }

                buf.append ("\"");
            } /* End: for() */
        }

        buf.append (">");
        buf.append (getBaseURL());
        buf.append ("</request>\n");

        //
        // Write body of response
        //
        if ( error != null ) {

            buf.append ("<error code=\"");
            buf.append (error.getErrorCode());
            buf.append ("\">");
            buf.append (error.getMessage());
            buf.append ("</error>\n");
        }
        else {

            // The request is non-null here, because a null error together with the constructor
            // check guarantees it.
            buf.append ("<");
            buf.append (request.getVerb().getName());
            buf.append (">\n");

            writeContent (buf);

            // Write resumptionToken
            String token = getResumptionToken();

            // An explicit token continues a list. If none was set but the request carried a
            // resumptionToken, an empty element is written, which under OAI-PMH marks the final
            // page of a resumed list.
            if ( token != null ) {
                buf.append ("<resumptionToken>");
                buf.append (token);
                buf.append ("</resumptionToken>\n");
            } else {
                token =(String) request.getParameter("resumptionToken");
                if (token != null)
                	buf.append ("<resumptionToken></resumptionToken>\n");
            }

            buf.append ("</");
            buf.append (request.getVerb().getName());
            buf.append (">\n");
        }

        buf.append ("</OAI-PMH>\n");        
    }

    public abstract void writeContent (StringBuffer buf)
            throws OAIError;

    /**
     * Replaces the five XML special characters with entities, so that a value cannot close the
     * quoted attribute. For example, a"b becomes a&quot;b.
     */
    private static String escapeAttribute (String s) {

        StringBuffer out = new StringBuffer (s.length());

        for ( int k = 0; k < s.length(); k++ ) {

            char c = s.charAt (k);

            switch ( c ) {
                case '&':  out.append ("&amp;");  break;
                case '<':  out.append ("&lt;");   break;
                case '>':  out.append ("&gt;");   break;
                case '"':  out.append ("&quot;"); break;
                case '\'': out.append ("&apos;"); break;
                default:   out.append (c);
            }
        }

        return out.toString();
    }

    /**
     * Creates a new formatter on each call and pins it to UTC, so the output does not depend on
     * the server's default zone. fWithTime selects the full timestamp with a trailing Z, and false
     * selects the day-only form.
     */
    protected String getUTCDate (Date    date,
                                 boolean fWithTime) {

        SimpleDateFormat formatter = 
            ( fWithTime ? new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss'Z'")
                        : new SimpleDateFormat ("yyyy-MM-dd") );

        formatter.setTimeZone (TimeZone.getTimeZone("UTC"));

        return formatter.format (date);
    }

    /**
     * Writes the identifier, a day-granularity datestamp and one setSpec element for each entry in
     * record.getSets(), in iteration order.
     */
    protected void writeHeader (OAIRecord record,
                                StringBuffer buf) {

        buf.append ("<header>\n");

        buf.append ("<identifier>");
        buf.append (record.getID().toString());
        buf.append ("</identifier>\n");

        buf.append ("<datestamp>");
        buf.append (getUTCDate (record.getDatestamp(), false /*fWithTime*/));
        buf.append ("</datestamp>\n");

        for ( Iterator i = record.getSets().iterator(); i.hasNext(); ) {

            String setSpec = (String) i.next();

            buf.append ("<setSpec>");
            buf.append (setSpec);
            buf.append ("</setSpec>\n");
        }

        buf.append ("</header>\n");        
    }

    /**
     * Wraps the header and the record's own metadata output in record and metadata elements; the
     * record object is responsible for producing well-formed metadata XML.
     */
    protected void writeRecord (OAIRecord record,
                                StringBuffer buf) {

        buf.append ("<record>\n");
        writeHeader (record, buf);

        buf.append ("<metadata>\n");
        record.writeMetadata (buf);

        buf.append ("</metadata>\n");
        buf.append ("</record>\n");        
    }
}
