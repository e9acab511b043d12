/*
 * Listener that is called through ILSAction with each ILSEvent it receives.
 */
package com.taltalix;

import java.util.EventListener;

public interface ILSListener extends EventListener
{
	public void ILSAction(ILSEvent event);
	
}
