/*
 * Lists saved notices jobs, which loadJobsTable fetches from the server through milnoticesprotocol
 * into a table model. The user can create, edit, prepare or delete jobs from toolbar actions, a
 * popup menu or a double click. Each selection change runs isRowValid, which decides whether the
 * job actions and menu items are enabled. Editing, preparing and new jobs all reuse one dialog
 * holding one NoticesPanel, built by initDialog, so initDialog must run before showNoticesPanel or
 * newJob. When a dialog or delete returns, the job list is reloaded from the server.
 */
package com.taltalix;

import com.taltalix.security.authfunc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/*
* It shows the list of saved notices jobs, and allows the user to edit,
* immediately print(prepare), or delete the jobs, or to create a new one.
*/
public class NoticesJobsPanel extends iiipanel
  implements ActionListener, popuplistener, PopupMenuListener, milprintable,
      ListSelectionListener
{
  /**
   * Ids given to the popup menu items and read back through getID in popupAction, so they must
   * stay distinct.
   */
  private final static int EDIT_JOB = 0;
  private final static int PREPARE_JOB = 1;
  private final static int DELETE_JOB = 2;

  /**
   * Table for Saved Notices Jobs
   */
  private SavedNoticesTable im_SavedNoticesTable;
  /**
   * Model column indices read elsewhere: 1 job name, 2 portloca, 3 location, 4 notice type text, 5
   * auto flag, 11 job key sent to the server.
   */
  private SavedNoticesTableModel im_SavedNoticesTableModel;
  private JScrollPane im_SavedNoticesScrollPane;

  private iiipopupmenu im_PopupMenu;
  private iiimenuitem im_menuEditJob;
  private iiimenuitem im_menuPrepareJob;
  private iiimenuitem im_menuDeleteJob;

  /**
   * Makes pack idempotent, so the layout is set and the scroll pane added only on the first call.
   */
  private boolean im_bPacked;

  private iiiaction m_PrintAction;
  private iiiaction m_PrepareAction;
  private iiiaction m_NewAction;
  private iiiaction m_EditAction;
  private iiiaction m_DeleteAction;

  /**
   * Cells are compared against translated text such as "All" and "Yes", so the model must hold the
   * same translated strings for those checks to match.
   */
  public static milstring m_String = milstring.getInstance();

  private NoticesPanel m_NoticesPanel;
  /**
   * Created once by initDialog and reused for every edit, prepare and new job, so its panel keeps
   * state between uses and is reset through refreshPanel or restoreDefaultCriteria.
   */
  private iiidialog m_NoticesDialog;
  /**
   * Library location reported with the job list; a later response without it leaves the old value
   * in place, and isRowValid compares each job's column 2 to it.
   */
  private String m_sCurrentPortloca = "";

//*****************************************************************************
//Constructors
//*****************************************************************************

  public NoticesJobsPanel()
  {
    super( );

    setName( "NoticesJobsPanel" );

    // The model must exist before the table is built on it and before loadJobsTable fills it.
    im_SavedNoticesTableModel = new SavedNoticesTableModel();

    im_SavedNoticesTable = new SavedNoticesTable(im_SavedNoticesTableModel);
    // Loads rows before the selection listener is added, so no valueChanged fires here; a server
    // error shows a message box during construction.
    loadJobsTable();

    im_SavedNoticesTable.setSelectionMode(
        ListSelectionModel.SINGLE_SELECTION );
    // valueChanged dereferences the actions, so setupActions must have run before the user can
    // change the selection.
    im_SavedNoticesTable.getSelectionModel().addListSelectionListener(this);

    // Allow the user to resize the columns but not move them.
    im_SavedNoticesTable.getTableHeader().setReorderingAllowed( false );

    im_SavedNoticesScrollPane = new JScrollPane( im_SavedNoticesTable );

    //Add a mouse listener to a certain table
    im_SavedNoticesTable.addMouseListener( new MouseAdapter()
    {
      public void mouseClicked( MouseEvent e )
      {
        // Only the hit test uses the clicked point; isRowValid and showNoticesPanel both work on
        // the selected row.
        if( e.getClickCount() == 2 )
        {
          int row = im_SavedNoticesTable.rowAtPoint( e.getPoint() );
          if( row > -1 && isRowValid() )
            showNoticesPanel(false);
        }
      }
    });

    im_PopupMenu = new iiipopupmenu();
    im_menuEditJob = new iiimenuitem( m_String.getString("Edit"),
        EDIT_JOB );
    im_menuPrepareJob = new iiimenuitem( m_String.getString("Prepare"),
        PREPARE_JOB );
    im_menuDeleteJob = new iiimenuitem( m_String.getString("Delete"),
        DELETE_JOB );

    im_PopupMenu.addMenuItem( im_menuEditJob );
    im_PopupMenu.addMenuItem( im_menuPrepareJob );
    im_PopupMenu.addMenuItem( im_menuDeleteJob );
    // Attaches the popup to the table; popupAction gets the chosen item id, and the
    // PopupMenuListener refreshes item enablement before showing.
    im_PopupMenu.addPopupComponent( im_SavedNoticesTable );
    im_PopupMenu.addPopupListener( this );
    im_PopupMenu.addPopupMenuListener(this);

    setTableColumnWidths();
  }

  /*
  * Set the preferred width for columns in the table
  */
  private void setTableColumnWidths()
  {
    TableColumn tc;
    TableColumnModel columnModel = im_SavedNoticesTable.getColumnModel();

    // Local copy of the field with the same value, used for the visual index lookups below.
    SavedNoticesTableModel im_SavedNoticesTableModel = this.im_SavedNoticesTableModel;
    // Set the space column to a fixed width.
    tc = columnModel.getColumn(0);
    // Column 0 is drawn by NumberRenderer and fixed at 30 pixels, not resizable.
    tc.setMaxWidth(30);
    tc.setPreferredWidth(30);
    tc.setResizable(false);
    // Under protocol version 1 the reserved column keeps its default width; model index 5 is
    // mapped through getVisualIndex because the column model is indexed by position on screen.
    boolean bSaveVersion = (milnoticesprotocol.getVersion() == 1);
      // Set the reserved column to a fixed width.
    if ( !bSaveVersion )
    {
      tc = im_SavedNoticesTable.getColumnModel().getColumn(
          im_SavedNoticesTableModel.getVisualIndex(5));
      tc.setMaxWidth(50);
      tc.setPreferredWidth(50);
    }
    // Model column 9 prefers 50 pixels but may be widened to 60.
    tc = im_SavedNoticesTable.getColumnModel().getColumn(
        im_SavedNoticesTableModel.getVisualIndex(9));
    tc.setMaxWidth(60);
    tc.setPreferredWidth(50);
  }

  private void showErrorMessage(String sError)
  {
    milmsgbox mb = new milmsgbox(m_String.getString("Error"));
    mb.addMessage(sError);
    mb.showDialog(this);
  }

  /**
   * Performs notices protocol communications to update the
   * jobs table from the server
   */
  private void loadJobsTable()
  {
    // The response carries "status", "error_mesg" and "current_portloca"; a missing status counts
    // as failure, and failure leaves the old rows in the table.
    Hashtable ht = milnoticesprotocol.doNoticesShowSavedJobs();
    String status = (String) ht.get("status");
    if (status != null && !status.equals("error"))
    {
      im_SavedNoticesTableModel.setDataVector(ht);
    }
    else
    {
      String sError = (String) ht.get("error_mesg");
      if (sError != null)
      {
        showErrorMessage(sError);
      }
    }
    // Read whether or not the load succeeded.
    String sPortloca = (String) ht.get("current_portloca");
    if( sPortloca != null )
      m_sCurrentPortloca = sPortloca;
  }

  public void refreshPanel()
  {
    loadJobsTable();
  }

  public void pack()
  {
    if (im_bPacked) return;
    im_bPacked = true;
    setLayout( new BorderLayout() );
    add( im_SavedNoticesScrollPane, BorderLayout.CENTER );
  }

  public void initDialog()
  {
    // Builds the dialog and panel only once; later calls keep the same instances.
    if (m_NoticesDialog == null)
    {
      Frame f = getTopLevelFrame();
      m_NoticesDialog = new iiidialog( f,
        m_String.getString("Notices"), true );
      m_NoticesPanel = new NoticesPanel();
      m_NoticesPanel.startPanel();
      m_NoticesPanel.setFirstTimeInMode( true );
      // Same default size that newJob passes to placePopup.
      m_NoticesDialog.setSize(DEFAULT_NOTICES_DIALOG_SIZE);
      m_NoticesDialog.addWindowListener( new WindowAdapter()
        {
          public void windowClosing( WindowEvent e )
          {
            // Closing the window from its frame is handed to the panel's own close handling.
            m_NoticesPanel.doClose();
          }
        });
    }
  }

  /**
   * Default notices dialog size of 750 by 570 pixels.
   */
  private static final Dimension DEFAULT_NOTICES_DIALOG_SIZE = new Dimension(750,570);


  /**
  * Set up the actions needed for the panel.
  * This also adds the print button on the toolbar
  * and in the file menu.
  *
  * @param actionMgr the action manager which will handle the actions.
  */
  public void setupActions( iiiactionmanager actionMgr )
  {
    // Each action is created once and re-added on every call, so repeated setupActions calls
    // register the same instances.
    if (m_PrintAction == null)
      m_PrintAction = new iiiaction( "PrintTable", "&Print (Standard Printer)", "Print", "Print (Standard Printer)", "print.png") {
        public void actionPerformed(ActionEvent e) {printTable();}
      };
    actionMgr.add( iiiactionmanager.FILE_MENU, m_PrintAction, true );

    if (m_NewAction == null)
      m_NewAction = new iiiaction( "NewNoticesJob", "&New", "New", "New", "add_record.png") {
        public void actionPerformed(ActionEvent e) {newJob();}
      };
    actionMgr.add( "&Tools", m_NewAction, true );

    if (m_EditAction == null)
      m_EditAction = new iiiaction( "EditNoticesJob", "&2 Edit", "Edit", "Edit", "edit.png") {
        public void actionPerformed(ActionEvent e) {showNoticesPanel(false);}
      };
    actionMgr.add( "&Tools", m_EditAction, true );

    if (m_DeleteAction == null)
      m_DeleteAction = new iiiaction( "DeleteNoticesJob", "&Delete", "Delete", "Delete", "delete.png") {
        public void actionPerformed(ActionEvent e) {deleteJob();}
      };
    actionMgr.add( "&Tools", m_DeleteAction, true);

    if (m_PrepareAction == null)
      m_PrepareAction = new iiiaction( "PrepareNotices", "&1 Prepare", "Prepare", "Prepare Notices", "prepare_file.png") {
        public void actionPerformed(ActionEvent e) {showNoticesPanel(true);}
      };
    actionMgr.add( "&Tools", m_PrepareAction, true );

    actionMgr.enableMenu("Selec&t Printer", true);

    // Job actions start disabled until valueChanged finds a valid selected row.
    m_PrepareAction.setEnabled(false);
    m_EditAction.setEnabled(false);
    m_DeleteAction.setEnabled(false);
  }

  /**
  * Remove the actions (and hide the buttons) created for the panel.
  *
  * @param actionMgr the action manager with the actions.
  */
  public void removeActions( iiiactionmanager actionMgr )
  {
    // Removes by the same names given to the constructors; the null checks skip actions never
    // created.
    if ( m_PrintAction != null )
      actionMgr.remove( "PrintTable" );
    if ( m_PrepareAction != null )
      actionMgr.remove( "PrepareNotices" );
    if ( m_NewAction != null )
      actionMgr.remove( "NewNoticesJob" );
    if ( m_EditAction != null )
      actionMgr.remove( "EditNoticesJob" );
    if ( m_DeleteAction != null )
      actionMgr.remove( "DeleteNoticesJob" );

    super.removeActions( actionMgr );
  }


  /**
   * Maps the selected row's notice type to the authorization functions needed; bAllLocs adds
   * function 363. Example: "holdboth" at location "All" gives {363, 354, 355}. An unmatched type
   * adds nothing beyond 363. A row must be selected, since the selected index goes straight to
   * getValueAt.
   */
  private Set getAuthorizationSet(boolean bAllLocs)
  {
    Set set = new HashSet();

    if (bAllLocs)
      set.add(authfunc.getFunction(363));

    String s;
    String sNoticeType;
    s = (String) this.im_SavedNoticesTableModel.
        getValueAt(im_SavedNoticesTable.getSelectedRow(), 4);

    // Column 4 holds display text; the model converts it to the type code compared below.
    sNoticeType = this.im_SavedNoticesTableModel.stringToNoticesType(s);

    if (sNoticeType.equals("odue"))
    {
      set.add(authfunc.getFunction(351));
    }
    else if (sNoticeType.equals("hrodue"))
    {
      set.add(authfunc.getFunction(352));
    }
    else if (sNoticeType.equals("prenotices"))
    {
      set.add(authfunc.getFunction(398));
    }
    else if (sNoticeType.equals("recall"))
    {
      set.add(authfunc.getFunction(353));
    }
    else if (sNoticeType.equals("pageslip"))
    {
      set.add(authfunc.getFunction(356));
    }
    else if (sNoticeType.equals("itempagelist"))
    {
      set.add(authfunc.getFunction(358));
    }
    else if (sNoticeType.equals("ir_pageslip"))
    {
      set.add(authfunc.getFunction(357));
    }
    else if (sNoticeType.equals("ir_pua_pageslip"))
    {
      // All three interlibrary page types share function 357.
      set.add(authfunc.getFunction(357));
    }
    else if (sNoticeType.equals("ir_pagelist"))
    {
      set.add(authfunc.getFunction(357));
    }
    else if (sNoticeType.equals("bibpagelist"))
    {
      set.add(authfunc.getFunction(394));
    }
    else if (sNoticeType.equals("holdpickup"))
    {
      set.add(authfunc.getFunction(354));
    }
    else if (sNoticeType.equals("holdcancel"))
    {
      set.add(authfunc.getFunction(355));
    }
    else if (sNoticeType.equals("holdboth"))
    {
      set.add(authfunc.getFunction(354));
      set.add(authfunc.getFunction(355));
    }
    else if (sNoticeType.equals("manualfines"))
    {
      set.add(authfunc.getFunction(359));
    }
    else if (sNoticeType.equals("fines"))
    {
      set.add(authfunc.getFunction(360));
    }
    else if (sNoticeType.equals("bills"))
    {
      set.add(authfunc.getFunction(361));
    }
    else if (sNoticeType.equals("adjustments"))
    {
      set.add(authfunc.getFunction(362));
    }
    else if (sNoticeType.equals("allbillsfines"))
    {
      // "allbillsfines" needs all four fine and bill functions that the single types use
      // separately.
      set.add(authfunc.getFunction(359));
      set.add(authfunc.getFunction(360));
      set.add(authfunc.getFunction(361));
      set.add(authfunc.getFunction(362));
    }
    else if (sNoticeType.equals("prcharges"))
    {
      set.add(authfunc.getFunction(395));
    }
    else if (sNoticeType.equals("prorgcharges"))
    {
      set.add(authfunc.getFunction(396));
    }
    else if (sNoticeType.equals("prcheckouts"))
    {
      set.add(authfunc.getFunction(397));
    }
    else if (sNoticeType.equals("failedtnsodue"))
    {
      set.add(authfunc.getFunction(399));
    }
    else if (sNoticeType.equals("failedtnsholdpickup"))
    {
      set.add(authfunc.getFunction(400));
    }

    return set;
  }

  /**
   * Checks the current user only, unlike showNoticesPanel, which can switch to the user that
   * getAuthorization returns.
   */
  private boolean hasNoticeTypeAuth(boolean bAllLocs)
  {
    user theUser = user.getCurrentUser();
    if (theUser.hasAuthorization(getAuthorizationSet(bAllLocs)))
      return true;
    else
      return false;
  }

  /**
   * show the notices panel of the selected job
   */
  private void showNoticesPanel(boolean bPrepare)
  {
    String sLocation = (String)this.im_SavedNoticesTableModel
        .getValueAt(im_SavedNoticesTable.getSelectedRow(), 3);

    // A job whose location column equals the translated "All" needs the all-locations function as
    // well.
    boolean bAllLocs = (sLocation.compareTo(m_String.getString("All")) == 0);

    user theUser = user.getCurrentUser();
    // The clone lets the original user be restored if authorization hands back a different one; a
    // null result means nothing opens.
    user savedUser = (user) theUser.clone();
    boolean bUserOverridden = false;
    if ((theUser = theUser.getAuthorization(getAuthorizationSet(bAllLocs), this)) != null)
    {
      if (!theUser.equals(savedUser))
      {
        // Switches the current user only while the dialog works with this job; restored after show
        // returns.
        user.setCurrentUser(theUser);
        bUserOverridden = true;
      }
      String sJobName =
          (String)this.im_SavedNoticesTableModel
        .getValueAt(im_SavedNoticesTable.getSelectedRow(), 1);

      m_NoticesDialog.setTitle(m_String.getString("Notices Job:  ") + sJobName);

      String sKey = (String)this.im_SavedNoticesTableModel
          .getValueAt(this.im_SavedNoticesTable.getSelectedRow(), 11);

      // refresh the panel values with the current user's default criteria
      m_NoticesPanel.refreshPanel();
      m_NoticesDialog.setWorkPanel( m_NoticesPanel );
      m_NoticesPanel.showEmptyStatusBar();

      // Associate the properties with the given panel.
      iiiactionmanager actionMgr = iiiactionmanager.getManager(m_NoticesPanel );
      // Add in the panels actions hand toolbar buttons.
      // this is required here because this panel contains
      // a dialog which has a toolbar and the notices
      // panel is contained within the dialog.
      m_NoticesPanel.setupActions(actionMgr);

      // The dialog opens only if the job's criteria load; bPrepare tells the panel whether to
      // prepare. The user is restored either way.
      if( m_NoticesPanel.setCriteriaFromServer(sKey, bPrepare))
      {
        m_NoticesPanel.requestFocus();
        if(AppContext.isWebSkin())
        {
          Frame f = getTopLevelFrame();
          Dimension d = f.getSize();
          // Web skin sizes the dialog to 80% width and 90% height of the frame. Example: a 1000 by
          // 800 frame gives 800 by 720, widthDiff 200, heightDiff 80, placed at frame x+100, y+64.
          m_NoticesDialog.setSize(d.width*8/10, d.height*9/10);
          final int widthDiff = d.width - m_NoticesDialog.getSize().width;
          final int heightDiff = d.height - m_NoticesDialog.getSize().height;
          final Point p = f.getLocationOnScreen();
          // The position is queued on the event thread rather than set inline, turning off
          // centering first so it is not overridden.
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              m_NoticesDialog.setCentered( false );
              m_NoticesDialog.setLocation(p.x + widthDiff/2,
                  p.y + heightDiff*8/10);
            }
          });
        }
        m_NoticesDialog.show();
        // After show returns, the panel's actions are removed from its manager and the list is
        // reloaded to reflect changes.
        m_NoticesPanel.removeActions( actionMgr );
        refreshPanel();
      }
      if (bUserOverridden)
      {
        user.setCurrentUser(savedUser);
      }
    }
  }

  /**
  * Show the Notices Panel to make a new job
  */
  private void newJob()
  {
    // New jobs need no selected row and no authorization check; refreshPanel then
    // restoreDefaultCriteria reset the shared panel.
    m_NoticesPanel.refreshPanel();
    m_NoticesDialog.setWorkPanel( m_NoticesPanel );
    m_NoticesDialog.setTitle( m_String.getString("New Job"));
    m_NoticesPanel.showEmptyStatusBar();
    // Associate the properties with the given panel.
    iiiactionmanager actionMgr = iiiactionmanager.getManager(m_NoticesPanel );
    // Add in the panels actions hand toolbar buttons.
    // this is required here because this panel contains
    // a dialog which has a toolbar and the notices
    // panel is contained within the dialog.
    m_NoticesPanel.setupActions(actionMgr);

    // A null key marks the criteria as a new job rather than a saved one.
    m_NoticesPanel.setKey(null);
    m_NoticesPanel.restoreDefaultCriteria();

    m_NoticesPanel.requestFocus();

    // Positioned relative to the top-level frame at the default size, without the web-skin sizing
    // used when editing.
    WindowUtils.placePopup(m_NoticesDialog, getTopLevelFrame(),
                                DEFAULT_NOTICES_DIALOG_SIZE);
    m_NoticesDialog.show();

    m_NoticesPanel.removeActions( actionMgr );
    refreshPanel();
  }

  /*
  * Force a confirmation upon delete
  */
  private boolean confirmDelete()
  {
    milmsgbox msg = new milmsgbox(milmsgbox.YESORNO_DIALOG);
    msg.addMessage(m_String.getString("Delete selected job?"));
    // A result of 0 means yes; any other value cancels the delete.
    int result = ((Integer) msg.showDialog(this)).intValue();
    if ((result != 0))
    {
      return false;
    }
    return true;
  }

  private void deleteJob()
  {
    // The confirmation comes before the authorization check, so a confirmed delete can still stop
    // without deleting when hasNoticeTypeAuth fails.
    if(!confirmDelete())
    {
      return;
    }
    String sLocation = (String)this.im_SavedNoticesTableModel
        .getValueAt(im_SavedNoticesTable.getSelectedRow(), 3);

    boolean bAllLocs = (sLocation.compareTo(m_String.getString("All")) == 0);
    if (!hasNoticeTypeAuth(bAllLocs))
      return;

    im_PopupMenu.getPointInvokedAt();
    String nKey = (String) this.im_SavedNoticesTableModel.getValueAt(
        im_SavedNoticesTable.getSelectedRow(), 11);
    // call protocol to delete the job
    Hashtable ht = milnoticesprotocol.doNoticesDeleteJob(nKey);
    String status = (String) ht.get("status");
    if (status != null && !status.equals("error"))
    {
      loadJobsTable();
    }
    else
    {
      String sError = (String) ht.get("error_mesg");
      if (sError != null)
      {
        showErrorMessage(sError);
      }
    }
  }

  /**
  * Prints the table.
  */
  public void printTable()
  {
    // Passes this panel as the milprintable source whose addPrintData supplies the content.
    milprinter.getStandardPrinter().print( this );
  }

  /**
  * Adds the data for printing to the specified list.
  * @param prtData the list in which to add the printable data
  */
  public void addPrintData( List prtData )
  {
    // Adds title, date, a header vector, then one vector per row; hidden columns are skipped in
    // both so values line up with headers.
    Date today = new Date();

    prtData.add( m_String.getString("Notices Jobs") );
    prtData.add( today.toString() );

    int nColumnCount = im_SavedNoticesTableModel.getColumnCount();
    // With no columns only the title and date are added.
    if( nColumnCount == 0 )
    {
      // No columns in table - cannot print.
      return;
    }

    boolean bSaveMode =
        milnoticesprotocol.getVersion() == 1;

    Vector columnNames = new Vector( nColumnCount );

    for( int index = 0; index < nColumnCount; index++ )
    {
      if( !im_SavedNoticesTableModel.isColumnHidden( index ))
      {
        columnNames.add( im_SavedNoticesTableModel.getColumnName( index ));
      }
    }

    prtData.add( columnNames );

    Vector rowData = null;
    for( int i = 0; i < im_SavedNoticesTableModel.getRowCount(); i++ )
    {
      rowData = new Vector();

      for( int j = 0; j < nColumnCount; j++ )
      {
        if( !im_SavedNoticesTableModel.isColumnHidden( j ))
        {
          rowData.addElement( im_SavedNoticesTableModel.getValueAt(i,j).toString());
        }
      }

      prtData.add( rowData );
    }
  }

  public void actionPerformed( ActionEvent e )
  {
    Object src = e.getSource();
    String cmd = e.getActionCommand();
  }

  /**
  * This is called when the popup menu is invoked from this popup component.
  */
  public void popupAction( popupevent e )
  {
    Object source = e.getSource();
    if( source == im_PopupMenu )
    {

      // Ids match the constants given to the menu items in the constructor.
      switch ( e.getID() )
      {
        case EDIT_JOB:
          showNoticesPanel(false);
          break;
        case PREPARE_JOB:
          showNoticesPanel(true);
          break;
        case DELETE_JOB:
          deleteJob();
          break;
        default:break;
      }
    }
  }

  public void popupMenuCanceled(PopupMenuEvent e)
  {
    // do nothing
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
  {
    // do nothing
  }

  /**
   * A row is valid only if one is selected, it is not marked "Yes" in column 5 unless the user
   * holds authorization 366, and either isGuru is true or its portloca matches. Example: current
   * portloca "3" allows rows with "3" or "0" and rejects "5".
   */
  private boolean isRowValid()
  {
    int nRow = im_SavedNoticesTable.getSelectedRow();
    if( nRow == -1 )
      return false;
    String sAuto = (String) im_SavedNoticesTableModel.getValueAt(nRow, 5);
    user theUser = user.getCurrentUser();
    if( theUser.hasAuthorization( 366 ) == false )
    {
      if (sAuto.compareTo(m_String.getString("Yes")) == 0)
        return false;
    }
    String sPortloca = (String)this.im_SavedNoticesTableModel
          .getValueAt(nRow, 2);

    // All Guru users can edit a noticesjob
    if (milnoticesprotocol.isGuru())
      return true;
    // Only non-Guru users with same library as noticesjob can edit noticesjob
    return ((m_sCurrentPortloca.compareTo(sPortloca) == 0) ||
             (sPortloca.compareTo("0") == 0));
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent e)
  {
    String sPortloca = (String)this.im_SavedNoticesTableModel
          .getValueAt(im_SavedNoticesTable.getSelectedRow(), 2);

    // Enablement is recomputed each time the popup opens, from the current selection.
    boolean bEnabled = isRowValid();
    im_menuEditJob.setEnabled( bEnabled );
    im_menuPrepareJob.setEnabled( bEnabled );
    im_menuDeleteJob.setEnabled( bEnabled );
  }

  public void valueChanged(ListSelectionEvent e)
  {
    // Skips intermediate events while the selection is still changing.
    if (e.getValueIsAdjusting())
      return;
    boolean bEnabled = isRowValid();
    m_PrepareAction.setEnabled(bEnabled);
    m_EditAction.setEnabled(bEnabled);
    m_DeleteAction.setEnabled(bEnabled);
  }

  /**
   * Chooses renderers by view column: numbers for column 0, printer text for column 5.
   */
  private class SavedNoticesTable extends BasicTable
  {
    NumberRenderer m_NumberRenderer;
    PrinterCellRenderer im_PrinterRenderer;

    public SavedNoticesTable( TableModel newModel )
    {
      super( newModel );
      setRowHeightResizable( false );

      m_NumberRenderer = new NumberRenderer();
      im_PrinterRenderer = new PrinterCellRenderer();
    }

    public TableCellRenderer getCellRenderer( int row, int column)
    {
      if (column == 0)
      {
        return m_NumberRenderer;
      }
      else if (column == 5)
      {
        return im_PrinterRenderer;
      }
      return super.getCellRenderer( row, column );
    }

    private class PrinterCellRenderer extends SierraDefaultTableCellRenderer
    {
      private loginOptions im_userOpts;
      public PrinterCellRenderer()
      {
        super();
      }
      /**
       * The text "not_set_error" is shown as translated "Not Set" in the warning color; options
       * are fetched once on first need. Other values reset the foreground to null, so the reused
       * renderer does not carry the warning color to other cells.
       */
      public synchronized Component getTableCellRendererComponent(  JTable table,
          Object value, boolean isSelected, boolean hasFocus, int row, int column )
      {
        if (column == 5)
        {
          if (value.toString().equals("not_set_error"))
          {
            if (im_userOpts == null)
              im_userOpts = optionscache.getInstance();

            setForeground( im_userOpts.getColor(OptionKey.TAB_WARNING_COLOR) );
            value = m_String.getString("Not Set");
          }
          else
          {
             setForeground( null );
          }
        }
        return super.getTableCellRendererComponent( table, value, isSelected,
            hasFocus, row, column );
      }
    }  // end inner TableCellRenderer PrinterCellRenderer

  } // end inner class SavedNoticesTable
}
