package com.taltalix;

import com.taltalix.metadata.XMLUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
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

/**
 * ElectronicHoldingsDocument is the parent class for an ERM
 * holdings file.
 * 
 */
public class ElectronicHoldingsDocument {
    public final static String VERSION     = "320@(#) ElectronicHoldingsDocument.java 320.2@(#) 12/7/05 16:37:35";

	private final boolean debug = false;

    // file-type constants
    public static final int TXT_FILE = 0;
    public static final int ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0 = 1;
	public static final int ELECTRONIC_HOLDINGS_UPDATE_FILE = 2;
    
    public static final String XML_EXT = ".xml";
    public static final String HOLDINGS = "HOLDINGS";

    private static final String VOLUME   = "VOLUME";
    private static final String PART     = "PART";
    private static final String ISSUE    = "ISSUE";
    private static final String PAGE     = "PAGE";
    private static final String DATE     = "DATE";
    private static final String ARTNUM   = "ARTNUM";
    private static final String SSN      = "SSN";
    private static final String QUARTER  = "QUARTER";

    private static final String START_   = "START_";
    private static final String END_     = "END_";

    // native XML DTD constants
	private static final String DOCTYPEHEADER = "<!DOCTYPE";
	private static final String XMLHEADER = "<?xml";
	private static final String XMLDECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String ROOTELEMENT = "<ElectronicHoldingsUpdate>";
	
	// private API constants
	private static final String SAX_PARSER = "org.apache.xerces.parsers.SAXParser";
	private static final String ONIX_SCHEMA_1_0 = "ONIX_SerialsOnlineHoldings_V1.01"; 
	private static final String NO_NAMESPACE_SCHEMA 
		= "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";       
	private static final String COVERAGE_CODEPAGE = "coverage_codepage";
	
	
	private static final String FEATURE_VALIDATION = 
	    "http://xml.org/sax/features/validation";
    private static final String FEATURE_SCHEMA_VALIDATION = 
        "http://apache.org/xml/features/validation/schema";
    private static final String FEATURE_EXTERNAL_GENERAL_ENTITIES = 
        "http://xml.org/sax/features/external-general-entities";
    private static final String FEATURE_EXTERNAL_PARAMETER_ENTITIES = 
        "http://xml.org/sax/features/external-parameter-entities";
	
	private static final String ERM_DTD_LOCATION = "erm_dtd_location";
	
	// private members
	private String m_sErmDTDLocation = eo.getEOString(ERM_DTD_LOCATION,"80:dtd");
    private String m_sFilePath;
    private boolean m_bCASEFile;
    private String m_sSupplier;
    private String m_sIIIDTDLoc;
    private String m_sOnixSchemaLoc;
    private Map m_mData;
    private List m_vColumns;
    private Map m_mMetaData;
    private int m_nLineCount;
    private String coverage_codepage;
	
	public ElectronicHoldingsDocument() {}



	public ElectronicHoldingsDocument(File file, String sHostIP)
		throws ElectronicHoldingsDocumentException, java.io.IOException, Exception
	{
		if (file==null)
		    throw new ElectronicHoldingsDocumentException(this,"Bad input parameters.");
		m_sFilePath = file.getAbsolutePath();
		int nFileType = getFileType(m_sFilePath);
		if (nFileType < 0) throw new ElectronicHoldingsDocumentException(this, "Unkown file type");

		m_sIIIDTDLoc = buildDTDLoc(file.getParent());
		
		try
		{
		    switch(nFileType)
		    {
		    case ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0: break;  // dontNormalize
		    case ELECTRONIC_HOLDINGS_UPDATE_FILE:
		   	    normalizeXMLFile(file);
		   	    break;
		    default: // default is a text file
				coverage_codepage = (String) eo.getEO(COVERAGE_CODEPAGE, "s","ISO-8859-1");			
		 		FileInputStream inputReader = new FileInputStream(file);
				try {
				InputStreamReader iReader;
				if(coverage_codepage.length() > 0)
					iReader = new InputStreamReader(inputReader, coverage_codepage);
				else
					iReader = new InputStreamReader(inputReader);
				BufferedReader reader = new BufferedReader(iReader); 		
				loadAndValidateTextFile(reader);
				} finally {
					inputReader.close();
				}
			return;	
		    }
    		//validate and load an XML file
            loadAndValidateXMLFile(m_sFilePath, nFileType, sHostIP);
     	}
		catch (OutOfMemoryError e)
		{
		    System.err.println(e);
			throw e;
		}
	}

	/**
	 * getData
	 *
	 * @return     Returns a Map of the Vectors that contain the supplier's data.
	 *             The map is keyed by provider name.
	 */
	public Map getData()
	{
		return m_mData;
	}
    
    /**
     * getFilePath
     * 
     * @return     Returns the file path of the XML file.
     */
    public String getFilePath()
    {
        return m_sFilePath;
    }
    
