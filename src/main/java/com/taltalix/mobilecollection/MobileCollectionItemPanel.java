/*
 * Swing panel that shows the items of one mobile collection in a table. It lets the user add items
 * by scanning, by browsing records or from a review file, view a single item, and remove selected
 * items. A MobileCollectionInfoIntf supplied through init or initData gives the collection ID and
 * status. Collection changes go through MobileCollectionProtocol keyed by that ID, and the
 * responses feed ItemTableModel, which parses pipe-delimited rows and keeps a hidden record number
 * per row. Selection changes set the enabled state of the buttons, which the popup menu copies
 * when it opens. pack must run before any data or selection arrives, because it creates the
 * buttons and scan panel those handlers use.
 */
package com.taltalix.mobilecollection;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.NumberRenderer;
import com.taltalix.ShowRecord;
import com.taltalix.authorizedaction;
import com.taltalix.combobox;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.computil;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiiflowlayout;
import com.taltalix.iiigbc;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.mccheckpanel;
import com.taltalix.milcircevent;
import com.taltalix.milcirclistener;
import com.taltalix.milmsgbox;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.security.authfunc;
import com.taltalix.statusbar;
import com.taltalix.tabpanel;
import com.taltalix.util.iiitok;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

/**
 * Panel to view/add/remove items for the mobile collection.
 * 
 */
