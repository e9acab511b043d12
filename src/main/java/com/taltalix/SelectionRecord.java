package com.taltalix;

/**
 * A SelectionRecord object stores information about one entry in the 
 * Selection List (location, fund, and selector name) and a record number
 */
public class SelectionRecord
{
	/**
	 * These fields are not validated. The no-arg constructor uses "" and 0, but the other
	 * constructor and the setters accept null.
	 */
	String      m_sName;
	String      m_sLocation;
	String      m_sFund;
	int         m_nRecnum;

	/**
	 * SelectionRecord class constructor
	 */
	public SelectionRecord()
	{
		m_sName       = "";
		m_sLocation   = "";
		m_sFund       = "";
		m_nRecnum     = 0;
	}

	/**
	 * SelectionRecord class constructor with initialization parameters
	 * @param sName the selector name
	 * @param sLocation the location code
	 * @param sFund the fund code
	 * @param nRecnum the selector's patron record number
	 */
	public SelectionRecord(String sName, String sLocation, String sFund, int nRecnum)
	{
		m_sName       = sName;
		m_sLocation   = sLocation;
		m_sFund       = sFund;
		m_nRecnum     = nRecnum;
	}
    
	/**
	 * Get method
	 * @return the selector's name
	 */
	public String getName()         { return m_sName;       }
    
	/**
	 * Get method
	 * @return the fund code
	 */
	public String getFund()         { return m_sFund;       }
    
	/**
	 * Get method
	 * @return the location code
	 */
	public String getLocation()     { return m_sLocation;   }

	/**
	 * Get method
	 * @return the selector's patron record number
	 */
	public int getRecnum()          { return m_nRecnum;     }

	/**
	 * Set method
	 * @param sName the selector name
	 */
	public void setName(String sName)           { m_sName = sName;             }
	
	/**
	 * Set method
	 * @param sLocation the location code
	 */
	public void setLocation(String sLocation)   { m_sLocation = sLocation;     }
    
	/**
	 * Set method
	 * @param sFund the fund code
	 */
	public void setFund(String sFund)           { m_sFund = sFund;             }
    
	/**
	 * Set the selector's patron record number
	 * @param nRecnum the selector's patron record number
	 */
	public void setRecnum(int nRecnum)          { m_nRecnum = nRecnum;         }

	/**
	 * Set all the parameter fields to empty/zero
	 */
	public void clear()
	{
		// Restores the same state as the no-arg constructor.
		m_sName       = "";
		m_sLocation   = "";
		m_sFund       = "";
		m_nRecnum     = 0;
	}
}
