/*
 * Static helpers for the self-check application. They cover staff exit checks, barcode
 * normalizing, receipt printer setup, colors read from preferences, and a patron owed-limit lookup
 * from the pblocks table. Several lookups are cached in static fields on first use and kept for
 * the life of the JVM: the RFID pad server info, the dueslip option, the e-commerce manager and
 * the library name. showPrinterDialog writes the shared hasReceiptPrinter and circDueslipEO
 * fields, and needQueryDueslipOption and canSendDueslipEmail later read those same settings to
 * decide what to offer the patron.
 */
package com.taltalix.myselfcheck;

import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.SierraJTextField;
import com.taltalix.authorizedaction;
import com.taltalix.circ.ecom.ECommerceManager;
import com.taltalix.circ.padrfid.MilcircRFIDManagerUtils;
import com.taltalix.circ.padrfid.RFIDPadServerInfo;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.defxparser;
import com.taltalix.genrecrule;
import com.taltalix.iiiframe;
import com.taltalix.iiilog;
import com.taltalix.login;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milmyselfchecksettingspanel;
import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.myselfcheck.ecom.CustomECommerceManager;
import com.taltalix.myselfcheck.ecom.TestECommerceManager;
import com.taltalix.optionscache;
import com.taltalix.print.PrintServiceLoader;
import com.taltalix.print.Printer;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.record.PatronRecord;
import com.taltalix.security.authfunc;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Cannot be instantiated; every member is static, so cached values are shared by all callers in
 * the process.
 */
public class Utils {
    //patron and item barcodes begin with a "p" or "i"
    private static final String PATRON_TYPE = "p";
    private static final String ITEM_TYPE = "i";

    //barcodes are cut to at most this many characters
    private static final int MAX_BARCODE_LENGTH = 256;
    private static boolean rfidCircEOsLookedUp = false;      // so we only check the EOs once
    private static boolean hasRfidCirc = false;         // if rfid circ is enabled and there's supposed to be a pad
    /**
     * Filled by isRFIDCircOn or lookupPadServerInfo, whichever runs first; a null lookup result is
     * not remembered and is retried on the next lookupPadServerInfo call.
     */
    private static RFIDPadServerInfo serverInfo = null;
    /**
     * Holds the first character of the dueslip option, with 'a' stored as 'y'; it is '\0' until
     * getCircDueslipEOValue runs, and showPrinterDialog can force it to 'n'.
     */
    private static char circDueslipEO;
    private static boolean circDueslipEOLookedUp = false;

    /**
     * Only showPrinterDialog changes this, so it stays false until a receipt printer setup has
     * run.
     */
    private static boolean hasReceiptPrinter = false;
    /**
     * Built once by getEcommerceManager; the preferences it was built from are not read again.
     */
    private static ECommerceManager ecomManager = null;

    /**
     * Cached after the first "libname" request that returns a non-null value.
     */
    private static String libraryName = null;

    private Utils() { //the class should be final, make the constructor private
    }

    /**
     * Uses only the second element of the keyboard timeout pair. A missing array, one whose length
     * is not two, or a negative value yields 0; for example {x, 300} gives 300 and {x, -1} gives
     * 0.
     */
    public static int getLoginTimeoutValue() {
        login thisLogin = login.instance();
        int[] timeouts = thisLogin.getKeyboardTimeout();
        if (timeouts == null || timeouts.length != 2 || timeouts[1] < 0)
            return 0;
        return timeouts[1];
    }

    /**
     * Treats the JVM as macOS when the mrj.version system property is set at all, whatever its
     * value.
     */
    public static boolean isRunningMacOSX() {
        return System.getProperty("mrj.version") != null;
    }

