/*
 * Shows the end-of-session screen: a done prompt, two due-slip email labels and a scan-patron icon
 * in the lower right. The constructor hands "ScanPatronCard" and a five-second idle timeout to
 * Card, then builds the panels. Each time the card is entered it refreshes, plays the session's
 * close beep and shows each email label only if the matching session flag is set. Leaving the card
 * resets the current language to the default.
 */
package com.taltalix.myselfcheck.cards;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.Card;
import com.taltalix.myselfcheck.components.CustomButton;
import com.taltalix.myselfcheck.components.CustomPanel;
import com.taltalix.myselfcheck.components.PromptLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;

public class LoggedOutCard extends Card
{
  // The number of seconds that will elapse before the idle timeout for this card expires
  private static final int TIMEOUT_IN_SECONDS = 5;

  // Panels on this card
  private PromptLabel promptPanel;
  private PromptLabel emailSentPanel;
  private PromptLabel emailErrorPanel;
  private CustomButton iconPanel;

  /**
   *  Create the card.
   */
  public LoggedOutCard()
  {
    // The idle timeout is TIMEOUT_IN_SECONDS, 5, so this screen is kept short.
    super("ScanPatronCard", TIMEOUT_IN_SECONDS);
    setLayout(new BorderLayout());
    pack();
  }

  private Component createNorthPanel()
  {
    promptPanel = new PromptLabel(Preference.SCAN_DONE);
    promptPanel.setBorder(BorderFactory.createEmptyBorder(60, 60, 0, 0));

    final CustomPanel northPanel = new CustomPanel(new BorderLayout());
    northPanel.add(promptPanel, BorderLayout.NORTH);

    // email due slip messages, shown on enter as the session reports
    emailSentPanel = new PromptLabel(Preference.EMAIL_SENT_DUESLIP);
    emailSentPanel.setBorder(BorderFactory.createEmptyBorder(60, 60, 0, 0));
    northPanel.add(emailSentPanel, BorderLayout.CENTER);
    // Both email labels start hidden. enter() decides their visibility from the session, so the
    // screen shows only the done prompt until then.
    emailSentPanel.setVisible(false);
	
	emailErrorPanel = new PromptLabel(Preference.EMAIL_FAILED_DUESLIP);
	emailErrorPanel.setBorder(BorderFactory.createEmptyBorder(60, 60, 0, 0));
    // The prompt and the two email labels sit in the NORTH, CENTER and SOUTH slots of the same
    // panel, so both email messages can appear at once, stacked below the prompt.
    northPanel.add(emailErrorPanel, BorderLayout.SOUTH);
    emailErrorPanel.setVisible(false);

    return northPanel;
  }

  private Component createCenterPanel()
  {
    final CustomPanel centerPanel = new CustomPanel();

    return centerPanel;
  }

  private Component createSouthPanel()
  {
    final Box hBox = Box.createHorizontalBox();

    hBox.add(Box.createHorizontalGlue());

    final CustomButton icon = new CustomButton(Preference.ICON_SCAN_PATRON);
    icon.setShowButtonPressed(false);
    // The 60-pixel bottom and right insets mirror the prompt's 60-pixel top and left insets. The
    // glue added before the icon pushes it to the right.
    icon.setBorder(BorderFactory.createEmptyBorder(0, 0, 60, 60));
    hBox.add(icon);

    return hBox;
  }

  private void pack()
  {
    add(createNorthPanel(), BorderLayout.NORTH);
    add(createCenterPanel(), BorderLayout.CENTER);
    add(createSouthPanel(), BorderLayout.SOUTH);
  }

  public void clear(final boolean timeout)
  {
	
  }

  public boolean enter()
  {
    if (!super.enter())
    {
      return false;
    }


    // Update card with the result message
    refresh();

    // Play the patron close sound.
    final Session mSession = Session.getInstance();
    mSession.playPatronCloseBeep(this);	
	
	if (emailSentPanel != null)
    {
	  // The flag is re-read on every entry, so a label shown on an earlier visit is hidden again
	  // when the session no longer reports it.
	  emailSentPanel.setVisible(Session.getInstance().getEmailSent());
	}
	
	if (emailErrorPanel != null)
    {
	  emailErrorPanel.setVisible(Session.getInstance().getEmailError());
	}

    return true;
  }

  public boolean exit()
  {
    // If the superclass refuses to exit, the language is left unchanged.
    if (!super.exit())
    {
      return false;
    }
    //reset to default language
    Preference.setCurrentLanguage(Utils.getDefaultLanguage());

    return true;
  }

  /**
   *  Called when the patron presses the "Done" button - shows the timeout card.
   */
  private class DoneButtonAction implements ActionListener
  {
    public void actionPerformed(final ActionEvent e)
    {
      getCardPanel().showCard(getTimeoutCardName());
    }
  }
}
