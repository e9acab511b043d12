/*
 * Extends JTable for keyboard data entry: moving the selection onto an editable cell starts
 * editing it, and the selection only moves there if editing starts. The arrow-key bindings are
 * replaced by shared NavigationalAction instances. Each one commits the current edit, skips
 * read-only cells and wraps across row ends, or passes keyboard focus to the previous or next
 * component when it runs off the table. FocusAction picks the first or last editable cell
 * depending on which side focus came from. Editor and Renderer are installed as the defaults for
 * Object columns, and the renderer paints read-only cells light gray.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class EditTable extends JTable {
    /**
     * Set to Object.class on first use; it is the key under which Editor and Renderer are
     * registered and under which FocusAction later looks up the Editor.
     */
    static Class objectClass;

    public EditTable(TableModel model) {
	super(model);

	// Typing while the table has focus moves keyboard focus into the editor's text field instead
	// of leaving it on the table.
	setSurrendersFocusOnKeystroke(true);

	// Places the selection on a first or last editable cell whenever the table receives focus.
	addFocusListener(new FocusAction(this));
    }

    /**
     * The overrides are reapplied after super.updateUI because installing the UI delegate can
     * refill the action map with its own selection actions. Plain, Cell and ExtendSelection
     * variants are mapped to the shared move actions, so Shift-arrow moves one cell instead of
     * extending a selection.
     */
    public void updateUI() {
	super.updateUI();

	ActionMap am = getActionMap();
	if (am != null) {
	    am.put("selectPreviousColumn", NavigationalAction.MOVE_LEFT);
	    am.put("selectPreviousColumnCell",
		   NavigationalAction.MOVE_LEFT);
	    am.put("selectPreviousColumnExtendSelection",
		   NavigationalAction.MOVE_LEFT);
	    am.put("selectNextColumn", NavigationalAction.MOVE_RIGHT);
	    am.put("selectNextColumnCell",
		   NavigationalAction.MOVE_RIGHT);
	    am.put("selectNextColumnExtendSelection",
		   NavigationalAction.MOVE_RIGHT);
	    am.put("selectPreviousRow", NavigationalAction.MOVE_UP);
	    am.put("selectPreviousRowCell", NavigationalAction.MOVE_UP);
	    am.put("selectPreviousRowExtendSelection",
		   NavigationalAction.MOVE_UP);
	    am.put("selectNextRow", NavigationalAction.MOVE_DOWN);
	    am.put("selectNextRowCell", NavigationalAction.MOVE_RIGHT);
	    am.put("selectNextRowExtendSelection",
		   NavigationalAction.MOVE_DOWN);
	}
    }

    /**
     * JTable looks up editors by walking up the column class, so columns whose class has its own
     * default, such as Number or Boolean, keep JTable's editor, and everything else falls back to
     * this one.
     */
    protected void createDefaultEditors() {
	super.createDefaultEditors();
	setDefaultEditor(objectClass == null ?
			 (objectClass = Object.class) : objectClass,
			 new Editor());
    }

    /**
     * Same lookup as for editors: classes without their own renderer are drawn by Renderer.
     */
    protected void createDefaultRenderers() {
	super.createDefaultRenderers();
	setDefaultRenderer(objectClass == null ?
			   (objectClass = Object.class) : objectClass,
			   new Renderer());
    }

    /**
     * For an editable cell the selection moves only if that cell is already being edited or
     * editCellAt succeeds, so a refused edit leaves the selection where it was. For a read-only
     * cell the call is skipped only when nothing is being edited and the cell is already selected,
     * which avoids a redundant selection event.
     */
    public void changeSelection(int row, int column, boolean toggle,
				boolean extend) {
	if (isCellEditable(row, column)) {
	    // && binds tighter than ||, so editCellAt runs only when this exact cell is not already
	    // being edited, which keeps an edit in progress from being restarted.
	    if (isEditing() && getEditingRow() == row
		&& getEditingColumn() == column
		|| editCellAt(row, column)) {
		super.changeSelection(row, column, toggle, extend);
	    }
	} else {
	    if (isEditing() || getSelectedRow() != row
		|| getSelectedColumn() != column) {
		super.changeSelection(row, column, toggle, extend);
	    }
	}
    }

    /**
     * True when no editor is active; otherwise the editor's answer, which for Editor is false when
     * validateCell rejects the value and the edit stays open.
     */
    public boolean stopEditing() {
	TableCellEditor editor = getCellEditor();
	return (editor == null || editor.stopCellEditing());
    }

    /**
     * Cancelling cannot be refused, so true is returned whether or not an editor was active.
     */
    public boolean cancelEditing() {
	TableCellEditor editor = getCellEditor();
	if (editor != null) {
	    editor.cancelCellEditing();
	}
	return true;
    }

    public Cell getCurrentCell() {
	// getSelectedRow and getSelectedColumn give the lowest selected index or -1, and either being
	// -1 yields null.
	int row = getSelectedRow();
	int column = getSelectedColumn();
	return (row >= 0 && column >= 0) ? new Cell(row, column) : null;
    }

    public Cell cellAtPoint(Point p) {
	// Both return -1 outside the table, so a point below the last row or right of the last column
	// yields null.
	int row = rowAtPoint(p);
	int column = columnAtPoint(p);
	return (row >= 0 && column >= 0) ? new Cell(row, column) : null;
    }

    static public void main(String args[]) {
	// Both tables share this one model, so a value committed in the EditTable shows up in the
	// plain JTable beside it.
	TableModel model = new DefaultTableModel(
		new Object[][] {
		    {"main", "funda", "1"},
		    {"main", "fundb", "2"},
		    {"main", "fundc", "3"},
		    {"main", "fundd", "4"},
		    {"main", "funde", "5"},
		    {"main", "fundf", "6"},
		    {"main", "fundg", "7"},
		    {"main", "fundh", "8"},
		    {"main", "fundi", "9"},
		    {"main", "fundj", "10"}},
		new Object[] {"Location", "Fund", "Copies"})
	    {
		// Column 2 is the only read-only column, which exercises the skipping in
		// NavigationalAction and the gray cells of Renderer.
		public boolean isCellEditable(int row, int col) {
		    return col != 2;
		}
	    };

	final EditTable table = new EditTable(model);

	JFrame f = new JFrame("EditTable");
	f.addWindowListener(new WindowAdapter() {
	        public void windowClosing(WindowEvent e) {
		    System.exit(0);
		}
	    });
	JPanel p = new JPanel(new BorderLayout());
	JPanel tmpp = new JPanel();
	tmpp.add(new JButton("Header"));
	p.add(tmpp, BorderLayout.NORTH);
	p.add(new JScrollPane(table), BorderLayout.WEST);
	p.add(new JScrollPane(new JTable(model)), BorderLayout.EAST);
	tmpp = new JPanel();
	tmpp.add(new JButton("OK"));
	tmpp.add(new JButton("Cancel"));
	p.add(tmpp, BorderLayout.SOUTH);

	// Row and column selection live in separate models, so one cell move can print an event from
	// each listener.
	ListSelectionModel rsm = table.getSelectionModel();
	rsm.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
		    System.out.println("row change: " + e);
		}
	    });

	ListSelectionModel csm =
	    table.getColumnModel().getSelectionModel();
	csm.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
		    System.out.println("column change: " + e);
		}
	    });
	
	f.setContentPane(p);
	f.pack();
	f.show();
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error so the lookup can be used
     * inside an expression.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    /**
     * Chooses the starting cell when focus enters the table. If focus came from the component the
     * traversal policy places after the table, it selects the bottom-right cell; if it came from
     * the one before, or from outside the window, it selects the top-left cell. When that corner
     * is read-only, a private NavigationalAction is used for its moveWithinTableRange to step to
     * the nearest editable cell.
     */
    private static class FocusAction extends FocusAdapter {
	private NavigationalAction m_NavigationalAction;
	private final EditTable editTable;

	private FocusAction(EditTable editTable) {
	    this.editTable = editTable;
	    // The 0,0 direction is never used; only this instance's anchor fields and
	    // moveWithinTableRange are.
	    m_NavigationalAction = new
		NavigationalAction(0, 0);
	}

	public void focusGained(FocusEvent e) {
	    Component lostComp = e.getOppositeComponent();

	    KeyboardFocusManager kfm =
		KeyboardFocusManager.getCurrentKeyboardFocusManager();
	    if (kfm == null) {
		return;
	    }

	    Container fcr = kfm.getCurrentFocusCycleRoot();
	    FocusTraversalPolicy ftp =
		fcr.getFocusTraversalPolicy();
	    if (ftp == null) {
		return;
	    }

	    Component prevComp =
		ftp.getComponentBefore(fcr, editTable);
	    Component nextComp =
		ftp.getComponentAfter(fcr, editTable);
	    // Equal neighbours mean only one other component is in the cycle, so the direction of
	    // entry cannot be told and the selection is left alone.
	    if (!prevComp.equals(nextComp)) {
		if (nextComp.equals(lostComp)) {
		    editTable.changeSelection(
			editTable.getRowCount() - 1,
			editTable.getColumnCount() - 1,
			false, false);
		    // Example with the sample model: the cell (9,2) is read-only, so a step with dx=-1
		    // clips to column 1, which is editable, and the selection lands on (9,1).
		    if (!editTable.isCellEditable(
			  editTable.getRowCount() - 1,
			  editTable.getColumnCount() - 1)) {
			m_NavigationalAction.anchorRow =
			    editTable.getRowCount() - 1;
			m_NavigationalAction.anchorColumn =
			    editTable.getColumnCount() - 1;
			m_NavigationalAction.moveWithinTableRange(
			    editTable, -1, 0);
			editTable.changeSelection(
			    m_NavigationalAction.anchorRow,
			    m_NavigationalAction.anchorColumn,
			    false, false);
		    }
		} else if (lostComp == null || prevComp.equals(lostComp)) {
		    // Forward entry, or entry with no opposite component, starts at the top-left cell.
		    editTable.changeSelection(0, 0, false, false);
		    // Steps forward with dx=1 and wraps to the next row if the whole first row is
		    // read-only.
		    if (!editTable.isCellEditable(0, 0)) {
			m_NavigationalAction.anchorRow = 0;
			m_NavigationalAction.anchorColumn = 0;
			m_NavigationalAction.moveWithinTableRange(
			    editTable, 1, 0);
			editTable.changeSelection(
			    m_NavigationalAction.anchorRow,
			    m_NavigationalAction.anchorColumn,
			    false, false);
		    }

		    // focus on text field
		    if (lostComp == null) {
			// Only when focus came from outside the window is the field of the default Object
			// editor asked for focus. The cast relies on createDefaultEditors having installed
			// Editor for Object.
			Editor ed = (Editor) editTable.getDefaultEditor(
			    objectClass == null ?
			    (objectClass = classForName(
				 "java.lang.Object")) : objectClass);
			ed.requestFocus();
		    }
		}
	    }
	}
    }

    /**
     * Arrow-key action that reads the current cell from the anchors of the row and column
     * selection models, commits any edit, then moves by (dx, dy) to the next editable cell. The
     * four constants are shared by every EditTable's action map, so anchorRow and anchorColumn are
     * scratch state that is refreshed at the start of each actionPerformed.
     */
    private static class NavigationalAction extends AbstractAction {
	private static final Action MOVE_LEFT =
	    new NavigationalAction(-1, 0);
	private static final Action MOVE_RIGHT =
	    new NavigationalAction(1, 0);
	private static final Action MOVE_UP =
	    new NavigationalAction(0, -1);
	private static final Action MOVE_DOWN =
	    new NavigationalAction(0, 1);

	protected int dx;
	protected int dy;
	protected int anchorRow;
	protected int anchorColumn;

	protected NavigationalAction(int dx, int dy) {
	    this.dx = dx;
	    this.dy = dy;
	}

	/**
	 * Clamps to [min, max-1], with max an exclusive bound such as a row or column count:
	 * clipToRange(3, 0, 3) gives 2 and clipToRange(-1, 0, 3) gives 0. Callers detect a table edge
	 * by an unchanged result after adding a step.
	 */
	private int clipToRange(int value, int min, int max) {
	    return Math.min(Math.max(value, min), max - 1);
	}

	/**
	 * Updates anchorRow and anchorColumn in place. Returns 0 when an editable cell was found or no
	 * move was asked for, and otherwise a nonzero value whose sign says which way focus should
	 * leave the table. Horizontal moves wrap to the neighbouring row; vertical moves stop at the
	 * top or bottom.
	 */
	private int moveWithinTableRange(JTable table, int dx, int dy) {
	    if (dx != 0) {
		int max = table.getColumnCount();
		int column = clipToRange(anchorColumn + dx, 0, max);
		// An unchanged column means the anchor sits on the first or last column, and that edge
		// decides the wrap direction. Example: anchor (0,2) in a 3-column table with dx=1 clips to
		// 2, then moves to row 1, column 0.
		if (column == anchorColumn) {
		    // wrap to the neighbouring row
		    int deltaX = column == 0 ? -1 : 1;
		    int row =
			clipToRange(anchorRow + deltaX, 0, table.getRowCount());
		    // Already on the first or last row as well, so there is no row to wrap to, and dx
		    // tells the caller to move focus out of the table.
		    if (row == anchorRow) {
			return dx;
		    }
		    anchorRow = row;
		    column = deltaX > 0 ? 0 : max - 1;
		}
		// Keeps stepping past read-only cells, wrapping rows as above. Example: from (0,1) with
		// dx=1 in the sample model, column 2 is read-only, so the step clips to 2, wraps to row 1
		// and stops at editable column 0.
		while (!table.isCellEditable(anchorRow, column)
		       && column < max) {
		    int i = clipToRange(column + dx, 0, max);
		    if (i == column) {
			int deltaX = column == 0 ? -1 : 1;
			int row =
			    clipToRange(anchorRow + deltaX, 0, table.getRowCount());
			if (row == anchorRow) {
			    // Every remaining cell up to the table edge is read-only, so the edge direction is
			    // reported.
			    return deltaX;
			}
			anchorRow = row;
			i = deltaX > 0 ? 0 : max - 1;
		    }
		    column = i;
		}
		if (column < max) {
		    anchorColumn = column;
		    return 0;
		}
	    } else if (dy != 0) {
		// The column is kept and rows never wrap. Example: Down on the last of 10 rows clips 10
		// back to 9 and returns dy=1, sending focus to the next component.
		int max = table.getRowCount();
		int row = clipToRange(anchorRow + dy, 0, max);
		if (row == anchorRow) {
		    return dy;
		}
		// Reaching the edge while every remaining cell in the column is read-only also hands focus
		// out.
		while (!table.isCellEditable(row, anchorColumn)
		       && row < max) {
		    int i = clipToRange(row + dy, 0, max);
		    if (i == row) {
			return dy;
		    }
		    row = i;
		}
		if (row < max) {
		    anchorRow = row;
		    return 0;
		}
	    }
	    return 0;
	}

	public void actionPerformed(ActionEvent e) {
	    JTable table = (JTable) e.getSource();
	    ListSelectionModel rsm = table.getSelectionModel();
	    // Anchor indices stand for the current cell; they are read fresh on every call because
	    // these action instances are shared.
	    anchorRow = rsm.getAnchorSelectionIndex();
	    ListSelectionModel csm =
		table.getColumnModel().getSelectionModel();
	    anchorColumn = csm.getAnchorSelectionIndex();

	    // If the editor refuses to stop, the key press does nothing and editing stays on the
	    // current cell.
	    if (table.isEditing()
		&& !table.getCellEditor().stopCellEditing()) {
		return;
	    }

	    int result = moveWithinTableRange(table, dx, dy);
	    // The move ran off the table, so focus is traversed instead of changing the selection: a
	    // negative result goes backwards and a positive one forwards.
	    if (result != 0) {
		KeyboardFocusManager kfm =
		    KeyboardFocusManager.getCurrentKeyboardFocusManager();
		if (result < 0) {
		    kfm.focusPreviousComponent(table);
		} else {
		    kfm.focusNextComponent(table);
		}
		return;
	    }

	    // EditTable.changeSelection starts editing the new cell when it is editable.
	    table.changeSelection(anchorRow, anchorColumn, false, false);
	}
    }

    /**
     * Text-field editor for Object cells. getTableCellEditorComponent loads the value and selects
     * all text so typing replaces it. Pressing Enter in the field commits and then forwards to the
     * table's own Enter action. The value written back to the model is the field's text as a
     * String.
     */
    public static class Editor extends AbstractCellEditor
    	implements TableCellEditor, ActionListener {
	private JTable table;
	/**
	 * One mutable Cell reused for every edit, so a Cell returned by getEditingCell changes when
	 * the next edit begins.
	 */
	private Cell cell = new Cell(0, 0);
	/**
	 * Runs during field initialization, before the constructor body, so a subclass override of
	 * createField runs before that subclass's own fields are set.
	 */
	private JTextField textField = createField();
	/**
	 * Kept for subclasses through getOriginalValue; getCellEditorValue does not use it.
	 */
	private Object originalValue;

	public Editor() {
	    textField.addActionListener(this);
	}

	protected JTextField createField() {
	    return new JTextField();
	}

	public void requestFocus() {
	    textField.requestFocus();
	}

	public Component getTableCellEditorComponent(JTable table,
						     Object value,
						     boolean isSelected,
						     int row, int column) {
	    // The table is remembered so stopCellEditing can validate against it and actionPerformed
	    // can find its Enter action.
	    this.table = table;
	    cell.row = row;
	    cell.column = column;
	    originalValue = value;
	    setValue(value);
	    textField.selectAll();
	    return textField;
	}

	public Object getCellEditorValue() {
	    return textField.getText();
	}

	/**
	 * Key and other non-mouse events start editing unconditionally.
	 */
	public boolean isCellEditable(EventObject e) {
	    if (e instanceof MouseEvent) {
		// default value is 2 for DefaultCellEditor
		return ((MouseEvent) e).getClickCount() >= 1
		    ? true : false;
	    } else {
		return true;
	    }
	}

	public boolean startCellEditing(EventObject e) {
	    return true;
	}

	public boolean stopCellEditing() {
	    // table is null until the first getTableCellEditorComponent call; the validateCell here
	    // ignores it.
	    if (!validateCell(table)) {
		// user must fix this error before editing
		// can be stopped.
		return false;
	    }

	    // The stop event carries the edited cell's row and column, so listeners can tell which
	    // cell finished.
	    specialchangeevent e =
		new specialchangeevent(this,"traverse cell",cell.row,cell.column);
	    fireEditingStopped(e);
	    return true;
	}

	public void cancelCellEditing() {
	    fireEditingCanceled();
	}

	/**
	 * Delivers this event to each registered CellEditorListener. While editing, JTable is one of
	 * them, and on editingStopped it writes getCellEditorValue into the model and removes the
	 * editor.
	 */
	public void fireEditingStopped(ChangeEvent e) {
	    CellEditorListener[] listeners = getCellEditorListeners();
	    for (int i = 0; i < listeners.length; ++i) {
		listeners[i].editingStopped(e);
	    }
	}

	/**
	 * On Enter in the field, if the edit commits, the table's Enter binding is replayed so
	 * navigation continues as if the table had received the key. The event is rebuilt with the
	 * table as source because NavigationalAction casts the source to JTable.
	 */
	public void actionPerformed(ActionEvent e) {
	    if (stopCellEditing() && table != null) {
		KeyStroke ks = KeyStroke.getKeyStroke("ENTER");
	        ActionListener listener = table.getActionForKeyStroke(ks);
		if (listener != null) {
		    ActionEvent e2 = new ActionEvent(table, e.getID(),
						     e.getActionCommand(),
						     e.getWhen(),
						     e.getModifiers());
		    listener.actionPerformed(e2);
		}
	    }
	}

	protected Cell getEditingCell() {
	    return cell;
	}

	protected Object getOriginalValue() {
	    return originalValue;
	}
	
	/**
	 * null shows as an empty field; any other value uses its toString.
	 */
	protected void setValue(Object value) {
	    textField.setText(value != null ? value.toString() : "");
	}
	
	/**
	 * Hook for subclasses: returning false makes stopCellEditing refuse, so the editor stays open.
	 */
	protected boolean validateCell(JTable table) {
	    return true;
	}
    }

    /**
     * Label used to paint cells. Read-only cells get a light gray background, editable ones get
     * the explicitly set colors or the table's, and selection colors go only to the editable cell
     * with focus. Validation, repaint and most property-change calls are no-ops, because the label
     * is only used to paint cells and these calls would add work for every cell.
     */
    public static class Renderer extends JLabel
	    	implements TableCellRenderer {
	protected static Border noFocusBorder =
	    new EmptyBorder(1, 1, 1, 1);

	/**
	 * Colors set through setForeground and setBackground; null means the table's colors are used
	 * at paint time.
	 */
	private Color unselectedForeground;
	private Color unselectedBackground;

	public Renderer() {
	    super();
	    setOpaque(true);
	    setBorder(noFocusBorder);
	}

	/**
	 * Records the color as the unselected color, which is why per-cell colors are applied with
	 * super.setForeground; calling this override would overwrite the saved color.
	 */
	public void setForeground(Color c) {
	    super.setForeground(c);
	    unselectedForeground = c;
	}

	public void setBackground(Color c) {
	    super.setBackground(c);
	    unselectedBackground = c;
	}

	/**
	 * Clearing both colors after a look-and-feel change makes the renderer follow the table's
	 * colors again.
	 */
	public void updateUI() {
	    super.updateUI();
	    setForeground(null);
	    setBackground(null);
	}

	protected void setValue(Object value) {
	    setText((value == null) ? "" : value.toString());
	}

	public Component getTableCellRendererComponent(JTable table,
						       Object value,
						       boolean selected,
						       boolean focus,
						       int row, int column) {
	    // Read-only cells are gray whatever their selection state; the selected flag is not
	    // consulted anywhere.
	    if (!table.isCellEditable(row, column)) {
		super.setForeground(unselectedForeground != null
				    ? unselectedForeground
				    : table.getForeground());
		super.setBackground(Color.lightGray);
	    } else {
		super.setForeground(unselectedForeground != null
				    ? unselectedForeground
				    : table.getForeground());
		super.setBackground(unselectedBackground != null
				    ? unselectedBackground
				    : table.getBackground());
	    }
	    setFont(table.getFont());

	    // Only the focused cell gets selection colors, and only when it is editable.
	    if (focus) {
		setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
		if (table.isCellEditable(row, column)) {
		    super.setForeground(table.getSelectionForeground());
		    super.setBackground(table.getSelectionBackground());
		}
	    } else {
		setBorder(noFocusBorder);
	    }

	    setValue(value);

	    return this;
	}

	/**
	 * Reports non-opaque when the background equals that of the opaque component two levels up,
	 * the renderer pane's parent, so the fill need not repeat the table's own.
	 */
	public boolean isOpaque() {
	    Color back = getBackground();
	    Component p = getParent();
	    if (p != null) {
		p = p.getParent();
	    }

	    // p should now be the JTable.
	    boolean colorMatch = (back != null && p != null &&
				  back.equals(p.getBackground()) &&
				  p.isOpaque());
	    return !colorMatch && super.isOpaque();
	}

	/**
	 * Layout and repaint requests are dropped; the label is sized and painted anew for each cell.
	 */
	public void validate() {}
	public void revalidate() {}
	public void repaint(long tm, int x, int y, int width, int height){}
	public void repaint(Rectangle r) { }

	/**
	 * Only changes to "text" are forwarded; other Object-valued property changes are dropped.
	 */
	protected void firePropertyChange(String propertyName,
					  Object oldValue,
					  Object newValue) {
	    // Strings get interned...
	    if (propertyName == "text") {
		super.firePropertyChange(propertyName, oldValue, newValue);
	    }
	}
	/**
	 * Boolean property changes are all dropped.
	 */
	public void firePropertyChange(String propertyName,
				       boolean oldValue,
				       boolean newValue) {
	}
    }

    /**
     * Mutable row and column pair in view coordinates, returned by getCurrentCell and cellAtPoint
     * and reused by Editor for the cell being edited.
     */
    public static class Cell {
	public int row;
	public int column;

	public Cell(int row, int column) {
	    this.row = row;
	    this.column = column;
	}
    }
}
