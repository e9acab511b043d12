package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A Panel which provides for configuration of acquisition methods.
 */
public class acqmethodconfigpanel extends iiipanel
{
	// these are used to define which acqmethod config panel to use
	public static final String OCLC = "oclc_panel";
	/**
	 * Each name is the key a panel is added under in createMethodPanels and later shown by
	 * showMethod; BLANK is also shown when no configurable method is selected.
	 */
	public static final String ARTEMAIL = "artemail_panel";
	public static final String ISO = "iso_panel";
	public static final String PURCHASE = "purchase_panel";
	public static final String EMAIL = "email_panel";
	public static final String BLANK = "blank_panel";
	public static final String ISOEMAIL = "isoemail_panel";

	private JComboBox							m_MethodCmb;							// contains the objects representing acquisition methods
	private iiipanel								m_CardPanel;							// the panel that contains the panels for each acqmethod configuration
	private oclcacqmethodconfigpanel			m_OCLCConfigPanel;
	private isoacqmethodconfigpanel				m_ISOConfigPanel;
	private emailacqmethodconfigpanel			m_EmailConfigPanel;
	private ARTEmailAcqMethodConfigPanel		m_ARTEmailConfigPanel;
	private ISOEmailAcqMethodConfigPanel		m_ISOEmailConfigPanel;
	private oclcacqmethod						m_OCLCMethod;
	private isoacqmethod						m_ISOMethod;			
	private emailacqmethod						m_EmailMethod;			
	private ARTEmailAcqMethod					m_ARTEmailMethod;			
	private ISOEmailAcqMethod					m_ISOEmailMethod;			
	private iiidialog							m_Dialog;								// used for displaying the panel
	private boolean								m_bIsPacked = false;

	/**
	 * Constructor.  Creates the panel.
	 */
	public acqmethodconfigpanel()
	{
		// The method panels are built before the combo box and its listener, so every card exists
		// before any selection can reach showMethod. Method objects and panels exist only for
		// codes that milillacqitems reports available; the other fields stay null.
		createMethodPanels();

		Vector	items = new Vector( milillacqitems.getInstance() );	  // provides the available acquisition methods

		m_MethodCmb = new SierraJComboBox( items );
		m_MethodCmb.addActionListener( new ActionHandler() );
	}

	/**
	 * Gets the acquisition method that contains information relative to the
	 * panels provided.
	 * @return The configured acquisition method.
	 */
	public acqmethod getMethod()
	{
		return getMethod( false );
	}

	/**
	 * Gets the acquisition method that contains information relative to 
	 * the panels provided.
	 * @param bResetIsLetter	Indicates if we need to recheck if the user wants 
	 *							this to be a letter
	 * @return The configured acquisition method.
	 */
	public acqmethod getMethod( boolean bResetIsLetter )
	{
		// if the blank item is selected then we return null
		if ( m_MethodCmb.getSelectedIndex() == 0 )
			return null;

		// this gets the object representing the acquisition method chosen by 
		// the user.
		milillacqitem	item = ( milillacqitem )m_MethodCmb.getSelectedItem();

		// reports the configured acqmethod object to the caller.
		switch( item.getAcquisitionMethod() )
		{
			// Codes 0 to 6 must mean the same here, in showMethod, in updateMethod and in the
			// isAvailable checks, since the combo box items come from the same milillacqitems
			// instance.
			case 0:		// OCLC
				return m_OCLCMethod;
	
			case 1:		// ART email
				return m_ARTEmailMethod;
	
			case 2:		// ISO
				return m_ISOMethod;
	
			case 3:		// email
				// Codes 3 and 4 share one emailacqmethod and only its letter flag tells them
				// apart, so with bResetIsLetter the flag is rewritten to match the selected entry
				// before it is returned.
				if( bResetIsLetter)
				{
					// we have the letter field to reconfigure
					m_EmailMethod.setLetter( false );
				}

				return m_EmailMethod;
	
			case 4:		// email letter
				if( bResetIsLetter)
				{
					// we have the letter field to reconfigure
					m_EmailMethod.setLetter( true );
				}
	
				return m_EmailMethod;
	
			case 5:		// purchase request
				// Purchase requests have no configured method object, so callers get null as for
				// the blank entry.
				return null;
	
			case 6:		// ISO email
				return m_ISOEmailMethod;
	
			default:
				return null;
		}
	}

