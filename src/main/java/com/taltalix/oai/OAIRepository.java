package com.taltalix.oai;

import com.taltalix.MilDenseTimestamp;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerConnection;
import com.taltalix.connect.ServerInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An OAI compliant handler.
 * An instance of this class is used to handle an OAI request by calling
 * either of the <code>handleXXX()</code> methods.
 * The request is processed with a call to the data server.
 */
public class OAIRepository
{
    private ServerInfo m_serverInfo;
    private String m_sDomainName;
    private String m_sRepositoryName;
    private List m_adminEmails;
    private Date m_earliestDatestamp;
    private SAXParserFactory m_parserFactory;
    private Map m_elementMappings;
    
    
    /**
     * Creates a repository instance connected to a data server.
     * The repository is initialized with properties from a properties list.
     * @param serverInfo the connection info for the data server
     * @param properties the repository configuration properties
     */
    public OAIRepository(ServerInfo serverInfo, Properties properties)
    {
        // The base URL is held through static calls on OAIResponse rather than in a field of this
        // instance, and getBaseURL reads it back from there.
        m_serverInfo = serverInfo;
        setDomainName(properties.getProperty("domainName", ""));
        setBaseURL(properties.getProperty("baseURL", ""));
        setRepositoryName(properties.getProperty("repositoryName", ""));

        List adminEmails = new ArrayList();
        // Every property whose name starts with "adminEmail" is collected, such as adminEmail1 and
        // adminEmail2. Empty values are skipped. Properties gives no guaranteed enumeration order,
        // so the list order is not fixed.
        Enumeration names = properties.propertyNames();
        while (names.hasMoreElements())
        {
            String name = (String)names.nextElement();
            if (name.startsWith("adminEmail"))
            {
                String email = properties.getProperty(name, "");
                if (email.length() > 0)
                    adminEmails.add(email);
            }
        }
        setAdminEmails(Collections.unmodifiableList(adminEmails));

        // A missing earliestDatestamp is read as "", which getDate rejects for being shorter than
        // 10 characters. So does a malformed value. Either way the field stays null, and that null
        // reaches Identify and any record that has no datestamp of its own.
        try
        {
            setEarliestDatestamp(
                getDate(properties.getProperty("earliestDatestamp", "")));
        }
        catch (ParseException ignore) { }
    }
    
        
    /**
     * Returns the domain name used for generated OAI identifiers.
     * @return the domain name used in OAI identifiers
     */
    public String getDomainName()
    {
        return m_sDomainName;
    }

    
    /**
     * Stores the domain name.
     * @param s the domain name
     */
    public void setDomainName(String s)
    {
        m_sDomainName = s;
    }


