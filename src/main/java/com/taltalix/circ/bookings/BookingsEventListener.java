/*
 * Lets a component be asked to carry out an action given as an int code.
 */
package com.taltalix.circ.bookings;

public interface BookingsEventListener {
	public void requestFireAction(int iActionType);	
}
