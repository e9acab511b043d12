package com.taltalix;

import java.util.HashMap;
import java.util.Map;

// very basic static cache of configuration options

public final class optionscache
{
	// Shared login options, created on first request
	private static loginOptions m_LoginOptions = null;

	public final static String MILCIRC = "milcirc";;
	public final static String MILCAT = "milcat";;
	public final static String MILSCO = "milsco"; 
	public final static String MILACQ = "milacq";
	public final static String MILILL = "milill"; 
	public final static String MYSELFCHECK = "myselfcheck";
	public final static String MILSER = "milser";
	public final static String MILMM = "milmm";
	public final static String MILMEDIA = "milmedia";
	public final static String MILADMIN = "miladmin";
	public final static String MILERM = "milerm";
	public final static String MILSYMPOSIA = "milsymposia";
	public final static String MILPROG = "milprog";
	public final static String MILNR = "milnr";
	public final static String MILSCHED = "milsched";
	public final static String SIERRA = "sierra";

	public final static synchronized loginOptions getInstance()
	{
		return getInstance(AppContext.getAppContext().getLogin());
	}// getInstance()

	/**
	 * Creates one loginOptions the first time it is asked for, and every caller shares it
	 * afterwards. username is used only on that first call; later calls return the same instance
	 * whatever name they pass. The method is synchronized so that two first calls at once create
	 * only one instance.
	 */
	public final static synchronized loginOptions getInstance( String username )
	{
		if ( m_LoginOptions == null )
		{
			m_LoginOptions = new loginOptions(username);
		}// if ( m_LoginOptions == null )

		return m_LoginOptions;
	}// getInstance()

	/**
	 * Kinds of per-file options for getInstance(int): the manager options (milmanageropt) and the
	 * user options (miluseropt) of a login.
	 */
	public final static int MANAGER_OPTIONS = 0;
	public final static int USER_OPTIONS = 1;

	// Per-file options, one of each kind per login, created on first request
	private static final Map<String, iiioptfile> m_OptFiles = new HashMap<String, iiioptfile>();

	public final static synchronized iiioptfile getInstance( int type )
	{
		return getInstance(AppContext.getAppContext().getLogin(), type);
	}// getInstance()

	/**
	 * The manager (MANAGER_OPTIONS) or user (USER_OPTIONS) options file of a login, read from the
	 * server on first use and shared by every caller afterwards.
	 */
	public final static synchronized iiioptfile getInstance( String username, int type )
	{
		String key = type + ":" + username;
		iiioptfile optFile = m_OptFiles.get(key);
		if ( optFile == null )
		{
			if ( type == MANAGER_OPTIONS )
				optFile = new milmanageropt(username);
			else
				optFile = new miluseropt(username);
			m_OptFiles.put(key, optFile);
		}
		return optFile;
	}// getInstance()

	public void prepareForGc()
	{
	}// prepareForGc()

	public static final miloptpanel createManagerOptEditor()
	{
		return new SierraManagerPanel();
	}
}// class optionscache
