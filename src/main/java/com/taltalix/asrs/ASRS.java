package com.taltalix.asrs;

public class ASRS
{
	// singleton instance
	private static ASRS m_Instance;
	
	// this identifies whether the server portion of the ASRS protocol
	// is active or not.
	private static boolean m_bIsActive;
	
	public static final String NOT_ASRS_STATE 			= "0";
	public static final String IS_ASRS_STATE 			= "1";
	public static final String AVAILABLE_ASRS_STATE 	= "2";
	public static final String HIDDEN_ASRS				= "_asrs";
	
	// private constructor to be used by singleton methodology
	private ASRS()
	{
		// The active flag is read from the server once, when the single instance is built; every
		// later isActive call returns that stored value.
		m_bIsActive = milasrsprotocol.isActive();
	}

	// return the singleton instance of this class
	public static ASRS getInstance()
	{
		if( m_Instance != null )
		{
			return m_Instance;
		}
		else
		{
			m_Instance = new ASRS();
			return m_Instance;
		}
	}
	
	// public method for determining if ASRS is active or not
	public boolean isActive()
	{
		return com.taltalix.asrs.ASRS.m_bIsActive;
	}

}
