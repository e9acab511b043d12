/*
 * Stand-in for the vendors' web-service hosts that acquisitions' vendor searches name by fixed
 * address (the book jobbers' search, inventory and companion services): one HTTP server on this
 * machine that the JVM's proxy setting points those addresses at
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT; the loopback host itself is never proxied).
 * It answers ISBN and title searches from a catalogue (vendorws/catalogue.txt, or data=FILE):
 * - a SOAP searchItems request (queryCriteria, queryType ISBN or title) with itemInfo elements;
 * - GET ...?WSDL: the inventory service's WSDL (searchByISBN, searchByTitle);
 * - an RPC-encoded searchByISBN/searchByTitle call with a SearchResult (matchCount, recordInfo);
 * - a document SearchRequestTypes1234 request (query "BN=isbn" or "TI=title") with Book elements.
 * Anything else gets a SOAP fault that names it.
 */
package vendorws;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class VendorServices
{
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String INVEXP_NS = "http://www.taltalix.com/InventoryExpress";

    /** One title: ISBN-13, ISBN-10, title, author, publisher, date, list price, discount price, availability, format. */
    final List<String[]> catalogue = new ArrayList<String[]>();

    public VendorServices(InputStream in) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null)
        {
            if (line.trim().length() == 0 || line.startsWith("#"))
                continue;
            String[] tokens = line.split("\\|", -1);
            if (tokens.length >= 10)
                catalogue.add(tokens);
        }
    }

    public static void main(String[] args) throws Exception
    {
        int port = 2080;
        String dataFile = null;
        for (String arg : args)
        {
            if (arg.startsWith("port="))
                port = Integer.parseInt(arg.substring(5));
            else if (arg.startsWith("data="))
                dataFile = arg.substring(5);
        }
        InputStream in = dataFile != null ? new FileInputStream(dataFile)
                                          : VendorServices.class.getResourceAsStream("/vendorws/catalogue.txt");
        VendorServices services;
        try { services = new VendorServices(in); }
        finally { in.close(); }
        HttpServer server = services.start(port);
        System.out.println("VendorServices: vendor web services on 127.0.0.1:" + server.getAddress().getPort()
                           + " (as an HTTP proxy), " + services.catalogue.size() + " titles");
    }

    /** Serves on the loopback port (0: a free one) until the server is stopped. */
    public HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server;
    }

    private void serve(HttpExchange exchange) throws IOException
    {
        String uri = exchange.getRequestURI().toString();
        byte[] body = readAll(exchange.getRequestBody());
        String reply;
        int status = 200;
        try
        {
            if (exchange.getRequestMethod().equals("GET") && uri.toUpperCase(Locale.ROOT).endsWith("?WSDL"))
                reply = wsdl(uri.substring(0, uri.indexOf('?')));
            else
                reply = soap(body);
        }
        catch (Exception e)
        {
            status = 500;
            reply = fault("The vendor web-service stand-in has no answer for " + exchange.getRequestMethod() + " "
                          + uri + ": " + e.getMessage());
        }
        System.out.println("VendorServices: " + exchange.getRequestMethod() + " " + uri + " -> " + status);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0)
            buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    /** The reply to a SOAP request, by the operation element in its body. */
    private String soap(byte[] body) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body));
        Element operation = null;
        NodeList bodies = doc.getElementsByTagNameNS("*", "Body");
        for (Node n = bodies.getLength() > 0 ? bodies.item(0).getFirstChild() : null; n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                operation = (Element) n;
                break;
            }
        }
        if (operation == null)
            throw new IllegalArgumentException("no operation in the SOAP body");
        String name = operation.getLocalName();
        if (name.equals("searchItems"))
        {
            String criteria = text(operation, "queryCriteria");
            String type = text(operation, "queryType");
            return brodart(search(type.equalsIgnoreCase("ISBN"), criteria), operation.getNamespaceURI());
        }
        if (name.equals("searchByISBN") || name.equals("searchByTitle"))
        {
            boolean byIsbn = name.equals("searchByISBN");
            return inventory(name, search(byIsbn, text(operation, byIsbn ? "ISBN" : "title")));
        }
        if (name.equals("SearchRequestTypes1234"))
        {
            String query = text(operation, "query");
            if (!query.startsWith("BN=") && !query.startsWith("TI="))
                throw new IllegalArgumentException("query " + query + " is neither BN= nor TI=");
            return companion(search(query.startsWith("BN="), query.substring(3)), operation.getNamespaceURI());
        }
        throw new IllegalArgumentException("operation " + operation.getNamespaceURI() + " " + name);
    }

    /** The text of the first descendant element with that local name, "" when there is none. */
    private static String text(Element parent, String localName)
    {
        NodeList list = parent.getElementsByTagNameNS("*", localName);
        if (list.getLength() == 0)
            list = parent.getElementsByTagName(localName);
        return list.getLength() > 0 ? list.item(0).getTextContent().trim() : "";
    }

    /** The titles whose ISBN (13 or 10, hyphens ignored) is the term, or whose title contains it. */
    List<String[]> search(boolean byIsbn, String term)
    {
        List<String[]> found = new ArrayList<String[]>();
        String key = byIsbn ? term.replace("-", "").trim() : term.toLowerCase(Locale.ROOT).trim();
        for (String[] t : catalogue)
        {
            if (byIsbn ? (t[0].equals(key) || t[1].equals(key))
                       : key.length() > 0 && t[2].toLowerCase(Locale.ROOT).contains(key))
                found.add(t);
        }
        return found;
    }

    private static String esc(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String envelope(String extraNamespaces, String content)
    {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\""
               + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
               + extraNamespaces + "><soapenv:Body>" + content + "</soapenv:Body></soapenv:Envelope>";
    }

    private static String fault(String message)
    {
        return envelope("", "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + esc(message)
                            + "</faultstring></soapenv:Fault>");
    }

    /** The jobber's search reply: itemInfo elements under the prefix "ns". */
    private static String brodart(List<String[]> found, String namespace)
    {
        StringBuilder b = new StringBuilder("<ns:searchItemsResponse><ns:return>");
        for (String[] t : found)
        {
            b.append("<ns:itemInfo><ns:ISBN>").append(t[0]).append("</ns:ISBN><ns:author>").append(esc(t[3]))
             .append("</ns:author><ns:availability>").append(esc(t[8])).append("</ns:availability>")
             .append("<ns:contributor><ns:contribId>1</ns:contribId><ns:contribName>").append(esc(t[3]))
             .append("</ns:contribName><ns:contribType>A</ns:contribType></ns:contributor>")
             .append("<ns:discountPercent>20</ns:discountPercent><ns:discountPrice>").append(t[7])
             .append("</ns:discountPrice><ns:edition></ns:edition><ns:format>").append(esc(t[9]))
             .append("</ns:format><ns:listPrice>").append(t[6]).append("</ns:listPrice><ns:publicationDate>")
             .append(t[5]).append("</ns:publicationDate><ns:publisher>").append(esc(t[4]))
             .append("</ns:publisher><ns:title>").append(esc(t[2])).append("</ns:title></ns:itemInfo>");
        }
        b.append("</ns:return></ns:searchItemsResponse>");
        return envelope(" xmlns:ns=\"" + namespace + "\"", b.toString());
    }

    /** The inventory service's RPC-encoded SearchResult. */
    private static String inventory(String operation, List<String[]> found)
    {
        StringBuilder b = new StringBuilder();
        b.append("<ns1:").append(operation).append("Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">")
         .append("<").append(operation).append("Return xsi:type=\"ns1:SearchResult\">")
         .append("<matchCount xsi:type=\"xsd:int\">").append(found.size()).append("</matchCount>")
         .append("<recordInfo xsi:type=\"soapenc:Array\" soapenc:arrayType=\"ns1:RecordInfo[").append(found.size()).append("]\">");
        for (String[] t : found)
        {
            b.append("<item xsi:type=\"ns1:RecordInfo\"><title xsi:type=\"xsd:string\">").append(esc(t[2]))
             .append("</title><ISBN xsi:type=\"xsd:string\">").append(t[0])
             .append("</ISBN><price xsi:type=\"xsd:string\">").append(t[6])
             .append("</price><availability xsi:type=\"xsd:string\">").append(esc(t[8])).append("</availability></item>");
        }
        b.append("</recordInfo></").append(operation).append("Return></ns1:").append(operation).append("Response>");
        return envelope(" xmlns:ns1=\"" + INVEXP_NS + "\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\"",
                        b.toString());
    }

    /** The companion service's document reply: Book elements (Basic, Ingram) in the result's any content. */
    private static String companion(List<String[]> found, String namespace)
    {
        StringBuilder b = new StringBuilder("<SearchRequestTypes1234Response xmlns=\"" + namespace + "\">"
                                            + "<SearchRequestTypes1234Result><SearchResults xmlns=\"\">");
        for (String[] t : found)
        {
            b.append("<Book><Basic><ISBN>").append(t[1]).append("</ISBN><Title>").append(esc(t[2]))
             .append("</Title><Contributor><Name>").append(esc(t[3])).append("</Name></Contributor><Binding>")
             .append(esc(t[9])).append("</Binding><Publisher>").append(esc(t[4])).append("</Publisher><Media>")
             .append(esc(t[9])).append("</Media><Dewey></Dewey><PubListPrice>").append(t[6])
             .append("</PubListPrice></Basic><Ingram><IngramPrice>").append(t[7]).append("</IngramPrice><TitleStatus>")
             .append(esc(t[8])).append("</TitleStatus></Ingram></Book>");
        }
        b.append("</SearchResults></SearchRequestTypes1234Result></SearchRequestTypes1234Response>");
        return envelope("", b.toString());
    }

    /** The inventory service's WSDL, its SOAP address the service path on the host asked for. */
    private static String wsdl(String location)
    {
        String ns = INVEXP_NS;
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        b.append("<wsdl:definitions targetNamespace=\"").append(ns).append("\" xmlns:impl=\"").append(ns)
         .append("\" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:wsdlsoap=\"http://schemas.xmlsoap.org/wsdl/soap/\"")
         .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
        String[][] ops = { { "searchByISBN", "ISBN" }, { "searchByTitle", "title" } };
        for (String[] op : ops)
        {
            b.append("<wsdl:message name=\"").append(op[0]).append("Request\"><wsdl:part name=\"userID\" type=\"xsd:string\"/>")
             .append("<wsdl:part name=\"accessCode\" type=\"xsd:string\"/><wsdl:part name=\"").append(op[1])
             .append("\" type=\"xsd:string\"/></wsdl:message>")
             .append("<wsdl:message name=\"").append(op[0]).append("Response\"><wsdl:part name=\"").append(op[0])
             .append("Return\" type=\"xsd:anyType\"/></wsdl:message>");
        }
        b.append("<wsdl:portType name=\"InventoryExpGeneric\">");
        for (String[] op : ops)
            b.append("<wsdl:operation name=\"").append(op[0]).append("\"><wsdl:input message=\"impl:").append(op[0])
             .append("Request\"/><wsdl:output message=\"impl:").append(op[0]).append("Response\"/></wsdl:operation>");
        b.append("</wsdl:portType><wsdl:binding name=\"InventoryExpressSoapBinding\" type=\"impl:InventoryExpGeneric\">")
         .append("<wsdlsoap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>");
        for (String[] op : ops)
            b.append("<wsdl:operation name=\"").append(op[0]).append("\"><wsdlsoap:operation soapAction=\"\"/>")
             .append("<wsdl:input><wsdlsoap:body use=\"encoded\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" namespace=\"")
             .append(ns).append("\"/></wsdl:input><wsdl:output><wsdlsoap:body use=\"encoded\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" namespace=\"")
             .append(ns).append("\"/></wsdl:output></wsdl:operation>");
        b.append("</wsdl:binding><wsdl:service name=\"InventoryExpGenericService\"><wsdl:port name=\"InventoryExpress\"")
         .append(" binding=\"impl:InventoryExpressSoapBinding\"><wsdlsoap:address location=\"").append(esc(location))
         .append("\"/></wsdl:port></wsdl:service></wsdl:definitions>");
        return b.toString();
    }
}
