package com.taltalix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * A Millennium version of JMenuItem that implements ActionListener to
 * react to keyboard accelerators that been added using 
 * <CODE>addIiiPopUpAccelerator(JComponent, KeyStroke, String)</CODE>.
 * Ensures component orientation of the new <code>iiimenuitem</code> instance.
 * 
 * @see javax.swing.JMenuItem
 */
public class iiimenuitem extends JMenuItem implements ActionListener {

    /**
     * iiimenu passes this id to its popup listeners when the item is activated.
     */
    int menuitemId;

	/**
	 * The command to issue if the keyboard accelerator was pressed.
	 */
    String m_ActionCommand;
	/**
	 * The component in which this <code>iiimenuitem</code> was registered
	 * as a keyboard action listener.
	 */
    JComponent m_KeySource;

    /**
     * Ensures component orientation and sets <code>menuItemId</code> for
	 * this <code>iiimenuitem</code> instance.
	 *
	 * @param label The text of this menu item.
	 * @param id Identifier for this menu item.
     */
    public iiimenuitem(String label, int id) {
        super(label);
        computil.applyComponentOrientation(this);
        menuitemId = id;
    }
	
	/**
	 * Registers accelerator keys on a component.
	 * 
	 * @param keySource The component in which the user presses the accelerator keys.
	 * @param key The accelerator keys.
	 * @param actionCommand A string identifying the event as something to be acted upon in <code>actionPerformed</code>.
	 */
    public void addIiiPopUpAccelerator(JComponent keySource, KeyStroke key, String actionCommand) {
		//register shortcut key on actionCommand
        keySource.registerKeyboardAction(this, actionCommand, key, WHEN_IN_FOCUSED_WINDOW);
        // Only the latest registration is remembered. An earlier key source keeps its binding, but
        // its events no longer pass the check in actionPerformed.
        m_ActionCommand = actionCommand;
        m_KeySource = keySource;
    }

	/**
	 * Returns the <code>menuItemId</code> component of this <code>iiimenuitem</code>.
	 * 
	 * @return the <code>menuItemId</code> component.
	 */
    public int getId() {
        return menuitemId;
    }

    /**
     * Provide all (dis-)association functions for clean up.
     * <code>menuItemId</code> does not require any high level clean up.
     */
    public void prepareForGc() {
    }

	/**
	 * Handles the keyboard accelerator registered on the key source.
	 *
	 * When the keyboard accelerator is pressed on the component that
	 * registered this <code>iiimenuitem</code>, an action event is fired from
	 * this <code>iiimenuitem</code> with the registered <code>m_ActionCommand</code>.
	 */
    public  void actionPerformed (ActionEvent e) {
        
        // Both the source and the command must match the stored registration. Any other action
        // event reaching this listener is ignored.
        if (    (e.getSource() == m_KeySource) && //check to see if the event originated from the correct component (the one used to register the accelerator) 
                (e.getActionCommand().equals(m_ActionCommand)) ) { //check to see if event action is the one registered with the accelerator     
            // The event is re-fired with this item as the source, so iiimenu.actionPerformed sees
            // an iiimenuitem and forwards its id.
            fireActionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,m_ActionCommand));            
		}
    }
}
