/*
 * A Swing panel for managing review files: a tabbed pane holds a review-file table plus panels for
 * saved searches, sorts, lists and exports. Buttons, Tools-menu actions and shortcut keys act on
 * the selected file through the lazily fetched BoolManager bean and ReviewFileServiceMethods,
 * locking it with busy/unbusy around dialogs. Selection events from the table manager go to
 * setSelectedBoolfile, and updateOptions then enables or disables every control from the file's
 * status string and the user's authorizations. Search, review, sort, list and export dialogs are
 * opened from here, and open review dialogs are tracked in m_reviewSet. The expected order is
 * constructor, pack, then setupActions once the panel sits in a dialog; exit tears everything down
 * and nulls the shared static table model.
 */
package com.taltalix.bool;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Uninterruptibles;
import com.taltalix.AppContext;
import com.taltalix.BasicTableModel;
import com.taltalix.EOFactory;
import com.taltalix.FieldSpecList;
import com.taltalix.LimitedSizedIIIDialog;
import com.taltalix.NumberRenderer;
import com.taltalix.ProgressDialog;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SierraJComboBox;
import com.taltalix.bool.domain.Queries;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.computil;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidefaultstyleddocument;
import com.taltalix.iiidialog;
import com.taltalix.iiiflowlayout;
import com.taltalix.iiiframe;
import com.taltalix.iiipanel;
import com.taltalix.iiisearchlist;
import com.taltalix.iiitabpane;
import com.taltalix.iiitextfield;
import com.taltalix.iiitoolbar;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milmsgbox;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.paging.PaginatedJTable;
import com.taltalix.paging.PagingPanel;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.record.RecordType;
import com.taltalix.recordprofile.RecordProfileManager;
import com.taltalix.sorterpanel;
import com.taltalix.statusbar;
import com.taltalix.table.StringTableCellRenderer;
import com.taltalix.tablemanager;
import com.taltalix.user;
import com.taltalix.util.ErrorHandler;
import com.taltalix.util.ExceptionUtils;
import com.taltalix.util.RecordBridge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * The panel acts as the one handler for button clicks, tab changes, changes to the selected file,
 * table-manager events, dialog window events and the Enter key on buttons. actionPerformed and
 * stateChanged tell events apart by comparing the event source with fields, so a new control must
 * also be matched there or it falls through to the final branch.
 */
