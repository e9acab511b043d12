/*
 * Holds the load-table list and editor panels as two cards in one CardPanel, and both cards share
 * one LoadTableManager. The manager calls back through the ActionHandler methods to switch cards.
 * pack starts both cards, adds them and shows the list first. enter and exit are passed to
 * whichever card is showing.
 */
package com.taltalix.admin.loadtable;

import com.taltalix.CardPanel;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.traversable;

import java.awt.BorderLayout;
import java.awt.Component;

public class LoadTableCardPanel extends iiipanel
	implements traversable, LoadTableManager.ActionHandler {

	private CardPanel cardPanel = new CardPanel();
	private final LoadTableListPanel listPanel;
	private final LoadTableEditorPanel editorPanel;

	public LoadTableCardPanel()
	{
		super (new BorderLayout());
		LoadTableManager loadTableManager =
			new LoadTableManager(this);
		listPanel = new LoadTableListPanel(loadTableManager);
		editorPanel = new LoadTableEditorPanel(loadTableManager);
	}

	public void pack()
	{
		listPanel.startPanel();
		cardPanel.add(listPanel);

		editorPanel.startPanel();
		cardPanel.add(editorPanel);

		add(cardPanel, BorderLayout.CENTER);
		cardPanel.showCard(listPanel);
	}

	public boolean enter()
	{
		Component tab = cardPanel.getVisibleCard();
		// A visible card that is not traversable does not block entering or leaving.
		return (tab instanceof traversable)? ((traversable)tab).enter(): true;
	}

	public boolean exit() {
		Component tab = cardPanel.getVisibleCard();
		return (tab instanceof traversable)? ((traversable)tab).exit(): true;
	}

	public void setupActions (iiiactionmanager actionMgr) {
		cardPanel.setupActions(actionMgr);
	}

	public void removeActions (iiiactionmanager actionMgr) {
		cardPanel.removeActions(actionMgr);
	}

	// From LoadTableManager.ActionHandler interface

	public void displayList()
	{
		cardPanel.showCard(listPanel);
		listPanel.enter();
	}

	/**
	 * The editable flag is set before the table is loaded, so the content is shown in the right
	 * mode. The card is then shown and entered.
	 */
	public void display (LoadTable loadTable, boolean forEditing)
	{
		editorPanel.setEditable(forEditing);
		editorPanel.setLoadTable(loadTable);
		cardPanel.showCard(editorPanel);
		editorPanel.enter();
	}
}
