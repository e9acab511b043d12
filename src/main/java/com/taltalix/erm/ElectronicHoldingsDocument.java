package com.taltalix.erm;

import com.taltalix.util.XMLUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A document corresponding to an entire electronic journal
 * update file.
 */

public class ElectronicHoldingsDocument
{
    public static final String VERSION = "$Id: ElectronicHoldingsDocument.java 17396 2008-02-18 19:45:56Z devuser $ $Rev$ $Date$";

    // code for debug
    private final boolean debug = false;

    ////////// class constants /////////////////////////////////////
    public static final int TXT_FILE = 0;
    public static final int ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0 = 1;
    public static final int ELECTRONIC_HOLDINGS_UPDATE_FILE = 2;
    public static final String XML_EXT = ".xml";
    public static final String HOLDINGS = "HOLDINGS";
    private static final String VOLUME = "VOLUME";
    private static final String PART = "PART";
    private static final String ISSUE = "ISSUE";
    private static final String PAGE = "PAGE";
    private static final String DATE = "DATE";
    private static final String ARTNUM = "ARTNUM";
    private static final String SSN = "SSN";
    private static final String QUARTER = "QUARTER";
    private static final String START_ = "START" + "_";
    private static final String END_ = "END" + "_";
    private static final String DOCTYPEHEADER = "<!DOCTYPE";
    private static final String XMLHEADER = "<?xml";
    private static final String XMLDECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final String ROOTELEMENT = "<ElectronicHoldingsUpdate>";
    private static final String SAX_PARSER = "org.apache.xerces.parsers.SAXParser";
    private static final String ONIX_SCHEMA_1_0 = "ONIX_SerialsOnlineHoldings_V1.01";
    private static final String NO_NAMESPACE_SCHEMA = "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";
    private static final String FEATURE_VALIDATION = "http://xml.org/sax/features/validation";
    private static final String FEATURE_SCHEMA_VALIDATION = "http://apache.org/xml/features/validation/schema";

    ////////// instance data ///////////////////////////////////////

    // the erm_dtd_location value, in the form port:dir
    private static String m_sErmDTDLocation;

    // stores the EHD
    private Map m_mData;

    // the file path of the input file -- it's worth
    // saving since we use it for new file creation
    private String m_sFilePath;

    // set to true if this file is a CASE file
    private boolean m_bCASEFile;

    // the supplier of the file, if any
    private String m_sSupplier;

    // the DOCTYPE definition for the IIILocal DTD
    private String m_sIIIDTDLoc;

    // this is the schema location for the ONIX 1.0 file
    private String m_sOnixSchemaLoc;

    // the column names of all meta data lines
    private List m_vColumns;

    // meta_data fields corresponds to the content of the first
    // line of the data file.
    private Map m_mMetaData;

    // The line count is used for error messages. 
    // It is incremented for each line read
    // after the meta data line.
    private int m_nLineCount;

    /**
     * These static fields are shared like m_sErmDTDLocation. Each constructor that takes them
     * overwrites the values for every instance.
     */
    private static String m_sCoverageCodePage;
    private static String m_sHostname;

    
    
    //////////////////////////// ctor //////////////////////////////

    public ElectronicHoldingsDocument()
    {
    }
    
    public ElectronicHoldingsDocument(
        String sErmDTDLocation,
        String sCoverageCodePage,
        String sHostname)
    {
        // The three static fields are shared by all instances, so the most recent constructor call
        // wins.
        m_sErmDTDLocation = sErmDTDLocation;
        m_sCoverageCodePage = sCoverageCodePage;
        m_sHostname = sHostname;
    }

    /**
     * public constructor
     *
     * @param file
     *           file of type txt, Onix 1.0 or electronic holdings update
     * @param sHostIP
     *           the host used to build the DTD location
     * @exception ElectronicHoldingsDocumentException
     *           illegal document
     */
    public ElectronicHoldingsDocument(
        File file,
        String sHostIP,
        String sErmDTDLocation,
        String sCoverageCodePage)
        throws ElectronicHoldingsDocumentException, IOException, Exception
    {
        if (file == null)
        {
            throw new ElectronicHoldingsDocumentException("Bad input parameters.");
        }

        m_sErmDTDLocation = sErmDTDLocation;
        m_sCoverageCodePage = sCoverageCodePage;
        m_sHostname = sHostIP;

       
        // get the filePath so we can use it for the forthcoming
        // new file, if this method detects that we have a bad file.
        m_sFilePath = file.getAbsolutePath();
        // A negative type means the path is null or an .xml file could not be read.
        int nFileType = getFileType(m_sFilePath);
        if (nFileType < 0)
        {
            throw new ElectronicHoldingsDocumentException("Unknown file type");
        }
        
        
        // first get the IIILocal DTD. It is needed for all
        // of the handlers.
        m_sIIIDTDLoc = buildDTDLoc(file.getParent());

        try
        {
            switch (nFileType)
            {
                case ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0 : 
                    // nothing to do here
                    break;
                case ELECTRONIC_HOLDINGS_UPDATE_FILE : 
                    normalizeXMLFile(file);
                    break;
                default : 
                    // text files are read with the coverage
                    // code page, if one is set.
                    FileInputStream    inputReader = new FileInputStream(file);
                    InputStreamReader    iReader;
                    // m_sCoverageCodePage must not be null for text files. An empty value means
                    // the platform default charset.
                    if (m_sCoverageCodePage.length() > 0)
                    {
                        iReader = new InputStreamReader(inputReader,m_sCoverageCodePage);
                    }
                    else
                    {
                        iReader = new InputStreamReader(inputReader);
                    }
                    BufferedReader reader = new BufferedReader(iReader);
                    try
                    {
                        loadAndValidateTextFile(reader);
                    }
                    finally
                    {
                        inputReader.close();
                    }
                    // Text files are complete after this call and never reach the SAX parse.
                    return;
            }
            
            // This should be called for all xml files
            loadAndValidateXMLFile(m_sFilePath,nFileType,m_sHostname);
        }
        catch (OutOfMemoryError e)
        {
            // The error is logged and then rethrown unchanged.
            System.err.println(e);
            throw e;
        }
    }

   
    /**
     * getter
     * @return the map containing the EHD information.
     */
    public Map getData() { return m_mData; }
   
    /**
     * getter
     * @return the path to the file object
     */
    public String getFilePath()
    {
        return m_sFilePath;
    }

    /**
     * setter
     * @param sFilePath
     */
    public void setFilePath(String sFilePath)
    {
        m_sFilePath = sFilePath;
    }
   

