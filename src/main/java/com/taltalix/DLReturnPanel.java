/*
 * Builds the return screen: a search strip above a results table in a vertical split, with Close
 * and Print actions in the file menu and row counts on the main frame's status bar. Search clicks
 * and Enter in the value field run load, which fills the table for the chosen key and value,
 * clears the field, and enables the actions when rows come back. Selection events decide whether
 * Process is enabled, and m_bProcessSuccess keeps it disabled after a successful process until the
 * next load. setupActions must run before a search returns rows, because load enables the actions
 * without a null check. When a barcode or title search finds nothing, a modal dialog offers to
 * return the unknown item to an owning site fetched from the server.
 */
package com.taltalix;

import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DLReturnPanel
        extends DLAbstractPanel
        implements ActionListener, ListSelectionListener {

    milstring m_String = milstring.getInstance();

    private iiisplitpane m_SplitPane;

    private final ReturnTablePanel m_ReturnTablePanel;
    private final SearchPanel m_SearchPanel;

    private boolean m_bPacked;
    /**
     * Set by a successful process and reset by each load; while true, valueChanged keeps Process
     * disabled and shows only the entry count.
     */
    private boolean m_bProcessSuccess = false;
    /**
     * The main frame's status bar is looked up once here, so the main panel and its frame must
     * already exist when this panel is built.
     */
    private final statusbar m_StatusBar;

    /**
     * Both actions are created lazily in setupActions and stay null until then, which is why
     * clearPanel and removePanelActions check them.
     */
    private iiiaction m_CloseAction;
    private iiiaction m_PrintAction;

    /**
     * Constructor
     */
    public DLReturnPanel() {
        super();
        setName("DLReturnPanel");
        m_ReturnTablePanel = new ReturnTablePanel(this);
        // SearchPanel registers this panel as the listener for Search, Process and Enter in the
        // value field, so those events reach actionPerformed below.
        m_SearchPanel = new SearchPanel(this);
        m_StatusBar = AppContext.getAppContext().getMainPanel().m_Frame.getStatusBar();
    }

    public String getDisplayName() {
        return m_String.getString("INN-Reach Pickup Anywhere - Return Item");
    }

    public void load() {
        m_bProcessSuccess = false;
        // The mode is the protocol key of the chosen search type, for example i_barcode, and the
        // value is the raw field text; the returned count is the table panel's row count after the
        // search.
        int nCount = m_ReturnTablePanel.load(m_SearchPanel.getMode(), m_SearchPanel.getValue());
        // The field is cleared whatever the outcome, which also disables Process until a row is
        // selected again.
        m_SearchPanel.clear();
        if (nCount >= 1) {
            m_CloseAction.setEnabled(true);
            m_PrintAction.setEnabled(true);
            // The tray uses the table's own count rather than nCount.
            m_StatusBar.setResultsTray(m_String.format("%0 Item(s)", m_ReturnTablePanel.getTableCount() + ""));
            if (nCount == 1)
                m_ReturnTablePanel.requestFocus();
        } else {
            // With no rows, clearPanel also empties the table, disables both actions and blanks
            // the status bar.
            clearPanel();
        }
        // With exactly one row, focus stays on the table so it can be handled at once; with 0 or 3
        // rows, for example, focus goes back to the search field.
        if (nCount != 1)
            requestFocus();
    }

    /**
     * Handles the processing of entries in the table
     */
    public void process() {
        // Only a successful process disables Process and sets the flag; on failure the button
        // keeps its state, so the user can try again.
        if (m_ReturnTablePanel.process()) {
            m_SearchPanel.setEnabledProcessButton(false);
            m_bProcessSuccess = true;
        }
        // For example, 4 rows show "4 Entries", while one row or none blanks the tray.
        if (m_ReturnTablePanel.getTableCount() > 1)
            m_StatusBar.setResultsTray(m_String.format("%0 Entries", m_ReturnTablePanel.getTableCount() + ""));
        else
            m_StatusBar.setResultsTray("");
    }

    public void setEmptyStatusBar() {
        m_StatusBar.setStateTray(null);
        m_StatusBar.setResultsTray("");
    }

    public void clearPanel() {
        m_ReturnTablePanel.clear();
        m_SearchPanel.clear();
        // clearPanel can run before setupActions has created the actions, so null is allowed here.
        if (m_CloseAction != null)
            m_CloseAction.setEnabled(false);
        if (m_PrintAction != null)
            m_PrintAction.setEnabled(false);
        setEmptyStatusBar();
    }

    /**
     * Prints the return table
     */
    public boolean print() {
        return m_ReturnTablePanel.print();
    }

    /**
     * Focusing this panel puts the caret in the search field.
     */
    public void requestFocus() {
        m_SearchPanel.requestFocus();
    }

    public void pack() {
        // pack is idempotent, so the borders and split pane are built only once.
        if (m_bPacked) return;

        final Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
        final Border innerBorder = BorderFactory.createEtchedBorder();
        // A 10-pixel line border in the background colour acts as a margin around an etched border
        // with 3 pixels of left padding.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(getBackground(), 10),
                BorderFactory.createCompoundBorder(innerBorder, emptyBorder)));
        setLayout(new BorderLayout());

        // The children are laid out before they are placed in the split pane.
        m_SearchPanel.pack();
        m_ReturnTablePanel.pack();

        m_SplitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT, false, m_SearchPanel, m_ReturnTablePanel);
        // A weight of 0 gives all extra height to the bottom component, the table, and keeps the
        // search strip at its preferred size.
        m_SplitPane.setResizeWeight(0);
        add(m_SplitPane, BorderLayout.CENTER);

        m_bPacked = true;
    }

    /**
     * ActionListener interface
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Enter in the text field fires an action whose source is the field, so it searches just
        // as the button does.
        if( source == m_SearchPanel.getSearchButton() || source == m_SearchPanel.getSearchValue() ) {
            load();
        }
        else if( source == m_SearchPanel.getProcessButton() ){
            process();
        }
    }

    // ListSelectionListener interface
    public void valueChanged( ListSelectionEvent e ){
        // Process needs at least one selected row and no successful process since the last load.
        boolean bEnabled = (m_ReturnTablePanel.isRowSelected() && !m_bProcessSuccess);
        m_SearchPanel.setEnabledProcessButton(bEnabled);

        int nSelectedCount = m_ReturnTablePanel.getSelectedCount();
        // For example, 5 rows with 2 selected before processing show "5 Entries, 2 Selected";
        // after a successful process, or with nothing selected, the tray shows "5 Entries".
        if( !m_bProcessSuccess && nSelectedCount > 0 )
            m_StatusBar.setResultsTray(m_String.format("%0 Entries, %1 Selected", m_ReturnTablePanel.getTableCount() + "", nSelectedCount + ""));
        else
            m_StatusBar.setResultsTray(m_String.format("%0 Entries", m_ReturnTablePanel.getTableCount() + ""));
    }

    public void setupActions(iiiactionmanager actionMgr) {
        // The actions are created only on the first call; later calls register the same objects
        // again.
        if (m_CloseAction == null) {
            m_CloseAction = new iiiaction("Clear", "&Close", "Close",
                    "Close", "close_file.png") {
                public void actionPerformed(ActionEvent e) {
                    clearPanel();
                }
            };
        }
        if (m_PrintAction == null) {
            m_PrintAction = new iiiaction("PrintTable", "&Print", "Print",
                    "Print", "print.png") {
                public void actionPerformed(ActionEvent e) {
                    print();
                }
            };
        }
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);

        // The actions stay disabled until load finds at least one row.
        m_CloseAction.setEnabled(false);
        m_PrintAction.setEnabled(false);
        super.setupActions(actionMgr);
    }

    public void removeActions(iiiactionmanager actionMgr) {
        super.removeActions(actionMgr);
    }

    public void removePanelActions() {
        final iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        // Actions are removed by the command names "Clear" and "PrintTable" given in setupActions.
        if (m_CloseAction != null)
            actionMgr.remove("Clear");
        if (m_PrintAction != null)
            actionMgr.remove("PrintTable");
        removeActions(actionMgr);
    }

    /**
     * Search strip with a key combo, a value field and Search and Process buttons; button and
     * Enter events go to the outer listener, and combo changes are handled here.
     */
    private class SearchPanel
            extends JPanel
            implements ActionListener {

        private final JButton im_Search;
        private final JButton im_Process;
        private final JComboBox im_SearchKeyComboBox;
        private final JTextField im_SearchValue;

        private boolean im_bPacked;

        public SearchPanel(final ActionListener listener) {
            super();

            // Search value field, 15 columns wide
            im_SearchValue = new SierraJTextField(15){
                /**
                 * We override this to remove any newlines from the content
                 * that is added to the document via this method.
                 *
                 * @param content The new content to place in the selection.
                 */
                public void replaceSelection(String content) {
                    if (content == null) {
                        return;
                    }
                    // Only the text before the first newline is inserted, so pasting "123\n456"
                    // gives "123"; null input is ignored.
                    int index = content.indexOf('\n');
                    super.replaceSelection(index>-1 ? content.substring(0, index) : content);
                }
            };
            im_SearchValue.addActionListener(listener);

            /**
             * Set JComboBox for the search key
             */
            im_SearchKeyComboBox = new SierraJComboBox();
            // The labels are localized through GenericElement, and the second value is the mode
            // passed to the table model's load; "p_name" also changes how an empty result is
            // handled.
            im_SearchKeyComboBox.addItem(new GenericElement("Item Barcode", "i_barcode"));
            im_SearchKeyComboBox.addItem(new GenericElement("Item Title", "i_title"));
            im_SearchKeyComboBox.addItem(new GenericElement("Patron Name", "p_name"));
            // Combo changes come to this panel's own actionPerformed, which only moves focus to
            // the value field.
            im_SearchKeyComboBox.addActionListener(this);

            // Create controls
            im_Search = computil.getJButton("&Search");
            im_Search.addActionListener(listener);

            im_Process = computil.getJButton("&Process");
            im_Process.addActionListener(listener);
            // Process starts disabled and is enabled later by the outer valueChanged.
            im_Process.setEnabled(false);
        }

        public JButton getSearchButton() {
            return im_Search;
        }

        public JButton getProcessButton() {
            return im_Process;
        }

        public void setEnabledProcessButton(boolean bEnabled) {
            im_Process.setEnabled(bEnabled);
        }

        public JTextField getSearchValue() {
            return im_SearchValue;
        }

        public String getMode() {
            GenericElement ge = (GenericElement) im_SearchKeyComboBox.getSelectedItem();
            // Returns an empty mode when nothing is selected.
            return ge == null ? "" : ge.getProtoString();
        }

        public String getValue() {
            return im_SearchValue.getText();
        }

        public void clear() {
            im_SearchValue.setText("");
            im_Process.setEnabled(false);
        }

        public void requestFocus() {
            im_SearchValue.requestFocus();
        }

        public void pack() {
            if (im_bPacked)
                return;
            im_bPacked = true;

            JPanel Panel = new JPanel(new FlowLayout());
            Panel.add(im_SearchKeyComboBox);
            Panel.add(im_SearchValue);

            JPanel ButtonPanel = new JPanel(new FlowLayout());
            ButtonPanel.add(im_Search);
            ButtonPanel.add(im_Process);

            setLayout(new GridBagLayout());
            add(Panel, new iiigbc(0, 0));
            add(ButtonPanel, new iiigbc(1, 0));
        }

        /**
         * ActionListener interface
         *
         * @param e ActionEvent
         */
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            // After a search key is picked, focus moves to the value field so the user can type at
            // once.
            if (source == im_SearchKeyComboBox) {
                im_SearchValue.requestFocus();
            }
        }
    }

    /**
     * Results table in return mode, with a load that shows a progress dialog and handles empty
     * results.
     */
    private class ReturnTablePanel
            extends DLTablePanel {

        private final ItemNotFoundPanel m_ItemNotFoundPanel;

        public ReturnTablePanel(iiipanel parent) {
            super(parent, DLTableModel.DLMODE.RETURN_MODE);
            setPrintoutTitle("Pickup Anywhere - Return ");
            // One not-found panel is created here and reused by every not-found dialog.
            m_ItemNotFoundPanel = new ItemNotFoundPanel();
        }

        public int load(final String sMode, final String sValue) {
            // An empty value skips the search, redraws the table and warns; m_nRowCount then keeps
            // its previous value.
            if (sValue.compareTo("") != 0) {
                String[] text = {m_String.getString("Please wait while searching for the entries...")};
                String sTitle = m_String.getString("In progress");
                m_DancingBearDialog = new DancingBearDialog(this, m_ProgressIcon, text, sTitle, false);

                // Invoke load
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        m_nRowCount = m_TableModel.load(sMode, sValue);
                        m_DancingBearDialog.closeDialog();
                    }
                });

                m_DancingBearDialog.showDialog();
                m_DancingBearDialog = null;

                //Forceful redraw
                m_TableModel.tableChanged();
                invalidate();
                validate();
                repaint();

                if (m_nRowCount > 0) {
                    if (m_nRowCount == 1)
                        requestFocus();
                } else if (m_nRowCount == 0 && sMode.compareTo("p_name") != 0) {
                    // If ItemNotFound Panel dialog reappears, this flag continues
                    boolean bRepeat = true;
                    // The loop repeats only when Submit is pressed with incomplete input; Cancel,
                    // a failed submit and a successful submit all end it.
                    while (bRepeat) {
                        m_Dialog = new milmsgbox(m_String.getString("Pickup Anywhere"), milmsgbox.PLAIN_DIALOG);

                        // Reuses panel
                        if (sMode.compareTo("i_barcode") == 0)
                            m_ItemNotFoundPanel.setBarcode(sValue);
                        else
                            m_ItemNotFoundPanel.setBarcode("");
                        m_ItemNotFoundPanel.pack();
                        m_Dialog.addObjElement(m_ItemNotFoundPanel);

                        m_Dialog.addOptButton("&Submit");
                        m_Dialog.addOptButton("&Cancel");
                        // The result is taken as the index of the pressed button: 0 is Submit, the
                        // first button added, and any other value is treated as Cancel.
                        Object output = m_Dialog.showDialog(m_Parent);

                        switch ((Integer) output) {
                            case 0:
                                // Invalid input shows the dialog again
                                if (!m_ItemNotFoundPanel.validateInput()) {
                                    milmsgbox.doWarning(this, m_String.getString("Pickup Anywhere"), m_String.getString("Please specify valid input in both fields."));
                                    break;
                                }
                                // When the server rejects the return, the stored server message is
                                // shown and the loop stops.
                                if (!m_ItemNotFoundPanel.submit()) {
                                    bRepeat = false;
                                    milmsgbox.doWarning(this, m_String.getString("Pickup Anywhere"), m_String.getString(m_ItemNotFoundPanel.getError()));
                                    break;
                                }
                                bRepeat = false;
                                break;
                            default:
                                bRepeat = false;
                        }
                        // Clearing after each pass resets the site and barcode; setBarcode refills
                        // the barcode on the next pass.
                        m_ItemNotFoundPanel.clear();

                        m_Dialog.setVisible(false);
                        m_Dialog = null;
                    }
                } else if (m_nRowCount == 0 && sMode.compareTo("p_name") == 0) {
                    // For example, a search for Smith reports "No items found for Smith."
                    String sMsg = m_String.format("No items found for %0.", sValue);
                    milmsgbox.doWarning(this, m_String.getString("Pickup Anywhere"), sMsg);
                } else
                    milmsgbox.doWarning(this, m_String.getString("Pickup Anywhere"), m_TableModel.getError());
            } else {
                // Forceful redraw
                m_TableModel.tableChanged();
                invalidate();
                validate();
                repaint();

                milmsgbox.doWarning(this, m_String.getString("Pickup Anywhere"), m_String.getString("Please enter a valid value to search."));
            }
            // The outer load uses this count to enable the actions and decide focus.
            return m_nRowCount;
        }
    }

    /**
     * Form in the not-found dialog that asks for an owning site and a barcode and sends the return
     * to the server.
     */
    private class ItemNotFoundPanel
            extends JPanel {

        private final JTextField im_Barcode;
        private final JComboBox im_SiteComboBox;
        private final JLabel im_NotFoundTopLabel;
        /**
         * Holds the server message from the last submit whose status was "error".
         */
        private String im_sError;
        private String im_sValue;

        private boolean im_bPacked;

        public ItemNotFoundPanel() {
            super();

            // Label
            im_NotFoundTopLabel = computil.getJLabel(m_String.format("%0 was not found.", im_sValue));

            // Get list of institution sites
            final Hashtable<String, Vector<String>> h = mildlprotocol.getInstCodes("item_own");
            final Vector<String> vStatus = h.get("status");
            final String sStatus = vStatus == null ? null : vStatus.elementAt(0);
            Vector<String> sites = new Vector<String>();
            if (sStatus != null && sStatus.compareTo("ok") == 0) {
                sites = h.get("item_sites");
            }

            // Combo box
            im_SiteComboBox = new SierraJComboBox();
            // A blank first entry means validateInput fails until a real site is picked.
            im_SiteComboBox.addItem(new GenericElement("", ""));
            for (String s : sites) {
                // Each entry is code then full name split on "|", so "abc|Main Library" shows
                // "Main Library" and sends "abc"; a missing part becomes an empty string.
                iiitok tokens = new iiitok(s, "|");
                String sInstFullname = "";
                String sInstCode = "";

                // Institution code, then full name
                if (tokens.hasMoreTokens()) {
                    sInstCode = tokens.nextToken();
                }
                if (tokens.hasMoreTokens()) {
                    sInstFullname = tokens.nextToken();
                }

                im_SiteComboBox.addItem(new GenericElement(sInstFullname, sInstCode));
            }

            // Barcode field keeps only the first line of pasted text
            im_Barcode = new SierraJTextField(15) {
                // Same first-line rule as the search field: text after a newline is dropped, and
                // null is ignored.
                public void replaceSelection(String content) {
                    if (content != null) {
                        int index = content.indexOf('\n');
                        super.replaceSelection(index > -1 ? content.substring(0, index) : content);
                    }
                }
            };
        }

        public void clear() {
            // The selection goes back to the blank entry; a count above 1 means at least one real
            // site was loaded.
            if (im_SiteComboBox.getItemCount() > 1)
                im_SiteComboBox.setSelectedIndex(0);
            im_Barcode.setText("");
        }

        public void setBarcode(String sValue) {
            im_sValue = sValue;
            // For example, "12345" gives "Item 12345 was not found.", and an empty value gives the
            // generic message.
            if (sValue.compareTo("") != 0)
                im_NotFoundTopLabel.setText(m_String.format("Item %0 was not found.", im_sValue));
            else
                im_NotFoundTopLabel.setText(m_String.getString("Item was not found."));
            im_Barcode.setText(sValue);
        }

        // Both a barcode and a site are required
        public boolean validateInput() {
            // Both a non-empty barcode and a site with a non-empty code are required.
            if (im_Barcode.getText().compareTo("") != 0) {
                if (((GenericElement) im_SiteComboBox.getSelectedItem()).getProtoString().compareTo("") != 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the unknown item to the selected owning site
         */
        public boolean submit() {
            // Sends the selected site's code and the barcode text to the server.
            final Hashtable<String, Vector<String>> h = mildlprotocol.returnUnknownItem(((GenericElement) im_SiteComboBox.getSelectedItem()).getProtoString(), im_Barcode.getText());
            final Vector<String> vStatus = h.get("status");
            // A missing status is treated as "error".
            final String sStatus = vStatus == null ? "error" : vStatus.elementAt(0);
            if (sStatus.compareTo("ok") != 0) {
                // Keep the server's error message
                if (sStatus.compareTo("error") == 0) {
                    final Vector<String> vStatMsg = h.get("statmsg");
                    im_sError = vStatMsg.elementAt(0);
                }
                return false;
            }
            return true;
        }

        public String getError() {
            return im_sError;
        }

        public void pack() {
            // Built once; later dialogs reuse the same layout.
            if (im_bPacked)
                return;
            im_bPacked = true;

            setLayout(new BorderLayout());

            // Sites label
            JLabel SiteLabel = computil.getJLabel("&Site");
            SiteLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            SiteLabel.setLabelFor(im_SiteComboBox);

            // Barcode label
            JLabel BarcodeLabel = computil.getJLabel("&Barcode");
            BarcodeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            BarcodeLabel.setLabelFor(im_Barcode);

            /*** Top ***/
            // Holds panel
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(im_NotFoundTopLabel, new iiigbc(0, 0));
            panel.add(computil.getJLabel("Return item to owning site?"), new iiigbc(0, 2));

            /*** Bottom ***/
            // Holds controls
            JPanel panel2 = new JPanel(new GridBagLayout());
            panel2.add(SiteLabel, new iiigbc(0, 0));
            panel2.add(im_SiteComboBox, new iiigbc(1, 0));
            panel2.add(BarcodeLabel, new iiigbc(0, 1));
            panel2.add(im_Barcode, new iiigbc(1, 1));

            add(panel, BorderLayout.NORTH);
            add(panel2, BorderLayout.SOUTH);
        }
    }

    /**
     * Pairs a localized label, which the combo boxes show through toString, with a protocol value
     * sent unchanged to the server.
     */
    private class GenericElement {

        public String fullname;
        public String protostring;

        public GenericElement(String sFullname, String sProtostring) {
            super();
            // Only the label is looked up in the localized strings; the protocol value is kept as
            // given.
            fullname = m_String.getString(sFullname);
            // Not centralized because this is protostring to be passed to inn-reach
            protostring = sProtostring;
        }

        public String getProtoString() {
            return protostring;
        }

        /**
         * This method is called to display this object.
         */
        public String toString() {
            return fullname;
        }
    }
}