public class boolmanagerPanel extends iiipanel  implements   ActionListener,
                                                    ChangeListener, 
                                                    ErrorHandler,
                                                    iiieventlistener,
                                                    WindowListener,
                                                    KeyListener
{
	/**
	 * Translator used for tab titles and warning text; tab ids stay untranslated, and only the
	 * displayed titles pass through it.
	 */
	public static milstring  m_String=milstring.getInstance();
   /**
    * Read once at class load, defaulting to false. While it is false, isLimitedUser returns false
    * for everyone, so the forced limit index in LimitedJComboBox and the saved-search retrieval in
    * windowOpened never take effect.
    */
   public static boolean    DP2_BOOLSRCH = EOFactory.getEOBoolean( "dp2_boolsrch", false);
   public static boolean    USE_TEMPLATES = EOFactory.getEOBoolean( "bool_use_templates", false);
   
    public static String CTRL_T = "CTRL_T_PRESSED";  // action command for switching to the next tab
    /**
     * Action command for switching to the previous tab. Like CTRL_T, it is registered in the
     * constructor and matched by string in actionPerformed.
     */
    public static String CTRL_SHIFT_T = "CTRL_SHIFT_T_PRESSED";

   	/**
   	 * Static and therefore shared by every instance. getboolfiletablemodel creates it lazily. exit
   	 * sets it back to null, so the next access builds a fresh model.
   	 */
   	private static BoolFileTableModel m_ReviewFileTableModel =null;

    /**
     * Record type passed to new searches in populateSelectedReviewFile and autoSearchFor. Editing
     * an existing query uses the query's own type instead.
     */
    private RecordType        m_DefaultRecType = RecordType.BIB;  
    
    private iiitabpane        m_BoolTabbedPane;
    private JScrollPane       m_ScrollPaneForReviewFileTab;
    private RowHeaderTable    m_ReviewFileTable;
    /**
     * Created only under the web skin; otherwise it stays null. That is why every use is guarded
     * by isPagingEnabled on the model.
     */
    private PagingPanel       pagingPanel;
    /**
     * Its selected index is handed to the model as the limit mode. Index 0 is the one the code
     * switches to when it wants the complete list, for example in closeDialog and showAllFiles.
     */
    private LimitedJComboBox  m_ReviewFileLimitComboBox;
    private iiipanel          m_ButtonTablePanel;
    private boolquerypanel    m_BoolQueryPanel; 
    private boolsortpanel     m_BoolSortPanel;
    private boolretrievesortpanel m_RetrieveSortPanel;
    private boolretrievelistpanel m_RetrieveListPanel;
    private boolretrievelistexppanel m_RetrieveListExpPanel;
    private boollistpanel     m_BoolListPanel;
    private boollistExpPanel  m_BoolListExpPanel;

    private tablemanager      m_TableManagerForReviewFile;
    private JButton           m_ShowRecordsButton = computil.getJButton("Show &Records");
    private JButton           m_BoolSearchButton = computil.getJButton("&Search Records");
    private JButton           m_ShowInfoButton = computil.getJButton("Show &Info");   
    private JButton           m_SorterButton = computil.getJButton("S&ort Records");
    private JButton	      m_btnLister = computil.getJButton("&List Records");
    private JButton           m_btnExport = computil.getJButton("E&xport Records");
    private JButton           m_ImportRecordsButton = computil.getJButton("I&mport Records");
    private iiidialog         m_RetrieveSortDialog;
    private iiidialog         m_RetrieveListDialog;
    private iiidialog         m_RetrieveListExpDialog;
    private iiidialog         mBoolSearchDialog;
    private boolsearchPanel    mBoolSearch;
    private boolqueryinfo      m_QueryInfo;

	private static final milstring m_Milstring=milstring.getInstance();

	 private static final String REVIEW_FILE_TAB =  "Review Files";
	 private static final String SAVED_SEARCHES_TAB =  "Saved Searches";
	 private static final String SAVED_SORTS_TAB =  "Saved Sorts";
	 private static final String SAVED_LISTS_TAB =  "Saved Lists";
	 private static final String SAVED_EXPORTS_TAB =  "Saved Exports";	 
	 
	 /**
	  * One entry per open review dialog. findDisplayByFile uses it to refuse opening the same file
	  * twice, and closeReview removes the entry.
	  */
	 private Set<ReviewDisplay> m_reviewSet = new HashSet<ReviewDisplay>(); 
	 
	 /**
	  * Set in setupActions and cleared by removeToolbarActions. updateOptions returns early while
	  * it is null, and setOptionsForSearch and setOptionsForInactive are reached only through
	  * updateOptions, so they can use it directly.
	  */
	 private iiiactionmanager  m_ActionMgr; 
	 /**
	  * Name of the file most recently opened for review; it becomes part of the review dialog's
	  * title.
	  */
	 protected String m_sCurrentName;
	 public static final String QUIT_ACTION =  "QUIT_ACTION";
	 /**
	  * Captured once at class load. Every write-type button and action is ANDed with its negation.
	  */
	 protected static boolean read_only = AppContext.getAppContext().isReadOnly();
 	
   private static String i18nString(String s){return milstring.getInstance().getString(s);}
   
   /**
    * Builds the controls in a fixed order. packButtonsReviewFileTable must run before the first
    * addTab, because that tab shows m_ButtonTablePanel, which the method creates. The panel is not
    * yet added to this component; pack() does that.
    */
   public boolmanagerPanel() {
      super();
      setName("boolmanagerPanel");
      m_ReviewFileTableModel = getboolfiletablemodel() ;
      m_ReviewFileTable    = new RowHeaderTable(m_ReviewFileTableModel );
      m_ReviewFileTable.setCellSelectionEnabled(false);
      m_ReviewFileTable.setColumnSelectionAllowed(false);
      m_ReviewFileTable.setRowSelectionAllowed(true); 
      m_ScrollPaneForReviewFileTab  = new JScrollPane(m_ReviewFileTable);  
      

      // The table manager reports row events back to this panel through processiiievent, where id
      // 1 selects a file and id 2 also opens it for review.
      m_TableManagerForReviewFile   = new tablemanager(m_ReviewFileTable, 
                                                       m_ScrollPaneForReviewFileTab,
                                                       false);
      m_TableManagerForReviewFile.addiiieventlistener(this);
      
      m_ReviewFileLimitComboBox     = new LimitedJComboBox(BoolFileTableModel.getLimitStateStrings());
      m_ReviewFileLimitComboBox.addActionListener(this); 
 
      packButtonsReviewFileTable();
      
      m_BoolQueryPanel = new boolquerypanel(this);
      m_BoolQueryPanel.startPanel();
      
      m_BoolSortPanel = new boolsortpanel();
      m_BoolListPanel = new boollistpanel();
      m_BoolListExpPanel = new boollistExpPanel();


      // Each tab is added under an untranslated id plus a translated title. stateChanged later
      // compares getSelectedId with these constants.
      m_BoolTabbedPane             = new iiitabpane();
      m_BoolTabbedPane.addTab(REVIEW_FILE_TAB, 
    		                    m_String.getString(REVIEW_FILE_TAB), 
                                m_ButtonTablePanel);
      
      
      m_BoolTabbedPane.addTab(SAVED_SEARCHES_TAB, 
    		  					m_String.getString(SAVED_SEARCHES_TAB), 
                                                          m_BoolQueryPanel);
      m_BoolTabbedPane.addTab(SAVED_SORTS_TAB, 
    		  					m_String.getString(SAVED_SORTS_TAB), 
                                                          m_BoolSortPanel);
      m_BoolTabbedPane.addTab(SAVED_LISTS_TAB, 
    		  					m_String.getString(SAVED_LISTS_TAB), 
		                                                  m_BoolListPanel);      
      m_BoolTabbedPane.addTab(SAVED_EXPORTS_TAB, 
    		  					m_String.getString(SAVED_EXPORTS_TAB), 
		                                                  m_BoolListExpPanel);                                      
      m_BoolTabbedPane.addChangeListener(this);  

    
      m_ShowRecordsButton.addActionListener(this); 
      m_ShowInfoButton.addActionListener(this); 
      m_SorterButton.addActionListener(this); 
      m_SorterButton.addKeyListener(this);
      m_btnLister.addActionListener(this); 
      m_btnLister.addKeyListener(this);
      m_btnExport.addActionListener(this);
      m_BoolSearchButton.addActionListener(this);
      m_BoolSearchButton.addKeyListener(this); 
      m_ImportRecordsButton.addActionListener(this);
      m_ImportRecordsButton.addKeyListener(this); 
    // CTRL+T and CTRL+Shift+T keystroke listeners.
      registerKeyboardAction (this, CTRL_T, KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      // The true argument makes both shortcuts fire on key release.
      // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT keeps them active while any child holds focus. Their
      // events carry no matching source, so actionPerformed recognises them by action command.
      registerKeyboardAction (this, CTRL_SHIFT_T, KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      // A left-to-right default orientation is applied as given; any other default is replaced by
      // RIGHT_TO_LEFT.
      if (computil.getDefaultComponentOrientation().isLeftToRight() )
      {
        setComponentOrientation(computil.getDefaultComponentOrientation());
      }
      else
      {
        setComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
      }
        // Under the web skin the shared model is switched to paged mode and given a PagingPanel.
        // pack() places that panel at the bottom only when paging is enabled.
        if (AppContext.isWebSkin()) {
            // turnon paging
            m_ReviewFileTableModel.enablePaging();
            pagingPanel = new PagingPanel(m_ReviewFileTableModel);
            m_TableManagerForReviewFile.setPagingPanel(pagingPanel);
        }
   }

   /**
    * Lays out the Review Files tab with the table in the centre and a flow-layout button row above
    * it. The Auto-Search and Import buttons are added only when their feature reports itself
    * available; the Import button still gets listeners and enable calls either way.
    */
   private  void packButtonsReviewFileTable( )
   {
      m_ButtonTablePanel = new iiipanel();
      m_ButtonTablePanel.setLayout(new BorderLayout());
      m_ButtonTablePanel.add(m_ScrollPaneForReviewFileTab, BorderLayout.CENTER);
      m_ScrollPaneForReviewFileTab.setAutoscrolls(true);
      
      iiipanel buttonPanel = new iiipanel(new iiiflowlayout());
      setContentTitle("Review Files");
   
      buttonPanel.add(m_ReviewFileLimitComboBox);
      if (CreateListsScripting.isAvailable()) {
          buttonPanel.add(new AutoSearchButton());
      }
      buttonPanel.add(m_BoolSearchButton);
      buttonPanel.add(m_SorterButton); 
      buttonPanel.add(m_btnLister); 
      if (ImportRecords.isAvailable()) {
          buttonPanel.add(m_ImportRecordsButton);
      }
      buttonPanel.add(m_btnExport); 
      buttonPanel.add(m_ShowRecordsButton); 
      buttonPanel.add(m_ShowInfoButton);
      m_ButtonTablePanel.add(buttonPanel, BorderLayout.NORTH);
   }
   
   private static BoolManager m_boolManager = null;
   
   /**
    * On the first call, looks the service bean up by the name "boolManager" and caches it in a
    * static field; later calls reuse it. A bean of another type would fail the cast with a
    * ClassCastException.
    */
   public static BoolManager getBoolManager()
   {
	   if ( m_boolManager == null )
	   {
		   RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
		   m_boolManager = (BoolManager) beanFinder.findBeanByName("boolManager");
	   }
	   return m_boolManager;
   }

   private static RecordProfileManager m_recordProfileManager = null;
   
   /**
    * Same lazy, cached lookup as getBoolManager, for the bean named "recordprofileManager".
    */
   public static RecordProfileManager getRecordProfileManager()
   {
	   if ( m_recordProfileManager == null )
	   {
		   RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
		   m_recordProfileManager = (RecordProfileManager) beanFinder.findBeanByName("recordprofileManager");
	   }
	   return m_recordProfileManager;
   }
   
   /**
    * Must be called after construction to place the tabbed pane in this panel. The paging bar is
    * added below it only when the model pages.
    */
   public  void pack()
   {
      setLayout(new BorderLayout());
      add(m_BoolTabbedPane, BorderLayout.CENTER);
      
      if (m_ReviewFileTableModel.isPagingEnabled()) {
          add(pagingPanel, BorderLayout.SOUTH);
      }
   }

   /**
    * invalidate, validate, repaint forces a new layout and a repaint after the table's contents or
    * selection change.
    */
   public void refresh()
   {
      invalidate();

      validate();

      repaint();
   }   
   
   
   public void updateNow()
   {
      updateNow(null);
   }
   
   /**
    * When a file is given, a one-shot SelectFile listener is registered before the model reloads.
    * The reload's whole-table event then reselects that file's row. Registering after updateNow
    * could miss that event.
    */
   void updateNow(boolfile bfile)
   {
      if (bfile != null)
         m_ReviewFileTableModel.addTableModelListener(new SelectFile(bfile));
      m_ReviewFileTableModel.updateNow(); 
   }
   
   /**
    * One-shot model listener that selects a given file's row after the next full reload and then
    * unregisters itself.
    */
   private class SelectFile implements TableModelListener {
       private boolfile im_file;
       
       private SelectFile(boolfile bfile)
       {
           im_file = bfile;
       }
       
       public void tableChanged(TableModelEvent e)
       {
           // Column -1 is TableModelEvent.ALL_COLUMNS and type 0 is UPDATE, so only a whole-table
           // refresh matches. With paging enabled the condition is false and the listener does
           // nothing.
           if (e.getColumn() == -1 && e.getType() == 0 && !m_ReviewFileTableModel.isPagingEnabled()) {
               // findReviewFile gives -1 when the file is not in the current rows. Then nothing
               // scrolls, but the listener still removes itself.
               int row = m_ReviewFileTableModel.findReviewFile(im_file);
               if (row > -1)
                   m_ReviewFileTable.gotoCell(row, 0);
               m_ReviewFileTableModel.removeTableModelListener(this);
               updateMessageTray(im_file);
           }
       }
   }
   /**
    * Lazily creates the shared static model. The constructor and SortHeaderRenderer both go
    * through here.
    */
   public static BoolFileTableModel getboolfiletablemodel()
   {
	   if (m_ReviewFileTableModel == null )
	   {
		   m_ReviewFileTableModel = new BoolFileTableModel();		   
	   }
	   return m_ReviewFileTableModel;
   }
          
   /**
    * setEnabled cascades the limited-authorization result to every child and then disables the
    * tool menus. The updateOptions call that follows re-enables them from the current file's
    * status, so these two calls must stay in this order.
    */
   public void setAuthorization()
   {
      setEnabled(hasLimitedAuthorization());
      m_ReviewFileLimitComboBox.setAuthorization();
      updateOptions(m_CurrentBoolfile);
      m_BoolQueryPanel.setAuthorization();
      m_BoolSortPanel.setAuthorization();
      m_BoolListPanel.setAuthorization();
      m_BoolListExpPanel.setAuthorization();
   }
  
   /**
    * True only when DP2_BOOLSRCH is on and the user lacks authorization 18 but has 640. For
    * example, a user with only 640 is limited, while a user with both 18 and 640 is not.
    */
   public static boolean isLimitedUser()
   {
      if (!DP2_BOOLSRCH)
         return false;
      return (!user.getCurrentUser().hasAuthorization(18) && 
               user.getCurrentUser().hasAuthorization(640));

   }

   /**
    * Requires authorization 18 and, in addition, 641.
    */
   public static boolean hasFullTemplateAuthorization()
   {
      return hasFullAuthorization() &&
              user.getCurrentUser().hasAuthorization(641);
   }
   
   public static boolean hasFullAuthorization()
   {

      return user.getCurrentUser().hasAuthorization(18);

   }

   /**
    * Authorization 640 or 18 is enough, so every user who passes hasFullAuthorization also passes
    * this check.
    */
   public static boolean hasLimitedAuthorization()
   {
      return ( (user.getCurrentUser().hasAuthorization(640)) ||
               (user.getCurrentUser().hasAuthorization(18) ) );
   } 

   private int m_nOldTableWidth = 0;

   /**
    * m_nOldTableWidth only matters for whether it is zero. A later call with width 0 therefore
    * re-arms the column sizing on the following call.
    */
   public void setBounds(int x, int y, int width, int height)
   {   
            super.setBounds(x, y, width, height); 
            
            // column widths are only set on the first layout
            if (m_nOldTableWidth == 0)
               m_TableManagerForReviewFile.setColumnWidths(width);

            m_nOldTableWidth = width;
   }
  
   /**
    * Creates a File menu whose only entry is Close. That entry fires QUIT_ACTION to the registered
    * action listeners; popupBoolManager registers this panel itself, and actionPerformed's final
    * branch closes the popup.
    */
   public void createFileActions(iiiactionmanager actionManager)
   {
      
      Vector<String> order = new Vector<String>();
      order.addElement("CloseWindow");
      actionManager.createMenu(iiiactionmanager.FILE_MENU, order);      

      actionManager.add(   iiiactionmanager.FILE_MENU,
                           new iiiaction("CloseWindow",
                                         "&Close",
                                         "Close", "Close", "close_file.png")
                           {
                              public void actionPerformed(ActionEvent e)
                              {
                                 fireActionEvent(QUIT_ACTION);
                              }
                           }, true);
   }
   
   /**
    * The menu order uses the id "CopyReviewFile", which is the id makeCommandAction gives the
    * action it builds for the key "Copy". The ownership actions exist only when
    * boolfile.usePassword() is true, and Append is created separately through makeStatusAction.
    */
   public void createToolsActions(iiiactionmanager actionManager)
   {
      Vector<String> order = new Vector<String>();
      order.addElement("Append");
      order.addElement("Dedupe");
      order.addElement("CopyReviewFile");
      order.addElement("Empty");
      order.addElement("Stop");    
      order.addElement("Rename");
      if (boolfile.usePassword()) {
          order.addElement("Claim Ownership");
          order.addElement("Release Ownership");
      }
      actionManager.createMenu("&Tools", order);
      makeCommandAction(actionManager,"Copy", "&Copy");
      makeCommandAction(actionManager,"Empty", "&Empty");
      makeCommandAction(actionManager,"Stop", "&Cancel");
      makeCommandAction(actionManager,"Rename", "&Rename");
      makeCommandAction(actionManager,"Dedupe", "Remove &Duplicates");
      if (boolfile.usePassword()) {
          makeCommandAction(actionManager,"Claim Ownership", "Claim &Ownership");                    
          makeCommandAction(actionManager,"Release Ownership", "Release O&wnership");
      }
      makeStatusAction(actionManager,"Append","&Append");
   } 
   
   /**
    * Call this only once the panel sits inside a frame or dialog, because the toolbar order is set
    * through the parent found by getIiipanelParent; popupBoolManager builds its dialog first for
    * this reason. setAuthorization runs last so the newly created actions receive their initial
    * enabled state.
    */
   public void setupActions(iiiactionmanager actionMgr)
   {
      m_ActionMgr = actionMgr; // Save for removing 
       
      Vector<String> order = new Vector<String>();
      order.addElement("Append");
      order.addElement("Dedupe");
      order.addElement("CopyReviewFile");
      order.addElement("Empty");
      order.addElement("Rename");
      if (boolfile.usePassword()) {
          order.addElement("Claim Ownership");
          order.addElement("Release Ownership");
      }
      order.addElement("Stop");        
      iiiframe fr = iiiframe.getIiipanelParent(this);
      fr.getToolbar().setOrder(order);

      createToolsActions(m_ActionMgr);    
      setAuthorization();
   }
  
   /**
    * Removes each action by id, mirroring createToolsActions and createFileActions. The Settings
    * toolbar entry is removed through the stored m_ActionMgr, not the parameter, so m_ActionMgr
    * must still be set; removeToolbarActions calls this before clearing it.
    */
   public void removeActions(iiiactionmanager actionManager)
   {
      actionManager.remove("Append");
      actionManager.remove("Dedupe");
      actionManager.remove("Empty");
      actionManager.remove("Rename");
      actionManager.remove("Stop");
      actionManager.remove("CopyReviewFile");
      actionManager.remove("CloseWindow");
      if (boolfile.usePassword()) {
          actionManager.remove("Claim Ownership");                    
          actionManager.remove("Release Ownership");
      }      
      m_ActionMgr.removeToolbarAction("Settings");      
  }
      
   /**
    * Safe to call repeatedly: after the first call m_ActionMgr is null and later calls do nothing.
    */
   public void removeToolbarActions()
   {
      if (m_ActionMgr != null)
      {
         removeActions(m_ActionMgr);
         m_ActionMgr = null;     
      }
  }
  
   /**
    * Takes an immutable snapshot of the files behind the selected rows, skipping rows with no
    * data. RowHeaderTable sets single selection, so in practice the result holds zero or one file.
    */
   private Iterable<boolfile> selectedFiles() {
       ImmutableList.Builder<boolfile> listBuilder = ImmutableList.builder();
       for (int row : m_ReviewFileTable.getSelectedRows()) {
          boolfile file = (boolfile)m_ReviewFileTableModel.getDataAtRow(row);
           if (file != null)
               listBuilder.add(file);
       }
       return listBuilder.build();
   }
   
    protected void doRename()
    {
       Iterable<boolfile> filesToRename = selectedFiles();

       if (Iterables.isEmpty(filesToRename))
          return;
      // A plain dialog with a 30-column text field limited to 50 characters. OK is added first and
      // Cancel second, so Cancel's response is 1.
      milmsgbox renameDialog = new milmsgbox("Please Enter New Name", milmsgbox.PLAIN_DIALOG); 
      final iiitextfield renameInputField = new iiitextfield(30);
      iiidefaultstyleddocument doc = new iiidefaultstyleddocument();
      doc.setMaxLength(50);  // Restrict size for renaming
      renameInputField.setDocument(doc);
      renameDialog.addObjElement(renameInputField);
      final JButton okButton = computil.getJButton("&OK");
      renameDialog.addOptButton(okButton);
      // Pressing Enter in the field clicks OK, so typing a name and pressing Enter submits it.
      renameInputField.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              okButton.doClick();
          }         
      });
      renameDialog.addOptButton("&Cancel");
      
      Object response = renameDialog.showDialog(this);
      // Only a response equal to 1, the Cancel button, aborts; any other response continues with
      // the rename.
      if (Integer.valueOf(1).equals(response))
          return;
      
      // The same new name and the current user's initials go to every selected file, and the
      // file's existing status is kept unchanged.
      String newName = renameInputField.getText();
      String initials = user.getCurrentUser().getInitials();
       for (boolfile file : filesToRename) {
        // fileForId returns an optional value, and get() throws if the server has no file with
        // this index.
        ReviewFile reviewFile = ReviewFileServiceMethods.fileForId(file.getIndex()).get();
        ReviewFileServiceMethods.updateInformation(reviewFile.id(),
                newName,
                initials,
                reviewFile.status());

        // Refreshes only the row shown on screen. getDisplayRowForIndex returns -1 when the
        // current limit or page hides the file, and the row is then skipped.
        int viewRow = m_ReviewFileTableModel.getDisplayRowForIndex(file.getIndex());
        if (viewRow > -1) {
            // Directly update File in Tableview
            m_ReviewFileTableModel.updateInfo(viewRow);
        }
      }
   }

   /**
    * For each selected row, the server status is first set to IN_PROGRESS and the row refreshed,
    * so the table shows work under way. The removal then runs in RemoveDuplicatesTask, whose
    * done() sets COMPLETE. Under the web skin the task goes to the shared executor; otherwise
    * SwingWorker.execute runs it on a worker thread.
    */
   protected void removeDuplicates()
   {
       boolfile bfile = null;
       int[] selectedRows = m_ReviewFileTable.getSelectedRows();

       for (int i=0; i<selectedRows.length; i++)
       {
           int row = selectedRows[i];
           bfile = (boolfile)m_ReviewFileTableModel.getDataAtRow(row);
           // reflect current action in table
           getBoolManager().updateInformation(bfile.getIndex(),
                    null,
                    user.getCurrentUser().getInitials(),
                    ReviewFile.Status.IN_PROGRESS);
           getboolfiletablemodel().updateInfo(row);
           RemoveDuplicatesTask boolTask = new RemoveDuplicatesTask(bfile.getIndex());
           if (AppContext.isWebSkin()) {
               AppContext.getExecutor().submit(boolTask);
           } else {
               boolTask.execute();
           }
           AppContext.reloadPage();
       }  
   }
    
    /**
     * Asks per file. The responses are 0 Yes, 1 No, 2 Yes To All (stop asking) and 3 Cancel
     * (return at once). The last two buttons are added only when more than one file is selected.
     * Any other response, including No, skips just that file.
     */
    protected void doClear()
    {
        Iterable<boolfile> filesToClear = selectedFiles();
        boolean prompt = true;
        boolean updated = false;
        
        for (boolfile file : filesToClear) {
            if (prompt) {
                milmsgbox warning = new milmsgbox(milmsgbox.PLAIN_DIALOG);
                warning.addObjElement(milstring.getInstance().format("Are you sure you want to empty %0?", file.getName()));
                warning.addOptButton("Yes");
                warning.addOptButton("No");
                if (Iterables.size(filesToClear) > 1) {
                    warning.addOptButton("Yes To All");
                    warning.addOptButton("&Cancel");
                }
                Integer response = (Integer)warning.showDialog(this);
                switch (response) {
                    case 0:
                        break;
                    case 2:
                        prompt = false;
                        break;
                    case 3:
                        if (updated)
                            updateNow();
                        return;
                    default:
                        continue;
                }
            }
            
            // Empties the file on the server, then refreshes its visible row, if it has one.
            getBoolManager().emptyReviewFile(file.getIndex());
            int viewRow = m_ReviewFileTableModel.getDisplayRowForIndex(file.getIndex());
            if (viewRow > -1) {
                m_ReviewFileTableModel.updateInfo(viewRow);
            }
        }
    }

    /**
     * Uses the same prompt flow and response numbers as doClear. A file with no running task is
     * simply set to EMPTY on the server and the page reloaded. A running task has Stop disabled
     * and its canceling flag set before cancel(false) is requested.
     */
    protected void doStop()
    {
      
        Iterable<boolfile> filesToStop = selectedFiles();
        boolean prompt = true;
        boolean updated = false;
        
        for (boolfile file : filesToStop) {
            if (prompt) {
                milmsgbox warning = new milmsgbox(milmsgbox.PLAIN_DIALOG);
                warning.addObjElement(milstring.getInstance().format("Are you sure you want to cancel %0?", file.getName()));
                warning.addOptButton("Yes");
                warning.addOptButton("No");
                if (Iterables.size(filesToStop) > 1) {
                    warning.addOptButton("Yes To All");
                    warning.addOptButton("&Cancel");
                }
                Integer response = (Integer)warning.showDialog(this);
                switch (response) {
                    case 0:
                        break;
                    case 2:
                        prompt = false;
                        break;
                    case 3:
                        if (updated)
                            updateNow();
                        return;  // cancel all remaining files
                    default:
                        continue; // skip only this file
                }
            }
                      
            if (file.getBooltask() == null)
            {
                // no running task: just mark the file as empty
                getBoolManager().updateInformation(file.getIndex(), null, file.getInitials(), ReviewFile.Status.EMPTY);
                AppContext.reloadPage();
                AppContext.refreshBrowser();
                continue;
            }
            // otherwise cancel the running task
            if(m_ActionMgr != null)
               m_ActionMgr.setEnabled("Stop",false);
            file.setCanceling(true);
            file.getBooltask().cancel(false);
        }
    }

	/**
	 * Linear scan of the model's rows for the file whose index equals nIndex; returns null when no
	 * row matches.
	 */
	private boolfile getCopyFromBoolfile( Vector Boolfiles, int nIndex )
	{
	    for(Object o : Boolfiles) {
	    	boolfile b = (boolfile) o;
		    if (b.getIndex() == nIndex)
		        return b;
		}

		return null;
	}

   /**
    * Copies records into the first selected file from another review file or a special file chosen
    * in a list dialog. The destination is locked with busy() before the dialog opens and always
    * unlocked in the finally block. The table reloads only after a successful copy.
    */
   protected void doCopy()
   {
       // only the first selected file is copied to
       boolfile fileToCopy = Iterables.getFirst(selectedFiles(), null);
       if (fileToCopy == null)
           return;
      
       Vector allFiles = m_ReviewFileTableModel.getDataVector();
 		    if (allFiles == null)
 		        return;

      // These are parallel lists of codes and labels. Regular files with records use their own
      // index as the code.
      Vector<String> codes = new Vector<String>();
      Vector<String> descs = new Vector<String>();
      
      for(Object o : allFiles) {
          boolfile b = (boolfile)o;
          if (b.getCurrentNumberRecords() > 0) {
              codes.add(String.valueOf(b.getIndex()));
              descs.add(b.getName());
          }
      }
      
      boolspecial boolSpecial = new boolspecial();
      System.out.println("boolSpecial cnt= " + boolSpecial.getCount());
      for (int i=0; i<boolSpecial.getCount(); i++) {
		   boolspecialfile f = boolSpecial.getFile(i);
           System.out.println(String.format("boolSpecial %d code=%s count=%d", i, f.getContents(), f.getCount()));
 		   if ( f.getCount() > 0 )
 		   {
		       // Special files get the code allFiles.size() + specialIndex + 1, which puts them
		       // after every regular file. For example, with 10 rows and special index 2 the code
		       // is 13, and 13 - 10 - 1 = 2 recovers the index later.
		       codes.add(String.valueOf(allFiles.size()+f.getIndex()+1));
		       descs.add(f.getContents() + " (" + f.getCount() + ")");
		   }
      }
       
      // The list shows at most 9 visible rows.
      final iiisearchlist sourceList = new iiisearchlist(Math.min(9, codes.size()), 0);
      final milmsgbox sourceDialog = new milmsgbox("Select file to copy from", milmsgbox.PLAIN_DIALOG);
      sourceList.setCodeVector(codes, false);
      sourceList.setDescVector(descs);
      sourceList.setImmediateSelection(true);
      sourceList.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent e)
          {
              String action = e.getActionCommand();
              // Enter or a double-click in the list closes the dialog as if OK were pressed.
              if (action.equals("enterpressed")
                || action.equals("listdoubleclicked")) {
                  sourceDialog.setValue("OK");
              }
          }
      }); // if they press enter do same as OK click
      sourceDialog.addObjElement(sourceList);
      sourceDialog.addOptButton("&OK");
      sourceDialog.addOptButton("&Cancel");
      sourceDialog.setInitFocusElement(sourceList);


      // A result of 1 from busy() means the destination could not be locked, so nothing is shown.
      if (fileToCopy.busy(this) == 1) return;

      boolean updated = false;
      try {
          Integer response = (Integer)sourceDialog.showDialog(this);
          // Response 0 is the OK button. A missing or non-numeric selection parses to -1 and is
          // reported.
          if (response.intValue() == 0) {
             int fromIndex;
             try {
                 fromIndex = Integer.parseInt(sourceList.getText());
             } catch (NumberFormatException e) {
                 fromIndex = -1;
             }
             if (fromIndex < 0) { 
                 reportError(this, "You did not select a file to copy from.");
             } else if (fromIndex == fileToCopy.getIndex()) {
                 reportError(this, "File cannot be copied onto itself.");
             } else if ( fromIndex < m_ReviewFileTableModel.getCountFromServer() &&
                 (getCopyFromBoolfile(allFiles, fromIndex).getCurrentNumberRecords() > fileToCopy.getMaxRecords() )
                ) {
                 reportError(this, "Max size of destination file is too small for total size of original file");
             }
             else if ( fromIndex > m_ReviewFileTableModel.getCountFromServer() &&
				      boolSpecial.getFile(fromIndex - allFiles.size()-1).getCount() > fileToCopy.getMaxRecords() )
             {
				 reportError(this, "Max size of destination file is too small for total size of original file");
             }
             else {
                 // Stores the destination's display row so that code calling getCurrentAtRowId
                 // during the copy can find it.
                 setCurrentAtRowId(m_ReviewFileTableModel.getDisplayRowForIndex(fileToCopy.getIndex())); // Current Row in the JTable
              if (fileToCopy.CopyData(this, fromIndex) == 0) 
              {
                 int viewRow = m_ReviewFileTableModel.getDisplayRowForIndex(fileToCopy.getIndex());
                 if (viewRow > -1) {
                     // Directly update File in Tableview
                     m_ReviewFileTableModel.updateInfo(viewRow);
                 }
             	// after copying from a special file, offer to remove it
             	int boolspIndex = fromIndex - allFiles.size() -1;
				if (boolspIndex>=0 && boolSpecial.canDeleteAfterCopy(boolspIndex)  )
             	{
             		milmsgbox delMsgBox = new milmsgbox(milmsgbox.PLAIN_DIALOG);
             		delMsgBox.addObjElement(
             				milstring.getInstance().getString("Do you want to remove the file being copied from?"));
	                delMsgBox.addOptButton("Yes");
	                delMsgBox.addOptButton("No");
	                Integer response2 = (Integer)delMsgBox.showDialog(this);
	                if (response2.intValue() == 0)
	                	boolSpecial.removeFile(this,  boolspIndex );
            	 }
            	 updated = true;
              	 
              }
             }
          }
      } finally {
          fileToCopy.unbusy(this);
      }
      // do cleanup on dialog
      computil.doRemoveAllListeners(sourceList);
      computil.doRemoveAllComponents(sourceList);
      if (updated) {
          updateNow();
      }
   }
	
   /**
    * Needs the current user's initials. When they are missing, user.getUser prompts for a user; a
    * null result cancels, and otherwise that user becomes current. Each selected file's owner is
    * then set locally and on the server before its row is refreshed, and the table reloads at the
    * end.
    */
   protected void ClaimOwnerShip()
   {
       
       int[] selectedRows = m_ReviewFileTable.getSelectedRows();

       
       user thisUser = user.getCurrentUser();
       String sInitials = thisUser.getInitials();
       if(sInitials == null || sInitials.length() < 1)
       {
           thisUser = user.getUser(this);
           if(thisUser == null)
               return;
           user.setCurrentUser(thisUser);
           sInitials = thisUser.getInitials();
       }
       System.out.println(thisUser.toString() + sInitials);

                                                                 
           for(int i=0; i<selectedRows.length; i++)
           { 
               boolfile b = (boolfile) m_ReviewFileTableModel.getDataAtRow(selectedRows[i]);
               b.setOwner(sInitials, this);
               getBoolManager().setOwner(b.getIndex(), sInitials);  
               m_ReviewFileTableModel.updateInfo(selectedRows[i]);
           }
       updateNow();
   }
   
   /**
    * Clears the owner, locally and on the server, of each selected file whose owner is non-null,
    * then reloads the table.
    */
   protected void ReleaseOwnerShip()
   {
       int[] selectedRows = m_ReviewFileTable.getSelectedRows();
       for(int i=0; i<selectedRows.length; i++)
       {
           boolfile b = (boolfile) m_ReviewFileTableModel.getDataAtRow(selectedRows[i]);
           String sCurrentOwner = b.getOwner();
           if(sCurrentOwner != null && sCurrentOwner.length() >= 0)
           {
             b.setOwner("", this);   
             getBoolManager().setOwner(b.getIndex(), "");
             m_ReviewFileTableModel.updateInfo(selectedRows[i]);
           }
       }
       updateNow();
   }
   
   

   /**
    * Acts only when a limit other than index 0 is selected. It switches to index 0, whose
    * selection change fires the combo's action event and so updateReviewFiles, and then turns the
    * file's absolute row into a page and a row within the page before scrolling to it. A file that
    * cannot be found falls back to row 0.
    */
   public void showAllFiles(boolfile bfile)
   {
       int index = m_ReviewFileLimitComboBox.getSelectedIndex();
       if (index != 0)
       {
           m_ReviewFileLimitComboBox.setSelectedIndex(0);
           index = m_ReviewFileTableModel.getDisplayRowForIndex(bfile.getIndex());
           if (index < 0)
               index = 0;
           if (m_ReviewFileTableModel.isPagingEnabled())
               pagingPanel.setPage(m_ReviewFileTableModel.getPageNumberForActualRow(index));
              m_ReviewFileTable.gotoCell(m_ReviewFileTableModel.getRelativeRow(index), 0);           
       }
   }
     

   /**
    * Shows the translated message in a warning dialog centred on the given component. The
    * one-argument overload below does the same with this panel as the parent.
    */
   protected void reportError(Component parent, String sMessage)
   {
      milmsgbox msgbox = new milmsgbox(m_String.getString("WARNING"), milmsgbox.WARNING_DIALOG);

      msgbox.addMessage(m_String.getString(sMessage));

      msgbox.showDialog(parent);
   }

   
   /**
    * Maps a key to a Tools-menu action. The key "Copy" produces the id "CopyReviewFile", which the
    * menu order and enable calls use. An unknown key creates nothing and adds nothing.
    */
   private void makeCommandAction(iiiactionmanager actionMgr,String actionID, String actionName)
   {
          iiiaction actionToAdd = null;
          if( actionID.equals("Copy") )
             actionToAdd = new iiiaction("CopyReviewFile", actionName, actionName, actionName, "copy.png") {
                         public void actionPerformed(ActionEvent e) { doCopy(); }
                     };
          else if (actionID.equals("Release Ownership"))
              actionToAdd = new iiiaction(actionID, actionName, "Release", actionName, "release.png"){
                  public void actionPerformed(ActionEvent e) { ReleaseOwnerShip(); }
              };          
          else if (actionID.equals("Claim Ownership"))
              actionToAdd = new iiiaction(actionID, actionName, "Own", actionName, "own.png"){
                  public void actionPerformed(ActionEvent e) { ClaimOwnerShip(); }
              };
          else if( actionID.equals("Empty") )
             actionToAdd = new iiiaction(actionID, actionName, actionName, actionName, "clear.png") {
                         public void actionPerformed(ActionEvent e) { doClear(); }
                     };
          else if( actionID.equals("Rename") )
                  actionToAdd = new iiiaction(actionID, actionName, actionName, actionName, "rename_stats_file.png") {
                         public void actionPerformed(ActionEvent e) { doRename(); }
                     };            
			else if( actionID.equals("Stop") )
		             actionToAdd = new iiiaction(actionID, actionName, actionName, actionName, "stop.png") {
                         public void actionPerformed(ActionEvent e) { doStop(); }
		                  };
          else if( actionID.equals("Dedupe") )
                  actionToAdd = new iiiaction(actionID, actionName, actionID, actionName, "dedupe.png") {
                         public void actionPerformed(ActionEvent e) { removeDuplicates(); }
                      };
          if( actionToAdd != null )
          {
             actionMgr.add("&Tools", actionToAdd, true);
          }
   }
   
 
    /**
     * Applies the same status command to every selected file through ChangeStatusImpl. A return of
     * 0 from changeStatus counts as a change, and the table reloads once at the end if any file
     * changed.
     */
    protected void changeStatus(String sCommand)
	{ 
		int[] selectedRows = m_ReviewFileTable.getSelectedRows();				  
		boolfile.ChangeStatus changeStatus = new ChangeStatusImpl(sCommand);
		   boolean bDataChanged = false;
		   for(int i=0; i<selectedRows.length; i++)
		   {
		       boolfile b = (boolfile) m_ReviewFileTableModel.getDataAtRow(selectedRows[i]);
		       int status = b.changeStatus(changeStatus);
		       if (status == 0)
		           bDataChanged = true;
		   }
		   if (bDataChanged)
		       updateNow();
	}

	/**
	 * Append is routed through populateSelectedReviewFile. Any other id becomes a
	 * ChangeStatusAction, added with a false flag where Append uses true.
	 */
	private void makeStatusAction(iiiactionmanager mgr, String actionID, String actionName)
	{
	    if ("Append".equals(actionID)) {
	        iiiaction actionToAdd = new iiiaction(actionID, actionName, actionName, actionName, "append.png"){
	                       public void actionPerformed(ActionEvent e) {  populateSelectedReviewFile("Append");}
	                   };
	        mgr.add("&Tools", actionToAdd, true);
	    } else {
	        iiiaction actionToAdd = new ChangeStatusAction(actionID, actionName);
	        mgr.add("&Tools", actionToAdd, false);
	    }
	}
	
	/**
	 * Menu action whose id doubles as the status command passed to changeStatus.
	 */
	private class ChangeStatusAction extends iiiaction {
	    private String im_sStatus;
	    
	    private ChangeStatusAction(String sStatus, String actionName) {
	    	super(sStatus,actionName, actionName, actionName, "append.png");
	    	im_sStatus = sStatus;
	    }
	    
	    public void actionPerformed(ActionEvent e) {
	        changeStatus(im_sStatus);
	    }
	}
   
    private void saveQueryUpdate(String name, boolqueryinfo newQueryInfo)
    {
        m_BoolQueryPanel.saveQueryUpdate(name, newQueryInfo);
    }
    
    /**
     * Needs a current file with at least 2 records, the user's initials and write permission, and
     * then locks the file. When no sort is passed in, the stored sort definition is loaded from
     * the server; an absent definition gives null contents. After the modal presenter closes, the
     * sorter panel is closed and the table reloads.
     */
    private void showSorterPanel(FieldSpecList sortinfo)
    {
        // The return value is ignored. The call flushes the table manager's row selector so that
        // m_CurrentBoolfile matches the table before it is checked.
        getCurrentBoolfile();
        if ((m_CurrentBoolfile == null) || (m_CurrentBoolfile.getCurrentNumberRecords() <= 1))
        {
            reportError("Review file " + m_CurrentBoolfile.getName() + " is empty or has less than 2 records!");
            return ;
        }
        boolean writeAllow = hasLimitedAuthorization() && m_CurrentBoolfile.userCanWrite(user.getCurrentUser());
        
        if (user.getCurrentUser().getInitials() == null || user.getCurrentUser().getInitials().equals(""))
        {
           reportError("You must set your initials to use this function!");
           return;
        }
        else if (!writeAllow)
        {
           reportError("You are not authorized to perform this function!");
           return;
        }
        
        if (m_CurrentBoolfile.busy(this) == 1) return;
        
        FieldSpecList sorterinfo = null;
        if (sortinfo == null)
        { 
           sorterinfo = new FieldSpecList();
           ReviewFile file = ReviewFileServiceMethods.fileForId(m_CurrentBoolfile.getIndex()).get(); 
           String sSorterSpec = file.sortDefinition().orNull();
           sorterinfo.setContents(sSorterSpec);
        }
        else
           sorterinfo = sortinfo;
      
        sorterpanel p = new sorterpanel(sorterinfo,
                                        true,  // Allow Add Functions
                                        true,  // Allow 999 sorts
                                        false, // No Spc Copy option
                                        false, // No Hasparams option
                                        m_CurrentBoolfile.getRecordType());
        if (m_CurrentBoolfile.getRecordType() == RecordType.ITEM && !user.getCurrentUser().hasAuthorization(/*checkin*/161))
            p.hidePatron();
        p.startPanel();
        new ListOptionPresenter(p).show(this,m_CurrentBoolfile.getName());

        p.closeSort();
        updateNow();
    }

    /**
     * Needs a file with records, a non-nobody user and write permission, then locks the file.
     * showSaveListDialog reports whether the lister wants the lock released on close. The
     * presenter's windowClosed applies the same test before it unlocks.
     */
    private void showListerFormatPanel(boolfile bfile, boollistinfo listinfo)
    {
        if( bfile == null || bfile.getCurrentNumberRecords() <= 0 )
        {
        	System.out.println("Logic error in showListerFormatPanel()");
        	return;
        }
        user theUser = user.getCurrentUser();
        if (theUser.isNobody())
        {
            reportError("You must set your initials to use this function!");
            return;
        }
        boolean writeAllow = hasLimitedAuthorization() && bfile.userCanWrite(theUser);
        if (!writeAllow)
        {
           reportError("You are not authorized to perform this function!");
           return;
        }
        if (bfile.busy(this) == 1) return;
        boolean shouldUnbusy = showSaveListDialog(bfile, this, theUser, listinfo);
        if (shouldUnbusy) {
            bfile.unbusy(this);
        }
        return;
    }

    /**
     * Same checks as the lister path. The modal presenter blocks until it closes, and the file is
     * then unlocked. The title uses m_CurrentBoolfile's name, which matches bfile because the
     * callers pass getCurrentBoolfile().
     */
    private void showListExportPanel(boolfile bfile)
    {
        if(bfile != null && bfile.getCurrentNumberRecords() > 0)
        {
            user theUser = user.getCurrentUser();
            if(theUser.isNobody())
            {
                reportError("You must set your initials to use this function!");
                return;
            }
            if (hasLimitedAuthorization() && bfile.userCanWrite(theUser))
            {
                if(bfile.busy(this) != 1)
                {
                    ListExportPanel panel = new ListExportPanel(bfile);
                    if(bfile.getRecordType() == RecordType.ITEM && !theUser.hasAuthorization(/*checkin*/161))
                        panel.hidePatron();

                    // the compare option is hidden when opened from here
                    panel.hideCompare();
                    panel.startPanel();
                    new ListOptionPresenter(panel).show(this,m_CurrentBoolfile.getName());
                    bfile.unbusy(this);
                } 
               return;
            } else
            {
               reportError("You are not authorized to perform this function!");
               return;
            }
        }
        System.out.println("Logic error in showListExportPanel()");
        return;
    }
 
    /**
     * Opens a review dialog for a file with records, refusing a file that is already open. Edit
     * mode (1) needs limited authorization, write permission, no read-only mode and a successful
     * lock. Otherwise the review opens in mode 0, even when only the lock fails. The review's
     * action event and the dialog's window events both lead to closeReview.
     */
    public void showBoolReview(boolfile Boolfile)
    {
       if( Boolfile != null && Boolfile.getCurrentNumberRecords() > 0)
       {
           boolreview m_BoolReview;
           m_sCurrentName = Boolfile.getName();
           // Find out if we are open already
           ReviewDisplay display = findDisplayByFile(Boolfile);
           if (display != null)
           {
               reportError("Boolfile is already opened.");
               return;
           }
           boolean writeAllow = hasLimitedAuthorization() && Boolfile.userCanWrite(user.getCurrentUser()) && !read_only;
           if (writeAllow && 
               (Boolfile.busy(this) != 1))
           {
               m_BoolReview = new boolreview(Boolfile, 1, this); 
           } else
           {
              m_BoolReview = new boolreview(Boolfile, 0, this);   
           }
           
           final iiidialog Dia = LimitedSizedIIIDialog.createLimitedSizedDialog(m_BoolReview, this,
                      computil.m_String.getString("Boolean Review File: ") + m_sCurrentName, true);  

 
           m_BoolReview.startPanel();
           // Registered before the dialog becomes visible, so findDisplayByWindow and
           // findDisplayByFile can find it once events arrive.
           m_reviewSet.add(new ReviewDisplay(Dia, m_BoolReview, Boolfile));
           if (Dia.getToolbar() == null)
               Dia.setToolbar(new iiitoolbar());
           Dia.getModeLabel().setText(computil.m_String.getString("Boolean Review File: ") + m_sCurrentName);
           Dia.setUseLongerLabel(true);
           m_BoolReview.addActionListener(this);

           Dia.addWindowListener(this);
           m_BoolReview.setupActions(iiiactionmanager.getManager(m_BoolReview));
           
           Dia.setVisible(true);
       } else
       {  
    	  reportError("Boolfile is empty.");           
       }
    }
   
    
    /**
     * Shows a file's stored query and sort spec read-only. The query comes from the server
     * definition, or ReviewFileDefinition.EMPTY when there is none, and its flags are copied onto
     * boolqueryinfo. With no stored query, the query kept from the last search dialog is used when
     * one exists.
     */
    public void showBoolSearch(boolfile Boolfile){
    	ReviewFile reviewFile = ReviewFileServiceMethods.fileForId(Boolfile.getIndex()).get();
        ReviewFileDefinition definition = reviewFile.definition().or(ReviewFileDefinition.EMPTY);

    	boolqueryinfo boolInfo = boolqueryinfo.Create.withNameQueryRangeAndType(reviewFile.name().or(""),
                                       Queries.asPartial(definition.query().orNull()),
                                       ReviewFileServiceMethods.rangeFrom(definition),
                                       RecordBridge.convertRecord2Type(definition.recordType())
                                       );
    	
        boolInfo.setLookupCall(definition.hasFlag(ReviewFileDefinition.Flag.LOOKUP_CALL));
        boolInfo.setLookup880(definition.hasFlag(ReviewFileDefinition.Flag.LOOKUP_880));
        boolInfo.setStoringBoxes(definition.hasFlag(ReviewFileDefinition.Flag.STORE_BOXES));
        boolInfo.setCardSearch(definition.hasFlag(ReviewFileDefinition.Flag.SEARCH_CARD));
        boolInfo.setSearchHoldings(definition.hasFlag(ReviewFileDefinition.Flag.SEARCH_HOLDINGS));
        
        final iiipanel p = new iiipanel();
        p.setLayout(new BorderLayout());
        
        boolean bQueryExist = definition.query().isPresent();
        
        // m_QueryInfo is set by closeDialog and cleared at the start of
        // populateSelectedReviewFile, so this fallback holds only the most recent search dialog's
        // query.
        if (!bQueryExist && m_QueryInfo != null)
        {
           boolInfo.setPartialQuery(m_QueryInfo.getPartialQuery());
           bQueryExist = true;
        }
        
        if (bQueryExist)
        {          
           boolinfopanel bp = new boolinfopanel(boolInfo, boolinfopanel.Params.forEditing(false));

           bp.startPanel();
           bp.setInfo(boolInfo);
           p.add(bp);
		}

		FieldSpecList sorterinfo = new FieldSpecList();
		if (!milstdprotocol.getSorterInfo(sorterinfo, Boolfile, this)) {
			reportError("Unable to retrieve sorterspec info");
			return;
		}
		// The sorter view goes at the bottom when a query panel exists. Otherwise it becomes the
		// only child.
		if (sorterinfo.getSize() > 0) {
			sorterpanel sp = new sorterpanel(sorterinfo, /* add */false, /* 999 */
																				false, /* spc copy */false, /* hasparams */false, null);
			sp.startPanel();
			if (bQueryExist) {
				p.add(sp, BorderLayout.SOUTH);
			} else {
				p.add(sp);
			}
		}

		// With neither a query nor a sort spec, a plain message replaces the dialog.
		if (p.getComponentCount() == 0) {
			milmsgbox dlg = new milmsgbox();
            dlg.setTitleRaw(Boolfile.getName());
            dlg.addMessage(milstring.getInstance().getString(
            		"No query information is available for this review file."));
			dlg.showDialog(this);
			return;
		}
		System.out.println("Milmsgbox:");
		milmsgbox m = new milmsgbox("", milmsgbox.PLAIN_DIALOG);
                m.setTitleRaw(Boolfile.getName());
                m.addObjElement(p);
                m.addOptButton("&OK"); 
        int width = 400;
        Window parentWindow = SwingUtilities.getWindowAncestor(this);
        if (parentWindow != null)
        {
            // The width is 90% of the parent window but never below 400. A 1000-pixel window gives
            // 900, and a 300-pixel window gives 400.
            width = Math.max((int)(0.90 * parentWindow.getWidth()), width);
        } 
        p.setPreferredSize(new Dimension(width, 400));
        p.setSize(width, 400);

        m.showDialog(this);
        m =null;

		}


    /**
     * With flag false or no current file, writeAllow, hasOwner and hasInfoData stay false, so
     * every action and button is disabled. hasAuthorization defaults to true so that it does not
     * change flag in that case. Buttons other than Show Info are updated only while an action
     * manager is stored.
     */
    private void enableToolMenus(boolean flag)
   {
     boolean writeAllow = false;
     boolean hasOwner = false;
     boolean hasAuthorization = true;
     boolean hasInfoData = false;
    
     if(flag && m_CurrentBoolfile != null)
     {
        writeAllow = m_CurrentBoolfile.userCanWrite(user.getCurrentUser()) && !read_only;
        hasOwner = m_CurrentBoolfile.hasOwner();
        hasAuthorization = hasLimitedAuthorization();
        hasInfoData = m_CurrentBoolfile.hasInfoData();        
     }

     m_ShowInfoButton.setEnabled(hasInfoData && flag);
     // After this line, flag also carries the limited-authorization check for every action below.
     flag &= hasAuthorization;
     if (m_ActionMgr != null)
     {
         m_ActionMgr.setEnabled("Append", flag && !read_only);
         m_ActionMgr.setEnabled("Dedupe", flag && !read_only);         
         m_ActionMgr.setEnabled("CopyReviewFile", flag && !read_only);
         m_ActionMgr.setEnabled("Empty", flag && !read_only);
         m_ActionMgr.setEnabled("Rename", flag && !read_only);
         if (boolfile.usePassword()) {
             m_ActionMgr.setEnabled("Claim Ownership", !hasOwner && flag && writeAllow);
             m_ActionMgr.setEnabled("Release Ownership", hasOwner && flag && writeAllow);
         }
         m_BoolSearchButton.setEnabled(!read_only && writeAllow && flag);
         m_btnLister.setEnabled(writeAllow && flag);
         m_btnExport.setEnabled(writeAllow && flag);
         m_SorterButton.setEnabled(!read_only && writeAllow && flag);
         m_ImportRecordsButton.setEnabled(!read_only && writeAllow && flag);
     }

     // Recomputes Show Info from the same values as before, forcing it off when there is no
     // current file.
     if (m_CurrentBoolfile != null)
        m_ShowInfoButton.setEnabled(hasInfoData && flag);
     else
        m_ShowInfoButton.setEnabled(false);
   } 
   
   /**
    * Needs a selected file and locks it first; a failed lock returns without a message. Import
    * asks to confirm the overwrite, unlocking on any answer but 0, and then runs ImportRecords.
    * Search on a non-empty file offers new query (0), re-run (1), edit (2) or cancel (3).
    */
   private void populateSelectedReviewFile(String sAction)
   {									
	 Object responseSearch  = null;
	 boolqueryinfo boolInfo = null;
	 boolfile file = getCurrentBoolfile(); 
	    if (file == null)
        {
            JOptionPane.showMessageDialog(this, 
                                          i18nString("Must Select a Row First."), 
                                          i18nString("Error Message"),
                                          JOptionPane.ERROR_MESSAGE);

            return;
        }
	    System.out.println("------>try Locking boolfile" + file.getFileName());
        if (file.busy(this) == 1)
        {  
            return;
        } 
        m_QueryInfo = null;
        if(sAction.equals("Import")) {
            milmsgbox warning = new milmsgbox("Warning", milmsgbox.PLAIN_DIALOG); 
            warning.addMessage(i18nString( "Warning:  You are about to over-write the contents of this review file. How would you like to continue?")); 
            warning.addOptButton("Yes");
            warning.addOptButton("No");
            Object response  = warning.showDialog(this); 
            if (((Integer)response).intValue() != 0) {
                 file.unbusy(this);
                 return;
            }
            
            new ImportRecords(this, file).run();
            return;
        }
	    // new search, re-run or edit of the existing query
        if(sAction.equals("Search")) { 		           
        	boolean isboolfileEmpty = file.getStatus().equals("empty");
        	if (!isboolfileEmpty) {
        		 milmsgbox warning = new milmsgbox("Warning", milmsgbox.PLAIN_DIALOG); 
                 warning.addMessage(i18nString( "Warning:  You are about to change the contents of this review file.  How would you like to continue?")); 
                 warning.addOptButton("Start &new query");
                 warning.addOptButton("&Re-run existing query");
                 warning.addOptButton("&Edit existing query");
                 warning.addOptButton("Cancel");
                 responseSearch = warning.showDialog(this); 
                 // Response 3 (Cancel) or -1 unlocks the file and returns.
                 if (((Integer)responseSearch).intValue() == 3 || ((Integer)responseSearch).intValue() == -1) {
                    file.unbusy(this);
                    return;
                 }
        		
            } 
        	// responseSearch is still null when the file is empty. The leading !isboolfileEmpty
        	// short-circuits before the null would be unboxed.
        	if (!isboolfileEmpty && ((((Integer)responseSearch).intValue() == 1) || (((Integer)responseSearch).intValue() == 2)) ) {
                ReviewFile reviewFile = ReviewFileServiceMethods.fileForId(file.getIndex()).get();
                ReviewFileDefinition definition = reviewFile.definition().or(ReviewFileDefinition.EMPTY);

                boolInfo = boolqueryinfo.Create.withNameQueryRangeAndType(reviewFile.name().or(""),
                                       Queries.asPartial(definition.query().orNull()),
                                       ReviewFileServiceMethods.rangeFrom(definition),
                                       RecordBridge.convertRecord2Type(definition.recordType())
                                       );   
            }  
            	// Empty files and responses 0 and 1 get a fresh search panel. Only edit (2) passes
            	// the loaded query. The same short-circuit keeps a null response from being
            	// unboxed.
            	if (isboolfileEmpty || ((Integer)responseSearch).intValue() != 2) {
                  mBoolSearch = new boolsearchPanel(this, file, m_DefaultRecType, sAction,new iboolclosecommand()
				          {
				             // When the search panel closes, the table reloads first and
				             // closeDialog then disposes the dialog.
				             public void closeAction()
				             {
				                updateNow();
				                closeDialog();
				             }
				          } );
            	}else if (!isboolfileEmpty && ((Integer)responseSearch).intValue() == 2){    //edit existing query,  0(New), 1(rerun) 
	              mBoolSearch = new boolsearchPanel(this, file, boolInfo, boolInfo.getRecordType(), sAction,new iboolclosecommand()
	  				          {
	  				             public void closeAction()
	  				             {
	  				                updateNow();
	  				                closeDialog();
	  				             }
	  				          } );
            	}
          mBoolSearch.addiiieventlistener(this);
          mBoolSearch.startPanel();

          if (!isboolfileEmpty && ((Integer)responseSearch).intValue() == 2) {
              mBoolSearchDialog = iiidialog.createDialog(mBoolSearch, this, i18nString("Edit existing query"),true);
          } else {
              mBoolSearchDialog = iiidialog.createDialog(mBoolSearch, this, i18nString("Boolean Search"),true);
          }
          mBoolSearchDialog.addWindowListener(this);   
         
          // The width is at least 690 pixels, or 90% of the parent window if that is wider. The
          // height is fixed at 600.
          int width = 690;
          Window parentWindow = SwingUtilities.getWindowAncestor(this);
          if (parentWindow != null)
          {
              width = Math.max((int)(0.90 * parentWindow.getWidth()), width);
          } 
          mBoolSearchDialog.setSize(width, 600 );

          // Reselects this file after the search's reload, using SelectFile's one-shot update.
          m_ReviewFileTableModel.addTableModelListener(new SelectFile(file));
          
          // Re-run starts the search at once from the stored query without showing the dialog.
          // Every other case opens the dialog.
          if (!isboolfileEmpty && (((Integer)responseSearch).intValue() == 1) ) { 
              mBoolSearch.startSearch(boolInfo);  
          } else {                                                                
              mBoolSearchDialog.show();
          }            						    
        }
   }
    /**
    * Method to actually report the search error to the user.
    * @param sMessage - The error message.
    */
   protected void reportError(String sMessage)
   {
      milmsgbox msgbox = new milmsgbox(computil.m_String.getString("WARNING"), milmsgbox.WARNING_DIALOG);

      msgbox.addMessage(computil.m_String.getString(sMessage));

      msgbox.showDialog(this);
   }
   
   /**
    * Reads the search panel's state before disposing it, keeping its query in m_QueryInfo for
    * showBoolSearch. After a launched search under a narrower limit, the list is reset to index 0
    * and scrolled to the searched file. Its absolute row is turned into a page and a row within
    * the page, and a missing file falls back to row 0.
    */
   private void closeDialog()
   {
       boolean searchLaunched = mBoolSearch.searchLaunched();
       boolfile Boolfile = mBoolSearch.getBoolfile();
       m_QueryInfo = mBoolSearch.getInfo();
       mBoolSearchDialog.removeWindowListener(this);
       mBoolSearchDialog.dispose();
       mBoolSearchDialog = null;
       mBoolSearch = null;
       if (searchLaunched)
       { /* Show the complete list, but scroll to the searched record. */
           if (m_ReviewFileLimitComboBox.getSelectedIndex() != 0)
           {
               int index = 0; 
               m_ReviewFileLimitComboBox.setSelectedIndex(0);
               if (Boolfile != null)
                   index = Boolfile.getIndex();
               index = m_ReviewFileTableModel.getDisplayRowForIndex(index);
               if (index < 0)
                   index = 0;
               if (m_ReviewFileTableModel.isPagingEnabled())
                   pagingPanel.setPage(m_ReviewFileTableModel.getPageNumberForActualRow(index));
              m_ReviewFileTable.gotoCell(m_ReviewFileTableModel.getRelativeRow(index), 0);
           }      
       }
   }

   /**
    * A paginated table limited to single selection. Column 0 uses a number renderer, column 6 the
    * ownership renderer Cell6 and all other columns a string renderer. The header shows the
    * model's sort direction.
    */
   class RowHeaderTable extends PaginatedJTable
   {
      TableCellRenderer rowHeaderRenderer  = new NumberRenderer();
      TableCellRenderer column6Renderer   = new Cell6();
      TableCellRenderer stringCellRenderer = new StringTableCellRenderer();
      
      RowHeaderTable(TableModel dm)
      {
         super(dm);

         setUI(new BasicTableUI());
         setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         getTableHeader().setDefaultRenderer(new SortHeaderRenderer());
      }
      
      public TableCellRenderer getCellRenderer(int row, int column)
      {
         switch (column)
         {
            case 0:
               return rowHeaderRenderer;
            case 6:
               return column6Renderer;
            default:
               return stringCellRenderer;
         }

      }

      /**
       * Selects the first row when nothing is selected, so the row-based buttons have a file to
       * act on once focus arrives.
       */
      public void requestFocus()
      {
          if (getRowCount() > 0 && getSelectedRow() < 0)
              addRowSelectionInterval(0,0);
          super.requestFocus();
      }
      
      /**
       * Reads a one-character marker at the start of the cell text. '\001' shows the rest in red
       * italics with an "Owned by" tooltip, and '\002' shows the rest in dark green. For example,
       * "\001ABC" displays "ABC" with the tooltip "Owned by ABC". Unmarked text keeps the default
       * colour and no tooltip.
       */
      protected class Cell6 extends SierraDefaultTableCellRenderer
      { 
         public Cell6()
         {
         }

         public Component getTableCellRendererComponent(JTable table, Object value,
                                         boolean isSelected,
                                         boolean hasFocus,
                                         int row, int column)
         {
            if (value == null)
               return super.getTableCellRendererComponent(table, value, 
                             isSelected, hasFocus, row, column);  
             
            String objectString = value.toString();
            Component returnComponent = null;
            boolean owner = false;     
            if(objectString != null && objectString.length() > 0)
            { 
               if (objectString.charAt(0) == '\001')
               {
                  returnComponent  = super.getTableCellRendererComponent(table, objectString.substring(1), 
                       isSelected, hasFocus, row, column);                
                  returnComponent.setForeground(Color.red);
                  Font compFont = returnComponent.getFont();
                  returnComponent.setFont(compFont.deriveFont(Font.ITALIC));   
                  owner = true;
               }
               else if (objectString.charAt(0) == '\002')
               {
                  returnComponent  = super.getTableCellRendererComponent(table, objectString.substring(1), 
                         isSelected, hasFocus, row, column);   
                  returnComponent.setForeground(Color.green.darker());
               }
               else
               {
                  returnComponent  = super.getTableCellRendererComponent(table, value, 
                                                            isSelected, hasFocus, row, column);
                  returnComponent.setForeground(null);    //resets back to old color 
               }
            }
            else
            {
               returnComponent  = super.getTableCellRendererComponent(table, value, 
                                                    isSelected, hasFocus, row, column);
            }
            if (returnComponent instanceof JComponent)
            {
                if (owner && objectString != null)
                    ((JComponent)returnComponent).setToolTipText("Owned by " + objectString.substring(1));
                else
                    ((JComponent)returnComponent).setToolTipText(null);
            }
            return returnComponent;
         }
      }
      
      /**
       * Scrolls the cell into view, then sets the row and column selection inside a
       * setValueIsAdjusting bracket, so selection listeners treat the two changes as one final
       * update.
       */
      public void gotoCell(int nRow, int nColumn)
      {
         Rectangle cellRect = getCellRect(nRow, nColumn, false);
         
         if (cellRect != null)
            scrollRectToVisible(cellRect);
         ListSelectionModel rsm = getSelectionModel();
         ListSelectionModel csm = getColumnModel().getSelectionModel();
         rsm.setValueIsAdjusting(true);
         csm.setValueIsAdjusting(true);
         rsm.setSelectionInterval(nRow, nRow);
         csm.setSelectionInterval(nColumn, nColumn);
         rsm.setValueIsAdjusting(false);
         csm.setValueIsAdjusting(false);
      }
      
      /**
       * A centred header renderer that copies the header's colours. It draws the ascending or
       * descending icon only on the model's sorted column, and only when the model has rows.
       */
      private class SortHeaderRenderer extends SierraDefaultTableCellRenderer
      {
         private SortHeaderRenderer()
         {
            super();

            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.CENTER);
            setHorizontalTextPosition(SwingConstants.LEFT);
            computil.installHeaderCellBorder(this);
         }

         public Component getTableCellRendererComponent(JTable table, Object value,
                                           boolean isSelected, boolean hasFocus,
                                           int row, int column)
         {
            if (table != null)
            {
               JTableHeader header = table.getTableHeader();
               if (header != null)
               {
                  setForeground(header.getForeground());
                  setBackground(header.getBackground());
               }

               Icon icon = null;
               BoolFileTableModel model = getboolfiletablemodel();
               if (model != null &&
                   model.getSortedColumn() == column &&
                   model.getActualRowCount() > 0)  /* Show nothing when no data */
               {
                 icon = model.isSortAscending() ? BasicTableModel.ascendIcon : BasicTableModel.descendIcon;
               }
               setIcon(icon);
            } // if table

            setValue(value);

            return this;
         }
      }
   }
    

   
   /**
    * exit() tears the panel down first. The dialog then loses this listener so disposing it
    * triggers no further closing logic. Nulling the field stops windowClosing from matching the
    * old dialog.
    */
   public void closePopupBoolManager()
   {
	   exit();
       m_BoolManagerDialog.removeWindowListener(this);
       m_BoolManagerDialog.setVisible(false);
       m_BoolManagerDialog.setWorkPanel(null);
       m_BoolManagerDialog.dispose();
       m_BoolManagerDialog = null;
   }

   protected iiidialog m_BoolManagerDialog;
   /**
    * Reuses an existing dialog by showing it again. Otherwise the panel registers itself as its
    * own action listener, so the QUIT_ACTION fired by the Close menu reaches actionPerformed. It
    * then builds the 800x600 "Create Lists" dialog, and only after that sets up actions, because
    * setupActions needs the parent toolbar.
    */
   public void popupBoolManager(Frame parent)
   { 
         if (m_BoolManagerDialog != null)
         {
    	    m_BoolManagerDialog.setVisible(true); 
            return;
         }

         boolmanagerPanel.this.addActionListener(this);
   
         m_BoolManagerDialog = new iiidialog(this, parent, computil.m_String.getString("Create Lists"), true);
         m_BoolManagerDialog.setSize(800, 600);
         if(m_BoolManagerDialog.getToolbar() == null)
             m_BoolManagerDialog.setToolbar(new iiitoolbar());
         m_BoolManagerDialog.getModeLabel().setText(computil.m_String.getString("Create Lists"));

         m_BoolManagerDialog.addWindowListener(this);

         setupActions(iiiactionmanager.getManager(this));
         createFileActions(iiiactionmanager.getManager(this));
          
	       
         requestFocus(); 
         setVisible(true);

         m_BoolManagerDialog.setVisible(true);
      
   }

	/**
	 * Passes the combo's index to the model as the limit mode. It then jumps to page 1 and selects
	 * the first row when any rows remain, and clears the selection otherwise.
	 */
	private void updateReviewFiles()
	{
		      m_ReviewFileTableModel.setLimitMode(m_ReviewFileLimitComboBox.getSelectedIndex());
		      if (m_ReviewFileTable.getRowCount() > 0)
		      {
		            if (m_ReviewFileTableModel.isPagingEnabled())
		                pagingPanel.setPage(1);
             m_ReviewFileTable.addRowSelectionInterval(0, 0);
          }
          else
             m_ReviewFileTable.clearSelection();
			  
	  refresh();
	}
	
    public int getCurrentLimitMode()
   {
      return m_ReviewFileLimitComboBox.getSelectedIndex();
   }
   
	/**
	 * -1 until doCopy stores the destination's display row.
	 */
	private int m_CurrentAtRowId = -1;
   public void setCurrentAtRowId(int i)
   {
      m_CurrentAtRowId = i;
   }

    public int getCurrentAtRowId()
    {
      return m_CurrentAtRowId;
    }   
	

     private void updateMessageTray(boolfile Boolfile)
   {
   }
 
    /**
     * Chooses which controls are enabled from the file's status string. It returns early when the
     * panel is disabled or no action manager is stored. A missing file or status disables
     * everything. Each tab panel re-applies its own authorization at the end.
     */
    public void updateOptions(boolfile Boolfile)
    {
       if (!isEnabled())
           return;
       
       if (m_ActionMgr == null)
          return;

       if (Boolfile == null || Boolfile.getStatus() == null)
       {
          enableToolMenus(false);
          m_SorterButton.setEnabled(false);
          m_ShowRecordsButton.setEnabled(false);
          m_btnLister.setEnabled(false);
          m_btnExport.setEnabled(false);
       }
       else
       {
          String  sStatus;
          sStatus = Boolfile.getStatus();
          int limit = m_ReviewFileLimitComboBox.getSelectedIndex();
          // Limit index 2 enables nothing unless the file is "in progress". For example, a
          // "complete" file under that limit gets all tool actions disabled.
          if (limit == 2 && !sStatus.equals("in progress"))
          {
              enableToolMenus(false);
     		  refresh();
          } else if(sStatus.equals("in progress"))
       	  {
              setOptionsForSearch(Boolfile);
     	  }
          else if(sStatus.equals("suspended"))
          {
              // "suspended", "empty" and "error" all go to setOptionsForInactive with different
              // flags. Suspended passes true for both, empty false for both, and error false then
              // true.
              setOptionsForInactive(Boolfile, true, true); 
          }
          else if(sStatus.equals("complete"))
          {
             int nRecords = Boolfile.getCurrentNumberRecords();
             setOptionsForInactive(Boolfile, false, true);
             // Sorting needs more than one record, while showing, listing and exporting need at
             // least one. A finished file is also unlocked here and the table given focus.
             m_SorterButton.setEnabled(!read_only && nRecords > 1);
             m_ShowRecordsButton.setEnabled(nRecords > 0);
		     m_btnLister.setEnabled(nRecords > 0);
		     m_btnExport.setEnabled(nRecords > 0);
             Boolfile.unbusy(this);
             AppContext.requestFocusForComponent(m_ReviewFileTable);
		       AppContext.refreshBrowser();
          }
          else if (sStatus.equals("empty"))
          {
              setOptionsForInactive(Boolfile, false, false);
          }
          else if ( sStatus.equals("error"))
          {
               setOptionsForInactive(Boolfile, false, true);
          }
          else  
          {
             enableToolMenus(false);
          }
       }
       m_BoolQueryPanel.setAuthorization();   
       m_BoolSortPanel.setAuthorization();
       m_BoolListPanel.setAuthorization();
       m_BoolListExpPanel.setAuthorization();
       
       updateMessageTray(Boolfile);
    }   

    /**
     * While a search runs, Stop and the ownership actions are the only actions that can be
     * enabled, all of them gated by write permission and authorization.
     */
    protected void setOptionsForSearch(boolfile Boolfile)
    {
       boolean writeAllow = Boolfile.userCanWrite(user.getCurrentUser());
       boolean hasAuthorization = hasLimitedAuthorization();

       m_ActionMgr.setEnabled("Append", false);
       m_ActionMgr.setEnabled("Dedupe", false);
       m_ActionMgr.setEnabled("CopyReviewFile", false);
       m_ActionMgr.setEnabled("Empty", false);
       m_ActionMgr.setEnabled("Stop", writeAllow && hasAuthorization);
       m_ActionMgr.setEnabled("Rename", false);
       if (boolfile.usePassword()) {
           m_ActionMgr.setEnabled("Claim Ownership", !Boolfile.hasOwner() && writeAllow && hasAuthorization);
           m_ActionMgr.setEnabled("Release Ownership", Boolfile.hasOwner() && writeAllow && hasAuthorization);
       }

       m_BoolSearchButton.setEnabled(false);
       m_btnLister.setEnabled(false);
       m_btnExport.setEnabled(false);
       m_SorterButton.setEnabled(false);
       m_ShowInfoButton.setEnabled(Boolfile.hasInfoData());
       m_ImportRecordsButton.setEnabled(false);
    }
    
    /**
     * Builds a blank lister, hiding patron fields for item files without authorization 161, or one
     * prefilled from listinfo. It runs the lister modally and returns the lister's own verdict on
     * releasing the lock.
     */
    private boolean showSaveListDialog(boolfile bfile, boolmanagerPanel boolManagerPanel, user theUser, boollistinfo listinfo)
    {
        ListerPanel panel;
        if (listinfo == null) {
            panel = new ListerPanel(bfile);
            if (bfile.getRecordType() == RecordType.ITEM && !theUser.hasAuthorization(/*checkin*/161))
                panel.hidePatron();
        }
        else
            panel = new ListerPanel(bfile, listinfo, true);

        panel.startPanel();
        new ListOptionPresenter(panel).show(this,m_CurrentBoolfile.getName());
        return panel.shouldUnbusyOnClose();
    }
    
    /**
     * bSuspended blocks copy, search, list, export, sort and import. bClear enables list, export
     * and sort, and lets Empty work even without info data. Copy also needs full authorization.
     * For example, an "empty" file (false, false) gets list, export and sort disabled, and Empty
     * only if it has info data.
     */
    protected void setOptionsForInactive(boolfile Boolfile, boolean bSuspended, boolean bClear)
    {
       boolean writeAllow = Boolfile.userCanWrite(user.getCurrentUser()) && !read_only;
       boolean hasAuthorization = hasLimitedAuthorization();
       boolean hasInfoData = Boolfile.hasInfoData();
    
       m_ActionMgr.setEnabled("Append", writeAllow && hasAuthorization);
       m_ActionMgr.setEnabled("Dedupe", writeAllow && hasAuthorization);
       m_ActionMgr.setEnabled("CopyReviewFile", !bSuspended && writeAllow && hasAuthorization && hasFullAuthorization());
       m_ActionMgr.setEnabled("Empty", writeAllow && hasAuthorization && (bClear || hasInfoData));
       m_ActionMgr.setEnabled("Rename", writeAllow && hasAuthorization);
       m_ActionMgr.setEnabled("Stop", false);
       if (boolfile.usePassword()) {
           m_ActionMgr.setEnabled("Claim Ownership", !Boolfile.hasOwner() && writeAllow && hasAuthorization);
           m_ActionMgr.setEnabled("Release Ownership", Boolfile.hasOwner() && writeAllow && hasAuthorization);
       }      
       m_BoolSearchButton.setEnabled(!read_only && !bSuspended && writeAllow && hasAuthorization); 
       m_btnLister.setEnabled(!bSuspended && bClear);
       m_btnExport.setEnabled(!bSuspended && bClear);
       m_SorterButton.setEnabled(!read_only && !bSuspended && writeAllow && bClear);
       m_ShowInfoButton.setEnabled(hasInfoData);
       m_ImportRecordsButton.setEnabled(!read_only && !bSuspended && writeAllow && hasAuthorization);
           
       String sStatus = Boolfile.getStatus();
       // Show Records is set here only for "empty" files. The "complete" branch of updateOptions
       // sets it from the record count.
       if (sStatus.equals("empty"))
       {
           if(Boolfile.getCurrentNumberRecords() > 0)
               m_ShowRecordsButton.setEnabled(true);
           else
               m_ShowRecordsButton.setEnabled(false);   
       }
    }
  	
	/**
	 * The file whose change events this panel listens to. m_SavedBoolfile holds it while another
	 * tab is showing, so returning to Review Files can restore it.
	 */
	protected boolfile m_CurrentBoolfile;
    protected boolfile m_SavedBoolfile;

   /**
    * Moves the change listener from the old file to the new one, so stateChanged hears only the
    * current file. It then refreshes the controls.
    */
   protected void setSelectedBoolfile(boolfile NewBoolFile)
   {
      if (m_CurrentBoolfile != null)
         m_CurrentBoolfile.removeChangeListener(this);
      m_CurrentBoolfile = NewBoolFile;
      if (m_CurrentBoolfile != null)
         m_CurrentBoolfile.addChangeListener(this);
      updateOptions(m_CurrentBoolfile);
   
   }
    private boolfile getCurrentBoolfile()
    { 
       if (m_TableManagerForReviewFile != null)
          m_TableManagerForReviewFile.flushRowSelector();
       
       return m_CurrentBoolfile;      
    } 
    
    public void setDefaultRecordType(RecordType recType) 
    {
        m_DefaultRecType = recType;
    }
   
   /**
    * Table-manager event 1 selects a file, and event 2 also opens a review when the file has
    * records. Event 0 from the search panel carries a query to save. Event 0 from a boolsavequery
    * leaves the review list the same way switching to the Saved Searches tab does.
    */
   public void processiiievent(iiievent e)
   {
      if( e.getSource() == m_TableManagerForReviewFile )
      {
         boolfile NewBoolFile = (boolfile)e.getData();
         switch(e.getId())
         {
            case 1:
                setSelectedBoolfile(NewBoolFile);
		        break;

            case 2:
                setSelectedBoolfile(NewBoolFile);
			    if( NewBoolFile != null && NewBoolFile.getCurrentNumberRecords() > 0 )
			        showBoolReview(NewBoolFile); 
                break;
              
            default: break;
         } 
      }
      
      if (e.getSource() == mBoolSearch &&
         e.getId() == 0)
      {
          boolqueryinfo info = (boolqueryinfo)e.getData();
          saveQueryUpdate(info.getName(), info);
      }
      else if (e.getSource() instanceof boolsavequery && e.getId() == 0)
      {
			saveAndClearSelectedBoolFile();
			m_BoolQueryPanel.gainFocus();
			
			enableToolMenus(false);
			if (m_ReviewFileTableModel.isPagingEnabled())
			    pagingPanel.setVisible(false);
		}
   }
   
   /**
    * Wraps around: with 5 tabs, index 4 goes to 0, and in gotoPrevTab index 0 goes to 4.
    */
   private void gotoNextTab()
   {
        int index = m_BoolTabbedPane.getSelectedIndex();
        if (index == m_BoolTabbedPane.getTabCount()-1)
            m_BoolTabbedPane.setSelectedIndex(0);
        else
            m_BoolTabbedPane.setSelectedIndex(index+1);
   }
   
   private void gotoPrevTab()
   {
       int index = m_BoolTabbedPane.getSelectedIndex();
       if (index == 0)
           m_BoolTabbedPane.setSelectedIndex(m_BoolTabbedPane.getTabCount()-1);
       else
           m_BoolTabbedPane.setSelectedIndex(index-1);
   }
   
    public void windowActivated(WindowEvent e) {}

    /**
     * Closes the matching review when its dialog closes. closeReview removes both the set entry
     * and this listener, so a closing event followed by a closed event does not close a review
     * twice.
     */
    public void windowClosed(WindowEvent e)
    {
        Object source = e.getSource();
        if (source instanceof Window)
        {
            ReviewDisplay display = findDisplayByWindow((Window)source);
            if (display != null)
                closeReview(display);
        }
    }

    /**
     * The search dialog's close box asks the search to quit, and the manager popup's close box
     * tears down the panel. Any other dialog is looked up as a review.
     */
    public void windowClosing(WindowEvent e)
    {
        Object source = e.getSource();
        if (source == mBoolSearchDialog)
            mBoolSearch.quitSearch();
        else if (source == m_BoolManagerDialog)
            closePopupBoolManager();
        else if (source instanceof Window)
        {
            ReviewDisplay display = findDisplayByWindow((Window)source);
            if (display != null)
                closeReview(display);
        }
    }

    public void windowDeactivated(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {}

    /**
     * Puts focus in the search panel when its dialog opens. Limited users also get their saved
     * search retrieved.
     */
    public void windowOpened(WindowEvent e)
    {
        if (e.getSource() == mBoolSearchDialog)
        { 
        	mBoolSearch.requestFocus();
              if (isLimitedUser())
                 mBoolSearch.retrieveSaveSearch();
         }
    }

    /**
     * The branches are checked in order. A review panel's event closes that review, known buttons
     * run their command and the two shortcut commands switch tabs. Anything else, including the
     * QUIT_ACTION this panel fires to itself, closes the popup.
     */
    public void actionPerformed(ActionEvent e)
    { 
        Object source = e.getSource();
        if (source instanceof boolreview)
        {
            boolreview b = (boolreview)e.getSource();
            ReviewDisplay display = findDisplayByFile(b.getBoolFile());
            if (display != null)
                closeReview(display);
        }
        else if (source == m_ReviewFileLimitComboBox) 
        { 
        	updateReviewFiles(); 
        } 
        
        else if(source == m_BoolSearchButton)
        { 
           populateSelectedReviewFile("Search"); 
        }
        else if(source == m_ShowRecordsButton)
        {  
           showBoolReview(getCurrentBoolfile());
        } 
        else if(source == m_ShowInfoButton)
           showBoolSearch(getCurrentBoolfile());
        else if(source == m_SorterButton)
           showSorterPanel(null);
        else if(source == m_btnLister)
           showListerFormatPanel(getCurrentBoolfile(),null); 
        else if(source == m_btnExport)
           showListExportPanel(getCurrentBoolfile());
        else if(source == m_ImportRecordsButton) 
           populateSelectedReviewFile("Import"); 
        else if (e.getActionCommand().equals(CTRL_T))
            gotoNextTab();
        else if (e.getActionCommand().equals(CTRL_SHIFT_T))
            gotoPrevTab();
        else
            closePopupBoolManager();
    }
    
   /**
    * A change on the current file refreshes the controls. Moving to any tab other than Review
    * Files saves and clears the selected file, focuses that tab's panel, disables the tool menus
    * and hides the paging bar. Moving back reverses each step.
    */
   public void stateChanged(ChangeEvent e)
   {
      Object source = e.getSource();
      if(source == m_CurrentBoolfile) 
         updateOptions(m_CurrentBoolfile); 
      else if(source == m_BoolTabbedPane)
      {         
         String tabId = m_BoolTabbedPane.getSelectedId();
         if (tabId.equals(SAVED_SEARCHES_TAB)) {
        	 saveAndClearSelectedBoolFile();
        	 m_BoolQueryPanel.gainFocus();
        	 
        	 enableToolMenus(false);
        	 if (m_ReviewFileTableModel.isPagingEnabled())
        	     pagingPanel.setVisible(false);
         }
         else if (tabId.equals(SAVED_SORTS_TAB)) {	
        	 saveAndClearSelectedBoolFile();
        	 m_BoolSortPanel.gainFocus();
        	 
        	 enableToolMenus(false);
        	 if (m_ReviewFileTableModel.isPagingEnabled())
        	     pagingPanel.setVisible(false);
		 } 
         else if (tabId.equals(SAVED_LISTS_TAB)) {
        	 saveAndClearSelectedBoolFile();
        	 m_BoolListPanel.gainFocus();        
        	 
        	 enableToolMenus(false);
        	 if (m_ReviewFileTableModel.isPagingEnabled())
        	     pagingPanel.setVisible(false);
		} 
         else if (tabId.equals(SAVED_EXPORTS_TAB)) {
        	 saveAndClearSelectedBoolFile();
        	 m_BoolListExpPanel.gainFocus();        
        	 
        	 enableToolMenus(false);
        	 if (m_ReviewFileTableModel.isPagingEnabled())
        	     pagingPanel.setVisible(false);
		}
         else {
               restoreSelectedBoolFile();
               m_ReviewFileTable.requestFocus();
               updateOptions(m_CurrentBoolfile);
               if (m_ReviewFileTableModel.isPagingEnabled())
                   pagingPanel.setVisible(true);
         }
      }
   }

 
  /**
   * m_SavedBoolfile is kept after restoring, so a later switch finds it again if no new file was
   * selected.
   */
  private void restoreSelectedBoolFile()
   {
	  if( m_SavedBoolfile != null)
	  {
		  setSelectedBoolfile(m_SavedBoolfile);
	  }
   }
   
   /**
    * Saves only when a file is selected. Switching between two non-review tabs therefore keeps the
    * originally saved file instead of saving null.
    */
   private void saveAndClearSelectedBoolFile(){   
	  if (m_CurrentBoolfile != null)
	  {
		  m_SavedBoolfile = m_CurrentBoolfile;
		  setSelectedBoolfile(null);
	  }
   }
   
  /**
   * Returns "" for the first tab and when no tab is selected (index -1); otherwise it returns the
   * selected tab's title.
   */
  private String getSelectedTabTitle()
  {
       int index = m_BoolTabbedPane.getSelectedIndex();
       String sTitle = "";
       if (index > 0)
           sTitle = m_BoolTabbedPane.getTitleAt(index);
       return sTitle;
   }

    /**
     * EventListenerList stores class and listener in pairs. Stepping back two at a time from the
     * last pair notifies the most recently added ActionListener first.
     */
    protected void fireActionEvent(String sAction)
    {
        ActionEvent newAction = new ActionEvent(this, ActionEvent.ACTION_FIRST, sAction);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if ( listeners[i] == ActionListener.class ) {
                 ( (ActionListener)listeners[i+1] ).actionPerformed( newAction );
            }
        }
    }
    
    public void addActionListener( ActionListener l ) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener( ActionListener l ) {
        listenerList.remove(ActionListener.class, l);
    }
    
    /**
     * Forwards focus to the table, whose own requestFocus selects the first row when none is
     * selected.
     */
    public void requestFocus()
    {
        super.requestFocus();
        m_ReviewFileTable.requestFocus();
    }

	/**
	 * Enter released on the search, sort, list or import button runs the same command as a click.
	 * Other buttons have no key listener.
	 */
	public void keyReleased(KeyEvent e) {	  
		   if(e.getKeyCode() == KeyEvent.VK_ENTER )    // just let the Enter key not the tab key
		   {
		      if(e.getSource() == m_BoolSearchButton)
		      { 
		         populateSelectedReviewFile("Search"); 
			   } else if(e.getSource() == m_SorterButton)
		         showSorterPanel(null);
		      else if(e.getSource() == m_btnLister) 
		         showListerFormatPanel(getCurrentBoolfile(),null);
		      else if(e.getSource() == m_ImportRecordsButton) 
			     populateSelectedReviewFile("Import");
		   }
	 }
	public void keyTyped(KeyEvent e) {}
	public void keyPressed(KeyEvent e) {}
	
    /**
     * The order matters. Reviews close and the selection clears, which detaches the change
     * listener, while the fields still exist. The toolbar actions go next, while m_ActionMgr is
     * still set. Listeners and children are stripped and the fields nulled last, so the instance
     * cannot be used afterwards. Nulling the static model makes the next access build a new one.
     */
    public boolean exit()
    {
    	closeAllReviewDisplays();
        setSelectedBoolfile(null);
    	
    	removeActionListener(this);
        removeToolbarActions();
        m_ReviewFileTableModel.cleanUp();    	
    	
    	m_BoolTabbedPane.removeChangeListener(this);
        computil.doRemoveAllListeners(m_BoolTabbedPane);
        computil.doRemoveAllComponents(m_BoolTabbedPane);

        m_ReviewFileLimitComboBox.removeActionListener(this);
        
    	computil.doRemoveAllListeners(m_ButtonTablePanel);
        computil.doRemoveAllComponents(m_ButtonTablePanel);

		m_BoolQueryPanel.exit();
        m_BoolSortPanel.exit();
        m_BoolListPanel.exit();
        m_BoolListExpPanel.exit();
    	
        m_TableManagerForReviewFile.removeiiieventlistener(this);
    
        m_ShowRecordsButton.removeActionListener(this);
        m_ShowInfoButton.removeActionListener(this);
        m_BoolSearchButton.removeActionListener(this);
	    m_BoolSearchButton.removeKeyListener(this);
	    m_SorterButton.removeActionListener(this);
	    m_SorterButton.removeKeyListener(this);
    	m_btnLister.removeActionListener(this);
	    m_btnLister.removeKeyListener(this);
        m_btnExport.removeActionListener(this);
        m_ImportRecordsButton.removeActionListener(this);	    
	    m_ImportRecordsButton.removeKeyListener(this); 

        m_BoolTabbedPane = null;
    	m_ScrollPaneForReviewFileTab = null;
        m_ReviewFileTable = null;
        m_ReviewFileTableModel= null;
        m_ReviewFileLimitComboBox = null;
    	m_ButtonTablePanel = null;
        m_BoolQueryPanel = null;
        m_BoolSortPanel = null;
        m_BoolListPanel = null;
        m_BoolListExpPanel = null;
    	m_TableManagerForReviewFile = null;
    	m_ShowRecordsButton = null;
    	m_ShowInfoButton = null;
    	m_SorterButton = null;
        m_ImportRecordsButton = null;	    
        m_BoolSearchButton = null;
    	computil.doRemoveAllListeners(this);
        computil.doRemoveAllComponents(this);
        statusbar.getStatusBar(this).setMessageTray("");
        return super.exit();
    }
    /**
     * Cascades the flag to every child control, honouring read-only mode. It always ends by
     * disabling the tool menus, even when b is true, so callers such as setAuthorization must call
     * updateOptions afterwards.
     */
    public void setEnabled(boolean b)
    {
       super.setEnabled(b);

       m_ReviewFileLimitComboBox.setEnabled(b);
       m_ButtonTablePanel.setEnabled(b);
       m_BoolQueryPanel.setEnabled(b);
       m_BoolSortPanel.setEnabled(b);
       m_BoolListPanel.setEnabled(b);
       m_BoolListExpPanel.setEnabled(b);
       m_ShowRecordsButton.setEnabled(b);
       m_BoolSearchButton.setEnabled(!read_only&& b);
       m_ShowInfoButton.setEnabled(b);
       m_SorterButton.setEnabled(!read_only&& b);
       m_btnLister.setEnabled(b);
       m_btnExport.setEnabled(b);
       m_ImportRecordsButton.setEnabled(!read_only && b);
       m_ReviewFileTable.setEnabled(b);
       m_BoolTabbedPane.setEnabled(b);
       enableToolMenus(false); 
    }

    /**
     * Groups an open review's dialog, review panel and file. It does not override equals or
     * hashCode, so m_reviewSet compares entries by identity.
     */
    protected static class ReviewDisplay {
        private iiidialog im_dialog;
        private boolreview im_review;
        private boolfile im_file;

        private ReviewDisplay(iiidialog dialog, boolreview review, boolfile file) {
            im_dialog = dialog;
            im_review = review;
            im_file = file;
        }

        private iiidialog getWindow() {
            return im_dialog;
        }

        private boolreview getReview() {
            return im_review;
        }

        private boolfile getFile() {
            return im_file;
        }
    }

    /**
     * Linear search by boolfile.equals; returns null when the file is not open.
     */
    private ReviewDisplay findDisplayByFile(boolfile file)
    {
        Iterator<ReviewDisplay> i = m_reviewSet.iterator();
        while (i.hasNext())
        {
            ReviewDisplay display = i.next();
            if (display.getFile().equals(file))
                return display;
        }
        return null;
    }

    private ReviewDisplay findDisplayByWindow(Window win)
    {
        Iterator<ReviewDisplay> i = m_reviewSet.iterator();
        while (i.hasNext())
        {
            ReviewDisplay display = i.next();
            if (display.getWindow().equals(win))
                return display;
        }
        return null;
    }

    /**
     * The listener is removed from the review before exit(), so any action the review fires while
     * exiting cannot re-enter closeReview. The set entry and window listener go before dispose for
     * the same reason.
     */
    private void closeReview(ReviewDisplay display)
    {
        iiidialog dlg = display.getWindow();
        if (dlg == null)
            return;
        boolreview review = display.getReview();
        if (review != null)
        {
            review.removeActionListener(this);
            System.out.println(review.toString() + " exiting ...");
            review.exit();
        }
        m_reviewSet.remove(display);
        dlg.removeWindowListener(this);
        dlg.setVisible(false);
        dlg.dispose();
    }

    private void closeAllReviewDisplays()
    {
        // closeReview removes the display from the set, so restart the iteration each time
        for (Iterator<ReviewDisplay> i = m_reviewSet.iterator(); i.hasNext(); i = m_reviewSet.iterator())
            closeReview(i.next());
    }

    /**
     * ErrorHandler callback. It shows the message untranslated in a Warning dialog over this
     * panel.
     */
    public void publish(String errorMsg)
    {
        milmsgbox msgbox = new milmsgbox("Warning");
        msgbox.addMessage(errorMsg);
        msgbox.showDialog(this);
    }
    
    /**
     * Supplies boolfile.changeStatus with the status command, this panel as error handler and a
     * progress-dialog factory.
     */
    private class ChangeStatusImpl implements boolfile.ChangeStatus {
        private String im_sStatus;
        
        private ChangeStatusImpl(String status) {
            im_sStatus = status;
        }
        
        public String getStatus() {
            return im_sStatus;
        }         
        
        public ErrorHandler getErrorHandler() {
            return boolmanagerPanel.this;
        }
            
        /**
         * When a message is given, the user is first asked whether to wait; any answer but 0
         * returns null. The progress dialog is parented on the enclosing Frame or Dialog, and null
         * is returned when the ancestor is neither.
         */
        public ProgressDialog getProgressDialog(String title, String message) {
            if (message != null) {
                 milmsgbox dlg = new milmsgbox(title, milmsgbox.YESORNO_DIALOG);
                 dlg.addMessage(message);
                 dlg.addMessage(milstring.getInstance().getString("Would you like to wait while the search completes?"));
                 Integer response = (Integer)dlg.showDialog(boolmanagerPanel.this);
                 if (response.intValue() != 0)
                    return null;
            }
            Window win = SwingUtilities.getWindowAncestor(boolmanagerPanel.this);
            if (win instanceof Frame)
                return new ProgressDialog((Frame)win, title);
            else if (win instanceof Dialog)
                return new ProgressDialog((Dialog)win, title);
            return null;
        }
    }
    
	/**
	 * For limited users, the selection is forced to index 4 and the box reports itself disabled.
	 */
	public class LimitedJComboBox extends SierraJComboBox
	{
      private boolean im_bFirstTime = true;
      public LimitedJComboBox(String[] sModel)
      {
         super(sModel);
      }
      
      /**
       * For a limited user, the first setSelectedIndex(0) sets 0, clears im_bFirstTime and then
       * forces 4. Both updateReviewFiles calls therefore run with index 4.
       */
      public void setAuthorization()
      {
         if (isLimitedUser())
         {
             setSelectedIndex(0);
             updateReviewFiles();
             setSelectedIndex(4); 
             updateReviewFiles();
         }
      }

	  public void setSelectedIndex(int nIndex)
	  {
         if (isLimitedUser())
         {
            if (im_bFirstTime)
            {
               super.setSelectedIndex(nIndex);
               im_bFirstTime = false;
            }
            super.setSelectedIndex(4);
         }
         else
            super.setSelectedIndex(nIndex);
	  }

      /**
       * Always false for limited users, whatever the component's own enabled state.
       */
      public boolean isEnabled()
      {
         return !isLimitedUser() && super.isEnabled();
      }
	}// End class LimitedJComboBox

	/**
	 * Wraps a sorter, lister or export panel in a JOptionPane with action, apply-saved, save and
	 * close buttons. Each button's action command selects a branch in actionPerformed. Buttons are
	 * created only for these three panel types.
	 */
	public class ListOptionPresenter extends JPanel implements ActionListener, WindowListener
   {
      private JButton actionBtn;
      private JButton applyBtn;
      private JButton saveBtn;
      private JButton closeBtn;
      private JScrollPane detailsPane; 
      private iiipanel panel;
      private JDialog dialog;
      
      public ListOptionPresenter(iiipanel editpanel)
      {
         super(new BorderLayout());
         panel = editpanel;

        if (computil.getDefaultComponentOrientation().isLeftToRight() )
        {
          setComponentOrientation(computil.getDefaultComponentOrientation());
        }
        else
        {
          setComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
        }

        if(panel instanceof sorterpanel)
        {
          panel.setPreferredSize(new Dimension(400, 400));
          actionBtn = computil.getJButton("&Sort", "sort");
          actionBtn.addActionListener(this);
          applyBtn = computil.getJButton("A&pply Saved Sort", "apply_sort");
          applyBtn.addActionListener(this);
          saveBtn = computil.getJButton("Save &This Sort", "save_sort");
          saveBtn.addActionListener(this);
        }
        else if(panel instanceof ListerPanel)
        {
          panel.setPreferredSize(new Dimension(400, 500));
          actionBtn = computil.getJButton("&Print List", "print_list");
          actionBtn.addActionListener(this);
          applyBtn = computil.getJButton("Appl&y Saved List", "apply_list");
          applyBtn.addActionListener(this);
          saveBtn = computil.getJButton("Save &This List", "save_list");
          saveBtn.addActionListener(this);
        }
        else if(panel instanceof ListExportPanel)
        {
          panel.setPreferredSize(new Dimension(400, 400));
          if (AppContext.isWebSkin())
          {
              actionBtn = computil.getJButton("&Export", "ok_export");
          }
          else
          {
              actionBtn = computil.getJButton("&OK", "ok_export");
          }
          actionBtn.addActionListener(this);
          applyBtn = computil.getJButton("A&pply Saved Export", "apply_export");
          applyBtn.addActionListener(this);
          saveBtn = computil.getJButton("Save &This Export", "save_export");
          saveBtn.addActionListener(this);
        }

        closeBtn = computil.getJButton("&Close", "close");
        closeBtn.addActionListener(this);

        detailsPane = new JScrollPane(panel); 

        add(detailsPane, BorderLayout.CENTER);
      }

      /**
       * Copies the chosen saved sort into the sorter panel and makes it editable; with no choice,
       * the panel is left unchanged. The retrieve dialog is disposed either way.
       */
      private void retrieveSortCloseDialog()
      {
         if(m_RetrieveSortPanel.getSelectedSortInfo() != null)
         {
            boolsortinfo selectedSortInfo = boolsortinfo.newInstance(m_RetrieveSortPanel.getSelectedSortInfo());
            boolsort sort= boolsort.newInstance(selectedSortInfo.getSort());
            FieldSpecList list= FieldSpecList.newInstance(sort.getFieldSpec());
            sorterpanel sp = (sorterpanel)panel;
            sp.updateSort(list);
            sp.setEditable(true);
         }
         closeRetrieveSortDialog();
      }
      
      private void closeRetrieveSortDialog()
      {
         m_RetrieveSortDialog.dispose();
         m_RetrieveSortDialog = null;
         m_RetrieveSortPanel.exit();
         m_RetrieveSortPanel = null;
      }

      /**
       * Same pattern for saved lists: the chosen list refills the lister panel and enables its
       * buttons before the retrieve dialog is disposed.
       */
      private void retrieveListCloseDialog()
      {
         if(m_RetrieveListPanel.getSelectedListInfo() != null)
         {
            boollistinfo selectedListInfo = boollistinfo.newInstance(m_RetrieveListPanel.getSelectedListInfo());
            boollist list= boollist.newInstance(selectedListInfo.getList());
            ListerPanel lp = (ListerPanel)panel;
            lp.updateValues(list, false);
            lp.setButtonsEnabled(true);
         }
         closeRetrieveListDialog();
      }

      private void closeRetrieveListDialog()
      {
         m_RetrieveListDialog.dispose();
         m_RetrieveListDialog = null;
         m_RetrieveListPanel.exit();
         m_RetrieveListPanel = null;
      }

      /**
       * Same pattern for saved exports, refilling the export panel.
       */
      private void retrieveListExpCloseDialog()
      {
         if(m_RetrieveListExpPanel.getSelectedListInfo() != null)
         {
            boollistexpinfo selectedListInfo = boollistexpinfo.newInstance(m_RetrieveListExpPanel.getSelectedListInfo());
            boollistexp list= boollistexp.newInstance(selectedListInfo.getListExp());
            ListExportPanel lp = (ListExportPanel)panel;
            lp.updateValues(list);
            lp.setButtonsEnabled(true);
         }
         closeRetrieveListExpDialog();
      }

      private void closeRetrieveListExpDialog()
      {
         m_RetrieveListExpDialog.dispose();
         m_RetrieveListExpDialog = null;
         m_RetrieveListExpPanel.exit();
         m_RetrieveListExpPanel = null;
      }      
        
      /**
       * JOptionPane.createDialog returns a modal dialog, so setVisible blocks until a branch hides
       * it or the user closes it, and the dialog is then disposed. The hierarchy listener makes
       * that dialog resizable once the pane is inside it. Saving needs full authorization and no
       * read-only mode.
       */
      public void show(Component owner, String label)
      {
        JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[] { actionBtn, applyBtn, saveBtn, closeBtn }, actionBtn);
         if (computil.getDefaultComponentOrientation().isLeftToRight() )
         {
            pane.setComponentOrientation(computil.getDefaultComponentOrientation());
         }
         else
         {
            pane.setComponentOrientation( ComponentOrientation.RIGHT_TO_LEFT );
         }
      
        // make the option dialog resizable once it exists
        pane.addHierarchyListener(new HierarchyListener()
        {
            public void hierarchyChanged(HierarchyEvent e)
            {
                Window window = SwingUtilities.getWindowAncestor(pane);
                if ( window instanceof Dialog )
                {
                    Dialog dialog = (Dialog)window;
                    if ( !dialog.isResizable() )
                    {
                       dialog.setResizable(true);
                    }
                }
            }
        });

        saveBtn.setEnabled(hasFullAuthorization() && !read_only);
        dialog = pane.createDialog(owner, label);
        dialog.addWindowListener(this);
        dialog.setAlwaysOnTop(false);
        dialog.setVisible(true);
        dialog.dispose();
      }

      public void windowActivated(WindowEvent e) {}

      /**
       * Fired when dispose closes the dialog. A lister that wants to keep its lock returns early.
       * Otherwise the current file is unlocked if it is still busy.
       */
      public void windowClosed(WindowEvent e)
      {
       if (panel instanceof ListerPanel)
        {
            ListerPanel listerPanel = (ListerPanel)panel;
            if (!listerPanel.shouldUnbusyOnClose())
                return;
        }
        if(m_CurrentBoolfile.getBusyStatus())
        {
           m_CurrentBoolfile.unbusy(this);
        }
      }
      public void windowClosing(WindowEvent e) {}
      public void windowDeactivated(WindowEvent e) {}
      public void windowDeiconified(WindowEvent e) {}
      public void windowIconified(WindowEvent e) {}
      public void windowOpened(WindowEvent e) {}

      public void actionPerformed(ActionEvent e)
      {

         // Stores the sort spec and SORTING status on the server and refreshes the row. The sort
         // runs on a new thread so this handler returns at once, and hiding the dialog ends the
         // modal show().
         if(e.getActionCommand().equals("sort"))
         {
            sorterpanel p = (sorterpanel)panel;
            if (!p.getModel().isValid())
            {
                boolmanagerPanel.this.reportError("You must choose at least one field to sort.");
                return;
            }

            boolfile sortFile = m_CurrentBoolfile;
            String sSortFields = p.getModel().getMilprotoString();

            getBoolManager().setSorterInfo(sortFile.getIndex(), sSortFields);
            getBoolManager().updateInformation(sortFile.getIndex(), sortFile.getName(), user.getCurrentUser().getInitials(),
                                               ReviewFile.Status.SORTING);
            int nRow = m_ReviewFileTable.getSelectedRow();
            m_ReviewFileTableModel.updateInfo(nRow);
                        
            Thread t =  new Thread(new SortThread(p.getModel(), sortFile, nRow, p));
            t.start();
            updateNow();
            dialog.setVisible(false);
         }
         // Saving validates like sorting but leaves the dialog open.
         if(e.getActionCommand().equals("save_sort"))
         {  
            sorterpanel p = (sorterpanel)panel;
            if (!p.getModel().isValid())
            {
                boolmanagerPanel.this.reportError("You must choose at least one field to sort.");
                return;
            }
            p.save();
         }
         if(e.getActionCommand().equals("apply_sort"))
         {
            // Opens a modal 600x600 dialog of saved sorts. Its close command applies the choice
            // and disposes it. The list and export branches below repeat this pattern.
            m_RetrieveSortPanel = new boolretrievesortpanel(new iboolclosecommand()
              {                                                           
                 public void closeAction()
                 {
                   retrieveSortCloseDialog();   
                 }
              } );

           m_RetrieveSortPanel.startPanel();            

           m_RetrieveSortDialog = new iiidialog(m_RetrieveSortPanel, getTopLevelFrame(), 
                                                m_Milstring.getString("Retrieve Sort"), true);
           m_RetrieveSortDialog.setSize(600, 600); 
           m_RetrieveSortDialog.show(); 
         }
         // Listing and exporting validate first; an invalid setting keeps the dialog open.
         // Processing uses m_CurrentBoolfile and then hides the dialog.
         if(e.getActionCommand().equals("print_list"))
         {
            ListerPanel p = (ListerPanel)panel;
            if(!p.validateSettings(boolmanagerPanel.this))
               return;
            p.process(m_CurrentBoolfile, boolmanagerPanel.this);
            dialog.setVisible(false);
         }
         if(e.getActionCommand().equals("apply_list"))
         {
            m_RetrieveListPanel = new boolretrievelistpanel(new iboolclosecommand()
              {                                                           
                 public void closeAction()
                 {
                   retrieveListCloseDialog();   
                 }
              } );

           m_RetrieveListPanel.startPanel();            

           m_RetrieveListDialog = new iiidialog(m_RetrieveListPanel, getTopLevelFrame(), 
                                                milstring.getInstance().getString("Retrieve List"), true);
           m_RetrieveListDialog.setSize(600, 600); 
           m_RetrieveListDialog.show(); 
         }
         if(e.getActionCommand().equals("save_list"))
         {
            ListerPanel p = (ListerPanel)panel;
            if(!p.validateSettings(boolmanagerPanel.this))
               return;
            p.save();
         }
         if(e.getActionCommand().equals("ok_export"))
         {
            ListExportPanel lp = (ListExportPanel)panel;
            if(!lp.validateSettings(boolmanagerPanel.this))
               return;
            lp.process(m_CurrentBoolfile, boolmanagerPanel.this);
            dialog.setVisible(false);
         }
         if(e.getActionCommand().equals("apply_export"))
         {
            m_RetrieveListExpPanel = new boolretrievelistexppanel(new iboolclosecommand()
              {                                                           
                 public void closeAction()
                 {
                   retrieveListExpCloseDialog();   
                 }
              } );

           m_RetrieveListExpPanel.startPanel();            

           m_RetrieveListExpDialog = new iiidialog(m_RetrieveListExpPanel, getTopLevelFrame(), 
                                                m_Milstring.getString("Retrieve Export"), true);
           m_RetrieveListExpDialog.setSize(600, 600); 
           m_RetrieveListExpDialog.show(); 
         }
         if(e.getActionCommand().equals("save_export"))
         {
            ListExportPanel lp = (ListExportPanel)panel;
            // Saving an export checks only the settings that are not about the output file.
            if(!lp.validateNonFileSettings(boolmanagerPanel.this))
               return;
            lp.save();
         }
         // Close hides the dialog and unlocks the file. A return of 1 from unbusy skips the repack
         // below.
         if(e.getActionCommand().equals("close"))
         {
            dialog.setVisible(false);
            if(m_CurrentBoolfile.unbusy(this) == 1)
                return;
         }

         // Every branch that keeps the dialog open resizes its window to the new preferred size,
         // for example after a saved sort changes the panel's contents.
         Window win = SwingUtilities.getWindowAncestor(this);
         if(win != null)
         {
           win.pack();
           win.setSize( win.getPreferredSize() );
         }

      }
   }

    /**
     * SwingWorker runs doInBackground off the event thread and done() on it, both through
     * execute() and when submitted to the executor. done() marks the file COMPLETE and refreshes
     * the row it derives from the index, so file 3 refreshes row 2.
     */
    class RemoveDuplicatesTask
          extends SwingWorker<Void, Void>
   {
      int m_nIndex;

      RemoveDuplicatesTask(int nIndex)
      {
         m_nIndex = nIndex;
      }

      public Void doInBackground()
      {
         getBoolManager().removeDuplicates(m_nIndex);
         return null;
      } 
      
        public void done()
        {
            getBoolManager().updateInformation(m_nIndex,
                    null,
                    user.getCurrentUser().getInitials(),
                    ReviewFile.Status.COMPLETE);
            getboolfiletablemodel().updateInfo(m_nIndex - 1);
      }
   }
   
	/**
	 * Runs one sort off the event thread. If milstdprotocol.sortFile succeeds, reapChild polls
	 * until the sort reports done. Any Throwable is logged and rethrown through
	 * Throwables.propagate, which ends this thread.
	 */
	private static class SortThread implements Runnable, ErrorHandler
    {
		private final Logger logger = Logger.getLogger(getClass());
        FieldSpecList im_info;  
        String im_sFilename;
        ErrorHandler im_handler;
        int im_nRow;
        boolfile sortFile;
        
        SortThread(FieldSpecList info, boolfile sortFile, int nRow, ErrorHandler handler)
        {
        	im_info = info;
        	// The file name is captured at construction, so later polls use the name the file had
        	// when the sort started.
        	im_sFilename = sortFile.getFileName();
        	im_handler = handler;
            im_nRow = nRow;
            this.sortFile = sortFile;
        }
        
        public void run()
        {
        	try {
	            boolean ok = sortFile();
	            if (ok) {
	                reapChild();
	            }
        	} catch (Throwable t) {
				ExceptionUtils.handleThrowable(t);
				logger.error("cannot sort "+im_sFilename, t);
				throw Throwables.propagate(t);
			}
        }
        
       
        /**
         * Errors reported during the sort go to the panel's handler, and the file's status is then
         * reset to COMPLETE so it does not stay in SORTING.
         */
        public void publish(String errorMsg)
        {
            im_handler.publish(errorMsg);
            fakeCompleteStatus();
        }
        
        private void fakeCompleteStatus() {  // reset the status to complete after an error
            getBoolManager().updateInformation(sortFile.getIndex(),
            		sortFile.getName(),
            		user.getCurrentUser().getInitials(),
            		ReviewFile.Status.COMPLETE);
            getboolfiletablemodel().updateInfo(im_nRow);
        }

        /**
         * Refreshes the file's row whether or not the sort started.
         */
        private boolean sortFile()
        {
            boolean ok = milstdprotocol.sortFile(im_info, im_sFilename, im_handler);
            getboolfiletablemodel().updateInfo(im_nRow);
            return ok;
        }
        
        /**
         * Polls the sorting status every 5 seconds and returns only when the status equals "done";
         * interruption does not shorten the sleep.
         */
        private void reapChild()
        {
            String status = null;
            int sleepTime = 5;

            // poll until the sort is done
            while (true)
            {
                status = milstdprotocol.getSortingStatus(im_sFilename);
                if ("done".equals(status))
                    return;
                Uninterruptibles.sleepUninterruptibly(5, TimeUnit.SECONDS);
                sleepTime = Math.max(sleepTime+1, 60);
            }
        }

   }

   /**
    * Only review files with a definition are searched. The row is derived as id - 1, and the
    * selection changes only when that relative row lies strictly between 0 and the row count. The
    * task is attached to the file so Stop can cancel it, and the lock is released as soon as the
    * task is started.
    */
   private void autoSearchFor(ReviewFile reviewFile) {
       if (reviewFile.definition().isPresent()) {                
           int row = reviewFile.id()-1;
           int tableRow = m_ReviewFileTableModel.getRelativeRow(row);
           if (tableRow > 0 && tableRow < m_ReviewFileTable.getRowCount())
               m_ReviewFileTable.setRowSelectionInterval(tableRow, tableRow);
           boolfile bfile = getCurrentBoolfile();
           if (bfile != null) {
               if (bfile.busy(this) == 0) {
                   boolsearchPanel searchPanel = new boolsearchPanel(this, bfile, m_DefaultRecType, "Search", null);
                   boolsearchPanel.BoolTask searchTask = searchPanel.new BoolTask(nameFor(reviewFile), reviewFile.definition().get(), bfile.getIndex());
                   bfile.setBooltask(searchTask);
                   if (AppContext.isWebSkin()) {
                       AppContext.getExecutor().submit(searchTask);
                   } else {
                       searchTask.execute();
                   }
                   bfile.unbusy(this);
               }
           }
       }
   }
   
   /**
    * Falls back to a zero-padded name when the file has none. Id 7 gives "<review-file-07>" and id
    * 123 gives "<review-file-123>".
    */
   private static String nameFor(ReviewFile reviewFile) {
       return reviewFile.name().or(String.format("<review-file-%02d>", reviewFile.id()));
   }

   /**
    * A button that also accepts dropped files. Each dropped file is parsed by CreateListsScripting
    * into review files, and each one is auto-searched.
    */
   private class AutoSearchButton extends JButton implements DropTargetListener {
       private final DropTarget dropTarget = new DropTarget(this, this);
       
       private AutoSearchButton() {
           super(new AutoSearchAction());
       }
       
       public void dragEnter(DropTargetDragEvent event) {
           // Drags are accepted only for events from this button's own drop target.
           if (event.getSource() != dropTarget) {
               event.rejectDrag();
           } else {
               event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
           }
       }
       
       public void dragExit(DropTargetEvent event) {}
       
       public void dragOver(DropTargetDragEvent event) {
           if (event.getSource() != dropTarget) {
               event.rejectDrag();
           }
       }
       
       public void drop(DropTargetDropEvent event) {
           if (event.getSource() != dropTarget) {
               event.rejectDrop();
           } else {
               boolean dropped = false;
               try {
                   event.acceptDrop(DnDConstants.ACTION_MOVE);
                 // javaFileListFlavor delivers a List of File, hence the raw cast.
                 List<File> draggedFiles = (List)event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                   for (File file : draggedFiles) {
                       for (ReviewFile reviewFile : CreateListsScripting.reviewFilesFrom(file)) {
                           autoSearchFor(reviewFile);
                       }
                   }
                   // Reached only when every file was processed without an exception, so
                   // dropComplete reports success only then.
                   dropped = true;
               } catch (Exception e) {
                   e.printStackTrace();
               }
               event.dropComplete(dropped);
           }
       }
       
       public void dropActionChanged(java.awt.dnd.DropTargetDragEvent event) {}
   }
   
   /**
    * On click, CreateListsScripting supplies the review files, using this panel as owner for any
    * dialog it shows, and each one is auto-searched.
    */
   private class AutoSearchAction extends AbstractAction {
       private final Component dialogOwner = boolmanagerPanel.this;
       
       private AutoSearchAction() {
           super("Auto-Search");
       }
       
       public void actionPerformed(ActionEvent e) {
           Iterable<ReviewFile> reviewFiles = CreateListsScripting.reviewFiles(dialogOwner);
           for (ReviewFile reviewFile : reviewFiles) {
               autoSearchFor(reviewFile);
           }
       }
   }
}
