/*
 * Base panel whose subclasses must provide a way to remove their own menu actions.
 */
package com.taltalix;

public abstract class DLAbstractPanel extends iiipanel
{
	public abstract void removePanelActions();
}
