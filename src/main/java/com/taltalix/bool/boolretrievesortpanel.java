/*
 * Dialog body that wraps a sort selection panel with Select and Close buttons, sending clicks and
 * Enter presses to buttonAction. Select reads the chosen sort info and name from the inner panel
 * and then runs the close command. Close nulls both first, so the caller checks the getters after
 * closing and reads null as a cancel. The inner panel's callback sets Select's enabled state. exit
 * detaches the listeners and drops references, so nothing may be called afterwards.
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

public class boolretrievesortpanel extends iiipanel implements KeyListener, ActionListener {
    private boolsortselectpanel mSelectSortPanel;
    private boolsortinfo mSelectedSortInfo;
    private String mSelectedSortName;
    private iboolclosecommand m_CloseCommand;
    private JButton mSelectButton;
    private JButton mCloseButton;

    public boolretrievesortpanel(iboolclosecommand c) {
        m_CloseCommand = c;
        // The buttons are made first so the inner panel's callback has a Select button to update.
        mSelectButton = computil.getJButton("&Select");
        mCloseButton = computil.getJButton("&Close");
        mSelectSortPanel = new boolsortselectpanel(new iboolenabledbuttoncommand() {
            // The inner panel signals whether a sort can be picked, and Select is enabled to
            // match.
            public void enabled(boolean flag) {
                refreshButton(flag);
            }
        });
        mSelectSortPanel.startPanel();
        mSelectButton.addActionListener(this);
        mSelectButton.addKeyListener(this);
        mCloseButton.addActionListener(this);
        mCloseButton.addKeyListener(this);
    }

    public void pack() {
        System.out.println("----> packing boolretrievesortpanel ----");
        setLayout(new BorderLayout());
        add(mSelectSortPanel, BorderLayout.CENTER);
        // With no sorts available, Select starts disabled.
        if (mSelectSortPanel.noSortInPanel()) {
            refreshButton(false);
        }

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(mSelectButton);
        buttonPanel.add(mCloseButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void selectpanelGainFocus() {
        // Focus on the first row is queued behind pending event-thread work, such as showing the
        // panel.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        mSelectSortPanel.firstRowGainFocus();
                    }
                }
        );
    }

    public boolsortinfo getSelectedSortInfo() {
        return mSelectedSortInfo;
    }

    public String getSelectedSortName() {
        return mSelectedSortName;
    }

    public void quitRetrieveSort() {
        // Results are cleared before closing so a cancel reads as null.
        mSelectedSortInfo = null;
        mSelectedSortName = null;
        m_CloseCommand.closeAction();
    }

    private void selectAction() {
        mSelectedSortInfo = mSelectSortPanel.getSelectedSortInfo();
        mSelectedSortName = mSelectSortPanel.getSelectedSortName();
        m_CloseCommand.closeAction();
    }

    private void refreshButton(boolean flag) {
        mSelectButton.setEnabled(flag);
    }

    public void buttonAction(Object source) {
        // Identity match on the two buttons; other sources are ignored.
        if (source == mSelectButton) {
            selectAction();
        } else if (source == mCloseButton) {
            quitRetrieveSort();
        }
    }

    //****** Key listener
    public void keyReleased(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        // Enter on a focused button works the same as clicking it.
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
        mSelectedSortInfo = null;
        // The inner panel is shut down before its reference is cleared; later calls that use it or
        // the buttons would hit null.
        mSelectSortPanel.exit();
        mSelectSortPanel = null;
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
