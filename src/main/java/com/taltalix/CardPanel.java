package com.taltalix;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

/**
 * A panel that holds named cards in an iiicardlayout and shows one at a time.
 * Cards are added with add(component, name) and brought up with showCard(name), or with
 * add(component) and brought up with showCard(component).
 */
public class CardPanel extends iiipanel {

	/**
	 * The name each card was added under.
	 */
	private final Map<Component, String> m_CardNames = new HashMap<Component, String>();

	/**
	 * The action manager given to setupActions, until removeActions: the shown card's actions
	 * are in it, and they change with the card.
	 */
	private iiiactionmanager m_ActionMgr;

	public CardPanel() {
		super(new iiicardlayout());
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		// A card added without a name (add(comp)) is shown by component; it gets a name of its own.
		if (constraints == null)
			constraints = "card@" + System.identityHashCode(comp);
		super.addImpl(comp, constraints, index);
		if (constraints instanceof String)
			m_CardNames.put(comp, (String) constraints);
	}

	public void remove(int index) {
		m_CardNames.remove(getComponent(index));
		super.remove(index);
	}

	public void removeAll() {
		m_CardNames.clear();
		super.removeAll();
	}

	/**
	 * Shows the card added under this name.
	 * @return false when no card has that name
	 */
	public boolean showCard(String sName) {
		if (sName == null || !m_CardNames.containsValue(sName))
			return false;
		iiiactionmanager actionMgr = m_ActionMgr;
		if (actionMgr != null)
			removeActions(actionMgr);
		((iiicardlayout) getLayout()).show(this, sName);
		if (actionMgr != null)
			setupActions(actionMgr);
		return true;
	}

	/**
	 * Puts the shown card's actions in the manager; a card shown later brings its own instead.
	 */
	public void setupActions(iiiactionmanager actionMgr) {
		m_ActionMgr = actionMgr;
		Component card = getVisibleCard();
		if (card instanceof iiipanel)
			((iiipanel) card).setupActions(actionMgr);
	}

	public void removeActions(iiiactionmanager actionMgr) {
		Component card = getVisibleCard();
		if (card instanceof iiipanel)
			((iiipanel) card).removeActions(actionMgr);
		m_ActionMgr = null;
	}

	/**
	 * Shows the given card.
	 * @return false when the component is not a card of this panel
	 */
	public boolean showCard(Component card) {
		String sName = m_CardNames.get(card);
		if (sName == null)
			return false;
		return showCard(sName);
	}

	/**
	 * Shows the card added before the one now shown.
	 */
	public void showPreviousCard() {
		iiiactionmanager actionMgr = m_ActionMgr;
		if (actionMgr != null)
			removeActions(actionMgr);
		((iiicardlayout) getLayout()).previous(this);
		if (actionMgr != null)
			setupActions(actionMgr);
	}

	/**
	 * @return the card now shown, or null when none is
	 */
	public Component getVisibleCard() {
		Component c = ((iiicardlayout) getLayout()).getCurrentCard();
		if (c != null)
			return c;
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i).isVisible())
				return getComponent(i);
		}
		return null;
	}

	/**
	 * @return the name of the card now shown, or "" when none is
	 */
	public String getVisibleCardName() {
		return ((iiicardlayout) getLayout()).getCurrentCardName();
	}
}
