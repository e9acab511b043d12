package com.taltalix.acq.apprev;

import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.statusbar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.event.ChangeListener;

/**
 * UI for Accept Amounts
 */
public class AcceptRejectCard extends com.taltalix.iiipanel implements ChangeListener
{
	public final static String ACTN_PRINT = "&Print";
	public final static String ACTN_CLOSE = "&Close";

	// tab ids
	private static final String ACCEPT_REJECT_TAB = "Process";
	private static final String EXTENDED_VIEW_TAB = "ExtendedView";

	static com.taltalix.milstring m_String = com.taltalix.milstring.getInstance();

	// reject/accept amounts tabs & panel
	private AcceptRejectPanel m_ARTab;
	private ExtendedViewTab m_XVTab;

	// id of the current tab, to know which tab is being left on a tab change
	private String m_CurrentTab;

	public com.taltalix.iiitabpane m_TabPane;
	private iiiaction m_PrintAction;
	private iiiaction m_CloseAction;

	private JLabel m_InvoiceLabel = new JLabel();

	/**
	 * Builds the card with the process and extended view tabs.
	 */
	public AcceptRejectCard()
	{
		m_ARTab = new AcceptRejectPanel();
		m_XVTab = new ExtendedViewTab();

		// invoice label uses the panel's colors inverted
		m_InvoiceLabel.setOpaque(true);
		// Foreground and background are swapped so the invoice line stands out from the panel.
		m_InvoiceLabel.setBackground(this.getForeground());
		m_InvoiceLabel.setForeground(this.getBackground());

		// selection tabs
		m_TabPane = new com.taltalix.iiitabpane();
		m_TabPane.addTab(ACCEPT_REJECT_TAB, ACCEPT_REJECT_TAB, null, m_ARTab);
		m_TabPane.addTab(EXTENDED_VIEW_TAB, "Extended View", null, m_XVTab);

		this.setLayout(new BorderLayout());
		this.add(m_TabPane, BorderLayout.CENTER);
		this.add(m_InvoiceLabel, BorderLayout.NORTH);

		// build the tab panels
		m_ARTab.pack();
		m_XVTab.pack();

		m_TabPane.addChangeListener(this);

	}

	/**
	 * Get a reference to the Accept Reject panel so that outside presenter can call
	 * on it to setup the model.
	 */
	public AcceptRejectPanel getAcceptRejectPanel()
	{
		return m_ARTab;
	}

	public boolean setInvoice(InvoicesAwaiting.InvoiceID invoice, String payfile)
	{
		// The process tab is selected before the new invoice is loaded. The default-tab option
		// below may then switch to the extended view.
		m_TabPane.setSelectedIndex(ACCEPT_REJECT_TAB);
		boolean rtn = m_ARTab.setInvoice(invoice, payfile);
		m_InvoiceLabel.setText("<html><font size=5>" + m_String.getString("Invoice # ")
				+ m_ARTab.getModel().getInvoiceNumber() + "  " + m_ARTab.getModel().getLineItems() + " "
				+ m_String.getString("items") + "</font></html>");
		// select the initial tab from the options; the extended view tab gets the recnums
		com.taltalix.loginOptions opts = com.taltalix.optionscache.getInstance();
		// An unset option falls back to "process". Any value other than "extended" keeps the
		// process tab.
		String value = opts.getValue(com.taltalix.OptionKey.ACCEPTREJECT_DEFAULT_TAB, "process");
		if (value.equals("extended"))
		{
			m_TabPane.setSelectedIndex(EXTENDED_VIEW_TAB);
			// This runs after m_ARTab.setInvoice, so the extended view gets the approval entries
			// of the invoice just loaded.
			m_XVTab.updateRecnumList(m_ARTab.getModel().getApprovalEntries());
			m_XVTab.pack();
		} else
		{
			m_TabPane.setSelectedIndex(ACCEPT_REJECT_TAB);
		}
		return rtn;
	}

