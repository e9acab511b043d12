/*
 * Top-level collection-agency screen that puts the setting panel in the north and the report panel
 * in the center. It relays events so that a setting chosen in the setting panel reaches the report
 * panel. The m_isShowing flag gates all event handling, and m_isSettingChanged remembers a
 * genrecpanel selection change until event 101 arrives and reloads the setting. setupActions
 * registers this panel as a listener and adds a Print action that starts disabled, and
 * removeActions undoes both; enablePrint turns printing on or off afterwards.
 */
package com.taltalix.circ.collectagency;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.genrecpanel;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

public class CollectagencyMainPanel extends iiipanel implements iiieventlistener
{
    private static final long serialVersionUID = 1L;
    public static final int SETTING_CHANGED_EVENT      = 0;

	private CollectagencySettingPanel m_SettingPanel = null;
	private CollectagencyReportPanel m_ReportPanel = null;
	private iiiaction m_PrintAction = null;
	private boolean m_isSettingChanged = false;
	private boolean m_bPacked = false;
	private boolean m_isShowing = false;

	public CollectagencyMainPanel()
	{
		super(new BorderLayout());
		m_SettingPanel = new CollectagencySettingPanel();
		m_ReportPanel = new CollectagencyReportPanel(this);
	}

	public String getName()
	{
	    return "collectagencymainpanel";
	}
	
	public void pack()
	{
		// Packing runs at most once, even if pack is called again.
		if (m_bPacked)
			return;

		m_bPacked = true;	//make sure we don't pack the subpanels more than we have to
		// Both subpanels are started before they are added to the layout.
		m_SettingPanel.startPanel();
		m_ReportPanel.startPanel();

	    this.add(m_ReportPanel, BorderLayout.CENTER);
	    this.add(m_SettingPanel, BorderLayout.NORTH);
	}

	public void setupActions( iiiactionmanager actionMgr )
	{
        m_isShowing = true;
        // The listeners are added on every call, so each setupActions must be matched by a
        // removeActions.
        m_SettingPanel.addIIIEventListener(this);
        genrecpanel.addIiiEventListener(this);
        
		// The Print action is built once and reused on later setupActions calls.
		if (m_PrintAction == null)
		{
			m_PrintAction = new iiiaction("PrintTable", "&Print", "Print", "Print", "print.png")
			{
                private static final long serialVersionUID = 1L;

                public void actionPerformed( ActionEvent ev )
				{
					printTable();
				}
			};
		}

		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);

		// not enabled until the user does a report
		m_PrintAction.setEnabled(false);

		super.setupActions(actionMgr);
	}

	public void removeActions( iiiactionmanager actionMgr )
	{
        m_isShowing = false;
        m_SettingPanel.removeIIIEventListener(this);
        genrecpanel.removeIiiEventListener(this);
        // Removes the action by the name given when it was constructed, "PrintTable"; the two
        // strings must stay equal.
        actionMgr.remove("PrintTable");
		super.removeActions(actionMgr);
	}

	private void printTable()
	{
		m_ReportPanel.printTable();
	}

    public void initPanel()
    {
        // The showing flag must be set before requestFocus, because requestFocus does nothing
        // while it is false.
        m_isShowing = true;
        m_ReportPanel.initPanel();
        m_SettingPanel.initPanel();
        requestFocus();
        setSettingChanged(false);
    }

    public void clear()
    {
        // Clearing marks the panel hidden, so events that arrive afterwards are ignored until it
        // is shown again.
        m_isShowing = false;
        m_ReportPanel.clear();
        m_SettingPanel.clear();
        setSettingChanged(false);
    }

    public void processiiievent(iiievent e)
    {
        // Events are ignored while the panel is not showing.
        if (!m_isShowing)
            return;

        // Events from genrecpanel are handled only by the ID switch below and never reach the
        // setting-event switch.
        if (e.getSource() instanceof genrecpanel)
        {
            // listen to these events from genrecpanel
            switch (e.getId())
            {
                case 100:
                    // selection has changed
                    setSettingChanged(true);
                    break;

                case 101:
                    // we could get hidden, without having had a search done
                    // so redo it now if needed
                    if (isSettingChanged())
                    {
                        // reload the setting
                        reloadSetting();
                        // The flag is reset so the setting is reloaded only once per change.
                        setSettingChanged(false);
                    }

                    break;

                default:
                    break;
            }

            return;
        }

        switch (e.getId())
        {
            case SETTING_CHANGED_EVENT:
            {
                // A SETTING_CHANGED_EVENT must carry a ColagencyRecord as its data, otherwise this
                // cast throws.
                ColagencyRecord setting = (ColagencyRecord)e.getData();
                m_ReportPanel.setReportSetting(setting);
            }
            break;

            default:
                break;
        }
    }
    private boolean isSettingChanged()
    {
        return m_isSettingChanged;
    }

    private void setSettingChanged(boolean changed)
    {
        m_isSettingChanged = changed;
    }

    public void requestFocus()
    {
        // Focus goes to the setting panel only while the screen is showing.
        if (m_SettingPanel != null && m_isShowing)
            m_SettingPanel.requestFocus();
    }

    public void reloadSetting()
    {
        m_SettingPanel.reloadSetting();
    }

    public void enablePrint(boolean bEnable)
    {
        if (m_PrintAction != null)
            m_PrintAction.setEnabled(bEnable);
    }
}
