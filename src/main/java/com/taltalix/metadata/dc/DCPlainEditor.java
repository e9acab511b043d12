/*
 * Multi-line, word-wrapping text editor for one property value that reports each insertion or
 * removal of text as a ChangeEvent to its ChangeListeners. Its caret-up and caret-down keys are
 * replaced through an ActionMap shared by all instances. The wrapped action runs first, and if the
 * caret did not move, focus passes to the previous or next component. setContent loads text
 * without firing change events, so only user edits reach the listeners.
 */
package com.taltalix.metadata.dc;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

class DCPlainEditor extends JTextArea
	implements DCValueEditor, DocumentListener
{
    //=============================================================================================
    // CONSTANTS & DATA
    //
	private static ActionMap sharedActionMap = null;

    //=============================================================================================
    // LIFECYCLE
    //
    DCPlainEditor()
    {
        setLineWrap(true);
        setWrapStyleWord(true);

        // Uses the look-and-feel border of single-line text fields instead of the text area's
        // default.
        setBorder((Border)UIManager.get("TextField.border"));

        // Inherit the focus traversal keys so Tab moves focus
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

        // Register listener to handle model changes
        getDocument().addDocumentListener(this);
    }

    //=============================================================================================
    // ACCESS
    //
    public void updateUI()
    {
        // super.updateUI reinstalls the look-and-feel action map, so the shared map has to be put
        // back in front of it on every UI change.
        super.updateUI();

        ActionMap am = getSharedActionMap(getActionMap());
        // A null result means there is no map or the shared map is already installed, so the
        // current map is kept.
        if (am != null)
        {
            setActionMap(am);
        }
    }

    //=============================================================================================
    // HELPERS
    //
    private static ActionMap getSharedActionMap(ActionMap am)
    {
        // Returns the shared map to install in front of am, or null when nothing should change.
        if (am == null)
        {
            return null;
        }

        // See if we have already created the shared map.
        if (sharedActionMap != null && sharedActionMap == am)
        {
            // am is already the shared map, as when updateUI runs twice on one instance; returning
            // null avoids making the map its own parent.
            return null;
        }

        // See if the shared map already has action map as parent
        if (sharedActionMap != null && sharedActionMap.getParent() == am)
        {
            // Every instance under the same look and feel has the same parent map, so the one
            // shared map is reused.
            return sharedActionMap;
        }

        // Create new shared map
        sharedActionMap = new ActionMap();
        // The map is static, so a look-and-feel change that supplies a different parent replaces
        // it for all later calls; keys not overridden below fall through to the parent.
        sharedActionMap.setParent(am);

        // Replace caret-up & caret-down actions
        Action action = am.get("caret-up");
        if (action != null)
        {
            sharedActionMap.put("caret-up", new NavigationAction(action, true));
        }

        action = am.get("caret-down");
        if (action != null)
        {
            sharedActionMap.put("caret-down", new NavigationAction(action, false));
        }

        return sharedActionMap;
    }

    //=============================================================================================
    // INNER CLASSES
    //
    private static class NavigationAction
        extends TextAction
    {
        private Action actn;
        private boolean up;

        private NavigationAction(Action actn, boolean up)
        {
            super((String)actn.getValue("Name"));
            this.actn  = actn;
            this.up    = up;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Save caret position before delegating action.
            JTextComponent target = getTextComponent(e);
            // -1 marks that no text component was found, which later skips the focus move.
            int pos = (target != null) ? target.getCaretPosition() : -1;

            // Delegate action
            this.actn.actionPerformed(e);

            // If caret position did not change then pass focus to next component.
            if (pos > -1 && pos == target.getCaretPosition())
            {
                // Example: on the first line at offset 0, caret-up leaves the caret at 0, so focus
                // moves backward; on a middle line the caret moves and focus stays.
                KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                if (this.up)
                {
                    kfm.focusPreviousComponent(target);
                }
                else
                {
                    kfm.focusNextComponent(target);
                }
            }
        }
    }

	/**
	 * @see com.taltalix.metadata.dc.DCValueEditor#getComponent()
	 */
	public Component getComponent()
	{
		return this;
	}

	/**
	 * @see com.taltalix.metadata.dc.DCValueEditor#getContent()
	 */
	public String getContent()
	{
		return getText();
	}

	/**
	 * @see com.taltalix.metadata.dc.DCValueEditor#setContent(java.lang.String)
	 */
	public void setContent(String s)
	{
        // Detaching the listener while loading keeps setText's removal and insertion from firing
        // change events, so a load is never taken for a user edit.
        getDocument().removeDocumentListener(this);

		setText(s);
		// Shows the start of the value rather than leaving the caret after the loaded text.
		setCaretPosition(0);

        getDocument().addDocumentListener(this);
	}

    //=============================================================================================
    // LISTENER SUPPORT
    //
	/**
	 * @see com.taltalix.metadata.dc.DCValueEditor#addChangeListener(javax.swing.event.ChangeListener)
	 */
	public void addChangeListener(ChangeListener l)
	{
		listenerList.add(ChangeListener.class, l);
	}

	/**
	 * @see com.taltalix.metadata.dc.DCValueEditor#removeChangeListener(javax.swing.event.ChangeListener)
	 */
	public void removeChangeListener(ChangeListener l)
	{
		listenerList.remove(ChangeListener.class, l);
	}

    protected void fireStateChanged()
	{
		Object[] listeners = listenerList.getListenerList();
		ChangeEvent e = null;

		// The listener list holds class/listener pairs, so the loop steps by two from the last
		// pair; listeners are told in reverse order of registration, and one event object is
		// created lazily and shared.
		for (int i = listeners.length -2; i >=0; i -=2)
		{
			if (listeners[i] == ChangeListener.class)
			{
				if (e == null)
				{
					e = new ChangeEvent(this);
				}

				((ChangeListener)listeners[i+1]).stateChanged(e);
			}
		}
	}

    public void insertUpdate(DocumentEvent e)
    {
        fireStateChanged();
    }

    public void removeUpdate(DocumentEvent e)
    {
        fireStateChanged();
    }

    /**
     * Fires only for attribute changes, which leave the text value unchanged.
     */
    public void changedUpdate(DocumentEvent e)
    {
        // do nothing
    }
}
