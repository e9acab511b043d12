/*
 * Shows course records as a table beneath a detail view of the selected record, inside a modal
 * dialog with File, Edit and View menus. setCourseRecordList takes a Vector of record-ID strings,
 * and fillTable loads each course record into one row, keeping the ID string in column 0.
 * Selecting a row passes that ID to the detail view. The Use button or the popup opens the full
 * record viewer for it, and Print Table fires a record event that carries the table. The table,
 * button and detail view are created in pack, so setCourseRecordList and setupActions rely on pack
 * having run first.
 */
package com.taltalix;

import com.taltalix.record.CourseRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 *
 * Description: This class creates a summary listing of course records.
 */

public class milresvcourselistpanel
    extends iiipanel
    implements ActionListener, ListSelectionListener,
    popuplistener {

    /**
     * Shared localized string lookup used for menu labels, column headings, placeholders and
     * messages.
     */
    private static final milstring m_String =
        milstring.getInstance();
    private static final iiiimageloader m_ImageLoader =
        new iiiimageloader();


    // Member objects
    private Vector           m_RecList;
    /**
     * Detail view in the top half of the split pane; valueChanged loads the selected row's record
     * into it, and closeDialog clears it.
     */
    private displayrec        m_DisplayRec;
    private miltable           m_Table;
    /**
     * Obtained by casting the table's own model, so column types, names and rows set here are what
     * the table shows.
     */
    private miltablemodel m_TableModel;

    /**
     * Popup menu attached to the table; its choices arrive in popupAction, which dispatches on the
     * event ID.
     */
    private iiipopupmenu   m_PopupMenu;
    private iiimenuitem m_UseCourseMenuOpt;
    private iiimenuitem  m_PrintTableMenuOpt;

    /**
     * Enabled when setCourseRecordList receives a non-empty list or when a row becomes selected,
     * and disabled for a null or empty list.
     */
    private JButton m_UseCourseButton;

    // Dialog Related Objects
    private iiidialog m_Dialog;
    /**
     * Guards pack so the components and listeners are built only once.
     */
    private boolean m_bPacked = false;
    private ILSPanel m_ILSPanel;

    /**
     * Actions
     */
    private iiiaction m_PrintTableAction;
    private iiiaction m_CloseDlgAction;

    /**
     * Constructs the course list panel.
     * The contents are created by pack(); use createDialog to display
     * the panel in a dialog.
     */
    public milresvcourselistpanel() {
        // With BorderLayout, the split pane added in pack without a constraint goes to CENTER and
        // fills the panel.
        setLayout( new BorderLayout() );
    }

    /**
     * Packs the contents.
     */
    public void pack() {

        // A second pass would add another split pane and register this panel as a listener a
        // second time, so repeat calls return here.
        if (m_bPacked)
            return;

        m_bPacked = true;

        //
        // Create the display record panel
        //

        m_DisplayRec = new displayrec( RecordType.COURSE );
        m_DisplayRec.pack();


        //
        // Create the UseCourse button
        //
        m_UseCourseButton = computil.getJButton("&Use Selected Course");
        // Starts disabled; setCourseRecordList or a row selection turns it on.
        m_UseCourseButton.setEnabled(false);

        //
        // Create the JTable
        //
        m_Table = new miltable();
        // Single selection, because valueChanged and onCourseDetailButtonClick act on
        // getSelectedRow alone.
        m_Table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // The cast assumes miltable builds a miltablemodel as its model; any other model would
        // throw ClassCastException here.
        m_TableModel = (miltablemodel)m_Table.getModel();
        JScrollPane scrollPane = new JScrollPane(m_Table);

        //
        // Create and add the panel that contains the Use Course button
        // and the central panel (i.e. - the table)
        //

        JPanel buttonsPanel = new JPanel( new FlowLayout() );
        buttonsPanel.add( m_UseCourseButton );

        JPanel tablePanel = new JPanel( new BorderLayout() );
        tablePanel.add( buttonsPanel, BorderLayout.NORTH );
        tablePanel.add( scrollPane, BorderLayout.CENTER );

        //
        // Create a splitpane to display the details and the table
        //

        iiisplitpane splitPane
            = new iiisplitpane( JSplitPane.VERTICAL_SPLIT,
                                 m_DisplayRec,
                                 tablePanel );

        add( splitPane );

        // Create the popup menu

        buildPopupMenu();

        //
        // Internal listeners
        //

        m_UseCourseButton.addActionListener( this );
        // Row selection drives the detail view through valueChanged.
        m_Table.getSelectionModel().addListSelectionListener( this );

    }

    /**
     * Creates the two popup items and binds the popup to the table, with this panel receiving the
     * choices.
     */
    private void buildPopupMenu() {

        m_PopupMenu = new iiipopupmenu();

        m_UseCourseMenuOpt
            = new iiimenuitem(m_String.getString("Use This Course"),
                               32);
        m_PopupMenu.addMenuItem( m_UseCourseMenuOpt );

        m_PrintTableMenuOpt
            = new iiimenuitem(m_String.getString("Print Table (Standard Printer)"),
                               2);

        m_PopupMenu.addMenuItem( m_PrintTableMenuOpt );

        // Binds the popup to the table so it opens over the table rows.
        m_PopupMenu.addPopupComponent( m_Table );

        m_PopupMenu.addPopupListener( this );

    }

    /**
     * Sets up the panel's actions.
     * This method is called by the enclosing dialog or form.
     */
    public void setupActions(iiiactionmanager actionMgr) {
    // Delegates to the detail view, so pack must have created m_DisplayRec before this is called.
    m_DisplayRec.setupActions(actionMgr);
    }

    /**
     * Sets the CourseRecord numbers for the table.
     */
    public void setCourseRecordList( Vector v ) {
    // Each element must be a String record ID, because fillTable casts every element to String.
    m_RecList = v;
    // A null list and an empty list are treated alike: the table is emptied and the Use button
    // disabled. For example, an empty Vector leaves zero rows and nothing selected.
    if ( (m_RecList == null) || (m_RecList.size() == 0) ) {
        m_UseCourseButton.setEnabled(false);
        clearTable();
    } else {
        m_UseCourseButton.setEnabled(true);
        fillTable();
    }
    }

    /**
     * Builds the dialog, menus and listeners only on the first call; later calls reuse the same
     * dialog and only reset its size. The caller is responsible for showing it.
     */
    public iiidialog createDialog( Frame parent ) {

        if (m_Dialog == null) {

            m_Dialog
            = new iiidialog( parent,
                              m_String.getString("View Courses"),
                              true );  // modal

            m_Dialog.setIiipanel( this );
            startPanel();

            //
            // Initialize the Dialog
            //

            initializeDialog();

            //
            // Set up the action manager
            //

            iiiactionmanager actionMgr
                = iiiactionmanager.getManager( m_Dialog );

            // Adds the detail view's actions to the same manager that initializeDialog filled,
            // before the removals below are applied to that combined set.
            setupActions(actionMgr);

            //
            // Remove the actions and the Go menu that do not apply here.
            //

            actionMgr.remove("NewRecord");
            actionMgr.remove("BackToBrowse");
            actionMgr.removeMenu( iiiactionmanager.GO_MENU );

            //
            // Add the window listener
            //

            m_Dialog.addWindowListener
                ( new WindowAdapter() {
                    // Routes the window close button through closeDialog, so it behaves the same
                    // as the Close action.
                    public void windowClosing( WindowEvent e ) {
                        closeDialog();
                    }
                });

            // DO_NOTHING_ON_CLOSE leaves closing to the listener above, which hides the dialog
            // instead of disposing it so createDialog can reuse it.
            m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        }

        //
        // Set the dialog size
        //

        m_Dialog.setSize( 750, 550 );

        return m_Dialog;

    }

    /**
     * Clears the detail view with a null record ID, then hides the dialog so that a later
     * createDialog call can show it again.
     */
    private void closeDialog() {
        System.out.println( "in windowClosing()" );
        m_DisplayRec.setRecord( (RecordID)null );
        m_Dialog.setVisible( false );
    }

    /**
     * Rebuilds the whole table from m_RecList: it clears the rows, sets seven column types and
     * names, then adds one row per course record and selects the first row.
     */
    private void fillTable() {

        Vector row;
        String sRecID;
        Enumeration recids;
        VarField fld;
        RecordID recID;

        // Clearing first keeps rows from an earlier list out of the new table.
        clearTable();

        //
        // Set the column types.
        //

        Vector coltypes = new Vector();
        // Types, names and row values are parallel lists of seven, so their order must match the
        // order in which the loop below adds values to each row.
        coltypes.addElement( "_recnum" );   // record number
        coltypes.addElement( "author" );    // Prof/TA
        coltypes.addElement( "author" );    // Course
        coltypes.addElement( "title" );     // Course note
        coltypes.addElement( "calendar" );  // begin date
        coltypes.addElement( "calendar" );  // end date
        coltypes.addElement( "location" );  // location

        m_TableModel.setColumnTypes( coltypes );

        //
        // Set the column names.
        //

        Vector names = new Vector();
        // Column 0 holds the raw record ID string; valueChanged and onCourseDetailButtonClick read
        // it back from the model.
        names.addElement( "recid" );
        names.addElement( m_String.getString("Prof/TA") );
        names.addElement( m_String.getString("Course") );
        names.addElement( m_String.getString("Course note") );
        names.addElement( m_String.getString("Begin") );
        names.addElement( m_String.getString("End") );
        names.addElement( m_String.getString("Location") );

        m_TableModel.setColumnNames( names );

        //
        // Put the data into the table.
        //

        for ( recids = m_RecList.elements(); recids.hasMoreElements(); ) {

            // A non-String element would throw ClassCastException here.
            sRecID = (String)recids.nextElement();
            recID = RecordID.getRecordID( sRecID );

            // IDs of other record types are skipped, so the row count can be below the list size.
            // For example, five IDs with two non-course entries give three rows, while the Use
            // button stays enabled.
            if ( recID.getRecordType() != RecordType.COURSE ) continue;

            CourseRecord crec
                = (CourseRecord)
                WorkRec.getRecord( this, recID, WorkRec.Op.READ );

            // The record is loaded before its fields are read, and it is closed only after its row
            // has been added.
            crec.load();

            row = new Vector();
            row.add( sRecID );

            //
            // Prof/TA field
            //

            fld = crec.getProfNameField();
            if ( fld == null ) {
                // A missing field becomes a localized NONE placeholder in angle brackets, so every
                // row still has seven values.
                row.add( "<" + m_String.getString("NONE") + ">" );
            } else {
                row.add( fld.getSubfields().getText() );
            }

            //
            // Course name field
            //

            fld = crec.getCourseNameField();
            if ( fld == null ) {
                row.add( "<" + m_String.getString("NONE") + ">" );
            } else {
                row.add( fld.getSubfields().getText() );
            }

            //
            // Course note field
            //

            fld = crec.getNoteField();
            if ( fld == null ) {
                row.add( "<" + m_String.getString("NONE") + ">" );
            } else {
                row.add( fld.getSubfields().getText() );
            }

            //
            // Begin Date
            //

            row.add( crec.getBeginDate() );

            //
            // End Date
            //

            row.add( crec.getEndDate() );

            //
            // Location
            //

            row.add( crec.getLocation().getCode() );

            //
            // Add the row to the table and close the course record.
            //

            m_TableModel.addRow( row );
            crec.close();

        }

        // Selecting row 0 fires valueChanged, so the first course's details appear as soon as the
        // table is filled.
        if ( m_Table.getRowCount() > 0 )
            m_Table.addRowSelectionInterval( 0, 0 );

    }

    private void clearTable() {
        m_TableModel.updateDataVector( new Vector() );
    }

    public miltable getTable() { return m_Table; }

    /**
     * Does nothing when no row is selected. If the server reports the record as in use, it shows a
     * message and stops; otherwise it opens the record viewer on that course.
     */
    private void onCourseDetailButtonClick() {

        if ( m_Table.getSelectedRow() < 0 ) return;

        String recIdStr
            = (m_TableModel
                .getValueAt(m_Table.getSelectedRow(), 0))
            .toString();

        // Checked before the record is fetched, so an in-use record is never opened.
        if (milstdprotocol.recordInUseOnServer(recIdStr)) {
            milmsgbox mb = new milmsgbox();
            mb.addMessage(m_String.format("Record %0 is in use by the system.",
                                           recIdStr));
            mb.showDialog( this );
            return;
        }

        //
        // Open the course record dialog.
        //

        ShowRecord sr = new ShowRecord();
        final ILSModel ilsModel = sr.getILSModel();
        sr.setSearchString("");
        // The viewer is restricted to course records, with editing and creating disabled, making
        // it view-only for this course.
        ilsModel.setAllowSelectRectype(RecordType.COURSE);
        ilsModel.setAllowEditAny(false);
        sr.setPrimaryLinkType(RecordType.COURSE);
        ilsModel.setAllowCreateRectype(RecordType.COURSE, false);
        RecordID recID = RecordID.getRecordID( recIdStr );
        WorkRec rec
            = WorkRec.getRecord( this, recID, WorkRec.Op.READ );
        // The record fetched for the viewer is closed once showDialog returns.
        sr.showDialog(this,rec, "");
    sr = null;
    rec.close();
    }

    private void initializeDialogActions() {

        //
        // Set up the dialog actions.
        //

        if (m_PrintTableAction == null) {
            new iiiimageloader();
            // Created only once and kept; the name PrintTable is the key that the File menu order
            // in setupFileMenu refers to.
            m_PrintTableAction
                = new iiiaction("PrintTable",
                                  "&Print Table (Standard Printer)",
                                  "Print",
                                  "Print (Standard Printer)",
                                  "print.png") {
                    public void actionPerformed( ActionEvent e ) {
                        onPrintTableAction();
                    }
                };
        }


        if ( m_CloseDlgAction == null ) {
            new iiiimageloader();
            // The name CloseWindow is the key used in the File menu order. Triggering it runs the
            // same closeDialog as the window close button.
            m_CloseDlgAction
            = new iiiaction( "CloseWindow",
                              "&Close",
                              "Close",
                              "Close",
                              "close_file.png" ) {
                    public void actionPerformed( ActionEvent e ) {
                        closeDialog();
                    }
                };
        }

    }

    /**
     * Needs m_Dialog already assigned, because the action manager is looked up for that dialog.
     * Actions are created before the menus that list them.
     */
    private void initializeDialog() {

        //
        // Set up the actions and add the menus.
        //

        initializeDialogActions();

        //
        // Get the action manager
        //

        iiiactionmanager actionMgr
            = iiiactionmanager.getManager( m_Dialog );

        //
        // File menu
        //

        setupFileMenu( actionMgr );

        //
        // Edit menu
        //

        setupEditMenu( actionMgr );

        //
        // View Menu
        //

        setupViewMenu( actionMgr );

    }

    /**
     * Builds the File menu from action names in order, with Separator placed between print and
     * close. Both actions are added to the manager before createMenu lays out that order.
     */
    public void setupFileMenu( iiiactionmanager actionMgr ) {

        Vector<String> order = new Vector<String>();
        order.addElement( "PrintTable" );
        order.addElement( "Separator" );
        order.addElement( "CloseWindow" );

        // Add the actions to the specified menu.
        actionMgr.add( iiiactionmanager.FILE_MENU, m_PrintTableAction, true );
        actionMgr.add( iiiactionmanager.FILE_MENU, m_CloseDlgAction, true );

        // Create the file menu.
        actionMgr.createMenu( iiiactionmanager.FILE_MENU, order );

    }

    /**
     * Takes the menu order from editrec, appends Cut, Copy, Paste and SelectAll, and then adds an
     * action under each of those names.
     */
    private void setupEditMenu( iiiactionmanager actionMgr ) {

        //
        // Construct the edit menu
        //

        Vector editOrder = editrec.getMenuOrder();
        editOrder.addElement( "Cut" );
        editOrder.addElement( "Copy" );
        editOrder.addElement( "Paste" );
        editOrder.addElement( "SelectAll" );

        actionMgr.createMenu( iiiactionmanager.EDIT_MENU, editOrder );

        //
        // Create and add the cut action
        //

        iiiaction cutAction
            = new iiiaction( "Cut", "Cu&t" ) {
            // DefaultEditorKit's cut acts on the text component that the event targets or that has
            // focus.
            public void actionPerformed( ActionEvent e ) {
                // Enable cut and paste for all editors
                DefaultEditorKit.CutAction cut
                    = new DefaultEditorKit.CutAction();
                cut.actionPerformed( e );
            }
        };

        // Uses the platform's menu shortcut modifier, for example Ctrl+X on Windows and Command+X
        // on macOS; the other edit actions follow the same pattern.
        cutAction.putValue(
            Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_X,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
        );

        actionMgr.add( iiiactionmanager.EDIT_MENU, cutAction );

        //
        // Create and add the copy action
        //

        iiiaction copyAction
            = new iiiaction( "Copy", "&Copy" ) {
            public void actionPerformed( ActionEvent e ) {

                // Copy the selected table cell, or the text in other editors
                Component focusedComp
                    = SwingUtilities.findFocusOwner( milresvcourselistpanel.this );

                // When the table has focus, the selected cell's value is copied; otherwise the
                // standard text copy applies to the focused text component.
                if ( focusedComp instanceof miltable ) {
                    miltable table = (miltable)focusedComp;
                    table.copyValueAt( table.getSelectedRow(), table.getSelectedColumn() );
                } else {
                    DefaultEditorKit.CopyAction copy =
                        new DefaultEditorKit.CopyAction();
                    copy.actionPerformed( e );
                }

            }
        };

        copyAction.putValue(
            Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_C,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
        );

        actionMgr.add( iiiactionmanager.EDIT_MENU, copyAction );

        //
        // Create and add the paste action
        //

        iiiaction pasteAction
            = new iiiaction( "Paste", "&Paste" ) {
            public void actionPerformed( ActionEvent e ) {
                // Enable cut and paste for all editors
                DefaultEditorKit.PasteAction cut
                    = new DefaultEditorKit.PasteAction();
                cut.actionPerformed( e );
            }
        };

        pasteAction.putValue(
            Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_V,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
        );

        actionMgr.add( iiiactionmanager.EDIT_MENU, pasteAction );

        //
        // Create and add the rest of the actions
        //

        // Select All
        iiiaction selectAllAction
            = new iiiaction( "SelectAll", "&Select All" ) {
            public void actionPerformed( ActionEvent e ) {
                // Select all text in the focused text component.
                Action selectAll = new TextAction("Select All") {
                    public void actionPerformed(ActionEvent e) {
                        // getTextComponent returns the event's text component or the focused one,
                        // and null when there is neither.
                        JTextComponent target = getTextComponent(e);
                        if (target != null) {
                            target.selectAll();
                            target.requestFocus();
                        }
                    }
                };
                selectAll.actionPerformed( e );
            }
        };

        selectAllAction.putValue(
            Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_A,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
        );

        actionMgr.add( iiiactionmanager.EDIT_MENU, selectAllAction );

    }

    /**
     * Creates the View menu from a list of entry names only; no actions are added in this method.
     */
    private void setupViewMenu( iiiactionmanager actionMgr ) {
        //
        // Construct the view menu.
        //

        Vector order = new Vector(15);
        order.addElement( "&Toolbar" );
        order.addElement( "Separator" );

        order.addElement( "ViewBibRecord" );
        actionMgr.createMenu( iiiactionmanager.VIEW_MENU, order );
    }

    private void onPrintTableAction() {
        // Printing is left to the record-event listeners. The event carries no record ID and
        // passes the table as its payload.
        fireRecordEvent( new recordevent( this,
                                           9,
                                           (RecordID)null,
                                           (Object)m_Table ) );
    }

    // ActionListener interface
    public void actionPerformed( ActionEvent e ) {

        // Only the Use button is handled; events from any other source are ignored.
        if ( e.getSource() != m_UseCourseButton ) return;

        onCourseDetailButtonClick();

    }

    public void valueChanged( ListSelectionEvent e ) {

        // Skipping adjusting events means the detail view loads once per final selection, not for
        // every intermediate step of a drag.
        if ( e.getValueIsAdjusting() ) return;

        // When the selection is cleared, the detail view keeps showing the last record.
        if ( m_Table.getSelectedRow() < 0 ) return;

        m_UseCourseButton.setEnabled( true );

        String recnum
            = (String)m_TableModel
            .getValueAt( m_Table.getSelectedRow(), 0 );

        // The ID string from column 0 is turned back into a RecordID for the detail view.
        m_DisplayRec.setRecord( RecordID.getRecordID( recnum ) );

    }

    // popuplistener interface
    public void popupAction( popupevent e ) {

        // Only the two known popup IDs are acted on; any other ID falls through and nothing
        // happens.
        switch ( e.getID() ) {
            case popupevent.USE_COURSE:
                onCourseDetailButtonClick();
                break;
            case popupevent.PRINT_TABLE:
                onPrintTableAction();
                break;
        }

    }

}
