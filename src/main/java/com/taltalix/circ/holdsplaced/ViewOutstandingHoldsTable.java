package com.taltalix.circ.holdsplaced;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.NumberRenderer;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJEditorPane;
import com.taltalix.ToggleRenderer;
import com.taltalix.circ.RowNumberRenderer;
import com.taltalix.datefield;
import com.taltalix.holdutil.Freezable;
import com.taltalix.milstring;
import com.taltalix.outstdholdsmode;
import com.taltalix.util.DateUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.log4j.Logger;

public class ViewOutstandingHoldsTable<T extends AbstractViewOutstandingHoldsPagingTableModel> extends BasicTable {

	private TableColumn m_AllCol;

	private TableColumn m_NNADateCol;
	private TableColumn m_NNBDateCol;
	private boolean isNotNeededBeforeDateShowing;

	private TableColumn m_HoldStatusCol;
	private TableColumn m_ItemStatusCol;
	private boolean isItemStatusShowing;

	private TableColumn m_CallNumCol;
	private TableColumn m_BarcodeCol;
	private boolean isBarcodeShowing;

	private TableColumn m_DatePlacedCol;
	private TableColumn m_PickupDateCol;
	private boolean isPickupDateShowing;

	private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	private static final milstring milString = milstring.getInstance();

	private final Logger logger = Logger.getLogger(ViewOutstandingHoldsTable.class);

	public ViewOutstandingHoldsTable(final T tableModel) {
		super(tableModel);
		Font font = UIManager.getLookAndFeel().getDefaults().getFont("Label.font");
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
		int height = (fm.getMaxAscent() + fm.getMaxDescent()) * 4;
		this.setRowHeight(height);
		this.setCellSelectionEnabled(true);

		// Set row selection
		this.setSelectionMode(outstdholdsmode.manageHolds()
				? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);

		// Disallow column selection
		this.setColumnSelectionAllowed(false);

		this.setupToggleColumns();

		NumberRenderer nr;
		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
			nr = new RowNumberRenderer();
		} else {
			nr = new NumberRenderer();
		}
		// remove tooltips from nonstring cols
		nr.setToolTipText(null);
		this.setDefaultRenderer(Number.class, nr);
		this.setDefaultRenderer(String.class, new StringCellRenderer());
		this.setDefaultRenderer(Calendar.class, new DateCellRenderer());

