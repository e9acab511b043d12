/*
 * Shows a screen with the internal error prompt and a logout button. The centre and south areas
 * hold empty panels. The constructor lays out the three panels in a BorderLayout and then wires
 * the button, which tells the card panel to show this card's timeout card. Entering the card
 * refreshes it and plays the session's error beep.
 */
package com.taltalix.myselfcheck.cards;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.cards.abstractions.Card;
import com.taltalix.myselfcheck.components.CustomPanel;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.myselfcheck.components.TouchableLogoutButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;

/**
 *  Shows the internal error message with a logout button.
 */
public class InternalErrorCard extends Card
{
	private static final int BUTTON_FONT_SIZE = Preference.getFontSize(18);

	private PromptLabel	                promptPanel;
	private TouchableLogoutButton logoutButton;

 	public InternalErrorCard()
	{
		super("ScanPatronCard", 0);
		setLayout(new BorderLayout());
		// pack() runs after setLayout so that the NORTH, CENTER and SOUTH constraints it uses are
		// applied by the BorderLayout.
		pack();
	}

	private Component createNorthPanel()
	{
		PromptLabel promptLabel = new PromptLabel(Preference.INTERNAL_ERROR);
		logoutButton = new TouchableLogoutButton();

		final Box panel = Box.createHorizontalBox();
		// The box is inset 20 pixels on the top, left and right. The glue added between the label
		// and the button pushes the logout button to the right edge.
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));
		promptLabel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
		panel.add(promptLabel);
		panel.add(Box.createHorizontalGlue());
		panel.add(logoutButton);

		return (panel);
	}

	private Component createCenterPanel()
	{
		CustomPanel centerPanel = new CustomPanel();
		return (centerPanel);
	}

	private Component createSouthPanel()
	{
		CustomPanel centerPanel = new CustomPanel();
		return (centerPanel);
	}

	private void pack()
	{
		add(createNorthPanel(), BorderLayout.NORTH);
		add(createCenterPanel(), BorderLayout.CENTER);
		add(createSouthPanel(), BorderLayout.SOUTH);
		// The listener is attached only after createNorthPanel has assigned logoutButton. Moving
		// this line above the add calls would dereference null.
		logoutButton.addActionListener(new LogoutButtonAction());
	}

	public void clear(final boolean timeout) { } // nothing to clean up

	public boolean enter()
	{
		// If the superclass refuses entry, the card is not refreshed and no beep plays.
		if (!super.enter()) return(false);
		refresh();
		Session.getInstance().playErrorBeep(this);
		return(true);
	}

	/**
	 *  Called when the patron presses the logout button - shows the timeout card.
	 */
	private class LogoutButtonAction implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			getCardPanel().showCard(getTimeoutCardName());
		}
	}


}
