/*
 * Supplies the editing component for each cell of the pay order table, chosen by the column's
 * class: a date field for Calendar, an amount field for amountdata, a check box for Boolean, and a
 * text field for anything else. getTableCellEditorComponent records that class in m_currentClass
 * and loads the cell value into the chosen component. getCellEditorValue depends on that call
 * having come first, since it reads back from whichever component the recorded class selects. The
 * web skin and the desktop skin get different amount and date components, and different ways of
 * ending an edit on Tab or Enter.
 */
package com.taltalix.acq.invoice;

import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.DiacStyledDocument;
import com.taltalix.SierraJCheckBox;
import com.taltalix.abstractcelleditor;
import com.taltalix.amountdata;
import com.taltalix.amountfield;
import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.currency;
import com.taltalix.datefield;
import com.taltalix.iiitextfield;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;
import com.taltalix.specialchangeevent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class milpayordercelleditor extends abstractcelleditor
{

	/**
	 * Characters the text field refuses when typed and replaces with spaces; only the
	 * length-limited constructor applies them. They include the pipe, the backslash and both line
	 * break characters.
	 */
	public static final String INVALID_CHARS = "|\n\\\r";
	
	private SierraAmountField m_amtfld;
	private iiitextfield m_txtfld;
	private AnyDatefield m_df;
	private JCheckBox m_checkbox;
	/**
	 * Class of the column being edited, replaced on every getTableCellEditorComponent call and
	 * read by getCellEditorValue to pick which component to read back.
	 */
	private Class m_currentClass;
	/** The amount field allows negative amounts, as the paid column set it. */
	private boolean m_bNegatives;

	/**
	 * Builds every component through the no-argument constructor first, then caps and filters the
	 * text field. getTableCellEditorComponent sets the length again for each column, so this cap
	 * holds only until the first text edit.
	 */
	public milpayordercelleditor(int nMaxSizeTextField)
	{
		this();
		m_txtfld.setMaxLength( nMaxSizeTextField );
		m_txtfld.setExcludeKeys( INVALID_CHARS );
		m_txtfld.setReplaceWithSpace( INVALID_CHARS );
	}

	/**
	 * This preset is overwritten with the table's column class as soon as a cell is edited.
	 */
	public milpayordercelleditor(Class cl)
	{
		this();
		m_currentClass = cl;
	}

	public milpayordercelleditor()
	{
	    // On the web skin the amount field stops editing itself once an amount is entered; the
	    // desktop amountfield relies on the editor's key listener added below.
	    if (AppContext.isWebSkin()) { 
	        m_amtfld = new SWTextAmountField3(4); 
	        ((SWTextAmountField3) m_amtfld).addAmountEnteredActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
              stopCellEditing();
          }
	        });
	    } else { 
	        m_amtfld = new amountfield(); 
	    }

		m_txtfld = new iiitextfield();
		m_txtfld.setDocument(new DiacStyledDocument());
		// Returning true from isManagingFocus makes Tab presses reach the check box's key
		// listeners instead of moving focus away.
		m_checkbox = new SierraJCheckBox() {
			public boolean isManagingFocus() {
				return true;
			}
		};
		m_checkbox.setHorizontalAlignment(SwingConstants.CENTER);
		m_df = datefield.getInstance();
		m_amtfld.asComponent().addKeyListener(this);
		m_txtfld.addKeyListener(this);
		m_checkbox.addKeyListener(this);
		// Desktop date field: releasing Tab or Enter ends editing with a "traverse cell" event,
		// which the table passes on so its listeners know the edit ended by a traversal key.
		if (!AppContext.isWebSkin()) { 
		    ((datefield) m_df).addKeyListener(new KeyListener()
		    {
			    public void keyTyped(KeyEvent e)
			    {
			    }
    			
			    public void keyReleased(KeyEvent e)
			    {
				    if( e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_ENTER )
				    {
					    fireEditingStopped( new specialchangeevent( this, "traverse cell", e ) );
				    }

				    // Every released key is consumed, not only Tab and Enter.
				    e.consume();
			    }
    			
			    public void keyPressed(KeyEvent e)
			    {
			    }
		    } );
		} else {
		    // Web skin: Tab is bound through the input and action maps, active whenever focus is
		    // inside the date component, to the same "traverse cell" stop. A completed date entry
		    // stops editing in the same way.
		    m_df.asComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "TraversCell");
		    Action traverscellAction = new AbstractAction ( "TraversCell" ) {
  		    public void actionPerformed( ActionEvent e ) 	
  		    {
					fireEditingStopped( new specialchangeevent( this, "traverse cell", e));
				}
		    };
		    m_df.asComponent().getActionMap().put( traverscellAction.getValue(Action.NAME), traverscellAction);
        
        m_df.addDateEnteredActionListener(new ActionListener() { 
          public void actionPerformed(ActionEvent e) {
              fireEditingStopped( new specialchangeevent( this, "traverse cell", e ) );
          }
        });
		}
	}

	/**
	 * Only the current amount field gets the currency; when getTableCellEditorComponent rebuilds
	 * the field, it copies this currency across.
	 */
	public void setCurrency(currency c) 
	{
		m_amtfld.setCurrency(c);
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		m_currentClass = table.getColumnClass(column);
		if (m_currentClass == Calendar.class) {
			// Calendar cells hold the date as a formatted String; getCellEditorValue converts the
			// edited date back with datefield.calendarToMilDenseTime.
			Calendar c = datefield.fmtStringToCalendar( (String)value );
			m_df.setDate( c );
			return m_df.asComponent();
		} else if (m_currentClass == amountdata.class) {
			money moneyPassedIn = null;
			moneyfmt moneyFormat = null;
            // The field shows the cell's foreign amount, formatted with the money format of the
            // cell's currency.
            moneyPassedIn = ((amountdata) value).getForeignAmount();
            moneyFormat =  ((amountdata) value).getCurrency().getMoneyFmt();

			// The paid column is the only place negative amounts are enabled. A field cannot turn
			// them off again, so another amount column after it gets a new field, built as the
			// constructor builds it.
			boolean bPaid = column == ((milpayordertablemodel) table.getModel()).getPaidColumn();
			if (m_bNegatives && !bPaid) {
			    currency c = m_amtfld.getCurrency();
			    if (AppContext.isWebSkin()) {
			        m_amtfld = new SWTextAmountField3(4);
			        m_amtfld.addAmountEnteredActionListener(new ActionListener() {
			            public void actionPerformed(ActionEvent e) {
			                stopCellEditing();
			            }
			        });
			    } else {
			        m_amtfld = new amountfield();
			    }
			    // A rebuilt field has none of the old listeners, so the key listener is added
			    // again here, and on the web skin the amount-entered listener is added just above.
			    m_amtfld.asComponent().addKeyListener(this);
			    m_amtfld.setCurrency(c);
			}
			m_bNegatives = bPaid;

            // The text is set before negatives are enabled, and negatives are enabled only for the
            // paid column.
            m_amtfld.setText(moneyPassedIn.toString(moneyFormat));
				
			if (bPaid) { 
			    m_amtfld.allowNegativeValues(); 
			}
			return m_amtfld.asComponent();

		} else if (m_currentClass == Boolean.class) {
			m_checkbox.setSelected( ((Boolean)value).booleanValue() );
			return m_checkbox;
		} else {
			// A single text field serves every text column, so its limit is reset on each edit: 11
			// characters for the record number column, the model's note limit for the notes
			// column, and no limit elsewhere.
			milpayordertablemodel model = (milpayordertablemodel)table.getModel();
			if( model.getRecNumColumn() == column )
			{
				m_txtfld.setMaxLength( 11 );
			}
			else if( model.getNotesColumn() == column )
			{
				m_txtfld.setMaxLength( model.getMaxNoteLength() );
			}
			else
			{
				m_txtfld.unsetMaxLength();
			}
			m_txtfld.setText( (String)value );
			return m_txtfld;
		}
	}

	public Object getCellEditorValue() 
	{
		if (m_currentClass == Calendar.class) {
			Calendar cal = m_df.getDate();
			return datefield.calendarToMilDenseTime( cal );
		} 
		else if (m_currentClass == amountdata.class)
		{
			// A new amountdata is built from the field's amount and currency; the amountdata that
			// was in the cell is left unchanged.
			money moneyHere = new money( m_amtfld.getAmount() );
			currency currencyHere = m_amtfld.getCurrency();
			amountdata amtData = new amountdata( currencyHere,  moneyHere );
			return amtData;
		}
		else if (m_currentClass == Boolean.class) {
			return new Boolean(m_checkbox.isSelected());
		} else {
			return m_txtfld.getText();
		}
	}	

}
