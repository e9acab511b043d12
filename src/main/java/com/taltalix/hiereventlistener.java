/*
 * Declares the single callback that receives hierevent notifications.
 */
package com.taltalix;

import java.util.EventListener;

public interface hiereventlistener extends EventListener
{
	public void hiereventAction( hierevent e );
}
