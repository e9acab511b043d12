/*
 * Edits multiselection groups, each a named list of templates (location, fund, copies), in a
 * modeless dialog whose table shows one row per template and the group name only on a group's
 * first row. The constructor loads the groups from milpayprotocol into m_Groups, hands that same
 * list to TableModel, and installs custom editors plus a UI that outlines the selected group.
 * showDialog builds the dialog, status bar and menu actions; the actions change m_Groups directly,
 * then clear the model's row-to-group cache and fire a data change. doSave posts every group back,
 * and quit offers to save, calls closeTempMulti, removes the actions and disposes the dialog.
 */
package com.taltalix.acq;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.LimitedAmountAction;
import com.taltalix.MultiWindowAdapter;
import com.taltalix.SierraJTextField;
import com.taltalix.core.PopFieldCellEditor;
import com.taltalix.editable;
import com.taltalix.fixcodes;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiifldcelleditor;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milpayprotocol;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.statusbar;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * As a milprintable, the panel supplies its print content through addPrintData, which flattens the
 * table model into a header vector and one vector per row.
 */
public class MSGEditor extends iiipanel implements milprintable{

   private BasicTable m_Table;
   private TableModel m_TableModel;
   /**
    * This is the same list the TableModel reads, so adding or removing groups or templates here
    * changes the table once the model's cache is invalidated.
    */
   private List    m_Groups;   // List of MultiSelectGroup
   private iiidialog m_Dialog;
   private statusbar m_StatusBar;

   // actions
   private iiiaction m_SaveActn;
   private iiiaction m_PrintActn;
   private iiiaction m_NewGrpActn;
   private iiiaction m_CloseActn;
   private iiiaction m_InsertActn;
   private iiiaction m_DeleteActn;

   /**
    * Set by any edit, insert, delete or new group; cleared only when a save returns status "ok";
    * confirmSave asks only while it is true.
    */
   private boolean m_bDataChanged = false;
   /**
    * True only when the server map's "locked" value equals "true"; setupActions enables the four
    * editing actions from this flag.
    */
   private boolean m_bFileLocked = false;

   /**
    * Column indices; they must match the order of COLNAMES and the cases in getColumnClass,
    * getActualValueAt and setValueAtActualCell.
    */
   private static final int NAME      = 0;
   private static final int LOCATION  = 1;
   private static final int FUND      = 2;
   private static final int COPIES    = 3;

   public MSGEditor(){

      // getMSGList must run first, since it fills m_Groups, the list the model wraps.
      List v    = getMSGList();
      m_TableModel = new TableModel(v);
      m_Table = new MSGTable(m_TableModel);
      m_Table.setUI(new MSGTableUI());
      m_Table.getColumnModel().getColumn(NAME).setCellRenderer(new GroupNameCellRenderer());

      m_Table.setCellSelectionEnabled(true);

      // Copies editor accepts digits only; the subclass replays the first keystroke that arrives
      // before the field has focus.
      iiitextfield tf = new myiiitextfield();
      tf.setAcceptKeys("0123456789");
      tf.setHorizontalAlignment(SwingConstants.RIGHT);
      m_Table.getColumnModel().getColumn(COPIES).setCellEditor(new iiifldcelleditor(tf));
      // Fund and location get separate editor instances; each picks its code list by column when
      // editing starts.
      m_Table.getColumnModel().getColumn(FUND).setCellEditor(new PopModelCellEditor());
      m_Table.getColumnModel().getColumn(LOCATION).setCellEditor(new PopModelCellEditor());

   }

   /**
    * Expects a map whose "groups" entry is a Vector of group names and whose entry under each name
    * is a Vector of template strings; for example, groups ["A","B"] with "A" -> [t1,t2] yields
    * group A holding two templates. Group order follows the "groups" vector, and that order sets
    * the row order.
    */
   private List getMSGList(){

      Map map = milpayprotocol.getInstance().getTempMultiList(true,true);
      m_Groups = new Vector();
      Vector groups = (Vector)map.get("groups");
      for (int i = 0; i < groups.size(); i++) {
         MultiSelectGroup g = new MultiSelectGroup((String)groups.get(i));
         Vector v = (Vector)map.get(g.getName());
         for(int j = 0; j < v.size(); j++){
            g.addTemplate((String)v.get(j));
         }
         m_Groups.add(g);
      }
      m_bFileLocked = "true".equals(map.get("locked")); // Map.get() returns Object
      return m_Groups;
   }



