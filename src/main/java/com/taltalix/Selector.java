package com.taltalix;

import java.util.Map;
import java.util.Vector;

/**
 * Selector class
 * 
 * Holds selector data; encompassing MPS-level mechanism for handling order funds
 */
public class Selector
{
    /** To set the mode to write mode */
    public static final int WRITE_MODE         = 1;
    /** To set the mode to read mode */
    public static final int READ_MODE          = 0;
    
    // Request and response field names
    private final int NOTE_LEN = 36;
    /**
     * These are the request and response keys, so they must match the server's names exactly.
     */
    private final String RECNUM = "recnum";
    private final String PLACEHOLDS = "placeholds";
    private final String LOCATION = "location";
    private final String NOTIFY = "notify";
    private final String FUND = "fund";
    private final String NOTE = "note";
    private final String STATUS = "status";
    private final String INSTITUTION = "institution";
    private final String NONE = "none";
    private final String MODE = "mode";
    private final String NAME_FIELD_TAG = "n";
    
    int         m_iMode = 0;
    String m_sStatusMsg = "";
    milstring    m_String;
    
	boolean     m_bPlaceHold = false;
	boolean     m_bNotify = false;
	String      m_sLocation = "";
	String      m_sFund = "";
	String      m_sNote = "";
	/**
	 * A "0" sent by the server is replaced in loadSelector by the current account unit.
	 */
	String      m_sAcctUnit = "0";
	int         m_iRecnum = 0;
	boolean		m_bLoaded = false;
    
    /** 
     * Get method
     * @return boolean indicating if a place hold has been done
     */
    public boolean getPlaceHold()   { return m_bPlaceHold;}
    
    /** 
     * Get method
     * @return boolean indicating if a notification has been made
     */
    public boolean getNotify()      { return m_bNotify; }
    
    /** 
     * Get method
     * @return the selector's location
     */
    public String getLocation()     { return m_sLocation;       }
    
    /** 
     * Get method
     * @return the selector's note
     */
    public String getNote()         { return m_sNote;           }
    
    /** 
     * Get method
     * @return the selector's fund
     */
    public String getFund()         { return m_sFund;           }
    
    /** 
     * Get method
     * @return the selector's account unit
     */
    public String getAccountUnit()  { return m_sAcctUnit;       }
    
    /** 
     * Get method
     * @return the selector's patron record num
     */
    public int getPatronRecnum()    { return m_iRecnum;         }
    
    /** 
     * Get method
     * @return an int indicating the selector's mode
     */
    public int getMode()            { return m_iMode;           }
    
    /** 
     * Set the place hold
     * @param b boolean indicating if a place hold has been done or not
     */
    public void setPlaceHold(boolean b) { m_bPlaceHold = b; }
    
    /** 
     * Set the notification
     * @param b boolean indicating if a notification has been made or not
     */
    public void setNotify(boolean b) { m_bNotify = b; }
    
    /** 
     * Set the selector's location
     * @param location a string with the location name
     */
    public void setLocation(String location)    { m_sLocation = new String(location);  }
    
    /** 
     * Set the selector's note
     * @param note a string with the notes
     */
    public void setNote(String note)            { m_sNote = new String(note);          }
    
    /** 
     * Set the selector's fund
     * @param fund a string with the fund name
     */
    public void setFund(String fund)            { m_sFund = new String(fund);          }
    
    /** 
     * Set the selector's account unit
     * @param acctUnit a string with the account unit info
     */
    public void setAccountUnit(String acctUnit) { m_sAcctUnit = new String(acctUnit);  }
    
    /** 
     * Tell the user if the selector is loaded in memory or not
     * @return boolean indicating if the selector is loaded in memory
     */
    public boolean isLoaded() { return m_bLoaded; }
        
    /** 
     * Get method
     * @return the selector's status message
     */
    public String getStatusMessage()
    {
        return m_sStatusMsg;
    }
    
