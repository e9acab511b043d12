package com.taltalix.parsers;

import com.taltalix.marc.MField;
import com.taltalix.marc.MRecord;
import com.taltalix.marc.MSubfield;
import com.taltalix.marc.MWriter;
import com.taltalix.server.harvesterConfig;
import com.taltalix.server.iiilogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse an OAI XML marc record to a MRecord object
 **/
public class MARCXMLToMARC
extends DefaultHandler
implements HarvesterParser
{   
   // XML element constants that concern us
   private static String ELEMENT_RECORD 	  = "record";
   private static String ELEMENT_LEADER 	  = "leader";
   private static String ELEMENT_CONTROLFIELD = "controlfield";
   private static String ELEMENT_DATAFIELD 	  = "datafield";
   private static String ELEMENT_SUBFIELD 	  = "subfield";
   
   // logging
   private Logger m_logger = null;
   
   // The XML parser
   private SAXParser m_saxParser = null;
   
   // Holds configurable parameters
   private harvesterConfig m_config = null;
   
   // Only get records from a certain datestamp forward
   private Date m_fromDate;
   
   // run key for harvest being done
   private String m_sRunKey = "";
   
   // Filled in by parsing process, cleared when parseXMl() is called
   private Vector  m_vRecords 		    = new Vector();;		// holds parsed MRecords
   private MRecord m_currentRecord	    = null;					// record being filled up
   private MField  m_currentField 	    = null;					// field being filled up
   private MSubfield m_currentSubfield  = null;					// subfield just starting
   private boolean m_bInControlField    = false;				// true if parsing controlfield element
   private boolean m_bInSubfield	    = false;				// true if parsing (sub)field element
   private boolean m_bInLeader			= false;				// true if parsing leader element
   private StringBuffer m_sCurrentCharacters = new StringBuffer(); // current characters just read in for this element
   
   private String m_sURL;	// url being parsed
   
   private Locator m_locator;	// XML parser location, created during setDocumentLocator()
   
   /**
    * Constructor for the event-based OAI parser
    * 
    * See parseXML() for usage of this parser
    */
   public MARCXMLToMARC() 
   {
	   m_logger = iiilogger.getLogger("com.taltalix");			// so can log XML errors to main logger
	   // Level.ALL lets the finest and finer calls below, which log the whole XML payload and
	   // every element and text chunk, reach the logger's handlers.
	   m_logger.setLevel(Level.ALL);
	  
	   try 
	   {
		   SAXParserFactory factory = SAXParserFactory.newInstance();
		   // do not resolve external entities
		   factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		   factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		   factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		   m_saxParser = factory.newSAXParser();
	   } catch (Exception e) 
	   {
		   m_logger.severe("Cannot get new SAXParser" + e.getMessage());
		   // Every later parse needs m_saxParser, so failing to build one ends the process instead
		   // of leaving it null.
		   System.exit(1);
	   }
   }
   
   /**
    * Set the logger to use (use this with the HarvesterApp logger (com.taltalix) to 
    * route parsing errors to HarvesterApp's log file(s) 
    * @param logger
    */
   public void setLogger(Logger logger) { m_logger = logger; }
   
   /**
    * Set the from date to use when parsing
    * @param fromDate  from date
    */
   public void setFromDate(Date fromDate) { m_fromDate = fromDate; }
   
   /**
    * Set the harvest run key
    * @param sRunKey  run key
    */
   public void setRunKey(String sRunKey)  { m_sRunKey = sRunKey; }
   
   /**
    * Set the harvesterConfig object so that parser techniques can
    * get at external configuration parameters
    * @param config harvesterConfig object 
    */
   public void setPropertiesHandle(harvesterConfig config) { m_config = config; }
   
   /**
    * Parse XML string (from listrecords etc)
    * @param sXMLData string holding XML to parse
    * @return Vector of MRecords parsed (empty if none)
    */
   public Vector parseXML(String sURL, String sXMLData)
   {
      m_sURL = sURL;
      
      m_logger.finest("xmldata=" + sXMLData);
      
      // clear out previous records (if any)
      m_vRecords.clear();
      
      // break out XML into stream for reading purposes
      ByteArrayInputStream stream;
      try
      {
      	// Bytes are UTF-8 and the parser is told so, so non-ASCII text survives whatever the
      	// platform default charset is.
      	stream = new ByteArrayInputStream(sXMLData.getBytes("UTF-8"));
      } 
      catch (Exception fne) {
		  // notify handler owner of warning
		  m_logger.warning("OAI/XML read error, URL=" + sURL + ", mesg=" + fne.getMessage());
		  // Only this path returns null; parse errors below still return the records finished so
		  // far.
		  return null;
      }	
       
      // Records completed before a parse error stay in m_vRecords and are returned.
      try 
	  {
	  	  m_logger.info("OAI Parsing: " + sURL);
	  	  
	  	  // returns MRecord objects via setter functions below
		  InputSource source = new InputSource(stream);
		  source.setEncoding("UTF-8");
		  m_saxParser.parse(source, this);
	  }
	  catch (SAXParseException spe) 
	  {
	     logParseException(spe);
	  } 
	  catch (Exception fne) 
	  {
		  // notify handler owner of warning
		  m_logger.warning("Parsing Exception, URL=" + sURL + ", mesg=" + fne.toString());
	  }
	
      // return parsed OAI records (if any)
      return m_vRecords;
    }

	/**
	 * Parse a file loaded from URL or file system 
	 * @param sURL URL to load from
	 * @return parsed records in a vector
	 */
	public Vector parseXML(String sURL) 
	{
		m_sURL = sURL;
		
		// clear out previous records (if any)
		m_vRecords.clear();
		
		try 
		{
			m_logger.info("Parsing: " + sURL);
		  
			// returns MRecord objects via setter functions below
			m_saxParser.parse(sURL, this);
		}
		catch (SAXParseException spe) 
		{
		   logParseException(spe);
		} 
		catch (Exception fne) 
		{
			// notify handler owner of warning
			m_logger.warning("XML read error, URL=" + sURL + ", mesg=" + fne.getMessage());
		}

		// The same Vector instance is returned by every call and cleared by the next parseXML, so
		// callers must copy it before parsing again.
		return m_vRecords;
  }
    
  /**
   * Notify owner of SAXParseException for logging purposes
   * @param spe SAXParserException thrown
   */
  private void logParseException(SAXParseException spe)
  {
  	 m_logger.warning("XML Parsing error, line " + spe.getLineNumber()
     	+ ", uri " + spe.getSystemId() + " " + spe.getMessage());
  }
    
  /**
   * Set the document locator used in callback methods to
   * tell line number, column number, and filename of current element
   * (see startElement() for how to get using the getters)
   * @param locator document locator 
   */
  public void setDocumentLocator(Locator locator)
  {
  	 m_locator = locator;
  }
  
  /**
   * Event receiver for start element
   * @param uri namespace uri
   * @param localName element type name
   * @param name fully qualified element type name (for name space parsers only)
   * @param attrs any attributes
   */
  public void startElement(String uri, String localName, String name,
                           Attributes attrs)
  throws SAXException 
  {
  	 m_logger.finer("Start Element: " + name);
  	
  	 // set up state vars
  	 clearStateBooleans();
  	 // Each element starts with an empty buffer, so only the text of the innermost leader,
  	 // subfield or controlfield is collected.
  	 m_sCurrentCharacters.setLength(0);
  	  
  	 // Elements match by name with any prefix removed, so tags such as marc:subfield match
  	 // these branches.
  	 name = name.substring(name.indexOf(':') + 1);
  	 if (name.equals(ELEMENT_SUBFIELD)) 
  	 {   
  		// get and check code attribute
  		String sCode = getAttribute(attrs, "code");
  		// A subfield without a code is kept under code 'a' rather than dropped.
  		if (sCode == null) {
  			m_logger.warning("Missing attribute \"code\" for <subfield> for field "
  				+ m_currentField.getTag() + " near line " + m_locator.getLineNumber()
  				+ ", assuming 'a'");
  			sCode = "a";
  		}
  		m_currentSubfield = new MSubfield(sCode);
  		
  		// set state vars
  		m_bInSubfield = true;
  	 } 
  	 else if (name.equals(ELEMENT_DATAFIELD)) 
  	 {	
  		// get/check indicator attributes
	    String sIndicator1  = getAttribute(attrs, "ind1");
	    String sIndicator2	= getAttribute(attrs, "ind2");
		// A missing or empty indicator becomes a blank, e.g. ind1="1" with no ind2 gives "1 ".
		if (sIndicator1 == null || sIndicator1.equals("")) {
		   sIndicator1 = " ";
		}
        if (sIndicator2 == null || sIndicator2.equals("")) {
           sIndicator2 = " ";
        }
		
	    // create new field and store it away, check for tag param
	    String sTag = getAttribute(attrs, "tag");
	    if (sTag == null) {
	    	m_logger.warning("Missing attribute tag for <" + ELEMENT_DATAFIELD
	    			+ "> near line " + m_locator.getLineNumber() + ", skipping");
	    	m_currentField = null;
	    }		
	    else {
		    m_currentField = new MField(getAttribute(attrs, "tag"), sIndicator1 + sIndicator2);
	    }
  	 } 
  	 else if (name.equals(ELEMENT_CONTROLFIELD)) 
  	 {	
  		// get/check tag attribute
	    String sTag = getAttribute(attrs, "tag");
	    if (sTag == null) {
	    	m_logger.warning("Missing attribute tag for <" + ELEMENT_CONTROLFIELD
	    			+ "> near line " + m_locator.getLineNumber() + ", skipping");
	    }		
	    else {
		   // create new field and store it away
		   m_currentField = new MField(sTag, null);
		   
		   // set state vars
		   m_bInControlField = true;
	    }
  	 } 
  	 else if (name.equals(ELEMENT_LEADER))
  	 {
  	 	m_bInLeader = true;
  	 }
  	 else if (name.equals(ELEMENT_RECORD)) 
  	 {
  		m_logger.fine("Starting new marc record");
     	// A new record replaces any unfinished one; records are only collected at the record end
     	// tag.
     	m_currentRecord = new MRecord();
  	 }
  }
  
  /**
   * Clear out state booleans
   */
  private void clearStateBooleans()
  {
  	m_bInLeader 	  = false;
  	m_bInControlField = false;
  	m_bInSubfield 	  = false;
  }
    
  /**
   * Get the named attribute value (or null if not present)
   * @param attrs attribute group
   * @param sName name to find
   * @return value found or null
   */
  private String getAttribute(Attributes attrs, String sName)
  {
  	// if no attributes, return null
  	if (attrs == null) {
  		return null;
  	}
  	
  	// find and return attribute value
  	for (int i = 0; i < attrs.getLength(); i++) {
  		// Attribute names match by qualified name ignoring case, so TAG or Code also match; the
  		// first match wins.
  		if (attrs.getQName(i).equalsIgnoreCase(sName)) {
  			return attrs.getValue(i);
  		}
  	}
  	
  	// if reached here, not found, return null
  	return null;
  }

  /**
   * Event handler for end element
   * @param uri namespace uri
   * @param localName element type name
   * @param name fully qualified element type name (for name space parsers only)
   */
  public void endElement(String uri, String localName, String name)
  throws SAXException 
  {
    m_logger.finer("End   Element: " + name);
    name = name.substring(name.indexOf(':') + 1);
    
    // Subfield data is set only here because characters() may deliver one text node in several
    // chunks; empty subfields are dropped.
    if (name.equals(ELEMENT_SUBFIELD)) 
  	{
       // save data accumulated from this subfield to object
       // note: if no data, no object created, no data saved
       //       so, all we have to do is add this subfield to the field
       if (!m_sCurrentCharacters.toString().equals("") && m_currentSubfield != null && m_currentField != null) {
         // add this new sub field data to current sub field object
         m_currentSubfield.setData(m_sCurrentCharacters.toString());
         
         // save in current record
         m_currentField.addSubfield(m_currentSubfield);
       }
       // reset in subfield state var
       m_bInSubfield = false;
  	} 
  	else if (name.equals(ELEMENT_DATAFIELD)) 
  	{
  	   // make sure the new field has some data and indicator/subfield'
  	   // if so, add it
  	   if (m_currentField != null && m_currentField.hasData()) {
             // A datafield is added at its end tag only if it gained data; one with no subfields
             // is dropped.
             m_currentRecord.addField(m_currentField);
  	   }
  	} 
  	else if (name.equals(ELEMENT_CONTROLFIELD)) 
  	{	
	   // check that field exists and that we picked up some character data
	   if (m_currentField != null && !m_sCurrentCharacters.toString().equals("")) {
	   	  // if the control field is really an element in OAI-use, create
	   	  // a null subfield to make it look like it was an OAI control field
	   	  // (with only data and no subfield code and indicators)
	   	  if (m_currentField.isControlField()) {
	          m_currentField.addSubfield(new MSubfield(null, m_sCurrentCharacters.toString()));
	   	  } else {
		  	  // for OAI, no tags less than 10 (or 001-009) will result in having an indicator
		  	  // and a subfield, so create a generic 'a' subfield as place holder
	          m_currentField.addSubfield(new MSubfield("a", m_sCurrentCharacters.toString()));
	   	  }

	      // save away processed control field
	      m_currentRecord.addField(m_currentField);
		  
		  // clear control field mode
		  m_bInControlField = false;
	   }
    } 
    else if (name.equals(ELEMENT_LEADER))
  	{
  	   // An empty leader element leaves the record's leader unchanged.
  	   if (!m_sCurrentCharacters.toString().equals("")) {
  	      m_currentRecord.setLeader(new StringBuffer(m_sCurrentCharacters.toString()));
  	   }
  	   m_bInLeader = false;
  	}
    else if (name.equals(ELEMENT_RECORD))
    {
    	// make sure the current record exists and has some data
    	if (m_currentRecord != null && m_currentRecord.hasData()) {
	       // Only records with data are returned, in document order.
	       m_vRecords.add(m_currentRecord);
	       m_currentRecord = null;
    	}
    }

    // clear accumulated characters for next time
    m_sCurrentCharacters.setLength(0);
  }

  /**
   * Event handler for character data, saved only inside leader,
   * subfield or controlfield elements
   * @param buf characters buffer
   * @param offset start of interesting data
   * @param len of data
   */
  public void characters(char buf[], int offset, int len)
  throws SAXException 
  {
    String s = null;
    m_logger.finer("Characters: \"" + new String(buf, offset, len) + "\"");
    
    // Text outside leader, subfield and controlfield, including whitespace between tags, is
    // ignored; text inside is appended because SAX may split it around entities.
    if (m_bInLeader || m_bInSubfield || m_bInControlField)
    {
        s = new String(buf, offset, len);
     	
     	// accumulate text into current characters so that
     	// any accented characters will be added in one fell swoop
     	m_sCurrentCharacters.append(s);
    } 
  }
    
  /**
   * Routines for testing/demo purposes
   */
  public static void main(String[] sArgs)
  {
  	 MARCXMLToMARC parser = new MARCXMLToMARC();
  	 
  	 // return vector for records found
  	 Vector vMRecords = null;
  	  
  	 // read entire file at once
  	 File fp			= null;
  	 FileReader fr		= null;
  	 long nFsize        = 0;
  	 Logger logger = Logger.getLogger("com.taltalix.parsers");
  	 
  	 try 
  	 {
  		// Expects the input file path as the first argument.
  		fp = new File(sArgs[0]);
  		fr = new FileReader(fp);
  		nFsize = fp.length();
  	 }
  	 catch (FileNotFoundException e) 
  	 {
  		System.out.println("Open Failed for " + sArgs[0]);
  		System.exit(1);
  	 }
  		
  	 char[] cbuf = new char[(int)nFsize + 10];
  	 int nRead = 0;
  	 try
  	 {
  		nRead = fr.read(cbuf);
  	 } 
  	 catch (IOException ioe) 
  	 {
  		System.out.println("Failed to read file " + sArgs[0]);
  		System.exit(1);
  	 }
  		
  	 String sFileContents = new String(cbuf, 0, Math.max(nRead, 0));
  	 
  	 // set error reporting level
  	 logger.setLevel(Level.ALL);
  	 
  	 // do the parsing
  	 parser.setLogger(logger);
  	 // "/test" is used only in log messages.
  	 vMRecords = parser.parseXML("/test", sFileContents);

  	 // write out vector of records to file for examination
  	 MWriter writer = new MWriter("xml.marc");
  	 writer.write(vMRecords);
  	 System.out.println(writer.getWriteCount() + " MARC records written");
  	 writer.close();	 
  }
}
