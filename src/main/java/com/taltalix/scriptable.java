package com.taltalix;

/**
 * An interface implemented by objects that may
 * have commands executed on them.
 */
public interface scriptable 
{
	/**
	 * Called to cause a command to be carried out.
	 *
	 * @param command The command to be executed.
	 */
	public void runCommand(testcommand command);
}
