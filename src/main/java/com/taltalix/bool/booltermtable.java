/*
 * Displays and edits a grid of boolean search terms, picking a renderer and an editor for each
 * column: row number, operator, brackets, target type, field, comparison operator and two value
 * columns. Shared renderer and editor instances are pointed at a new pop model on every lookup, so
 * each model is set just before a paint or an edit. Separate renderer and editor models keep an
 * open editor from changing what other cells show. A row's field and operator choices depend on
 * its target type in column 3 and on its field. Choosing a MARC tag entry opens a looping dialog
 * that writes the field back into the row.
 */
package com.taltalix.bool;

import com.taltalix.AppContext;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.ToggleButtonCellRenderer;
import com.taltalix.bool.editor.Models;
import com.taltalix.computil;
import com.taltalix.core.PopField;
import com.taltalix.core.PopFieldCellEditor;
import com.taltalix.core.PopFieldCellRenderer;
import com.taltalix.core.PopModel;
import com.taltalix.editable;
import com.taltalix.fldspecpopmodel;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SWPopField;
import com.taltalix.sierraweb.ui.SierraPopField;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class booltermtable extends editable {

	private booltermtablemodel m_BoolTermTableModel = null;
	private boolbuildcodedesc mBuildCodeDesc = boolbuildcodedesc.getInstance();
	private PopFieldCellEditor m_PopFieldCellEditor;
	private PopFieldCellRenderer m_PopFieldCellRenderer;

	// These models are for all the combo boxes.
	private PopModel m_opPopModel;
	/**
	 * The renderer model covers RecordType.ALL so that any stored target type can be painted;
	 * setTargetTypes narrows only the editor model.
	 */
	private TargetType.Model m_TargetTypeRendererModel;
	private TargetType.Model m_TargetTypeEditorModel;
	private fldspecpopmodel m_RendererFldSpecPopModel;
	private fldspecpopmodel m_EditorFldSpecPopModel;

	booltermvaluecelleditor m_ValueCellEditor;
	SierraDefaultTableCellRenderer m_ValueCellRenderer;
	private TableCellRenderer m_NumberColumnRenderer;
	/**
	 * Read once at construction; it sets the row height, the editor widget and how the MARC dialog
	 * commits.
	 */
	private boolean m_isWebSkin = AppContext.isWebSkin();

	public booltermtable(booltermtablemodel btModel) {
		super(btModel);

		m_BoolTermTableModel = btModel;
		// Builds a new toggle button on every call, pressed while its row is selected; a null
		// value shows as empty text.
		m_NumberColumnRenderer = new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				JToggleButton tb = new JToggleButton((value == null) ? "" : value.toString());
				tb.setSelected(isSelected);
				computil.installHeaderCellBorder(tb);
				return tb;
			}
		};

		// With the web skin, rows are 22 pixels high and setupUI runs before any models are
		// created.
		if (m_isWebSkin) {
			this.setRowHeight(22);
			setupUI();
		}

		m_opPopModel = mBuildCodeDesc.getOpPopModel();
		m_TargetTypeRendererModel = TargetType.Model.getModel(RecordType.ALL);
		// Editing starts limited to RecordType.BIB until setTargetTypes is called again.
		setTargetTypes(RecordType.BIB);

		m_RendererFldSpecPopModel = new fldspecpopmodel(0);
		m_EditorFldSpecPopModel = new fldspecpopmodel(0);

		m_ValueCellEditor = new booltermvaluecelleditor();

		m_ValueCellRenderer = new SierraDefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				String sValue = null;

				boolterm m_EditingTerm = ((booltermtablemodel) table.getModel()).getRowAt(row);
				// For a linked record field in column 6, the first character of column 3 is stored
				// through the static boolterm.setLinkedRectype before getValue1Desc is read, so
				// the description uses this row's record type; a null or empty type stores an
				// empty string.
				if (m_EditingTerm.isLinkedRecField() && column == 6) {
					String sSelectedType = (String) (((booltermtablemodel) table.getModel()).getValueAt(row, 3));
					String sSelectedRectype = (sSelectedType != null && sSelectedType.length() > 0) ? sSelectedType
							.substring(0, 1) : "";
					boolterm.setLinkedRectype(sSelectedRectype);
					sValue = m_EditingTerm.getValue1Desc();
				} else if (value instanceof String) {
					sValue = (String) value;
				} else {
					boolterm term = (boolterm) value;
					if (column == 6)
						sValue = term.getFormattedValue1();
					else
						sValue = term.getFormattedValue2();
				}

				return super.getTableCellRendererComponent(table, sValue, isSelected, hasFocus, row, column);
			}

		};

		m_PopFieldCellEditor = new PopFieldCellEditor();
		if (!m_isWebSkin) {
			m_PopFieldCellEditor.installEditor(new PopField() {
				@Override
				public void handleEnter(EventObject e, boolean cleanPopup) {
					PopModel.Entry entry = getSelectedEntry();
					// Any entry other than a MARC tag commits normally; a MARC tag instead closes
					// the popup, clears the typed text and opens the dialog.
					if (!(entry instanceof fldspecpopmodel.MARCTagEntry)) {
						super.handleEnter(e, cleanPopup);
						return;
					}

					hidePopup();
					resetBuffer();

					showMARCDialog(this, booltermtable.this);
				}
			});
		} else {
			final SWPopField fld = new SWPopField(false) {
				@Override
				public void handleEnter() {
					PopModel.Entry entry = getSelectedEntry();
					if (!(entry instanceof fldspecpopmodel.MARCTagEntry)) {
						super.handleEnter();
						return;
					}

					showMARCDialog(this, booltermtable.this);
				}
			};

			final SWPopComboBox swPopComboBox = fld.getSWPopComboBox();

			swPopComboBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// An explicit "handleenter" command and an ordinary selection change both go
					// through handleEnter, so picking a MARC tag from the list also opens the
					// dialog.
					if (e.getSource() == swPopComboBox
							&& (e.getActionCommand().equals("handleenter") || e.getActionCommand().equals(
									"comboBoxChanged"))) {
						fld.handleEnter();
					}
				}
			});
			m_PopFieldCellEditor.installEditor(fld);
		}

		m_PopFieldCellRenderer = new PopFieldCellRenderer();

		TableColumnModel columnModel = getColumnModel();
		setTableHeader(new com.taltalix.bool.booltermtableheader(columnModel));

		initColumnSize(columnModel);

		// Start with the cell at column index 3 focused.
		gotoCell(0, 3);

		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				int row = getSelectedRow();
				int column = getSelectedColumn();

				// Editing opens on the first row's target type only when nothing is selected, at
				// least one row exists and column 3 is present.
				if (row < 0 && column < 0 &&
				// Cheap safeguard against exception if there
						// are no rows at all.
						getRowCount() > 0 && getColumnCount() > 3)
					editCellAt(0, 3);
			}
		});
	}

	/**
	 * Shows a modal MARC dialog from which users can pick and / or construct a
	 * MARC entry to edit a boolean term.
	 * 
	 * @param parent
	 *            The parent whose frame would be used to temporarily disable or
	 *            modal this dialog.
	 */
	private void showMARCDialog(final SierraPopField popfld, final Component parent) {
		// invokeLater defers the dialog until the current event is done; the selected row is read
		// when the runnable runs, not when it was scheduled.
		Runnable runnable = new Runnable() {
			public void run() {
				boolean doItAgain = true;
				// The loop reopens the dialog after invalid input and after one fixed text; cancel
				// or any other non-zero result leaves without changing the row.
				while (doItAgain) {
					milmsgbox mb = new milmsgbox(milstring.getInstance().getString("MARC FIELD"), 5);

					// The old code corresponding to this cell(from
					// boolterm)
					String sOldCode = m_BoolTermTableModel.getRowAt(getSelectedRow()).getField();

					// Make the text field.
					iiitextfield tf = new iiitextfield();

					// Prefills the box with the row's current field, converted to editable text.
					tf.setText(fldspecpopmodel.getTextFromMarcField(sOldCode));
					mb.addObjElement(tf);

					JButton btnOK = computil.getJButton("&OK", true);
					JButton btnCancel = computil.getJButton("&Cancel", true);

					mb.addOptButton(btnOK);
					mb.addOptButton(btnCancel);
					mb.assocOKButtonToTextField(btnOK, tf);
					mb.assocCancelButtonToTextField(btnCancel, tf);

					AppContext.selectAllOnFocus(tf);
					AppContext.hideBlackElement(".JPanel .iiitextfield div.vl");
					Integer z = (Integer) mb.showDialog(parent);
					if (z.intValue() != 0)
						return;
					else {
						// This exact text is treated as no answer, and the dialog is shown again
						// without saving.
						if (tf.getText().equals("tttii|sssss")) {
							continue;
						}
						try {
							System.out.println("---text is " + tf.getText());
							// Parses the text back into a field code; a parse failure throws,
							// which skips the commit and shows the warning below before the loop
							// asks again.
							m_BoolTermTableModel.getRowAt(getSelectedRow()).setField(
									fldspecpopmodel.setMarcFieldFromText(tf.getText()));
							// Firing the pop field's action with its selected code commits the
							// edit through the normal editor path; the desktop and web widgets
							// expose this differently.
							if (!m_isWebSkin)
								((PopField) popfld).fireAction(1, popfld.getSelectedCode(), null);
							else
								((SWPopField) popfld).getSWPopComboBox().fireAction(1,
										popfld.getSelectedCode());
							doItAgain = false; // done!
						} catch (Exception exc) {
							// Show warning dialog
							milmsgbox msgbox = new milmsgbox("WARNING", milmsgbox.WARNING_DIALOG);
							msgbox.addMessage("Invalid MARC FIELD!");
							msgbox.showDialog(mb.getDialog());
						}

					}
				}
			}
		};
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Paints normally, then calls AppContext.blockClicksOnInput on this table after every repaint.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		AppContext.blockClicksOnInput(this);
	}

	private void initColumnSize(TableColumnModel columnModel) {
		// These are preferred widths only, set for columns 0, 1, 2 and 8; the other columns share
		// the remaining space under the table's resize mode.
		TableColumn tcolumn = columnModel.getColumn(0);
		tcolumn.setPreferredWidth(15);// Number Column

		// Set the cell-renderer for the row-number column.
		tcolumn.setCellRenderer(new ToggleButtonCellRenderer());

		tcolumn = columnModel.getColumn(1);// Operator field.
		tcolumn.setPreferredWidth(30);

		// The size of (, and ) columns.
		final int bracketColumnWidth = 5;

		tcolumn = columnModel.getColumn(2); // Open parentheses
		tcolumn.setPreferredWidth(bracketColumnWidth);

		tcolumn = columnModel.getColumn(8); // Close parentheses
		tcolumn.setPreferredWidth(bracketColumnWidth);
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		switch (column) {
		case 0:
			return m_NumberColumnRenderer;
		case 1:
			m_PopFieldCellRenderer.setModel(m_opPopModel);
			return m_PopFieldCellRenderer;
		case 3: // target type
			m_PopFieldCellRenderer.setModel(m_TargetTypeRendererModel);
			return m_PopFieldCellRenderer;
		case 4: {
			m_RendererFldSpecPopModel.setSpec(0);
			// The record type for the field list is the first character of column 3, such as "b"
			// from a type that starts with b; a null or empty type gives an empty string.
			String sTargetType = (String) (m_BoolTermTableModel.getValueAt(row, 3));
			String sRectype = (sTargetType != null && sTargetType.length() > 0) ? sTargetType.substring(0, 1) : "";
			m_RendererFldSpecPopModel.setRectype(sRectype);
			m_PopFieldCellRenderer.setModel(m_RendererFldSpecPopModel);
			return m_PopFieldCellRenderer;
		}
		case 5:
			// Operator choices depend on the row's record type and field, so changing either one
			// changes this column's list.
			m_PopFieldCellRenderer.setModel(getOperatorModel(m_BoolTermTableModel.getRowAt(row)));
			return m_PopFieldCellRenderer;
		case 6:
		case 7:
			return m_ValueCellRenderer;
		default:
			return super.getCellRenderer(row, column);
		}
	}

	private PopModel getOperatorModel(boolterm row) {
		return Models.operatorModelFor(row.getRecordType(), row.getField());
	}

	public TableCellEditor getCellEditor(int row, int column) {
		switch (column) {
		case 1:
			m_PopFieldCellEditor.setModel(m_opPopModel);
			return m_PopFieldCellEditor;
		case 3: // target type
			// Uses the editor model that setTargetTypes narrows, not the renderer's model that
			// covers every type.
			m_PopFieldCellEditor.setModel(m_TargetTypeEditorModel);
			return m_PopFieldCellEditor;
		case 4: {
			// Derives the record type the same way as the renderer but on a separate model, so an
			// open editor does not change the list painted in other rows.
			m_EditorFldSpecPopModel.setSpec(0);
			String sTargetType = (String) (m_BoolTermTableModel.getValueAt(row, 3));
			String sRectype = (sTargetType != null && sTargetType.length() > 0) ? sTargetType.substring(0, 1) : "";
			m_EditorFldSpecPopModel.setRectype(sRectype);
			m_PopFieldCellEditor.setModel(m_EditorFldSpecPopModel);
			return m_PopFieldCellEditor;
		}
		case 5:
			m_PopFieldCellEditor.setModel(getOperatorModel(m_BoolTermTableModel.getRowAt(row)));
			return m_PopFieldCellEditor;
		case 6:
		case 7: {
			String sSelectedType = (String) (m_BoolTermTableModel.getValueAt(row, 3));
			String sSelectedRectype = (sSelectedType != null && sSelectedType.length() > 0) ? sSelectedType.substring(
					0, 1) : "";
			return m_ValueCellEditor;
		}
		default:
			return super.getCellEditor(row, column);
		}
	}

	public void setTargetTypes(RecordType rectype) {
		// Stops any open edit first, so an editor still showing the old choices is closed before
		// the model is replaced.
		stopCellEditing();
		m_TargetTypeEditorModel = TargetType.Model.getModel(rectype);
	}

	/**
	 * Builds the editor choices from several record types and a key; the renderer model is left
	 * unchanged.
	 */
	public void setTargetTypes(RecordType rectypes[], String sKey) {
		stopCellEditing();
		m_TargetTypeEditorModel = TargetType.Model.getModel(rectypes, sKey);
	}

	public boolean editCellAt(int row, int column) {
		// Calls makeRowVisible on the row before delegating to the superclass, including when
		// gaining focus opens row 0.
		makeRowVisible(row);
		return super.editCellAt(row, column);
	}
}
