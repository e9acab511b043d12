/*
 * Shows a modal dialog in which the user picks a record, by record number or by barcode, and
 * prints worksheets for it, optionally with every linked record of its parent. doAction is the
 * single entry point: events from the dialog's print, close and type-chooser controls are handled
 * there, and any other source opens the dialog. On Print, verifyRecID checks the chosen ID and the
 * record is opened and loaded. doPrinting then gathers the parent and the requested records into a
 * list, and RecordSetPrintable writes out each record in that list and closes it. The dialog and
 * its controls are built on first show and reused, and m_recordChooser tracks whichever chooser is
 * in the panel.
 */
package com.taltalix;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.sierraweb.ui.SWRecordIDChooser;
import com.taltalix.text.FieldUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This activity class displays a dialog that prints worksheets for a specified record.
 */
public class WorksheetAction extends authorizedaction
        implements ActionListener, recidfield.ChangeListener, user.ChangeListener {
    /**
     * Created lazily by showDialog; until then it is null, and the close button and
     * showErrorDialog use it as the owner.
     */
    private JDialog m_dialog;
    /**
     * Taken from AlwaysOnTopManager the first time the dialog is shown and then kept; it owns the
     * dialog, is the printer's parent while printing and is the frame the dialog is centered
     * against.
     */
    private java.awt.Window m_parentWindow;
    private JPanel m_dialogPanel;
    /**
     * Holds the type combo on the leading edge and the active chooser in the center; only the
     * center component is swapped.
     */
    private JPanel m_chooserPanel;
    private JComboBox m_typeChooser;
    private AnyRecordIDChooser m_recIDChooser;
    private BarcodeChooser m_barcodeChooser;
    /**
     * Points at either m_recIDChooser or m_barcodeChooser, matching the type combo.
     */
    private RecordChooser m_recordChooser;
    private JRadioButton m_printSpecified;
    /**
     * Added to the dialog but kept hidden; outside the web skin it renders each record's editor so
     * the editor can supply print data.
     */
    private editrecpanel m_editrecpanel = new editrecpanel();

    private JRadioButton m_printAll;
    private JButton m_printBtn;
    private JButton m_cancelBtn;
    /**
     * Built on the first getAuthorizedFunctions call and reused afterwards.
     */
    private Set m_authfuncs;

    /**
     * Creates a new <code>WorksheetAction</code> with the labels to be "Print Worksheets" and
     * "Print Wor&ksheets".
     */
    public WorksheetAction()
    {
        super("Print Worksheets", "Print Wor&ksheets");
        // Lets userChanged enable or disable this action whenever the logged-in user changes.
        user.addChangeListener(this);
    }

    protected Set getAuthorizedFunctions()
    {
        if( m_authfuncs == null ){
            m_authfuncs = Collections.singleton(authfunc.getFunction(81));
        }
        return m_authfuncs;
    }

    /**
     * Handles the dialog's print and close buttons and the type chooser; any other
     * source displays the Print Worksheets dialog.
     *
     * @param e the event being handled
     */
    public void doAction( ActionEvent e )
    {
        Object src = e.getSource();
        if (src == m_printBtn) {
            // With the barcode chooser this runs a search that may show its own error and return a
            // BIB ID numbered 0; a null result is reported below as an invalid record number.
            RecordID recID = m_recordChooser.getRecordID();
            StringBuffer sb = new StringBuffer();

            // verifyRecID appends any problem to sb, so a non-empty buffer stops here before any
            // record is opened.
            verifyRecID(recID, sb);
            if (sb.length() > 0 ) {
                showErrorDialog(sb.toString());
                return;
            }

            // doPrinting takes over this record: it closes it on error paths, or places it in the
            // list whose printing closes each record.
            WorkRec rec = (WorkRec)RecordManager.Utils.openRecord(this, recID, RecordOp.READ);
            rec.load();
            doPrinting(rec);
            // Focus and selection return to the chooser so the next record number can be typed
            // over the last one.
            m_recordChooser.requestFocus();
            m_recordChooser.selectAll();
        } else if (src == m_cancelBtn) {
            if (m_dialog != null)
                m_dialog.setVisible(false);
        } else if (src == m_typeChooser) {
            RecordChooser oldChooser = m_recordChooser;
            // Items carry a ". " or "b " prefix; "b Barcode" selects the barcode chooser, and any
            // other item, or no selection, selects the record-number chooser.
            String code = (String) m_typeChooser.getSelectedItem();
            if (code != null && code.startsWith("b"))
                m_recordChooser = m_barcodeChooser;
            else
                m_recordChooser = m_recIDChooser;
            // The old chooser must leave CENTER before the new one is added; revalidate and
            // repaint make Swing lay out and draw the swapped component.
            m_chooserPanel.remove(oldChooser.asComponent());
            m_chooserPanel.add(m_recordChooser.asComponent(), BorderLayout.CENTER);
            m_recordChooser.setRecordID(null);
            m_recordChooser.requestFocus();
            m_recordChooser.selectAll();
            m_chooserPanel.revalidate();
            m_chooserPanel.repaint();
        } else {
            // Any other source, such as the menu item for this action, opens the dialog.
            showDialog(e);
        }
    }

    public void userChanged( user theUser ) {
        // The action is enabled only if the new user holds the function returned by
        // getAuthorizedFunctions.
        setEnabled(theUser.hasAuthorization(getAuthorizedFunctions()));
    }

    /**
     * Builds the print list with the parent first (the record itself if it is not a
     * WorkRec.Child). It then adds every existing linked record of the parent when "All associated
     * records" is selected, or else the child itself. Example: a child whose parent is P, printed
     * with "Only the record specified", gives [P, child]. A top-level record printed with "All"
     * gives the record followed by each linked record that passes verifyRecID.
     */
    private void doPrinting( WorkRec wrec )
    {
        // A load error is shown, the record is closed and nothing is printed.
        if ( wrec.getErrorMessage() != null )
        {
            showErrorDialog(wrec.getErrorMessage());
            wrec.close();
            return;
        }

        ArrayList<WorkRec> reclist = new ArrayList<WorkRec>(2);
        WorkRec parentRec = wrec;
        if ( wrec instanceof WorkRec.Child )
        {
            RecordID parentID = ((WorkRec.Child)wrec).getParentID();
            // A child without a parent ID cannot be printed, because the parent always heads the
            // list.
            if( parentID == null ){
                showErrorDialog(wrec.getRecordName() + " has no parent record.");
                wrec.close();
                return;
            }
            parentRec = (WorkRec)RecordManager.Utils.openRecord(this, parentID, RecordOp.READ);
            parentRec.load();
        }
        reclist.add(parentRec);
        if ( m_printAll.isSelected() )
        {
            System.out.println("will get all child links to print");
            // The child is closed because the parent's links are opened below as separate records;
            // when wrec is the parent it stays open, since it is already in the list.
            if ( wrec != parentRec )
                wrec.close();
            RecordLink[] links =
                LinkUtils.getLinksOfType(parentRec, RecordType.ALL);
            StringBuffer sb = new StringBuffer();
            for( int i=0, len=links.length; i < len; ++i ){
                // Unsaved links are skipped, and links that fail verifyRecID are dropped; their
                // messages build up in sb but are not shown.
                if( !links[i].isNewRecord() ){
                    RecordID recId = links[i].getRecordID();
                    if( verifyRecID(recId, sb) ){
                        wrec =
                            (WorkRec)RecordManager.Utils.openRecord(this, recId,
                                    RecordOp.READ);
                        wrec.load();
                        reclist.add(wrec);
                    }
                }
            }
        }
        else if ( wrec instanceof WorkRec.Child )
        {
            reclist.add(wrec);
        }

        printWorksheets(reclist);
    }

    /**
     * The shared standard printer gets the dialog's parent window as its parent only for this
     * print, and its previous parent is restored afterwards.
     */
    private void printWorksheets(ArrayList<WorkRec> reclist) {
        milprinter printer = milprinter.getStandardPrinter();
        Component savedParent = printer.getParent();
        printer.setParent(m_parentWindow);
        if (reclist.size() > 0) {
            // The list passed in by doPrinting always holds at least the parent, so the size check
            // only matters for other callers.
            PrintDoc doc = new PrintDoc(new RecordSetPrintable(reclist));
            doc.setCharacterMargin(2);
            printer.print(doc);
        }
        printer.setParent(savedParent);
    }

    /**
     * Returns the same printable that printWorksheets uses, without printing it.
     */
    public milprintable getPrintable(ArrayList<WorkRec> reclist) {
        return new RecordSetPrintable(reclist);
    }

    /**
     * Writes a date line, then each record in list order with a newline between records, and
     * closes each record once written, so one instance prints its list only once.
     */
    private class RecordSetPrintable implements milprintable {
        ArrayList<WorkRec> im_reclist;
        private RecordSetPrintable(ArrayList<WorkRec> reclist) {
            im_reclist = reclist;
        }

        public void addPrintData( List prtData ) {
            milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
            for (int i=0; i < im_reclist.size(); i++) {
                if (i > 0 ) {
                    prtData.add("\n");
                }
                WorkRec rec = im_reclist.get(i);
                // The web skin takes print data from the record's document; otherwise it comes
                // from the record's editor in the hidden edit panel.
                if ( AppContext.isWebSkin() ){
                    FieldUtils.addPrintDataFromDoc(prtData, rec);
                } else {
                    addPrintDataFromUIComponent(prtData, rec);
                }
                rec.close();
            }
        }
        private void addPrintDataFromUIComponent(List prtData, WorkRec rec) {
            // The single shared edit panel is reloaded with each record in turn, so the title and
            // editor below belong to the current record.
            m_editrecpanel.setRecord(rec);
            milprinter.addCenteredLine(m_editrecpanel.getTitle(), prtData);

            RecordEditorPane editor = (RecordEditorPane)m_editrecpanel.getEditor();
            editor.addPrintData(prtData);
        }
    }

    /**
     * Returns false with a message for a null ID or an ID outside the user's unit. Otherwise it
     * returns RecordID.isValid on the type's string followed by the record number, which may
     * itself append a message to sb.
     */
    private boolean verifyRecID( RecordID recid, StringBuffer sb )
    {
        if ( recid == null )
        {
            sb.append("Invalid record number.");
            return false;
        }
        if ( !recid.isWithinAcctUnit() )
        {
            sb.append(recid.getSimpleName() + " is not in your unit.");
            return false;
        }

        return RecordID.isValid(recid.getRecordType().toString() + recid.getRecordNumber(), false, sb);
    }

    private void showErrorDialog(String errmsg)
    {
        // Both the title and the message are looked up through milstring before display.
        milmsgbox dlg = new milmsgbox(milstring.getInstance().getString("Error"));
        dlg.addMessage(milstring.getInstance().getString(errmsg));
        dlg.showDialog(m_dialog);
    }

    private void showDialog(ActionEvent e)
    {
        if (m_dialog == null)
        {
            if (m_parentWindow == null)
                m_parentWindow = AlwaysOnTopManager.getCurrent();
            // The JDialog constructor used here needs a JFrame owner; with any other current
            // window the action does nothing.
            if( !(m_parentWindow instanceof JFrame) ){
                return;
            }
            // The dialog is modal, so setVisible(true) below blocks until the dialog is hidden.
            m_dialog = new JDialog((JFrame)m_parentWindow, milstring.getInstance().getString("Print Worksheets"), true);
            buildDialogPanel();
            m_dialog.setContentPane(m_dialogPanel);
            m_dialog.pack();
             // Pressing Enter anywhere in the dialog triggers Print.
             m_dialog.getRootPane().setDefaultButton(m_printBtn);
             computil.registerEscape(m_dialogPanel);
        }
        // Each showing starts with an empty chooser.
        m_recordChooser.setRecordID(null);
        m_recordChooser.requestFocus();
        // The dialog is repositioned on every showing, so it follows the parent window if that
        // window has moved.
        positionComponent(m_dialog);
        m_dialog.setVisible(true);
    }

    private void buildDialogPanel()
    {
        // Each control is created only when missing, so a listener is never added twice.
        if (m_printBtn == null)
        {
            m_printBtn = computil.getJButton("&Print");
            m_printBtn.addActionListener(this);
        }

        if (m_cancelBtn == null)
        {
            m_cancelBtn = computil.getJButton("&Close");
            m_cancelBtn.addActionListener(this);
        }

        if (m_typeChooser == null)
        {
            Vector<String> items = new Vector<String>(2);
            items.add(". " + milstring.getInstance().getString("Record #"));
            items.add("b " + milstring.getInstance().getString("Barcode"));
            m_typeChooser = new JComboBox<String>(items);
            m_typeChooser.addActionListener(this);
        }

        // The primary record types are fetched on each call and pushed into an existing chooser.
        List rectypes = editoptions.sharedInstance().getPrimaryRecsList(false);

        if (m_recIDChooser == null)
        {
            if ( !AppContext.isWebSkin() ){
                m_recIDChooser = new RecordIDChooser(rectypes);
            } else {
                m_recIDChooser = new SWRecordIDChooser(rectypes);
            }
            // Only the record-number chooser reports changes, through recordIDChanged.
            m_recIDChooser.addChangeListener(this);
        }
        else
            m_recIDChooser.setRecordTypes(rectypes);

        if (m_barcodeChooser == null)
            m_barcodeChooser = new BarcodeChooser();

        // The dialog starts with the record-number chooser, matching the combo's first item.
        m_recordChooser = m_recIDChooser;

        if (m_dialogPanel == null)
        {
            m_chooserPanel = new JPanel(new BorderLayout());
            m_chooserPanel.add(m_typeChooser, BorderLayout.BEFORE_LINE_BEGINS);
            m_chooserPanel.add(m_recordChooser.asComponent(), BorderLayout.CENTER);
            m_chooserPanel.setBorder(BorderFactory.createEmptyBorder(3,5,3,5));

            m_printSpecified = computil.getJRadioButton("Only the record specified");
            m_printAll = computil.getJRadioButton("All associated records");

            // By default only the specified record is printed; the button group makes the two
            // options exclusive.
            m_printSpecified.setSelected(true);
            ButtonGroup bg = new ButtonGroup();
            bg.add(m_printSpecified);
            bg.add(m_printAll);
            JPanel optPanel = new JPanel();
            optPanel.setLayout(new stacklayout(2));
            optPanel.add(m_printSpecified);
            optPanel.add(m_printAll);
            optPanel.setBorder(computil.createTitledBorder("Print Options"));


            JPanel p2 = new JPanel();
            p2.add(m_printBtn);
            p2.add(m_cancelBtn);

            m_dialogPanel = new JPanel(new BorderLayout());
            m_dialogPanel.add(m_chooserPanel, BorderLayout.NORTH);
            m_dialogPanel.add(optPanel, BorderLayout.CENTER);
            m_dialogPanel.add(p2, BorderLayout.SOUTH);
            // The hidden edit panel stays in the component tree so it can render record editors
            // for printing.
            m_dialogPanel.add(m_editrecpanel, BorderLayout.WEST);
            m_editrecpanel.setVisible(false);
        }
    }

    private void positionComponent(Component component)
    {
        if (component == null || m_parentWindow == null)
            return;
        // getLocationOnScreen needs the parent window to be showing on screen; AWT throws
        // IllegalComponentStateException otherwise.
        Point screen = m_parentWindow.getLocationOnScreen();
        Dimension parent_size = m_parentWindow.getSize();
        Dimension component_size = component.getSize();

        //Put dialog in center and slightly to top of the parent window
        double x = (screen.getX() + (parent_size.getWidth()/2 - component_size.getWidth()/2));
        // Example: a parent at (100, 50) sized 900x600 with a 300x200 dialog gives x = 100 + 450 -
        // 150 = 400 and y = 50 + 200 - 100 = 150.
        double y = (screen.getY() + (parent_size.getHeight()/3 - component_size.getHeight()/2));
        component.setLocation((int)x, (int)y);
    }

    public void recordIDChanged(boolean valid)
    {
        // Print is enabled on every change; the ID is checked again by verifyRecID when Print is
        // pressed.
        m_printBtn.setEnabled(true);
    }

    /**
     * Adapts recidfield to AnyRecordIDChooser by forwarding every call to the wrapped field.
     */
    private static class RecordIDChooser implements AnyRecordIDChooser {
        private RecordIDChooser(List rectypes) {
          im_field = new recidfield(rectypes);
        }
        public RecordID getRecordID() { return im_field.getRecordID(); }
        public void setRecordID(RecordID id) { im_field.setRecordID(id); }
        public JComponent asComponent() { return im_field; }
        public void requestFocus() { im_field.requestFocus(); }
        public void selectAll() { im_field.selectAll(); }
        public void setRecordTypes(List rectypes) { im_field.setRecordTypes(rectypes); }
        public void addChangeListener(recidfield.ChangeListener l) { im_field.addChangeListener(l); }
        private recidfield im_field;
    }

    /**
     * A text field whose getRecordID looks up the typed barcode in the local index.
     */
    private static class BarcodeChooser extends JTextField implements RecordChooser {
        public RecordID getRecordID() {
          // Typed text "12345" becomes the search "b12345".
          String sSearch = "b" + getText();

          SearchConnection conn = LocalSearchConnection.getInstance();
          // When the START call returns true, the search is closed with FINISH and reported as
          // having multiple entries.
          if (conn.sendSearch(sSearch, SearchConnection.START, im_sSearchHandle)) {
              conn.sendSearch(sSearch, SearchConnection.FINISH, im_sSearchHandle);
              showError("Barcode Search", "Multiple entries found, cannot retrieve record");
              // Each failure branch shows its own message and returns a BIB ID numbered 0 instead
              // of null.
              return new RecordID(RecordType.BIB, 0);
          }
          else if (im_sSearchHandle.getGroupCount() == 1 &&
                     im_sSearchHandle.getEntryCount() == 1) {
              List entries = new ArrayList(1);
              conn.loadEntries(sSearch, 1, 1, entries, 'a', "B", 0, 0, im_sSearchHandle);
              if (entries.size() > 0) {
                  indexentry entry = (indexentry)entries.get(0);
                  String recnum = entry.getRecnum();
                  try {
                      // Any exception while building the ID from the entry's record number is
                      // reported and turned into a BIB ID numbered 0.
                      return RecordID.Utils.createID(null, recnum);
                  }
                  catch (Exception e) {
                      showError("Barcode Search", "Error parsing " + recnum);
                      return new RecordID(RecordType.BIB, 0);
                  }
              }
              else {
                  showError("Barcode Search", "Barcode not found");
                  return new RecordID(RecordType.BIB, 0);
              }
          }
          else if ((im_sSearchHandle.getGroupCount() > 1 ||
                      im_sSearchHandle.getEntryCount() > 1)) {
              showError("Barcode Search", "Multiple entries found, cannot retrieve record");
              return new RecordID(RecordType.BIB, 0);
          }
          else if (im_sSearchHandle.getGroupCount() == 0 ||
                     im_sSearchHandle.getEntryCount() == 0) {
              showError("Barcode Search", "Barcode not found");
              return new RecordID(RecordType.BIB, 0);
          }

          // Reached only when a group or entry count is negative; doAction then reports null as an
          // invalid record number.
          return null;
        }

        private void showError(String title, String message) {
            milmsgbox dlg = new milmsgbox(title);
            dlg.addMessage(milstring.getInstance().getString(message));
            // The message box is owned by the field's parent container.
            dlg.showDialog(getParent());
        }

        /**
         * The given ID is ignored; the field is only cleared.
         */
        public void setRecordID(RecordID id) { setText(null); }
        public JComponent asComponent() { return this; }

        /**
         * One search handle per chooser, reused for every search; its counts are read after
         * sendSearch.
         */
        private SearchConnection.SearchHandle im_sSearchHandle =
            new SearchConnection.SearchHandle();
    }
}
