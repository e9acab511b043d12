package com.taltalix;

import java.util.EventObject;

/**
 *  cursorevent asks a cursorlistener to change the cursor of its window.
 *  The id is 1 for busy (wait cursor) and 2 for ready (default cursor);
 *  other ids are ignored by the listeners.
 */
public class cursorevent extends EventObject {

	/**
	 * The kind of cursor change: 1 busy, 2 ready.
	 */
	protected int id;

	/**
	 * @param source the component whose work changes the cursor
	 * @param id 1 for busy, 2 for ready
	 */
	public cursorevent( Object source, int id ) {
		super( source );
		this.id = id;
	}

	/**
	 * @return The integer id for this event
	 */
	public int getID() {
		return id;
	}
}
