/*
 * Base Struts Action that gives subclasses shared helpers: parsing a raw XML string into a JDOM
 * Document, debug-logging a document as indented text, and reading an integer request parameter.
 * Nothing is kept between calls except the shared static logger.
 */
package com.taltalix.metafind;

import java.io.IOException;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This represents a class that all other 
 * MetaFore Action classes are derived from.
 */

public class MFAction  extends Action {
	
	protected static Logger mLog=Logger.getLogger(MFAction.class.getName());
	
	/** Construct and initialize a class */
	
	public MFAction()
		{
		}
	
	protected Document parseXML(String rawXML) throws JDOMException, IOException, Error
	{
	  /* construct from oneResponse. Validate - hook up with dtd */
	  SAXBuilder saxBuilder = new SAXBuilder();
	  StringReader reader = new StringReader(rawXML);
	  Document oneResponseDocument = null;
	  // Whether the DTD is checked depends on MFXMLUtil.getValidateNonLibraryEditableXML(), which
	  // is read here and again after the build to pick the log message.
	  if (MFXMLUtil.getValidateNonLibraryEditableXML() == true) 
	  {
	    saxBuilder.setValidation(true);
	  }
	  else
	  {
	    saxBuilder.setValidation(false);
	  }
	  try {
	    oneResponseDocument = saxBuilder.build(reader);
	    if (MFXMLUtil.getValidateNonLibraryEditableXML() == true) 
	    {
	      DocType docType = oneResponseDocument.getDocType();
	      String systemID = docType.getSystemID();
	      mLog.debug("document passed validation against " + systemID);
	    }
	    else
	    {
	      mLog.debug("validate_non_library_editable_xml false; document not validated");
	    }
	  }
	  catch (JDOMException | IOException e) { 
	    // Failures are logged and then rethrown unchanged, so callers get the original exception
	    // instead of a null Document.
	    mLog.error(e);
	    throw e;
	  }
	  catch (Error e) {
	    mLog.error(e);
	    throw e;
	  }
	  return oneResponseDocument;
	}
	
	protected void logFormattedDocument(Document doc) {
	    XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setIndent("    "));  // Use 4 spaces for indent, and newlines
	    // NORMALIZE trims text and collapses inner whitespace runs to one space, so the logged
	    // content may differ from the source in spacing.
	    outputter.setFormat(outputter.getFormat().setTextMode(Format.TextMode.NORMALIZE));
	    String output = outputter.outputString(doc);
	    mLog.debug(output);   
	}
	

	public static int getIntParameter(String sName, HttpServletRequest request) {
		
		String sValue = request.getParameter(sName);		
		// A missing parameter yields -1, the same as an explicit "-1", and a non-numeric value
		// makes Integer.parseInt throw NumberFormatException.
		if (sValue == null)
			return -1;
		else
			return Integer.parseInt(sValue);
		
	}
	
	
	/**
	 * Returns the version of this class.
	 */
	  public static String getVersion() {
	    return "320.11";
	  }
	
}
