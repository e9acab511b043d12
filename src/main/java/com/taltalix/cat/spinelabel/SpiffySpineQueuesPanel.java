/*
 * Shows every non-empty spine-label queue as a tab holding a checkable table, a search box and a
 * blank-label spinner, with shared buttons below to preview, print or empty the selected queue.
 * reload() reads the queue singleton, builds a TablePanel per non-empty queue into tablePanels,
 * then rebuilds the tabs in QueueNumber order. Each TablePanel registers its own SearchPanel in
 * searchPanels under the same queue number, and the button handlers and find logic locate the
 * selected tab's table, model and search panel through these maps. Table model events and tab
 * switches call enableButtons so that the buttons follow the selected queue's row count and
 * checked state.
 */
package com.taltalix.cat.spinelabel;

import com.taltalix.BasicTable;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJLabel;
import com.taltalix.SierraJTextField;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Listens to each queue table model so that toggling a row's check box can re-evaluate which
 * buttons are enabled.
 */
public class SpiffySpineQueuesPanel extends javax.swing.JPanel implements TableModelListener {
        
    /** Map containing table panels indexed on queue number.
     */
    private Map tablePanels;
    
    /** Maps containing search info for each table, indexed on queue number.
     */
    private Map searchPanels;
    
    /**
     * Cleared when the user unticks the "always prompt" box in confirmRemoveChecked; after that,
     * Remove Checked deletes without asking.
     */
    private boolean promptBeforeRemoveChecked = true;
    
    /**
     * Tab mnemonics indexed by a queue's position in QueueNumber.values(), so the i-th queue
     * number gets key i+1 whether or not the queues before it have tabs.
     */
    private static final int[] KEY_EVENTS = new int[] {
        KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4,
        KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8,
        KeyEvent.VK_9
    };
    
    /** Creates new form SpiffySpineQueuesPanel */
    public SpiffySpineQueuesPanel() {
        // The components are built first, and the translated button texts then overwrite the
        // literal labels set in initComponents.
        initComponents();
        previewBtn.setText(milstring.getInstance().getString("Print Preview"));
        previewBtn.setToolTipText(milstring.getInstance().getString("Preview the first sheet of labels"));
        printBtn.setText(milstring.getInstance().getString("Print"));
        printBtn.setToolTipText(milstring.getInstance().getString("Print the queue"));
        removeAllBtn.setText(milstring.getInstance().getString("Remove All"));
        removeAllBtn.setToolTipText(milstring.getInstance().getString("Remove all the labels in the queue"));
        removeCheckedBtn.setText(milstring.getInstance().getString("Remove Checked"));
        removeCheckedBtn.setToolTipText(milstring.getInstance().getString("Remove the checked labels"));
        // searchPanels is not created here; the first TablePanel constructor creates it.
        tablePanels = new HashMap();
    }
    
    /** Reflects changes to the backing queue by adding or removing panels for
     *  each queue that is not empty or is empty, respectively.
     */
    public void reload() {
        // The queues come from the shared SpiffySpineLabelQueues singleton; a null collection
        // leaves both the map and the tabs untouched.
        Collection queues = SpiffySpineLabelQueues.getInstance().values();
        if (queues == null) {
            return;
        }
        Iterator it = queues.iterator();
        while (it.hasNext()) {
            SpiffySpineLabelQueue q = (SpiffySpineLabelQueue) it.next();
            // A non-empty queue always gets a fresh TablePanel, replacing any earlier one, so its
            // table reflects the queue's current contents.
            if (q.size() > 0) {
                createTab(q);
            } else {
                // remove panels of empty queues
                if (tablePanels.containsKey(q.getQueueNumber())) {
                    tablePanels.remove(q.getQueueNumber());
                }
            }
        }
        // Clears every tab, including the sample "Queue 1" tab from initComponents, before adding
        // them back from the map.
        tabbedPane.removeAll();
        int panelIndex = 0;
        // Iterating QueueNumber.values() rather than the HashMap fixes the tab order to
        // queue-number order. Example: if only queues 2 and 5 have labels, they become tabs 0 and
        // 1 with mnemonic keys 2 and 5, because panelIndex counts added tabs while i picks the
        // key.
        for (int i = 0; i < QueueNumber.values().length; i++) {
            JPanel panel = (TablePanel) tablePanels.get(QueueNumber.values()[i]);
            if (panel != null) {
                tabbedPane.addTab(milstring.getInstance().getString("Queue ")
                    + " " + QueueNumber.values()[i].getNumString(), panel);
                tabbedPane.setMnemonicAt(panelIndex++, KEY_EVENTS[i]);
            }
        }
    }
    
