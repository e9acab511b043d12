/*
 * Runs the patron sign-in screen of a self-check kiosk: it lays out a barcode field with its
 * prompt, an optional alternate-ID button, language buttons, an app-flip button and a scan icon,
 * and it handles what is scanned. A scan first passes through special admin, exit and printer
 * barcodes and a class-version query, then goes through `scanBarccode`, which checks blocks, loads
 * the patron, fetches warnings and stores the patron's record id and name in the shared `Session`.
 * On success the action chooses the next card: PIN entry, the fine-payment form, patron messages,
 * auto-renew or item scanning. `enter` and `exit` start and stop the optional RFID patron poller,
 * which writes to the same prompt label.
 */
package com.taltalix.myselfcheck.cards;

import com.taltalix.circ.padrfid.MilcircRFIDManager;
import com.taltalix.circ.padrfid.RFIDPadServerInfo;
import com.taltalix.myselfcheck.AppFlipper;
import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Protocol;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.Card;
import com.taltalix.myselfcheck.components.BarcodeScanField;
import com.taltalix.myselfcheck.components.CustomButton;
import com.taltalix.myselfcheck.components.CustomCardPanel;
import com.taltalix.myselfcheck.components.MultilineLabel;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.myselfcheck.components.TouchableButton;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.padrfid.ScanPatronPoller;
import com.taltalix.version;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Built once; `pack` must run before the poller is created and before `refresh`, because both rely
 * on `promptLabel` and `scanField` existing.
 */
public class ScanPatronCard extends Card {

  /**
   * A scan that starts with this prefix and has more text after it shows the named class's version
   * in the prompt instead of logging anyone in.
   */
  private static final String CLASS_VERSION_TRIGGGER = "?ClassVersion=";

  private static final int BUTTON_FONT_SIZE = Preference.getFontSize(18);

  private static final int ALT_ID_FONT_SIZE = Preference.getFontSize(36);

  /**
   * A value above zero turns off echo in the scan field, so the patron barcode is not shown as it
   * is typed.
   */
  private static final int PATRON_BARCODE_MASK = Preference.PATRON_BARCODE_MASK
      .getIntValue();

  private BarcodeScanField scanField;

  private PromptLabel promptLabel;

  private CustomButton iconPanel;

  private Box languageButtonsPanel;

  /**
   * Result of the special-barcode check: ask to quit, go on with a normal patron scan, or stop
   * because the special action was already handled.
   */
  private enum ScanAction {
    PROMPT_FOR_QUIT, CONTINUE, DONT_CONTINUE
  }

  /**
   * Both stay null unless alternate ID is enabled, which is why the language action checks for
   * null before repainting.
   */
  private MultilineLabel alternateIDPrompt = null;

  private TouchableButton alternateIDButton = null;

  private TouchableButton flipButton;

  private Protocol protocol;

  private Session session;

  /**
   * Stays null when RFID circulation is off or no pad server is found, so start and stop calls on
   * it are guarded.
   */
  private MilcircRFIDManager scanPatronPoller = null;

  // =================================================================================
  // Constructor and associated methods
  // =================================================================================
  public ScanPatronCard() {
    super(null, 0);
    setLayout(new BorderLayout());
    protocol = Protocol.getInstance();
    session = Session.getInstance();
    // Builds every component; `promptLabel` is set here, which the poller below needs.
    pack();

    if (Utils.isRFIDCircOn()) {
      RFIDPadServerInfo serverInfo = Utils.lookupPadServerInfo();
      if (serverInfo != null) {
        scanPatronPoller = new ScanPatronPoller(serverInfo, promptLabel);
      }
    }
    refresh();
  }

