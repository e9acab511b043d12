/*
 * Contract for components that own a JTable and clear, load and print it.
 */
package com.taltalix;

import javax.swing.JTable;

public interface tablecontainer { 
	public JTable getTable();
	public void clearTable();
	public void loadTable();
	public void printTable();
}
