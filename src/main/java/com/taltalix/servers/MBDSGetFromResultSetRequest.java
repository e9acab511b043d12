package com.taltalix.servers;

import org.apache.log4j.Category;
import org.jdom.Element;

/**
  *  This is a get from result set <CODE>DSRequestIF</CODE> for MBDS processing.
  *  <p>
  *  Note:
  *  This class doesn't depend on Avalon in any way.
  *
  */

public class MBDSGetFromResultSetRequest extends MBDSRequest
{
    //  for log4j
    private static Category log = Category.getInstance(MBDSGetFromResultSetRequest.class.getName());

    /**
     *  Constructs a get from result set request.
     *  <p>
     *
     *  @param  mbDSProxy           The MBDS proxy the request is being made on behalf of.
     *  @param  referenceID         The reference ID for this request.
     */
    public MBDSGetFromResultSetRequest(MBDSProxy mbDSProxy, String referenceID)
    {
        super(mbDSProxy,
              referenceID);
    }

    /**
     *  Builds the request.
     */
    public boolean buildRequest(String mfSearchInputString, int recordStartInt,
                int recordsPerPageInt, String resultSetNameString)
    {
        // Appends ResultSets holding TERMS, START, PER_PAGE and, when a name is given, RESULT_SET.
        // MBDSProxy.connect reads the reply from a child with the same name.
        Element resultSets = new Element("ResultSets");
        request.addContent(resultSets);
        // input
        Element mfSearchInputElement = new Element("TERMS");
        mfSearchInputElement.addContent(mfSearchInputString);
        resultSets.addContent(mfSearchInputElement);
        Element recordStartElement = new Element("START");
        // Numbers are sent as decimal text, so 21 becomes "21".
        String recordStartString = new Integer(recordStartInt).toString();
        recordStartElement.addContent(recordStartString);
        resultSets.addContent(recordStartElement);
        Element recordsPerPageElement = new Element("PER_PAGE");
        String recordsPerPageString = new Integer(recordsPerPageInt).toString();
        recordsPerPageElement.addContent(recordsPerPageString);
        resultSets.addContent(recordsPerPageElement);
        if (resultSetNameString != null) // optional
        {
            Element resultSetNameElement = new Element("RESULT_SET");
            resultSetNameElement.addContent(resultSetNameString);
            resultSets.addContent(resultSetNameElement);
        }        

        // The parent is the container that resultSets was just added to, so REFERENCE_ID becomes a
        // sibling after ResultSets. Each call appends another such pair, and true is always
        // returned.
        Element parent = resultSets.getParentElement(); 
        addElement(parent, "REFERENCE_ID", this.referenceID);
        return true;        
    }

    /** 
     * Returns the version of this class.
     *
     * @return The version String of this MBDSGetFromResultSetRequest
     */
    public static String getVersion()
    {
        return "320.1";
    }  // getVersion
}  // MBDSGetFromResultSetRequest
