/*
 * Builds and runs a confirmation dialog that lists one patron's hold report rows in a table and
 * lets the user place or decline the holds. showDialog creates or reuses the owning dialog,
 * installs this panel, calls show and then returns dialogConfirmed, which only the Ok button sets
 * true. Cancel and closing the window both go through quit, which resets the table and hides the
 * dialog. A right-click popup on the table has one entry, created only for volume or item record
 * types, that opens the selected row's record read-only. The record type given to the constructor
 * picks the popup text and the title of that viewer.
 */
package com.taltalix;

import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.MessageKey;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.log4j.Logger;

public class HoldItemReportPanel extends iiipanel implements ActionListener, popuplistener, PopupMenuListener {
    private static final Logger LOGGER = Logger.getLogger(HoldItemReportPanel.class);
    private static final milstring M_STRING = milstring.getInstance();
    /**
     * Used both as the popup item's ID and as the case label in popupAction, so the two stay
     * matched.
     */
    private static final int VIEW_RECORD_POPUP_MENU_ITEM_INDEX = 0;
    /**
     * Popup texts and viewer titles are keys passed through M_STRING before display.
     */
    private static final String VIEW_VOLUME_POPUP_MENU_ITEM_TEXT = "View this Volume";
    private static final String VIEW_VOLUME_DIALOG_TITLE = "Volume Info";
    private static final String VIEW_ITEM_POPUP_MENU_ITEM_TEXT = "View this Item";
    private static final String VIEW_ITEM_DIALOG_TITLE = "Item Info";

    /**
     * Logged when the record type is neither VOLUME nor ITEM, and returned as the viewer title in
     * that case.
     */
    private static final String UNKNOWN_RECORD_TYPE_MESSAGE = "Unknown record type";

    private final HoldItemReportTable m_Table;
    private final HoldItemReportTableModel m_TableModel;
    private final JScrollPane m_ScrollPane;
    private final WindowListener m_WindowListener;
    private final JButton okButton = computil.getJButton("&Ok");
    private final JButton cancelButton = computil.getJButton("&Don't Place Holds");
    private final String patronName;
    private final iiipopupmenu im_PopupMenu;
    private final RecordType recordType;
    /**
     * Created in showDialog and replaced when the parent window changes; quit uses it, so
     * showDialog must have run first.
     */
    private iiidialog m_Dialog;
    /**
     * Set only by the button handler; showDialog clears it before each show.
     */
    private boolean dialogConfirmed;

