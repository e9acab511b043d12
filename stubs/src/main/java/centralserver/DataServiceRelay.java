/*
 * Stand-in for the library's central server: its web front hands the SOAP messages of the service
 * types that the data service (DataServiceApp) serves on to it, and sends its reply back as it
 * came. The types are those the data service's ego service lists; a list of endpoints that goes
 * back through here also names the services this stand-in answers itself, as one server would.
 */
package centralserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class DataServiceRelay
{
    private static final String NS = "http://www.taltalix.com/iii/message";

    /** The data service's message address, e.g. http://127.0.0.1:8080/iii/ws/darc/message. */
    final String url;
    private final Data data;
    /** The service types the data service serves; null until its ego service has answered. */
    private Set<String> served;

    DataServiceRelay(String url, Data data)
    {
        this.url = url;
        this.data = data;
    }

    /**
     * Hands a SOAP request on when the data service serves its service type, and writes the reply.
     * False when the request is this stand-in's own.
     */
    boolean handOn(byte[] request, Map<String, String> headers, OutputStream out) throws IOException
    {
        Element header;
        try
        {
            header = first(parse(request).getDocumentElement(), "header");
        }
        catch (Exception e)
        {
            return false;
        }
        if (header == null || !served().contains(header.getAttribute("service")))
            return false;

        HttpURLConnection conn = post(request, headers.get("content-type"), headers);
        int status = conn.getResponseCode();
        String type = conn.getContentType();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        byte[] reply = in != null ? readAll(in) : new byte[0];
        String method = header.getAttribute("method");
        if (header.getAttribute("service").equals("ego") && status == 200 && type != null
            && type.startsWith("text/xml") && (method.equals("listEndpoints") || method.equals("listMethods")))
            reply = addOwnEndpoints(reply);
        CentralServer.writeHttp(out, status, type != null ? type : "text/xml; charset=utf-8", reply);
        return true;
    }

    /** The service types of the data service's endpoints, asked of its ego service once. */
    synchronized Set<String> served()
    {
        if (served != null)
            return served;
        String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
            + "<m:messageRequest xmlns:m=\"" + NS + "\"><m:header service=\"ego\" method=\"listEndpoints\"/><m:body/>"
            + "</m:messageRequest></soapenv:Body></soapenv:Envelope>";
        try
        {
            HttpURLConnection conn = post(request.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8", null);
            Element body = first(parse(readAll(conn.getInputStream())).getDocumentElement(), "body");
            Set<String> types = new LinkedHashSet<String>();
            NodeList entries = body.getElementsByTagNameNS(NS, "entry");
            for (int i = 0; i < entries.getLength(); i++)
            {
                Element entry = (Element) entries.item(i);
                if (entry.getAttribute("key").startsWith("serviceType"))
                    types.add(entry.getTextContent().trim());
            }
            served = types;
            System.out.println("Handing the services " + types + " on to the data service at " + url);
            if (types.contains("symposia"))
            {
                try
                {
                    ContentRepository.addRecords(data, url);
                }
                catch (RuntimeException e)
                {
                    System.out.println("No content repository records from the data service: " + e);
                }
            }
            return served;
        }
        catch (Exception e)
        {
            // not running yet: asked again with the next request
            System.out.println("The data service at " + url + " does not answer: " + e);
            return new LinkedHashSet<String>();
        }
    }

    /**
     * Adds to the data service's list of endpoints the stand-in's own ([ego] endpoint=type|major|
     * minor|class) for the types that the data service does not serve.
     */
    private byte[] addOwnEndpoints(byte[] reply)
    {
        try
        {
            Document doc = parse(reply);
            Element body = first(doc.getDocumentElement(), "body");
            int count = 0;
            Element countValue = null;
            NodeList entries = body.getElementsByTagNameNS(NS, "entry");
            for (int i = 0; i < entries.getLength(); i++)
            {
                Element entry = (Element) entries.item(i);
                if (entry.getAttribute("key").equals("count"))
                {
                    countValue = first(entry, "int");
                    count = Integer.parseInt(countValue.getAttribute("value"));
                }
            }
            if (countValue == null)
                return reply;
            for (String endpoint : data.values("ego", "endpoint"))
            {
                String[] tokens = endpoint.split("\\|", 4);
                if (served().contains(tokens[0]))
                    continue;
                add(body, "value", "serviceType" + count, tokens[0]);
                add(body, "int", "majorVersion" + count, tokens.length > 1 ? tokens[1] : "0");
                add(body, "int", "minorVersion" + count, tokens.length > 2 ? tokens[2] : "0");
                add(body, "boolean", "enabled" + count, "true");
                add(body, "value", "endpointClass" + count, tokens.length > 3 ? tokens[3] : "");
                count++;
            }
            countValue.setAttribute("value", String.valueOf(count));
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(buf));
            return buf.toByteArray();
        }
        catch (Exception e)
        {
            System.out.println("Cannot add the stand-in's endpoints: " + e);
            return reply;
        }
    }

    private static void add(Element body, String kind, String key, String value)
    {
        Document doc = body.getOwnerDocument();
        Element entry = doc.createElementNS(NS, "entry");
        entry.setAttribute("key", key);
        Element valueElem = doc.createElementNS(NS, kind);
        if (kind.equals("value"))
            valueElem.setTextContent(value);
        else
            valueElem.setAttribute("value", value);
        entry.appendChild(valueElem);
        body.appendChild(entry);
    }

    private HttpURLConnection post(byte[] request, String type, Map<String, String> headers) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", type != null ? type : "text/xml; charset=utf-8");
        if (headers != null)
        {
            // the SOAP action and the caller's origin, sequence and preference go on as they came
            for (String name : new String[] { "soapaction", "authorization", "x-iii-origin", "x-iii-sequence", "prefer" })
                if (headers.get(name) != null)
                    conn.setRequestProperty(name, headers.get(name));
        }
        OutputStream body = conn.getOutputStream();
        body.write(request);
        body.close();
        return conn;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0)
            buf.write(chunk, 0, n);
        in.close();
        return buf.toByteArray();
    }

    private static Document parse(byte[] xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Element first(Element parent, String localName)
    {
        NodeList nodes = parent.getElementsByTagNameNS(NS, localName);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }
}
