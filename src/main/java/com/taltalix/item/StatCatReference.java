/*
 * Locates a statistical category by its section, category and range numbers.
 */
package com.taltalix.item;

public interface StatCatReference
{
	public int getSectionNumber();
	public int getCategoryNumber();
	public int getRangeNumber();
}
