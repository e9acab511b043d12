/*
 * The mode's panel is built lazily. createLoader wraps buildPanel in a SwingWorker, and the caller
 * starts it with getLoader().start() and collects the panel with getLoader().get().
 * getFrameRequired returns true, and buildPanel passes m_Frame to the JLoadPanel, so setFrame has
 * to be called before the loader runs.
 */
package com.taltalix;

import com.taltalix.jload.JLoadPanel;
import com.taltalix.jload.JLoadType;

import javax.swing.JPanel;

/** WebMasterModeAdmin is the admin Web Master mode. It builds a JLoadPanel
	of type JLoadType.WEB_MASTER for the frame it is given and supplies the
	loader that constructs that panel.
  @see DataExchangeModeAdmin
*/
public class WebMasterModeAdmin extends milmainpanel.NavModeImpl {

	private static final String NAME = "Web Master";
	public final static String PANEL = "web master panel admin";
	private JLoadPanel m_JLoadPanel;
	private SwingWorker m_JLoadLoader;
	private JPanel m_Frame;

	public WebMasterModeAdmin() {
		super(OptionKey.WEB_MASTER_MODE_ADMIN, "Web Ma&ster", "Web Ma&ster", "Web Master");
	}

	/**
	 * Runs inside the worker's construct(), so it runs on the worker thread. It also stores the
	 * panel, so getPanel returns null until it has run.
	 */
	public Object buildPanel() {
		m_JLoadPanel = new JLoadPanel(JLoadType.WEB_MASTER, m_Frame);
		m_JLoadPanel.startPanel();
		m_JLoadPanel.setAuthorization();
		return (m_JLoadPanel);
	}

	public void createLoader() {
		m_JLoadLoader = new SwingWorker(){
			public Object construct(){
				return (WebMasterModeAdmin.this.buildPanel());
			}
		};
	}

	public String getName() {return NAME;}

	public JLoadPanel getPanel() {return m_JLoadPanel;}

	public void setPanel(Object panel) {m_JLoadPanel = (JLoadPanel)panel;}

	public SwingWorker getLoader() {return m_JLoadLoader;}

	public String getPanelName() {return PANEL;}

	public boolean getFrameRequired() {return true;}

	public void setFrame(JPanel frame) {m_Frame = frame;}

	public boolean isAvailable() {return true;}

	/**
	 * Removes the panel's actions only if the panel was built, and always allows the mode to quit.
	 */
	public boolean doQuit() {
		if (m_JLoadPanel != null) {
			m_JLoadPanel.removeActions();
		}
		return true;
	}

	public String toString() {
		// Shows the name translated through milstring, while getName returns the raw NAME.
		return milstring.getInstance().getString(NAME);
	}
}
