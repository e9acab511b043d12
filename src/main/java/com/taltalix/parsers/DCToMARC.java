package com.taltalix.parsers;

import com.taltalix.marc.MField;
import com.taltalix.marc.MRecord;
import com.taltalix.marc.MSubfield;
import com.taltalix.marc.MWriter;
import com.taltalix.server.harvesterConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implementation of HarvesterParser interface for Dublin Core metadata
 */
public class DCToMARC extends DefaultHandler implements HarvesterParser {
	private String ELEMENT_RECORD = "dc";
	private static Hashtable m_hElementToTag = null;
	private static Hashtable m_hTypeToLeader06;
	private Logger m_logger = null;
	private SAXParser m_saxParser = null;
	private harvesterConfig m_config = null;
	private Date m_fromDate;
	private String m_sRunKey = "";
	private Vector m_vRecords = new Vector();
	private MRecord m_currentRecord = null;
	private MField m_currentField = null;
	private MARCMap m_currentMap = null;
	private boolean m_bCollectionTypeFound = false;
	private boolean m_bFieldReused = false;
	private int m_nNonCollectionTypeCount = 0;
	private StringBuffer m_sCurrentCharacters = new StringBuffer();
	private String m_sURL;

	static {
		Hashtable h = new Hashtable(); 

		h.put("contributor", new MARCMap("720", "  ", "a", false));
		h.put("coverage", new MARCMap("500", "  ", "a", false));
		h.put("creator", new MARCMap("720", "  ", "a", false));
		h.put("date", new MARCMap("260", "  ", "c", true));
		h.put("description", new MARCMap("520", "  ", "a", false));
		h.put("format", new MARCMap("856", "  ", "q", true));
		h.put("identifier", new MARCMap("024", " 8", "a", false));
		h.put("language", new MARCMap("546", "  ", "a", false));
		h.put("publisher", new MARCMap("260", "  ", "b", true));
		h.put("relation", new MARCMap("787", " 0", "n", false));
		h.put("rights", new MARCMap("540", "  ", "a", false));
		h.put("subject", new MARCMap("653", "  ", "a", false));
		h.put("title", new MARCMap("245", "00", "a", false));
		h.put("type", new MARCMap("655", " 7", "a", false));

		m_hElementToTag = h;
		h = new Hashtable();
		h.put("collection", "p");
		h.put("dataset", "m");
		h.put("event", "r");
		h.put("image", "k");
		h.put("service", "m");
		h.put("software", "m");
		h.put("sound", "i");
		h.put("text", "a");
		h.put("interactive resource", "m");
		m_hTypeToLeader06 = h;
	}

	// helper class
	private static class MARCMap {
		MARCMap(String sTag, String sIndicators, String sSubfield, 
                boolean bCombine) {

			this.sTag = sTag;
			this.sIndicators = sIndicators;
			while (sSubfield.length() < 2)
				sSubfield += " ";
			this.sSubfield = sSubfield;
			this.bCombine = bCombine;
		}

		String sTag;
		String sIndicators;
		String sSubfield;
		boolean bCombine;
	}

