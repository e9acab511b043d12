package com.taltalix.bool;

/**
 * The Create Lists (review file) panel under the name the application panels use;
 * the panel itself is boolmanagerPanel.
 */
public class boolmanager extends boolmanagerPanel {

	public boolmanager() {
		super();
	}
}
