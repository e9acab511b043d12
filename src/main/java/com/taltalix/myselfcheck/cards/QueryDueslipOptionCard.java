package com.taltalix.myselfcheck.cards;

import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.Card;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.myselfcheck.components.TouchableButton;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;
import com.taltalix.record.PatronRecord;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;

/**
 * Provides the in-session query dueslip option screen;
 * displays printer and email buttons and also provides the
 * ability not to print a dueslip, if dueslip printing is optional.
 */
@SuppressWarnings("serial")
public class QueryDueslipOptionCard extends Card implements ActionListener {
	
	private TouchableButton printDueslipButton;
	private TouchableButton emailDueslipButton;
	private TouchableButton noDueslipButton;
	private Session session;
	
	/**
	 * LoggedOutCard follows when this card times out. The buttons are built once here through
	 * pack(); enter() only changes their visibility and selection.
	 */
	public QueryDueslipOptionCard() {
		
		// Specify that logout card follows
		super("LoggedOutCard", Utils.getLoginTimeoutValue()); 
		
		setLayout(new BorderLayout());

		session = Session.getInstance();
		
		pack();
		
	}

	/**
	 * The timeout flag is passed to the logout, and the logged-out card is shown afterwards.
	 */
	public void clear(boolean timeout) {
		
		logoutAction(timeout);
		
	}

	private Component createNorthPanel() {
		
		Box panel = Box.createHorizontalBox();

		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));
		
		PromptLabel promptLabel =
			new PromptLabel(new DefaultFormatter(Preference.QUERY_DUESLIP_PROMPT));
		
		promptLabel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
		
		panel.add(promptLabel);
		
		panel.add(Box.createHorizontalGlue());
		
		return panel;
		
	}
	
	private Component createWestPanel() {
		
		// Print dueslip button
		printDueslipButton = new TouchableButton(
				Preference.ICON_PRINT,
				new DefaultFormatter(Preference.BUTTON_TEXT_PRINT),
				Preference.TEXT_COLOR_ACTION);
		printDueslipButton.addActionListener(this);
		
		// Email dueslip button
		emailDueslipButton = new TouchableButton(
				Preference.ICON_EMAIL,
				new DefaultFormatter(Preference.BUTTON_TEXT_EMAIL),
				Preference.TEXT_COLOR_ACTION);
		emailDueslipButton.addActionListener(this);
		
		// No dueslip button
		noDueslipButton = new TouchableButton(
				Preference.ICON_BLANK_BUTTON,
				new DefaultFormatter(Preference.BUTTON_TEXT_NONE),
				Preference.TEXT_COLOR_ACTION);
		noDueslipButton.addActionListener(this);
		
		// Layout buttons
		Box buttonBox = Box.createHorizontalBox();

		buttonBox.add(Box.createHorizontalStrut(20));
		
		buttonBox.add(emailDueslipButton);

		buttonBox.add(Box.createHorizontalStrut(10));
		
		buttonBox.add(printDueslipButton);
		
		buttonBox.add(Box.createHorizontalStrut(10));
		
		buttonBox.add(noDueslipButton);
		
		buttonBox.add(Box.createHorizontalGlue());

		// Vertical glue below the buttons takes up the extra space.
		
		Box vBox = Box.createVerticalBox();
		vBox.add(buttonBox);
		vBox.add(Box.createVerticalGlue());
		
		return vBox;
		
	}
	
	/**
	 * Lays out the display.
	 */	
	private void pack() {
		
		add(createNorthPanel(), BorderLayout.NORTH);

		add(createWestPanel(), BorderLayout.WEST);
		
	}
	
	public boolean enter() {

		if (!super.enter())
			return false;
		
		// The session dueslip option is reset to 0 right after this. 0 means no choice, 1 print, 2
		// email and 3 none.
		refresh();

		// This is later modified by the pushed buttons (if pushed).
		
		session.setDueslipOption(0);

		// Print button is only offered when dueslips are enabled
		// and a receipt printer is available.
		
		if (Utils.getCircDueslipEOValue() == 'n' || !Utils.hasReceiptPrinter()) {
			printDueslipButton.setVisible(false);
		} else {
			printDueslipButton.setSelected(true);
			printDueslipButton.setVisible(true);
			// Print becomes the default choice only when the print button is shown.
			session.setDueslipOption(1);
		}	
		
		// If email is possible, the button is visible and selected.

		if (Utils.canSendDueslipEmail()) {
			// This check runs after the print check. When both buttons are offered, the session
			// default ends up as 2 (email), and only the email button is marked selected.
			printDueslipButton.setSelected(false);
			emailDueslipButton.setSelected(true);
			emailDueslipButton.setVisible(true);
			session.setDueslipOption(2);
		} else
			emailDueslipButton.setVisible(false);

		// See if we need to allow the "None" option (or not),
		// and make that visible or not.
		
		if (EOs.isDueslipPrintOptional())
			noDueslipButton.setVisible(true);
		else
			noDueslipButton.setVisible(false);
		
		return true;

	}	
	private class LogoutButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			logoutAction(false);
		}
	}
	/**
	 * The patron is logged out before the logged-out card is shown.
	 */
	private void logoutAction(boolean timeout) {
		session.logoutCurrentPatron(timeout);
		getCardPanel().showCard("LoggedOutCard");
	}
	
	private class PromptFormatter implements PreferenceFormatter {
		
		public String format() {
			
			PatronRecord prec = session.getPatronRecord();

			String message = Utils.getFirstPatronMessage(prec);
			
			if (message == null)
				message = "";
			
			return Preference.PATRON_MESSAGES_PROMPT.format(new Object[] { message });
			
		}

	}

	/**
	 * Any button press is final. The option is stored and the patron is logged out at once. An
	 * unknown source keeps the default option set in enter().
	 */
	public void actionPerformed(ActionEvent e) {
		
		resetTimer();
		
		Object src = e.getSource();
		
		if (src == printDueslipButton)
			session.setDueslipOption(1);
		else if (src == emailDueslipButton)
			session.setDueslipOption(2);
		else if (src == noDueslipButton)
			session.setDueslipOption(3);
		
		logoutAction(false);
		
	}

}