   public void pack(){
      // removeAll lets repeated calls rebuild the layout without stacking scroll panes.
      removeAll();
      JScrollPane scrollPane = new JScrollPane(m_Table);
      setLayout(new BorderLayout());
      add(scrollPane,BorderLayout.CENTER);
   }


   /**
    * Each action is built only once, so repeated calls reuse the same objects and removeActions
    * can take out exactly what was added; every handler clears the status tray before acting.
    */
   public void setupActions(iiiactionmanager actionMgr){

      if(m_PrintActn == null){
         m_PrintActn = new iiiaction("PrintTable","&Print (Standard Printer)","Print",
                                          "Print (Standard Printer)",
                                          "print.png"){
            public void actionPerformed(ActionEvent e){
               if(m_StatusBar != null)
                  m_StatusBar.setMessageTray("");
               print();
            }
         };
      }

      if(m_CloseActn == null){
         m_CloseActn = new iiiaction("CloseRecord","&Close","Close",
                                          "Close",
                                          "close_file.png"){
            public void actionPerformed(ActionEvent e){
               quit();
            }
         };
      }

      if(m_NewGrpActn == null){
         m_NewGrpActn = new iiiaction("InsertGrouping","New &Grp","New Group",
                                          "New Group",
                                          "add_group.png"){
            public void actionPerformed(ActionEvent e){
               if(m_StatusBar != null)
                  m_StatusBar.setMessageTray("");
               doNewGroup();
            }
         };
      }

      if(m_InsertActn == null){
         m_InsertActn = new iiiaction("NewRecord","&Insert","Insert",
                                          "Insert",
                                          "add_record.png"){
            public void actionPerformed(ActionEvent e){
               if(m_StatusBar != null)
                  m_StatusBar.setMessageTray("");
               doInsert();
            }
         };
      }

      if(m_DeleteActn == null){
         m_DeleteActn = new iiiaction("DeleteRecord","&Delete","Delete",
                                          "Delete",
                                          "delete.png"){
            public void actionPerformed(ActionEvent e){
               if(m_StatusBar != null)
                  m_StatusBar.setMessageTray("");
               deleteSelected();
            }
         };
      }

      if(m_SaveActn == null){
         m_SaveActn = new iiiaction("Save","&Save","Save",
                                          "Save",
                                          "save_changes.png"){
            public void actionPerformed(ActionEvent e){
               if(m_StatusBar != null)
                  m_StatusBar.setMessageTray("");
               doSave();
            }
         };
      }

      actionMgr.add(iiiactionmanager.FILE_MENU,m_SaveActn,true);
      actionMgr.add(iiiactionmanager.FILE_MENU,m_PrintActn,true);
      actionMgr.add(iiiactionmanager.FILE_MENU,m_CloseActn,true);

      actionMgr.add("&Tools",m_NewGrpActn,true);
      actionMgr.add("&Tools",m_InsertActn,true);
      actionMgr.add("&Tools",m_DeleteActn,true);

      // Close and print are always available; the four editing actions follow m_bFileLocked.
      m_CloseActn.setEnabled(true);
      m_PrintActn.setEnabled(true);
      boolean enable = m_bFileLocked;
      m_NewGrpActn.setEnabled(enable);
      m_SaveActn.setEnabled(enable);
      m_InsertActn.setEnabled(enable);
      m_DeleteActn.setEnabled(enable);
   }


   /**
    * Assumes setupActions has already created all six actions.
    */
   public void removeActions(iiiactionmanager actionMgr){
      actionMgr.remove(m_CloseActn);
      actionMgr.remove(m_PrintActn);
      actionMgr.remove(m_SaveActn);
      actionMgr.remove(m_NewGrpActn);
      actionMgr.remove(m_InsertActn);
      actionMgr.remove(m_DeleteActn);
   }