    /**
     * Asks for staff initials and password and checks them on the server at the given level.
     * Returns true only when the server's status is something other than null, "error" or "no"; a
     * "no" status also shows the server's messages in a warning box.
     */
    private static boolean checkPassword(Container parent, int nPasswordLevel) {
        milmsgbox msgbox = new milmsgbox("Enter Login and Password to Exit", milmsgbox.OVERRIDE_DIALOG);
        msgbox.changeOptButton("OK", 0);
        msgbox.changeOptButton("Cancel", 1);
        Object ob = msgbox.showDialog(parent);

        String sReturn = null;
        String strInitials = null;
        String strPassword = null;
        // A null or Integer result means no credentials were entered, so the check fails without
        // contacting the server.
        if (ob == null || ob instanceof Integer)
            return false;
        else
            sReturn = (String) ob;

        int nIndex = sReturn.indexOf(0x01);
        if (nIndex == -1) {
            return false;
        }
        strInitials = sReturn.substring(0, nIndex);
        strPassword = sReturn.substring(nIndex + 1);

        // The level is sent as its decimal string, so 170 becomes "170".
        Map ht = Protocol.getInstance().checkPassword(strInitials, strPassword, String.valueOf(nPasswordLevel));
        String sStatus = (String) ht.get("status");
        if (sStatus == null || sStatus.equals("error")) {
            iiilog.sysprint(ht, "status in return from checkPassword is null or error MySelfCheckMainPanel.doCheckPassword()");
            return false;
        }
        if (sStatus.equals("no")) {
            List<String> messages = (List<String>) ht.get("message");
            if (messages == null) {
                iiilog.sysprint(ht, "message in return from checkPassword is null MySelfCheckMainPanel::doCheckPassword()");
                return false;
            }
            milmsgbox errorbox = new milmsgbox("", milmsgbox.WARNING_DIALOG);
            for (String message : messages) {
                errorbox.addMessage(message);
            }
            errorbox.showDialog(parent);
            return false;
        }

        return true;
    }

    public static boolean confirmInitialsToExit(Container parent) {
        // On a Yes reply the patron is logged out before
        // returning true, so doQuit exits with no session open.
        if (checkPassword(parent, 170)) { // Went through _did_ enter initials and password
            // This confirmation runs only after the password check passes; with a null parent the
            // dialog is not tied to the caller's window.
            int reply = JOptionPane.showConfirmDialog(null, Preference.APP_EXIT_QUESTION.getValue(), milstring.getInstance().getString("Warning"), JOptionPane.YES_NO_OPTION);
            if (reply == JOptionPane.YES_OPTION)
                Session.getInstance().logoutCurrentPatron(); //end the session if we go through
            return reply == JOptionPane.YES_OPTION;
        }
        return false;
    }

    /**
     * Shows an error box each time it is called while the self-check option is off, and returns
     * that option's state.
     */
    public static boolean checkLegalPurchase() {
        boolean EOPurchased = EOs.isHasMyselfcheckOn();
        if (!EOPurchased) {
            JOptionPane.showMessageDialog(null, Preference.APP_NOT_SETUP.getValue(), milstring.getInstance().getString("Warning"), JOptionPane.ERROR_MESSAGE);
        }
        return EOPurchased;
    }

    /**
     * Ends the JVM with status 0 only after both the password check and a Yes reply; otherwise it
     * returns and the application keeps running.
     */
    public static void doQuit(Container parent) {
        if (confirmInitialsToExit(parent)) {
            System.exit(0);
        }
    }

