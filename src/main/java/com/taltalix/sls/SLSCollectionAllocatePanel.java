/*
 * Lets the user pick a patron record and allocate units for three periods through
 * SLSCollectionProtocol. show runs the sequence: it chooses a patron with a search dialog, stores
 * it and displays its name, fetches current units with getPatronUnits to prefill three number
 * fields, then opens the dialog. actionPerformed handles the buttons. OK parses the fields and
 * sends them with putPatronUnits, then reports the result; Cancel sends nothing. Both free the
 * record and hide the dialog. The chosen record is shared between show and the button handler
 * through m_oRecord, so setRecord has to run before the dialog opens.
 */
package com.taltalix.sls;

import com.taltalix.ILSModel;
import com.taltalix.ILSPolicy;
import com.taltalix.ShowRecord;
import com.taltalix.computil;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiinumberfield;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.stacklayout;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Presentation panelfor allocation SLS Protocol allocate units in patron rec
 */
public class SLSCollectionAllocatePanel extends iiipanel
	implements ActionListener
{
	private static final milstring m_String = milstring.getInstance();

	//----------------- GUI component
	private javax.swing.JLabel	 m_InstitutionLabel;
	/**
	 * Filled by setRecord with the selected patron record's name.
	 */
	private javax.swing.JLabel	 m_oInstitution 	= new javax.swing.JLabel();

	private javax.swing.JLabel	 m_Period1Label;
	private iiinumberfield	 	 m_oPeriod1;

	private javax.swing.JLabel	 m_Period2Label;
	private iiinumberfield	 	 m_oPeriod2;

	private javax.swing.JLabel	 m_Period3Label;
	private iiinumberfield	 	 m_oPeriod3;

	private javax.swing.JButton 				m_OKBtn;
	private javax.swing.JButton 				m_CancelBtn;

	private iiidialog			 m_dialog;
	private WorkRec			 	 m_oRecord;


	/**
	 *  Constructor(s)
	 */
	public SLSCollectionAllocatePanel()
	{
		//--- create GUI components
		m_InstitutionLabel = computil.getJLabelFor( "Institution", m_oInstitution );

		m_oPeriod1 = new iiinumberfield(9999L);
		m_Period1Label = computil.getJLabel( "Period &1" );

		m_oPeriod2 = new iiinumberfield(9999L);
		m_Period2Label = computil.getJLabel( "Period &2" );

		m_oPeriod3 = new iiinumberfield(9999L);
		m_Period3Label = computil.getJLabel( "Period &3" );

		m_OKBtn = computil.getJButton( "&OK" );
		m_OKBtn.addActionListener( this );
		m_OKBtn.setEnabled( true );	//--- default, enabled

		m_CancelBtn = computil.getJButton( "&Cancel" );
		m_CancelBtn.addActionListener( this );
		m_CancelBtn.setEnabled( true );	//--- default, enabled

		// pack adds rows built from the components created above, so it has to run after they
		// exist; calling it again would add a second set of row panels.
		pack();
	}

	/**
	 * Initializes GUI components and sets accessibility fields.
	 */
	@Override
	public void pack()
	{
		JPanel panel;
		setLayout( new stacklayout(5) );	//--- vertical stack, 5 pixels between rows
		// One GridLayout instance is shared by every row panel, each holding a label in the first
		// cell and its field in the second, at equal widths.
		GridLayout grid = new GridLayout( 1, 2 );	// 1 row, 2 columns

		final Border border = BorderFactory.createEmptyBorder(5,10,5,10);


		// Institution Info Row
		panel = new JPanel( grid );
		panel.setBorder( border );
		panel.add( m_InstitutionLabel );
		panel.add( m_oInstitution );
		add( panel );

		//---
		// Period1 Row
		panel = new JPanel( grid );
		panel.setBorder( border );
		panel.add( m_Period1Label );
		panel.add( m_oPeriod1 );
		add( panel );

		//---
		// Period2 Row
		panel = new JPanel( grid );
		panel.setBorder( border );
		panel.add( m_Period2Label );
		panel.add( m_oPeriod2 );
		add( panel );

		//---
		// Period3 Row
		panel = new JPanel( grid );
		panel.setBorder( border );
		panel.add( m_Period3Label );
		panel.add( m_oPeriod3 );
		add( panel );

		//---
		// command buttons
		panel = new JPanel();
		panel.setBorder( border );
		panel.add( m_OKBtn );
		panel.add( m_CancelBtn );
		add( panel );
	}


	////////////////////////////////////////////////////////////////////
	//  Public (parent) methods
	////////////////////////////////////////////////////////////////////

	/**
	 * Show this panel
	 *
	 * @param:  iiiParent, title
	 */
	public boolean show( iiipanel iiiParent, String sTitle )
	{
	boolean bRet = false;
		WorkRec r = selectPatron( iiiParent );
		// A null choice means no patron was selected; show returns true and frees nothing, because
		// no record is held.
		if ( r == null ) return true;

		setRecord( r );

		// The record ID is sent as text. The reply map needs a status of ok, compared ignoring
		// case, otherwise its message is shown and the record is freed before returning false.
		Map params = SLSCollectionProtocol.getPatronUnits( getRecord().getRecordID().toString() );

		String status = (String)params.get( "status" );
		if ( status == null || !status.equalsIgnoreCase("ok") )
		{
			String msg = (String) params.get( "message" );
			milmsgbox.doWarning( this, m_String.getString("Warning"), msg );
			RecordUtils.freeRecord( getRecord() );
			return false;
		}

		/// Default values for period units
		Object oTerm1 = params.get( "nTerm1" );
		Object oTerm2 = params.get( "nTerm2" );
		Object oTerm3 = params.get( "nTerm3" );
		// Only nTerm1 decides the branch: when it is present, all three terms are cast to String
		// and copied; when it is absent, all three fields start at 0.
		if ( oTerm1 != null )
		{
			m_oPeriod1.setText( (String)oTerm1 );
			m_oPeriod2.setText( (String)oTerm2 );
			m_oPeriod3.setText( (String)oTerm3 );
		}
		else
		{
			m_oPeriod1.setText( "0" );
			m_oPeriod2.setText( "0" );
			m_oPeriod3.setText( "0" );
		}

		//----
		// Show my panel in a dialog
		m_dialog = iiidialog.createDialog( this, iiiParent, sTitle, true );
		// Fixed dialog size in pixels, fitted to four rows plus the button row.
		m_dialog.setSize( 300, 225 );

		// Setup accelerators
		setupActions( iiiactionmanager.getManager(m_dialog) );

		m_dialog.show();

		// Remove accelerators
		removeActions( iiiactionmanager.getManager(m_dialog));

		r.close();

		bRet = true;

		return( bRet );
	}

	/**
	 * Handle events from this panel
	 *
	 * @param   ActionEvent e
	 */
	public void actionPerformed( ActionEvent e )
	{
		Object o = e.getSource();

		if ( o == m_OKBtn )
		{
			int t1, t2, t3;
			// Empty or non-numeric text makes Integer.parseInt throw NumberFormatException before
			// anything is sent or freed.
			t1 = Integer.parseInt(m_oPeriod1.getText());
			t2 = Integer.parseInt(m_oPeriod2.getText());
			t3 = Integer.parseInt(m_oPeriod3.getText());

			// Send the allocated units to the provider
			Map hMap  = SLSCollectionProtocol.putPatronUnits( getRecord().getRecordID().toString(), t1, t2, t3 );

			Object status = hMap.get( "status" );
			// Exact, case-sensitive match: a null status or any other value, such as OK in upper
			// case, leads to the warning branch.
			if ( !"ok".equals(status) )
			{
				milmsgbox.doWarning( this, "Warning", m_String.getString("Unable to allocate units to this patron.") );
			}
			else
			{
				milmsgbox.doWarning( this, "Success", m_String.getString("Units successfully allocated.") );
			}

			// The record is freed whatever the outcome, then the dialog is hidden.
			RecordUtils.freeRecord( getRecord() );
			// Hide & cleanup the dialog
			m_dialog.hide();
			return;
		}
		else if ( o == m_CancelBtn )
		{
			// Cancel sends nothing to the provider and only releases the record.
			RecordUtils.freeRecord( getRecord() );
			// Hide & cleanup the dialog
			m_dialog.hide();
			return;
		}
	}



	/////////////////////////////////////////////////////////////////
	//  Private methods
	/////////////////////////////////////////////////////////////////

	private void setRecord( WorkRec rec )
	{
		m_oRecord = rec;
		// The cast relies on selectPatron searching only PATRON records.
		m_oInstitution.setText(	((PatronRecord)rec).getName() );
	}

	public WorkRec getRecord()
	{
		return m_oRecord;
	}

	/**
	 * selectPatron():  Allow user to select the patron record to
	 * allocate units to.
	 */
	private WorkRec selectPatron( iiipanel iiiParent )
	{
	WorkRec rec =  null;
	ILSPolicy policy;
		policy = ILSPolicy.getDefaultPolicy();
		policy.setSubmitOnOneHit( false );
	ILSModel moPtrModel;
		moPtrModel = new ILSModel();
		moPtrModel.enableAllowEdit( false );
		moPtrModel.setAllowCreateAny( false );

	String sLabel = m_String.getString( "Search for Patron Record - Allocate Units" );
	// Restricts the chooser to patron records, which setRecord depends on for its cast.
	RecordType[] aTypes = new RecordType[] { RecordType.PATRON };

		// A null result is treated by show as no selection.
		rec = ShowRecord.chooseRecord( iiiParent, aTypes, sLabel, false, policy, moPtrModel );

		return rec;
	}
}
