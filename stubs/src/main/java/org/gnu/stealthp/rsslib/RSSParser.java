/* Replacement for org.gnu.stealthp.rsslib: RSS feed parsing (RSS 0.9x/1.0/2.0 channel and items) on the JDK SAX parser. */
package org.gnu.stealthp.rsslib;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;

/** Parses a feed from a file or a URL into an RSSHandler. */
public class RSSParser {

    public static void parseXmlFile(String fileName, RSSHandler handler, boolean validate)
            throws ParserConfigurationException, SAXException, IOException {
        newParser(validate).parse(new File(fileName), handler);
    }

    public static void parseXmlFile(URL url, RSSHandler handler, boolean validate)
            throws ParserConfigurationException, SAXException, IOException {
        newParser(validate).parse(url.toString(), handler);
    }

    private static SAXParser newParser(boolean validate) throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(validate);
        return factory.newSAXParser();
    }
}