    /**
     * setFilePath
     * 
     * Sets the file path of the XML file.
     */
    public void setFilePath( String sFilePath )
    {
        m_sFilePath = sFilePath;
    }

	/**
	 * setSupplier
	 *
	 * @param      sSupplier the supplier information for this document
	 */
	public void setSupplier(String sSupplier)
	{
	    if (sSupplier == null) return;

		m_sSupplier = sSupplier; // "SUPPLIER=" prefix was stripped off at formatting stage (setFormattedSupplier)
	}
	
	private int extractLineNumberFromErrorMessage(Exception e)
	{
	    final String ERROR_STRING = "Error on line ";
	    int lineNumber = -1;

        String errMsg = e.getMessage();
        
        String lineNumberString = null;
         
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
	    if (name== null) return false;
	    if (name.startsWith(START_.toLowerCase()) || name.startsWith(START_))
	    {
	        String postfix = name.substring(START_.length());
	        if (postfix == null) return false;
	        return isRangeTag(postfix);
	    }
	    return false;
	}
	
	private boolean isEndRange(String startName,String endName)
	{
	    if (startName == null || endName == null)
	        return false;
	    
	    if (!isStartRange(startName) )
	        return false;

	    if (endName.startsWith(END_.toLowerCase()) || endName.startsWith(END_))
	    {
	        String postfix = endName.substring(END_.length());
	        if (postfix == null) return false;
	        return isRangeTag(postfix);
	    }

        return false;
	}
	
	public static boolean isRangeTag(String tag)
	{
	    return VOLUME.equalsIgnoreCase(tag) ||
	           PART.equalsIgnoreCase(tag)   ||
	           ISSUE.equalsIgnoreCase(tag)  ||
	           PAGE.equalsIgnoreCase(tag)   ||
	           DATE.equalsIgnoreCase(tag)   ||
	           ARTNUM.equalsIgnoreCase(tag) ||
	           SSN.equalsIgnoreCase(tag)    ||
	           QUARTER.equalsIgnoreCase(tag);
	}
	
	private void loadAndValidateXMLFile(String sFilepath,
	                                    int nFiletype, String sHostIP )
	    throws Exception, java.lang.OutOfMemoryError,
	    ElectronicHoldingsDocumentException
	{
        ContentHandler cHandler = null;
        ErrorHandler eHandler = null;
            
        File file = new File(sFilepath);
        String sParentDir = file.getParent();
        
        switch (nFiletype)
        {
        case ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0:
            cHandler = new SOHHandler();
            ((SOHHandler)cHandler).setDocument(this);
            break;
        case ELECTRONIC_HOLDINGS_UPDATE_FILE:
            cHandler = new EHDHandler();
            ((EHDHandler)cHandler).setDocument(this);
			break;
        }
        eHandler = (ErrorHandler) cHandler;
        
		m_mData = new Hashtable();

		try
		{
		    org.xml.sax.XMLReader xmlReader 
		        = org.xml.sax.helpers.XMLReaderFactory.createXMLReader(SAX_PARSER);

		    xmlReader.setContentHandler(cHandler);
		    xmlReader.setErrorHandler(eHandler);
		    xmlReader.setFeature(FEATURE_EXTERNAL_GENERAL_ENTITIES, false);

		    switch (nFiletype)
		    {
		    case ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0: 
	       xmlReader.setFeature(FEATURE_VALIDATION, true);
				xmlReader.setFeature(FEATURE_SCHEMA_VALIDATION, true);
				xmlReader.setFeature(FEATURE_EXTERNAL_PARAMETER_ENTITIES, false);
	        // location of the Onix schema definition on the ERM host
	        
		    xmlReader.setProperty(NO_NAMESPACE_SCHEMA, buildOnixSchemaLoc(sParentDir, nFiletype));
    	    break;
		    case ELECTRONIC_HOLDINGS_UPDATE_FILE: 
		        xmlReader.setFeature(FEATURE_VALIDATION, true);
				break;
			}
			xmlReader.parse( sFilepath );
		}
	    catch (Exception e)
	    {
            System.err.println(e);
			throw e;
	    }
	}
	

  // Writes the file with the expected DOCTYPE line to "output.xml" and copies it
  // back over the input file when the DOCTYPE line had to change.
  public void normalizeXMLFile(File in) 
  throws IOException, Exception, ElectronicHoldingsDocumentException
  {
      FileOutputStream output = null;
      FileInputStream input = null;
      boolean changed = false;
      File out = null;
      String message = new StringBuffer()
          .append("Unable to normalize ")
          .append(in)
          .append(": file may be busy.")
          .toString();
      
      try 
      {
          out = new File("output.xml");
          input = new FileInputStream(in);
          output = new FileOutputStream(out);
          changed = normalizeDTD(input,output,m_sIIIDTDLoc);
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
                  input.close();
              if (output != null)
              {
                  output.flush();
                  output.close();
              }
          }
          catch (IOException e) 
          {
             System.err.println(e);
          }
      }
 