    /**
     * Returns the base URL.
     * @return the base URL
     */
    public String getBaseURL()
    {
        return OAIResponse.getBaseURL();
    }

    
    /**
     * Stores the base URL.
     * @param s the base URL
     */
    public void setBaseURL(String s)
    {
        OAIResponse.setBaseURL(s);
    }

    
    /**
     * Returns the repository name.
     * @return the repository name
     */
    public String getRepositoryName()
    {
        return m_sRepositoryName;
    }
    
    
    /**
     * Stores the repository name.
     * @param s the repository name
     */
    public void setRepositoryName(String s)
    {
        m_sRepositoryName = s;
    }
    
        
    /**
     * Returns the administrative email addresses.
     * The returned list is unmodifiable.
     * @return the list of admin email addresses
     */
    public List getAdminEmails()
    {
        return m_adminEmails;
    }
    
    
    /**
     * Stores the administrative email addresses.
     * @param l a list of admin email addresses
     */
    public void setAdminEmails(List l)
    {
        m_adminEmails = l;
    }
    
        
    /**
     * Returns the earliest datestamp.
     * @return the earliest datestamp
     */
    public Date getEarliestDatestamp()
    {
        return m_earliestDatestamp;
    }
    
    
    /**
     * Stores the earliest datestamp.
     * @param d the earliest datestamp
     */
    public void setEarliestDatestamp(Date d)
    {
        m_earliestDatestamp = d;
    }
    
        
    /**
     * Handles an OAI request.
     * This is the main entry point into the request processing.
     * The status of the request processing is reflected in the returned
     * OAIResponse. If an error occurred during processing, the returned
     * response is an error response.
     * @param request the OAI request to handle
     * @return the OAI response to the request
     */
    public OAIResponse handleRequest(OAIRequest request)
    {
        // Duplicate, disallowed or missing required parameters are rejected before the data server
        // is contacted.
        if (!request.containsValidParams())
            return OAIResponse.createError(request, OAIError.createBadArgument());
            
        OAIResponse response = null;
        try
        {
            OAIRequest.Verb verb = request.getVerb();
            
            if (verb == OAIRequest.Verb.IDENTIFY)
                response = handleIdentify(request);
            
            else if (verb == OAIRequest.Verb.LIST_FORMATS)
                response = handleListFormats(request);
            
            else if (verb == OAIRequest.Verb.LIST_SETS)
                response = handleListSets(request);
            
            else if (verb == OAIRequest.Verb.LIST_IDS)
                response = handleListIDs(request);
            
            else if (verb == OAIRequest.Verb.GET_RECORD)
                response = handleGetRecord(request);
            
            else if (verb == OAIRequest.Verb.LIST_RECORDS)
                response = handleListRecords(request);
        }
        catch (OAIError x)
        {
            response = OAIResponse.createError(request, x);
        }
        
        // Reached when the verb matches none of the six handled verbs.
        if (response == null)
        {
            response = OAIResponse.createError(request, OAIError.createBadVerb());
        }
        
        return response;
    }

    
    /**
     * Handler for Identify requests.
     * @param request the OAIRequest
     * @return the OAIResponse to the request
     * @throws OAIError if an exception occurred
     */
    public OAIResponse handleIdentify(OAIRequest request)
        throws OAIError
    {
        return new OAIIdentify(request, getRepositoryName(), getAdminEmails(),
            getEarliestDatestamp());
    }

    
    /**
     * Handler for ListFormats requests.
     * @param request the OAIRequest
     * @return the OAIResponse to the request
     * @throws OAIError if an exception occurred
     */
    public OAIResponse handleListFormats(OAIRequest request)
        throws OAIError
    {
        // the data server is only consulted for errors; its result is unused
        sendRequest(request);
        return new OAIListFormats(request);
    }

    
    /**
     * Handler for ListSets requests.
     * @param request the OAIRequest
     * @return the OAIResponse to the request
     * @throws OAIError if an exception occurred
     */
    public OAIResponse handleListSets(OAIRequest request)
        throws OAIError
    {
        // sets are not supported
        throw OAIError.createNoSets();
    }

    
    /**
     * Handler for ListIdentifiers requests.
     * @param request the OAIRequest
     * @return the OAIResponse to the request
     * @throws OAIError if an exception occurred
     */
    public OAIResponse handleListIDs(OAIRequest request)
        throws OAIError
    {
        // A null or empty local_names list means the data server found nothing.
        Response response = sendRequest(request);
        List localNames = response.getList("local_names");
        if (localNames == null || localNames.isEmpty())
            throw OAIError.createNoRecords();
        
        List records = new ArrayList(localNames.size());
        Iterator i = localNames.iterator();
        while (i.hasNext())
        {
            String localName = (String)i.next();
            // Null or empty names are skipped. If every name is skipped, the request still fails
            // with noRecords below.
            if (localName != null && localName.length() != 0)
            {
                OAIIdentifier id = new OAIIdentifier(getDomainName(), localName);
                // Per-record values are keyed by local name: for "b1" the keys are "b1_datestamp"
                // and "b1_sets". A null metadata name means identifiers carry no metadata.
                records.add(extractRecord(response, id, 
                    new StringBuffer().append(localName).append("_datestamp").toString(),
                    new StringBuffer().append(localName).append("_sets").toString(),
                    null));
            }
        }
        if (records.isEmpty())
            throw OAIError.createNoRecords();
                
        OAIResponse oairesponse = new OAIListIDs(request, records);
        
        // A resumption token is attached only when the data server returns a non-empty one.
        String resumptionToken = response.getString("resumptionToken", "");
        if (resumptionToken.length() > 0)
            oairesponse.setResumptionToken(resumptionToken);
        
        return oairesponse;
    }
    

    /**
     * Handler for GetRecord requests.
     * @param request the OAIRequest
     * @return the OAIResponse to the request
     * @throws OAIError if an exception occurred
     */
    public OAIResponse handleGetRecord(OAIRequest request)
        throws OAIError
    {
        Response response = sendRequest(request);
        // A single record uses unprefixed keys ("datestamp", "sets", "data"), unlike the list
        // handlers.
        String localName = response.getString("local_name", "");

        if (localName.length() == 0)
            throw OAIError.createIDNotExist();
        
        OAIIdentifier id = new OAIIdentifier(getDomainName(), localName);
        OAIRecord record = extractRecord(response, id, "datestamp", "sets", "data");
        return new OAIGetRecord(request, record);
    }
    

