/*
 * Navigation mode for the Globally Purge Charges panel: createLoader wraps buildPanel in a
 * SwingWorker whose construct step creates the panel, starts it and applies its authorization, and
 * the mode hands back the worker and panel through getLoader and getPanel. Entering requires
 * authorization with the single function authfunc returns for 57, and quitting clears the panel
 * when one exists.
 */
package com.taltalix.circ.glopurfin;

import com.taltalix.OptionKey;
import com.taltalix.SwingWorker;
import com.taltalix.milmainpanel;
import com.taltalix.milstring;
import com.taltalix.security.authfunc;

import java.util.HashSet;

/** 
 * The Globally Purge Charges Navigation Mode.
 */
public class GloballyPurgeFinesMode extends milmainpanel.NavModeImpl{
	private GloballyPurgeFinesPanel m_ModePanel;
	private static final String NAME = "Globally Purge Charges";
	public static final String PANEL = "globally purge charges panel";
	private SwingWorker m_GloPurFinLoader;
	private HashSet<authfunc> m_AuthList;
	
	public GloballyPurgeFinesMode() {
		super(OptionKey.CIRC_GLOBALLY_PURGE_FINES_MODE,
				"Globally Purg&e Charges", "GLOBALLYPURGEFINES", "GLOBALLY PURGE FINES MODE");
	}
	
	public Object buildPanel() {
		m_ModePanel = new GloballyPurgeFinesPanel();
		m_ModePanel.startPanel();
	
		m_ModePanel.setAuthorization();

		return m_ModePanel; 
	}

	/**
	 * Only creates the worker; buildPanel runs when the worker constructs, so getLoader returns
	 * null until createLoader has been called.
	 */
	public void createLoader() {
		m_GloPurFinLoader = new SwingWorker() {
			public Object construct() {
				return buildPanel();
			}
		};
	} 

	public SwingWorker getLoader() {
		return m_GloPurFinLoader;
	}

	public String getName() {
		return NAME;
	}
	
	public String getPanelName() {
		return PANEL;
	}

	public void setPanel(Object panel) { m_ModePanel = (GloballyPurgeFinesPanel) panel; }

	public GloballyPurgeFinesPanel getPanel() { return m_ModePanel; }
	
	public boolean isAvailable() { return true; }

	public String toString() {
		return milstring.getInstance().getString(NAME);
	}
	
	/**
	 * @return A list of one element containing the function required to enter this mode.
	 */
	public HashSet<authfunc> getPermissionsListToEnter() {
		// Built on first call; later calls return the same set.
		if (m_AuthList == null) {
			m_AuthList = new HashSet<authfunc>(1);
			m_AuthList.add(authfunc.getFunction(57));
		}
		return m_AuthList;
	}
	
	public boolean authorizationRequiredToEnter() {
		return true;
	}
	 
	/**
	 * Always allows quitting; the null check covers quitting before any panel was built.
	 */
	public boolean doQuit() {
		if( m_ModePanel != null )
			m_ModePanel.clear();

		return true;
	}
}
