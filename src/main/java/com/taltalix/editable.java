package com.taltalix;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * The recommended scrollable table for editing logic with automatic traversal between cells
 * using the right and left cursor keys.
 */
public class editable extends BasicTable implements ActionListener 
{
    /**
     * The left cursor key action command.
     */
    public static final String MOVE_LEFT  = "Left";
    /**
     * The right cursor key action command.
     */
    public static final String MOVE_RIGHT = "Right";
    
    /**
     * If true, then wrap the selection to the next row when the last 
     * column is reached.
     */
    private boolean m_bAutoWrap = true;
    
    /**
     * If true, then when a cell is selected the cell will auto edit if the cell is editable
     */
    private boolean m_bEditOnTraverse = true;
    
    /**
     * When true, an edit that ends normally (not a "traverse cell" event) moves the selection to
     * the next cell.
     */
    private boolean m_editingStoppedAutoTraverse = true;
    
    /**
     * If true, then cursor keys traversal will use internal logic based on actual content and traversals if false it will
     * use the base class logic. Unimportant on desktop.
     */
    private boolean m_specialTraversalHandling = true;
    
    public editable() { super(); }

    public editable(TableModel dm) 
    { 
        super(dm); 
    }

    static {
        // Register the UI delegate for this table.
        UIManager.put("editableui", "com.taltalix.plaf.basic.BasicEditableTableUI");
    }
    