    /**
     * setter
     *
     * @param sSupplier
     */
    public void setSupplier(String sSupplier)
    {
        if (sSupplier == null)
        {
            return;
        }
        m_sSupplier = sSupplier;
    }
    
    
    private int extractLineNumberFromErrorMessage(Exception e)
    {
        final String ERROR_STRING = "Error on line ";
        int lineNumber = -1;
        String errMsg = e.getMessage();
        String lineNumberString = null;
        // Expects messages of the form "Error on line N: ...", as built by
        // loadAndValidateTextFile. For example, "Error on line 12: Badly formed file." gives 12.
        // Any other message gives -1.
        if (errMsg.startsWith(ERROR_STRING))
        {
            int colonPos = errMsg.indexOf(':');
            lineNumberString = errMsg.substring(ERROR_STRING.length(),colonPos);
            try
            {
                lineNumber = Integer.parseInt(lineNumberString);
            }
            catch (NumberFormatException ex)
            {
                System.err.println(ex);
                return lineNumber;
            }
        }  
        return lineNumber;
    }
    
    
    private boolean isStartRange(String name)
    {
        if (name == null)
        {
            return false;
        }    
        // Accepts the prefix "START_" or "start_" only, while the suffix may be in any case. For
        // example, "start_VOLUME" is accepted but "Start_volume" is not.
        if (!name.startsWith(START_.toLowerCase()) &&
            !name.startsWith(START_))
        {
            return false;
        }
        String postfix = name.substring(START_.length());
        if (postfix == null)
        {
            return false;
        }
        return isRangeTag(postfix);
    }


    private boolean isEndRange(String startName, String endName)
    {
        if ((startName != null) && (endName != null))
        {
            if (!isStartRange(startName))
            {
                return false;
            }
            if (!endName.startsWith(END_.toLowerCase()) &&
                !endName.startsWith(END_))
            {
                return false;
            }
            String postfix = endName.substring(END_.length());
            if (postfix == null)
            {
                return false;
            }
            return isRangeTag(postfix);
        }
        return false;
    }


    /**
     * Returns true if the given name is one of:
     * <P>
     * <code>
     * <p><blockquote><pre>
     * <ul>
     *
     *   <li><B>VOLUME</B>
     *   <li><B>PART</B>
     *   <li><B>ISSUE</B>
     *   <li><B>PAGE</B>
     *   <li><B>DATE</B>
     *   <li><B>ARTNUM</B>
     *   <li><B>SSN</B>
     *   <li><B>QUARTER</B>
     *
     * </ul>
     * </pre></blockquote><p>
     * </code>
     */
    public static boolean isRangeTag(String tag)
    {
        return  VOLUME.equalsIgnoreCase(tag)
            ||  PART.equalsIgnoreCase(tag)
            ||  ISSUE.equalsIgnoreCase(tag)
            ||  PAGE.equalsIgnoreCase(tag)
            ||  DATE.equalsIgnoreCase(tag)
            ||  ARTNUM.equalsIgnoreCase(tag)
            ||  SSN.equalsIgnoreCase(tag)
            ||  QUARTER.equalsIgnoreCase(tag);
    }

    private void loadAndValidateXMLFile(
        String sFilepath,
        int nFiletype,
        String sHostIP)
            throws Exception, OutOfMemoryError, ElectronicHoldingsDocumentException
    {
        ContentHandler cHandler = null;
        ErrorHandler    eHandler = null;
        File file = new File(sFilepath);
        String sParentDir = file.getParent();

        switch (nFiletype)
        {
            case TXT_FILE : 
                // nothing to do here
                break;
            case ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0 : 
                cHandler = new SOHHandler();
                ((SOHHandler)cHandler).setDocument(this);
                break;
            case ELECTRONIC_HOLDINGS_UPDATE_FILE : 
                cHandler = new EHDHandler();
                ((EHDHandler)cHandler).setDocument(this);
                break;
        }

        // Each content handler also serves as the error handler, so SOHHandler and EHDHandler must
        // implement ErrorHandler.
        eHandler = (ErrorHandler)cHandler;

        // m_mData is replaced before parsing, so data from an earlier load does not remain.
        m_mData = new Hashtable();

        try
        {
            // The Xerces SAX parser class must be on the classpath, or createXMLReader throws a
            // SAXException.
            XMLReader xmlReader =    XMLReaderFactory.createXMLReader(SAX_PARSER);

            xmlReader.setContentHandler(cHandler);
            xmlReader.setErrorHandler(eHandler);

            // do not resolve external general or parameter entities from the input file
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // add schema validation
            switch (nFiletype)
            {
                case TXT_FILE : 
                    // nothing to do here
                    break;
                case ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0 : 
                    // ONIX files are validated against the XML schema located by
                    // buildOnixSchemaLoc. Electronic holdings update files are validated against
                    // the DOCTYPE that normalizeXMLFile put in place.
                    xmlReader.setFeature(FEATURE_VALIDATION, true);
                    xmlReader.setFeature(FEATURE_SCHEMA_VALIDATION, true);
                    xmlReader.setProperty(NO_NAMESPACE_SCHEMA, buildOnixSchemaLoc(sParentDir,nFiletype));
                    break;
                case ELECTRONIC_HOLDINGS_UPDATE_FILE : 
                    xmlReader.setFeature(FEATURE_VALIDATION, true);
                    break;
            }

            xmlReader.parse(sFilepath);
        }
        catch (Exception e)
        {
            System.err.println(e);
            throw e;
        }
    }
    