   public void showDialog( Frame parentFrame){
      showDialog(parentFrame, null, null);
   }

   /**
    * tableMap is used only for its size, passed to show; id keys this dialog in
    * LimitedAmountAction.dialogMap through the window adapter.
    */
   public void showDialog( Frame parentFrame, Map<String, Dialog> tableMap, final String id){

      startPanel();

      m_Dialog = new iiidialog( this, parentFrame, milstring.getInstance().getString("Multiselection Groups"), false);
      m_Dialog.setSize(650,600);
      m_StatusBar = statusbar.getStatusBar(this);
      setupActions(iiiactionmanager.getManager(this));

      m_Dialog.addWindowListener(new MultiWindowAdapter(id, LimitedAmountAction.dialogMap){
         public void windowClosing(WindowEvent e){
            // The adapter's own closing work runs before quit handles the save prompt and
            // teardown.
            super.windowClosing(e);
            quit();
         }
      });
      m_Dialog.show(tableMap != null ? tableMap.size() : LimitedAmountAction.dialogMap.size());
   }

   /**
    * Reuses the dialog built by showDialog, which must have run first.
    */
   public void show(){
      m_Dialog.show(LimitedAmountAction.dialogMap.size());
   }


   /**
    * The save prompt appears only when data changed, but closeTempMulti, action removal and
    * disposal run whatever the answer.
    */
   public void quit(){
      if(confirmSave()){
         doSave();
      }
      milpayprotocol.getInstance().closeTempMulti();      
      removeActions(iiiactionmanager.getManager(this));
      m_Dialog.dispose();
   }

   /**
    * Removes the selected template from its group by its offset inside the group; for groups A
    * (rows 0-1) and B (rows 2-4), row 3 maps to B with start 2, so B's template at index 1 is
    * removed.
    */
   public void deleteSelected(){
      int row = m_Table.getSelectedRow();
      if(row < 0 || row >= m_Table.getRowCount())
         return;

      // If a cell is being edited, we need to close that up
      // otherwise the wrong cell gets the changes.
      TableCellEditor e = m_Table.getCellEditor();
      if(e != null)
         e.stopCellEditing();

       // A null result means the row lies past every group's rows.
       GroupInfo info = m_TableModel.rowToGroup(row);
       if(info == null)
         return;
      MultiSelectGroup group = info.im_Group;
      group.getTemplates().remove(row - info.im_RowStart);

      // A group with no templates would have no row, so it is dropped.
      if(group.getTemplates().size() == 0)
         m_Groups.remove(group);
      // Cached GroupInfo spans from this group onward are now stale; invalidate clears them from
      // the group's first row to the end of the cache.
      m_TableModel.invalidate(row);
      m_TableModel.fireTableDataChanged();
      m_bDataChanged = true;
      m_Table.requestFocus();

      // Keeps the selection at the same index, or moves it up one when the last row was removed.
      if(row < m_Table.getRowCount())
         m_Table.changeSelection(row,0,false,false);
      else if(row - 1 >= 0)
         m_Table.changeSelection(row - 1,0,false,false);
   }

   /**
    * Button 0 is OK; any other answer leaves the groups untouched.
    */
   public void doNewGroup(){

       milmsgbox msgbox = new milmsgbox(milstring.getInstance().getString("New Multiselection Group"),5);
      JTextField tf = new SierraJTextField(20);
      msgbox.addObjElement(tf);
      msgbox.setInitFocusElement(tf);

      msgbox.setDefaultButton(msgbox.addOptButton("&OK"));
      msgbox.addOptButton("&Cancel");

      int val = ((Integer)msgbox.showDialog(this)).intValue();
      if(val == 0){
         MultiSelectGroup g = new MultiSelectGroup(tf.getText());
         // A new group starts with one blank template with one copy so that it occupies a row.
         g.addTemplate(new MultiSelectGroup.Template("","",1));
         m_Groups.add(g);
         m_bDataChanged = true;
         // The new group is appended after all others, and rowToGroup only ever caches rows of
         // existing groups, so the new rows are never stale and need no invalidate; editing starts
         // at its only row.
         m_TableModel.fireTableDataChanged();
         m_Table.editCellAt(m_Table.getRowCount() - 1,LOCATION);
      }
   }

