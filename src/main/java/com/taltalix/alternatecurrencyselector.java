package com.taltalix;

import java.util.Vector;

/****************************************************************************
*
*		alternatecurrencyselector
*
*		An object to select the alternate currency from the user
*
*								usage
*							----------------
*
*	Use the static methods to get a combobox of the alternate currencies.
*
******************************************************************************/

public class alternatecurrencyselector
{
	public static milstring m_String = milstring.getInstance();
	public static final String LOCAL_CURRENCY = "Local Currency";
/******************************************************************************
*                             getComboBox
******************************************************************************/
/**
 * Returns a combobox of the alternate currencies without a local currency entry
 * @return The created combobox
 */
public static combobox getAltCurrencyComboBox () {	return getAltCurrencyComboBox( false );}
/******************************************************************************
*                             getComboBox
******************************************************************************/
/**
 * Returns a combobox created from the currency codes and rates
 * @param bWantLocalCurrency      true to add a local currency entry at the top
 * @return The created combobox
 */
public static combobox getAltCurrencyComboBox ( boolean bWantLocalCurrency )
{
	combobox ComboBox = new combobox();
	// Codes and rates are paired by position, so both vectors must come back in the same order.
	Vector				CurrencyCodes = getCodes(), CurrencyRates = getRates();


	// supply a local_currency selection if the user said they wanted one. 
	// (fund's can have no foreign fee... which is local currency)

	if ( bWantLocalCurrency )
	{
		// The entry goes to index 0 of both vectors to keep them aligned; its rate is a blank
		// placeholder.
		CurrencyCodes.insertElementAt( new String( LOCAL_CURRENCY ), 0 );
		CurrencyRates.insertElementAt( new String( "  " ), 0 );
	}

    ComboBox.setCodeVector( CurrencyCodes, true );
    ComboBox.setDescVector( CurrencyRates );
	return ComboBox;
}


/******************************************************************************
*                             getCodes
******************************************************************************/
/**
 * Returns the vector of code strings for the combobox
 * @return The vector of code strings
 */
public static Vector getCodes()
{
	return forcurinfo.getInstance().getForCurCodes();
}

/******************************************************************************
*                             getRates
******************************************************************************/
/**
 * Returns the vector of rate strings for the combobox
 * @return The vector of rate strings
 */
public static Vector getRates()
{	return forcurinfo.getInstance().getForCurRates();
}

}
