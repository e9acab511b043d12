/*
 * Shows how many collections and items were issued and returned between two dates. The constructor
 * builds the labels and buttons, then init fills the date fields from the server's usage bounds
 * and fetches counts for that range, and pack lays everything out. show wraps the panel in a
 * dialog and registers its actions only while the dialog's show call is running. Update fetches
 * counts again for whatever dates are in the fields, and Close hides the dialog.
 */
package com.taltalix.sls;

import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.stacklayout;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class SLSCollectionUsagePanel
    extends iiipanel implements ActionListener {

    private static final milstring m_String = milstring.getInstance();
    
    private JLabel m_fromDateLabel;
    private JLabel m_toDateLabel;
    
    /**
     * The two date fields are static, so they are created by the first constructor only. Every
     * later panel reuses the same components and their current dates.
     */
    private static datefield m_fromDateField;
    private static datefield m_toDateField;
    
    private JLabel m_collectionsLabel;
    private JLabel m_colIssueNumLabel;
    private JLabel m_colIssueNumDisplay;
    private JLabel m_colReturnNumLabel;
    private JLabel m_colReturnNumDisplay;

    private JLabel m_itemsLabel;
    private JLabel m_itemsIssueNumLabel;
    private JLabel m_itemsIssueNumDisplay;
    private JLabel m_itemsReturnNumLabel;
    private JLabel m_itemsReturnNumDisplay;
    
    private JButton m_updateBtn;
    private JButton m_closeBtn;

    private iiidialog m_dialog;
    
    public SLSCollectionUsagePanel() {
        if (m_fromDateField == null) {
            m_fromDateField = new datefield();
        }
        
        if (m_toDateField == null) {
            m_toDateField = new datefield();
        }
    
        // Each date label is tied to its field, with the ampersand marking the mnemonic letter.
        m_fromDateLabel = computil.getJLabelFor("&From", m_fromDateField);
        m_toDateLabel = computil.getJLabelFor("&To", m_toDateField);
    
        m_collectionsLabel = computil.getJLabel("Collections");
        m_colIssueNumLabel = computil.getJLabel("Issued");
        m_colReturnNumLabel = computil.getJLabel("Returned");
        
        if (m_colIssueNumDisplay == null) {
            m_colIssueNumDisplay = new JLabel();
        }

        if (m_colReturnNumDisplay == null) {
            m_colReturnNumDisplay = new JLabel();
        }
        
        m_itemsLabel = computil.getJLabel("Items");
        m_itemsIssueNumLabel = computil.getJLabel("Issued");
        m_itemsReturnNumLabel = computil.getJLabel("Returned");
        
        if (m_itemsIssueNumDisplay == null) {
            m_itemsIssueNumDisplay = new JLabel();
        }
        
        if (m_itemsReturnNumDisplay == null) {
            m_itemsReturnNumDisplay = new JLabel();
        }
        
        m_updateBtn = computil.getJButton("&Update");
        m_updateBtn.setEnabled(true);
        m_updateBtn.addActionListener(this);
        
        m_closeBtn = computil.getJButton("&Close");
        m_closeBtn.setEnabled(true);
        m_closeBtn.addActionListener(this);

        init();
        pack();
    }

    /**
     * Counts are always requested, even when the bounds call does not return "ok". In that case
     * the date fields keep whatever text they already held.
     */
    public void init() {
        // SLS Collection Usage get usage bounds
        Map result = SLSCollectionProtocol.getUsageBounds();

        String status = (String) result.get("status");
        if (status.equals("ok")) {
            String earliest = (String) result.get("startdate");
            String latest = (String) result.get("enddate");

            // The server's "startdate" and "enddate" strings are parsed as MilDenseTimestamp
            // values and turned into Calendars for the date fields.
            MilDenseTimestamp earliestMil = new MilDenseTimestamp(earliest);
            MilDenseTimestamp latestMil = new MilDenseTimestamp(latest);
            
            // put dates into date ranges
            m_fromDateField.setDate(earliestMil.toCalendar());
            m_toDateField.setDate(latestMil.toCalendar());
        }
        
        // SLS Collection Usage get usage counts
        Map result2 = SLSCollectionProtocol.getUsageCounts(m_fromDateField.getText(), m_toDateField.getText());

        String status2 = (String) result2.get("status");
        // The four count labels show the reply's strings unchanged. When the status is not "ok",
        // they keep their previous text.
        if (status2.equals("ok")) {
            m_colIssueNumDisplay.setText((String) result2.get("collectionissuedcnt"));
            m_colReturnNumDisplay.setText((String) result2.get("collectionreturnedcnt"));
            m_itemsIssueNumDisplay.setText((String) result2.get("itemissuedcnt"));
            m_itemsReturnNumDisplay.setText((String) result2.get("itemreturnedcnt"));

        }
    }

    public void pack() {
        setLayout(new stacklayout(4));

        JPanel panelZero = new JPanel(new BorderLayout());
        Border empty = BorderFactory.createEmptyBorder(1, 5, 1, 5);
        panelZero.setBorder(empty);
        panelZero.add(new JLabel("Date Range"), BorderLayout.WEST);
        add(panelZero);
        
        // A grid of two rows by four cells. A blank label pads the first and last cell of each
        // row, so each label and its field sit in the middle two cells.
        JPanel panelOne = new JPanel(new GridLayout(2, 4));
        panelOne.add(new JLabel(" "));
        panelOne.add(m_fromDateLabel);
        panelOne.add(m_fromDateField);
        panelOne.add(new JLabel(" "));
        
        panelOne.add(new JLabel(" "));
        panelOne.add(m_toDateLabel);
        panelOne.add(m_toDateField);
        panelOne.add(new JLabel(" "));
        
        add(panelOne);

        // Groups the collection and item counts under one compound border: an empty 10-pixel
        // margin around an untitled titled border.
        JPanel panelTwo = new JPanel(new stacklayout(6));
        
        Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        Border titleBorder = BorderFactory.createTitledBorder("");
        panelTwo.setBorder(BorderFactory.createCompoundBorder(emptyBorder, titleBorder));

        JPanel collectionsPanel = new JPanel(new BorderLayout());
        collectionsPanel.add(m_collectionsLabel, BorderLayout.WEST);

        JPanel collectionUsagePanel = new JPanel(new GridLayout(2,4));
        collectionUsagePanel.add(new JLabel(" "));
        collectionUsagePanel.add(m_colIssueNumLabel);
        collectionUsagePanel.add(m_colIssueNumDisplay);
        collectionUsagePanel.add(new JLabel(" "));
        
        collectionUsagePanel.add(new JLabel(" "));
        collectionUsagePanel.add(m_colReturnNumLabel);
        collectionUsagePanel.add(m_colReturnNumDisplay);
        collectionUsagePanel.add(new JLabel(" "));

        JPanel itemsPanel = new JPanel(new BorderLayout());
        itemsPanel.add(m_itemsLabel, BorderLayout.WEST);

        JPanel itemUsagePanel = new JPanel(new GridLayout(2,4));
        itemUsagePanel.add(new JLabel(" "));
        itemUsagePanel.add(m_itemsIssueNumLabel);
        itemUsagePanel.add(m_itemsIssueNumDisplay);
        itemUsagePanel.add(new JLabel(" "));
        
        itemUsagePanel.add(new JLabel(" "));
        itemUsagePanel.add(m_itemsReturnNumLabel);
        itemUsagePanel.add(m_itemsReturnNumDisplay);
        itemUsagePanel.add(new JLabel(" "));
        
        panelTwo.add(collectionsPanel);
        panelTwo.add(collectionUsagePanel);
        panelTwo.add(itemsPanel);
        panelTwo.add(itemUsagePanel);
        
        add(panelTwo);

        JPanel panelThree = new JPanel();
        panelThree.add(m_updateBtn);
        panelThree.add(m_closeBtn);
        
        add(panelThree);
    }
    
    /**
     * Actions are registered on the new dialog's manager before show and removed after show
     * returns, so they exist only while that call is running.
     */
    public boolean show(iiipanel panel, String sTitle) {
        m_dialog = iiidialog.createDialog(this, panel, sTitle, true);
        m_dialog.setSize(300,300);
        
        setupActions(iiiactionmanager.getManager(m_dialog));

        m_dialog.show();
        
        removeActions(iiiactionmanager.getManager(m_dialog));
        
        return true;
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        
        // The source is compared by identity with the two buttons. Update repeats init's count
        // request with the current field text and fills the labels only on "ok".
        if (source == m_updateBtn) {
            Map result = SLSCollectionProtocol.getUsageCounts(m_fromDateField.getText(), m_toDateField.getText());
            
            String status = (String) result.get("status");

            if (status.equals("ok")) {
                m_colIssueNumDisplay.setText((String) result.get("collectionissuedcnt"));
                m_colReturnNumDisplay.setText((String) result.get("collectionreturnedcnt"));
                m_itemsIssueNumDisplay.setText((String) result.get("itemissuedcnt"));
                m_itemsReturnNumDisplay.setText((String) result.get("itemreturnedcnt"));
            }
        }
        else if (source == m_closeBtn) {
            // Close uses the dialog stored by show.
            m_dialog.hide();
            return;
        }
    }
}
