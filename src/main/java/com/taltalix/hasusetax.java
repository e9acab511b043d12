/*
 * Builds a Swing panel where the user chooses how use tax applies and, in one configuration, which
 * rate. A type combo shows translated labels, while a parallel array keeps the untranslated codes.
 * A rate combo is filled from milpayprotocol's rate list, with percent descriptions. Settings read
 * once through EOFactory decide whether use tax exists at all, whether the rate list is shown, and
 * the fund and shipping values returned by the static getters. Type changes toggle the rate list
 * and are passed to registered milpaylisteners with event id 64.
 */
package com.taltalix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * <H1>hasusetax
 * <P>
 * SYNOPSIS
 * hasusetax is a panel acting as a user-interface widget for setting whether or not
 * use tax should be applied to something.
 */
public class hasusetax extends iiipanel
{
	/**
	 * Items included in the User-tax combo-box
	 */
	public static final String		HASUSETAX_NONE			= "None";
	public static final String		HASUSETAX_ALL			= "All";
	public static final String		HASUSETAX_SOME			= "Some";
	public static final String		HASUSETAX_CALCULATE	= "As Coded";

	private static milstring m_String = milstring.getInstance();
	private static final String DEFAULT_USETAX_RATE = "600";

	private static boolean bSHIPUSETAX = false;
	private static String sADDUSETAX = "";
	/**
	 * Read once at class load, with "n" as the default. "n" means no use tax, "y" forces the fixed
	 * default rate, and "f" makes the constructor put the rate list on screen.
	 */
	private static String USETAXCODE = EOFactory.getEOString( "has_usetax", "n" );
	private static String sUSETAXFUND;

	/**
	 * Use tax rate and type selectors
	 */
	private combobox	m_UsetaxSearch;
	private JComboBox	m_UsetaxCombo;

	/**
	 * A small ancillary list that helps translate from the combo-list to
	 * the real code values
	 */
	private String [] m_UsetaxCodeList;

	/**
	 * The list of all valid use tax entries
	 */
	private Vector m_vUsetaxRates;
	private Vector m_vUsetaxPercents;