    /** 
     * This is a post function. It gets the data in this object's string variables
     * and posts it to the server.
     */
    public void postAccount()
    {
        milproto.Request req = new milproto.Request("updateselectorrecord");
        
        req.put(RECNUM,    String.valueOf(m_iRecnum) );
        // Booleans are sent as "1" or "0", the same form loadSelector parses.
        req.put(PLACEHOLDS, getPlaceHold() ? "1": "0");
        req.put(NOTIFY,    getNotify() ? "1" : "0");
        req.put(LOCATION,   getLocation()   );
        req.put(FUND,       getFund()       );
        req.put(NOTE,       getNote()       );
        req.put(INSTITUTION,getAccountUnit());
        
        Map response = milpayprotocol.getInstance().m_Milproto.sendPost(req);
        
        // Replaced with the raw server status, which is null if the response has none.
        m_sStatusMsg = (String)response.get(STATUS);
    }
    
    /** 
     * This releases server-side copy of the selector in memory
     */
    public void unlockRecord()
    {
        // Only records opened in write mode are closed. This includes the mode downgraded to 0 by
        // loadSelector.
        if( m_iMode == READ_MODE ) return;
        milproto.Request req = new milproto.Request("closeselectorrecord");
        req.put( RECNUM, String.valueOf(m_iRecnum) );
        milpayprotocol.getInstance().m_Milproto.sendGet(req);
    }

    /**
     * Load the selector
     * @return boolean to indicate if it was successful or not
     */
    public boolean loadSelector(int recnum, int mode)
    {
	String           sStat, sValue;
	Vector				v = new Vector();
	m_String =  milstring.getInstance();
        
        // Mode and record number are set before the request, so they reflect this attempt even if
        // loading fails.
        m_iMode = mode;
        m_iRecnum = recnum;
    
	milproto.Request req = new milproto.Request( "getselectorrecord" );
	req.put( RECNUM, String.valueOf( recnum ) );
	req.put( MODE, String.valueOf( mode ) );

	Map response = milpayprotocol.getInstance().m_Milproto.sendGet(req);

	m_sStatusMsg = m_String.getString("LOADING RECORD");
        
        sStat = (String)response.get(STATUS);
        // A response without a status throws NullPointerException. "ok_read" drops to read mode,
        // so unlockRecord later sends nothing.
        if(sStat.equals("ok_read"))
	{
		m_sStatusMsg   = m_String.getString("READ ONLY");
		m_iMode = 0;
	}
	else if(!sStat.equals("ok"))
	{
		m_sStatusMsg = sStat;
		return false;
	}

	sValue = (String)response.get(RECNUM);
        if(sValue != null)
       	{
            // A non-numeric value throws NumberFormatException.
            m_iRecnum = (Integer.parseInt(sValue));
            if(m_iRecnum != recnum)
		{
			m_sStatusMsg = m_String.getString("WRONG PATRON RECORD");
			m_iMode = 0;
			return false;
		}
	}
        
	sValue = (String)response.get(PLACEHOLDS);
        if(sValue != null)
            m_bPlaceHold = sValue.equals("1");

	sValue = (String)response.get(NOTIFY);
        if(sValue != null)
            m_bNotify = sValue.equals("1");
        
        
	sValue = (String)response.get(LOCATION);
        if(sValue != null)
        {
            // An empty location or fund is kept as the placeholder "none".
            if (sValue.length() < 1) 
	    {
                    sValue = NONE;
            }
            m_sLocation = sValue;
        }
	sValue = (String)response.get(FUND);
        if(sValue != null)
        {
            if (sValue.length() < 1) 
	    {
                sValue = NONE;
            }
            m_sFund = sValue;
        }
        
        sValue = (String)response.get(INSTITUTION);
        // Unlike the other fields, this one must be present, because it is not null-checked.
        if (sValue.equals( "0")) { // account unit 0 => use the current account unit
                sValue = String.valueOf(AppContext.getAppContext().getAcctunit());
        }
	m_sAcctUnit = sValue;
			
	sValue = (String)response.get(NOTE);
        if(sValue != null)
            m_sNote = sValue;
      
	// Nothing in this class sets m_bLoaded back to false, so a later failed load leaves it true.
	m_bLoaded = true;
	m_sStatusMsg = m_String.getString("SUCCESSFUL");
	return true;
    }
}