   /**
    * Appends a blank template to the end of the selected row's group, not at the selected row.
    */
   public void doInsert(){

      int row = m_Table.getSelectedRow();
      if(row < 0 || row >= m_Table.getRowCount())
         return;

       GroupInfo info = m_TableModel.rowToGroup(row);
       MultiSelectGroup group = info.im_Group;
      MultiSelectGroup.Template template = new MultiSelectGroup.Template("","",1);
      group.addTemplate(template);
      m_TableModel.invalidate(row);
      // info still holds the old exclusive end, which is now the new template's row; for a group
      // spanning rows 2-4 (end 5), the new row is 5.
      row = info.im_RowEnd;
      m_TableModel.fireTableDataChanged();
      m_Table.editCellAt(row,LOCATION);

   }

   /**
    * Builds one request: each group name maps to a list of its templates' toString values, and
    * "group_names" lists the names in table order.
    */
   public void doSave(){
      milproto proto = new milproto(1);
      milproto.Request req = new milproto.Request("save_multiselectgroups");
      ArrayList names = new ArrayList();

      for(int i = 0; i < m_Groups.size(); i++){
         MultiSelectGroup group = (MultiSelectGroup)m_Groups.get(i);
         names.add(group.getName());
         ArrayList l = new ArrayList();
         for(int j = 0; j < group.getTemplates().size(); j++){
            l.add(group.getTemplates().get(j).toString());
         }
         req.put(group.getName(),l);
      }
      req.put("group_names",names);

      Map response = proto.sendPost(req);
      // On failure the change flag stays set, so a later quit asks to save again.
      if(!"ok".equals(response.get("status"))){
         milmsgbox dlg = new milmsgbox("Warning");
         dlg.addMessage(milstring.getInstance().getString("Your records could not be updated."));
         dlg.showDialog(this);
      }
      else{
         m_bDataChanged = false;
      }
   }

   /** milprintable implementation
    */
    public boolean print(){
      // Prints through the standard printer with this panel as parent and returns the printer's
      // result.
      milprinter printer = milprinter.getStandardPrinter();
      printer.setParent(this);
      PrintDoc doc = new PrintDoc(this);
      doc.setCharacterMargin(1);
      return printer.print(doc);
   }

   /**
    * Reads through the table model, so the group name appears only on each group's first row; null
    * cells print as empty strings.
    */
   public void addPrintData(List prtData){
      int       r, c;

      int rows = m_TableModel.getRowCount(),
          cols = m_TableModel.getColumnCount();
      Vector v;

      // column header
      v    = new Vector(cols);
      for(c = 0; c < cols; c++){
         v.addElement(m_TableModel.getColumnName(c));
      }
      prtData.add(v);

      // row data
      for(r = 0; r < rows; r++ ){
         v = new Vector(cols);
         for(c = 0; c < cols; c++){
            Object value = m_TableModel.getValueAt(r,c);
            v.addElement(value != null ? value.toString() : "");
         }
         prtData.add(v);
      }
   }

   /**
    * Returns false without asking when nothing changed; button 0, which has the initial focus,
    * means save.
    */
   private boolean confirmSave(){
      if(!m_bDataChanged)
         return false;
      milmsgbox msgbox = new milmsgbox(milstring.getInstance().getString("Save Confirmation"),1);
      msgbox.addMessage(milstring.getInstance().getString("Data has changed. Would you like to save?"));
      msgbox.setInitFocusButton(0);
      Integer value = (Integer)msgbox.showDialog(this);
      return value.intValue() == 0;
   }

   //=========================================================[ Inner Classes ]===

   private class MSGTable extends editable {