  /**
   * Lays out one button per language in a grid of two or three columns; the button of the language
   * now in use is disabled so it cannot be chosen again.
   */
  private Component createLanguageButtonsPanel(String[] langs) {
    LanguageButton button = null;

    JPanel box = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
    int cnt = 0;
    box.setForeground(this.getForeground());
    box.setBackground(this.getBackground());

    for (String language : langs) {
      String languageUpperCase = language.trim().toUpperCase();
      Preference textPreference = Preference.get("LANGUAGE_BUTTON_TEXT_"
          + languageUpperCase);
      button = new LanguageButton(
          Preference.ICON_BLANK_BUTTON, textPreference, language);

      if (language.equals(Preference.getCurrentLanguage())) {
        button.setEnabled(false);
        box.add(button);
      } else {
        box.add(button);
      }

      button.addActionListener(new LanguageButtonAction());
      cnt++;
    }

    // Uses the last button's size for every cell; the caller only reaches here with at least two
    // languages, so `button` is set. The +10 matches the FlowLayout gaps.
    int w = (int) button.getPreferredSize().getWidth();
    int h = (int) button.getPreferredSize().getHeight();
    // Counts divisible by 2 but not 3 use two columns, the rest use three. For example, 4 buttons
    // give 2 columns and (4+1)/2 = 2 rows; 6 buttons give 3 columns and (6+2)/3 = 2 rows; 5
    // buttons give 3 columns and 2 rows.
    if (((cnt % 2) == 0) && ((cnt % 3) != 0)) {
      int nRow = (cnt + 1) / 2;
      box.setPreferredSize(new Dimension((w + 10) * 2, (h + 10) * nRow));
      box.setMaximumSize(new Dimension((w + 10) * 2, (h + 10) * nRow));
      box.setMinimumSize(new Dimension((w + 10) * 2, (h + 10) * nRow));
    } else {
      int nRow = (cnt + 2) / 3;
      box.setPreferredSize(new Dimension((w + 10) * 3, (h + 10) * nRow));
      box.setMaximumSize(new Dimension((w + 10) * 3, (h + 10) * nRow));
      box.setMinimumSize(new Dimension((w + 10) * 3, (h + 10) * nRow));
    }

    return box;
  }

  /**
   * Rebuilds the language buttons so the disabled one follows the current language. On either
   * early return the existing panel is left as it is.
   */
  private void updateLanguageButtons() {
    // no language list is defined
    if (EOs.getMyselfcheckLangsEOValue().length() == 0) {
      return;
    }

    String[] languages = Utils.getLanguages();

    // if no available language except default one, no language buttons are
    // needed
    if (languages.length <= 1) {
      return;
    }

    languageButtonsPanel.removeAll();
    languageButtonsPanel.add(createLanguageButtonsPanel(languages));
  }

  // =================================================================================
  // Panel/Component creation
  // =================================================================================
  private Component createLeftPanel() {
    promptLabel = new PromptLabel(Preference.SCAN_PATRON);
    promptLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

    scanField = new BarcodeScanField();
    scanField.setAlignmentX(Component.LEFT_ALIGNMENT);
    if (PATRON_BARCODE_MASK > 0) {
      scanField.setEchoOn(false);
    } else {
      scanField.setEchoOn(true);
    }

    Box vBox = Box.createVerticalBox();
    vBox.add(Box.createVerticalGlue());
    vBox.add(promptLabel);
    vBox.add(scanField);

    // The box takes half the screen width and a sixth of its height, less 30 pixels when that
    // sixth is at least 170. For example, a 1080-pixel screen gives 180 - 30 = 150, while 900
    // gives 150 with no reduction.
    int w = (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth()
        * (1.0 / 2.0));
    int h = (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight()
        * (1.0 / 6.0));
    vBox.setMinimumSize(new Dimension(w, h - ((h >= 170) ? 30 : 0)));
    vBox.setPreferredSize(new Dimension(w, h - ((h >= 170) ? 30 : 0)));
    vBox.setMaximumSize(new Dimension(w, h - ((h >= 170) ? 30 : 0)));

    return vBox;
  }

