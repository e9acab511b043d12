package com.taltalix;

/**
 * Holds a status line and its longer text. Neither can change after construction.
 */
public class reqoperationmesg
{
	private String m_sStatus;
	private String m_sLongMessage;

	/**
	 * Creates a reqoperationmesg
	 * @param status the status message
	 * @param longmesg the long message
	 */
	public reqoperationmesg(String status,String longmesg)
	{
		// Null arguments become empty strings, so the getters never return null.
		if(status == null)
    	{
    		m_sStatus = "";
    	}
    	else
    	{
    		m_sStatus = status;
    	}

    	if(longmesg == null)
    	{
    		m_sLongMessage = "";
    	}
    	else
    	{
    		m_sLongMessage = longmesg;
    	}
	}

	/**
	 * Gets the status message
	 * @return String the status message
	 */
	public String getStatus()
	{
		return m_sStatus;
	}

	/**
	 * Gets the long message
	 * @return String the long message
	 */
	public String getLongMessage()

	{
		return m_sLongMessage;
	}
}
