package com.taltalix;

/**
 * traversable
 *
 * An object is traversable if it must be "entered" when you access an item
 * based on it, and be exited when you are done with that item.  The object
 * will only store one record at a time, so enter a new record, then do to it
 * what you need, then <code>exit()</code> it, then enter another item and
 * repeat.
 *
 * For example, a result set is traversable.  To use the result set for
 * anything you need to call <code>enter()</code> on it, then acees the
 * records, then call <code>exit()</code> when finished.
 */
public interface traversable
{
/**
 * Enter allows the application to prep to have something read from this
 * traversable object.
 */
	public boolean enter();

/**
 * Exit should be called when the application is done with the traversable
 * object.
 */
	public boolean exit();
}
