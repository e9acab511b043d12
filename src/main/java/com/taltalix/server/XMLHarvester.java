package com.taltalix.server;

import com.taltalix.iiiopt;
import com.taltalix.marc.MField;
import com.taltalix.marc.MRecord;
import com.taltalix.marc.MSubfield;
import com.taltalix.marc.MWriter;
import com.taltalix.marc.SubfieldComparator;
import com.taltalix.parsers.DCToMARC;
import com.taltalix.parsers.EADToMARC;
import com.taltalix.parsers.HarvesterParser;
import com.taltalix.parsers.MARCXMLToMARC;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import uiuc.oai.OAIException;
import uiuc.oai.OAIMetadataFormat;
import uiuc.oai.OAIMetadataFormatList;
import uiuc.oai.OAIRecord;
import uiuc.oai.OAIRecordList;
import uiuc.oai.OAIRepository;
import uiuc.oai.OAISet;
import uiuc.oai.OAISetList;

/**
  * Harvests EAD (Encoded Archival Description), MEA(MicroFilm Same as EAD),
  * and Dublin Core XML files and creates marc records.  Also collects data
  * via OAI.
  */
public class XMLHarvester
{
	private final static String DISALLOW = "Disallow:";
	private final static String DMARC_EXTENSION = ".dmarc";
	private final static String MARC_EXTENSION = ".marc";
	private final static String LASTRUNDATE = "LASTRUNDATE";

	/** URL filter strings ('+' must match, '-' must not match) */
	private ArrayList m_vFilterURL = new ArrayList();

	private ArrayList m_vectorToSearch = new ArrayList();

	private HashSet m_hAlreadySearched = new HashSet();
	
	private ArrayList m_SfldSortOrders;
	
	/** list of allowed types (MIME), e.g. text/xml */
	private HashSet m_hAllowedTypes = new HashSet();

	private HashSet m_hLinksConsidered = new HashSet();

	/** list of allowed URL extensions, e.g. ".xml" */
	private ArrayList m_aExtensions = new ArrayList();

	/** when crawling, max number of sites to search before quitting */
	private int searchLimit = 1000;

	/** when crawling max number of levels deep to crawl */
	private int m_nMaxDepth = -1;

	/** should we use the robot file ? */
	private boolean m_bUseRobotFile = true;
	private boolean m_bUseOAI = false;
	private boolean m_bLinkToXML = false;
	private boolean m_bOneHost = true;
	private boolean m_bOnlyCrawlDown = true;
	private String m_sLoggingLevel;

	/** date of the last harvest to include */
	private Date m_dateOfLastRun = null;

	/** starting URL to harvest */
	private String m_sStartURL = null;

	/** name of the database */
	private String m_sDBName;
	private SimpleDateFormat m_dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
	public String m_sStartTime = m_dateFormatter.format(new Date());
	public harvesterConfig m_config; //hash w/defaults from property file

	// globally passed properties from the config file
	public String m_sTypeOfXML = "EAD";	//*** default
	public String m_sOAIFormat = "";
	public String m_sOutputFile = "";
	private Transformer m_XSLTransformer = null;
	public String m_sXMLDir;
	public String m_s9XXMARCTag;
	public String m_s856Text;
	public String m_sRecIDMarcTag;
	public boolean m_bCreate856 = false;
	public boolean m_bCreateOverlayFieldFromURI = false;

	private String m_sRecordIDMtagIndicators;	//* from m_sRecIDMarcTag
	private boolean m_bTestingMode = false;
	private boolean m_bWindowsMode = false;
	private static Hashtable m_hPreferredFormat = null;
	private String m_sOAIFromEmail = "none";
	private String m_sOAISet = "";
	private String m_sOAIFromDate = "";
	private String m_sOAIUntilDate = "";
	private static boolean  m_bNoFileLogging = false;
	private static boolean m_bShowMetadata = false;

	private static Logger m_logger = null;
	private static Handler m_logHandler = null;
	private static Handler m_consoleHandler = null;

	/** Constucts a new XMLHarvester
	  * USAGE: Usage(); 
	  * SEE ALSO: usage()
	  *
	  * @param args arguments passed from the command line
	  */
	public static void main( String[] args )
	{
		if( args.length < 1 ) XMLHarvester.usage();
		iiiopt opt = new iiiopt("c:t:u:dfv",args);

		if( opt.hasOption('v') )	// print version only
		{
			String sPrintVersion = "165@(#) XMLHarvester.java 320.1@(#) 16:48:04 12/5/05";
			System.out.println( sPrintVersion );
			System.exit(0);
		}

		// -c configfile
		if( !opt.hasOption('c') )
		{
			System.out.println("ERROR: -c configfile must be specified");
			XMLHarvester.usage();
		}

		// -f no log file 
		if( opt.hasOption('f') ) m_bNoFileLogging = true;

		// options are:
		// -u starturl, the directory or end url of base document
		// -c configfile
		XMLHarvester o = new XMLHarvester( opt.getOptionValue('u'), opt.getOptionValue('c') );

		// -t mode (w=windows mode)
		if( opt.hasOption('t') ) 
		{
			//set whether windows or solaris mode
			if( (opt.getOptionValue('t')).startsWith("w") ) o.setTestMode(true);
			else o.setTestMode(false);
		}

		o.run();
		// shut down all loose ends
		System.exit(0);			// no error
	}

	/**
	  * Shows useage to stdout and exits
	  */
	private static void usage()
	{
		System.out.println(
			"Usage: java XMLHarvester [options]\n" +
			"                      -u startURL    -- starts crawling here\n" +
			"                      -c configFile  -- path to configuration files\n" +
			"                      -t mode        -- logs more, mode=w => windows\n" +
			"                      -f             -- no file log, if solaris < 5.7\n" +
			"                      -v             -- print version\n" +
			"There must be a @RECID_MARCTAG entry in oneof the configuration files"
		);
		System.exit(1);
	}

	/**
	  * Constructor.  Initializes the config file, lock file
	  * and date of last run
	  * Creates the config hash table, sets globals, logging,
	  * crawling limits, transformation file, date of last run
	  * and prints some basic info.
	  */
	public XMLHarvester( String sStartURL, String sConfigName )
	{
		if( sConfigName == null )		// no config name is essential
			usage();
		if( sStartURL != null )
			m_sStartURL = sStartURL;		// the starting url
		else
			m_sStartURL = "";

		m_config = new harvesterConfig( sConfigName );	// get the parameters

		// setGlobals must run first. The log file name, the XSLT path and the last-run file path
		// all use XMLDIR and DBNAME.
		setGlobals();
		// The logger must exist before anything below logs. setLogging opens it at ALL, and
		// setLoggingLevel then narrows it.
		setLogging();

		setLoggingLevel( m_sLoggingLevel );

		m_logger.config("Starting at " + m_sStartTime );
		m_logger.config("Base URL is " + m_sStartURL );
		m_logger.config("DBNAME is " + m_sDBName );

		m_dateFormatter.setLenient( true );

		setupTransformer(m_config.getValue("XSLTFILE",""));		// get the XSLT file
		setDateOfLastRun( m_config.getValue("DATE") );		// set from config if existing
		m_logger.config("Last run on: " + m_dateFormatter.format(m_dateOfLastRun));
		// The lock is taken only after the config, logging, XSLT and last-run date are loaded.
		// Exits before this point leave no lock file behind.
		lockCheck();					// check to make sure an instance is not running
		parseIndicators();				// get indicators for record id tag
	}

