package com.taltalix;

import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class DLCheckoutPanel extends DLAbstractPanel implements ActionListener,
        ListSelectionListener {

    // ************************************************************************
    // ********************** Begin Inner Classes *****************************
    // ************************************************************************

    // CheckoutTablePanel
    private class CheckoutTablePanel extends DLTablePanel {
        private static final int MAX_MULTI_PATRON = 100;

        private static final int MAX_PATRON_NAME = 50;

        public CheckoutTablePanel(iiipanel parent) {
            super(parent, DLTableModel.DLMODE.CHECKOUT_MODE);

            setPrintoutTitle(m_String.getString("Pickup Anywhere - Check-Out "));
        }

        public String getPatronInfo() {
            Vector<String> v = m_TableModel.getPatronInfo();

            if ((v != null) && (v.size() == 1)) {
                return v.elementAt(0);
            } else {
                return "";
            }
        }

        public int handleMultiplePatron(String sPMode, String sPValue) {
            // load patrons
            Vector<String> v = m_TableModel.getPatronInfo();
            if ((v == null) || (v.size() <= 1) || (v.size() > MAX_MULTI_PATRON)) {
                m_Dialog = new milmsgbox(getPickupAnywhere(), milmsgbox.WARNING_DIALOG);
                m_Dialog.addMessage(m_String
                        .getString(
                                "Too many patron records retrieved.\t Please refine your search."));
                m_Dialog.showDialog(this);
                m_Dialog.setVisible(false);
                m_Dialog = null;
                m_nRowCount = 0;
                m_TableModel.tableChanged();
                invalidate();
                validate();
                repaint();
                return m_nRowCount;
            }

            // show combo box
            boolean bCompleted = false;
            while (!bCompleted) {
                m_Dialog = new milmsgbox(getPickupAnywhere(), milmsgbox.PLAIN_DIALOG);

                JPanel ComboBoxPanel = new JPanel();
                JLabel headerLabel = computil.getJLabel(
                        "Multiple patrons found.  Please choose a patron.");
                JComboBox PatronComboBox = new SierraJComboBox();
                ComboBoxPanel.setLayout(new FlowLayout());

                // firstly add blank val
                PatronComboBox.addItem(new GenericElement("", ""));
                // secondly add proto string
                for (String s : v) {
                    // get patron full-name (patron name + inst. code)
                    iiitok tokens = new iiitok(s, "\u0002");
                    String sInstCode = "";
                    String sPatronName;

                    if (tokens.hasMoreTokens()) {
                        // p_recid
                        tokens.nextToken();
                    }

                    if (tokens.hasMoreTokens()) {
                        // p_inst_code
                        sInstCode = tokens.nextToken();
                    }

                    if (tokens.hasMoreTokens()) {
                        sPatronName = tokens.nextToken();

                        if (sPatronName != null) {
                            if (sPatronName.length() > MAX_PATRON_NAME) {
                                sPatronName = sPatronName.substring(0,
                                        MAX_PATRON_NAME - 1) + "...";
                            }
                        }
                        PatronComboBox.addItem(new GenericElement(
                                sPatronName + " (" + sInstCode + ")", s));
                    }
                }

                ComboBoxPanel.add(PatronComboBox);

                m_Dialog.addObjElement(headerLabel);
                m_Dialog.addObjElement(ComboBoxPanel);
                m_Dialog.addOptButton("&Submit");
                m_Dialog.addOptButton("&Cancel");

                int nRetVal = ((Integer) m_Dialog.showDialog(this)).intValue();
                m_Dialog.setVisible(false);
                m_Dialog = null;

                switch (nRetVal) {
                    case 0:
                        // get prototype string info from the patrons list
                        String selectedPatron = ((GenericElement) PatronComboBox
                                .getSelectedItem()).getProtoString();

                        if (!selectedPatron.isEmpty()) {

                            // loading a single patron
                            bCompleted = true;

                            iiitok tokens = new iiitok(selectedPatron, "\u0002");
                            String sPrecid = tokens.hasMoreTokens()
                                    ? tokens.nextToken() : "";
                            String sPInstCode = tokens.hasMoreTokens()
                                    ? tokens.nextToken() : "";

                            String[] text = new String[]{m_String.getString(
                                    "Please wait while searching for the entries...")};
                            String sTitle = m_String.getString("In progress");
                            m_DancingBearDialog = new DancingBearDialog(this,
                                    m_ProgressIcon, text, sTitle, false);

                            new Thread() {
                                public void run() {
                                    m_nRowCount = m_TableModel.load(sPMode,
                                            sPValue, sPrecid, sPInstCode);
                                    m_DancingBearDialog.closeDialog();
                                }
                            }.start();

                            m_DancingBearDialog.showDialog();
                            m_DancingBearDialog = null;
                            if (m_nRowCount > 0) {
                                m_Parent.unbusyCursor();
                            } else {
                                m_Parent.unbusyCursor();
                                milmsgbox.doWarning(this, getPickupAnywhere(),
                                        m_TableModel.getError());
                            }
                        } else {
                            // user select the blank val
                            milmsgbox.doWarning(this, getPickupAnywhere(),
                                    m_String.getString(
                                            "You must select a patron."));
                        }
                        break;
                    default:
                        bCompleted = true;
                }
            }

            m_TableModel.tableChanged();
            invalidate();
            validate();
            repaint();
            return m_nRowCount;
        }

        public boolean hasRowsSelected() {
            return m_TableModel.hasRowsSelected(m_Table.getSelectedRows());
        }

        public int load(String sPMode, String sPValue) {
            if (!sPValue.isEmpty()) {
                String[] text = new String[]{m_String.getString(
                        "Please wait while searching for the entries...")};
                String sTitle = m_String.getString("In progress");
                m_DancingBearDialog = new DancingBearDialog(this,
                        m_ProgressIcon, text, sTitle, false);

                new Thread() {
                    public void run() {
                        m_nRowCount = m_TableModel.load(sPMode, sPValue);
                        m_DancingBearDialog.closeDialog();
                    }
                }.start();

                m_DancingBearDialog.showDialog();
                m_DancingBearDialog = null;
                m_TableModel.tableChanged();
                invalidate();
                validate();
                repaint();
                if (m_nRowCount == -1) {
                    m_Dialog = new milmsgbox(getPickupAnywhere(), milmsgbox.WARNING_DIALOG);
                    m_Dialog.addMessage(m_TableModel.getError());
                    m_Dialog.showDialog(this);
                    m_Dialog.setVisible(false);
                    m_Dialog = null;

                    return 0;
                }

                // let the caller handle multiple (or missing) patron info
                Vector<String> v = m_TableModel.getPatronInfo();
                if ((v == null) || (v.size() > 1)) {
                    return -1;
                }

                if (m_nRowCount == 0) {
                    m_Dialog = new milmsgbox(getPickupAnywhere(), milmsgbox.WARNING_DIALOG);
                    m_Dialog.addMessage(m_String.format(
                            "Patron %0 not found.", sPValue));
                    m_Dialog.showDialog(this);
                    m_Dialog.setVisible(false);
                    m_Dialog = null;
                }
            } else {
                m_nRowCount = 0;
                m_Dialog = new milmsgbox(getPickupAnywhere(), milmsgbox.WARNING_DIALOG);
                m_Dialog.addMessage(m_String.getString(
                        "Please enter valid values in both fields to search."));
                m_Dialog.showDialog(this);
                m_Dialog.setVisible(false);
                m_Dialog = null;
            }
            return m_nRowCount;
        }

        public void scan(String mode, String value) {
            Vector<Integer> v = m_TableModel.findRows(mode, value);
            for (int i : v) {
                m_Table.getSelectionModel().addSelectionInterval(i, i);
            }
            if (v.size() > 0) {
                Point current = m_TableScrollPane.getViewport()
                        .getViewPosition();
                Point newPosition = new Point(current.x,
                        v.elementAt(0).intValue() * m_Table.getRowHeight());
                m_TableScrollPane.getViewport().setViewPosition(newPosition);

                invalidate();
                validate();
                repaint();
            } else {
                milmsgbox.doWarning(this, getPickupAnywhere(),
                        m_String.format("Item %0 not found.", value));
            }
        }
    }

    // GenericElement class represents fullname/protostring pair for the items
    // used in the various drop-down (e.g. Patron Name)
    private class GenericElement {
        public String fullname;
        public String protostring;

        public GenericElement(String sFullname, String sProtostring) {
            fullname = m_String.getString(sFullname);
            protostring = sProtostring;
        }

        public String getProtoString() {
            return protostring;
        }

        public String toString() {
            return fullname;
        }
    }

    // ****************************************
    // * ItemScanPanel displays item entry UI *
    // ****************************************
    private class ItemScanPanel extends JPanel implements ActionListener {
        private final JButton im_Scan;

        private final JButton im_Process;

        private final JComboBox im_ItemKeyComboBox;

        private final JTextField im_ItemValue;

        private boolean im_bPacked;

        public ItemScanPanel(ActionListener parent) {
            // barcode textbox
            im_ItemValue = new SierraJTextField(15) {
                public void replaceSelection(String content) {
                    if (content == null) {
                        return;
                    } else if (content.indexOf('\n') > -1) {
                        content = content.replace('\n', ' ');
                    }
                    super.replaceSelection(content);
                }
            };
            im_ItemValue.addActionListener(parent);
            im_ItemValue.setEnabled(false);

            // item scanning key (barcode or item title)
            im_ItemKeyComboBox = new SierraJComboBox();
            im_ItemKeyComboBox.addItem(new GenericElement(
                    m_String.getString("Item Barcode"), "i_barcode"));
            im_ItemKeyComboBox.addItem(new GenericElement(
                    m_String.getString("Item Title"), "i_title"));
            // move focus to the value field when the key changes
            im_ItemKeyComboBox.addActionListener(this);
            im_ItemKeyComboBox.setEnabled(false);

            // scan button
            im_Scan = computil.getJButton("S&can");
            im_Scan.addActionListener(parent);
            im_Scan.setEnabled(false);

            // process button
            im_Process = computil.getJButton("&Process");
            im_Process.addActionListener(parent);
            im_Process.setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();

            if (source == im_ItemKeyComboBox) {
                // move keyboard focus to textbox
                im_ItemValue.requestFocus();
            }
        }

        public void clear() {
            im_ItemValue.setText("");
            setEnabled(false);
            im_Process.setEnabled(false);
        }

        public String getItemMode() {
            GenericElement ge = (GenericElement) im_ItemKeyComboBox
                    .getSelectedItem();
            return ((ge == null) ? "" : ge.getProtoString());
        }

        public JTextField getItemTextbox() {
            return im_ItemValue;
        }

        public String getItemValue() {
            String sReturnString = im_ItemValue.getText();
            im_ItemValue.setText("");

            return sReturnString;
        }

        public JButton getProcessButton() {
            return im_Process;
        }

        public JButton getScanButton() {
            return im_Scan;
        }

        public void pack() {
            if (im_bPacked) {
                return;
            }

            im_bPacked = true;

            JPanel panel = new JPanel(new FlowLayout());
            panel.add(im_ItemKeyComboBox);
            panel.add(im_ItemValue);
            panel.add(im_Scan);
            panel.add(im_Process);

            setLayout(new BorderLayout());
            add(panel, BorderLayout.WEST);
        }

        public void requestFocus() {
            im_ItemValue.requestFocus();
        }

        public void setEnabled(boolean enabled) {
            im_ItemValue.setEnabled(enabled);
            im_ItemKeyComboBox.setEnabled(enabled);
            im_Scan.setEnabled(enabled);
        }

        public void setEnabledProcessButton(boolean bEnabled) {
            im_Process.setEnabled(bEnabled);
        }
    }

    // *********************************************************************
    // * PatronInfoPanel displays patron info in the top-right of the UI *
    // *********************************************************************
    private class PatronInfoPanel extends JPanel {
        private boolean im_bPacked;

        private final JLabel im_Name;

        private final JLabel im_Site;

        private final JLabel im_Ptype;

        private final JLabel im_Recno;

        private final JLabel im_ExpiryDate;

        private boolean bShowName = false;
        private boolean bShowSite = false;
        private boolean bShowPtype = false;
        private boolean bShowRecno = false;
        private boolean bShowExpiryDate = false;

        public PatronInfoPanel() {
            findFieldToShow();
            im_Name = new JLabel();
            im_Site = new JLabel();
            im_Ptype = new JLabel();
            im_Recno = new JLabel();
            im_ExpiryDate = new JLabel();
        }

        public void clear() {
            im_Recno.setText("");
            im_Site.setText("");
            im_Name.setText("");
            im_Ptype.setText("");
            im_ExpiryDate.setText("");
        }

        // Decide which fields to show from the central patron display settings
        private void findFieldToShow() {
            Hashtable<String, String> ht = mildlprotocol
                    .getCentralPatronEO();

            if (ht == null) {
                return;
            }

            // the value is something like this
            // "p_recid:p_inst_code:p_name:p_cent_ptype"
            String sPatronEO = ht.get("patron_eo");

            if (sPatronEO != null) {
                String[] tokens = sPatronEO.split(":");

                for (String sField : tokens) {
                    if (sField.compareTo("p_recid") == 0) {
                        bShowRecno = true;
                    } else if (sField.compareTo("p_inst_code") == 0) {
                        bShowSite = true;
                    } else if (sField.compareTo("p_name") == 0) {
                        bShowName = true;
                    } else if (sField.compareTo("p_cent_ptype") == 0) {
                        bShowPtype = true;
                    } else if (sField.compareTo("p_exp_date") == 0) {
                        bShowExpiryDate = true;
                    }
                }
            }
        }

        public void pack() {
            if (im_bPacked) {
                return;
            }

            im_bPacked = true;
            setLayout(new BorderLayout());

            iiigbc glueGbc = new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1,
                    1.0, 1.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.VERTICAL);

            JPanel panel = new JPanel(new GridBagLayout());

            int nCurrentY = 0;

            if (bShowName) {
                JLabel patronName = computil.getJLabel("Patron");
                patronName.setLabelFor(im_Name);
                panel.add(patronName, new iiigbc(0, nCurrentY));
                panel.add(im_Name, new iiigbc(1, nCurrentY));
                ++nCurrentY;
            }

            if (bShowSite) {
                JLabel patronLibrary = computil.getJLabel("Library");
                patronLibrary.setLabelFor(im_Site);
                panel.add(patronLibrary, new iiigbc(0, nCurrentY));
                panel.add(im_Site, new iiigbc(1, nCurrentY));
                ++nCurrentY;
            }

            if (bShowPtype) {
                JLabel centralType = computil.getJLabel("Central P Type");
                centralType.setLabelFor(im_Ptype);
                panel.add(centralType, new iiigbc(0, nCurrentY));
                panel.add(im_Ptype, new iiigbc(1, nCurrentY));
                ++nCurrentY;
            }

            if (bShowExpiryDate) {
                JLabel recordExpiration = computil.getJLabel("Exp Date");
                recordExpiration.setLabelFor(im_ExpiryDate);
                panel.add(recordExpiration, new iiigbc(0, nCurrentY));
                panel.add(im_ExpiryDate, new iiigbc(1, nCurrentY));
                ++nCurrentY;
            }

            if (bShowRecno) {
                JLabel recordNumber = computil.getJLabel("Record Number");
                recordNumber.setLabelFor(im_Recno);
                panel.add(recordNumber, new iiigbc(0, nCurrentY));
                panel.add(im_Recno, new iiigbc(1, nCurrentY));
                ++nCurrentY;
            }

            panel.add(Box.createGlue(), glueGbc);

            add(panel, BorderLayout.WEST);
        }

        public void updateDisplay(String patroninfo) {
            if ((patroninfo != null) && !patroninfo.isEmpty()) {

                iiitok tokens = new iiitok(patroninfo, "\u0002");

                if (tokens.hasMoreTokens()) {
                    im_Recno.setText("\t   " + tokens.nextToken());
                }

                if (tokens.hasMoreTokens()) {
                    im_Site.setText("\t  " + tokens.nextToken());
                }

                if (tokens.hasMoreTokens()) {
                    im_Name.setText("\t  " + tokens.nextToken());
                }

                if (tokens.hasMoreTokens()) {
                    im_Ptype.setText("\t   " + tokens.nextToken());
                }

                if (tokens.hasMoreTokens()) {
                    // p_exp_date
                    String p_exp_date = tokens.nextToken();

                    im_ExpiryDate.setText("\t  " +
                            (p_exp_date.equals(
                                    UNKNOWN_PATRON_EXP_DATE) ? m_String.getString(
                                    "unknown") : datefield
                                    .format(p_exp_date, false)));
                }
            } else {
                clear();
            }
        }
    }

    // **********************************
    // * SearchPanel displays search UI *
    // **********************************
    private class SearchPanel extends JPanel {
        private final JButton im_Search;

        private final JTextField im_PatronValue;

        private boolean im_bPacked;

        public SearchPanel(ActionListener parent) {
            // patron value textbox
            im_PatronValue = new SierraJTextField(15) {
                public void replaceSelection(String content) {
                    if (content == null) {
                        return;
                    }

                    int index = content.indexOf('\n');
                    if (index > -1) {
                        content = content.replace('\n', ' ');
                    }
                    super.replaceSelection(content);
                }
            };
            im_PatronValue.addActionListener(parent);

            // search button
            im_Search = computil.getJButton("&Search");
            im_Search.addActionListener(parent);
        }

        public void clear() {
            im_PatronValue.setText("");
        }

        public String getPatronMode() {
            return "p_name";
        }

        public JTextField getPatronTextbox() {
            return im_PatronValue;
        }

        public String getPatronValue() {
            return im_PatronValue.getText();
        }

        public JButton getSearchButton() {
            return im_Search;
        }

        public void pack() {
            if (im_bPacked) {
                return;
            }

            im_bPacked = true;

            JPanel Panel = new JPanel(new GridBagLayout());

            JLabel patronlabel = computil.getJLabel("Patron &Name");
            patronlabel.setLabelFor(im_PatronValue);

            Panel.add(patronlabel, new iiigbc(0, 0));
            Panel.add(im_PatronValue, new iiigbc(1, 0));

            JPanel ButtonPanel = new JPanel(new FlowLayout());
            ButtonPanel.add(im_Search);

            setLayout(new GridBagLayout());
            this.add(Panel, new iiigbc(0, 0));
            this.add(ButtonPanel, new iiigbc(0, 1));
        }

        public void requestFocus() {
            im_PatronValue.requestFocus();
        }
    }

    protected static final milstring m_String = milstring.getInstance();

    private static final String PICKUP_ANYWHERE = m_String
            .getString("Pickup Anywhere");

    public static String getPickupAnywhere() {
        return PICKUP_ANYWHERE;
    }

    private final transient CheckoutTablePanel m_CheckoutTablePanel;

    private final transient PatronInfoPanel m_PatronInfoPanel;

    private final transient SearchPanel m_SearchPanel;

    private final transient ItemScanPanel m_ItemScanPanel;

    private transient boolean m_bPacked;

    private transient boolean m_bProcessSuccess = false;

    private final transient statusbar m_StatusBar;

    private transient iiiaction m_CloseAction;

    private transient iiiaction m_PrintAction;

    // A patron expiry date of all zeros is displayed as "unknown".
    private static final String UNKNOWN_PATRON_EXP_DATE = "00000000000000";

    public DLCheckoutPanel() {
        setName("DLCheckoutPanel");

        m_CheckoutTablePanel = new CheckoutTablePanel(this);
        m_SearchPanel = new SearchPanel(this);
        m_ItemScanPanel = new ItemScanPanel(this);
        m_PatronInfoPanel = new PatronInfoPanel();
        m_StatusBar = AppContext.getAppContext().getMainPanel().m_Frame
                .getStatusBar();
    }

    // *************** @see java.awt.event.ActionListener#actionPerformed ********************
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        e.getActionCommand();

        if ((source == m_SearchPanel.getSearchButton()) || (source == m_SearchPanel
                .getPatronTextbox())) {
            load();
        } else if (source == m_ItemScanPanel.getProcessButton()) {
            process();
        } else if ((source == m_ItemScanPanel.getScanButton()) || (source ==
                m_ItemScanPanel.getItemTextbox())) {
            m_CheckoutTablePanel.scan(m_ItemScanPanel.getItemMode(),
                    m_ItemScanPanel.getItemValue());
        }
    }

    public boolean clear() {
        boolean bExitScreen = false;

        // if row is selected, check if panel is ok to clear.
        if (m_CheckoutTablePanel.hasRowsSelected()) {
            if (!promptProcessOptions()) {
                return bExitScreen;
            }
        }

        // for both no row has been checked out and checked-out rows has been
        // processed
        m_CheckoutTablePanel.clear(); // clear the table (selected row gets
        // cleared i.e. row gets removed)
        bExitScreen = true;

        return bExitScreen;
    }

    public boolean clearPanel() {
        boolean bClear = clear();

        // if no problem with processing, continue to set all panel into
        // default first state
        if (bClear) {
            m_SearchPanel.clear();
            m_ItemScanPanel.clear();
            m_PatronInfoPanel.clear();
            if (m_CloseAction != null) {
                m_CloseAction.setEnabled(false);
            }
            if (m_PrintAction != null) {
                m_PrintAction.setEnabled(false);
            }

            m_bProcessSuccess = false;

            setEmptyStatusBar();
        }
        return bClear;
    }

    public String getDisplayName() {
        return m_String
                .getString("INN-Reach Pickup Anywhere - Check-Out");
    }

    public void load() {
        if (m_CheckoutTablePanel.clear()) {
            int nCount = m_CheckoutTablePanel.load(
                    m_SearchPanel.getPatronMode(),
                    m_SearchPanel.getPatronValue());

            if (nCount == -1) {
                nCount = m_CheckoutTablePanel.handleMultiplePatron(
                        m_SearchPanel.getPatronMode(),
                        m_SearchPanel.getPatronValue());
            } else {
                m_SearchPanel.clear();
            }

            m_bProcessSuccess = false;

            if (nCount >= 1) {
                m_PrintAction.setEnabled(true);
                m_CloseAction.setEnabled(true);

                m_PatronInfoPanel
                        .updateDisplay(m_CheckoutTablePanel.getPatronInfo());
                m_StatusBar.setResultsTray(
                        m_String.format("%0 Item(s)",
                                Integer.valueOf(m_CheckoutTablePanel.getTableCount())));

                m_ItemScanPanel.setEnabled(true);
                m_ItemScanPanel.requestFocus();
            } else {
                clearPanel();
                requestFocus();
            }
        }
    }

    public void pack() {
        if (m_bPacked) {
            return;
        }

        Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
        Border innerBorder = BorderFactory.createEtchedBorder();
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(
                getBackground(), 10),
                BorderFactory.createCompoundBorder
                (innerBorder,
                        emptyBorder)));

        setLayout(new BorderLayout());

        m_SearchPanel.pack();
        m_ItemScanPanel.pack();
        m_CheckoutTablePanel.pack();
        m_PatronInfoPanel.pack();

        // Top half of the UI
        iiisplitpane iTopSplitPane = new iiisplitpane(
                1, false, m_SearchPanel,
                m_PatronInfoPanel);
        m_SearchPanel.setMinimumSize(new Dimension(250, 100));
        iTopSplitPane.setResizeWeight(0.0);
        iTopSplitPane.resetToPreferredSizes();

        // Bottom half of the UI
        iiisplitpane iBottomSplitPane = new iiisplitpane(
                0, false, m_ItemScanPanel,
                m_CheckoutTablePanel);
        iBottomSplitPane.setResizeWeight(0.1);

        // Entire UI
        iiisplitpane iSplitPane = new iiisplitpane(0,
                false, iTopSplitPane, iBottomSplitPane);
        iSplitPane.setResizeWeight(0.1);
        iSplitPane.resetToPreferredSizes();

        add(iSplitPane, BorderLayout.CENTER);

        m_bPacked = true;
    }

    public boolean print() {
        return m_CheckoutTablePanel.print();
    }

    public void process() {
        if (m_CheckoutTablePanel.process()) {
            m_ItemScanPanel.setEnabledProcessButton(false);
            m_bProcessSuccess = true;
        } else {
            TableModel tablemodel = m_CheckoutTablePanel.m_Table.getModel();
            if (tablemodel instanceof DLTableModel) {
                String sError = ((DLTableModel) tablemodel).getError();
                if ((sError != null) && !sError.isEmpty()) {
                    milmsgbox.doWarning(getParent(), PICKUP_ANYWHERE, sError);
                }
            } else if (tablemodel instanceof DLStatTableModel) {
                String sError = ((DLStatTableModel) tablemodel).getError();
                if ((sError != null) && !sError.isEmpty()) {
                    milmsgbox.doWarning(getParent(), PICKUP_ANYWHERE, sError);
                }
            }
        }

        if (m_CheckoutTablePanel.getTableCount() >= 1) {
            m_StatusBar.setResultsTray(
                    m_String.format("%0 Item(s)",
                            Integer.valueOf(m_CheckoutTablePanel.getTableCount())));
        } else {
            m_StatusBar.setResultsTray("");
        }
    }

    // If item has been checked, prompt the user
    public boolean promptProcessOptions() {
        boolean bExitScreen = false;

        milmsgbox dialog = new milmsgbox(PICKUP_ANYWHERE, milmsgbox.YESNOCL_DIALOG);
        dialog.addMessage(
                m_String
                        .getString("Process all checked items before closing patron?"));

        switch (((Integer) dialog.showDialog(this)).intValue()) {
            case -1:
                bExitScreen = true;
                break;
            case 0:
                process();
                bExitScreen = false;
                break;
            default:
                bExitScreen = false;
                break;
        }

        dialog.setVisible(false);
        dialog = null;

        return bExitScreen;
    }

    public void removeActions(iiiactionmanager actionMgr) {
        super.removeActions(actionMgr);
    }

    public void removePanelActions() {
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

        if (m_CloseAction != null) {
            actionMgr.remove("Clear");
        }

        if (m_PrintAction != null) {
            actionMgr.remove("PrintTable");
        }

        removeActions(actionMgr);
    }

    public void requestFocus() {
        m_SearchPanel.requestFocus();
    }

    public void setEmptyStatusBar() {
        m_StatusBar.setStateTray(null);
        m_StatusBar.setResultsTray("");
    }

    public void setupActions(iiiactionmanager actionMgr) {
        // create 'Clear' action
        if (m_CloseAction == null) {
            m_CloseAction = new iiiaction("Clear", "&Close",
                    "Close", "Close", "close_file.png") {
                public void actionPerformed(ActionEvent e) {
                    DLCheckoutPanel.this.clearPanel();
                    DLCheckoutPanel.this.requestFocus();
                }

            };
        }

        // create 'Print' action
        if (m_PrintAction == null) {
            m_PrintAction = new iiiaction("PrintTable",
                    "&Print", "Print", "Print", "print.png") {
                public void actionPerformed(ActionEvent e) {
                    DLCheckoutPanel.this.print();
                }
            };
        }

        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);

        // initially both actions disabled
        m_CloseAction.setEnabled(false);
        m_PrintAction.setEnabled(false);

        super.setupActions(actionMgr);
    }

    // valueChanged is for maintainence of the button's activation metrics
    // depending on number of checked item/itemchecked etc
    public void valueChanged(ListSelectionEvent e) {
        // check if the row is selected
        boolean bEnabled = m_CheckoutTablePanel.isRowSelected()
                && !m_bProcessSuccess;

        int nSelectedCount = m_CheckoutTablePanel.getSelectedCount();

        // setting the text Displayed at the bottom of the main panels (status-bar)
        if (!m_bProcessSuccess && (nSelectedCount > 0)) {
            m_StatusBar.setResultsTray(
                    m_String.format("%0 Item(s), %1 Selected",
                            Integer.valueOf(m_CheckoutTablePanel.getTableCount()),
                            Integer.valueOf(nSelectedCount)));
        } else {
            m_StatusBar.setResultsTray(
                    m_String.format("%0 Item(s)",
                            Integer.valueOf(m_CheckoutTablePanel.getTableCount())));
        }

        m_ItemScanPanel.setEnabledProcessButton(bEnabled);
    }
}
