/*
 * Checks vendor logins against a file of vendor records and binds each logged-in username to one
 * HTTP session id, through a single shared instance. The file is parsed line by line into
 * EPSVendor objects keyed by username. The table is reloaded whenever the file's modification time
 * increases, which is checked at construction and before every login. validateSession replaces the
 * request's session with a new one and records username to session id in a static map.
 * isValidSession compares the request's session id with that record, so a newer login by the same
 * user makes the older session fail the check.
 */
package com.taltalix.servlet.util;

import com.taltalix.EPSVendor;
import com.taltalix.Lookup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class VendorLoginManager {

	public static final String VENDORKEY = "vendorattrib";
	public static final String DEFAULT_FILE = "/iiidb/data/" + VENDORKEY;
    public static final String USERNAME = "username";
    
	/**
	 * Holds the file time at the last load; starting at 0 means the first check loads any file
	 * whose modification time is positive.
	 */
	private static long m_LastModifiedTime = 0;	
    private static VendorLoginManager m_ManagerInstance = null;
    private static String m_sVendorFileName = null;
    /**
     * Maps each username to the id of the session from its most recent login; the map is static
     * and shared across all requests.
     */
    private static Hashtable m_CurrentUsers = new Hashtable();	
    /**
     * 60 * 15 = 900 seconds, which is applied to each new login session.
     */
    private static int m_nInactiveTime = 60 * 15;	// seconds before invalidation
    /**
     * The whole table is swapped in a single assignment on reload, so readers see either the old
     * table or the new one, never a half-built one.
     */
    private volatile Hashtable m_VendorTable = new Hashtable();
	
    private VendorLoginManager() 	    
	{ 
	    // A name shorter than two characters counts as unset, and Lookup is asked for the file
	    // name.
	    if ( m_sVendorFileName == null || m_sVendorFileName.length() < 2 )
	    {
	        m_sVendorFileName = Lookup.lookupName("vendorattrib");
	    }
	    checkFreshness();	    
	}

    private synchronized void loadVendorFile() 
	{ 
		Hashtable vendorTable = new Hashtable();
		
		if( m_sVendorFileName == null || m_sVendorFileName.length() < 2 )
			m_sVendorFileName = DEFAULT_FILE;
		
		try
		{
		    BufferedReader inFile = new BufferedReader( new FileReader( m_sVendorFileName ) );
			try
			{
				String sLine;
				EPSVendor evendor;
				while( (sLine = inFile.readLine()) != null ) 
				{
					// Lines whose vendor has no username are dropped; if a username appears twice,
					// the later line wins.
					evendor = new EPSVendor( sLine );
					String sUsername = evendor.getUserName();

					if( sUsername != null && sUsername.length() > 0 )
					{
						vendorTable.put( sUsername, evendor );
					}
				}
			} catch(IOException e) {
				System.out.println("error encountered while reading from property file");
			} finally {
				try { inFile.close(); } catch(IOException e) {}
			}
		}
		catch( FileNotFoundException e )
		{
			System.out.println( "file doesn't exist" );
		}
		// After a read error the vendors read so far still replace the table; if the file cannot
		// be opened, the table becomes empty.
		m_VendorTable = vendorTable;
	}		
		
	private void checkFreshness()
	{
		File fVendors = new File( m_sVendorFileName );
		long time = fVendors.lastModified();
		// File.lastModified returns 0 for a missing file, so a missing file never triggers a
		// reload; only a strictly newer time does.
		if ( m_LastModifiedTime < time ) 
		{         
			loadVendorFile();
			m_LastModifiedTime = time; 
		}	
	}

	/**
	 * Synchronized so that concurrent first calls construct only one instance.
	 */
	public static synchronized VendorLoginManager getInstance() 
	{
		if ( null == m_ManagerInstance )         
		{
			m_ManagerInstance = new VendorLoginManager();        
		}		
		return m_ManagerInstance;	
    }
	
	/**
     * determines if there is a valid session for the user associated with this
     * request.  If there is no valid session, then this returns false.
     */
	public boolean isValidSession( HttpServletRequest req )
	{	    
	    if( req == null )
	        return false;
	    HttpSession session = req.getSession(false);
	    if( session == null )
	        return false;
	    String sUser = (String)session.getAttribute( VendorLoginManager.USERNAME );
	    String sId = session.getId();
	    if( sUser == null || sId == null )
	        return false;
	    String sSavedId;
	    if( (sSavedId = (String)m_CurrentUsers.get( sUser )) == null )
	    {
	        return false;
	    }
	    // Only the session recorded at the user's latest login passes this check.
	    return sId.equals( sSavedId );
	}
		
    /**
     * If there is no session, then a new session is created.
     */
	public boolean validateSession( String sUser, String sPassword, HttpServletRequest req )
	{
	    // The file is reloaded first, so edits to it take effect on the next login attempt.
	    checkFreshness();
	    
		if( sUser == null || sUser.length() < 1 ||
			sPassword == null || sPassword.length() < 1 )
			return false;

		EPSVendor evendor = (EPSVendor) m_VendorTable.get(sUser);
		if (evendor == null)
			return false;

		if( !evendor.verifyPassword( sPassword ) )
			return false;
		
		if( req != null )
		{
		    // The old session is discarded so every successful login gets a new session id.
		    HttpSession oldSession = req.getSession(false);
		    if( oldSession != null )
		        oldSession.invalidate();
		    HttpSession session = req.getSession(true);
		    session.setAttribute( USERNAME, sUser );
		    // The session is registered in m_CurrentUsers only when a request is given; without
		    // one, the password check alone decides the result.
		    session.setMaxInactiveInterval( m_nInactiveTime );
		    
		    // keep track of the userId and session mapping
		    m_CurrentUsers.put( sUser, session.getId() );
		}
		
		return true;
	}
	
	public void invalidateSession( HttpServletRequest req )
	{
		if( req == null )
			return;

		HttpSession session = req.getSession(false);

		if (session != null) 
		{
		    String sUser = (String)session.getAttribute(VendorLoginManager.USERNAME); // Username is where we stashed the userId
			if( sUser != null )
				m_CurrentUsers.remove( sUser );
		    session.invalidate();	           
		}
	}
	
	/**
	 * If there is a session, then this returns the username associated 
	 * with the session, else null is returned.
	 * 
	 */
	public String getUsername( HttpServletRequest req )
	{
	    if( req == null )
	        return null;
	    // getSession(false) is used so that a session is never created just to read the username.
	    HttpSession session = req.getSession(false);
	    if( session != null ) 
	        return (String)session.getAttribute(VendorLoginManager.USERNAME); 
	    else
	        return null;
	}

    public int getUserAcctUnit(String sUserId)
    {
        EPSVendor v = (EPSVendor)m_VendorTable.get(sUserId);
        // Returns -1 for a username that is not in the vendor table.
        return v==null ? -1 : v.getAcctUnit();
    }
}
