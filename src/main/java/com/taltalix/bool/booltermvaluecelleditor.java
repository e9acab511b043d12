package com.taltalix.bool;

import com.google.common.collect.ImmutableList;
import com.taltalix.AppContext;
import com.taltalix.combinationcelleditor;
import com.taltalix.core.PopModel;
import com.taltalix.iiinumberfield;
import com.taltalix.recidfield;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.specialchangeevent;
import com.taltalix.util.RecordBridge;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.apache.commons.lang.StringUtils;

/**
 * Picks one editor per cell from the row's record type, field and operator, and reads the value
 * back using the same choice.
 */
public class booltermvaluecelleditor extends combinationcelleditor {

	private iiinumberfield m_IIINumberField;  // number editor for relative dates and numeric values
	private boolterm m_EditingTerm; // this will provide necessary information to know what editor is needed

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, 
												 boolean isSelected, int row, int column){
		String sValue = (String) value;

		// decide which editor of combinationcelleditor will be shown

		m_TextField.setEditable(true);  // Force editing behavior for the text field

		// The term is kept so getCellEditorValue can recompute the same operand type. That call
		// must follow this one for the same row.
		m_EditingTerm = ((booltermtablemodel)table.getModel()).getRowAt(row);
		RecordType rectype = m_EditingTerm.getRecordType();
		String field = m_EditingTerm.getField();
		boolterm.Operator op = m_EditingTerm.getOperator();

		Component editor;
		switch (Operands.typeFor(rectype, field, op)) {
			case ABSOLUTE_DATE:
				m_DateField.setText(sValue);
				editor = m_DateField.asComponent();
				break;
			case RELATIVE_DATE_FIXED:
				// Fixed relative dates always have their value cleared.
				m_TextField.setText("");
				editor = m_TextField;
				break;
			case RELATIVE_DATE_VARIABLE:
				// Relative date offsets allow up to 7 digits.
				editor = numberFieldComponent(9999999, sValue);
				break;
			case AMOUNT:
				// Negative amounts are allowed only for record type "o" with the '=' operator and
				// a field containing "004".
				if ( rectype.getIdentifier().equals("o") && op.getServerID() == '=' && field.contains( "004" ) ) {
					// Allow use of minus (-) for amounts when PM equals for
					// order 004 tag
					m_AmountField.allowNegativeValues();
				}
				
				m_AmountField.setText(sValue);
				editor = m_AmountField.asComponent();
				break;
			case CODE:
				PopModel codeModel = Operands.codeModelFor(field);
				m_Popfield.setModel(codeModel);
				m_Popfield.setSelectedCode(sValue);
				editor = m_Popfield.asComponent();
				break;
			case NUMERIC_ONE_BYTE:
				editor = numberFieldComponent(255, sValue);
				break;
			case NUMERIC_TWO_BYTE:
				editor = numberFieldComponent(65535, sValue);
				break;
			case NUMERIC_FOUR_BYTE:
				editor = numberFieldComponent(9999999, sValue);
				break;
			case RECORD_LINK:
				/* If target is a recordlink field, then that field is a link to
				 * specific record type, based on certain fields other information
				 * (e.g.: the leading 3 characters). In order to know what records will
				 * pop, we'll need to model the records named by that link.
				 */
				if (rectype == null) {
					// Record field targets (e.g.: Current Record) have a
					// null record type.
					rectype = RecordType.BIB;
				}
				m_Popfield.setModel(boolbuildcodedesc.getInstance().getRectypePopModel(rectype.getIdentifier()));
				m_Popfield.setSelectedCode(sValue);
				editor = m_Popfield.asComponent();
				break;
			case RECORD_ID:
				editor = recordIdComponent(rectype, field, sValue);
				break;
			default:
				m_TextField.setText(sValue);
				editor = m_TextField;
				break;
		}

		// In the web skin, Tab and Enter end editing with a "traverse cell" change event.
		if (AppContext.isWebSkin() && (editor instanceof JComponent)) {
			((JComponent)editor).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "TraversCell");
			((JComponent)editor).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "TraversCell");
            Action traverscellAction = new AbstractAction("TraversCell") {
                public void actionPerformed(ActionEvent e) {
                fireEditingStopped(new specialchangeevent(this, "traverse cell", e));  // stop editing and update the value
                }
            };
            ((JComponent)editor).getActionMap().put(traverscellAction.getValue(Action.NAME), traverscellAction);
		}
		return editor;  
	}


	/**    
	 * Returns the edited value to be stored in the grid.
	 */
	public Object getCellEditorValue() {

		RecordType rectype = m_EditingTerm.getRecordType();
		String field = m_EditingTerm.getField();
		boolterm.Operator op = m_EditingTerm.getOperator();

		String value;
		// This must yield the same operand type as when the editor was built, or the wrong
		// component is read.
		switch (Operands.typeFor(rectype, field, op)) {
			case ABSOLUTE_DATE:
				value = m_DateField.getText();
				break;
			case RELATIVE_DATE_FIXED:
				value = "";
				break;
			case RELATIVE_DATE_VARIABLE:
			case NUMERIC_ONE_BYTE:
			case NUMERIC_TWO_BYTE:
			case NUMERIC_FOUR_BYTE:
				// All numeric kinds read the number field created most recently.
				value = m_IIINumberField.getText();
				break;
			case AMOUNT:
				value = m_AmountField.getAmount().toString();
				break;
			case CODE:
				value = m_Popfield.getSelectedCode();
				// Trim 89 (language code) to change empty spaces (e.g.: "  ") to null.
				// This is also needed for expanded data types 30, 88, and 306.
				if( "89".equals(field) || 
					( "30".equals(field) && AppContext.hasExpandedDataType4FixField( "30" ) ) ||
					( "88".equals(field) && AppContext.hasExpandedDataType4FixField( "88" ) ) ||
					( "306".equals(field) && AppContext.hasExpandedDataType4FixField( "306" ) ) ) {
					value = StringUtils.trimToNull(value);
				}
				break;
			case RECORD_LINK:
				value = m_Popfield.getSelectedCode();
				break;
			case RECORD_ID:
				// Only text whose third character is a digit is parsed as a record ID. Shorter or
				// other text is returned as typed.
				if (m_RecidField.getText().length() > 2 && Character.isDigit(m_RecidField.getText().charAt(2))) {
					// Pad the formal record id to the length of the entered text.
					final RecordID id 				   = RecordID.getRecordID(m_RecidField.getText());
					final StringBuilder recordID       = new StringBuilder(id.getFormalName());
					final int lenField                 = m_RecidField.getText().length();
					final int lenRecodID               = recordID.length();
					// Example: 10 characters typed and a formal name of 8 characters gives two
					// PAD_CHAR appended. A longer formal name appends nothing.
					final int diffLen                  = lenField - lenRecodID;
					
					for (int i = 0; i < diffLen; i++) {
						recordID.append(PAD_CHAR);
					}
					value = recordID.toString();
					
				} else {
					// Otherwise return the value as it was entered.
					value = m_RecidField.getText();
				}
				
				break;
			default:
				value = m_TextField.getText();
				// With a non-exact operator, plain text is stored lowercased.
				if (!boolterm.Operator.isExactOperator(op)) {
					value = value.toLowerCase();
				}
				break;
		}
		return value;
	}


	private iiinumberfield numberFieldComponent(int maxNumber, String value) {
		// A new field is built for each edit. The digit limit is the length of maxNumber, so 255
		// allows 3 digits, 65535 allows 5 and 9999999 allows 7.
		m_IIINumberField = new iiinumberfield(true, maxNumber, "0", String.valueOf(maxNumber).length());
		m_IIINumberField.setManagingFocus(true);
		m_IIINumberField.addKeyListener(this);
		m_IIINumberField.setText(value);

		return m_IIINumberField;
	}
	

	private recidfield recordIdComponent(RecordType rectype, String field, String value) {
		RecordType rectypeForEditing = recordTypeForEditing(rectype, field);
		m_RecidField.setRecordTypes(recordTypesForEditing(rectypeForEditing, field));
		// A value of zero or one character, or one that fails to parse, leaves the field's text as
		// it was.
		if (value.length() > 1) {
			try {
				RecordID recID = RecordID.getRecordID(value);
				m_RecidField.setText(recID.getFormalName());
			} catch (RecordID.ParseException e) {
				/* Do nothing; set nothing. */
			}
		}

		return m_RecidField;
	}
	

	private RecordType recordTypeForEditing(RecordType rectype, String field) {
		final RecordType rectypeForEditing;
		// Course ID targets edit course records, and fields 66 and 67 edit patron records. Other
		// fields keep the row's record type.
		if (Targets.typeIsCourseId(rectype, field)) {
			rectypeForEditing = RecordType.COURSE;
		} else if ("66".equals(field) || "67".equals(field)) {
			// IRF 30 or 31, aka "Request holds for Patron 1/2".
			rectypeForEditing = RecordType.PATRON;
		} else {
			rectypeForEditing = rectype;
		}
		return rectypeForEditing;
	}


	private ImmutableList<RecordType> recordTypesForEditing(RecordType rectypeForEditing, String field) {
		final ImmutableList.Builder<RecordType> recordTypesBuilder = ImmutableList.builder();
		final BoolField boolField = Targets.asBoolField(field).orNull();
		// The field's own record types are used only when the field, its class and its record
		// types are all known.
		if (boolField != null && boolField.getFieldClass() != null && boolField.getFieldRecordTypes() != null) {
			// Let the field drive the allowable record types.
			for (com.taltalix.record2.RecordType rectype: boolField.getFieldRecordTypes()) {
				recordTypesBuilder.add(RecordBridge.convertRecord2Type(rectype));
			}
		} else {
			// If the identity of the foreign record ID field isn't known
			// then fall back to using the current rectype.
			recordTypesBuilder.add(rectypeForEditing);
		}
		return recordTypesBuilder.build();
	}
	
	
	private static final char PAD_CHAR = '_';
	
}
