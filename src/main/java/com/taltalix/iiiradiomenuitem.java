package com.taltalix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
* A radio button menu item that carries an id that identifies it within
* its menu.  A keyboard accelerator on another component can be routed
* to this item with <code>addIiiPopUpAccelerator</code>.
 */
public class iiiradiomenuitem extends JRadioButtonMenuItem implements ActionListener
{
	// Here is where we store the item's id.
	int menuitemId;
	/**
	 * Both this field and m_KeySource stay null until addIiiPopUpAccelerator is called.
	 */
	String m_ActionCommand;
	JComponent m_KeySource;
	
	// Standard constructor
	public iiiradiomenuitem(String label, int id)
	{
		super(label);
		
		menuitemId = id;
	} // end Constructor
	
	// Since you need to know which menu item
	// was selected
	public int getId()
	{
		return menuitemId;
	} // end getId()
	
	// If we want to add accelerators from the source to the resulting menu
	// item, this is the chore that we must take care of:
	public void addIiiPopUpAccelerator(JComponent keySource, KeyStroke key,
		String actionCommand)
	{
		// WHEN_IN_FOCUSED_WINDOW fires the key whenever the window containing keySource has focus.
		// Only the last keySource and command are remembered, so earlier registrations still reach
		// actionPerformed but are ignored.
		keySource.registerKeyboardAction(this, actionCommand, key,
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		m_ActionCommand = actionCommand;
		m_KeySource = keySource;
	} // end addIiiPopUpAccelerator
  	
  	public void prepareForGc() {} // end prepareForGc()
  	/*------------------------------------------------------------------------
     ------------------------------  Callbacks  ---------------------------------
     ------------------------------------------------------------------------*/
  	public void actionPerformed(ActionEvent e)
  	{
  		// Just pass it on:
  		if ( (e.getSource() == m_KeySource) &&
  			  (e.getActionCommand().equals(m_ActionCommand)))
  		{
  			// The event is fired again with this item as its source, so the item's own listeners
  			// see an ordinary selection.
  			fireActionPerformed(new ActionEvent(this,
  			 ActionEvent.ACTION_PERFORMED, m_ActionCommand));
  		} // end if
  	} // end actionPerformed(ActionEvent e)
} // end iiiradiomenuitem
