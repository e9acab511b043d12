/*
 * A Swing panel that lists saved sorts in a boolsortselectpanel, with New, Edit and Delete buttons
 * below it. The constructor only makes the buttons. pack builds the select panel, layout and
 * listeners, and gainFocus runs it on the first focus, so saveSortUpdate and exit need gainFocus
 * or pack to have run first. A click and an Enter key release on a button both lead to the same
 * newASort, editASort or deleteASort call. Button enabling joins boolmanagerPanel's
 * full-authorization check with its read_only flag. exit detaches the listeners and drops the
 * references.
 */
package com.taltalix.bool;

import com.taltalix.computil;
import com.taltalix.iboolenabledbuttoncommand;
import com.taltalix.iiipanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;

/**
 * Boolean sort editor.
 *
 */
public class boolsortpanel extends iiipanel implements KeyListener, ActionListener, iboolenabledbuttoncommand
{
	/** top selection panel */
	private boolsortselectpanel mSelectSortPanel;
	
	/** buttons to edit/remove/create a saved sort */
	private JButton mNewSortButton, mEditButton, mDeleteButton;
	/**
	 * Set by gainFocus after its first pack, so the components and listeners are built only once.
	 */
	private boolean packed = false;
	
		/** Constructor */
	public boolsortpanel()
	{
		mNewSortButton = computil.getJButton("&New");
		mEditButton = computil.getJButton("&Edit");
		mDeleteButton = computil.getJButton("&Delete");
	}

	public void pack() 
	{
		System.out.println("----> packing boolsortpanel ----");
		mSelectSortPanel = new boolsortselectpanel(this);
		mSelectSortPanel.startPanel();
		mSelectSortPanel.setAuthorizedButtons(mEditButton, mDeleteButton);
		mSelectSortPanel.setAuthorization();
				
		setLayout(new BorderLayout());

		setContentTitle("Saved Sorts");

		Box vbox = Box.createVerticalBox();
		add(vbox, BorderLayout.CENTER);

		vbox.add(mSelectSortPanel);
		Component c = Box.createVerticalStrut(7);
		vbox.add(c);

		mNewSortButton.addActionListener(this);
		mNewSortButton.addKeyListener(this);
		// With no saved sort listed, this disables Edit and Delete if they are enabled; New is
		// left as it is.
		if (mSelectSortPanel.noSortInPanel())
		{
			enabledButtons(false);
		}
		mEditButton.addActionListener(this);
		mEditButton.addKeyListener(this);
		mDeleteButton.addActionListener(this);
		mDeleteButton.addKeyListener(this);

		Box glueHBox = new Box(BoxLayout.LINE_AXIS);
		add(glueHBox, BorderLayout.SOUTH);

		// Pixel gap between neighbouring buttons; the glue at both ends centres the row.
		int space = 25;
		
		Component glue = Box.createHorizontalGlue();
		glueHBox.add(glue);
		glueHBox.add(mNewSortButton);
		Component strut  = Box.createHorizontalStrut(space);
		glueHBox.add(strut);
		glueHBox.add(mEditButton);
		strut  = Box.createHorizontalStrut(space);
		glueHBox.add(strut);
		glueHBox.add(mDeleteButton);
		glue = Box.createHorizontalGlue();
		glueHBox.add(glue);

		// A left-to-right default orientation is used as it is; any other default is replaced by
		// RIGHT_TO_LEFT.
		if(computil.getDefaultComponentOrientation().isLeftToRight())
		{
			glueHBox.setComponentOrientation(computil.getDefaultComponentOrientation());
		}
		else
		{
			glueHBox.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
	}
	
	public boolean hasCreateListAuthorization()
	{
		return boolmanagerPanel.hasFullAuthorization();
	}

	public void setAuthorization()
	{
		boolean authorization = boolmanagerPanel.hasFullAuthorization();
		// read_only disables New and Delete, but Edit depends only on authorization, so Edit stays
		// enabled for a read-only user with full authorization.
		mNewSortButton.setEnabled(!boolmanagerPanel.read_only && authorization);
		mEditButton.setEnabled(authorization);
		mDeleteButton.setEnabled(!boolmanagerPanel.read_only && authorization);
	}

	
	public void gainFocus()
	{
		if(!packed)
		{
			pack();
			packed = true;
		}
		// Runs on every call, not just the first, so the table is reloaded each time the panel
		// gains focus.
		mSelectSortPanel.firstRowGainFocus();
		mSelectSortPanel.reloadTable();
	}
	
	/** Refreshes the table with the given saved sort.
	 */
	public void saveSortUpdate(String name, boolsortinfo newSortInfo)
	{
		mSelectSortPanel.refreshTable(name, newSortInfo);
	}
	
	/**
	 * Touches only a button whose enabled state differs from flag, and then enables it only if
	 * authorization allows, and for Delete only if read_only is also false. Example: with flag
	 * true, Edit disabled and no authorization, Edit stays disabled; with flag false, an enabled
	 * Edit is disabled.
	 */
	private void enabledButtons(boolean flag)
	{

		// if the enabled flag is different then for the current state of
		// the button(s) then,
		// enable the button(s) if the enabled flag is true AND
		// the user has create lists authorization; else disable them
		if(mEditButton.isEnabled() != flag)
		{
			mEditButton.setEnabled(flag && hasCreateListAuthorization());
		}
		if(mDeleteButton.isEnabled() != flag)
		{
			mDeleteButton.setEnabled(!boolmanagerPanel.read_only && flag && hasCreateListAuthorization());
		}
	}
	
	public void keyReleased(KeyEvent ev)
	{
		// Enter released on a focused button runs its command, the same as a click in
		// actionPerformed.
		if(ev.getKeyCode() != KeyEvent.VK_ENTER)
		{
			return;
		}
		Object source = ev.getSource();
		if(source == mNewSortButton)
		{
			mSelectSortPanel.newASort();
		}
		else if (source == mEditButton)
		{
			mSelectSortPanel.editASort();
		}
		else if (source == mDeleteButton)
		{
			mSelectSortPanel.deleteASort();
		}
	}
	
	public void keyPressed(KeyEvent ev)
	{
	}
	public void keyTyped(KeyEvent ev)
	{
	}

	public void actionPerformed(ActionEvent ev)
	{
		Object source = ev.getSource();
		if(source == mNewSortButton)
		{
			mSelectSortPanel.newASort();
		}
		else if (source == mEditButton)
		{
			mSelectSortPanel.editASort();
		}
		else if (source == mDeleteButton)
		{
			mSelectSortPanel.deleteASort();
		}
	}
	
	/** iboolenabledbuttoncommand defines this */
	public void enabled(boolean flag)
	{
		enabledButtons(flag);
	}

	/** remove from all listeners */
	public boolean exit()
	{
		mNewSortButton.removeActionListener(this);
		mNewSortButton.removeKeyListener(this);
		mEditButton.removeActionListener(this);
		mEditButton.removeKeyListener(this);
		mDeleteButton.removeActionListener(this);
		mDeleteButton.removeKeyListener(this);
		// After this the button fields are null, so exit must be the last call the panel receives.
		mNewSortButton = null;
		mEditButton = null;
		mDeleteButton = null;
		mSelectSortPanel.exit();
		mSelectSortPanel = null;

		super.exit();
		return true;
	}
	

}
