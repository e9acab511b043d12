/*
 * Displays a three-column verify-headings table (entry number, details, source) over a
 * VerifyHeadingsTableModel. addColumn picks each column's renderer by model index; each renderer
 * is also installed as the column's editor, and every column gets a header renderer flagged as
 * first or last. tableChanged refreshes header labels when the model signals a column-name change.
 * getToolTipText finds the cell under the mouse and asks a ProFieldsRenderer for verify-headings
 * text, which is shown in a RecordToolTip.
 */
package com.taltalix.browse2;

import com.taltalix.SierraGUIUtils;
import com.taltalix.SierraTableHeaderRenderer;
import com.taltalix.browse;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

public class VerifyHeadingsTable extends ProBrowseTable {
	private final static Logger logger = Logger.getLogger(VerifyHeadingsTable.class);
	public VerifyHeadingsTable(VerifyHeadingsTableModel model, browse b) {
		super(model, b);
		setShowGrid(true);
		// This is a separate ProFieldsRenderer instance from the one addColumn installs on the
		// details column.
		im_browseRenderer = new ProFieldsRenderer(model, this);
		setRowHeight(25);
		JTableHeader header = getTableHeader();
		// The header width is taken from the columns present at construction, and the height comes
		// from a shared constant.
		header.setPreferredSize(new Dimension(getColumnModel().getTotalColumnWidth(), SierraGUIUtils.TABLE_HEADER_HEIGHT));
		// Reordering stays off because the first and last header flags are set by model index, and
		// tableChanged labels view column i with model name i; both need view order to equal model
		// order.
		getTableHeader().setReorderingAllowed(false);
	}

	/** Method called when a column is added.
	 *  This method will define the renders used in the columns.
	 * 
	 *  @param tc Column to be added.
	 */
	public void addColumn(TableColumn tc) {
		int iColumn = tc.getModelIndex();
		TableCellRenderer renderer = null;
		// These limits apply only to the source column; the other cases set their own width or
		// none.
		int width = 100;
		int maxWidth = 100;

		SierraTableHeaderRenderer render = new SierraTableHeaderRenderer();
		
		// An index outside 0 to 2 matches no case, so the column keeps its default renderer and
		// width but still gets the header renderer.
		switch (iColumn) {
   
			case VerifyHeadingsTableModel.VERIFY_HEADINGS_ENTRY_NUMBER_COLUMN:
				tc.setPreferredWidth(120);
				tc.setMaxWidth(120);
				renderer = new VerifyHeadingsEntryNumberRenderer((VerifyHeadingsTableModel)getModel(), this);
				tc.setCellRenderer(renderer);
				// The renderer class must also implement TableCellEditor, or this cast throws
				// ClassCastException.
				tc.setCellEditor(((TableCellEditor) renderer));
				render.setFirstCol(true);
				break;

			// No width is set here, so the details column keeps the TableColumn defaults.
			case VerifyHeadingsTableModel.VERIFY_HEADINGS_FIELDS_COLUMN:
				renderer = new ProFieldsRenderer((BrowseTableModel)getModel(), this);
				tc.setCellRenderer(renderer);
				tc.setCellEditor(((TableCellEditor) renderer));
				break;
 
			case VerifyHeadingsTableModel.VERIFY_HEADINGS_SOURCE_COLUMN:
				tc.setPreferredWidth(width);
				tc.setMaxWidth(maxWidth);
				renderer = new VerifyHeadingsSourceRenderer((VerifyHeadingsTableModel)getModel(), this); 
				tc.setCellRenderer(renderer);
				tc.setCellEditor(((TableCellEditor) renderer));
				render.setLastCol(true);
				break;	
			}
		tc.setHeaderRenderer(render);
		getColumnModel().addColumn(tc);
	}

	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		// Only the STableModelEvent fired by the model's setColumnNames relabels the headers;
		// every other event just goes to the superclass.
		if (e instanceof BasicBrowseTableModel.STableModelEvent) {
			int count = getColumnModel().getColumnCount();
			for (int i = 0; i < count; i++) {
				TableColumn col = getColumnModel().getColumn(i);
				col.setHeaderValue(getModel().getColumnName(i));
			}
			getTableHeader().repaint();
		}
	}
	//	 create custom tooltip
	public JToolTip createToolTip() {
		RecordToolTip tip = new RecordToolTip();
		return tip;
	}

	public String getToolTipText(MouseEvent event) {
		String tip = null;
		Point p = event.getPoint();

		// Locate the renderer under the event location
		int hitColumnIndex = columnAtPoint(p);
		int hitRowIndex = rowAtPoint(p);

		// rowAtPoint and columnAtPoint return -1 outside any cell, so tip stays null and Swing
		// shows no tooltip.
		if ((hitColumnIndex != -1) && (hitRowIndex != -1)) {
			TableCellRenderer renderer = getCellRenderer(hitRowIndex, hitColumnIndex);
			Component component = prepareRenderer(renderer, hitRowIndex, hitColumnIndex);

			 // Now have to see if we need to offset coordinates for component
			if (component instanceof JComponent) {
				Rectangle cellRect = getCellRect(hitRowIndex, hitColumnIndex, false);
				// This converts the point to cell-local coordinates; for example, a cell at (120,
				// 50) and a mouse at (130, 60) give (10, 10).
				p.translate(-cellRect.x, -cellRect.y);
				MouseEvent newEvent = new MouseEvent(component, event.getID(), event.getWhen(),
					      event.getModifiers(), p.x, p.y, event.getXOnScreen(), event.getYOnScreen(),
					      event.getClickCount(), event.isPopupTrigger(), MouseEvent.NOBUTTON);

				// And now to see if we need to translate to tool tip
				if (component instanceof com.taltalix.browse2.ProFieldsRenderer) {
					// Only the details renderer supplies tips. It gets the original table-space
					// event plus the cell rectangle, and the cast requires the model to be a
					// VerifyHeadingsTableModel.
					tip = ProFieldsRenderer.class.cast(component).getVerifyHeadingsToolTipText(VerifyHeadingsTableModel.class.cast(getModel()), hitRowIndex, event, cellRect);
				}
			}
		}
		return tip;
	}
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();

		Border border = getBorder();

		if (border != null) {
			// The bottom border inset is added to the preferred height that the superclass
			// computed.
			size.height += getBorder().getBorderInsets(this).bottom;
		}
		return size;
	}
}
