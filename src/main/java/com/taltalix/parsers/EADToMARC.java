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
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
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
 * SAX EAD to MARC parser.
 *
 * Parses EAD XML using SAX and applies the analog encodings given in the
 * "encodinganalog" attributes to create a vector of MRecord objects.
 */
public class EADToMARC extends DefaultHandler implements HarvesterParser
{
    private harvesterConfig m_config = null;
    private Logger          m_logger = null;
    private SAXParser       m_saxParser = null;
    private Date            m_fromDate = null;
    private String          m_sRunKey = "";
    private boolean         m_bRequireEADID = true;
    private String          m_sRecordIDMARCTag = "035";
    private String          m_sRecordIDIndicators = "  ";
    private boolean         m_bAssemblingSubfield = false;
    private boolean         m_bInProfiledesc = false;
    private boolean         m_bInRevisiondesc = false;
    private boolean         m_bLookForDate = false;
    private static boolean  m_bTestingMode = false;
    private String          m_sEncodingElementName = null;
    private String          m_sElementName = null;
    private String          m_sRecordDate = null;
    private String          m_sRecordID = null;
    private String          m_sURL = null;
    private String          m_sCurrentElement = "";
    private Vector          m_vRecords = new Vector();
    private MRecord         m_currentRecord = null;
    private MField          m_currentField = null;
    private MSubfield       m_currentSubfield = null;
    private EncodingAnalog  m_currentEncoding = null;
    private HashSet         m_hRecordID = new HashSet();
    private StringBuffer    m_sbSubfieldData = new StringBuffer();

