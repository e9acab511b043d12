/*
 * Shows a serial holding's issue, supplement and index lists as three tabs of a read-only text
 * view, with one highlighted entry per tab, and reports the entry the user picks. setHolding or
 * dataChanged loads the three lists from the milserholding and calls pack, which builds the tabs
 * and records each tab's position. The action methods read the selected tab and that view's
 * selected index, edit the holding through it, and redisplay. Each serholdview fires a ChangeEvent
 * when an entry is highlighted, and stateChanged turns it into a "holdings" property change
 * carrying the matching field. The Define Pattern button is passed on to registered
 * ActionListeners as a "pattern" action.
 */
package com.taltalix;

import com.taltalix.sierraweb.ui.SWJTabbedPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * Every action and stateChanged read the holding kept in m_SerHolding, so setHolding must run
 * before any of them.
 */
class milserholdpubview
extends iiipanel
implements ActionListener, ChangeListener {

    milserholding  m_SerHolding;
    serholdview    m_IssueView;
    serholdview    m_SupplView;
    serholdview    m_IndexView;
    JTabbedPane    m_TabPane;

    /**
     * Tab positions, set to 0, 1 and 2 by pack in the order the tabs are added. Until the first
     * pack all three are 0 while the empty tab pane reports -1, so no comparison against them
     * matches.
     */
    public int ISSUE_TAB;
    public int SUPPL_TAB;
    public int INDEX_TAB;

    private JButton    m_PatternBtn;
    private JButton    m_AddBtn;
    private JButton    m_DelBtn;

    /**
     * Set by setIsInsideTab; pack reads it to decide whether to add the button row.
     */
    boolean m_bInsideTab = false;

    /**
     * Set when the user switches to the Supplements or Indexes tab, and cleared by dataChanged.
     */
    boolean    m_bVisitedSuppl;
    boolean    m_bVisitedIndex;

    /**
     * Shared lookup used for the border title and the tab titles.
     */
    milstring m_String = computil.m_String;

    public milserholdpubview() {
        m_IssueView = new serholdview();
        m_SupplView = new serholdview();
        m_IndexView = new serholdview();

        // A highlight in any view reaches stateChanged through these registrations.
        m_IssueView.addChangeListener(this);
        m_SupplView.addChangeListener(this);
        m_IndexView.addChangeListener(this);

        if( !AppContext.isWebSkin()){
            m_TabPane = new JTabbedPane();
        }
        else{
            m_TabPane = new SWJTabbedPane();
        }

        // Each button reports to actionPerformed, which tells them apart by event source.
        m_PatternBtn = computil.getJButton("Define Pattern");
        m_PatternBtn.addActionListener(this);
        m_AddBtn = computil.getJButton("Add New Range");
        m_AddBtn.addActionListener(this);
        m_DelBtn = computil.getJButton("Delete Selected");
        m_DelBtn.addActionListener(this);

        m_bVisitedSuppl = false;
        m_bVisitedIndex = false;
    }


    /**
     * Hides all three buttons inside a tab. pack also reads the flag, so calling this before pack
     * keeps the button row out of the layout entirely.
     */
    public void setIsInsideTab(boolean b) {
       m_bInsideTab = b;
       m_PatternBtn.setVisible(!m_bInsideTab);
       m_AddBtn.setVisible(!m_bInsideTab);
       m_DelBtn.setVisible(!m_bInsideTab);
    }


    /**
     * Rebuilds the whole layout and the three tabs; it can run many times, since setHolding and
     * dataChanged both call it.
     */
    public void pack() {
        computil.applyComponentOrientation(this);

        int n = 0;

        this.removeAll();

        JPanel jp = new JPanel();
        jp.setLayout(new GridLayout());
        jp.setBorder(
            BorderFactory.createTitledBorder(
            m_String.getString("OPAC View"))
        );
        jp.add(m_TabPane);

        // The listener is detached while tabs are removed and re-added, so the selection changes
        // this causes don't reach stateChanged. Removing it before adding it back also keeps it
        // registered once, however often pack runs.
        m_TabPane.removeChangeListener(this);

        this.setLayout(new BorderLayout());
        this.add(jp, BorderLayout.CENTER);

        // Only Define Pattern: outside a tab the holdings panel has its own Add and Delete
        // buttons, which check for a pattern and keep the undo history.
        if (!m_bInsideTab) {
            JPanel bp = new JPanel();
            bp.add(m_PatternBtn);
            this.add(bp, BorderLayout.SOUTH);
        }

        // Each tab's index comes from the running counter n as the tab is added, which keeps the
        // *_TAB fields in step with the pane if these blocks are reordered.
        m_TabPane.removeAll();
        {
            ISSUE_TAB = n;
            n++;
            m_TabPane.addTab(m_String.getString("Issues"), m_IssueView);
        }
        {
            SUPPL_TAB = n;
            n++;
            m_TabPane.addTab(m_String.getString("Supplements"), m_SupplView);
        }
        {
            INDEX_TAB = n;
            n++;
            m_TabPane.addTab(m_String.getString("Indexes"), m_IndexView);
        }


        m_TabPane.addChangeListener(this);
    }

    /**
     * Returns the highlighted entry of the current tab's view. That is -1 for an empty list, or 0
     * when no tab is selected.
     */
    public int getSelectedHoldIndex() {
        int idx = 0;
        if (m_TabPane.getSelectedIndex() == ISSUE_TAB) {
            idx =  m_IssueView.getSelectedIndex();
        }
        if (m_TabPane.getSelectedIndex() == SUPPL_TAB) {
            idx =  m_SupplView.getSelectedIndex();
        }
        if (m_TabPane.getSelectedIndex() == INDEX_TAB) {
            idx =  m_IndexView.getSelectedIndex();
        }
        return idx;
    }

    /**
     * Asks the holding for a new entry placed by the current tab's selected index and publishes
     * it. Because the old value is null, Component.firePropertyChange always delivers the event,
     * even when the new value is null.
     */
    public void addAction() {
        holdenum h = null;
        if (m_TabPane.getSelectedIndex() == ISSUE_TAB) {
            int idx = m_IssueView.getSelectedIndex();
            h = m_SerHolding.newIssueHoldEnum(idx);
        }
        if (m_TabPane.getSelectedIndex() == SUPPL_TAB) {
            int idx = m_SupplView.getSelectedIndex();
            h = m_SerHolding.newSupplHoldEnum(idx);
        }
        if (m_TabPane.getSelectedIndex() == INDEX_TAB) {
            int idx = m_IndexView.getSelectedIndex();
            h = m_SerHolding.newIndexHoldEnum(idx);
        }
        firePropertyChange("holdings", null, h);
    }

    /**
     * Merges the selected entry through the holding, redisplays the list, and highlights the entry
     * before the old selection. setDisplay first selects the last entry; with idx 0, highlight(-1)
     * returns early, so that last entry stays selected. A HoldingsFormatException from the list
     * getters reaches the caller instead of the status bar.
     */
    public void combineAction() throws milserholding.HoldingsFormatException {
        holdenum h = null;
        if (m_TabPane.getSelectedIndex() == ISSUE_TAB) {
            int idx = m_IssueView.getSelectedIndex();
            h = m_SerHolding.mergeIssue(idx);
            m_IssueView.setDisplay(m_SerHolding.getIssueStrVector());
            m_IssueView.highlight(idx-1);
        }
        if (m_TabPane.getSelectedIndex() == SUPPL_TAB) {
            int idx = m_SupplView.getSelectedIndex();
            h = m_SerHolding.mergeSuppl(idx);
            m_SupplView.setDisplay(m_SerHolding.getSupplStrVector());
            m_SupplView.highlight(idx-1);
        }
        if (m_TabPane.getSelectedIndex() == INDEX_TAB) {
            int idx = m_IndexView.getSelectedIndex();
            h = m_SerHolding.mergeIndex(idx);
            m_IndexView.setDisplay(m_SerHolding.getIndexStrVector());
            m_IndexView.highlight(idx-1);
        }
    }

    /**
     * With nothing selected (idx -1, as for an empty list), this falls back to addAction. That
     * call fires its own event, so the early returns avoid a second one.
     */
    public void insertAction() {
        holdenum h = null;
        if (m_TabPane.getSelectedIndex() == ISSUE_TAB) {
            int idx = m_IssueView.getSelectedIndex();
            if (idx < 0) {
                addAction();
                return;
            }
            h = m_SerHolding.insertIssueHoldEnum(idx);
        } else
        if (m_TabPane.getSelectedIndex() == SUPPL_TAB) {
            int idx = m_SupplView.getSelectedIndex();
            if (idx < 0) {
                addAction();
                return;
            }
            h = m_SerHolding.insertSupplHoldEnum(idx);
        } else
        if (m_TabPane.getSelectedIndex() == INDEX_TAB) {
            int idx = m_IndexView.getSelectedIndex();
            if (idx < 0) {
                addAction();
                return;
            }
            h = m_SerHolding.insertIndexHoldEnum(idx);
        }
        firePropertyChange("holdings", null, h);
    }

    /**
     * Deletes the selected entry if there is one, then updateView redisplays the current tab with
     * the old index, which setDisplay clamps. Deleting entry 2 of 3 leaves 2 entries and selects
     * entry 1. Deleting the only entry leaves -1, with nothing highlighted.
     */
    public void deleteAction() {
        if (m_TabPane.getSelectedIndex() == ISSUE_TAB) {
            int idx =  m_IssueView.getSelectedIndex();
            if (idx >= 0) {
                m_SerHolding.removeIssueHoldEnum(idx);
            }
            updateView();
        }
        if (m_TabPane.getSelectedIndex() == SUPPL_TAB) {
            int idx =  m_SupplView.getSelectedIndex();
            if (idx >= 0) {
                m_SerHolding.removeSupplHoldEnum(idx);
            }
            updateView();
        }
        if (m_TabPane.getSelectedIndex() == INDEX_TAB) {
            int idx =  m_IndexView.getSelectedIndex();
            if (idx >= 0) {
                m_SerHolding.removeIndexHoldEnum(idx);
            }
            updateView();
        }
    }


    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String cmd = e.getActionCommand();
        if (source == m_AddBtn) {
        	addAction();
        }
        if (source == m_DelBtn) {
        	deleteAction();
        }
        if (source == m_PatternBtn) {
            // Pattern requests are not handled here but go to this panel's own ActionListeners.
            fireActionEvent("pattern");
        }

    }

    public int getSelectedTab() {
      return m_TabPane.getSelectedIndex();
    }

    public void stateChanged(final ChangeEvent e) {
        Object source = e.getSource();
		int n;

        // A tab switch re-highlights that view's current entry. highlight then fires the view's
        // ChangeEvent, which comes back here through the serholdview branch and republishes the
        // entry.
        if(source == m_TabPane){
            n = m_TabPane.getSelectedIndex();

            if (n == ISSUE_TAB) {
        	    m_IssueView.highlight(m_IssueView.getSelectedIndex());
            }else if(n == SUPPL_TAB){
                m_bVisitedSuppl = true;
                m_SupplView.highlight(m_SupplView.getSelectedIndex());
            }else if(n == INDEX_TAB){
                m_bVisitedIndex = true;
                m_IndexView.highlight(m_IndexView.getSelectedIndex());
            }
        }

        // highlight fires this after its range checks, so idx points at a listed entry. The field
        // looked up for it is published even when it is null.
        if (source instanceof serholdview) {
            serholdview shv = (serholdview) source;
            int idx = shv.getSelectedIndex();
            Object obj = null;
            if (shv == m_IssueView) {
                obj = m_SerHolding.getIssueField(idx);
            }
            else if (shv == m_SupplView) {
                obj = m_SerHolding.getSupplField(idx);
            }
            else if (shv == m_IndexView) {
                obj = m_SerHolding.getIndexField(idx);
            }
            firePropertyChange("holdings", null, obj);
        }
    }

    /**
     * Refreshes only the current tab and keeps its selection; the other tabs keep what they last
     * showed. A HoldingsFormatException goes to the status bar, and any other exception is
     * dropped.
     */
    public void updateView() {
		milserholding mh = m_SerHolding;

        try {
            if (m_TabPane.getSelectedIndex() == ISSUE_TAB) {
				m_IssueView.setDisplay(mh.getIssueStrVector(), m_IssueView.getSelectedIndex());
			}
            else if (m_TabPane.getSelectedIndex() == SUPPL_TAB) {
				m_SupplView.setDisplay(mh.getSupplStrVector(), m_SupplView.getSelectedIndex());
			}
            else if (m_TabPane.getSelectedIndex() == INDEX_TAB) {
                m_IndexView.setDisplay(mh.getIndexStrVector(), m_IndexView.getSelectedIndex());
			}
        }
        catch(Exception e) {
            if (e instanceof milserholding.HoldingsFormatException) {
                showStatusMessage(e.getMessage());
            }
        }
    }


    /**
     * Loads all three lists, each in its own try so that a format error in one still lets the
     * others display. Each view starts with its last entry selected. pack then rebuilds the tabs,
     * and the selected tab's entry is highlighted again so that it is published.
     */
    public void setHolding(milserholding mh) {
        m_SerHolding = mh;
        try {
            m_IssueView.setDisplay(m_SerHolding.getIssueStrVector());
        }
        catch(Exception e) {
            if (e instanceof milserholding.HoldingsFormatException) {
                showStatusMessage(e.getMessage());
            }
        }
        try {
            m_SupplView.setDisplay(m_SerHolding.getSupplStrVector());
        }
        catch(Exception e) {
            if (e instanceof milserholding.HoldingsFormatException) {
                showStatusMessage(e.getMessage());
            }
        }
        try {
            m_IndexView.setDisplay(m_SerHolding.getIndexStrVector());
        }
        catch(Exception e) {
            if (e instanceof milserholding.HoldingsFormatException) {
                showStatusMessage(e.getMessage());
            }
        }

        this.pack();

		// For a plain JTabbedPane, rebuilding the tabs in pack leaves the first tab, Issues,
		// selected.
		int n = m_TabPane.getSelectedIndex();
        if (n == ISSUE_TAB) {
     	    m_IssueView.highlight(m_IssueView.getSelectedIndex());
        }else if(n == SUPPL_TAB){
            m_SupplView.highlight(m_SupplView.getSelectedIndex());
        }else if(n == INDEX_TAB){
            m_IndexView.highlight(m_IndexView.getSelectedIndex());
        }
    }

    /**
     * Reloads the holding already set, as setHolding does, but also clears the visited flags and
     * always highlights the Issues view.
     */
    public void dataChanged() {
        m_bVisitedSuppl = false;
        m_bVisitedIndex = false;

        try {
            m_IssueView.setDisplay(m_SerHolding.getIssueStrVector());
        }
        catch(Exception e) {
            if (e instanceof milserholding.HoldingsFormatException) {
                showStatusMessage(e.getMessage());
            }
        }
        try {
            m_SupplView.setDisplay(m_SerHolding.getSupplStrVector());
        }
        catch(Exception e) {
            if (e instanceof milserholding.HoldingsFormatException) {
                showStatusMessage(e.getMessage());
            }
        }
        try {
            m_IndexView.setDisplay(m_SerHolding.getIndexStrVector());
        }
        catch(Exception e) {
            if (e instanceof milserholding.HoldingsFormatException) {
                showStatusMessage(e.getMessage());
            }
        }
        this.pack();
        m_IssueView.highlight(m_IssueView.getSelectedIndex());
    }

    /**
     * When showing, the selected tab's view is made visible before the panel itself.
     */
    public void setVisible(boolean b) {
        if (b) {
			int n = m_TabPane.getSelectedIndex();
            if (n == ISSUE_TAB) {
        	    m_IssueView.setVisible(b);
            }
            else if(n == SUPPL_TAB){
                m_SupplView.setVisible(b);
            }
            else if(n == INDEX_TAB){
                m_IndexView.setVisible(b);
            }
        }
        super.setVisible(b);
    }

    /**
     * listenerList holds class/listener pairs, so the loop steps by two from the end and calls the
     * most recently added ActionListener first.
     */
    protected void fireActionEvent(String sAction) {
        ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
        Object[] listeners = listenerList.getListenerList();

        for (int i=listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
            }
        }
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);

    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }


    public void prepareForGc() {
    }


    /**
     * The message is dropped when no status bar is found for this panel.
     */
    private void showStatusMessage(String sMsg) {
        statusbar sb = statusbar.getStatusBar(this);
        if (sb != null) {
            sb.setMessageTray(sMsg);
        }
    }







    /**
     * As an inner class, it uses its own inherited listenerList, separate from the outer panel's.
     * m_HoldStrings and m_HoldStrIndex run in parallel: entry i's text, and its start offset in
     * the document.
     */
    class serholdview
    extends iiipanel
    implements MouseListener {
        final JTextPane m_TextPane = new JTextPane();
        JScrollPane m_ScrollPane;
        DefaultStyledDocument m_Document;
        StyleContext m_StyleContext;
        Vector m_HoldStrings;
        /**
         * Start offset of each entry in m_Document, stored as an Integer.
         */
        Vector m_HoldStrIndex;

        /**
         * Index of the highlighted entry, or -1 when nothing is highlighted.
         */
        int m_nCurSelected;

        public serholdview() {
            m_StyleContext = new StyleContext();
            m_Document = new DefaultStyledDocument(m_StyleContext);
            m_TextPane.setDocument(m_Document);
            m_TextPane.setEditable(false);
            m_TextPane.addMouseListener(this);

            this.setLayout(new BorderLayout());
            m_HoldStrings = new Vector();
            m_HoldStrIndex = new Vector();
            m_ScrollPane = new JScrollPane(
                                m_TextPane,
                                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            this.add(m_ScrollPane, BorderLayout.CENTER);

        }

        /**
         * Replaces the document text with the entries, each followed by one space, and records
         * where each starts. ["v.1", "v.2 no.3"] gives offsets 0 and 4 in the 13-character text
         * "v.1 v.2 no.3 ". The requested selection is clamped to the last entry and then
         * highlighted.
         */
        public void setDisplay(Vector Strs, int selectIdx) {
			m_nCurSelected = selectIdx;

            m_HoldStrings = Strs;
            m_HoldStrIndex.removeAllElements();
            int idx = 0;

            if (m_Document.getLength() > 0) {
                try {
                    m_Document.remove(0, m_Document.getLength());
                }
                catch (BadLocationException e) {}
            }

            for (int i=0; i<m_HoldStrings.size(); i++) {
                String str = (String)m_HoldStrings.elementAt(i);
                m_HoldStrIndex.addElement(new Integer(idx));
                // The separating space is counted in idx so that the next offset lands after it.
                str += " ";
                idx += str.length();
                try {
                    if (m_Document != null) {
                        m_Document.insertString(m_Document.getLength(), str, null);
                    }
                }
                catch (BadLocationException e){
                    System.err.println("Internal error: " + e);

                }
            }


			// Only an index past the end is clamped; a negative one is kept, and highlight ignores
			// it.
			if (m_nCurSelected >= m_HoldStrings.size()) {
				m_nCurSelected = m_HoldStrings.size() - 1;
			}

            highlight(m_nCurSelected);

        }

        /**
         * Selects the last entry, or -1 for an empty list.
         */
        public void setDisplay(Vector Strs) {
        	int x = Strs.size() - 1;

            setDisplay(Strs, x);
        }

        /**
         * Marks entry nWhich as selected and fires the change at once. The document colouring is
         * deferred to the event thread with invokeLater, so it runs after the current event
         * completes.
         */
        public void highlight(int nWhich) {
			if (nWhich < 0) {
				return;
			}
			if (nWhich >= m_HoldStrings.size()) {
				return;
			}

			final String str = (String)m_HoldStrings.elementAt(nWhich);
			final int nIdx = (Integer) m_HoldStrIndex.elementAt(nWhich);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The length is clipped to the document so that a document which shrank before
					// this runs isn't overrun. For "v.2 no.3" at offset 4 in 13 characters, min(8,
					// 13-4-1) = 8; the extra 1 leaves out the trailing space.
					int len = Math.min(str.length(), m_Document.getLength() - nIdx - 1);
					if (len <= 0) {
						return;
					}

					m_TextPane.setCaretPosition(nIdx);
					m_TextPane.moveCaretPosition(nIdx+len);

					// The same empty set first clears every attribute in the document, and only
					// then gets the selection colours for the entry's range. Setting the colours
					// earlier would paint the whole text.
					MutableAttributeSet oAttributeSet = new SimpleAttributeSet();
					m_Document.setCharacterAttributes(0, m_Document.getLength(), oAttributeSet, true);

					StyleConstants.setForeground(oAttributeSet, UIManager.getColor("TextArea.selectionForeground"));
					StyleConstants.setBackground(oAttributeSet, UIManager.getColor("TextArea.selectionBackground"));
					m_Document.setCharacterAttributes(nIdx, len, oAttributeSet, true);

				}
			});

			m_nCurSelected = nWhich;

			fireChange();

        }

        public int getSelectedIndex() {
            return m_nCurSelected;

        }

        public void contentChanged(int nWhich) {
        }


        public void mouseClicked(MouseEvent e) {
        }
        public void mouseEntered(MouseEvent e) {
        }
        public void mouseExited(MouseEvent e) {
        }
        public void mousePressed(MouseEvent e){
        }
        /**
         * The caret dot is where the click placed it. An entry matches from its start to its last
         * character, so a click on a separating space (offset 3 in the setDisplay example) selects
         * nothing.
         */
        public void mouseReleased(MouseEvent e){
            if (e.getSource() == m_TextPane) {
                int pos = m_TextPane.getCaret().getDot();
                for (int i=0; i<m_HoldStrIndex.size(); i++) {
                    String st = (String) m_HoldStrings.elementAt(i);
                    int x = (Integer) m_HoldStrIndex.elementAt(i);
                    if ( (pos >= x) && ( pos <= (x+st.length()-1)) ) {
						highlight(i);
						m_TextPane.repaint();
						break;
                    }
                }
            }

        }

        public void addChangeListener(ChangeListener l) {
            listenerList.add(ChangeListener.class, l);
        }

        public void removeChangeListener(ChangeListener l) {
            listenerList.remove(ChangeListener.class, l);
        }

        /**
         * Notifies ChangeListeners from the most recently added first, each with this view as the
         * source, which stateChanged uses to tell the three views apart.
         */
        public void fireChange() {
            Object[] listeners = listenerList.getListenerList();
            ChangeListener cListener = null;
            ChangeEvent e = new ChangeEvent(this);
            for (int i = listeners.length-2; i >= 0; i -=2) {
                if (listeners[i] == ChangeListener.class) {
                    cListener = (ChangeListener)listeners[i+1];
                    cListener.stateChanged(e);
                }
            }
        }
    }






}
