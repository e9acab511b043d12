/*
 * Two-card Swing panel that switches between a stopped view and a running view of a scoping
 * process. pack builds both cards once and shows the stopped card. The Start button on that card
 * and the Stop button on the running card both go through setIsScopeProcessRunning, which records
 * the flag and flips the card. Each card disables the button that does not apply to it, so only
 * one of the two actions is enabled on whichever card is visible.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ScopeAuthorityRecordsPanel extends iiipanel implements traversable {

    private final JPanel workPanel = new JPanel(new CardLayout());
    /**
     * Field initializers run in order, so this cast relies on workPanel above already having been
     * created with a CardLayout; moving this line above it would throw a NullPointerException.
     */
    CardLayout cardLayout = (CardLayout) workPanel.getLayout();
    private final JPanel notRunningPanel = new JPanel(new BorderLayout());
    private final JPanel isRunningPanel = new JPanel(new BorderLayout());

    private SierraJTextField startRecordField;

    private String lastRecordCompleteString = "";
    private int lastScopingCompleteTime = -1;

    private boolean isScopeRunning = false;


    @Override
    public void pack() {
        setLayout(new BorderLayout());

        // running panel
        isRunningPanel.add(getIsRunningContents());
        // not running panel
        notRunningPanel.add(getNotRunningContents());

        // These card names are the keys that setIsScopeProcessRunning passes to CardLayout.show,
        // so they must match exactly.
        workPanel.add("running", isRunningPanel);
        workPanel.add("notRunning", notRunningPanel);
        cardLayout.show(workPanel, "notRunning");

        add(workPanel, BorderLayout.CENTER);
    }


    @Override
    public boolean enter() {
        return true;
    }


    @Override
    public boolean exit() {
        return true;
    }


    private void load(String locationArg) {

    }

    /**
     * Only stores the flag and flips the visible card; nothing is started or stopped here.
     */
    public void setIsScopeProcessRunning(boolean isRunning) {
        isScopeRunning = isRunning;
        if (isScopeRunning) {
            cardLayout.show(workPanel, "running");
        } else {
            cardLayout.show(workPanel, "notRunning");
        }
    }

    private JPanel getNotRunningContents() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Every component sits in column 0 and takes the next row as gridy is incremented, giving
        // a single centered vertical stack.
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        // The first label gets a 10-pixel bottom inset that separates the status line from the
        // detail rows, and the insets then drop back to 2.
        gbc.insets = new Insets(2, 5, 10, 5);

        gbc.gridy = 0;
        JLabel label = computil.getJLabel("Process is stopped.");
        panel.add(label, gbc);
        gbc.insets = new Insets(2, 5, 2, 5);
        gbc.gridy++;
        label = computil.getJLabel("Last scoping finished:");
        panel.add(label, gbc);
        gbc.gridy++;
        label = computil.getJLabel("Last record completed:");
        panel.add(label, gbc);
        gbc.gridy++;
        gbc.insets = new Insets(10, 5, 2, 5);
        panel.add(Box.createVerticalStrut(10), gbc);
        gbc.gridy++;
        gbc.insets = new Insets(2, 5, 2, 5);
        // Created before its label because getJLabelFor takes the field as an argument.
        startRecordField = new SierraJTextField(20);
        label = computil.getJLabelFor("Enter a record to begin at or leave blank:", startRecordField);
        panel.add(label, gbc);
        gbc.gridy++;
        panel.add(startRecordField, gbc);
        gbc.gridy++;
        gbc.insets = new Insets(15, 5, 5, 5);
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setOpaque(false);
        JButton startButton = computil.getJButton("&Start");
        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setIsScopeProcessRunning(true);

            }
        });
        buttonsPanel.add(startButton);
        JButton stopButton = computil.getJButton("Sto&p");
        // Stop is disabled on the stopped card and is enabled only on the running card.
        stopButton.setEnabled(false);
        buttonsPanel.add(stopButton);
        panel.add(buttonsPanel, gbc);


        return panel;
    }

    private JPanel getIsRunningContents() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(2, 5, 10, 5);
        gbc.gridy = 0;
        JLabel label = computil.getJLabel("Process is running");
        panel.add(label, gbc);
        gbc.insets = new Insets(2, 5, 2, 5);
        gbc.gridy++;
        label = computil.getJLabel("Records Completed:");
        panel.add(label, gbc);
        gbc.gridy++;
        label = computil.getJLabel("Last record completed:");
        panel.add(label, gbc);
        gbc.gridy++;
        gbc.insets = new Insets(10, 5, 2, 5);
        panel.add(Box.createVerticalStrut(10), gbc);
        gbc.gridy++;
        // This card has no text field, so the row of buttons takes the 15-pixel top gap directly
        // after the strut.
        gbc.insets = new Insets(15, 5, 5, 5);

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setOpaque(false);
        JButton startButton = computil.getJButton("&Start");
        // Start is disabled while running, mirroring the stopped card, where Stop is disabled.
        startButton.setEnabled(false);
        buttonsPanel.add(startButton);
        JButton stopButton = computil.getJButton("Sto&p");
        stopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setIsScopeProcessRunning(false);
            }
        });
        buttonsPanel.add(stopButton);
        panel.add(buttonsPanel, gbc);


        return panel;
    }


}
