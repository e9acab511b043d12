/*
 * Keeps objects in first-in, first-out order in a singly linked list: push links a new node after
 * the tail, and pop unlinks the head.
 */
package com.taltalix;

/* This class is not thread safe, so we have to deal with it carefully */

public class fifoqueue 
{
	
	public class element 
	{
		Object m_Data;
		element m_Next;

		public element( Object data )
		{
			m_Data = data;
			m_Next = null;
		}

		public Object getObject()
		{
			return m_Data;
		}
		
		public void setNext( element Element )
		{
			m_Next = Element;
		}

		public element getNext()
		{
			return m_Next;
		}
	}

	private element m_Head;
	private element m_Tail;
	private int m_nSize;

	public fifoqueue()
	{
		m_Head = null;
		m_Tail = null;
		m_nSize = 0;
	}

	public void push( Object Element )
	{
		// Null is ignored, so a null from pop or peek always means the queue is empty.
		if ( null == Element )
		{
			return;
		}

		element newelement = new element( Element );
		if ( null == m_Tail )
		{
			m_Tail = newelement;
			m_Head = newelement;
		}
		else
		{
			m_Tail.setNext( newelement );
			m_Tail = newelement;
		}
	}

	public Object pop()
	{
		if ( null == m_Head )
		{
			return null;
		}

		Object returnObject = m_Head.getObject();
		element TempElement = m_Head;
		m_Head = m_Head.getNext();
		TempElement.setNext( null );
		// Emptying the queue must also clear the tail, or the next push would link after a removed
		// node.
		if ( null == m_Head )
		{
			m_Tail = null;
		}

		return returnObject;
	}

	public Object peek()
	{
		if ( null == m_Head )
		{
			return null;
		}

		return m_Head.getObject();
	}
}