public class MobileCollectionItemPanel extends iiipanel implements
      milcirclistener, recordlistener, ListSelectionListener,
      PopupMenuListener, popuplistener, TableModelListener {

   // ---------- Instance variables:

   private static final milstring m_String = milstring.getInstance();

   /**
    * Guards pack so the components and layout are built only once, however often pack is called.
    */
   private boolean m_bPacked = false;
   /**
    * Context menu on the table; its View Item and Remove entries copy the matching buttons'
    * enabled state each time it opens.
    */
   private iiipopupmenu m_PopupMenu;
   private iiimenuitem m_ViewItemMenuItem;
   private iiimenuitem m_RemoveMenuItem;
   private iiimenuitem m_CopyTableCell;
   private JButton m_RemoveButton, m_ViewItemButton;
   private JButton m_UseReviewFileButton;
   /**
    * Created lazily by getReviewFileComboBox and reused for every review-file selection;
    * resetReviewFileParams empties its vectors after each use.
    */
   private combobox m_ReviewFileCombobox = null;
   /**
    * Scan input for item record numbers; its events arrive in milcircAction.
    */
   private mccheckpanel m_ItemScanPanel;

   /**
    * Browse dialog kept between doBrowseStart and recordAction; set back to null after a record is
    * used, so the next browse builds a new one.
    */
   private ShowRecord m_ShowRecord;
   private BasicTable m_Table;
   private JScrollPane m_Scrollpane;

   /**
    * View Item Action
    */
   private ViewItemAction m_ViewItemActn = new ViewItemAction();

   /**
    * Remove selected items from the collection.
    * 
    */
   private RemoveItemAction m_RemoveItemActn = new RemoveItemAction();

   /**
    * The collection this panel belongs to.
    * 
    */
   private MobileCollectionInfoIntf m_CollectionInfo = null;

   // ---------- Constants
   static private final String[][] ADD_ITEM_ERROR_DEFINITIONS = createAddItemErrorDefinitions ();
   /**
    * Static initialization runs in declaration order, so m_String must stay declared before these
    * create calls, which look up their message texts through it.
    */
   static private final String[][] REMOVE_ITEM_ERROR_DEFINITIONS = createRemoveItemErrorDefinitions ();

   /**
    * Keys checked in both add and remove responses; processCommonItemsError applies them before
    * the operation-specific ones.
    */
   static private final String[][] COMMON_ITEM_ERROR_DEFINITIONS = createCommonItemErrorDefinitions();


   // ---------- Constructor:
   public MobileCollectionItemPanel ()
   {
      setName("MobileCollectionItemPanel");
      // The table builds its own ItemTableModel, which is why getItemTableModel can cast the
      // table's model.
      m_Table = new ItemTable ();
      // Selection changes reach valueChanged, which touches the buttons, so pack must have run
      // before any row is selected.
      getTable().getSelectionModel().addListSelectionListener(this);

      // Insert events from the model reach tableChanged, which selects and reveals the new rows.
      getItemTableModel().addTableModelListener(this);
   }

   public void pack()
   {
      // Idempotent: later calls return at once without rebuilding anything.
      if (m_bPacked)
         return;
      m_bPacked = true;
      // The components must exist before getUpperPanel places them.
      initializeComponents();
      m_Scrollpane = new JScrollPane(m_Table);
      m_Scrollpane.setBackground(getBackground());
      setLayout(new BorderLayout ());
      add(m_Scrollpane, BorderLayout.CENTER);
      add(getUpperPanel(), BorderLayout.NORTH);
   }


   /* Supporting methods: */

   public boolean init(MobileCollectionInfoIntf collectionInfo)
   {
      // The info is stored even when it has no collection ID, so later calls read the new info
      // rather than the old one.
      setCollectionInfo(collectionInfo);
      if (getCollectionID() == null) {
         // Without an ID there is nothing to load, so the table is emptied and the buttons are
         // left as they are; both paths return true.
         clear ();
         return true;
      }
      statusbar.getStatusBar(this).setStateTray(null);
      refresh();
      return true;
   }

   void initData(MobileCollectionInfoIntf collectionInfo)
   {
      setCollectionInfo(collectionInfo);
      // Loads the rows directly on the calling thread, without the task that refresh uses and
      // without changing button state. getItemsFromServer returns null when there is no ID or no
      // response.
      getItemTableModel().setData(getItemsFromServer());
   }



   // Specified by ListSelectionListener
   public void valueChanged(ListSelectionEvent e)
   {
      // Intermediate events during a drag are ignored, so the buttons and status bar update once,
      // when the selection settles.
      if (e.getValueIsAdjusting())
         return ;
      ListSelectionModel lsm = (ListSelectionModel) e.getSource();

      // View Item needs exactly one row with a record number. Remove allows several rows but is
      // also blocked by the collection's status.
      boolean enableItemButtons = isItemActionAllowed(lsm);
      m_ViewItemButton.setEnabled(enableItemButtons);

      m_RemoveButton.setEnabled(isRemoveAllowed(lsm));
      updateStatusBar(true);
   }

   /**
    * True only when exactly one row is selected and its hidden record number is non-empty. For
    * example, rows 2 and 4 selected give min 2 and max 4, so the result is false.
    */
   private boolean isItemActionAllowed(ListSelectionModel lsm)
   {
      if (lsm.isSelectionEmpty())
         return false;
      if (lsm.getMinSelectionIndex() != lsm.getMaxSelectionIndex())
         return false;

      String id = getItemTableModel().getRowID(lsm.getMinSelectionIndex());
      return (id != null && !id.equals(""));
   }

   /**
    * Walks min to max and tests isSelectedIndex because the selection may have gaps. Any selected
    * row with a null or empty record number blocks removal, as does a completed or unknown
    * collection status.
    */
   private boolean isRemoveAllowed(ListSelectionModel lsm)
   {
      if (lsm.isSelectionEmpty() || isCollectionCompleted() || isCollectionUnknown() )
         return false;

      for (int index = lsm.getMinSelectionIndex(); index <= lsm
            .getMaxSelectionIndex(); index++) {
         if (lsm.isSelectedIndex(index)) {
            String id = getItemTableModel()
                  .getRowID(index);
            if (id == null || id.equals(""))
               return false;
         }
      }

      return true;
   }

   /**
    * Reads the lowest selected row's hidden record number; with one row selected, as
    * isItemActionAllowed requires for View Item, that is the selected item.
    */
   private String getSelectedRecID()
   {
      ListSelectionModel lsm = getTable().getSelectionModel();
      return getItemTableModel().getRowID(lsm.getMinSelectionIndex());
   }

   /**
    * Get a list of selected rec IDs
    * 
    * @return List
    */
   private List getSelectedRecIDs()
   {
      ListSelectionModel lsm = getTable().getSelectionModel();
      List l = new LinkedList ();
      int min, max;
      // getMinSelectionIndex returns -1 for an empty selection, which leaves the list empty;
      // otherwise only rows actually selected within min to max are collected, in ascending order.
      if ((min = lsm.getMinSelectionIndex ()) != -1) {
         max = lsm.getMaxSelectionIndex ();
         for (int i = min; i <= max; i++) {
            if (lsm.isSelectedIndex (i)) {
               String sRecId = getItemTableModel().getRowID (i);
               l.add (sRecId);
            }
         }
      }
      return l;
   }

   // Specified by PopupMenuListener
   public void popupMenuCanceled(PopupMenuEvent e) {}

   public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

   public void popupMenuWillBecomeVisible(PopupMenuEvent e)
   {
      // The menu entries copy the button states that valueChanged and refresh already computed,
      // rather than evaluating the rules again.
      m_RemoveMenuItem.setEnabled(m_RemoveButton.isEnabled());
      m_ViewItemMenuItem.setEnabled(m_ViewItemButton.isEnabled());
      // In the web skin, the cell under the point where the menu was invoked is handed to the
      // clipboard copier for the Copy entry before the menu appears.
      if (AppContext.isWebSkin()) {
         Point p = m_PopupMenu.getPointInvokedAt();
         Object value = m_Table.getValueAt(m_Table.rowAtPoint(p),
               m_Table.columnAtPoint(p));
         AppContext.makeClipboardCopier(m_CopyTableCell, value);
      }
   }


   // *******************************************
   // Specified by the popuplistener Interface.
   // *******************************************

   public void popupAction(popupevent e)
   {
      // COPY_TABLE_CELL is the id given to m_CopyTableCell in initializePopupMenu. Both places
      // must use the same value.
      switch(e.getID())
         {
         case popupevent.COPY_TABLE_CELL:
            // The row and column come from where the menu was opened, not from the table
            // selection.
            Point p = m_PopupMenu.getPointInvokedAt();
            m_Table.copyValueAt(
               m_Table.rowAtPoint(p),
               m_Table.columnAtPoint(p)
             );
            break;
         }
   }


   private void refresh()
   {
      // Both selection-dependent buttons start disabled because the reload replaces the rows; the
      // next selection event enables them again as appropriate.
      m_ViewItemButton.setEnabled(false);
      m_RemoveButton.setEnabled(false);
      // Adding items, by scan or by review file, is allowed only while the collection is neither
      // completed nor unknown.
      boolean enabled =
         !isCollectionCompleted() &&
         !isCollectionUnknown();
      m_UseReviewFileButton.setEnabled(enabled);
      m_ItemScanPanel.enablePane(enabled);
      fillItemModel();
   }

   private boolean isCollectionCompleted()
   {
      // Both status checks dereference the collection info, so they must not run after close has
      // set it to null.
      return getCollectionInfo().getStatus() == MobileCollectionStatus.COMPLETED;
   }

   private boolean isCollectionUnknown()
   {
      return getCollectionInfo().getStatus() == MobileCollectionStatus.UNKNOWN;
   }

   private Vector getItemsFromServer()
   {
      // Returns null rather than an empty Vector when there is no collection or the protocol gave
      // no map; the table model receives that null as its data.
      if (getCollectionID() == null)
         return null;
      Map map = MobileCollectionProtocol.getItems(getCollectionID() );
      if (map == null)
         return null;
      // The rows are the Vector stored under the ITEMS key of the response map.
      return (Vector) map.get("ITEMS");
   }

   private ItemTableModel getItemTableModel()
   {
      return (ItemTableModel) getTable().getModel();
   }

   private void clear()
   {
      getItemTableModel().clear();
   }


   /*
    * milcirclistener for the output from the item scan panel
    */
   public void milcircAction(milcircevent e)
   {
      // Event 601 carries a search string used to open the browse dialog; event 100 carries a
      // Hashtable whose recnum entry is added directly. Other IDs are ignored.
      switch (e.getID ()) {
      case 601:
         doBrowseStart((String) e.getData());
         break;
      case 100:
         Hashtable hashtable = (Hashtable) e.getData();
         if (hashtable != null) {
            String sRecNum = (String) hashtable.get("recnum");
            // The substring drops the first and last characters, so "[1234567]" becomes "1234567";
            // the value needs at least two characters, or substring throws.
            if (sRecNum != null)
               //sRecNum is surrounded by "[]"
               processAddItem(sRecNum.substring(1, sRecNum.length() - 1));
         }
         break;
      }
   }

   private void doBrowseStart(String sTarget)
   {
      // Reuses a browse dialog left over from an earlier browse that ended without USE.
      if (m_ShowRecord == null)
         m_ShowRecord = new ShowRecord();
      // Selection is limited to item records, while the search can still reach both item and bib
      // records.
      m_ShowRecord.getILSModel().setAllowSelectRectype (RecordType.ITEM);
      m_ShowRecord.getILSModel().setPrimaryLinkType (RecordType.ITEM);
      m_ShowRecord.getBibPanel ().setRectypes (new RecordType [] { RecordType.ITEM, RecordType.BIB });
      m_ShowRecord.getILSModel().enableAutoFire(false);
      m_ShowRecord.setAllowBrowse(true);
      // The listener is registered only for the dialog's lifetime. recordAction may close the
      // dialog and set m_ShowRecord to null on USE, hence the null check afterwards.
      m_ShowRecord.addRecordListener(this);
      m_ShowRecord.setDefaultSearch(sTarget);
      m_ShowRecord.setSearchString(sTarget);
      m_ShowRecord.setPlaceAsTopLevelPopup(true);
      m_ShowRecord.showDialog(MobileCollectionItemPanel.this, m_String
            .getString("Browse"));
      if (m_ShowRecord != null)
         m_ShowRecord.removeRecordListener(this);
   }

   public void recordAction(recordevent e)
    {
      switch (e.getID ()) {
      case recordevent.USE:
         // Adds the chosen item before closing the dialog; dropping the reference makes the next
         // browse configure a fresh ShowRecord.
         doBrowseItemSelected(e.getRecordID());
         if (m_ShowRecord != null) {
            m_ShowRecord.closeDialog();
            m_ShowRecord.removeRecordListener(this);
            m_ShowRecord = null;
         }
         // Clears the scan panel's entry after a browse selection.
         m_ItemScanPanel.clearPatron();
         break;
      }
   }

   private void processAddItem(String item_recnum)
   {
      // The protocol takes a list, so a single scanned or browsed record number goes as a
      // one-element list.
      List list = new LinkedList ();
      list.add(item_recnum);
      Map response = MobileCollectionProtocol.addItems(getCollectionID(), list);
      // Rows from the response are added first, then the limit warning and the error list are
      // shown, so items that did get in appear even when others failed.
      addItemsDescriptions (response);
      if (MobileCollectionProtocol.collectionOverLimit (response))
         doWarnOverLimit ();
      processItemsError(response, true);
   }

   private void addItemsDescriptions (Map addItemReponse)
   {
      // Without an ITEMS vector nothing is added and no count event fires.
      Vector itemsData = (Vector) addItemReponse.get("ITEMS");
      if (itemsData != null) {
         getItemTableModel().addData(itemsData);
         // The count event is sent after addData, so listeners see the new row count.
         fireItemCountUpdateEvent();
      }
   }

   private void processDeleteItem()
   {
      // Uses the raw selection; the Remove button and menu entry are enabled only when
      // isRemoveAllowed passed.
      final List list = getSelectedRecIDs();
      if (list.size() <= 0)
         return;

      // Builds the confirmation text: three selected rows give "3 items", one row gives "1 item".
      String itemString = list.size() > 1 ? "items" : "item";
      String msg = m_String.format ("Are you sure you want to remove %0 %1 from this collection?",
            new Integer(list.size()), itemString);
      if (!milmsgbox.doOkCancel(this, m_String
            .getString("Confirmation"), msg))
         return;

      // Task with id 1 and this panel as owner; run delegates to doTask, and start launches it.
      MobileCollectionUtil.Task task = new MobileCollectionUtil.Task (
            1, this) {
         public void doTask()
         {
            Map response = MobileCollectionProtocol.removeItems(
                  getCollectionID(), list);
            // The table is reloaded only when the response lists at least one deleted item under
            // this key; otherwise it stays as it is and only the errors are shown.
            Vector successfullyDeletedItems = (Vector) response.get("itemsSuccesfullyDeleted");
            // cleanup is called before the reload and before the error dialog.
            cleanup();
            if (successfullyDeletedItems != null && successfullyDeletedItems.size() > 0)
               // The delete worked, reload the item list
               refresh();
            // Errors are reported even after a partial delete, using the remove-side error
            // definitions.
            processItemsError(response, false);
         }
         public void run()
         {
            doTask();
         }
      };
      task.start();
   }

   private void fireItemCountUpdateEvent ()
   {
      // Event id 2 carries the current table row count as an Integer to iiieventlistener
      // subscribers.
      fireIIIEvent (2,
            new Integer (numOfItemsInCollection ()));
   }


   /**
    * Get the table in this panel.
    * 
    * @return JTable item table
    */
   private BasicTable getTable()
   {
      return m_Table;
   }

   // **************************
   // Listener Methods
   // **************************

   private void doBrowseItemSelected(RecordID recID)
   {
      if (recID != null)
         processAddItem(recID.getRecordNumber() + "");
   }

   // Initializations
   private JPanel getUpperPanel()
   {
      // The etched border with a 3-pixel left pad frames the scan panel and the review-file
      // button.
      Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
      Border innerBorder = BorderFactory.createEtchedBorder();

      //=====================
      //Item Actions panel:
      //=====================
      JPanel itemActionPanel = new JPanel(new GridBagLayout ());
      // View Item sits in row 0 anchored north; Remove follows in the next row anchored south.
      itemActionPanel.add(m_ViewItemButton, new iiigbc(0, 0, 1, 1, 0.5, 0.8,
            GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(10,
                  10, 10, 5), 0, 0));
      itemActionPanel.add(m_RemoveButton, new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1,
            0.5, 0.8, GridBagConstraints.SOUTH, GridBagConstraints.NONE,
            new Insets(5, 10, 10, 10), 0, 0));

      //=====================
      //Left panel:
      //=====================
      JPanel leftPanel = new JPanel(new iiiflowlayout(
            FlowLayout.CENTER, 25, 5));
      leftPanel.add(m_ItemScanPanel);
      leftPanel.add(m_UseReviewFileButton);
      leftPanel
            .setBorder(BorderFactory.createCompoundBorder(innerBorder,
                  emptyBorder));

      //=====================
      //Upper Panel:
      //=====================
      JPanel panel = new JPanel(new GridBagLayout ());
      // The left panel spans three columns and two rows; the action panel goes in the next column
      // to its right.
      panel.add(leftPanel, new iiigbc(0, 0, 3, 2, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL));
      panel.add(itemActionPanel, new iiigbc(GridBagConstraints.RELATIVE, 0, 1, 2,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
      return panel;
   }


   /**
    * Method for the Desktop statusbar update.
    *  
    */
   public boolean updateStatusBar(boolean bForce, boolean bClear)
   {
      // Returns false and does nothing when neither flag is set; when both are set, bForce takes
      // precedence over bClear.
      if ( !bForce && !bClear ) return false;

      ListSelectionModel lsm = getTable ().getSelectionModel();

      statusbar statusBar = statusbar.getStatusBar(MobileCollectionItemPanel.this);

      StringBuffer buffer = new StringBuffer (30);

      if (bForce) {
         // Empty selections and selections that fail isItemActionAllowed clear the bar; only a
         // single valid row produces a message.
         if (lsm.isSelectionEmpty())
            statusBar.clearAll ();
         else if (isItemActionAllowed(lsm)) {
            int min = lsm.getMinSelectionIndex();

            String id = getSelectedRecID ();
            // The message is the item record type identifier, then the record number, a space and
            // the Status column value; for example, record 1234567 with status S ends in "1234567
            // S".
            buffer.append(RecordType.ITEM.getIdentifier ());
            buffer.append(id);
            buffer.append(' ');
            // getValueAt takes a view column; passing STATUS works because ItemTable disables
            // header reordering.
            buffer.append(getTable().getValueAt(min,
                  ItemTableModel.STATUS));
            statusBar.setMessageTray(buffer);
         } else
            statusBar.clearAll();
      } else if (bClear)
         statusBar.clearAll ();

      return true;
   }


   // Initializations
   private void initializeComponents ()
   {
      // The popup menu, then the buttons, then the scan panel are created; all must exist before
      // getUpperPanel runs and before any selection or popup event.
      initializePopupMenu();
      initializeButtons ();
      // The scan panel is built with 0 and set to scan mode 9; its events go to milcircAction.
      m_ItemScanPanel = new mccheckpanel (0);
      m_ItemScanPanel.setScanMode
         (9);
      m_ItemScanPanel.addMilcircListener (this);
   }

   private void initializePopupMenu ()
   {
      m_PopupMenu = new iiipopupmenu ();
      m_PopupMenu.addPopupComponent(m_Table);
      m_PopupMenu.addPopupListener(this);
      m_PopupMenu.addPopupMenuListener(this);

      // The ids given here are what popupAction switches on; only COPY_TABLE_CELL (Copy) is
      // handled there.
      m_CopyTableCell = new iiimenuitem (m_String.getString("Copy"),
            popupevent.COPY_TABLE_CELL);
      m_PopupMenu.addMenuItem (m_CopyTableCell);
      m_PopupMenu.addSeparator();
      m_ViewItemMenuItem = new iiimenuitem(m_String.getString("View Item"),
            popupevent.VIEW_ITEM);
      m_ViewItemMenuItem.addActionListener(m_ViewItemActn);
      m_PopupMenu.addMenuItem(m_ViewItemMenuItem);

      m_RemoveMenuItem = new iiimenuitem(m_String.getString("Remove"),
            popupevent.DELETE);
      m_RemoveMenuItem.addActionListener(m_RemoveItemActn);
      m_PopupMenu.addMenuItem(m_RemoveMenuItem);
   }

   private void initializeButtons ()
   {
      // The Remove button and Remove menu entry share one RemoveItemAction, and View Item shares
      // one ViewItemAction, so both paths run the same code.
      m_RemoveButton = computil.getJButton("Remove");
      m_RemoveButton.addActionListener(m_RemoveItemActn);

      m_UseReviewFileButton = computil.getJButton("Use Review File");
      m_UseReviewFileButton.addActionListener(new AddReviewFileAction());

      m_ViewItemButton = computil.getJButton("View Item");
      m_ViewItemButton.addActionListener(m_ViewItemActn);
   }


   /**
    * For each table row, appends one two-element Vector per column from 1 upward, holding "Column
    * name: " and the value, then a "\n" string as a row separator. Column 0, the running number,
    * is skipped, so nine columns give eight Vectors and one separator per row.
    */
   void addPrintData(List prtData)
   {
      for (int i = 0; i < getTable().getRowCount(); i++) {
         for (int j = 1; j < getTable().getColumnCount(); j++) {
            Vector data = new Vector (2);

            data.add(getTable().getColumnName(j) + ": ");
            // Location columns hold codes that MobileCollectionUtil.getLocLongDescription turns
            // into long descriptions for printing.
            if (j != ItemTableModel.CUR_LOC && j != ItemTableModel.ORI_LOC)
               data.add(getTable().getValueAt(i, j));
            else {
               String loc = MobileCollectionUtil.getLocLongDescription((String)getTable().getValueAt(i, j));
               data.add(loc);
            }
            prtData.add(data);
         }
         prtData.add("\n"); // separator
      }
   }
   /* *********************************************
    * Implementation of iiieventlistener interface.
    * *********************************************
    */
   
   public void addIIIEventListener (iiieventlistener l)
   {
      // Listeners are stored in the panel's listenerList under the iiieventlistener class key.
      listenerList.add (iiieventlistener.class, l);
   }
   
   public void removeIIIEventListener (iiieventlistener l)
   {
      listenerList.remove (iiieventlistener.class, l);
   }


   /**
    * The overloads below all end in fireIIIEvent(iiievent), passing null for any missing data or
    * AWT event.
    */
   public void fireIIIEvent (int id, Object data, AWTEvent originalAWTEvent)
   {
      fireIIIEvent (new iiievent (this, id, data, originalAWTEvent));
   }

   public void fireIIIEvent (int id, Object data)
   {
      fireIIIEvent (id, data, null);
   }


   public void fireIIIEvent (int id)
   {
      fireIIIEvent (id, null, null);
   }


   public void fireIIIEvent (iiievent e)
   {
      Object[] listeners = listenerList.getListenerList();
      // The listener array holds class-and-listener pairs, with the type at the even index and the
      // listener at the next one. Walking from the end notifies the most recently added listener
      // first and skips entries of other types.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == iiieventlistener.class) {
            iiieventlistener l = (iiieventlistener) listeners[i + 1];
            l.processiiievent(e);
         }
      }
   }

   /**
    * Each row is a List: slot 0 holds a row number, slots 1 to 8 the visible columns, and slot 9
    * the record number, which lies past getColumnCount and so is never shown.
    */
   private static class ItemTableModel extends MobileCollectionTableModel
   {
      public static final int INDEX = 0;
      public static final int CALLNUM = 1;
      public static final int BARCODE = 2;
      public static final int AUTHOR = 3;
      public static final int TITLE = 4;
      public static final int MAT_TYPE = 5;
      public static final int ORI_LOC = 6;
      public static final int CUR_LOC = 7;
      public static final int STATUS = 8;
      /**
       * Slot read by getRowID; it lies beyond the nine columns that getColumnCount reports.
       */
      private static final int HIDDDEN_RECNUM = 9;

      /**
       * Describes nine pipe-separated fields: the seventh may hold at most five characters, and
       * the last must be digits only. When each field becomes one token in addRowData, the fields
       * fill slots 1 to 9 in order, putting Current Loc seventh and the record number last.
       */
      private static final String PROTOCOL_DATA_PATTERN =
      	"^[^|]*\\|[^|]*\\|[^|]*\\|[^|]*\\|[^|]*\\|[^|]*\\|[^|]{0,5}?\\|[^|]*\\|\\d+$";
      private static Pattern m_ProtocolPatten = Pattern
            .compile(PROTOCOL_DATA_PATTERN);
      /**
       * Names, classes and weights are indexed by the column constants above, and each array must
       * keep nine entries in that order.
       */
      private static final String[] COLUMN_NAMES =
      {
         m_String.getString("#"),
         m_String.getString("Call #"),
         m_String.getString("Barcode"),
         m_String.getString("Author"),
         m_String.getString("Title"),
         m_String.getString("Mat Type"),
         m_String.getString("Orig Loc"),
         m_String.getString("Current Loc"),
         m_String.getString("Status")
      };
      private static final Class [] COLUMN_CLASS_TYPES =
      {
         Integer.class,
         String.class,
         String.class,
         String.class,
         String.class,
         String.class,
         String.class,
         String.class,
         String.class
      };
      /**
       * Relative column widths returned by getColumnWeight; Title receives the largest share.
       */
      private static final float [] CLOUMN_WEIGHT =
         {0.03f, 0.1f, 0.1f, 0.1f, 0.29f, 0.1f, 0.04f, 0.04f, 0.1f};
      /**
       * Ten slots per row: the running number plus one per column name, with the last one used for
       * the record number.
       */
      private static final int NUM_OF_REAL_DATA_COLUMN = COLUMN_NAMES.length + 1;

      public ItemTableModel() { this(null); }

      public ItemTableModel (Vector data)
      {
         super(data);
      }

      public void setData (Vector data, boolean bFireEvent)
      {
         // The sort column and direction are read before super.setData replaces the rows, then
         // reapplied afterwards. With no earlier sort (a column below zero), the rows are sorted
         // by Call # ascending.
         int column = getSortedColumn (); //to store the last
         // sort column index
         boolean ascending = isSortAscending (); // to store the last
         // sort column ascending/descending

         super.setData (data, bFireEvent);

         if (column < 0) {
            column = ItemTableModel.CALLNUM;
            ascending = true;
         }
         sortModel(column, ascending ? SORT_ASCENDING : SORT_DESCENDING);
      }

      protected void addRowData(String rowString)
      {
         // Tokens fill slots from 1 upward. Slot 0 keeps the number set by createDefaultRowData,
         // and slots with no token stay empty strings.
         iiitok tok = new iiitok(rowString, "|");
         int index = 1;
         List list = createDefaultRowData();
         while (tok.hasMoreTokens()) {
            String str = tok.nextToken();
            list.set(index, str);
            index++;
         }
         getRowsList().add(list);
      }

      private List createDefaultRowData()
      {
         List list = new ArrayList(NUM_OF_REAL_DATA_COLUMN);
         // The stored number is the row's one-based position at creation; getActualValueAt
         // computes the displayed number from the current row index instead.
         list.add(INDEX, new Integer (getRowsList ().size() + 1));
         for (int i = 0; i < COLUMN_NAMES.length; i++)
            list.add("");
         return list;
      }

      public String getColumnName (int col)
      {
         return COLUMN_NAMES [col];
      }

      public int getColumnCount()
      {
         return COLUMN_NAMES.length;
      }

      public float getColumnWeight(int col)
      {
         return CLOUMN_WEIGHT [col];
      }

      public Class getColumnClass(int col)
      {
         return COLUMN_CLASS_TYPES [col];
      }


      public Object getActualValueAt(int rowIndex, int columnIndex)
      {
         // The # column is derived from the row's current position, so the numbering follows the
         // sorted order; row index 0 shows 1.
         if (columnIndex == INDEX)
            return new Integer(rowIndex + 1);
         else {
            List rowData = (List) m_RowList.get(rowIndex);
            switch (columnIndex) {
            default:
               return rowData.get(columnIndex);
            }
         }
      }

      private String getRowID(int rowIndex)
      {
         // Reads the hidden slot directly from the row list, so the row index is a model index.
         return (String) ((List) m_RowList.get(rowIndex))
               .get(HIDDDEN_RECNUM);
      }

      protected boolean isRowDataValid(String rowString)
      {
         // Rows that do not match the whole pattern are reported on standard error and rejected.
         Matcher matcher = m_ProtocolPatten.matcher(rowString);
         boolean valid = matcher.matches();
         if (!valid)
            System.err.println("Item table: invalid row data: " + rowString);

         return valid;
      }
   }

   private String getCollectionID()
   {
      // Reads through the collection info, so init or initData must have supplied one.
      return getCollectionInfo().getCollectionID();
   }

   /**
    * Cleanup
    * 
    */
   void close ()
   {
      // Drops the collection info and empties the table; anything that reads the collection ID or
      // status needs new info from init or initData afterwards.
      setCollectionInfo (null);
      clear ();
   }

   private class ViewItemAction extends authorizedaction
   {
      private Set functions;

      /**
       * The function set is built once, on the first call, from functions 101 and 121, and then
       * reused.
       */
      protected Set getAuthorizedFunctions() {
         if (functions == null) {
            functions = new HashSet (2);
            functions.add(authfunc.getFunction(101));
            functions.add(authfunc.getFunction(121));
         }
         return functions;
      }

      public void doAction(ActionEvent e)
      {
         // The record number gets an "i" prefix before doViewItem passes it to
         // RecordID.getRecordID.
         String sRecId = "i" + getSelectedRecID();
         // Requests the EDIT_RECORD tab, but doViewItem opens the record view-only.
         doViewItem(sRecId, tabpanel.EDIT_RECORD);
      }
   }

   private class AddReviewFileAction extends MobileCollectionAction
   {
      public void doAction(ActionEvent e)
      {
         // Null covers no review file, a cancelled dialog, the over-limit case and a declined
         // confirmation; nothing is sent in any of them.
         final String name = selectReviewFileList();
         if (name == null)
            return;

         MobileCollectionUtil.Task task = new MobileCollectionUtil.Task(
               2, MobileCollectionItemPanel.this) {
            protected void doTask()
            {
               Map map = MobileCollectionProtocol.addReviewFile(getCollectionID(), name);
               // New rows come from the ITEMS entry of the response; errors use the add-side
               // definitions.
               addItemsDescriptions(map);
               cleanup();
               processItemsError(map, true);
            }

            public void run()
            {
               doTask();
            }
         };
         task.start();
      }
   }

   private void processItemsError(Map response, boolean isAdd)
   {
      // Common errors are collected first, then the add- or remove-specific ones, and all go into
      // one scrollable printable message with an add or remove title.
      LinkedList errorList = new LinkedList ();

      if (isAdd)
         getAddItemsError(response, errorList);
      else
         getRemoveItemsError(response, errorList);

      String title = isAdd ? m_String.getString("Add-items-to-collection error") :
           m_String.getString("Remove-items-from-collection error");

      computil.showScrollablePrintableMessage(this, title, errorList);
   }


   private void doViewItem(String sRecnum, tabpanel.Name initialTab)
    {
      // A null or empty record number returns without opening anything.
      if (sRecnum == null || sRecnum.equals(""))
         return;

      ShowRecord showRecord = new ShowRecord();

      // Configures a view-only record dialog with selection and browsing turned off.
      showRecord.setSelectMode(false);
      showRecord.setAllowBrowse(false);
      showRecord.setViewOnly(true, true);
      showRecord.setViewOnlyHolds(true);
      showRecord.setSummaryHideButtons(true);
      showRecord.setPrimaryLinkType (RecordType.HOLD);
      showRecord.getILSModel().setAllowCreateRectype (RecordType.COURSE, false);
      showRecord.getILSModel().enableAutoFire(true);

      RecordID recID = RecordID.getRecordID(sRecnum);
      WorkRec rec = WorkRec.getRecord(this, recID, RecordOp.READ);

      // On a load error, the message is shown in an Error box and no record dialog opens.
      RecordStatus status = rec.load();

      if (status.isError()) {
         milmsgbox errorDlg = new milmsgbox("Error");
         errorDlg.addMessage(status.getMessage());
         errorDlg.showDialog(this);
         return;
      }

      // The requested tab becomes the default tab for item records.
      showRecord.getILSModel().setDefaultTab(RecordType.ITEM, initialTab);
      showRecord.setPlaceAsTopLevelPopup(true);
      showRecord.showDialog(this, rec, m_String.getString("View Item"));

      // The record is closed after showDialog returns.
      rec.close();
    }

   private class RemoveItemAction extends MobileCollectionAction {
      public void doAction(ActionEvent e)
      {
         processDeleteItem();
      }
   }

   /**
    * May return null after close; callers dereference the result without checking it.
    */
   private MobileCollectionInfoIntf getCollectionInfo()
   {
      return m_CollectionInfo;
   }

   private void setCollectionInfo(MobileCollectionInfoIntf collectionInfo)
   {
      m_CollectionInfo = collectionInfo;
   }

   /**
    * Returns the chosen review file's code, or null on every path that adds nothing; each path
    * past the combobox setup ends in resetReviewFileParams.
    */
   private String selectReviewFileList()
   {
      List rectypeList = new ArrayList (1);
      rectypeList.add(RecordType.ITEM);

      // Element 0 holds the codes and element 1 the descriptions, as getReviewFileComboBox assigns
      // them; an empty code vector means no review file exists for item records.
      Vector[] vs = milstdprotocol.getReviewFileNamesCodes(rectypeList);
      if (vs[0].size() <= 0) {
         milmsgbox.doWarning(this,
               m_String.getString("No Review File"),
               m_String.getString("No review file  has been created.  Please create a review file first"));
         return null;
      }

      milmsgbox msgbox = new milmsgbox(
            m_String.getString("Select a Review File"),
            milmsgbox.PLAIN_DIALOG);
      msgbox.addObjElement(getReviewFileComboBox(vs));
      msgbox.addOptButton("&OK");
      msgbox.addOptButton("&Cancel");

      Integer retVal = (Integer) msgbox.showDialog(this);
      msgbox = null;
      boolean selected = retVal.equals(milmsgbox.OK_INT);
      // The code and description are read before any reset, because resetReviewFileParams empties
      // the combobox.
      String selectedReviewFileName = m_ReviewFileCombobox.getCode();
      String selectedReviewFileDescription = (String) m_ReviewFileCombobox.getSelectedItem();

      // Requires OK, a selected entry and a non-empty code.
      if (selected && m_ReviewFileCombobox.getSelectedIndex () >= 0 &&
          selectedReviewFileName != null &&
          !selectedReviewFileName.equals("")) {

         // First of all, check if over limit while adding review file:
         Object[] obj = MobileCollectionProtocol.canAddReviewFile(
                  getCollectionID(), selectedReviewFileName);
         // Element 0 of the reply being Boolean.TRUE marks the over-limit case: the user is warned
         // and nothing is returned.
         if ((Boolean) obj[0] == Boolean.TRUE /*Is over limit*/) {
            doWarnOverLimit();
            this.resetReviewFileParams();
            return null;
         }

         msgbox = new milmsgbox(
            m_String.getString("Confirmation"),
            milmsgbox.YESORNO_DIALOG);

         msgbox.addMessage(m_String.getString("Are you sure you want to add the items from the following review file to the collection?"));
         msgbox.addMessage(selectedReviewFileDescription);
         Object value = msgbox.showDialog(this);
         // Any answer other than Yes cancels.
         if (!value.equals(milmsgbox.YES_INT)) {
            this.resetReviewFileParams();
            return null;
         }
         // A copy of the code is kept because the reset follows.
         String fileName = new String(selectedReviewFileName);
         resetReviewFileParams();
         return fileName;
      }
      resetReviewFileParams();
      return null;
   }

   private void resetReviewFileParams()
   {
      // Empties the codes and descriptions so that stale review files are not shown next time.
      m_ReviewFileCombobox.setCodeVector(null, false);
      m_ReviewFileCombobox.setDescVector(null);
   }

   private combobox getReviewFileComboBox(Vector[] reviewFiles)
   {
      // Created once with a 350x25 preferred size; later calls only reload its vectors.
      if (m_ReviewFileCombobox == null) {
         m_ReviewFileCombobox = new combobox();
         m_ReviewFileCombobox.setPreferredSize(new Dimension(350, 25));
      }
      m_ReviewFileCombobox.setCodeVector(reviewFiles[0], false);
      m_ReviewFileCombobox.setDescVector(reviewFiles[1]);
      // Index -1 leaves nothing chosen, so pressing OK without a choice fails the index check in
      // selectReviewFileList.
      m_ReviewFileCombobox.setSelectedIndex(-1);

      return m_ReviewFileCombobox;
   }


   /**
    * Adds entries for the keys in COMMON_ITEM_ERROR_DEFINITIONS, which both add and remove
    * responses share.
    */
   private void processCommonItemsError (Map response, List errorList) {
      MobileCollectionUtil.getErrorsFromProtocol
         (response, errorList, COMMON_ITEM_ERROR_DEFINITIONS);
   }


   private void getAddItemsError(Map response, List errorList)
      {
         processCommonItemsError(response, errorList);
         MobileCollectionUtil.getErrorsFromProtocol(response, errorList,
               ADD_ITEM_ERROR_DEFINITIONS);
      }

   /**
    * Each row pairs a response key with the heading shown above the items listed under that key.
    */
   private static String[][] createCommonItemErrorDefinitions ()
   {
      String[][] array =
         new String [2][2];

      array [0] = new String []
         {
            "itemsBusy",
            m_String.getString ("The following items are in use")
         };
      array [1] = new String []
         {
            "nonExistItems",
            m_String.getString ("The following items do not exist")
         };

      return array;
   }

   /**
    * Add-only keys: items in other active collections, duplicates, insert failures and the
    * collection limit.
    */
   private static String[][] createAddItemErrorDefinitions ()
   {
      String [][] array =
         new String [4][2];

      array [0] = new String []
         {
            "activeItems",
            m_String.getString ("The following items are in other active collections")
         };
      array [1] = new String []
         {
            "duplicatedItems",
            m_String.getString ("The following items already exist in this collection")
         };
      array [2] = new String []
         {
            "itemsInsertFailed",
            m_String.getString ("The following items cannot be added in the database")
         };
      array [3] = new String []
         {
            "itemsLimit",
            m_String.getString ("The following items cannot be added because the collection is full")
         };

      return array;
   }

   /**
    * Remove-only keys, for items outside this collection and for delete failures.
    */
   private static String[][] createRemoveItemErrorDefinitions ()
   {
      String [][] array =
         new String [2][2];

      array [0] = new String []
         {
            "itemsNotInThisCollection",
            m_String.getString ("The following items are not in this collection")
         };
      array [1] = new String []
         {
            "itemsDeleteFail",
            m_String.getString ("The following items cannot be deleted in the database")
         };

      return array;
   }

   private void getRemoveItemsError(Map response, List errorList)
      {
         processCommonItemsError(response, errorList);
         MobileCollectionUtil.getErrorsFromProtocol(response, errorList,
               REMOVE_ITEM_ERROR_DEFINITIONS);
      }


   /**
    *  The Table extension for items, such as renderer, etc.
    *  
    */
   private class ItemTable extends BasicTable
   {
      /**
       * Renders the # column; every other column uses BasicTable's renderer.
       */
      private NumberRenderer m_NumberRenderer;

      public ItemTable ()
      {
         super(new ItemTableModel());
         setRowHeightResizable(false);
         m_NumberRenderer = new NumberRenderer();
         // With reordering disabled, view column indexes stay equal to the model constants that
         // getValueAt calls in this panel use.
         getTableHeader ().setReorderingAllowed (false);
      }

      public TableCellRenderer getCellRenderer(int row, int column)
   {
      // The index column is matched against the view column, which equals the model column because
      // reordering is off.
      if (column == ItemTableModel.INDEX)
         return m_NumberRenderer;
      else
         return super.getCellRenderer(row, column);
   }
   }

   /**
    * Only INSERT events from this panel's own model are handled.
    */
   public void tableChanged(TableModelEvent e)
    {
      // Select and scroll to newly inserted rows
      if (e.getType() == TableModelEvent.INSERT && e.getSource() == getItemTableModel()) {
         // Posted with invokeLater so the selection and scrolling run after the table has
         // processed the insert.
         SwingUtilities.invokeLater(new Runnable() {

            public void run()
            {
               selectbTableIndexMakeVisible(e.getFirstRow(), e.getLastRow());
            }
         });
      }
    }

    private void selectbTableIndexMakeVisible(int startIndex, int endIndex)
    {
       // Delegates both selecting the range and scrolling to it to BasicTable.
       getTable().selectTableIndexMakeVisible(startIndex, endIndex);
    }

   private void fillItemModel()
   {
      // Task with id 0 owned by getMainPanel; it replaces the rows with the server list, then
      // announces the new count.
      MobileCollectionUtil.Task task = new MobileCollectionUtil.Task(
            0, getMainPanel()) {
         protected void doTask()
         {
            getItemTableModel().setData(getItemsFromServer());
            fireItemCountUpdateEvent ();
         }
      };
      task.start();
   }

   int numOfItemsInCollection ()
   {
      // Counts table rows; this is the value that event 2 carries.
      return getTable().getRowCount ();
   }

   /**
    * Warning shown after an add that puts the collection over its limit, and when a review file
    * would exceed it.
    */
   private void doWarnOverLimit ()
   {
      String msg = null;
      msg = m_String.getString ("This change to the table would exceed the maximum"
		+ " of 1000  per collection.");
      milmsgbox.doWarning(this, m_String.getString("Notice"), msg);
   }
   
   public void requestFocus ()
   {
      // Active or inactive collections focus the scan panel; completed ones with rows focus the
      // table and select row 0; every other case falls back to the panel's own focus.
      MobileCollectionStatus status = getCollectionInfo().getStatus();
      if (status == MobileCollectionStatus.INACTIVE ||
          status == MobileCollectionStatus.ACTIVE)
         m_ItemScanPanel.requestFocus();
      else if (status == MobileCollectionStatus.COMPLETED
            && getTable().getRowCount() > 0) {
         getTable().requestFocus();
         selectbTableIndexMakeVisible(0, 0);
      }
      else
         super.requestFocus();
   }
}
