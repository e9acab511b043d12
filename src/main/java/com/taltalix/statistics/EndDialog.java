/*
 * Presents a modal choice between using a query's record range as entered or running it from the
 * start record to the last record, and writes the choice back to a StatSavedQuery as end case 1 or
 * 2. The constructor builds the controls, preselects a button from the query's current end case
 * and stores itself in a static field. showDialog then sizes, positions and displays that stored
 * instance, so a dialog must be constructed before showDialog is called. Pressing OK records the
 * selection, then hides and disposes the dialog.
 */
package com.taltalix.statistics;

import com.taltalix.computil;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

 public class EndDialog extends JDialog 
{
	//
	//  INSTANCE VARIABLES
	//
	private JPanel         m_jPanel = new JPanel();
	/**
	 * Shared by all instances and overwritten by each construction, so showDialog and the OK
	 * handler act on the most recently built dialog.
	 */
	private static JDialog m_jDialog;
	/**
	 * The query whose end case is read during construction and overwritten when OK is pressed.
	 */
	private StatSavedQuery m_StatSavedQuery;
   private JRadioButton   m_jRBRange;
   private JRadioButton   m_jRRBEnd;

	/**
	 * Constructs a dialog box for selecting the end cases to be used to handle
	 * any range field used in the query.
	 *
	 * @param owner -< The frame, from which the dialog is displayed
	 * @param oSSQ -< The StatSavedQuery object, used to set the end cases
	 */

	public EndDialog( Frame owner, StatSavedQuery oSSQ ) 
	{
		super( owner );
		m_StatSavedQuery = oSSQ;
		StatDerivedColDlg.setMillenniumIcon( this );
		try {
			jbInit();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	//------------------------
	//* Construct the dialog */
	//------------------------

	private void jbInit() throws Exception
	{
		ButtonGroup buttonGroup1 = new ButtonGroup();
		JButton jButtonOk = computil.getJButton("&OK" );
		m_jRBRange = new JRadioButton();
		m_jRRBEnd = new JRadioButton();
		getContentPane().add( m_jPanel, BorderLayout.CENTER );
		setModal( true );
		setTitle(milstring.getInstance().getString("Special end conditions for range"));
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jButtonOk.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed( ActionEvent e) {
				jButtonOk_actionPerformed( e );
				}
			});
		m_jPanel.setLayout( new GridBagLayout() );
		JLabel jLabel = new JLabel();
		jLabel.setText( "Should the range always include new records at the end?" );
		m_jRBRange.setText( "Use the record range as entered" );
		m_jRRBEnd.setText( "From the specified 'Start' record to the last record" );

		m_jPanel.add( jLabel,
						  new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
						  GridBagConstraints.WEST, GridBagConstraints.NONE,
						  new Insets( 15, 0, 10, 0 ), 0, 0 ));

		m_jPanel.add( m_jRBRange,
						  new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
						  GridBagConstraints.WEST, GridBagConstraints.NONE,
						  new Insets( 0, 10, 0, 0 ), 0, 0 ));

		m_jPanel.add( m_jRRBEnd,
						  new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0,
						  GridBagConstraints.WEST, GridBagConstraints.NONE,
						  new Insets( 0, 10, 0, 0 ), 0, 0 ));

		m_jPanel.add( jButtonOk,
						  new GridBagConstraints( 0, 4, 1, 1, 0.0, 0.0,
						  GridBagConstraints.CENTER, GridBagConstraints.NONE,
						  new Insets( 15, 0, 0, 0 ), 0, 0 ));

		// Grouping makes the two radio buttons mutually exclusive, so the switch below leaves
		// exactly one selected.
		buttonGroup1.add(m_jRBRange);
		buttonGroup1.add(m_jRRBEnd);

		// End case 2 selects the to-last-record option; any other value, such as 0 or 1, selects
		// the as-entered option.
		switch( m_StatSavedQuery.get_eEndCase() ) {
			case 2:
				m_jRRBEnd.setSelected( true );
				break;
			default:
				m_jRBRange.setSelected( true );
				break;
		}
		m_jDialog = this;	
	}

	//------------------------------------------------------
	//* Display the End Conditions dialog relative to comp */
	//------------------------------------------------------

	public static void showDialog( Component comp )
	{
		m_jDialog.setSize( 400, 190 );
		m_jDialog.setLocationRelativeTo( comp );
		// Because the dialog is modal, this call blocks until the dialog is hidden by OK or closed
		// by the window.
		m_jDialog.setVisible( true );
	}
	
	//---------------------------------------
	//* The "OK" button has been pushed.    */
	//---------------------------------------
	
	void jButtonOk_actionPerformed( ActionEvent e )
	{
	 // Closing the window instead of pressing OK disposes the dialog without reaching this code,
	 // so the query's end case stays unchanged.
	 if( m_jRRBEnd.isSelected() )
		 m_StatSavedQuery.set_eEndCase( 2 );
	 else
		 m_StatSavedQuery.set_eEndCase( 1 );
	 
	 m_jDialog.setVisible( false );
	 m_jDialog.dispose(); 
	}
}
