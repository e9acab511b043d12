/*
 * A two-row form with text fields for a saved query name and a results file name. A copy button
 * spans both rows and copies the query name into the results-file field. initPanelFromSQ fills
 * both fields with the same name and stores the query, which setInitialFocus later reads. The
 * getters return whatever text the user has left in each field.
 */
package com.taltalix.statistics;

import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.milstring;
import com.taltalix.resources.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for entering the saved query name and the results file name.
 */
public class StatNameResultSubPanel extends JPanel {

    private JTextField m_jTextFieldRF = new SierraJTextField();
    private JTextField m_jTextFieldSQ = new SierraJTextField();
	private StatSavedQuery m_StatSavedQuery;
    public static milstring m_String = milstring.getInstance();

    /** Creates new form */
    public StatNameResultSubPanel() {
        // Any exception from jbInit is printed and swallowed, so construction still succeeds with
        // a partly built panel.
        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        JLabel jLabelSQ = computil.getJLabel(m_String.getString("Saved Query Name") + ":");
        JLabel jLabelRF = computil.getJLabel(m_String.getString("Results File Name") + ":");
        JButton jButtonCopy = new JButton();

        setLayout(new GridBagLayout());

        jButtonCopy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonCopy_actionPerformed(e);
            }
        });
        computil.applyComponentOrientation(this);

        jButtonCopy.setIcon(ResourceManager.getInstance().getIcon("statcopyname.gif"));
        jButtonCopy.setMinimumSize(new Dimension(30,30));
        jButtonCopy.setMaximumSize(new Dimension(30,30));
        jButtonCopy.setPreferredSize(new Dimension(30,30));
        jButtonCopy.setToolTipText("Copy");

        jButtonCopy.setBorderPainted(false);

        // Column 0 holds the labels. Column 1 holds the fields, whose weightx of 0.98 takes nearly
        // all extra width. Column 2 holds the button, with gridheight 2 so it spans both rows.
        add(jLabelSQ, new GridBagConstraints(0, 0, 1, 1, 0.01, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 2, 5), 0, 0));
        add(jLabelRF, new GridBagConstraints(0, 1, 1, 1, 0.01, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 5, 5), 0, 0));
        add(m_jTextFieldSQ, new GridBagConstraints(1, 0, 1, 1, 0.98, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 5), 0, 0));
        add(m_jTextFieldRF, new GridBagConstraints(1, 1, 1, 1, 0.98, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 5), 0, 0));
        add(jButtonCopy, new GridBagConstraints(2, 0, 1, 2, 0.01, 0.0,
		    GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 10), 0, 0));

        this.setBorder(BorderFactory.createLineBorder(Color.black));
        // Minimum and preferred sizes are both 655 by 60, which keeps layouts from shrinking the
        // panel below that.
        this.setMinimumSize(new Dimension(655, 60));
        this.setPreferredSize(new Dimension(655, 60));
    }

    public void initPanelFromSQ( StatSavedQuery statSavedQuery){

        m_StatSavedQuery = statSavedQuery;

        String sSQName = m_StatSavedQuery.get_sSavedQueryName();

        // The results file name defaults to the saved query name.
        m_jTextFieldRF.setText(sSQName);
        m_jTextFieldSQ.setText(sSQName);
    }

    public void setInitialFocus() {
        // Throws NullPointerException if initPanelFromSQ has not been called, because
        // m_StatSavedQuery is still null.
        String sSQName = m_StatSavedQuery.get_sSavedQueryName();
        m_jTextFieldSQ.requestFocus();
        // The offset is the stored name's length, not the field's current length. If the user has
        // shortened the text, for example to 3 characters from a 10-character name,
        // setCaretPosition throws IllegalArgumentException.
        m_jTextFieldSQ.setCaretPosition(sSQName.length());
        m_jTextFieldSQ.selectAll();
    }

    public String getResultsFileName() {
        return (m_jTextFieldRF.getText());
    }

    public String getSavedQueryName() {
        return (m_jTextFieldSQ.getText());
    }

    void jButtonCopy_actionPerformed(ActionEvent e) {
        // Overwrites the results-file text with the current query-name text, even when that text
        // is empty.
        m_jTextFieldRF.setText(m_jTextFieldSQ.getText());
    }
}
