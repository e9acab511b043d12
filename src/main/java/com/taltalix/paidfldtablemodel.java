/*
 * Table model over a list of PaidField rows. Its columns are built from the ColumnId enum, and
 * each constant creates a column object that reads, and optionally writes, one field of the row's
 * PaidField. A single selected row is held in selectedRow and changed only through runnables
 * passed to ThreadUtils.invokeInEDT. Those runnables then fire cell-update events on the checkbox
 * column, which the table turns back into its view selection. Edits go through
 * PaidFieldColumn.setValueAt, which skips unchanged values and hands the rest to the column's
 * setValueOn. addPrintData flattens each row into two eight-entry vectors for printing.
 */
package com.taltalix;

import com.google.common.base.Objects;
import com.taltalix.connect.money;
import com.taltalix.simple.ColumnListTableModel;
import com.taltalix.simple.ColumnTableModel;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.PaidField;
import com.taltalix.util.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

public class paidfldtablemodel
		extends ColumnListTableModel {
	
	/**
	 * Each index is the ordinal of its ColumnId, so the enum's declaration order fixes column
	 * positions: SELECTED 0, NUMBER 1, PAID_DATE 2 and so on up to NOTE 11, giving COL_COUNT 12.
	 */
	public static final int SELECTED_COL, NUMBER_COL, PAID_DATE_COL,
		INV_DATE_COL, INV_NUM_COL, AMOUNT_COL, VOUCHER_COL, COPIES_COL,
		FORCUR_COL, FROM_DATE_COL, TO_DATE_COL, NOTE_COL, COL_COUNT;

	/**
	 * Raw list of PaidField objects; getPaidField casts each element on the way out.
	 */
	private List m_PaidFields;
	/**
	 * Set to true only by removeRow and reset by setPaidFields. Cell edits through the column
	 * objects do not touch it.
	 */
	private boolean m_bHasChanged;
	private String m_sForCur;
	/**
	 * -1 means no row is selected. Only clearRowSelection and updateRowSelection write this field.
	 */
	private int selectedRow = -1;
	
	// "selected", "#", "paid date", "inv date", "inv num", "amount",
	// "voucher", "copies", "forcur", "from", "to", "note"
	static {
		SELECTED_COL = ColumnId.SELECTED.ordinal();
		NUMBER_COL = ColumnId.NUMBER.ordinal();
		PAID_DATE_COL = ColumnId.PAID_DATE.ordinal();
		INV_DATE_COL = ColumnId.INV_DATE.ordinal();
		INV_NUM_COL = ColumnId.INV_NUM.ordinal();
		AMOUNT_COL = ColumnId.AMOUNT.ordinal();
		VOUCHER_COL = ColumnId.VOUCHER.ordinal();
		COPIES_COL = ColumnId.COPIES.ordinal();
		FORCUR_COL = ColumnId.FOR_CUR.ordinal();
		FROM_DATE_COL = ColumnId.FROM_DATE.ordinal();
		TO_DATE_COL = ColumnId.TO_DATE.ordinal();
		NOTE_COL = ColumnId.NOTE.ordinal();
		
		COL_COUNT = ColumnId.values().length;
	}
	
	public paidfldtablemodel() {
		m_PaidFields = new Vector();
		// The columns are handed this model, so each column reads rows through getPaidField on it.
		super.setColumns(createColumns(this));
	}
	
	private static List<ColumnTableModel.ColumnModel<?>> createColumns(paidfldtablemodel model) {
		List<ColumnTableModel.ColumnModel<?>> cols = new ArrayList<ColumnTableModel.ColumnModel<?>>();
		for (ColumnId columnId : ColumnId.values()) {
			cols.add(columnId.createColumn(model));
		}
		return cols;
	}
	
	public void setPaidFields(List paidFields) {
		
		// Loading a new list counts as unchanged. The elements are copied into the existing list
		// rather than replacing it.
		m_bHasChanged = false;
		m_PaidFields.clear();
		m_PaidFields.addAll(paidFields);
		
		// A whole-table event has ALL_COLUMNS as its column, so the table's listener also resyncs
		// its selection from selectedRow.
		fireTableDataChanged();
	}

	public void removeRow(int row) {

		// The field is fetched before removal because removing it shifts the indexes of every
		// later row down by one.
		PaidField pfld = getPaidField(row);
		FieldUtils.removeField(pfld);
		m_PaidFields.remove(row);
		m_bHasChanged = true;
		
		fireTableRowsDeleted(row, row);
	}

	public PaidField getPaidField(int row) {
		return (PaidField) m_PaidFields.get(row);
	}
	
	public boolean hasChanged() { return (m_bHasChanged); }
	
	boolean isSelected(int row) {
		return row == selectedRow;
	}
	
	int getSelectedRow() {
		return selectedRow;
	}
	
	void clearSelectedRow()  {
		// The clear is deferred to the event dispatch thread, where clearRowSelection asserts it
		// runs.
		ThreadUtils.invokeInEDT(new Runnable() {
			@Override
			public void run() {
				clearRowSelection();
			}
		});
	}
	
	void setSelected(final int rowIndex, boolean selected) {
		
		// The previous row is captured now, at call time, and handed to the deferred runnable.
		final int previous = selectedRow;
		
		// The bounds check runs synchronously, so a bad index throws in the caller rather than on
		// the event thread.
		if ((rowIndex < 0) || (rowIndex >= getRowCount())) {
			throw new IndexOutOfBoundsException("Bad row: "+rowIndex);
		}

		ThreadUtils.invokeInEDT(new Runnable() {
			@Override
			public void run() {
				// Example: with row 2 selected, setSelected(5, true) runs updateRowSelection(2,
				// 5). setSelected(4, false) does nothing, because only deselecting the current row
				// clears the selection.
				if (selected) {
					updateRowSelection(previous, rowIndex);
				} else if (rowIndex == previous){
					clearSelectedRow();
				}
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	void addPrintData(List<? super Vector> prtData) {
		Vector v;
		int knt = 8;
		paidfldtablemodel model = this;
		for (int i = 0; i < getRowCount(); i++) {
			v = new Vector<Object>(knt);
			v.add(model.getValueAt(i, NUMBER_COL));
			v.add(model.getValueAt(i, PAID_DATE_COL));
			v.add(model.getValueAt(i, INV_NUM_COL));
			v.add(model.getValueAt(i, AMOUNT_COL));
			v.add(model.getValueAt(i, VOUCHER_COL));
			v.add(model.getValueAt(i, COPIES_COL));
			v.add(model.getValueAt(i, FORCUR_COL));
			v.add(model.getValueAt(i, FROM_DATE_COL)+milstring.getInstance().getString("  ")+
			      milstring.getInstance().getString("to")+milstring.getInstance().getString("  ")+
			      model.getValueAt(i, TO_DATE_COL));
			prtData.add(v);
			v = new Vector<Object>(knt);
			v.add(" ");
			v.add(model.getValueAt(i, INV_DATE_COL));
			v.add(" ");
			v.add(" ");
			v.add(" ");
			v.add(" ");
			v.add(" ");
			v.add(model.getValueAt(i, NOTE_COL));
			prtData.add(v);
		}
	}

	@Override
	public boolean isSortable() {
		return false;
	}

	@Override
	public Object getColumnWeightKey() {
		return tabpanel.PAYMENTS;
	}

	@Override
	public float[] getDefaultColumnWeights() {
		// Relative widths, larger under the web skin. Without it: selected 0.3, copies 0.7, the
		// three dates 1.15, note 2.0 and the rest 1.0. NUMBER gets 0 and relies on its renderer's
		// minimum width.
		float[] weights = new float[getColumnCount()];
		for (int i=0; i<weights.length; i++) {
			if (i == NUMBER_COL) {
				weights[i] = 0.0f;
			} else if (i == SELECTED_COL) {
				weights[i] = AppContext.isWebSkin() ? 0.35f : 0.3f;
			} else if (i == COPIES_COL) {
				weights[i] = AppContext.isWebSkin() ? 0.9f : 0.7f;
			} else if (i == INV_DATE_COL || i == FROM_DATE_COL || i == TO_DATE_COL) {
				weights[i] = AppContext.isWebSkin() ? 1.4f : 1.15f;
			} else if (i == NOTE_COL) {
				weights[i] = 2.0f;
			} else {
				weights[i] = 1.0f;
			}
		}
		return weights;
	}

	@Override
	public int getActualRowCount() {
		return m_PaidFields.size();
	}
	
	private void clearRowSelection() {
		// Only fires when a row was selected before, so clearing an empty selection sends no
		// event.
		assert SwingUtilities.isEventDispatchThread() : "clearRowSelection() called outside of EDT";
		int previous = selectedRow;
		selectedRow = -1;
		if (previous >= 0) {
			fireTableCellUpdated(previous, SELECTED_COL);
		}
	}
	
	private void updateRowSelection(int oldSelection, int newSelection) {
		assert SwingUtilities.isEventDispatchThread() : "updateRowSelection() called outside of EDT";
		// Reselecting the same row fires nothing, which ends the ping-pong between this model and
		// the table's selection listeners.
		if (newSelection != oldSelection) {
			selectedRow = newSelection;
			if (oldSelection >= 0) {
				// One event spans both rows. Example: old 2 and new 5 give an update over rows
				// 2..5 of SELECTED_COL, so the rows in between repaint too.
				int firstRow = Math.min(oldSelection, newSelection);
				int lastRow = Math.max(oldSelection, newSelection);
				fireTableChanged(new TableModelEvent(this, firstRow, lastRow, SELECTED_COL, TableModelEvent.UPDATE));
			} else {
				fireTableCellUpdated(selectedRow, SELECTED_COL);
			}
		}
	}
	
	/**
	 * One constant per column, in display order. Each holds an untranslated title and builds its
	 * column object.
	 */
	private enum ColumnId {
		SELECTED("") {
			@Override
			protected ColumnTableModel.ColumnModel<?> createColumn(paidfldtablemodel model) {
				return new IsSelectedColumn(model);
			}
		},
		NUMBER("#") {
			@Override
			protected ColumnTableModel.ColumnModel<?> createColumn(paidfldtablemodel model) {
				return new RowNumberColumn(model);
			}
		},
		PAID_DATE("Paid Date") {
			@Override
			protected ColumnTableModel.ColumnModel<?> createColumn(paidfldtablemodel model) {
				return new PaidDateColumn(model);
			}
		},
		INV_DATE("Invoice Date") {
			@Override
			protected ColumnTableModel.ColumnModel<?> createColumn(paidfldtablemodel model) {
				return new InvDateColumn(model);
			}
		},
		INV_NUM("Invoice Num") {
			@Override
			protected ColumnTableModel.ColumnModel<?> createColumn(paidfldtablemodel model) {
				return new InvNumColumn(model);
			}
		},
		AMOUNT("Amount Paid") {
			@Override
			protected ColumnTableModel.ColumnModel<?> createColumn(paidfldtablemodel model) {
				return new AmountColumn(model);
			}
		},
		VOUCHER("Voucher Num") {
			@Override
			protected ColumnTableModel.ColumnModel<?> createColumn(paidfldtablemodel model) {
				return new VoucherColumn(model);
			}
		},
		COPIES("Copies") {
			@Override
			protected ColumnTableModel.ColumnModel<?> createColumn(paidfldtablemodel model) {
				return new CopiesColumn(model);
			}
		},
		FOR_CUR("For Curr") {
			@Override
			protected ColumnTableModel.ColumnModel<?> createColumn(paidfldtablemodel model) {
				return new ForCurColumn(model);
			}
		},
		FROM_DATE("From") {
			@Override
			protected ColumnTableModel.ColumnModel<?> createColumn(paidfldtablemodel model) {
				return new FromDateColumn(model);
			}
		},
		TO_DATE("To") {
			@Override
			protected ColumnTableModel.ColumnModel<?> createColumn(paidfldtablemodel model) {
				return new ToDateColumn(model);
			}
		},
		NOTE("Note") {
			@Override
			protected ColumnTableModel.ColumnModel<?> createColumn(paidfldtablemodel model) {
				return new NoteColumn(model);
			}
		};
		
		private final String title;
		
		ColumnId(String title) {
			this.title = title;
		}
		
		private String getTitle() {
			return title;
		}
		
		/**
		 * Each constant overrides this to build its own column class.
		 */
		protected abstract ColumnTableModel.ColumnModel<?> createColumn(paidfldtablemodel model);
	}
	
	/**
	 * Base for the String columns that map one PaidField value. Subclasses supply getValueFor and
	 * may override isEditable and setValueOn; by default a column is read-only.
	 */
	private static abstract class PaidFieldColumn implements ColumnTableModel.ColumnModel<String> {
		
		private final ColumnId id;
		private paidfldtablemodel model;
		
		protected PaidFieldColumn(paidfldtablemodel model, ColumnId id) {
			this.id = id;
			this.model = model;
		}
		
		protected abstract String getValueFor(PaidField pfld);
		protected boolean isEditable(PaidField pfld) {
			return false;
		}
		protected boolean setValueOn(String sData, PaidField pfld) {
			return false;
		}
		
		/**
		 * The value an incoming edit is compared against. It defaults to the display string, and
		 * InvDateColumn overrides it.
		 */
		protected String getCurrentValue(int rowIndex) {
			return getValueAt(rowIndex);
		}
		
		@Override
		public final boolean setValueAt(Object value, int rowIndex) {
			PaidField pfld = model.getPaidField(rowIndex);
			if (pfld != null) {
				String currentValue = getCurrentValue(rowIndex);
				// Objects.equal treats two nulls as equal. Example: InvNumColumn showing "A1" and
				// receiving "A1" returns false without writing.
				if (!Objects.equal(currentValue, value)) {
					// Non-String values are dropped and the method returns false.
					if (value instanceof String) {
						return setValueOn((String)value, pfld);
					}
				}
			}
			return false;
		}
		
		@Override
		public final boolean isEditable(int rowIndex) {
			PaidField pfld = model.getPaidField(rowIndex);
			if (pfld != null) {
				return isEditable(pfld);
			}
			return false;
		}
		
		@Override
		public final String getValueAt(int rowIndex) {
			PaidField pfld = model.getPaidField(rowIndex);
			if (pfld == null) {
				return "";
			}
			return getValueFor(pfld);
		}
		
		@Override
		public final String getColumnName() {
			// Titles of these columns are translated through milstring, while the selected and
			// number columns return their raw titles.
			return milstring.getInstance().getString(id.getTitle());
		}
		
		@Override
		public final Class<String> getColumnClass() {
			return String.class;
		} 
	}

	/**
	 * Boolean checkbox column whose value comes from the model's selectedRow rather than from a
	 * PaidField.
	 */
	private static class IsSelectedColumn implements ColumnTableModel.ColumnModel<Boolean> {
		
		private paidfldtablemodel model;
		
		public IsSelectedColumn(paidfldtablemodel model) {
			this.model = model;
		}
		
		@Override
		public String getColumnName() {
			return ColumnId.SELECTED.getTitle();
		}
		
		@Override
		public Class<Boolean> getColumnClass() {
			return Boolean.class;
		}

		@Override
		public boolean isEditable(int rowIndex) {
			return model.getPaidField(rowIndex) != null;
		}
		
		@Override
		public Boolean getValueAt(int rowIndex) {
			return model.isSelected(rowIndex);
		}
		
		@Override
		public boolean setValueAt(Object value, int rowIndex) {
			// Unboxing needs a non-null Boolean here.
			boolean selected = (Boolean)value;
			model.setSelected(rowIndex, selected);
			// Returns false whatever happens. The change is reported later by the event fired from
			// the deferred runnable in setSelected.
			return false;
		}
	}

	private static class RowNumberColumn implements ColumnTableModel.ColumnModel<String> {
		
		private final paidfldtablemodel model;
		
		public RowNumberColumn(paidfldtablemodel model) {
			this.model = model;
		}
		
		@Override
		public String getColumnName() {
			return ColumnId.NUMBER.getTitle();
		}
		
		@Override
		public Class<String> getColumnClass() {
			return String.class;
		}
		
		@Override
		public boolean isEditable(int rowIndex) {
			return false;
		}
		
		@Override
		public String getValueAt(int rowIndex) {
			PaidField pfld = model.getPaidField(rowIndex);
			if (pfld == null) {
				return ("");
			} else {
				// Shows the 1-based position; row 0 displays "1".
				return (Integer.toString(rowIndex+1));
			}
		}
		
		@Override
		public boolean setValueAt(Object value, int rowIndex) {
			return false;
		}
	}
	
	private static class PaidDateColumn extends PaidFieldColumn {
		
		public PaidDateColumn(paidfldtablemodel model) {
			super(model, ColumnId.PAID_DATE);
		}
		
		@Override
		protected String getValueFor(PaidField pfld) {
			Calendar cal = pfld.getPaidDate();
			return cal != null ? datefield.calendarToFmtString(cal) : "";
		}
	}
	
	private static class InvDateColumn extends PaidFieldColumn {
		
		/**
		 * Kept separately because the base class's model field is private.
		 */
		private final paidfldtablemodel model;
		
		public InvDateColumn(paidfldtablemodel model) {
			super(model, ColumnId.INV_DATE);
			this.model = model;
		}
		
		@Override
		protected String getCurrentValue(int rowIndex) {
			PaidField pfld = model.getPaidField(rowIndex);
			// Compares edits against the calendarToMilDenseTime form of the invoice date instead
			// of the calendarToFmtString text that getValueFor displays.
			return datefield.calendarToMilDenseTime(pfld.getInvoiceDate());
		}
		
		@Override
		protected String getValueFor(PaidField pfld) {
			Calendar cal = pfld.getInvoiceDate();
			return cal != null ? datefield.calendarToFmtString(cal) : "";
		}
		
		@Override
		protected boolean setValueOn(String sData, PaidField pfld) {
			// The typed text is parsed with fmtStringToCalendar, the counterpart of the format
			// used for display.
			Calendar invoiceCal = datefield.fmtStringToCalendar(sData);
			pfld.setInvoiceDate(invoiceCal);
			return true;
		}
		
		@Override
		public boolean isEditable(PaidField pfld) {
			return true;
		}
	}
	
	private static class InvNumColumn extends PaidFieldColumn {
		
		public InvNumColumn(paidfldtablemodel model) {
			super(model, ColumnId.INV_NUM);
		}
		
		@Override
		protected String getValueFor(PaidField pfld) {
			return pfld.getInvoiceNumber();
		}
		
		@Override
		protected boolean setValueOn(String sData, PaidField pfld) {
			pfld.setInvoiceNumber(sData);
			return true;
		}
		
		@Override
		public boolean isEditable(PaidField pfld) {
			return true;
		}
	}
	
	private static class AmountColumn extends PaidFieldColumn {
		
		public AmountColumn(paidfldtablemodel model) {
			super(model, ColumnId.AMOUNT);
		}
		
		@Override
		protected String getValueFor(PaidField pfld) {
			money amtPaid = pfld.getAmountPaid();
			// Read-only, with no setValueOn override. A missing amount shows as an empty string.
			return amtPaid != null ? amtPaid.toString() : "";
		}
	}
	
	private static class VoucherColumn extends PaidFieldColumn {
		
		public VoucherColumn(paidfldtablemodel model) {
			super(model, ColumnId.VOUCHER);
		}
		
		@Override
		protected String getValueFor(PaidField pfld) {
			return pfld.getVoucher();
		}
	}
	
	private static class CopiesColumn extends PaidFieldColumn {
		
		public CopiesColumn(paidfldtablemodel model) {
			super(model, ColumnId.COPIES);
		}
		
		@Override
		protected String getValueFor(PaidField pfld) {
			// Read-only; the copies count is shown through String.valueOf.
			return String.valueOf(pfld.getCopies());
		}
	}
	
	private static class ForCurColumn extends PaidFieldColumn {
		
		public ForCurColumn(paidfldtablemodel model) {
			super(model, ColumnId.FOR_CUR);
		}
		
		@Override
		protected String getValueFor(PaidField pfld) {
			return pfld.getForCur();
		}
	}
	
	private static class FromDateColumn extends PaidFieldColumn {
		
		public FromDateColumn(paidfldtablemodel model) {
			super(model, ColumnId.FROM_DATE);
		}
		
		@Override
		protected String getValueFor(PaidField pfld) {
			Calendar cal = pfld.getSubFromDate();
			return cal != null ? datefield.calendarToFmtString(cal) : "";
		}
		
		@Override
		protected boolean setValueOn(String sData, PaidField pfld) {
			// Parses the typed text and stores it as the from date.
			Calendar invoiceCal = datefield.fmtStringToCalendar(sData);
			pfld.setSubFromDate(invoiceCal);
			return true;
		}
		
		@Override
		public boolean isEditable(PaidField pfld) {
			return true;
		}
	}
	
	private static class ToDateColumn extends PaidFieldColumn {
		
		public ToDateColumn(paidfldtablemodel model) {
			super(model, ColumnId.TO_DATE);
		}
		
		@Override
		protected String getValueFor(PaidField pfld) {
			Calendar cal = pfld.getSubToDate();
			return cal != null ? datefield.calendarToFmtString(cal) : "";
		}
		
		@Override
		protected boolean setValueOn(String sData, PaidField pfld) {
			// Parses the typed text and stores it as the to date.
			Calendar invoiceCal = datefield.fmtStringToCalendar(sData);
			pfld.setSubToDate(invoiceCal);
			return true;
		}
		
		@Override
		public boolean isEditable(PaidField pfld) {
			return true;
		}
	}
	
	private static class NoteColumn extends PaidFieldColumn {
		
		public NoteColumn(paidfldtablemodel model) {
			super(model, ColumnId.NOTE);
		}
		
		@Override
		protected String getValueFor(PaidField pfld) {
			return pfld.getNote();
		}
		
		@Override
		protected boolean setValueOn(String sData, PaidField pfld) {
			// Note text is stored as typed, with no parsing.
			pfld.setNote(sData);
			return true;
		}
		
		@Override
		public boolean isEditable(PaidField pfld) {
			return true;
		}
	}
}
