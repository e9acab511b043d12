package com.taltalix;

import java.awt.Component;
import java.awt.Frame;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Process-wide stack of open windows, used to find the parent for a new window.
 */
public class windowstack
{
	private static windowstack m_Instance;
	private Stack m_Stack;

	private windowstack()
	{
		m_Stack = new Stack();
	}
	
	//Singleton instance method
	public static windowstack getInstance()
	{
		// Created lazily on first call. Later calls return the same instance.
		if (m_Instance == null)
		{
			synchronized(windowstack.class)
			{
				if (m_Instance == null)
				{
					m_Instance = new windowstack();
				}
			}
		}
		return m_Instance;
	}
	
	public Object push (Object item)
	{
		return m_Stack.push(item);
	}
	
	/*
	 * pop
	 * 
	 *  Pop the item at the top of the stack
	 */
	public Object pop()
	{
		Object element = null;
		
		try
		{
			// Popping an empty stack returns null instead of throwing.
			if (m_Stack.size()>0)
				element = m_Stack.pop();
		}
		catch (EmptyStackException ese)
		{
			element = null;
		}
		catch (Throwable e)
		{
			}
		return element;
	}
	
	/*
	 *
	 * getTopComponent
	 *
	 * Return the first component in the stack if it is not empty
	 * Return a frame otherwise 
	 */
	public Component getTopComponent()
	{
		// When empty, returns a fresh Frame on each call, so callers always get a non-null parent.
		if (m_Stack.size()!=0)
			return (Component)m_Stack.peek();
		else
			return new Frame();
	} 
}


/* Usage
*
* Push a window (or component) on the stack when it comes up
* Peek at it to get the parent window
* pop it off when you don't need it.
*/