	/**
	 * Shows the correct panel configuration based on the acquisition method selected.
	 */
	private void showMethod()
	{
		String						sPanelName = BLANK;
		iiicardlayout				layout = ( iiicardlayout )m_CardPanel.getLayout();
		int							nIndex = -1;
		int							nMethod = -1;
		// A selection that is not a milillacqitem leaves nMethod at -1, which falls to the default
		// and shows the blank card.
		Object						obj = m_MethodCmb.getSelectedItem();
		milillacqitem				method;

		if ( obj instanceof milillacqitem )
		{
			method = ( milillacqitem )obj;
			nMethod = method.getAcquisitionMethod();
			nIndex = method.getIndex();
		}

		switch( nMethod )
		{
			case 0:		// OCLC
				// Each method reloads from the selected item's index and then refreshes its panel,
				// so the card reflects the entry just selected.
				m_OCLCMethod.load( nIndex );
				m_OCLCConfigPanel.initializeView();
				sPanelName = OCLC;
				break;

			case 1:		// ART email
				m_ARTEmailMethod.load( nIndex );
				m_ARTEmailConfigPanel.initializeView();
				sPanelName = ARTEMAIL;
				break;

			case 2:		// ISO
				m_ISOMethod.load( nIndex );
				m_ISOConfigPanel.initializeView();
				sPanelName = ISO;
				break;

			case 3:		// email
				// The letter flag is set before load, so the shared email method is loaded in the
				// mode of the selected entry.
				m_EmailMethod.setLetter( false );
				m_EmailMethod.load( nIndex );
				sPanelName = EMAIL;
				break;

			case 4:		// email letter
				m_EmailMethod.setLetter( true );
				m_EmailMethod.load( nIndex );
				sPanelName = EMAIL;
				break;

			// No card exists for purchase requests; sPanelName keeps BLANK.
			case 5:		// purchase request
				break;

			case 6:		// ISO email
				m_ISOEmailMethod.load( nIndex );
				m_ISOEmailConfigPanel.initializeView();
				sPanelName = ISOEMAIL;
				break;

			default:
				sPanelName = BLANK;
				break;
		}

		layout.show( m_CardPanel, sPanelName );
	}

	/**
	 * Updates the library object representation of the acquisition method based
	 * on the method that was changed.
	 * <P>
	 * If the currently selected method is ART email and its panel is not complete,
	 * the user is told so and nothing is updated.
	 * @return true if everything is complete, false otherwise
	 */
	public boolean updateMethod( )	
	{
		int							nMethod = -1;
		Object						obj = m_MethodCmb.getSelectedItem();
		milillacqitem				method;

		if ( obj instanceof milillacqitem )
		{
			method = ( milillacqitem )obj;
			nMethod = method.getAcquisitionMethod();
		}

		switch( nMethod )
		{
			case 0:		// OCLC
				m_OCLCConfigPanel.update();
				break;

			case 1:		// ART email
				// Only ART email is validated: when incomplete, the user is told and false is
				// returned before anything is written. Email, email letter and purchase requests
				// fall to the default and return true without updating.
				if ( m_ARTEmailConfigPanel.isComplete() )
					m_ARTEmailConfigPanel.update();
				else
				{
					m_ARTEmailConfigPanel.showNotCompleteMesg();
					return false;
				}
				break;

			case 2:		// ISO
				m_ISOConfigPanel.update();
				break;

			case 6:		// ISO email
				m_ISOEmailConfigPanel.update();
				break;
			
			default:
				break;
		}

		return true;
	}

	/**
	 * Creates all of the panels needed to support the various acquisition methods.
	 */
	private void createMethodPanels()
	{
		// this panel is used to switch between other panels
		m_CardPanel = new iiipanel( new iiicardlayout() );

		// The prompt keeps the family and style of the look-and-feel label font, enlarged to 18
		// points.
		JLabel				l = computil.getJLabel("Select an Acquisition Method");

		l.setHorizontalAlignment( SwingConstants.CENTER );
		Font					f = UIManager.getFont( "Label.font" );
		l.setFont( new Font( f.getName(), f.getStyle(), 18 ) );

		iiipanel				p = new iiipanel( new BorderLayout() );
		p.add( l, BorderLayout.CENTER );
		// Added first and unconditionally, so a BLANK card exists even when no method is
		// available.
		m_CardPanel.add( p, BLANK );
		milillacqitems	acqMethods = milillacqitems.getInstance();
		if( acqMethods.isAvailable( 0 ) )		// OCLC
		{
			m_OCLCMethod = new oclcacqmethod();
			m_OCLCConfigPanel = new oclcacqmethodconfigpanel( m_OCLCMethod );
			m_OCLCConfigPanel.pack();
			m_CardPanel.add( m_OCLCConfigPanel, OCLC );
		}
		
		if( acqMethods.isAvailable( 2 ) )		// ISO
		{
			m_ISOMethod = new isoacqmethod();
			m_ISOConfigPanel = new isoacqmethodconfigpanel( m_ISOMethod );
			m_ISOConfigPanel.pack();
			m_CardPanel.add( m_ISOConfigPanel, ISO );
		}
	
		if( acqMethods.isAvailable( 6 ) )		// ISO email
		{
			m_ISOEmailMethod = new ISOEmailAcqMethod();
			m_ISOEmailConfigPanel = new ISOEmailAcqMethodConfigPanel( m_ISOEmailMethod );
			m_ISOEmailConfigPanel.pack();
			m_CardPanel.add( m_ISOEmailConfigPanel, ISOEMAIL );
		}

		// One email panel serves both email and email letter, so it is created if either is
		// available.
		if( acqMethods.isAvailable( 3 ) || acqMethods.isAvailable( 4 ) )		// email or email letter
		{
			m_EmailMethod = new emailacqmethod();
			m_EmailConfigPanel = new emailacqmethodconfigpanel( m_EmailMethod );
			m_EmailConfigPanel.pack();
			m_CardPanel.add( m_EmailConfigPanel, EMAIL );
		}

		if ( acqMethods.isAvailable( 1 ) )		// ART email
		{
			m_ARTEmailMethod =  new ARTEmailAcqMethod();
			m_ARTEmailConfigPanel = new ARTEmailAcqMethodConfigPanel( m_ARTEmailMethod );
			m_ARTEmailConfigPanel.pack();
			m_CardPanel.add( m_ARTEmailConfigPanel, ARTEMAIL);
		}
	}

