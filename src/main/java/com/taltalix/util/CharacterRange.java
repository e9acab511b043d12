/*
 * Parses a comma-separated list of single chars or ranges such as "a-z,0-9,_" into a chain of
 * nodes, each with an inclusive min and max. contains walks the chain until some node covers the
 * char.
 */
package com.taltalix.util;

import java.io.Serializable;

/**
 * A chain representation of a range of numbers or non-numeric
 * characters such as letters
 */
public class CharacterRange implements Serializable 
{
	private char min;
	private char max;
	private CharacterRange next;
	
	/**
	 * Range pieces must be exactly three chars, like "a-z", since min and max are read at 0 and 2.
	 * An empty piece throws StringIndexOutOfBoundsException.
	 */
	public CharacterRange(String s) 
	{
		int index = s.indexOf(',');
		if (index > -1) 
		{
			next = new CharacterRange(s.substring(index + 1));
			s = s.substring(0, index);
		}
		index = s.indexOf('-');
		if(index > -1)
		{
			min = s.charAt(0);
			max = s.charAt(2);
		}
		else 
		{
			min = max = s.charAt(0);
		}
	}

	public void add(String sRange) 
	{	
		if(next != null) 
		{
			next.add(sRange);
			return;
		}
		next = new CharacterRange(sRange);
	}

	public boolean isSingleton() 
	{	
		return min == max && next == null;
	}

	public char first() 
	{	
		return min;
	}
	
	/**
	 * Example: for "a-c,x", 'x' falls outside the first node and is found in the next one.
	 */
	public boolean contains(char i) 
	{
		boolean result = true;
		result = i >= min && i <= max;
 
		if(!result && next != null) 
		{
			result = next.contains(i);
		}
		return result;
	}

	public String toString() 
	{	
		String s = min + "-" + max + ",";
		if(next != null) 
		{
			return s + next.toString();
		}
		return s + "\n";
	}
}
