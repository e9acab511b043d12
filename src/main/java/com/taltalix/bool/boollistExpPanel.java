/*
 * Builds the Saved Exports screen: a scrollable table panel listing saved exports, above a centred
 * row of New, Edit and Delete buttons whose clicks and Enter key releases are routed to that table
 * panel's new, edit and delete actions. The constructor only creates the buttons. The layout and
 * table panel are built lazily by pack on the first gainFocus call, so saveListExpUpdate needs
 * gainFocus to have run first. Button enabling combines full authorization with the read-only
 * flag, both read from boolmanagerPanel.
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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JScrollPane;

public class boollistExpPanel extends iiipanel
        implements KeyListener, ActionListener, iboolenabledbuttoncommand {

    /**
     * This will be the panel that shows the select list exp showing all the saved list types
     */
    private boollistExpSelectPanel mSelectListExpPanel;

    /**
     * The button to create a new list
     */
    private JButton mNewListButton;

    /**
     * The button to edit a existing list
     */
    private JButton mEditButton;

    /**
     * The button to delete a existing list
     */
    private JButton mDeleteButton;

    private JScrollPane mScrollPane;

    /**
     * Set by gainFocus after the first pack, so the layout and listeners are added only once.
     */
    private boolean packed = false;

    public boollistExpPanel() {

        mNewListButton = computil.getJButton("&New");
        mEditButton = computil.getJButton("&Edit");
        mDeleteButton = computil.getJButton("&Delete");

    }

    /**
     * Builds the panel: the saved export table and the button row.
     */
    public void pack() {
        System.out.println("----> packing boollistExpPanel ----");
        mSelectListExpPanel = new boollistExpSelectPanel(this);
        mSelectListExpPanel.startPanel();

        // The Edit and Delete buttons are handed to the table panel before its setAuthorization
        // runs.
        mSelectListExpPanel.setAuthorizedButtons(mEditButton, mDeleteButton);
        mSelectListExpPanel.setAuthorization();
        setLayout(new BorderLayout());
        setContentTitle("Saved Exports");

        Box vbox = Box.createVerticalBox();
        add(vbox, BorderLayout.CENTER);
        mScrollPane = new JScrollPane(mSelectListExpPanel);
        vbox.add(mScrollPane);


        // don't stick components too close together
        java.awt.Component c = Box.createVerticalStrut(3);
        vbox.add(c);

        mNewListButton.addActionListener(this);
        mNewListButton.addKeyListener(this);
        // With no saved exports in the table, Edit and Delete start disabled; New is left as it
        // is.
        if (mSelectListExpPanel.noListExpInPanel()) {
            enabledButtons(false);
        }

        mEditButton.addActionListener(this);
        mEditButton.addKeyListener(this);

        mDeleteButton.addActionListener(this);
        mDeleteButton.addKeyListener(this);

        Box glueHBox = Box.createHorizontalBox();
        add(glueHBox, BorderLayout.SOUTH);


        // Glue at both ends centres the row, and 25-pixel struts separate the buttons.
        int space = 25;
        if (com.taltalix.computil.getDefaultComponentOrientation().isLeftToRight()) {
            java.awt.Component glue = Box.createHorizontalGlue();
            glueHBox.add(glue);

            glueHBox.add(mNewListButton);
            java.awt.Component strut = Box.createHorizontalStrut(space);
            glueHBox.add(strut);

            glueHBox.add(mEditButton);

            strut = Box.createHorizontalStrut(space);
            glueHBox.add(strut);

            glueHBox.add(mDeleteButton);

            glue = Box.createHorizontalGlue();
            glueHBox.add(glue);
        } else {
            java.awt.Component glue = Box.createHorizontalGlue();
            glueHBox.add(glue);

            glueHBox.add(mDeleteButton);
            java.awt.Component strut = Box.createHorizontalStrut(space);
            glueHBox.add(strut);

            glueHBox.add(mEditButton);
            strut = Box.createHorizontalStrut(space);
            glueHBox.add(strut);

            glueHBox.add(mNewListButton);
            glue = Box.createHorizontalGlue();
            glueHBox.add(glue);
        }
    }

    public boolean hasCreateListAuthorization() {
        return boolmanagerPanel.hasFullAuthorization();
    }

    public void setAuthorization() {
        boolean authorization = boolmanagerPanel.hasFullAuthorization();

        // New and Delete need full authorization and a writable manager; Edit needs only
        // authorization.
        mNewListButton.setEnabled(!boolmanagerPanel.read_only && authorization);
        mEditButton.setEnabled(authorization);
        mDeleteButton.setEnabled(!boolmanagerPanel.read_only && authorization);
    }

    /**
     * The first call builds the panel; every call then focuses the table's first row and reloads
     * the table.
     */
    public void gainFocus() {
        if (packed == false) {
            pack();
            packed = true;
        }

        mSelectListExpPanel.firstRowGainFocus();
        mSelectListExpPanel.reloadTable();
    }

    public void saveListExpUpdate(String fileName, boollistexpinfo newListInfo) {
        mSelectListExpPanel.refreshTable(fileName, newListInfo);
    }

    /**
     * A button is only changed when its current state differs from flag. For example, with flag
     * true, a disabled Edit becomes enabled only if create authorization holds, while an already
     * enabled Edit is left alone.
     */
    private void enabledButtons(boolean flag) {
        if (mEditButton.isEnabled() != flag) {
            mEditButton.setEnabled(flag && hasCreateListAuthorization());
        }
        if (mDeleteButton.isEnabled() != flag) {
            mDeleteButton.setEnabled(!boolmanagerPanel.read_only && flag && hasCreateListAuthorization());
        }

    }

    /**
     * Releasing Enter while a button has focus runs the same action as clicking it.
     */
    public void keyReleased(KeyEvent e) {
        // Only Enter triggers an action, mirroring actionPerformed for whichever button has focus.
        if (e.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }
        Object source = e.getSource();
        if (source == mNewListButton) {
            mSelectListExpPanel.newAListExp();
        } else if (source == mEditButton) {
            mSelectListExpPanel.editAListExp();
        } else if (source == mDeleteButton) {
            mSelectListExpPanel.deleteAListExp();
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == mNewListButton) {
            mSelectListExpPanel.newAListExp();
        } else if (source == mEditButton) {
            mSelectListExpPanel.editAListExp();
        } else if (source == mDeleteButton) {
            mSelectListExpPanel.deleteAListExp();
        }
    }

    public void enabled(boolean flag) {
        enabledButtons(flag);
    }

    /**
     * Detaches this panel from the three buttons before dropping them, then exits the table panel
     * if it was ever built.
     */
    public boolean exit() {
        mNewListButton.removeActionListener(this);
        mNewListButton.removeKeyListener(this);

        mEditButton.removeActionListener(this);
        mEditButton.removeKeyListener(this);

        mDeleteButton.removeActionListener(this);
        mDeleteButton.removeKeyListener(this);

        mNewListButton = null;
        mEditButton = null;
        mDeleteButton = null;

        if (mSelectListExpPanel != null) {
            mSelectListExpPanel.exit();
        }
        mSelectListExpPanel = null;

        super.exit();
        return true;
    }


}