    public HoldItemReportPanel(String functionName,
                               String patronName,
                               RecordType recordType,
                               HoldItemReportTableModel m_TableModel) {
        setName(functionName);
        this.patronName = patronName;
        this.m_TableModel = m_TableModel;
        this.recordType = recordType;

        m_Table = new HoldItemReportTable(m_TableModel);
        BasicTableUI tableUI = new BasicTableUI();
        // setSelectRowOnRightClick is called on the class, not on tableUI; the popup's view action
        // reads the table's selected row.
        BasicTableUI.setSelectRowOnRightClick(true);
        m_Table.setUI(tableUI);
        m_ScrollPane = new JScrollPane(m_Table);
        // Window closing only calls quit and leaves dialogConfirmed unchanged, which showDialog
        // has set to false before showing.
        m_WindowListener = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                quit();
            }
        };

        this.im_PopupMenu = createPopUpMenu(m_Table);
    }

    private iiipopupmenu createPopUpMenu(HoldItemReportTable m_Table) {
        iiipopupmenu im_PopupMenu = new iiipopupmenu();
        iiimenuitem im_menuViewRecord = getPopupMenuItem();
        im_PopupMenu.addMenuItem(im_menuViewRecord);
        im_PopupMenu.addPopupComponent(m_Table);
        im_PopupMenu.addPopupListener(this);
        im_PopupMenu.addPopupMenuListener(this);
        return im_PopupMenu;
    }

    /**
     * Returns null after logging an error for any record type other than VOLUME or ITEM.
     */
    private iiimenuitem getPopupMenuItem() {
        iiimenuitem im_menuViewRecord = null;
        if (recordType == RecordType.VOLUME) {
            im_menuViewRecord = new iiimenuitem(M_STRING.getString(VIEW_VOLUME_POPUP_MENU_ITEM_TEXT), VIEW_RECORD_POPUP_MENU_ITEM_INDEX);
        } else if (recordType == RecordType.ITEM) {
            im_menuViewRecord = new iiimenuitem(M_STRING.getString(VIEW_ITEM_POPUP_MENU_ITEM_TEXT), VIEW_RECORD_POPUP_MENU_ITEM_INDEX);
        } else {
            LOGGER.error(UNKNOWN_RECORD_TYPE_MESSAGE);
        }
        return im_menuViewRecord;
    }

    private String getDialogTitle() {
        if (recordType == RecordType.VOLUME) {
            return VIEW_VOLUME_DIALOG_TITLE;
        } else if (recordType == RecordType.ITEM) {
            return VIEW_ITEM_DIALOG_TITLE;
        }
        return UNKNOWN_RECORD_TYPE_MESSAGE;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        // Only Ok sets dialogConfirmed true; both buttons end in quit.
        if (src == okButton) {
            LOGGER.info(String.format("<----- Start holding %s(s) ----->", recordType.getRawDisplay()));
            dialogConfirmed = true;
            quit();
        } else if (src == cancelButton) {
            LOGGER.info("<----- Hold(s) canceled ----->");
            dialogConfirmed = false;
            quit();
        }
    }

    /**
     * Lays out the name label on top, the table's scroll pane in the center and the buttons at the
     * bottom; the button listeners are attached in getBottomButtonsPanel, which only this method
     * calls.
     */
    @Override
    public void pack() {
        Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
        Border innerBorder = BorderFactory.createEtchedBorder();
        setBorder(BorderFactory.createLineBorder(getBackground(), 10));
        setBorder(BorderFactory.createCompoundBorder(innerBorder, emptyBorder));

        setLayout(new BorderLayout());
        add(getTopLabelPanel(), BorderLayout.NORTH);

        add(m_ScrollPane, BorderLayout.CENTER);
        add(getBottomButtonsPanel(), BorderLayout.SOUTH);
    }

    private JPanel getTopLabelPanel() {
        JPanel topPanel = new JPanel();

        JLabel patronNameLabel = new JLabel();
        // The label uses the panel's font enlarged by 4, so size 12 becomes 16.
        patronNameLabel.setText(M_STRING.getString("Holds for") + ": " + patronName);
        patronNameLabel.setFont(new Font(this.getFont().getName(),
                this.getFont().getStyle(),
                this.getFont().getSize() + 4));

        topPanel.add(patronNameLabel, BorderLayout.WEST);
        return topPanel;
    }

    private JPanel getBottomButtonsPanel() {
        JPanel buttonPanel = new JPanel();

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        return buttonPanel;
    }

    @Override
    public void startPanel() {
        super.startPanel();
    }

    public void quit() {
        resetPanel();
        m_Dialog.setVisible(false);
    }

    public void resetPanel() {
        // Signals the model's listeners that its column structure may have changed; the status
        // bar's results tray is then cleared.
        m_TableModel.fireTableStructureChanged();
        statusbar.getStatusBar(this).setResultsTray("");
    }

    /**
     * ShowDialog method to handle the frame and dialog creation. We need to search for either a
     * dialog or frame and use either of them as a base for the new dialog.
     */
    public boolean showDialog(Component parent, MessageKey functionName) {
        // The existing dialog is reused only while its owner is the parent's window; a different
        // window needs a new dialog owned by it.
        Window lastWindow = m_Dialog != null ? m_Dialog.getOwner() : null;
        Window window = SwingUtilities.getWindowAncestor(parent);
        // With no window ancestor, JOptionPane's shared root frame becomes the owner.
        if (window == null) {
            window = JOptionPane.getRootFrame();
        }

        if (window != lastWindow) {
            if (m_Dialog != null) {
                // remove the old WindowListener that's linked to the previous parent frame
                m_Dialog.removeWindowListener(m_WindowListener);
                m_Dialog.dispose();
            }
            // createIIIDialog returns true on failure, when the window is neither a Frame nor a
            // JDialog; showDialog then returns false without showing anything.
            if (createIIIDialog(functionName, window))
                return false;
            m_Dialog.addWindowListener(m_WindowListener);
            // DO_NOTHING_ON_CLOSE leaves closing to m_WindowListener, so the close box goes
            // through quit like the buttons do.
            m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            startPanel();

            m_Dialog.setWorkPanel(this);

            m_Dialog.setLocationRelativeTo(window);

        }

        // Actions are set up and the size is reset on every call, including when the dialog is
        // reused.
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        setupActions(actionMgr);
        m_Dialog.pack();
        // The fixed 1200 by 600 size replaces whatever size pack computed.
        m_Dialog.setSize(1200, 600);
        // Reset before show so that an earlier Ok does not carry over into this run.
        dialogConfirmed = false;
        m_Dialog.show();
        // Closing the window instead of using a button returns false.
        return dialogConfirmed;
    }

    /**
     * Assigns m_Dialog an iiidialog with the localized title, owned by the given Frame or JDialog,
     * and returns false; for any other kind of window it returns true without assigning m_Dialog.
     */
    private boolean createIIIDialog(MessageKey functionName, Window window) {
        String sTitle = M_STRING.getMessage(functionName).value();
        if (window instanceof Frame) {
            m_Dialog = new iiidialog((Frame) window, sTitle, true);

        } else if (window instanceof JDialog) {
            m_Dialog = new iiidialog(sTitle, (JDialog) window, true);
        } else {
            return true;
        }
        return false;
    }

    private void showSelectedHoldRecordInfo(boolean editable, RecordType recordType, String dialogTitle) {
        // Column 1 is RECORD_NUMBER; empty rows give "" there and stop at the empty check below.
        Object selectedCellValue = m_TableModel.getActualValueAt(m_Table.getSelectedRow(), 1);
        if (Objects.isNull(selectedCellValue)) {
            return;
        }
        String recordNumberWithCheckDigit = (String) selectedCellValue;
        if (recordNumberWithCheckDigit.isEmpty()) return;

        // Drops the last character before the record ID is built, so "1234x" becomes "1234".
        String recordNumber = recordNumberWithCheckDigit.substring(0, recordNumberWithCheckDigit.length() - 1);

        RecordID recID = RecordID.Utils.createID(AppContext.getAppContext(), recordNumber);

        WorkRec rec = (WorkRec) RecordManager.Utils.openServerRecord(this, recID);
        try {
            // This check also loads the record, which has to happen before the viewer shows it;
            // the finally block closes any non-null record, even after a load error.
            if (isWorkRecStatusHasError(rec)) return;

            ShowRecord showRecord = new ShowRecord();

            // The viewer is limited to view-only use: holds and bookings are read-only, browsing
            // and course creation are off, editing follows editable, and it opens on the edit tab
            // for this record type.
            showRecord.setSelectMode(false);
            showRecord.setSummaryHideButtons(true);
            showRecord.setViewOnly(!editable);
            showRecord.setPrimaryLinkType(RecordType.HOLD);
            showRecord.setViewOnlyHolds(true);
            showRecord.setAllowBrowse(false);
            showRecord.setViewOnlyBookings(true);
            showRecord.getILSModel().enableAllowBrowse(false);
            showRecord.getILSModel().enableAllowEdit(editable);
            showRecord.getILSModel().setAllowCreateRectype(RecordType.COURSE, false);
            showRecord.getILSModel().enableAutoFire(true);
            showRecord.getILSModel().setDefaultTab(recordType, tabpanel.EDIT_RECORD);

            showRecord.showDialog(this, rec, M_STRING.getString(dialogTitle));
        } finally {
            if (rec != null) {
                rec.close();
            }
        }

    }

    /**
     * Returns true, meaning stop, for a null record or a failed load; a failed load is also
     * reported in an error box that shows the status message.
     */
    private boolean isWorkRecStatusHasError(WorkRec rec) {
        if (Objects.isNull(rec)) {
            LOGGER.debug("Input WorkRec is Null");
            return true;
        }
        RecordStatus status = rec.load();
        if (status.isError()) {
            milmsgbox errorDlg = new milmsgbox(milmsgbox.Titles.ERROR);
            errorDlg.addMessageRaw(status.getMessage());
            errorDlg.showDialog(this);
            return true;
        }
        return false;
    }

    @Override
    public void popupAction(popupevent e) {
        Object source = e.getSource();
        // Only the view entry exists, so the switch handles just
        // VIEW_RECORD_POPUP_MENU_ITEM_INDEX, and the viewer is always opened read-only.
        if (source == im_PopupMenu) {
            switch (e.getID()) {
                case VIEW_RECORD_POPUP_MENU_ITEM_INDEX: {
                    showSelectedHoldRecordInfo(false, recordType, getDialogTitle());
                    break;
                }
            }
        }
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // No need to implement
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // No need to implement
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        // No need to implement
    }
}
