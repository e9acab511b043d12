/*
 * Presents a boolquery as a nine-column Swing table model with one row per search term, mapping
 * each column to either the query itself (boolean operator, brackets) or to the boolterm at that
 * row. Reads go through getActualValueAt. Edits go through setValueAtActualCell, which writes into
 * the term and fires a table event. isCellEditable opens the term's cells in dependency order:
 * target type, then field once a record type exists, then operator once a field is set, then the
 * value cells according to the operator's argument count. Structural changes (add, remove,
 * brackets) delegate to the query and then fire a full data change. The query held here can be
 * swapped at any time with setBoolQuery.
 */
package com.taltalix.bool;

import com.google.common.base.Optional;
import com.taltalix.BasicTableModel;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.editor.QueryEditor;
import com.taltalix.milstring;

public class booltermtablemodel extends BasicTableModel {

	/**
	 * Column indexes; each one must match the position of its heading in m_ColumnNames, since both
	 * getColumnName and the switch statements rely on that order.
	 */
	public static final int TERM_NAME_COL = 0;
	public static final int TERM_OP_COL = 1;
	public static final int LEFT_BRACKET = 2;
	public static final int TARGET_TYPE_COL = 3;
	public static final int FIELD_COL = 4;
	public static final int OPERATOR_COL = 5;
	public static final int VALUE_ONE_COL = 6;
	public static final int VALUE_TWO_COL = 7;
	public static final int RIGHT_BRACKET = 8;

	/**
	 * getActualRowCount treats a null query as zero rows.
	 */
	private boolquery m_BoolQuery = null;

	/**
	 * Headings are looked up once, when the class loads; the two bracket columns use empty
	 * headings.
	 */
	private static milstring m_milString = milstring.getInstance();
	private static final String m_sTERM_NAME = m_milString.getString("Term");
	public static final String m_sOPERATOR = m_milString.getString("Operator");
	private static final String m_sLEFT_BRACKET = "";
	public static final String m_sTYPE = m_milString.getString("Type");
	public static final String m_sFIELD = m_milString.getString("Field");
	public static final String m_sEXPRESSION = m_milString.getString("Condition");
	public static final String m_sVALUE_ONE = m_milString.getString("Value A");
	public static final String m_sVALUE_TWO = m_milString.getString("Value B");
	private static final String m_sRIGHT_BRACKET = "";

	/**
	 * Table-wide switch checked first by isCellEditable; while false, no cell can be edited.
	 */
	private boolean m_IsTableEditable = false;

	private static final String m_ColumnNames[] = {
		m_sTERM_NAME, 
		m_sOPERATOR, 
		m_sLEFT_BRACKET, 
		m_sTYPE, 
		m_sFIELD, 
		m_sEXPRESSION, 
		m_sVALUE_ONE, 
		m_sVALUE_TWO, 
		m_sRIGHT_BRACKET
	};

	/**
	 * With no arguments the model wraps a fresh boolquery and is read-only.
	 */
	public booltermtablemodel() {
		this(new boolquery());
	}

	public booltermtablemodel(boolquery bq) {
		this(bq, false);
	}

	public booltermtablemodel(boolean isTableEditable) {
		this(new boolquery(), isTableEditable);
	}

	public booltermtablemodel(boolquery bq, boolean isTableEditable) {
		m_IsTableEditable = isTableEditable;
		setBoolQuery(bq);
	}

	public void setEditable(boolean bEditable) {
		m_IsTableEditable = bEditable;
	}

	public boolean isEditable() {
		return m_IsTableEditable;
	}

	public void setBoolQuery(boolquery bq) {
		m_BoolQuery = bq;
		// A full data change is fired because the row count and every cell may differ from the
		// previous query.
		fireTableDataChanged();
	}

	public int getColumnCount() {
		return m_ColumnNames.length;
	}

	public int getActualRowCount() {
		return m_BoolQuery != null ? m_BoolQuery.size() : 0;
	}

 	public String getColumnName(int col) {
		return m_ColumnNames[col];
	}

	public Object getActualValueAt(int row, int col) {
		// return actual values for cells rather than values for formatted cells
		switch (col) {
		case TERM_NAME_COL :
			// Terms are numbered from one, so row 0 shows 1.
			return new Integer(row + 1);
		case TERM_OP_COL :
			// the first row has no boolean operator
			if(row==0)
				return "";
			else
				return m_BoolQuery.getBooleanOperatorAt(row);
		case LEFT_BRACKET :
			return m_BoolQuery.getLeftBrackets(row);
		// Reading this cell also sets a static linked record type on boolterm from the target's
		// record type, so rendering the column changes state shared by all terms.
		case TARGET_TYPE_COL :
			TargetType type = getRowAt(row).getTargetType();
			if (type != null) {
				boolterm.setLinkedRectype(type.getRecordType().getIdentifier());
			}
			return type != null ? type.getID() : "";
		case FIELD_COL :
			return getRowAt(row).getField();
		case OPERATOR_COL :
			return getRowAt(row).getOperator();
		case VALUE_ONE_COL :
			return getRowAt(row).getFormattedValue1();
		case VALUE_TWO_COL :
			return getRowAt(row).getFormattedValue2();
		case RIGHT_BRACKET :
			return m_BoolQuery.getRightBrackets(row);
		}
		// Unknown column indexes yield null.
		return null;
	}

