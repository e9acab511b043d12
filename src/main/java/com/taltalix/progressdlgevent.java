package com.taltalix;

import java.util.EventObject;

/**
 *  progressdlgevent tells a progressdlglistener that an action took place in a
 *  progress dialog or panel.  The id 1 means the user pressed its button
 *  (cancel / exit).
 */
public class progressdlgevent extends EventObject {

	/**
	 * The kind of action: 1 for the dialog's button.
	 */
	protected int id;

	/**
	 * @param source the progress dialog or panel
	 * @param id the kind of action
	 */
	public progressdlgevent( Object source, int id ) {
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