	public DCToMARC() {
		m_logger = Logger.getLogger("com.taltalix");
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			m_saxParser = factory.newSAXParser();
		} catch (Exception e) {
			m_logger
					.severe("Cannot get new SAXParser" + e.getMessage() );
			System.exit(1);
		}
	}

	public void setLogger(Logger logger) {
		m_logger = logger;
	}

	public void setFromDate(Date fromDate) {
		m_fromDate = fromDate;
	}

	public void setRunKey(String sRunKey) {
		m_sRunKey = sRunKey;
	}

	private void addMapping(String sMapping) {
		// input format should be: dctagmap=DC|MARC|inds|subfield|combine
		// (1) let's get the tokens, at most 5
		StringTokenizer st = new StringTokenizer(sMapping, "|");
		String sElements[] = new String[5];
		int nCount = 0;
		while (st.hasMoreTokens() && nCount < 5) {
			sElements[nCount++] = st.nextToken();
		}
		// three options here
		// (a) if there's only one element, means we need to remove
		// it from the m_hElementToTag hashtable
		// (b) if more than one token and less than 5 tokens, error
		// (c) if more than five tokens, we already enforce 5 max
		// so nCount == 5 adds the hashtable entry
        //
        if ( nCount == 1 ) {
        	m_hElementToTag.remove (sElements[0]);
            return;
        }
		if ( nCount < 5 ) {
			m_logger.warning ("Bad DCMAPPING element \"" + sMapping + "\"");
            return;
        }
		System.out.println ("Adding new dctagmap="+sMapping);
		m_hElementToTag.put (sElements[0],
			new MARCMap(
				sElements[1],
				sElements[2],
				sElements[3],
                new Boolean (sElements[4]).booleanValue()));
	}

	public void setPropertiesHandle(harvesterConfig config) {
		m_config = config;
        Vector vDCMappings = m_config.getVector("DCMAPPING");
        if ( vDCMappings != null ) {
        	for (int nIndex = 0; nIndex < vDCMappings.size(); nIndex++) {
        		addMapping((String) vDCMappings.get(nIndex));
        	}
        }
	}

	public Vector parseXML(String sURL, String sXMLData) {

		m_sURL = sURL;
		m_vRecords.clear();
        ByteArrayInputStream stream;
        
        try {
        	stream = new ByteArrayInputStream(sXMLData.getBytes("UTF-8"));
		} catch (Exception fne) {
            m_logger.warning( "OAI/XML read error, URL=" + sURL
                            + ", mesg=" + fne.getMessage() );
			return null;
		}
        try {
			m_logger.info("OAI Parsing: " + sURL);
			InputSource source = new InputSource(stream);
			source.setEncoding("UTF-8");
			m_saxParser.parse (source, this);
		} catch (SAXParseException spe) {
			logParseException(spe);
		} catch (Exception fne) {
            m_logger.warning( "Parsing Exception, URL=" + sURL
                            + ", mesg=" + fne.toString());
		}
        if ( m_currentRecord != null && m_currentRecord.hasData() ) {
			m_vRecords.add (m_currentRecord);
            m_currentRecord = null;
		}
		return m_vRecords;
	}
	
	public Vector parseXML(String sURL) {
		m_sURL = sURL;
		m_vRecords.clear();
		try {
			m_logger.info("Parsing: " + sURL);
			m_saxParser.parse (sURL, this);
		} catch (SAXParseException spe) {
			logParseException(spe);
		} catch (Exception fne) {
			
            m_logger.warning( "XML read error, URL=" + sURL
                            + ", mesg=" + fne.getMessage() );
		}
		if ( m_currentRecord != null && m_currentRecord.hasData() ) {
			m_vRecords.add(m_currentRecord);
            m_currentRecord = null;
        }
		return m_vRecords;
	}

	private void logParseException (SAXParseException spe) {
		m_logger.warning( "XML Parsing error, line " + spe.getLineNumber()
                        + ", uri " + spe.getSystemId() + " "
                        + spe.getMessage() );
	}

	private String simplifyTag (String sTag) {
		String sLastToken = "";
		// If there is no : in name, then it's already simplified
		if (sTag.indexOf(':') == -1) {
			return sTag;
		}
		StringTokenizer st = new StringTokenizer(sTag, ":");
		while (st.hasMoreTokens()) {
			sLastToken = st.nextToken();
		}
		return sLastToken;
	}

	public void startElement (String uri,
                              String localName,
                              String name,
                              Attributes attrs)
		throws SAXException {

		m_logger.finer( "Start Element: " + name + ",ln=" + localName
                      + ", uri=" + uri );
		name = simplifyTag(name); 
		// find the mapping for current element
		m_currentMap = (MARCMap) m_hElementToTag.get (name.toLowerCase());
		// the map will be null for elements not interesting for MARC convert
		if (m_currentMap != null) {
			if (m_currentRecord == null)
				newRecord();
			m_currentField = null;
			m_bFieldReused = false;
			if (m_currentMap.bCombine) {
				// Look for existing field with same MARC tag
				Vector v = m_currentRecord.getFields(m_currentMap.sTag);
				if (v != null && v.size() > 0) {
					// Note that we know that the field will be
					// last instance if it exists because the
					// data is always added at the time of the
					// endElement() call.  See code below.
					m_currentField = (MField) v.lastElement();
					m_currentRecord.deleteField(m_currentField);
					m_bFieldReused = true;
				}
			}
			if (m_currentField == null)
				m_currentField = new MField(m_currentMap.sTag, 
                                            m_currentMap.sIndicators);
		} else {
			// No mapping for this element; it may be the start
			// of a new record.
			m_currentMap = null;
			m_currentField = null;
			if (name.equalsIgnoreCase(ELEMENT_RECORD))
				newRecord();
		}
	}

	private void newRecord() {
		m_currentRecord = new MRecord();
		m_currentRecord.setLeaderBytes(6, 1, "a");
		MField f = new MField("042", "  ");
		f.addSubfield(new MSubfield("a", "dc"));
		m_currentRecord.addField(f);
		m_bCollectionTypeFound = false;
		m_nNonCollectionTypeCount = 0;
	}

	private String getAttribute(Attributes attrs, String sName) {
		if (attrs == null) {
            return null;
        }
		for (int i = 0; i < attrs.getLength(); i++) {
			if (attrs.getQName(i).equalsIgnoreCase(sName)) {
				return attrs.getValue(i);
            }
        }
		return null;
	}

	public void endElement (String uri, String localName, String name)
		throws SAXException {

		m_logger.finer( "End   Element: " + name );
		name = simplifyTag(name); // simplify tag to enable ease of conversions
		// if end of record, we need to create the item.
        if (name.equalsIgnoreCase(ELEMENT_RECORD)) {
            if (m_currentRecord != null && m_currentRecord.hasData()) {
				m_vRecords.add (m_currentRecord);
                m_currentRecord = null;
			}
		} else if (m_currentField != null && m_currentMap != null) {
			// If we have been getting characters() callbacks, we should have
			// data
			String sSubfield = m_sCurrentCharacters.toString();
			if (!sSubfield.equals("")) {
				// look for a $e relator term required by
				// contributor and creator. Since I don't know for sure
				// that the $e is the last one, I'll assume that it can
				// be added in the middle. If it ever proves to be a
				// problem with 3rd party software, the assumption can
				// be removed. Just replace the addSubfield() by
				// insertSubfieldAt() calls with a counter.
				m_currentField.addSubfield(
						new MSubfield(m_currentMap.sSubfield, sSubfield));
				if (name.equalsIgnoreCase("contributor"))
					m_currentField.addSubfield(
							new MSubfield("e", "collaborator"));
				if (name.equalsIgnoreCase("creator")) 
					m_currentField.addSubfield(
							new MSubfield("e", "author"));
				m_currentRecord.insertField(m_currentField);
				// Deal with leader byte 06.
				// Basic logic:
				//     1. Keep track of collection type in
				//        m_bCollectionTypeFound
				//     2. For non collection type, increment
				//        m_nNonCollectionTypeCount
				//     3. If collection type found and there are
				//        non collection type records, leave leader06
				//        unchanged
				//     4. If non collection type count is > 1, leader06
				//        is "m" multipart
				String sType;
				if (name.equalsIgnoreCase("type")
                    && (sType = (String) m_hTypeToLeader06.get 
                                       (sSubfield.toLowerCase())) != null ) {

                    if (sSubfield.equalsIgnoreCase("collection")) {
						m_bCollectionTypeFound = true;
						if (m_nNonCollectionTypeCount > 0)
							sType = "";
					} else {
						// Not collection type
						m_nNonCollectionTypeCount++;
						if (m_nNonCollectionTypeCount > 1)
							sType = "m";
						else if (m_bCollectionTypeFound)
							sType = "";
						// else keep same type
					}
					if (!sType.equals("")) {
						m_currentRecord.setLeaderBytes(6, 1, sType);
                    }
				}
			} else if (m_bFieldReused) {
				m_currentRecord.insertField(m_currentField);
			}
		}
		m_currentField = null;
		m_currentMap = null;
        m_sCurrentCharacters.setLength(0);
	}

	public void characters(char ach[], int offset, int len) 
		throws SAXException {

		// String contains the leftover bits and pieces
		String s = null;
		m_logger.finer( "Characters: \"" + new String (ach, offset, len)
                      + "\"" );
		if (m_currentField != null && m_currentMap != null) {
			s = new String(ach, offset, len);
            m_sCurrentCharacters.append(s);
		}
	}

	// for test purposes only.
	public static void main(String sArgs[]) {
		DCToMARC parser = new DCToMARC();
		Vector vMRecords = null;
		File fp = null;
		FileReader fr = null;
		long nFsize = 0;
		Logger logger = Logger.getLogger("com.taltalix.parsers");

		try {
			fp = new File(sArgs[0]);
			fr = new FileReader(fp);
			nFsize = fp.length();
		} catch (FileNotFoundException e) {
			System.out.println ("Open Failed for " + sArgs[0]);
			System.exit (1);
		}
		char cbuf[] = new char[(int) nFsize + 10];
		int nRead = 0;
		try {
			nRead = fr.read(cbuf);
		} catch (IOException ioe) {
			System.out.println("Failed to read file " + sArgs[0]);
			System.exit(1);
		}
		String sFileContents = new String(cbuf, 0, Math.max(nRead, 0));
		logger.setLevel(Level.ALL);
		parser.setLogger(logger);
		vMRecords = parser.parseXML("/test", sFileContents);
		MWriter writer = new MWriter("xml.marc");
		writer.write(vMRecords);
		System.out.println(writer.getWriteCount()
                        + " MARC records written" );
		writer.close();
	}
}