      public MSGTable(BasicTableModel dm){super(dm);}
      public MSGTable(){}
      /**
       * Rather than delegating, widens the repaint from the changed selection range to whole
       * groups at both ends, so the group outline drawn by MSGTableUI is erased and redrawn. For
       * groups at rows 0-2 and 3-6, a change spanning rows 1 to 4 repaints rows 0 to 6 across all
       * columns.
       */
      public void valueChanged(ListSelectionEvent e){

         if(getRowCount() <= 0 || getColumnCount() <= 0 || getModel() == null)
            return;
         // this gets the page 'first' to 'last'
         int row  = Math.min(getRowCount() - 1,Math.max(0,e.getFirstIndex()));
         int row2 = Math.min(getRowCount() - 1,Math.max(0,e.getLastIndex()));

          GroupInfo info = ((TableModel)getModel()).rowToGroup(row);
          GroupInfo info2 = ((TableModel)getModel()).rowToGroup(row2);
         // Rows outside any group fall back to the default selection handling.
         if(info == null || info2 == null){
            super.valueChanged(e);
            return;
         }
         row = Math.min(row,info.im_RowStart);
         row2 = Math.min(getRowCount() - 1,Math.max(row2,info2.im_RowEnd));

         Rectangle r1 = getCellRect(row,NAME,false);
         Rectangle r2 = getCellRect(row2,getColumnCount() - 1,false);

         Rectangle dirty = r1.union(r2);
         repaint(dirty);

      }
   }

   private class MSGTableUI extends BasicTableUI {
      /**
       * Draws the normal table first, then the group outline on top.
       */
      public void paint(Graphics g, JComponent c){
         super.paint(g,c);
         paintGroupBorders(g,c);
      }

      private void repaintGroupCells(){
         int ar = m_Table.getSelectionModel().getAnchorSelectionIndex();
         if(ar < 0 || ar >= m_Table.getRowCount())
            return;
          GroupInfo g = m_TableModel.rowToGroup(ar);
         if(g == null)
            return;
         Rectangle r = m_Table.getCellRect(g.im_RowStart,NAME,true);
         Rectangle r2 = m_Table.getCellRect(g.im_RowEnd - 1,COPIES,true);
         Rectangle area = r.union(r2);
         m_Table.repaint(area);
      }

      /**
       * Outlines the rows of the group holding the selected row, from the NAME column through
       * COPIES, using a 1.5 pixel stroke in a darker grid color.
       */
      private void paintGroupBorders(Graphics g, JComponent c){
         if(m_Table.getRowCount() <= 0 ||
            m_Table.getColumnCount() <= 0 ||
            m_Table.getSelectedRow()  < 0){
            return;
         }
         g.setColor(m_Table.getGridColor().darker());
         ((Graphics2D)g).setStroke(new BasicStroke(1.5f));
         int row = m_Table.getSelectedRow();
          GroupInfo info = m_TableModel.rowToGroup(row);
         Rectangle minCell = m_Table.getCellRect(info.im_RowStart,NAME,true);
         Rectangle maxCell = m_Table.getCellRect(info.im_RowEnd - 1,COPIES,true);
         Rectangle damagedArea = minCell.union(maxCell);
         g.drawLine(damagedArea.x,damagedArea.y,damagedArea.x + damagedArea.width,damagedArea.y);
         g.drawLine(damagedArea.x,damagedArea.y,damagedArea.x,damagedArea.y + damagedArea.height);
         g.drawLine(damagedArea.x,damagedArea.y + damagedArea.height,
                    damagedArea.x + damagedArea.width,
                    damagedArea.y + damagedArea.height);
         // The right edge is drawn one pixel in from the union's width.
         g.drawLine(damagedArea.x + damagedArea.width - 1,damagedArea.y,
                    damagedArea.x + damagedArea.width - 1,
                    damagedArea.y + damagedArea.height);

      }
   }

