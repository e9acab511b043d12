/*
 * Callback the dispatcher invokes with each incoming IPCEvent, on the AWT event thread.
 */
package com.taltalix;

import java.util.EventListener;

public interface IPCListener extends EventListener
{
	public void IPCAction( IPCEvent e ) ;
}
