package com.taltalix;

import java.util.EventListener;

/**
 * Interface for listening to milcirc events.
 */
public interface milcirclistener extends EventListener
{
/******************************************************************************
 ***** milcirclistener
 ******************************************************************************
 */
 	/**
 	 * The objects that processes the milcirc event load.
 	 * 
 	 * @param milcircevt  The event object.
 	 */
 	public void milcircAction(milcircevent milcircevt);
}
