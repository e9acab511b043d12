/*
 * Dialog body that wraps a list selection panel with Select and Close buttons, routing clicks and
 * Enter presses through buttonAction. Select takes the chosen list info and name from the inner
 * panel before running the close command. Close nulls both before running it, so after the dialog
 * closes a null getter result means nothing was picked. The inner panel's callback keeps Select's
 * enabled state in step with whether a row can be chosen. exit releases listeners and references
 * and must come last.
 */
package com.taltalix.bool;

import com.taltalix.computil;
import com.taltalix.iboolenabledbuttoncommand;
import com.taltalix.iiipanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class boolretrievelistpanel extends iiipanel implements KeyListener, ActionListener {
    private boollistselectpanel mSelectListPanel;
    private boollistinfo mSelectedListInfo;
    private String mSelectedListName;
    private iboolclosecommand m_CloseCommand;
    private JButton mSelectButton;
    private JButton mCloseButton;
    private boolmanagerPanel manager;
    private boolfile bfile;

    public boolretrievelistpanel(iboolclosecommand c) {
        m_CloseCommand = c;
        // Buttons exist before the inner panel is built, so refreshButton has a button if the
        // callback fires.
        mSelectButton = computil.getJButton("&Select");
        mCloseButton = computil.getJButton("&Close");
        mSelectListPanel = new boollistselectpanel(new iboolenabledbuttoncommand() {
            // Enabled state follows whatever the inner panel reports about a selectable row.
            public void enabled(boolean flag) {
                refreshButton(flag);
            }
        });
        mSelectListPanel.startPanel();
        mSelectButton.addActionListener(this);
        mSelectButton.addKeyListener(this);
        mCloseButton.addActionListener(this);
        mCloseButton.addKeyListener(this);
    }

    public void pack() {
        System.out.println("----> packing boolretrievelistpanel ----");
        setLayout(new BorderLayout());
        add(mSelectListPanel, BorderLayout.CENTER);
        // An empty list leaves Select disabled from the start.
        if (mSelectListPanel.noListInPanel()) {
            refreshButton(false);
        }

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(mSelectButton);
        buttonPanel.add(mCloseButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void selectpanelGainFocus() {
        // Deferred to the event thread so the first row takes focus after pending events such as
        // showing the panel.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        mSelectListPanel.firstRowGainFocus();
                    }
                }
        );
    }

    public boollistinfo getSelectedListInfo() {
        return mSelectedListInfo;
    }

    public String getSelectedListName() {
        return mSelectedListName;
    }

    public void quitRetrieveList() {
        // Clearing first means a caller reading the getters after close sees null for a cancel.
        mSelectedListInfo = null;
        mSelectedListName = null;
        m_CloseCommand.closeAction();
    }

    private void selectAction() {
        mSelectedListInfo = mSelectListPanel.getSelectedListInfo();
        mSelectedListName = mSelectListPanel.getSelectedListName();
        m_CloseCommand.closeAction();
    }

    private void refreshButton(boolean flag) {
        mSelectButton.setEnabled(flag);
    }

    public void buttonAction(Object source) {
        // Identity comparison; events from other sources do nothing.
        if (source == mSelectButton) {
            selectAction();
        } else if (source == mCloseButton) {
            quitRetrieveList();
        }
    }

    //****** Key listener
    public void keyReleased(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        // Only Enter counts, making a keypress on a focused button equivalent to clicking it.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            buttonAction(e.getSource());
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    //******* Action listener
    public void actionPerformed(ActionEvent e) {
        buttonAction(e.getSource());
    }

    /* Frees up the memory when done. */
    public boolean exit() {
        mSelectedListInfo = null;
        // The inner panel is shut down before its reference is dropped; methods that use it would
        // fail after exit.
        mSelectListPanel.exit();
        mSelectListPanel = null;
        m_CloseCommand = null;

        mSelectButton.removeActionListener(this);
        mSelectButton.removeKeyListener(this);
        mCloseButton.removeActionListener(this);
        mCloseButton.removeKeyListener(this);

        mSelectButton = null;
        mCloseButton = null;

        return super.exit();
    }

}
