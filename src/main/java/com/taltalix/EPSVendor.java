package com.taltalix;

import java.util.ArrayList;
import java.util.StringTokenizer;

import jcrypt.Jcrypt;

public class EPSVendor
{
	public static final String DELIMITER = "|";
	public static final String VENDOR_DELIMITER = ",";

	private String m_sUserName;
	private String m_sPassword;
	private int m_nAcctUnit = -1;
	private String m_sVendors = null;

	private ArrayList m_VendorList = null;

	/**
	 * Construct a vendor object based on a String Line
	 */
	public EPSVendor( String sVendorLine )
	{
		parseVendor( sVendorLine );
	}
	
	/**
	 * Construct an object from its data
	 * Password is Encrypted
	 */
	public EPSVendor( String sUserName, String sPassword, int nAcctUnit )
	{
		m_sUserName = sUserName;
		m_sPassword = sPassword;
		m_nAcctUnit = nAcctUnit;
	}

	/**
	 * Parse a vendor line
	 */
	protected void parseVendor( String sVendorLine )
	{
		if ( (sVendorLine == null) || (sVendorLine.length() <= 0) ) return;
		StringTokenizer tokens = new StringTokenizer( sVendorLine, DELIMITER );
		try
		{
			m_sUserName = tokens.nextToken();
			m_sPassword = tokens.nextToken();
			m_nAcctUnit = Integer.parseInt(tokens.nextToken());
			m_sVendors = tokens.nextToken();
		}
		catch ( Exception exp ) {}
	}

	/**
	 * Get the user's name...
	 */
	public String getUserName()
	{
		return m_sUserName;
	}

	/**
	 * Get the user's password (encrypted)
	 */
	public String getPassword()
	{
		return m_sPassword;
	}

	/**
	 * Encrypt and verify password
	 */
	public boolean verifyPassword( String sPassword )
	{
		if ( sPassword == null || m_sPassword == null || m_sPassword.length() < 2 ) return false;

		String crypted = Jcrypt.crypt( m_sPassword.substring(0, 2), sPassword );
		return m_sPassword.equals( crypted );
	}

	/**
	 * Set password (encrypted)
	 */
	public void setPassword( String sPassword )
	{
		m_sPassword = sPassword;
	}

	/**
	 * Get the vendor's account unit
	 */
	public int getAcctUnit()
	{
		return m_nAcctUnit;
	}

	/**
	 * Get the vendor list ArrayList
	 */
	public ArrayList getVendorList()
	{
		initVendorList();
		return (ArrayList)m_VendorList.clone();
	}

	/**
	 * Get a specific vendor
	 */
	public String getVendorAt( int index )
	{
		initVendorList();
		if ( (index < 0 ) || m_VendorList.size() <= index ) return null;
		return (String)m_VendorList.get(index);
	}

	/**
	 * Add a new vendor to the vendor list
	 */
	public void addVendor( String sVendorCode )
	{
		initVendorList();
		if ( m_VendorList.contains(sVendorCode) ) return;
		m_VendorList.add( sVendorCode );
	}

	/**
	 * Initialize the vendor list object
	 */
	private synchronized void initVendorList()
	{
		if ( m_VendorList != null ) return;
		m_VendorList = new ArrayList();
		if ( ( m_sVendors != null ) && ( m_sVendors.length() > 0 ) )
		{
			try
			{
				StringTokenizer tokens = new StringTokenizer( m_sVendors, VENDOR_DELIMITER );
				while ( tokens.hasMoreTokens() )
				{
					m_VendorList.add( tokens.nextToken() );
				}
			}
			catch ( Exception exp ) {}
		}	
	}


	/**
	 * Puts all the variables in line format
	 **/
	public String toString()
	{
		if ( ! completeVendor() ) return null;
		String sTempString = new StringBuffer().append( m_sUserName ).append( 
			DELIMITER ).append( m_sPassword ).append( DELIMITER ).append( 
			Integer.toString(m_nAcctUnit) ).append( DELIMITER ).toString();
		
		ArrayList vendors = getVendorList();
		if ( vendors.size() > 0 )
		{
			int count = vendors.size()-1;
			for ( int i=0;i<count; ++i )
			{
				sTempString = new StringBuffer().append( sTempString ).append(
					(String)vendors.get(i) ).append( VENDOR_DELIMITER ).toString();
			}
			sTempString = new StringBuffer().append( sTempString ).append( 
				vendors.get( count ) ).toString();
		}
		return sTempString;

	}

	/**
	 * Since we can construct an incomplete one... we need this.
	 */
	public boolean completeVendor()
	{
		if ( ( m_sUserName == null ) || ( m_sPassword == null ) || 
			( m_nAcctUnit < 0 ) ) return false;
		else return true;
	}
}