	/**
	  * Sets various global variables from the
	  * data in the configuration file
	  */
	private void setGlobals()
	{
		m_sDBName = m_config.getValue("DBNAME","TEST");
		m_sXMLDir = m_config.getValue("XMLDIR","/iiidb/marc");
		// A trailing separator is added because file names are appended to this directory
		// directly.
		if( ! m_sXMLDir.endsWith(File.separator) )
			m_sXMLDir = m_sXMLDir + File.separator;

		// MEA or EAD
		m_sTypeOfXML = m_config.getValue( "XML_TYPE", "MEA" );
		m_sOAIFormat = m_config.getValue( "OAI_FORMAT", "" );

		// e.g. mda 073
		m_sRecIDMarcTag = m_config.getValue( "RECID_MARCTAG" );

		if( m_sRecIDMarcTag == null ) XMLHarvester.usage();	// required

		// sfield for database and date of creation
		m_s9XXMARCTag = m_config.getValue( "9XXMARCTAG", "998" );

		// A 9XX tag starting with "999" is refused and ends the run through usage().
		if( m_s9XXMARCTag.startsWith("999") )
		{
			XMLHarvester.usage();
		}

		//*** from config **
		m_sOAIFromEmail = m_config.getValue( "OAIFROMEMAIL", "none" );
		m_sOAIFromDate  = m_config.getValue( "OAIFROMDATE", "" );		// requesting records updated from this date
		m_sOAIUntilDate  = m_config.getValue( "OAIUNTILDATE", "" );		// requesting records updated until this date
		m_sOAISet  = m_config.getValue( "OAISET", "" );

		// Config dates use yyyyMMddHHmmss and are reformatted to yyyy-MM-dd, e.g. "20050301000000"
		// gives "2005-03-01". An unparsable date exits.
		m_sOAIFromDate = getOAIDate( m_sOAIFromDate, "OAI FROM" );		// validate the date
		m_sOAIUntilDate = getOAIDate( m_sOAIUntilDate, "OAI UNTIL" );		

		// text to go into 856 field
		m_s856Text = m_config.getValue("856TEXT","View source");

		// these are the allowed types to crawl
		m_hAllowedTypes.add("text/html");

		// append any others from the config file
		Vector v = m_config.getVector("ALLOWED_TYPE");
		if( v != null )
		{
			for( int i = 0; i < v.size(); i++ )
				m_hAllowedTypes.add( (String)(v.get(i)) );
		}

		v = m_config.getVector("EXTENSION");		// allowed extensions
		if( v != null ) m_aExtensions.addAll(v);

		v = m_config.getVector("FILTER");			// limit URLs to these strings
		if( v != null ) m_vFilterURL.addAll(v);

		SubfieldComparator.init(m_config.getValue("SFLDSORT"));

		// *on/off debugging knobs*  -- usually "config"
		m_sLoggingLevel = m_config.getValue("LOGLEVEL","CONFIG");

		// *crawling depth and number of sites to crawl*/
		//** it is possible to accidently search the entire WEB, so be careful!
		setMaxDepth(m_config.getIntegerValue("DEPTH",0));
		// MAXCOUNT caps both the matched URLs and the pages read; see crawl.
		setMaxSites(m_config.getIntegerValue("MAXCOUNT",1000));

		//** whether to derive an overlay field and an 856 link from the record URI
		m_bCreateOverlayFieldFromURI = new Boolean(m_config.getValue("CREATEOVERLAYFROMURI","false")).booleanValue();
		m_bCreate856 = new Boolean(m_config.getValue("CREATE856FROMURI","false")).booleanValue();

		//** disallow crawling if prohibited by robots.txt
		m_bUseRobotFile = new Boolean(m_config.getValue("ROBOTFLAG","true")).booleanValue();

		m_bUseOAI = new Boolean(m_config.getValue("USEOAI","false")).booleanValue();
		m_bOneHost = new Boolean(m_config.getValue("ONEHOST","true")).booleanValue();

		// for crawling -- don't backup up directories
		m_bOnlyCrawlDown = new Boolean(m_config.getValue("CRAWLDOWNONLY","true")).booleanValue();

		// show the metadata
		m_bShowMetadata = new Boolean(m_config.getValue( "SHOWMETADATA", "false" )).booleanValue();

		// The -u value and the URL entry are joined here. If both are absent, usage() exits.
		setURL();

		if( m_bUseOAI ) initOAI();

		// For example "/iiidb/marc/TEST_20051205164804.marc". The start time keeps each run's
		// output file distinct.
		m_sOutputFile = getXMLDir() + getDBName() + "_" + getStartTime() + MARC_EXTENSION;
	}

	//** used to sort the formats in selectFormat() for OAI **//
	private static class FormatPreference
	{
		String sFormat;
		int nRank;
		String sParserName;

		private FormatPreference(String sFormat, int nRank, String sParserName )
		{
			this.sFormat = sFormat;
			this.nRank = nRank;
			this.sParserName = sParserName;
		}
	}

	//***** initialize the OAI format preference *****//

	private void initOAI()
	{
		// The table is static and built once per JVM.
		if( m_hPreferredFormat != null ) return;

		int nPreference = 1;
		Hashtable h = new Hashtable();
		// Each entry maps a metadataPrefix to the parser type name that getParser understands.
		h.put( "oai_dc", new FormatPreference( "oai_dc", nPreference++, "DC" ) );
		h.put( "ead", new FormatPreference( "ead", nPreference++, "EAD" ) );
		h.put( "marc21", new FormatPreference( "marc21", nPreference++, "MARCXML" ) );

		m_hPreferredFormat = h;
	}

