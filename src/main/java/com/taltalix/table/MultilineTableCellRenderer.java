/*
 * Renders table cells as wrapping text areas, estimates how many wrapped lines each value needs
 * and raises the table row's height to fit, and can also check that the text converts to the
 * column's class. A single instance serves every cell. Each call resets the border, measures every
 * newline-separated line with the font metrics, sets colours and enabled state from the table and
 * any RowSelector model, and returns the component. Under the web skin each call returns a new
 * JTextArea instead of this instance.
 */
package com.taltalix.table;

import com.taltalix.AppContext;
import com.taltalix.RowSelector;
import com.taltalix.SierraJTextArea;
import com.taltalix.computil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.lang.reflect.Constructor;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.WrappedPlainView;

public class MultilineTableCellRenderer extends SierraJTextArea implements TableCellRenderer {
  /**
   * Set through setValidate. When true, each cell's text is test-constructed as the column's
   * class, and text that fails gets a red border.
   */
  private boolean m_bValidate = false;
  /**
   * Public (String) constructor of the column class, looked up again on every validated call.
   */
  private Constructor constructor;
  private Class[] argTypes = new Class[]{String.class};

  public MultilineTableCellRenderer() {
    this(true);
  }

  /**
   * With wrapStyleWord true, JTextArea wraps at word boundaries; with false it wraps at any
   * character. The no-arg constructor passes true.
   */
  public MultilineTableCellRenderer(boolean wrapStyleWord) {
    setOpaque(true);
    setLineWrap(true);
    setWrapStyleWord(wrapStyleWord);
    setComponentOrientation(computil.getDefaultComponentOrientation());

    if (AppContext.isWebSkin()) {
      // web skin uses the default text area font
      setFont(UIManager.getFont("TextArea.font"));
    }
  }

  /**
   * Synchronized because the shared instance's text, border, colours and cached constructor change
   * on every call.
   */
  @Override
  public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    JTextArea returnComponent = this;

    // clear the validation border left by a previous value
    setBorder(null);

    // Object columns are checked as String. If the column class has no public (String)
    // constructor, the renderer returns null for the cell.
    if (m_bValidate) {
      try {
        Class type = table.getColumnClass(column);
        if (type == Object.class) {
          type = String.class;
        }
        constructor = type.getConstructor(argTypes);
      } catch (Exception e) {
        // eat exception
        return null;
      }
    }

    int nStrWd = 0;
    int nRowHt = 0;
    int nRows = 0;
    int nFinalRowHt = 0;
    int nTableRowHt = table.getRowHeight(row);
    Insets inset1 = getMargin();
    Insets inset2 = getInsets();
    // Usable text width is the column width minus the column margin on both sides, the text margin
    // and the border insets.
    double nColWd = table.getColumnModel().getColumn(column).getWidth() - (2 * table.getColumnModel().getColumnMargin()) - inset1.left - inset1.right - inset2.left - inset2.right;
    String sValue = null;
    FontMetrics metrics = getFontMetrics(getFont());
    Graphics graphics = getGraphics();
    if (graphics != null) {
      graphics.dispose();
    }
    String sLine;

    if (AppContext.isWebSkin()) {
      returnComponent = new JTextArea();

      returnComponent.setLineWrap(true);
      returnComponent.setOpaque(true);
      returnComponent.setEditable(false);
      returnComponent.setComponentOrientation(computil.getDefaultComponentOrientation());
    }

    Segment s;
    // A null value or a width of zero or less clears the text and leaves the row height unchanged.
    if ((value == null) || (nColWd <= 0)) {
      setText("");
    } else {
      int nCurRows;

      sValue = value.toString();
      returnComponent.setText(sValue);

      // JTextArea line counts and offsets follow newline characters, so each pass measures one
      // logical line. Wrapping is estimated below.
      for (int i = 0; i < returnComponent.getLineCount(); i++) {
        sLine = "";
        try {
          sLine = sValue.substring(returnComponent.getLineStartOffset(i),
                  returnComponent.getLineEndOffset(i));
        } catch (BadLocationException ble) {
          ble.printStackTrace();
        } catch (StringIndexOutOfBoundsException siobe) {
          // A line whose offsets fall outside the string is skipped and adds no rows.
          continue;
        }
        // The trailing newline is dropped so it is not counted in the measured width.
        if (sLine.endsWith("\n")) {
          sLine = sLine.substring(0, sLine.length() - 1);
        }

        s = new Segment(sLine.toCharArray(), 0, sLine.length());
        // When the root view is a WrappedPlainView, it is passed as the tab expander so tabs are
        // measured as that view lays them out.
        View view = returnComponent.getUI().getRootView(this).getView(0);
        if (view instanceof WrappedPlainView) {
          nStrWd = Utilities.getTabbedTextWidth(s, metrics, 0, (WrappedPlainView) view, 0);
        } else {
          nStrWd = Utilities.getTabbedTextWidth(s, metrics, 0, null, 0);
        }

        nRowHt = metrics.getHeight();

        // Example: a width of 250 in a 100-wide column gives nCurRows = floor(2.5) = 2, then
        // ceil((250 + 2*32) / 100) = ceil(3.14) = 4 rows. An empty line still counts as one row.
        nCurRows = (int) StrictMath.floor(nStrWd / nColWd);
        nRows += Math.max(1, (int) StrictMath.ceil((nStrWd + (nCurRows * 32)) / nColWd));
      }

      // Example: font height 16, 4 rows and row margin 1 give 65.
      nFinalRowHt = (nRowHt * nRows) + table.getRowMargin();

      // grow the table row if the wrapped text needs more height
      if (nTableRowHt < nFinalRowHt) {
        // The height is only raised, never lowered, so a row keeps the tallest height any of its
        // cells needed.
        table.setRowHeight(row, nFinalRowHt);
      }
    }

    if (isSelected) {
      returnComponent.setForeground(table.getSelectionForeground());
      returnComponent.setBackground(table.getSelectionBackground());
    } else {
      returnComponent.setForeground(table.getForeground());
      returnComponent.setBackground(table.getBackground());
    }

    returnComponent.setEnabled(table.isEnabled());

    // take row enabling into account
    if (returnComponent.isEnabled()) {
      TableModel model = table.getModel();
      if (model instanceof RowSelector) {
        returnComponent.setEnabled(((RowSelector) model).isRowSelectable(row));
      }
    }

    if (m_bValidate) {
      // Null or empty values skip the conversion check, so blank cells never get the red border.
      if ((value == null) || "".equals(value)) {
        return returnComponent;
      }
      try {
        constructor.newInstance(value.toString());
      } catch (Exception e) {
        // it can't be converted so mark it as invalid.
        returnComponent.setBorder(new LineBorder(Color.red));
        return returnComponent;
      }
    }
    return returnComponent;
  }

  public void setValidate(boolean b) {
    m_bValidate = b;
  }
}