    //--------------------------------------------------------------------------
    // Default constructor.
    //--------------------------------------------------------------------------
    public EADToMARC( )
    {
        // If the installed parser does not recognise one of these features, setFeature throws and
        // the process ends below.
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Do not resolve external entities or load external DTDs (XXE)
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            m_saxParser = factory.newSAXParser();
        }
        catch( Exception e ) {
        
	        Logger.getLogger( EADToMARC.class.getName() ).severe("Cannot get new SAXParser" + e.getMessage());
	        System.exit(1) ;
        }
    }
    

    //--------------------------------------------------------------------------
    public void setLogger(Logger l) {m_logger = l;}


    //--------------------------------------------------------------------------
    public void setFromDate( Date fromDate ) { m_fromDate = fromDate; }


    //--------------------------------------------------------------------------
    public void setRunKey( String sRunKey ) { m_sRunKey = sRunKey; }


    //--------------------------------------------------------------------------
    // Set globals that have been placed in a property manager.
    //--------------------------------------------------------------------------
    private void setGlobals( )
    {
        // This tag holds the record ID in insertRecordID. It defaults to 035.
        m_sRecordIDMARCTag= m_config.getValue( "RECID_MARCTAG", "035" );
        // The flag is true only for "true" in any letter case. Any other value turns it off.
        m_bRequireEADID   = ( new Boolean( m_config.getValue( "REQUIRE_EADID" , "true")) ).booleanValue();
    }


    //--------------------------------------------------------------------------
    public void setPropertiesHandle( harvesterConfig config )
    {
        m_config = config;
        setGlobals( );
    }


    //--------------------------------------------------------------------------
    // This method parses XML record data as a character stream.
    //--------------------------------------------------------------------------
    public Vector parseXML( String sURL, String sXMLData )
    {
        m_sURL = sURL;
        setUpGlobals( );

        try {
            // The text is passed to the parser as characters, so no charset conversion is needed.
            InputSource source = new InputSource( new StringReader( sXMLData ) );
            m_logger.info( "Parsing: " + sURL );
            // This object is the handler, so all parse state lives in its fields. One instance
            // should run one parse at a time.
            m_saxParser.parse( source, this );
        }
        catch( SAXParseException spe )
        {
            logParseException( spe );
        }
        catch( Exception fne ) {
            m_logger.warning( "OAI/XML read error, URL=" + sURL + ", mesg=" + fne.getMessage() );
            fne.printStackTrace( );
        }
        // This runs even after a parse error, so a partly built record can still be returned from
        // text input.
        finishRecord( );

        return m_vRecords;
    }


    //--------------------------------------------------------------------------
    // This method parses XML from a file, which is defined by a file URL.
    //--------------------------------------------------------------------------
    public Vector parseXML( String sURL )
    {
        m_sURL = sURL;
        setUpGlobals( );

        try {
            m_logger.info( "Parsing: " + sURL );
            // The string is taken as a system ID, so it must be a URI the parser can open.
            m_saxParser.parse( sURL, this );
            // Unlike the text overload, this one finishes the record only on success and returns
            // null on any error.
            finishRecord( );
        }
        catch( SAXParseException spe )
        {
            logParseException( spe );
            return null;
        }
        catch( Exception fne ) {
            m_logger.warning( "XML read error, URL=" + sURL + ", mesg=" + fne.getMessage() );
            fne.printStackTrace( );
            return null;
        }

        return m_vRecords;
    }


    //--------------------------------------------------------------------------
    private void logParseException( SAXParseException spe )
    {
        m_logger.warning( "XML Parsing error" +
                                  ", line " + spe.getLineNumber() +
                                  ", uri " + spe.getSystemId() + " " + spe.getMessage( ) );
    }


    //--------------------------------------------------------------------------
    // Set globals that can be changed for each OAI-XML file.
    //--------------------------------------------------------------------------
    private void setUpGlobals( )
    {
        // The record list, the current record, the date, the ID and the pending subfield text are
        // reset here. The other parse flags and the set of seen IDs keep their values from earlier
        // parses on this instance.
        m_vRecords = new Vector();
        m_currentRecord = new MRecord();
        m_sRecordDate = null;
        m_sRecordID = null;
        m_bAssemblingSubfield = false;
        m_sbSubfieldData.setLength( 0 );
    }


    //--------------------------------------------------------------------------
    // startElement event handler for XML parser.  This method sets flags
    // that are checked in the endElement and characters methods.
    //--------------------------------------------------------------------------
    public void startElement ( String uri, String localName, String name, Attributes attrs)
                    throws SAXException
    {
        finishSubfield( );
        // This is not cleared in endElement. It names the most recently opened element, so text
        // that follows a closed child is still matched against that child's name.
        m_sElementName = name; // This does not change within this call
        if ( name.equals( "revisiondesc" ) ) {
            m_bInRevisiondesc = true;
        }
        else if ( name.equals( "profiledesc" ) && m_sRecordDate == null ) {
            m_bInProfiledesc = true;
        }
        else if ( name.equals( "date" ) && (m_bInRevisiondesc || m_bInProfiledesc) ) {
            m_bLookForDate = true;
        }
        else if ( name.equals( "eadid" ))
        {
            // The eadid element never takes the encoding-analog path; characters() captures its
            // text by element name instead.
            return;
        }

        String sEncodingAnalog = getAttribute( attrs, "encodinganalog" );
        // Elements without the attribute leave the subfield state unchanged.
        if ( sEncodingAnalog == null ) return;
        
        m_sEncodingElementName = name;
        m_currentEncoding = new EncodingAnalog( sEncodingAnalog );
	    // A malformed analog starts no subfield. The warning has already been logged by the
	    // constructor.
	    if ( m_currentEncoding.isWellFormed() == false ) return; 
        
        m_currentSubfield = new MSubfield( m_currentEncoding.m_sSubfieldCode );
        m_logger.finest( "Encoding: " + sEncodingAnalog );
        m_bAssemblingSubfield = true;
    }


    //--------------------------------------------------------------------------
    // endElement event handler for XML parser.
    //--------------------------------------------------------------------------
    public void endElement( String uri, String localName, String name)
                    throws SAXException
    {
        finishSubfield( );
        // When the closing tag matches the last encoded element name, only the date flag is
        // handled, and the other branches are skipped for that name.
        if ( name.equals(m_sEncodingElementName) )
        {
            if ( name.equals( "date" ) ) {
                m_bLookForDate = false;
            }
        }
        else if ( name.equals( "revisiondesc" ) ) {
            m_bInRevisiondesc = false;
        }
        else if ( name.equals( "profiledesc" ) ) {
            m_bInProfiledesc = false;
        }
        else if ( name.equals( "date" ) ) {
            m_bLookForDate = false;
        }
    }


    //--------------------------------------------------------------------------
    // characters event handler for XML parser.
    //--------------------------------------------------------------------------
    public void characters( char[] buf, int offset, int len) throws SAXException
    {
        String s = null;

        
        // The text that follows an encoded start tag is gathered until the next start or end tag,
        // so a run that the parser splits into several chunks is kept whole.
        if ( m_bAssemblingSubfield )
        {
            s = new String( buf, offset, len );

            m_logger.finest( "Assembing subfield from data=" + s );
            
            m_sbSubfieldData.append( s );
        }
        else if (m_bLookForDate && m_sElementName.equals( "date" ) )
        {
            s = new String( buf, offset, len );
            if ( s.trim().equals("") == false )
            {
                m_sRecordDate = s;
            }
        }
        else if (m_sElementName.equals( "eadid" ))
        {
            s = new String( buf, offset, len );
            if ( s.trim().equals("") == false )
            {
                m_sRecordID = s;
            }
        }
    }


    //--------------------------------------------------------------------------
    // Adds the gathered text of an encoded element to the current record.
    // Control-field text keeps its spaces. Other text is trimmed, and text
    // that is all blank adds nothing.
    //--------------------------------------------------------------------------
    private void finishSubfield( )
    {
        if ( m_bAssemblingSubfield == false ) return;
        String s = m_sbSubfieldData.toString();
        m_sbSubfieldData.setLength( 0 );
        m_bAssemblingSubfield = false;
        if ( m_currentEncoding.m_bIsControlField == false ) s = s.trim();
        if ( !s.equals("") && m_currentSubfield != null )
        {
            m_currentSubfield.appendData( s );
            addSubfieldToRecord();
        }
    }


    //--------------------------------------------------------------------------
    // Returns the value of the attribute whose qualified name matches the
    // given name (ignoring case), or null if there is none.
    //--------------------------------------------------------------------------
    private String getAttribute( Attributes attrs, String sName )
    {
        if ( attrs == null || sName == null ) return null;

        for ( int i = 0; i < attrs.getLength(); i++ ) {
            if ( attrs.getQName(i).equalsIgnoreCase( sName )) {
                return attrs.getValue(i);
            }
        }
        return null;
    }


    //--------------------------------------------------------------------------
    // This method adds a subfield to the appropriate field in the current
    // MRecord, m_currentRecord.
    //--------------------------------------------------------------------------
    private void addSubfieldToRecord( )
    {
        // The subfield goes into the field chosen by tag and code, and it is not copied.
        MField field = getAppropriateMARCField();
        m_logger.finer( "Add " + m_currentEncoding.toString() + m_currentSubfield.toString() );
        field.addSubfield( m_currentSubfield );
    }


    //--------------------------------------------------------------------------
    // Get the appropriate MARC field from the current MRecord.  If we can't
    // find it, create it.
    // <p>
    // A subfield "a" goes into the first field with the tag that does
    // <i>not</i> have a subfield "a"; other subfields go into the last
    // field with the tag.
    //--------------------------------------------------------------------------
    private MField getAppropriateMARCField( )
    {
        // Repeatable subfield a starts a new field. For encodings 600$a, 600$x, 600$a in that
        // order: the first a creates field one, x joins the last 600 (field one), and the second a
        // finds every 600 already holding an a, so it creates field two.
        if ( m_currentEncoding.m_sSubfieldCode.equals( "a" ))
        {
            // A new field is created if all existing ones have a subfield "a"
            Iterator iterator = m_currentRecord.getFieldIterator( m_currentEncoding.m_sTag );
            MField field;
            while ( iterator.hasNext()) {
                field = (MField)iterator.next();
                if ( field.hasSubfieldA() == false ) {
                    return field;
                }
            }
            field = new MField( m_currentEncoding.m_sTag, m_currentEncoding.m_sIndicators );
            m_currentRecord.addField( field );
            return field;
        }

        // Use the last field with this tag
        Vector fields = m_currentRecord.getFields( m_currentEncoding.m_sTag );
        MField field = null;
        // A missing list, an empty list or a null last element all lead to a new field with the
        // current tag and indicators.
        if ( fields == null || fields.isEmpty() || (field = (MField)fields.lastElement()) == null )
        {
            field = new MField( m_currentEncoding.m_sTag, m_currentEncoding.m_sIndicators );
            m_currentRecord.addField( field );
        }
        return field;
    }


    //--------------------------------------------------------------------------
    // Convert a date in string form into a Date object, trying the long,
    // medium and short formats in turn.  Falls back to the current date.
    //--------------------------------------------------------------------------
    private Date stringToDate( String sDate )
    {
        // A missing or unparseable date becomes the current time. The from-date check in
        // finishRecord then keeps the record unless m_fromDate lies in the future.
        if ( sDate == null ) return new Date();

        DateFormat dfm = DateFormat.getDateInstance( DateFormat.LONG );
        dfm.setLenient( true );
        // With a ParsePosition, a failed parse returns null instead of throwing. Each format uses
        // the default locale.
        Date DateFromString = dfm.parse( sDate, new ParsePosition(0) );
        if ( DateFromString == null ) {
            dfm = DateFormat.getDateInstance( DateFormat.MEDIUM );
            DateFromString = dfm.parse( sDate, new ParsePosition(0) );
            if ( DateFromString == null ) {
                dfm = DateFormat.getDateInstance( DateFormat.SHORT );
                DateFromString = dfm.parse( sDate, new ParsePosition(0) );
                if ( DateFromString == null ) {
                    return new Date();
                }
            }
        }

        return DateFromString;
    }


    //--------------------------------------------------------------------------
    // Invent the unique ID for the current record rather than using the one
    // the collection has (e.g., <eadid>).  This method is called
    // when we aren't allowed to trust the ID the collection has supplied.
    // Invented ID = run key followed by the last path segment of the URL.
    //--------------------------------------------------------------------------
    private String inventRecordID( )
    {
        // With run key "R1" and URL "/data/coll.xml" the ID is "R1coll.xml". A URL ending in '/'
        // yields only the run key, and a URL without '/' is used whole.
        int nLastSlash = m_sURL.lastIndexOf( '/' );
        if ( nLastSlash < 0 || nLastSlash >= m_sURL.length() ) {
            return m_sRunKey + m_sURL;
        }
        return m_sRunKey + m_sURL.substring( nLastSlash + 1 );
    }


    //--------------------------------------------------------------------------
    // This method adds the MARC field to hold the EADID value in the
    // current MRecord object.  This value is useful for overlaying, duplicate
    // detection, etc.  If the m_bRequireEADID property is set to true, we
    // reject any record lacking an <eadid> field.
    //--------------------------------------------------------------------------
    private boolean insertRecordID( )
    {
        String sRecordIDMtagIndicators = "";
        boolean bAddNewID = true;
        // If an ID is required but absent, the record is rejected. Otherwise one is built from the
        // URL.
        if ( m_sRecordID == null || m_sRecordID.length() == 0 )
        {
            if ( m_bRequireEADID )
            {
                m_logger.warning(m_sURL + ": Invalid or missing <eadid> field; no overlay match point");
                m_sRecordID = "";
                return false;
            }
            else {
	            m_sRecordID = inventRecordID();
            }
        }

        // Check for duplicates so we can log them
        if ( m_hRecordID.contains( m_sRecordID ) == true )
        {
            m_logger.warning( "Skipping previously encountered ID=" + m_sRecordID + " at sURL=" + m_sURL);
            return false;
        }
        m_hRecordID.add( m_sRecordID );
        MField field = new MField( m_sRecordIDMARCTag, m_sRecordIDIndicators );

        // A control field takes its data with no subfield code. Other fields get subfield a.
        if ( field.isControlField() ) {
            field.addSubfield( new MSubfield(null, m_sRecordID) );
        }
        else {
            field.addSubfield( new MSubfield("a", m_sRecordID) );
        }
        m_currentRecord.insertField( field );
        // The ID is cleared once it has been stored, so it is not reused for a later record.
        m_sRecordID = "";
        
        return true;
    }


    //--------------------------------------------------------------------------
    // Called when a record has ended.  Done here as opposed to endElement
    // to have access to all of the current record data (e.g., repeatable
    // elements like <geogname>s as well as the update date in <date>.
    //--------------------------------------------------------------------------
    private void finishRecord( )
    {
        Date recordDate = stringToDate( m_sRecordDate );
        if ( m_fromDate != null && recordDate != null )
        {
            if ( m_fromDate.after(recordDate) )
            {
                m_logger.info( m_sURL + " skipped because older than last run" );
                return;
            }
        }

        // A record is added only when it has a new ID. A date skip above returns before the ID is
        // checked or recorded.
        if (insertRecordID() == true )
        {
            m_vRecords.add( m_currentRecord );
        }
    }


    //--------------------------------------------------------------------------
    // Collapse runs of spaces, tabs and newlines into single spaces and drop
    // other control characters and leading spaces.
    //--------------------------------------------------------------------------
    public String cleanString( String s )
    {
        StringBuffer sOut = new StringBuffer("");
        boolean bInSpace = false;
        boolean bNonSpaceCharFound = false;

        // For example, "  a\t\tb  c" becomes "a b c". Leading blanks are dropped, but a single
        // trailing space is kept.
        for ( int i = 0; i < s.length(); i++ )
        {
            // Characters below space other than newline and tab (such as carriage return) are
            // dropped.
            if ( s.charAt(i) >= ' ' )
            {
                if ( s.charAt(i) == ' ' )
                {
                    if ( !bInSpace )
                    {
                        if ( bNonSpaceCharFound ) sOut.append(' ');
                        bInSpace = true;
                    }
                }
                else
                {
                    sOut.append( s.charAt(i) );
                    bInSpace = false;
                    bNonSpaceCharFound = true;
                }
            }
            else if ( ( s.charAt(i) == '\n' || s.charAt(i) == '\t' ) && !bInSpace )
            {
                if ( bNonSpaceCharFound ) sOut.append(' ');
                bInSpace = true;
            }
        }
        return sOut.toString();
    }


    //--------------------------------------------------------------------------
    // Private class to handle EAD encoding analogs.
    //--------------------------------------------------------------------------
    private class EncodingAnalog {
        public String m_sTag;
        public String m_sIndicators;
        public String m_sSubfieldCode;
        public boolean m_bIsControlField = false;
        public boolean m_bWellFormed = false;
        private String m_sAnalog = null;


        //----------------------------------------------------------------------
        public boolean isWellFormed() { return m_bWellFormed; }


        //----------------------------------------------------------------------
        // Constructor taking an encoding string as a param.
        //----------------------------------------------------------------------
        EncodingAnalog( String sEncodingAnalog) {
            m_sAnalog = sEncodingAnalog;
            if ( sEncodingAnalog == null ) return;

            String sTagAndIndicators = "";
            String sSubfield = "";

            // The expected form is tag, up to two indicators, then an optional $code. For example,
            // "1001 $a" gives tag 100, indicators "1 " and code a, and "245" gives indicators "  "
            // and code a. Tokens after the second are ignored, and empty tokens from repeated '$'
            // are skipped.
            StringTokenizer st = new StringTokenizer( sEncodingAnalog, "$" );
            if ( st.hasMoreTokens() == false )
            {
                logMalformedEncoding("Missing MARC tag");
                return;
            }
            sTagAndIndicators = st.nextToken();
            if ( st.hasMoreTokens() ){
                sSubfield = st.nextToken();
            }

            int nLength = sTagAndIndicators.length();
            // The tag must be three leading digits. Anything else, including a leading '$', is
            // rejected.
            if (nLength < 3
                || Character.isDigit(sTagAndIndicators.charAt(0)) == false
                || Character.isDigit(sTagAndIndicators.charAt(1)) == false
                || Character.isDigit(sTagAndIndicators.charAt(2)) == false )
            {
                logMalformedEncoding("malformed MARC tag");
                return;
            }
            m_sTag = sTagAndIndicators.substring(0,3);

            // This field is built only to ask whether the tag is a control field.
            MField field = new MField( m_sTag, "" );
            m_bIsControlField = field.isControlField();

            // More than two indicator characters after the tag are rejected.
            if ( nLength > 5 )
            {
                logMalformedEncoding("too many indicators");
                return;
            }
            if ( nLength == 5 )
            {
                m_sIndicators = sTagAndIndicators.substring(3, 5);  // 2 inds
            }
            else if ( nLength == 4 )
            {
                // A single indicator is padded with a blank second indicator.
                m_sIndicators = sTagAndIndicators.substring(3, 4) + " "; // 1 ind
            }
            else if ( nLength == 3)
            {
                m_sIndicators = "  ";
            }

            if ( sSubfield.length() > 1 )
            {
                logMalformedEncoding("too many subfields codes");
                return;
            }
            // An omitted subfield code defaults to a. Codes longer than one character are rejected
            // above.
            if ( sSubfield.length() == 0 ) sSubfield = "a"; // Default
            m_sSubfieldCode = sSubfield;
            m_bWellFormed = true;
        }


        //----------------------------------------------------------------------
        public void logMalformedEncoding( String sSpecificMessage )
        {
            m_logger.warning(
                              m_sURL + ": Bad analog encoding data: " +
                              sSpecificMessage + ", " +
                              m_sEncodingElementName + " " + "\"" + m_sAnalog +
                              "\"");
        }
        
        
        //----------------------------------------------------------------------
        public String toString( ) {
            // Gives, for example, "24510$b".
            return m_sTag + m_sIndicators + "$" + m_sSubfieldCode;
        }
    }


    //--------------------------------------------------------------------------
    // Test main
    //--------------------------------------------------------------------------
    public static void  main(String[] sArgs)
    {
        HarvesterParser parser = new EADToMARC();
        Vector       vMRecords = null;
        File         fp = null;
        FileReader   fr = null;
        long         nFsize = 0;

        Logger logger = Logger.getLogger("com.taltalix.server");

		logger.setLevel(Level.ALL);
		logger.setLevel(Level.FINEST);
	
        parser.setLogger(logger);


        try {
        fp = new File( sArgs[0] );
        fr = new FileReader( fp  );
        nFsize = fp.length();
        }
        catch ( FileNotFoundException e )
        {
	        System.out.println( "Open Failed for " + sArgs[0]);
	        System.exit(1) ;
        }

        // The buffer is sized from the file length in bytes, plus slack.
        char [] cbuf = new char[ (int)nFsize+10 ];
        int nRead = 0;
        try {
        nRead = fr.read(cbuf);
        }
        catch (IOException ioe )
        {
	        System.out.println( "Failed to read file " + sArgs[0]);
	        System.exit(1) ;
        }
        
        String sFileContents = new String(cbuf, 0, Math.max( nRead, 0 ));

        // With "/test" as the URL, an invented ID is the run key followed by "test".
        vMRecords = parser.parseXML( "/test", sFileContents );

        MWriter writer = new MWriter("xml.marc" );
        
        writer.write( vMRecords );
        
        System.out.println( writer.getWriteCount( )+ " MARC records written");
        writer.close();
        
    }
    

}
