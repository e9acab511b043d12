package com.taltalix.myselfcheck.cards;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.Card;
import com.taltalix.myselfcheck.components.CustomPanel;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.myselfcheck.components.TouchableButton;
import com.taltalix.myselfcheck.components.TouchableLogoutButton;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;

/**
 * Queries the patron whether they desire to renew all items. Based on their
 * answer, direct them to RenewAllRenewableItemsCard or back to ScanItemCard.
 */
public class QueryAutoRenewCard extends Card {

	private static final int MESSAGE_FONT_SIZE = 22;
	/**
	 * The base size is passed through Preference.getFontSize() rather than used directly.
	 */
	private static final int FONT_SIZE = Preference
			.getFontSize(MESSAGE_FONT_SIZE);
	private static final int BUTTON_FONT_SIZE = Preference.getFontSize(18);

	private PromptLabel promptLabel;
	private TouchableLogoutButton logoutButton;
	private TouchableButton yesButton;
	private TouchableButton noButton;
	private Session session;

	// =========================================================================
	// Constructors
	// =========================================================================
	public QueryAutoRenewCard() {
		super("ScanItemCard", Utils.getLoginTimeoutValue());
		setLayout(new BorderLayout());

		// Assigned before pack() so the session is set before any listener can run.
		session = Session.getInstance();
		pack();
	}

	// =========================================================================
	// Overridden Card Methods
	// =========================================================================
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear(boolean timeout) {
	}

	/**
	 * Creates and returns a panel to be added to the north portion of this card
	 * containing a prompt as well as a logout button.
	 * 
	 * @return Panel to be added to this card's north portion.
	 */
	public Component createNorthPanel() {
		Box panel = Box.createHorizontalBox();
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));

		promptLabel = new PromptLabel(Preference.QUERY_AUTO_RENEW_CARD_PROMPT);
		promptLabel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
		panel.add(promptLabel);
		panel.add(Box.createHorizontalGlue());

		logoutButton = new TouchableLogoutButton();
		panel.add(logoutButton);

		return panel;
	}

	/**
	 * Creates and returns a panel with the yes and no buttons, to be added to
	 * the west portion of this card.
	 * 
	 * @return Panel to be added to this card's west portion.
	 */
	private Component createCenterPanel() {
		yesButton = new TouchableButton(
				Preference.ICON_BLANK_BUTTON,
				new DefaultFormatter(
						Preference.QUERY_AUTO_RENEW_YES_BUTTON_TEXT),
				Preference.TEXT_COLOR_ACTION);

		noButton = new TouchableButton(
				Preference.ICON_BLANK_BUTTON,
				new DefaultFormatter(Preference.QUERY_AUTO_RENEW_NO_BUTTON_TEXT),
				Preference.TEXT_COLOR_ACTION);

		Box box = Box.createHorizontalBox();
		box.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		box.add(yesButton);
		box.add(Box.createHorizontalStrut(10));
		box.add(noButton);
		box.add(Box.createHorizontalGlue());

		Box vBox = Box.createVerticalBox();
		vBox.add(box);
		vBox.add(Box.createVerticalStrut(100));
		vBox.add(Box.createVerticalGlue());

		return vBox;
	}

	/**
	 * Adds this card's panels and the button listeners.
	 */
	public void pack() {
		// The create methods assign the button fields, so they must run before the listeners below
		// are attached or the fields are still null.
		add(createNorthPanel(), BorderLayout.NORTH);
		// The buttons sit in the WEST region, so they keep their width and do not stretch across
		// the card.
		add(createCenterPanel(), BorderLayout.WEST);
		add(new CustomPanel(), BorderLayout.SOUTH);

		logoutButton.addActionListener(new LogoutButtonAction());
		yesButton.addActionListener(new YesButtonAction());
		noButton.addActionListener(new NoButtonAction());
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This method has been extended.
	 * </p>
	 */
	@Override
	public boolean enter() {
		// Did our super class accept the call to enter this card?
		if (super.enter() == false)
			return false;

		// Refresh first so the preferred sizes reflect the current button text.
		refresh();

		// Capping the maximum at the preferred size stops the box layout from stretching the
		// buttons into the glue space.
		yesButton.setMaximumSize(yesButton.getPreferredSize());
		noButton.setMaximumSize(noButton.getPreferredSize());

		return true;
	}

	// =========================================================================
	// LogoutButtonAction Class
	// =========================================================================
	/**
	 * Displays the <code>QueryDueslipOptionCard</code> when a due slip query
	 * is needed; otherwise logs the patron out and displays the
	 * <code>LoggedOutCard</code>.
	 */
	private class LogoutButtonAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The due-slip query is offered only when it is enabled and the due slip has dates;
			// otherwise the patron is logged out at once.
			if ((Utils.needQueryDueslipOption()) && (session.getDueSlip().getDueslipDateSize() > 0))
				getCardPanel().showCard("QueryDueslipOptionCard");
			else {
				session.logoutCurrentPatron();
				getCardPanel().showCard("LoggedOutCard");
			}
		}
	}

	// =========================================================================
	// YesButtonAction Class
	// =========================================================================
	/**
	 * Directing cardholder to <code>RenewAllRenewableItemsCard</code>.
	 */
	private class YesButtonAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			getCardPanel().showCard("RenewAllRenewableItemsCard");
		}
	}

	// =========================================================================
	// NoButtonAction Class
	// =========================================================================
	/**
	 * Directing cardholder back to <code>ScanItemCard</code>.
	 */
	private class NoButtonAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Declining returns to scanning; no renewals are made.
			getCardPanel().showCard("ScanItemCard");
		}
	}
}
