package com.taltalix.myselfcheck;

import com.taltalix.CardPanel;
import com.taltalix.DueSlip;
import com.taltalix.GenericLog;
import com.taltalix.MilDenseTimestamp;
import com.taltalix.OptionKey;
import com.taltalix.computil;
import com.taltalix.envvariables;
import com.taltalix.iiiaudioclip;
import com.taltalix.iiilog;
import com.taltalix.iiioptfile;
import com.taltalix.login;
import com.taltalix.milmanageropt;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.optionscache;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.Printer;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.attribute.JobCompletion;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.ResourceManager;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MySelfCheckMainPanel extends JDialog implements ActionListener {
    private static final int FONT_SIZE = 36;

    // States
    private final static int SCANPATRON = 0;

    private final static int SCANITEM = 1;

    private final static int SCANNEXTITEM = 2;

    private final static int KEYPIN = 3;

    private final static int NEWPIN = 4;

    private final static int NEWPINAGAIN = 5;

    private final static int NOCURRENTPINMATCH = 6;

    private final static int NONEWPINMATCH = 7;

    private final static int DONE = 8;

    private final static int RETRY_PATRON = 9;

    private final static int RETRY_OFFSET = 9;

    private final static int RETRY_ITEM = RETRY_OFFSET + 1;

    private final static int RETRY_NEXTITEM = RETRY_OFFSET + 2;

    private final static int ERROR_PATRON = 40;

    private final static int TIMEOUT_WARNING = 42;

    private final static int ERROR_UNKNOWN = 44;

    private static MySelfCheckProtocol m_Protocol = null;

    private int nState = 0;

    private int nNumberItemsCheckedOut = 0;

    private int nOldSessionItemsCheckedOut = 0;

    private String sPatronName = "";

    private String sItemName = "";

    private String dueDate = null;

    private String dueslipData = null;

    private String sItemRecordNumber = "";

    private String sErrorMessage = "";

    private boolean itemCheckedOutToPatron;

    private boolean itemOverdue;

    // GUI Components

    private JPasswordField scanPanel;

    private CardPanel imageCardPanel;

    private MySelfCheckKeyPad keyPad;

    private JTextArea promptPanel;

    private MySelfCheckPatronInfoPanel patronInfoPanel;

    private CardPanel tableCardPanel;

    private NewCheckoutsTablePanel tablePanel;

    private JButton doneButton;

    private JLabel pressEnterLabel;

    private JLabel dateLabel;

    private JLabel copyrightLabel;

    private JButton iconPanel;

    private Icon scanPatronIcon;

    private Icon retryPatronIcon;

    private Icon keyPinIcon;

    private Icon newPinIcon;

    private Icon newPinAgainIcon;

    private Icon noCurrentPinMatchIcon;

    private Icon noNewPinMatchIcon;

    private Icon scanItemIcon;

    private Icon retryItemIcon;

    private Icon scanNextItemIcon;

    private Icon retryNextItemIcon;

    private Icon doneIcon;



    private Icon errorUnknownIcon;

    private JPanel keyPadPanel;

    private static Timer keyboardTimeoutTimer;

    private Timer doneTimer;

    private Timer clockTimer;

    private Timer pwdTimer;

    private String newPIN;

    private String dateFmt;

    private final static int DONE_TIMEOUT = 5000;

    private final static int EXIT_TIMEOUT = 10000;

    private final static String OK_STATUS = "ok";

    private final static String WARNING_STATUS = "warning";

    private final static String DONE_STATUS = "done";

    private static final int MAX_BARCODE_LENGTH = 30;

    private MySelfCheckPreferences preferences;

    private static char circDueslipEO = 'n'; // Circ due slip option

    private static boolean hasReceiptPrinter = false;

    private PatronRecord currentPatron;

    private String scanErrorMessage = null;

    private iiioptfile managerOptions;

    Color foregroundColor;

    Color backgroundColor;

    private Color errorColor;

    private boolean barcodeChecksum;

    private static GenericLog m_logfile;

    private static final char m_cLogDelimiter = ':';

    private static final String m_sLogFailureCode = "F";

    private static final String m_sLogSuccessCode = "O";

    private static final String PATRON_TYPE = "p";

    private static final String ITEM_TYPE = "i";

    /**
     * Public constructor
     */
    public MySelfCheckMainPanel(String mode) {
        super();
        preferences = MySelfCheckPreferences.getInstance();
        initializeTimers();
        initializeUI();
        initializeLogFile();
        addWindowCloseListener();

        if (System.getProperty("os.name").indexOf("Mac OS X") >= 0) {
            try {
                macOSXInit();
            } catch (Exception e) {
                e.printStackTrace();
            } // try/catch
        } // if

        // Check to see if legal purchase
        // Exit if there isn't
        if (!checkLegalPurchase()) {
            JOptionPane.showMessageDialog(null, preferences.get("APP_NOT_SETUP"), preferences
                    .get("APP_TITLE"), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        } // if

        // Make me visible
        setVisible(true);
        scanPanel.requestFocusInWindow();

        m_Protocol = MySelfCheckProtocol.getInstance();

        envvariables envvar = new envvariables();
        dateFmt = envvar.getDateFmt();

        barcodeChecksum = MySelfCheckEOs.getInstance()
                .getBoolean("barcode_checksum", false);

        String circDueslipEOString = MySelfCheckEOs.getInstance().get("circ_dueslip", "n");
        circDueslipEO = circDueslipEOString.charAt(0);
        if (circDueslipEO == 'y' || circDueslipEO == 'a')
            circDueslipEO = 'i';

        // Get credit card receipt option
        boolean printCreditCardReceipts = MySelfCheckEOs.getInstance().getBoolean("myselfcheck_receipt", false);

        // Determine if we have a receipt printer
        hasReceiptPrinter = circDueslipEO != 'n' || printCreditCardReceipts;

        if (hasReceiptPrinter) // We have some kind of receipt printer
        {
            // Update printer info
            milprinter.updatePrinterInfo();

            // Make sure printing works
            milprinter printer = milprinter.getReceiptPrinter();

            // default to local printer
            Printer localPrinter = PrinterPrefs.getCurrentPrinter(milprinter.Type.RECEIPT);
            if (localPrinter == null || !localPrinter.isLocal()) {
                localPrinter = printer.getLocalPrinter();
            } // if
            printer.setPrinter(localPrinter);

            JFrame tempFrame = new JFrame();

            printer.setParent(tempFrame);
            if (localPrinter != null) // Local printer found
            // Check to see local printer was selected
            {
                while (!localPrinter.select(printer, null, false)) {
                    milmsgbox mb = new milmsgbox("Warning", milmsgbox.YESORNO_DIALOG);

                    String message;
                    if (circDueslipEO != 'n') {
                        if (printCreditCardReceipts)
                            message = "You must select a local printer in order for patrons to print dueslips and print credit card receipts.  Do you want due slips and credit card receipts to be printed?";
                        else
                            message = "You must select a local printer in order for patrons to print dueslips.  Do you want due slips to be printed?";
                    } else
                        message = "You must select a local printer in order for patrons to print credit card receipts.  Do you want credit card receipts to be printed?";

                    mb.addMessage(milstring.getInstance().getString(message));
                    Integer res = (Integer) mb.showDialog(this);

                    if (res.intValue() == -1) {
                        // Disable due slips
                        circDueslipEO = 'n';

                        // Disable credit card receipts
                        hasReceiptPrinter = false;
                        break;
                    } // if
                } // while

                if (hasReceiptPrinter) {
                    PrinterPrefs.saveCurrentPrinter(milprinter.Type.RECEIPT, printer.getPrinter());
                } // if
            } // if

        } // if


        milmanageropt optFile = (milmanageropt) optionscache
                .getInstance(0);
        // Get the fields for the due slip from option file
        String dueslipFixflds = optFile.getValue(OptionKey.DUESLIP_FIXFLDS_TO_DISPLAY);
        String dueslipVarflds = optFile.getValue(OptionKey.DUESLIP_VARFLDS_TO_DISPLAY);

        m_Protocol.applicationInitialization(dueslipFixflds, dueslipVarflds);



    } // MySelfCheckMainPanel::MySelfCheckMainPanel()

    public boolean requestFocusInWindow() {
        if (scanPanel == null)
            return false;
        else
            return scanPanel.requestFocusInWindow();
    } // MySelfCheckMainPanel.requestFocusInWindow()

    public static void restartKeyboardTimeoutTimer() {
        if (keyboardTimeoutTimer != null) {
            synchronized (keyboardTimeoutTimer) {
                keyboardTimeoutTimer.restart();
            } // synchronized
        } // if
    } // MySelfCheckMainPanel.restartKeyboardTimeoutTimer()

    public static void stopKeyboardTimeoutTimer() {
        if (keyboardTimeoutTimer != null) {
            synchronized (keyboardTimeoutTimer) {
                keyboardTimeoutTimer.stop();
            } // synchronized
        } // if
    } // MySelfCheckMainPanel.stopKeyboardTimeoutTimer()

    final void doQuit() {
        if (confirmInitialsToExit()) {
            System.out.println("Initials Accepted, Exiting ...");

            // Log Exiting
            logToFile(m_sLogSuccessCode, "**** Exiting Application. Initials OK ****");

            System.exit(0);
        } // if
    } // MySelfCheckMainPanel::doQuit()

    private void addWindowCloseListener() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.out.println("Close [X] button pressed ...");
                doQuit();
            } // windowClosing
        }); // addWindowListener
    } // MySelfCheckMainPanel::addWindowCloseListener

    private void macOSXInit() throws Exception {
        InvocationHandler invoker;

        invoker = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                String methodName = method.getName();
                if (methodName != null) {
                    if (methodName.equals("handleQuit"))
                        doQuit();
                } // if
                return null;
            } // invoke
        };

        Class applicationClass = Class.forName("com.apple.eawt.Application");
        Method getApplicationMethod = applicationClass.getMethod("getApplication", null);
        Object application = getApplicationMethod.invoke(null, null);
        Class listenerClass = Class.forName("com.apple.eawt.ApplicationListener");
        Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                new Class[] {listenerClass}, invoker);
        Method addListenerMethod = applicationClass.getMethod("addApplicationListener",
                listenerClass);
        addListenerMethod.invoke(application, listener);
    } // MySelfCheckMainPanel.macOSXInit()

    /**
     * Checks the system options to determine if the program is set up.
     * 
     * @return boolean
     */
    private boolean checkLegalPurchase() {
        boolean purchased = MySelfCheckEOs.getInstance().getBoolean("has_myselfcheck", false);
        if (purchased == false) {
            logToFile(m_sLogFailureCode, new StringBuffer(256).append(preferences.get("APP_TITLE"))
                    .append(" is not properly setup. Please contact Example Vendor.").toString());
            System.out.println(preferences.get("APP_NOT_SETUP"));
            return false;
        }
        System.out.println("System option is properly setup");
        return true;
    } // MySelfCheckMainPanel.checkLegalPurchase()


    /*
     * Called once per second to update the date/time label in the interface
     */
    private void onClockTimer() {
        if (dateLabel != null)
            dateLabel.setText(new Date().toString());
    } // MySelfCheckMainPanel.onClockTimer()





    private boolean isPINRequired() {
        return MySelfCheckEOs.getInstance().getBoolean("patron_pin", false);
    } // MySelfCheckMainPanel.isPINRequired()

    private Boolean patronHasPIN() {
        Map ht = m_Protocol.patronHasPinField();
        if (ht == null) {
            iiilog.sysprint("MySelfCheckProtocol.patronHasPinField() returned null Map");
            logToFile(m_sLogFailureCode,
                    "System error attempting to check patron record for existence of PIN field");
            return null;
        } // if
        Object hasPin = ht.get("haspin");
        if (hasPin == null) {
            iiilog
                    .sysprint("MySelfCheckProtocol.pastronHasPinField() returns a null value for \"haspin\"");
            logToFile(m_sLogFailureCode,
                    "System error attempting to check patron record for existence of PIN field");
            return null;
        } // if
        return hasPin.equals("true") ? Boolean.TRUE : Boolean.FALSE;

    } // MySelfCheckMainPanel.patronHasPIN()



    private boolean scanNewPin(String pin) {
        if ((pin == null || pin.length() == 0) == false) {
            newPIN = pin;
            return true;
        } else
            return false;
    } // MySelfCheckMainPanel.scanNewPin();

    private boolean scanNewPinAgain(String pin) {
        return newPIN.equals(pin);
    } // MySelfCheckMainPanel.scanNewPinAgain()

    private boolean addNewPinToPatron() {
        Map ht = m_Protocol.addPinToPatron(newPIN);
        if (ht == null) {
            iiilog.sysprint("m_Protocol.addPinToPatron() returnd null Map");
            logToFile(m_sLogFailureCode,
                    "System error attempting to add new PIN to patron record "
                            + getPatronRecord().getRecordID());
            return false;
        } // if
        Object status = ht.get("status");
        if (status == null) {
            iiilog.sysprint("m_Protocol.addPinToPatron()"
                    + " returned a null value for \"status\"");
            logToFile(m_sLogFailureCode,
                    "System error attempting to add new PIN to patron record "
                            + getPatronRecord().getRecordID());

            return false;
        }
        return status.equals("ok");
    } // MySelfCheckMainPanel.addNewPinToPatron()

    private boolean myselfCheckExitOn() {
        return MySelfCheckEOs.getInstance().getBoolean("myselfcheck_exit", false);
    } // MySelfCheckMainPanel.myselfCheckExitOn()

    private boolean promptForExitSequence() {
        final MySelfCheckMainPanel mySelfCheckMainPanel = this;
        milstring ms = milstring.getInstance();
        JTextField textField = new JTextField(16);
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
        final JDialog dialog = new JDialog(
                (JDialog) milmsgbox.getWindowForComponent(mySelfCheckMainPanel), ms
                        .getString("Scan again"), true);
        textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            } // actionPerformed
        }); // textField.addActionListener
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                textField.setText("");
                dialog.dispose();
            } // actionPerformed
        }); // cancelButton.addActionListener
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.setSize(dialog.getPreferredSize());
        computil.centerWindow(dialog);
        dialog.setVisible(true);
        if (textField.getText().length() == 0)
            return false;
        else
            return textField.getText().equals(preferences.get("EXIT_SEQUENCE"));
    } // MySelfCheckMainPanel.promptForExitSequence()


    /*
     * Called when the scanner has assembled a barcode number and sent an Enter keypress
     */
    private void onScanPanel() {
        String scanPanelText = scanPanel.getText();
        Object hasMouse = preferences.get("HAS_MOUSE");

        if (hasMouse != null && hasMouse.equals("false")) {
            if (scanPanelText.trim().length() == 0) {
                if (getState() != SCANPATRON)
                    onDoneButton();
                return;
            } // if
        } // if (hasMouse != null && hasMOuse.equals("false"))

        // Check if we are doing the password thing
        if ((getState() == SCANPATRON) || (getState() == RETRY_PATRON)) {
            if (scanPanelText.equals(preferences.get("EXIT_SEQUENCE"))) {
                if (myselfCheckExitOn()) {
                    scanPanel.setText("");
                    if (promptForExitSequence()) {
                        System.out.println("Exit Code Accepted, Exiting ...");
        
                        // Log Exiting
                        logToFile(m_sLogSuccessCode, "**** Exiting Application. Exit Code OK ****");
        
                        System.exit(0);
                    }
                } else
                    doQuit();
                return;
            }
        }

        // Check to see what the state of the application is
        String sBarCode = checkBarcode(scanPanelText);
        if (keyboardTimeoutTimer == null)
            stopTimers();
        else {
            synchronized (keyboardTimeoutTimer) {
                if (keyboardTimeoutTimer.isRunning())
                    stopTimers();
            }
        }

        if ((getState() == RETRY_PATRON) || (getState() == RETRY_ITEM)
                || (getState() == RETRY_NEXTITEM)) {
            setState(getState() - RETRY_OFFSET);
        } // if

        if (getState() == SCANPATRON) {
            if (sBarCode.length() == 0)
                setState(RETRY_PATRON);
            else {
                if (scanPatron(sBarCode)) {
                    if (isPINRequired()) {
                        Boolean hasPin = patronHasPIN();
                        if (hasPin == null)
                            setState(NOCURRENTPINMATCH);
                        else if (hasPin.booleanValue())
                            setState(KEYPIN);
                        else
                            setState(NEWPIN);
                    } // if
                    else
                        setState(SCANITEM);
                } // if
                else {
                    setState(RETRY_PATRON);
                }
            }
        } // if ( getState() == SCANPATRON )
        else if ((getState() == KEYPIN) || (getState() == NOCURRENTPINMATCH)) {
            if (scanPIN(scanPanelText))
                setState(SCANITEM);
            else
                setState(NOCURRENTPINMATCH);
        } else if ((getState() == NEWPIN) || (getState() == NONEWPINMATCH)) {
            if (scanNewPin(scanPanelText))
                setState(NEWPINAGAIN);
            else
                setState(RETRY_PATRON);
        } else if (getState() == NEWPINAGAIN) {
            if (scanNewPinAgain(scanPanelText)) {
                if (addNewPinToPatron())
                    setState(SCANITEM);
                else
                    setState(RETRY_PATRON);
            } else
                setState(NONEWPINMATCH);
        } // else if
        else if (getState() == SCANITEM) {
            if (sBarCode.length() == 0) {
                setState(RETRY_ITEM);
            } else {
                if (scanItem(sBarCode)) {
                    setState(SCANNEXTITEM);


                } // if
                else if (getState() == RETRY_PATRON) {
                    if (scanPatron(sBarCode)) {
                        if (isPINRequired()) {
                            Boolean hasPin = patronHasPIN();
                            if (hasPin == null)
                                setState(NOCURRENTPINMATCH);
                            else if (hasPin.booleanValue())
                                setState(KEYPIN);
                            else
                                setState(NEWPIN);
                        } // if
                        else
                            setState(SCANITEM);
                    } // if
                    else {
                        setState(SCANPATRON);
                    }
                } else {
                    setState(RETRY_ITEM);
                }
            }
        } // if (getState() == SCANITEM)
        else if (getState() == SCANNEXTITEM) {
            if (sBarCode.length() == 0)
                setState(RETRY_NEXTITEM);
            else {
                if (scanItem(sBarCode))
                    setState(SCANNEXTITEM);
                else if (getState() == RETRY_PATRON) {
                    if (scanPatron(sBarCode)) {
                        if (isPINRequired()) {
                            Boolean hasPin = patronHasPIN();
                            if (hasPin == null)
                                setState(NOCURRENTPINMATCH);
                            else if (hasPin.booleanValue())
                                setState(KEYPIN);
                            else
                                setState(NEWPIN);
                        } // if
                        else
                            setState(SCANITEM);
                    } // if
                    else {
                        setState(SCANPATRON);
                    }
                } else
                    setState(RETRY_NEXTITEM);
            } // else
        } // else if
        else
            // Something is wrong so reset to
            // scanpatron
        {
            System.out.println("Unknown State: " + getState() + "\nDefaulting to SCANPATRON");
            setState(SCANPATRON);
        } // else
    } // MySelfCheckMainPanel.onScanPanel()

    private void onDoneButton() {
        if (keyboardTimeoutTimer == null)
            stopTimers();
        else {
            synchronized (keyboardTimeoutTimer) {
                if (keyboardTimeoutTimer.isRunning())
                    stopTimers();
            } // synchronized
        } // else
        patronInfoPanel.close();
        checkOutDone();
        setState(DONE);

        // Restart Done Timer
        doneTimer.restart();
    } // MySelfCheckMainPanel.onDoneButton()

    private void onDoneTimer() {
        System.out.println("Done Timer Timed out ...");
        setState(SCANPATRON);
        doneTimer.stop();
        patronInfoPanel.close();
    } // MySelfCheckMainPanel.onDoneTimer()

    private void onPasswordTimer() {
        System.out.println("Password Timer Timed out ...");
        setState(SCANPATRON);
        pwdTimer.stop();
        patronInfoPanel.close();
    } // MySelfCheckMainPanel.onPasswordTimer()

    private void onTimedOutTimer() {
        System.out.println("Timer Timed out ..." + getState());


        if (keyboardTimeoutTimer != null)
            stopKeyboardTimeoutTimer();
        logToFile(m_sLogFailureCode, "TIMED OUT");

        // Close Patron Information Panel
        patronInfoPanel.close();

        checkOutDone();

        if (getState() == SCANNEXTITEM) {
            setState(DONE);
            doneTimer.restart();
        } // if ( getState() == SCANNEXTITEM )
        else
            setState(SCANPATRON);
        Runnable r;
        r = new Runnable() {
            public void run() {
                requestFocusInWindow();
            }
        };

        SwingUtilities.invokeLater(r);
    } // MySelfCheckMainPanel.onTimedOutTimer()

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        if (source == clockTimer) {
            onClockTimer();
            return;
        } // if (source == clockTimer)
        else if (source == iconPanel) {
            scanPanel.requestFocusInWindow();
            return;
        } // else if (source == iconPanel)
        else if (source == scanPanel)
            onScanPanel();
        else if (source == doneButton)
            onDoneButton();
        else if (source == doneTimer)
            onDoneTimer();
        else if (source == pwdTimer)
            onPasswordTimer();
        else if (source == keyboardTimeoutTimer)
            onTimedOutTimer();
        else
            System.out.println("Unknown Event ... " + source);

        refreshUI();
        if (getState() == SCANPATRON && keyboardTimeoutTimer != null)
            stopKeyboardTimeoutTimer();

        scanPanel.requestFocusInWindow();
    } // MySelfCheckMainPanel.actionPerformed()

    /**
     * Puts text in the message area of the main panel.
     * @param scanTextMesg
     * @param error If true, the message is deemed and error message and displayed accordingly.
     */
    private void setMessage(String scanTextMesg, boolean error) {
        if (error)
            promptPanel.setForeground(errorColor);
        else
            promptPanel.setForeground(foregroundColor);
        promptPanel.setText(scanTextMesg);
    } // MySelfCheckMainPanel.setMessage()

    private void checkOutDone() {
        m_Protocol.checkOutDone();
        resetSessionInfo();
    } // MySelfCheckMainPanel.checkOutDone()

    /**
     * Resets the application state for the next patron.
     */
    private void resetSessionInfo() {
        printDueSlipFooter();
        setPatronRecord((PatronRecord) null);
        setItemRecordNumber("");
        nOldSessionItemsCheckedOut = getNumberCheckOuts();
        setNumberCheckOuts(0);
        setErrorMessage("");
        patronInfoPanel.close();
    } // MySelfCheckMainPanel.resetSessionInfo()

    private String barCodeType(String recnum) {

        if (recnum.startsWith(PATRON_TYPE)) {
            return MySelfCheckMainPanel.PATRON_TYPE;
        } // if
        else {
            if (recnum.startsWith(ITEM_TYPE)) {
                return MySelfCheckMainPanel.ITEM_TYPE;
            } // if
            else {
                return "";
            } // else
        } // else
    } // MySelfCheckMainPanel.barCodeType()

    /**
     * Checks the validity of the barcode.
     * @param bcode The barcode string to check.
     * @return The barcode string adjusted per the rules filled in from protocol.
     */
    private String checkBarcode(String bcode) {
        String barCodeOut = bcode;


        // Introduce a delay so the user can see that something has changed
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        if (barCodeOut != null) {
            if (barCodeOut.length() > 0) {
                char ch = barCodeOut.charAt(0);

                // Anything without a known prefix is treated as a barcode
                if (ch != 't' && ch != 'n' && ch != 'b' && ch != '.') {
                    barCodeOut = "b" + barCodeOut;
                    ch = 'b';
                } // if
                if ((ch == 'b') && (!barcodeChecksum)) {

                    barCodeOut += "|";
                } // if
                boolean isBarcodeOnly = preferences.get("IS_BARCODE_ONLY").equals("true");
                if (isBarcodeOnly && (ch != 'b'))
                    barCodeOut = "";

                if (barCodeOut.length() > MAX_BARCODE_LENGTH) {
                    barCodeOut = barCodeOut.substring(0, MAX_BARCODE_LENGTH);
                } // if ( strlen (barCodeOut) > ...
            } // if
        } // if
        try {
            Thread.sleep(500);
        } // try
        catch (Exception e) {
            // UNHANDLED
        } // catch

        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        return barCodeOut;
    } // MySelfCheckMainPanel.checkBarcode()

    private boolean showKeypad() {
        return MySelfCheckEOs.getInstance().getBoolean("myselfcheck_keypad", false);
    } // MySelfCheckMainPanel.showKeypad()

    private void playSound(OptionKey soundOpt) {
        if (managerOptions == null) {
            managerOptions = optionscache.getInstance(0);
        }
        String systemSounds = managerOptions.getValue(OptionKey.SYSTEM_SOUNDS);
        if (systemSounds == null || systemSounds.equals("disabled")) {
            // don't play sounds
        } else if (systemSounds.equals("system_default")) {
            Thread t = new Thread() {
                public void run() {
                    getToolkit().beep();
                }
            };
            t.start();
        } else {
            String filename = managerOptions.getValue(soundOpt);
            if (filename != null && filename.length() > 0) {
                iiiaudioclip ac = new iiiaudioclip(filename);
                if (ac != null) {
                    ac.play();
                }
            }
        }
    }

    private void patronOkBeep() {
        playSound(OptionKey.GOOD_PATRON_SND);
    }

    private void patronWarningBeep() {
        playSound(OptionKey.WARN_PATRON_SND);
    }

    private void itemOkBeep() {
        playSound(OptionKey.GOOD_ITEM_SND);
    }

    private void itemWarningBeep() {
        playSound(OptionKey.WARN_ITEM_SND);
    }

    private void errorBeep() {
        playSound(OptionKey.ERROR_SND);
    }

    /**
     * Update the main GUI panel to accommodate display for the current state of the 
     * application.
     */
    private void refreshUI() {
        switch (getState()) {
        case SCANPATRON:
            doneButton.setEnabled(false);
            setMessage(preferences.get("SCAN_PATRON"), false);
            if (pressEnterLabel != null)
                pressEnterLabel.setEnabled(false);
            scanPanel.setText("");
            scanPanel.setEnabled(true);
            scanPanel.setEchoChar((char) 0);
            iconPanel.setIcon(scanPatronIcon);
            imageCardPanel.showCard("icon");
            tableCardPanel.showCard("blank");
            break;
        case SCANITEM:
            doneButton.setEnabled(true);
            setMessage(milstring.formatRaw(preferences.get("SCAN_ITEM"),
                    new Object[] {getPatronName()}), false);
            if (pressEnterLabel != null)
                pressEnterLabel.setEnabled(true);
            scanPanel.setText("");
            scanPanel.setEnabled(true);
            scanPanel.setEchoChar((char) 0);
            patronInfoPanel.update(getPatronName());
            tablePanel.clear();
            iconPanel.setIcon(scanItemIcon);
            imageCardPanel.showCard("icon");
            tableCardPanel.showCard("table");
            patronOkBeep();
            break;
        case SCANNEXTITEM:
            doneButton.setEnabled(true);
            setMessage(milstring.formatRaw(preferences.get("SCAN_NEXTITEM"),
                    new Object[] {getPatronName()}), false);
            if (pressEnterLabel != null)
                pressEnterLabel.setEnabled(true);
            scanPanel.setText("");
            scanPanel.setEnabled(true);
            iconPanel.setIcon(scanNextItemIcon);
            imageCardPanel.showCard("icon");
            patronInfoPanel.addNewCheckout(sItemName, dueDate, getItemRecordNumber(),
                    itemCheckedOutToPatron, itemOverdue);
            patronInfoPanel.update(getPatronName());
            tablePanel.addCheckout(sItemName, dueDate);
            tableCardPanel.showCard("table");
            itemOkBeep();
            break;
        case KEYPIN:
            doneButton.setEnabled(true);
            setMessage(preferences.get("KEY_PIN"), false);
            if (pressEnterLabel != null)
                pressEnterLabel.setEnabled(true);
            scanPanel.setText("");
            scanPanel.setEnabled(true);
            scanPanel.setEchoChar('*');
            if (showKeypad())
                imageCardPanel.showCard("keypad");
            else {
                iconPanel.setIcon(keyPinIcon);
                imageCardPanel.showCard("icon");
            }
            tableCardPanel.showCard("blank");
            patronOkBeep();
            break;

        case NEWPIN:
            doneButton.setEnabled(true);
            setMessage(preferences.get("NEW_PIN"), false);
            if (pressEnterLabel != null)
                pressEnterLabel.setEnabled(true);
            scanPanel.setText("");
            scanPanel.setEnabled(true);
            scanPanel.setEchoChar('*');
            if (showKeypad())
                imageCardPanel.showCard("keypad");
            else {
                iconPanel.setIcon(newPinIcon);
                imageCardPanel.showCard("icon");
            }
            tableCardPanel.showCard("blank");
            patronOkBeep();
            break;

        case NEWPINAGAIN:
            doneButton.setEnabled(true);
            setMessage(preferences.get("NEW_PIN_AGAIN"), false);
            if (pressEnterLabel != null)
                pressEnterLabel.setEnabled(true);
            scanPanel.setText("");
            scanPanel.setEnabled(true);
            scanPanel.setEchoChar('*');
            if (showKeypad())
                imageCardPanel.showCard("keypad");
            else {
                iconPanel.setIcon(newPinAgainIcon);
                imageCardPanel.showCard("icon");
            }
            tableCardPanel.showCard("blank");
            patronOkBeep();
            break;



        case DONE:
            doneButton.setEnabled(false);
            setMessage(preferences.get("SCAN_DONE"), false);
            if (pressEnterLabel != null)
                pressEnterLabel.setEnabled(false);

            scanPanel.setText("");
            scanPanel.setEnabled(false);
            iconPanel.setIcon(doneIcon);
            imageCardPanel.showCard("icon");
            tableCardPanel.showCard("blank");
            break;


        case RETRY_PATRON:
            doneButton.setEnabled(true);
            if (pressEnterLabel != null)
                pressEnterLabel.setEnabled(true);
            if (scanErrorMessage != null) {
                setMessage(scanErrorMessage, true);
                scanErrorMessage = null;
            } else
                setMessage(preferences.get("SCAN_RETRY_PATRON"), true);
            scanPanel.setText("");
            scanPanel.setEnabled(true);
            scanPanel.setEchoChar((char) 0);
            iconPanel.setIcon(retryPatronIcon);
            imageCardPanel.showCard("icon");
            tableCardPanel.showCard("blank");
            patronWarningBeep();
            break;
        case RETRY_ITEM:
            doneButton.setEnabled(true);
            if (scanErrorMessage != null) {
                setMessage(scanErrorMessage, true);
                scanErrorMessage = null;
            } else
                setMessage(milstring.formatRaw(preferences.get("SCAN_RETRY_ITEM"),
                        new Object[] {getPatronName()}), true);
            if (pressEnterLabel != null)
                pressEnterLabel.setEnabled(true);
            scanPanel.setText("");
            scanPanel.setEnabled(true);
            iconPanel.setIcon(retryItemIcon);
            imageCardPanel.showCard("icon");
            tableCardPanel.showCard("table");
            itemWarningBeep();
            break;
        case RETRY_NEXTITEM:
            doneButton.setEnabled(true);
            if (scanErrorMessage != null) {
                setMessage(scanErrorMessage, true);
                scanErrorMessage = null;
            } else
                setMessage(milstring.formatRaw(preferences.get("SCAN_RETRY_NEXTITEM"),
                        new Object[] {getPatronName()}), true);
            if (pressEnterLabel != null)
                pressEnterLabel.setEnabled(true);
            scanPanel.setText("");
            scanPanel.setEnabled(true);
            iconPanel.setIcon(retryNextItemIcon);
            imageCardPanel.showCard("icon");
            tableCardPanel.showCard("table");
            itemWarningBeep();
            break;
        case NOCURRENTPINMATCH:
            doneButton.setEnabled(true);
            setMessage(preferences.get("NO_CURRENT_PIN_MATCH"), true);
            if (pressEnterLabel != null)
                pressEnterLabel.setEnabled(true);
            scanPanel.setText("");
            scanPanel.setEnabled(true);
            if (showKeypad())
                imageCardPanel.showCard("keypad");
            else {
                iconPanel.setIcon(noCurrentPinMatchIcon);
                imageCardPanel.showCard("icon");
            }
            tableCardPanel.showCard("blank");
            patronWarningBeep();
            break;
        case NONEWPINMATCH:
            doneButton.setEnabled(true);
            setMessage(preferences.get("NO_NEW_PIN_MATCH"), true);
            if (pressEnterLabel != null)
                pressEnterLabel.setEnabled(true);
            scanPanel.setText("");
            scanPanel.setEnabled(true);
            if (showKeypad())
                imageCardPanel.showCard("keypad");
            else {
                iconPanel.setIcon(noNewPinMatchIcon);
                imageCardPanel.showCard("icon");
            }
            tableCardPanel.showCard("blank");
            patronWarningBeep();
            break;
        case ERROR_UNKNOWN:
        default:
            doneButton.setEnabled(true);
            setMessage(preferences.get("SCAN_PATRON"), true);
            if (pressEnterLabel != null)
                pressEnterLabel.setEnabled(true);
            scanPanel.setText("");
            scanPanel.setEnabled(true);
            iconPanel.setIcon(errorUnknownIcon);
            imageCardPanel.showCard("icon");
            tableCardPanel.showCard("blank");
            errorBeep();
            break;
        } // switch ( getState() )
    } // MySelfCheckMainPanel.refreshUI()

    /**
     * Initialize the logging to the log file.
     */
    private void initializeLogFile() {
        // *** Log to File
        String dir_name = "errlog";
        String file_name = "selfcheckout.msg";
        String const_string = "";
        String str_delimiter = ":";

        boolean b_print_pid = true;
        boolean b_print_date_time = true;
        boolean b_log_to_console = true;
        boolean b_print_ip = true;
        boolean b_program_name = false;
        boolean b_user_name = true;

        m_logfile = new GenericLog(dir_name, file_name, const_string, str_delimiter, b_print_pid,
                b_print_date_time, b_log_to_console, b_print_ip, b_program_name, b_user_name);
        logToFile("O", "**** New Session Started ****");

        resetSessionInfo();

    } // MySelfCheckMainPanel::initializeLogFile()

    private void logToFile(String resultCode, String logMessage) {
        if (resultCode == null)
            resultCode = "F";
        if (logMessage == null)
            logMessage = getErrorMessage();

        PatronRecord prec = getPatronRecord();
        String precid;
        if (prec == null)
            precid = "";
        else
            precid = prec.getRecordID().toString();

        m_logfile.logToFile(resultCode + m_cLogDelimiter + getItemRecordNumber() + m_cLogDelimiter
                + precid + m_cLogDelimiter + logMessage);
    } // MySelfCheckMainPanel::logToFile()

    private void initializeTimers() {
        clockTimer = new Timer(1000, null);
        clockTimer.start();
        login thisLogin = login.instance();
        int[] timeouts = thisLogin.getKeyboardTimeout();
        int timeout;
        if (timeouts == null || timeouts.length != 2) {
            // assign a bad value
            timeout = -1;
        } else {
            timeout = timeouts[1];
            if (timeouts[1] > 0)
                timeout = 1000 * timeout;
        }
        if (timeout > 0)
            keyboardTimeoutTimer = new Timer(timeout, null);
        doneTimer = new Timer(DONE_TIMEOUT, null);
        pwdTimer = new Timer(EXIT_TIMEOUT, null);
        stopTimers();
    } // MySelfCheckMainPanel.initializeTimers()

    private void stopTimers() {
        if (keyboardTimeoutTimer != null)
            stopKeyboardTimeoutTimer();
        doneTimer.stop();
        pwdTimer.stop();
        System.out.println("All Timers Stopped");
    } // MySelfCheckMainPanel.stopTimers()

    private Icon getIcon(String sFilename) {
        return ResourceManager.getInstance().getIcon(sFilename);
    } // MySelfCheckMainPanel::getIcon

    private boolean usingUndecoratedFrames() {
        return !MySelfCheckEOs.getInstance().getBoolean("myselfcheck_title", false);
    } // MySelfCheckMainPanel.usingUndecoratedFrames()

    private void initializeUI() {


        // Get the foreground and background colors from the preferences
        foregroundColor = new Color(preferences.getInt("FOREGROUNDCOLOR_RED"), preferences
                .getInt("FOREGROUNDCOLOR_GREEN"), preferences.getInt("FOREGROUNDCOLOR_BLUE"));
        backgroundColor = new Color(preferences.getInt("BACKGROUNDCOLOR_RED"), preferences
                .getInt("BACKGROUNDCOLOR_GREEN"), preferences.getInt("BACKGROUNDCOLOR_BLUE"));
        Color foregroundScanColor = new Color(preferences.getInt("FOREGROUNDCOLOR_SCAN_RED"),
                preferences.getInt("FOREGROUNDCOLOR_SCAN_GREEN"), preferences
                        .getInt("FOREGROUNDCOLOR_SCAN_BLUE"));
        Color backgroundScanColor = new Color(preferences.getInt("BACKGROUNDCOLOR_SCAN_RED"),
                preferences.getInt("BACKGROUNDCOLOR_SCAN_GREEN"), preferences
                        .getInt("BACKGROUNDCOLOR_SCAN_BLUE"));
        // set default colors for swing components
        UIManager.put("ScrollBar.background", backgroundColor);
        UIManager.put("ScrollBar.foreground", foregroundColor);
        UIManager.put("ScrollBar.thumb", backgroundColor);
        UIManager.put("ScrollBar.track", backgroundColor);
        UIManager.put("ScrollBar.trackHighlight", backgroundColor);
        UIManager.put("ScrollBar.thumbHighlight", backgroundColor);
        UIManager.put("ScrollBar.thumbLightShadow", backgroundColor);
        UIManager.put("control", backgroundColor);
        UIManager.put("controlLtHighlight", backgroundColor);
        UIManager.put("controlDkShadow", backgroundColor);
        UIManager.put("controlShadow", backgroundColor);

        // Make a button look pressed when it's pressed, background color depend on
        // the background color set above
        UIManager.put("Button.select", backgroundColor.darker());

        // Put the error color to match the option
        iiioptfile userOptions = optionscache.getInstance(1);
        errorColor = userOptions.getColor(OptionKey.EDITOR_INVALID_COLOR);

        // *** The Window
        JComponent content = (JComponent) getContentPane();
        content.setLayout(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.setForeground(foregroundColor);
        content.setBackground(backgroundColor);

        // *** The Prompt Panel
        promptPanel = new JTextArea(2, 80) {
            public void setText(String text) {
                String newText = text.replaceAll("\\\\n", System.getProperty("line.separator"));

                super.setText(newText);
            } // setText
        }; // JTextArea

        promptPanel.setWrapStyleWord(true);
        promptPanel.setLineWrap(true);
        promptPanel.setFont(new Font("", Font.BOLD, FONT_SIZE));
        promptPanel.setEditable(false);
        promptPanel.setFocusable(false);
        promptPanel.setForeground(foregroundColor);
        promptPanel.setBackground(backgroundColor);

        // *** The Done Button
        doneButton = new MySelfCheckCustomButton(getIcon(preferences.get("ICON_DONE_BUTTON")));
        doneButton.setMinimumSize(new Dimension(350, 50));
        doneButton.setBorder(BorderFactory.createEmptyBorder());
        doneButton.setForeground(foregroundColor);
        doneButton.setBackground(backgroundColor);
        Object hasMouse = preferences.get("HAS_MOUSE");
        if (hasMouse != null && hasMouse.equals("false")) {
            pressEnterLabel = new JLabel(preferences.get("PRESS_ENTER_MESSAGE")) {
                public void setText(String text) {
                    // The following hack is needed to allow javax.swing.JLabel to not only Wrap
                    // Text but
                    // insert newlines ...
                    String head = "<html><body><center>";
                    String tail = "</center></body></html>";

                    String msg = text.replaceAll("\\\\n", "<br />");
                    super.setText(head + msg + tail);
                } // setText

                public void setEnabled(boolean b) {
                    if (b)
                        setForeground(foregroundColor);
                    else
                        setForeground(backgroundColor);
                    super.setEnabled(b);
                }
            }; // javax.swing.JLabel
            pressEnterLabel.setFont(new Font("", Font.PLAIN, 18));
            pressEnterLabel.setForeground(foregroundColor);
            pressEnterLabel.setBackground(backgroundColor);
            pressEnterLabel.setEnabled(false);
        }

        // *** The Blank Panel
        JPanel blankPanel = new JPanel();
        blankPanel.setName("blank");
        blankPanel.setForeground(foregroundColor);
        blankPanel.setBackground(backgroundColor);

        // *** The Scan Panel
        scanPanel = new JPasswordField(14) {
            private boolean initted = false;

            private int maxHeight;

            private Color savedBackgroundColor;

            private Border savedBorder;

            public Dimension getMaximumSize() {
                Dimension size = super.getMaximumSize();
                if (!initted) {
                    FontMetrics fm = getToolkit().getFontMetrics(getFont());
                    Border border = getBorder();

                    maxHeight = fm.getHeight();
                    Insets insets = insets();
                    if (insets != null)
                        maxHeight = maxHeight + insets.top + insets.bottom;
                    if (border != null) {
                        insets = border.getBorderInsets(this);
                        maxHeight = maxHeight + insets.top + insets.bottom;
                    } // if
                    initted = true;
                } // if ( ! initted )
                if (size.height > maxHeight) {
                    size.height = maxHeight;
                } // if ( height > maxHeight )
                size.width = super.getPreferredSize().width;
                return size;
            } // getMaximumSize

            public void setEnabled(boolean b) {
                if (b) {
                    if (savedBackgroundColor != null)
                        setBackground(savedBackgroundColor);
                    if (savedBorder != null)
                        setBorder(savedBorder);
                } else {
                    savedBackgroundColor = getBackground();
                    Container parent = getParent();
                    if (parent != null)
                        setBackground(parent.getBackground());
                    savedBorder = getBorder();
                    Insets i;
                    if (savedBorder != null)
                        i = savedBorder.getBorderInsets(this);
                    else
                        i = new Insets(0, 0, 0, 0);
                    setBorder(BorderFactory.createEmptyBorder(i.top, i.left, i.bottom, i.right));
                } // else
                super.setEnabled(b);
            } // setEnabled
        };

        // Add a document listener to the scan panel and pass key presses
        // to the refresh timer routine
        scanPanel.getDocument().addDocumentListener(new CustomDocumentListener());

        scanPanel.setFont(new Font("", Font.BOLD, FONT_SIZE));
        scanPanel.setForeground(foregroundScanColor);
        scanPanel.setBackground(backgroundScanColor);


        // *** The New Checkouts Table Panel
        tableCardPanel = new CardPanel();
        tableCardPanel.setForeground(foregroundColor);
        tableCardPanel.setBackground(backgroundColor);
        tablePanel = new NewCheckoutsTablePanel(this);
        tablePanel.setForeground(foregroundColor);
        tablePanel.setBackground(backgroundColor);
        tablePanel.setName("table");
        blankPanel = new JPanel();
        blankPanel.setName("blank");
        blankPanel.setForeground(foregroundColor);
        blankPanel.setBackground(backgroundColor);
        tableCardPanel.add(tablePanel);
        tableCardPanel.add(blankPanel);

        // *** Load the icons
        scanPatronIcon = getIcon(preferences.get("ICON_SCAN_PATRON"));
        retryPatronIcon = getIcon(preferences.get("ICON_RETRY_PATRON"));
        keyPinIcon = getIcon(preferences.get("ICON_KEY_PIN"));
        newPinIcon = getIcon(preferences.get("ICON_NEW_PIN"));
        newPinAgainIcon = getIcon(preferences.get("ICON_NEW_PIN_AGAIN"));
        noCurrentPinMatchIcon = getIcon(preferences.get("ICON_NO_CURRENT_PIN_MATCH"));
        noNewPinMatchIcon = getIcon(preferences.get("ICON_NO_NEW_PIN_MATCH"));
        scanItemIcon = getIcon(preferences.get("ICON_SCAN_ITEM"));
        retryItemIcon = getIcon(preferences.get("ICON_RETRY_ITEM"));
        scanNextItemIcon = getIcon(preferences.get("ICON_SCAN_NEXTITEM"));
        retryNextItemIcon = getIcon(preferences.get("ICON_RETRY_NEXTITEM"));
        doneIcon = getIcon(preferences.get("ICON_DONE"));
        errorUnknownIcon = getIcon(preferences.get("ICON_ERROR_UNKNOWN"));

        // *** The Icon Panel
        iconPanel = new MySelfCheckCustomButton(scanPatronIcon);

        iconPanel.setBorder(BorderFactory.createEmptyBorder());
        iconPanel.setName("icon");
        iconPanel.setForeground(foregroundColor);
        iconPanel.setBackground(backgroundColor);
        iconPanel.addActionListener(this);

        // *** The KeyPad Panel
        keyPadPanel = new JPanel(new FlowLayout());
        keyPad = new MySelfCheckKeyPad(scanPanel, MySelfCheckKeyPad.ONE_AT_LEFT, new Dimension(75,
                75));
        keyPadPanel.add(keyPad);
        keyPadPanel.setName("keypad");
        keyPadPanel.setForeground(foregroundColor);
        keyPadPanel.setBackground(backgroundColor);

        // *** The Image Card Panel (which contains the keypad panel and the image panel)
        imageCardPanel = new CardPanel();
        imageCardPanel.add(keyPadPanel);
        imageCardPanel.add(iconPanel);
        imageCardPanel.setForeground(foregroundColor);
        imageCardPanel.setBackground(backgroundColor);

        // *** The Patron Information Panel
        patronInfoPanel = new MySelfCheckPatronInfoPanel(keyboardTimeoutTimer);
        patronInfoPanel.setForeground(foregroundColor);
        patronInfoPanel.setBackground(backgroundColor);

        // *** The Date/Time Label
        dateLabel = new JLabel(new Date().toString());
        dateLabel.setForeground(foregroundColor);
        dateLabel.setBackground(backgroundColor);

        // *** The Copyright Label
        copyrightLabel = new JLabel(preferences.get("COPYRIGHT_INFO"));
        copyrightLabel.setForeground(foregroundColor);
        copyrightLabel.setBackground(backgroundColor);

        // *** Position the Components
        // ** The North Panel
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(promptPanel, BorderLayout.NORTH);
        northPanel.setForeground(foregroundColor);
        northPanel.setBackground(backgroundColor);
        Box scanPanelBox = Box.createHorizontalBox();
        scanPanelBox.setForeground(foregroundColor);
        scanPanelBox.setBackground(backgroundColor);
        scanPanelBox.add(scanPanel);
        scanPanelBox.add(Box.createHorizontalBox());
        northPanel.add(scanPanelBox, BorderLayout.SOUTH);
        content.add(northPanel, BorderLayout.NORTH);

        // ** The Center Panel
        content.add(tableCardPanel, BorderLayout.CENTER);

        // ** The East panel
        content.add(imageCardPanel, BorderLayout.EAST);

        // ** The South Panel
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.setForeground(foregroundColor);
        southPanel.setBackground(backgroundColor);
        JPanel labelsPanel = new JPanel(new FlowLayout());
        labelsPanel.setForeground(foregroundColor);
        labelsPanel.setBackground(backgroundColor);
        labelsPanel.add(Box.createHorizontalGlue());
        labelsPanel.add(dateLabel);
        labelsPanel.add(Box.createHorizontalStrut(50));
        labelsPanel.add(copyrightLabel);
        labelsPanel.add(Box.createHorizontalGlue());
        Box buttonsBox = Box.createHorizontalBox();
        buttonsBox.add(patronInfoPanel);
        buttonsBox.add(Box.createHorizontalStrut(10));
        if (pressEnterLabel == null)
            buttonsBox.add(doneButton);
        else {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setMaximumSize(new Dimension(350, 100));
            panel.setForeground(foregroundColor);
            panel.setBackground(backgroundColor);
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTH;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.gridheight = GridBagConstraints.RELATIVE;
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(doneButton, c);
            buttonsBox.add(panel);
            c.gridheight = GridBagConstraints.REMAINDER;
            panel.add(pressEnterLabel);
        } // else
        buttonsBox.add(Box.createHorizontalGlue());
        southPanel.add(buttonsBox, BorderLayout.CENTER);
        southPanel.add(labelsPanel, BorderLayout.SOUTH);
        content.add(southPanel, BorderLayout.SOUTH);

        // Do awful but necessary things to the window
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setResizable(false);
        setTitle(preferences.get("APP_TITLE"));



        setSize(getToolkit().getScreenSize());
        setUndecorated(usingUndecoratedFrames());


        // Add all the action listeners
        scanPanel.addActionListener(this);
        doneButton.addActionListener(this);
        clockTimer.addActionListener(this);
        doneTimer.addActionListener(this);
        pwdTimer.addActionListener(this);
        if (keyboardTimeoutTimer != null)
            keyboardTimeoutTimer.addActionListener(this);

        // Tell the app to scan patron
        setState(SCANPATRON);

        // Refresh the UI
        refreshUI();

        scanPanel.setText("");
        scanPanel.setEnabled(true);
    } // MySelfCheckMainPanel.initializeUI()

    private void setState(int state) {
        if (state >= 0) {
            nState = state;

        } // if
    } // setState()

    private int getState() {
        if (nState < 0) {
            nState = 0;
        } // if
        return nState;
    } // getState()

    private String stateToString(int state) {
        String value;


        switch (state) {
        case SCANPATRON:
            value = "SCANPATRON";
            break;

        case SCANITEM:
            value = "SCANITEM";
            break;

        case SCANNEXTITEM:
            value = "SCANNEXTITEM";
            break;

        case KEYPIN:
            value = "KEYPIN";
            break;

        case NEWPIN:
            value = "NEWPIN";
            break;

        case NEWPINAGAIN:
            value = "NEWPINAGAIN";
            break;

        case NOCURRENTPINMATCH:
            value = "NOPINMATCH";
            break;

        case NONEWPINMATCH:
            value = "NONEWPINMATCH";
            break;

        case DONE:
            value = "DONE";
            break;

        case RETRY_PATRON:
            value = "RETRY_PATRON";
            break;

        case RETRY_ITEM:
            value = "RETRY_ITEM";
            break;

        case RETRY_NEXTITEM:
            value = "RETRY_NEXTITEM";
            break;

        case ERROR_PATRON:
            value = "ERROR_PATRON";
            break;

        case ERROR_UNKNOWN:
            value = "ERROR_UNKNOWN";
            break;

        default:
            value = "Not defined";
            break;


        } // switch

        return value;

    } // MySelfCheckMainPanel.stateToString()

    /**
     * Scans the patron barcode.
     * 
     * The barcode is first checked for a blocked patron. If protocol indicates the patron
     * isn't blocked, a scan command is sent to protocol. On an "ok" or "warning" status the
     * patron record is loaded and the warning status is checked; if that is "done" or "ok"
     * the patron name is parsed from the returned record.
     * 
     * @param barCode
     *            the adjusted patron barcode
     * @return boolean, a true value indicating that the patron scan was successful
     */
    private boolean scanPatron(String barCode) {
        String sRecnum;

        // Check for bar or suspended patron
        Map ht = m_Protocol.patronBlocked(barCode);
        if (ht == null || !ht.get("status").equals("ok")) {
            Object message = ht == null ? null : ht.get("message");
            if (message instanceof String) {
                System.out.println("Patron is blocked.  " + message);
                logToFile(m_sLogSuccessCode, "Patron blocked: " + message);

                scanErrorMessage = preferences.get((String) message);

            } else {
                System.out.println("Patron is blocked but server returned incorrect message type");
                logToFile(m_sLogSuccessCode, "Patron blocked but server returned incorrect message type");
            }

            return false;

        } // if
        sRecnum = "";
        boolean bReturnValue = false;

        // Now execute barcode scan will return an
        // variable length list message
        // status, recnum, and anything else it
        // wants to
        ht = m_Protocol.scanPatron(barCode);

        // Scan the patron bar code
        // ... Retrieve the patron barcode status
        if (ht != null) {
            Vector record;

            String sStatus = (String) ht.get("status");
            System.out.println("status=" + sStatus);
            if (sStatus != null) {
                if (sStatus.equals(MySelfCheckMainPanel.WARNING_STATUS)
                        || sStatus.equals(MySelfCheckMainPanel.OK_STATUS)) {

                    sRecnum = (String) ht.get("recnum");
                    setPatronRecord(sRecnum);

                    System.out.println("Warning status reported from milproto: " + sStatus);
                    Map warnHt = m_Protocol.getWarning(sRecnum, "", true);

                    String sRetVal = (String) warnHt.get("status");
                    if (sRetVal.equals(MySelfCheckMainPanel.DONE_STATUS)
                            || sRetVal.equals(MySelfCheckMainPanel.OK_STATUS)) {
                        // Retrieve record containing patronname
                        record = (Vector) ht.get("milrec_fldlist");
                        if (record != null)
                            setPatronName(parsePatronName(record));

                        logToFile(m_sLogSuccessCode, "");
                        bReturnValue = true;
                    } // if
                    else {
                        // This doesn't seem right but not sure ...
                        System.out.println("Error returned from getwarning: " + sRetVal);
                        logToFile(m_sLogFailureCode, getErrorMessage());
                    } // else

                } // if
                else {
                    System.out.println("Error reported from milproto status:" + sStatus);
                    if (sRecnum.length() < 1)
                        setErrorMessage("Invalid Patron Barcode " + barCode);

                    logToFile(m_sLogFailureCode, getErrorMessage());
                } // else
            } // if
            else {
                iiilog.sysprint("ScanPatron " + barCode + " returned null status");
                logToFile(m_sLogFailureCode, "System Error scanning patron barcode " + barCode);
            } // else
        } // if ( ht != null )
        else {
            iiilog.sysprint("ScanPatron " + barCode + " retured null Map");
            logToFile(m_sLogFailureCode, "System Error scanning patron barcode " + barCode);
        } // else
        restartKeyboardTimeoutTimer();
        return bReturnValue;


    } // MySelfCheckMainPanel.scanPatron()

    private boolean scanPIN(String pin) {
        if ((pin == null || pin.length() == 0) == false) {
            Map ht = m_Protocol.validatePin(pin);
            if (ht == null) {
                iiilog.sysprint("MySelfCheckProtocol.validatePin() " + "returned null.");
                logToFile(m_sLogFailureCode, "System error scanning Pin number");

                return false;
            } // if
            Object valid = ht.get("valid");
            if (valid == null) {
                iiilog.sysprint("MySelfCheckProtocol.validatePin() "
                        + "returned a null value for \"valid\"");
                logToFile(m_sLogFailureCode, "System error scanning Pin number");
                return false;
            } // if
            return valid.equals("true");
        } // if
        return false;
    } // MySelfCheckMainPanel.scanPIN()

    private final String getPatronNameBarcode(PatronRecord prec) {
        if (prec == null)
            return null;
        // Get the option for what to print on the due slip
        iiioptfile o = optionscache.getInstance(0);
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
    } // MySelfCheckMainPanel.getPatronNameBarcode()

    private void printDueSlip() {
        if (circDueslipEO == 'n')
            return;
        milprinter printer = milprinter.getReceiptPrinter();
        if (printer == null)
            return;

        final boolean narrow = printer.isFortyColumnPrinting();


        final String patronName = getPatronNameBarcode(getPatronRecord());

        milprintable mp = new milprintable() {

            public void addPrintData(List data) {

                // Print the dueslip on the thermal printer
                if (circDueslipEO == 'j') // Print both short and long dueslip(s)
                {
                    DueSlip.buildDueSlip(data, patronName, dueslipData, narrow, true, true);
                } // if
                else {
                    DueSlip.buildDueSlip(data, patronName, dueslipData, narrow,
                            getNumberCheckOuts() == 1, false);
                } // else
            }
        };

        PrintDoc doc = new PrintDoc(mp);
        if (narrow && circDueslipEO == 'i') {
            doc.setLinesToEject(0);
            doc.getAttributes().add(JobCompletion.NOTHING);
        }
        printer.print(doc);



    } // MySelfCheckMainPanel.printDueSlip()

    private void printDueSlipFooter() {
        if (circDueslipEO == 'n')
            return;

        if (getNumberCheckOuts() <= 0)
            return;

        // Print due slip footer
        milprinter printer = milprinter.getReceiptPrinter();

        final boolean narrow = printer.isFortyColumnPrinting();

        milprintable mp = new milprintable() {

            public void addPrintData(List data) {

                // Print the dueslip on the thermal printer
                DueSlip.buildDueSlipFooter(data, narrow);
            }
        };

        PrintDoc doc = new PrintDoc(mp);
        printer.print(doc);

    } // MySelfCheckMainPanel.printDueSlipFooter()

    /**
     * Attempts to check out the item with the scanned barcode.
     * 
     * The item is first validated by protocol. If the scanned barcode turns out to be a
     * patron barcode, the session is finished and the state is set to RETRY_PATRON.
     * Otherwise the item is checked out and any warning returned by protocol is handled;
     * errors are parsed and logged.
     * 
     * @param barCode
     *            the adjusted item barcode
     * @return boolean a true value indicates the item was checked out
     */
    private boolean scanItem(String barCode) {


        // Are we running eCommerce?
        if (MySelfCheckEOs.getInstance().getBoolean("has_myselfcheckecom", false)) {
            boolean blocked = m_Protocol.finesWouldBlockPatron();
            if (blocked) {
                System.out.println("Patron still owes too much money");
                scanErrorMessage = preferences.get("CHKOUT_ERROR_OWES_MONEY");
                return false;
            } // if
        } // if

        Map ht;
        String sStatus, sRecnum;
        boolean bReturnValue;
        String sRetVal;
        String sType;

        // Before I scan any item I should probably
        // check the bar code status
        ht = m_Protocol.validateCheckOutItem(barCode);
        if (ht == null) {
            System.out.println("validateCheckOutItem(" + barCode + ") " + "returned null");
            iiilog.sysprint("ScanItem " + barCode + " returned null Map ");
            logToFile(m_sLogFailureCode, "System error scanning item barcode " + barCode);
            return false;
        } // if
        sStatus = (String) ht.get("status");
        if (sStatus == null) {
            System.out.println("validateCheckOutItem(" + barCode + ") " + "returned status == null");

            logToFile(m_sLogFailureCode, "System error scanning item barcode " + barCode);
            iiilog.sysprint("ScanItem " + barCode + " returned null status");
            return false;
        } // if

        // *** Check for item errors
        if (!sStatus.equals(OK_STATUS)) {
            String patronScanned = (String) ht.get("patron_scanned");
            if (patronScanned != null && patronScanned.equals("true")) {
                // Finalize the session and print a new prompt
                checkOutDone();
                setState(RETRY_PATRON);
                return false;
            } // if

            String message = (String) ht.get("message");
            scanErrorMessage = preferences.get(message);
            System.out.println("validateCheckOutItem(" + barCode + ") "
                    + "returned error.  Message: " + message);
            return false;
        } // if
        System.out.println("validateCheckOutItem(" + barCode + ") " + "returned ok");

        // *** Determine if item is already checked out to patron
        Object value = ht.get("co_by_patron");
        itemCheckedOutToPatron = (value != null && value.equals("true"));
        if (itemCheckedOutToPatron) {
            value = ht.get("overdue");
            itemOverdue = (value != null && value.equals("true"));
            if (itemOverdue)
                System.out.println("Item already checked out to patron and is overdue");
            else
                System.out.println("Item already checked out to patron.");
        } else {
            System.out.println("Item not checked out to patron");
            itemOverdue = false;
        }

        // Now execute barcode scan will return an
        // variable length list message
        // status, recnum...
        // and anything else it wants to give back
        // ... Check barcode status
        ht = m_Protocol.checkOutItem(barCode);
        sRecnum = "";
        bReturnValue = false;
        if (ht != null) {
            sStatus = (String) ht.get("status");
            if (sStatus != null) {
                if (sStatus.equals(MySelfCheckMainPanel.WARNING_STATUS)
                        || sStatus.equals(MySelfCheckMainPanel.OK_STATUS)) {

                    sRecnum = (String) ht.get("recnum");
                    setItemRecordNumber(sRecnum);

                    System.out.println("Warning status reported from milproto: " + sStatus);

                    Map warnHt = m_Protocol.getWarning(sRecnum, "", true);

                    // Not sure if this is correct the example showed the status of the get warning
                    // message
                    /*
                     * However if the status was no then perhaps I get the message from the
                     * original Map Perhaps I need more logic here
                     */
                    sRetVal = (String) warnHt.get("status");
                    if (sRetVal.equals(MySelfCheckMainPanel.DONE_STATUS)
                            || sRetVal.equals(MySelfCheckMainPanel.OK_STATUS)) {
                        sType = (String) warnHt.get("type");
                        // Check for warning legend

                        if ((sType.equals("0") || sType.endsWith("ok"))
                                && (barCodeType(sRecnum) == MySelfCheckMainPanel.ITEM_TYPE)) {
                            // Make sure thtat the barcode is actually an item
                            setNumberCheckOuts(getNumberCheckOuts() + 1);
                            loadItemInfo();
                            printDueSlip();
                            logToFile(m_sLogSuccessCode, "");
                            bReturnValue = true;

                        } // if
                        else {
                            if (sType.equals("yesorno")) {
                                setErrorMessage(parseErrorMessage(warnHt));
                                logToFile(m_sLogFailureCode, getErrorMessage());

                                // Ignore the bad item error
                                m_Protocol.checkPassword("", "", "");
                                m_Protocol.getWarning(getItemRecordNumber(), "no", true);
                            } // if
                            else {
                                if (barCodeType(sRecnum) != MySelfCheckMainPanel.ITEM_TYPE) {
                                    setErrorMessage("Invalid item barcode " + sRecnum);
                                    logToFile(m_sLogFailureCode, getErrorMessage());

                                    if (barCodeType(sRecnum) == MySelfCheckMainPanel.PATRON_TYPE) {
                                        checkOutDone();
                                        setState(RETRY_PATRON);
                                    } // if
                                } // if
                                else {
                                    setErrorMessage(parseErrorMessage(warnHt));
                                    logToFile(m_sLogFailureCode, getErrorMessage());
                                } // else
                            } // else
                        } // else
                    } // if
                    else {
                        sRecnum = "";
                        System.out.println("Error returned from getwarning: " + sRetVal);
                        setErrorMessage(parseErrorMessage(warnHt));
                        logToFile(m_sLogFailureCode, getErrorMessage());

                    } // else
                } // if
                else {
                    System.out.println("Error reported from milproto status: " + sStatus);
                    setErrorMessage(parseErrorMessage(ht));
                    logToFile(m_sLogFailureCode, getErrorMessage());
                } // else
            } // if
            else {
                logToFile(m_sLogFailureCode, "System error scanning item barcode " + barCode);
                iiilog.sysprint("ScanItem " + barCode + " returned null status");
            } // else
        } // if ( ht != null )
        else {
            iiilog.sysprint("ScanItem " + barCode + " returned null Map ");
            logToFile(m_sLogFailureCode, "System error scanning item barcode " + barCode);
        } // else

        return bReturnValue;

    } // MySelfCheckMainPanel.scanItem()
    
    public boolean doExit() {
        return confirmInitialsToExit();
    }
    /**
     * Launches a dialog to confirm the users initials and password before an exit. This
     * method calls the doCheckPassword() and that will actually launch the password
     * dialog.
     * 
     * @return boolean a true value indicates successful password validation
     */
    private boolean confirmInitialsToExit() {
        logToFile("", "Confirming Initials to exit");
        if (doCheckPassword(170)) {
            int reply;

            // Restart timer
            pwdTimer.restart();

            reply = JOptionPane.showConfirmDialog(null, preferences.get("APP_EXIT_QUESTION"),
                    preferences.get("APP_TITLE"), JOptionPane.YES_NO_OPTION);
            System.out.println("Confirming User's Initials Before Exiting ..." + reply);


            // Stop the password timer
            pwdTimer.stop();

            if (reply == JOptionPane.YES_OPTION)
                return true;
            else
                return false;



        } // if ( doCheckPassword ( 170 ) )
        else
            return false;
    } // MySelfCheckMainPanel.confirmInitialsToExit()

    private String parseErrorMessage(Map ht) {
        String err = "General system error";
        Vector vError;

        if (ht != null) {
            if (ht.get("message") instanceof Vector) {
                err = "";
                vError = (Vector) ht.get("message");

                for (int i = 0; i < vError.size(); i++)
                    err = err + (String) vError.get(i);

            } // if
            else {
                if (ht.get("message") instanceof String)
                    err = (String) ht.get("message");
                else
                    err = "Unknown or bad barcode was entered";
            } // else
        } // if ( ht != null )

        int nPositionOfDelimiter = err.indexOf(MySelfCheckMainPanel.m_cLogDelimiter);
        if (nPositionOfDelimiter >= 0)
            err = err.replace(MySelfCheckMainPanel.m_cLogDelimiter, ' ');

        return err;
    } // MySelfCheckMainPanel.parseErrorMessage()

    private String formatPatronName(String patronName) {
        String outPatronName = null;
        int delimiterPosition = -1;
        int firstNamePosition = 0;

        if (patronName == null)
            return null;

        delimiterPosition = patronName.indexOf(",");
        if (delimiterPosition == -1)
            delimiterPosition = patronName.indexOf(" ");

        if (delimiterPosition != -1) {
            for (firstNamePosition = delimiterPosition + 1; firstNamePosition < patronName.length()
                    && patronName.charAt(firstNamePosition) == ' '; firstNamePosition++) {
                // Consume white space
            } // for
            outPatronName = patronName.substring(firstNamePosition) + " "
                    + patronName.substring(0, delimiterPosition);
        } // if
        else
            outPatronName = patronName;

        return outPatronName;
    } // MySelfCheckMainPanel.formatPatronName()

    private String parsePatronName(Vector vRecord) {
        String delimiter = ":";
        int i = 0;
        String patname = null;
        char cPatronNameTag = 'n';

        // parse the patron name
        for (i = 0; i < vRecord.size(); i++) {
            if (((String) vRecord.elementAt(i)).charAt(0) == cPatronNameTag) {
                patname = (String) vRecord.elementAt(i);

                if (patname != null) {
                    while (patname.indexOf(delimiter) >= 0)
                        patname = patname.substring(patname.indexOf(delimiter) + 1);


                } // if
                break;
            } // if
        } // for

        return formatPatronName(patname);
    } // MySelfCheckMainPanel.parsePatronName()

    private String getPatronName() {
        if (sPatronName == null) {
            sPatronName = "";
        } // if
        return sPatronName;
    } // getPatronName()

    private void setPatronName(String name) {
        if (name == null) {
            name = "";
        } // if

        sPatronName = name;
    } // MySelfCheckMainPanel.setPatronName()

    private void setPatronRecord(String s) {
        RecordID recid = RecordID.getRecordID(s);
        if (recid != null && recid.getRecordType() == RecordType.PATRON)
            setPatronRecord((PatronRecord) PatronRecord.getRecord(this, recid, WorkRec.Op.WRITE));
        else
            setPatronRecord((PatronRecord) null);
    } // MySelfCheckMainPanel.setPatronRecord()

    private void setPatronRecord(PatronRecord rec) {
        if (currentPatron != null) {
            currentPatron.setBusyState(WorkRec.BusyState.UNBUSY);
            RecordUtils.freeRecord(currentPatron);
            currentPatron.close();
            currentPatron = null;
        } // if
        currentPatron = rec;
    } // MySelfCheckMainPanel.setPatronRecord()

    private PatronRecord getPatronRecord() {
        return currentPatron;
    } // MySelfCheckMainPanel.getPatronRecord()

    private String getItemRecordNumber() {
        if (sItemRecordNumber == null) {
            sItemRecordNumber = "";
        } // if
        return sItemRecordNumber;
    } // getItemRecordNumber()

    private void setItemRecordNumber(String number) {
        if (number == null) {
            number = "";
        } // if

        sItemRecordNumber = number;
    } // MySelfCheckMainPanel.setItemRecordNumber()

    private void setNumberCheckOuts(int number) {
        if (number > 0) {
            nNumberItemsCheckedOut = number;
        } // if
        else {
            nNumberItemsCheckedOut = 0;
        } // else
    } // MySelfCheckMainPanel.setNumberCheckOuts()

    private int getNumberCheckOuts() {
        return nNumberItemsCheckedOut;
    } // getNumberCheckOuts()

    private void setErrorMessage(String err) {
        if (err != null)
            sErrorMessage = err;
        else
            sErrorMessage = "";

    } // MySelfCheckMainPanel.setErrorMessage()

    private String getErrorMessage() {
        if (sErrorMessage == null) {
            sErrorMessage = "";
        } // if
        return sErrorMessage;
    } // getErrorMessage()

    private void displaySessionInfo() {
        PatronRecord prec = getPatronRecord();
        String precid;
        if (prec == null)
            precid = "";
        else
            precid = prec.getRecordID().toString();

        System.out.println("Session Info: Patron Name: " + getPatronName() + " Patron Number: "
                + precid + " Item Number: " + getItemRecordNumber() + " Error Message: "
                + getErrorMessage());
    } // MySelfCheckMainPanel.displaySessionInfo()

    private void loadItemInfo() {
        Map ht = m_Protocol.getItemInfo();
        String sName = "";
        sItemName = "";
        dueDate = null;
        dueslipData = null;
        if (ht != null) {
            String sStatus = (String) ht.get("status");
            if (sStatus != null) {
                if (sStatus.equals(MySelfCheckMainPanel.OK_STATUS)) {
                    sItemName = (String) ht.get("title");
                    dueDate = (String) ht.get("duedate");
                    dueslipData = (String) ht.get("dueslip_data");
                } // if
            } // if
        } // if

    } // MySelfCheckMainPanel.loadItemInfo()


    /**
     * Launches a dialog box to retrieve the user's initials and password
     * 
     * @param nPasswordLevel
     *            an integer value indicating the password level requirement
     * @return boolean a true value indicates successful validation
     */
    private boolean doCheckPassword(int nPasswordLevel) {
        Map ht;

        int nIndex;
        String sReturn;
        String strInitials = null;
        String strPassword = null;

        pwdTimer.restart();
        milmsgbox msgbox = new milmsgbox("Enter Initials and Password to Exit", milmsgbox.OVERRIDE_DIALOG);

        msgbox.changeOptButton("OK", 0);
        msgbox.changeOptButton("Cancel", 1);


        Object ob = msgbox.showDialog(this);

        pwdTimer.stop();

        sReturn = null;
        if ((ob != null) && (ob instanceof Integer) == false) {
            sReturn = (String) ob;
            // Initials and password are separated by a \u0001 character
            nIndex = sReturn.indexOf(1);
            if (nIndex == -1) {
                return false;
            }
            strInitials = sReturn.substring(0, nIndex);
            strPassword = sReturn.substring(nIndex + 1);

            // Check the initials and password
            ht = m_Protocol.checkPassword(strInitials, strPassword, String.valueOf(nPasswordLevel));

            String sStatus = (String) ht.get("status");
            if (sStatus == null || sStatus.equals("error")) {
                iiilog
                        .sysprint(
                                ht,
                                "status in return from checkPassword is null or error MySelfCheckMainPanel.doCheckPassword()");
                return false;
            } else {
                if (sStatus.equals("no")) {
                    Vector Message = (Vector) ht.get("message");
                    if (Message == null) {
                        iiilog
                                .sysprint(
                                        ht,
                                        "message in return from checkPassword is null MySelfCheckMainPanel::doCheckPassword()");
                        return false;
                    } // if

                    milmsgbox errorbox = new milmsgbox("", milmsgbox.WARNING_DIALOG);
                    int nCount;
                    nCount = Message.size();

                    for (int i = 0; i < nCount; i++) {
                        errorbox.addMessage((String) Message.elementAt(i));
                    } // for i

                    errorbox.showDialog(this);

                    return false;
                } // if
                else
                    return true;
            } // else
        } // If

        return false;

    } // MySelfCheckMainPanel.doCheckPassword()

    public static boolean hasReceiptPrinter() {
        return hasReceiptPrinter;
    } // MySelfCheckMainPanel.hasReceiptPrinter()

    // Listen for changes in the text of the scan panel and punch the keyboard timeout
    // timer every time the user enters a character.
    private class CustomDocumentListener implements DocumentListener {

        public void changedUpdate(DocumentEvent e) {
            restartKeyboardTimeoutTimer();
        } // MySelfCheckMainPanel.CustomDocumentListener.changedUpdate()

        public void insertUpdate(DocumentEvent e) {
            restartKeyboardTimeoutTimer();
        } // MySelfCheckMainPanel.CustomDocumentListener.insertUpdate()

        public void removeUpdate(DocumentEvent e) {
            restartKeyboardTimeoutTimer();
        } // MySelfCheckMainPanel.CustomDocumentListener.removeUpdate()

    } // class MySelfCheckMainPanel.CustomDocumentListener

    /**
     * Panel showing the checkouts done in the current session along with a label holding
     * the number of checkouts.
     */

    private static class NewCheckoutsTablePanel extends JPanel {
        private miltable table;

        private miltablemodel model;

        private JLabel checkoutLabel; // Display current number of checkouts

        private final MySelfCheckMainPanel mainPanel;

        public NewCheckoutsTablePanel(MySelfCheckMainPanel mainPanel) {
            super(new BorderLayout());
            this.mainPanel = mainPanel;
            createModel();
            table = new MySelfCheckTable(model);
            JScrollPane sp = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            add(sp, BorderLayout.CENTER);

            Color foregroundColor = new Color(mainPanel.preferences.getInt("FOREGROUNDCOLOR_RED"),
                    mainPanel.preferences.getInt("FOREGROUNDCOLOR_GREEN"), mainPanel.preferences
                            .getInt("FOREGROUNDCOLOR_BLUE"));
            Color backgroundColor = new Color(mainPanel.preferences.getInt("BACKGROUNDCOLOR_RED"),
                    mainPanel.preferences.getInt("BACKGROUNDCOLOR_GREEN"), mainPanel.preferences
                            .getInt("BACKGROUNDCOLOR_BLUE"));
            table.setForeground(foregroundColor);
            table.setBackground(backgroundColor);

            sp.setForeground(foregroundColor);
            sp.setBackground(backgroundColor);
            sp.getVerticalScrollBar().setForeground(foregroundColor);
            sp.getVerticalScrollBar().setBackground(backgroundColor);
            sp.getViewport().setForeground(foregroundColor);
            sp.getViewport().setBackground(backgroundColor);

            checkoutLabel = new JLabel(milstring.formatRaw(mainPanel.preferences
                    .get("CHKOUTS_MESSAGE"), new Object[] {"0"}), SwingConstants.CENTER);

            checkoutLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            checkoutLabel.setFont(table.getFont());
            checkoutLabel.setForeground(foregroundColor);
            checkoutLabel.setBackground(backgroundColor);
            add(checkoutLabel, BorderLayout.SOUTH);
        } // NewCheckoutsTablePanel constructor

        private void createModel() {
            Hashtable ht = new Hashtable();
            ht.put("rows", "1");
            ht.put("coltypes", "title|calendar1");
            ht.put(
                    "names",
                    milstring.getInstance().getString("Title") + "|"
                            + milstring.getInstance().getString("Due Date"));
            model = new miltablemodel(ht);
            model.setColumnTypeWeight("title", 0.7f);
            model.setColumnTypeWeight("calendar1", 0.3f);

        } // NewCheckoutsTablePanel.createModel()

        private void updateCheckoutLabel() {
            if (model.getRowCount() == 1)
                checkoutLabel.setText(milstring.formatRaw(mainPanel.preferences
                        .get("CHKOUT_MESSAGE"), new Object[] {Integer.toString(model.getRowCount())}));
            else {
                checkoutLabel.setText(milstring.formatRaw(mainPanel.preferences
                        .get("CHKOUTS_MESSAGE"), new Object[] {Integer.toString(model.getRowCount())}));
            }
        } // NewCheckoutsTablePanel.updateCheckoutLabel()

        public void addCheckout(String title, String duedate) {
            Vector row = new Vector(2);
            row.add(title);
            row.add(new MilDenseTimestamp(duedate).toCalendar());
            model.addRow(row);
            updateCheckoutLabel();
            table.scrollToCell(model.getRowCount() - 1, 0, false);

        } // NewCheckoutsTablePanel.addCheckout()

        public void clear() {
            table.clearTable();
            updateCheckoutLabel();

        } // NewCheckoutsTablePanel.clear()
    } // class MySelfCheckMainPanel.NewCheckoutsTablePanel


} // public class MySelfCheckMainPanel
