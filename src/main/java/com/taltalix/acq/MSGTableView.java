/*
 * A Swing panel that lists a user's preferred group names and shows the chosen group's location,
 * fund and copy rows in a table. Names come from a comma-separated user option. Picking a name
 * makes valueChanged fetch that group and swap in its table model. The cell renderer tints each
 * row by whether the current user holds both its fund and its location. pack must be called to lay
 * out the panel, and it selects the first name so the first group loads.
 */
package com.taltalix.acq;

import com.taltalix.OptionKey;
import com.taltalix.iiipanel;
import com.taltalix.login;
import com.taltalix.loginOptions;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.user;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Displays a table container for individual MultiSelectGroup order instances,
 * selected from the user's preferred MultiSelectGroup list.
 */
public class MSGTableView extends iiipanel 
	implements ListSelectionListener {

	/** String table */
	public static final milstring m_String = milstring.getInstance();

	/** Individual MSG order instance table */
	private JTable m_Table;

	/** List of preferred MSG instance types */
	private JList m_PreferredList;

	/** Current MSG Table */
	private MultiSelectGroup m_CurrentGroup;

	/** Default to scoping on */
	private boolean m_bShowScoping = true;

	/** Current user object */
	private static user m_User = user.getCurrentUser();

	/**
	 * Default constructor
	 */
	public MSGTableView () {
		m_Table = new JTable();

		// Retrieve preferred MSG
	    DefaultListModel lmodel = new DefaultListModel();
		// Options are looked up by login username. Each comma-separated token becomes one list
		// entry, so "A,B" gives two entries. A null option leaves the list empty.
		loginOptions options =
			optionscache.getInstance (login.instance().getUsername());
		String str = options.getValue (OptionKey.PREFERRED_TEMPMULTI);
		if (str != null) {
		    iiitok toks = new iiitok (str, ",");
			while (toks.hasMoreTokens()) {
				String sTemplate = toks.nextToken();
				lmodel.addElement (sTemplate);
			}
		}
		m_PreferredList = new JList (lmodel); 

	    // AbstractTableModel reports Object as the class of every column unless overridden, and
	    // SingleMSGTableModel does not override it, so this renderer draws all three columns, the
	    // Integer copies column included.
	    m_Table.setDefaultRenderer (Object.class, new CellRenderer());
		m_PreferredList.setSelectionMode 
			(ListSelectionModel.SINGLE_SELECTION);
		m_PreferredList.addListSelectionListener (this);

		// Field initializers run before this body, so the red and blue defaults are always
		// replaced by the option colors here.
		setColors (optionscache.getInstance());
	}

	public void pack() {
	    setLayout (new BorderLayout());
	    setBorder (BorderFactory.createTitledBorder 
		(m_String.getString ("Select Group")));

		JScrollPane scrollPane;
		scrollPane = new JScrollPane (m_PreferredList);
		scrollPane.setPreferredSize (new Dimension (380, 100));
	    add (scrollPane, BorderLayout.NORTH);

		scrollPane = new JScrollPane (m_Table);
		scrollPane.setPreferredSize (new Dimension (380, 200));
	    add (scrollPane, BorderLayout.CENTER); 

		// Clearing first makes selecting index 0 fire a selection change even if it was already
		// selected. That triggers valueChanged, which loads the first group's table.
		if (m_PreferredList.getModel().getSize() > 0) {
			m_PreferredList.clearSelection();
			m_PreferredList.setSelectedIndex (0);
		}
	}

	/**
	 * Returns current MultiSelectGroup instance
	 */
	public MultiSelectGroup getSelectedGroup() { return m_CurrentGroup; }
	public void requestFocus () {
	    if (m_PreferredList != null)
			m_PreferredList.requestFocus();
	    else
			super.requestFocus();
	}

    /**
     * Responds to new selections in the list.
     * @param e the ListSelectionEvent
     */
    public void valueChanged (ListSelectionEvent e) {
    	JList list = (JList) e.getSource(); 
	    // Skips intermediate drag events and the -1 index seen after clearSelection.
	    if (!e.getValueIsAdjusting() && list.getSelectedIndex() >= 0) {
			String name = (String) list.getSelectedValues() [0];
			MultiSelectGroup group = MultiSelectGroup.getMultiSelectGroup (name);
			// getMultiSelectGroup returns null on a server error or an unknown name. The table and
			// the current group then keep their previous values.
			if (group != null) {
				m_Table.setModel (group.getTableModel());
				m_CurrentGroup = group;
			}
	    }
    }

	/**
	 * Set the show flag
	 */
	public void showScoping (boolean bShowScoping) {
		m_bShowScoping = bShowScoping;
	}

	/** Background colors for out-of-scope and in-scope rows */
	private Color m_OutOfScopeColor = new Color (255, 0, 0); 
	private Color m_CompletedColor = new Color (143, 167, 209); 

	private void setColors (loginOptions options) {
		m_OutOfScopeColor = options.getColor (OptionKey.BOX_OUTOFSCOPE_COLOR);
		m_CompletedColor = options.getColor (OptionKey.BOX_COMPLETED_COLOR);
	}

	/**
	 * Cell renderer implementation, Displays "in-scope" boxes as text fields.
	 */
	private class CellRenderer extends JTextField implements TableCellRenderer {
		public Component getTableCellRendererComponent 
			(JTable table, Object value, boolean isSelected, 
			 boolean hasFocus, int row, int column) {

	    	// value is non-null for the three model columns.
	    	setText (value.toString());

			if (m_bShowScoping) { 
				// Column 0 holds location and column 1 holds fund, as in SingleMSGTableModel. Both
				// must belong to the user for the completed color.
				String fund = (String) table.getValueAt (row, 1); 
				String loc = (String) table.getValueAt (row, 0); 

				if (m_User.containsFund (fund) && m_User.containsLocation (loc))
					super.setBackground (m_CompletedColor);
				else
					super.setBackground (m_OutOfScopeColor);
			}
			else
				super.setBackground (table.getBackground());
		
		    // One text field instance is reused to paint every cell.
		    return this;
		}
	}
}
