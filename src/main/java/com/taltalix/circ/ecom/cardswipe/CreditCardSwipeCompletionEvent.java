/*
 * Signals that a swipe capture has finished; fireCardScanCompletionEvent sets the swipe listener
 * as its source.
 */
package com.taltalix.circ.ecom.cardswipe;

import java.util.EventObject;

public class CreditCardSwipeCompletionEvent extends EventObject
{
	public CreditCardSwipeCompletionEvent(Object source) {
		super(source);
	}
}