	public Class getColumnClass(int c) {
		switch (c) {
		case TERM_NAME_COL :
			return Integer.class;
		case TERM_OP_COL :
			return String.class;
		case LEFT_BRACKET :
			return String.class;
		case TARGET_TYPE_COL :
			return String.class;
		case FIELD_COL :
			return String.class;
		case OPERATOR_COL :
			return String.class;
		case VALUE_ONE_COL :
			return String.class;
		case VALUE_TWO_COL :
			return String.class;
		case RIGHT_BRACKET :
			return String.class;
		}
		return null;
	}

	/**
	 * Returns the width hint for the column in a table that is identified by the passed in <code>nColumnIndex</code>.
	 * < nColumnindex > contains the column index of the column to be examined. 
	 * returns The width hint value of the the column identified by index <code>nColumnIndex</code>.
	 */
	public float getColumnWeight( int nColumnIndex ) {
		// The literal indexes are the term number and the two bracket columns (narrow, 0.04) and
		// the two value columns (wider, 0.15); the superclass sizes the rest.
		if( nColumnIndex == 0  || nColumnIndex == 2 ||  nColumnIndex == 8 )
			return 0.04f;
		else if( nColumnIndex == 6  || nColumnIndex == 7 )
			return 0.15f;
		return super.getColumnWeight( nColumnIndex );
	}

	public boolean isCellEditable(int row, int col) {
		if (!m_IsTableEditable) {
			return false;
		}
		
		// Term number and brackets are never edited here; the other columns fall through to true
		// unless a rule below rejects them.
		switch (col) {
			case TERM_NAME_COL :
			case LEFT_BRACKET :
			case RIGHT_BRACKET :
				return false;
				
			case TERM_OP_COL :
				// Row 0 has no boolean operator to edit.
				if (row == 0) {
					return false;
				}
				else if (!boolmanagerPanel.hasFullAuthorization()) {
					return false;
				}
				break;
				
			case TARGET_TYPE_COL :
				if (!boolmanagerPanel.hasFullAuthorization()) {
					return false;
				}
				break;
				
			case FIELD_COL:
				// A field can only be chosen once the term has a record type.
				if ( getRowAt(row).getRecordType() == null ) {
					return false;
				}
				else if (!boolmanagerPanel.hasFullAuthorization()) {
					return false;
				}
				break;
				
			case OPERATOR_COL:
				boolterm term = getRowAt(row);
				String sCode = term.getField();
				// An operator can only be chosen once a field is set.
				if ( sCode.length() == 0 ) {
					return false;
				}
				else if (!boolmanagerPanel.hasFullAuthorization()) {
					return false;
				}
				
				break;
			
			case VALUE_ONE_COL: {
				boolterm term2 = getRowAt(row);
				boolterm.Operator op = term2.getOperator();
				// Example: an operator with getArgCount() of 1 opens Value A and keeps Value B
				// closed; with 2, both open.
				if ( op == null ) {
					return false;
				}
				else if ( op.getArgCount() < 1 ) {
					return false;
				}
				break;
			}
			
			case VALUE_TWO_COL: {
				boolterm term2 = getRowAt(row);
				boolterm.Operator op = term2.getOperator();
				if ( op == null || op.getArgCount() < 2 ) {
					return false;
				}
				break;
			}
		}

		return true;
	}

