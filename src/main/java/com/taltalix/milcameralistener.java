/*
 * Declares the one callback that receives milcameraevent objects.
 */
package com.taltalix;

import java.util.EventListener;

public interface milcameralistener extends EventListener 
{
	public void milcameraAction(milcameraevent evt);
}
