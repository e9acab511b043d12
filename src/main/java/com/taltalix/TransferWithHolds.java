package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.table.StringTableCellRenderer;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.HoldField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * This extension of <code>TransferAttached.Type</code> handles all
 * transfer types that must deal with holds attached to the
 * bib. It uses many of the helpful accessor methods of
 * <code>TransferAttached.Type</code>, and implements the abstract
 * methods that subclasses would otherwise have to implement.
 */
public abstract class TransferWithHolds extends TransferAttached.Type
	implements ListSelectionListener {

	// just so we don't keep re-creating it every time it's called
	private JPanel m_panel;
	
	private JTable m_table;
	
	// keep the patron records we've got locks on
	private Map m_patronRecs = new Hashtable();

	/**
	 * Constructor. Every transfer type needs a handle to the
	 * <code>TransferAttached</code> dialog from which it was selected.
	 *
	 * @param handle
	 *		the <CODE>TransferAttached</CODE> dialog that created this
	 *		transfer object; methods are available to determine source
	 *		and destination records, etc.
	 */
	public TransferWithHolds( TransferAttached handle ) {
		super(handle);
	}



	// javadoc inherited
    public JPanel getPanel() {
        // Built once and cached. m_table is created here, so getTable returns null until the panel
        // has been requested.
        if (m_panel == null) {
            m_panel = new JPanel( new BorderLayout() );
            m_panel.add( getControlPanel(), BorderLayout.NORTH );      
            
            JPanel p = new JPanel( new BorderLayout() );
            JLabel label = computil.getJLabel( "Select holds to transfer:" );
            p.add( label, BorderLayout.NORTH );
				
			m_table = createTable();
				
			p.add( new JScrollPane(m_table), BorderLayout.CENTER );
			m_panel.add( p );
        } 
        return m_panel;
    }

	/**
	 * This method must be implemented by subclasses to provide the
	 * control panel which will be used to obtain the first
	 * preference from the user. This is an abstract method.
	 */
	protected abstract JPanel getControlPanel();



	/**
	 * Create the table which will hold the holds to select
	 */
	private JTable createTable() {
		
		WorkRec srcRec = getSourceRecord();		
		FieldSpec.Var spec = FieldSpecFactory.getVar( '8' );
		
		// the data model
		List holdFlds = FieldUtils.getVarFields( srcRec, spec );
		// The model keeps the list returned for the source record's '8' fields, and rows follow
		// that list's order.
		JTable table = new JTable( new TransferHoldsTableModel( holdFlds ) );
		table.getSelectionModel().addListSelectionListener( this );
		
		table.setDefaultRenderer( Boolean.class,
								  new CheckBoxTableCellRenderer( true ) );
		table.setDefaultRenderer( Integer.class, new NumberRenderer() );
		table.setDefaultRenderer( String.class, new StringTableCellRenderer() );
		
		// fine tune the columns
		TableColumn tc = table.getColumnModel().getColumn( 0 );
		tc.setMaxWidth( 30 );
		tc.setPreferredWidth( 30 );
		tc.setResizable( false );
		tc = table.getColumnModel().getColumn( 1 );
		tc.setMaxWidth( 45 );
		tc.setPreferredWidth( 30 );
		tc.setResizable( false );
		
		table.getTableHeader().setReorderingAllowed( false );
		
		// we want to disable mouse clicks and allow row selection
		table.setUI( new TransferHoldsTableUI() );
		table.setColumnSelectionAllowed( false );

		return table;
	}
	
		
	
	/************************************************************
	 *				Accessor Methods for use by Subclasses	    *
	 ************************************************************/

	/**
	 * Returns the table
	 *
	 * @return the table
	 */

	protected JTable getTable() {
		return m_table;
	}


	// javadoc inherited
	public boolean requiresSourceLock() {
		if ( super.requiresSourceLock() ) {
			return true;
		}
				
		// Any selected hold will be removed from the source bib, so the source must be locked too.
		// m_table exists only after getPanel has run.
		return m_table.getSelectedRowCount() > 0;
	}
		
			
			
	
	/************************************************************
	 *				Accessor Methods for use by Client		    *
	 ************************************************************/

	/**
	 * Perform the transfer now.
	 *
	 * @param dstRec
	 *		the destination record to which fields are to be
	 *		transferred; subclasses of <CODE>Type</CODE> must
	 *		modify <CODE>dstRec</CODE> as part of their data transfer
	 *		implementation.
	 */
	public void transferAux( WorkRec dstRec ) {
		
		// Holds can only move to a bib, so any other destination gets no hold changes and the
		// patron records are left busy until cleanup.
		if ( dstRec.getRecordType() != RecordType.BIB ) {
			return;
		}
		
		// The hold's recnum element holds only the bare record number, e.g. 1234, not an
		// identifier such as the "Patron" column shows.
		String sDstRecnum = String.valueOf( dstRec.getRecordID().getRecordNumber() );
		
		// get the holds to move
		int[] selectedRows = m_table.getSelectedRows();
		for ( int i = 0; i < selectedRows.length; i++ ) {
						
			// perform the transfer
			HoldField hfld = getHoldField( selectedRows[i] );
			
			// look up the patron record we locked on selection
			RecordID patronID = new RecordID( RecordType.PATRON,
										hfld.getPatronRecnum() );
			// Expects a record that valueChanged locked and busied when this row was selected.
			WorkRec prec = (WorkRec) m_patronRecs.get( patronID );
			
			// find the matching hold in the patron record
			List patronHolds = FieldUtils.getVarFields( 
									prec, FieldSpecFactory.getVar( '8' ) );
			int cnt = patronHolds.size();
			
			for ( int j = 0; j < cnt; j++ ) {
				HoldField patronHfld = (HoldField) patronHolds.get( j );
				// The contents must be compared before either recnum is rewritten, or the patron
				// copy would never match. break limits the change to the first matching hold in
				// the patron record.
				if ( patronHfld.getContent().equals( hfld.getContent() ) ) {
					FieldUtils.setContent( 
						patronHfld.getRecnumElement(), sDstRecnum );
					FieldUtils.setContent( hfld.getRecnumElement(), sDstRecnum );
					break;
				}
			}
						
			// insert the field in the dest rec
			FieldUtils.insertField( dstRec, hfld );

			// remove it from the source
			FieldUtils.removeField( hfld );
		}
		
		// update and unlock patron records
		Iterator it = m_patronRecs.entrySet().iterator();
		while ( it.hasNext() ) {
			Map.Entry mapE = (Map.Entry) it.next();
			WorkRec prec = (WorkRec) mapE.getValue();

			// we need to turn the busy off 
			RecordUtils.updateRecord( prec, WorkRec.BusyState.UNBUSY,
				new RecordUtils.DefaultUpdateHandler( getPanel() ), false );
		}
	}
	
	
	/**
	 * Row indexes map directly onto the list given to the model, so this expects an index in the
	 * same order as m_table.getSelectedRows().
	 */
	private HoldField getHoldField( int row ) {

		TransferHoldsTableModel model = (TransferHoldsTableModel) m_table.getModel();
		HoldField hfld = model.getHoldField( row );
		return hfld;
	}
	
	
	// javadoc inherited.
	public void cleanup() { 
		// Closing and clearing here releases every patron lock taken in valueChanged, whether or
		// not a transfer was done.
		super.cleanup();
	
		// now release all the record locks
		Iterator i = m_patronRecs.values().iterator();
		while ( i.hasNext() ) {
			WorkRec prec = (WorkRec) i.next();
			prec.close();
		}
		m_patronRecs.clear();
		
	}

	
	// Takes care of grabbing busy locks on patron records in response
	// to User selecting a hold
	public void valueChanged( ListSelectionEvent e ) {
		
		int[] selectedRows = m_table.getSelectedRows();
		
		for ( int i = 0; i < selectedRows.length; i++ ) {
			

			// need to lock this patron record
			HoldField hfld = getHoldField( selectedRows[i] );
			
			// grab the write lock on the prec record
			RecordID patronID = new RecordID( RecordType.PATRON,
										hfld.getPatronRecnum() );
				
			if ( m_patronRecs.containsKey( patronID ) ) {
				continue;
			}
			WorkRec prec = WorkRec.getRecord( this, patronID, WorkRec.Op.WRITE );
				
			// attempt to busy the record
			if ( RecordUtils.busyRecord( prec ) ) {
				m_patronRecs.put( patronID, prec );
			}
			else {
				prec.close();
				// oops. can't have it. unselect it by message sending, since 
				// we've been invoked from ListSelectionListener and the row 
				// selection is in the process of making changes to the model
				final int row = selectedRows[i];
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						m_table.removeRowSelectionInterval( row, row );
					}
				});
			}
		}
	}

	
	
	/************************************************************
	 *						Inner Classes                       *
	 ************************************************************/

	private static class TransferHoldsTableModel extends AbstractTableModel {

		private List m_holds;

		public TransferHoldsTableModel( List holds ) {
			m_holds = holds;
		}

		public HoldField getHoldField( int row ) {
			return (HoldField) m_holds.get( row );
		}
		
		public int getRowCount() {
			return m_holds.size();
		}

		public int getColumnCount() {
			return COLNAMES.length;
		}

		public String getColumnName( int col ) {
			return COLNAMES[col];
		}

		public Class getColumnClass( int col ) {
			switch( col ) {
			  case 0: // the selection flag
				return Boolean.class;

			  case 1: // row #
				return Integer.class;

			  default: // all others
				return String.class;
			}
		}

		public Object getValueAt( int row, int col ) {
			switch( col ) {
			  case 1: // row #
				// Shown one-based, so row 0 displays as "1".
				return String.valueOf( row + 1 );

			  case 2: // hold patron
				return RecordType.PATRON.getIdentifier() +
									  getHoldField( row ).getPatronRecnum();

			  case 3: // pickup location
				return getHoldField( row ).getPickupLocation();

			  default: // all others
				return "";
			}
		}

		private static final String[] COLNAMES = { "", "#", "Patron", "Location" };
	}
	
	/**
	 * Ignores mouse events while the table is disabled, but passes
	 * them on (e.g. for selection) while it is enabled
	 */
	public static class TransferHoldsTableUI extends BasicTableUI {

		/**
		 * Creates the appropriate <code>MouseInputListener</code>.
		 */
		protected MouseInputListener createMouseInputListener() {
			return new TransferHoldsMouseInputHandler();
		}

		/**
		 * Filters out certain mouse events to prevent inappropriate action
		 */
		public class TransferHoldsMouseInputHandler extends CustomMouseInputHandler {

			public TransferHoldsMouseInputHandler() {
				super();
			}

			/**
			 * Every mouse handler forwards only while the table is enabled.
			 */
			public void mouseClicked( MouseEvent e ) {
				if ( table.isEnabled() ) {
					super.mouseClicked( e );
				}
			}
			
			
			public void mouseReleased( MouseEvent e ) {

				if ( table.isEnabled() ) {
					super.mouseReleased( e );
				}
			}
			
			
			public void mouseMoved( MouseEvent e ) {
				if ( table.isEnabled() ) {
					super.mouseMoved( e );
				}
			}
			
			
			public void mousePressed( MouseEvent e ) {
				if ( table.isEnabled() ) {
					super.mousePressed( e );
				}
			}
			
			
			public void mouseDragged( MouseEvent e ) {
				if ( table.isEnabled() ) {
					super.mouseDragged( e );
				}
			}
			
			
			public void mouseEntered( MouseEvent e ) {
				if ( table.isEnabled() ) {
					super.mouseEntered( e );
				}
			}
			
			
			public void mouseExited( MouseEvent e ) {
				if ( table.isEnabled() ) {
					super.mouseExited( e );
				}
			}
		}
	}




	public static class Only extends TransferWithHolds
		implements ChangeListener {

		private JRadioButton im_selHoldsRetB;
		private JRadioButton im_selHoldsDelB;

		//-----
		// NB: use <code>getTable()</code> to obtain table when necessary
		//-----


		public Only( TransferAttached handle, boolean bHasAttached ) {
			super( handle );

			ButtonGroup group = new ButtonGroup();
			im_selHoldsRetB = computil.getJRadioButton
									( "Transfer selected holds, &RETAIN source bib" );
			group.add(im_selHoldsRetB);
			im_selHoldsRetB.setSelected( true );
			im_selHoldsRetB.addChangeListener(this);

			im_selHoldsDelB = computil.getJRadioButton
									( "Transfer selected holds, &DELETE source bib" );
			group.add(im_selHoldsDelB);

			// delete button requires authorization 105 if catalogued, else 106
			WorkRec srcRec = getSourceRecord();
			if ( srcRec  instanceof BibRecord ) {
				int function = ( ((BibRecord)srcRec).isCatalogued() ? 105 : 106 );
				user theUser = user.getCurrentUser();

				// Besides the authorization, deleting the source is offered only when the bib has
				// no attached records.
				im_selHoldsDelB.setEnabled( theUser.hasAuthorization(function)
											&& !bHasAttached );
			}
			im_selHoldsDelB.addChangeListener(this);
		}


		protected JPanel getControlPanel() {

			JPanel p = new JPanel(new GridLayout(2, 1));
			p.add( im_selHoldsRetB );
			p.add( im_selHoldsDelB );

			return p;
		}
		
		
		// javadoc inherited
		public boolean shouldDeleteSource() {
			return im_selHoldsDelB.isSelected();
		}


		/**
		 * Both buttons keep the table usable, since holds are always picked by hand here.
		 */
		public void stateChanged( ChangeEvent e ) {
			// table is always enabled in this class
			JTable table = getTable();
			table.setEnabled(true);
			table.setRowSelectionAllowed(true);
		}	
	}
	
	
	public static class Some extends TransferWithHolds {

		//-----
		// NB: use <code>getTable()</code> to obtain table when necessary
		//-----


		public Some( TransferAttached handle ) {
			super( handle );
		}


		/**
		 * No choice is offered here; the source bib is always retained.
		 */
		protected JPanel getControlPanel() {

			JPanel p = new JPanel( new BorderLayout() );
			JLabel label = computil.getJLabel
							( "Transfer selected records, &RETAIN source bib" );
			p.add( label, BorderLayout.NORTH );

			return p;
		}
	}
	
	
	public static class All extends TransferWithHolds implements ChangeListener {
	
		private JRadioButton im_selectedHoldsRb;
		private JRadioButton im_retainRb;
		private JRadioButton im_deleteRb;


		public All( TransferAttached handle ) { 
			super( handle );

			ButtonGroup group = new ButtonGroup();

			im_selectedHoldsRb =
				computil.getJRadioButton
				( "Transfer all attached records and selected holds, &RETAIN source bib" );
			group.add( im_selectedHoldsRb );
			// Selecting this button fires stateChanged before the panel and table exist, which is
			// why stateChanged checks for a null table.
			im_selectedHoldsRb.setSelected( true );
			im_selectedHoldsRb.addChangeListener( this );

			im_retainRb =
				computil.getJRadioButton
				( "Transfer all attached records and holds, &RETAIN source bib" );
			group.add( im_retainRb );
			im_retainRb.addChangeListener( this );
	
			im_deleteRb =
				computil.getJRadioButton
				( "Transfer all attached records and holds, &DELETE source bib" );
			group.add( im_deleteRb );
			im_deleteRb.addChangeListener( this );
		}


		protected JPanel getControlPanel() {

			// delete button requires authorization 105 if catalogued, else 106
			WorkRec srcRec = getSourceRecord();
			if ( srcRec instanceof BibRecord ) {
				int function = ( ( (BibRecord)srcRec ).isCatalogued() ? 105 : 106 );
				user theUser = user.getCurrentUser();
				
				// The authorization is checked when the control panel is built. getPanel builds
				// that panel only once.
				im_deleteRb.setEnabled( theUser.hasAuthorization( function ) );
			}

			JPanel p = new JPanel( new GridLayout(3, 1) );
			p.add( im_selectedHoldsRb );
			p.add( im_retainRb );
			p.add( im_deleteRb );

			return p;
		}

		// javadoc inherited
		public boolean requiresSourceLock() {

			if ( super.requiresSourceLock() ) {
				return true;
			}
			else {
				// Transferring all attached records changes the source bib even when no hold is
				// selected, so it needs the lock.
				return im_deleteRb.isSelected() || im_retainRb.isSelected();
			}
		}
		
		
		// javadoc inherited
		public boolean shouldDeleteSource() {
			return im_deleteRb.isSelected();
		}

		
		// Toggles whether table is enabled
		public void stateChanged( ChangeEvent e ) {
			// Change events can arrive from the constructor, before getPanel has created the
			// table.
			if ( getTable() == null ) {
				return;
			}
			JTable table = getTable();
			if (!im_selectedHoldsRb.isSelected()) {
				table.setEnabled(false);
				// Selecting every row fires valueChanged, which busies the patron record of every
				// hold. The table is disabled first so the user cannot change that selection.
				table.selectAll();
			}
			else {
				table.setEnabled(true);
				table.setRowSelectionAllowed(true);
			}
		}	
	}
}
