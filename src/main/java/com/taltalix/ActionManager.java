/*
 * Lets a component install, remove and toggle its actions on an iiiactionmanager.
 */
package com.taltalix;

public interface ActionManager {

	public void setupActions(iiiactionmanager actionmanager);
	public void removeActions(iiiactionmanager actionmanager);
	public void enableActions(boolean change);
	
}
