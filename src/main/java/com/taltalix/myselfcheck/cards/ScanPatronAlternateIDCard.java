/*
 * A self-check screen where a patron types or scans an alternate ID, which is checked against the
 * server before control moves to the next card. The constructor builds the layout through pack(),
 * which creates the prompt and entry field first, since the optional on-screen keyboard and the
 * barcode action both attach to that field. Pressing Enter in the field, or the continue button,
 * runs BarcodeScanAction. It calls scanBarcode, which asks Protocol whether the patron is blocked,
 * then scans the patron and stores the record id and formatted name in the shared Session. The
 * action then picks the next card from feature flags and session state, and on failure it clears
 * the field for another try.
 */
package com.taltalix.myselfcheck.cards;

import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Protocol;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.Card;
import com.taltalix.myselfcheck.components.AltIdField;
import com.taltalix.myselfcheck.components.CustomCardPanel;
import com.taltalix.myselfcheck.components.CustomPanel;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.myselfcheck.components.QwertyKeyboard;
import com.taltalix.myselfcheck.components.TouchableButton;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ScanPatronAlternateIDCard extends Card
{
    //按下ScanPatrorAlternateCard時的提示文字
	private PromptLabel promptLabel;
	//放對照的文字段
    private AltIdField scanField;
    //文字鍵盤
    private QwertyKeyboard keyboard;
    private TouchableButton returnButton;
    private TouchableButton continueButton;
    /**
     * Both singletons are fetched once in the constructor and kept for every scan.
     */
    private Protocol protocol;
    private Session session;


    public ScanPatronAlternateIDCard()
    {
        super("ScanPatronCard", Utils.getLoginTimeoutValue());
        setLayout(new BorderLayout());
        protocol = Protocol.getInstance();
        session = Session.getInstance();

        // Builds every panel now, so scanField exists before enter() or requestFocusInWindow()
        // touch it.
        pack();
    }


    /**
     * Does nothing; the field is reset in enter() instead.
     */
    public void clear(boolean timeout)
    {
    }


    private Component createNorthPanel()
    {
        CustomPanel promptPanel = new CustomPanel(new BorderLayout());
	    promptLabel = new PromptLabel(Preference.ENTER_ALTERNATE_ID_PROMPT);
	    promptLabel.setBorder(BorderFactory.createEmptyBorder(0, 20, 10, 0));
	    promptPanel.add(promptLabel, BorderLayout.NORTH);

	    // PATRON_ALTID_MASK is a static final, so it is set when the class initializes, before
	    // this constructor runs, even though it is declared at the end.
	    scanField = new AltIdField(PATRON_ALTID_MASK);
	    scanField.getDocument().addDocumentListener(new ScanFieldDocumentListener());
	    Box scanFieldBox = Box.createHorizontalBox();
        scanFieldBox.add(Box.createHorizontalStrut(20));
        scanFieldBox.add(scanField);
        scanFieldBox.add(Box.createHorizontalGlue());
	    promptPanel.add(scanFieldBox, BorderLayout.SOUTH);

        return promptPanel;
	}


    private Component createCenterPanel()
    {
        // The keyboard is built only when this option returns 2; otherwise an empty panel fills
        // the center and the keyboard field stays null.
        if (EOs.MyselfcheckTouchAltid() != 2) {
            CustomPanel panel = new CustomPanel();
            return panel;
        }
        Box centerBox = Box.createVerticalBox();
        centerBox.add(Box.createVerticalStrut(40));
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalStrut(20));
        // The keyboard types into scanField, so createNorthPanel must run before this method.
        keyboard = new QwertyKeyboard(scanField, new Dimension(75, 75), true);
        box.add(keyboard);
        box.add(Box.createHorizontalGlue());
        centerBox.add(box);
        centerBox.add(Box.createVerticalStrut(20));
        centerBox.add(Box.createVerticalGlue());

        return centerBox;
	}


    private Component createSouthPanel()
    {
        Box box = Box.createVerticalBox();

	    returnButton = new TouchableButton(
	        Preference.ICON_BLANK_BUTTON,
	        new DefaultFormatter(Preference.BUTTON_TEXT_RETURN_2011),
	        Preference.TEXT_COLOR_NAVIGATION
	    );
	    returnButton.addActionListener(new ReturnButtonAction());

	    continueButton = new TouchableButton(
	        Preference.ICON_CONTINUE,
	        new DefaultFormatter(Preference.BUTTON_TEXT_ECOM_APPROVED_CONTINUE),
	        Preference.TEXT_COLOR_ACTION
	    );
	    continueButton.addActionListener(new ContinueButtonAction());

	    Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(Box.createHorizontalStrut(20));
        buttonBox.add(returnButton);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(continueButton);
        buttonBox.add(Box.createHorizontalStrut(20));

        box.add(Box.createVerticalGlue());
        box.add(buttonBox);
        box.add(Box.createVerticalStrut(20));

	    return box;
	}


    private void pack() {
        add(createNorthPanel(), BorderLayout.NORTH);
        add(createCenterPanel(), BorderLayout.CENTER);
        add(createSouthPanel(), BorderLayout.SOUTH);
        // Added after the panels are built because scanField is created inside createNorthPanel.
        scanField.addActionListener(new BarcodeScanAction());
    }


    public boolean requestFocusInWindow() {
	    // Sends focus to the entry field so scanner input lands there.
	    return scanField.requestFocusInWindow();
	}


    public boolean enter()
    {
        // If the base card refuses entry, the field keeps its old text and false is passed on.
        if (!super.enter()) {
            return false;
        }

        refresh();
        scanField.setText("");  // clear data from last time

        return true;
    }


    /**
     * Swaps a "last, first" name into "first last". For "Smith, John", the comma is at 5 and the
     * start moves from 6 past the space to 7, giving "John Smith". With no comma the first space
     * is used, so " Smith" gives delimiter 0 and "Smith " with a trailing space. With neither, the
     * name is returned unchanged.
     */
    private String formatPatronName(String patronName)
    {
            String outPatronName = null;
            int delimiterPosition = -1;
            int firstNamePosition = 0;      // find beginning of first name

        // find delimiter "," or " " separating last and first name
        // sometimes delimiter " " is the space at the beginning of the name
      delimiterPosition = patronName.indexOf( "," );
      if ( delimiterPosition == -1 )
      {
        delimiterPosition = patronName.indexOf( " " );
      }

      if ( delimiterPosition != -1 )
      {
        // find beginning of first name
        firstNamePosition = delimiterPosition + 1;      // advance past delimiter
        while (    ( firstNamePosition < patronName.length() )
                && ( patronName.charAt( firstNamePosition ) == ' ' ) )
        {
          ++firstNamePosition;
        }

        // add first name as suffix and drop delimiter, besure to add a space
        // between two parts
        outPatronName =   patronName.substring( firstNamePosition )
                        + " "
                        + patronName.substring( 0, delimiterPosition );
      }
      else
      {
        outPatronName = patronName;   // in case bad format, show whole thing
      }

    return outPatronName;
    }


    /**
     * Takes the first element of the field list whose text starts with 'n' and keeps only what
     * follows its last ':'. For example "nabc:Smith, John" becomes "Smith, John", then "John
     * Smith". Returns "" when no element matches.
     */
    private String parsePatronName(Vector vRecord)
    {
        String patronName = null;
        char patronNameTag = 'n';
        String delimiter = ":";
        Iterator i = vRecord.iterator();
        while (true) {
            if (!i.hasNext()) {
                break;
            }
            Object element = i.next();
            if (element.toString().charAt(0) != patronNameTag) {
                continue;
            }
            patronName = element.toString();
            if (patronName != null) {
                // keep only the text after the last delimiter
                for (;patronName.indexOf(delimiter) >= 0;) {
                    patronName = patronName.substring(patronName.indexOf(delimiter) + 1);
                }
            }
            break;
        }

    if (patronName == null) {
        return "";
    }
    return formatPatronName(patronName);
    }

    private boolean scanBarcode(String barcode)
    {
        // The ID is lowercased before checking, and a null from checkBarcode means it was
        // rejected.
        barcode = barcode.toLowerCase();
        barcode = Utils.checkBarcode(barcode, false);
        if (barcode == null) return false;

        // The block check comes first. On a non-ok status, the message text is used as a
        // Preference key if one matches, shown as-is otherwise, or replaced by SCAN_ERROR when
        // empty.
        Map ht = protocol.patronBlocked(barcode, true, false);
           if (ht == null) return false;
           if (!ht.get("status").equals("ok")) {
               Object msgObj = ht.get("message");
               String message = (null == msgObj) ? "" : msgObj.toString();
               Preference pref = Preference.get(message);
               if (null != pref) {
                   message = pref.getValue();
               } else if (message.length() == 0) {
                   message = Preference.SCAN_ERROR.getValue();
               }
            promptLabel.setText(message, true);
               return false;
           }

        ht = protocol.scanPatron(barcode);
        if (ht == null) return false;
        Object status = ht.get("status");
        if (status == null) return false;
        // Both "ok" and "warning" let the scan go on; any other status, or none, fails.
        if (!status.equals("warning") && !status.equals("ok")) {
            return false;
        }
        String recnum = ht.get("recnum").toString();
        // The record id is stored before the warning check, so the session keeps it even if a
        // later step returns false.
        session.setPatronRecid(recnum);
        Map warnHt = protocol.getWarning(recnum, "", true);
        String retval = warnHt.get("status").toString();
        // The warning lookup must report "done" or "ok" for the patron to be accepted.
        if (!retval.equals("done") && !retval.equals("ok")) {
            return false;
        }
        // set string values in session based on tag values
        Vector record = (Vector) ht.get("milrec_fldlist");
        session.setPatronName(parsePatronName(record));

        return true;
    }


	private class BarcodeScanAction implements ActionListener {
        public void actionPerformed(ActionEvent e)
        {
            String barcode = scanField.getText();
            if (barcode == null) return;
            barcode = barcode.trim();
            // Blank or whitespace-only input is ignored and the field is not cleared.
            if (barcode.length() == 0) return;

            if (scanBarcode(barcode)) {
                CustomCardPanel cardPanel = getCardPanel();
                // With PINs required, a patron without a PIN goes to NewPinCard and one with a PIN
                // to KeyPinCard. No later check applies.
                if (EOs.isPinRequired()) {
                    if (Utils.currentPatronHasPin() == false) {
                        cardPanel.showCard("NewPinCard");
                    } else {
                        cardPanel.showCard("KeyPinCard");
                    }
                } else {
                    // Refreshes the session so the amount owed and patron record are current
                    // before the checks below.
                    session.update();
                    // Both conditions must hold: with a minimum fee of 5, an amount of 3 fails the
                    // second test. With a minimum of 0, an amount of 0 fails the first.
                    if (EOs.usingECompromise() &&
                        (session.getAmountOwed().valueOf() > 0) &&
                        (session.getAmountOwed().valueOf() >= Preference.ECOM_MIN_FEE.getIntValue())) {
                        getCardPanel().showCard("ComprisePaymentCard");
                    } else if (EOs.isMyselfcheckPatmsgOn() && Utils.getFirstPatronMessage(session.getPatronRecord()) != null) {
                        getCardPanel().showCard("ShowPatronMessagesCard");
                    } else if (EOs.isMySelfcheckRenewOn()) {
                        // Updated again before counting renewable items, so the count reflects the
                        // latest session state.
                        session.update();
                        if (session.getNbrItemsRenewable() > 0) {
                            getCardPanel().showCard("QueryAutoRenewCard");
                        } else {
                            getCardPanel().showCard("ScanItemCard");
                        }
                    } else {
                        getCardPanel().showCard("ScanItemCard");
                    }
                }
            } else {
                // Any failure clears the input so the next scan starts empty; a block message set
                // by scanBarcode stays shown.
                scanField.setText("");
            }

        }

	}


    private class ReturnButtonAction implements ActionListener {

        public void actionPerformed(ActionEvent e)
        {
            // Leaving goes to the card this one uses on timeout.
            getCardPanel().showCard(getTimeoutCardName());
        }

    }


    private class ContinueButtonAction implements ActionListener {

        public void actionPerformed(ActionEvent e)
        {
            // Deferred to the event queue. Posting the field's action event runs BarcodeScanAction
            // with the current text, as Enter would, and focus then returns to the field.
            Runnable r = new Runnable() {
                public void run()
                {
                    scanField.postActionEvent();
                    scanField.requestFocusInWindow();
                }
            };
            SwingUtilities.invokeLater(r);
        }

    }


    private class ScanFieldDocumentListener implements DocumentListener {
        /**
         * Every document change reaches this empty method, so typing triggers no work until Enter
         * or continue.
         */
        private void textChanged()
        {
        }


        public void changedUpdate(DocumentEvent e) {
            textChanged();
        }


        public void insertUpdate(DocumentEvent e) {
            textChanged();
        }


        public void removeUpdate(DocumentEvent e) {
            textChanged();
        }

    }


    /**
     * Read from preferences once, when the class initializes, and shared by all instances.
     */
    private static final int PATRON_ALTID_MASK = Preference.PATRON_ALTID_MASK.getIntValue();

}
