/*
 * Shows user initials records and function assignments in two tabs, loaded and written through
 * milstdprotocol calls. refreshData opens a modal progress dialog whose LockPasswordTask retries
 * locking the "passwords" file every 3 seconds, loads the initials model, then builds the tabs
 * with doPack. Toolbar actions, popup items and double-clicks all lead to the copy, edit and
 * remove methods, which branch on the selected tab (0 is Initials, 1 is Functions). Edits pass
 * through InitialsPanel or FunctionLevelPanel and are then saved and flushed through
 * InitialsTableModel. closePanel closes the model, which unlocks the file, so every exit path
 * routes through it.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumn;

/**
 * Implements milprintable so printTable can pass the panel itself to the printer, with
 * addPrintData supplying the rows of the tab in view.
 */
public class InitialsManager extends iiipanel
	implements milprintable, ActionListener, popuplistener, PopupMenuListener, ListSelectionListener
{

	/**
	 * The RMB ids are given to the popup menu items in setRightMouseButtonSupport and matched
	 * again in popupAction.
	 */
	static public final int RMB_EDIT_OPT = 0;
	static public final int RMB_COPY_OPT = 1;
	static public final int RMB_REMOVE_OPT = 2;
	static public final String COPY_LABEL = "Copy";
	static public final String EDIT_LABEL = "Edit";
	static public final String REMOVE_LABEL = "Remove";
	static public final String OK_CMD = "ok";
	static public final String CANCEL_CMD = "cancel";

	/**
	 * One shared milstring instance translates every label, tab title and message text used here.
	 */
	static public milstring m_String = milstring.getInstance();
	/**
	 * Stays -1 until InitialsTableModel.refreshData parses "minpasslength", and returns to -1 when
	 * that parse fails; InitialsPanel receives it only when that panel is first created.
	 */
	private int nMinimumPassLength = -1;
	/**
	 * Only pack() sets this flag; the real layout is built by doPack once data has loaded.
	 */
	private boolean m_bPacked = false;
	/**
	 * Set true by a successful refreshData and cleared by closePanel.
	 */
	private boolean m_bDataLoaded = false;
	private BasicTable m_InitialsTable = null;
	private BasicTable m_FunctionTable = null;
	private InitialsTableModel m_InitialsTableModel;
	private FunctionTableModel m_FunctionTableModel;
	private FunctionLevelPanel m_FunctionLevelPanel;
	/**
	 * The popup and its three items are shared by both tables, and checkToolbarEnablement sets
	 * each item's state together with its matching toolbar action.
	 */
	private iiipopupmenu m_PopupMenu = null;
	private iiimenuitem m_EditInitials = null;
	private iiimenuitem m_CopyInitials = null;
	private iiimenuitem m_RemoveInitials = null;
	private iiiaction m_PrintAction;
	private iiiaction m_CopyAction;
	private iiiaction m_NewAction;
	private iiiaction m_EditAction;
	private iiiaction m_RemoveAction;
	private iiiaction m_CloseAction;
	/**
	 * Null until doPack runs; many methods read its selected index to choose between the Initials
	 * tab (0) and the Functions tab (1).
	 */
	private javax.swing.JTabbedPane m_TabbedPane;
	private java.awt.Frame parent;
	/**
	 * Attached to the enclosing dialog by refreshData and detached by closePanel.
	 */
	private java.awt.event.WindowListener m_WindowListener;
	private milproto m_Milproto;
	private InitialsPanel m_InitialsPanel;
	/**
	 * Caches the Number class that InitialsTableModel.getColumnClass reports for its row-number
	 * column.
	 */
	static Class numberClass;

	public InitialsManager(java.awt.Frame parent)
	{

		this.parent = parent;
		// Both models hold a reference back to this panel, so InitialsTableModel.refreshData can
		// store the minimum password length here.
		m_InitialsTableModel = new InitialsTableModel(this);
		m_InitialsTable = new BasicTable(m_InitialsTableModel);
		computil.registerEscape(m_InitialsTable);
		m_FunctionTableModel = new FunctionTableModel(this);
		m_FunctionTable = new BasicTable(m_FunctionTableModel);
		computil.registerEscape(m_FunctionTable);

		int selRow = m_InitialsTable.getSelectedRow();

		if (selRow >= 0 && selRow < m_InitialsTable.getRowCount())
		{
			m_InitialsTable.addRowSelectionInterval(selRow, selRow);
		}

		m_InitialsTable.setAutoCreateColumnsFromModel(true);
		m_InitialsTable.setCellSelectionEnabled(false);
      m_InitialsTable.setColumnSelectionAllowed(false);
      m_InitialsTable.setRowSelectionAllowed(true);
		m_InitialsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_InitialsTable.setRowHeightResizable(false);
		NumberRenderer numRenderer = new NumberRenderer();
		// Column 0 is the NUM_COL row-number column in both models, so both tables give it a
		// NumberRenderer.
		TableColumn numCol = m_InitialsTable.getColumnModel().getColumn(0);
		numCol.setCellRenderer(numRenderer);

		m_FunctionTable.setAutoCreateColumnsFromModel(true);
		m_FunctionTable.setCellSelectionEnabled(false);
      m_FunctionTable.setColumnSelectionAllowed(false);
      m_FunctionTable.setRowSelectionAllowed(true);
		m_FunctionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_FunctionTable.setRowHeightResizable(false);
		NumberRenderer numRenderer2 = new NumberRenderer();
		TableColumn numCol2 = m_FunctionTable.getColumnModel().getColumn(0);
		numCol2.setCellRenderer(numRenderer2);

		//
		// Listen for button enablement changes.
		//
		m_InitialsTable.getSelectionModel().addListSelectionListener(this);
      m_InitialsTable.getTableHeader().setReorderingAllowed(false);
		m_FunctionTable.getSelectionModel().addListSelectionListener(this);
      m_FunctionTable.getTableHeader().setReorderingAllowed(false);
		//
		// Add right mouse button popup menu
		//
		setRightMouseButtonSupport();

		//
		// Listen for window close events
		//
		m_WindowListener = new java.awt.event.WindowListener()
		{
			public void windowActivated(java.awt.event.WindowEvent e)
			{
			}

			public void windowClosed(java.awt.event.WindowEvent e)
			{
				prepareForGc();
			}

			public void windowClosing(java.awt.event.WindowEvent e)
			{
				// Closing the window goes through the same closePanel as the Close action and
				// Escape, so the model is closed and the file unlocked on this path as well.
				closePanel();
				prepareForGc();
			}

			public void windowDeactivated(java.awt.event.WindowEvent e)
			{
			}

			public void windowDeiconified(java.awt.event.WindowEvent e)
			{
			}

			public void windowIconified(java.awt.event.WindowEvent e)
			{
			}

			public void windowOpened(java.awt.event.WindowEvent e)
			{
			}
		};

		//
		// Mouse listeners.
		//
		m_InitialsTable.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				// The edit acts on the current selection; nRow only rules out a double-click on
				// empty space below the last row, where rowAtPoint gives -1.
				if (evt.getClickCount() == 2)
				{
					Point p = evt.getPoint();
					int nRow = m_InitialsTable.rowAtPoint(p);

					if (-1 != nRow)
					{
						editSelectedInitials();
					}
				}
			}
		});

		m_FunctionTable.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				if (evt.getClickCount() == 2)
				{
					Point p = evt.getPoint();
					int nRow = m_FunctionTable.rowAtPoint(p);
					// editSelectedInitials sees the Functions tab selected here and opens the
					// level dialog instead of the initials dialog.
					if (-1 != nRow) editSelectedInitials();
				}
			}
		});

		 // Register a generic escape action handler
		 EscapeAction escapeAction = new EscapeAction(this);

		 // WHEN_IN_FOCUSED_WINDOW lets Escape close the panel whichever child holds the focus.
		 InputMap inputMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		 ActionMap  actionMap = this.getActionMap();

		 inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "EscapeInitialsManagerPanel");
		 actionMap.put("EscapeInitialsManagerPanel", escapeAction);

	}

	/**
	 * Static nested action that keeps an explicit reference to the panel it closes.
	 */
	private static class EscapeAction extends javax.swing.AbstractAction
	{
	    private final InitialsManager manager;

		 private EscapeAction(InitialsManager manager)
		 {
		     this.manager = manager;
		 }

		 public void actionPerformed(java.awt.event.ActionEvent e)
		 {
			 manager.closePanel();
		 }
	}



	public void actionPerformed(ActionEvent e)
	{
	}

	/**
	 * Returns true only when the lock was obtained. Example: two failed lock attempts and a third
	 * that succeeds keep the dialog up for about 6 seconds, after which the task has already
	 * loaded the initials rows and this method attaches the window listener and rebuilds the tabs.
	 */
	public boolean refreshData()
	{
		ProgressDialog d = new ProgressDialog(parent, m_String.getString("Attempting to Lock System File"), true, true);
		final LockPasswordTask task = new LockPasswordTask();
		d.setTask(task);
		d.setIndeterminate(true);
		d.pack();
		// The width is fixed at 500 pixels and the height comes from pack.
		d.setSize(500, d.getHeight());
		d.setResizable(false);
		// Blocks until the task finishes or is interrupted, so the branch below sees the final
		// state of the task.
		d.getValue(); // Popup dialog and sit there until it finishes
		if (!task.isInterrupted())
		{
			// Needs the panel to sit inside a JDialog already, since the window listener is added
			// to that dialog.
			JDialog dialog = getTopLevelJDialog();
			dialog.addWindowListener(m_WindowListener);
			m_bDataLoaded = true;
			m_InitialsTable.clearSelection();
			m_FunctionTable.clearSelection();
			// Clearing the children first keeps a repeated refresh from stacking a second tabbed
			// pane on top of the first.
			removeAll();
			doPack();
			revalidate();
			repaint();
		}
		else
		{
			m_bDataLoaded = false;
		}
		return m_bDataLoaded;
	}

	/**
	 * Only records that pack was requested; the layout itself is built by doPack.
	 */
	public void pack()
	{
		if (!m_bPacked)
		{
			m_bPacked = true;
		}
	}

	/**
	 * Each call makes a new tabbed pane, so callers clear the panel first, as refreshData does.
	 */
	public synchronized void doPack()
	{
		setLayout(new java.awt.BorderLayout());
		m_TabbedPane = new javax.swing.JTabbedPane();
		// The listener reloads the model of whichever tab becomes selected on every tab switch.
		m_TabbedPane.addChangeListener(new InitialsTabChangeListener());
		add(m_TabbedPane, java.awt.BorderLayout.CENTER);
		// Tab order fixes the index meaning used throughout: Initials is 0 and Functions is 1.
		m_TabbedPane.addTab(m_String.getString("Initials"), null, new JScrollPane(m_InitialsTable), m_String.getString("View Initials Information"));
		m_TabbedPane.addTab(m_String.getString("Functions"), null, new JScrollPane(m_FunctionTable), m_String.getString("View Function information and associated Initials"));

	}

	/**
	 * Each action is created only on the first call and reused after that, while every call
	 * registers them again with the given manager.
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		if (m_NewAction == null)
		{
			m_NewAction = new iiiaction(
					"NewRecord",
					"&New",
					"New",
					"New",
					IconProxy.getProxy("tbnewrecord.gif"))
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{

					// New has no meaning on the Functions tab, so it does nothing there.
					if (m_TabbedPane.getSelectedIndex() == 1)
					{
						return;
					}

					// The new record starts with blank initials and name and no authorizations,
					// but copies location and account unit from the logged-in user; false makes
					// the dialog add rather than replace.
					user newUser = new user();
					newUser.setInitials("");
					newUser.setFullname("");
					newUser.clearAuthorizations();
					newUser.setPortloca(AppContext.getAppContext().getUser().getPortloca());
					newUser.setAcctunit(AppContext.getAppContext().getUser().getAcctunit());
					showInitialsEditDialog(newUser, false);
				}
			};
		}

		actionMgr.add("&Tools", m_NewAction, true);
		m_NewAction.putValue(iiiaction.ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke("ctrl N"));

		if (m_EditAction == null)
		{
			m_EditAction = new iiiaction(
					"EditRecord",
					"&Edit",
					"Edit",
					"Edit",
					IconProxy.getProxy("tbeditrecord.gif"))
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					editSelectedInitials();
				}
			};
		}

		actionMgr.add("&Tools", m_EditAction, true);
		m_EditAction.putValue(iiiaction.ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke("ctrl E"));

		if (m_RemoveAction == null)
		{
			m_RemoveAction = new iiiaction(
					"RemoveRecord",
					"&Remove",
					"Remove",
					"Remove",
					IconProxy.getProxy("tbdeleterecord.gif"))
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					removeSelectedInitials();
				}
			};
		}

		actionMgr.add("&Tools", m_RemoveAction, true);
		m_RemoveAction.putValue(iiiaction.ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke("ctrl R"));

		if (m_CopyAction == null)
		{
			m_CopyAction = new iiiaction(
					"Duplicates",
					"&Copy",
					"Copy", // brief Text
					"Copy", // long Text
					IconProxy.getProxy("tbcopylist.gif"))
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					copySelectedInitials();
				}
			};
		}

		actionMgr.add("&Tools", m_CopyAction, true);
		m_CopyAction.putValue(iiiaction.ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke("ctrl O"));

		//
		// Printing support
		//
		if (m_PrintAction == null)
		{
			m_PrintAction = new iiiaction(
					"PrintTable",
					"&Print (Standard Printer)",
					"Print",
					"Print Table (Standard Printer)",
					IconProxy.getProxy("tbprint.gif"))
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					printTable();
				}
			};
		}

		actionMgr.add("&File", m_PrintAction, true);
		m_PrintAction.putValue(iiiaction.ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke("ctrl P"));

		if (m_CloseAction == null)
		{
			m_CloseAction = new iiiaction(
					"CloseRecord",
					"&Close",
					"Close",
					"Close",
					IconProxy.getProxy("tbclosefolder.gif"))
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					closePanel();
				}
			};
		}

		actionMgr.add("&File", m_CloseAction, true);
		m_CloseAction.putValue(iiiaction.ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke("ctrl L"));

		// Enables the printer selection menu while this panel is active.
		actionMgr.enableMenu("Selec&t Printer", true);

		// Copy, Edit and Remove start disabled until a selection change or tab switch calls
		// checkToolbarEnablement.
		m_CopyAction.setEnabled(false);
		m_EditAction.setEnabled(false);
		m_RemoveAction.setEnabled(false);

		super.setupActions(actionMgr);
	}

	/**
	 * Removes actions by the same names they were created with, and only the ones that exist.
	 */
	public void removeActions(iiiactionmanager actionMgr)
	{
		if (m_PrintAction != null) actionMgr.remove("PrintTable");
		if (m_NewAction != null) actionMgr.remove("NewRecord");
		if (m_EditAction != null) actionMgr.remove("EditRecord");
		if (m_RemoveAction != null) actionMgr.remove("RemoveRecord");
		if (m_CopyAction != null) actionMgr.remove("Duplicates");
		if (m_CloseAction != null) actionMgr.remove("CloseRecord");

		super.removeActions(actionMgr);
	}

	/**
	 * Return the top level JDialog if one exists.
	 */
	private JDialog getTopLevelJDialog()
	{

		for (Container c = getParent(); c != null; c = c.getParent())
		{
			if (c instanceof JDialog)
			{
				return (JDialog) c;
			}
		}

		return null;
	}

	private class InitialsTabChangeListener implements ChangeListener
	{
		public InitialsTabChangeListener()
		{

		}

		/**
		 * Reloads from the server on every switch; the flag passed is true for the Functions tab
		 * so only Edit can become enabled there.
		 */
		public void stateChanged(ChangeEvent e)
		{
			if (m_TabbedPane.getSelectedIndex() == 0)
			{
				m_InitialsTableModel.refreshData();
				checkToolbarEnablement(false);
			}

			else
			{
				m_FunctionTableModel.refreshData();
				checkToolbarEnablement(true);
			}
		}
	}

	/**
	 * Copy the selected initials into a new entry and show the edit dialog.
	 */
	final void copySelectedInitials()
	{

		// Copy applies to initials only, so it is ignored on the Functions tab.
		if (m_TabbedPane.getSelectedIndex() == 1)
		{
			return;
		}

		int row = m_InitialsTable.getSelectedRow();
		if (row < 0)
		{
			return;
		}

		// The clone keeps all other settings of the source record, and clearing initials and name
		// forces the user to enter new ones before the record is added as new.
		user newUser = (user) m_InitialsTableModel.getEntryAt(row).clone();
		newUser.setInitials("");
		newUser.setFullname("");

      showInitialsEditDialog(newUser, false);
	}

	/**
	 * Edit selected initials.
	 */
	final void editSelectedInitials()
	{
		if (m_TabbedPane.getSelectedIndex() == 0)
		{
			int row = m_InitialsTable.getSelectedRow();

			if (row < 0)
			{
				return;
			}

			// The model's own user object is passed in edit mode, so the saved result replaces the
			// row at the current selection.
			user u = m_InitialsTableModel.getEntryAt(row);
			showInitialsEditDialog(u, true);
		}

		else
		{
			int row = m_FunctionTable.getSelectedRow();

			if (row < 0)
			{
				return;
			}

			// A function row is a Vector holding row number, function and initials text.
			Vector v = m_FunctionTableModel.getEntryAt(row);
			showLevelEditDialog(v);
		}
	}

	public void closePanel()
	{

		// The listener is removed before hiding, so a later refreshData, which adds it again, does
		// not end up with it registered twice.
		m_bDataLoaded = false;
		JDialog d = getTopLevelJDialog();
		d.removeWindowListener(m_WindowListener);
		// Writes pending changes and unlocks the "passwords" file before the dialog disappears.
		m_InitialsTableModel.close();
		d.hide();
	}

	private void setRightMouseButtonSupport()
	{
		// Item ids match the RMB constants, so popupAction can tell the three choices apart.
		m_EditInitials = new iiimenuitem(m_String.getString(EDIT_LABEL), RMB_EDIT_OPT);
		m_CopyInitials = new iiimenuitem(m_String.getString(COPY_LABEL), RMB_COPY_OPT);
		m_RemoveInitials = new iiimenuitem(m_String.getString(REMOVE_LABEL), RMB_REMOVE_OPT);
		m_PopupMenu = new iiipopupmenu();
		m_PopupMenu.addMenuItem(m_EditInitials);
		m_PopupMenu.addMenuItem(m_CopyInitials);
		m_PopupMenu.addMenuItem(m_RemoveInitials);
		m_PopupMenu.addPopupComponent(m_InitialsTable);
		m_PopupMenu.addPopupComponent(m_FunctionTable);
		m_PopupMenu.addPopupListener(this);
		m_PopupMenu.addPopupMenuListener(this);
	}

	/**
	 * Show initals edit dialog box to edit initial data.
	 */
	final void showInitialsEditDialog(user userToEdit, boolean bEditMode)
	{
		// The panel is created once and reused, so it keeps the minimum password length read at
		// the time it was first created.
		if (m_InitialsPanel == null)
		{
			m_InitialsPanel = new InitialsPanel(m_InitialsTableModel, nMinimumPassLength);
		}

		// hasSaved is read as soon as this returns, so the code relies on showDialog blocking
		// until the user closes it.
		m_InitialsPanel.showDialog(this, userToEdit, bEditMode);

		if (m_InitialsPanel.hasSaved())
		{
			// Write changes back to model if user didn't cancel
			if (bEditMode)
			{
				// The current table selection picks the row to replace, so it has to be the same
				// row that was selected when the dialog opened.
				m_InitialsTableModel.saveInitials(m_InitialsPanel.getUser(), m_InitialsTable.getSelectedRow());
			}
			else
			{
				// addInitials also sorts the list by initials, so the new record lands in its
				// sorted place.
				m_InitialsTableModel.addInitials(m_InitialsPanel.getUser());
			}
			m_InitialsTableModel.flush();
		}
	}

	private void showLevelEditDialog(Vector level_vec)
	{
		// A new FunctionLevelPanel is built on every call and dropped afterwards.
		m_FunctionLevelPanel = null;
		m_FunctionLevelPanel = new FunctionLevelPanel();
		// A true result means something was saved; both models are reloaded because level changes
		// also alter the initials records.
		if (m_FunctionLevelPanel.showDialog(this, level_vec, m_FunctionTableModel, m_InitialsTableModel.getData()))
		{
			m_InitialsTableModel.refreshData();
			m_FunctionTableModel.refreshData();
		} m_FunctionLevelPanel = null;
	}

	private boolean confirmRemove()
	{
		milmsgbox msg = new milmsgbox(milmsgbox.YESORNO_DIALOG);
		msg.addMessage(m_String.getString("Permanently remove selected initials?"));
		// A result of 0 is taken as the Yes answer of the YESORNO dialog.
		int result = ((Integer) msg.showDialog(this)).intValue();
		if (result == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Remove selected initials from record set
	 */
	final void removeSelectedInitials()
	{

		// Removal applies to initials only, so it is ignored on the Functions tab.
		if (m_TabbedPane.getSelectedIndex() == 1)
		{
			return;
		}

		int row = m_InitialsTable.getSelectedRow();
		if (row < 0)
		{
			return;
		}

		if (!confirmRemove())
		{
			return;
		}

		// Flushes only when removeInitials reports a change.
		if (m_InitialsTableModel.removeInitials(row))
		{
			m_InitialsTableModel.flush();
		}
	}

	public void prepareForGc()
	{
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// A selection event from the function table enables the level-only button set, and one
		// from the initials table enables the full set.
		checkToolbarEnablement((e.getSource() == m_FunctionTable.getSelectionModel()));
	}

	/**
	   Set the enablement of the Edit, Copy and Remove Toolbuttons
	   @param levels boolean value of whether or not we are working in the Function (vs Initials) panel
	*/
	private void checkToolbarEnablement(boolean levels)
	{
		// Actions are not set up yet
		if (m_CopyAction == null)
		{
			return;
		}

		// On the Functions tab only Edit can be enabled; Copy and Remove stay off because they
		// work on initials only.
		if (levels)
		{
			boolean bEnabled = isLevelRowValid();
			m_CopyAction.setEnabled(false);
			m_CopyInitials.setEnabled(false);
			m_EditAction.setEnabled(bEnabled);
			m_EditInitials.setEnabled(bEnabled);
			m_RemoveAction.setEnabled(false);
			m_RemoveInitials.setEnabled(false);
		} else
		{
			boolean bEnabled = isInitialsRowValid();
			m_CopyAction.setEnabled(bEnabled);
			m_CopyInitials.setEnabled(bEnabled);
			m_EditAction.setEnabled(bEnabled);
			m_EditInitials.setEnabled(bEnabled);
			m_RemoveAction.setEnabled(bEnabled);
			m_RemoveInitials.setEnabled(bEnabled);
		}
	}

	/**
	 * popuplistener action handler for edit, delete, etc.
	 */
	public void popupAction(popupevent e)
	{
		// Ids other than the three RMB values are ignored.
		switch (e.getID())
		{
		case RMB_EDIT_OPT:
			editSelectedInitials();
			break;
		case RMB_COPY_OPT:
			copySelectedInitials();
			break;
		case RMB_REMOVE_OPT:
			removeSelectedInitials();
			break;
		}
	}

	/**
	 * Verify if right mouse button pointer is on valid tab area row.
	 */
	public boolean isValidRow(Point p)
	{
		// Checks the point against whichever table belongs to the selected tab, since the popup is
		// shared by both.
		BasicTable table = (m_TabbedPane.getSelectedIndex() == 1) ? m_FunctionTable : m_InitialsTable;
		int row = table.rowAtPoint(p);
		return row > -1 && row < table.getRowCount();
	}

	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		Point p = m_PopupMenu.getPointInvokedAt();
		Component[] ca = m_PopupMenu.getComponents();
		// Every popup item is enabled or disabled together, based only on whether the point hits a
		// row in the table on the selected tab. This overrides the per-item states set by
		// checkToolbarEnablement.
		boolean bEnable = isValidRow(p);
		for (int i = 0; i < ca.length; i++)
		{
			if (ca[i] instanceof iiimenuitem)
			{
				((iiimenuitem) ca[i]).setEnabled(bEnable);
			}
		}
	}

    /**
	 * Return true if we have a valid selection in the tab
	 * @return true if a row is selected in the initials table
       * @see #isLevelRowValid
     */
	private boolean isInitialsRowValid()
	{
		// getSelectedRow gives -1 when nothing is selected.
		int nRow = m_InitialsTable.getSelectedRow();

		if (nRow == -1)
		{
			return false;
		}
		return true;
	}


    /**
	 * Return true if we have a valid selection in the tab
	 * @return true if a row is selected in the function table
        * @see #isInitialsRowValid
     */
	private boolean isLevelRowValid()
	{
		int nRow = m_FunctionTable.getSelectedRow();

		if (nRow == -1)
		{
			return false;
		}
		return true;
	}

    /**
       Print the tab which has the focus
    */
	public void printTable()
	{
		// Prints the tab that is in view, because addPrintData branches on the selected tab.
		milprinter.getStandardPrinter().print(this);
	}




    /**
	 Add our print data to the list
    */
	public void addPrintData(List prtData)
	{
		// Each block starts with a title, the current date text and a Vector of column headers,
		// followed by one Vector of cell strings per row.
		if (m_TabbedPane.getSelectedIndex() == 1)
		{
			boolean selections = false;
			// With any rows selected, only those are printed; otherwise every row is. Example:
			// with 10 rows and rows 2 and 5 selected, two row vectors are added.
			if (m_FunctionTable.getSelectedRowCount() > 0)
				selections = true;
			else
				selections = false;

			java.util.Date today = new java.util.Date();
			prtData.add(m_String.getString("Functions and Initials"));
			prtData.add(today.toString());
			// Three columns, matching FunctionTableModel's number, function and initials.
			int nbrCols = 3;
			Vector columnNames = new Vector(nbrCols);
			for (int index=0; index < nbrCols; index++)
				columnNames.add(m_FunctionTableModel.getColumnName(index));
			prtData.add(columnNames);

			int nbrRows = m_FunctionTable.getRowCount();
			for (int row=0; row < nbrRows; row++)
			{
				if ((!selections) || (m_FunctionTable.isRowSelected(row)))
				{
					Vector rowData = new Vector(nbrCols);
					for (int col=0; col < nbrCols; col++)
						rowData.add(m_FunctionTableModel.getValueAt(row, col).toString());
					prtData.add(rowData);
				}
			}
		}

		else
		{
			java.util.Date today = new java.util.Date();
			prtData.add(m_String.getString("System Initials"));
			prtData.add(today.toString());
			// MAX_COL is 6 when account units are shown and 5 otherwise; every initials row is
			// printed whatever the selection.
			int nbrCols = m_InitialsTableModel.MAX_COL;
			Vector columnNames = new Vector(nbrCols);
			for (int index=0; index < nbrCols; index++)
				columnNames.add(m_InitialsTableModel.getColumnName(index));
			prtData.add(columnNames);

			int nbrRows = m_InitialsTable.getRowCount();
			for (int row=0; row < nbrRows; row++)
			{
				Vector rowData = new Vector(nbrCols);
				for (int col=0; col < nbrCols; col++)
					rowData.add(m_InitialsTableModel.getValueAt(row, col).toString());
				prtData.add(rowData);
			}
		}
	}

	/**
	 * Runs inside ProgressDialog and reports no measurable progress (both counts return 0), which
	 * fits the indeterminate bar that refreshData sets.
	 */
	private class LockPasswordTask extends ProgressDialog.Task
	{
		String m_sLockMessage = m_String.getString("Attempting to lock the System File....");
		JLabel errorLabel;
		boolean m_bLocked;

		public LockPasswordTask()
		{
			m_bLocked = false;
			errorLabel = computil.getJLabel(m_sLockMessage);
		}

		public java.awt.Component getComponent()
		{
			return errorLabel;
		}

		public int getMaximumValue()
		{
			return 0;
		}

		public int getTotal()
		{
			return 0;
		}

		public void doTask()
		{
			// Each attempt shows the server's lock message in the dialog label, then waits 3
			// seconds before trying again, until the lock succeeds or the task is interrupted.
			while (!m_bLocked && !isInterrupted())
			{
				m_bLocked = m_InitialsTableModel.lock();
				m_sLockMessage = " " + m_InitialsTableModel.getLockMessage();

				errorLabel.setText(m_sLockMessage);
				errorLabel.setToolTipText(m_sLockMessage);

				if (!m_bLocked)
				{
					try
					{
						Thread.sleep(3000);
					}
					catch (Exception e)
					{
					}
				}
			}
			// Loads the initials rows after the loop, whether the lock was obtained or the task
			// was interrupted.
			m_InitialsTableModel.refreshData();
		} // End of doTask method
	}

	/**
	 * Rows are Vectors of line number, function text and initials text; the table is read-only,
	 * and setValueAtActualCell does nothing.
	 */
	public static class FunctionTableModel extends BasicTableModel
	{
		private List m_entries;
		private String[] m_columnNames;
		public static final int NUM_COL = 0;
		public static final int FUNCTION_COL = 1;
		public static final int INITIALS_COL = 2;
		private static final int MAX_COL = 3;
		private boolean m_bChanged;
		private final InitialsManager manager;

		public FunctionTableModel(InitialsManager manager)
		{
		    this.manager = manager;
			m_bChanged = false;
			m_entries = new ArrayList();
		}

		public int getActualRowCount()
		{
			return m_entries.size();
		}

		public int getColumnCount()
		{
			return MAX_COL;
		}

		public String getColumnName(int col)
		{
			// The column names are translated once, on first request, and cached.
			if (m_columnNames == null)
			{
				milstring ms = milstring.getInstance();
				m_columnNames = new String[MAX_COL];
				m_columnNames[NUM_COL] = ms.getString("#");
				m_columnNames[FUNCTION_COL] = ms.getString("Function");
				m_columnNames[INITIALS_COL] = ms.getString("Initials");
			}

			return m_columnNames[col];
		}

		public Object getActualValueAt(int row, int col)
		{

			Vector value = (Vector) m_entries.get(row);
			switch (col)
			{
			case NUM_COL:
				return value.get(NUM_COL);
			case FUNCTION_COL:
				return value.get(FUNCTION_COL);
			case INITIALS_COL:
				return value.get(INITIALS_COL);
			}

			// Column indexes outside the three known ones return the text "Error".
			return "Error";
		}

		public void setValueAtActualCell(Object value, int row, int col)
		{
		}

		/**
		 * Returns true whenever the server status is "ok", even if no lines came back, and fires a
		 * data change on either outcome so the table always shows the cleared or reloaded list.
		 */
		public boolean refreshData()
		{

			boolean bSuccess = false;
			m_bChanged = false;
			m_entries.clear();

			Map response = milstdprotocol.openPassPgmAndLevel();

			String status = (String) response.get("status");
			if (status != null && status.equals("ok"))
			{
				Vector passpgm = (Vector) response.get("passpgmlevel");
				if (passpgm != null && passpgm.size() > 0)
				{
					// Line numbers start at 1 in server order.
					int line_number = 1;
					for (Iterator it = passpgm.iterator(); it.hasNext(); )
					{
						String line = (String) it.next();
						Vector row = new Vector();
						row.add(new Integer(line_number++));
						// Each line is split at its first '|'. Example: "PAY|AB,CD" gives "PAY"
						// and "AB,CD"; "|AB" gives "" and "AB"; a line with no bar gives two empty
						// strings, dropping its text.
						int index = line.indexOf('|');
						if (index > 0)
						{
							row.add(line.substring(0, index));
							row.add(line.substring(index + 1));
						}
						else
						{
							row.add("");
							if (index == 0)
							{
								row.add(line.substring(index + 1));
							}
							else
							{
								row.add("");
							}
						}
						m_entries.add(row);
					}
				}

				fireTableDataChanged();
				return true;
			}
			fireTableDataChanged();
			return false;
		}

		public Vector getEntryAt(int row)
		{
			return (Vector) m_entries.get(row);
		}

		/**
		 * Returns a weight per column; any other index gets 1.
		 */
		public float getColumnWeight(int nColumn)
		{
			float fWeight = 1F;

			switch (nColumn)
			{
			case NUM_COL:
				fWeight = 0.1F;
				break;
			case FUNCTION_COL:
				fWeight = 0.3F;
				break;
			case INITIALS_COL:
				fWeight = 0.7F;
				break;
			default:
				fWeight = 1F;
				break;
			}
			return fWeight;
		}
	}

	/**
	 * The column layout depends on the application's account unit: when it is nonzero, column 4
	 * shows account units and column 5 the password date (6 columns); otherwise column 4 is the
	 * password date and ACCUNIT_COL is -1 (5 columns).
	 */
	public static class InitialsTableModel extends BasicTableModel
	{
		private List m_entries;
		private String[] m_columnNames;
		private static final int NUM_COL = 0;
		private static final int INITIALS_COL = 1;
		private static final int FULLNAME_COL = 2;
		private static final int LOCATION_COL = 3;
		private int ACCUNIT_COL; // 4
		private int PASSWORD_DATE_COL; // 5
		int MAX_COL;
		private boolean m_bChanged;
		private String m_sLockMessage;
		private Object[] acctnames;
		private final InitialsManager manager;

		public InitialsTableModel(InitialsManager manager)
		{
			this.manager = manager;
			ACCUNIT_COL = 4;
			PASSWORD_DATE_COL = -2;
			m_bChanged = false;
			m_sLockMessage = "";
			acctnames = null ;

			m_entries = new ArrayList();
			// Account unit names are fetched only when the application context has a nonzero
			// account unit; an empty or missing name list is replaced by one placeholder name, so
			// acctnames is then never empty.
			if (AppContext.getAppContext().getAcctunit() != 0)
			{
				Map map = milpayprotocol.getInstance().getAllAccountUnitsNames() ;
				List names = (List) map.get("names") ;
				if (names == null || names.size() == 0) {
					names = new Vector(1);
					names.add(m_String.getString("Unique Account Unit"));
				}
				acctnames = names.toArray();
			} // if

			if (acctnames != null)
			{
				PASSWORD_DATE_COL = 5;
				MAX_COL = 6;
			}
			else
			{
				ACCUNIT_COL = -1;
				PASSWORD_DATE_COL = 4;
				MAX_COL = 5;
			} // if

		} // Constructor

		public int getActualRowCount()
		{
			return m_entries.size();
		}

		public int getColumnCount()
		{

			return MAX_COL;
		}
		// number of columns

		public String getColumnName(int col)
		{

			if (m_columnNames == null)
			{
				milstring ms = milstring.getInstance();
				// The array has MAX_COL slots; the account unit slot is filled only when that
				// column exists.
				m_columnNames = new String[MAX_COL];
				m_columnNames[NUM_COL] = ms.getString("#");
				m_columnNames[INITIALS_COL] = ms.getString("Initials");
				m_columnNames[FULLNAME_COL] = ms.getString("Full Name");
				m_columnNames[LOCATION_COL] = ms.getString("Location");
				if (acctnames != null)
				{
					m_columnNames[ACCUNIT_COL] = ms.getString("Accounting unit");
				}
				m_columnNames[PASSWORD_DATE_COL] = ms.getString("Password Date");
			}

			return m_columnNames[col];
		}

		public Class getColumnClass(int col)
		{
			switch (col)
			{
			case NUM_COL:
				// The Number class is loaded once and cached in the static numberClass field.
				return (numberClass == null) ?
					(numberClass = InitialsManager.loadClass("java.lang.Number")): numberClass;

			default:
				return super.getColumnClass(col);
			}
		}

		public Object getActualValueAt(int row, int col)
		{

			Object value = null;
			user userentry = getEntryAt(row);

			switch (col)
			{
			case NUM_COL:
				// The number column shows row + 1 as text, so row 0 shows "1".
				value = "" + (row + 1);
				break;
			case INITIALS_COL:
				value = userentry.getInitials();
				break;
			case FULLNAME_COL:
				value = userentry.getFullname();
				break;
			case LOCATION_COL:
				PortlocaList.Entry entry = PortlocaList.getInstance().getEntry(userentry.getPortloca());
				// A location code with no PortlocaList entry shows as an empty string.
				if (entry == null)
					value = "";
				else
					value = entry.getDescription();
				break;
			default:
				// When account units are hidden ACCUNIT_COL is -1, so only the password date can
				// match in this default branch.
				if (col == ACCUNIT_COL)
				{
					StringBuffer buf = new StringBuffer();
					int acctunit = userentry.getAcctunit();
					// Example with 5 names: account unit 3 shows the third name, two spaces and
					// "3"; unit 7 shows just "  7"; unit 0 or below shows an empty string.
					if (acctunit > 0)
					{
						if (acctunit - 1 < acctnames.length)
						{
							buf.append(acctnames[acctunit - 1]);
						}
						buf.append("  ");
						buf.append(acctunit);
					} // if
					value = buf.toString();
				}
				else if (col == PASSWORD_DATE_COL)
				{
					value = datefield.format(userentry.getPasswordDate(), true);
				} // else if
				break;
			}
			return value;
		} // getValueAt

		public float getColumnWeight(int nColumn)
		{
			float fWeight = 1F;

			switch (nColumn)
			{
			case NUM_COL:
				fWeight = 0.1F;
				break;
			case INITIALS_COL:
				fWeight = 0.15F;
				break;
			case FULLNAME_COL:
				fWeight = 0.30F;
				break;
			case LOCATION_COL:
				fWeight = 0.17F;
				break;
			default:
				// account unit and password date columns move with the layout
				if (nColumn == ACCUNIT_COL)
				{
					fWeight = 0.16F;
				}
				else if (nColumn == PASSWORD_DATE_COL)
				{
					fWeight = 0.3F;
				}
				else
				{
					fWeight = 1F;
				}
				break;
			}
			return fWeight;
		}

		/**
		 * No cell can be edited in place; changes go through the edit dialogs.
		 */
		public boolean isCellEditable(int row, int col)
		{
			return false;
		}

		/**
		 * @param value, row, col
		 *   is the object to get replaced, the row, and column number in the table.
		 */
		public void setValueAtActualCell(Object value, int row, int col)
		{
			return;
		}

		public user getEntryAt(int row)
		{

			return (user) m_entries.get(row);
		}

		public boolean removeInitials(int row)
		{
			// Remove initials using proto
			Map response = milstdprotocol.removeInitials(getEntryAt(row).getInitials());
			String status = (String) response.get("status");
			if (status != null && status.equals("ok"))
			{
				m_entries.remove(row);
				m_bChanged = true;
				fireTableDataChanged();
			}

			return m_bChanged;
		}

		public boolean hasChanged()
		{

			return m_bChanged;
		}

		public void setChanged(boolean bChanged)
		{

			m_bChanged = bChanged;
		}

		public boolean refreshData()
		{
			boolean bSuccess = false;
			// Clears the list first, so a failed load leaves the table empty after the change
			// event fires.
			m_bChanged = false;
			m_entries.clear();

			Map response = milstdprotocol.openPasswords();

			String status = (String) response.get("status");
			if (status != null && status.equals("ok"))
			{
				String sMinimumPassLengthStr = (String)response.get("minpasslength");
				try
				{
					// A missing or non-numeric value throws NumberFormatException, which resets
					// the length to -1.
					manager.nMinimumPassLength = Integer.parseInt(sMinimumPassLengthStr);
				}
				catch( NumberFormatException e )
				{
					System.out.println("Minimum Intials Password Length may be allowed too small");
					manager.nMinimumPassLength = -1;
				}


				// The server returns parallel Vectors, and index i of each one describes the same
				// user.
				Vector initials = (Vector) response.get("initials");
				Vector fullnames = (Vector) response.get("fullnames");
				Vector portlocas = (Vector) response.get("portlocas");
				Vector acctunits = (Vector) response.get("acctunits");
				Vector timestamps = (Vector) response.get("timestamps"); // passworddate
				Vector authorizations = (Vector) response.get("authorizations");
				Vector funds = (Vector) response.get("funds");
				Vector locs = (Vector) response.get("locs");

				if (initials != null && !initials.isEmpty())
				{
					user tempuser = null;
					for (int i = 0; i < initials.size(); i++)
					{
						tempuser = new user();
						tempuser.setInitials((String) initials.elementAt(i));
						tempuser.setFullname((String) fullnames.elementAt(i));
						try
						{
							// A non-numeric location or account unit code becomes 0 instead of
							// failing the whole load.
							tempuser.setPortloca(Integer.parseInt((String) portlocas.elementAt(i)));
						}
						catch (NumberFormatException e)
						{
							tempuser.setPortloca(0);
						}
						try
						{
							tempuser.setAcctunit(Integer.parseInt((String) acctunits.elementAt(i)));
						}
						catch (NumberFormatException e)
						{
							tempuser.setAcctunit(0);
						}
						tempuser.setPasswordDate((String) timestamps.elementAt(i));
						tempuser.rangeToAuthorizations((String) authorizations.elementAt(i));
						// Funds and locations are optional; when present each is a comma-separated
						// string split into a Vector.
						if (funds != null)
						{
							Vector fundVector = iiitok.split((String) funds.elementAt(i), ",");
							tempuser.setPreferredFunds(fundVector);
						}
						if (locs != null)
						{
							Vector locsVector = iiitok.split((String) locs.elementAt(i), ",");
							tempuser.setPreferredLocations(locsVector);
						}
						m_entries.add(tempuser.clone());
					}
					// Success means at least one initials entry was loaded.
					bSuccess = true; // initials not null
				}
			}
			fireTableDataChanged();
			return bSuccess;
		}

		public boolean addInitials(user newUser)
		{
			// The leading true marks a new record for the server; this method always returns true.
			milstdprotocol.saveInitials(true, newUser.getInitials(), newUser.getFullname(),
					newUser.getPassword(), newUser.getPortloca(), newUser.getAcctunit(),
					collectionToString(newUser.getAuthorizations()),
					collectionToString(newUser.getPreferredFunds()),
					collectionToString(newUser.getPreferredLocations()));

			m_entries.add(newUser);
			m_bChanged = true;
			// Column 1 is INITIALS_COL, so after an add the list is kept in ascending initials
			// order.
			sortModel(1, true);
			fireTableDataChanged();
			return true;
		}

		public boolean saveInitials(user newUser, int row)
		{

			// The false flag marks an update of an existing record; the row is replaced in place
			// and the list is not re-sorted.
			milstdprotocol.saveInitials(false, newUser.getInitials(), newUser.getFullname(),
					newUser.getPassword(), newUser.getPortloca(), newUser.getAcctunit(),
					collectionToString(newUser.getAuthorizations()),
					collectionToString(newUser.getPreferredFunds()),
					collectionToString(newUser.getPreferredLocations()));

			user oldUser = (user) m_entries.get(row);

			m_entries.remove(row);
			m_entries.add(row, newUser);
			m_bChanged = true;
			fireTableDataChanged();
			return true;
		}

		public boolean findInitials(String initials)
		{

			boolean bFound = false;

			for (int index = 0; index < m_entries.size(); index++)
			{
				user entry = (user) m_entries.get(index);
				// Matching is exact and case-sensitive, via compareTo.
				if (entry.getInitials().compareTo(initials) == 0)
				{
					bFound = true;
					break;
				}
			}


			return bFound;
		}

		/**
		 * Joins items with a trailing comma. Example: a collection of "A" and "B" gives "A,B,",
		 * and a null or empty collection gives "".
		 */
		public String collectionToString(Collection collection)
		{
			String sString = "";

			if (collection != null)
			{
				Iterator iterator = collection.iterator();
				while (iterator.hasNext())
				{
					Object object = iterator.next();
					sString = sString + object.toString() + ",";
				}
			}
			return sString;

		}

		public void flush()
		{
			// After the server flush the change flag is cleared, so close reports no pending
			// changes unless more were made.
			milstdprotocol.flushInitialsChanges();
			m_bChanged = false;
		}

		public boolean lock()
		{
			boolean bLocked = false;
			StringBuffer message = new StringBuffer();

			// The server fills the buffer with a status text, which is kept for getLockMessage.
			bLocked = milstdprotocol.lockFile("passwords", message);
			m_sLockMessage = message.toString();

			return bLocked;
		}

		public String getLockMessage()
		{
			return m_sLockMessage;
		}

		public void close()
		{
			// Passes the change flag to the server, releases the "passwords" lock and empties the
			// list.
			milstdprotocol.closePasswords(m_bChanged);
			milstdprotocol.unlockFile("passwords");
			m_entries.clear();
			m_bChanged = false;
		}

		public boolean sortModel(int column, boolean ascending)
		{
			// An empty list returns false without sorting.
			if (m_entries.size() <= 0)
			{
				return false;
			}

			Comparator c = (Comparator) null;
			c = new userComparator(column);
			if (!ascending)
			{
				// Descending order wraps the comparator in ReverseComparator.
				c = new miltablemodel.ReverseComparator(c);
			}
			// Sorts the list in place without firing a table event; callers such as addInitials
			// fire it themselves.
			Collections.sort(m_entries, c);

			return true;
		}

		private class userComparator implements Comparator
		{
			public int m_SortColumn;

			public userComparator(int col)
			{
				m_SortColumn = col;
			}

			/**
			 * Compares text ignoring case. Account units are compared as strings, so 10 sorts
			 * before 9; the number column and unknown columns compare two empty strings, giving 0.
			 */
			public int compare(Object o1, Object o2)
			{
				user user1 = (user) o1;
				user user2 = (user) o2;

				String s1 = "";
				String s2 = "";

				switch (m_SortColumn)
				{
				case INITIALS_COL:
					s1 = user1.getInitials();
					s2 = user2.getInitials();
					break;

				case FULLNAME_COL:
					s1 = user1.getFullname();
					s2 = user2.getFullname();
					break;

				case LOCATION_COL:
					PortlocaList.Entry entry1 = PortlocaList.getInstance().getEntry(user1.getPortloca());
					if (entry1 != null)
						s1 = entry1.getDescription();
					PortlocaList.Entry entry2 = PortlocaList.getInstance().getEntry(user2.getPortloca());
					if (entry2 != null)
						s2 = entry2.getDescription();
					break;
				default:
					if (m_SortColumn == ACCUNIT_COL)
					{
						s1 = Integer.toString(user1.getAcctunit());
						s2 = Integer.toString(user2.getAcctunit());
					}
					else if (m_SortColumn == PASSWORD_DATE_COL)
					{
						s1 = user1.getPasswordDate();
						s2 = user2.getPasswordDate();
					}
				}

				return s1.compareToIgnoreCase(s2);
			}
		}

		/**
		 * Returns the model's own list, not a copy.
		 */
		public List getData()
		{
			return m_entries;
		}
	}

	/**
	 * Return the Class object for the given fully qualified class name.
	 *
	 * @param className the fully qualified name of the desired class.
	 * @return the Class object for the class with the specified name.
	 * @exception NoClassDefFoundError if the class cannot be found
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Turns a missing class into an unchecked error, so callers need no checked-exception
			// handling.
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

}
