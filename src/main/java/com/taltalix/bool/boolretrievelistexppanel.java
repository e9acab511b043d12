/*
 * Dialog body that wraps a list-expression selection panel with Select and Close buttons. Clicks
 * and the Enter key on either button both go to buttonAction. Select copies the inner panel's
 * chosen info and name and then runs the close command. Close clears both values and runs the
 * close command, so the caller reads the getters after closing and finds null on cancel. The inner
 * panel's callback drives whether Select is enabled. exit detaches listeners and drops references,
 * so it must be the last call.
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

public class boolretrievelistexppanel extends iiipanel implements KeyListener, ActionListener {
    private boollistExpSelectPanel mSelectListPanel;
    private boollistexpinfo mSelectedListInfo;
    private String mSelectedListName;
    private iboolclosecommand m_CloseCommand;
    private JButton mSelectButton;
    private JButton mCloseButton;
    private boolmanagerPanel manager;
    private boolfile bfile;

    public boolretrievelistexppanel(iboolclosecommand c) {
        m_CloseCommand = c;
        // The buttons are created before the inner panel, so its enable callback has a Select
        // button to act on.
        mSelectButton = computil.getJButton("&Select");
        mCloseButton = computil.getJButton("&Close");
        mSelectListPanel = new boollistExpSelectPanel(new iboolenabledbuttoncommand() {
            // The inner panel reports whether something selectable exists; the flag becomes
            // Select's enabled state.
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
        System.out.println("----> packing boolretrievelistexppanel ----");
        setLayout(new BorderLayout());
        add(mSelectListPanel, BorderLayout.CENTER);
        // With no entries, Select starts disabled so it can't be clicked with nothing to choose.
        if (mSelectListPanel.noListExpInPanel()) {
            refreshButton(false);
        }

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(mSelectButton);
        buttonPanel.add(mCloseButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void selectpanelGainFocus() {
        // invokeLater lets focus move only after events already queued on the event thread, such
        // as those showing this panel.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        mSelectListPanel.firstRowGainFocus();
                    }
                }
        );
    }

    public boollistexpinfo getSelectedListInfo() {
        return mSelectedListInfo;
    }

    public String getSelectedListName() {
        return mSelectedListName;
    }

    public void quitRetrieveList() {
        // Both results are nulled before closing, so a caller can tell a cancel from a pick.
        mSelectedListInfo = null;
        mSelectedListName = null;
        m_CloseCommand.closeAction();
    }

    private void selectAction() {
        mSelectedListInfo = mSelectListPanel.getSelectedListExpInfo();
        mSelectedListName = mSelectListPanel.getSelectedListName();
        m_CloseCommand.closeAction();
    }

    private void refreshButton(boolean flag) {
        mSelectButton.setEnabled(flag);
    }

    public void buttonAction(Object source) {
        // Sources are matched by identity; any other source is ignored.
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
        // Enter on a focused button acts like a click; this listener is only on the two buttons.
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
        // After this, any button-driven method would dereference null.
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
