/*
 * Reads an XML report of per-journal request counts with a streaming SAX parser and turns it into
 * ResourceStat objects, one per journal element, each holding MonthlyCount entries built from its
 * requests elements. parseFile configures the reader and hands every parse event to
 * XMLStatHandler. The handler's fields carry the journal and the request currently open from
 * startElement, through characters, to endElement. Counts are only created and filled while a
 * journal is open, and the list is built lazily, so a file with no journal element, or one that
 * fails to parse, yields null rather than an empty list.
 */
package com.taltalix.erm.counter;

import com.taltalix.erm.MonthlyCount;
import com.taltalix.erm.ResourceStat;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class Counter2_0 {

   /**
    * The parser is requested by class name, so createXMLReader throws a SAXException when that
    * class is not on the classpath, and parseFile then returns null.
    */
   private static final String SAX_PARSER = "org.apache.xerces.parsers.SAXParser";
   /**
    * Together these features turn off DTD validation and the loading of external DTDs and
    * entities, so only the named file itself is read.
    */
   private static final String FEATURE_VALIDATION = "http://xml.org/sax/features/validation";
   private static final String FEATURE_VALIDATION_EXTERNAL_DTD =
      "http://apache.org/xml/features/nonvalidating/load-external-dtd";
   private static final String FEATURE_EXTERNAL_GENERAL_ENTITIES =
      "http://xml.org/sax/features/external-general-entities";
   private static final String FEATURE_EXTERNAL_PARAMETER_ENTITIES =
      "http://xml.org/sax/features/external-parameter-entities";

   /**
    * Returns the handler's list after a full parse. Any SAX or I/O error is printed and null is
    * returned, and that includes a request date that fails to parse.
    */
   public static List<ResourceStat> parseFile(String filename) {
      List statList = null;
      XMLStatHandler handler = new XMLStatHandler();
      try {
         XMLReader xmlReader = XMLReaderFactory.createXMLReader(SAX_PARSER);
         xmlReader.setContentHandler(handler);
         xmlReader.setErrorHandler(handler);
         xmlReader.setFeature(FEATURE_VALIDATION, false);
         xmlReader.setFeature(FEATURE_VALIDATION_EXTERNAL_DTD, false);
         // do not resolve external entities
         xmlReader.setFeature(FEATURE_EXTERNAL_GENERAL_ENTITIES, false);
         xmlReader.setFeature(FEATURE_EXTERNAL_PARAMETER_ENTITIES, false);
         xmlReader.parse(filename);
         statList = handler.getStatList();
      }
      catch(SAXException e) {
         e.printStackTrace();
      }
      catch(IOException e) {
         e.printStackTrace();
      }
      return statList;
   }

   /**
    * Keeps one open journal and one open request at a time, so a second journal start before the
    * first one ends replaces the open stat.
    */
   public static class XMLStatHandler extends DefaultHandler {
      private ResourceStat m_CurrentStat;
      private MonthlyCount m_CurrentCount;
      private List m_StatList;
      private SimpleDateFormat m_formatter;
      /**
       * Collects the text chunks of the current requests element; it is cleared only when a
       * request that holds a count is closed in endElement.
       */
      private StringBuilder m_Text = new StringBuilder();

      public XMLStatHandler() {
         m_formatter = new SimpleDateFormat("yyyy-MM-dd");
      }

      public List getStatList() {
         return m_StatList;
      }
   
      /**
       * @see DefaultHandler#characters
       */
      @Override
      public void characters(char[] ch, int start, int end) throws SAXException {
         // Text is kept only while a monthly count is open. SAX may split one text node over
         // several calls, so chunks are appended and the whole text is parsed again each time:
         // "12" delivered as "1" and then "2" sets the count to 1 and then to 12. Trimmed text
         // that does not start with a digit, whitespace included, gives 0.
         if(m_CurrentCount != null) {
            int count;
            // Under SAX the third argument is a length, so this copies that many chars starting at
            // start.
            m_Text.append(ch, start, end);
            String s = m_Text.toString().trim();
            if(s.length() > 0 && Character.isDigit(s.charAt(0)))
               count = Integer.parseInt(s);
            else
               count = 0;
            m_CurrentCount.setCount(count);
         }
      }

      /**
       * @see DefaultHandler#startElement
       */
      @Override
      public void startElement(String namespaceURI, String localname,
                               String rawName, Attributes atts)
                               throws SAXException {
         try {
            // Requests outside an open journal are ignored, and elements are matched on their
            // qualified name. Both dates are read as yyyy-MM-dd, and a count is opened only when
            // their month fields are equal; the year is not compared. So 2012-01-01 to 2012-01-31
            // opens one, while 2012-01-01 to 2012-02-29 does not.
            if(m_CurrentStat != null && rawName.equals("requests")) {
               String start = atts.getValue("", "start");
               String end = atts.getValue("", "end");
               Calendar c1 = Calendar.getInstance();
               c1.setTime(m_formatter.parse(start));
               Calendar c2 = Calendar.getInstance();
               c2.setTime(m_formatter.parse(end));

               if(c2.get(Calendar.MONTH) == c1.get(Calendar.MONTH))
                  m_CurrentCount = new MonthlyCount(c1, c2, 0, null);
            }
            else if(rawName.equals("journal")) { 
               String title = atts.getValue("", "name");
               String issn1 = atts.getValue("", "print_issn");
               // Hyphens are stripped, so 1234-5678 is stored as 12345678; a missing attribute
               // stays null.
               if(issn1 != null)
                  issn1 = issn1.replaceAll("-", "");
               String issn2 = atts.getValue("", "online_issn");
               if(issn2 != null)
                  issn2 = issn2.replaceAll("-", "");
               m_CurrentStat = new ResourceStat(title, issn1, issn2);
            }
         }
         catch(ParseException e) {
            // Wrapping lets the date error leave the SAX callback; parseFile catches it and
            // returns null.
            throw new SAXException(e);
         }
      }

      /**
       * @see DefaultHandler#endElement
       */
      @Override
      public void endElement(String namespaceURI, String localname, String rawName) {
         // A request that never opened a count, such as one spanning two months, adds nothing
         // here. Clearing the text makes the next request start from empty text.
         if(m_CurrentStat != null && m_CurrentCount != null &&
            rawName.equals("requests")) {
            m_CurrentStat.addCount(m_CurrentCount);
            m_CurrentCount = null;
            m_Text.setLength(0);
         }
         else if(rawName.equals("journal")) {
            // The list is created when the first journal closes, so getStatList returns null until
            // then.
            if(m_StatList == null)
               m_StatList = new Vector();
            m_StatList.add(m_CurrentStat);
            m_CurrentStat = null;
         }
      }
   }
}
