/*
 * Manages the application's logical printers (standard, receipt, label, form and email), each a
 * lazily created singleton that remembers which concrete Printer it currently uses. Printing runs
 * through print(), which first waits for the print service loader and loads saved printer
 * preferences once. It then opens a list dialog to pick a printer when none is set or a choice is
 * requested, syncs that choice with the server, and hands the document to the session printer.
 * SESSION_PRINTER is static and records the printer last synced with the server, so switching
 * between logical printers triggers a fresh sync. Preview panels format a document to a column
 * width taken from the session printer or from a default page size.
 */
package com.taltalix;

import com.taltalix.print.LocalPrinter;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrintFormatter;
import com.taltalix.print.PrintServiceLoader;
import com.taltalix.print.PrintUtilities;
import com.taltalix.print.Printer;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.attribute.BrowserFormatting;
import com.taltalix.print.attribute.DocFormat;
import com.taltalix.print.attribute.Margin;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.print.Doc;
import javax.print.PrintService;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class milprinter {
    
    public static final String PRINTER_INIT_FAILED = "WARNING: Failed to initialize printing";

    /**
     * Set after the static updatePrinterInfo has run from blockThenLoad or
     * PrinterPropertiesUpdater, so later calls skip reloading preferences; it is a plain static
     * flag with no lock of its own.
     */
    private static boolean PRINTERS_INITITED = false;

    /**
     * Singletons created on first use by the matching getter; getPrinterListPrompt and
     * getAvailablePrinters compare against these fields by identity.
     */
    private static milprinter STANDARD_PRINTER;
    private static milprinter RECEIPT_PRINTER;
    private static milprinter LABEL_PRINTER;
	private static milprinter FORM_PRINTER;
    private static Email EMAIL_PRINTER;
    /**
     * Concrete printer most recently synced with the server by syncPrinterOnServer, or null after
     * an "unsetprinter" request; compared against a logical printer's own printer to decide
     * whether a resync is needed.
     */
    private static Printer SESSION_PRINTER;
    
    /**
     * Replaced with a freshly built dialog by updateSelectPrinterDialog before every selection, so
     * the initial instance is never the one shown.
     */
    private static milmsgbox SELECT_DIALOG = new milmsgbox("Select a Printer", milmsgbox.PLAIN_DIALOG);
    private static final Object SELECT_DIALOG_LOCK = new Object();
    
    private Type m_logicalType;
    private String m_sDescription;
    private Component m_Parent;
    protected Printer m_Printer;
    private LocalPrinter m_localPrinter;
    /**
     * Becomes true the first time updatePrinterInfo finds a local printer; until then each call
     * re-applies the saved printer preference.
     */
    private boolean m_bInitialized;
    /**
     * Created on the first preview and reused by later previews, which re-init and re-lay it out.
     */
    private milprintpanel m_PreviewPanel;
    private String m_sEmailAddress;
    private String m_sPatronEmailAddress;
    private String m_sEmailNote;
    
    /**
     * Links each logical printer to its option keys; EMAIL and UNKNOWN carry null keys, so callers
     * of the key getters must handle null for them.
     */
    public static enum Type {
        STANDARD("Standard Printer", OptionKey.STANDARD_LOCAL_PRINTER, OptionKey.STANDARD_CHARACTER_PRINTING), 
        RECEIPT("Receipt Printer", OptionKey.RECEIPT_LOCAL_PRINTER, OptionKey.RECEIPT_CHARACTER_PRINTING), 
        LABEL("Label Printer", OptionKey.LABEL_LOCAL_PRINTER, OptionKey.LABEL_CHARACTER_PRINTING),
		FORM("Form Printer", OptionKey.FORM_LOCAL_PRINTER, OptionKey.FORM_CHARACTER_PRINTING),
        EMAIL("EMAIL Printer", null, null),
        UNKNOWN("UNKNOWN Printer", null, null);
        
        private String printerName;
        private OptionKey useLocalKey;
        private OptionKey textPrintKey;
        
        private Type(String name, OptionKey useLocal, OptionKey textPrint) {
            printerName = name;
            useLocalKey = useLocal;
            textPrintKey = textPrint;
        }
        
        public OptionKey getUseLocalKey() {
            return useLocalKey;
        }
        
        public OptionKey getTextPrintKey() {
            return textPrintKey;
        }
        
        public String toString() {
            return printerName;
        }
        
    }
        
    public milprinter() {
        this(Type.UNKNOWN, "Unknown Printer");
    }
    
    /**
     * Takes the dialog parent from the application's main panel, so AppContext must already hold
     * one when any logical printer is first created.
     */
    protected milprinter(Type logicalType, String sDescription) {
        m_logicalType = logicalType;
        m_sDescription = sDescription;
        AppContext appContext = AppContext.getAppContext();
        m_Parent = appContext.getMainPanel();
    }
        
    public static milprinter getStandardPrinter() {
        if (STANDARD_PRINTER == null) {
            STANDARD_PRINTER = new milprinter(Type.STANDARD, "Standard Printer");
        }
        return STANDARD_PRINTER;
    }

    /**
     * Built as the Receipt subclass so the receipt printer gets setPatronEmailAddress;
     * getAvailablePrinters passes a receipt flag by comparing this singleton by identity.
     */
    public static milprinter getReceiptPrinter() {
        if (RECEIPT_PRINTER == null) {
            RECEIPT_PRINTER = new milprinter.Receipt();
        }
        return RECEIPT_PRINTER;
    }
    
    public static milprinter getLabelPrinter() {
        if (LABEL_PRINTER == null) {
            LABEL_PRINTER = new milprinter(Type.LABEL, "Label Printer");
        }
        return LABEL_PRINTER;
    }
    
	public static milprinter getFormPrinter() {
		if (FORM_PRINTER == null) {
			FORM_PRINTER = new milprinter(Type.FORM, "Form Printer");
		}
		return FORM_PRINTER;
	}
    
    public static milprinter.Email getEmailPrinter() {
        if (EMAIL_PRINTER == null) {
            EMAIL_PRINTER = new milprinter.Email();
        }
        return EMAIL_PRINTER;
    }
    
    /**
     * Loads preferences for the standard, receipt, label and form printers in that order, creating
     * any not yet built; the email printer is not part of this pass.
     */
    public synchronized static void updatePrinterInfo() {
        loginOptions opts = optionscache.getInstance();
        milprinter.getStandardPrinter().updatePrinterInfo(opts);
        System.out.println("Loaded Standard Printer");
        milprinter.getReceiptPrinter().updatePrinterInfo(opts);
        System.out.println("Loaded Receipt Printer");
        milprinter.getLabelPrinter().updatePrinterInfo(opts);
        System.out.println("Loaded Label Printer");
        milprinter.getFormPrinter().updatePrinterInfo(opts);
        System.out.println("Loaded Form Printer");
        System.out.println("Finished Loading Printers");
    }
    
    /**
     * Skips the server only when the printer is already the session printer and its
     * canIgnoreSelect(null) agrees. Otherwise a non-null printer syncs itself and a null printer
     * sends "unsetprinter". For example, a null printer with a null SESSION_PRINTER still sends
     * the unset request, because the skip test requires a non-null printer.
     */
    public synchronized static void syncPrinterOnServer(milprinter mp) {
        Printer p = mp.getPrinter();
        
        // IF this logical printer is already the current PROCESS printer
        // AND he can use that printer WITHOUT informing the server
        // GO ON
        if (p == SESSION_PRINTER) {
            if (p != null && p.canIgnoreSelect(null)) {
                return;
            }
        }

        // The logical printer has a PROCESS printer OR you need to tell the
        // server
        if (p != null) {
            p.syncWithServer(mp);
        } else {
            // ELSE unset all printers
            milstdprotocol.sendRequest(new milproto.Request("unsetprinter"));
        }
        // Recorded after the request whatever the server replied, so later calls compare against
        // this value.
        milprinter.SESSION_PRINTER = p;
    }

    public Type getLogicalType() {
        return m_logicalType;
    }

    public String getDescription() {
        return m_sDescription;
    }
    
    public Component getParent() {
        return m_Parent;
    }
    
    public void setParent(Component c) {
        m_Parent = c;
    }
    
    public String getEmailAddress() {
        return m_sEmailAddress;
    }
    
    public void setEmailAddress(String s) {
        m_sEmailAddress = s;
    }

    public String getEmailPatronAddress() {
        return m_sPatronEmailAddress;
    }
 
    public void setEmailPatronAddress(String s) {
        m_sPatronEmailAddress = s;
    }
    
    public String getEmailNote() {
        return m_sEmailNote;
    }
    
    public void setEmailNote(String s) {
        m_sEmailNote = s;
    }
    
    /**
     * With no printer set, ensurePrintersLoaded may block on the loader and open the selection
     * dialog; use getPrinterNoBlock where that must not happen.
     */
    public Printer getPrinter() {
        if (m_Printer == null) {
            ensurePrintersLoaded(this);
        }
        return m_Printer;
    }
  
    public Printer getPrinterNoBlock() {
        return m_Printer;
    }
    
    /**
     * True only when this logical printer's printer is the one last synced with the server.
     */
    public boolean isPrinterSet() {
        Printer p = getPrinter();
        return (p != null && p == SESSION_PRINTER);
    }
    
    /**
     * Created lazily for this logical type; stays null when the workstation has no local printer,
     * and creation is retried on each call.
     */
    public LocalPrinter getLocalPrinter() {
        if (m_localPrinter == null && Printer.hasLocalPrinter()) {
            m_localPrinter = Printer.createLocalPrinter(getLogicalType());
        }
        return m_localPrinter;
    }
    
    public boolean isLocalPrinter() {
        Printer p = getPrinter();
        return p != null && p.isLocal();
    }

    public boolean isLocalPrinterNoBlock() {
        Printer p = getPrinterNoBlock();
        return p != null && p.isLocal();
    }
    
    private List getAvailablePrinters() {
        return getAvailablePrinters(false);
    }
    
    private List getAvailablePrinters(boolean forSpiffy) {
        return getAvailablePrinters(forSpiffy, true);
    }

    /**
     * Without server printers the choices are the workstation's printer and the server's
     * e-mail-to-patron printer.
     */
    private List getAvailablePrinters(boolean forSpiffy, boolean bServerPrinters) {
        List printers = new ArrayList();
        
        if (getLocalPrinter() != null) {
            printers.add(getLocalPrinter());
        }
        
        if (bServerPrinters) {
            printers.addAll(Printer.getServerPrinters(RECEIPT_PRINTER == this, forSpiffy));
        } else if (Printer.getEmailPatronPrinter() != null) {
            printers.add(Printer.getEmailPatronPrinter());
        }
        
        return printers;
    }
    
    /**
     * Linear search over the same list the dialog offers; returns null when no ID matches. Every
     * listed printer must return a non-null ID, since equals is called on it.
     */
    public Printer lookupPrinterByID(String sPrinterID) {
        Printer printer = null;
        
        List availPrinters = getAvailablePrinters();
        int cnt = availPrinters.size();
        for (int i = 0; i < cnt; i++) {
            Printer p = (Printer)availPrinters.get(i);
            if (p.getPrinterID().equals(sPrinterID)) {
                printer = p;
                break;
            }
        }
        return printer;
    }
    
    public void setPrinter(Printer printer) {
        setPrinter(printer, true);
    }
    
    /**
     * A null printer is stored without contacting the server; a non-null one is synced when sync
     * is true. syncPrinterOnServer is static synchronized, so it also locks the class.
     */
    public synchronized void setPrinter(Printer printer, boolean sync) {
        m_Printer = printer;
        if (sync && m_Printer != null) {
            syncPrinterOnServer(this);
        }
    }
    
    /**
     * On the first calls the saved printer is restored without a server sync. Once a local printer
     * exists, the first such call may switch to it as the default, and its attributes are reloaded
     * on every call. With no local printer, m_bInitialized stays false, so the saved preference is
     * re-read each time.
     */
    private void updatePrinterInfo(loginOptions opts) {
        if (!m_bInitialized) {
            Printer p = PrinterPrefs.getCurrentPrinter(getLogicalType());
            if (p != null) {
                setPrinter(p, false);
            }
        }
        
        LocalPrinter localPrinter = getLocalPrinter();
        if (localPrinter == null) {
            return;
        }
        if (!m_bInitialized) {
            m_bInitialized = true;
            if (PrinterPrefs.selectDefaultLocal(getLogicalType(), opts)) {
                setPrinter(localPrinter, false);
            }
        }
        localPrinter.loadAttributes(opts);
    }
    
    /**
     * Reads the current printer without blocking; any printer that is not a local one counts as
     * normal width. In the web skin a BrowserFormatting attribute, when present, decides;
     * otherwise the service's DocFormat must equal TEXT_NARROW.
     */
    public boolean isFortyColumnPrinting() {
        Printer currentPrinter = getPrinterNoBlock();
        if (!(currentPrinter instanceof LocalPrinter)) {
            return false;
        }
        
        LocalPrinter localPrinter = (LocalPrinter) currentPrinter;
        PrintService service = localPrinter.getPrintService();
        if (service == null) {
            System.err.println("milprinter.isFortyColumnPrinting() called when LocalPrinter has no PrintService selected.");
            return false;
        }
        if (AppContext.isWebSkin()) {
            BrowserFormatting bf = service.getAttribute(BrowserFormatting.class);
            if (bf != null) {
                return bf.getTextNarrow();
            }
        }
        DocFormat df = service.getAttribute(DocFormat.class);
        return DocFormat.TEXT_NARROW.equals(df);
    }
    
    
    /**
     * With ignore true, a current printer whose canIgnoreSelect agrees is synced and returned
     * without showing the dialog.
     */
    public boolean select(boolean ignore) {
        return selectForDocument(null, ignore, false);
    }
    
    public boolean select(boolean ignore, boolean disallowCancel) {
        return selectForDocument(null, ignore, disallowCancel);
    }
    
    public boolean selectForDocument(Doc doc, boolean ignore, boolean disallowCancel) {
        return selectForDocument(doc, ignore, disallowCancel, false);
    }
    
    /**
     * Like select, offering only the workstation's printer and e-mail to the patron.
     */
    public boolean selectWithoutServerPrinters(boolean ignore) {
        return selectForDocument(null, ignore, false, false, false);
    }

    public boolean selectForDocument(Doc doc, boolean ignore, boolean disallowCancel, boolean forSpiffy) {
        return selectForDocument(doc, ignore, disallowCancel, forSpiffy, true);
    }

    /**
     * The reply from the dialog maps to the list offset by one for the "(none)" row. For example,
     * with [local, serverA] and serverA chosen, nReply is 2 and index 1 is used. Cancel returns
     * true only when a printer is already set and cancelling is allowed; choosing "(none)" clears
     * the printer and its saved preference and returns false.
     */
    private boolean selectForDocument(Doc doc, boolean ignore, boolean disallowCancel, boolean forSpiffy, boolean bServerPrinters) {
        if (ignore) {
            if (m_Printer != null && m_Printer.canIgnoreSelect(doc)) {
                syncPrinterOnServer(this);
                return true;
            }
        }
        
        List availPrinters = getAvailablePrinters(forSpiffy, bServerPrinters);
        updateSelectPrinterDialog(availPrinters, doc != null);

        AppContext.reloadPage();
        int nReply = ((Integer)SELECT_DIALOG.showDialog(m_Parent)).intValue();
        // -1: dialog canceled, 0: "(none)" chosen, otherwise index into availPrinters + 1
        if (nReply == -1) {
            return m_Printer != null && !disallowCancel;
        } else if (nReply == 0) {
            setPrinter(null, false);
            PrinterPrefs.saveCurrentPrinter(getLogicalType(), null);
            return false;
        }

        Printer p = (Printer)availPrinters.get(nReply - 1);
        // The printer's own select can refuse, in which case the current printer, the server state
        // and the saved preference all stay unchanged.
        if (!p.select(this, doc, ignore)) {
            return false;
        }

        // The preference is saved after the server sync, so it is restored by updatePrinterInfo on
        // the next start.
        setPrinter(p, false);
        syncPrinterOnServer(this);
        PrinterPrefs.saveCurrentPrinter(getLogicalType(), p);
        return true;
    }
    
    /**
     * Waits for the loader and the first preference load, then rebuilds the shared dialog under
     * its lock. An empty list yields a plain message dialog with no list. Otherwise row 0 is
     * "(none)" and printer i sits at row i + 1. The current printer is preselected by matching
     * getID, and row 0 is selected when no ID matches.
     */
    private void updateSelectPrinterDialog(List availPrinters, boolean print) {
        blockThenLoad(getParent());
        
        synchronized (SELECT_DIALOG_LOCK) {
            String sPrompt = getPrinterListPrompt();
            if (availPrinters.isEmpty()) {
                SELECT_DIALOG = new milmsgbox(sPrompt);
                SELECT_DIALOG.addMessage(milstring.getInstance().getString("No printers are available."));
            } else {
                SELECT_DIALOG = new milmsgbox(sPrompt, milmsgbox.LIST_DIALOG);
                // Placeholder at position 0, replaced below by the current-printer panel once the
                // list has been added.
                SELECT_DIALOG.addObjElement(null);
                
                int index = 0;
                if (m_Printer != null) {
                    int cnt = availPrinters.size();
                    for (int i = 0; i < cnt; i++) {
                        Printer p = (Printer)availPrinters.get(i);
                        if (p.getID() == m_Printer.getID()) {
                            index = i + 1;
                            break;
                        }
                    }
                }
                
                Vector descs = new Vector();
                descs.add(milstring.getInstance().getString("(none)"));
                
                int cnt = availPrinters.size();
                for (int i = 0; i < cnt; i++) {
                    Printer p = (Printer)availPrinters.get(i);
                    descs.add(p.getDescription());
                }
                SELECT_DIALOG.addItemsToList(descs, index);
                
                SELECT_DIALOG.changeObjElement(getCurrentPrinterPanel(), 0);
                // The button reads "Print" when a document is waiting to print, and "OK" for a
                // plain selection.
                SELECT_DIALOG.changeOptButton(print ? "&Print" : "&OK", 0);
            }
        }
    }

    /**
     * Logical printers that are none of the four hardware singletons, such as the email printer,
     * get the generic prompt.
     */
    private String getPrinterListPrompt() {
        String sPrompt = "Select a Printer";
        if (this == milprinter.STANDARD_PRINTER) {
            sPrompt = "Select Standard Printer";
        } else if (this == milprinter.RECEIPT_PRINTER) {
            sPrompt = "Select Receipt Printer";
        } else if (this == milprinter.LABEL_PRINTER) {
            sPrompt = "Select Label Printer";
        } else if (this == milprinter.FORM_PRINTER) {
            sPrompt = "Select Form Printer";
        }
        return sPrompt;
    }
    
    /**
     * Runs a single WaitTask that blocks until the print service loader finishes; the result and
     * exception hooks do nothing, because the wait itself is the only purpose.
     */
    private static class WaitForPrinter extends TaskRunner<WaitTask> {
        public void markSubtaskBegin(int taskNumber) {
            
        }
        
        public int processSubtask(WaitTask subtask) {
            subtask.doTask();
            return 0;
        }
        
        protected int processSubtaskResult(WaitTask subtask) {
            return 0;
        }
        
        protected void processSubtaskException(WaitTask subtask, String message) { }
        
        protected void processResults() { }
    }
    
    private static class WaitTask extends TaskRunner.SubTask {
        public int getTaskNumber() {
            return 0;
        }
        
        public void setTaskFailed(String message) {
        }
        
        public void doTask() {
            PrintServiceLoader.blockUntilFinished();
        }
    }
    
    /**
     * Returns false for a null printer or when selection fails. select(true, true) skips the
     * dialog if the current printer can ignore selection, and it makes a cancel count as failure.
     */
    public static boolean ensurePrintersLoaded(milprinter printer) {
        if (printer != null) {
            blockThenLoad(AppContext.getAppContext().getMainPanel());
            if (!printer.select(true, true)) {
                return false;
            }
            return true;
        }
        
        return false;
    }
    
    /**
     * Starts a background thread so that preference loading waits for the loader without holding
     * up the caller.
     */
    public static void setReadyForPrinterProperties() {
        new Thread(new PrinterPropertiesUpdater(), "PrintPropertiesLoader").start();
    }
    
    /**
     * Does nothing when the loader exposes no counter. When the loader is already done, it loads
     * preferences at once. Otherwise it waits on the counter's monitor, looping on isDone so that
     * an early or spurious wakeup goes back to waiting.
     */
    private static class PrinterPropertiesUpdater implements Runnable {
        public void run() {
            AtomicInteger lock = PrintServiceLoader.getUnloadedPrinters();
            if (lock != null) {
                if (PrintServiceLoader.isDone()) {
                    System.out.println("PrintServiceLoader already completed");
                    if (!PRINTERS_INITITED) {
                        milprinter.updatePrinterInfo();
                        PRINTERS_INITITED = true;
                    }
                    return;
                }
                
                if (!PrintServiceLoader.waitPrintServiceLoader()) {
                    System.err.println("PrintServiceLoader not loaded!");
                    return;
                }
                synchronized (lock) {
                    try {
                        System.out.println("Waiting for printers to load before reading print.properties");
                        while (!PrintServiceLoader.isDone()) {
                            lock.wait();
                        }
                        if (!PRINTERS_INITITED) {
                            milprinter.updatePrinterInfo();
                            PRINTERS_INITITED = true;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shows a busy dialog while the loader is still running, then loads printer preferences if no
     * earlier call has done so.
     */
    public static void blockThenLoad(java.awt.Component parent) {
        if (!PrintServiceLoader.isDone()) {
            waitForPrintersToLoad(parent);
        }
        if (!PRINTERS_INITITED) {
            milprinter.updatePrinterInfo();
            PRINTERS_INITITED = true;
        }
    }

    /**
     * The main panel's session timeout is suspended for the duration of the blocking status dialog
     * and restored afterwards.
     */
    private static void waitForPrintersToLoad(java.awt.Component parent) {
        AppContext.getAppContext().getMainPanel().suspendTimeout(true);
        System.out.println("Blocking until printers loaded");
        milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();
        WaitForPrinter waiter = new WaitForPrinter();
        waiter.processSubtaskLater(new WaitTask());
        waiter.runWithStatusDialog(mainPanel.m_Frame, parent, new BusyStatusPanel(milstring.getInstance().getString("Processing")), 0);
        AppContext.getAppContext().getMainPanel().suspendTimeout(false);
    }
    
    /**
     * Shows "Current Printer:" with the printer's description, or "(none)", then any
     * printer-specific details, with a 10-pixel gap below.
     */
    private JPanel getCurrentPrinterPanel() {
        JPanel p = new JPanel(new GridBagLayout());
        JLabel label = m_Printer == null ? computil.getJLabel("(none)") : new JLabel(m_Printer.getDescription());
        p.add(computil.getJLabel("Current Printer:"), new iiigbc(0,0));
        p.add(label, new iiigbc(1,0));
        if (m_Printer != null) {
            m_Printer.addDisplayInfo(this, p);
        }
        p.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        return p;
    }

    public JPanel getPreviewPanel(milprintable mp) {
        return getPreviewPanel(new PrintDoc(mp));
    }
    
    /**
     * Line width comes from the session printer's maximum columns when that printer is a server
     * printer. Otherwise it is computed from the document font and margins, with a default of 1.0
     * on each side. The formatted lines are laid into the reused preview panel, with page
     * numbering on unless the document turns it off.
     */
    public JPanel getPreviewPanel(Doc doc) {
        Font font = PrintUtilities.getFont(doc);
        
        int charsPerLine;
        if (SESSION_PRINTER != null && !SESSION_PRINTER.isLocal()) {
            charsPerLine = SESSION_PRINTER.getMaxColumns();
            int linesPerPage = SESSION_PRINTER.getMaxLines();
        } else {
            Margin margin = PrintUtilities.getMargin(doc, new Margin(1.0, 1.0));
            int[] pageSize = PrintUtilities.getDefaultPage(font, margin);
            charsPerLine = pageSize[0];
            int linesPerPage = pageSize[1];
        }

        List output = PrintFormatter.format(doc, charsPerLine, 2, isFortyColumnPrinting());

        if (m_PreviewPanel == null) {
            m_PreviewPanel = new milprintpanel();
        }
        boolean pageNumbering = PrintUtilities.getPageNumbering(doc, true);
        m_PreviewPanel.init(font, pageNumbering);
        m_PreviewPanel.layoutPanel(output);
        
        return m_PreviewPanel;
    }
    
    public boolean print(milprintable mp) {
        return print(new PrintDoc(mp), false);
    }
    
    public boolean print(milprintable mp, boolean selectPrinter) {
        return print(new PrintDoc(mp), selectPrinter);
    }
    
    public boolean print(Doc doc) {
        return print(doc, false);
    }
    
    /**
     * The loader wait happens before locking this printer. Selection runs with cancel disallowed,
     * so a cancelled dialog ends the print with false. A resync is done when this printer is not
     * the session printer, and false is returned when no session printer remains.
     */
    public boolean print(Doc doc, boolean selectPrinter) {
        blockThenLoad(getParent());
        
        synchronized (this) {
            if (selectPrinter || getPrinterNoBlock() == null) {
                if (!selectForDocument(doc, false, true)) {
                    return false;
                }
            }

            if (getPrinter() != SESSION_PRINTER) {
                syncPrinterOnServer(this);
            }

            return SESSION_PRINTER != null && SESSION_PRINTER.print(this, doc);
        }
    }
    
    /**
     * Always shows the selection dialog, since ignore is false; only a local printer can print a
     * Printable, and any other choice brings up a message asking for a local printer.
     */
    public void printGraphics(Printable printable) {  
        if (selectForDocument(null, false, true)) {
            Printer p = getPrinter();   
            if (p instanceof LocalPrinter) { 
                ((LocalPrinter)p).printGraphics(printable);
            } else {
                milmsgbox dlg = new milmsgbox("Printer not supported");
                dlg.addMessage("Please select local printer and try again");
                dlg.showDialog(getParent());     
            }            
        }   
        
    }
        
    public static String center(String s, int availWidth) {
        return PrintFormatter.center(s, availWidth);
    }
    
    /**
     * The two helpers differ only in element type: a centered line is added as a plain String, and
     * a left-justified line as a one-element List.
     */
    public static void addCenteredLine(String s, List prtData) {
        prtData.add(s);
    }
    
    public static void addLeftJustifiedLine(String s, List prtData) {
        List l = new ArrayList(1);
        l.add(s);
        prtData.add(l);
    }
    
    /**
     * Attaches the server's email printer at construction when one exists, without syncing;
     * setEmailAddress clears the note and resyncs so the server receives the new address.
     */
    public static class Email extends milprinter {
        
        private Email() {
            super(Type.EMAIL, "Email Printer");
            setPrinterToEmail();
        }
        
        public void setPrinterToEmail() {
            Printer p = Printer.getEmailPrinter();
            if (p != null) {
                setPrinter(p, false);
            }
        }
        
        public void setEmailAddress(String s) {
            super.setEmailAddress(s);
            setEmailNote(null);
            if (getPrinter() != null) {
                syncPrinterOnServer(this);
            }
        }
    }
    
    public static class Receipt extends milprinter {
        
        private Receipt() {
            super(Type.RECEIPT, "Receipt Printer");
        }
        
        /**
         * Stores the patron address, clears the note and resyncs a set printer so the server sees
         * the change.
         */
        public void setPatronEmailAddress(String s) {
            super.setEmailPatronAddress(s);
            setEmailNote(null);
            if (getPrinter() != null) {
                syncPrinterOnServer(this);
            }
        }
    }
}
