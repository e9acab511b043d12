/*
 * Carries a hierarchy-view notification to listeners, with one of the id constants below and
 * optional data, all passed up to iiievent.
 */
package com.taltalix;

import com.taltalix.event.iiievent;

public class hierevent extends iiievent
{
	public static final int SELECT_NODE = 1;
	public static final int NEW_NODE = 2;
	public static final int UP_LEVEL = 3;
	public static final int INSERT_FUND = 4;
	public static final int DONE_INSERT_FUND = 5;

	public hierevent( Object source )
	{
		super( source );
	}

	public hierevent( Object source, int nId )
	{
		super( source, nId );
	}

	public hierevent( Object source, int nId, Object data )
	{
		super( source, nId, data );
	}
}
