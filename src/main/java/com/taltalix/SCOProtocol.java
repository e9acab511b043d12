/*
 * Sends the self-checkout requests over one shared milproto connection. Each method except
 * getPermissions calls sockInit to create that connection on first use, builds a named request,
 * adds its parameters and casts the reply to a Hashtable. The methods are synchronized on the
 * instance, so calls through one SCOProtocol run one at a time. getPermissions sends nothing and
 * reads OptionalPermission instead; patronHasPinField is sent with sendGet and the others with
 * sendPost. exitApp ignores the reply.
 */
package com.taltalix;

import java.util.Hashtable;

/**
 * This class is the protocol that the SCO program uses to talk to Sierra
 */
public class SCOProtocol
{
    /**
     * MILSCO becomes the URL prefix of every request, and GETWARNING names the getwarning request.
     * BARCODE is the parameter key for most barcode requests.
     */
    public static String
        MILSCO = "/MILSCO",
    TARGET = "target",
    BARCODE = "barcode",
    RECTYPE = "rectype",
    GETWARNING = "getwarning";
public static String STATUSDELIMITER = "\n";
	private static final String
			SCO_CHECKINITPASS= "checkinitpass",
			SCO_GETPERMISSIONS="getpermissions",
			SCO_CHECKOUTDONE="sco_checkoutdone",
			SCO_SCANPATRON="sco_scanpatron",
			SCO_CHECKOUTITEM="sco_checkoutitem",
			SCO_GETWARNING="getwarning",
			SCO_VALIDATECHECKOUTITEM="sco_validatecheckoutitem",
			SCO_PATRONBLOCKED="sco_patronblocked",
			SCO_GETITEMNAME="sco_getitemname",
			SCO_VALIDATEPIN="sco_validatepin",
			SCO_PATRONHASPINFIELD="sco_patronhaspinfield",
			SCO_ADDPINTOPATRON="sco_addpintopatron"; 


    /**
     * Null until the first sockInit; after that every request uses this one object.
     */
    public milproto m_Milproto = null;



    /**
     * Initialize the milproto connection once.
     */
    public void sockInit()
    {

	// sockInit is not synchronized itself, but each caller in this class is, so the connection is
	// created once per instance.
	if (m_Milproto==null){
	    m_Milproto = new
		milproto(1);
	    m_Milproto.setUrlPrefix(MILSCO);
	}
    }


    public synchronized Hashtable checkPassword(String sUsername, String sPassword, String sLevel)
	{
		sockInit();
		// The login request carries initials, password and level as three fields of one post.
		milproto.Request req = new
		    milproto.Request(SCO_CHECKINITPASS);
		req.put("initials", sUsername);
		req.put("password", sPassword);
		req.put("level", sLevel);
		return (Hashtable) m_Milproto.sendPost(req);
	}

    /**
     * Get the optional permissions.
     *
     * @return a Hashtable containing the permissions values
     */

	public synchronized Hashtable getPermissions()
	{
        OptionalPermission optionalPermission=OptionalPermission.getInstance();
        return optionalPermission.getPermissions();
	}

public synchronized Hashtable getwarning(String sRecnum, String sValue, boolean bStripValueWhitespace)
	{
		sockInit();
		milproto.Request req = new
		    milproto.Request(GETWARNING);
		req.put("recnum", sRecnum);
		// With stripping on, "  " becomes "", so only recnum is sent and the value key is left
		// out.
		if (bStripValueWhitespace)
		    sValue = sValue.trim();
		if(sValue.equals(""))
		    // nothing in the barcode field
		    return (Hashtable) m_Milproto.sendPost(req);
		else
{
		    req.put("value", sValue);
		    return (Hashtable) m_Milproto.sendPost(req);
}
	}

public synchronized Hashtable sendNotExact(String sValue)
	{
	    sockInit();
	    // The request name is the literal "notexact" rather than one of the constants.
	    milproto.Request req = new
		milproto.Request("notexact");
	    req.put("value", sValue);
	    return (Hashtable) m_Milproto.sendPost(req);
	}

public synchronized void exitApp()
	{
	    sockInit();
	    milproto.Request req = new
		milproto.Request("milcircexit");
	    // Only the side effect of the post matters; the reply is discarded.
	    m_Milproto.sendPost(req);
	}



    /**
     * Process the user's barcode request
     *
     * @param sBarcode the String containing the barcode
     * @return a Hashtable containing the barcode or
     * patron number scanned
     */

	public synchronized Hashtable scanPatron(String  sBarcode)
	{
		sockInit();
		milproto.Request req = new
		    milproto.Request(SCO_SCANPATRON);
		req.put(BARCODE, sBarcode);
        return (Hashtable) m_Milproto.sendPost(req);
	}

    public synchronized Hashtable checkOutItem(String  sBarcode)
	{
		sockInit();
		milproto.Request req = new
		    milproto.Request(SCO_CHECKOUTITEM);
		req.put(BARCODE, sBarcode);
        return (Hashtable) m_Milproto.sendPost(req);
	}

	public synchronized Hashtable checkOutDone()
	{
		sockInit();
		milproto.Request req = new
		    milproto.Request(SCO_CHECKOUTDONE);
		return (Hashtable) m_Milproto.sendPost(req);
	}

    public synchronized Hashtable validateCheckOutItem(String  sBarcode)
	{
		sockInit();
		milproto.Request req = new
		    milproto.Request(SCO_VALIDATECHECKOUTITEM);
		req.put(BARCODE, sBarcode);
        return (Hashtable) m_Milproto.sendPost(req);
	}

        public synchronized Hashtable patronBlocked(String barcode)
        {
                sockInit();
                milproto.Request req = new
                    milproto.Request(SCO_PATRONBLOCKED);
                // The literal "barcode" is the same key as BARCODE.
                req.put("barcode", barcode);
                return (Hashtable) m_Milproto.sendPost(req);
        }

    public synchronized Hashtable getItemName(String  sBarcode)
	{
		sockInit();
		milproto.Request req = new
		    milproto.Request( SCO_GETITEMNAME);
		req.put(BARCODE, sBarcode);
        return (Hashtable) m_Milproto.sendPost(req);
	}

    public synchronized Hashtable validatePin(String pin)
	{
		sockInit();
		milproto.Request req = new
		    milproto.Request(SCO_VALIDATEPIN);
		req.put("pin", pin);
        return (Hashtable) m_Milproto.sendPost(req);
	}

	public synchronized Hashtable patronHasPinField()
	{
		sockInit();
		milproto.Request req = new
		    milproto.Request(SCO_PATRONHASPINFIELD);
        // The only request sent as a GET; it carries no parameters.
        return (Hashtable) m_Milproto.sendGet(req);
	}

	public synchronized Hashtable addPinToPatron(String pin)
	{
		sockInit();
		milproto.Request req = new
		    milproto.Request(SCO_ADDPINTOPATRON);
                req.put("pin", pin);
                return (Hashtable) m_Milproto.sendPost(req);
        }
} //end of class SCOProtocol