   /**
    * Localized once when the class loads; the order must match the column constants.
    */
   private static String COLNAMES[]    = { milstring.getInstance().getString("Name"),
                                           milstring.getInstance().getString("Location"),
                                           milstring.getInstance().getString("Fund"),
                                           milstring.getInstance().getString("Copies")};

   /**
    * Maps the flat table rows onto groups; m_Row2GroupCache holds, per row, the GroupInfo of the
    * group covering it, starting with 500 slots and growing on demand.
    */
   private class TableModel extends BasicTableModel {
      private List im_Groups;   // List of MultiSelectGroup
       private GroupInfo[] m_Row2GroupCache = new GroupInfo[500];

      private TableModel(List groups){
         im_Groups = groups;
      }

      /**
       * Clears from the start of the cached group holding row (or from row itself if uncached) to
       * the end; earlier rows keep their entries because an edit only shifts rows of this and
       * later groups. Rows outside the cache are ignored.
       */
      public void invalidate(int row){
         if(row >= m_Row2GroupCache.length || row < 0)
            return;
         if(m_Row2GroupCache[row] != null){
             GroupInfo info = m_Row2GroupCache[row];
            row = info.im_RowStart;
         }
         Arrays.fill(m_Row2GroupCache,row,m_Row2GroupCache.length,null);    
      }
      
      public int getColumnCount(){ 
         return COLNAMES.length;
      }

      /**
       * Only called with a size larger than the current length, so the copy always fits.
       */
      private void resizeCache(int size){
          GroupInfo[] temp = m_Row2GroupCache;
         m_Row2GroupCache = new GroupInfo[size];
         System.arraycopy(temp,0,m_Row2GroupCache,0,temp.length);
      }
      
      /** Takes a row on the table and returns the GroupInfo object
        * for that line item.
        */
       private GroupInfo rowToGroup(int row){
         int cnt = 0;
         if(row < m_Row2GroupCache.length && m_Row2GroupCache[row] != null)
            return m_Row2GroupCache[row];
         for(int i = 0; i < im_Groups.size(); i++){
            MultiSelectGroup g = (MultiSelectGroup)im_Groups.get(i);
            int endRow = cnt + g.getTemplates().size();
            if(endRow > row){
                GroupInfo info = new GroupInfo(g,cnt,endRow);
               // The cache grows to twice the group's end row whenever that end reaches its
               // length.
               if(m_Row2GroupCache.length <= endRow){
                  resizeCache(2 * endRow);   // double size
               }
               Arrays.fill(m_Row2GroupCache,cnt,endRow,info);
               return info;
            }
            cnt = endRow;
         }
         return null;
      }

      /**
       * The sum of all template counts, so every row is one template.
       */
      public int getActualRowCount(){
         int cnt = 0;
         for(int i = 0; i < im_Groups.size(); i++){
            cnt += ((MultiSelectGroup)im_Groups.get(i)).getTemplates().size();
         }
         return cnt;
      }

      public String getColumnName(int col){
         return COLNAMES[col];
      }

      public Class getColumnClass(int col){
         switch(col){
            case NAME:
            case LOCATION:
            case FUND: return String.class;
            case COPIES: return Integer.class;
               default: return Object.class;
         }
      }

      /**
       * Null values are ignored; any other value marks the data changed, even for NAME, whose case
       * stores nothing.
       */
      public void setValueAtActualCell(Object value, int row, int column){
         if(value == null)
            return;
          GroupInfo groupInfo = rowToGroup(row);
         MultiSelectGroup.Template template = (MultiSelectGroup.Template)groupInfo.im_Group.getTemplates().get(row - groupInfo.im_RowStart);
         switch(column){
            case NAME: break;
            case LOCATION: template.setLocation((String)value);  break;
            case FUND: template.setFund((String)value); break;
            case COPIES: 
               // Copies arrive as text from the digit field; under the web skin a value that does
               // not parse falls back to 1.
               if(AppContext.isWebSkin()){
                  int copies = 1;
                  try {
                     copies = Integer.parseInt((String)value);
                  }
                  catch (NumberFormatException nfe) {
                     copies = 1;
                  }
                  template.setCopies(copies);
               }
               else
                  template.setCopies(Integer.parseInt((String)value));
               break;
               default: break;
         }
         m_bDataChanged = true;
      }

