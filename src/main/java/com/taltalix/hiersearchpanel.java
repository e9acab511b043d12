/*
 * Search panel for a find-fund dialog: the user picks a balance type, a comparison and a value,
 * and a one-row, read-only table mirrors the current choice. Combo box actions, key releases and
 * amount-field change events each write into that row. getType and getExpression read the row
 * back, the expression as a bare operator symbol, while getValue reads the live value field. The
 * value slot swaps between a money amount field and a whole-number percent field when a percent
 * type is chosen. doFindFund shows the panel in a milmsgbox with Search and Close buttons.
 */
package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

public class hiersearchpanel extends iiipanel implements ActionListener, KeyListener, ChangeListener
{
	private JLabel m_TypeLabel;
	private JLabel m_ExpressionLabel;
	private JLabel m_ValueLabel;
	private JComboBox m_TypeList;
	private JComboBox m_ExpressionList;
	private SierraAmountField m_ValueAmt;
	private wholenumberfield m_ValuePercent;
	private milstring m_String = milstring.getInstance();
	/**
	 * Guards pack, so the layout and the UIManager listeners are added only on the first call.
	 */
	private boolean m_bPacked;
	/**
	 * True while the percent field sits in the value slot; getValue and actionPerformed use it to
	 * know which field is live.
	 */
	private boolean m_bPercentShowing;
	private JTable m_SearchTable;
	private SearchTableModel m_TableModel;
	private JPanel m_SearchPanel;
	private uipropertychangelistener m_UIListener;
	/**
	 * Set by doFindFund. keyReleased clicks it on Enter, so it needs doFindFund to have run first,
	 * and after each call it refers to that call's button.
	 */
	private JButton m_SearchButton;

	public hiersearchpanel()
	{
		Vector vType = new Vector();
		Vector vExpression = new Vector();
		// The expression strings are also matched in expression2Symbol,
		// so both places must be kept in step.

		vType.add( m_String.getString("Expenditure") );
		vType.add( m_String.getString("Encumbrance") );
		vType.add( m_String.getString("Appropriation") );
		vType.add( m_String.getString("Free Balance") );
		vType.add( m_String.getString("Cash Balance") );
		vType.add( m_String.getString("Percent Spend") );
		vType.add( m_String.getString("Percent Free") );

		vExpression.add("> ".concat( m_String.getString("Greater than") ) );
		vExpression.add("< ".concat( m_String.getString("Less than") ) );
		vExpression.add("= ".concat( m_String.getString("Equal to") ) );
		vExpression.add(">= ".concat( m_String.getString("Greater than or equal to") ) );
		vExpression.add("<= ".concat( m_String.getString("Less than or equal to") ) );
		//creating lists

		m_TypeList = new SierraJComboBox( vType );
		m_ExpressionList = new SierraJComboBox( vExpression );
		m_TypeList.addActionListener( this );
		m_ExpressionList.addActionListener( this );

		//creating fields
		m_ValueAmt = null;
		// Web skin uses an amount field that calls fireChange after every paint and starts with a
		// new money value; stateChanged below copies its amount into the table.
		if (AppContext.isWebSkin()) {
			m_ValueAmt = new SWTextAmountField3(4) {
			public void paint(Graphics g) {
				super.paint(g);
				fireChange(); //update content!
				}
			};
			m_ValueAmt.setAmount(new money());
		} else {
			m_ValueAmt = new amountfield();
		}
		// Created now, but placed in the layout only when a Percent type is selected.
		m_ValuePercent = new wholenumberfield( 0, 7 );
		m_ValuePercent.setIsPercent( true );
		//setting listeners
		((JTextField)m_ValueAmt).addKeyListener( this );
		m_ValueAmt.addChangeListener(this);
		m_ValuePercent.addKeyListener( this );

		//creating labels
		m_TypeLabel = computil.getJLabelFor("&Type", m_TypeList);
		m_ExpressionLabel = computil.getJLabelFor("&Expression", m_ExpressionList);
		m_ValueLabel = computil.getJLabel("&Value");

		//creating table
		m_TableModel = new SearchTableModel();
		m_SearchTable = new JTable( m_TableModel );

		//creating panel
		m_SearchPanel = new JPanel();

		m_bPercentShowing = false;
		m_bPacked = false;
		// Lays out the panel at once; later pack calls add nothing.
		pack();
	}