    /**
     * Handler for ListRecords requests.
     * @param request the OAIRequest
     * @return the OAIResponse to the request
     * @throws OAIError if an exception occurred
     */
    public OAIResponse handleListRecords(OAIRequest request)
        throws OAIError
    {
        Response response = sendRequest(request);
            
        List localNames = response.getList("local_names");
        if (localNames == null || localNames.isEmpty())
            throw OAIError.createNoRecords();
        
        List records = new ArrayList(localNames.size());
        Iterator i = localNames.iterator();
        while (i.hasNext())
        {
            String localName = (String)i.next();
            if (localName != null && localName.length() != 0)
            {
                OAIIdentifier id = new OAIIdentifier(getDomainName(), localName);
                records.add(extractRecord(response, id, 
                    new StringBuffer().append(localName).append("_datestamp").toString(),
                    new StringBuffer().append(localName).append("_sets").toString(),
                    new StringBuffer().append(localName).append("_data").toString()));
            }
        }
        if (records.isEmpty())
            throw OAIError.createNoRecords();
                
        OAIResponse oairesponse = new OAIListRecords(request, records);
        
        String resumptionToken = response.getString("resumptionToken", "");
        if (resumptionToken.length() > 0)
            oairesponse.setResumptionToken(resumptionToken);
        
        return oairesponse;
    }
    
    
    /**
     * Parses a date string into a Date object.
     * If an error occurs parsing the date string, a ParseException is thrown.
     * @param s the date string (yyyy-MM-dd)
     * @return a Date object
     * @throws java.text.ParseException if an error occurs parsing the date
     */
    public static Date getDate(String s)
        throws ParseException
    {
        // Only exactly 10 characters are accepted. Null or shorter input fails at offset 0, and
        // longer input such as a full timestamp fails at offset 10.
        if (s == null || s.length() < 10)
            throw new ParseException("Invalid date", 0);
        else if (s.length() > 10)
            throw new ParseException("Invalid date format", 10);
        
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe. It is
        // lenient by default, so out-of-range days roll over: 2005-02-30 parses as 2005-03-02.
        // Parsing uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").parse(s);
    }
    

    /**
     * Sends a Request to the Data server.
     * @param req the data server request
     * @return the data server Response
     */
    private Response sendRequest(Request req)
    {
        // Each call opens its own connection and closes it after the reply.
        ServerConnection conn = ServerConnection.createConnection(m_serverInfo);
        Response response = conn.sendPost(req, "/MILDATA");
        conn.close();
        return response;
    }


    /**
     * Constructs and sends a Request to the Data server based on
     * an OAI request.  If the returned response has an exception, it
     * throws a corresponding OAIError.
     * @param request the OAIRequest
     * @return the data server Response
     * @throws OAIError if an exception was returned
     */
    private Response sendRequest(OAIRequest request)
        throws OAIError
    {
        // The verb travels as the "verb" field. The other parameters follow, with Date values sent
        // as MilDenseTimestamp strings and all others as their toString form.
        Request req = new Request("oai");
        req.put("verb", request.getVerb().getName());
        
        Iterator i = request.getParamNames();
        while (i.hasNext())
        {
            String paramName = (String)i.next();
            Object value = request.getParameter(paramName);
            if (value instanceof Date)
                sendDate(req, paramName, (Date)value);
            else
                req.put(paramName, value.toString());
        }
                
        Response response = sendRequest(req);
        // Any non-empty "exception" field turns the reply into an OAIError, so callers only ever
        // see successful responses.
        String s = response.getString("exception", "");
        if (s.length() > 0)
            throw OAIError.create(s, response.getString("message", ""));
        
        return response;
    }
    
    
    /**
     * Adds a Date to a Request as a MilDenseTimestamp.
     * @param req the request into which the date is inserted
     * @param name the name of the param for the date
     * @param date the date to be converted
     */
    private static void sendDate(Request req, String name, Date date)
    {
        // The calendar is set to UTC, so the timestamp fields are taken in UTC.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(date);
        req.put(name, new MilDenseTimestamp(cal).toString());
    }

    
    /**
     * Extracts an OAIRecord from a Response from the Data server.
     * @param response the Response received from the Data server
     * @param id the OAIIdentifier
     * @param dateName the name of the data server return
     * parameter containing the datestamp
     * @param setsName the name of the data server return
     * parameter containing the list of sets
     * @param metadataName the name of the data server return
     * parameter containing the metadata or null if no metadata is wanted
     * @return the OAIRecord
     */
    private OAIRecord extractRecord(Response response, OAIIdentifier id, 
        String dateName, String setsName, String metadataName)
    {
        String s = response.getString(dateName, "");
        Date datestamp;
        if (s.length() > 0)
        {
            // When there is no per-record datestamp, the record falls back to the configured
            // earliest datestamp, which may be null.
            datestamp = new MilDenseTimestamp(s).toCalendar().getTime();
        }
        else
        {
            datestamp = getEarliestDatestamp();
        }
        
        // sets are not supported
        List setSpecs = Collections.EMPTY_LIST;

        InputSource metadata = null;
        if (metadataName != null)
        {
            List data = response.getList(metadataName);
            if (data != null)
            {
                // The metadata arrives as a list read through HexListInputStream and is then
                // inflated. InflaterInputStream expects zlib-wrapped deflate data. Nothing is read
                // until the record's metadata is consumed.
                metadata = new InputSource(new InflaterInputStream(
                    new HexListInputStream(data)));
            }
        }
        
        OAIRecord record = new OAIRecord(id, datestamp, setSpecs, metadata);
        // Each record gets its own crosswalk, which is null if no parser could be created.
        record.setCrosswalk(createCrosswalk());
        return record;
    }
    

