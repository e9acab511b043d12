/*
 * Search panel for a pop-up list, with a text field and a Search button above a table of entries.
 * doSearch picks a row near the typed text, selects it and scrolls it toward the middle of the
 * view. Each settled selection stores the row's entry in m_Entry and fires SELECTED, while Enter
 * or a double click on the table fires SUBMIT. Searching needs a PopSearchTableModel given through
 * setModel, and pack clears that model and the field each time it lays the panel out.
 */
package com.taltalix;

import com.taltalix.core.PopModel;
import com.taltalix.core.PopPanel;
import com.taltalix.core.PopSearchTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PopSearchPanel extends PopPanel
	implements ListSelectionListener {
	private JTable m_Table = new JTable();
	private JTextField m_Field;
	private JButton m_SrchBtn;
	private PopSearchTableModel m_TableModel;
	private PopModel.Entry m_Entry;
	private JScrollPane m_ScrollPane;

    public PopSearchPanel(){
        super();
        m_Table.getSelectionModel().addListSelectionListener(this);

		m_Field = new SierraJTextField(10);
        // Releasing Enter in the field runs the same search as the button.
        m_Field.addKeyListener(new KeyAdapter(){
        	public void keyReleased(KeyEvent e){
        		if (e.getKeyCode() == KeyEvent.VK_ENTER){
        			e.consume();
        			doSearch();
        		}
        	}
        });
        m_SrchBtn = computil.getJButton ("Search");
        m_SrchBtn.addActionListener(new ActionListener(){
              public void actionPerformed(ActionEvent e){
                    doSearch();
              }
        });
        m_Table.addMouseListener(new MouseAdapter() {
		    public void mousePressed(MouseEvent e) {
			    if (e.getClickCount() == 2) {
				    int row = m_Table.rowAtPoint(e.getPoint());
				    // A double click on a row fires SUBMIT; a press below the last row gives -1
				    // and is ignored.
				    if(row > -1) fireActionEvent("SUBMIT");
			    }
		    }
	    });

		m_Table.addKeyListener(this);
		m_ScrollPane = new JScrollPane(m_Table);
    }

    /**
     * With empty text, or with no table model yet, nothing happens beyond the page update. An
     * entry found for the text replaces m_Entry. The target row is the nearest code row for a
     * PagedNDXPopModel and the middle row otherwise: 7 rows give row 3. A single-row result with a
     * found entry fires SUBMIT; anything else fires SELECTED.
     */
    public void doSearch(){
        AppContext.updatePage();
        String txt = m_Field.getText();
        if (txt != null && txt.length() != 0){
		    if (m_TableModel == null){
				return;
		    }
		    PopModel.Entry entry = m_model.getEntry(txt);
		    if(entry != null) {
				m_Entry = entry;
		    }

		    int rows = m_TableModel.getRowCount();
		    int ind = rows / 2;

		    // Try to find the row based on the record key.
		    if(m_TableModel instanceof PagedNDXPopModel) {
		    	// -1 means no near row was found, so the middle row is used instead.
		    	if((ind = ((PagedNDXPopModel)m_TableModel).findNearestCodeRow(txt)) == -1) {
		    		ind = rows / 2;
		    	}
			}
			
            // With zero rows nothing is selected. A changed
            // selection runs valueChanged first, which replaces m_Entry with the row's entry and
            // fires SELECTED.
            if (rows > 0) {
                m_Table.setRowSelectionInterval(ind, ind);
                makeRowVisible(ind);
            }

            requestFocus();
            if(rows == 1 && entry != null) {
				fireActionEvent("SUBMIT");
            } else {
				fireActionEvent("SELECTED");
            }
        }
    }

    /**
     * For example, when getVisibleRows returns 10, an out-of-view row 40 puts row 35 at the top;
     * row 3 gives -2, so the view scrolls to the very top.
     */
    private void makeRowVisible(int row) {
    	JViewport viewport = m_ScrollPane.getViewport();

    	// Check to see if the row is already in view.
    	Rectangle cell = m_Table.getCellRect(row, 0, true);
    	Point cellPoint = cell.getLocation();
    	cell.x = cellPoint.x;
    	cell.y = cellPoint.y;
    	if(viewport.getViewRect().contains(cell)) {
    		return;
    	}

		// Scroll the view so that the selected row
		// is visible approx. in the middle of the view.
		int vRows = getVisibleRows();
        int topRow = row - (vRows/2);
        if(topRow < 0) {
        	viewport.setViewPosition(new Point(0,0));
        } else {
        	cell = m_Table.getCellRect(topRow, 0, true);
        	cellPoint = cell.getLocation();
        	viewport.setViewPosition(cellPoint);
        }
    }

	/*
	 * Find the last row that is completely visible in the view.
	 *
	 */
	private int getBottomRow() {
		// rowAtPoint gives -1 below the last row, so the last row counts as the bottom; a bottom
		// row cut off by the edge is replaced by the row above it.
		Rectangle view = m_ScrollPane.getViewport().getViewRect();
		int bottom = m_Table.rowAtPoint(new Point(view.x, view.y + view.height));
		if(bottom < 0) {
			bottom = m_Table.getRowCount()-1;
		} else if(!view.contains(m_Table.getCellRect(bottom, 0, true))) {
			bottom -= 1;
		}
		return bottom;
	}

	/**
	 * Mirror of getBottomRow: a top row only partly in view is replaced by the next one, and -1
	 * falls back to row 0.
	 */
	private int getTopRow() {
		Rectangle view = m_ScrollPane.getViewport().getViewRect();
		int top = m_Table.rowAtPoint(new Point(view.x, view.y));
		if(top < 0) {
			top = 0;
		} else if(!view.contains(m_Table.getCellRect(top, 0, true))) {
			top +=1;
		}
		return top;
	}

	/**
	 * Difference of the bottom and top row indexes, one less than the count of fully visible rows:
	 * rows 5 through 14 give 9.
	 */
	private int getVisibleRows() {
		return getBottomRow()-getTopRow();
	}

	/**
	 * Waits until the selection settles and ignores a cleared selection, so m_Entry keeps its last
	 * value while no row is selected.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (! e.getValueIsAdjusting()) {
		    int row = m_Table.getSelectedRow();
		    if (row >= 0) {
				m_Entry = m_TableModel.tableRowToEntry(row);
				this.fireActionEvent("SELECTED");
		    }
		}
    }

    /**
     * Clears the chosen entry; a model that is not a PopSearchTableModel leaves the earlier table
     * model in place.
     */
    public void setModel(PopModel model, int initialIndex) {
		m_Entry = null;
		if (model instanceof PopSearchTableModel) {
		    m_TableModel = (PopSearchTableModel)model;
		}
		super.setModel(model, initialIndex);
    }

    /**
     * An empty field gets focus so the user can type; otherwise the table gets it, so the arrow
     * keys and Enter act on the results.
     */
    public void requestFocus() {
		if(m_Field.getText() == null || (m_Field.getText().length() == 0))
			m_Field.requestFocus();
		else
	    	m_Table.requestFocus();
    }

    public PopModel.Entry getSelectedEntry() {
        return m_Entry;
    }

	/**
	 * Maps each selected row to its entry in selection order, skipping null entries and entries
	 * already listed.
	 */
	public List<PopModel.Entry> getSelectedEntryList() {
		List<PopModel.Entry> entryList = new ArrayList<PopModel.Entry>();
		int row[] = m_Table.getSelectedRows();
		if(row != null && row.length > 0) {
			for(int i = 0; i < row.length; i++) {
				PopModel.Entry entry = m_TableModel.tableRowToEntry(row[i]);
				if(entryList != null && entry != null && !entryList.contains(entry))
					entryList.add(entry);
			}
		}
		return entryList;
	}

	public void makeVisible(JComponent c){

	}

	public void removeAll(){
		super.removeAll();
	}

    /**
     * Rebuilds the layout from scratch on each call, emptying the table model and the search field
     * so the panel starts blank.
     */
    protected void pack() {
        removeAll();
		if (m_TableModel != null) {
			m_TableModel.clearTableModel();
			m_Table.setModel(m_TableModel);
		}
		m_Field.setText("");
		setLayout(new BorderLayout());
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout());
		p.add(m_Field);
		p.add(m_SrchBtn);
		add(p, BorderLayout.NORTH);
		add(m_ScrollPane, BorderLayout.CENTER);

		// Make the view a decent size.
		setPreferredSize(new Dimension(400, 400));			

		// Tags the now-empty field with an isEmpty attribute through AppContext.
		AppContext.addAttr(m_Field, "isEmpty", "true");
    }

    /**
     * Consumes Enter on the table at press time so the table's own binding does not move the
     * selection; the release handler then fires SUBMIT.
     */
    public void keyPressed(KeyEvent e){
    	if (e.getSource() == m_Table){
    		if(e.getKeyCode() == KeyEvent.VK_ENTER)
    			e.consume();
    	}
    }

	public void keyReleased(KeyEvent e) {
		Object source = e.getSource();
		int key= e.getKeyCode();
		if (source == m_Table){
			switch(key){
				case KeyEvent.VK_ENTER:
					e.consume();
					fireActionEvent("SUBMIT");
				break;
			}
		}
	}

	/**
	 * Shows this panel inside a plain milmsgbox with OK and Cancel buttons and initial focus on
	 * the panel; the value returned is cast to Integer.
	 */
	public void showDialog(Component parent) {
		milmsgbox showSearch = new milmsgbox("Select", milmsgbox.PLAIN_DIALOG);
		showSearch.addObjElement(this);
		showSearch.addOptButton("&OK");
		showSearch.addOptButton("&Cancel");
		showSearch.setInitFocusElement(this);
		Object value = showSearch.showDialog(parent);
		((Integer)value).intValue();
	}
}
