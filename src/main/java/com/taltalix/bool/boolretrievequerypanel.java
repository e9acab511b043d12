/*
 * Dialog body that wraps a saved-query selection panel with Select and Close buttons. Both button
 * clicks and the Enter key lead to buttonAction. Select copies the chosen query info and name from
 * the inner panel, then runs the close command. Close sets both to null first, so the caller
 * inspects the getters once the dialog closes and treats null as a cancel. The inner panel's
 * callback toggles Select. exit unhooks listeners and clears references, leaving the panel
 * unusable.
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

public class boolretrievequerypanel extends iiipanel implements KeyListener, ActionListener {
    private boolqueryselectpanel mSelectQueryPanel;
    private boolqueryinfo mSelectedQueryInfo;
    private String mSelectedQueryName;
    private iboolclosecommand m_CloseCommand;
    private JButton mSelectButton;
    private JButton mCloseButton;

    public boolretrievequerypanel(iboolclosecommand c) {
        m_CloseCommand = c;
        // Created ahead of the inner panel so the enable callback finds a Select button.
        mSelectButton = computil.getJButton("&Select");
        mCloseButton = computil.getJButton("&Close");
        mSelectQueryPanel = new boolqueryselectpanel(new iboolenabledbuttoncommand() {
            // The flag from the inner panel decides whether Select can be used.
            public void enabled(boolean flag) {
                refreshButton(flag);
            }
        }, null);
        mSelectQueryPanel.startPanel();
        mSelectButton.addActionListener(this);
        mSelectButton.addKeyListener(this);
        mCloseButton.addActionListener(this);
        mCloseButton.addKeyListener(this);
    }

    public void pack() {
        System.out.println("----> packing boolretrievequerypanel ----");
        setLayout(new BorderLayout());
        add(mSelectQueryPanel, BorderLayout.CENTER);
        // No saved queries means Select is disabled before the panel is shown.
        if (mSelectQueryPanel.noQueryInPanel()) {
            refreshButton(false);
        }

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(mSelectButton);
        buttonPanel.add(mCloseButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void selectpanelGainFocus() {
        // invokeLater postpones focusing the first row until events already queued have run.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        mSelectQueryPanel.firstRowGainFocus();
                    }
                }
        );
    }

    public boolqueryinfo getSelectedQueryInfo() {
        return mSelectedQueryInfo;
    }

    public String getSelectedQueryName() {
        return mSelectedQueryName;
    }

    public void quitRetrieveQuery() {
        // Nulling before closing lets the caller distinguish a cancel from a selection.
        mSelectedQueryInfo = null;
        mSelectedQueryName = null;
        m_CloseCommand.closeAction();
    }

    private void selectAction() {
        mSelectedQueryInfo = mSelectQueryPanel.getSelectedQueryInfo();
        mSelectedQueryName = mSelectQueryPanel.getSelectedQueryName();
        m_CloseCommand.closeAction();
    }

    private void refreshButton(boolean flag) {
        mSelectButton.setEnabled(flag);
    }

    public void buttonAction(Object source) {
        // Only the two buttons, matched by identity, trigger anything.
        if (source == mSelectButton) {
            selectAction();
        } else if (source == mCloseButton) {
            quitRetrieveQuery();
        }
    }

    //****** Key listener
    public void keyReleased(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        // Enter on either focused button behaves like a click.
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
        mSelectedQueryInfo = null;
        // After exit the inner panel and buttons are null, so this must be the final call.
        mSelectQueryPanel.exit();
        mSelectQueryPanel = null;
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