      if (changed) {
          renameFile(out, in);
      } 

  }

    private void renameFile(File file1, File file2)
        throws ElectronicHoldingsDocumentException
    {
        // Now copy output file to original input file. Delete output file.
        FileInputStream in = null;
        FileOutputStream out = null;
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try 
            {
            in = new FileInputStream(file1);
              out = new FileOutputStream(file2);
              input = new BufferedInputStream(in);
              output = new BufferedOutputStream(out);
  		
              int i = 0;
              i = input.read();
              while (i != -1) 
              {
                  output.write((char) i);
                  i = input.read();
              }
            } 
        catch ( IOException e ) 
        {
            String mess = new StringBuffer()
                .append("ElectronicHoldingsDocument.renameFile IOException error")
                .append(e.getMessage())
                .append("")
                .toString();
            throw new ElectronicHoldingsDocumentException(this, mess);
        } 
        finally
        {
            try
            {
                if (output !=null) 
                {	  
		    output.flush();
                    output.close();
                }
                if (input !=null)
                {
                    input.close();
                }
                if (file1 !=null)
                {
                    file1.delete();
                }
            }
            catch (IOException e) 
            {
                String mess = new StringBuffer()
                    .append("ElectronicHoldingsDocument.renameFile IOException in finally error")
					.append(e.getMessage())
					.append("")
					.toString();
                throw new ElectronicHoldingsDocumentException(this, mess);
            }
        }
        
    }
    
/*
 * Copies the input to the output, writing the given DOCTYPE line after the XML
 * declaration. Returns false if the input already has exactly that DOCTYPE line.
 */
public static boolean normalizeDTD(FileInputStream in, FileOutputStream out, 
                                   String DTD) 
    throws IOException, Exception
{
	boolean foundXMLHeader = false;
        boolean foundDocTypeLine = false;
       String badXMLMessage = "Badly formed XML file: XML declaration  must be on first line.";
  
  	try 
  	{
  	    int i;
            i = in.read();
  	    int elementCount = 0;
  	    
  	    while (i != -1) 
        {
            // the first entity must be the XML declaration
	        if (!foundXMLHeader && (char) i == '<') 
	        {
				StringBuffer buf = new StringBuffer();
				buf.append((char) i);
				getRestOfEntity(buf, in);
				String entity = buf.toString();
				if ( !entity.startsWith(XMLHEADER) )
				{
					throw new Exception(badXMLMessage);          
				}
	            foundXMLHeader = true;
	            writeStringToOutput(out, entity);
	        }
        	// the next entity is replaced by, or preceded by, the DOCTYPE line
	        else if ( !foundDocTypeLine && (char) i == '<') 
	        {
				if (!foundXMLHeader)
				{
					throw new Exception(badXMLMessage);
				}
				StringBuffer buf = new StringBuffer();
				buf.append((char) i);
				getRestOfEntity(buf, in);
				String entity = buf.toString();
				if (entity.startsWith(DOCTYPEHEADER)) 
                {
                    if (entity.equals(DTD))
         		 	{
                        return false;
         			}
		      		else
		      		{
			  			writeStringToOutput(out, DTD);
		      		}
             	} 
             	else 
             	{
		      		writeStringToOutput(out, DTD);
                	writeStringToOutput(out, entity);
             	}
                foundDocTypeLine = true;
        	} 
        	else 
        	{
    	      	out.write( (char) i);      
            }
        	
            // write rest of input file to output
        	if (foundDocTypeLine)
        	{
  	            BufferedInputStream input = new BufferedInputStream(in);
  	            BufferedOutputStream output = new BufferedOutputStream(out);
				
  	            i = input.read();
  	            while (i != -1) 
                {
  	                output.write(i);
  	                i = input.read();
                }
			output.flush();
  	            return true;
            	}
            	i = in.read();
		} 
 	} 
    catch ( IOException e ) 
    {
        System.err.println(e);
        throw e;
    }
	return true;
}

private static void writeStringToOutput(FileOutputStream out, String buffer)
{		
	try 
	{
        int i = 0;
        while (i < buffer.length() )
    	{
    		out.write( buffer.charAt(i) );
    		i++;	
    	}
    } 
    catch (IOException e) 
    {
        System.out.println(e);
    }
}	

private static StringBuffer getRestOfEntity(StringBuffer buf, FileInputStream in)
{ 
	try 
	{
		int i = 0;
		while (i != -1)	
        {
			i = in.read();
    		buf.append( (char) i);
    		if ( (char) i == '>') 
    		{
        		break;
    		}
        }
        return buf;
    }
    catch (IOException e) 
    {
        System.out.println(e);
    }
	return null;
}


