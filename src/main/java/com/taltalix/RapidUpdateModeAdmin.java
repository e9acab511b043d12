/*
 * Admin Rapid Update mode, under its own option key and panel name. Its loader builds a
 * milrapidupdatepanel, starts it and applies the user's authorization. Quitting frees the panel's
 * record, and the special operation sets single or multiple order mode from a login option.
 */
package com.taltalix;

public class RapidUpdateModeAdmin extends RapidUpdateMode {
	private milrapidupdatepanel m_RapidUpdatePanel;
	private SwingWorker m_RapidUpdateLoader;
	static final public String PANEL = "rapidupdate panel admin";

	public RapidUpdateModeAdmin() {
		super(OptionKey.RAPIDUP_MODE_ADMIN, "&Rapid Update", "&Rapid Update", "Rapid Update Functions");
	}

	public Object buildPanel() {
		m_RapidUpdatePanel = new milrapidupdatepanel(1);
		m_RapidUpdatePanel.startPanel();
		m_RapidUpdatePanel.setAuthorization();
		return m_RapidUpdatePanel;
	}

	public void createLoader() {
		// The loader's construct builds the panel; getLoader returns null until createLoader has
		// been called.
		m_RapidUpdateLoader = new SwingWorker() {
			public Object construct() {
				return buildPanel();
			}
		};
	}

	public milrapidupdatepanel getPanel() {
		return m_RapidUpdatePanel;
	}

	public void setPanel(Object panel) {
		m_RapidUpdatePanel = (milrapidupdatepanel)panel;
	}

	public SwingWorker getLoader() {
		return m_RapidUpdateLoader;
	}

	public String getPanelName() {
		return PANEL;
	}

	public boolean isAvailable() {
		return true;
	}

	public boolean doQuit() {
		// Nothing is freed when the panel was never built.
		if (m_RapidUpdatePanel != null) {
			m_RapidUpdatePanel.freeTheRecord();
		}
		return true;
	}

	public boolean hasSpecialOperation() {
		return true;
	}

	/**
	 * Uses the built panel, so buildPanel must have run first.
	 */
	public void performSpecialOperation() {
		loginOptions options = optionscache.getInstance();
		boolean bSingleOrder = options.getBooleanValue(OptionKey.UPDATE_SINGLE_ORDER);
		// mode 0: single order, mode 1: multiple orders
		if(bSingleOrder)
			m_RapidUpdatePanel.setMode(0);
		else
			m_RapidUpdatePanel.setMode(1);
	}
}
