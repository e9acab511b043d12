package com.taltalix;

public class sierraprotocol {

	private static milproto m_Milproto = new milproto(1);
		
	/** returns the shared milproto object, creating it if needed */
	public static milproto getMilproto()
	{
		// After clearMilproto(), the next call creates a new instance.
		if (m_Milproto == null)
			m_Milproto = new milproto(1);
		return m_Milproto;
	}
	
	public static void clearMilproto()
	{
		m_Milproto = null;
	}
}
