package com.taltalix.servers;

import org.apache.log4j.Category;
import org.jdom.Element;

/**
  *  This is a logon <CODE>DSRequestIF</CODE> for MBDS processing.
  *  <p>
  *  Note:
  *  This class doesn't depend on Avalon in any way.
  *
  */

public class MBDSLogonRequest extends MBDSRequest
{
    //  for log4j
    private static Category log = Category.getInstance(MBDSLogonRequest.class.getName());

    /**
     *  Constructs a logon request.
     *  <p>
     *
     *  @param  mbDSProxy           The MBDS proxy the request is being made on behalf of.
     *  @param  referenceID         The reference ID for this request.
     */
    public MBDSLogonRequest(MBDSProxy mbDSProxy, String referenceID)
    {
        super(mbDSProxy,
              referenceID);
    }

    /**
     *  Builds the request.
     */
    public boolean buildRequest(String userID, String userPassword)
    {
        // LOGON holds USER_ID and USER_PWD as plain text, which is why MBDSProxy.connect logs a
        // placeholder for this request type.
        Element logon = new Element("LOGON");
        request.addContent(logon);
        // input
        Element userIDElement = new Element("USER_ID");
        userIDElement.addContent(userID);
        logon.addContent(userIDElement); 
        Element userPasswordElement = new Element("USER_PWD");
        userPasswordElement.addContent(userPassword);
        logon.addContent(userPasswordElement);

        // REFERENCE_ID is added beside LOGON, in the container LOGON was just put into. The method
        // always returns true.
        Element parent = logon.getParentElement();
        addElement(parent, "REFERENCE_ID", this.referenceID);
        return true;
    }

    /** 
     * Returns the version of this class.
     *
     * @return The version String of this MBDSLogonRequest
     */
    public static String getVersion()
    {
        return "320.1";
    }  // getVersion
}  // MBDSLogonRequest
