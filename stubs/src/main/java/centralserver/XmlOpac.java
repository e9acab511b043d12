/*
 * Stand-in for the web catalogue's XML data server (the /xmlopac and /xmlpati requests of
 * com.taltalix.servers.DSProxy): a small JDK HTTP server on 127.0.0.1 that takes the POSTed form
 * field xml=<WXREQ_ROOT> and searches the bibliographic records of the central-server stand-in's
 * data. The request's KEY is an index tag (its first character: a author, t title, d subject)
 * followed by the term; the records whose field of that tag starts with the term (every record of
 * the index for an empty term) come back, from RECORDSTART (from 1), at most RECORDCOUNT of them
 * when it is above 0, each with its record number and the field texts.
 *
 *     java -cp "$CP" centralserver.XmlOpac port=8989 [data=FILE]
 */
package centralserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlOpac
{
    private final Data data;
    private final HttpServer http;

    public XmlOpac(int port, Data data) throws IOException
    {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(CentralServer.HOST, port), 10);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    public void close()
    {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        int code = 200;
        if (!(path.startsWith("/xmlopac") || path.startsWith("/xmlpati")))
        {
            code = 404;
            reply = error("No such request " + path);
        }
        else
        {
            String xml = body.startsWith("xml=") ? body.substring(4).trim() : body.trim();
            // The field goes as it is; a form-encoded one starts with "%3C".
            if (xml.startsWith("%"))
                xml = URLDecoder.decode(xml, "UTF-8");
            reply = answer(xml);
        }
        System.out.println("XmlOpac " + path + ": " + reply.length() + " characters");
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The response to one WXREQ_ROOT request. */
    String answer(String xml)
    {
        Document request;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            request = builder.parse(new InputSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        }
        catch (Exception e)
        {
            return error("Unreadable request: " + e.getMessage());
        }
        if (!"WXREQ_ROOT".equals(request.getDocumentElement().getNodeName()))
            return error("Not a WXREQ_ROOT request");
        String key = text(request, "KEY");
        if (key == null || key.length() == 0)
            return error("No KEY in the request");
        String tag = key.substring(0, 1);
        String term = normal(key.substring(1));
        int start = Math.max(1, number(text(request, "RECORDSTART")));
        int count = number(text(request, "RECORDCOUNT"));
        List<String> found = new ArrayList<String>();
        for (Map.Entry<String, List<String>> e : data.records.entrySet())
        {
            if (!e.getKey().startsWith("b") || e.getValue() == null)
                continue;
            String value = field(e.getValue(), tag);
            if (value != null && normal(value).startsWith(term))
                found.add(e.getKey());
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WXROOT>\n");
        out.append("<SEARCHRESPONSE>\n<KEY>").append(Soap.xml(key)).append("</KEY>\n");
        out.append("<ENTRYCOUNT>").append(found.size()).append("</ENTRYCOUNT>\n");
        for (int i = start - 1; i < found.size() && (count <= 0 || i < start - 1 + count); i++)
        {
            List<String> fields = data.records.get(found.get(i));
            out.append("<IIIRECORD>\n<RECORDNUM>").append(found.get(i)).append("</RECORDNUM>\n");
            for (String t : new String[] { "a", "t", "p", "d" })
            {
                String value = field(fields, t);
                if (value != null)
                    out.append("<VARFLD TAG=\"").append(t).append("\">").append(Soap.xml(value)).append("</VARFLD>\n");
            }
            out.append("</IIIRECORD>\n");
        }
        out.append("</SEARCHRESPONSE>\n</WXROOT>\n");
        return out.toString();
    }

    private static String error(String message)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WXROOT>\n<ERROR>" + Soap.xml(message) + "</ERROR>\n</WXROOT>\n";
    }

    private static String text(Document doc, String name)
    {
        NodeList nodes = doc.getElementsByTagName(name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }

    private static int number(String s)
    {
        try { return s != null ? Integer.parseInt(s) : 0; }
        catch (NumberFormatException e) { return 0; }
    }

    /** The text of the first field with the tag, without MARC tag, indicators and subfield codes. */
    private static String field(List<String> fields, String tag)
    {
        for (String line : fields)
        {
            String[] tokens = line.split(":", 3);
            if (tokens.length == 3 && tokens[0].equals(tag))
            {
                String text = tokens[2];
                if (tokens[1].startsWith("-") && text.length() > 5)
                    text = text.substring(5);
                return text.replaceAll("\\|[a-z0-9]", " ").trim();
            }
        }
        return null;
    }

    /** Lower case, letters and digits only, single spaces: how terms and headings are compared. */
    private static String normal(String s)
    {
        return s.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    public static void main(String[] args) throws Exception
    {
        int port = 8989;
        String file = null;
        for (String arg : args)
        {
            if (arg.startsWith("port="))
                port = Integer.parseInt(arg.substring(5));
            else if (arg.startsWith("data="))
                file = arg.substring(5);
        }
        InputStream in = file != null ? new FileInputStream(file) : CentralServer.class.getResourceAsStream("/centralserver/data.txt");
        Data data;
        try { data = Data.load(in, CentralServer.HOST, 0, 0); }
        finally { in.close(); }
        XmlOpac server = new XmlOpac(port, data);
        System.out.println("XmlOpac: the web catalogue's XML data server on " + CentralServer.HOST + ":" + server.port());
    }
}