		CheckBoxRenderer cbr = new CheckBoxRenderer();
		ToolTipManager.sharedInstance().unregisterComponent(cbr);
		this.setDefaultRenderer(Boolean.class, cbr);

	}

	protected void setupToggleHeaderRenderer(final int col) {
		TableColumn toggleCol = this.getColumnModel().getColumn(col);
		toggleCol.setHeaderRenderer(new ToggleRenderer());
	}

	protected void toggleColumn(TableColumn startCol, TableColumn toggleCol) {
		this.toggleColumn(startCol, toggleCol,
				this.getColumnModel().getColumnIndex(startCol.getIdentifier()));
	}

	protected void toggleColumn(TableColumn startCol, TableColumn toggleCol, final int selCol) {
		if (startCol == null || toggleCol == null)
			return;

		TableColumnModel tcm = this.getColumnModel();
		tcm.removeColumn(startCol);
		tcm.addColumn(toggleCol);
		tcm.moveColumn(tcm.getColumnCount() - 1, selCol);
		this.sizeColumnsToFit(-1);
	}

	protected void setupToggleColumns() {
		this.setupToggleHeaderRenderer(4);
		this.setupToggleHeaderRenderer(5);
		this.setupToggleHeaderRenderer(8);
		this.setupToggleHeaderRenderer(9);
		this.setupToggleHeaderRenderer(13);
		this.setupToggleHeaderRenderer(12);

		// manageholds only toggle col renderer
		this.setupToggleHeaderRenderer(2);
		this.setupToggleHeaderRenderer(3);

		final TableColumnModel tcm = this.getColumnModel();
		m_NNADateCol = tcm.getColumn(4);
		m_NNBDateCol = tcm.getColumn(5);
		m_CallNumCol = tcm.getColumn(8);
		m_BarcodeCol = tcm.getColumn(9);
		m_ItemStatusCol = tcm.getColumn(13);
		m_HoldStatusCol = tcm.getColumn(12);
		if (outstdholdsmode.manageHolds()) {
			m_DatePlacedCol = tcm.getColumn(2);
			m_PickupDateCol = tcm.getColumn(3);
		}

		// set default state for toggle columns
		tcm.removeColumn(m_NNBDateCol);
		tcm.removeColumn(m_BarcodeCol);
		tcm.removeColumn(m_ItemStatusCol);

		// manageholds only
		if (outstdholdsmode.manageHolds()) {
			m_AllCol = tcm.getColumn(0);
			tcm.removeColumn(m_PickupDateCol);
		}

		this.sizeColumnsToFit(-1);

		// add mouse listener
		this.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseReleased(final MouseEvent e) {
				// only react to right clicks
				if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == 0)
					return;

				if (ViewOutstandingHoldsTable.this.getRowCount() == 0)
					return;

				JTableHeader th = ViewOutstandingHoldsTable.this.getTableHeader();
				if (th == null)
					return;

				int selCol = th.columnAtPoint(e.getPoint());
				if (selCol < 0)
					return;

				TableColumn selectedCol =
						ViewOutstandingHoldsTable.this.getColumnModel().getColumn(selCol);

				TableColumn toggleCol = null;
				if (selectedCol.equals(m_NNADateCol)) {
					toggleCol = m_NNBDateCol;
					isNotNeededBeforeDateShowing = true;
				} else if (selectedCol.equals(m_NNBDateCol)) {
					toggleCol = m_NNADateCol;
					isNotNeededBeforeDateShowing = false;
				} else if (selectedCol.equals(m_CallNumCol)) {
					toggleCol = m_BarcodeCol;
					isBarcodeShowing = true;
				} else if (selectedCol.equals(m_BarcodeCol)) {
					toggleCol = m_CallNumCol;
					isBarcodeShowing = false;
				} else if (selectedCol.equals(m_HoldStatusCol)) {
					toggleCol = m_ItemStatusCol;
					isItemStatusShowing = true;
				} else if (selectedCol.equals(m_ItemStatusCol)) {
					toggleCol = m_HoldStatusCol;
					isItemStatusShowing = false;
				}

				// manageholds toogle col
				if (outstdholdsmode.manageHolds()) {
					if (selectedCol.equals(m_DatePlacedCol)) {
						toggleCol = m_PickupDateCol;
						isPickupDateShowing = true;
					} else if (selectedCol.equals(m_PickupDateCol)) {
						toggleCol = m_DatePlacedCol;
						isPickupDateShowing = false;
					}
				}

				ViewOutstandingHoldsTable.this.toggleColumn(selectedCol, toggleCol, selCol);
			}
		});
	}

	public void resetToggleColumns() {
		if (isNotNeededBeforeDateShowing) {
			this.toggleColumn(m_NNBDateCol, m_NNADateCol);
			isNotNeededBeforeDateShowing = false;
		}

		if (isBarcodeShowing) {
			this.toggleColumn(m_BarcodeCol, m_CallNumCol);
			isBarcodeShowing = false;
		}

		if (isItemStatusShowing) {
			this.toggleColumn(m_ItemStatusCol, m_HoldStatusCol);
			isItemStatusShowing = false;
		}

		if (outstdholdsmode.manageHolds()) {
			if (isPickupDateShowing) {
				this.toggleColumn(m_PickupDateCol, m_DatePlacedCol);
				isPickupDateShowing = false;
			}
		}
	}

	public boolean isPickupDateColumnVisible() {
		return isPickupDateShowing;
	}

	public Point getToolTipLocation(final MouseEvent event) {
		if (!this.thisTooltipsEnabled())
			return null;

		if (m_AllCol != null) {
			Point p = event.getPoint();
			int hitColumnIndex = columnAtPoint(p);
			int checkBoxColIndex =
					this.getColumnModel().getColumnIndex(m_AllCol.getIdentifier());

			if (hitColumnIndex == checkBoxColIndex)
				return null;
		}

		return super.getToolTipLocation(event);
	}

	public void exportTableAsCSV(final TableModel model) {
		String defaultFileName = "outstanding-holds";
		String fileExtension = ".csv";
		File file = null;

		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
			try {
				file = File.createTempFile(defaultFileName, fileExtension);
			} catch (IOException e) {
				this.logger.error(e.getMessage(), e);
			}
		else
			file = ViewOutstandingHoldsService.showDownloadDialog("CSV", fileExtension);


		// try writing the csv file
		if (file != null) {
			try (BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
				// put BOM
				char BOM = (char) 0xFEFF;
				writer.write(BOM);

				CSVFormat csvFormat = CSVFormat.DEFAULT;
				CSVPrinter csvPrinter = new CSVPrinter(writer, csvFormat);

				List<Integer> columnIndexes = this.getColumnIndexes(model.getColumnCount());
				List<String> columnTitles = this.getColumnTitlesFromModel(model, columnIndexes);
				List<List<String>> rows = this.getRowsFromModel(model, columnIndexes);

				// print column titles
				for (String title : columnTitles) {
					csvPrinter.print(title);
				}
				csvPrinter.printRecord();

				// print rows
				for (List<String> row : rows) {
					for (String value : row) {
						csvPrinter.print(value);
					}
					csvPrinter.printRecord();
				}
			} catch (IOException e) {
				this.logger.error(e.getMessage(), e);
				return;
			}

			ViewOutstandingHoldsService.downloadFileFromBrowser(file,
					defaultFileName + fileExtension);
			this.logger.info("File " + file.getName() + " was successfully downloaded");
		}
	}

	@SuppressWarnings("boxing")
	private List<Integer> getColumnIndexes(final int columnCount) {
		List<Integer> indexes = new ArrayList<>();
		for (int i = 1; i < columnCount; i++) {
			indexes.add(i);
		}

		// drop the hidden column of each toggle pair (removal by value)
		if (isNotNeededBeforeDateShowing) {
			indexes.remove(Integer.valueOf(4));
		} else {
			indexes.remove(Integer.valueOf(5));
		}

		if (isBarcodeShowing) {
			indexes.remove(Integer.valueOf(8));
		} else {
			indexes.remove(Integer.valueOf(9));
		}

		if (isItemStatusShowing) {
			indexes.remove(Integer.valueOf(12));
		} else {
			indexes.remove(Integer.valueOf(13));
		}

		if (outstdholdsmode.manageHolds()) {
			if (isPickupDateShowing) {
				indexes.remove(Integer.valueOf(2));
			} else {
				indexes.remove(Integer.valueOf(3));
			}
		}

		return indexes;
	}

	private List<String> getColumnTitlesFromModel(final TableModel model,
			final List<Integer> columnIndexes) {
		List<String> result = new ArrayList<>();
		for (int index : columnIndexes)
			result.add(model.getColumnName(index));
		return result;
	}

	@SuppressWarnings("boxing")
	private List<List<String>> getRowsFromModel(final TableModel model,
			final List<Integer> columnIndexes) {
		List<List<String>> result = new ArrayList<>();
		for (int i = 0; i < model.getRowCount(); i++) {
			result.add(new ArrayList<String>());
			for (int j : columnIndexes) {
				Object value = model.getValueAt(i, j);
				if (value == null) {
					value = "";
				}

				if (value instanceof GregorianCalendar || value instanceof Date) {
					Date d;
					if (value instanceof Date) {
						d = (Date) value;
					} else {
						d = ((Calendar) value).getTime();
					}

					if (d.getTime() == 0) {
						result.get(i).add("  -  -  ");
					} else {
						result.get(i).add(DateUtil.dateToFmtString(d));
					}
				} else {
					if (j == 3 && ((ViewOutstandingHoldsPanel.ViewOutstandingHoldsTableModel) model)
							.getRowAt(i) instanceof Freezable) {
						boolean isFrozen = ((Freezable) ((ViewOutstandingHoldsPanel.ViewOutstandingHoldsTableModel) model)
								.getRowAt(i)).frozen();
						if (isFrozen) {
							value = ViewOutstandingHoldsTable.milString.getString("Frozen");
						}
					}

					String stringValue = value.toString();
					stringValue = stringValue.replaceAll("\u0001", "\n");
					result.get(i).add(stringValue);
				}
			}
		}
		return result;
	}

	@Override
	public T getModel() {
		return (T) super.getModel();
	}

	private class StringCellRenderer extends SierraJEditorPane implements TableCellRenderer {
		private Color unselectedForeground;
		private Color unselectedBackground;

		public StringCellRenderer() {
			super();
			this.setOpaque(true);
			this.setBorder(noFocusBorder);
			this.setEditorKit(new HTMLEditorKit());
		}

		public void setForeground(final Color c) {
			super.setForeground(c);
			unselectedForeground = c;
		}

		public void setBackground(final Color c) {
			super.setBackground(c);
			unselectedBackground = c;
		}

		public void updateUI() {
			super.updateUI();
			setForeground(null);
			setBackground(null);
		}

		private String text2html(final String text, final Font font, final Color foreground) {
			String htmlBodyTag;
			if (font != null) {
				/* get font attributes */
				String fontFamily = font.getFamily();
				int fontSize = font.getSize();
				int styleBits = font.getStyle();
				boolean isBold = (styleBits & Font.BOLD) != 0;
				boolean isItalic = (styleBits & Font.ITALIC) != 0;

				/* get color attributes */
				String colorStyle = "";
				if (foreground != null) {
					String red = Integer.toHexString(foreground.getRed());
					if (red.length() == 1)
						red = '0' + red;
					String green = Integer.toHexString(foreground.getGreen());
					if (green.length() == 1)
						green = '0' + green;
					String blue = Integer.toHexString(foreground.getBlue());
					if (blue.length() == 1)
						blue = '0' + blue;
					colorStyle = "; color: #" + red + green + blue;
				}

				htmlBodyTag = "<span style=\"font-family: " + fontFamily + "; font-size: " + fontSize
						+ "pt; font-style: " + ((isItalic) ? "italic" : "normal") + "; font-weight: "
						+ ((isBold) ? "bold" : "normal") + colorStyle + "\">";
			} else
				htmlBodyTag = "<span>";
			char[] array = new char[text.length()];
			text.getChars(0, text.length(), array, 0);
			StringBuffer buf = new StringBuffer("<html>" + htmlBodyTag);
			for (int i = 0; i < array.length; i++) {
				switch (array[i]) {
					case '&':
						buf.append("&amp;");
						break;
					case '<':
						buf.append("&lt;");
						break;
					case '>':
						buf.append("&gt;");
						break;
					case 0x01:
						buf.append("<br>");
						break;
					default:
						buf.append(array[i]);
						break;
				}
			}
			buf.append("</span></html>");
			return buf.toString();
		}

		public Component getTableCellRendererComponent(final JTable table, final Object value,
				final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			if (!isSelected) {
				super.setForeground((unselectedForeground != null) ? unselectedForeground
						: table.getForeground());
				super.setBackground((unselectedBackground != null) ? unselectedBackground
						: table.getBackground());
			}

			setFont(table.getFont());

			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				setBorder(noFocusBorder);
			}

			// handle nulls before branching
			String modValue = (value == null) ? "" : value.toString();
			//
			// WEB SKIN ONLY
			//
			if (AppContext.isWebSkin()) {
				String s = text2html(modValue, table.getFont(), this.getForeground());
				JLabel l = new JLabel(s);
				// set tooltip WITHOUT html tags
				l.setToolTipText(modValue.replace('\u0001', ' '));
				l.setVerticalAlignment(SwingConstants.TOP);
				if (hasFocus) {
					l.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
				} else {
					l.setBorder(noFocusBorder);
				}
				return l;
			}

			if (!modValue.isEmpty()) {
				this.setContentType("text/html");
				String s = text2html(modValue, table.getFont(), this.getForeground());
				this.setText(s);
			} else {
				setText("");
			}

			// set transparency appropriately
			Color back = this.getBackground();
			boolean colorMatch = (back != null) && back.equals(table.getBackground())
					&& table.isOpaque();
			this.setOpaque(!colorMatch);

			// use the rendered text as tooltip
			String tiptext = this.getText();
			this.setToolTipText(tiptext);
			return this;
		}

		// override to prevent validations
		public void validate() {}

		// override to prevent revalidations
		public void revalidate() {}

		// override to prevent extra repaints
		public void repaint(final long tm, final int x, final int y, final int width,
				final int height) {}

		public void repaint(final Rectangle r) {}

		public String getToolTipText() {
			return this.getText();
		}
	}

	private class DateCellRenderer extends StringCellRenderer {
		public Component getTableCellRendererComponent(final JTable table, final Object value,
				final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			String displayString;

			// show "Frozen" instead of the not-needed-before date for frozen holds
			Object rowObject =
					((AbstractViewOutstandingHoldsPagingTableModel) table.getModel()).getRowAt(row);
			if (ViewOutstandingHoldsTable.this.isNotNeededBeforeDateShowing
					&& ViewOutstandingHoldsTable.this.getColumnModel().getColumn(column)
							.equals(ViewOutstandingHoldsTable.this.m_NNBDateCol)
					&& rowObject instanceof Freezable && ((Freezable) rowObject).frozen()) {
				displayString = milString.getString("Frozen");
			} else if (value instanceof Calendar || value instanceof Date) {
				Calendar dateValue;

				if (value instanceof Date) {
					Calendar c = Calendar.getInstance();
					c.setTime((Date) value);
					dateValue = c;
				} else {
					dateValue = (Calendar) value;
				}

				boolean isBlank = dateValue.getTimeInMillis() == (double) 0;
				if (isBlank) {
					displayString = "  -  -  ";
				} else {
					displayString = datefield.calendarToFmtString(dateValue);
				}
			} else {
				displayString = value.toString();
			}

			return super.getTableCellRendererComponent(table, displayString, isSelected, hasFocus,
					row, column);
		}
	}

	private class CheckBoxRenderer extends SierraJCheckBox implements TableCellRenderer {
		public Component getTableCellRendererComponent(final JTable table, final Object value,
				final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			this.setForeground(table.getForeground());
			this.setBackground(table.getBackground());
			this.setSelected(isSelected);
			return this;
		}
	}
}
