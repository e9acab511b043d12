package com.taltalix.servers;

import org.apache.log4j.Category;
import org.jdom.Element;

/**
  *  This is a logoff <CODE>DSRequestIF</CODE> for MBDS processing.
  *  <p>
  *  Note:
  *  This class doesn't depend on Avalon in any way.
  *
  */

public class MBDSLogoffRequest extends MBDSRequest
{
    //  for log4j
    private static Category log = Category.getInstance(MBDSLogoffRequest.class.getName());

    /**
     *  Constructs a logoff request.
     *  <p>
     *
     *  @param  mbDSProxy           The MBDS proxy the request is being made on behalf of.
     *  @param  referenceID         The reference ID for this request.
     */
    public MBDSLogoffRequest(MBDSProxy mbDSProxy, String referenceID)
    {
        super(mbDSProxy,
              referenceID);
    }

    /**
     *  Builds the request.
     */
    public boolean buildRequest()
    {
        // Adds an empty LOGOFF element. MBDSProxy.connect looks for a LOGOFF child in the reply
        // and keeps it on status "0".
        Element logoff = new Element("LOGOFF");
        request.addContent(logoff);
        // input
        Element parent = logoff.getParentElement(); 
        // REFERENCE_ID goes beside LOGOFF, not inside it. Each call appends another such pair.
        addElement(parent, "REFERENCE_ID", this.referenceID);
        return true;
    }

    /** 
     * Returns the version of this class.
     *
     * @return The version String of this MBDSLogoffRequest
     */
    public static String getVersion()
    {
        return "320.1";
    }  // getVersion
}  // MBDSLogoffRequest