  private void createFlipButton() {
    flipButton = new TouchableButton(new AbstractAction("flip") {
      @Override
      public void actionPerformed(ActionEvent e) {
        AppFlipper.instance().flip();
      }
    });
    // The callback hands the visibility update to the Swing event thread through `invokeLater`,
    // whatever thread calls `otherAppChanged`.
    AppFlipper.instance().setCallback(new AppFlipper.Callback() {
      @Override
      public void otherAppChanged() {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            updateFlipButton();
          }
        });
      }
    });
  }

  private void updateFlipButton() {
    String otherAppName = AppFlipper.instance().getOtherAppName();
    // The button shows only when the app flipper is enabled and another app name is known.
    if (EOs.usingAppFlipper() && otherAppName.length() > 0) {
      flipButton.setVisible(true);
    } else {
      flipButton.setVisible(false);
    }
  }

  /**
   * Without alternate ID, the scan area is centred below a strut a quarter of the screen high.
   * With it, the scan area sits to the left of a separator and the alternate-ID button, with
   * struts of an eighth and a seventh of the screen width.
   */
  private Component createCenterPanel() {
    // If alternateid is not turned on, just show left-panel in the middle
    if (!EOs.isMyselfcheckAltIDOn()) {
      Box vBox = Box.createVerticalBox();
      vBox.add(Box.createVerticalStrut((int) (Toolkit.getDefaultToolkit()
          .getScreenSize().getHeight() * (1.0 / 4.0))));
      vBox.add(createLeftPanel());
      vBox.add(Box.createVerticalGlue());
      return vBox;
    }

    JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
    sep.setMinimumSize(new Dimension(10, 200));
    sep.setPreferredSize(new Dimension(10, 200));
    sep.setMaximumSize(new Dimension(10, 200));

    alternateIDButton = new TouchableButton(Preference.ICON_ALTID,
        new DefaultFormatter(Preference.BUTTON_TEXT_ALTERNATE_ID),
        Preference.TEXT_COLOR_ACTION);
    alternateIDButton.addActionListener(new UseAlternateIDAction());

    Box hBox = Box.createHorizontalBox();
    Box vBox = Box.createVerticalBox();
    hBox.add(createLeftPanel());
    hBox.add(sep);
    hBox.add(Box.createHorizontalStrut((int) (Toolkit.getDefaultToolkit()
        .getScreenSize().getWidth() * (1.0 / 8.0))));
    hBox.add(alternateIDButton);
    hBox.add(Box.createHorizontalStrut((int) (Toolkit.getDefaultToolkit()
        .getScreenSize().getWidth() * (1.0 / 7.0))));

    vBox.add(Box.createVerticalStrut((int) (Toolkit.getDefaultToolkit()
        .getScreenSize().getHeight() * (1.0 / 5.0))));
    vBox.add(hBox);
    vBox.add(Box.createVerticalGlue());

    return vBox;
  }

  /**
   * `languageButtonsPanel` must exist before `updateLanguageButtons`, and `flipButton` before
   * `updateFlipButton`, since both updates write into those fields.
   */
  private Component createSouthPanel() {
    languageButtonsPanel = Box.createHorizontalBox();
    updateLanguageButtons();

    createFlipButton();
    updateFlipButton();

    Box hBox = Box.createHorizontalBox();
    hBox.add(languageButtonsPanel);
    hBox.add(flipButton);
    hBox.add(Box.createHorizontalGlue());

    CustomButton icon = new CustomButton(Preference.ICON_SCAN_PATRON);
    icon.setShowButtonPressed(false);
    // Clicking the scan icon gives focus back to the barcode field so that the next scan reaches
    // it.
    icon.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseReleased(MouseEvent e) {
        scanField.requestFocusInWindow();
      }
    });
    hBox.add(icon);

    return hBox;
  }

  // =================================================================================
  // Action Listeners
  // =================================================================================
  private class BarcodeScanAction implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      // Blank input is ignored without clearing the field. Every other path except the
      // class-version query clears the field at the end.
      String barcode = scanField.getText();

      if (barcode == null) {
        return;
      }
      barcode = barcode.trim();

      if (barcode.length() == 0) {
        return;
      }

      if (barcode.startsWith(CLASS_VERSION_TRIGGGER)
          && (barcode.length() > CLASS_VERSION_TRIGGGER.length())) {
        checkClassVersion(barcode.substring(CLASS_VERSION_TRIGGGER.length()));
        return;
      }

      // A result above zero means the patron is loaded, `SCANERROR` means a beep, and a special
      // barcode (-1) does nothing more here.
      int scan_retval = scanBarccode(barcode);

      if (scan_retval > 0) {
        CustomCardPanel cardPanel = getCardPanel();
        // Flow
        // 1. Check if pin is required
        // 1.1 Check if ecompliance is on and pass the compliance
        // 2. Check if message should be displayed
        // 3. Check auto-renewal
        // 4. Item scan
        // Do we need pin?
        if (EOs.isPinRequired()) {
          if (!Utils.currentPatronHasPin()) {
            cardPanel.showCard("NewPinCard");
          } else {
            cardPanel.showCard("KeyPinCard");
          }
        }
        // Check if eCompliance is ON
        else {
          // Refreshes session data so that the amount owed, messages and renewable count describe
          // the patron just loaded.
          session.update();
          // Patrons having amounts exceeding fine threshold need to fill out
          // payment information
          if (EOs.usingECompromise()
              && (session.getAmountOwed().valueOf() > 0)
              && (session.getAmountOwed().valueOf() >= Preference.ECOM_MIN_FEE
                  .getIntValue())) {
            getCardPanel().showCard("ComprisePaymentCard");
          }
          // if message has component, display it
          else if (EOs.isMyselfcheckPatmsgOn()
              && (Utils.getFirstPatronMessage(session.getPatronRecord()) != null)) {
            getCardPanel().showCard("ShowPatronMessagesCard");
          } else if (EOs.isMySelfcheckRenewOn()) {
            session.update();
            if (session.getNbrItemsRenewable() > 0) {
              getCardPanel().showCard("QueryAutoRenewCard");
            } else {
              getCardPanel().showCard("ScanItemCard");
            }
          }
          // otherwise, directly go to scanning items
          else {
            getCardPanel().showCard("ScanItemCard");
          }
        }
      } else if (scan_retval == SCANERROR) {
        session.playErrorBeep(ScanPatronCard.this);
      }

      scanField.setText("");
    }
  }

  /**
   * Keeps the language code the button stands for; its text comes from the
   * `LANGUAGE_BUTTON_TEXT_<CODE>` preference.
   */
  private class LanguageButton extends TouchableButton {
    private String language;

    public LanguageButton(Preference iconPreference,
        Preference textPreference, String language) {
      super(Preference.ICON_BLANK_BUTTON, new DefaultFormatter(textPreference),
          Preference.TEXT_COLOR_SELECTION, 1.0f, 0.50f);
      this.language = language;
    }

    public String getLanguage() {
      return (this.language);
    }
  }

  private class LanguageButtonAction implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      LanguageButton button = (LanguageButton) e.getSource();

      if (button == null) {
        return;
      }

      // The language is set first so that `refresh` and the rebuilt buttons pick it up. Rebuilding
      // then disables the newly chosen language's button.
      Preference.setCurrentLanguage(button.getLanguage());

      // updates all components with new language preferences
      refresh();

      // update language buttons
      updateLanguageButtons();

      // repaint to refresh the image path
      if (alternateIDButton != null) {
        alternateIDButton.repaint();
      }

      // Attempt to restore focus to main input panel
      requestFocusInWindow();
    }
  }

  private class UseAlternateIDAction implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      getCardPanel().showCard("ScanPatronAlternateIDCard");
    }
  }

  /**
   * Builds the centre before the south panel, so `scanField` exists when the icon's listener and
   * the scan action are attached.
   */
  private void pack() {
    add(createCenterPanel(), BorderLayout.CENTER);
    add(createSouthPanel(), BorderLayout.SOUTH);
    scanField.addActionListener(new BarcodeScanAction());
  }

  // =================================================================================
  // Public methods
  // =================================================================================

  @Override
  public boolean requestFocusInWindow() {
    // Return requestFocusInWindow of scan
    return scanField.requestFocusInWindow();
  }

  @Override
  public void clear(boolean timeout) {
  }// END clear

  private void startRFIDPolling() {
    if (scanPatronPoller != null) {
      scanPatronPoller.start();
    }
  }

  private void stopRFIDPolling() {
    if (scanPatronPoller != null) {
      scanPatronPoller.stop();
    }
  }

  @Override
  public boolean enter() {
    if (!super.enter()) {
      return false;
    }

    refresh();
    updateLanguageButtons();
    scanField.setText("");
    startRFIDPolling();

    // Background thread that queries the current focus state after a delay
    Runnable r = new Runnable() {
      @Override
      public void run() {
        try {
          // Wait 2 seconds
          Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
      }
    };
    new Thread(r).start();

    return true;
  }

  @Override
  public boolean exit() {
    if (!super.exit()) {
      return false;
    }
    stopRFIDPolling();
    return true;
  }

  /**
   * Moves the part after the first comma (or, if there is none, the first space) to the front,
   * skipping the spaces after it. For example, "Doe,  John" becomes "John Doe" and "John Smith"
   * becomes "Smith John". Null becomes "", and text with neither delimiter is returned unchanged.
   */
  private String formatPatronName(String patronName) {
    String outPatronName = null;
    int delimiterPosition = -1;
    int firstNamePosition = 0;

    if (patronName == null) {
      patronName = "";
    }

    delimiterPosition = patronName.indexOf(",");
    if (delimiterPosition == -1) {
      delimiterPosition = patronName.indexOf(" ");
    }
    if (delimiterPosition != -1) {
      for (firstNamePosition = delimiterPosition + 1; (firstNamePosition < patronName
          .length()) && (patronName.charAt(firstNamePosition) == ' '); firstNamePosition++);
      outPatronName = patronName.substring(firstNamePosition) + " "
          + patronName.substring(0, delimiterPosition);
    } else {
      outPatronName = patronName;
    }

    return outPatronName;

  }

  /**
   * Takes the first field whose text starts with 'n' and keeps only what follows its last ':'. For
   * example, "n:Doe, John" gives "Doe, John". With no such field the name is null, and formatting
   * turns it into "".
   */
  private String parsePatronName(Vector vRecord) {
    String patronName = null;
    
    final char patronNameTag = 'n';
    final String delimiter = ":";
    
    for (Object element : vRecord) {
    	
      if (element.toString().charAt(0) != patronNameTag) {
        continue;
      }
      patronName = element.toString();
      
      if (patronName != null) {
        while (patronName.indexOf(delimiter) >= 0) {
          patronName = patronName.substring(patronName.indexOf(delimiter) + 1);
        }
      }
      break;
    }

    patronName = formatPatronName(patronName);
    return patronName;
  }

  /**
   * Compares the whole barcode with the exit, printer and admin sequences. A match clears the
   * field and runs the matching action; the exit sequence first asks for confirmation and ends the
   * process if it is confirmed.
   */
  private ScanAction checkForMagicBarcodes(String barcode) {
    if (barcode.equals(Preference.EXIT_SEQUENCE.getValue())) {
      // When exiting is not enabled, the caller is asked to quit through `Utils.doQuit` rather
      // than prompting here.
      if (!EOs.isMyselfCheckExitOn()) {
        return ScanAction.PROMPT_FOR_QUIT;
      }
      scanField.setText("");
      if (Utils.promptForExitSequence(barcode, this)) {
        System.exit(0);
      }
      return ScanAction.DONT_CONTINUE;
    } else if (barcode.equals(Preference.PRINTER_SEQUENCE.getValue())) {
      scanField.setText("");
      Utils.showPrinterDialog(this, false);
      return ScanAction.DONT_CONTINUE;
    } else if (barcode.equals(Preference.ADMIN_SEQUENCE.getValue())) {
      scanField.setText("");
      Utils.PromptAdminOptions();
      return ScanAction.DONT_CONTINUE;
    }
    return ScanAction.CONTINUE;
  }

  private final static int SCANMAGICBARCODE = -1;

  private final static int SCANERROR = 0;

  private final static int SCANOK = 1;

  /**
   * Runs in order: special barcodes, barcode validation, block check, patron lookup, status check,
   * warnings, and then storing the name. Any failure returns `SCANERROR`, and the patron record id
   * is stored in the session before the warnings are fetched.
   */
  private int scanBarccode(String barcode) {
    ScanAction action = checkForMagicBarcodes(barcode);

    if (action == ScanAction.DONT_CONTINUE) {
      return SCANMAGICBARCODE;
    } else if (action == ScanAction.PROMPT_FOR_QUIT) {
      Utils.doQuit(ScanPatronCard.this);
      return SCANMAGICBARCODE;
    }

    barcode = Utils.checkBarcode(barcode, true);

    if (barcode == null) {
      return SCANERROR;
    }

    //
    // is patron blocked? //////////////////////////////////////////////////
    Map ht = protocol.patronBlocked(barcode, true, false);

    if (ht == null) // critical error
    {
      return SCANERROR;
    }
    if (!ht.get("status").equals("ok")) {
      // status is blocked - set promptlabel content to the "message=blah" entry
      // and reset it to welcome string after timeout length
      Object msgObj = ht.get("message");
      // The message is first treated as a preference key whose value is shown. Otherwise the raw
      // text is shown, and an empty message falls back to the generic scan error. The prompt goes
      // back to the scan prompt after the login timeout.
      String message = (null == msgObj) ? "" : msgObj.toString();
      Preference pref = Preference.get(message);
      if (null != pref) {
        message = pref.getValue();
      } else if (message.length() == 0) {
        message = Preference.SCAN_ERROR.getValue();
      }
      promptLabel.setText(message, true);
      promptLabel.setTimeoutAction(Preference.SCAN_PATRON.getValue(),
          Utils.getLoginTimeoutValue());
      return SCANERROR;
    }

    //
    // Get the patron record /////////////////////////////////////////////////////////
    ht = protocol.scanPatron(barcode);
    if (ht == null) {
      return SCANERROR;
    }

    //
    // Is patron in good standing? ///////////////////////////////////////////////////
    Object status = ht.get("status");

    if (status == null) {
      return SCANERROR;
    }
    // Only "ok" and "warning" count as good standing; any other status stops the login.
    if (!status.equals("warning") && !status.equals("ok")) {
      return SCANERROR;
    }

    //
    // Get warnings - this is the patron's login /////////////////////////////////////
    String recnum = ht.get("recnum").toString();
    session.setPatronRecid(recnum);

    Map warnHt = protocol.getWarning(recnum, "", true);
    String retval = warnHt.get("status").toString();

    // did we get our warnings ok?
    if (!retval.equals("done") && !retval.equals("ok")) {
      return SCANERROR;
    }

    //
    // PatronRecord (initial data)
    //

    // set patron name from fldlist
    Vector record = (Vector) ht.get("milrec_fldlist");
    session.setPatronName(parsePatronName(record));
    return SCANOK;
  }

  /**
   * Shows the version text for the class in the prompt, dropping one leading '<' and one trailing
   * '>'. For example, "<1.2>" is shown as 1.2. A null result is replaced by a note saying so.
   */
  private void checkClassVersion(String className) {
    String results = version.getClassVersion(className);
    if (results == null) {
      results = String.format("version.getClassVersion(\"%s\" returned NULL",
          className);
    }
    if (results.charAt(0) == '<') {
      results = results.substring(1);
    }
    if (results.charAt(results.length() - 1) == '>') {
      results = results.substring(0, results.length() - 1);
    }
    promptLabel.setText(results);
  }
}// end ScanPatronCard
