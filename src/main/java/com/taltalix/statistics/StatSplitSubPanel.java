/*
 * A Swing panel with one combo box that reads and edits the "split multi" settings of a
 * StatSavedQuery. The item list depends on the query's record type: 'o' gets three choices (do not
 * split, split by copies, split by volumes) and any other type gets two (do not split, split).
 * initPanelFromSQ or the enablePanel methods attach a query and refill the combo.
 * updatePanelFromSQ selects the item that matches the query's flags, and the action listener
 * writes the user's choice back into the query.
 */
package com.taltalix.statistics;

import com.taltalix.SierraJComboBox;
import com.taltalix.milstring;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class StatSplitSubPanel extends JPanel {
    private JComboBox m_jCombo;
    private Vector m_vComboNonOrders;
    private Vector m_vComboOrders;
    private StatSavedQuery m_StatSavedQuery;

    private static milstring m_String = milstring.getInstance();
    /**
     * These localized labels are the combo items themselves. Selection positions are found with
     * indexOf on the vectors below, so item order in each vector fixes the indexes the listener
     * switches on.
     */
    private String m_sDoNotSplit = m_String.getString("Do not split multi");
    private String m_sSplit = m_String.getString("Split multi");
    private String m_sSplitCopies = m_String.getString("Split multi by copies");
    private String m_sSplitVols = m_String.getString("Split multi by volumes");
    /**
     * Set while items are swapped, because removeAllItems, addItem and setSelectedIndex can fire
     * action events mid-refill that would otherwise write transient selections into the query.
     */
    private boolean m_bIgnoreAction = false;

    public StatSplitSubPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {

        m_vComboNonOrders = new Vector();
        m_vComboNonOrders.add(m_sDoNotSplit);
        m_vComboNonOrders.add(m_sSplit);

        m_vComboOrders = new Vector();
        m_vComboOrders.add(m_sDoNotSplit);
        m_vComboOrders.add(m_sSplitCopies);
        m_vComboOrders.add(m_sSplitVols);

        // The combo gets a copy of the order list, so m_vComboOrders stays the source list that
        // later swaps read from.
        m_jCombo = new SierraJComboBox((Vector) m_vComboOrders.clone());
        // No query is attached yet, so the combo starts with nothing selected.
        m_jCombo.setSelectedIndex(-1);
        m_jCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCombo_actionPerformed(e);
            }
        });
        this.add(m_jCombo, null);
    }

    /**
     * Until a query is attached here or by an enablePanel method, m_StatSavedQuery is null, and
     * both the listener and updatePanelFromSQ do nothing.
     */
    public void initPanelFromSQ(StatSavedQuery statSavedQuery) {
        m_StatSavedQuery = statSavedQuery;
        if (m_StatSavedQuery.get_cRecordType() == 'o')
            swapItemsToOrders();
        else
            swapItemsToNonOrders();
        // The swap already selected the matching item under the guard. This repeat runs unguarded,
        // so any resulting event only writes the same flags back.
        updatePanelFromSQ();

    }

    /**
     * Maps the flags to an item index. For example, record type 'o' with split true and
     * split-by-copies false selects m_sSplitVols, which is index 2.
     */
    public void updatePanelFromSQ() {
        if (m_StatSavedQuery == null)
            return;
        if (m_StatSavedQuery.get_cRecordType() == 'o') {
            if (m_StatSavedQuery.get_bSplitMultiFields()) {
                if (m_StatSavedQuery.get_bSplitByCopies())
                    m_jCombo.setSelectedIndex(m_vComboOrders.indexOf(m_sSplitCopies));
                else
                    m_jCombo.setSelectedIndex(m_vComboOrders.indexOf(m_sSplitVols));
            } else {
                m_jCombo.setSelectedIndex(m_vComboOrders.indexOf(m_sDoNotSplit));
            }
        } else {
            if (m_StatSavedQuery.get_bSplitMultiFields())
                m_jCombo.setSelectedIndex(m_vComboNonOrders.indexOf(m_sSplit));
            else
                m_jCombo.setSelectedIndex(m_vComboNonOrders.indexOf(m_sDoNotSplit));
        }
    }

    /**
     * Refills the combo with the order choices and restores the selection while m_bIgnoreAction
     * suppresses write-back.
     */
    private void swapItemsToOrders() {
        m_bIgnoreAction = true;
        m_jCombo.removeAllItems();
        Enumeration enumer = m_vComboOrders.elements();
        while (enumer.hasMoreElements()) {
            String s = (String) enumer.nextElement();
            m_jCombo.addItem(new String(s));
        }
        updatePanelFromSQ();
        m_bIgnoreAction = false;
    }

    private void swapItemsToNonOrders() {
        m_bIgnoreAction = true;
        m_jCombo.removeAllItems();
        Enumeration enumer = m_vComboNonOrders.elements();
        while (enumer.hasMoreElements()) {
            String s = (String) enumer.nextElement();
            m_jCombo.addItem(new String(s));
        }
        updatePanelFromSQ();
        m_bIgnoreAction = false;
    }

    /**
     * For 'o', index 1 means copies, 2 means volumes, and anything else, including -1 for no
     * selection, clears the split flag. For other types only indexes 0 and 1 change the query.
     * Clearing the split flag leaves the split-by-copies flag as it was.
     */
    private void jCombo_actionPerformed(ActionEvent e) {
        if (m_StatSavedQuery == null || m_bIgnoreAction)
            return;
        if (m_StatSavedQuery.get_cRecordType() == 'o') {
            switch (m_jCombo.getSelectedIndex()) {
            default: // do not split multis
                m_StatSavedQuery.set_bSplitMultiFields(false);
                break;
            case 1: // split by copies
                m_StatSavedQuery.set_bSplitMultiFields(true);
                m_StatSavedQuery.set_bSplitByCopies(true);
                break;
            case 2: // split by volumes
                m_StatSavedQuery.set_bSplitMultiFields(true);
                m_StatSavedQuery.set_bSplitByCopies(false);
                break;
            }
        } else {
            switch (m_jCombo.getSelectedIndex()) {
            case 0: // do not split multis
                m_StatSavedQuery.set_bSplitMultiFields(false);
                break;
            case 1: // split multis
                m_StatSavedQuery.set_bSplitMultiFields(true);
                break;
            }
        }

    }
    
    /**
     * The attached query is kept; only user input is blocked.
     */
    public void disablePanel() {
        // disable the selection panel
        m_jCombo.setEnabled(false);
    }
    
    /**
     * Unlike initPanelFromSQ, the caller chooses the order item set here, whatever the query's
     * record type is.
     */
    public void enablePanelOrders(StatSavedQuery oSSQ) {
        // initialize the panel with an order saved query
        m_StatSavedQuery = oSSQ;
        m_jCombo.setEnabled(true);
        swapItemsToOrders();
    }
    
    public void enablePanelNonOrders(StatSavedQuery oSSQ) {
        // initialize the panel with a non-order saved query
        m_StatSavedQuery = oSSQ;
        m_jCombo.setEnabled(true);
        swapItemsToNonOrders();
    }
}
