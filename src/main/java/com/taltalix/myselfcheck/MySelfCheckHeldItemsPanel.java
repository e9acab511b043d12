/*
 * A dialog table of the patron's held items, titled from HELD_ITEMS_TABLE_TITLE. displayDialog
 * builds a new panel each time, so holds are fetched again from MySelfCheckProtocol on every
 * opening.
 */
package com.taltalix.myselfcheck;

import java.awt.Container;
import java.util.Hashtable;

public class MySelfCheckHeldItemsPanel extends MySelfCheckTablePanel {

	private MySelfCheckHeldItemsPanel( )
	{
		super( MySelfCheckPreferences.getInstance().get( "HELD_ITEMS_TABLE_TITLE" ) );
		MySelfCheckProtocol protocol = MySelfCheckProtocol.getInstance( );
		Hashtable map = protocol.getHolds( );
		pack( map );
	}

	/**
	 * Passes the holds map to the table unchanged.
	 */
	public Hashtable tableModelMapFilter( Hashtable map ) {
		return map;
	}

	public static void displayDialog( final Container parent ) {
		MySelfCheckHeldItemsPanel panel = new MySelfCheckHeldItemsPanel( );
		MySelfCheckTablePanel.displayDialog( parent, panel );
	}
}
