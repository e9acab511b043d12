/*
 * Builds a Swing panel holding one centered FTP button; the panel listens to that button itself,
 * and its click handler only checks whether the event came from it.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Import panel for the "import records..." menu option.
 *
 * <p>Module:              importrecpanel
 */
public class importrecpanel extends JPanel 
implements ActionListener
{
    private JButton m_FTPBtn = computil.getJButton("FTP");

    private milpaygetmarcfilepanel m_GetMarcFilePanel;

    /**
     * Default constructor.
     */
    public importrecpanel()
    {
        m_FTPBtn.addActionListener(this);
        // Calls this class's own private layout method, not Window.pack, so the button is added
        // only after its listener is attached.
        pack();
    }

    /* Constructs the panel. */
    private void pack()
    {
        setLayout(new BorderLayout());
        // Wrapping the button in a FlowLayout keeps it at its preferred size, where
        // BorderLayout.CENTER alone would stretch it to fill the panel.
        JPanel ButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        ButtonPanel.add(m_FTPBtn);
        add(ButtonPanel, BorderLayout.CENTER);
    }

    /* see interface java.awt.event.ActionListener */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        // Compares by reference, matching only events from this panel's button instance.
        if (source == m_FTPBtn) {
        } 
    }
}
