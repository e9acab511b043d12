package com.taltalix;

import java.util.Vector;

/**
 * This interface is used by all programs that support navigation modes. It contains methods to get the modes to
 * which the program can navigate, and methods to add and remove modes.
 */
public interface NavPrograms 
{
	/**
	 * Lists the modes the program can navigate to.
	 */
	Vector<AppMode> getModes();
	/**
	 * Neither method takes an argument, so the mode added or removed is chosen by the
	 * implementation.
	 */
	void addMode();
	void removeMode();
}