    /**
     * Building the TablePanel also records its SearchPanel in searchPanels and attaches the
     * listeners, so this put is the only step needed to register a queue.
     */
    private void createTab(SpiffySpineLabelQueue queue) {
        QueueNumber qnum = queue.getQueueNumber();
        TablePanel panel = new TablePanel(queue);
        tablePanels.put(qnum, panel);
    }
    
    /**
     * TablePanel calls this while it is being built to add its tab-change listener, so tabbedPane
     * must exist before any TablePanel is created.
     */
    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        jPanel1 = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        designQueuePanel = new javax.swing.JPanel();
        designQScroll = new javax.swing.JScrollPane();
        designTable = new javax.swing.JTable();
        designSearchPanel = new javax.swing.JPanel();
        designItemNumLbl = new javax.swing.JLabel();
        designItemNumTxt = new javax.swing.JTextField();
        designTitleLbl = new javax.swing.JLabel();
        designTitleTxt = new javax.swing.JTextField();
        designLocationLbl = new javax.swing.JLabel();
        designLocationTxt = new javax.swing.JTextField();
        designFindBtn = new javax.swing.JButton();
        designSkipPanel = new javax.swing.JPanel();
        designSkipLbl = new javax.swing.JLabel();
        designSkipSpinner = new javax.swing.JSpinner();
        btnPnl = new javax.swing.JPanel();
        previewBtn = new javax.swing.JButton();
        printBtn = new javax.swing.JButton();
        removeAllBtn = new javax.swing.JButton();
        removeCheckedBtn = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        jPanel1.setLayout(new java.awt.GridBagLayout());

        designQueuePanel.setLayout(new java.awt.GridBagLayout());