	/**
	 * Sets up the Tools menu with the print and close actions.
	 */
	public void setupActions()
	{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		actionMgr.createMenu("&Tools");
		// print action
		if (m_PrintAction == null)
		{
			m_PrintAction = new iiiaction(ACTN_PRINT, "&Print", "&Print", "Print", "print.png")
			{
				public void actionPerformed(ActionEvent event)
				{
					doPrint();
				}
			};
		}

		actionMgr.add("&Tools", m_PrintAction, true);

		if (m_CloseAction == null)
		{
			m_CloseAction = new iiiaction(ACTN_CLOSE, "&Close", "&Close", "Close", "close_file.png")
			{
				public void actionPerformed(ActionEvent event)
				{
					doQuit(false);
				}
			};
		}

		actionMgr.add("&Tools", m_CloseAction, true);
	}

	/**
	 * Removes the Tools menu and its actions.
	 */
	public void removeActions()
	{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		actionMgr.removeMenu("&Tools");
		// The Tools menu is removed first, then each action by the id it was created with.
		actionMgr.remove(ACTN_CLOSE);
		actionMgr.remove(ACTN_PRINT);
	}

	/**
	 * User selected a different tab prompt user to save current changes before
	 * moving to the next tab
	 *
	 * @param e the change event
	 */
	public void stateChanged(javax.swing.event.ChangeEvent e)
	{
		// save changes in the process tab whenever changing away from it
		if (ACCEPT_REJECT_TAB.equals(m_CurrentTab))
		{
			( m_ARTab).doSave();
		}
		if (EXTENDED_VIEW_TAB.equals(m_CurrentTab))
		{
		}

		// clear the message and results trays of the status bar
		statusbar.getStatusBar(this).setMessageTray(null);
		// Both trays are cleared on every tab change, so messages from the tab being left do not
		// carry over.
		statusbar.getStatusBar(this).setResultsTray(null);

		// m_CurrentTab is null until the first tab change, so on that first change neither save
		// branch above runs. From here on it names the tab just entered.
		m_CurrentTab = m_TabPane.getSelectedId();
		if (m_CurrentTab.equals(ACCEPT_REJECT_TAB))
		{
			m_ARTab.getModel().fireActionEvent("DATA_CHANGED");
		} else if (EXTENDED_VIEW_TAB.equals(m_CurrentTab))
		{
			m_XVTab.updateRecnumList(m_ARTab.getModel().getApprovalEntries());
			m_XVTab.pack();
		}
		// The Tools menu and its actions are added again after each change. The existing action
		// objects are reused.
		this.setupActions();
	}

	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	protected void fireActionEvent(String sAction)
	{
		ActionEvent actionEvent = null;
		actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			// The listener list holds pairs of class and listener, so the loop steps by two from
			// the end. The most recently added listener is notified first.
			if (listeners[i] == ActionListener.class)
			{
				( (ActionListener) listeners[i + 1] ).actionPerformed(actionEvent);
			}
		}
	}

	/**
	 * Delegate to the appropriate tab panes, either the zero or one.
	 */
	private void doPrint()
	{
		statusbar.getStatusBar(this).setMessageTray(null);
		// The selected tab is read from the pane here rather than trusting m_CurrentTab. This also
		// brings m_CurrentTab up to date.
		m_CurrentTab = m_TabPane.getSelectedId();
		if (m_CurrentTab.equals(ACCEPT_REJECT_TAB))
		{
			( m_ARTab).doPrint();
		} else if ( (EXTENDED_VIEW_TAB).equals(m_CurrentTab))
		{
			( m_XVTab).doPrint();
		}
	}

	/**
	 * Quits the accept/reject panel and, unless only the tab changes, notifies
	 * the listeners.
	 * @param bChangeTab true if only the tab is changing
	 */
	protected void doQuit(boolean bChangeTab)
	{

		( m_ARTab).doQuit();

		// The panel's doQuit always runs. QUIT goes to the listeners only when the card is
		// closing, not when only the tab changes.
		if (!bChangeTab)
			fireActionEvent("QUIT");

	}

}
