package com.taltalix;
import com.taltalix.browse2.BasicBrowseTable;
import com.taltalix.browse2.BasicBrowseTableModel;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.browse2.BrowseTableModel;
import com.taltalix.browse2.CompactBrowseTableModel;
import com.taltalix.browse2.LimitsPanel;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueue;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueues;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.sierraweb.ui.SelectableItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

/**
 * Search and record browsing panel: key and list handling, recent search and
 * record menus, index tag selection and table helpers.
 */
public class browse extends iiipanel implements ActionListener, DocumentListener, KeyListener, ListSelectionListener,
		WindowListener, scriptable, ItemListener, FocusListener, recordlistener, milprintable, iiieventlistener,
		TableModelListener {
	private static Logger logger = Logger.getLogger(browse.class);
	private BrowseMode m_CurrentMode = BrowseMode.LOCAL;
	private boolean m_bCanToggleMode = true;
	private static boolean m_bAllowZ39Searches = true;
	private JButton m_Search;
	private JButton m_ExpandAll;
	private LimitsPanel m_limitPanel;
	protected BasicBrowseTable m_Table;
	private JScrollPane m_Scrollpane;
	public SierraSearchTextField m_Text;
	protected BasicBrowseTableModel m_tableModel;
	private boolean m_bPhraseLoader = false;
	private String m_sSearchString;
	private KeyEvent m_LastKeyPressedEvent;
	private Hashtable m_DefaultTargets;
	private String m_KeysForRow = "";
	private Timer m_KeyTimer;
	private milz39 m_milz39 = null;
	private JButton m_ToggleModeBtn = null;
	private static boolean m_bAllowInnViewSearch = true;
	private JButton m_InnAuthToggleBtn = null;
	private static int m_nMaxRecentSearch, m_nMaxRecentRecord;
	private String m_sSelectedString = "";
	private static Vector<RecentItemAction> recentSearchActions;
	private static Vector<RecentEntry> recentSearches;
	private static Vector<RecentItemAction> recentRecordActions;
	private static Vector<RecentEntry> recentRecords;
	private boolean m_bAllowRecentOptions = true;
	private iiiaction m_ViewSpiffyLabelQueuesActn;
	private ILSModel m_ILSModel = new ILSModel();
	private boolean m_bActionsSetup = false;
	private boolean m_bVerifyHeading = false;
	public SierraToolbarButton m_BackToBrowseBtn;
	private boolean isExpandAll = false;

	class RecentEntry {
		private String im_sTerm = "";
		private String im_sDesc = "";
		private String im_sText = "";
		private String im_sTag = "";

		public RecentEntry(String sTerm, String sDesc) {
			im_sTerm = sTerm;
			im_sDesc = sDesc;
		}

		public RecentEntry(String sTerm, String sDesc, String sText, String sTag) {
			im_sTerm = sTerm;
			im_sDesc = sDesc;
			im_sText = sText;
			im_sTag = sTag;
		}

		public String getTerm() {
			return im_sTerm;
		}

		public String getDesc() {
			return im_sDesc;
		}

		public String getText() {
			return im_sText;
		}

		public String getTag() {
			return im_sTag;
		}
	}

	public void keyPressed(KeyEvent e) {

		if (!isShowing()) { // not active
			return;
		}

		m_LastKeyPressedEvent = e;

		Object source = e.getSource();
		int nKeyCode = e.getKeyCode();
		// The timer is created on the first key press with this panel as its listener. It does not
		// repeat, so it fires once per burst of typing.
		if (m_KeyTimer == null) {
			m_KeyTimer = new Timer(750, this);
			m_KeyTimer.start();
			m_KeyTimer.setRepeats(false);
		}

		if ((source == m_Scrollpane) && (nKeyCode == KeyEvent.VK_DOWN || nKeyCode == KeyEvent.VK_UP)) {
			m_Table.requestFocus();
			// Arrow keys from the scroll pane pass focus to the table and refresh the Expand All
			// button from the group state.
			if (isExpandAll && (null != m_ExpandAll) && (m_tableModel instanceof CompactBrowseTableModel)) {
				m_ExpandAll.setEnabled(!((CompactBrowseTableModel) (m_tableModel)).isGroupsAllExpanded(m_tableModel));
			}
		}

		// Page up / page down scrolling of the table viewport
		if ((source == m_Table) && (nKeyCode == KeyEvent.VK_PAGE_DOWN || nKeyCode ==KeyEvent.VK_PAGE_UP))
        {
            Point current = m_Scrollpane.getViewport().getViewPosition();
            Rectangle view = m_Scrollpane.getViewport().getViewRect();
            int rowAt = 0;
            Point newPosition = null;


            if(nKeyCode == KeyEvent.VK_PAGE_DOWN )
            {
                 // The row under the bottom edge of the viewport decides the move. It must be
                 // above 0 to scroll; rowAtPoint gives -1 when the point is past the last row.
                 rowAt = m_Table.rowAtPoint(new Point(view.x,view.y + view.height));
                 if(rowAt > 0)
                 {
                     newPosition = new Point(current.x, current.y + view.height);
                     m_Scrollpane.getViewport().setViewPosition(newPosition);
                 }
            }

            if(nKeyCode == KeyEvent.VK_PAGE_UP )
            {
                // When the top visible row is 0, the view snaps to y = 0 instead of moving a full
                // page up.
                rowAt = m_Table.rowAtPoint(new Point(view.x,view.y));
                 if(rowAt !=0)
                 {
                    newPosition = new Point(current.x, current.y -  view.height);
                    m_Scrollpane.getViewport().setViewPosition(newPosition);

                 }

                 else
                 {
                    newPosition = new Point(current.x,0);
                    m_Scrollpane.getViewport().setViewPosition(newPosition);

                 }

            }


     }

		if ((source == m_Table) && (nKeyCode == KeyEvent.VK_ENTER)) {
			e.consume();
		}


		// Typed digits are collected for row lookup until the key timer fires
		else if (source == m_Table) { // process individual keys
			char c = e.getKeyChar();

			try {
				if (Character.isDigit(c)) {
					// Each digit restarts the 750 ms one-shot timer, so digits typed less than 750
					// ms apart build up one string. For example, "1", "2", "5" typed quickly give
					// "125".
					m_KeysForRow += "" + c;
					m_KeyTimer.restart();
				}
			} catch (ArrayIndexOutOfBoundsException f) {
				e.consume();
				return;
			}

			// Tab is consumed so the table does not use it for cell navigation. Shift+Tab moves
			// focus backwards.
			if (c == '\t') { // tab key moves the focus out of the table
				e.consume();
				if (e.isShiftDown()) {
					FocusManager.getCurrentManager().focusPreviousComponent(m_Table);
				} else {
					FocusManager.getCurrentManager().focusNextComponent(m_Table);
				}
			}
		}
	}

	public void keyReleased(KeyEvent e) {
		// A release is handled only if it pairs with the last press seen while showing. Same key
		// char and key code are required, and a stray release is consumed. Clearing the stored
		// press makes a second release of the same key be ignored.
		if ((m_LastKeyPressedEvent == null) || 
			 (m_LastKeyPressedEvent.getKeyChar() != e.getKeyChar()) || 
			 (m_LastKeyPressedEvent.getKeyCode() != e.getKeyCode())) {
			e.consume();
			return;
		} else {
			m_LastKeyPressedEvent = null;
		}

		if (!isShowing()) { // not active
			return;
		}

		Object source = e.getSource();
		int key = e.getKeyCode();

		if (e.isConsumed()) {
			return;
		}

		if (source == m_Table) {
			switch (key) {
			case KeyEvent.VK_ENTER:
				e.consume();
				// The row is resolved now, before invokeLater, so a selection change before the
				// deferred submitRow runs cannot change which row is submitted.
				final int row = m_tableModel.getRelativeRow(m_Table.getSelectedRow());
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						submitRow(row);
					}
				});
				break;
			case KeyEvent.VK_ESCAPE:
				sendRecnum(null, 4);
				break;
			}
			return; // keep it at the end
		}
	}

	public void keyTyped(KeyEvent e) {
		if (e.isConsumed()) {
			return;
		}

		Object source = e.getSource();
		int key = e.getKeyCode();
		if (source == m_Table) {
			if (key == KeyEvent.VK_ENTER) {
				e.consume();
				return;
			}
		}
	}

	// iiieventlistener
	@Override
	public void processiiievent(iiievent e) {
		if (e.getSource() instanceof SpiffySpineLabelQueue) {
			m_ViewSpiffyLabelQueuesActn.setEnabled(SpiffySpineLabelQueues.getInstance().hasLabels());
		}
		else if ((e.getSource() instanceof LimitsPanel) && (e.getId() == 1)) {
			if (m_Search != null) {
				m_Search.doClick();
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////// //
	// Implement ListSelectionListener //
	// //////////////////////////////////////////////////////////////////////// //
	public void valueChanged(ListSelectionEvent e) {
		// The event is skipped while the selection is still adjusting and while the panel is
		// hidden.
		if (e.getValueIsAdjusting()) { // this event is called too often
			return;
		}

		if (!isVisible()) {
			return;
		}
		handleRowSelected(m_tableModel.getRelativeRow(m_Table.getSelectedRow()));
	}
	// //////////////////////////////////////////////////////////////////// //
	// Implement DocumentListener for text field //
	// //////////////////////////////////////////////////////////////////// //
	public void changedUpdate(DocumentEvent e) {
		setSearchButtonEnabled();
	}

	public void insertUpdate(DocumentEvent e) {
		setSearchButtonEnabled();
	}

	public void removeUpdate(DocumentEvent e) {
		setSearchButtonEnabled();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// WindowListener
	// ///////////////////////////////////////////////////////////////////////////
	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		fireRecordEvent(new recordevent(this, 4));
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	private String getActionDesc(String m_sItemName) {
		// The first character must be an index tag letter, so an empty name throws here. For
		// "aSmith" the result is the description of tag "a", then ", Smith".
		final IndexTagModel.Entry info = getIndexInfo(String.valueOf(m_sItemName.charAt(0)));
		String reverseStr = (info == null) ? "" : info.toString();
		if (!computil.getDefaultComponentOrientation().isLeftToRight())
			reverseStr += '\u200F';
		return (reverseStr + ", " + m_sItemName.substring(1));
	}

	public void initializeRecentSearches() {
		try {
			// An unparsable or missing value sets the maximum to 0, which disables recent
			// searches. The lists are static and shared by every browse panel, and existing lists
			// are kept.
			m_nMaxRecentSearch = Integer
					.parseInt(optionscache.getInstance().getValue(OptionKey.RECENT_SEARCH_COUNT));
		} catch (NumberFormatException e) {
			logger.warn("Could not parse RECENT_SEARCH_COUNT. Set to Zero");
			m_nMaxRecentSearch = 0;
		}

		if (m_nMaxRecentSearch > 0) {
			if (recentSearches == null)
				recentSearches = new Vector<>();
			if (recentSearchActions == null)
				recentSearchActions = new Vector<>();
		}
	}

	public void initializeRecentRecords() {
		try {
			// An unparsable or missing value sets the maximum to 0, which disables recent records.
			m_nMaxRecentRecord = Integer.parseInt(optionscache.getInstance()
					.getValue(OptionKey.RECENT_RECORD_COUNT));
		} catch (NumberFormatException e) {
			logger.warn("Could not parse RECENT_RECORD_COUNT. Set to Zero");
			m_nMaxRecentRecord = 0;
		}

		if (m_nMaxRecentRecord > 0) {
			if (recentRecords == null)
				recentRecords = new Vector<>();
			if (recentRecordActions == null)
				recentRecordActions = new Vector<>();
		}
	}

	private void addLastSearch(String searchStr, String sDesc, String sText, String sTag) {
		iiiactionmanager actionMgr = null;

		if (m_bActionsSetup) {
			actionMgr = iiiactionmanager.getManager(this);
		}

		if ((recentSearchActions == null) || (recentSearches == null) || (m_nMaxRecentSearch == 0)) {
			return;
		}
		int count = recentSearches.size();

		if (actionMgr != null) {
			actionMgr.enableMenu("Recent Se&arch", true);
		}
		for (int i = 0; i < count; i++) {
			RecentEntry entry = recentSearches.elementAt(i);
			// A term already in the list is not added again or moved to the front, but the menu
			// has already been enabled above.
			if ((entry != null) && entry.getTerm().equals(searchStr)) {
				return;
			}
		}

		// The newest search is first, so when the list is full the last (oldest) entry is dropped.
		// For example, with a maximum of 3, [c, b, a] plus d gives [d, c, b].
		if (count >= m_nMaxRecentSearch) {
			recentSearches.removeElementAt(count - 1);
		}

		recentSearches.insertElementAt(new RecentEntry(searchStr, sDesc, sText, sTag), 0);
		count = recentSearches.size();

		// create missing menu actions and refresh the terms of all of them
		for (int i = 0; i < count; i++) {
			if (i > recentSearchActions.size() - 1) {
		    	final RecentItemAction action = new RecentItemAction(i, String.valueOf(0));
				recentSearchActions.add(action);
				// The action manager is fetched only when actions are set up, so this is the only
				// place it can be used.
				if (m_bActionsSetup) {
					actionMgr.insert("Recent Se&arch", action); // add to the
															// end
				}
			}
			RecentEntry entry = recentSearches.elementAt(i);
			RecentItemAction action = recentSearchActions.elementAt(i);
			action.setActionTerm(entry);
		}
	}

	public void browseAddLastRecord(String sActionId) {
		String sLimitDesc;

		if (m_bAllowRecentOptions) {
			// With nothing selected, the search string minus its first character (the index tag)
			// is used as the selection.
			if ((m_sSelectedString.trim().length() == 0) && (m_sSearchString.trim().length() > 0)) {
				m_sSelectedString = m_sSearchString.substring(1).trim();
			}

			if (!((m_sSelectedString == null) && (m_sSearchString == null) || 
				   (m_sSelectedString.trim().length() == 0) && (m_sSearchString.trim().length() == 0))) {
				// Selections longer than 50 characters are cut to their first 49, so a
				// 60-character selection becomes the tag plus 49 characters. Exactly 50 characters
				// are kept whole.
				if (m_sSelectedString.length() > 50) {
					sLimitDesc = m_sSearchString.substring(0, 1) + m_sSelectedString.substring(0, 49);
				} else { // Deal with search desc
					sLimitDesc = m_sSearchString.substring(0, 1) + m_sSelectedString;
				}
				// The tag stays as the first character, so getActionDesc can split it off and
				// replace it with the index description.
				sLimitDesc = getActionDesc(sLimitDesc + ", " + sActionId.substring(1));
			} else {
				sLimitDesc = "NEW RECORD, " + sActionId.substring(1);
			}
			addLastRecord(sActionId, sLimitDesc);
		}	
	}

	private void addLastRecord(String sTerm, String sDesc) {
		iiiactionmanager actionMgr = null;
		// Without an action manager for this panel the record is not remembered at all.
		try {
			actionMgr = iiiactionmanager.getManager(this);
		} catch (IllegalArgumentException e) {
			return;
		}

		if ((recentRecords == null) || (m_nMaxRecentRecord == 0) || (recentRecordActions == null)) {
			return;
		}

		int count = recentRecords.size();
		actionMgr.enableMenu("Recent R&ecord", true);

		for (int i = 0; i < count; i++) {
			RecentEntry entry = recentRecords.elementAt(i);
			if ((entry != null) && entry.getTerm().equals(sTerm)) {
				return;
			}
		}

	   if (count >= m_nMaxRecentRecord) {
			recentRecords.removeElementAt(count - 1);
       }

		recentRecords.insertElementAt(new RecentEntry(sTerm, sDesc), 0);
		count = recentRecords.size();

		for (int i = 0; i < count; i++) {
			if (i > recentRecordActions.size() - 1) {
		    	final RecentItemAction action = new RecentItemAction(count, String.valueOf(1));
				recentRecordActions.add(action);
				actionMgr.insert("Recent R&ecord", action); // add to the end
			}
			RecentEntry entry = recentRecords.elementAt(i);
			RecentItemAction action = recentRecordActions.elementAt(i);
			action.setActionTerm(entry);
		}
	}

	private void handleItemSelection(Object item) {
		if ((item instanceof IndexTagModel.Entry) || (item instanceof SelectableItem)){
			final String tag = (item instanceof IndexTagModel.Entry) 
							 ? ((IndexTagModel.Entry)item).getTag()
							 : ((SelectableItem)item).getCode();
			m_ToggleModeBtn.setVisible(m_bCanToggleMode && m_CurrentMode != BrowseMode.ROUT && m_bAllowZ39Searches && m_milz39.getZ39IsAvailable());
			if (m_InnAuthToggleBtn != null) {
				final boolean test = (m_bCanToggleMode || m_ILSModel.isDisplayInnAuthBtn())
						     && m_bAllowInnViewSearch
						     && (m_CurrentMode != BrowseMode.ROUT)
						     && (isINNViewAvailable());
				m_InnAuthToggleBtn.setVisible(test);
			}

			// user changes the index tag manually and never selects the search
			// text. Send selected tag text if it's a matching tag.
			final IndexTagModel.Entry tagIndex = getCurrentIndexTag();
			// The default target text is filled in only when the user picks a different tag than
			// the current one and that tag has a default.
			if ((item != tagIndex) && m_DefaultTargets.containsKey(tag)) {
				setSearchText(m_DefaultTargets.get(tag).toString());
				// In the web skin the page is reloaded instead of selecting the field text.
				if (AppContext.isWebSkin()) {
					AppContext.reloadPage();
				}
				else {
					m_Text.selectAll();
				}
			}
			m_limitPanel.setKeywordType(isKeywordSearch(tag));
		}
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() instanceof JComboBox) {
			// Combo boxes fire a DESELECTED event for the old item as well; only the new selection
			// is handled.
			if ((e.getStateChange() != ItemEvent.SELECTED)) {
				return;
			}
			final Object item = e.getItem();
			handleItemSelection(item);
		}
	}

	public void cancelBookJacketThreads() {
		if (m_tableModel != null && m_tableModel instanceof BrowseTableModel) {
			BrowseTableModel model = (BrowseTableModel) m_tableModel;
			m_tableModel.cancelBookJacketThreads();
		}
	}

	public BasicBrowseTableModel getModel() {
		return (BasicBrowseTableModel) (m_Table.getModel());
	}

	public int getTableColumnCount() {
		return m_Table.getColumnCount();
	}

	public void addTableColumn(TableColumn column, int atCol) {
		// Columns are compared by identity, so adding the same TableColumn twice is a no-op.
		final Enumeration enume = m_Table.getColumnModel().getColumns();
		while (enume.hasMoreElements()) {
			if (enume.nextElement() == column) {
				return;
			}
		}
		final int curCols = m_Table.getColumnCount();
		m_Table.addColumn(column);
		// The column is appended at index curCols and then moved. For example, with 4 columns and
		// atCol 1 it goes from 4 to 1. An atCol at or past the end leaves it last.
		if (atCol < curCols) {
			m_Table.moveColumn(curCols, atCol);
		}
	}

	public SierraToolbarButton getBackToBrowseBtn() {
		return m_BackToBrowseBtn;
	}

	public boolean isVerifyHeading() {
		return m_bVerifyHeading;
	}
	
	public boolean isPhraseLoader() {
		return m_bPhraseLoader;
	}
	
	public class DownArrowIcon implements Icon, Serializable {
		public void paintIcon(Component c, Graphics g, int x, int y) {
			JComponent component = (JComponent) c;

			int iconWidth = getIconWidth();
			g.translate(x, y);

			g.setColor(new Color(255, 255, 255));
			// Row k runs from x = k to x = 19 - k, giving a white down-pointing triangle 20 wide
			// and 10 high. Row 0 spans 0..19 and row 9 spans 9..10.
			g.drawLine(0, 0, iconWidth - 1, 0);
			g.drawLine(1, 1, 1 + (iconWidth - 3), 1);
			g.drawLine(2, 2, 2 + (iconWidth - 5), 2);
			g.drawLine(3, 3, 3 + (iconWidth - 7), 3);
			g.drawLine(4, 4, 4 + (iconWidth - 9), 4);
			g.drawLine(5, 5, 5 + (iconWidth - 11), 5);
			g.drawLine(6, 6, 6 + (iconWidth - 13), 6);
			g.drawLine(7, 7, 7 + (iconWidth - 15), 7);
			g.drawLine(8, 8, 8 + (iconWidth - 17), 8);
			g.drawLine(9, 9, 9 + (iconWidth - 19), 9);

			// Undoes the translate so the caller's Graphics origin is left as it was.
			g.translate(-x, -y);
		}

		public int getIconWidth() {
			return 20;
		}

		public int getIconHeight() {
			return 10;
		}
	}

}
