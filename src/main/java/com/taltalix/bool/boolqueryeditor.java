/*
 * Swing panel that edits a boolean query as a table of terms, with an optional read-only text view
 * of the whole query and buttons to group, ungroup, insert, append, delete and clear lines. The
 * constructors build the table model, table, text area and buttons, but nothing is laid out until
 * pack() is called. Model changes rewrite the text view through tableChanged, and selection
 * changes re-enable buttons through refreshButtons. Button clicks and Enter key releases both
 * funnel into buttonAction. exit() detaches the listeners and clears the fields, so the editor
 * cannot be used afterwards.
 */
package com.taltalix.bool;

import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The panel is its own listener for actions, key releases, model changes and selection changes, so
 * every event arrives at a method of this class.
 */
public class boolqueryeditor extends iiipanel
	implements ActionListener,
				KeyListener,
				TableModelListener,
				ListSelectionListener,
				boolsavequery.QueryEditor
{
	private booltermtable m_BoolTermTable;
	private booltermtablemodel m_BoolTermTableModel;
	private JTextArea m_QueryTextArea;
	private boolbuildcodedesc m_BuildCodeDesc;
	private JButton m_ClearAllButton;
	private JButton m_DeleteButton;
	private JButton m_InsertAboveButton;
	private JButton m_InsertBelowButton;
	private JButton m_AddBracketButton;
	private JButton m_RemovedBracketButton;
	/**
	 * Read by pack to decide whether the button column is built, and by refreshButtons to keep
	 * every button disabled when false.
	 */
	private boolean m_bEditable;
	/**
	 * Read only by pack, so changing it has no effect on a panel that is already laid out.
	 */
	private boolean m_bIncludeText = true;

	/**
	 * Shows the query text area by default.
	 */
	public boolqueryeditor(boolquery bq, boolean bEditable) {
		this(bq,bEditable,true);
	}
	
	// bIncludeText controls whether the read-only query text area is shown
	public boolqueryeditor(boolquery bq, boolean bEditable, boolean bIncludeText) {
		super();
		m_bEditable = bEditable;
		m_BuildCodeDesc = boolbuildcodedesc.getInstance();
		
		// 1. BoolTermTable
		m_BoolTermTableModel = new booltermtablemodel(bq);
		m_BoolTermTableModel.setEditable(bEditable);
		m_BoolTermTable = new booltermtable(m_BoolTermTableModel);
      m_bIncludeText = bIncludeText;
		
		// 2. QueryTextArea
		m_QueryTextArea = new JTextArea(bq.toString(),100,200);
		m_QueryTextArea.setLineWrap(true);
		m_QueryTextArea.setEditable(false);
		m_BoolTermTableModel.addTableModelListener(this);
		m_BoolTermTable.addKeyListener(this);
		
		// Add button listeners
		ListSelectionModel selectionModel = m_BoolTermTable.getSelectionModel();
		selectionModel.addListSelectionListener(this);
		// Each button gets a key listener as well as an action listener, so releasing Enter while
		// a button has focus runs the same action as clicking it.
		m_AddBracketButton = computil.getJButton("&Group");
		m_AddBracketButton.addActionListener(this);
		m_AddBracketButton.addKeyListener(this);
		m_RemovedBracketButton = computil.getJButton("Ungr&oup");
		m_RemovedBracketButton.addActionListener(this);
		m_RemovedBracketButton.addKeyListener(this);
		m_InsertAboveButton = computil.getJButton("&Insert Line");
		m_InsertAboveButton.addActionListener(this);
		m_InsertAboveButton.addKeyListener(this);
		m_InsertBelowButton = computil.getJButton("&Append Line");
		m_InsertBelowButton.addActionListener(this);
		m_InsertBelowButton.addKeyListener(this);
		m_DeleteButton = computil.getJButton("&Delete");
		m_DeleteButton.addActionListener(this);
		m_DeleteButton.addKeyListener(this);
		m_ClearAllButton = computil.getJButton("Clear Al&l");
		m_ClearAllButton.addActionListener(this);
		m_ClearAllButton.addKeyListener(this);
	}
	
	/**
	 * Editable by default.
	 */
	public boolqueryeditor(boolquery bq) {
		this(bq,true);
	}
	
	/**
	 * Changes only the flag. The table model keeps the editability given to the constructor, and
	 * the buttons follow the new value at the next refreshButtons or pack.
	 */
	public void setEditable(boolean bEditable) {
		m_bEditable = bEditable;
	}
	
	/**
	 * removeAll first, so calling pack again rebuilds the layout instead of adding the components
	 * twice. Row 0 is selected before refreshButtons so the enabled states match a real selection.
	 */
	public void pack() {
		// GUI layout stuff
		removeAll();
		this.setLayout(new BorderLayout());
		JScrollPane boolTermTableScrollPane = new JScrollPane(m_BoolTermTable,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		boolTermTableScrollPane.setPreferredSize(new Dimension(140,140));
		add(boolTermTableScrollPane,BorderLayout.NORTH);
		setTableSelectionInterval(0,0);
		JPanel termPanel = new JPanel();
		termPanel.setLayout(new BorderLayout());
      if (m_bIncludeText == true) {
         JScrollPane jsp = new JScrollPane(m_QueryTextArea);
         jsp.setPreferredSize(new Dimension(140,140));
		   termPanel.add(jsp,BorderLayout.CENTER);
      }
		if (m_bEditable) {
			JPanel buttonsPanel = new JPanel();
			// Six grid rows fit all six buttons. Without full authorization only Delete is added.
			buttonsPanel.setLayout(new GridLayout(6,1));		
			if (boolmanager.hasFullAuthorization() ) {
				buttonsPanel.add(m_AddBracketButton);
				buttonsPanel.add(m_RemovedBracketButton);
				buttonsPanel.add(m_InsertAboveButton);
				buttonsPanel.add(m_InsertBelowButton);
			}
			buttonsPanel.add(m_DeleteButton);
			if ( boolmanager.hasFullAuthorization() )
				buttonsPanel.add(m_ClearAllButton);
			termPanel.add(buttonsPanel,BorderLayout.EAST);	
		}	
		add(termPanel,BorderLayout.CENTER);	
		refreshButtons();
	}	
	    
	
	
	public boolquery getUpdatedQuery() {
		return getQuery();
	}

	public void setQuery(boolquery query) {
		m_BoolTermTableModel.setBoolQuery(query);
	}
	
	public void appendQuery(boolquery query) {
		m_BoolTermTableModel.appendQueryToTable(query);
	}

	public void changeQueryOnTable(boolquery query) {
		m_BoolTermTableModel.setBoolQuery(query);
	}
	
	public boolqueryinfo getQueryInfo() {
		return new boolqueryinfo("",getQuery());
	}
	
	/**
	 * Cell editing is stopped first so a value still being typed is written to the model before
	 * the query is read from it.
	 */
	public boolquery getQuery() {
		m_BoolTermTable.stopCellEditing();
		return m_BoolTermTableModel.getUpdatedBoolQuery();			
	}
    	
	/**
	 * Appends after the last row, whatever is selected. On an empty table it adds the first
	 * row.
	 */
	public void insertLineBelow() {
		// Both branches add at index rowCnt, since rowCnt is 0 in the first. The new row then goes
		// straight into editing its record type.
		int rowCnt = m_BoolTermTable.getRowCount();
		if (rowCnt == 0) {
			m_BoolTermTableModel.addABoolTermAt(0,new boolterm());
			editRecordTypeAt(0);
		} else {
			m_BoolTermTableModel.addABoolTermAt(rowCnt,new boolterm());
			editRecordTypeAt(rowCnt);
		}
	}
	
	/**
	 * Needs at least one selected row; refreshButtons disables the Insert button when nothing is
	 * selected. For selected rows {4,2,7}, nLow is 2, so the new term goes in at 2 and the old row
	 * 2 moves down to 3.
	 */
	private void insertLineAbove() {
		int index[] = m_BoolTermTable.getSelectedRows();
		int nLow = index[0];
		for (int i=1;i<index.length;i++) {
			if (nLow > index[i])
				nLow = index[i];		
		}
		boolterm newbt = new boolterm();
		m_BoolTermTableModel.addABoolTermAt(nLow,newbt);
		editRecordTypeAt(nLow);
		
	}	
		
	private boolean editRecordTypeAt(int row) {
		booltermtablemodel m_BoolTermTableModel = this.m_BoolTermTableModel;
		// Per the comment, column 3 is the record type. Row and column are selected before
		// editCellAt so the editor opens on the highlighted cell. Callers ignore the returned
		// result.
		int col = 3; // Record type
		setTableSelectionInterval(row,row);
		m_BoolTermTable.setColumnSelectionInterval(col,col);
		return m_BoolTermTable.editCellAt(row,col);
	}	
	
	/**
	 * Rows are removed from the highest index down so that each removal leaves the lower indices
	 * still to be removed unchanged. For {1,3}, removing row 1 first would shift row 3 to 2 and
	 * delete the wrong row.
	 */
	private void deleteTerm() {
		int[] rowIndices = m_BoolTermTable.getSelectedRows();
		for (int i = rowIndices.length - 1; i >= 0; i--) {
			m_BoolTermTableModel.removeRowAt(rowIndices[i]);
		}
		// A table emptied this way gets one blank term back, so there is always a row to edit.
		if (m_BoolTermTableModel.getRowCount() == 0) {
			addInitialBoolTerm();
		} else {
			int tableSize = m_BoolTermTableModel.getRowCount();
			int selectedIndex = rowIndices[0];
			// The new selection is the first deleted index, moved back by one when it is now past
			// the end. For example, deleting rows {2,3,4} of five leaves two rows, so index 2
			// becomes 1.
			if (selectedIndex == tableSize)
				--selectedIndex;
			setTableSelectionInterval(selectedIndex, selectedIndex);
		}	
	}

	private void deleteQuery() {
		// The count is taken before the loop because getRowCount shrinks with each removal.
		// Removing index 0 that many times empties the table.
		int tableSize = m_BoolTermTableModel.getRowCount();
		for (int i = 0; i < tableSize ; i++)
			m_BoolTermTableModel.removeRowAt(0);
		addInitialBoolTerm();
	}

	private void addInitialBoolTerm() {
		boolterm newbt = new boolterm();
		m_BoolTermTableModel.addABoolTerm(newbt);
		setTableSelectionInterval(0,0);
		// This runs after the selection change above has already refreshed the buttons, so Clear
		// All stays off until the next refresh.
		m_ClearAllButton.setEnabled(false);
	}

	private void setTableSelectionInterval( int startIndex, int endIndex ) {
		ListSelectionModel selectionModel =
			m_BoolTermTable.getSelectionModel();
		// When either end is already selected, it is first removed so that the following
		// setSelectionInterval actually changes the selection and listeners such as valueChanged
		// are notified. Re-selecting an unchanged interval would not notify them.
		if( selectionModel.isSelectedIndex(startIndex) || 
			selectionModel.isSelectedIndex(endIndex) )
			selectionModel.removeIndexInterval( startIndex, endIndex );
		selectionModel.setSelectionInterval( startIndex, endIndex );
	}
 	
	/**
	 * Clear is enabled whenever any row is selected. Insert and Append are enabled the same way.
	 */
	private void refreshButtons() 	
	{
		boolean oneRow = false;
		boolean anySelected = false;
		int tableSize = m_BoolTermTableModel.getRowCount();
		if ( tableSize == 1 )
			oneRow = true;
		int selectCount = m_BoolTermTable.getSelectedRowCount();
		if ( selectCount > 0)
			anySelected = true;

		boolean enableClear = anySelected;
		m_ClearAllButton.setEnabled(enableClear && m_bEditable);

		boolean enableDelete = anySelected;
		// Limited users can never delete row 0. Any other row, taken from the first selected one,
		// can be deleted only when the model reports it similar to the row above it.
		if(enableDelete && boolmanager.isLimitedUser()){
			int nRow = m_BoolTermTable.getSelectedRow();
			if(nRow==0)
				enableDelete = false;
			else
				enableDelete = ((booltermtablemodel) m_BoolTermTable.getModel()).rowsAreSimilar(nRow,nRow-1);
		}
		m_DeleteButton.setEnabled(enableDelete && m_bEditable);
		
		boolean enableInsert = anySelected;
		m_InsertAboveButton.setEnabled(enableInsert && m_bEditable);
		m_InsertBelowButton.setEnabled(enableInsert && m_bEditable);

		int[] indices = m_BoolTermTable.getSelectedRows();
		// With no selection, the group and ungroup buttons keep whatever state they had before.
		if ( indices.length > 0 ) {
			int firstIndex = indices[0];
			int lastIndex = indices[indices.length - 1];
			boolean enableAddBracket = m_BoolTermTableModel.canAddBracket(firstIndex,lastIndex);
			boolean enableRemoveBracket = m_BoolTermTableModel.canRemoveBracket(firstIndex,lastIndex);
			m_AddBracketButton.setEnabled(enableAddBracket && m_bEditable);
			m_RemovedBracketButton.setEnabled(enableRemoveBracket && m_bEditable);
			}
	}

	private void addBracketAction() {
		int[] indices = m_BoolTermTable.getSelectedRows();
		// Only the first and last selected rows are passed, so a selection of {1,4} is handed to
		// the model as the span 1 to 4. Buttons are refreshed because changing brackets leaves the
		// selection as it was.
		int firstIndex = indices[0];
		int lastIndex = indices[indices.length - 1];
		m_BoolTermTableModel.addBracket(firstIndex,lastIndex);	
		refreshButtons();
	}
	
	private void removeBracketAction() {
		int[] indices = m_BoolTermTable.getSelectedRows();
		int firstIndex = indices[0];
		int lastIndex = indices[indices.length - 1];
		m_BoolTermTableModel.removeBracket(firstIndex,lastIndex);	
		refreshButtons();
	}	
	
	protected void buttonAction(Object source) 
	{
		
		// Focus goes back to the table first. The line actions stop cell editing so a pending edit
		// is committed before rows move, while the bracket actions do not.
		m_BoolTermTable.requestFocus();
		if(source == m_AddBracketButton)
			addBracketAction();
		else if(source == m_RemovedBracketButton)
			removeBracketAction();
		else if (source == m_InsertAboveButton) {
			m_BoolTermTable.stopCellEditing();
			insertLineAbove();
		} else if (source == m_InsertBelowButton) {
			m_BoolTermTable.stopCellEditing();
			insertLineBelow();
		} else if (source == m_DeleteButton) {
			m_BoolTermTable.stopCellEditing();
			deleteTerm();
		} else if (source == m_ClearAllButton) {
			m_BoolTermTable.stopCellEditing();
			deleteQuery();
		}
		
	}

	public void keyPressed(KeyEvent e) { }
	
	public void keyReleased(KeyEvent e) {
		// When Enter is released on the table itself, the source matches no button, so
		// buttonAction only requests focus. Escape moves focus to the query text area.
		if(e.getKeyCode() == KeyEvent.VK_ENTER)
			buttonAction(e.getSource());
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
			m_QueryTextArea.requestFocus();	
	}
	
	public void keyTyped(KeyEvent e) { }

	public void actionPerformed(ActionEvent e) {
		buttonAction(e.getSource());
	}
	
	public void tableChanged(TableModelEvent e) {
		// Any model change rewrites the whole query text from the model.
		m_QueryTextArea.setText(m_BoolTermTableModel.getBoolQuery().toString());
	}
	
	public void valueChanged(ListSelectionEvent e) {   
		// Intermediate events, such as those during a drag, are skipped, so the buttons are
		// refreshed once the selection settles.
		if ( !e.getValueIsAdjusting() )
     		refreshButtons();
	}
	
	public boolean exit() {
		// The selection model is fetched before the table reference is cleared. After this method,
		// every other method would dereference a null field.
		ListSelectionModel selectionModel = m_BoolTermTable.getSelectionModel();
		selectionModel.removeListSelectionListener(this);
		m_BoolTermTable = null;
		m_BoolTermTableModel.removeTableModelListener(this);
		m_BoolTermTableModel = null;
		m_QueryTextArea = null;
		m_BuildCodeDesc = null;
		m_ClearAllButton.removeActionListener(this);
		m_ClearAllButton.removeKeyListener(this);
		m_ClearAllButton = null;
		m_DeleteButton.removeActionListener(this);
		m_DeleteButton.removeKeyListener(this);
		m_DeleteButton = null;
		m_InsertAboveButton.removeActionListener(this);
		m_InsertAboveButton.removeKeyListener(this);
		m_InsertAboveButton = null;
		m_InsertBelowButton.removeActionListener(this);
		m_InsertBelowButton.removeKeyListener(this);
		m_InsertBelowButton = null;
		m_AddBracketButton.removeActionListener(this);
		m_AddBracketButton.removeKeyListener(this);
		m_AddBracketButton = null;
		m_RemovedBracketButton.removeActionListener(this);
		m_RemovedBracketButton.removeKeyListener(this);
		m_RemovedBracketButton = null;
		computil.doRemoveAllListeners(this);
		computil.doRemoveAllComponents(this);
		return super.exit();
	}

	public void setTargetTypes(RecordType rectype) {
		// Delegates to the table unchanged.
		m_BoolTermTable.setTargetTypes(rectype);
	}

}