	/**
	  * Initiates the crawling process or calls OAI harvester (component of this harvester)
	  */
	public void run()
	{
		if( m_bUseOAI )
		{
			runOAI();				// do the run for OAI
			return;
		}

		HarvesterParser parser = getParser();				// get MEA or EAD parser

		MWriter mwriter = new MWriter( m_sOutputFile );		// to write marc records

		String sOneURL = null;
		String strTargetType = "application/xml";
		ArrayList matches = crawl(strTargetType);			// get list of matching URLs

		if( matches.size() > 0 )
		{
			m_logger.info( "PARSING XML RECORDS ..."); 
			for (int i = 0; i < matches.size(); i++)			// process the xml
			{
				sOneURL = (String)matches.get(i);
				Vector v=null;
				try 
				{
					if (m_XSLTransformer==null)		// ** NO transform **
					{
						m_logger.info("Parsing: " + sOneURL);
						v = parser.parseXML(sOneURL);
					}
					else
					{
						// get the xml via the transform (xsl is set)
						StringWriter sw = new StringWriter();
						m_logger.info("Transform/Parsing: " + sOneURL);
						// Crawled URLs go through the same entity-restricted reader. The parser
						// then gets both the URL and the transformed text.
						m_XSLTransformer.transform(createSource(new InputSource(sOneURL)),new StreamResult(sw));
						v = parser.parseXML(sOneURL, sw.toString());
					}
				}
				catch (Exception fne) {
					m_logger.warning( "XML read error, URL=" + sOneURL + ", mesg=" + fne.getMessage() );
				}
				if( v == null || v.isEmpty() ) 
					m_logger.info( "No records from url=" + sOneURL );

				augmentRecords( v, sOneURL ); 			// add standard fields, etc.
				mwriter.write(v);
			}

			m_logger.info( "XML records retrieved: " + matches.size() + ", MARC records written: " + mwriter.getWriteCount() );
			// This is reached only when at least one URL matched. Otherwise the last-run file
			// keeps its previous date.
			createIDFile();
			mwriter.close();
			m_logger.info("DONE");
		}
	}

	/**
	  * Selects a XML format that has been offered by the OAI host. Parses the
	  * advertised formats and selects the best choice from a prioritized table.
	  *
	  * @param repository an OAIRepository object showing the available OAI options
	  * @return the choice as a String
	  */
	private String selectFormat( OAIRepository repository )
	{
		String sBestFormat = "";
		String sBestParser = "";
		int nBestRank = 0;
		try {
			OAIMetadataFormatList formatList = repository.listMetadataFormats();	// get formats
			while( formatList.moreItems() )		// find the most preferred format
			{
				OAIMetadataFormat format = formatList.getCurrentItem();
				formatList.moveNext();
				String sFormat = format.getMetadataPrefix();
				m_logger.info( "OAI:Available format=" + sFormat ); 
				if( m_sOAIFormat.equals("") )			// if a format is in the config, don't check
				{
					FormatPreference preference = (FormatPreference)m_hPreferredFormat.get(sFormat);
					// Ranks count up from 1 in initOAI and the highest wins, so marc21 beats ead,
					// which beats oai_dc. nBestRank starts at 0, so any listed prefix beats none.
					if( preference != null && preference.nRank > nBestRank )
					{
						nBestRank = preference.nRank;
						sBestFormat = preference.sFormat;
						sBestParser = preference.sParserName;
					}
				}
			}	

			// If no offered prefix is in the table, both the format and the parser type stay empty
			// strings.
			if( m_sOAIFormat.equals("") )
				m_sTypeOfXML = sBestParser;
			else
				sBestFormat = m_sOAIFormat;			// use the format specified in the config file

			return sBestFormat;
		}
		catch( OAIException e )
		{
			m_logger.warning( "Failed to get metadata formats: " + e.getMessage() );
			// On this path the parser type is left as configured by XML_TYPE.
			return "oai_dc";	// standard default format
		}
	}

	/**
	  * Runs the harvest when new metadata is available through the OAI protocol.
	  * An OAI repository object is created, a record set received, records processed
	  * and a MARC file written.
	  */
	private void runOAI()
	{
		//**** This will store the marc records ****
		MWriter mwriter = new MWriter( m_sOutputFile );

		OAIRepository repository=null;

		try {
			String sBaseURL = m_sStartURL;		// get started
			String sRequestURL = "";
			m_logger.info( "USING OAI from " + sBaseURL );

			m_logger.config( "creating repository object" );
			repository = new OAIRepository();	// create the repository object

			m_logger.config( "setting from " + m_sOAIFromEmail );
			repository.setFrom( m_sOAIFromEmail );

			m_logger.config( "setting url" );
			repository.setBaseURL( sBaseURL );

			m_logger.config( "calling identify" );
			m_logger.info( repository.identify() );

			//***** GET KNOWN SETS *****
			try {
				m_logger.config( "calling list sets" );
				OAISetList setList = repository.listSets();	// get set list
				if( setList == null ) 
					m_logger.config( "repository does not support sets" ); 
				else
				{
					while( setList.moreItems() )
					{
						OAISet set = setList.getCurrentItem();
						if( set != null )
							m_logger.config( setList.getCurrentIndex() + " Set=" + set.getSetSpec() + ", Name=" + set.getSetName() );
						else
							m_logger.config( setList.getCurrentIndex() + " Set=null" ); 
						setList.moveNext();
					}
				}
			}
			catch( OAIException oaiException )
			{
				m_logger.config( "oai set exception: " + oaiException.getMessage() );
			}
			//**********************************
			String sFormat = selectFormat( repository );			// get the xml format

			int nNumberProcessed = 0;

			HarvesterParser parser = getParser();		// create the parser

			OAIRecordList recordList;
			// With a set, the date range is sent as well. Without a set, only the format is
			// requested.
			if( !m_sOAISet.equals("") )
			{
				m_logger.config( "calling list records format=" + sFormat + 
					", set=" + m_sOAISet + 
					", from=" + m_sOAIFromDate + 
					", to=" + m_sOAIUntilDate );
				recordList = repository.listRecords( sFormat, m_sOAIUntilDate, m_sOAIFromDate, m_sOAISet );
				sRequestURL = repository.getRequestURL();
				m_logger.info( "extended request=" + sRequestURL );
			}
			else
			{
				m_logger.config("calling list records format="+sFormat);
				recordList = repository.listRecords( sFormat );
				sRequestURL = repository.getRequestURL();
				m_logger.info( "request=" + sRequestURL );
			}

			while( recordList.moreItems() )
			{
				nNumberProcessed++;
				OAIRecord record = recordList.getCurrentItem();
				if( record == null )
				{
					String sURL =  repository.getRequestURL();
					String sNum = "" + recordList.getCurrentIndex();
					m_logger.info( "#" + sNum + " NULL RECORD" + " request=" + sURL );
					recordList.moveNext();
					continue;
				}

				String s =  repository.getRequestURL();
				String sNum = "" + recordList.getCurrentIndex();

				m_logger.info("#" + sNum + " request=" + s );

				// get the next item to make sure the same object is not reused
				recordList.moveNext();


				String sURL = record.getIdentifier();
				if( sURL == null )
				{
					m_logger.warning( "Can't get URL for record" );
					continue;
				}

				Vector v=null;
				try 
				{
					Node node = record.getMetadata();
					if( node != null )
					{
						String xmldata = getStringFromNode( node );
						if( xmldata == null )
						{
							m_logger.warning( "null record retrieved" );
							continue;
						}
						else if( m_bShowMetadata ) m_logger.info( "xmldata=" + xmldata );

						if( m_XSLTransformer == null )		// ** NO transform ***
						{
							v = parser.parseXML(sURL, xmldata);
						}
						else
						{
							// get the xml via the transform (xsl is set)
							SAXSource ss = createSource( new InputSource( new StringReader(xmldata) ) );

							StringWriter sw = new StringWriter();
							m_logger.info( "OAI Transform/Parsing: " + sURL );

							// The transformer output, not the raw metadata, is what gets parsed.
							m_XSLTransformer.transform(ss,new StreamResult(sw));
							v = parser.parseXML(sURL, sw.toString());
						}
					}
					else
					{
						m_logger.warning( "no metadata" ); 
						continue;
					}
				}
				catch (Exception fne) {
					fne.printStackTrace();
					m_logger.warning( "OAI/XML read error, URL=" + sURL + ", mesg=" + fne.getMessage() );
					continue;
				}

				m_logger.fine( "Augmenting record" ); 
				augmentRecords( v, record.getIdentifier() );
				m_logger.fine( "Writing record" ); 
				mwriter.write(v);
				m_logger.info( "XML records retrieved: " + nNumberProcessed + ", MARC records Written: " + mwriter.getWriteCount() );
			}

			// The last-run file is written only after every record is processed. An exception
			// jumps past it, so the next run reuses the previous date.
			createIDFile();
			mwriter.close();
			m_logger.info("DONE");
		}
		catch (Exception e) {
			mwriter.close();
			if( repository != null )
				m_logger.info( "request=" + repository.getRequestURL() );
			m_logger.severe( "Error during OAI: " + e.getMessage() );
			e.printStackTrace();
		}
	}

