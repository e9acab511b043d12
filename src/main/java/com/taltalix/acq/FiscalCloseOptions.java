/*
 * Reads the fiscal-close settings from the server once, caches them in static fields and turns
 * them into a method number and two flags, plus a readable summary.
 */
package com.taltalix.acq;

import com.taltalix.milpayprotocol;

import java.util.Map;

public class FiscalCloseOptions 
{
	/**
	 * Filled on first use; while it is null every getter parses first, and once it is set it is
	 * never fetched again.
	 */
	private static Map m_Options = null;

	private static int m_nMethod = 1;
	private static boolean m_bAutomatic = true;
	private static boolean m_bCopy = true;
	
	protected FiscalCloseOptions()
	{
		parseOptions();
	}
	
	private static void getOptions()
	{
		if(m_Options == null)
			m_Options = milpayprotocol.getInstance().getFiscalCloseOptions();
	}
	

	private static void parseOptions() 
	{
		getOptions();
		String s_arg = (String)m_Options.get("method");
		
		// Any value other than "2" or "3" falls back to method 1.
		if(s_arg.equals("2"))
			m_nMethod = 2;
		else if(s_arg.equals("3"))
			m_nMethod = 3;
		else 
			m_nMethod = 1;
		
		if(m_nMethod == 1 || m_nMethod == 3)
		{
			m_bAutomatic = false;
			m_bCopy = false;
		}
		else
		{
			s_arg = (String)m_Options.get("update");
			// Only method 2 reads update and copy, each turned on when its value is "1"; when
			// update is off, m_bCopy keeps its earlier value, which getAboutFiscalClose ignores
			// for manual mode.
			if(s_arg.equals("1"))
			{
				m_bAutomatic = true;
	
				s_arg = (String)m_Options.get("copy");
				if(s_arg.equals("1"))
					m_bCopy = true;
				else
					m_bCopy = false;
			}
			else
				m_bAutomatic = false;
		}
	}
	
	protected static int getMethod()
	{
		if(m_Options == null)
			parseOptions();
		
		return m_nMethod;
	}
	
	protected static boolean isAutomatic()
	{
		if(m_Options == null)
			parseOptions();
		
		return m_bAutomatic;
	}
	
	protected static boolean isCopy()
	{
		if(m_Options == null)
			parseOptions();
		
		return m_bCopy;
	}

	public static String getAboutFiscalClose()
	{
		if(m_Options == null)
			parseOptions();
		
		if(m_nMethod == 1)
			return "Method 1: One set of funds";
		else if( m_nMethod == 2 && m_bAutomatic && m_bCopy)
			return "Method 2: Automatic Copy";
		else if( m_nMethod == 2 && m_bAutomatic && !m_bCopy)
			return "Method 2: Automatic Transfer";
		else if( m_nMethod == 2 && !m_bAutomatic)
			return "Method 2: Manual";
		else if( m_nMethod == 3)
			return "Method 3: New Funds Each Year";
		else
			return "Unknown Fiscal Close Method";
	}

}