        designQueuePanel.setToolTipText("Spiffy Spine Label Queue");
        // Sample rows only; the handlers look up models through TablePanel, so this plain
        // DefaultTableModel yields null from getTableModel.
        designTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, new Integer(1), "i9876543", "Life of Pi", "main"},
                {null, new Integer(2), "i1345678", "The Best American Comcis", "main"},
                {null, new Integer(3), "i3456545", "The Sonoma of Yesteryear", "main"},
                {null, new Integer(4), "i9876789", null, "main"}
            },
            new String [] {
                "       ", "", "Item No.", "Title", "Location"
            }
        ) {
            // Column layout of check box, row number, item number, title and location. Only the
            // check box and location cells can be edited.
            Class[] types = new Class [] {
                java.lang.Boolean.class, java.lang.Integer.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                true, false, false, false, true
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        designQScroll.setViewportView(designTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.weighty = 0.2;
        gridBagConstraints.insets = new java.awt.Insets(11, 11, 0, 11);
        designQueuePanel.add(designQScroll, gridBagConstraints);

        designSearchPanel.setLayout(new java.awt.GridBagLayout());

        designSearchPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Search - 1 item found"));
        designItemNumLbl.setLabelFor(designItemNumTxt);
        designItemNumLbl.setText("Item No.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        designSearchPanel.add(designItemNumLbl, gridBagConstraints);

        designItemNumTxt.setColumns(8);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        designSearchPanel.add(designItemNumTxt, gridBagConstraints);

        designTitleLbl.setLabelFor(designTitleTxt);
        designTitleLbl.setText("Title");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        designSearchPanel.add(designTitleLbl, gridBagConstraints);

        designTitleTxt.setColumns(32);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        designSearchPanel.add(designTitleTxt, gridBagConstraints);

        designLocationLbl.setLabelFor(designLocationTxt);
        designLocationLbl.setText("Location");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        designSearchPanel.add(designLocationLbl, gridBagConstraints);

        designLocationTxt.setColumns(5);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        designSearchPanel.add(designLocationTxt, gridBagConstraints);

        designFindBtn.setMnemonic('f');
        designFindBtn.setText("Find");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        designSearchPanel.add(designFindBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(11, 11, 5, 11);
        designQueuePanel.add(designSearchPanel, gridBagConstraints);

        designSkipPanel.setLayout(new java.awt.GridBagLayout());

        designSkipLbl.setLabelFor(designSkipSpinner);
        designSkipLbl.setText("Number of blank labels to insert at the top of the print job:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(11, 11, 11, 5);
        designSkipPanel.add(designSkipLbl, gridBagConstraints);

        designSkipSpinner.setPreferredSize(new java.awt.Dimension(45, 18));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new java.awt.Insets(11, 0, 11, 11);
        designSkipPanel.add(designSkipSpinner, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        designQueuePanel.add(designSkipPanel, gridBagConstraints);

        // This placeholder tab stays visible only until the first reload().
        tabbedPane.addTab("Queue 1", designQueuePanel);

        // The tab pane spans seven grid columns and takes all extra space through its weights, so
        // the button row below keeps its preferred height.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.weighty = 0.2;
        gridBagConstraints.insets = new java.awt.Insets(11, 11, 0, 11);
        jPanel1.add(tabbedPane, gridBagConstraints);

        btnPnl.setLayout(new java.awt.GridBagLayout());

        previewBtn.setMnemonic('v');
        previewBtn.setText("Print Preview");
        // Each button forwards to a private handler, and every handler works on the tab selected
        // at the time of the click.
        previewBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                previewBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(11, 11, 10, 5);
        btnPnl.add(previewBtn, gridBagConstraints);

        printBtn.setMnemonic('p');
        printBtn.setText("Print");
        printBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(11, 5, 10, 5);
        btnPnl.add(printBtn, gridBagConstraints);

        removeAllBtn.setMnemonic('a');
        removeAllBtn.setText("Remove All");
        removeAllBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeAllBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        // The gridx values 0, 1, 3 and 4 put the two print buttons on the left and the two remove
        // buttons on the right, with Remove Checked before Remove All.
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(11, 0, 10, 5);
        btnPnl.add(removeAllBtn, gridBagConstraints);

        removeCheckedBtn.setMnemonic('r');
        removeCheckedBtn.setText("Remove Checked");
        removeCheckedBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeCheckedBtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(11, 5, 10, 5);
        btnPnl.add(removeCheckedBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel1.add(btnPnl, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.weighty = 0.2;
        add(jPanel1, gridBagConstraints);

    }

    /**
     * Removes the checked rows of the selected queue's table, asking first unless the user has
     * turned the prompt off.
     */
    private void removeCheckedBtnActionPerformed(java.awt.event.ActionEvent evt) {
        boolean result = true;
        // Short-circuiting keeps confirmRemoveChecked, and its dialog, from running when the
        // prompt is disabled.
        if (promptBeforeRemoveChecked == false
            || (promptBeforeRemoveChecked == true && confirmRemoveChecked())) {
            // Both lookups return null when the selected tab is not a TablePanel, and the null
            // check on the model guards the removal and repaint.
            SpiffySpineQueueTableModel tableModel = getTableModel(tabbedPane.getSelectedComponent());
            BasicTable tbl = getTable(tabbedPane.getSelectedComponent());
            if (tableModel != null) {
                tableModel.removedCheckedRows();
                tabbedPane.repaint();
                tbl.revalidate();
                tbl.repaint();
            }
            // Runs even when the model is null, which then disables every button.
            enableButtons(tableModel);
        }
    }

    /**
     * Removes everything only when the user answers Yes to the confirmation dialog.
     */
    private void removeAllBtnActionPerformed(java.awt.event.ActionEvent evt) {
        if (milmsgbox.doYesNo(this, milstring.getInstance().getString("Confirm removal"),
            milstring.getInstance().getString("Delete all labels from this queue?"))) {
            removeAllTableRows(tabbedPane.getSelectedComponent());
        }
    }

    /**
     * Shared by Remove All and by a confirmed successful print. It empties the model behind the
     * given tab and then re-evaluates the buttons.
     */
    private void removeAllTableRows(Component comp) {
        SpiffySpineQueueTableModel tableModel = getTableModel(comp);
        BasicTable tbl = getTable(comp);
        if (tableModel != null) {
            tableModel.removeAll();
            tbl.revalidate();
            tbl.repaint();
        }
        enableButtons(tableModel);        
    }

    /**
     * Previews with the spinner's current count of blank labels to put at the start; does nothing
     * when the selected tab is not a TablePanel.
     */
    private void previewBtnActionPerformed(java.awt.event.ActionEvent evt) {
        Component comp = tabbedPane.getSelectedComponent();
        if (comp instanceof TablePanel) {
            TablePanel tablePanel = (TablePanel) comp;
            // The spinner's SpinnerNumberModel holds Integers, so the cast matches the value it
            // returns.
            Integer numBlanks = (Integer) tablePanel.getSkipSpinner().getValue();
            SpiffySpineUtils.preview(tablePanel.getQueue(), numBlanks, this, true);
        }
    }

    /**
     * Prints the selected queue with the chosen number of leading blanks, then offers to clear the
     * queue only when print reported success.
     */
    private void printBtnActionPerformed(java.awt.event.ActionEvent evt) {
        Component comp = tabbedPane.getSelectedComponent();
        if (comp instanceof TablePanel) {
            TablePanel tablePanel = (TablePanel) comp;
            Integer newNumBlanks = (Integer) tablePanel.getSkipSpinner().getValue();
            boolean ok = SpiffySpineUtils.print(tablePanel.getQueue(), newNumBlanks, this, true);
            // Both conditions must hold: print returned true and the user confirms that the labels
            // came out correctly. Otherwise the queue is kept for another attempt.
            if (ok 
                && milmsgbox.doYesNo(this, milstring.getInstance().getString("Printed successfully?"),
                milstring.getInstance().getString("Selecting Yes will clear the queue."))) {
                removeAllTableRows(comp);
            }
        }
    }

    /**
     * Called by a tab's Find button, whose qnum is fixed when its TablePanel is built.
     */
    private void findBtnActionPerformed(final QueueNumber qnum, ActionEvent evt) {
        findMatchingRows(qnum);
    }
    
    /**
     * Find works in two modes. Changed criteria start a new search that jumps to the first match.
     * Unchanged criteria step to the next match.
     */
    private void findMatchingRows(final QueueNumber qnum) {
        if (tabbedPane == null) {
            return;
        }
        // Table and model come from the selected tab while the search panel comes from qnum; these
        // match because the Find button that was clicked lives on the selected tab.
        BasicTable table = getTable(tabbedPane.getSelectedComponent());
        SpiffySpineQueueTableModel tableModel = getTableModel(tabbedPane.getSelectedComponent());
        SearchPanel searchPanel = (SearchPanel) searchPanels.get(qnum);
        // The old values start as empty strings, so clicking Find with all three fields still
        // empty is not a new search; it goes to the step branch and returns there because nothing
        // has been marked.
        if (isNewSearch(searchPanel)) {
            // Storing the criteria before searching makes the next click with the same text take
            // the step branch.
            searchPanel.setOldItemNum(searchPanel.getItemNumTextField().getText());
            searchPanel.setOldTitle(searchPanel.getTitleTextField().getText());
            searchPanel.setOldLoc(searchPanel.getLocationTextField().getText());            
            // Clears earlier match marks so that only rows matching the new criteria stay
            // highlighted.
            tableModel.resetSearch();
            tableModel.markMatches(searchPanel.getItemNumTextField().getText(),
                searchPanel.getTitleTextField().getText(),
                searchPanel.getLocationTextField().getText());            

            if (tableModel.hasMatches()) {
                // setFirstMatch returns the row index that makes the table scroll to the first
                // match.
                table.makeRowVisible(tableModel.setFirstMatch());
            }
                                                                            
            TitledBorder border = ((TitledBorder) ((SearchPanel) searchPanels.get(qnum)).getBorder());
            milstring.getInstance();
            // The border title reports the number of matches, with %0 replaced by the count.
            border.setTitle(milstring.formatRaw("Search - %0 found",
                new Integer(tableModel.getCurrentMatchesCount())));
        } else {
            // With no matches from the last new search, repeated clicks change nothing, not even
            // the title.
            if (! tableModel.hasMatches()) {
                return;
            }
            // Remembering the current row lets the code detect wrap-around. Example: matches at
            // rows 2, 5 and 9 with row 9 current; setNextMatch gives 2, and since 2 is not greater
            // than 9 the title says the search continued from the top.
            int selRow = tableModel.getCurrMatch();
            int nextMatch = tableModel.setNextMatch();
            table.makeRowVisible(nextMatch);

            if (nextMatch > selRow) {
                    TitledBorder border = ((TitledBorder) ((SearchPanel) searchPanels.get(qnum)).getBorder());
                    milstring.getInstance();
                    border.setTitle(milstring.formatRaw("Search - %0 found.",
                        new Integer(tableModel.getCurrentMatchesCount())));
            } else {
                    TitledBorder border = ((TitledBorder) ((SearchPanel) searchPanels.get(qnum)).getBorder());
                    milstring.getInstance();
                    border.setTitle(milstring.formatRaw("Search - %0 found. Reached end of list, continued from top.",
                        new Integer(tableModel.getCurrentMatchesCount())));
            }
        }
        // Repainting the tab pane redraws the changed border title and lets the renderer show the
        // moved current match.
        tabbedPane.repaint();
    }
    
    /** A search is new when the search text is different from search text
     *  from a previous search.
     */
    private boolean isNewSearch(SearchPanel searchPanel) {
        return (searchPanel.getOldItemNum().equals(searchPanel.getItemNumTextField().getText()) == false)
            || (searchPanel.getOldTitle().equals(searchPanel.getTitleTextField().getText()) == false)
            || (searchPanel.getOldLoc().equals(searchPanel.getLocationTextField().getText()) == false);
    }
    
    /**
     * Pressing Enter in the item number field makes this tab's Find button the window's default
     * button. The root pane must exist, which holds once the panel is shown in a window.
     */
    private void itemNumTxtActionPerformed(final QueueNumber qnum, ActionEvent evt) {
        getRootPane().setDefaultButton(((SearchPanel) searchPanels.get(qnum)).getFindBtn());        
    }

    private void titleTxtActionPerformed(final QueueNumber qnum, ActionEvent evt) {
        getRootPane().setDefaultButton(((SearchPanel) searchPanels.get(qnum)).getFindBtn());        
    }

    private void locationTxtActionPerformed(final QueueNumber qnum, ActionEvent evt) {
        getRootPane().setDefaultButton(((SearchPanel) searchPanels.get(qnum)).getFindBtn());        
    }    
    
    /**
     * Enables/disables buttons.
     * @param tableModel the table model of the selected queue
     */
    private void enableButtons(SpiffySpineQueueTableModel tableModel) {
        // b is true only for a non-null model that has at least one row, and it drives Find,
        // Preview, Print and Remove All.
        boolean b = tableModel == null ? false : tableModel.getRowCount() > 0;
        // A null pane or no selected tab returns before any button is touched, so the buttons keep
        // their previous state.
        if (tabbedPane == null) {
            return;
        }
        Component comp = tabbedPane.getSelectedComponent();        
        if (comp == null) {
            return;
        }
        // The sample tab has no SearchPanel, so only real queue tabs get their Find button
        // updated.
        SearchPanel searchPanel = getSearchPanel(comp);
        if (searchPanel != null) {
            searchPanel.getFindBtn().setEnabled(b);
        }
        previewBtn.setEnabled(b);
        printBtn.setEnabled(b);
        removeAllBtn.setEnabled(b);
        // Remove Checked uses its own rule: it is enabled only when at least one row is checked,
        // whatever the row count.
        removeCheckedBtn.setEnabled(tableModel == null ? false : tableModel.hasChecked());
    }
    
    /**
     * Returns null unless comp is a TablePanel whose table holds a SpiffySpineQueueTableModel;
     * callers rely on this null to skip the sample tab.
     */
    private SpiffySpineQueueTableModel getTableModel(Component comp) {
        JTable table = getTable(comp);
        TableModel tableModel = null;
        if (table != null) {
            tableModel = table.getModel();
        }
        SpiffySpineQueueTableModel model = null;
        if (tableModel instanceof SpiffySpineQueueTableModel) {
            return (SpiffySpineQueueTableModel) tableModel;
        }
        return null;
    }

    /**
     * Returns null for any component that is not a TablePanel.
     */
    private BasicTable getTable(Component comp) {
        if (comp instanceof TablePanel) {
            TablePanel panel = (TablePanel) comp;
            return panel.getTable();
        }
        return null;
    }

    /**
     * Looks up the search panel by the panel's queue number, the same key TablePanel used when it
     * registered it.
     */
    private SearchPanel getSearchPanel(Component comp) {
        SearchPanel searchPanel = null;
        if (comp instanceof TablePanel) {
            TablePanel panel = (TablePanel) comp;
            return (SearchPanel) searchPanels.get(panel.getQueue().getQueueNumber());            
        }
        return null;
    }
    
    private QueueNumber getSelectedQueueNumber(Component comp) {
        SearchPanel searchPanel = null;
        if (comp instanceof TablePanel) {
            TablePanel panel = (TablePanel) comp;
            return panel.getQueue().getQueueNumber();
        }
        return null;
    }
    
    /**
     * Shows a Yes/No dialog with a check box whose initial state is the current prompt setting.
     */
    private boolean confirmRemoveChecked() {
        JCheckBox alwaysPromptCheckBox = new SierraJCheckBox(
            milstring.getInstance().getString("Always prompt before removing checked labels"));
        alwaysPromptCheckBox.setSelected(promptBeforeRemoveChecked);
        Object content[] = new Object[] {
            milstring.getInstance().getString("Do you want to remove the checked labels?"),
            alwaysPromptCheckBox
        };
        final int response = JOptionPane.showConfirmDialog(this, content,
            milstring.getInstance().getString("Confirm removal"),
            JOptionPane.YES_NO_OPTION);
        // The check box value is saved whatever the answer, so unticking it and choosing No still
        // turns off later prompts.
        promptBeforeRemoveChecked = alwaysPromptCheckBox.isSelected();
        // Closing the dialog without answering returns a value other than YES_OPTION and so counts
        // as No.
        return (response == JOptionPane.YES_OPTION);
    }
    
    /**
     * Search fields for one queue. The old* strings remember the criteria of the last new search
     * so that findMatchingRows can tell a new search from a request for the next match.
     */
    public class SearchPanel extends JPanel {
        private JTextField itemNumTxt, titleTxt, locationTxt;
        private JButton findBtn;
        /**
         * Empty initial values make isNewSearch compare against "" the first time.
         */
        private String oldItemNum = "", oldTitle = "", oldLoc = "";
        
        public SearchPanel() {
            super();
            setLayout(new GridBagLayout());
            
            setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Search Within Queue")));
            
            JLabel itemNumLbl = new JLabel();
            itemNumLbl.setText(milstring.getInstance().getString("Item No."));
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
            add(itemNumLbl, gridBagConstraints);

            // Row 0 holds the labels and row 1 the fields plus the Find button, so each label sits
            // above its field.
            itemNumTxt = new SierraJTextField();
            itemNumLbl.setLabelFor(itemNumTxt);
            itemNumTxt.setColumns(8);
            itemNumTxt.setToolTipText(milstring.getInstance().getString("check digit not required"));
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.weightx = 0.1;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
            add(itemNumTxt, gridBagConstraints);

            JLabel titleLbl = new JLabel();
            titleLbl.setLabelFor(itemNumTxt);
            titleLbl.setText(milstring.getInstance().getString("Title"));
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
            add(titleLbl, gridBagConstraints);

            titleTxt = new SierraJTextField();
            titleLbl.setLabelFor(titleTxt);
            titleTxt.setColumns(32);
            // The tooltips show which matching rules the fields advertise; the matching itself is
            // done by the table model's markMatches.
            titleTxt.setToolTipText(milstring.getInstance().getString("case-insensitive, exact phrase"));
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 0.3;
            gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
            add(titleTxt, gridBagConstraints);

            JLabel locationLbl = new JLabel();
            locationLbl.setText(milstring.getInstance().getString("Location"));
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
            add(locationLbl, gridBagConstraints);

            locationTxt = new SierraJTextField();
            locationLbl.setLabelFor(locationTxt);
            locationTxt.setColumns(5);
            locationTxt.setToolTipText(milstring.getInstance().getString("case-insensitive"));
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
            gridBagConstraints.weightx = 0.1;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            add(locationTxt, gridBagConstraints);
            // The listeners are not added here; TablePanel attaches them with its own queue
            // number.
            findBtn = new JButton();
            findBtn.setMnemonic('f');
            findBtn.setText(milstring.getInstance().getString("Find"));
            findBtn.setToolTipText(milstring.getInstance().getString("Find item(s) matching your search criteria"));
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 3;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
            add(findBtn, gridBagConstraints);
        }
        
        public JTextField getItemNumTextField() {
            return (itemNumTxt);
        }
        
        public JTextField getTitleTextField() {
            return (titleTxt);
        }
        
        public JTextField getLocationTextField() {
            return (locationTxt);
        }
        
        public JButton getFindBtn() {
            return (findBtn);
        }

        public String getOldItemNum() {
            return oldItemNum;
        }

        public void setOldItemNum(String oldItemNum) {
            this.oldItemNum = oldItemNum;
        }

        public String getOldTitle() {
            return oldTitle;
        }

        public void setOldTitle(String oldTitle) {
            this.oldTitle = oldTitle;
        }

        public String getOldLoc() {
            return oldLoc;
        }

        public void setOldLoc(String oldLoc) {
            this.oldLoc = oldLoc;
        }
    }
    
    /**
     * One tab's contents: the queue table at the top, the search panel below it and the
     * blank-label spinner at the bottom, all tied to a single queue.
     */
    public class TablePanel extends JPanel {
        private SpiffySpineLabelQueue queue;
        private BasicTable btable;
        private JSpinner numBlanksSpinner;
        
        public TablePanel(SpiffySpineLabelQueue queue) {
            this.queue = queue;
            final QueueNumber qnum = queue.getQueueNumber();
            GridBagConstraints gbc;
            
            setLayout(new GridBagLayout());
            
            // create table
            // --------------------------------------------
            {
                // The model wraps the queue itself, and registering the outer panel as listener
                // routes check-box changes to tableChanged.
                SpiffySpineQueueTableModel tableModel = new SpiffySpineQueueTableModel(queue);
                tableModel.addTableModelListener(SpiffySpineQueuesPanel.this);
                btable = new BasicTable(tableModel);
                // The renderer captures the original selection background before the next lines
                // overwrite it; the renderer uses it as its highlight colour.
                TableCellRenderer rend = new HighlightRenderer(btable.getSelectionBackground(), false);
                // The highlight renderer covers String and Integer columns, while the Boolean
                // check-box column keeps the table's default renderer.
                btable.setDefaultRenderer(String.class, rend);
                btable.setDefaultRenderer(Integer.class, rend);
                // Setting the selection background to the normal background hides ordinary
                // selection, so only search matches appear highlighted.
                btable.setSelectionBackground(btable.getBackground());
                btable.setCellSelectionEnabled(true);

                // Tab switches re-evaluate the buttons for the newly selected queue. A tab without
                // a queue model, such as the sample tab, leaves them unchanged.
                getTabbedPane().addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent evt) {
                        JTabbedPane pane = (JTabbedPane) evt.getSource();
                        SpiffySpineQueueTableModel tableModel = getTableModel(pane.getSelectedComponent());
                        if (tableModel != null) {
                            enableButtons(tableModel);
                        }
                    }
                });
            }
            
            // create workspace
            // --------------------------------------------
            {
                JScrollPane scroll = new JScrollPane();                
                scroll.setViewportView(btable);

                // The scroll pane takes all extra space through its weights, so the search and
                // spinner panels keep their preferred heights.
                gbc = new java.awt.GridBagConstraints();
                gbc.fill = java.awt.GridBagConstraints.BOTH;
                gbc.anchor = java.awt.GridBagConstraints.NORTHWEST;
                gbc.weightx = 0.2;
                gbc.weighty = 0.2;
                add(scroll, gbc);
            }

            setToolTipText(milstring.getInstance().format("Spine Label Queue %0", qnum.getNumString()));
            
            // create search panel
            // --------------------------------------------
            {
                SearchPanel searchPanel = new SearchPanel();
                // Created lazily because the outer constructor only sets up tablePanels.
                if (searchPanels == null) {
                    searchPanels = new HashMap();
                } 
                // Putting under qnum replaces the search panel of any earlier TablePanel for the
                // same queue, matching the replacement in tablePanels.
                searchPanels.put(qnum, searchPanel);

                // Each listener captures qnum, so every handler knows which queue's search panel
                // to use without looking at the selected tab.
                searchPanel.getFindBtn().addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        findBtnActionPerformed(qnum, evt);
                    }
                });
                
                searchPanel.getItemNumTextField().addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        itemNumTxtActionPerformed(qnum, evt);
                    }
                });

                searchPanel.getTitleTextField().addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        titleTxtActionPerformed(qnum, evt);
                    }
                });
                
                searchPanel.getLocationTextField().addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        locationTxtActionPerformed(qnum, evt);
                    }
                });
                                
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 1;
                gbc.gridheight = 3;
                gbc.fill = java.awt.GridBagConstraints.BOTH;
                gbc.insets = new java.awt.Insets(11, 11, 5, 11);
                add(searchPanel, gbc);
            }
            
            // create skip spinner
            // --------------------------------------------
            {
                JPanel numBlanksPanel = new JPanel();
                JLabel numBlanksLbl = new JLabel();
                numBlanksSpinner = new JSpinner();
                
                numBlanksSpinner.setPreferredSize(new java.awt.Dimension(45, 18));
                numBlanksPanel.setLayout(new GridBagLayout());
                // Starts at 0 and allows 0 to 100 blank labels in steps of 1; preview and print
                // read this value as an Integer.
                numBlanksSpinner.setModel(new SpinnerNumberModel(0, 0, 100, 1));
                numBlanksSpinner.setToolTipText(milstring.getInstance().getString("Use this when you have some partially used label stock."));
                numBlanksLbl.setLabelFor(numBlanksSpinner);
                numBlanksLbl.setText(milstring.getInstance().getString("Number of blank labels to prepend:"));
                gbc = new java.awt.GridBagConstraints();
                gbc.anchor = java.awt.GridBagConstraints.EAST;
                gbc.weightx = 0.1;
                gbc.insets = new java.awt.Insets(11, 11, 11, 5);
                numBlanksPanel.add(numBlanksLbl, gbc);
                
                numBlanksSpinner.setPreferredSize(new java.awt.Dimension(45, 18));
                gbc = new java.awt.GridBagConstraints();
                gbc.anchor = java.awt.GridBagConstraints.WEST;
                gbc.weightx = 0.2;
                gbc.insets = new java.awt.Insets(11, 0, 11, 11);
                numBlanksPanel.add(numBlanksSpinner, gbc);
                
                gbc = new java.awt.GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 4;
                gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
                add(numBlanksPanel, gbc);
            }
        }
        
        public SpiffySpineLabelQueue getQueue() {
            return queue;
        }
        
        public BasicTable getTable() {
            return btable;
        }
        
        public JSpinner getSkipSpinner() {
            return numBlanksSpinner;            
        }
    }
     
    /**
     * Controls from initComponents; the four action buttons and tabbedPane are also used by the
     * handlers after construction.
     */
    private javax.swing.JPanel btnPnl;
    private javax.swing.JButton designFindBtn;
    private javax.swing.JLabel designItemNumLbl;
    private javax.swing.JTextField designItemNumTxt;
    private javax.swing.JLabel designLocationLbl;
    private javax.swing.JTextField designLocationTxt;
    private javax.swing.JScrollPane designQScroll;
    private javax.swing.JPanel designQueuePanel;
    private javax.swing.JPanel designSearchPanel;
    private javax.swing.JLabel designSkipLbl;
    private javax.swing.JPanel designSkipPanel;
    private javax.swing.JSpinner designSkipSpinner;
    private javax.swing.JTable designTable;
    private javax.swing.JLabel designTitleLbl;
    private javax.swing.JTextField designTitleTxt;
    private javax.swing.JPanel jPanel1;
    /**
     * Shared by all tabs, so their enabled state is reset by enableButtons whenever the selected
     * tab or its check boxes change.
     */
    private javax.swing.JButton previewBtn;
    private javax.swing.JButton printBtn;
    private javax.swing.JButton removeAllBtn;
    private javax.swing.JButton removeCheckedBtn;
    private javax.swing.JTabbedPane tabbedPane;

    /**
     * Reacts only to events for the check-box column given by Column.SELECTED; other edits and row
     * events are ignored here.
     */
    public void tableChanged(TableModelEvent e) {
        int firstRow = e.getFirstRow();
        int column = e.getColumn();
        TableModel model = (TableModel) e.getSource();
        SpiffySpineQueueTableModel tableModel = null;
        // A model of another type leaves tableModel null, and enableButtons then disables the
        // buttons.
        if (model instanceof SpiffySpineQueueTableModel) {
            tableModel = (SpiffySpineQueueTableModel) model;
        }
        if (Column.SELECTED.getIndex() == column) {
            enableButtons(tableModel);
        }
    }
    
    /**
     * Draws a cell in one of three styles: the current match, another search match, or a plain
     * row. The model must be a SpiffySpineQueueTableModel because the renderer casts to it.
     */
    public static class HighlightRenderer extends SierraJLabel implements TableCellRenderer {
        /**
         * Borders are made on first use and reused, so each keeps the colour it had when first
         * created.
         */
        Border unselectedBorder = null;
        Border unselectedMatchBorder = null;
        Border selectedBorder = null;
        boolean isBordered = true;
        Color selectionBackground;
        
        public HighlightRenderer(Color selectionBackground, boolean isBordered) {
            super();
            this.isBordered = isBordered;
            this.selectionBackground = selectionBackground;
            setOpaque(true);
        }
        
        public java.awt.Component getTableCellRendererComponent(JTable table,
            Object string,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {            
            // A null value is shown as empty text so that no "null" appears in the cell.
            setText(string == null ? "" : string.toString());

            SpiffySpineQueueTableModel tableModel = (SpiffySpineQueueTableModel) table.getModel();
            boolean matchesSearch = tableModel.isSearchMatch(row);
            boolean isCurrentMatch = tableModel.isCurrMatch(row);

            // The current match is checked before the general match test, so it gets the outlined
            // style even though it is also a match.
            if (isCurrentMatch) {
                setBackground(selectionBackground);
                setForeground(table.getSelectionForeground());
                if (selectedBorder == null) {
                    // A 2-pixel border in the table's text colour outlines the current match; the
                    // other states use 2-pixel borders in their background colour, so the text
                    // does not shift between states.
                    selectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2,
                        table.getForeground());
                }
                setBorder(selectedBorder);
            } else if (matchesSearch) {
                setBackground(selectionBackground);
                setForeground(table.getSelectionForeground());
                if (unselectedMatchBorder == null) {
                    unselectedMatchBorder = BorderFactory.createMatteBorder(2, 2, 2, 2,
                        selectionBackground);
                }
                setBorder(unselectedMatchBorder);
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
                if (unselectedBorder == null) {
                    unselectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2,
                        table.getBackground());
                }
                setBorder(unselectedBorder);
            }
            // The tooltip repeats the cell text, so a title cut off by a narrow column can still
            // be read in full.
            setToolTipText(string == null ? "" : string.toString());
            
            // The same label is returned for every cell, which is why each call resets text,
            // colours, border and tooltip.
            return this;
        }
    }
}
