/*
 * Runs a circulation mode for searching bibliographic records by title in order to place holds.
 * One shared instance, rebound to whichever main panel requests it, lazily builds a range panel
 * limited to bib and item records. enter installs that panel's actions, shows it as the
 * "bib_panel" card and switches the protocol to place-hold mode between two cursor events. exit
 * first asks the panel to quit and keeps the mode active if it refuses. Panel access is
 * synchronized on the instance.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import com.taltalix.security.authfunc;

import java.util.HashSet;

public class titleholdsmode extends circmode
{
	private static titleholdsmode m_Instance;
	private boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();
        private ILSRangePanel m_BibPanel;
        private HashSet m_AuthList;
	
	/**
	 * Creates the instance on the first call; a later call with a different panel retargets it, so
	 * the mode works on the latest caller's main panel.
	 */
	public static titleholdsmode getInstance(milcircpanel mainPanel)
	{
		if (m_Instance == null)
		{
			m_Instance = new titleholdsmode();
		}
		if (m_Instance.m_MainPanel != mainPanel)
		{
			m_Instance.m_MainPanel = mainPanel;
		}
		return m_Instance;
	}
	
	public String getDisplayName()
	{
		return m_String.getString((m_bIsDCB ? "Search / Requests by Title" : "Search / Holds by Title"));
	}

        public HashSet getPermissionsList()
        {
            // Built once on first call and then reused; it holds a single function entry.
            if (m_AuthList == null)
            {
                m_AuthList = new HashSet(1);
                m_AuthList.add(authfunc.getFunction(101));
            }
            return m_AuthList;
        }

	public boolean enter()
	{
		// When the superclass refuses, no actions, card or protocol changes are made.
		if (!super.enter())
		{
			return false;
		}

		iiiactionmanager actionMgr 
		    = iiiactionmanager.getManager(m_MainPanel);
		iiipanel panel = getPanel();		
		panel.setupActions(actionMgr);

		m_MainPanel.getModeLabel().setText(getDisplayName());

		m_MainPanel.cursorEvent
		    (new cursorevent(m_MainPanel, 1));

                m_MainPanel.addCard(panel, "bib_panel");
                m_MainPanel.showCard("bib_panel");

		m_MainPanel.m_Protocol.setPlaceHoldMode();

		m_MainPanel.cursorEvent
		    (new cursorevent(m_MainPanel, 2));

                panel.requestFocus();
		return true;
	}

	public void clear()
	{
	}

	public void refresh()
	{
		
	}

	public boolean exit()
	{
            synchronized(this)
            {
                // Returns false with no cleanup when no panel was ever built or the panel declines
                // to quit.
                if (m_BibPanel == null || !m_BibPanel.quit()) return false;

                m_BibPanel.clearSearchText();

                iiiactionmanager actionMgr
                            = iiiactionmanager.getManager(m_MainPanel);
                m_BibPanel.removeActions(actionMgr);
            }
            // super.exit is reached only after the panel has agreed to quit and been cleared.
            m_MainPanel.setTitle3("");
            return super.exit();
	}

	public iiipanel getPanel()
	{
            synchronized(this)
            {
                // The record-type setup runs once; later calls reuse the configured panel.
                if (m_BibPanel == null) {
                    m_BibPanel = new ILSRangePanel();
                    m_BibPanel.setFilter(milrangepanel.Filter.NONE);
                    m_BibPanel.getILSModel().setPrimaryLinkType(RecordType.HOLD);
                    m_BibPanel.getILSModel().enableCanCreateBib(false);
                    // Allow new item when creating a hold. Suppress all others.
                    m_BibPanel.getILSModel().setAllowCreateRectype(new RecordType[] {RecordType.ORDER, RecordType.CHECKIN, RecordType.COURSE}, false);
                    m_BibPanel.getILSModel().setAllowCreateRectype(RecordType.ITEM, true);
                    m_BibPanel.getILSModel().enableCanCreateAuthority(false);
                    m_BibPanel.getILSModel().enableAutoFire(false);
                    m_BibPanel.setRectypes(new RecordType[]{RecordType.BIB, RecordType.ITEM});
                }
                // Options are re-read on every call, so a changed ALLOW_BIB_HOLD_NO_ITEMS takes
                // effect at the next enter. When that option is false, linkRequired is true.
                milmanageropt optFile =
                    (milmanageropt)optionscache.getInstance(0);
                boolean linkRequired =
                    !optFile.getBooleanValue(OptionKey.ALLOW_BIB_HOLD_NO_ITEMS);
                m_BibPanel.getILSModel().setNoItemLinkNoLoad(linkRequired);
                m_BibPanel.getILSModel().setNoOrderLinkNoLoad(linkRequired);
                // Start and authorization run on every call, not just the first.
                m_BibPanel.startPanel();
                m_BibPanel.setSuppressAuthority(true);
                m_BibPanel.setAuthorization();
                return m_BibPanel;
            }
	}

	public void requestFocus()
	{
            synchronized(this)
            {
                if (m_BibPanel != null)
                {
                    m_BibPanel.requestFocus();
                }
            }
	}
}
