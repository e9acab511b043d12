package com.taltalix.metafind;

import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/***
 * Base class for objects that hold an XML string and its parsed jdom document.
 */

public class MFBaseXML
{
	protected static final String APPL_HOME_ENV = "${APPLICATION_HOME}";
	protected static final String MUSE_HOME_ENV = "${MUSE_HOME}";
	protected static final String MODULES_HOME_ENV = "${MODULES_HOME}";
	protected static final String USER_NAME_ENV = "${USER_NAME}";

	protected static Logger mLog = Logger.getLogger(MFBaseXML.class.getName());

	protected boolean mFromDisk = false;

	protected String mFullFileName = null;

	private String theXML = null;
	private Document theDocument = null;

	/***
	 * Gets the version number of this class.
	 *
	 *	@return version number string
	 */
	public static String getVersion()
	{
		return "320.10";
	}

	protected MFBaseXML()
	{
		super();
	}

	protected boolean exists() {
		if (getXML() != null && getDocument() != null)
			return true;
		else
			return false;
	}

	/**
	 * The stored document is not cleared here, so getDocument can describe an older string until
	 * parseXML runs again.
	 */
	protected void setXML(String rawXML) {
		// set the xml
		theXML = rawXML;
		// do not parse the document when it is set
	}

	protected String getXML(){
		// return the theXML string
		return theXML;
	}

	/**
	 * Requires a non-null XML string to have been set.
	 */
	protected long getLength() {
		return theXML.length();
	}

	protected void setDocument(Document doc) {
		theDocument = doc;
	}

	protected Document getDocument() {
		return theDocument;
	}

	protected boolean isDocParsed()
	{
		if (theDocument != null) {
			return true;
		}
		 return false;
	}

	protected String getName() {
		return mFullFileName;
	}

	protected void setFromDisk(boolean fromDisk)
	{
		mFromDisk = fromDisk;
	}

	protected boolean getFromDisk()
	{
		return mFromDisk;
	}

	protected Document parseXML() {
		// parse the current xml string and set the document, printing
		// the timing message to the log.
		return parseXML(true);
	}

	protected Document parseXML(boolean printInfo) {
		// parse the current xml string and set the document using the boolean
		// indicating whether to print the timing message to the log.
		return parseXML(theXML, printInfo);
	}

	/**
	 * Returns null, leaving the stored document unchanged, when the given XML string is null or
	 * at most one character long.
	 */
	protected Document parseXML(String rawXML, boolean printInfo)
	{
		Document doc =null;

		if(rawXML == null || rawXML.length() <= 1)
		{
			// leave if no xml was returned
			mLog.error("parseXML the xml is null for " + mFullFileName + " was the file read from disk " + mFromDisk);
			return null;
		}

		long start = System.currentTimeMillis();
		SAXBuilder saxBuilder = new SAXBuilder();

		StringReader reader = new StringReader(rawXML);

		// set whether the builder validates the xml when getting non-library editable xml
		saxBuilder.setValidation(MFXMLUtil.getValidateNonLibraryEditableXML());

		// do the parsing and catch any exeptions
		try {
			doc = saxBuilder.build(reader);
			// if validate non-library-editable xml is true, read the doctype's system id
			if (MFXMLUtil.getValidateNonLibraryEditableXML())
			{
				DocType docType = doc.getDocType();
				docType.getSystemID();
			}
		}
		// catch a jdom exception and log it out
		catch (JDOMException | IOException jdome) {
			mLog.fatal(mFullFileName + " parseXML jdom exception " + jdome);
			doc = null;
		}
		// catch an error and log it out
		catch (java.lang.Error e) {
			mLog.fatal(mFullFileName + " parseXML jdom exception " + e);
			doc = null;
		}

		long end = System.currentTimeMillis();

		if (printInfo)
			mLog.info("Parsed " + mFullFileName + ". " + "From disk = " + mFromDisk  + ". " + "Document size = " + rawXML.length() + " in " + (end - start) + " milliseconds.");

		// On failure this stores null over any earlier document, so isDocParsed and exists return
		// false afterwards.
		setDocument(doc);

		return theDocument;
	}

	/***
	 * Returns jdom document's root element name.
	 *
	 * @return  the document's root element name or null
	 * if document doesnt exist.
	 */
	protected String getRootName()
	{
		String rtn = null;

		if(theDocument != null && theDocument.getRootElement() != null)
			rtn = theDocument.getRootElement().getName();

		return rtn;
	}

	/**
	 * Only the MUSE_HOME token is expanded, and the token is assumed to start the value:
	 * "${MUSE_HOME}/conf" becomes the MUSE_HOME system property followed by "/conf".
	 */
	protected String replace(String value)
	{
		String newValue = value;
		int theIndex = value.indexOf("}");
		int startIndex = -1;

		startIndex = value.indexOf(MUSE_HOME_ENV);
		if(startIndex > -1)
			newValue = System.getProperty("MUSE_HOME") + value.substring(MUSE_HOME_ENV.length());

		return newValue;
	}

	/**
	 * Each check tests the original value and overwrites the result, so the last matching token
	 * wins; any value containing ${USER_NAME} becomes just the user name.
	 */
	protected String replace(String value, String userName)
	{
		String newValue = value;
		int startIndex = -1;
		int theIndex = -1;

		startIndex = value.indexOf(APPL_HOME_ENV);
		theIndex = value.indexOf("}");
		if(startIndex > -1)
			newValue = MFCommonUtil.getApplicationHome(userName) + value.substring(APPL_HOME_ENV.length());

		startIndex = value.indexOf(MUSE_HOME_ENV);
		if(startIndex > -1)
			newValue = System.getProperty("MUSE_HOME") + value.substring(MUSE_HOME_ENV.length());

		startIndex = value.indexOf(USER_NAME_ENV);
		if(startIndex > -1)
			newValue = userName;

		return newValue;
	}
}
