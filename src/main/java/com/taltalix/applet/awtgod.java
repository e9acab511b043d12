/*
 * Holds state shared by all applets in static fields, reached through the one static instance that
 * awtapplet creates. The constructor sets the defaults.
 */
package com.taltalix.applet;

import java.awt.Component;

class awtgod {
    static Component m_ActiveComponent;
    static awtapplet m_InputApp;
    static boolean m_bGodOn;
    static int m_nGodInit = 0;

	static boolean m_bMessagesSent;
	static int m_nEventCount;
	static int m_nMilPort;
	static int m_nDataPort;
	static int m_nRecPort;
	static int m_nXPort;
	static int m_nPacserverPort;

	static String m_sText = "";
	static String m_sTypedText;
	static String m_sShownText;
	static String m_sKURetVal;
	static String m_sGodOnVal;
	static String m_sDbgEventCount;

    final int GOD_INITIALIZED = 42;

    public awtgod() {
		// initializes only the first time.
        if(m_nGodInit != GOD_INITIALIZED) {
			m_sText = "New god Object";
			m_ActiveComponent = null;
	        m_InputApp = null;
			m_bGodOn = true;
    	    m_bMessagesSent = false;
			m_nGodInit = GOD_INITIALIZED;
			m_sTypedText = "";
			m_sShownText = "";

			m_nMilPort = 2000;
			m_nDataPort = 4600;
			m_nRecPort = 4660;
			m_nXPort = 4650;
			m_nPacserverPort = 4999;
		}
    }
}
