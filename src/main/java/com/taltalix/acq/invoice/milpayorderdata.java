package com.taltalix.acq.invoice;

import com.taltalix.amountdata;
import com.taltalix.connect.money;
import com.taltalix.currency;
import com.taltalix.util.iiitok;

import java.util.NoSuchElementException;

public class milpayorderdata extends InvoiceLine 
{

	public String toServerString()
	{
		StringBuffer sValue = new StringBuffer( 300 );
		
		
		if(m_sTitle == null)
		{
			m_sTitle = "";
		}
		
		String encumber = "" + m_nDisEncum;
		String vendor = m_sVendor == null ? "" : m_sVendor;
		String subFund = m_sSubFund == null ? "" : m_sSubFund;
		String useTax = m_bUsetax ? "true" : "false";
		sValue.append( m_nIndex );
		sValue.append( "\u0002" );
		sValue.append( getOrderNumberRaw() );
		sValue.append( "\u0002" );
		sValue.append( m_sTitle );
		sValue.append( "\u0002" ) ;
		sValue.append( m_sFund );
		sValue.append( "\u0002" ) ;
		sValue.append( m_PaidAmount.getLocalAmount().toUnformattedString() );
		sValue.append( "\u0002" ) ;
		sValue.append( m_ListPrice.getLocalAmount().toUnformattedString() );
		sValue.append( "\u0002" ) ;
		sValue.append( m_sCopies );
		sValue.append( "\u0002" ) ;
		sValue.append( m_sNotes );
		sValue.append( "\u0002" ) ;
		sValue.append( encumber );
		sValue.append( "\u0002" ) ;
		sValue.append( subFund );
		sValue.append( "\u0002" ) ;
		sValue.append( vendor );
		sValue.append( "\u0002" ) ;
		sValue.append( useTax );
		sValue.append( "\u0002" ) ;
		char cMulti = (m_cMulti == '!') ? '*' : m_cMulti;
		cMulti = (cMulti == '&') ? '1' : cMulti;
		sValue.append( cMulti );

		return sValue.toString();
	}

	public boolean parseLineItem(String sLineItem, currency Currency)
	{
		if( sLineItem ==  null )
			return false;

		iiitok tokens = new iiitok( sLineItem, "\u0002" );		
		try {
			String token;
			
			money tokenValue;
			amountdata amount;
			
			// order number
			token = tokens.nextToken();
			if (token == null || token.length() < 1) {
				System.out.println("record number doesn't exist from string");
				return false;
			}
			setOrderNumber( token );

			// title
			token = tokens.nextToken();
			setTitle( token );

			// fund
			token = tokens.nextToken();
			setFund( token );

			// payment
			token = tokens.nextToken();
			if (token != null && token.length() >= 0) {
				tokenValue = new money( token );
			} else {
				tokenValue = new money();
			}
			amount = new amountdata(Currency, null);
			amount.setLocalAmount( tokenValue );
			setPaidAmount( amount );

			// price
			token = tokens.nextToken();
			if (token != null && token.length() >= 0) {
				tokenValue = new money( token );
			} else {
				tokenValue = new money();
			}
			amount = new amountdata(Currency, null);
			amount.setLocalAmount( tokenValue );
			setListPrice( amount );

			// copies
			token = tokens.nextToken();
			setCopies( token );

			// notes
			token = tokens.nextToken();
			setNotes( token );

			// encumber/discount flag
			token = tokens.nextToken();
			try {
				int amt = Integer.parseInt( token );
				setDisEncum( amt );
			}
			catch( Exception ex )
			{
				setDisEncum( 0 );
			}

			// subfund
			token = tokens.nextToken();
			if( token != null && token.length() > 0 )
			{
				setSubFund( token );
			}

			// vendor
			token = tokens.nextToken();
			if( token != null && token.length() > 0 )
			{
				setVendor( token );
			}

			// usetax
			token = tokens.nextToken();
			if( token != null && token.equals("true") )
			{
				setUsetax( true );
			}
			else
			{
				setUsetax( false );
			}
			
			// multi flag
			token = tokens.nextToken();
			if( token != null && token.length() > 0 )
			{
				setMultiFlag( token.charAt( 0 ) );
			}

			
		} catch (NoSuchElementException e)
		{
			System.out.println("error while parsing lineitem");
			return false;
		}
	
		if( !isMulti() && getCopies() < 1 ) 
		{
			setCopies( 1 );
		}
		setFilled(true);
		return true;
	}

}
