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
 *  Lets the patron set a new PIN. The PIN is entered twice; when both entries
 *  match it is added to the patron record and the card chosen by the
 *  configuration is shown.
 *
 *  @see  ScanItemCard
 */
public class NewPinCard extends Card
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

	// true once the first PIN entry has been taken
	private boolean         entered;
	/**
	 * Holds the trimmed first entry. It is only read while entered is true.
	 */
	private String          newPin;

	public NewPinCard()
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
		promptPanel = new PromptLabel(Preference.NEW_PIN);
		scanPanel = new BarcodeScanField();
		scanPanel.setEchoOn(false);

		final CustomPanel northPanel = new CustomPanel(new BorderLayout());
		promptPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 10, 0));
		northPanel.add(promptPanel, BorderLayout.NORTH);

		final Box scanPanelBox = Box.createHorizontalBox();
		scanPanelBox.add(Box.createHorizontalStrut(20));
		scanPanelBox.add(scanPanel);
		scanPanelBox.add(Box.createHorizontalGlue());
		northPanel.add(scanPanelBox, BorderLayout.SOUTH);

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
				// With no touch input an empty panel fills WEST, so the PIN comes only from a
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
				// go to the field.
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
		// Every entry starts over at the first PIN, even if the patron left halfway through
		// confirming.
		entered = false;
		refresh();
		scanPanel.setText("");
		session.playPatronOkBeep(this);
		return (true);
	}

	/**
	 *  Called when patron presses the return button - ends the session
	 *  and logs out.
	 */
	private class DoneButtonAction implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			// Unlike KeyPinCard, the return button goes straight to LoggedOutCard and not to the
			// timeout card.
			getCardPanel().showCard("LoggedOutCard");

			// Clear out what we've been working on
			protocol.checkOutDone();
		}
	}

	/**
	 *  Called when the patron enters a PIN - takes the first entry, checks the
	 *  second against it and, if they match, stores the PIN and dispatches based
	 *  on the configuration options.
	 */
	private class PinEnteredAction implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			// work is in progress so we cannot snooze just yet
			resetTimer();

			String pin = scanPanel.getText();
			if (pin == null)
			{
				// cancelled - go back to the timeout screen
				getCardPanel().showCard(getTimeoutCardName());

				// Clear out what we've been working on
				protocol.checkOutDone();

				return;
			}
			// Trimming makes a whitespace-only entry blank. A blank on either pass logs the patron
			// out.
			pin = pin.trim();

			if (0 == pin.length())
			{
				// blank PIN - log out
				// TODO: Beep here?
				getCardPanel().showCard("LoggedOutCard");

				// Clear out what we've been working on
				protocol.checkOutDone();

				return;
			}
			if (entered)
			{
				// Both entries are trimmed before comparing, so " 1234 " confirms "1234".
				final String newPinAgain = scanPanel.getText().trim();
				// A mismatch throws away the first entry, and the patron must type both again.
				if (!newPin.equals(newPinAgain))
				{
					// mismatched pins
					promptPanel.setText(Preference.NO_NEW_PIN_MATCH.getValue(), true);
					scanPanel.setText("");
					session.playErrorBeep(NewPinCard.this);

					// beginning over by entering the first pin
					entered = false;
				}
				else
				{
					// new PINs match, go ahead and complete the set-pin transaction

					// update patron's pin
					Map ht = protocol.addPinToPatron(newPin);
					// No reply, no "status", or a status other than "ok" all show SCAN_ERROR and
					// end the checkout work, but the card stays on screen.
					if (ht == null)
					{
						promptPanel.setText(Preference.SCAN_ERROR.getValue(), true);
						protocol.checkOutDone();
						session.playErrorBeep(NewPinCard.this);
						return;
					}
					Object o = ht.get( "status" );
					if( o == null )
					{
						promptPanel.setText(Preference.SCAN_ERROR.getValue(), true);
						protocol.checkOutDone();
						session.playErrorBeep(NewPinCard.this);
						return;
					}
					if( !o.equals( "ok" ) )
					{
						promptPanel.setText(Preference.SCAN_ERROR.getValue(), true);
						protocol.checkOutDone();
						session.playErrorBeep(NewPinCard.this);
						return;
					}
					// Reloads the patron record, because the routing below reads the amount owed,
					// the messages and the renewable count from it.
					session.update();

					//
					// Show the card specified by the configuration
					//
					if (EOs.usingECompromise() && session.getAmountOwed().valueOf() > 0 && session.getAmountOwed().valueOf() >= Preference.ECOM_MIN_FEE.getIntValue())
					{
						// Same routing order as KeyPinCard: payment, then messages, then the
						// renewal query, then item scanning.
						getCardPanel().showCard("ComprisePaymentCard");
					}
					else if (EOs.isMyselfcheckPatmsgOn() && Utils.getFirstPatronMessage(session.getPatronRecord()) != null)
					{
						getCardPanel().showCard("ShowPatronMessagesCard");
					}
					else if (EOs.isMySelfcheckRenewOn())
					{
						session.update();	// check count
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
			}
			else
			{
				// first pin entered, now prompt for the pin again
				newPin = scanPanel.getText().trim();
				// Prompts for the confirmation. The field is cleared so the second entry starts
				// empty.
				promptPanel.setText(Preference.NEW_PIN_AGAIN.getValue());
				scanPanel.setText("");
				// This beep confirms the first entry was accepted, since nothing else on screen
				// changes except the prompt.
				session.playPatronOkBeep(NewPinCard.this);

				// second pass on scanning pins
				entered = true;
			}
		}
	}
}
