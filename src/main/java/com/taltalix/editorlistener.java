package com.taltalix;

import java.util.EventListener;

/** An <code>EventListener</code> that listens for 
 *  the current record to change.
 */
public interface editorlistener extends EventListener{

    /** Signals to the listener that the current record's data
     *  has changed.
     */	
    void recordDataChanged ();
	
}
