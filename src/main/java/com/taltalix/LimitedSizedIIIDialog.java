/*
 * Builds dialogs that, once the superclass constructor has run, are resized from their owner
 * window through WindowUtils.calculateSize with a fixed ratio and the height taken from the
 * parent. Four constructors do the work, for a Frame or JDialog owner with or without a component
 * name, and the others delegate to them with an empty title or no panel. The static factory finds
 * the owner by looking for the window that holds a given component.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Dialog whose size is calculated from its parent window.
 */
public class LimitedSizedIIIDialog extends iiidialog {
	/**
	 * Ratio passed to WindowUtils.calculateSize by each of the four base constructors, so changing
	 * it resizes every dialog built here.
	 */
	private static final double POPUP_TO_PARENT_RATIO = .95;
	private static final Dimension DEFAULT_POPUP_SIZE = new Dimension(800, 600);

	public LimitedSizedIIIDialog(String name, iiipanel panel, Frame parent, String sTitle, boolean bIsModal) {
		super(panel, parent, sTitle, bIsModal);
		setName(name);
		// setSize runs after the superclass constructor, so this size replaces any size the
		// superclass set.
		setSize(WindowUtils.calculateSize(parent, POPUP_TO_PARENT_RATIO, WindowUtils.AspectDirection.HEIGHT_FROM_PARENT));
	}

	public LimitedSizedIIIDialog(iiipanel panel, Frame parent, String sTitle, boolean bIsModal) {
		super(panel, parent, sTitle, bIsModal);
		setSize(WindowUtils.calculateSize(parent, POPUP_TO_PARENT_RATIO, WindowUtils.AspectDirection.HEIGHT_FROM_PARENT));
	}

	public LimitedSizedIIIDialog(String name, JDialog parent, iiipanel panel, String sTitle, boolean bIsModal) {
		super(parent, panel, sTitle, bIsModal);
		setName(name);
		setSize(WindowUtils.calculateSize(parent, POPUP_TO_PARENT_RATIO, WindowUtils.AspectDirection.HEIGHT_FROM_PARENT));
	}

	public LimitedSizedIIIDialog(JDialog parent, iiipanel panel, String sTitle, boolean bIsModal) {
		super(parent, panel, sTitle, bIsModal);
		setSize(WindowUtils.calculateSize(parent, POPUP_TO_PARENT_RATIO, WindowUtils.AspectDirection.HEIGHT_FROM_PARENT));
	}

	public LimitedSizedIIIDialog(iiipanel panel, Frame parent, boolean bIsModal) {
		this(panel, parent, "", bIsModal);
	}

	public LimitedSizedIIIDialog(Frame parent, String sTitle, boolean bIsModal) {
		this((iiipanel) null, parent, sTitle, bIsModal);
	}

	public LimitedSizedIIIDialog( Frame parent) {
		this(null, parent, "", true);
	}

	public LimitedSizedIIIDialog(String sTitle, JDialog dialog, boolean bIsModal) {
		// Uses the JDialog-owner form with no panel, so the dialog is sized from that JDialog.
		this(dialog, null, sTitle, bIsModal);
	}

	/**
	 * Creates a dialog owned by the window that contains the given component.
	 */
	public static LimitedSizedIIIDialog createLimitedSizedDialog(
	iiipanel p, Component parent, String title, boolean isModal) {
	// If the ancestor is a Frame, it owns the dialog; if it is a JDialog, that dialog owns it;
	// otherwise, including when getWindowAncestor returns null, JOptionPane supplies a frame for
	// the component.
	Window win = SwingUtilities.getWindowAncestor(parent);
	if (win instanceof java.awt.Frame) {
		return (new LimitedSizedIIIDialog(p, (java.awt.Frame) win, title, isModal));
	} else if (win instanceof JDialog) {
		JDialog dlg = (JDialog) win;
		// A modal owner forces a modal child: with isModal false and a modal owner the result is
		// still modal, while a modeless owner keeps the caller's choice.
		return (new LimitedSizedIIIDialog(dlg, p, title, dlg.isModal() ? true : isModal));
	} else {
		return (new LimitedSizedIIIDialog(p, JOptionPane.getFrameForComponent(parent), title, isModal));
	}
}
}