	/**
	 * Puts the table on top with a preferred viewport of 325 by 115, and the grid below with
	 * labels in column 0 and controls in column 1 on rows 0 to 2. It also registers UI property
	 * listeners for the panel and for the table.
	 */
	public void pack()
	{
		if ( m_bPacked == false )
		{
			setLayout( new BorderLayout() );
			m_SearchTable.setPreferredScrollableViewportSize(new Dimension(325, 115));
			JScrollPane tablePanel = new JScrollPane( m_SearchTable );
			m_SearchPanel.setLayout( new GridBagLayout() );
			m_SearchPanel.add( m_TypeLabel, new iiigbc(0, 0) );
			m_SearchPanel.add( m_ExpressionLabel, new iiigbc(0, 1) );
			m_SearchPanel.add( m_ValueLabel, new iiigbc(0, 2) );
			m_SearchPanel.add( m_TypeList, new iiigbc(1, 0) );
			m_SearchPanel.add( m_ExpressionList, new iiigbc(1, 1) );
			m_SearchPanel.add( (JTextField)m_ValueAmt, new iiigbc(1, 2) );
			add( tablePanel, BorderLayout.NORTH);
			add( m_SearchPanel, BorderLayout.CENTER );
			m_UIListener = new uipropertychangelistener( this );
			UIManager.addPropertyChangeListener( m_UIListener );
			UIManager.addPropertyChangeListener(new uipropertychangelistener(m_SearchTable));
		}
		m_bPacked = true;
	}

	public int doFindFund( String sNode, Container parent)
	{
    	// Embeds this panel in the message box. The result of showDialog must be an Integer, or
    	// the cast throws ClassCastException.
    	milmsgbox m=new milmsgbox( "Find fund in " + sNode, 5);
		m.setInitFocusElement(m_TypeList);
		m.addObjElement( this );
		m_SearchButton = m.addOptButton("&Search");
		m.addOptButton("&Close");
		return ((Integer)m.showDialog(parent)).intValue();
	}

	public String getType()
	{
		// Column 0 holds the localized type text chosen in m_TypeList, or the initial Expenditure
		// text.
		return (String) m_TableModel.getValueAt(0, 0);
	}

	public String getExpression()
	{
		// Column 1 holds the displayed expression text, which expression2Symbol reduces to its
		// operator.
		return expression2Symbol( (String) m_TableModel.getValueAt(0, 1) );
	}

	/**
	 * Reads the live field, not the table. The amount branch parses the unformatted money string
	 * as a long and throws NumberFormatException if that string is not a plain integer.
	 */
	public long getValue()
	{
		if ( m_bPercentShowing == true )
		{
			return m_ValuePercent.getValue();
		}
		else
		{
			return Long.parseLong( m_ValueAmt.getAmount().toUnformattedString() );
		}
	}

