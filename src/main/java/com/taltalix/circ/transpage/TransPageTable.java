/*
 * Shows transfer-paging rows in a Swing table whose rows are three text lines high. It picks a
 * renderer for each cell by column index from TransPageTableModel: a number renderer for the row
 * index, a checkbox renderer for the select column, a multi-line renderer for the current and
 * transfer item columns, and a top-aligned string renderer for the rest. Each renderer is created
 * once per table and reused for every cell of its columns, so each one resets its text and colours
 * on every call rather than carrying them over from the previous cell.
 */
package com.taltalix.circ.transpage;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.CheckBoxTableCellRenderer;
import com.taltalix.NumberRenderer;
import com.taltalix.RowSelector;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.computil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class TransPageTable
    extends BasicTable {
  NumberRenderer m_NumberRenderer = new NumberRenderer();
  /**
   * Built with true, so its check mark follows row selection rather than the cell value.
   */
  TransferPageCheckBoxTableCellRenderer m_CheckBoxRenderer = new
      TransferPageCheckBoxTableCellRenderer(true);
  TransPageCellRenderer m_TransPageCellRenderer = new TransPageCellRenderer();
  StringCellRenderer m_StringCellRenderer = new StringCellRenderer();


  public TransPageTable(TableModel newModel) {
    super(newModel);

    // adjust the row height
    Font font = UIManager.getLookAndFeel().getDefaults().getFont("Label.font");
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
    // Each row holds three lines of the look-and-feel label font, matching the multi-line item
    // cells; for example a max ascent of 12 and a max descent of 4 give rows of (12 + 4) * 3 = 48
    // pixels.
    int height = (fm.getMaxAscent() + fm.getMaxDescent()) * 3;
    setRowHeight(height);
  }


  /*******************************************************************
   * method getCellRenderer
   *
   * The table calls this method and gets back the renderer to actually
   * render the cell
   *
   *******************************************************************/
  public TableCellRenderer getCellRenderer(int row, int column) {
    // Only the column decides the renderer; row is not read, so every row of a column shares one
    // renderer instance.
    if (column == TransPageTableModel.INDEX) {
      return m_NumberRenderer;
    }

    if (column == TransPageTableModel.CHECKBOX) {
      return m_CheckBoxRenderer;
    }

    if (column == TransPageTableModel.CURRENT_ITEM
        || column == TransPageTableModel.TRANSFER_ITEM) {
      return m_TransPageCellRenderer;
    }

    return m_StringCellRenderer;

  }


  private class StringCellRenderer
      extends SierraDefaultTableCellRenderer {
    public StringCellRenderer() {
      super();
    }


    public synchronized Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // Top alignment keeps single-line text level with the first line of the three-line cells
      // beside it.
      setVerticalAlignment(TOP);

      return super.getTableCellRendererComponent(table, value, isSelected,
                                                 hasFocus, row, column);
    }
  }


  private class TransPageCellRenderer
      extends SierraDefaultTableCellRenderer {
    private JTextArea m_Box;

    public TransPageCellRenderer() {
      super();
      computil.installHeaderCellBorder(this);

      // we need to render this column with multiple lines
      // so we create a JTextArea to render the cell
      m_Box = new JTextArea();
      m_Box.setEnabled(true);
      Dimension oldD = m_Box.getPreferredSize();
      // Tripling the default preferred height lets the text area show the three lines that
      // getDisplayElementAt builds for the item columns.
      m_Box.setPreferredSize(new Dimension(oldD.width, oldD.height * 3));

    }


    /*****************************************************************
     * method getTableCellRendererComponent
     * please see TableCellRenderer for documentation.
     *****************************************************************/
    public synchronized Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      JComponent rComponent = null;

      // In the web skin a new JLabel is built for each cell with newlines turned into HTML breaks,
      // so "Main\nB123" renders as "<html>Main<br>B123</html>"; it is made opaque so the
      // background colours set below show.
      if (AppContext.isWebSkin()) {
        if (value == null) {
          value = "";
        }
        rComponent = new JLabel("<html>" + value.toString().replace("\n", "<br>") +
                                "</html>");
        ( (JLabel) rComponent).setOpaque(true);
      }
      else {
        // A null value clears the shared text area, so no text from the last cell drawn remains.
        if (value != null) {
          m_Box.setText("" + value);
        }
        else {
          m_Box.setText("");
        }
        // The one text area is returned for every cell outside the web skin, so its text must be
        // replaced on each call before painting.
        rComponent = m_Box;

      }

      // Colours are set on whichever component was chosen, overwriting those left from the last
      // cell painted with it.
      if (isSelected) {
        rComponent.setForeground(table.getSelectionForeground());
        rComponent.setBackground(table.getSelectionBackground());
      }
      else {
        rComponent.setForeground(table.getForeground());
        rComponent.setBackground(table.getBackground());
      }

      return rComponent;
    }


  }


  private class TransferPageCheckBoxTableCellRenderer
      extends CheckBoxTableCellRenderer {

    boolean m_bMatchSelection = false;

    public TransferPageCheckBoxTableCellRenderer(boolean bMatchSelection) {
      super(bMatchSelection);
      m_bMatchSelection = bMatchSelection;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus, int row,
                                                   int column) {
      // An enabled box takes the table's enabled state; a box already disabled stays so unless the
      // next step turns it back on.
      if (this.isEnabled()) {
        setEnabled(table.isEnabled());
      }

      // When the model is a RowSelector, it decides per row whether the box is enabled, overriding
      // the step above while the table is enabled.
      if (table.isEnabled() && (table.getModel() instanceof RowSelector)) {
        setEnabled( ( (RowSelector) table.getModel()).isRowSelectable(row));
      }

      setHorizontalAlignment(SwingConstants.CENTER);

      if (isSelected) {
        setForeground(table.getSelectionForeground());
        setBackground(table.getSelectionBackground());
      }
      else {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }
      // The value argument is not read: the box is checked only when the row is selected and
      // m_bMatchSelection is true, which it is for this table.
      setSelected(m_bMatchSelection && isSelected);
      return this;
    }
  }


}
