package com.taltalix.circ.toolongdata;

import com.taltalix.BasicTable;
import com.taltalix.CheckBoxTableCellRenderer;
import com.taltalix.NumberRenderer;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SierraImage;
import com.taltalix.computil;
import com.taltalix.resourceutil;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TooLongTable extends BasicTable
{
	private NumberRenderer m_NumberRenderer = new NumberRenderer();
	private CheckBoxTableCellRenderer m_CheckBoxRenderer = new CheckBoxTableCellRenderer();
	private ToggleableHeaderRenderer m_ToggleHeaderRenderer = new ToggleableHeaderRenderer();

	private ImageIcon m_iconToggleHeader;

	/**
	 * The hidden column is kept outside the column model, and the shown one is inside it; they
	 * trade places on each toggle.
	 */
	private TableColumn m_HiddenTableColumn;
	private TableColumn m_ShownTableColumn;

	public TooLongTable(TableModel newModel)
	{
		super(newModel);

		setRowHeightResizable(false);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		resourceutil util = resourceutil.getInstance();
		m_iconToggleHeader = new ImageIcon(SierraImage.getInstance().getImage(0,"toggle5.gif"));
		m_iconToggleHeader.setImage(util.scaleImage(m_iconToggleHeader.getImage(), 14, 14));

		setupHeader();
		initializeToggleColumn();
	}

	//Goes through the columns of a table and selects 2 columns( Call Number and
	//Barcode) that will get toggled under a single header.  Returns if the
	//columns can't be found.
	private void initializeToggleColumn()
	{
		TableColumnModel tcm = getColumnModel();
		tcm.getColumnCount();

		int callNumColumnNbr = mapModelColumnToTableColumn(TooLongTableModel.CALL_NUM);
		int barcodeColumnNbr = mapModelColumnToTableColumn(TooLongTableModel.BARCODE);

		// Both columns must be in the column model, where -1 means absent, or no toggling is set
		// up.
		if (callNumColumnNbr >= tcm.getColumnCount() || callNumColumnNbr == -1)
			return;

		if (barcodeColumnNbr >= tcm.getColumnCount() || barcodeColumnNbr == -1)
			return;

		TableColumn callNbrColumn = tcm.getColumn(callNumColumnNbr);
		TableColumn barcodeColumn = tcm.getColumn(barcodeColumnNbr);

		barcodeColumn.setHeaderRenderer(m_ToggleHeaderRenderer);
		callNbrColumn.setHeaderRenderer(m_ToggleHeaderRenderer);

		m_ShownTableColumn = tcm.getColumn(mapModelColumnToTableColumn(TooLongTableModel.CALL_NUM));
		m_HiddenTableColumn = tcm.getColumn(mapModelColumnToTableColumn(TooLongTableModel.BARCODE));

		//Hide Barcode column initially.  This column will be shown when
		//we right click over the call number header.
		tcm.removeColumn(m_HiddenTableColumn);
		sizeColumnsToFit(-1);
	}

	//Utility to map the model column coordinates
	//to that of the table, since the table column coordinates don't match
	//with that of the model.  Returns -1 if the column isn't shown.
	public int mapModelColumnToTableColumn(int modelColumn)
	{
		TableColumnModel tcm = getColumnModel();
		for (int i = 0; i < tcm.getColumnCount(); ++i)
		{
			if (tcm.getColumn(i).getModelIndex() == modelColumn)
				return i;
		}

		return -1;
	}

	//forces some of the columns to be rendered by non default renderers
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		TooLongTableModel tm = (TooLongTableModel) getModel();
		TableColumn tc = getColumnModel().getColumn(column);
		// The column index is in view order; it is mapped to the model index so the renderer stays
		// right after columns move or are removed.
		column = tc.getModelIndex();

		if (column == TooLongTableModel.INDEX)
			return m_NumberRenderer;		
		if (column == TooLongTableModel.CHECKBOX)
			return m_CheckBoxRenderer;

		return getDefaultRenderer(String.class);
	}

	private void setupHeader()
	{
		getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				// Only a right-button release toggles.
				if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0)
				{
					return;
				}

				JTableHeader th = getTableHeader();
				if (th == null)
					return;

				int selCol = th.columnAtPoint(e.getPoint());
				// columnAtPoint gives -1 outside any column.
				if (selCol < 0)
					return;

				TableColumnModel tcm = getColumnModel();

				// Only the shown column of the toggled pair reacts. Swapping the references
				// afterwards makes the next right-click toggle back.
				if (tcm.getColumn(selCol) == m_ShownTableColumn)
				{
					tcm.removeColumn(m_ShownTableColumn); //shown
					tcm.addColumn(m_HiddenTableColumn); //Hidden
					// addColumn appends at the end, so the swapped-in column is moved to the
					// clicked column's slot and takes its place.
					tcm.moveColumn(tcm.getColumnCount() - 1, selCol);

					TableColumn temp = m_HiddenTableColumn;
					m_HiddenTableColumn = m_ShownTableColumn;
					m_ShownTableColumn = temp;

					sizeColumnsToFit(-1);
				}
			}
		});
	}

	/**
	 * One instance is shared by both toggle headers. It copies the header's colours and font and
	 * adds the 14x14 toggle icon.
	 */
	private class ToggleableHeaderRenderer extends SierraDefaultTableCellRenderer
	{
		public ToggleableHeaderRenderer()
		{
			super();
			setHorizontalAlignment(SwingConstants.CENTER);
			setVerticalTextPosition(SwingConstants.CENTER);
			setHorizontalTextPosition(SwingConstants.LEFT);

			computil.installHeaderCellBorder(this);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (table != null)
			{
				JTableHeader header = table.getTableHeader();

				if (header != null)
				{
					setForeground(header.getForeground());
					setBackground(header.getBackground());
					setFont(header.getFont());

					setIcon(m_iconToggleHeader);
				}
			}

			setValue(value);

			return this;
		}
	}

	public void tableChanged(TableModelEvent e)
	{
		super.tableChanged(e);

		// A header-row event means the column structure changed, so the toggle pair is set up
		// again and barcode starts hidden.
		// The constructor sets up the pair itself once the fields exist.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW && m_ToggleHeaderRenderer != null)
			initializeToggleColumn();
	}
}
