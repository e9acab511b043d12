package com.taltalix.scheduler;

import java.awt.Component;

import javax.swing.event.ChangeListener;

/**
 * Interface implemented by command section editors.
 */
public interface SchedulerCommandEditor
{
	/**
	 * Get the current command string.
	 * @return the command string
	 */
	String getCommand();

	/**
	 * Initialize the editor.
	 * @param job the job
	 */
	void setJob(SchedulerJob job);

	/**
	 * Get the SchedulerJob.
	 * @return the job
	 */
	SchedulerJob getJob();

	/**
	 * Sets the editable flag.
	 * @param bEditable true if editable
	 */
	void setEditable(boolean bEditable);

	/**
	 * Get the editor component.
	 * @return the editor component
	 */
	Component getEditorComponent();

	/**
	 * Add the given change listener to the editor.  The
	 * listener will be notified when the preview value changes.
	 * The view implementation must call 
	 * <code>ChangeListener.stateChanged()</code> with this
	 * <code>SchedulerCommandEditor</code> as the event source.
	 * @param listener the new listener
	 */
	void addChangeListener(ChangeListener listener);

	/**
	 * Remove the given change listener from the editor.
	 * @param listener the listener to remove
	 */
	void removeChangeListener(ChangeListener listener);
}