    public void normalizeXMLFile(
        File in)
        throws IOException, Exception,ElectronicHoldingsDocumentException
    {
        FileOutputStream output = null;
        FileInputStream    input = null;
        File    out = null;
        String errorMessage = "Unable to normalize " + in + ": file may be busy.";

        try
        {    
            // The rewritten copy goes to "output.xml" in the current working directory. renameFile
            // then copies it over the input and deletes it.
            out = new File("output.xml");
            input = new FileInputStream(in);
            output = new FileOutputStream(out);

            // A false return means the DOCTYPE already matches m_sIIIDTDLoc. Returning here leaves
            // the input file untouched.
            if (!normalizeDTD(input,output,m_sIIIDTDLoc))
            {
                return;
            }
        }
        catch (IOException e)
        {
            System.err.println(e);
            throw e;
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }
                if (output != null)
                {
                    output.flush();
                    output.close();
                }
            }
            catch (java.io.IOException e)
            {
                System.err.println(e);
            }
        }
        
        renameFile(out,in);
    }
    
    
    /**
     * Copies the bytes of from into to and then deletes from. Because it copies rather than
     * renames, the two files do not need to be on the same file system.
     */
    private void renameFile(
    		File from,
    		File to)
    		    throws ElectronicHoldingsDocumentException
    {
        FileInputStream in = null;
        FileOutputStream out = null;
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        String mess = null;

        try
        {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            input = new BufferedInputStream(in);
            output = new BufferedOutputStream(out);            
            int i = 0;
            
            for(i = input.read(); i != -1; i = input.read())
            {
                output.write((char)i);
            }
        }
        catch (java.io.IOException e)
        {
            mess = "ElectronicHoldingsDocument.renameFile " + "IOException error" + e.getMessage();
            throw new ElectronicHoldingsDocumentException(mess);
        }
        finally
        {
            try
            {
                if (output != null)
                {
                    output.flush();
    			    output.close();
                }
                if (input != null)
                {
    			    input.close();
                }
                
                if (from != null)
                {
                    from.delete();
                }
            }
            catch (java.io.IOException e)
            {
            	mess = "ElectronicHoldingsDocument.renameFile " + "IOException in finally error" + e.getMessage();
            	throw new ElectronicHoldingsDocumentException(mess);
            }
        }
    }

    /**
     * The first entity must be the XML declaration.
     * If there is a <CODE>DOCTYPE</CODE>
     * line that reads other than:
     * <P>
     * <code>
     * <p><blockquote><pre>
     *   &lt;!DOCTYPE ElectronicHoldingsUpdate SYSTEM "http://localhost:<port>/dir/ElectronicHoldingsUpdate.dtd"&gt;
     * </pre></blockquote><p>
     * </code>
     * it will be replaced by the correct line.
     * @param  in  InputStream
     * @param  out OutputStream
     * @param  DTD  the string containing the correct DTD 
     * @return  true if something was done, false otherwise
     */
    public static boolean normalizeDTD(
        FileInputStream    in,
        FileOutputStream out,
        String DTD)
            throws IOException, Exception
    {
        boolean foundXMLHeader = false;
        boolean foundDocTypeLine = false;
        String badXMLMessage = "Badly formed XML file: XML declaration " +
            " must be on first line.";
        
        try
        {
            int i = in.read();
            int elementCount = 0;
            
            for(;i != -1;i=in.read())
            {
                
                // The file is read byte by byte. The first '<' must open the XML declaration,
                // otherwise an Exception is thrown, and bytes before it are copied unchanged.
                if (!foundXMLHeader &&
                        ((char)i == '<'))
                {
                   StringBuffer buf = new StringBuffer();
                   buf.append((char)i);
                   getRestOfEntity(buf,in);
                   String entity = buf.toString();
                   if (!entity.startsWith(XMLHEADER))
                   {
                       throw new Exception(badXMLMessage);
                   }
                   foundXMLHeader = true;
                   writeStringToOutput(out,entity);
                }         
                else if (!foundDocTypeLine &&
                        ((char)i == '<'))
                {
                    if (!foundXMLHeader)
                    {
                        throw new Exception(badXMLMessage);
                    }
                    StringBuffer buf = new StringBuffer();
                    buf.append((char)i);
                    getRestOfEntity(buf,in);
                    String entity = buf.toString();
                    // The second entity decides the DOCTYPE. A DOCTYPE equal to DTD character for
                    // character returns false and nothing more is written. Any other DOCTYPE is
                    // replaced by DTD. Any other entity gets DTD written in front of it. The
                    // comparison is exact, so a DOCTYPE that differs only in spacing is still
                    // rewritten.
                    if (entity.startsWith(DOCTYPEHEADER))
                    {
                        if (entity.equals(DTD))
                        {
                            return false;
                        }
                        else
                        {
                            writeStringToOutput(out,DTD);
                        }
                    }
                    else
                    {
                        writeStringToOutput(out,DTD);
                        writeStringToOutput(out,entity);
                    }
                    foundDocTypeLine = true;
                }
                else
                {
                    out.write((char)i);
                }
                // Once the DOCTYPE is settled, the rest of the stream is copied with buffering.
                // The buffered output is flushed here but not closed, because the caller owns the
                // streams.
                if (foundDocTypeLine)
                {
                    // we can stop the above process here 
                    // and do a buffered read to get the rest.
                    BufferedInputStream input = new BufferedInputStream(in);
                    BufferedOutputStream output = new BufferedOutputStream(out);
                    for (i = input.read(); i != -1; i = input.read())
                    {
                        output.write(i);
                    }
                    output.flush();
                    return true;
                }
            }
        }
        catch (java.io.IOException e)
        {
            System.err.println(e);
            throw e;
        }
        return true;
    }

    
    
    /**
     * Each char is passed to write(int), which keeps only its low byte. This is only lossless for
     * chars up to 0xFF. Write errors are printed and not propagated.
     */
    private static void writeStringToOutput(
        FileOutputStream out,
        String buffer)
    {
        try
        {
            for (int i = 0; i < buffer.length(); i++)
            {
                out.write(buffer.charAt(i));
            }
        }
        catch (java.io.IOException e)
        {
            System.out.println(e);
        }        
    }

    
        /**
         * Appends bytes up to and including the next '>' to buf. It returns null only when a read
         * fails.
         */
        private static StringBuffer getRestOfEntity(StringBuffer    buf, FileInputStream in)
        {
            try
            {
                for (   int i = 0; i != -1;)
                {
                    i = in.read();
                    buf.append((char)i);
                    if ((char)i == '>')
                    {
                        return buf;
                    }
                }
                return buf;
            }
            catch (java.io.IOException e)
            {
                System.out.println(e);
            }
            return null;
        }


    /**
     * Determines if any of the lines in a coverage/electronic holdings update file
     * have exceeded the maximum number of user defined fields
     * permitted.
     *
     * @param file
     *          file object for the text file, in txt format
     * @return true if the maximum number of dynamically defined fields
     *                  has been exceeded.
     */
    public boolean exceedsUserDefinedFieldsLimit(
        File file)
        throws ElectronicHoldingsDocumentException, IOException
    {
        FileReader    inputReader = new FileReader(file);
        BufferedReader    reader = new BufferedReader(inputReader);
        
        int nLineCount = 0;
        boolean bReturn = false;
        try
        {

        String sFirstLine = reader.readLine();
        nLineCount++;
        if (sFirstLine == null)
        {
            throw new ElectronicHoldingsDocumentException("Input file is empty");
        }
        
        String sMetaDataLine = null;
        if (isSupplierLine(sFirstLine))
        {
            sMetaDataLine = reader.readLine();
            nLineCount++;
        }
        else
        {
            sMetaDataLine = sFirstLine;
        }
        
        // Only the default meta data line and the caret lines count toward the limit. This reader
        // uses the platform charset, not the coverage code page.
        List vMetaData = parseDefaultMetaData(sMetaDataLine);
        
        if (EHDMetaData.exceedsUserDefinedFieldsLimit(vMetaData))
        {
            bReturn = true;
        } else
        {
            while ((sMetaDataLine = reader.readLine()) != null)
            {
                if (isMetaData(sMetaDataLine))
                {
                    if (EHDMetaData.exceedsUserDefinedFieldsLimit(sMetaDataLine))
                    {
                        bReturn = true;
                        break;
                    }
                }
                else
                {
                    bReturn =  false;
                }
                nLineCount++;
            }
        }
        
        }
        finally
        {
            reader.close();
            inputReader.close();
        }
        
        
        return bReturn;
    }


    /**
     * A line beginning with a caret is provider meta data, and sLine must not be null.
     */
    private boolean isMetaData(
            String sLine)
    {
        if (sLine.startsWith("^"))
        {
            return true;
        } else
        {
            return false;
        }
    }
    

    /*
     * loads a Text Holdings File into the local data structure.
     *
     * The optional supplier line and the default meta data line
     * are read first. Each following line is either a provider
     * meta data line (beginning with a caret) or a data line,
     * which is stored under its provider.
     */
    private void loadAndValidateTextFile(
        BufferedReader    reader)
            throws ElectronicHoldingsDocumentException, IOException
    {
        try
        {

            m_mData = new Hashtable();

            // Read header
            String sFirstLine = reader.readLine();
            if (sFirstLine == null)
            {
                throw new ElectronicHoldingsDocumentException("Input file is empty");
            }
            
            // the metaDataLine value should be the 
            // line that holds the metadata.  If the file
            // has a supplier, then the metadata
            // will be on the second line, otherwise
            // it is the first line.
            String sMetaDataLine = null;
            
            if (isSupplierLine(sFirstLine))
            {
                //the first line is the supplier line
                //the second line is the metadata line
                setFormattedSupplier(sFirstLine);
                sMetaDataLine = reader.readLine();
            } else
            {
                //the first line is the metadata line and there
                //is no supplier line
                sMetaDataLine = sFirstLine;
            }
            if (sMetaDataLine == null)
            {
                    throw new ElectronicHoldingsDocumentException("Input file badly formed.",1);
            }
            
            //TODO: add a check here to make sure the line begins with a caret.        
            // First create the default metadata
            List vDefaultMetaData = parseDefaultMetaData(sMetaDataLine);
            EHDMetaData defaultMetaData =
                new EHDMetaData("DEFAULT_META_DATA",vDefaultMetaData);
            m_mMetaData = new HashMap();
            m_mMetaData.put("DEFAULT_META_DATA",defaultMetaData);

            // Then create the uber meta data (a repository for all
            // of the metadata fields for all providers)
            EHDMetaData uberMetaData = new EHDMetaData();
            uberMetaData.addData(defaultMetaData);
            m_mMetaData.put("UBER_META_DATA",uberMetaData);        

            Vector vProviders = null;
            String sLine = null;
            String sProvider = null;
            // this is used merely to save memory, so that we don't have to do a
            // put in the hashmap each time we go through this while loop.
            boolean bFirstLineFound = false;

            // Create the compartments.
            while ((sLine = reader.readLine()) != null)
            {
                // blank lines are skipped, but still counted
                sLine = sLine.trim();
                if (sLine.length() == 0)
                {
                	m_nLineCount++;
                    continue;
                }
                if (isMetaData(sLine))
                {
                    // The caret flag is static on EHDMetaData, so once it is set it holds for
                    // every document in the JVM.
                    EHDMetaData.setCaretExists(true);
                    //set here that we have encountered a caret
                    EHDMetaData m = null;
                    try
                    {
                        m = new EHDMetaData(sLine);
                    }
                    catch (EHDMetaData.EHDMetaDataException e)
                    {
                        // Reported line numbers are 1-based file lines. m_nLineCount starts at 0
                        // for the first line after the meta data line, so 2 is added (meta data
                        // line plus 1-based counting), or 3 when a supplier line comes first. For
                        // example, the first data line of a file with no supplier is reported as
                        // line 2.
                        int errorLine = (hasSupplier()) ? (m_nLineCount + 3): m_nLineCount + 2;
                        throw new  ElectronicHoldingsDocumentException(
                                e.getMessage() +
                                ' ' +
                                errorLine + ": Badly formed file.",
                                errorLine);                    }
                    uberMetaData.addData(m);
                    m_mMetaData.put(m.getProvider(),m);
                        // put the MetaData object into the map
                }
                else
                {
                    sLine = normalizeLine(sLine);
                    EHDMetaData metaData = null;
                    String sNextProvider = null;
                    // When the default meta data has a provider field, each data line is filed
                    // under the provider named on it. It uses that provider's caret meta data if
                    // one was read earlier, and the default meta data otherwise. A caret line must
                    // therefore come before the data lines it describes.
                    if (defaultMetaData.getProviderFieldIndex() > -1)
                    {
                        // we have a provider field in this file
                        sNextProvider = EHDMetaData.getProviderField(sLine);
                        sNextProvider = sNextProvider.trim();
                        if (sNextProvider.equals(""))
                        {
                            int errorLine = (hasSupplier()) ? m_nLineCount + 3 : m_nLineCount + 2;
                            throw new  ElectronicHoldingsDocumentException(
                                "No provider field found on line " + errorLine + ": Badly formed file.",
                                errorLine);
                        }                            
                        metaData = (EHDMetaData)m_mMetaData.get(sNextProvider);
                        if (metaData == null)
                        {
                            // no meta data for this provider,
                            // so we use the default
                            metaData = (EHDMetaData)m_mMetaData.get("DEFAULT_META_DATA");
                        }
                    } else {
                        // no provider field -- so we use the default
                        metaData =(EHDMetaData)m_mMetaData.get("DEFAULT_META_DATA");
                        // Without a provider field, all rows go under "DEFAULT_META_DATA" until
                        // setProvider moves them to a vendor[:database] key.
                        sNextProvider = "DEFAULT_META_DATA";
                    }
                    sLine = metaData.removeIgnoredTokens(sLine);
                    StringTokenizer tok = new StringTokenizer(sLine,"|");
                    // After ignored tokens are removed, the field count must match the meta data
                    // chosen for this line's provider exactly. An extra or missing field fails the
                    // whole load.
                    if (tok.countTokens() != metaData.size())
                    {
                        int errorLine = (hasSupplier()) ? m_nLineCount + 3: m_nLineCount + 2;
                        throw new  ElectronicHoldingsDocumentException(
                            "Error on line " + 
                            errorLine + 
                            ": Badly formed file.",
                            errorLine);
                    }

                    // check the next provider.  If it is the same
                    // as sProvider, then we don't have to do another
                    // put operation into the HashMap.
                    if (!bFirstLineFound || (!sNextProvider.equals(sProvider)))
                    {
                        vProviders = (Vector)m_mData.get(sNextProvider);
                        if (vProviders != null)
                        {
                            // we already have a vector initialized for this
                            // provider.
                            sProvider = sNextProvider;
                        }
                        else
                        {
                            vProviders = new Vector();
                            sProvider = sNextProvider;
                            m_mData.put(sProvider,vProviders);
                        }
                    }

                    if (!createDetailVector(sLine,vProviders,metaData,uberMetaData))
                    {
                        int errorLine = (hasSupplier()) ? m_nLineCount + 3 : m_nLineCount + 2;
                        throw new ElectronicHoldingsDocumentException(
                            "Error on line " +
                            errorLine +
                            ": Badly formed file.",
                            errorLine);
                    }
                    else if (!bFirstLineFound)
                    {
                        bFirstLineFound =  true;
                    }
                }
                m_nLineCount++;
            }
            
            m_vColumns = uberMetaData.getData();

        }
        catch(ElectronicHoldingsDocumentException e)
        {
            System.err.println(e);
            throw e;
        }
        catch (IOException e)
        {
            System.err.println(e);
            throw e;
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                System.err.println(e);
            }
        }
    }
    
    
    public Map getMetaData()
    {
        return m_mMetaData;
    }

    
    public void setMetaData(Map mMetaData)
    {
        m_mMetaData = mMetaData;
    }
    
    
    /**
     * Rewrites a data line so that StringTokenizer, which skips empty fields, still sees one token
     * per field. A single leading pipe is dropped, every empty field between two pipes becomes a
     * space, and a trailing pipe gets a space after it. Examples: "a||b" becomes "a| |b", "a|||b"
     * becomes "a| | |b", "a|" becomes "a| ", "|a" becomes "a" and "||a" becomes " |a". Callers
     * skip blank lines before calling this.
     */
    private String normalizeLine(String line)
    {
        StringBuffer newLine = new StringBuffer();
        char lastChar = '\0';
        char c = '\0';

        // documents can start with a pipe.
        // which can cause confusion when
        // latter checking to see if the
        // document begins with two pipes.
        // So, we skip to the next character
        // if the first character is a pipe.
        int i = 0;
        c = line.charAt(i);
        if (c == '|')
        {
            i++;
        }

        // documents can also start with a pipe pipe,
        // which really shouldn't be permitted, but
        // as a courtesy we'll allow it.
        c = line.charAt(i);
        if (c == '|')
        {
            newLine.append(' ');
            newLine.append('|');
            lastChar = c;
            i++;
        }

        for (; i < line.length(); i++)
        {
            c = line.charAt(i);
            if (c == '|')
            {
                if (lastChar == '|')
                {
                    newLine.append(' ');
                }
                newLine.append('|');
                if ((i + 1) >= line.length())
                {
                    break;
                }
                char d = line.charAt(i+1);
                if (d == '|')
                {
                    newLine.append(' ');
                    newLine.append('|');
                    i++;
                }
            } else
            {
                newLine.append(c);
            }
            lastChar = c;
        }
        if (newLine.charAt(newLine.length()-1) == '|')
        {
            newLine.append(' ');
        }
        return newLine.toString();
    }
    
    
    /**
     * parses the first line of the incoming coverage/electronic holdings update
     * file.  The field tokens are trimmed, added
     * to a vector and returned.
     *
     * A leading caret token is not added to the vector.  The tokens
     * START_DATE and END_DATE are replaced by their display names;
     * all other tokens are left unchanged.
     *
     * @param input <CODE>String</CODE>, the meta data line, which is the first
     *          line in a coverage/electronic holdings update file.
     * @return a <CODE>List</CODE> containing the string tokens from the input.
     */
    public List parseDefaultMetaData(
        String    input) throws ElectronicHoldingsDocumentException
    {
        if (input  == null)
        {
            throw new ElectronicHoldingsDocumentException(
                "Meta data line is null", 1);
        };

        // StringTokenizer skips empty fields, so "A||B" yields [A, B]. An empty line or one made
        // only of pipes has no tokens and is rejected.
        StringTokenizer st = new StringTokenizer(input,"|");
        if (st.countTokens() < 1)
        {
            throw new ElectronicHoldingsDocumentException(        
                "Meta data line is null",
                1);
        };

        List vMetaData = new Vector();
        String nextToken = null;
        // index of the current token
        int i = 0;
        while (st.hasMoreTokens())
        {
            nextToken = st.nextToken();
            nextToken = nextToken.trim();
            // Only a caret in the first position is dropped, and it also sets the static caret
            // flag. Every other token is kept after trimming.
            if ( (i == 0) && (nextToken.equals("^")) )
            {
                EHDMetaData.setCaretExists(true);
            }
            else 
            {
                if (nextToken.equalsIgnoreCase(CoverageColumn.START_DATE.toString()))
                {
                    nextToken = CoverageColumn.START_DATE.getDisplay();
                }
                else if (nextToken.equalsIgnoreCase(CoverageColumn.END_DATE.toString()))
                {
                    nextToken = CoverageColumn.END_DATE.getDisplay();
                }
                
                vMetaData.add(nextToken);
                
            }
            i++;
        }
        return vMetaData;
    }

    
    /**
     * Sets the column names in the object from the input <CODE>Vector</CODE>. 
     * The column names referred to in this context are directly taken from
     * the meta data fields in the text file. 
     *
     * @param vColumns <CODE>Vector</CODE> a column of Strings representing
     * the header fields from the input file.
     * @see CoverageElements
     */
    public void setColumns(
        List vColumns)
    {
        m_vColumns = vColumns;
    }
    
  
    /**
     * Returns the column names in the object from the input <CODE>Vector</CODE>. 
     * The column names referred to in this context are directly taken from
     * the meta data fields in the text file. 
     *
     * @return a <CODE>Vector</CODE> of Strings, where each String corresponds to a column header.
     * @see CoverageElements
     */
    public List getColumns()
    {
        return m_vColumns;
    }

    
    /**
     * Sets the object's CASE File switch. By default, this switch is set to false.
     */
    public void setCASEFile(
        boolean b)
    {
        m_bCASEFile = b;
    }
   
    
    /**
     * Returns the object's CASE File switch. 
     */
    public boolean isCASEFile()
    {
        return m_bCASEFile;
    }
    
    /**
     * Returns a copy of the column names vector in the EHD XML document without
     * the provider column.
     *
     * @return java.util.Vector of column names
     */
    public List getColumnsMinusProvider()
    {
        // m_vColumns must be set and non-empty. A size of 0 would give a negative initial capacity
        // and throw IllegalArgumentException.
        Vector outVector = new Vector(m_vColumns.size()-1);
        Iterator iter = m_vColumns.iterator();
        while (iter.hasNext())
        {
            String string = (String)iter.next();
            if (!"PROVIDER".equals(string))
            {
                outVector.add(string);
            }
        }
        return outVector;
    }
    
    
    /**
     * Checks whether the given line, the first 
     * line of the import/update file, is a supplier line.
     *
     * Note that the formatting for this 
     * line is as follows:  SUPPLIER=<supplier name>
     * with no leading or trailing whitespace.
     *
     * @param supplier the String on the first 
     * line of the import/update file.
     * @return true if the input supplier string 
     * is a properly formatted supplier line, which is in the
     * format SUPPLIER=<supplier name> where there is no leading
     * or trailing whitespace.
     */
    public boolean isSupplierLine(
        String supplier)
    {
        if (supplier == null)
        {
            return false;
        }
        
        // "SUPPLIER=" is 9 characters, so at least one more character is required. The match is
        // case-sensitive.
        if (supplier.length() < 10)
        {
            return false;
        }
        
        String sub = supplier.substring(0,9);
        
        if (!sub.equals("SUPPLIER="))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    
    /**
     * Sets the property m_sSupplier to be the 
     * input parameter <code>sSupplier</code>, excluding
     * the first nine characters.  Note that this
     * method throws an exception if the 
     * length of the input String is less 
     * than nine characters long.
     *
     * @param sSupplier the supplier line string, which has the
     * format SUPPLIER=<supplier name>
     * @return the supplier, with the 
     * substring SUPPLIER= removed.
     * @see #isSupplierLine
     */
    public String setFormattedSupplier(
        String sSupplier)
    {
        // Drops the 9-character "SUPPLIER=" prefix. For example, "SUPPLIER=ACME" gives "ACME".
        m_sSupplier = sSupplier.substring(9);
        return m_sSupplier;
    }
    
    
    /**
     * Returns the supplier associated with this file,
     * without the prefix SUPPLIER=.  
     *
     * @return the supplier associated with this file.
     */
    public String getSupplier()
    {
        return m_sSupplier;
    }
    
    
    /**
     * @return true if a supplier has been set for this file.
     */
    public boolean hasSupplier()
    {
        return m_sSupplier != null;
    }
    
    
    /**
     * Moves the data stored under the default meta data key
     * to the key vendor[:database] built from the given array.
     */
    public void setProvider(
    	String[] providerInfo)
    {
        if (m_mData != null)
        {
            // providerInfo must have at least one entry, and only the first two are used. For
            // example, {"v","d"} gives the key "v:d", which toXML splits again with getVendorID
            // and getDatabaseID.
            StringBuffer provider = new StringBuffer(providerInfo[0]);
            if (providerInfo.length > 1)
            {
                provider.append(":");
                provider.append(providerInfo[1]);
            }
            Vector v = (Vector)m_mData.remove(
                "DEFAULT_META_DATA");
            m_mData.put(provider.toString(),v);
        }
    }
    
 
    /**
     * @return true if the default meta data tag contains a provider field.
     * This is a test which is used to prevent the object from
     * creating a Vector from input that does not have a 
     * provider field but that needs one.
     */
    public boolean hasProvider()
    {
        // This is only valid after a text file is loaded, since m_mMetaData is filled only by
        // loadAndValidateTextFile or setMetaData.
        EHDMetaData defaultMetaData = 
                (EHDMetaData)m_mMetaData.get("DEFAULT_META_DATA");
        return defaultMetaData.getProviderFieldIndex() > -1;
    }
 
    
    /**
     * Utility method which is called during the parse process,
     * that dissects a StringTokenized line of parsed input
     * and adds its values to the given provider vector.
     *
     * The values are ordered by the columns of the uber meta data.
     * Columns that the line's meta data does not have are filled
     * with empty strings, and START_DATE and END_DATE values
     * are normalized.
     */
    private boolean createDetailVector(
        String    line,
        Vector providerVector,
        EHDMetaData metaData,
        EHDMetaData uberMetaData)
    {
        // Builds one row ordered by the uber meta data columns, not by the line's own columns. A
        // column the line's meta data lacks gets "". For example, with uber columns [A,B,C], line
        // meta data [C,A] and line "x|y", the row is ["y","","x"].
        StringTokenizer        st = new StringTokenizer(line,"|");
        Vector vValues = new Vector(metaData.size());
        while (st.hasMoreTokens())
        {
            String sValue = st.nextToken();
            vValues.add(sValue);
        }
        List vNormalizedData = new Vector();
        for (int i = 0; i < uberMetaData.size(); i++)
        {
            String s = uberMetaData.get(i);
            int nIndex = metaData.indexOf(s);
            if (nIndex == -1)
            {
                vNormalizedData.add("");
            }
            else
            {
                String sField = (String)vValues.get(nIndex);
                if ( (s.equalsIgnoreCase(CoverageColumn.START_DATE.getDisplay())) ||
                     (s.equalsIgnoreCase(CoverageColumn.END_DATE.getDisplay()))
                   )
                {
                    // Start and end dates go through MatchEntryDate, with 0 for a start date and 1
                    // for an end date.
                    sField = normalizeDate(s,sField);
                }
                vNormalizedData.add(sField);
            }
        }
        providerVector.add(vNormalizedData);
        return true;
    }


    public String toString()
    {
        StringBuffer output = new StringBuffer();

        output.append("SUPPLIER: " + m_sSupplier);
        output.append("\n");
        output.append("METADATA: " + m_vColumns);
        output.append("\n");
        output.append("number of lines: " + m_nLineCount);
        output.append("\n");

        return output.toString();
    }


    
    /**
     * @param    sResourceID can be:
     * vendor:database or just vendor
     * @return  null if there is no colon
     */
    public static String getDatabaseID(
        String sResourceID)
    {
        // Splits at the first colon. "v:d" gives "d", "v:d:e" gives "d:e" and "v" gives null.
        int    iColonLoc = sResourceID.indexOf(":");
        if (iColonLoc == -1)
        {
            return null;
        }
        return sResourceID.substring(iColonLoc + 1);
    }
    
   public static String getVendorID(String sResourceID)
    {
        // "v:d" gives "v", and a string without a colon is returned whole.
        int    iColonLoc = sResourceID.indexOf(":");
        if (iColonLoc == -1)
        {
            return sResourceID;
        }
        return sResourceID.substring(0,iColonLoc);
    }

   
   /**
    * This prints one line
    *
    * @param    sColumn unquoted
    * @param sValue unquoted
    * @param out the output writer to which we are writing the file
    */
    private void printElement(
        String sColumn,
        String sValue,
        Writer out)
        throws IOException
    {
        sValue = (sValue != null) ? sValue : "";
        sValue = XMLUtils.quoteSpecialCharacters(sValue);
        out.write("            <" + sColumn + ">" + sValue + "</" + sColumn + ">\n");
    }
    
    
    private void printOtherData(
        String sColumn,
        String sValue,
        Writer out)
        throws IOException
    {
        // OtherData names come from the file's meta data, so they are escaped like the values.
        sColumn = XMLUtils.quoteSpecialCharacters(sColumn);
        sValue = (sValue != null) ? sValue : "";
        sValue = XMLUtils.quoteSpecialCharacters(sValue);
        out.write("            <OtherData>\n");
        out.write("                <OtherDataName>" + sColumn + "</OtherDataName>\n");
        out.write("                <OtherDataValue>" + sValue + "</OtherDataValue>\n");
        out.write("            </OtherData>\n");
    }

    /**
     * @exception IOException
     */
    public void toXML(
        Writer out)
            throws IOException
    {
        Set sProviders = m_mData.keySet();
        Iterator iter =  sProviders.iterator();
        
        // With no providers nothing is written, not even the XML declaration. m_mData is a
        // Hashtable, so providers come out in no fixed order.
        if (!iter.hasNext())
        {
            //if there are no iterators then return
            return;
        }

        out.write(XMLDECLARATION + '\n');
        out.write(m_sIIIDTDLoc +'\n');
        out.write(ROOTELEMENT + '\n');

        if (m_sSupplier != null)
        {
            out.write("    <Supplier>" + XMLUtils.quoteSpecialCharacters(m_sSupplier) + "</Supplier>\n");
        }
        
        while (iter.hasNext())
        {
            out.write("    <ServiceObject>\n");
            out.write("        <ServiceIdentifier>\n");

            String sResourceID = (String)iter.next();
            String sVendorID = getVendorID(sResourceID);
            
            out.write("            <VendorId>" + XMLUtils.quoteSpecialCharacters(sVendorID) + "</VendorId>\n");
            String sDatabaseID = getDatabaseID(sResourceID);
            if (sDatabaseID != null)
            {
                out.write("            <DatabaseId>" + XMLUtils.quoteSpecialCharacters(sDatabaseID) + "</DatabaseId>\n");
            }
            else
            {
                out.write("            <DatabaseId />\n");
            }
            
            out.write("        </ServiceIdentifier>\n");

            Vector    vObjectDescriptions = (Vector) m_mData.get(sResourceID);
            ListIterator iter2 = vObjectDescriptions.listIterator();
            
            while (iter2.hasNext())
            {
                boolean bUser1Taken = false;
                boolean bUser2Taken = false;
                boolean bUser3Taken = false;
                boolean bUser4Taken = false;
                out.write("        <ObjectDescription>\n");

                Vector vColumns = (Vector)iter2.next();
                CoverageElements cElements = new CoverageElements();
                // Columns unknown to CoverageColumn are treated as user defined fields and written
                // as OtherData. Only the first four such columns in a row are kept, and any later
                // ones are not written.
                for (int i = 0; i < m_vColumns.size(); i++)
                {
                    String sColumn = (String)m_vColumns.get(i);
                    String sValue = (String)vColumns.get(i);
                    CoverageColumn c = CoverageColumn.getColumn(sColumn,true);
                    if (c == null)
                    {
                        // not a known column: this is one of the
                        // 4 user defined fields, written as other data
                        if (!bUser1Taken)
                        {
                            cElements.addOtherData(sColumn,sValue);
                            bUser1Taken = true;
                        }
                        else if (!bUser2Taken)
                        {
                            cElements.addOtherData(sColumn,sValue);
                            c = CoverageColumn.USER2;
                            bUser2Taken = true;
                        }
                        else if (!bUser3Taken)
                        {
                            cElements.addOtherData(sColumn,sValue);
                            c = CoverageColumn.USER3;
                            bUser3Taken = true;
                        }
                        else if (!bUser4Taken)
                        {
                            cElements.addOtherData(sColumn,sValue);
                            c = CoverageColumn.USER4;
                            bUser4Taken = true;
                        }
                    }
                    else
                    {
                        cElements.add(c.getDisplay(),sValue);
                    }
                    
                }
                // Known columns are written in the order of CoverageColumn's display names, not in
                // the file's order. OtherData follows them in column order.
                ListIterator iter3 = cElements.listIterator();
                while (iter3.hasNext())
                {
                    StringPair sp = (StringPair)iter3.next();
                    printElement(sp.getElement(),
                        sp.getValue(),
                        out);
                }
                iter3 = cElements.getOtherData();
                while (iter3.hasNext())
                {
                    StringPair sp = (StringPair)iter3.next();
                    printOtherData(sp.getElement(),
                        sp.getValue(),
                        out);
                }
               
                out.write("        </ObjectDescription>\n");
            }
            out.write("    </ServiceObject>\n");
        }       
        out.write("</ElectronicHoldingsUpdate>");
    }


    /////////////////////////static methods ///////////////////

    /**
     * @return the new filename the file that corresponds to the file path
     */
    public static String convertFilePathToXML(
        String filePath)
    {
        if (filePath == null)
        {
            return null;
        }

        if ((getFileType(filePath) == ELECTRONIC_HOLDINGS_UPDATE_FILE) ||
                (getFileType(filePath) == ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0))
        {
            return filePath;
        }

        // Replaces the text after the last dot with .xml. For example, "h.txt" becomes "h.xml" and
        // "h" becomes "h.xml". XML paths come back unchanged.
        int periodLocation = filePath.lastIndexOf('.');
        String postfix = null;
        if (periodLocation != -1)
        {
            postfix = filePath.substring(0,periodLocation);
            return postfix + XML_EXT;
        } else
        {
            return filePath + XML_EXT;
        }
    }


    /**
     * Returns 0 (TXT_FILE) if the input file is not an xml file,
     * 1 (ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0) if it an ONIX Serial Holdings file 1.0 or
     * 2 (ELECTRONIC_HOLDINGS_UPDATE_FILE) if it is an XML file of the electronic holdings update type.
     * The return is -1 if the file path is null or the xml file cannot be read.
     */
    public int getFileType()
    {
        return getFileType(m_sFilePath);
    }

    /**
     * @param sFilePath path of the xml file
     * @return result  ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0 if the start of
     * the file contains "ONIX", ELECTRONIC_HOLDINGS_UPDATE_FILE otherwise,
     * or -1 if the file cannot be read.
     */
    private static int getXMLFileType(
        String sFilePath)
    {
        FileInputStream    input = null;
        int                result = -1;

        try
        {
            byte[] b = new byte[1001];
            input = new FileInputStream(sFilePath);
            input.read(b,0,1000);

            String s = new String(b);
            // The type is decided from up to the first 1000 bytes, decoded with the platform
            // charset. "ONIX" anywhere in them means an ONIX file, and any other readable .xml
            // file counts as an electronic holdings update.
            if (s.indexOf("ONIX") > -1)
            {
                result = ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0;
            }
            else
            {
                result = ELECTRONIC_HOLDINGS_UPDATE_FILE;
            }
        }
        catch (java.io.IOException e)
        {
            System.err.println(e);
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }
            }
            catch (java.io.IOException e)
            {
                System.err.println(e);
            }
        }

        return result;
    }


    /**
     * @param filePath
     * @return the file type of the given path
     */
    public static int getFileType(
        String filePath)
    {
        if (filePath == null)
        {
            return -1;
        }

        // The extension test is case-sensitive, so "a.XML" and "a" are both text files. -1 comes
        // only from a null path or an .xml file that cannot be read.
        int periodLocation = filePath.lastIndexOf('.');
        String postfix = null;
        if (periodLocation != -1)
        {
            postfix = filePath.substring(periodLocation);
        }
        if (postfix == null)
        {
            return TXT_FILE;
        } else if (!postfix.equals(XML_EXT))
        {
            return TXT_FILE;
        }

        return getXMLFileType(filePath);
    }


    public static boolean isXML(
        String filePath)
    {
        return (
            ((getFileType(filePath) == ELECTRONIC_HOLDINGS_UPDATE_FILE)) ||
            ((getFileType(filePath) == ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0)));
    }

    /**
     * @return  the URI of the ONIX 1.0 schema, used as the
     * no namespace schema location.
     */
    private String buildOnixSchemaLoc(
        String sParentDir,
        int nFileType)
    {
        // the location is built once and then reused
        if (m_sOnixSchemaLoc != null)
        {
            return m_sOnixSchemaLoc;
        }
        String s = buildExternalDTDLoc();
        String sVersion = null;
        if (s == null)
        {
            return null;
        }
        
        sVersion = ONIX_SCHEMA_1_0;
        m_sOnixSchemaLoc = s + sVersion  + ".xsd";
        return m_sOnixSchemaLoc;
    }

    
    /**
     * @return  the string containing the DTD definition for the
     * electronic holdings update document. The format of
     * this string is as follows:
     * <p><blockquote><pre>
     * &lt;!DOCTYPE ElectronicHoldingsUpdate SYSTEM "http://localhost:<port>/dir/ElectronicHoldingsUpdate.dtd"&gt;
     * </pre></blockquote><p>
     */
    private String buildDTDLoc(
        String sParentDir)
    {
            if (m_sIIIDTDLoc != null)
            {
                return m_sIIIDTDLoc;
            }
            String s = buildExternalDTDLoc();
            if (s == null)
            {
                return null;
            }
            m_sIIIDTDLoc = DOCTYPEHEADER + " ElectronicHoldingsUpdate SYSTEM " +
                '\"' + s + "ElectronicHoldingsUpdate.dtd" + '\"' + ">";
            return m_sIIIDTDLoc;
    }
    
    
    /*
     * this returns a string containing the host, the port number
     * and the location of the specific dtd directory.
     * The port and the directory are given by
     * the eo erm_dtd_location, in the form port:dir.
     */
    private String buildExternalDTDLoc()
    {
        StringTokenizer tok = new StringTokenizer(m_sErmDTDLocation,":");
        String sPort = tok.hasMoreTokens() ? tok.nextToken() : null;
        if (sPort == null)
        {
            System.err.println("buildExternalDTDLoc: bad erm_dtd_location eo (1)");
            return null;
        }
        String sDir = tok.hasMoreTokens() ? tok.nextToken() : null;
        if (sDir == null)
        {
            System.err.println("buildExternalDTDLoc: bad erm_dtd_location eo (2)");
            return null;
        }
        StringBuffer dtdURI = new StringBuffer();
        dtdURI.append("http://");
        dtdURI.append(m_sHostname);
        dtdURI.append(":");
        dtdURI.append(sPort);
        dtdURI.append("/");
        dtdURI.append(sDir);
        dtdURI.append("/");

        return dtdURI.toString();
    }

    public static void main(String[] args)
    {
        // Every argument is required. The second one is also passed to the constructor as the
        // host.
        final String file = (args.length > 0) ? args[0] : null;
        final String server = (args.length > 1) ? args[1] : null;
        final String sErmDTDLocation = (args.length > 2) ? args[2] : null;
        final String sCoverageCodePage = (args.length > 3) ? args[3] : null;
        
        if ((args.length == 0) || (file == null) || (server == null) || (sErmDTDLocation == null) ||
            (sCoverageCodePage == null))
        {
            System.err.println(
                "usage: java com.taltalix.ElectronicHoldingsDocument [inputfile] [server]" +
                "               [erm_dtd_location eo val] [coverage_codepage eo val]");
            System.exit(1);
        }
        String dtd =
            "http://" +
            server +
            "/dtd/" +
            "ElectronicHoldingsUpdate.dtd";
        try
        {   
            File inputFile = new File(file);
            if (getFileType(file) == ELECTRONIC_HOLDINGS_UPDATE_FILE)
            {
            } else if (getFileType(file) == ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0)
            {
            }
            FileReader inputReader = new FileReader(inputFile);
            BufferedReader reader = new BufferedReader(inputReader);
            
            ElectronicHoldingsDocument ejuDoc =
                new ElectronicHoldingsDocument(
                    inputFile,server,sErmDTDLocation,sCoverageCodePage);
            
            System.out.println(ejuDoc);
        }
        catch (Exception e)
        {
            System.out.println(e);
            System.exit(1);
        }
    }

    

    private class CoverageElements
    {
        // usage of the Set is to prevent dups
        Set elementSet = new LinkedHashSet();
        List vStringPairs = new ArrayList();
        List vOtherData = new ArrayList();
        
        public CoverageElements()
        {
        }
        
        /**
         * The first value added under a display name wins. Later adds with the same name are
         * ignored.
         */
        public void add(String sElement, String sValue)
        {
            if (elementSet.add(sElement))
            {
                vStringPairs.add(new StringPair(sElement, sValue));
            }
        }
        
        public ListIterator getOtherData()
        {
            return vOtherData.listIterator();
        }
        
        public void addOtherData(String sName, String sValue)
        {
            StringPair sp = new StringPair(sName,sValue);
            vOtherData.add(sp);
        }
        
        /**
         * Returns the pairs in the order of CoverageColumn.getColumnDisplayNames(true). A pair
         * whose name is not in that list is left out.
         */
        public ListIterator listIterator()
        {
            List vDisplayNames = CoverageColumn.getColumnDisplayNames(true);
            ListIterator iter = vDisplayNames.listIterator();
            List vSortedList = new ArrayList();
            while (iter.hasNext())
            {
                String s = (String)iter.next();
                StringPair sp = getStringPair(s);
                if (sp != null)
                {
                    vSortedList.add(sp);
                }
            }
            return vSortedList.listIterator();
        }
        
        private StringPair getStringPair(String s)
        {
            ListIterator iter = vStringPairs.listIterator();
            while (iter.hasNext())
            {
                StringPair sp = (StringPair)iter.next();
                if (s.equals(sp.getElement()))
                {
                    return sp;
                }
            }
            return null;
        }
    }

    private static class StringPair
    {
        private String    sElement;
        private String    sValue;
        
        public String getElement()
        {
            return sElement;
        }
        
        public String getValue()
        {
            return sValue;
        }

        public StringPair(
            String sElement,
            String sValue)
        {
            this.sElement = sElement;
            this.sValue = sValue;
        }
        
        public String toString()
        {
            StringBuffer s = new StringBuffer();
            s.append(sElement + "\n");
            s.append(sValue + "\n");
            return s.toString();
        }
    }

    private String normalizeDate(
        String sField,
        String sValue)
    {
        if ((sField == null) || (sValue == null))
        {
            return sValue;
        }
        MatchEntryDate matchEntryDate = MatchEntryDate.getInstance();
        
        if (sField.equalsIgnoreCase(CoverageColumn.START_DATE.getDisplay()))
        {
            sValue = matchEntryDate.normalizeDate(sValue, 0);
        }
        else if (sField.equalsIgnoreCase(CoverageColumn.END_DATE.getDisplay()))
        {
            sValue = matchEntryDate.normalizeDate(sValue, 1);
        }
        
        return sValue;
    }
    
    
    /**
     * This is an inner class, so every instance belongs to an enclosing document, and static
     * methods here cannot create one. A line number of -1 means unknown.
     */
    public class ElectronicHoldingsDocumentException extends Exception
    {
        private int errorLineNumber;
        
        public int getErrorLineNumber()
        {
            return errorLineNumber;
        }
        
        public  ElectronicHoldingsDocumentException(
            String    exceptionString)
        {
            this(exceptionString,-1);
        }

        public  ElectronicHoldingsDocumentException(
            String    exceptionString,
            int    errorLineNumber)
        {
            super(exceptionString);
            this.errorLineNumber = errorLineNumber;
        }
    }

}