    /**
     * Creates an OAICrosswalk.
     * @return an OAICrosswalk or null if it can't be created
     */
    private OAICrosswalk createCrosswalk() 
    {
        SAXParser parser = null;
        try
        {
            // Any parser creation failure is swallowed, and the record then gets a null crosswalk.
            parser = createParser();
        }
        catch (Exception ignore) { }
        return parser != null
            ? new OAIDCCrosswalk(parser, getElementMappings())
            : null;
    }
    
    
    /**
     * Creates a SAXParser instance.
     * This is synchronized since the cached factory is not thread-safe
     * for parser creation.
     * @return a SAXParser
     * @throws ParserConfigurationException if the parser cannot be created
     * @throws SAXException if the parser cannot be created
     */
    private synchronized SAXParser createParser() 
        throws ParserConfigurationException, SAXException
    {
        // The factory is created once and reused for every later parser.
        if (m_parserFactory == null)
        {
            m_parserFactory = SAXParserFactory.newInstance();
            // keep external entities out of the record metadata
            try
            {
                // If the factory rejects either feature, the failure is ignored and the factory
                // keeps its defaults.
                m_parserFactory.setFeature(
                    "http://xml.org/sax/features/external-general-entities", false);
                m_parserFactory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception ignore) { }
        }
        return m_parserFactory.newSAXParser();  
    }
 

    /**
     * Retrieves a mapping of Dublin Core 1.1 elements to element refinements.
     * @return a mapping of Dc 1.1 elements to refinements
     */
    private synchronized Map getElementMappings()
    {
        // The mappings are loaded once. The map is stored before loading, so if loading fails the
        // partial or empty map stays cached and is never retried.
        if (m_elementMappings == null)
        {
            m_elementMappings = new Hashtable();
            
            Request req = new Request("datafile");
            req.put("file", "mdb.dc");
            Response response = sendRequest(req);
            
            String parsedDTDURL = null;
            List lines = response.getList("file");
            if (lines != null)
            {
                Iterator i = lines.iterator();
                while (i.hasNext())
                {
                    String line = (String)i.next();
                    // If several parsed_dtd= lines appear, the last one wins. %LOCALHOST% is
                    // replaced with the data server host.
                    if (line.startsWith("parsed_dtd="))
                    {
                        parsedDTDURL = line.substring("parsed_dtd=".length());
                        parsedDTDURL = parsedDTDURL.replaceAll(
                            "%LOCALHOST%", m_serverInfo.getHost());
                    }
                }
            }
            
            if (parsedDTDURL != null)
            {
                try
                {
                    URL url = new URL(parsedDTDURL);
                    BufferedReader reader = new BufferedReader(
                        new InputStreamReader(url.openStream()));
                    try
                    {
                    String s;
                    String currentElement = null;
                    while ((s = reader.readLine()) != null)
                    {
                        // An "Element: " line sets the element that following refinement lines
                        // belong to.
                        if (s.startsWith("Element: "))
                        {
                            currentElement = s.substring("Element: ".length());
                        }
                        else if (s.indexOf("iiidc:refines") > -1)
                        {
                            // The refinement is the last space-separated token: a line ending
                            // "iiidc:refines title" maps the current element to "title".
                            // Refinement lines that come before any Element line are ignored.
                            int index = s.lastIndexOf(" ");
                            if (currentElement != null)
                                m_elementMappings.put(currentElement, s.substring(index+1));
                        }
                    }
                    }
                    finally
                    {
                        reader.close();
                    }
                }
                catch (Exception ignore) { }
            }
        }
        
        return m_elementMappings;
    }
}