	/**
	 * Matches by suffix against the localized phrases that the constructor appends after each
	 * symbol. The tests run in the order shown, the first match wins, and text that matches none
	 * gives an empty string.
	 */
	public String expression2Symbol( String sExpression )
	{
		if ( sExpression.endsWith( m_String.getString("Greater than") ) )
		{
			return ">";
		}
		else if ( sExpression.endsWith( m_String.getString("Less than") ) )
		{
			return "<";
		}
		else if ( sExpression.endsWith( m_String.getString("Equal to") ) )
		{
			return "=";
		}
		else if ( sExpression.endsWith( m_String.getString("Less than or equal to") ) )
		{
			return "<=";
		}
		else if ( sExpression.endsWith( m_String.getString("Greater than or equal to") ) )
		{
			return ">=";
		}
		return "";
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		String sAction = e.getActionCommand();

		// Swaps to the percent field only when going from a non-percent type to a percent type,
		// and back only on the reverse change. Moving between two percent types, or between two
		// amount types, leaves the layout alone. Each swap reseeds the value cell from the field
		// coming into view.
		if ( source == m_TypeList )
		{
			String sType = (String) m_TypeList.getSelectedItem();
			if ( ( sType.equals( m_String.getString("Percent Spend") ) ||
			sType.equals( m_String.getString("Percent Free") ) ) &&
			( m_bPercentShowing == false ) )
			{
				m_SearchPanel.remove( (JTextField)m_ValueAmt );
				m_SearchPanel.add( m_ValuePercent, new iiigbc(1,2) );
				// The slot is re-laid out and repainted after one component is removed and another
				// is added with the same grid constraints.
				m_SearchPanel.invalidate();
				m_SearchPanel.revalidate();
				m_SearchPanel.repaint();
				m_TableModel.setValueAt( String.valueOf( m_ValuePercent.getValue() ), 0, 2 );
				m_bPercentShowing = true;
			}
			else if ( ( !sType.equals( m_String.getString("Percent Spend") ) &&
			!sType.equals( m_String.getString("Percent Free") ) ) &&
			( m_bPercentShowing == true ) )
			{
				m_SearchPanel.remove( m_ValuePercent );
				m_SearchPanel.add( (JTextField)m_ValueAmt , new iiigbc(1,2) );
				m_SearchPanel.invalidate();
				m_SearchPanel.revalidate();
				m_SearchPanel.repaint();
				m_TableModel.setValueAt( m_ValueAmt.getAmount().toString(), 0, 2 );
				m_bPercentShowing = false;
			}
			// The type cell is updated on every selection, whether or not a swap happened.
			m_TableModel.setValueAt( sType, 0, 0 );
		}
		else if ( source == m_ExpressionList )
		{
			String sExpression = (String) m_ExpressionList.getSelectedItem();
			// Stores the display text; getExpression converts it to a symbol only when read.
			m_TableModel.setValueAt( sExpression, 0, 1 );
		}
	}
	public void stateChanged( ChangeEvent e ) {
		// Keeps the value cell in step with the amount field; change events from other sources are
		// ignored.
		if ( e.getSource() == m_ValueAmt )
		{
			money m = m_ValueAmt.getAmount();
			m_TableModel.setValueAt( m.toString(), 0, 2);
		}
	}
	public void keyPressed(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}

	/**
	 * Enter in either value field asks the focus manager to move focus on from the Search button,
	 * then clicks the button. Any other key in the percent field copies its whole number into the
	 * value cell. Other keys in the amount field are left to stateChanged.
	 */
	public void keyReleased(KeyEvent e)
	{
		Object source = e.getSource();
		int nKeyCode = e.getKeyCode();
		if ( ( source == m_ValueAmt ) && ( nKeyCode == KeyEvent.VK_ENTER ) )
		{
			FocusManager fm = FocusManager.getCurrentManager();
			fm.focusNextComponent( m_SearchButton );
			m_SearchButton.doClick();
		}
		else if ( source == m_ValuePercent )
		{
			if ( nKeyCode == KeyEvent.VK_ENTER )
			{
				FocusManager fm = FocusManager.getCurrentManager();
				fm.focusNextComponent( m_SearchButton );
				m_SearchButton.doClick();
			}
			else
			{
				int nPercent = m_ValuePercent.getValue();
				m_TableModel.setValueAt( String.valueOf( nPercent ), 0, 2 );
			}
		}
	}

	/**
	 * Fixed one-row, three-column model that the user cannot edit; only the panel's handlers write
	 * to it. It starts with Expenditure, a greater-than expression and a zero money amount.
	 */
	class SearchTableModel extends AbstractTableModel
	{
      money blankMoney = new money(0L);
		final String[] columnNames =
		{
			m_String.getString("Type"),
			m_String.getString("Expression"),
			m_String.getString("Value")
		};

		final Object[][] data =
		{
			{
				m_String.getString("Expenditure"),
				m_String.getString("> Greater than"),
				blankMoney.toString()
			}
		};

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public int getRowCount()
		{
			return data.length;
		}

		public String getColumnName(int col)
		{
			return columnNames[col];
		}

		public Object getValueAt(int row, int col)
		{
			return data[row][col];
		}

		public boolean isCellEditable(int row, int col)
		{
			return false;
		}

		/**
		 * The final array's cells are replaced in place, and fireTableCellUpdated makes the JTable
		 * repaint that cell. A row other than 0 or a column outside 0 to 2 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public void setValueAt(Object value, int row, int col)
		{
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}
}