    /**
     * Shows a modal "Scan again" dialog and returns true only when the scanned text equals the
     * exit sequence preference exactly, with no trimming and case-sensitive.
     */
    public static boolean promptForExitSequence(String barcode, final Container parent) {
        milstring ms = milstring.getInstance();

        final JTextField textField = new SierraJTextField(16);
        JLabel label = computil.getJLabelFor("&Scan again: ", textField);

        JButton cancelButton = computil.getJButton("&Cancel");

        JPanel panel = new JPanel(new BorderLayout());
        JPanel fieldPanel = new JPanel(new FlowLayout());
        fieldPanel.add(label);
        fieldPanel.add(textField);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(cancelButton);

        panel.add(fieldPanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        JDialog temp = null;
        // The owner window is cast by mode: it must be a JFrame when the app flipper is in use and
        // a JDialog otherwise, or the cast throws ClassCastException.
        if (EOs.usingAppFlipper())
            temp = new JDialog((JFrame) milmsgbox.getWindowForComponent(parent), ms.getString("Scan again"), true);
        else
            temp = new JDialog((JDialog) milmsgbox.getWindowForComponent(parent), ms.getString("Scan again"), true);
        // A final copy is needed so the anonymous listeners below can capture the dialog.
        final JDialog dialog = temp;

        textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Pressing Enter closes the dialog but keeps the scanned text for the comparison
                // below.
                dialog.dispose();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel empties the field first, so the check below reads it as no scan and
                // returns false.
                textField.setText("");
                dialog.dispose();
            }
        });

        dialog.setContentPane(panel);
        dialog.pack();
        dialog.setSize(dialog.getPreferredSize());
        computil.centerWindow(dialog);
        // The dialog is modal, so this call blocks until one of the listeners disposes it.
        dialog.setVisible(true);

        if (textField.getText().length() == 0)
            return false;
        else {
            return textField.getText().equals(Preference.EXIT_SEQUENCE.getValue());
        }
    }

    /**
     * Decides only once per process. RFID is on only when its option is set and pad server info is
     * found; when the option is off the early return leaves serverInfo unset. Later calls return
     * the cached flag.
     */
    public static boolean isRFIDCircOn() {
        if (!rfidCircEOsLookedUp) {
            rfidCircEOsLookedUp = true;
            hasRfidCirc = EOs.isHasRFIDCIRCOn();
            if (hasRfidCirc == false)
                return false;

            serverInfo = MilcircRFIDManagerUtils.lookupPadServerInfo();
            if (serverInfo == null)
                hasRfidCirc = false;
        }
        return hasRfidCirc;
    }

    /**
     * Reads the dueslip option once and keeps its first character, with 'a' turned into 'y'. Any
     * later change that showPrinterDialog makes to the field is returned from then on.
     */
    public static char getCircDueslipEOValue() {
        if (!circDueslipEOLookedUp) {
            circDueslipEOLookedUp = true;
            String circDueslipEOString = EOs.getCircDueslipEOValue();
            circDueslipEO = circDueslipEOString.charAt(0);
            if (circDueslipEO == 'a')
                circDueslipEO = 'y';
        }
        return circDueslipEO;
    }

    /**
     * Falls back to Color.RED when no invalid-field color is set in the user options.
     */
    public static Color getErrorColor() {
        loginOptions userOptions = optionscache.getInstance();
        Color errorColor = userOptions.getColor(OptionKey.EDITOR_INVALID_COLOR);
        if (errorColor == null)
            errorColor = Color.RED;
        return errorColor;
    }

    /**
     * Null gives null and blank gives "". Otherwise the value is trimmed and, unless it starts
     * with b, n, t or '.', is prefixed with "b". Barcode-only mode prefixes "b" in all cases. A
     * 'b' value then gets '|' when forceExact is set or checksums are off. For example, " 12345 "
     * with checksums on gives "b12345", or "b12345|" with forceExact; "tsmith" stays "tsmith".
     */
    public static String checkBarcode(String barcode, boolean forceExact) {
        if (barcode == null)
            return null;
        // Trimming comes before the empty test, so whitespace-only input returns "".
        barcode = barcode.trim();
        if (barcode.length() == 0)
            return "";
        String newBarcode = barcode;

        char ch = newBarcode.charAt(0);

        boolean isBarcodeOnly = Preference.IS_BARCODE_ONLY.getBooleanValue();
        //If isBarcodeOnly is true, we assume its a barcode
        if (isBarcodeOnly) {
            newBarcode = "b" + newBarcode;
            ch = 'b';
        }

        //Try to purposely prefix it with properly formatted barcode.
        //Prefix with barcode by default., unless specified.
        if (ch != 'b' && ch != 'n' && ch != 't' && ch != '.') {
            newBarcode = "b" + newBarcode;
            ch = 'b';
        }


        //With forceExact or without barcode checksums, search for the exact barcode.
        if (ch == 'b' && (forceExact || !EOs.isBarcodeChecksumOn()))
            newBarcode = newBarcode + "|"; //no checksum

        //limit the barcode length
        if (newBarcode.length() > MAX_BARCODE_LENGTH)
            newBarcode = newBarcode.substring(0, MAX_BARCODE_LENGTH);

        // The cut to 256 characters comes after the '|' is added, so a very long barcode can lose
        // its trailing '|'.
        return newBarcode;
    }

    //returns the patron's name, barcode or record id for the dueslip,
    //as chosen by the print-name-or-barcode option
    public static String getPatronNameOrBarcode(PatronRecord prec) {
        // A null option gives "". "name" or "barcode" returns that field's content. A missing
        // field, or any other option value, falls back to the record ID.
        if (prec == null)
            return null;

        loginOptions o = optionscache.getInstance();
        String value = o.getValue(OptionKey.PRINT_NAME_BARCODE_ON_DUESLIP);
        if (value == null)
            return "";
        if (value.equals("name")) {
            VarField nameFld = prec.getNameField();
            if (nameFld != null)
                return nameFld.getContent();
        } else if (value.equals("barcode")) {
            VarField bcodeFld = prec.getBarcodeField();
            if (bcodeFld != null)
                return bcodeFld.getContent();
        }
        return prec.getRecordID().toString();
    }

    //Kind of lame, but this is nicer to read in code
    public static boolean isItemBarcode(String barcode) {
        // Matches the lowercase prefix only; a null barcode throws NullPointerException.
        return barcode.startsWith(ITEM_TYPE);
    }

    public static boolean isPatronBarcode(String barcode) {
        return barcode.startsWith(PATRON_TYPE);
    }

    public static boolean hasReceiptPrinter() {
        return hasReceiptPrinter;
    }

    /**
     * At startup it first waits for print services to load and refreshes printer info. The body
     * runs only when dueslips or receipts are enabled. It prefers a saved local receipt printer,
     * otherwise the receipt printer's local printer. It keeps asking until selection succeeds or
     * the operator gives up. If that local printer is null, the loop is skipped and
     * hasReceiptPrinter stays true.
     */
    public static void showPrinterDialog(Container parent, boolean bStartup) {
        //no printer selected & itemdue.reports != n
        if (bStartup) {
            PrintServiceLoader.blockUntilFinished();
            milprinter.updatePrinterInfo();
        }

        // Calling getCircDueslipEOValue here also loads circDueslipEO before the loop below reads
        // the field directly.
        if (Utils.getCircDueslipEOValue() != 'n' || EOs.isMyselfcheckReceiptOn()) {
            milprinter printer = milprinter.getReceiptPrinter();
            Printer localPrinter = PrinterPrefs.getCurrentPrinter(milprinter.Type.RECEIPT);
            boolean bPrinterNotSaved = true;
            if (localPrinter == null || !localPrinter.isLocal()) {
                localPrinter = printer.getLocalPrinter();
            } else
                bPrinterNotSaved = true;

            printer.setPrinter(localPrinter);

            JFrame tempFrame = new JFrame();
            printer.setParent(tempFrame);
            hasReceiptPrinter = true;

            // The third argument is bPrinterNotSaved only at startup and false otherwise.
            while (localPrinter != null && !localPrinter.select(printer, null, bStartup ? bPrinterNotSaved : false)) {
                milmsgbox mb = new milmsgbox("Warning", milmsgbox.YESORNO_DIALOG); // TODO: maybe use E/Y/N box?
                String message;
                // The message names only the outputs that need the printer: dueslips, receipts, or
                // both.
                if (circDueslipEO != 'n') {
                    if (EOs.isMyselfcheckReceiptOn())
                        message = "You must select a local printer in order for patrons to print dueslips and print credit card receipts.  Do you want due slips and credit card receipts to be printed?";
                    else
                        message = "You must select a local printer in order for patrons to print dueslips.  Do you want due slips to be printed?";
                } else
                    message = "You must select a local printer in order for patrons to print credit card receipts.  Do you want credit card receipts to be printed?";
                mb.addMessage(milstring.getInstance().getString(message));
                Integer res = (Integer) mb.showDialog(parent);
                // A reply of -1 turns dueslips off for the session, clears hasReceiptPrinter and
                // stops asking; any other reply tries the selection again.
                if (res.intValue() == -1) {
                    circDueslipEO = 'n';
                    hasReceiptPrinter = false;
                    break;
                }
            }

            if (hasReceiptPrinter) {        //printer was selected
                // Only a printer the operator did not give up on is saved as the receipt printer.
                PrinterPrefs.saveCurrentPrinter(milprinter.Type.RECEIPT, printer.getPrinter());
            }

        } else {
            // At startup nothing is shown when printing is disabled; the warning appears only when
            // an operator opens this dialog later.
            if (!bStartup) {
                milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG); // TODO: maybe use E/Y/N box?
                String message = "Printing not enabled.";
                mb.addMessage(milstring.getInstance().getString(message));
                mb.showDialog(parent);
            }
        }
    }

    public static void showPrintTemplateDialog(Container parent) {
        // Warns only when dueslip email is on but due-slip print templates are not in use; the
        // method changes no setting itself.
        if (EOs.isDueslipEmailOn() && !isUsingSpiffy(OutputType.DUE_SLIP)) {
            milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG); // TODO: maybe use E/Y/N box?
            String message = "The option to email due slips has been disabled because print templates are not configured.";
            mb.addMessage(milstring.getInstance().getString(message));
            mb.showDialog(parent);
        }
    }

    public static RFIDPadServerInfo lookupPadServerInfo() {
        // Only a non-null result is kept, so a failed lookup is repeated on the next call.
        if (serverInfo == null)
            serverInfo = MilcircRFIDManagerUtils.lookupPadServerInfo();
        return serverInfo;
    }

    public static ECommerceManager getEcommerceManager() {
        // Returns null while the e-commerce option is off and no manager exists. The test-manager
        // preference chooses between the test and custom managers, using the webapp name and
        // socket timeout read at creation.
        if (ecomManager == null && EOs.isMySelfcheckEcomOn()) {
            String webappName = Preference.ECOM_WEBAPP_NAME.getValue();
            int timeout = Preference.ECOM_SOCKET_TIMEOUT_SECONDS.getIntValue();
            if (!Preference.ECOM_TEST_MANAGER.getBooleanValue()) {
                ecomManager = new CustomECommerceManager(webappName, timeout);
            } else {
                ecomManager = new TestECommerceManager(webappName, timeout);
            }

        }
        return ecomManager;
    }

    public static String[] getLanguages() {
        String languages = EOs.getMyselfcheckLangsEOValue();

        // A null or blank option value gives the single language "eng".
        if (languages == null || languages.trim().length() == 0)
            return new String[]{"eng"};

        // Entries are not trimmed, so "eng, spa" gives "eng" and " spa".
        return languages.split(",");
    }

    public static String getDefaultLanguage() {
        String[] languages = getLanguages();
        // Always has an element, because getLanguages returns "eng" when the option is empty.
        return languages[0];
    }

    public static boolean hasMouse() {
        return Preference.HAS_MOUSE.getBooleanValue();
    }

    public static boolean currentPatronHasPin() {
        //Use protocol
        Map ht = Protocol.getInstance().patronHasPinField();
        // A null response or a missing "haspin" entry counts as no PIN; otherwise it is true only
        // when the value equals "true".
        if (ht == null)
            return false;
        Object hasPin = ht.get("haspin");
        if (hasPin == null) {
            return false;
        }
        return hasPin.equals("true");
    }

    public static Color getColor(Preference red, Preference green, Preference blue) {
        // Each preference must hold 0 to 255, or the Color constructor throws
        // IllegalArgumentException.
        return new Color(red.getIntValue(), green.getIntValue(), blue.getIntValue());
    }

    public static Color getDefaultForeground() {
        return Utils.getColorCode(Preference.FOREGROUND_COLOR);
    }

    public static Color getPendingForeground() {
        return Utils.getColorCode(Preference.PENDING_FOREGROUND_COLOR);
    }

    public static Color getDefaultBackground() {
        return Utils.getColorCode(Preference.BACKGROUND_COLOR);
    }

    public static Color getDefaultFieldForeground() {
        return Utils.getColorCode(Preference.FOREGROUND_COLOR_SCAN);
    }

    public static Color getDefaultFieldBackground() {
        return Utils.getColorCode(Preference.BACKGROUND_COLOR_SCAN);
    }

    /**
     * Returns the subfield text of the patron's first message field, or null when there is no
     * patron or no message field.
     */
    public static String getFirstPatronMessage(PatronRecord prec) {
        if (prec == null)
            return null;
        FieldSelector messages = PatronRecord.getMessageFieldSelector();

        messages.setRecord(prec);
        if (!messages.hasNext())
            return null;
        VarField fld = (VarField) messages.next();
        String message = fld.getSubfields().getText();
        messages.close();
        return message;

    }

    public static boolean isUsingSpiffy(OutputType outputType) {
        return PrintTemplatesGuiUtils.isUsingPrintTemplates(outputType);
    }

    /**
     * Builds an authorized action requiring the five functions listed below and runs it at once
     * with a null event. Its action opens the settings panel at its initial tab, owned by the main
     * window and using the showDialog overload for the window's type. Nothing is shown if the
     * window is none of the three handled types.
     */
    public static void PromptAdminOptions() {
        authorizedaction action = new authorizedaction() {
            protected Set getAuthorizedFunctions() {
                Set<authfunc> funcs = new HashSet<authfunc>(5);
                funcs.add(authfunc.getFunction(176));
                funcs.add(authfunc.getFunction(285));
                funcs.add(authfunc.getFunction(283));
                funcs.add(authfunc.getFunction(284));
                funcs.add(authfunc.getFunction(282));
                return funcs;
            }

            public void doAction(ActionEvent f) {
                milmyselfchecksettingspanel m_settingsPanel = new milmyselfchecksettingspanel(login.instance().getUsername());
                m_settingsPanel.pack();

                MainPanel mainPanel = ((MySelfCheckApp) (AppContext.getAppContext()).getApp()).getMySelfcheckMainPanel();
                Window mainWindow = mainPanel.getMainWindow();

                m_settingsPanel.selectTab(m_settingsPanel.getInitialTab(0));
                m_settingsPanel.changeSettings();

                if (mainWindow instanceof iiiframe)
                    m_settingsPanel.showDialog((iiiframe) mainWindow);
                else if (mainWindow instanceof JDialog)
                    m_settingsPanel.showDialog((JDialog) mainWindow);
                else if (mainWindow instanceof JFrame)
                    m_settingsPanel.showDialog((JFrame) mainWindow);
            }
        };
        action.actionPerformed(null);
    }

    public static boolean canSendDueslipEmail() {
        Session session = Session.getInstance();
        // All must hold: dueslip email on, due-slip templates in use, a current patron, and an
        // email field whose content is non-blank after trimming.
        return EOs.isDueslipEmailOn() && isUsingSpiffy(OutputType.DUE_SLIP) && session.getPatronRecord() != null && session.getPatronRecord().getEmailField() != null && session.getPatronRecord().getEmailField().getContent().trim().length() > 0;
    }

    /**
     * Counts the ways a dueslip can be handled: printed, emailed, or skipped as optional. It
     * returns true only when there are at least two, for example a printer plus email gives 2.
     * With only optional printing the count is 1, so there is no choice to ask about.
     */
    public static boolean needQueryDueslipOption() {
        int availableOptions = 0;
        if (getCircDueslipEOValue() != 'n' && hasReceiptPrinter()) {
            ++availableOptions;
        }
        if (canSendDueslipEmail()) {
            ++availableOptions;
        }
        if (EOs.isDueslipPrintOptional()) {
            ++availableOptions;
        }
        return availableOptions > 1;
    }

    public static String getLibraryName() {
        if (libraryName == null) {
            milproto m = milproto.getDataConnection();
            milproto.Request req = new milproto.Request("libname");
            Map response = m.sendGet(req);
            // If the server returns no value the field stays null, so the request is sent again on
            // the next call.
            libraryName = (String) response.get("value");
        }

        return libraryName;

    }

    /**
     * The preference holds bare hex digits that are prefixed with "#", so "FF0000" decodes to red.
     * A value that fails to parse is printed to standard output and gives null.
     */
    public static Color getColorCode(Preference p) {
        if (p == null) {
            return null;
        }
        Color color = null;
        String colorStr = p.getValue();

        try {
            color = Color.decode("#" + colorStr);

        } catch (Exception e) {
            System.out.println("Color Code Phasing Error: " + colorStr);
        }
        return color;
    }

    /**
     * Get the "Max Owed" value for a given patron type (from the pblocks table)
     */
    public static money getPatronOwedLimit(String patronType) throws Exception {
        String fileToBeParsed = "pblocks";
        defxparser pblocksTableParser = new defxparser("pblocks");
        // The table is parsed before its column rules and saved rows are read below.
        pblocksTableParser.parseData(true, null, -1, "pblocks");

        int indexOfMaxOwedColumn = -1;
        int indexOfPatronType = -1;
        // Headers are matched by substring, and the scan stops once both columns are found.
        // Because the tests are else-if, a header containing both phrases counts only as Max Owed.
        Vector<genrecrule> columnsHeaders = pblocksTableParser.getGenrecdata().getRootNode().getGenrecRules();
        for (int i = 0; i < columnsHeaders.size(); i++) {
            String columnHeader = columnsHeaders.get(i).getName();
            if (columnHeader.contains("Max Owed")) {
                indexOfMaxOwedColumn = i;
            } else if (columnHeader.contains("Patron Type")) {
                indexOfPatronType = i;
            }
            if (indexOfMaxOwedColumn >= 0 && indexOfPatronType >= 0) {
                break;
            }
        }
        // An exception is thrown if either column was not found.
        if (indexOfPatronType < 0 || indexOfMaxOwedColumn < 0) {
            throw new Exception("Unable to determine expected columns in " + fileToBeParsed + " table - Patron Type or Max Owed");
        }

        List<String> data = pblocksTableParser.getSaveData();
        for (String row : data) {
            // Each row is split on a literal '|', escaped because split takes a regex. The first
            // row whose patron type equals the argument exactly supplies the limit; if no row
            // matches, the method returns null.
            String[] allValues = row.split("\\|");

            if (patronType.equals(allValues[indexOfPatronType])) {
                return new money(allValues[indexOfMaxOwedColumn]);
            }
        }

        return null;
    }
}
