/*
 * A scroll pane that paints its viewport with SierraColor.BACKGROUND_COLOR and always uses
 * delayscrollpaneui as its UI.
 */
package com.taltalix;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

public class delayscrollpane
	extends JScrollPane {

	public delayscrollpane(Component view, int vsbPolicy, int hsbPolicy) {
		super( view, vsbPolicy, hsbPolicy );
		JViewport vp = getViewport();
		vp.setBackground( SierraColor.BACKGROUND_COLOR );
	}
	public delayscrollpane() {
		this( null, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
	}
	public delayscrollpane( Component view ) {
		this( view, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
	}
	public delayscrollpane(int vsbPolicy, int hsbPolicy) {
		this(null, vsbPolicy, hsbPolicy);
	}
	/**
	 * JScrollPane's constructor calls updateUI, so this override installs a fresh
	 * delayscrollpaneui both at construction and on each look-and-feel update.
	 */
	public void updateUI() {
		setUI( new delayscrollpaneui() );
	}
}
