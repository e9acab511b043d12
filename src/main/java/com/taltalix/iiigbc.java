/*
 * Extends GridBagConstraints with constructors that set every field in one call. The shorter forms
 * default to zero insets and padding, a 0.001 weight in both directions, a 1 x 1 cell, and a WEST
 * anchor with HORIZONTAL fill.
 */
package com.taltalix;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class iiigbc
	extends java.awt.GridBagConstraints {

	public iiigbc(int gx, int gy, int gw, int gh,
		double wx, double wy,
		int anchor, int fill,
		Insets insets,
		int ipadx, int ipady) {
		super();
		this.gridx = gx;
		this.gridy = gy;
		this.gridwidth = gw;
		this.gridheight = gh;
		this.weightx = wx;
		this.weighty = wy;
		this.anchor = anchor;
		this.fill = fill;
		this.insets = insets;
		this.ipadx = ipadx;
		this.ipady = ipady;
	}

	public iiigbc(int gx, int gy, int gw, int gh,
		double wx, double wy,
		int anchor, int fill) {
		this(gx, gy, gw, gh, wx, wy, anchor, fill, new Insets(0, 0, 0, 0), 0, 0);
	}

	public iiigbc(int gx, int gy, int gw, int gh,
		int anchor, int fill) {
		// Small nonzero weights let GridBagLayout share out extra space instead of clustering all
		// cells in the center, as it does when every weight is zero.
		this(gx, gy, gw, gh, 0.001d, 0.001d, anchor, fill);
	}

	public iiigbc(int gx, int gy,
		int anchor, int fill) {
		this(gx, gy, 1, 1, 0.001d, 0.001d, anchor, fill);
	}

	public iiigbc(int gx, int gy) {
		this(gx, gy, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
	}

	public void prepareForGc() {
	}
}
