package com.taltalix.myselfcheck.cards;

import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Protocol;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.Card;
import com.taltalix.myselfcheck.components.BarcodeScanField;
import com.taltalix.myselfcheck.components.CustomButton;
import com.taltalix.myselfcheck.components.CustomPanel;
import com.taltalix.myselfcheck.components.KeyPad;
import com.taltalix.myselfcheck.components.PressEnterLabel;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.myselfcheck.components.QwertyKeyboard;
import com.taltalix.myselfcheck.components.TouchableButton;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;

/**
 *  Displays instructions for the patron to enter their PIN
 *  via the keyboard, an on-screen key pad or an on-screen keyboard.
 *  A valid PIN leads on to the card chosen by the configuration.
 */
public class KeyPinCard extends Card
{
	private static final int BUTTON_FONT_SIZE = Preference.getFontSize(18);

	// Panels on this card
	private BarcodeScanField	    scanPanel;
	private PromptLabel	            promptPanel;
	private CustomButton            iconPanel;
	private KeyPad kp;
	private QwertyKeyboard qwerty;
	private TouchableButton returnButton;

	private PressEnterLabel prLabel;
	private TouchableButton continueButton;

	private Protocol	protocol;
	private Session	    session;

	public KeyPinCard()
	{
		super("LoggedOutCard", Utils.getLoginTimeoutValue());
		setLayout(new BorderLayout());
		protocol = Protocol.getInstance();
		session = Session.getInstance();
		pack();
	}

