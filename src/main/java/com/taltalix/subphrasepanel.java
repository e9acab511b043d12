/*
 * Builds a Swing panel that shows the subphrase entries of one record type in a two-column table
 * and lets the user add, edit and remove temporary entries. The entries come from the model that
 * the shared subphrases instance holds for that record type. The constructor creates the widgets
 * and attaches the model through setRecordType, and pack must then be called once to lay them out.
 * Button and radio clicks go through actionPerformed, which changes the model or its view mode and
 * then resets the button states. Selection and model listeners keep Remove and Use enabled only
 * when they can act, and Use and Quit are passed on as ActionEvents to listeners added with
 * addActionListener.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

//=============================================================
// class subphrasepanel
//	- subphrasepanel is config panel for subphrases interface
//		*scrolling panel with table on it
//		*buttons to add, remove and remove all temporary entries
//		*use and quit buttons
//		*radio buttons to display permanent, temporary, or both
//==============================================================
public class subphrasepanel extends iiipanel implements ActionListener, 
	ListSelectionListener, TableModelListener {

		/**
		 * Cap on temporary entries added through this panel. The count is kept in
		 * m_nTempSubPhraseEntryCount rather than read from the model, and Add is disabled once the
		 * count reaches this value.
		 */
		public static final int MAX_TEMP_SUBPHRASEENTRIES = 20;
		
		/**
		 * Action commands sent to the listeners added via addActionListener when Quit or Use is
		 * pressed.
		 */
		public static final String QUIT = "subphrasepanel_quit";
		public static final String USE = "subphrasepanel_use";
		
		private JButton m_AddBtn;
		private JButton m_RemoveBtn;
		private JButton m_RemoveAllBtn;
		private JButton m_UseBtn;
		private JButton m_QuitBtn;
		//radio buttons should be permanent,temporary,both
		private JRadioButton m_PermViewRBtn;
		private JRadioButton m_TempViewRBtn;
		private JRadioButton m_BothViewRBtn;
		
		private BasicTable m_Table;
		
		/**
		 * Set by the first pack call so the widgets are added to the panel only once.
		 */
		private boolean m_bIsPacked = false;
		/**
		 * Number of temporary entries added since the last removeTempPhrases, and also the ID
		 * given to the next added entry: after three adds the next entry gets ID "3". Removing a
		 * single entry leaves it unchanged, and only removeTempPhrases resets it to zero.
		 */
		private int m_nTempSubPhraseEntryCount = 0;
		
		private RecordType m_Rectype;
		
		public subphrasepanel(RecordType rectype) { 
			super(new BorderLayout());
			
			m_Rectype = rectype;
		
			//declare all the buttons
			m_AddBtn = computil.getJButton("Add"); 
			m_AddBtn.addActionListener(this);
	
   		m_RemoveBtn = computil.getJButton("Remove"); 
   		m_RemoveBtn.setEnabled(false);
   		m_RemoveBtn.addActionListener(this);
   		
   		m_RemoveAllBtn = computil.getJButton("Remove All");
   		m_RemoveAllBtn.addActionListener(this);
   		
			m_UseBtn = computil.getJButton("Use"); 
			m_UseBtn.addActionListener(this);
			
   		m_QuitBtn = computil.getJButton("Quit");
			m_QuitBtn.addActionListener(this);

			//initialize the view buttons
			m_PermViewRBtn = computil.getJRadioButton("&Permanent");
			m_PermViewRBtn.addActionListener(this);
   		m_TempViewRBtn = computil.getJRadioButton("&Temporary");
   		m_TempViewRBtn.addActionListener(this);
   		m_BothViewRBtn = computil.getJRadioButton("&Both");
   		m_BothViewRBtn.addActionListener(this);
   		ButtonGroup group = new ButtonGroup();
   		group.add(m_PermViewRBtn);
   		group.add(m_TempViewRBtn);
   		group.add(m_BothViewRBtn);
   		group.setSelected(m_BothViewRBtn.getModel(), true);
		
   		//declare the table with the subphrases of the record type
   		subphrases sp = subphrases.getInstance();
			// setRecordType below fetches the same model again, switches it to the ALL view and
			// registers this panel as its listener.
			m_Table = new BasicTable(sp.getSubphrases(rectype));
			m_Table.setDefaultRenderer(Object.class, 
				new SubphraseCellRenderer());
			// 200 is the maximum length of the text typed into a value cell.
			m_Table.setDefaultEditor(Object.class, 
				new SubphraseCellEditor(200));
			m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_Table.getSelectionModel().addListSelectionListener(this);
			
			setRecordType(rectype);
		}
		
		/**
		 * Returns null when the table's model is not a SubphraseModel.
		 */
		public subphrases.SubphraseModel getModel() {
			TableModel model = m_Table.getModel();
			return model instanceof subphrases.SubphraseModel 
				? (subphrases.SubphraseModel)model : null;
		}
		
		/**
		 * Returns null when no row is selected. The row index is read through the model's current
		 * view mode, so the same row can map to a different entry in another view.
		 */
		public subphrases.Entry getSelectedEntry() {
			subphrases.Entry entry = null;
			int row = m_Table.getSelectedRow();
			if(row > -1) entry = getModel().getEntryAtRow(row);
			return entry;
		}
		
		/**
		 * Expects a record type for which getSubphrases returns a model. It forces that model to
		 * the ALL view, moves this panel's listener from the old model to the new one, selects the
		 * first row and resets the radio buttons to Both.
		 */
		public void setRecordType(RecordType rectype) {
			m_Rectype = rectype;
			subphrases sp = subphrases.getInstance();
			subphrases.SubphraseModel model = sp.getSubphrases(rectype);
			model.setViewMode(subphrases.ALL);
			
			TableModel oldModel = m_Table.getModel();
			// Removing the listener before adding it keeps the panel from being registered twice
			// when the same model comes back, which would run tableChanged twice for each change.
			if(oldModel != null) oldModel.removeTableModelListener(this);
			
			m_Table.setModel(model);
			model.addTableModelListener(this);
			// Set directly because the view-mode change above fired its event before this panel
			// was listening.
			m_UseBtn.setEnabled(model.getRowCount() > 0);
			
			if(m_Table.getRowCount() > 0) 
				m_Table.setRowSelectionInterval(0, 0);
			
			//initial state of widgets: both is initially selected
      m_BothViewRBtn.setSelected(true);
			m_AddBtn.setEnabled(m_nTempSubPhraseEntryCount 
				< MAX_TEMP_SUBPHRASEENTRIES);
			m_RemoveAllBtn.setEnabled(true);
		}
		
		/**
		 * Clears every temporary entry of the current model and resets the ID counter, so the next
		 * Add creates ID "0" again. Remove and Remove All are disabled because no temporary rows
		 * remain.
		 */
		public void removeTempPhrases() {
			m_nTempSubPhraseEntryCount = 0;
			m_AddBtn.setEnabled(true);
			m_RemoveBtn.setEnabled(false);
			m_RemoveAllBtn.setEnabled(false);
			subphrases.SubphraseModel model = getModel();
			if(model != null) model.removeAll();
		}
		
		
		//=======================================================
		// pack
		//	-pack (initialize) all objects belonging to the class
		//=======================================================    
    public void pack() { 
	    	if(m_bIsPacked) return;
	    	
	    	m_bIsPacked = true;
	    	
	    	//add the scrolling table portion to center of panel (class is borderlayout)
	   		add(new JScrollPane(m_Table), BorderLayout.CENTER);

			// add buttons belonging below the table
				Box box = Box.createVerticalBox();
				// Three rows are stacked vertically: the view radio buttons, then
				// Add/Remove/Remove All, then Use/Quit.
				JPanel p = new JPanel();
				p.add(m_PermViewRBtn);
				p.add(m_TempViewRBtn);
				p.add(m_BothViewRBtn);
				box.add(p);
				
				p = new JPanel();
				p.add(m_AddBtn);
				p.add(m_RemoveBtn);
				p.add(m_RemoveAllBtn);
				box.add(p);
				
				p = new JPanel();
				p.add(m_UseBtn);
        p.add(m_QuitBtn);
				box.add(p);
				
				p = new JPanel(new BorderLayout());
				p.setBorder(BorderFactory.createTitledBorder(
					milstring.getInstance().getString("View")));
				p.add(box, BorderLayout.CENTER);
			add(p, BorderLayout.SOUTH);
    }


  //=======================================================
	// addActionListener, removeActionListener
	//	-add/remove an action listener that will be called when 
	//	*an action occurs on table
	//======================================================= 
	public void addActionListener(ActionListener l) {
		// Stores the listener in the inherited listenerList, next to any listeners of other types.
		listenerList.add(ActionListener.class,l);
	}
	
	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class,l);
	}
	
	// utility method for use by derived classes
	protected void fireActionPerformed(String sCommand) {
		// ACTION_FIRST has the same value as ACTION_PERFORMED, so receivers see an ordinary action
		// event carrying USE or QUIT as its command.
		ActionEvent		e = new ActionEvent(this,ActionEvent.ACTION_FIRST,sCommand);
		Object[]		l = listenerList.getListenerList();
		
		// The listener array alternates class and listener, so the loop steps by two from the end.
		// Listeners added last are notified first.
		for(int i = l.length-2;i >= 0;i -= 2) {
			if(l[i] == ActionListener.class)
				((ActionListener)l[i+1]).actionPerformed(e);
		}
	}
	
	                                                        
  //=======================================================
	// actionPerformed
	//	-called whenever buttons are pushed
  //=======================================================             
  public void actionPerformed(ActionEvent e) {
  	// Commits any edit in progress before acting, so a typed value is stored in its entry before
  	// that entry is removed, moved out of view or used.
  	CellEditor editor = m_Table.getCellEditor();
  	if(editor != null) editor.stopCellEditing();
    Object source = e.getSource(); 
    if(source == m_AddBtn) {
			//get the next ID for the next row that is added
			if(m_nTempSubPhraseEntryCount < MAX_TEMP_SUBPHRASEENTRIES) {
				subphrases.SubphraseModel model = getModel();
				// The new entry is temporary, with empty data and the current count as its ID.
				// With the counter at 4 it gets ID "4" and the counter becomes 5.
				model.add(new subphrases.Entry(m_Rectype, 
					String.valueOf(m_nTempSubPhraseEntryCount)));
				++m_nTempSubPhraseEntryCount;
				// Once the count reaches 20, Add stays disabled until removeTempPhrases runs,
				// because the view branches recompute it from the same counter.
				if(m_nTempSubPhraseEntryCount >= MAX_TEMP_SUBPHRASEENTRIES)
					m_AddBtn.setEnabled(false);
				//now select new row and allow editing of the value field
				int lastRow = model.getRowCount() - 1;
				m_Table.setRowSelectionInterval(lastRow, lastRow);
				// Editing column 1 succeeds only for temporary entries. Focus moves into the
				// editor's text field so that typing goes straight into the new value.
				if(m_Table.editCellAt(lastRow, 1)) {
					editor = m_Table.getCellEditor();
					if(editor instanceof DefaultCellEditor) {
						((DefaultCellEditor)editor).getComponent().requestFocus();
					}
				}
			}
      // These run even when the cap blocked the add.
      m_RemoveBtn.setEnabled(true);
      m_RemoveAllBtn.setEnabled(true);
    }
    else if(source == m_RemoveBtn) {
    	subphrases.SubphraseModel model = getModel();
			subphrases.Entry entry = null;
			int row = m_Table.getSelectedRow();
			// Only a temporary entry is removed; if a permanent row or no row is selected, Remove
			// is just disabled.
			if(row > -1) entry = model.getEntryAtRow(row);
			if(entry != null && entry.getScope() == subphrases.TEMPORARY)
				model.remove(row);
			else 
				m_RemoveBtn.setEnabled(false);
    }
    else if(source == m_RemoveAllBtn) { removeTempPhrases(); }
    else if(source == m_UseBtn) {fireActionPerformed(subphrasepanel.USE);}
		else if(source == m_QuitBtn) { fireActionPerformed(subphrasepanel.QUIT); }
		else if(source == m_PermViewRBtn) {
			// In the permanent view nothing can be added or removed.
			m_AddBtn.setEnabled(false);
			m_RemoveBtn.setEnabled(false);
			m_RemoveAllBtn.setEnabled(false);
			// setViewMode does nothing when the mode is unchanged; otherwise it fires a data
			// change.
			getModel().setViewMode(subphrases.PERMANENT);
			if(m_Table.getRowCount() > 0)
				m_Table.setRowSelectionInterval(0, 0);
		}
   	else if(source == m_TempViewRBtn) {
   		m_AddBtn.setEnabled(m_nTempSubPhraseEntryCount 
   			< MAX_TEMP_SUBPHRASEENTRIES);
			m_RemoveBtn.setEnabled(true);
			m_RemoveAllBtn.setEnabled(true);
			getModel().setViewMode(subphrases.TEMPORARY);
			// Selecting row 0 fires valueChanged, which replaces the Remove state set above with
			// one based on that row's scope.
			if(m_Table.getRowCount() > 0)
				m_Table.setRowSelectionInterval(0, 0);
   	}
   	else if(source == m_BothViewRBtn) {
			m_AddBtn.setEnabled(m_nTempSubPhraseEntryCount 
				< MAX_TEMP_SUBPHRASEENTRIES);
			m_RemoveBtn.setEnabled(true);
			m_RemoveAllBtn.setEnabled(true);
			getModel().setViewMode(subphrases.ALL);
			if(m_Table.getRowCount() > 0)
				m_Table.setRowSelectionInterval(0, 0);
   	}
  }
  
  //=======================================================
	// valueChanged
	//	-called when user changes selection in table
	//	-have to enable/disable the remove button as appropriate
	//=======================================================
  public void valueChanged(ListSelectionEvent e) {
  	// Scans only the changed index range and stops at the first selected temporary entry. With
  	// single selection this amounts to whether the newly selected row is temporary.
  	boolean canRemove = false;
  	ListSelectionModel model = (ListSelectionModel)e.getSource();
  	for(int i = e.getFirstIndex(); !canRemove && i <= e.getLastIndex(); i++) {
  		if(model.isSelectedIndex(i)) {
  			// Row indices are mapped through the model's current view mode.
  			subphrases.Entry entry = getModel().getEntryAtRow(i);
  			if(entry.getScope() == subphrases.TEMPORARY)
  				canRemove = true;
  		}
  	}
  	m_RemoveBtn.setEnabled(canRemove);
  }
  
  
  //=============================================================
  // tableChanged
  //	- only disable the 'use' button if table is empty
  //=============================================================
  public void tableChanged(TableModelEvent e) {
  	TableModel model = (TableModel)e.getSource();
  	// Runs on every model change event, so adds, removes and view switches all update Use; for
  	// example, switching to Temporary with no temporary entries disables it.
  	m_UseBtn.setEnabled(model.getRowCount() > 0);
  }
  
  
  /**
   * Every cell value is the whole Entry: column 0 shows "%" plus the ID and column 1 shows the
   * data. Permanent rows are drawn in label colours whatever their selection, so they do not look
   * selectable.
   */
  public static class SubphraseCellRenderer extends SierraDefaultTableCellRenderer {
		
		public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
			if(!(value instanceof subphrases.Entry))
				return super.getTableCellRendererComponent(table, value, 
						isSelected, hasFocus, row, column);
					
			subphrases.Entry entry = (subphrases.Entry)value;
			if(entry.getScope() == subphrases.PERMANENT) {
				// do not highlight or select permanent fields
				super.setForeground(UIManager.getColor("Label.foreground"));
				super.setBackground(UIManager.getColor("Label.background"));
			} else if(isSelected) {
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				super.setForeground(table.getForeground());
				super.setBackground(table.getBackground());
			}
			setFont(table.getFont());

			if(hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
				// A focused cell that is editable, which means the value of a temporary entry,
				// gets the focus colours.
				if(table.isCellEditable(row, column)) {
					super.setForeground(UIManager.
						getColor("Table.focusCellForeground"));
					super.setBackground(UIManager.
						getColor("Table.focusCellBackground"));
				}
			} else {
				setBorder(noFocusBorder);
			}
			// Any column other than 0 or 1 renders as empty text.
			String s = "";
			switch(column) {
				case 0:
					s = "%" + entry.getId();
					break;
				case 1:
					s = entry.getData();
					break;
			}
			setValue(s);
			Color back = getBackground();
			// The cell is made non-opaque when its background matches an opaque table's
			// background, so the table paints it; otherwise the cell paints its own background.
			boolean colorMatch = (back != null && back.equals(table.getBackground()) &&
					table.isOpaque()); 
			setOpaque(!colorMatch); 
			return this;
		}
  	
  }
  
  /**
   * Unwraps the Entry into its data string for the text field, whose length is capped at maxLen.
   */
  public static class SubphraseCellEditor extends DefaultCellEditor {
  	
  	public SubphraseCellEditor(int maxLen) {
  		super(new iiitextfield());
  		iiitextfield field = (iiitextfield)getComponent();
  		field.setMaxLength(maxLen);
  	}
  	
  	public Component getTableCellEditorComponent(JTable table, 
  		Object value, boolean isSelected, int row, int column) {
  		if(value instanceof subphrases.Entry)
  			value = ((subphrases.Entry)value).getData();
  		return super.getTableCellEditorComponent(table, value, 
  			isSelected, row, column);
  	}
  }
}
