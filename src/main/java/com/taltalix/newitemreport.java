/*
 * Shows, prints and acts on the batch of item records gathered in the shared newitemdata instance.
 * showDialog opens the panel only when multi-items mode is on and at least one record was updated.
 * The panel shows the first record's title and author, a table read back from each record's
 * fields, and, except on DCB systems, a choice to print, queue or skip monographic labels. OK acts
 * on that choice and hides the dialog, while Print Report sends addPrintData's lines to the
 * standard printer.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordType;
import com.taltalix.text.FieldUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class newitemreport extends iiipanel implements milprintable {


  // Members
  private List m_NewItems;
  private newitemtablemodel m_TableModel;
  private newitemtable m_Table;
  private static milstring m_milString = milstring.getInstance();

  private JButton m_OKButton;
  private JButton m_PrintButton;

  private JRadioButton m_PrintMonoLabels;
  private JRadioButton m_QueueMonoLabels;
  private JRadioButton m_noPrintMonoLabels;


  /**
   * Evaluated once when the class is initialized; when true the label radio buttons are never
   * created and every use of them is skipped.
   */
  private static boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

  // METHODS

  newitemreport() {
      ButtonGroup bGroup = new ButtonGroup();
      // Keeps a read-only view of the shared list, so the table shows the records as they stand
      // when drawn.
      m_NewItems = newitemdata.getInstance().getUpdatedItems();
      m_TableModel =  new newitemtablemodel();
      m_Table = new newitemtable(m_TableModel);

      // no monographic labels on DCB
      if (!m_bIsDCB) {
        m_PrintMonoLabels = computil.getJRadioButton("&Print Monographic Labels");
        m_QueueMonoLabels = computil.getJRadioButton("&Queue Monographic Labels");
        m_noPrintMonoLabels = computil.getJRadioButton("&None");

        bGroup.add(m_PrintMonoLabels);
        bGroup.add(m_QueueMonoLabels);
        bGroup.add(m_noPrintMonoLabels);

        // None is preselected when the multi-items no-print option is on; otherwise Print is.
        if (optionscache.getInstance().getBooleanValue(OptionKey.MULTI_ITEMS_NO_PRINT)) {
            m_noPrintMonoLabels.setSelected(true);
        } else {
            m_PrintMonoLabels.setSelected(true);
        }
      }
  }

  private String getAuthor() {
      // Reads the first updated record; showDialog builds the panel only when at least one exists,
      // so index 0 is present on that path.
      ItemRecord irec = (ItemRecord)m_NewItems.get(0);
      String sAuthor = bibmodel.getAuthor(irec);
      if (sAuthor == null) {
          sAuthor = "";
      }

      // The label is the name of bib field "a", then ": " and the author, or an empty author when
      // none is found.
      return milstring.getInstance().getString(varflds.getName(RecordType.BIB, "a"))
             + ": " + sAuthor;
  }

  private String getTitle() {
      ItemRecord irec = (ItemRecord)m_NewItems.get(0);
      String sTitle = bibmodel.getTitle(irec);
      if (sTitle == null) {
          sTitle = "";
      }

      // Same pattern as getAuthor, using the name of bib field "t".
      return milstring.getInstance().getString(varflds.getName(RecordType.BIB, "t"))
             + ": " + sTitle;
  }


  private JPanel createButtonPanel() {
      JPanel p = new JPanel();

      m_OKButton = computil.getJButton("&OK");
      m_OKButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          System.out.println("OK Pressed");
          // On DCB systems the radio buttons are null, so the label step is skipped; choosing None
          // performs no label action.
          if (!m_bIsDCB) {
            if (m_PrintMonoLabels.isSelected()) {
                newitemdata.getInstance().printSpineLabels(newitemreport.this);
            } else if (m_QueueMonoLabels.isSelected()) {
                newitemdata.getInstance().queueSpineLabels(newitemreport.this);
            }
          }
          // Hides the enclosing dialog; showDialog disposes it once setVisible returns.
          iiidialog d = iiidialog.getIiipanelParent(newitemreport.this);
          d.setVisible(false);
        }
      });
      p.add(m_OKButton);

      m_PrintButton = computil.getJButton("Print &Report");
      m_PrintButton.setToolTipText("Print (Standard Printer)");
      m_PrintButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            print();
        }
      });
      p.add(m_PrintButton);

      return p;
  }


  // implementation of iiipanel

  public void pack() {
      // the panel
      setLayout(new BorderLayout());

      // the auth and title labels and label buttons
      JPanel p1 = new JPanel(new GridLayout(3,1));
      // The grid is declared with three rows; when the five extra components on non-DCB systems
      // are added, GridLayout fits them by adding columns.
      p1.add(new JLabel(getTitle()));
      p1.add(new JLabel(getAuthor()));
      if (!m_bIsDCB) {
        p1.add(m_PrintMonoLabels);
        p1.add(m_QueueMonoLabels);
        p1.add(m_noPrintMonoLabels);
      }
      add(p1, BorderLayout.NORTH);

      // the results table
      if (m_Table != null) {
          JScrollPane scrollPane = new JScrollPane(m_Table);
          scrollPane.setPreferredSize(new Dimension(500, 300));
          add(scrollPane, BorderLayout.CENTER);
      }

      // the buttons
      add(createButtonPanel(), BorderLayout.SOUTH);
  }

  // Implementation of milprintable

  public boolean print() {
      milprinter printer = milprinter.getStandardPrinter();
      printer.setParent(this);
      PrintDoc doc = new PrintDoc(this);
      // A one-character margin is set before the document goes to the printer, and the printer's
      // result is returned.
      doc.setCharacterMargin(1);
      return printer.print(doc);
  }

  // static methods to create and show dialog

  public static boolean isReportToShow() {
      // Requires multi-items mode and at least one updated record, because the panel's title and
      // author are read from the first record.
      if (newitemdata.getInstance().getMultiItems()
          && newitemdata.getInstance().getUpdatedItemCount() > 0) {
          return true;
      }

      return false;
  }

  public static void showDialog(Component parent) {
      if (!isReportToShow()) {
          return;
      }

      // The panel is built and started before being placed in the dialog.
      newitemreport fld = new newitemreport();
      fld.startPanel();

      iiidialog m_Dialog = new iiidialog(JOptionPane.getFrameForComponent(parent));
      m_Dialog.setIiipanel(fld);
      m_Dialog.setTitle(milstring.getInstance().getString("New Item Report"));

      Rectangle bounds = new Rectangle(500, 300);
      if (bounds == null) {
          m_Dialog.pack();
      }
      else {
          Toolkit toolkit = Toolkit.getDefaultToolkit();
          // Default size is 500 by 300, with the height cut to the screen height when the screen
          // is shorter, so 300 becomes 240 on a 240-pixel screen.
          bounds.height = Math.min(toolkit.getScreenSize().height, bounds.height);
          m_Dialog.setBounds(bounds);
      }

      m_Dialog.setVisible(true);
      // Runs after setVisible returns, releasing the dialog's window resources.
      m_Dialog.dispose();
      System.out.println("Dialog disposed");
      m_Dialog = null;
  }

  /**
   * Implementation of milprintable.
   * This is the method for adding print data to the passed <code>List</code>.
   * @param prtData The list to which print data will be added.
  */
  public void addPrintData(List prtData) {
      // Output is the report heading, the title line, blank spacer lines, one Vector of column
      // names, then one Vector of cell strings per record.
      prtData.add(milstring.getInstance().getString("New Item Report"));
      prtData.add(" ");
      prtData.add(getTitle());
      prtData.add(" ");

    // write headers
      prtData.add(" ");
      prtData.add(" ");
      prtData.add(" ");

      // Sizes come from the report's own table model, so the printout matches the columns and rows
      // on screen.
      int rows = m_TableModel.getRowCount();
      int cols = m_TableModel.getColumnCount();
      Vector v = new Vector(cols);
      for (int col = 0; col < cols; ++col) {
          v.addElement(m_TableModel.getColumnName(col));
      }
      prtData.add(v);

    // write detail
    for (int row = 0; row < rows; ++row) {
        v = new Vector(cols);
        for (int col = 0; col < cols; ++col) {
            // Each cell is converted with toString before it is added.
            v.addElement(m_TableModel.getValueAt(row, col).toString());
        }
        prtData.add(v);
    }
  }

  /**
   * Table for the report; only the first column's width and renderer are customised.
   */
  class newitemtable extends JTable {
    private newitemtablemodel m_newitemtableModel = null;

    public newitemtable(newitemtablemodel btModel) {
        super(btModel);
System.out.println("In newitemtable.<init>("+btModel+")");
        m_newitemtableModel  = btModel;

        TableColumnModel columnModel = getColumnModel();
        initColumnSize(columnModel);
    }

    private void initColumnSize(TableColumnModel columnModel) {
System.out.println("In newitemtable.initColumnSize("+columnModel+")");
        TableColumn tcolumn = columnModel.getColumn(0);
        // The row-number column gets a narrow preferred width of 15 pixels.
        tcolumn.setPreferredWidth(15);
        tcolumn.setCellRenderer(new ToggleButtonCellRenderer());
    }


  }

  /**
   * Reads every cell directly from the stored item records, so it shows what was actually written
   * rather than the planned values in newitemdata.
   */
  class newitemtablemodel extends AbstractTableModel {

    public static final int TERM_NAME_COL = 0;
    public static final int RECID_COL     = 1;
    public static final int BARCODE_COL   = 2;
    public static final int LOCATION_COL  = 3;
    public static final int VOLUME_COL    = 4;
    public static final int COPY_COL      = 5;
    public static final int STATUS_COL    = 6;
    public static final int TOTAL_COL     = 7;

    public newitemtablemodel() {
        super();
    }

    /**
     * Seven columns, indexes 0 through STATUS_COL.
     */
    public int getColumnCount() { return 7; }
    /**
     * One row per updated record.
     */
    public int getRowCount() { return m_NewItems.size(); }

    public String getColumnName(int col) {
        switch (col) {
            case TERM_NAME_COL:
                return ("");
            case RECID_COL:
                return m_milString.getString("ITEM ID");
            case BARCODE_COL:
                return m_milString.getString("BARCODE");
            case LOCATION_COL:
                return m_milString.getString("LOCATION");
            case VOLUME_COL:
                return m_milString.getString("VOLUME");
            case COPY_COL:
                return m_milString.getString("COPY");
            case STATUS_COL:
                return m_milString.getString("STATUS");
            default:
                return "";
        }
    }

    public Object getValueAt(int row, int col) {
        // The row's record is fetched once and each column reads its own field from it.
        ItemRecord irec = (ItemRecord)m_NewItems.get(row);
        switch (col) {
            case TERM_NAME_COL:
                return new Integer(row+1);
            case RECID_COL:
                return irec.getRecordID().getName();
            case BARCODE_COL:
            {
                FieldSpec.Var barcodeSpec = FieldSpecFactory.getVar('b');
                String sBarcode = FieldUtils.getContent(irec, barcodeSpec);
                // A missing barcode field shows as an empty string.
                return sBarcode != null ? sBarcode : "";
            }
            case LOCATION_COL:
                return FieldUtils.getContent(irec, "79");
            case VOLUME_COL:
            {
                FieldSpec.Var volumeSpec = FieldSpecFactory.getVar('v');
                String sVolume = FieldUtils.getContent(irec, volumeSpec);
                return sVolume != null ? sVolume : "";
            }
            case COPY_COL:
            {
                return FieldUtils.getContent(irec, "58");
            }
            case STATUS_COL:
            {
                // Status is always reported as OK.
                return "OK";
            }
            default:
                return null;
        }
    }


  }


}
