/*
 * Gives static access to the value lookups through a single client manager built when the class
 * loads. The short overloads fill in a group and program held in static fields, so setEoGroup and
 * setProgram change them for every later caller in the same JVM. The long overloads pass their own
 * group and program through unchanged.
 */
package com.taltalix.eoservice.client;

import com.taltalix.eoservice.EOServiceManager;
import com.taltalix.local.Env;

public class Eo 
{
	private static EOServiceManager m_manager;
    private static int m_nGroup = 0;
    private static String m_sProgram = "";

    static {
		m_manager = new EOServiceClientManager();
		// Runs once at class load, so the group stays at this value unless setEoGroup is called.
		m_nGroup = getGroupFromEnv();
		m_sProgram = "";
	}
    
    public static String getString(String sEoName, String sDefault) {
        return m_manager.getString( sEoName, m_nGroup, m_sProgram, sDefault );
    }

    public static boolean getBoolean(String sEoName, boolean bDefault) {
        return m_manager.getBoolean( sEoName, m_nGroup, m_sProgram, bDefault );
    }

    public static int getInt(String sEoName, int nDefault) {
        return m_manager.getInt( sEoName, m_nGroup, m_sProgram, nDefault);
    }

    public static String getString(String sEoName, int nGroup, String sProgram, String sDefault) {
        return m_manager.getString( sEoName, nGroup, sProgram, sDefault );
    }

    public static boolean getBoolean(String sEoName, int nGroup, String sProgram, boolean bDefault) {
        return m_manager.getBoolean( sEoName, nGroup, sProgram, bDefault );
    }

    public static int getInt(String sEoName, int nGroup, String sProgram, int nDefault) {
        return m_manager.getInt( sEoName, nGroup, sProgram, nDefault);
    }

    public static void setEoGroup(int eoGroup) {
        m_nGroup = eoGroup;
    }

    public static int getEoGroup() {
		return m_nGroup;
	}

	public static String getProgram() {
		return m_sProgram;
	}

	public static void setProgram(String program) {
		m_sProgram = program;
	}

	/**
	 * Reads the EO group from the EOGROUP environment variable,
	 * falling back to 0 when it is missing or not a number.
	 */
	private static int getGroupFromEnv() {
		String sEoGroup = Env.getEnv("EOGROUP");
		if (sEoGroup == null)
			return 0;
		// An unparsable value such as "abc" leaves 0 here; "7" yields 7.
		int nEoGroup = 0;
		try {
			nEoGroup = Integer.parseInt(sEoGroup);
		} catch (NumberFormatException e) {
		}

        return nEoGroup;
	}
    
}