    public void setupUI() 
    {
        super.setupUI();
        
        // Special traversal handling is always off after setupUI, whatever was set before.
        disableSpecialTraversalHandling();
        
        // We always have the keys to traverse the table!
        registerKeyboardAction(this, 
            MOVE_RIGHT, 
            KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),
            WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Tab and Right go forward, Shift+Tab and Left go back; WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        // lets these fire while a cell editor inside the table has focus.
        registerKeyboardAction(this, 
            MOVE_LEFT, 
            KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK),
            WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        registerKeyboardAction(this, 
            MOVE_RIGHT, 
            KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
            WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            
        registerKeyboardAction(this, 
            MOVE_LEFT, 
            KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
            WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    public String getUIClassID() {
        // The web skin keeps the base UI; otherwise the "editableui" delegate registered in the
        // static block is used.
        if (AppContext.isWebSkin()) 
            return super.getUIClassID();
        else
            return "editableui";
    }
    
    public boolean stopCellEditing() 
    {
        CellEditor editor = getCellEditor();
        // True when nothing is being edited; false when the editor rejects its value, and editing
        // then continues.
        return (editor == null || editor.stopCellEditing());
    }
    
    public void setEditingStoppedAutoTraverse(boolean bEditingStoppedAutoTraverse)
    {
        m_editingStoppedAutoTraverse = bEditingStoppedAutoTraverse;
    }

	public void editingStopped(ChangeEvent e) 
    {
        // Editing row and column are read before super.editingStopped, which removes the editor
        // and resets them to -1.
        int pColumn = getEditingColumn();
        int pRow = getEditingRow();

        // Scrolls the row below the edited one, at column 3, into view; with no editing row this
        // is row 0.
        scrollRectToVisible(new Rectangle(getCellRect(pRow+1, 3, true)));

	    super.editingStopped(e);

	    // Events whose text is "traverse cell" must be specialchangeevent instances or the cast
	    // throws. Only Shift+Tab goes backward; any other source moves forward.
	    if (e.toString().equals("traverse cell")) {
		boolean shiftTab = false;
		EventObject srcEvent = ((specialchangeevent)e).getSourceEvent();
		if (srcEvent instanceof KeyEvent) {
		    KeyEvent ke = (KeyEvent)srcEvent;
		    shiftTab = (ke.getKeyCode() == KeyEvent.VK_TAB && ke.isShiftDown());
		}
	    
		if (shiftTab) {
		    traversePreviousEditable(pRow, pColumn);
		} else {
		    traverseNextEditable(pRow, pColumn);
		}
	    } else {
            // Optionally move on to the next cell once editing stops.
            if (m_editingStoppedAutoTraverse) {
		        // Only the row is clamped; a column of -1 becomes 0 inside traverseNextCell.
		        pRow = (pRow >= 0)?pRow:0;
            
                // Skipped only when special handling is on under the web skin.
                if (! ((m_specialTraversalHandling) && (AppContext.isWebSkin()))) {
		            traverseNextCell(pRow, pColumn);
                }
            }
	}
    }


    public void disableSpecialTraversalHandling() {
        m_specialTraversalHandling = false;
    }
    
    /*
     * Traverse a table looking for the next editable cell.
     *
     * @param nRow the starting row coordinate
     * @param nColumn the starting column coordinate
     */
    public void traverseNextEditable(int nRow, int nColumn)
	{
		// Scans row by row from the cell after (nRow, nColumn) to the end, e.g. with 3 columns,
		// (1, 2) continues at (2, 0). A negative column starts at column 0 of nRow itself. If
		// nothing editable is found, selection and editing stay as they are.
		TableModel TModel   = getModel();
		int        numColumns    = getColumnCount();
		int        numRows  = getRowCount();
		int        startingColumn;

        nRow = (nRow >= 0)?nRow:0;
        
        if (nColumn < 0) 
        {
            nColumn = 0;
            startingColumn = 0;
        } 
        else 
        {
            startingColumn = nColumn + 1;
        }
	
		for (int i = nRow; i < numRows; i++)
		{
            for (int j = startingColumn; j < numColumns; j++)
			{
				if (TModel.isCellEditable(i, j)) 
				{
					traverseTo(i, j);
					return;
				}
            }
            startingColumn = 0;
		}


		// The wrap pass rescans from row 0 through nRow, so the start cell itself can be chosen
		// when it is the only editable one.
		if (isAutoWrap())
		{
			for(int i = 0; i <= nRow && i < numRows; i++)
			{
				for(int j = 0; j < numColumns; j++)
				{
					if (TModel.isCellEditable(i, j)) 
					{
						traverseTo(i, j);
						return;
					}
				}
			}
		}
    }


	/*
	 * Traverse a table looking for the previous editable cell.
	 *
	 * @param nRow the starting row coordinate
	 * @param nColumn the starting column coordinate
	 */
	public void traversePreviousEditable(int nRow, int nColumn)
	{
		// Mirror of traverseNextEditable: from the cell before the start, leftwards then upwards;
		// starting at column 0 the first row yields nothing and the scan resumes at the previous
		// row's last column.
		TableModel TModel   = getModel();
		int        numColumns    = getColumnCount();
		int        numRows  = getRowCount();
		int        startingColumn;

        nRow = (nRow >= 0)?nRow:0;
        
        if (nColumn < 0) 
        {
            nColumn = 0;
            startingColumn = 0;
        } 
        else 
        {
            startingColumn = nColumn - 1;
        }
	
		for (int i = nRow; i >= 0; i--)
		{
            for (int j = startingColumn; j >= 0; j--)
			{
				if (TModel.isCellEditable(i, j)) 
				{
					traverseTo(i, j);
					return;
				}
            }
            startingColumn = numColumns - 1;
		}


		if (isAutoWrap())
		{
			// The wrap pass runs from the last row up to nRow, so the start cell can be picked
			// again.
			for(int i = numRows - 1; i >= nRow ; i--)
			{
				for(int j = numColumns - 1; j >= 0; j--)
				{
					if (TModel.isCellEditable(i, j)) 
					{
						traverseTo(i, j);
						return;
					}
				}
			}
		}
    }


    public void traverseNextCell(int nRow, int nColumn) {
		// Moves one cell right, wrapping to column 0 of the next row, e.g. with 4 columns (2, 3)
		// becomes (3, 0). Past the last row it wraps to row 0 with autowrap, otherwise stays on
		// the last row. Editability is ignored and no edit starts.
		int        numColumns    = getColumnCount();
		int        numRows  = getRowCount();

        if (++nColumn < 0 || nColumn >= numColumns) {
            nColumn = 0;
            ++nRow;
        }
        
        if (nRow < 0) {
            nRow = 0;
        } else if (nRow >= numRows) {
            if (isAutoWrap()) {		
                nRow = 0;
            } else {
                nRow = numRows - 1;
            }
        }
        
        gotoCell(nRow, nColumn);
    }


    public void traversePreviousCell(int nRow, int nColumn) {
		// Moves one cell left, wrapping to the last column of the previous row; above row 0 it
		// goes to the last row with autowrap, otherwise stays on row 0.
		int        numColumns    = getColumnCount();
		int        numRows  = getRowCount();

        if (--nColumn < 0 || nColumn >= numColumns) {
            nColumn = numColumns - 1;
            --nRow;
        }
        
        if (nRow < 0) {
            if (isAutoWrap()) {		
                nRow = numRows - 1;
            } else {
                nRow = 0;
            }
        } else if (nRow >= numRows) {
            nRow = numRows - 1;
        }
                
        gotoCell(nRow, nColumn);
    }
    
    
	/*
	 * Moves to the given cell, editing it if editOnTraverse is set.
	 *
	 * @param nRow the target row coordinate
	 * @param nColumn the target column coordinate
	 */
	public void traverseTo(int nRow, int nColumn)
	{
        // If the config option is set, then this will be the same as editCellAt
        // 
		if (editOnTraverse()) 
        {
            editCellAt(nRow, nColumn);
        } 
        else 
        {
            gotoCell(nRow, nColumn);
        }
    }    
    
    public boolean editCellAt(int nRow, int nColumn)
    {
        // On success the cell is also selected and its editor gets focus; a refused edit leaves
        // the selection unchanged.
        if (super.editCellAt(nRow, nColumn)) 
        {
			gotoCell(nRow, nColumn);

            Component editorComponent = getEditorComponent();
            editorComponent.requestFocus();
            return true;
        }
        return false;
    }

    public void gotoCell(int nRow, int nColumn) {
		ListSelectionModel rsm = getSelectionModel();
		ListSelectionModel csm = getColumnModel().getSelectionModel();

        // Selects exactly one row and one column; this neither scrolls nor starts editing.
        rsm.setSelectionInterval(nRow, nRow);
        csm.setSelectionInterval(nColumn, nColumn);
    }



    /*
     * Handles the events emitted from the keyboard actions configured 
     * for this table.
     * 
     * @param e the action performed event.
     */
	public void actionPerformed(ActionEvent e) {
        // Position is read before stopCellEditing clears it; with no edit, row and column each
        // fall back to 0 on their own.
        int currentRow = getEditingRow() > -1 ? getEditingRow() : 0;
        int currentColumn = getEditingColumn() > -1 ? getEditingColumn() : 0;
        String sAction = e.getActionCommand();
        if (sAction == null) return;
        if (sAction.equals(MOVE_RIGHT)) {
            if (isEditing()) {
                stopCellEditing();
            }
            traverseNextEditable(currentRow, currentColumn);
        } else if (sAction.equals(MOVE_LEFT)) {
            if (isEditing()) {
                stopCellEditing();
            }
            traversePreviousEditable(currentRow, currentColumn);
        }
    }

    /*
     * Sets whether or not traversing off the last cell in a row should
     * automatically place the focus on the next row.
     * 
     * @param bValue sets autowrap to the parameter value.
     */
    public void setAutoWrap(boolean bValue) {
        m_bAutoWrap = bValue;
    }

    /*
     * Returns whether or not traversing off the last cell in a row should
     * automatically place the focus on the next row.
     * 
     * @returns true if configured for autowrap
     */
    public boolean isAutoWrap() {
        return m_bAutoWrap;
    }
    
    /*
     * Sets whether or not traversing to a cell gives the cell focus or 
     * activates the editor component.
     * 
     * @param bValue sets editOnTraverse to the parameter value.
     */
    public void setEditOnTraverse(boolean bValue) {
        m_bEditOnTraverse = bValue;
    }

    /*
     * Returns whether or not traversing to a cell gives the cell focus or 
     * activates the editor component.
     * 
     * @returns true if configured for EditOnTraverse.
     */
    public boolean editOnTraverse() {
        return m_bEditOnTraverse;
    }
    
    protected void initializeLocalVars() {
        super.initializeLocalVars();
        initEditProperties();
    }
    protected void initEditProperties() {
        // Use a custom focus traversal policy for the table.
        setFocusTraversalPolicy(createTablePolicy());
        
        // Configure editing and focus client properties
        setTerminateEditOnFocusLost(true);
        setSurrendersFocusOnKeystroke(true);
        setFocusCycleRoot(true);
    }
    
    protected void setTerminateEditOnFocusLost(boolean value) {
        // JTable reads this client property to stop editing when focus leaves the table.
        putClientProperty("terminateEditOnFocusLost", new Boolean(value));
    }
    
    /** 
     * Holds the requested surrender-focus setting; getSurrendersFocusOnKeystroke
     * always reports false and processKeyBinding moves focus to the editor instead.
     * 
     */ 
    private boolean reallySurrendersFocus = false;
    public void setSurrendersFocusOnKeystroke(boolean surrender) {
        // JTable's own flag is not set and the getter below reports false, so JTable never moves
        // focus itself; processKeyBinding does it instead when this is true.
        reallySurrendersFocus = surrender;
    }
    public boolean isReallySurrendersFocusEnabled() {
        return reallySurrendersFocus;
    } 
    public boolean getSurrendersFocusOnKeystroke() {
        return false;
    }
    
    public Component prepareEditor( TableCellEditor editor, int row, int column ) {
        Object value = getValueAt( row, column );
        boolean isSelected = isCellSelected( row, column );
        Component c = editor.getTableCellEditorComponent( this, value, isSelected, row, column );
        // A left-to-right default is applied as is; anything else forces right-to-left.
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            c.setComponentOrientation(computil.getDefaultComponentOrientation());
        else
            c.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        return c;
    }
    
    /* -----------------------------------------------------------------
     * Focus Transfer logic
     *
     */

    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
        int condition, boolean pressed)
    {
        // Captured before super, which may start an edit, so focus moves only when this very key
        // began the edit.
        boolean notWasEditing = !isEditing();
        boolean result =  super.processKeyBinding(ks, e, condition, pressed);
        if (notWasEditing && isEditing() &&
              isReallySurrendersFocusEnabled()) {
            // The event has started an edit. Convert the focus
            // to the editor
            transferFocusToEditor();
        }
        return result; 			
    }
    
    
    protected void transferFocusToEditor() {
        // If focus is not already cycling inside the table, it first descends into the table's
        // cycle, then moves to the next component there.
        if (getManager().getCurrentFocusCycleRoot() != this)
            transferFocusDownCycle();
        transferFocus();      
    }
    
    private KeyboardFocusManager getManager() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager();
    }
    
    /* -----------------------------------------------------------------
     * new FocusTraversalPolicy Logic
     *
     */    
    protected FocusTraversalPolicy createTablePolicy() {
        LayoutFocusTraversalPolicy policy =  new LayoutFocusTraversalPolicy() ;
        // Entering the table does not drop into its child components on its own; focus reaches the
        // editor through transferFocusToEditor.
        policy.setImplicitDownCycleTraversal(false);
        return policy;
    }
}