//
//  Supports Text-Based Format Only
//
public boolean exceedsUserDefinedFieldsLimit(File file) 
        throws ElectronicHoldingsDocumentException, java.io.IOException  
{
    FileReader inputReader = new FileReader(file); 
    BufferedReader reader = new BufferedReader(inputReader);
    try {
    int nLineCount = 0;
    String sFirstLine = reader.readLine();
    nLineCount++;

    if (sFirstLine == null) throw new ElectronicHoldingsDocumentException(this,"Input file is empty");

    String sMetaDataLine = null;
    
    if (isSupplierLine(sFirstLine))
    {
      // Can find supplier line here.  OK if you don't know where something is.
            sMetaDataLine = reader.readLine();
            nLineCount++;
    }
    else
    {
        sMetaDataLine = sFirstLine;
    }
        
    List vMetaData = parseDefaultMetaData(sMetaDataLine);
    
    if(EHDMetaData.exceedsUserDefinedFieldsLimit(vMetaData))
        return true;
    
    while ( (sMetaDataLine = reader.readLine()) != null)
    {   
        if (!isMetaData(sMetaDataLine)) 
            return false; // return false if we encounter one line of non-metadata info
        if(EHDMetaData.exceedsUserDefinedFieldsLimit(sMetaDataLine)) {
            return true;
        }
        nLineCount++;
    }
    return false;
    } finally {
        reader.close();
    }
}
    
    private boolean isMetaData(String sLine)
    {
        if (sLine.startsWith("^")) {
            return true;
        }
        return false;
    }
    
	private void loadAndValidateTextFile(BufferedReader reader) throws ElectronicHoldingsDocumentException, java.io.IOException  
	{
        try {

			m_mData = new Hashtable();

		    String sFirstLine = reader.readLine();

			if (sFirstLine == null) throw new ElectronicHoldingsDocumentException(this,"Input file is empty");

		    String sMetaDataLine = null;
		    
		    if (isSupplierLine(sFirstLine))
		    {
                // Can find supplier line here.  OK if you don't know where something is.
                setFormattedSupplier(sFirstLine);

                sMetaDataLine = reader.readLine();
		    }
		    else
		    {
		        sMetaDataLine = sFirstLine;
		    }
		    
			if (sMetaDataLine == null)
			    throw new ElectronicHoldingsDocumentException(this,"Input file badly formed.",1);

		    List vDefaultMetaData = parseDefaultMetaData(sMetaDataLine);
		    EHDMetaData defaultMetaData = new EHDMetaData(
		                                    "DEFAULT_META_DATA", 
		                                    vDefaultMetaData);

		    m_mMetaData = new HashMap();
		    m_mMetaData.put("DEFAULT_META_DATA",defaultMetaData);
		    
		    // Build the Uber Meta Data
		    EHDMetaData uberMetaData = new EHDMetaData();
		    uberMetaData.addData(defaultMetaData);

		    m_mMetaData.put("UBER_META_DATA",uberMetaData);
  

		    Vector vProviders = null;
		    String sLine = null;

		    String sProvider = null;
		    
		    boolean bFirstLineFound = false;
		
		    while ((sLine = reader.readLine()) != null)
		    {
			sLine = sLine.trim();
			//skip empty lines
			if (sLine.length() == 0)
			{
				m_nLineCount++;
				continue;
			}
			
			if ( isMetaData(sLine) )
			{
				EHDMetaData.setCaretExists(true);
				EHDMetaData m = null;
				try
				{
					m = new EHDMetaData(sLine);
				}
				catch (EHDMetaData.EHDMetaDataException e)
				{
					int errorLine = hasSupplier() ? m_nLineCount + 3 : m_nLineCount + 2 ;
					throw new ElectronicHoldingsDocumentException(this,
						e.getMessage() + " " + errorLine + ": Badly formed file." ,
						errorLine);
				}

				uberMetaData.addData(m);
			    m_mMetaData.put(m.getProvider(), m);
			}
			else
			{
				//handle data lines
			    sLine = normalizeLine(sLine);
			    
				EHDMetaData metaData = null;

				String sNextProvider = null;
				if (defaultMetaData.getProviderFieldIndex() > -1)
				{
					sNextProvider = EHDMetaData.getProviderField(sLine);
					//trim trailing blanks
					sNextProvider = sNextProvider.trim();
					if (sNextProvider.equals(""))
					{
						int errorLine = hasSupplier() ? m_nLineCount + 3 : m_nLineCount + 2;
						throw new ElectronicHoldingsDocumentException(this,
							"No provider field found on line "	+ errorLine	+ ": Badly formed file.",
							errorLine);
					}
					metaData = (EHDMetaData)m_mMetaData.get(sNextProvider);
					if (metaData == null)
						metaData = (EHDMetaData)
							m_mMetaData.get("DEFAULT_META_DATA");
				}
				else
				{
					metaData = (EHDMetaData)
						m_mMetaData.get("DEFAULT_META_DATA");
					sNextProvider = "DEFAULT_META_DATA";
				}
															
				// drop the fields this meta data ignores
				sLine = metaData.removeIgnoredTokens(sLine);
						
				StringTokenizer tok 
					= new StringTokenizer(sLine, "|");
				if (tok.countTokens() != metaData.size())
				{
					int errorLine = hasSupplier() ? m_nLineCount + 3 : m_nLineCount + 2;
					throw new ElectronicHoldingsDocumentException(this,
						"Error on line "+ errorLine +": Badly formed file.",
						errorLine);
				}

				if (!bFirstLineFound || !sNextProvider.equals(sProvider) )
				{
				    // Found a provider so look up Vector of tokens for
				    // that provider
				    vProviders = (Vector)m_mData.get(sNextProvider);
				    if (vProviders != null)
				    {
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
					int errorLine = hasSupplier() ? m_nLineCount + 3 : m_nLineCount + 2;
					throw new ElectronicHoldingsDocumentException(
						this,
						"Error on line "
							+ errorLine
							+ ": Badly formed file.",
						errorLine);
				}		
				if (!bFirstLineFound)				
					bFirstLineFound = true;
			} // else
			m_nLineCount++;
		} // while

        m_vColumns = uberMetaData.getData();   

	}
    catch ( ElectronicHoldingsDocumentException e )
    {
        System.err.println(e);
        throw e;
    }
    catch ( java.io.IOException e )
    {
        System.err.println(e);
        throw e;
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
	
	/*
	 * Adds precautionary spaces between blank segments
	 * @param line
	 * @return
	 */
	private String normalizeLine(String line)
	{
		StringBuffer newLine = new StringBuffer();
		char lastChar = '\u0000'; 	
		char c = '\u0000';
		/*
		 * check for the a pipe as the first char
		 */

		int i=0;
		c = line.charAt(i);
		if ( c == '|')
		{
			i++;
		}
		//loop chars, looking for occurance of two pipes in a row.
		
		c = line.charAt(i);
		if ( c == '|')
		{
			newLine.append(' ');
			newLine.append('|');
			lastChar = c;
			i++;
		}
		
		for (; i < line.length(); i++)
		{	
			//handle normal chars
			c = line.charAt(i);
			if ( c == '|')
			{	
				if (lastChar == '|') newLine.append(' ');
				newLine.append('|');
				// check to see if the next char is a pipe, 
				// this is to catch the case of a 2nd pipe in a row 
				// when the length of the record is 1, i.e. '|' only
				if ( (i + 1) >= line.length()) 
					break;
				char d = line.charAt( i + 1);
				if ( d == '|' )
				{
					newLine.append(' ');
					newLine.append('|');
					i++;
				}
			}
			else
				newLine.append(c);
			lastChar = c;
		}
		
		// check to see if the last char was a pipe, if so, add a precautionary space
		
		if ( newLine.charAt(newLine.length() - 1) == '|')
		{
			newLine.append(' ');
		}	

		return newLine.toString();
	}
	
    public List parseDefaultMetaData(String input) throws ElectronicHoldingsDocumentException
    {
        if (input == null)
            throw new ElectronicHoldingsDocumentException(this,
                "Meta data line is null", 1);
    
        StringTokenizer st = new StringTokenizer(input, "|" );
        if (st.countTokens() < 1)
            throw new ElectronicHoldingsDocumentException(this,
                "Meta data line is null", 1);
    
        List vMetaData = new Vector();
    
        String nextToken = null;
        int i=0;
        while (st.hasMoreTokens())
        {
            nextToken = st.nextToken();
            nextToken = nextToken.trim();
            if (i == 0 && nextToken.equals("^"))
            {
                EHDMetaData.setCaretExists(true);
            }
            else
            {
                if (nextToken.equalsIgnoreCase(CoverageColumn.START_DATE.toString()))
                {
                    nextToken = CoverageColumn.START_DATE.getDisplay();
                }
                else
                    if (nextToken.equalsIgnoreCase(CoverageColumn.END_DATE.toString()))
                {
                    nextToken = CoverageColumn.END_DATE.getDisplay();
                }
                vMetaData.add(nextToken);
            }
            ++i;
        }
        return vMetaData;
    }
    
	public void setColumns(List vColumns)
	{
		m_vColumns = vColumns;
	}
        
	public List getColumns()
	{
		return m_vColumns;
	}

	public void setCASEFile(boolean b)
	{
		m_bCASEFile = b;    
	}
    
	public boolean isCASEFile()
	{
		return m_bCASEFile;    
	}

    public List getColumnsMinusProvider()
    {
        Vector outVector = null;
        outVector = new Vector(m_vColumns.size() - 1);

        Iterator iter = m_vColumns.iterator();

        while (iter.hasNext())
        {
            String string = (String) iter.next();
            if (!"PROVIDER".equals(string))
            {
                outVector.add(string);
            }
        }
        return outVector;
    }
    
    public boolean isSupplierLine(String supplier)
    {
        if (supplier == null) return false;

		if (supplier.length() < 10) return false;
	  
        String sub = supplier.substring(0,9);
	  
		if (!sub.equals("SUPPLIER=")) return false;
		
	  return true;
    }
	
	// setFormattedSupplier
	//
	// Strip off "SUPPLIER=" prefix.
	// Must do previous work to see if there is a supplier line at all.
	
    public String setFormattedSupplier(String sSupplier)
    {
        m_sSupplier = sSupplier.substring(9);

		return m_sSupplier;	  
    }
    
    public String getSupplier()
    {
        return m_sSupplier;
    }
    
    public boolean hasSupplier()
    {
        return (m_sSupplier != null);
    }
        
    public void setProvider( String[] providerInfo)
    {
       if (m_mData != null)
       {
	        StringBuffer provider = new StringBuffer(providerInfo[0]);
	        
	        // append Company, if present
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

    public boolean hasProvider()
    {
        EHDMetaData defaultMetaData = (EHDMetaData) m_mMetaData.get("DEFAULT_META_DATA");

		return (defaultMetaData.getProviderFieldIndex() > -1);
    }

    //helper method

    private boolean createDetailVector(String line, Vector providerVector,
                                       EHDMetaData metaData, EHDMetaData uberMetaData)
    {
        StringTokenizer st = new StringTokenizer(line, "|");

        Vector vValues = new Vector(metaData.size());

        while (st.hasMoreTokens())
        {
            String sValue = st.nextToken();
            vValues.add(sValue);
        }

        List vNormalizedData = new Vector();
        String s;
        String sField;
        int nIndex;
        for (int i=0; i < uberMetaData.size(); ++i)
        {
            s = uberMetaData.get(i);
            nIndex = metaData.indexOf(s);
            if (nIndex == -1) 
            {
                // We have a hole in our definition of start/end date.
                // This coverage lacks start or end date.
        		vNormalizedData.add("");
            }
            else
            {
                sField = (String) vValues.get(nIndex);      
                
                if(s.equalsIgnoreCase(CoverageColumn.START_DATE.getDisplay()) 
                        || s.equalsIgnoreCase(CoverageColumn.END_DATE.getDisplay()))
                {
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
		
            output.append("SUPPLIER: ");
            output.append(m_sSupplier);
            output.append("\n");
            output.append("METADATA: ");
            output.append(m_vColumns);
            output.append("\n");
            output.append("number of lines: ");
            output.append(m_nLineCount);
            output.append("\n");
            
            return output.toString();
    }
    
    public static String getDatabaseID(String sResourceID)
    {
        // Mapping scheme takes Resourceid to serviceIdentifier
        // but not the reverse.  URL is stored with resourceID but is used to
        // find serviceIdentifier.

        int iColonLoc = sResourceID.indexOf(":");
        
        if (iColonLoc == -1) return null;
     
        return sResourceID.substring(iColonLoc + 1);
    }

    public static String getVendorID(String sResourceID)
    {
        // Mapping scheme takes Resourceid to serviceIdentifier
        // but not the reverse.  URL is stored with resourceID but is used to
        // find serviceIdentifier.

 		int iColonLoc = sResourceID.indexOf(":");
        
 		if (iColonLoc == -1) return sResourceID;
		 
        return sResourceID.substring(0,iColonLoc);
    }
    
    private void printElement(String sColumn, String sValue, java.io.Writer out) 
        throws java.io.IOException
    {
        sValue = (sValue != null) ? sValue : "";
        sValue = XMLUtils.quoteSpecialCharacters(sValue);

        out.write("            <" + sColumn + ">" + sValue + "</" + sColumn + ">\n");
    }
    
    private void printOtherData(String sColumn, String sValue, java.io.Writer out)
        throws java.io.IOException
    {    
        sColumn = XMLUtils.quoteSpecialCharacters(sColumn);
        
        sValue = (sValue != null) ? sValue : "";
        sValue = XMLUtils.quoteSpecialCharacters(sValue);

        out.write("            <OtherData>\n");
        out.write("                <OtherDataName>" + sColumn + "</OtherDataName>\n");
        out.write("                <OtherDataValue>" + sValue + "</OtherDataValue>\n");
        out.write("            </OtherData>\n");
    }
    
    private class StringPair
    {
        private String sElement;
        private String sValue;
        
        public String getElement() { return sElement; }
        public String getValue() { return sValue; }
        
        public StringPair(String sElement, String sValue)
        {
            this.sElement = sElement;
            this.sValue = sValue;
        }
        
        public String toString()
        {
            StringBuffer s = new StringBuffer();
            s.append( sElement + "\n");
            s.append( sValue + "\n");
            return s.toString();
        }
    }

    private class CoverageElements
    {
        Set elementSet = new  LinkedHashSet();
        List vStringPairs = new ArrayList();
        List vOtherData = new ArrayList();
        
        public void add(String sElement, String sValue)
        {
            if (elementSet.add(sElement))
                vStringPairs.add(new StringPair(sElement,sValue));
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
        
        public ListIterator listIterator()
        {
            // Sort
            List vDisplayNames = CoverageColumn.getColumnDisplayNames(true);
            ListIterator iter = vDisplayNames.listIterator();

            List vSortedList = new ArrayList();
            
            String s;
            StringPair sp = null;
            while (iter.hasNext())
            {
                s = (String) iter.next();

                sp = getStringPair(s);
                if (sp != null)
                    vSortedList.add(sp);
            }
            return vSortedList.listIterator();
        }
        
        private StringPair getStringPair(String s)
        {
            StringPair sp = null;
            
            ListIterator iter = vStringPairs.listIterator();
            while (iter.hasNext())
            {
                sp = (StringPair) iter.next();
                if (s.equals(sp.getElement())) return sp;
            }
            
            return null;
        }
    }

    public void toXML(java.io.Writer out) throws java.io.IOException
    {
        Set sProviders = m_mData.keySet();
        Iterator iter = sProviders.iterator();
        if (!iter.hasNext()) return;

        out.write(XMLDECLARATION + "\n");
        out.write(m_sIIIDTDLoc + "\n");
        out.write(ROOTELEMENT + "\n");
        
        if (m_sSupplier != null)
        {
            out.write("    <Supplier>" + XMLUtils.quoteSpecialCharacters(m_sSupplier) + "</Supplier>\n"); 
        }
        
        while(iter.hasNext())
        {
            out.write("    <ServiceObject>\n");
            out.write("        <ServiceIdentifier>\n");
            String sResourceID = (String) iter.next();
            String sVendorID = getVendorID(sResourceID);
	        out.write("            <VendorId>" + sVendorID + "</VendorId>\n");

            String sDatabaseID = getDatabaseID(sResourceID);
            if (sDatabaseID != null)
	            out.write("            <DatabaseId>" + sDatabaseID + "</DatabaseId>\n");
            else
	            out.write("            <DatabaseId />\n");

            out.write("        </ServiceIdentifier>\n");

            Vector vObjectDescriptions = (Vector) m_mData.get(sResourceID);

            ListIterator iter2 = vObjectDescriptions.listIterator();
            while (iter2.hasNext())
            {
                // user-defined slots are reset for each description
                boolean bUser1Taken = false;
				boolean bUser2Taken = false;
				boolean bUser3Taken = false;
				boolean bUser4Taken = false;
                out.write("        <ObjectDescription>\n");
                Vector vColumns = (Vector) iter2.next();  

                CoverageElements cElements = new CoverageElements();
                
                for (int i=0; i < m_vColumns.size(); i++)
                {
                	String sColumn = (String) m_vColumns.get(i);
                    String sValue = (String) vColumns.get(i);

                    CoverageColumn c = CoverageColumn.getColumn(sColumn,true);
                    
                    if (c == null)
                    {
                        if (!bUser1Taken)
                        {
                            cElements.addOtherData(sColumn,sValue);
							bUser1Taken = true;
                        }
                        else if (!bUser2Taken)
                        {
                            cElements.addOtherData(sColumn,sValue);
                            c= CoverageColumn.USER2;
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

                // print out in correct order
                ListIterator iter3 = cElements.listIterator();
                StringPair sp;
                while (iter3.hasNext())
                {
                    sp = (StringPair) iter3.next();
                    printElement(sp.getElement(),sp.getValue(),out);
                }

                iter3 = cElements.getOtherData();
                while (iter3.hasNext())
                {
                    sp = (StringPair) iter3.next();
                    printOtherData(sp.getElement(),sp.getValue(),out);
                }


                out.write("        </ObjectDescription>\n");
            }
            out.write("    </ServiceObject>\n");
        }
        out.write("</ElectronicHoldingsUpdate>");
    }
    
    public static String convertFilePathToXML(String filePath)
    {
        if (filePath == null) return null;
        
        if (getFileType(filePath) == ELECTRONIC_HOLDINGS_UPDATE_FILE || getFileType(filePath) == ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0)
            return filePath;

        int periodLocation = filePath.lastIndexOf('.');

        String postfix = null;
         
        if (periodLocation != -1)
        {
            postfix = filePath.substring(0,periodLocation);
            return postfix + XML_EXT;
        }

        return filePath + XML_EXT;
    }
    
    public int getFileType()
    {
        return getFileType(m_sFilePath);
    }
    
    private static int getXMLFileType(String sFilePath)
    {
    	FileInputStream input = null;
        try {
            	
	            byte[] b = new byte[1001];

	    		input = new FileInputStream(sFilePath);
	            input.read(b,0,1000);
	            String s = new String(b);

	    		if (s.indexOf("ONIX") > -1) return ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0;

	    		return ELECTRONIC_HOLDINGS_UPDATE_FILE;
        }
        catch (IOException e)
        {
            System.err.println(e);
        }
        finally
        {
			try
			{
				if (input != null)
					input.close();
	        }
			catch (IOException e)
			{
        		System.err.println(e);
        		return -1;
			}
        }

        return -1;
    }

    public static int getFileType(String filePath)
    {
        if (filePath == null)
            return -1;
            
        int periodLocation = filePath.lastIndexOf('.');

        String postfix = null;
         
        if (periodLocation != -1)
        {
            postfix = filePath.substring(periodLocation);
        }

        if (postfix == null) return TXT_FILE;
        
        if (!postfix.equals(XML_EXT)) return TXT_FILE;

        return getXMLFileType(filePath);
    }

    public static boolean isXML(String filePath)
    {
        return(getFileType(filePath) == ELECTRONIC_HOLDINGS_UPDATE_FILE ||
            getFileType(filePath) == ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0);
    }
    
    private String buildOnixSchemaLoc(String sParentDir, int nFileType)
    {
        if (m_sOnixSchemaLoc != null)
            return m_sOnixSchemaLoc;

		String s = buildExternalDTDLoc();
		String sVersion = null;
		if (s == null)
		    return null;
        
        sVersion = ONIX_SCHEMA_1_0;

        m_sOnixSchemaLoc = s + sVersion + ".xsd";
        return m_sOnixSchemaLoc;
    }

    private String buildDTDLoc(String sParentDir)
    {
        if (m_sIIIDTDLoc != null)
            return m_sIIIDTDLoc;

		String s = buildExternalDTDLoc();
		if (s == null)
		    return null;
            
        m_sIIIDTDLoc = 
            "<!DOCTYPE ElectronicHoldingsUpdate SYSTEM \""
            + s
            +  "ElectronicHoldingsUpdate.dtd\">";
       
        return m_sIIIDTDLoc;
    }
	

	private String buildExternalDTDLoc()
	{
		StringTokenizer tok = new StringTokenizer( m_sErmDTDLocation, ":" );	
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
				    
        String sHostname = AppContext.getAppContext().getHost();
        
        StringBuffer dtdURI = new StringBuffer();
                
        //  generate a string like this
        //  "http://host.example:80/dtd/"
                
        dtdURI.append( "http://" );
        dtdURI.append( sHostname );
        dtdURI.append( ":" );
        dtdURI.append( sPort );
        dtdURI.append("/");
        dtdURI.append( sDir );
        dtdURI.append("/");

		return dtdURI.toString();
	}
    
	public static void main (String[] args)
	{
		String file = args.length > 0 ? args[0] : null;
        String server = args.length > 1 ? args[1] : null;
		if (args.length == 0 || file == null || server == null)
		{
		    System.err.println("usage: java com.taltalix.ElectronicHoldingsDocument [inputfile] [server]");
			System.exit(1);
		}
        
        String dtd = "http://" + server + "/dtd/" + "ElectronicHoldingsUpdate.dtd";
        // The context comes from the further arguments, as for the other stand-alone drivers
        // (ip= port= mildata_port= username= password=).
        mildebug.iiistart(args);

		try
		{
	   		File inputFile = new File (file);
	  		if (getFileType(file) != ELECTRONIC_HOLDINGS_UPDATE_FILE
	  		        && getFileType(file) == ONIX_SERIALS_ONLINE_HOLDINGS_FILE_1_0) 
	  		    ;
			FileReader inputReader = new FileReader (inputFile);
			BufferedReader reader = new BufferedReader (inputReader);
			ElectronicHoldingsDocument ejuDoc =
				new ElectronicHoldingsDocument(inputFile, dtd);
			System.out.println(ejuDoc);
        }
		catch (Exception e)
		{
			System.out.println(e);
			System.exit(1);
       } 
	}

    // Exception class
    public static class ElectronicHoldingsDocumentException extends Exception
    {
       private int errorLineNumber;
       private final ElectronicHoldingsDocument document;
       
       public int getErrorLineNumber() { return errorLineNumber; }
       
       public ElectronicHoldingsDocumentException(ElectronicHoldingsDocument document, String exceptionString)
        {
            this(document, exceptionString, -1);
        }

       public ElectronicHoldingsDocumentException(ElectronicHoldingsDocument document, 
                                                  String exceptionString,
                                                  int errorLineNumber)
        {
            super(exceptionString);

            this.document = document;
            this.errorLineNumber = errorLineNumber;
        }
    }
    
    /*
     * Normalizes a start or end date value
     */
    private String normalizeDate(String sField, String sValue)
    {
        if (sField == null || sValue == null) return sValue;
        MatchEntryDate matchEntryDate = MatchEntryDate.getInstance(); 
        if (sField.equalsIgnoreCase(CoverageColumn.START_DATE.getDisplay()))
        {       
            sValue = matchEntryDate.normalizeDate(sValue,0);
        }
        else if (sField.equalsIgnoreCase(CoverageColumn.END_DATE.getDisplay()))
            sValue = matchEntryDate.normalizeDate(sValue,1);
        return sValue;
    }
}
