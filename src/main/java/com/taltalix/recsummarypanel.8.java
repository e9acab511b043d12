package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueue;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueues;
import com.taltalix.common.record.RecordOp;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.item.Manager;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.paging.PaginatedTableModel;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.util.ErrorHandler;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

class recsummarypanel extends tabpanel
    implements ActionListener, enableable,
       KeyListener, ListSelectionListener,
       milprintable, iiieventlistener,
       popuplistener, ErrorHandler,
       SpiffySpineLabelDataProvider {

  protected static boolean ltr;
  protected sumtablemodel m_DataModel;
  protected BasicTable m_Table;
  private static milstring m_String;

  private iiiaction viewSpiffyLabelQueuesAction = null;

    private iiiaction 			m_DownloadExportedRecords;
    private UpdateHandler updateHandler = null;

  private boolean m_bActionsSetup = false;

  class promptentrynum implements ActionListener {
    milmsgbox m_Editor;
    JPanel m_Panel;
    JLabel m_Label;
    filterfield m_Text;
    final int CANCEL = 1;
    final int LAST = 2;

    public promptentrynum() {
       m_Editor=new milmsgbox(5);
       m_Text=new filterfield("0123456789", 5);
       m_Text.setInsertMode(true);
       m_Text.setAutoSelectAll(true);
       m_Text.setText("");
       m_Text.addActionListener(this);

       m_Panel = new JPanel(new FlowLayout());
       m_Label = new JLabel("");
       m_Panel.add(m_Label);
       m_Panel.add(m_Text);
       m_Editor.addObjElement(m_Panel);
       m_Editor.addOptButton(m_String.getString("OK"));//Ok
       m_Editor.addOptButton(m_String.getString("Cancel"));//Cancel
       m_Editor.setInitFocusElement(m_Text);
       // Enter fires on key release while any child of the editor has focus, so the dialog closes
       // as if OK were clicked.
       m_Text.registerKeyboardAction(this, "OKCOMMAND",
           KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
           JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Returns -1 when the dialog is cancelled or closed; otherwise the number typed. moveRecid is
     * not read here.
     */
    public int showDialog(int nLastRow, RecordID moveRecid) {
      String sTitle = m_String.format("Enter target row (1-%0)", "" + nLastRow);
      String sLabel = m_String.getString("Move record(s) to ");
       // The field is reset to "1" on every call so an earlier entry never carries over. Input is
       // limited to five digits, so the value is at most 99999 and is not checked against
       // nLastRow.
       m_Text.setText("1");
       m_Label.setText(sLabel);
       m_Editor.setTitle(sTitle);
       Integer result = (Integer)m_Editor.showDialog(recsummarypanel.this);
       // A result of -1 is handled like the Cancel button at index 1. Every other index, including
       // OK at 0, parses the field.
       switch (result.intValue()) {
         case -1:
         case CANCEL:
           return -1;
         default:
           return milserconst.parseInt(m_Text.getText());
       }
    }

    public void actionPerformed(ActionEvent e) {
      if ((e.getSource() == m_Text) && e.getActionCommand().equals("OKCOMMAND")) {
        // Trigger the first button...
        m_Editor.setValue(m_String.getString("OK"));//Ok
      }
    }
  }

   private class NumberRenderer
       extends SierraJToggleButton
       implements TableCellRenderer {

      private NumberRenderer() {
         super();
         computil.installHeaderCellBorder(this);
     }

      public Insets getInsets() {
         return new Insets(0, 0, 0, 0);
     }

      public Dimension getPreferredSize() {
         Dimension d = super.getPreferredSize();
         // The width is fixed at 30 whatever the label's length; only the height follows the look
         // and feel.
         d.width = 30;
         return d;
     }

      public Component getTableCellRendererComponent(JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column) {
         setSelected(isSelected);
         setText( (value != null) ? value.toString() : "");

         return this;
     }
  }

  private class RecordStringTableCellRenderer
       extends SierraJLabel
       implements TableCellRenderer {

      public RecordStringTableCellRenderer() {
         super();
     }

      public synchronized Component getTableCellRendererComponent(JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column) {

         // convert row to actual row based on paginated table model
         int actualRow =
             ( (PaginatedTableModel) table.getModel()).getActualRow(row);
         setOpaque(true);
         loginOptions options = optionscache.getInstance();

         if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        }
         else {
            if (m_DataModel.isRowUsable(actualRow)) {
               setForeground(table.getForeground());
           }
            else {
               setForeground(Color.darkGray);
           }
            setBackground(table.getBackground());
        }

         // If the location is system generated, we render the cell lettering
         // in the color defined in options.  If no color is set, we use blue.
         if (checkForSystemGeneratedLocation(actualRow, column)) {
            Color color = options.getColor(OptionKey.EDITOR_SYSTEM_COLOR);
            if (color == null) color = Color.blue;
            setForeground(color);
        }

         setText( (value != null) ? value.toString() : "");

         setEnabled(table.isEnabled());
         setToolTipText(getText());

         // Row selectability can only disable the cell further; it never re-enables a cell in a
         // disabled table.
         if (isEnabled() && (table.getModel() instanceof RowSelector)) {
            setEnabled( ( (RowSelector) table.getModel()).isRowSelectable(row));
        }

         return this;
     }
  }

  private static final boolean isSameRecord(WorkRec rec, RecordID id) {
    return (((rec != null) && rec.getRecordID().equals(id))
        ? true
        : false);
  }

  private static final boolean isSameRecord(WorkRec rec1, WorkRec rec2) {
    return (((rec1 != null) && (rec2 != null)
        && rec1.getRecordID().equals(rec2.getRecordID()))
        ? true
        : false);
  }

  public void processiiievent(iiievent e) {
    if (e.getSource().equals(WindowUtils.class)) {
      if (e.getId() == 0) {
        // Actions are rebuilt only after a first setup, and only if this panel has a manager.
        if (m_bActionsSetup && iiiactionmanager.hasManager(this)) {
          setupActions(iiiactionmanager.getManager(this));
        }
      } else if (e.getId() == 1) {
          WorkRec rec = (WorkRec)e.getData();
          // Check to make sure the record is the same as what's
          // being displayed.
          if(rec.equals(getParentRecord())) {
            System.out.println("refreshing summary");
            refresh();
          }
      } else if (e.getId() == 4) {
          WorkRec rec = (WorkRec)e.getData();
          // Check to make sure the record is the same as what's
          // being displayed.
          if(rec.equals(getParentRecord())) {
              System.out.println("refreshing summary without autoselecting");
              refresh(false);
          }
      }
    } else if (e.getSource() instanceof SpiffySpineLabelQueue) {
      // The queue view action stays enabled only while some queue still holds labels.
      viewSpiffyLabelQueuesAction.setEnabled(SpiffySpineLabelQueues.getInstance().hasLabels());
    }
  }

  public static class SummaryChooser extends SierraJComboBox {

    public SummaryChooser() {
      super(new DefaultComboBoxModel());
    }

    public void setData(List codes, List descs) {
      DefaultComboBoxModel model = (DefaultComboBoxModel)getModel();
      model.removeAllElements();
      // Codes and descriptions pair by index and the longer list's extras are dropped; 3 codes and
      // 2 descriptions give 2 entries.
      for (int i = 0, cnt = Math.min(codes.size(), descs.size()); i < cnt; i++) {
        model.addElement(new Entry((String)codes.get(i), (String)descs.get(i)));
      }
    }

    public boolean setSelectedType(RecordType rectype) {
      SummaryType type = SummaryType.getType(rectype);
      return(setSelectedCode((type != null ? type.getSelector() : null)));
    }

    public RecordType getSelectedType() {
      String code = getSelectedCode();
      SummaryType type = SummaryType.getTypeBySelector(code);
      return(type != null ? type.getRecordType() : null);
    }

    public boolean setSelectedCode(String code) {
      if (code == null) {
        return(false);
      }
      // The ALL code can appear in full or as its first character only. Matching is
      // case-insensitive.
      String allCode = RecordType.ALL.getIdentifier();
      DefaultComboBoxModel model = (DefaultComboBoxModel)getModel();
      Entry e;
      for (int i = 0, cnt = model.getSize(); i < cnt; ++i) {
        e = (Entry)model.getElementAt(i);
        if (code.equalsIgnoreCase(e.code)) {
          // An entry holding the full ALL code is rewritten to its first character, so later
          // lookups go through the branch below.
          if (e.code.equalsIgnoreCase(allCode)) {
            e.code = RecordType.ALL.getIdentifier().substring(0, 1);
          }
          setSelectedItem(e);
          return(true);
        } else if (code.equalsIgnoreCase(allCode) && e.code.equalsIgnoreCase(allCode.substring(0, 1))) {
          setSelectedItem(e);
          return(true);
        }
      }
      // A null or unmatched code leaves the current selection unchanged.
      return(false);
    }

    public String getSelectedCode() {
      Object item = getSelectedItem();
      return(item instanceof Entry ? ((Entry)item).code : null);
    }

    private static class Entry {

      private String code;
      private String desc;

      private Entry(String code, String desc) {
        this.code = code;
        this.desc = desc;
      }

      public String toString() {
        // ltr is static, so every chooser uses the same order. The right-to-left form starts with
        // a left-to-right mark and puts the code last.
        if (ltr) {
          return(code + ' ' + desc);
        } else {
          return("\u200e " + desc + ' ' + code);
        }
      }

    }

  }

  /**
   * Get the callback handler for record updates. If a handler has not
   * been set yet, this method initializes and returns the default handler.
   *
   * @return The current <CODE>UpdateHandler</CODE> instance.
   */
  private UpdateHandler getUpdateHandler() {
    if (updateHandler == null) {
      updateHandler = new RecordUtils.DefaultUpdateHandler(this);
    }
    return(updateHandler);
  }

  public void publish(String errmsg) {
    System.err.println(errmsg);
    // The message goes to standard error and to a warning dialog.
    milmsgbox.doWarning(this, m_String.getString("Error"), errmsg);
  }

  public List getItemRecords() {
      // Selected rows are passed to getRecord as given. Rows with no record or a non-item record
      // are skipped, and an empty selection gives an empty list.
      int[] ii = m_Table.getSelectedRows();
      List iRecs = new ArrayList();
      WorkRec rec;

      for (int i = 0; i < ii.length; i++) {
          rec = getRecord(ii[i], RecordOp.READ);
          if (rec != null) {
              if (rec instanceof ItemRecord) {
                  iRecs.add( (ItemRecord) rec);
              }
          }
      }

      return iRecs;
  }

  public BibRecord getBibRecord() {
      WorkRec.Parent rec = getParentRecord();
      if (rec instanceof BibRecord) {
        return (BibRecord)rec;
      }
      else {
          return null;
      }
  }

  public class PublicViewAction extends iiiaction {

    private int m_port;

    public PublicViewAction() {
      this(PublicView.DEFAULT_PORT);
    }

    public PublicViewAction(int port) {
      this("&Public Display", port);//Public Display
    }

    public PublicViewAction(String sViewActn) {
      // Expects "port:label" split at the first colon; "8080:&Public Display" gives port 8080 and
      // label "&Public Display". With no colon or a non-numeric port the constructor throws.
      this(sViewActn.substring(sViewActn.indexOf(':') + 1), Integer.valueOf(sViewActn.substring(0, sViewActn.indexOf(':'))).intValue());
    }

    public PublicViewAction(String sLabel, int port) {
      super("PublicView", sLabel);
      m_port = port;
    }

    public void actionPerformed(ActionEvent e) {
      WorkRec rec = getParentRecord();
      // Only a bib parent record opens the public display; any other parent is ignored.
      if (rec != null && rec.getRecordType() == RecordType.BIB) {
        PublicView.show(rec, m_port);
      }
    }

  }

  public class TransferAttachedAction extends iiiaction {

    private WorkRec im_Record = null;

    public TransferAttachedAction() {
      super("Transfer attached", "Tr&ansfer attached");
    }

    public TransferAttachedAction(String sLabel) {
      super("Transfer attached", sLabel);
    }

    /**
     * The record's ID string becomes the action name and its ID name the label. The other
     * constructors leave im_Record null, and null is what doTransferAttached then gets.
     */
    public TransferAttachedAction(WorkRec record) {
      super(record.getRecordID().toString(), record.getRecordID().getName());
      im_Record = record;
    }
    public void actionPerformed(ActionEvent e) {
        doTransferAttached(im_Record);
    }
  }

  public class LinkToBibAction extends iiiaction {
      private WorkRec im_Record = null;

      public LinkToBibAction() {
        super("Link to additional bib record",
                "LINK_TO_ADDITIONAL_SUBMENU");
      }

      public LinkToBibAction(String sLabel) {
        super("Link to additional bib record", sLabel);
      }

      public LinkToBibAction(WorkRec record) {
          super(record.getRecordID().toString(),
                record.getRecordID().getName());
          im_Record = record;
      }

      public void actionPerformed(ActionEvent e) {
          doLinkToBib(im_Record);
      }
  }


  public class SaveAllAction extends iiiaction {
      public SaveAllAction() {
          super("Save All",
                  "Save &All",
                  "Save All",
                  "Save All",
                  "save_all_records.png");
          putValue(ACCELERATOR_KEY,
                  KeyStroke.getKeyStroke(KeyEvent.VK_A,
                          ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
      }
      public void actionPerformed(ActionEvent e) {
          // Save All is requested through a record event with this panel's record ID rather than
          // by saving directly.
          fireRecordEvent(new recordevent(recsummarypanel.this, 29,
              getRecordID())
          );
      }
  }

  private class ModifyGroupAction
      extends iiiaction {
    public ModifyGroupAction() {
      // Modify Group
      super("ModifyGroup", "&Modify Group");
    }
    public void actionPerformed(ActionEvent e) {
      doModifyGroup();
    }
  }

  private class ModifyGroupTask
      extends ProgressDialog.Task {
    List m_oRecords = null;
    int m_iRowCount = 0;
    int[] m_iRowsSelected = null;

    private ModifyGroupTask(List records, int rowCount, int[] rowsSelected) {
      m_oRecords = records;
      m_iRowCount = rowCount;
      m_iRowsSelected = rowsSelected;
    }

    public int getMaximumValue() {
      return getRowCount();
    }
    public Component getComponent() {
      // Freeing records...
      return computil.getJLabel("Freeing records...");
    }
    /**
     * Every selected row is opened for write and appended to the list passed in. Then each record
     * in that list is closed, entries already there included, and progress advances once per
     * close.
     */
    public void doTask() {
      int len = m_iRowsSelected.length;
      for (int i = 0; i < len; i++) {
        m_oRecords.add(getRecord(m_iRowsSelected[i], RecordOp.WRITE));
      }
      Iterator i = m_oRecords.iterator();
      while (i.hasNext()) {
        ((WorkRec) i.next()).close();
        incrementValue(1);
      }
    }

  }


    public class ExportRecordAction extends iiiaction {

    	private ExportRecord m_ExpRec = null;

  	    public ExportRecordAction() {
        	super("ExportRecord", "E&xport Record", "Export",
                    "Export Record", "export.png");
              putValue(ACCELERATOR_KEY,
                      KeyStroke.getKeyStroke(KeyEvent.VK_X,
                              ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
  	    }

  	    public void actionPerformed(ActionEvent e) {
    	    m_ExpRec = ExportRecord.getInstance(recsummarypanel.this);
    	    WorkRec.Parent wrec = getParentRecord();
            // The download action may not exist, hence the null check. When it does, it is enabled
            // only once an export has produced records.
            m_ExpRec.doExport(wrec);
            // enable downloading of the exported records
            if (m_DownloadExportedRecords != null)
              m_DownloadExportedRecords.setEnabled(m_ExpRec.isAnyRecordExported());
        }
  	}

    public class DownloadExportedRecordsAction extends iiiaction {

  	    public DownloadExportedRecordsAction() {
        	super ("DownloadExportedRecords", "D&ownload File", "Download",
                    "Download file with exported records", "download.png");
            putValue(ACCELERATOR_KEY,
                      KeyStroke.getKeyStroke(KeyEvent.VK_O,
                              ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));
  	    }

  	    public void actionPerformed(ActionEvent e) {
  	    	ExportRecord m_ExpRec = ExportRecord.getInstance(recsummarypanel.this);
    	    File tempFile = 	ExportRecord.getInstance(recsummarypanel.this).getTempFile();
            // The state is checked again on click, and the action disables itself when nothing has
            // been exported.
            if (m_ExpRec.isAnyRecordExported()) {
            	AppContext.getDownloadHandler().browserDownload(tempFile,
            	    "exportedRecords", "exp", "");
            }
            setEnabled(m_ExpRec.isAnyRecordExported());
        }
  	}

  protected class PrintMonoLabelAction extends iiiaction {
    protected PrintMonoLabelAction() {
      super("PrintLabel", "&Print Monographic Label (Label Printer)");
    }
    public void actionPerformed(ActionEvent e) {
      doPrintMonoLabel();
    }
  }


  private Manager m_itemManager;

  private Manager getItemManager(){
    // The lookup result is cached; a null result is looked up again on the next call.
    if( m_itemManager == null ){
      RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
      m_itemManager = (Manager)beanFinder.findBeanByName("itemManager");
    }
    return m_itemManager;
  }
}
