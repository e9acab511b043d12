/*
 * Shows the page-request table inside a panel and wires three tool actions (view details, refresh,
 * print paging slip) and a one-entry popup menu to it. The constructor starts the table panel,
 * builds the popup, registers the popup's UI listener with UIManager and watches table selection.
 * setupActions creates the actions, so it has to run before initTablePanel and before any
 * selection event: initTablePanel hands m_RefreshActn to the timer, and the selection listener
 * dereferences m_ViewActn. quit undoes the constructor's registrations.
 */
package com.taltalix.nr.page;

import com.taltalix.NamedAction;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipopupmenu;
import com.taltalix.nr.NRAbstractPanel;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.statusbar;
import com.taltalix.uipropertychangelistener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NRPageRequestsModePanel extends NRAbstractPanel implements popuplistener {
	/**
	 * Not final because they are built in setupActions rather than the constructor, so they stay
	 * null until that call.
	 */
	private				transient	NamedAction					m_PrintActn, m_RefreshActn, m_ViewActn;
	private final		transient	iiipopupmenu				m_PopupMenu;
	private final		transient	uipropertychangelistener	m_UIListener;
	private final		transient	NRPageRequestsPanel			m_TablePanel	= new NRPageRequestsPanel();
	/**
	 * Id given to the single popup item and matched again in popupAction.
	 */
	private	static		final		int		ENTRY_DETAILS	= 0;
	private static		final		String	REQUEST_DETAILS	= computil.m_String.getString("Request Details");

	public	NRPageRequestsModePanel() {
		m_TablePanel.startPanel();
		m_PopupMenu	= new iiipopupmenu();
		m_PopupMenu.addMenuItem(new iiimenuitem(REQUEST_DETAILS, ENTRY_DETAILS));
		m_PopupMenu.addPopupListener(this);
		m_UIListener = new uipropertychangelistener(m_PopupMenu);
		// Registered here and again in setupActions, which removes it first; quit removes it for
		// good.
		UIManager.addPropertyChangeListener(m_UIListener);
		m_TablePanel.addListSelectionListener(new ListSelectionListener() {
			@Override public void valueChanged(ListSelectionEvent e) {
				// Events fired while the selection is still being dragged are skipped, so the work
				// runs once per finished selection.
				if (!e.getValueIsAdjusting()) {
					// Re-lay out the panel and enable viewing only while rows are selected.
					invalidate();
					validate();
					repaint();
					final int nRows = getTablePanel().getTable().getSelectedRowCount();
					// getViewActn is null until setupActions has run, so a selection change before
					// then would fail here.
					getViewActn().setEnabled(nRows > 0);
				}
			}
		});
	}
	protected			NRPageRequestsPanel	getTablePanel() {
		return m_TablePanel;
	}
	protected	NamedAction			getViewActn() {
		return m_ViewActn;
	}

	// ----------------- NRAbstractPanel methods -----------------------
	@Override	public void		initTablePanel() {
		// Splits the status bar into three trays weighted 25%, 50% and 25%, which sum to 1.0.
		statusbar.getStatusBar(this).setTrayWeight(new double[] {0.25, 0.50, 0.25});
		m_TablePanel.refreshTable(true);
		// The refresh action becomes the timer's action, so this needs setupActions to have run or
		// the timer gets null.
		m_TablePanel.initTimer(m_RefreshActn);
	}

	@Override	public void		pack() {
		setLayout(new BorderLayout());
		add(m_TablePanel, BorderLayout.CENTER);
		m_TablePanel.requestFocus();
	}

	// ---------------- popuplistener methods ---------------------------
	@Override	public void	popupAction(popupevent e) {
		// Events from any other popup menu are ignored.
		if (e.getSource() == m_PopupMenu) {
			if (e.getID() == ENTRY_DETAILS) {
				m_TablePanel.showEntryDetails();
			}
		}
	}

	@Override	public boolean	quit() {
		m_TablePanel.quit();
		m_TablePanel.removePopupMenu(m_PopupMenu);
		UIManager.removePropertyChangeListener(m_UIListener);
		// Always reports that quitting may go ahead once the table panel is stopped and the popup
		// and UI listener are detached.
		return true;
	}
	@Override	public void		removeActions(iiiactionmanager actionMgr) {
		actionMgr.remove(m_ViewActn);
		actionMgr.remove(m_RefreshActn);
		actionMgr.remove(m_PrintActn);
	}
	@Override	public void		setupActions(iiiactionmanager actionMgr) {
		m_ViewActn = new iiiaction("NRViewRequestDetails", "&View Request Details", "View",
										 "View Request Details", "view_record.png") {
			@Override	public void	actionPerformed(ActionEvent e) {
				getTablePanel().showEntryDetails();
			}
		};
		actionMgr.add("&Tools", m_ViewActn, true);
		// Starts disabled; the selection listener enables it only once at least one row is
		// selected.
		m_ViewActn.setEnabled(false);

		m_RefreshActn = new iiiaction("NRRefresh", "&Refresh", "Refresh", "Refresh", "refresh.png") {
			@Override public void	actionPerformed(ActionEvent e) {
				final List<NRPageRequestsPanel.RowInfo> selections = getTablePanel().getSelectedRows(false);	// this MUST come before the table gets re-loaded!
				getTablePanel().refreshTable(true);
				getTablePanel().restoreTableAfterRefresh(selections);
				// A refresh fired by a javax.swing.Timer leaves the timer alone, while a menu or
				// toolbar refresh calls initTimer again with this action.
				if (!(e.getSource() instanceof Timer)) {
					getTablePanel().initTimer(this);
				}
			}
		};
		actionMgr.add("&Tools", m_RefreshActn, true);
		m_PrintActn = new iiiaction("NRPrint", "&Print Paging Slip", "Print", "Print Paging Slip", "print.png") {
			@Override public void actionPerformed(ActionEvent e) {
				// Uses the print-template output when templates are configured for paging slips,
				// otherwise falls back to doPrint(true).
				if (PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ARTICLE_REACH_PAGING_SLIP)) {
					getTablePanel().doSpiffyPrint(OutputType.ARTICLE_REACH_PAGING_SLIP);
				}
				else {
					getTablePanel().doPrint(true);
				}
			}
		};
		actionMgr.add("&Tools", m_PrintActn, true);
		m_TablePanel.setupPopupMenu(m_PopupMenu);
		// Removing before adding keeps exactly one registration even though the constructor
		// already added it and setupActions may be called again.
		UIManager.removePropertyChangeListener(m_UIListener);
		UIManager.addPropertyChangeListener(m_UIListener);
		statusbar.getStatusBar(this).setMessageTray(null);
	}
}
