/*
 * Base for callbacks run when a card swipe finishes; it carries the patron and charge context
 * needed to build a payment. Subclasses implement completed. getPaymentInfo reads whatever card
 * fields the swipe listener currently holds, so it reflects the most recent parsed swipe, and
 * combines them with the stored patron details and charges.
 */
package com.taltalix.circ.ecom.cardswipe;

import com.taltalix.circ.ecom.PatronCharge;
import com.taltalix.circ.ecom.PaymentInfo;
import com.taltalix.connect.money;

public abstract class CreditCardSwipeCompletionListener 
{
	private CreditCardSwipeListener creditCardSwipeListener;
	private money serviceCharge;
	private int patronRecnum;
	private String homeLib;
	private String libuser;
	private PatronCharge[] patronCharges;
	
	public CreditCardSwipeCompletionListener(CreditCardSwipeListener creditCardSwipeListener,
		money serviceCharge, int patronRecnum, String homeLib, String libuser,
		PatronCharge[] patronCharges)
	{
		this.creditCardSwipeListener = creditCardSwipeListener;
		this.serviceCharge = serviceCharge;
		this.patronRecnum = patronRecnum;
		this.homeLib = homeLib;
		this.libuser = libuser;
		this.patronCharges = patronCharges;
	}
	
	public PaymentInfo getPaymentInfo()
	{
		String lastName = creditCardSwipeListener.getLastName();
		String firstNameAndInitial = creditCardSwipeListener.getFirstNameAndInitial();
		String accountNumber = creditCardSwipeListener.getAccountNumber();
		// Month and year are empty strings if no swipe has been parsed yet or if the parsed date
		// is not four characters long.
		String expirationMonth = creditCardSwipeListener.getExpirationDateMonth();
		String expirationYear = creditCardSwipeListener.getExpirationDateYear();
		String trackOne = creditCardSwipeListener.getTrackOne();
		String trackTwo = creditCardSwipeListener.getTrackTwo();
		
		// finesTotal is built by calling add with each patron charge; totalCharge is then built
		// from finesTotal and the service charge, so the fines and the total are passed as
		// separate values.
		money finesTotal = new money();
		for (int i=0; i<patronCharges.length; i++) finesTotal.add(patronCharges[i].getCharge());
		money totalCharge = new money();
		totalCharge.add(finesTotal);
		totalCharge.add(serviceCharge);
		
		// Before any swipe both name parts are empty, so the formatted name is a single space.
		String formatedName = lastName + " " + firstNameAndInitial;
		return new PaymentInfo(patronRecnum, homeLib, libuser, finesTotal, 
			serviceCharge, totalCharge, patronCharges, formatedName,
			accountNumber, expirationMonth, expirationYear, 
			trackOne, trackTwo);
	}
	
	public abstract void completed(CreditCardSwipeCompletionEvent event);
}