	/**
	 * Returns the department set in the user's options.
	 */
	private mililldepartment getDepartment()
	{
		loginOptions						m = null;

		try
		{
			m = optionscache.getInstance( login.instance().getUsername() );
		}
		catch( java.lang.ClassCastException cce )
		{}

		mililldepartment					d = null;

		if ( m != null )
			d = mililloptions.getInstance().getDepartment( m.getValue( OptionKey.DEPARTMENT ) );
		else
			d = mililloptions.getInstance().getDepartment( mililldepartment.DEPARTMENTX );

		return d;
	}

	/**
	 *	Packs the panel.
	 */
	public void pack()
	{
		// Guarded so the combo box and card panel are laid out only once, whether pack is called
		// directly or through initializeDialog.
		if( m_bIsPacked ) 
			return;

		m_bIsPacked = true;

		iiipanel				topPanel = new iiipanel( new FlowLayout( FlowLayout.LEFT ) );

		topPanel.add( m_MethodCmb );

		this.setLayout( new BorderLayout() );
		this.add( topPanel, BorderLayout.NORTH );
		this.add( m_CardPanel, BorderLayout.CENTER );
	}

	/**
	 * Creates the wrapper used for display.
	 */
	private void initializeDialog()
	{
		if ( ! m_bIsPacked ) 
			this.pack();

		// The dialog is built once and reused; later calls only make sure the panel is packed.
		if ( m_Dialog == null )
		{
			milstring				m = milstring.getInstance();

			m_Dialog = getDialog();
			m_Dialog.setTitle( m.getString( "Select Acquisition Method" ) );
			m_Dialog.setWorkPanel( this );
			m_Dialog.setMinimumSize( new Dimension( 900, 700 ) );
			m_Dialog.setPreferredSize( new Dimension( 900, 700 ) );
			m_Dialog.pack();
		}
	}

	/**
	 * Gets the dialog on which the panel should be displayed.
	 * @return Dialog for displaying the panel.
	 */
	private iiidialog getDialog()
	{
		// The modal dialog's owner is the top of the window stack, or this panel's top-level frame
		// when the stack is empty.
		Component				comp = windowstack.getInstance().getTopComponent();
		iiidialog				d = null;

		if ( comp == null )
			d = new iiidialog( this.getTopLevelFrame(), "", true );
		else if ( comp instanceof Frame )
			d = new iiidialog( ( Frame )comp, "", true );
		else if ( comp instanceof JDialog )
			d = new iiidialog( "", ( JDialog )comp, true );

		return d;
	}

	/**
	 *	Displays this panel.
	 *	@param	bIsVisible		true if the dialog should be displayed; false otherwise
	 */
	public void display( boolean bIsVisible )
	{
		this.initializeDialog();
		if ( bIsVisible )
		{
			// The size comes from getPreferredSize, which applies the caps below.
			m_Dialog.setSize( this.getPreferredSize() );
			m_Dialog.setVisible( true );
		}
		else
			m_Dialog.setVisible( false );
	}

	/**
	 * Gets the panels preferred size.
	 * @return The preferred size.
	 */
	public Dimension getPreferredSize()
	{
		// Width grows by 50, then a width over 800 is cut to 750 and a height over 600 to 550:
		// 780x620 becomes 750x550, and 600x400 becomes 650x400.
		Dimension			d = super.getPreferredSize();

		// adjust the size to be slightly larger than the normal size
		d.width += 50;

		if ( d.width > 800 )
			d.width = 750;
		if ( d.height > 600 )
			d.height = 550;

		return d;
	}

	/**
	 * Handles action events
	 */
	class ActionHandler extends AbstractAction
	{
		/**
		 * Handles any action events that occur.
		 * @param e Information on the event that occurred.
		 */
		public void actionPerformed ( ActionEvent e )
		{
			Object				source = e.getSource();

			// Only changes in the method combo box switch cards.
			if ( source == m_MethodCmb )
				showMethod();
		}
	}
}