	public void setValueAtActualCell(Object aValue, int rowIndex, int columnIndex) {
		// A null value leaves the term unchanged and fires no event.
		if ( aValue == null ) {
			return;
		}

		String sCode = (String)aValue;
		switch (columnIndex) {
		case TERM_OP_COL: {
			m_BoolQuery.setBooleanOperatorAt(rowIndex,(String)aValue);
			fireTableCellUpdated(rowIndex, columnIndex);
			break;
		}
		
		case TARGET_TYPE_COL: {
			TargetType targetType = null;
			if(aValue instanceof TargetType){
				targetType = (TargetType) (aValue);
			}else{
				targetType = TargetType.getType(aValue.toString());
			}
			
	        boolterm term = getRowAt(rowIndex);
			term.setTargetType(targetType);
			// The whole row is repainted rather than one cell, so the term's other cells are
			// redrawn with it.
			fireTableRowsUpdated(rowIndex, rowIndex);
			break;
		}
		
		case FIELD_COL: {
			// "!" leaves the field unchanged, but the cell is still refreshed so the view shows
			// the stored value again.
			if (sCode.equals("!")) {
				fireTableCellUpdated(rowIndex, columnIndex);
				return;
			} 
			else {
				getRowAt(rowIndex).setField((String) aValue);
				fireTableCellUpdated(rowIndex, columnIndex);
			}
			break;
		}
		
		case OPERATOR_COL: {
			String sOperator = (String)aValue;
			// The operator text is converted to a boolterm.Operator before it is stored in the
			// term.
			getRowAt(rowIndex).setOperator(boolterm.getOperator(sOperator));
			fireTableCellUpdated(rowIndex, columnIndex);
			break;
		}
		
		case VALUE_ONE_COL: {
			getRowAt(rowIndex).setValue1((String)aValue);
			fireTableCellUpdated(rowIndex, columnIndex);
			break;
		}
		
		case VALUE_TWO_COL: {
			getRowAt(rowIndex).setValue2((String)aValue);
			fireTableCellUpdated(rowIndex, columnIndex);
			break;
		}

		default:
			return;
		}
	}

	/**
	 * Rows match when record type, field and operator are equal, the first row has no left bracket
	 * and the second has no right bracket.
	 */
	public boolean rowsAreSimilar(int nRow1, int nRow2){
		boolterm term1 = getRowAt(nRow1);
		boolterm term2 = getRowAt(nRow2);
		if (term1.getRecordType().equals(term2.getRecordType()) && 
				term1.getField().equals(term2.getField()) &&
				term1.getOperator().equals(term2.getOperator()) &&
				m_BoolQuery.getLeftBrackets(nRow1).equals("") &&
				m_BoolQuery.getRightBrackets(nRow2).equals("")){
			return true;
		}
		return false;
	}
	
	public void addABoolTerm(boolterm obj) {
		m_BoolQuery.addBoolTerm(obj);
		fireTableDataChanged();
	}

	public void addABoolTermAt(int index, boolterm obj) {
		m_BoolQuery.addBoolTermAt(index, obj);
		fireTableDataChanged();
	}

	public void removeRowAt(int index) {
		// An event fires only when the query reports a deletion.
		if (m_BoolQuery.deleteBoolTermAt(index))
			fireTableDataChanged();
	}

	public boolterm getRowAt(int index) {
		return m_BoolQuery.getBoolTermAt(index);
	}

	public String getOperatorAt(int index) {
		return m_BoolQuery.getBooleanOperatorAt(index);
	}

	public boolquery getBoolQuery() {
		return m_BoolQuery;
	}
	
	public Query getQuery() {
		return m_BoolQuery.asQuery();
	}

	public void addBracket(int start, int end) {
		// As with removeBracket, the table refreshes only when the query reports a change.
		if (m_BoolQuery.addBracket(start, end))
			fireTableDataChanged();
	}

	public void removeBracket(int start, int end) {
		if (m_BoolQuery.removeBracket(start, end))
			fireTableDataChanged();
	}

	public boolean canAddBracket(int start, int end) {
		return m_BoolQuery.canAddBracket(start, end);
	}

	public boolean canRemoveBracket(int start, int end) {
		return m_BoolQuery.canRemoveBracket(start, end);
	}

	/**
	 * Scans in row order and returns the first term that is null or not valid, or absent if there
	 * is none. With ignoreEmpty true, null and empty terms are skipped; for example, rows [valid,
	 * empty, invalid] give index 2.
	 */
	public Optional<QueryEditor.InvalidTerm> firstInvalidTerm(boolean ignoreEmpty) {
		QueryEditor.InvalidTerm invalidTerm = null;
		
		for (int index = 0, size = m_BoolQuery.size(); index < size; index++) {
			boolterm term = m_BoolQuery.getBoolTermAt(index);
			if ((!ignoreEmpty || (term != null && !term.isEmpty())) &&
					(term == null || !term.isValid())) {
				invalidTerm = new InvalidTermImpl(index, term);
				break;
			}
		}
		return Optional.fromNullable(invalidTerm);
	}

	/**
	 * Index and term are fixed at creation; describe returns an empty string for a null term.
	 */
	private static class InvalidTermImpl implements QueryEditor.InvalidTerm {
		
		private final int index;
		private final boolterm term;
		
		private InvalidTermImpl(int index, boolterm term) {
			this.index = index;
			this.term = term;
		}
		
		@Override
		public int index() {
			return this.index;
		}
		
		@Override
		public String describe() {
			return (this.term != null ? this.term.toString() : "");
		}
	};
	
	
}