      public Object getActualValueAt(int row, int column){

          GroupInfo groupInfo = rowToGroup(row);
         MultiSelectGroup.Template template = (MultiSelectGroup.Template)groupInfo.im_Group.getTemplates().get(row - groupInfo.im_RowStart);
         switch(column){
            case NAME:
               // Showing the name only on the first row makes the following rows read as members
               // of that group.
               if(row == groupInfo.im_RowStart)
                  return groupInfo.im_Group.getName();
               return "";
            case LOCATION: return template.getLocation();
            case FUND: return template.getFund();
            case COPIES: return new Integer(template.getCopies());
               default: return "";
         }
      }

      /**
       * Group names can only be set through doNewGroup.
       */
      public boolean isCellEditable(int row, int column){
         return column != NAME;
      }
   }


   /**
    * Describes one group's rows: im_RowStart is inclusive and im_RowEnd exclusive; one instance is
    * shared by every cached row of its group.
    */
   private class GroupInfo {
      MultiSelectGroup im_Group;
      int        im_RowStart;
      int        im_RowEnd;

      public GroupInfo(MultiSelectGroup g, int r1, int r2){
         im_Group = g;
         im_RowStart = r1;
         im_RowEnd = r2;
      }
   }


   /**
    * One class serves both columns; under the web skin the field is made non-editable, so values
    * come only from the code list.
    */
   private class PopModelCellEditor extends PopFieldCellEditor implements TableCellEditor{

      private PopModelCellEditor(){
         if(AppContext.isWebSkin()){
            m_Field.setAllowEdit(false);
         }
      }

      public Component getTableCellEditorComponent(JTable table,
                                             Object     value,
                                             boolean    isSelected,
                                             int        row,
                                             int        column){

         // The fixcodes model is chosen at each edit start, so a reused editor always shows the
         // list for the column being edited.
         if(column == FUND)
            setModel(fixcodes.getInstance().getModel("12"));
         else
            setModel(fixcodes.getInstance().getModel("02"));

         return super.getTableCellEditorComponent(table,value,isSelected,row,column);
      }
   }

    /**
     * Uses a JTextField as the renderer; selection colors apply only to non-empty names, so
     * continuation rows of a group stay plain.
     */
    private class GroupNameCellRenderer extends JTextField implements TableCellRenderer {
      public Component getTableCellRendererComponent(JTable table,
                                             Object     value,
                                             boolean    isSelected,
                                             boolean    hasFocus,
                                             int        row,
                                             int        column){

         String str = (String)value;
         if(isSelected && str.length() > 0){
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
         }
         else {
            super.setForeground(table.getForeground());
            super.setBackground(table.getBackground());
         }
         if(hasFocus){
            setBorder( UIManager.getBorder("Table.focusCellHighlightBorder"));
         }
         else{
            setBorder(new EmptyBorder(1,1,1,1));

         }
         setText((String)value);
         return this;
      }
   }

    /**
     * When the table routes a key to this editor before it has focus, it requests focus and
     * replays the key later so the first keystroke lands in the field; returning true marks the
     * key as handled.
     */
    private class myiiitextfield extends iiitextfield{

      protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {

         if(condition != WHEN_FOCUSED || hasFocus()){
            return super.processKeyBinding(ks,e,condition,pressed);
         }
         requestFocus();

         // replay the key once the field has taken the focus
         final KeyEvent ev = e;
         final KeyStroke fks = ks;
         final int con = condition;
         final boolean prs = pressed;

         SwingUtilities.invokeLater( new Runnable(){
            public void run() {
               myiiitextfield.super.processKeyBinding(fks,ev,con,prs);
            }
         });
         return true;
      }
   }

    /**
     * Gets the value of m_Dialog
     *
     * @return the value of m_Dialog
     */
    public iiidialog getDialog() {
        // Null until showDialog has run.
        return this.m_Dialog;
    }

}