	/**
	 * Class constructor
	 */
	public hasusetax( boolean bSomeWanted )
	{
		super();

		m_vUsetaxRates = milpayprotocol.getInstance().getUsetaxRates();
		m_vUsetaxPercents = createPercentVector( m_vUsetaxRates );

		m_UsetaxSearch = new combobox();
		m_UsetaxSearch.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ev ) {
				fireMilPayEvent( new milpayevent( this, 64, "" ) );
			}
		});
		m_UsetaxSearch.setCodeVector( m_vUsetaxRates, false );
		m_UsetaxSearch.setDescVector( m_vUsetaxPercents );

		// Sized for all four codes. When Some is left out, the last slot stays null, but the combo
		// then has only three rows, so that slot is never read.
		m_UsetaxCodeList = new String[4];

		String sTranslated;

		// These are the display strings for the use tax type UI
		m_UsetaxCombo = new SierraJComboBox();
		// index keeps each code at the same position as its translated label, so
		// getSelectedUsetaxCode can map a combo index straight back to a code.
		int index = 0;
		sTranslated = (m_String.getString(new String(HASUSETAX_NONE)));
		m_UsetaxCombo.addItem( sTranslated );
		m_UsetaxCodeList[index++] = HASUSETAX_NONE;
		sTranslated = (m_String.getString(new String(HASUSETAX_ALL)));
		m_UsetaxCombo.addItem( sTranslated );
		m_UsetaxCodeList[index++] = HASUSETAX_ALL;
		// Without Some, As Coded moves up to index 2. This is why setUsetaxType picks As Coded by
		// item count rather than by a fixed index.
		if ( bSomeWanted ) {
			sTranslated = (m_String.getString(new String(HASUSETAX_SOME)));
			m_UsetaxCombo.addItem( sTranslated );
			m_UsetaxCodeList[index++] = HASUSETAX_SOME;
		}
		sTranslated = (m_String.getString(new String(HASUSETAX_CALCULATE)));
		m_UsetaxCombo.addItem( sTranslated );
		m_UsetaxCodeList[index] = HASUSETAX_CALCULATE;
		// Each type change first updates the rate list's visibility, then reports the untranslated
		// code, not the display text, to listeners.
		m_UsetaxCombo.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ev ) {
				changedSearchListStatus();
				notifySomeHasSelected( getSelectedUsetaxCode() );
			}
		});

		add( computil.getJLabelFor( "A&pply usetax", this ) );
		add( m_UsetaxCombo );

		// Outside the "f" configuration the rate list is still built and has its visibility
		// toggled, but it is never added to the panel.
		if ( USETAXCODE.equals("f") )
		{
			add( m_UsetaxSearch );
		}
	}

	public hasusetax()
	{
		this( true );
	}

	/**
	 * Only an explicit None hides the rate list. An empty selection, which comes back as "",
	 * leaves it visible.
	 */
	private void changedSearchListStatus()
	{
		if ( getSelectedUsetaxCode().equals( HASUSETAX_NONE ) )
		{
			m_UsetaxSearch.setVisible( false );
		}
		else
		{
			m_UsetaxSearch.setVisible( true );
		}
	}

	private String getSelectedUsetaxCode()
	{
		int index = m_UsetaxCombo.getSelectedIndex();
		if ( index < 0 ) {
			return "";
		}
		else {
			return m_UsetaxCodeList[index];
		}
	}

	public void requestFocus()
	{
		m_UsetaxCombo.requestFocus();
	}

	/**
	 * Notifies listeners of the selected use tax type.
	 */
	public void notifySomeHasSelected( String sItem )
	{
		fireMilPayEvent( new milpayevent( hasusetax.this, 64, sItem ) );
	}

	public static String getUsetaxAddCharge()
	{
		return sADDUSETAX;
	}

	public static String getUsetaxFund()
	{
		return sUSETAXFUND;
	}

	static
	{
		sADDUSETAX = EOFactory.getEOString( "usetax_ship_service", "n" );
		boolean hasOneFund = EOFactory.getEOBoolean( "one_fund_usetax", false );
		// The fund is exposed as a string only in single-fund mode; otherwise getUsetaxFund
		// returns null. A missing usetax_fund_num gives "0".
		if ( hasOneFund )
		{
			int fund_num = EOFactory.getEOInt( "usetax_fund_num", 0 );
			sUSETAXFUND = String.valueOf( fund_num );
		}
		else
		{
			sUSETAXFUND = null;
		}
	}

	public static boolean hasUseTax()
	{
		return ( USETAXCODE.equals("n") == false );
	}

	public void setEnabled( boolean bEnabled )
	{
		m_UsetaxCombo.setEnabled( bEnabled );
		if ( bEnabled == false ) {
			m_UsetaxSearch.setVisible( false );
		}
		else {
			changedSearchListStatus();
		}
	}

	/**
	 * Builds one display string per rate by dividing the stored number by 100. For example, "600"
	 * becomes 6.0 and then "6.0%", and an unparsable entry becomes "0.0%". The output keeps the
	 * input's size and order, so rate and description indexes stay aligned.
	 */
	private Vector createPercentVector( Vector vStrings )
	{
		int size = vStrings.size();
		Vector v = new Vector( size );

		for ( int i=0; i < size; i++ ) {
			double percent = 0.0;
			try {
				percent = Double.parseDouble( (String)vStrings.elementAt( i ) );
			}
			catch ( NumberFormatException exc ) {
				// unparsable rates are shown as 0%
			}
			String s = new String( "" + (percent / 100.0) + "%" );
			v.add( s );
		}

		return v;
	}

	public String getUsetaxRate()
	{
		// The checks run in order. The fixed "y" rate wins over any selection, then a None type
		// gives "0", and only after that is the rate list's selection looked up in m_vUsetaxRates,
		// which was handed to the rate list as its code vector.
		if ( USETAXCODE.equals("y") )
		{
			return DEFAULT_USETAX_RATE;
		}

		String sType = getUsetaxType();
		if ( sType != null )
		{
			if ( sType.compareToIgnoreCase( HASUSETAX_NONE ) == 0 )
			{
				return "0";
			}
		}

		int index = m_UsetaxSearch.getSelectedIndex();
		if ( index >= 0 ) {
			return (String) m_vUsetaxRates.elementAt( index );
		}
		else {
			return "";
		}
	}

	public void setUsetaxRate( String sRate )
	{
		int index = m_vUsetaxRates.indexOf( sRate );
		m_UsetaxSearch.setSelectedIndex( index );
	}

	public boolean setUsetaxType( String sType )
	{
		// Sets the usetax type to the given code.

		boolean m_bDoSetUseTaxRate = true;

		// Matching is case-insensitive. Empty or None selects the first row, hides the rate list
		// and returns false, telling the caller not to set a rate.
		if ( sType.equals("") || (sType.compareToIgnoreCase( HASUSETAX_NONE ) == 0) )
		{
			m_UsetaxCombo.setSelectedIndex( 0 );
			m_bDoSetUseTaxRate = false;
			m_UsetaxSearch.setVisible( false );
		}
		else
		{
			if ( sType.compareToIgnoreCase( HASUSETAX_ALL ) == 0 )
			{
				m_UsetaxCombo.setSelectedIndex( 1 );
			}
			else if ( sType.compareToIgnoreCase( HASUSETAX_SOME ) == 0 )
			{
				m_UsetaxCombo.setSelectedIndex( 2 );
			}
			else
			{
				m_UsetaxCombo.setSelectedIndex( m_UsetaxCombo.getItemCount() - 1 );
			}
		}

		return m_bDoSetUseTaxRate;
	}

	public String getUsetaxType()
	{
		// Returns the current usetax type.

		if ( USETAXCODE.equals("n") )
		{
			return HASUSETAX_NONE;
		}

		String sType = getSelectedUsetaxCode();
		if ( sType == null )
		{
			return HASUSETAX_NONE;
		}
		else
		{
			return sType;
		}
	}

	public void clear()
	{
		setUsetaxType( HASUSETAX_NONE );
		m_UsetaxSearch.setSelectedIndex( 0 );
	}

	public void addMilPayListener( milpaylistener l )
	{
		listenerList.add( milpaylistener.class, l );
	}

	public void removeMilPayListener( milpaylistener l )
	{
		listenerList.remove( milpaylistener.class, l );
	}

	protected void fireMilPayEvent( milpayevent e )
	{
		// The array holds class and listener in pairs, so the loop steps by two from the end and
		// calls the most recently added milpaylistener first.
		Object [] listeners = listenerList.getListenerList();
		for ( int i = listeners.length - 2; i >= 0; i-=2 ) {
			if ( listeners[ i ] == milpaylistener.class ) {
				((milpaylistener)listeners[ i + 1 ]).milpayAction( e );
			}
		}
	}
}
