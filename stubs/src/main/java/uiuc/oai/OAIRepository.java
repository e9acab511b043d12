/* Replacement for uiuc.oai: OAI-PMH 2.0 harvesting over HTTP (Identify, ListMetadataFormats, ListSets, ListRecords with resumption tokens) on the JDK HTTP client and DOM parser. */
package uiuc.oai;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** An OAI-PMH repository at a base URL, and the requests sent to it. */
public class OAIRepository {
    static final String OAI_NS = "http://www.openarchives.org/OAI/2.0/";

    private String baseURL;
    private String from = "";
    private String requestURL = "";

    /** The harvester's e-mail address, sent in the From header of each request. */
    public void setFrom(String email) {
        from = email == null ? "" : email;
    }

    public void setBaseURL(String url) {
        baseURL = url;
    }

    public String getBaseURL() {
        return baseURL;
    }

    /** The URL of the last request sent. */
    public String getRequestURL() {
        return requestURL;
    }

    /** Sends Identify and answers the repository's name. */
    public String identify() throws OAIException {
        Element verb = request("verb=Identify");
        return childText(verb, "repositoryName");
    }

    public OAIMetadataFormatList listMetadataFormats() throws OAIException {
        return new OAIMetadataFormatList(this, request("verb=ListMetadataFormats"));
    }

    /** The repository's sets, or null if it has none (noSetHierarchy). */
    public OAISetList listSets() throws OAIException {
        try {
            return new OAISetList(this, request("verb=ListSets"));
        } catch (OAIException e) {
            if ("noSetHierarchy".equals(e.getCode()))
                return null;
            throw e;
        }
    }

    public OAIRecordList listRecords(String metadataPrefix) throws OAIException {
        return listRecords(metadataPrefix, "", "", "");
    }

    /** The records in the format, changed from..until (empty: open) and in the set (empty: all). */
    public OAIRecordList listRecords(String metadataPrefix, String until, String from, String setSpec) throws OAIException {
        StringBuilder query = new StringBuilder("verb=ListRecords&metadataPrefix=").append(encode(metadataPrefix));
        if (from != null && from.length() > 0)
            query.append("&from=").append(encode(from));
        if (until != null && until.length() > 0)
            query.append("&until=").append(encode(until));
        if (setSpec != null && setSpec.length() > 0)
            query.append("&set=").append(encode(setSpec));
        Element verb;
        try {
            verb = request(query.toString());
        } catch (OAIException e) {
            if ("noRecordsMatch".equals(e.getCode()))
                return new OAIRecordList(this, null);
            throw e;
        }
        return new OAIRecordList(this, verb);
    }

    /** Sends the verb with its resumption token and answers the verb element of the reply. */
    Element resume(String verbName, String token) throws OAIException {
        return request("verb=" + verbName + "&resumptionToken=" + encode(token));
    }

    /**
     * Sends one request and answers the element named after the verb; an OAI-PMH error in the
     * reply is thrown as an OAIException with its code.
     */
    Element request(String query) throws OAIException {
        if (baseURL == null)
            throw new OAIException("badBaseURL", "No base URL set");
        requestURL = baseURL + (baseURL.indexOf('?') < 0 ? "?" : "&") + query;
        Document doc;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            if (from.length() > 0)
                conn.setRequestProperty("From", from);
            conn.setRequestProperty("User-Agent", "OAIHarvester/2.0");
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
                throw new OAIException("HTTP " + status + " " + conn.getResponseMessage() + " for " + requestURL, (Throwable) null);
            InputStream in = conn.getInputStream();
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                doc = builder.parse(in, requestURL);
            } finally {
                in.close();
            }
        } catch (OAIException e) {
            throw e;
        } catch (IOException e) {
            throw new OAIException("Cannot read " + requestURL + ": " + e.getMessage(), e);
        } catch (Exception e) {
            throw new OAIException("Cannot parse the reply to " + requestURL + ": " + e.getMessage(), e);
        }
        Element root = doc.getDocumentElement();
        Element error = child(root, "error");
        if (error != null)
            throw new OAIException(error.getAttribute("code"), textOf(error).trim());
        String verbName = query.substring("verb=".length());
        int amp = verbName.indexOf('&');
        if (amp >= 0)
            verbName = verbName.substring(0, amp);
        Element verb = child(root, verbName);
        if (verb == null)
            throw new OAIException("badResponse", "No " + verbName + " element in the reply to " + requestURL);
        return verb;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first child element with the local name, or null. */
    static Element child(Node parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(localName(n)))
                return (Element) n;
        }
        return null;
    }

    static String childText(Node parent, String localName) {
        Element e = child(parent, localName);
        return e == null ? null : textOf(e).trim();
    }

    /** The text inside the node (without getTextContent, which a DOM Level 2 parser such as Crimson lacks). */
    static String textOf(Node node) {
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
            return node.getNodeValue();
        StringBuilder sb = new StringBuilder();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
            sb.append(textOf(n));
        return sb.toString();
    }

    static String localName(Node n) {
        String name = n.getLocalName();
        return name != null ? name : n.getNodeName();
    }
}