	/**
	 * Creates scanPanel. The key pad, the keyboard and the listeners in pack() all use it, so this
	 * must run first.
	 */
	private Component createNorthPanel()
	{
		promptPanel = new PromptLabel(Preference.KEY_PIN);
		scanPanel = new BarcodeScanField();
		// The PIN is typed with echo off.
		scanPanel.setEchoOn(false);

		final CustomPanel northPanel = new CustomPanel(new BorderLayout());
		promptPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 10, 0));
		northPanel.add(promptPanel, BorderLayout.NORTH);

		final Box scanPanelBox = Box.createHorizontalBox();
		scanPanelBox.add(Box.createHorizontalStrut(20));
		scanPanelBox.add(scanPanel);
		scanPanelBox.add(Box.createHorizontalGlue());
		northPanel.add(scanPanelBox, BorderLayout.SOUTH);

		// return
		return northPanel;
	}

	private Component createCenterPanel()
	{

			final Box vBox = Box.createVerticalBox();
			final Box hBox = Box.createHorizontalBox();
			hBox.add(Box.createHorizontalStrut(20));
			vBox.add(Box.createVerticalStrut(60));

			// 2 = on-screen keyboard, 1 = on-screen key pad, otherwise no touch input
			if (EOs.MyselfcheckTouchPin() == 2)
			{
				vBox.add(new QwertyKeyboard(scanPanel, new Dimension(75, 75), true ));
			}
			else if (EOs.MyselfcheckTouchPin() == 1)
			{
				kp = new KeyPad(scanPanel, KeyPad.ONE_AT_LEFT, new Dimension(75, 75), true);
				vBox.add(kp);
				kp.setAlignmentX((float)0.0);
				// The press-enter hint is added only under the key pad, and only when
				// Utils.hasMouse() is false.
				if (!Utils.hasMouse())
				{
					prLabel = new PressEnterLabel();
					prLabel.setFont(new Font("", Font.PLAIN, BUTTON_FONT_SIZE));
					prLabel.setAlignmentX((float)0.0);
					vBox.add(Box.createVerticalStrut(10));
					vBox.add(prLabel);
				}
			}
			else
			{
				// With no touch input an empty panel fills WEST, so the PIN can come only from a
				// physical keyboard or scanner.
				return new CustomPanel();
			}

			vBox.add(Box.createVerticalGlue());
			hBox.add(vBox);
			hBox.add(Box.createHorizontalGlue());
			return hBox;


	}


	private Component createSouthPanel()
	{
		final Box box = Box.createVerticalBox();

		returnButton = new TouchableButton(Preference.ICON_BLANK_BUTTON, new DefaultFormatter(Preference.BUTTON_TEXT_RETURN_2011), Preference.TEXT_COLOR_NAVIGATION);
		returnButton.addActionListener(new DoneButtonAction());

		continueButton = new TouchableButton(Preference.ICON_CONTINUE, new DefaultFormatter(Preference.BUTTON_TEXT_ECOM_APPROVED_CONTINUE), Preference.TEXT_COLOR_ACTION);
		continueButton.addActionListener(new PinEnteredAction());
		continueButton.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				// Gives focus back to the PIN field after a click on Continue, so later keystrokes
				// go to the field and not the button.
				requestFocusInWindow();
			}
		});


		final Box buttonBox = Box.createHorizontalBox();
		buttonBox.add(Box.createHorizontalStrut(20));
		buttonBox.add(returnButton);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(continueButton);
                buttonBox.add(Box.createHorizontalStrut(20));


		// add glue at top of box to make buttons appear near the bottom
		box.add(Box.createVerticalGlue());
		box.add(buttonBox);
		box.add(Box.createVerticalStrut(20));

		// return
		return (box);
	}

	private void pack()
	{
		add(createNorthPanel(), BorderLayout.NORTH);
		// The input panel sits in WEST so the key pad keeps its natural width at the left.
		add(createCenterPanel(), BorderLayout.WEST);
		add(createSouthPanel(), BorderLayout.SOUTH);

		// action routines
		scanPanel.addActionListener(new PinEnteredAction());
	}

	/**
	 *  Request focus for the scan panel.
	 */
	public boolean requestFocusInWindow()
	{
		// Any focus request on the card is handed to the PIN field.
		return scanPanel.requestFocusInWindow();
	}

	/**
	 *  Ends the current checkout work when the card is cleared.
	 *
	 *  @param  timeout  true iff we got here because of a timer event
	 */
	public void clear(final boolean timeout)
	{

		// Clear out what we've been working on
		protocol.checkOutDone();
	}

	/**
	 *  Display the card.
	 *
	 *  @return false if the card could not be entered
	 */
	public boolean enter()
	{
		if (!super.enter()) return (false);
		scanPanel.setText("");  // empty out scan panel when coming from other screens
		refresh();

		session.playPatronOkBeep(this);
		return (true);
	}

	/**
	 *  Called when the patron enters a PIN - validates it and, if valid,
	 *  dispatches based on the configuration options.
	 */
	private class PinEnteredAction implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			// Any submission restarts the idle timer, even a blank or wrong PIN.
			resetTimer();

			String patronIdOrBarcode = new String(scanPanel.getPassword());
			if (patronIdOrBarcode == null)
			{
				// cancelled - undo everything and go back to the timeout screen
				getCardPanel().showCard(getTimeoutCardName());

				// Clear out what we've been working on
				protocol.checkOutDone();

				return;
			}
			// Trimming makes a whitespace-only entry count as blank.
			patronIdOrBarcode = patronIdOrBarcode.trim();

			if (0 == patronIdOrBarcode.length())
			{
				// blank PIN - log out
//TODO: Beep here?
				getCardPanel().showCard("LoggedOutCard");

				// Clear out what we've been working on
				protocol.checkOutDone();

				return;
			}
			// A valid PIN routes in priority order: payment, then patron messages, then the
			// renewal query, then item scanning. Only the first rule that matches applies.
			if (scanPin(patronIdOrBarcode))
			{
				// valid PIN

				// get the patron record including the configuration options needed for the routing logic below
				session.update();

				//
				// Show the card specified by the configuration
				//
				if (EOs.usingECompromise() && session.getAmountOwed().valueOf() > 0 &&
					session.getAmountOwed().valueOf() >= Preference.ECOM_MIN_FEE.getIntValue())
				{
					// The extra > 0 test keeps a zero balance off the payment card even if
					// ECOM_MIN_FEE is zero. For example, with a minimum of 500, owing 300 skips
					// payment and owing 500 shows it.
					getCardPanel().showCard("ComprisePaymentCard");
				}
				else if (EOs.isMyselfcheckPatmsgOn() && Utils.getFirstPatronMessage(session.getPatronRecord()) != null)
				{
					getCardPanel().showCard("ShowPatronMessagesCard");
				}
				else if (EOs.isMySelfcheckRenewOn())
				{
					session.update();	// check count
					// The renewal query appears only if at least one item is renewable. A count of
					// zero goes straight to item scanning.
					if (session.getNbrItemsRenewable() > 0)
						getCardPanel().showCard("QueryAutoRenewCard");
					else
						getCardPanel().showCard("ScanItemCard");
				}
				else
				{
					getCardPanel().showCard("ScanItemCard");
				}


			}
			else
			{
				// invalid PIN
				promptPanel.setText(Preference.NO_CURRENT_PIN_MATCH.getValue(), true);
				// A wrong PIN keeps the patron on this card with the field cleared for another
				// try. The session is not ended.
				session.playErrorBeep(KeyPinCard.this);
				scanPanel.setText("");

			}
		}
	}



	/**
	 *  Called when the patron presses the return button - ends the session
	 *  and shows the timeout card.
	 */
	private class DoneButtonAction implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			// Switches cards first and then ends the checkout work.
			getCardPanel().showCard(getTimeoutCardName());

			// Clear out what we've been working on
			protocol.checkOutDone();
		}
	}

	// validate the PIN with the server
	private boolean scanPin(String _pin)
	{
		// Returns false without contacting the server when the PIN is null or empty.
		if (_pin == null || _pin.length() == 0) return false;

		Protocol protocol = Protocol.getInstance();
		Map           ht       = protocol.validatePin(_pin);

		// No reply, or a reply with no "valid" entry, counts as a wrong PIN.
		if (ht == null) return false;

		Object        good     = ht.get("valid");
		if (good == null) return false;

		// Only a value equal to the String "true" passes. Any other value or type counts as
		// invalid.
		return good.equals("true");
	}
}
