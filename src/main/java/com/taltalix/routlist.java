/*
 * Shows the routing list of a check-in record as a tab and lets the user add, delete, cut and
 * paste routees in it. The table has one column per copy, and each cell holds a routee, which is
 * either initials or a patron id. updateView locks the check-in record if it is not already
 * locked, wraps it in a routrec, and tableChanged splits the routrec's "copy|persons" strings into
 * the table model. The Add button opens a record search dialog whose USE event reaches
 * requestServer; Delete, Cut and Paste also go through requestServer, which edits the routrec,
 * saves the routing record's links and undoes the edit if the save fails. Cut leaves the routee id
 * in m_sBuffer and the routing record id in m_RoutID so a later Paste can re-add it at the
 * selected cell.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class routlist extends RecordTabPanel implements ActionListener, milprintable,
                                                        popuplistener, PopupMenuListener,
                                                        recordlistener {
    /**
     * Ids given to the popup menu items; popupAction compares the popupevent id against these
     * values.
     */
    private static final int MENU_CUT = 0;
    private static final int MENU_PASTE = 1;
  /**
   * Action command bound to the Escape key in the constructor; actionPerformed quits the panel
   * when it receives this command while the panel is visible.
   */
  private static final String ESCAPE_ACTION = "escape";

    /**
     * Column width used when short addresses are not displayed.
     */
    private static final int MAX_ROUTE_COL_WIDTH_ORIG =  110;
    /**
     * Set by determineColumnWidth and applied as the maximum width of every column in
     * tableChanged; because it is static, each new panel overwrites the value for all panels.
     */
    private static int MAX_ROUTE_COL_WIDTH;
    /**
     * Set only by DispAddrCellRenderer.setPreferredSize, to 14 for patron routing and 3 for
     * initials; getDisplayStrings truncates names to this length, and it is only called when that
     * renderer is installed.
     */
    private static int MAX_NAME_LENGTH;
    // specifies how many characters should take up 
    // the space in the table cell for displaying "patron|address" 
    private final static int CHARS_IN_CELL_PATRON  =  28;
    /**
     * Character count used for the column width under initials routing, where short addresses are
     * also shown.
     */
    private final static int CHARS_IN_CELL_INITIALS =  17;

    /**
     * Read once per panel. It decides which renderer and which column width are used, so changing
     * it later has no effect on an existing table.
     */
    private boolean m_bDispAddr = EOFactory.getEOBoolean("rout_disp_addr", false);    
    /**
     * Wraps the check-in record that is currently shown. It is rebuilt whenever a different record
     * arrives through updateTitle or updateView.
     */
    private routrec m_routRec;
    private edittablemodel m_TableModel;
    private boolean m_bSelectMode = false;
    private boolean m_bEnabled = true;
    /**
     * True only when this panel locked the record itself in updateView; quit releases the record
     * only in that case.
     */
    private boolean m_bUnbusyQuit = false;
    /**
     * The record that this panel locked, so a later updateView can tell whether the lock is its
     * own.
     */
    private WorkRec m_UnbusyRec = null;

    /**
     * Id of the routee removed by the last successful cut. Paste needs both this and m_RoutID.
     */
    private String m_sBuffer = null;
    /**
     * Routing record resolved by the last delete or cut. Paste reloads it to re-add the buffered
     * routee.
     */
    private RecordID m_RoutID;
    private JLabel m_ViewOnlyLabel = new JLabel("View Only Mode");
    private JButton m_Add;
    private JButton m_Del;
    private JButton m_Submit;
    private JTable m_Table; //the table we display

  private iiipopupmenu m_PopupMenu = null;
  private iiimenuitem m_PasteItem = null;
  private iiimenuitem m_EditItem = null;

    private ILSListener m_ILSListener;
  public routlist() {
    this(new ILSModel());
  }

    /**
     * The table must be built before the popup menu is attached, because addPopupComponent
     * registers m_Table itself. Use stays hidden until setSelectMode(true) is called.
     */
    public routlist(ILSModel model) {
    super(model);
    m_Add = computil.getJButton("A&dd");
    m_Add.addActionListener(this);

    m_Del = computil.getJButton("De&lete");
    m_Del.addActionListener(this);

    m_Submit = computil.getJButton("&Use");
    m_Submit.addActionListener(this);
    m_Submit.setVisible(false);

    initializeTable();
    // create the Cut and the Paste menuItems
    // tell the popupmenu component that this table will filter popup messages
    m_EditItem = new iiimenuitem("Cut", MENU_CUT);
    m_PasteItem = new iiimenuitem("Paste", MENU_PASTE);
    m_PopupMenu = new iiipopupmenu();    
    m_PopupMenu.addMenuItem(m_EditItem);
    m_PopupMenu.addMenuItem(m_PasteItem);

    // A popup on the table triggers popupMenuWillBecomeVisible, which recomputes which items are
    // enabled for the selected cell each time the menu opens.
    m_PopupMenu.addPopupComponent(m_Table);      
    m_PopupMenu.addPopupListener(this);
    m_PopupMenu.addPopupMenuListener(this);
    // WHEN_IN_FOCUSED_WINDOW makes Escape reach actionPerformed whenever the window has focus, not
    // only when this panel itself has focus.
    registerKeyboardAction(this, ESCAPE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false),JComponent.WHEN_IN_FOCUSED_WINDOW);

  }

  public tabpanel.Name getTabName() {
    return tabpanel.ROUTING;
  }

    /**
     * When the base class accepts entering the tab, changes are suspended on a locked check-in
     * record. exit resumes them under the same conditions, so the two calls stay paired.
     */
    public boolean enter() {
        computil.applyComponentOrientation(this);
        boolean b = super.enter();
        if (b) {
            WorkRec rec = getRecord();
            if (rec instanceof CheckinRecord
                && rec.isLocked()) {
                rec.suspendChanges();
            }
        }
        return b;
  }

  public boolean exit() {
    boolean b = super.exit();
    if (b) {
      WorkRec rec = getRecord();
      if (rec instanceof CheckinRecord
          && rec.isLocked()) {
        rec.resumeChanges();
      }
    }

      return b;
  }
  
  /**
   * The title depends on whether the record is new. The tab value is set first to the record's
   * name and then to the routee count, or to "" when there is no routrec yet.
   */
  public void updateTitle(Object value) {
      if (value instanceof WorkRec) {
          WorkRec rec = (WorkRec)value;
          // The routrec is rebuilt only when it wraps a different record, so repeated title
          // updates reuse the existing wrapper.
          if (rec instanceof CheckinRecord
              && ((m_routRec == null) || m_routRec.getRecord() != rec)) {

              m_routRec = new routrec((CheckinRecord)rec);
          }

          milstring mStrings = milstring.getInstance();
          setSierraTabTitle
              (RecordUtils.isNewRecord(rec)
               ? mStrings.getString("New Routing")
               : mStrings.getString("Routing "));
          
          setSierraTabValue(rec.getRecordID().getName());
          
          setSierraTabValue(m_routRec != null
                            ? Integer.toString(m_routRec.getRouteeCount())
                            : "");
      }

      else {
        setSierraTabTitle(milstring.getInstance().getString("Routing "));
      }              
  }

  /**
   * Does nothing for records that are not check-in records. It unloads the record only if it is
   * still locked and this panel locked it (m_bUnbusyQuit).
   */
  public void quit() {
    WorkRec rec = getRecord();
    if (!(rec instanceof CheckinRecord)) 
      return;

    if (rec != null && rec.isLocked() && m_bUnbusyQuit) 
      RecordUtils.unloadRecord(rec, this);
  }

  /**
   * Releases the record before telling listeners that the panel quit.
   */
  public void doQuit() {
    quit();
    fireRecordEvent(new recordevent(this, recordevent.QUIT));    
  }

  public void setupActions(iiiactionmanager actionMgr) {
    // Printing is enabled only when the table model reports at least one row.
    actionMgr.setEnabled("PrintTable",m_TableModel.getRowCount() > 0);
  }

  public void removeActions(iiiactionmanager actionMgr) {
    actionMgr.setEnabled("PrintTable",false);
  }

    /**
     * The column width is 110 pixels without addresses. With addresses it is the preferred width
     * of a JLabel in the current font holding 28 'F's for patron routing or 17 'A's for initials,
     * with 8 pixels taken off for initials.
     */
    private void determineColumnWidth() {

        // check whether the short address is displayed
        if (!m_bDispAddr) {
            MAX_ROUTE_COL_WIDTH = MAX_ROUTE_COL_WIDTH_ORIG;
        }

        else {
            // calculate required column width based on font size
            JLabel label = new JLabel();
            // The repeat count picks how many characters the cell must fit.
            int repeat = 0;

            if (RoutInfo.isPatronRouting()) {
                repeat = CHARS_IN_CELL_PATRON;
            } else {
                repeat = CHARS_IN_CELL_INITIALS;
            }
            
            StringBuffer sbuf = new StringBuffer();
            for(int i=0; i<repeat; i++) {
                if (RoutInfo.isPatronRouting()) {
                    sbuf.append('F');
                } else {
                    sbuf.append('A');
                }
            }
            
            label.setText(sbuf.toString());

            // A preferred size is measured without showing the label, so the width follows the
            // font in use.
            MAX_ROUTE_COL_WIDTH = label.getPreferredSize().width;

            // trim the width for initials
            if (!RoutInfo.isPatronRouting()) {
                // Applies only to initials, whose measured width is reduced by 8 pixels.
                MAX_ROUTE_COL_WIDTH = MAX_ROUTE_COL_WIDTH - 8;
            }              

        } 
    }

    /**
     * The renderer depends on m_bDispAddr. Auto-resize is turned off so the widths set in
     * tableChanged hold. Column reordering is disabled because a column's index is its copy number
     * (column + 1) in requestServer and in the USE event.
     */
    private void initializeTable() {
        m_TableModel = new edittablemodel();
        m_Table = new JTable(m_TableModel);
        computil.applyComponentOrientation(m_Table);

        m_Table.setCellSelectionEnabled(true);

        if (m_bDispAddr) {
            m_Table.setDefaultRenderer(Object.class, new DispAddrCellRenderer());                
        } else {
            m_Table.setDefaultRenderer(Object.class, new SingleCellRenderer());
        }

        m_Table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      
        JTableHeader th = m_Table.getTableHeader();
      th.setReorderingAllowed(false);

        determineColumnWidth();
    }
    
    /**
     * Each cell it paints loads that cell's routing record to check whether it is suspended.
     * Suspended routees are grey; other cells use the table's selection foreground or normal
     * foreground.
     */
    private class SingleCellRenderer extends SierraDefaultTableCellRenderer {
        public SingleCellRenderer() {
            super();
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value, 
                                                   boolean isSelected,
                                                   boolean hasFocus, 
                                                   int row, int column)  {

            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            RJLFile routfile = null;
          
            // The value passed in is the display string, such as a patron name, while the id read
            // here is the raw initials or patron id that routrec can resolve.
            String id = m_TableModel.getRouteeIDAt(row, column);

            // routees whose routing record is suspended are shown in gray
            RecordID recid = m_routRec.routeeIDToRecordID(id);        
            // A null record id, as for an empty cell, leaves routfile null, so the cell gets
            // normal colours.
            if (recid != null) {
                WorkRec rrec = WorkRec.getRecord(this, recid, RecordOp.READ);
                rrec.load();
                routfile = new RJLFile((WorkRec.Parent) rrec);
            }
            
            if (routfile != null && routfile.isSuspended()) {
                setForeground(Color.GRAY);
            }
            else if (isSelected) {
                setForeground(table.getSelectionForeground());                                
            } else {
                setForeground(table.getForeground());
            }

          String str = (String) value;
          setText(str);

          return this;
      }
  }

    /**
     * A single renderer panel is reused for every cell. It puts a fixed-width name label and a
     * short-address label side by side.
     */
    private class DispAddrCellRenderer extends JPanel 
                                    implements TableCellRenderer {
    
        JLabel name = new JLabel();
        JLabel shortaddr = new JLabel();
    
        DispAddrCellRenderer() {
            // Sizing the name label first gives every cell the same name width, so the addresses
            // line up.
            setPreferredSize();
            pack();
        }

        private void pack() {

            // The name label is pinned to the top-left corner, and the address label starts at the
            // name label's east edge.
            SpringLayout layout = new SpringLayout();

            layout.putConstraint(SpringLayout.WEST, name, 
                                 0, SpringLayout.WEST, this);
            layout.putConstraint(SpringLayout.NORTH, name, 
                                 0, SpringLayout.NORTH, this);

            layout.putConstraint(SpringLayout.WEST, shortaddr, 
                                 0, SpringLayout.EAST, name);
            layout.putConstraint(SpringLayout.NORTH, shortaddr, 
                                 0, SpringLayout.NORTH, this);

            setLayout(layout);

            add(name); 
            add(shortaddr);
        }
        
        /**
         * Also sets MAX_NAME_LENGTH, which getDisplayStrings later needs. The width is that of 14
         * 'F's for patron routing or 3 'W's for initials.
         */
        private void setPreferredSize() {

            // size the name label to fit MAX_NAME_LENGTH characters
            JLabel label = new  JLabel();
            StringBuffer sbuf = new StringBuffer();

            if (RoutInfo.isPatronRouting()) {
                MAX_NAME_LENGTH = 14;
            } else {
                MAX_NAME_LENGTH = 3;
            }

            for(int i=0; i<MAX_NAME_LENGTH; i++) {
                if (RoutInfo.isPatronRouting()) {
                    sbuf.append('F');
                } else {
                    sbuf.append('W');
                }
            }
            
            label.setText(sbuf.toString());

            name.setPreferredSize(label.getPreferredSize());
        }

        /**
         * The panel is shared across cells, so the foreground and background of all three
         * components are reset on every call before selection and suspension are applied.
         */
        public Component getTableCellRendererComponent
            (JTable table, Object value, boolean isSelected,
             boolean hasFocus, int row, int column) {

            RJLFile routfile = null;

            String id = m_TableModel.getRouteeIDAt(row, column);

                // The routing record is loaded only to ask for its suspended flag and its short
                // address.
                RecordID recid = m_routRec.routeeIDToRecordID(id);        
                if (recid != null) {
                    WorkRec rrec = WorkRec.getRecord(this, recid, RecordOp.READ);
                    rrec.load();
                    routfile = new RJLFile((WorkRec.Parent) rrec);
                }

            name.setForeground(table.getForeground());
            shortaddr.setForeground(table.getForeground());

            name.setBackground(table.getBackground());
            shortaddr.setBackground(table.getBackground());
            setBackground(table.getBackground());

            if (isSelected) {
                name.setBackground(table.getSelectionBackground());
                shortaddr.setBackground(table.getSelectionBackground());
                setBackground(table.getSelectionBackground());
            } 

            // Grey applies on top of the selection background, so a selected suspended routee
            // keeps grey text.
            if (routfile != null && routfile.isSuspended()) {
                name.setForeground(Color.GRAY);
                shortaddr.setForeground(Color.GRAY);
            }            

            String str = (String) value;

            // An empty or null value shows as-is, with an empty address.
            if (m_bDispAddr &&
                str != null && str.length() > 0) {

                List displayStrings = getDisplayStrings(str, routfile);
                name.setText((String) displayStrings.get(0));
                shortaddr.setText((String) displayStrings.get(1));
            }
            else {
                name.setText(str);
                shortaddr.setText("");
            }


            // we need a tool tip for patrons routing
            if (!m_bDispAddr ||
                !RoutInfo.isPatronRouting()) {
                return this;
            }

            // Empty cells clear the tooltip so the shared renderer does not carry over text from
            // an earlier cell.
            if (str == null || str.length() <= 0) {
                setToolTipText(null);
            }

            else {

              String shortAddr = routfile != null ? routfile.getShortAddr() : null;

                String tooltipStr = str + ( shortAddr == null || shortAddr.length() == 0 ? "" : " - " + shortAddr);

            setToolTipText(tooltipStr);
            }

            return this;
        }
    }

  /**
   * Returns the name and the address suffix. Names over MAX_NAME_LENGTH keep MAX_NAME_LENGTH - 3
   * characters plus "...", e.g. 20 characters become 14, the patron limit. The suffix is "" when there is no short
   * address, otherwise " - " and the address.
   */
  private List getDisplayStrings(String name, RJLFile routfile) {

    // routfile is null when the cell's id has no routing record; a null or empty short address
    // also becomes "".
    String shortAddr = routfile != null ? routfile.getShortAddr() : "";
    shortAddr = shortAddr == null || shortAddr.length() == 0 ? ""
                                : " - " + shortAddr;
    
    StringBuffer dispbuf = new StringBuffer();
    ArrayList dispStrs = new ArrayList();
    
    // For initials the limit is 3, so MAX_NAME_LENGTH - 3 is 0 and any name of 4 or more
    // characters shows as just "...".
    if (name.length() > MAX_NAME_LENGTH) {
      // take the first chars that fit with "..." and attach "..." to them
      dispbuf.append(name.substring(0, MAX_NAME_LENGTH - 3));
      dispbuf.append("...");
    } else {
      // use the entire name
      dispbuf.append(name);
    }

    dispStrs.add(dispbuf.toString());
    dispStrs.add(shortAddr);

    return dispStrs;
  }


  /**
   * Lays the buttons out in a row at the top, with the view-only label first and three empty
   * panels between it and the buttons. The table sits in a scroll pane in the centre.
   */
  public void pack() {
    setLayout(new BorderLayout());

    iiigbc gbc = new iiigbc(-1, 0, 21, 1);
    iiipanel p = new iiipanel(new GridBagLayout());
    p.add(m_ViewOnlyLabel,gbc);
    p.add(new JPanel(),gbc);
    p.add(new JPanel(),gbc);
    p.add(new JPanel(),gbc);
    p.add(m_Add,gbc);
    p.add(m_Del,gbc);
    p.add(m_Submit,gbc);
    p.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

    add(p,BorderLayout.NORTH);
    add(new JScrollPane(m_Table),BorderLayout.CENTER);
  }

  /**
   * The flag that is stored also requires authorization 83 for the current user. updateView reads
   * it again when deciding how editable a locked record is. The print action is only touched when
   * the panel is showing and has an action manager.
   */
  public void setEnabled(boolean enable) {
    m_bEnabled = enable && user.getCurrentUser().hasAuthorization(83);
    m_Add.setEnabled(m_bEnabled);
    m_Del.setEnabled(m_bEnabled);
    m_Submit.setEnabled(m_bEnabled);
    m_PopupMenu.setEnabled(m_bEnabled);

      if (isShowing() && iiiactionmanager.hasManager(this)) {
      iiiactionmanager.getManager(this).setEnabled("PrintTable",m_bEnabled);
      }
  }

  /**
   * Selects the first cell if nothing is selected, so cut, delete and Use have a target. Without
   * rows, focus goes to Add, then Use if visible, then the default.
   */
  public void requestFocus() {
    if (m_Table != null && m_Table.getRowCount() > 0) {
      if (m_Table.getSelectedRow() < 0 && m_Table.getColumnCount() > 0) {
        m_Table.setRowSelectionInterval(0, 0);
        m_Table.setColumnSelectionInterval(0, 0);
      }
      m_Table.requestFocus();
    }
    else if (m_Add != null && m_Add.isVisible())
      m_Add.requestFocus();
    else if (m_Submit != null && m_Submit.isVisible())
      m_Submit.requestFocus();
    else 
      super.requestFocus();
  }

  /**
   * The cut buffer is cleared on every refresh, so Paste is unavailable after a view update.
   * Editing is allowed only with at least one copy and a locked record. An unlocked record is
   * locked here; if that fails, the panel shows view-only mode with every editing control
   * disabled.
   */
  protected void updateView() {
    WorkRec rec = getRecord();
    m_sBuffer = null;
    if (!(rec instanceof CheckinRecord)) 
      return;

    CheckinRecord crec = (CheckinRecord) rec;
    int nCopies = crec.getCopies();
    setEnabled(nCopies > 0);

    if (crec.isLocked()) {
      // m_bUnbusyQuit stays true only while the locked record is the same one this panel locked; a
      // record locked elsewhere must not be unloaded by quit.
      m_bUnbusyQuit = m_bUnbusyQuit && crec == m_UnbusyRec;
    }

    else {
      m_bUnbusyQuit = true;
      m_UnbusyRec = crec;
      RecordUtils.busyRecord(crec);
    } 

    // updateView is where the routrec is first built for a record not yet seen through
    // updateTitle; tableChanged relies on it.
    if (m_routRec == null || m_routRec.getRecord() != crec) {
      m_routRec = new routrec(crec);
    }

    if (crec.isLocked()) {
      m_ViewOnlyLabel.setVisible(false);
      m_Add.setEnabled(m_bEnabled);
      m_Del.setEnabled(m_bEnabled);
      m_PopupMenu.setEnabled(m_bEnabled);
      m_Table.setEnabled(m_bEnabled);
    } else {
      m_ViewOnlyLabel.setVisible(true);
      m_Add.setEnabled(false);
      m_Del.setEnabled(false);
      m_PopupMenu.setEnabled(false);
      m_Table.setEnabled(false);
    }    

    tableChanged();

  }
  
  /**
   * There are as many columns as the larger of the copy count and the number of routee strings.
   * Each routee string must contain "|". For example, 3 copies with "1|AB,CD" and "2|EF" give copy
   * strings "1", "2", "Copy 3" and person strings "AB,CD", "EF", "".
   */
  public void tableChanged(){ 
    CheckinRecord crec = (CheckinRecord) getRecord();
    int nCopies = crec.getCopies();
    Vector v = m_routRec.getRouteeIdentifiers();
    String copies[]= new String[Math.max(nCopies,v.size())];
    String person[]= new String[Math.max(nCopies,v.size())];

    for (int i=0; i<(Math.max(nCopies,v.size())); i++) {
    if (i >= v.size() ){ 
        copies[i] = new String("Copy " + Integer.toString(i+1));
        person[i] = new String("");
    } else {
        String temp = (String) v.elementAt(i);
        int delimit = temp.indexOf("|");
        copies[i] = new String(temp.substring(0,delimit));
        person[i] = new String(temp.substring(delimit+1));
        }
    }
    // Only the length of the copies array is used by the model, as its column count; the headers
    // are built from column indexes.
    m_TableModel.setStrings(copies, person);
    // A structure change rebuilds the table columns and drops earlier widths, so the widths are
    // set again below.
    m_TableModel.fireTableStructureChanged();

    // Set the column widths
    TableColumnModel tcm = m_Table.getColumnModel();
    int num_columns = tcm.getColumnCount();
    
    for (int i = 0; i < num_columns; i++) {
        tcm.getColumn(i).setMaxWidth(MAX_ROUTE_COL_WIDTH);

        if (m_bDispAddr) {
            tcm.getColumn(i).setPreferredWidth(MAX_ROUTE_COL_WIDTH);
        }
    }
    // Re-applies the panel's current bounds after the column change.
    setBounds(getBounds());
  }

  /**
   * In select mode the Use button replaces Add and Delete; Use reports the record and the selected
   * copy number to record listeners.
   */
  public void setSelectMode(boolean bMode) {
    m_bSelectMode = bMode;
    m_Submit.setVisible(m_bSelectMode);
    m_Add.setVisible(!m_bSelectMode);
    m_Del.setVisible(!m_bSelectMode);
  }

  /* Printing routines */  
  public boolean print() {
    // The panel supplies the print content through addPrintData, and a character margin of 1 is
    // set on the document. The printer's result is returned.
    milprinter printer = milprinter.getStandardPrinter ();
    printer.setParent (this);
    PrintDoc doc = new PrintDoc (this);
    doc.setCharacterMargin (1);
    return printer.print (doc);    
  }

  /**
   * Each Vector added is one printed row. The rows are three centred header lines, label/value
   * pairs for the brief bib fields and then the check-in fields, a blank row, a heading, and one
   * row per copy column. That last row joins the column's non-empty cells with "; ", so cells
   * "AB", "CD", "" print as "AB; CD".
   */
  public void addPrintData(List prtData) {
    milprinter.addCenteredLine
      (milstring.getInstance().getString("Routing Information"),
       prtData);
    milprinter.addCenteredLine (iiiutils.getTodaysDate (), prtData);
    milprinter.addCenteredLine (" ", prtData);

    milprinter.addCenteredLine (getRecord().getTitle (), prtData);

    // Only the first linked bib record is read, in read-only mode, and it supplies the bib fields.
    RecordID bibID = LinkUtils.getLink (getRecord(), 0, RecordType.BIB);
    WorkRec brec = WorkRec.getRecord (this, bibID, RecordOp.READ);
    brec.load ();

    FieldSpec.Var spec;
    int cnt, i;
    Iterator j;    
    Vector v;
    VarField fld;

    editoptions editOps = editoptions.sharedInstance();

    List bibSpecs = editOps.getBriefMixDisplay(RecordType.BIB);
    List checkinSpecs 
      = editOps.getBriefMixDisplay(RecordType.CHECKIN);

    List fields;
    for (i = 0, cnt = bibSpecs.size (); i < cnt; i++) {
      spec = (FieldSpec.Var) bibSpecs.get (i);
      fields = FieldUtils.getVarFields (brec, spec);
      for (j = fields.iterator (); j.hasNext (); ) {
        fld = (VarField) j.next ();
        v = new Vector ();
        v.add (fld.getLabel ());
        v.add (flddisp.clean (fld));
        prtData.add (v);
      }
    }

    for (i = 0, cnt = checkinSpecs.size (); i < cnt; i++) {
      spec = (FieldSpec.Var) checkinSpecs.get (i);
      fields = FieldUtils.getVarFields (getRecord(), spec);
      for (j = fields.iterator (); j.hasNext (); ) {
        fld = (VarField) j.next ();
        v = new Vector ();
        v.add (fld.getLabel ());
        v.add (flddisp.clean (fld));
        prtData.add (v);
      }
    }

    int nOffset = 0; 
    v = new Vector (1);
    v.addElement("");
    prtData.add (v);

    v = new Vector (2);
    v.addElement("Copy Number");
    v.addElement("Routees");
    prtData.add (v);

    // Values come from the table model, so patron routing prints display names rather than raw
    // ids.
    for (int nCol=0; nCol < m_TableModel.getColumnCount(); nCol++) {
      v = new Vector (2);
      v.addElement(m_TableModel.getColumnName (nCol));
      String str="";
      for (int nRow=0;nRow < m_TableModel.getRowCount();nRow++) {
        String s = (String) m_TableModel.getValueAt (nRow,nCol);
        if (s.length () != 0) {
          if (str.length () != 0) str+="; ";
          str+=s;
        }
      }
      v.addElement (str);
      prtData.add (v); 
    }
  }

  /**
   * Opens a record search limited to the routing record type, in browse view, where only the
   * routing browse type may be created. A chosen record arrives through recordAction as a USE
   * event; the listener is removed again after showDialog returns.
   */
  private void addInitial() {
    getTopLevelFrame();
    ShowRecord sr = new ShowRecord();
    ILSModel model = sr.getILSModel();
    RecordType routingType = RoutInfo.getRoutRecordType();
    model.setParentRectype(routingType);
    model.setDefaultFunction
      (tabpanel.CHECKIN_CARD, ILSModel.FUNCTION_CHECKIN);
    sr.getBibPanel().setRectypes(new RecordType[] {routingType});
    model.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, false);
    model.setAllowCreateAny(false);
    model.setAllowCreateRectype(RoutInfo.getRoutBrowseType(), true);
    model.setAllowSelectRectype(RoutInfo.getRoutRecordType());
    model.setParentView(ILSModel.BROWSE_VIEW);
    sr.setSearchString("");
    sr.addRecordListener(this);
    sr.showDialog(this, 
                  milstring.getInstance().getString("Add Routing"));

    sr.removeRecordListener(this);
    sr = null;
  }

  private void signalServerErr(String errmsg) {
    milmsgbox mb = new milmsgbox("Routing Action Unsuccessful:");
    mb.addMessage(errmsg);
    mb.showDialog(this);
  }

  /**
   * Acts on the selected cell. The copy number is column + 1 and the position is the row, falling
   * back to copy 1 and position 0 when nothing is selected; a cell at row 2, column 1 gives copy
   * 2, position 2. Without an id, the id comes from that cell, and an empty id is rejected.
   * Returns true only when the routing links are saved.
   */
  private boolean requestServer (RJLFile rout, String id,
                                 String op, boolean bAddByPosition) {
    int row = m_Table.getSelectedRow();
    int column = m_Table.getSelectedColumn();

    int copy_num = (column > -1) ? (column + 1) : 1;
    int position = (row > -1) ? row : 0;
    if (id == null) id = m_TableModel.getRouteeIDAt(row,column);

    if (id.length() < 1) {
      signalServerErr("No initials are selected.");
      return false;
    }
    
    // Cut is carried out as a delete; the only difference is that a successful save stores the id
    // in m_sBuffer.
    boolean bcut_mode = false;
    if (op.equals("cut")) {
      bcut_mode = true;
      op = "del";
    }

    // The check-in record must be locked before any change; if locking fails, nothing is changed.
    WorkRec rec = getRecord();
    if (!rec.isLocked()) {
        RecordUtils.busyRecord(rec);
    }

    if (!rec.isLocked()) {
      signalServerErr("Checkin record busy.");
      return false;
    }

    busyCursor();

    // For a delete, the routing record is resolved from the routee id and kept in m_RoutID so a
    // later paste can re-add that routee.
    if (op.equals("del")) {
      m_RoutID = m_routRec.routeeIDToRecordID(id);
      WorkRec rrec = WorkRec.getRecord(this, m_RoutID, RecordOp.READ);
      rrec.load();
      rout = new RJLFile((WorkRec.Parent) rrec);
    }

    // The routing record must be writable as well; both records are locked before the routrec is
    // edited.
    rout.busy();
    if (!rout.canWrite()) {
      unbusyCursor();
      signalServerErr("Routing record busy.");
      return false;
    }

    if (op.equals("add")) {
      // The same routing record may not appear twice for one copy. The routing record is released
      // again before the warning is shown.
      if (!m_routRec.noDuplicate(id,copy_num)) {
        rout.unbusy(this);
        unbusyCursor();
        milmsgbox mb = new milmsgbox("Routing:", milmsgbox.WARNING_DIALOG);
        mb.addMessage ("Routing record already exists " +
                       "for this journal.  Multiple listing not allowed.");
        mb.showDialog (this);
        return false; 
      }

      // Paste and dialog additions insert at the selected row; other additions use the routrec's
      // priority order.
      if (bAddByPosition) {
        m_routRec.insertRouteeByPosition(rout, position, copy_num);
      } else {
        m_routRec.insertRouteeByPriority(rout, copy_num);
      }
    }

    else if (op.equals("del")) {
      m_routRec.removeRoutee(id,copy_num);
    }

    m_routRec.updateWorkrec(rout, op, copy_num);

    // A return of 0 means the links were saved. The check-in record is then partially updated and
    // the table and title are rebuilt from the edited routrec.
    if (rout.saveRoutLinks(this) == 0) {
      rec.partialUpdate('4');

      if (bcut_mode) {
        m_sBuffer = new String(id);
      }

      rout.unbusy(this);
      tableChanged();
      updateTitle(rec);
      setBounds(getBounds());
      unbusyCursor();
      return true;
    }

    else {
      // saving failed, undo the change
      if (op.equals("add")) {
        m_routRec.removeRoutee(id,copy_num);
      } else {
        m_routRec.insertRouteeByPosition(rout, position, copy_num);
      }
      m_routRec.updateWorkrec(rout, op, copy_num);

      rout.unbusy (this);
      unbusyCursor ();
      return false;
    }
  }

  /**
   * Use fires only with a cell selected and reports its 1-based copy number. The Escape command
   * comes from the key binding registered in the constructor.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    Object action = e.getActionCommand ();

    if (source == m_Submit) {
      int row = m_Table.getSelectedRow();
      int column = m_Table.getSelectedColumn();
      if (row >= 0 && column >= 0) {
        Integer newInt = new Integer(column + 1);
        fireRecordEvent(new recordevent(this,
                                        recordevent.USE,
                                        getRecord().getRecordID(),
                                        newInt));
      }
    }
    else if(action.equals(ESCAPE_ACTION) && isVisible()) {
       doQuit();
    }
    else if (source == m_Add) {
      addInitial();
    }
    else if (source == m_Del) {
      requestServer(null,null,"del",false);
    }
  }

  /**
   * Paste inserts at the selected cell by position. The buffer is cleared only after a successful
   * add, so a failed paste can be tried again.
   */
  public void popupAction(popupevent e) {
    if (e.getID() == MENU_CUT) { //Cut
      requestServer(null,null,"cut",false);
    }

    else if (e.getID() == MENU_PASTE) { //Paste
      if (m_sBuffer != null && m_RoutID != null ) {

        WorkRec rec = WorkRec.getRecord(this, m_RoutID, RecordOp.READ);
        rec.load();
        RJLFile rout = new RJLFile((WorkRec.Parent) rec);
        if (requestServer(rout, m_sBuffer, "add", true)) {
          m_sBuffer = null;
          m_RoutID = null;
        }
      }
    }
  }

  /**
   * Cut is enabled only on a non-empty cell. Paste needs a buffered routee and a target at row 0
   * or directly below a non-empty cell, so a paste cannot leave a gap in a column. Both items are
   * disabled when the panel is disabled or nothing is selected.
   */
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      int row = m_Table.getSelectedRow();
      int column = m_Table.getSelectedColumn();

      if (m_bEnabled && row > -1 && column > -1) {
        String sCell = (String) m_TableModel.getValueAt(row,column);
        if (sCell.length() == 0) {
          m_EditItem.setEnabled(false);
        } else {
          m_EditItem.setEnabled(true);
        }

        if (m_sBuffer != null && m_RoutID != null) {
          if (row == 0) {
            m_PasteItem.setEnabled(true);
          } else {
            String prevCell = (String) m_TableModel.getValueAt(row - 1,column);
            boolean bEnabled = (prevCell.length() > 0);
            m_PasteItem.setEnabled(bEnabled);
          }
        }

        else {
          m_PasteItem.setEnabled(false);
        }
      }

        else {
          m_EditItem.setEnabled(false);
          m_PasteItem.setEnabled(false);
      }
    }

  public void popupMenuCanceled(PopupMenuEvent e) {
  }
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
  }

  /**
   * Handles events from the search dialog opened by addInitial. USE adds the chosen routing record
   * by its identifier at the selected position. Both USE and QUIT detach this listener and close
   * the dialog, even when USE carries no record.
   */
  public void recordAction(recordevent e) {
    if (e.getSource() instanceof ShowRecord) {
      ShowRecord sr = (ShowRecord) e.getSource();
      if (e.getID() == recordevent.USE) {
        WorkRec rec = e.getRecord();
        if (rec != null) {
          RJLFile rout = new RJLFile((WorkRec.Parent) rec);
          String routID = rout.getIdentifier();
          requestServer(rout, routID, "add", true);
        }

        sr.removeRecordListener(this);
        sr.closeDialog();
      }
      
      else if (e.getID() == recordevent.QUIT) {
        sr.removeRecordListener(this);
        sr.closeDialog();
      }
    }
  }

    /**
     * Each column is one copy. m_vRoutContent holds the raw routee ids per column and
     * m_vRoutDisplay holds the matching display strings; for initials both point at the same
     * vectors. m_nRows is the longest column and never less than 1.
     */
    private class edittablemodel extends BasicTableModel {
        private int m_nRows = 1; //we always need to show at least one row
        private String m_sCopyNum[] = new String[1];
        private String m_sPerson[] = new String[1];
        private Vector m_vRoutContent[]; // get initials and patron ids
        private Vector m_vRoutDisplay[];  // get displayable strings from initials and patron IDs

        public edittablemodel() {
            super();
    }

        public int getActualRowCount(){
            return m_nRows;
    }

        /**
         * The column count is the length of the copies array from the last setStrings call, and 1
         * before the first call.
         */
        public int getColumnCount() {
            return m_sCopyNum.length;
    }

        /**
         * Headers are "Copy 1", "Copy 2" and so on, taken from the column index alone.
         */
        public String getColumnName(int column) {
            return milstring.getInstance().format("Copy %0",
                                                  String.valueOf(column+1));
    }
        
        /**
         * Cells beyond a column's length show "", which pads shorter columns up to m_nRows.
         * setStrings must have run first, because it creates the vectors.
         */
        public Object getActualValueAt(int row, int column) {
            Object value = null;

            if (column < m_vRoutContent.length &&
                row < m_vRoutContent[column].size()) {

                value = m_vRoutDisplay[column].get(row);
            }

            return value != null ? value : "";
        }

        /**
         * retrieves the initials or patron ids 
         */
        public String getRouteeIDAt(int row, int column) {
            // A negative row or column, as when nothing is selected, gives "", and requestServer
            // reports that as no selection.
            String value = null;

            if (row < 0 || column < 0) {
                return "";
            }

            if (column < m_vRoutContent.length &&
                row < m_vRoutContent[column].size()) {

                value = (String) m_vRoutContent[column].get(row);                    
            }

            return value != null ? value : "";
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        /**
         * persons[i] is a comma-separated id list for column i. For example, {"AB,CD", "EF"} gives
         * columns [AB, CD] and [EF] with m_nRows 2. m_nRows is reset to 1 first so a shorter list
         * shrinks the table.
         */
        public void setStrings(String recs[], String persons[]) {
            int fldnum = 0, i;

            m_nRows = 1;            
            m_sCopyNum = recs;
            m_sPerson = persons;

            // for patron routing, get patron information for each routee.
            m_vRoutContent  = new Vector[persons.length];

            // Patron ids are collected as "p" + id keys for a single summary request covering
            // every cell, not one request per cell.
            if (RoutInfo.isPatronRouting()) {
                // get the patron information
                int j;

                Vector recnums = new Vector();

                for (i = 0; i < persons.length; i++) {
                    j = 0;
                    iiitok st = new iiitok(persons[i], ",");
                    m_vRoutContent[i] = new Vector();
                    while(st.hasMoreTokens()) {
                        String s = st.nextToken();
                        m_vRoutContent[i].addElement(s);
                        recnums.addElement("p" + s);
                        j++;
                    }
                    if (j > m_nRows) {
                        m_nRows = j;
                    }
                }

                Vector taglist = new Vector();
                taglist.addElement ("n");
                // Asks only for tag "n". For each key, the first element of the returned vector is
                // used as the display name.
                Hashtable ht = milstdprotocol.getRecordSummary(recnums, taglist);
                
                m_vRoutDisplay  = new Vector[m_vRoutContent.length];                

                for (i=0; i<m_vRoutContent.length; i++) {

                    m_vRoutDisplay[i] = new Vector();

                    for (j=0; j<m_vRoutContent[i].size(); j++) {

                        String reckey = "p" + m_vRoutContent[i].elementAt(j);
                        String name = (String) ((Vector) ht.get(reckey)).elementAt(0);

                        // When no name is returned, the cell shows the "p" + id key.
                        if (name != null) {
                            m_vRoutDisplay[i].addElement(name);
                        }
                        else {
                            m_vRoutDisplay[i].addElement(reckey);
                        }
                    }                        
                }              
            } else { // for initials
                int j;
                for (i = 0; i < persons.length; i++) {
                    j = 0;
                    iiitok st = new iiitok(persons[i],",");
                    m_vRoutContent[i] = new Vector();
                    while(st.hasMoreTokens()) {
                        m_vRoutContent[i].addElement(st.nextToken());
                        j++;
                    }
                    if (j > m_nRows) {
                        m_nRows = j;
                    }
                }

                // For initials the displayed text is the id itself, so both arrays share the same
                // vectors.
                m_vRoutDisplay = m_vRoutContent;
            }
    }

  }

}