	/**
	  * Creates a source for the transformer whose parser does not
	  * resolve external entities or load external DTDs.
	  *
	  * @param input the XML input
	  * @return the source
	  */
	private SAXSource createSource( InputSource input ) throws Exception
	{
		// External entities and external DTD loading are turned off, so input given to the XSLT
		// cannot pull in other files or URLs. A new reader is built for each document.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware( true );
		spf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		spf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		spf.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		XMLReader reader = spf.newSAXParser().getXMLReader();
		return new SAXSource( reader, input );
	}

	/**
	  * Generates a Java String from the Node returned as metadata.
	  *
	  * @param node	an XML node for the metadata to be processed
	  * @return the string
	  */
	private String getStringFromNode( Node node )
	{
		TransformerFactory m_tfactory = null;
		// A default Transformer is an identity transform, which serializes the node as XML text.
		// On any failure the empty string is returned, not null.
		m_tfactory = TransformerFactory.newInstance();			// used to convert the node into text
		StringWriter osw = new StringWriter();
		PrintWriter pw =  new PrintWriter(osw,false);
		String s = "";

		try {
			synchronized( m_tfactory ) {
				Transformer transformer = m_tfactory.newTransformer();
				DOMSource source = new DOMSource( node );
				StreamResult result = new StreamResult(pw);
				transformer.transform(source,result);
				s = osw.toString();
			}
		}
		catch( javax.xml.transform.TransformerException e )
		{
			e.printStackTrace();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return s;
	}

	/**
	  * Augments the record with a field for database/time stamp and,
	  * if configured, an 856 URI field and an overlay field from the URI
	  *
	  * @param vRecords records to be processed in a vector
	  * @param sSourceURI an identifier for the record
	  */
	private void augmentRecords( Vector vRecords, String sSourceURI )
	{
		// Null input, as when parsing failed, adds nothing.
		if( vRecords == null ) return;
		Iterator i = vRecords.iterator();
		if( i == null ) return;

		// add fields to the records
		while( i.hasNext() )
		{
			MRecord mrecord = (MRecord)i.next();
			if( m_bCreate856 )
			{
				MField field = new MField( "856", "4 " );	// create the 856
				field.addSubfield( new MSubfield( "u", sSourceURI ) );
				field.addSubfield( new MSubfield( "z", m_s856Text) );
				mrecord.insertField( field );
			}

			// Subfield a is "DBNAME~starttime", e.g. "TEST~20051205164804". The value is the same
			// for every record of one run.
			MField runField = new MField( m_s9XXMARCTag, "  " );	// record who made this
			runField.addSubfield( new MSubfield( "a", m_sDBName + "~" + m_sStartTime ) );
			mrecord.insertField( runField );

			if( m_bCreateOverlayFieldFromURI )		// derive field from the URI
			{
				StringTokenizer st = new StringTokenizer( sSourceURI, "/" );
				String sLastElement = null;
				while( st.hasMoreTokens() ) sLastElement = st.nextToken();

				if( sLastElement != null )
				{
					MField overlayField = new MField( ( m_sRecIDMarcTag.length() == 4 || m_sRecIDMarcTag.length() == 5 ) ? m_sRecIDMarcTag.substring(0,3) : m_sRecIDMarcTag, m_sRecordIDMtagIndicators );
					// Control fields carry data without a subfield code, hence the null code here.
					if( overlayField.isControlField() )
						overlayField.addSubfield( new MSubfield( null, sLastElement ) );
					else overlayField.addSubfield( new MSubfield( "a", sLastElement ) );
					mrecord.insertField( overlayField );
				}
			}
		}
	}

	/**
	  * Validates the date from the config file and fills in
	  * OAI date fields
	  *
	  * @param sDate - OAI date, noramally from the config file
	  * @param sDateName - the field name, for error report
	  * @return the date as a string
	  */
	private String getOAIDate( String sDate, String sDateName )
	{
		if( sDate == null || sDate.equals("") ) return "";

		Date date = stringToDate( sDate, sDateName );

		SimpleDateFormat OAIDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		return OAIDateFormatter.format(date);
	}

	/**
	  * Gets the current date and time [yyyy-MM-ddTHH:]
	  *
	  * @return time as a string
	  */
	private String getNow()
	{
		Date now = new Date();
		SimpleDateFormat OAIDateFormatter = new SimpleDateFormat("yyyy-MM-ddTHH:");
		String s = OAIDateFormatter.format(now);
		return s;
	}

	/**
	  * Gets the date of last OAI run [ yyyy-MM-dd ]
	  *
	  * @return date as a string
	  */
	private String getOAIFromDate()
	{
		Date fromDate = getDateOfLastRun();
		SimpleDateFormat OAIDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		return OAIDateFormatter.format(fromDate);
	}

	/**
	  * Takes the indicators from the RECID MARC tag, padded to two characters
	  */
	private void parseIndicators()
	{
		// Characters after the three-digit tag are indicators, padded to two: "07312" gives "12",
		// "0731" gives "1 ", and any other length gives two blanks.
		if( m_sRecIDMarcTag.length() == 5 )		// tag plus two indicators
			m_sRecordIDMtagIndicators = m_sRecIDMarcTag.substring(3);
		else if( m_sRecIDMarcTag.length() == 4 )	// tag plus one indicator
		{
			m_sRecordIDMtagIndicators = m_sRecIDMarcTag.substring(3);
			m_sRecordIDMtagIndicators += " ";
		}
		else m_sRecordIDMtagIndicators = "  "; 
	}

	/**
  	  * Gets the type of parser taken from the configuration file
	  * and returns an appropriate parser for the given metadata format
	  * See: DCToMARC.java EADToMARC.java, MARCXMLToMARC.java
	  * @ see MRecord.java, HarvesterParser.java
	  *
	  * @return HarvesterParser
	  */
	private HarvesterParser getParser()
	{
		HarvesterParser parser=null;
		// MEA and EAD both use EADToMARC.
		if( m_sTypeOfXML.equalsIgnoreCase( "MEA" ) )
		{
			m_logger.config( "Parser is MEA" );
			parser = (HarvesterParser)(new EADToMARC());
		}
		else if( m_sTypeOfXML.equalsIgnoreCase( "EAD" ) )
		{
			m_logger.config( "Parser is MEA" );
			parser = (HarvesterParser)(new EADToMARC());
		}
		else if( m_sTypeOfXML.equalsIgnoreCase( "MARCXML" ) )
		{
			m_logger.config( "Parser is MARCXML" );
			parser = (HarvesterParser)(new MARCXMLToMARC());
		}
		else if( m_sTypeOfXML.equalsIgnoreCase( "DC" ) ) 
		{
			m_logger.config( "Parser is DC" );
			parser = (HarvesterParser)(new DCToMARC());
		}
		else 
		{
			m_logger.severe( "Parser type \"" + m_sTypeOfXML + "\" is not known" );
			return null;
		}

		// Every parser gets the config, the logger, the last-run date and DBNAME as its run key.
		parser.setPropertiesHandle( m_config );
		parser.setLogger(m_logger);
		parser.setFromDate( m_dateOfLastRun );
		parser.setRunKey( m_sDBName );
		return parser;
	}

	/**
	  * Appends the configured URL to the start URL and exits with usage
	  * if the result is empty
	  */
	private void setURL()
	{
		// Get the URL and check if it is OK
		String sURL = m_config.getValue("URL");
		if( sURL != null )
			m_sStartURL = m_sStartURL + sURL;

		if( m_sStartURL.length() == 0 ) XMLHarvester.usage();
	}

	/**
	  * Listens to the transformer errors and sends them to the log
	  */
	private static class BadTransform implements ErrorListener
	{
		/**
		 * The class is static and logs through the static logger, so it works for both the factory
		 * and the transformer.
		 */
		private void ShowError( String sTitle, TransformerException e )
		{
			m_logger.warning( sTitle + e.getMessageAndLocation() );
			SourceLocator loc = e.getLocator();
			if( loc == null )
				m_logger.warning( "No location information" );
			else
			{
				m_logger.warning( "Line=" + loc.getLineNumber() +
						", Column= " + loc.getColumnNumber() +
						", PubId=" + loc.getPublicId() +
						", SysId=" + loc.getSystemId() );
			}
		}

		public void error(TransformerException e)
		{
			ShowError( "TransformError: ", e );
		}

		public void fatalError(TransformerException e)
		{
			ShowError( "TransformFatalError: ", e );
		}

		public void warning(TransformerException e)
		{
			ShowError( "TransformWarning: ", e );
		}
	}

	/**
	  * Sets up the XSL transformer for use with XML methods
	  *
	  * @param sXSLFile name of the XSL file to be read
	  */
	private void setupTransformer( String sXSLFile )
	{
		// With no XSLTFILE there is no transform, and documents go straight to the parser.
		if( sXSLFile == null || sXSLFile.equals("") ) return;

		TransformerFactory tFactory = TransformerFactory.newInstance();

		tFactory.setErrorListener( new BadTransform() );

		m_logger.config("Setting up XSL with " + sXSLFile);

		// if not an absolute file name, prepend the directory name
		if( !(sXSLFile.startsWith("/") || sXSLFile.startsWith("./")) )
		{
			sXSLFile = m_sXMLDir + sXSLFile;
		}

		File fXSL = new File( sXSLFile );
		if( !fXSL.exists() || !fXSL.canRead() )
		{
			m_logger.warning("Bad XML Transform file =\"" + sXSLFile + "\"");
			// A missing or unreadable XSLT ends the run with status 1 rather than harvesting
			// untransformed.
			System.exit(1);
		}


		try {
			StreamSource xslSource = new StreamSource(fXSL);
			m_XSLTransformer=tFactory.newTransformer(xslSource);
			m_XSLTransformer.setErrorListener( new BadTransform() );
		}
		catch( Exception e ) {
			m_logger.severe( "Trouble with transform file=\"" + sXSLFile + "\"" );
			System.exit(1);
		}
	}

	public Transformer getTransformer()
	{
		return m_XSLTransformer;
	}

	/**
	  * Sets the number of levels (deep) the crawler should go.
	  * 1 means only consider documents linked to the primary document.
	  * 2 means one more level ... (see nMaxDepth)
	  * -1 means no limit
	  *
	  * @param nMaxDepth maximum depth to crawl
	  */
	private void setMaxDepth(int nMaxDepth) { m_nMaxDepth = nMaxDepth; }

	/**
	  * Sets the mode to testing if 'w' or windows
	  *
	  * @param bNewValue .. 'w'(windows) means true, other means false
	  */
	private void setTestMode( boolean bNewValue ) { m_bTestingMode = bNewValue; }

	/**
	  * Sets the max sites to crawl
	  *
	  * @param nMaxSites -- maximum number of sites to crawl
	  */
	private void setMaxSites(int nMaxSites) { searchLimit = nMaxSites; }

	public boolean getTestingMode() { return m_bTestingMode; }
	public String getStartTime() { return m_sStartTime; }
	public String getXMLDir() { return m_sXMLDir; }
	public String getDBName() { return m_sDBName; }
	public Date getDateOfLastRun() { return m_dateOfLastRun; }

	/**
	  * Determines if the URL is disalowed by the identified host 
	  *
	  * @param url - to determine if in violation of robot rules.
	  * @return false if the robots file disallows the URL
	  */
   private boolean robotSafe(URL url)
   {
   		// m_bUseRobotFile set when config is read
		if( !m_bUseRobotFile ) return true;

      // get host
      String strHost = url.getHost();

      // form URL formost.getHost/robots.txt
      String strRobot = "http://" + strHost + "/robots.txt";
      URL urlRobot;
      try
      {
	 // The robots URL is built from the host alone over http, so a port in the page URL is not
	 // carried into this request.
	 urlRobot = new URL(strRobot);
      }
      catch (MalformedURLException e)
      {
	 // a bad robots URL means the site is skipped
	 m_logger.warning( "Malformed URL exception for " + strRobot );
	 return false;
      }
      
      String strCommands = "";
      try (InputStream urlRobotStream = urlRobot.openStream())
      {
	 // read in entire file
	 byte b[] = new byte[1000];
	 int numRead = urlRobotStream.read(b);
	 while (numRead != -1)
	 {
	    strCommands += new String(b, 0, numRead);
	    numRead = urlRobotStream.read(b);
	 }
	 urlRobotStream.close();
	 // An empty robots file allows everything, just as an unreadable one does below.
	 if (strCommands.length() == 0) return true;
      }
      catch (IOException e)
      {
	 // no readable robots file -- just return true
	 return true;
      }
      
      // first figure out what to compare it to
      String strURL = url.getFile();
      
      // now start parsing thru the command file
      // currently only support disallow commmands
      String strPath;
      StringTokenizer st;
      String strBadPath;

      // offset of next disallow command
      int nIndex;
      
      // Every "Disallow:" entry counts, whatever user-agent block it sits in. Its path is the next
      // whitespace-delimited token, and it blocks any URL whose file part starts with it, e.g.
      // "Disallow: /cgi" blocks "/cgi-bin/x".
      for (nIndex = strCommands.indexOf(DISALLOW, 0); nIndex != -1; nIndex = strCommands.indexOf(DISALLOW, nIndex))
      {
         // update index
         nIndex += DISALLOW.length();

         // get the path for this disallow command
         strPath = strCommands.substring(nIndex);
         st = new StringTokenizer(strPath);
         if (!st.hasMoreTokens()) break;
         
         // get the path
         strBadPath = st.nextToken();
         
         // make sure the URL is not disallowed
         if (strURL.indexOf(strBadPath) == 0) return false;
      }
      return true;
   }

   /**
     * This is to find new or updated xml files to process on the host's web site.
     *
     * @param strTargetType	mime-type string to consider
     * @return the list of URLs as strings.
     */
	private ArrayList crawl( String strTargetType )
	{
		String sCurrentURL = m_sStartURL;
		String sStartHost = null;		// starting host name

		// get the start directory based on the starting url
		int nLastIndex = sCurrentURL.lastIndexOf("/");
		System.out.println("scurl="+sCurrentURL+", index="+nLastIndex);

		String sStartDirectory;
		if( nLastIndex >= 0 )
			sStartDirectory = m_sStartURL.substring(0,nLastIndex);
		else sStartDirectory = sCurrentURL;
		m_logger.fine("Start directory=" + sStartDirectory);

		ArrayList vectorMatches = new ArrayList();	// matching docs
		ArrayList vectorFailed = new ArrayList();		// docs couldn't read
		int numberSearched = 0;
		int numberFound = 0;

		m_logger.info( "FINDING XML RECORDS");

		// m_vectorToSearch is used for recursion 
		if (strTargetType == null || strTargetType.length() == 0)
			strTargetType = "text/html";

		//*** initialize the search ***
		m_vectorToSearch.clear();
		m_hAlreadySearched.clear();
		// The start URL enters the queue at depth 0.
		m_vectorToSearch.add(new i_URLinfo( sCurrentURL, 0));

		int nPages = 1;				// count of attempted accessings
		m_hLinksConsidered.add( sCurrentURL );		// so the base link is not re-coinsdiered

		while( m_vectorToSearch.size() > 0 )
		{
			// get the first element of the vector and remove it from the vector
			i_URLinfo urlinfoCurrent = (i_URLinfo)m_vectorToSearch.get(0);
			// Taking from the front and appending at the back gives breadth-first order.
			m_vectorToSearch.remove(0);
			sCurrentURL = urlinfoCurrent.getName();
			int nDepth = urlinfoCurrent.getDepth();
			m_logger.info( "Crawling: " + sCurrentURL + " (" + nDepth + ")");

			//** check the depth
			if ( (m_nMaxDepth >= 0) && (nDepth > m_nMaxDepth) )
			{
				m_logger.fine( "Depth " + nDepth + " is too great" );
				break;
			}

			//** check whether this site has already been searched */
			if( m_hAlreadySearched.contains((Object) sCurrentURL) )
			{
				m_logger.fine( "Already searched"  );
				continue;
			}
			else m_hAlreadySearched.add( (Object) sCurrentURL );

			URL url;
			try
			{
				url = new URL(sCurrentURL);
				// The first URL that parses is the start URL, so its host is the one the ONEHOST
				// check compares every link against.
				if( sStartHost == null ) sStartHost = url.getHost();
			}
			catch (java.net.MalformedURLException e)
			{
				m_logger.warning( "Malformed URL exception: " + sCurrentURL  ); 
				vectorFailed.add( (Object) sCurrentURL );
				continue;
			}

			if (url.getProtocol().compareTo("http") != 0) 
			{
				m_logger.fine( "Skipping: protocol is not http"  );
				continue;
			}

			if( !allowedExtension( sCurrentURL ) )
			{
				m_logger.fine( "Not allowed extension"  );
				continue;
			}

			if( isFilteredURL(sCurrentURL) )
			{
				m_logger.fine( "Did not pass filter"  );
				continue;
			}

			// check for valid URL and do not process disallowed sites
			if( !this.robotSafe( url ) )
			{
				m_logger.fine( "Skipping: due to robot"  );
				continue;
			}

			WebPage webPage = new WebPage(url);
			try {
				// check the type of the web page and whether it is of the proper type
				String sPageType = webPage.getType();
				if( sPageType != null )
				{
					m_logger.fine( "Type is " + sPageType );
				}
				else
				{
					m_logger.fine( "Skipping: null page type" );
					continue;
				}

				// Only text/html is allowed by default. The target type that run() passes must
				// therefore be listed under ALLOWED_TYPE, or no page ever reaches the match list.
				if( sPageType.equals("") || !m_hAllowedTypes.contains( sPageType ) )
				{
					m_logger.fine("Skipping: not allowed type");
					continue;
				}

				if( sPageType.equals( strTargetType ) )
				{
					vectorMatches.add( sCurrentURL );
					m_logger.info( "Added to process list ");
					// A matched page still has its links scanned below. Reaching MAXCOUNT matches
					// ends the crawl at once.
					if( ++numberFound >= searchLimit )
					{
						m_logger.fine("max pages " + numberFound + " reached");
						break;
					}
				}

				// read the url's contents
				String strContents = webPage.getContent();

				if ((strContents == null) || (strContents.equals(""))) {
					m_logger.fine("Skipping: read got no data");
					continue;
				}

				String lowerCaseContents = strContents.toLowerCase();
				// find the links
				int nIndex = 0;
				String strLink;
				while (true) {
					nIndex = lowerCaseContents.indexOf("<a", nIndex);
					if (nIndex == -1) break;
					nIndex = lowerCaseContents.indexOf("href", nIndex);
					if (nIndex == -1) break;
					nIndex = lowerCaseContents.indexOf("=", nIndex);
					if (nIndex == -1) break;

					// Indices found in the lowercase copy are applied to the original text, so the
					// link keeps its case. The tokenizer stops at a quote, '>', '#' or a line
					// break, so href="a/b.xml#top" yields "a/b.xml".
					String strRemaining = strContents.substring(nIndex + 1);
					StringTokenizer st = new StringTokenizer(strRemaining, "\t\n\r\">#");
					String strNewLink = st.nextToken();
					URL urlNew;
					try
					{
						// Relative links are resolved against the page they were found on, not the
						// start URL.
						urlNew = new URL(url, strNewLink);
						strLink = urlNew.toString();
					}
					catch (MalformedURLException e)
					{
						m_logger.warning("Malformed URL exception: " + strNewLink);
						continue;
					}
					m_logger.fine( "Checking href: " + strLink );

					// skip links already considered
					if( m_hLinksConsidered.contains((Object) strLink) )
					{
						m_logger.fine( "Skipping previously considered link"  );
						continue;
					}
					else m_hLinksConsidered.add( (Object) strLink );

					// A new limit -- don't slip up the directory tree
					if( m_bOnlyCrawlDown )
					{
						if( (strLink.length() >= sStartDirectory.length()) &&
							 sStartDirectory.equals( strLink.substring(0,sStartDirectory.length())) )
						{
						}
						else
						{
							m_logger.fine( "Skipping attempt to crawl up:" +
									strLink + ", " + sStartDirectory );
							continue;
						}
					}

					// restrict to one domain
					if( m_bOneHost && !(sStartHost.equals(urlNew.getHost()) )) 
					{
						m_logger.fine( "Skipping link to different host" );
						continue;
					}

					i_URLinfo urlFound = new i_URLinfo( strLink, nDepth + 1);
					m_vectorToSearch.add(urlFound);
					m_logger.fine( "Added to search"  );
				}// ** end while		

			}	// end try
			finally
			{
				// Pages skipped by a continue inside the try are closed here but never counted
				// toward MAXCOUNT. Only pages whose content was read and scanned are counted.
				webPage.close();
			}

			// don't search too many links
			if( ++numberSearched >= searchLimit ) break;
		}

		if ((numberSearched >= searchLimit) || (numberFound >= searchLimit)) 
			System.err.println( "Reached search limit of " + searchLimit );

		return vectorMatches;
	}

	/** detects the type of page and returns the content as a string
	  */
	private class WebPage
	{
		URL m_url;
		String m_sType = "";
		String m_sContent = "";
		InputStream m_urlStream = null;

		/**
		 * If opening fails, the type is "", so crawl skips the page as a type that is not allowed.
		 */
		WebPage( URL url )
		{
			m_url = url;

			try {
				URLConnection conn = url.openConnection();
				conn.setAllowUserInteraction(false);

				// open up the url
				m_urlStream = new BufferedInputStream(url.openStream());
				m_sType = URLConnection.guessContentTypeFromStream(m_urlStream);
				if( m_sType == null ) m_sType = ""; 
			}
			catch( IOException e ) { 
				m_sContent = "";
				m_sType = "";
			}
		}

		private String getContent()
		{
			try
			{
				// read page into string
				byte b[] = new byte[1000];
				int numRead = m_urlStream.read(b);
				while (numRead != -1)
				{
					m_sContent += new String(b, 0, numRead);
					numRead = m_urlStream.read(b);
				}
				m_urlStream.close();
				// The stream is set to null so that close() does not close it a second time.
				m_urlStream = null;
			}
			catch( IOException e )
			{
				m_sContent = "";
				m_sType = "";
			}
			return m_sContent;
		}

		private String getType() { return m_sType; }
		private void close()
		{
			if( m_urlStream != null )
			{
				try 
				{
					m_urlStream.close();
				}
				catch( IOException e ) {}
			}
		}
	}

   private boolean allowedExtension( String strLink )
   {
	boolean found = false;
	if( strLink.endsWith("/") ) return true;

	if( m_aExtensions != null && m_aExtensions.size() > 0 )
	{
		for( int i = 0; i < m_aExtensions.size(); i++ )
		{
			if( strLink.endsWith((String)(m_aExtensions.get(i))) )
			{
				found = true;
				break;
			}
		}
	}

	return found;
   }

   private boolean isFilteredURL(String strLink) {

      boolean bRetval=false;

	Iterator i = m_vFilterURL.iterator();
	while( i.hasNext() )
	{
		String sFilter = (String)i.next();
		// A filter is a one-character sign plus a substring tested at every offset of the link.
		// "-/private" rejects any link containing "/private", and "+.xml" rejects any link not
		// containing ".xml". Entries must be non-empty because of charAt(0), and entries starting
		// with any other character are ignored.
		if( sFilter.charAt(0) == '-' )
		{
			// if matches then filter it out
			for( int k = 0; k < strLink.length(); k++ )
			{
				if( strLink.regionMatches( k, sFilter, 1, sFilter.length()-1 )  )
				{
					bRetval = true;
					break;		// break inner loop
				}
			}
		}
		else if( sFilter.charAt(0) == '+' )
		{
			boolean bFound = false;
			// if does not match then filter it out
			for( int k = 0; k < strLink.length(); k++ )
			{
				if( strLink.regionMatches( k, sFilter, 1, sFilter.length()-1 )  )
				{
					// no need to consider further
					bFound = true;
					break;
				}
			}
			// The first unmet '+' filter decides the result at once. A '-' match only leaves its
			// own inner loop, but the result stays true whatever later filters find.
			if( !bFound ) 
			{
				bRetval = true;
				break;		// break outer loop
			}
		}
	}

      return bRetval;
   }

	/** creates the file that records the start time of this run
	  */
	private void createIDFile()
	{
		String sFileName = m_sXMLDir + LASTRUNDATE + "." + m_sDBName;
		try
		{
			FileWriter fw = new FileWriter( sFileName );

			// The start time is stored, not the finish time, and it becomes the next run's
			// from-date.
			fw.write( m_sStartTime + '|' + m_sDBName );		// write the last xxx list
			fw.flush();
			fw.close();
		}
		catch( Exception e )
		{
			m_logger.severe( "Failed to create last run file named " + sFileName +
				", error=" + e.toString() );
			System.exit(1);
		}
	}

	/**
	  * Converts string to date
	  */
	private Date stringToDate( String sDate, String sDateName )
	{
		if( sDate != null )
		{
			try {
				return m_dateFormatter.parse(sDate);
			}
			catch( Exception e )
			{
				if( m_logger != null )
					m_logger.severe( "Invalid " + sDateName + " date: " + sDate );
				else
					System.err.println( "Invalid " + sDateName + " date: " + sDate );
				System.exit(1);
			}
			return null;
		}
		return null;
	}

	private void setDateOfLastRun( String sDate )
	{
		// A DATE entry in the config takes precedence over the last-run file.
		m_dateOfLastRun = stringToDate( sDate, "last run (DATE)" );

		if( m_dateOfLastRun != null ) return;		// then get from config and we are done

		File infoFile=null;
		FileReader fr=null;
		try {
			String sFileName = m_sXMLDir + LASTRUNDATE + "." + m_sDBName;
			infoFile = new File( sFileName );
			fr = new FileReader( infoFile );
		}
		catch( FileNotFoundException fne )		// just swallow error and return
		{
			// With no last-run file, the parsers get the epoch as their from-date, so every record
			// counts as new.
			m_dateOfLastRun = new Date(0);		// January 1, 1970 00:00:00 GMT
			return;
		}

		long nFsize=infoFile.length();
		// The buffer is sized from the file length, so the whole file is read in one call.
		char cbuf[] = new char[(int)nFsize];
		try
		{
			fr.read(cbuf,0,(int)nFsize);
			fr.close();
		}
		catch( IOException ioe )
		{
			m_logger.severe( "Failed to read file: " + infoFile );
			System.exit(1);
		}

		try {
			// The file holds "start time|DBNAME", e.g. "20051205164804|TEST". parse(String) reads
			// the leading date and ignores the rest, so the text createIDFile writes is read back
			// here unchanged.
			m_dateOfLastRun = m_dateFormatter.parse( new String(cbuf) );
		}
		catch( Exception e )
		{
			m_logger.severe( "Failed to parse date in file: " + infoFile );
			System.exit(1);
		}
	}

	/*************** LOCK STUFF ********************/
	/************************************************/


	/**
	  * Finds out if an instance of this program is already running by creating a .lock
	  * file.  If the file already exists, the program exits; otherwise the
	  * file is deleted when the program exits.
	  */
	public void lockCheck()
	{
		try {

			// The lock file is removed by deleteOnExit, which also covers the System.exit calls
			// elsewhere.
			String sLock = m_config.getValue("LOCKPREFIX","harvester");
			String sLockDir = m_config.getValue("LOCKDIR","/iiidb/lock/");

			sLock = sLockDir + sLock + m_sDBName + ".lock";

			File fLockFile = new File(sLock );
			// createNewFile creates the file only if it is absent, in one step, so two runs for
			// the same DBNAME cannot both pass. The path is plain concatenation, e.g.
			// "/iiidb/lock/harvesterTEST.lock", so LOCKDIR must end with a separator.
			if( !fLockFile.createNewFile() )
			{
				m_logger.severe( "XMLHarvester program already running" );
				// A second instance exits with status 0, not an error status.
				System.exit(0);
			}

			// delete on exit
			fLockFile.deleteOnExit();
		}
		catch( Exception e )
		{
			m_logger.severe("Failed to establish lock for program " + e.getMessage());
			System.exit(1);
		}
	}

	//*******  this is used with the crawler
	private class i_URLinfo
	{
		int im_nDepth;
		String im_sName;

		i_URLinfo( String sName, int nDepth )
		{
			im_sName = sName;
			im_nDepth = nDepth;
		}

		public String  getName() { return im_sName; }
		public int  getDepth() { return im_nDepth; }

		/**
		 * Equality compares names only; depth is ignored.
		 */
		public boolean equals(Object o)
		{
			return im_sName.equals(((i_URLinfo)o).getName());
		}
	}

	/**************************** LOGGING STUFF ******************************/
	/*************************************************************************/

	private static class OneLineFormatter extends SimpleFormatter
	{
		/**
		  * Override parent's method so everything can be on one line.
		  * This helps with greping files.
		  */
		public String format( LogRecord rec )
		{
			// Only the message text is written; the level, time and source are dropped.
			return rec.getMessage() + "\n";
		}
	}

	/**
	  * Set the level of logging from the LOGLEVEL entry of the config files
	  */
	 public void setLoggingLevel( String sLevel )
	 {
		// A null or unrecognized name leaves the level at ALL as set by setLogging.
		if( sLevel == null ) return;

		if( sLevel.equalsIgnoreCase("severe") ) m_logger.setLevel(Level.SEVERE);
		if( sLevel.equalsIgnoreCase("warning") ) m_logger.setLevel(Level.WARNING);
		if( sLevel.equalsIgnoreCase("info") ) m_logger.setLevel(Level.INFO);
		if( sLevel.equalsIgnoreCase("config") ) m_logger.setLevel(Level.CONFIG);
		if( sLevel.equalsIgnoreCase("fine") ) m_logger.setLevel(Level.FINE);
		if( sLevel.equalsIgnoreCase("finer") ) m_logger.setLevel(Level.FINER);
		if( sLevel.equalsIgnoreCase("finest") ) m_logger.setLevel(Level.FINEST);
		if( sLevel.equalsIgnoreCase("all") ) m_logger.setLevel(Level.ALL);
	 }

	 /**
	  * Create a global logging facility that will be: 
	  *		+ created only once and 
	  *		+ named for the program and base config
	  */
	public void setLogging()
	{
		// The log file is named like the output file, e.g. "/iiidb/marc/TEST_20051205164804.log".
		String sFilename = m_sXMLDir + m_sDBName + 
			"_" + m_sStartTime + ".log";
		try {
			// The logger is static, created and stripped of handlers once per JVM. Each call still
			// adds a new file handler and a new console handler.
			if (m_logger == null)
			{
				m_logger = Logger.getLogger("com.taltalix.server.XMLHarvester");
				m_logger.setUseParentHandlers(false);		// don't log through the parent handlers

				// remove any other handlers
				Handler[] handlers = m_logger.getHandlers();
				for( int i = 0; i < handlers.length; i++ )
					m_logger.removeHandler(handlers[i]);
			}

			if( !m_bNoFileLogging )
			{
				m_logHandler = new FileHandler( sFilename );	// write to a file
				m_logHandler.setFormatter( new OneLineFormatter() );
				m_logger.addHandler(m_logHandler);

				// This removes the ".lck" companion file that FileHandler creates beside the log.
				File fLockFile = new File( sFilename + ".lck" );
				if( fLockFile.exists() ) fLockFile.delete();
			}

			m_consoleHandler = new ConsoleHandler();		// write to the console
			m_consoleHandler.setFormatter( new OneLineFormatter() );
			m_consoleHandler.setLevel(Level.ALL);
			m_logger.addHandler(m_consoleHandler);

			// Handlers pass everything through; the level is then narrowed only at the logger by
			// setLoggingLevel.
			m_logger.setLevel(Level.ALL);			// allow loggin with no blocking

		} catch (Exception e) {
			System.err.println("Cannot create log file: " + sFilename );
		}
	}

	/** 
	  * get the global logger
	  * @return Logger
	  * */
	public static Logger getLogger() { return m_logger; }
}
