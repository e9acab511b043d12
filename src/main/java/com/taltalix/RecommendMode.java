/*
 * Recommendations mode, offered only when the has_selectors option starts with 'y'. Building the
 * panel also creates the suggestion processor. The special operation checks the current user's
 * authorization, prompts once for another login if needed, and then has the processor display on
 * the mode panel. Quitting lets the processor clean up and drops it, so the next special operation
 * creates a new one.
 */
package com.taltalix;

import java.util.List;
import java.util.Vector;

public class RecommendMode extends milmainpanel.NavModeImpl {
	private iiipanel m_ModePanel;
	private final static String NAME = "Recommend";
	static final public String PANEL = "recommend mode panel";
	private SwingWorker m_AsrsLoader;
	private SuggestionProcessor m_SuggestionProcessor;

	public  RecommendMode() {
		super(OptionKey.SUGGEST_MODE, "Recommend (&2)", "Recommend", "Recommendations");
	}

	public Object buildPanel() {
		m_ModePanel = new iiipanel();
		m_ModePanel.setAuthorization();
		m_SuggestionProcessor = new SuggestionProcessor();
		return m_ModePanel;
	}

	public void createLoader() {
		m_AsrsLoader = new SwingWorker() {
			public Object construct() {
				return buildPanel();
			}
		};
	}

	public SwingWorker getLoader() {
		return m_AsrsLoader;
	}

	public String getName() {
		return NAME;
	}

	public void setPanel(Object panel) {
		m_ModePanel = (iiipanel)panel;
	}

	public iiipanel getPanel() {
			return m_ModePanel;
	}

	public String getPanelName() {
		return PANEL;
	}

	public boolean isAvailable() {
		String sHasSelectors = EOFactory.getEOString("has_selectors", "n,n");
		// The "n,n" default leaves the mode unavailable, and an empty value also gives false.
		return sHasSelectors.length() > 0 && sHasSelectors.charAt(0) == 'y';
	}

	public String toString() {
		return milstring.getInstance().getString(NAME);
	}

	public boolean hasSpecialOperation() {
		return true;
	}

	public void performSpecialOperation() {
		// Recreated here because doQuit sets the processor to null.
		if(m_SuggestionProcessor==null) {
			m_SuggestionProcessor = new SuggestionProcessor();
		}

		user currentUser = user.getCurrentUser();

		boolean bHasAuthorization = checkHasAuthorization(currentUser);
		if(!bHasAuthorization) {
			// The login prompt appears once; if it returns no user, the current user stays and is
			// checked again, and the method then returns without showing anything.
			List messages = new Vector(1);
			messages.add(milstring.getInstance().getString("Authorization required to access this function"));
			user u = user.getUser(AppContext.getAppContext().getMainPanel(), messages);
			if(u!=null) {
				user.setCurrentUser(u);
				AppContext.getAppContext().getMainPanel().setAuthorization();
				AppContext.getAppContext().getMainPanel().setActionManagerOpts();
			}
			currentUser = user.getCurrentUser();
			bHasAuthorization = checkHasAuthorization(currentUser);
		}
		if(!bHasAuthorization) {
			return;
		}
		m_SuggestionProcessor.displayPanel(m_ModePanel);
	}
	public boolean doQuit() {
		if(m_SuggestionProcessor!=null && m_ModePanel!=null) {
			m_SuggestionProcessor.quit(m_ModePanel);
			m_SuggestionProcessor = null;
		}
		return true;
	}

	/**
	 * Either of two authorization codes is enough.
	 */
	private boolean checkHasAuthorization(user currentUser) {
		if(currentUser.hasAuthorization(190)) {
			return true;
		}
		if(currentUser.hasAuthorization(16)) {
			return true;
		}
		return false;
	}
}
