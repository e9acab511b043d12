/*
 * Shows a patron's first message after sign-in, with a logout button and a continue button. The
 * prompt's formatter reads the message from the shared `Session` each time it formats, so the text
 * follows whichever patron is logged in. Continue leads to auto-renew when renewal is enabled and
 * some items can be renewed, and otherwise to item scanning. Logout either asks about due slips or
 * logs the patron out.
 */
package com.taltalix.myselfcheck.cards;

import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.Card;
import com.taltalix.myselfcheck.components.CustomPanel;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.myselfcheck.components.TouchableButton;
import com.taltalix.myselfcheck.components.TouchableLogoutButton;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;
import com.taltalix.record.PatronRecord;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;

public class ShowPatronMessagesCard extends Card {
  // /////////////////////////////////////////////////////////////////////////
  // Variables
  // /////////////////////////////////////////////////////////////////////////
  private static final int BUTTON_FONT_SIZE = Preference.getFontSize(18);

  // Components
  private PromptLabel promptLabel;

  private TouchableLogoutButton logoutButton;

  private TouchableButton continueButton;

  private Session session;

  // /////////////////////////////////////////////////////////////////////////
  // Constructor and associated methods
  // /////////////////////////////////////////////////////////////////////////
  public ShowPatronMessagesCard() {
    // Unlike the patron scan card, this card is given `ScanItemCard` and the login timeout value.
    super("ScanItemCard", Utils.getLoginTimeoutValue());

    setLayout(new BorderLayout());

    session = Session.getInstance();

    pack();
  }

  // /////////////////////////////////////////////////////////////////////////
  // Public methods
  // /////////////////////////////////////////////////////////////////////////
  @Override
  public void clear(boolean timeout) {
  }

  // /////////////////////////////////////////////////////////////////////////
  // Panel creation
  // /////////////////////////////////////////////////////////////////////////
  private Component createNorthPanel() {
    // The prompt label built here is kept only in the layout; the `promptLabel` field is left
    // unassigned.
    PromptLabel promptLabel = new PromptLabel(new PromptFormatter());

    logoutButton = new TouchableLogoutButton();

    Box panel = Box.createHorizontalBox();
    panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));
    promptLabel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 00));
    panel.add(promptLabel);
    panel.add(Box.createHorizontalGlue());
    panel.add(logoutButton);

    return panel;
  }// end createNorthPanel

  private Component createCenterPanel() {
    CustomPanel centerPanel = new CustomPanel();

    return centerPanel;
  } // end createCenterPanel

  private Component createSouthPanel() {
    continueButton = new TouchableButton(
        Preference.ICON_CONTINUE,
        new DefaultFormatter(Preference.BUTTON_TEXT_ECOM_APPROVED_CONTINUE),
        Preference.TEXT_COLOR_ACTION);

    Box buttonBox = Box.createHorizontalBox();
    buttonBox.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(continueButton);

    return buttonBox;
  }// end createSouthPanel

  /**
   * The panels must be built first, because they create the buttons that the listeners are
   * attached to.
   */
  private void pack() {
    add(createNorthPanel(), BorderLayout.NORTH);
    add(createCenterPanel(), BorderLayout.CENTER);
    add(createSouthPanel(), BorderLayout.SOUTH);

    logoutButton.addActionListener(new LogoutButtonAction());
    continueButton.addActionListener(new ContinueButtonAction());

  }

  @Override
  public boolean enter() {
    if (!super.enter()) {
      return false;
    }
    refresh();
    return true;
  }

  // /////////////////////////////////////////////////////////////////////////
  // Action Listeners
  // /////////////////////////////////////////////////////////////////////////
  private class LogoutButtonAction implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      // The due-slip question is shown only when it is needed and the due slip holds at least one
      // date. Otherwise the patron is logged out at once.
      if (Utils.needQueryDueslipOption()
          && (session.getDueSlip().getDueslipDateSize() > 0)) {
        getCardPanel().showCard("QueryDueslipOptionCard");
      } else {
        session.logoutCurrentPatron();
        getCardPanel().showCard("LoggedOutCard");
      }
    }
  }

  private class ContinueButtonAction implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      // Updates the session before reading the renewable count, the same choice the patron scan
      // card makes when there is no message to show.
      if (EOs.isMySelfcheckRenewOn()) {
        session.update();
        if (session.getNbrItemsRenewable() > 0) {
          getCardPanel().showCard("QueryAutoRenewCard");
        } else {
          getCardPanel().showCard("ScanItemCard");
        }
      }// end if
      else {
        getCardPanel().showCard("ScanItemCard");
      }// end else
    }
  } // end ContinueButtonAction actionPerformed

  private class PromptFormatter implements PreferenceFormatter {
    @Override
    public String format() {
      PatronRecord prec = session.getPatronRecord();
      String message = Utils.getFirstPatronMessage(prec);
      // With no message the prompt is formatted with an empty string rather than null.
      if (message == null) {
        message = "";
      }
      return Preference.PATRON_MESSAGES_PROMPT.format(new Object[]{message});
    }
  }
}// end ShowPatronMessagesCard
