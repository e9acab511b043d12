/*
 * Keeps the state of one patron's visit in a single shared object and coordinates the services
 * around it. A patron id loads the patron record. update() then pulls charges and patron counts
 * from Protocol, drops invoices already paid, and totals what is owed. During the visit, new
 * checkouts, charges picked for payment, payment form values and the fines-region lock are
 * recorded here. logoutCurrentPatron() may print the due slip, sends paid invoices to Protocol,
 * ends the checkout and calls clear() to reset everything for the next patron. Most state is
 * guarded by one static lock that is also used for the singleton.
 */
package com.taltalix.myselfcheck;

import com.taltalix.DueSlip;
import com.taltalix.OptionKey;
import com.taltalix.circ.ecom.PatronCharge;
import com.taltalix.circ.ecom.PaymentInfo;
import com.taltalix.circ.ecom.ProcessorResponse;
import com.taltalix.connect.money;
import com.taltalix.enums.EnumDueSlip;
import com.taltalix.iiiaudioclip;
import com.taltalix.loginOptions;
import com.taltalix.myselfcheck.components.NewCheckoutsTablePanel;
import com.taltalix.myselfcheck.components.PatronInfoPanel;
import com.taltalix.optionscache;
import com.taltalix.print_templates.OutputType;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.user;
import com.taltalix.util.iiitok;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates the session state for an instance of Myselfcheck.
 */
public class Session {
    /**
     * Created lazily by getInstance() while holding lockObj, and never replaced after that.
     */
    private static Session instance = null;
    /**
     * Guards the singleton and most instance fields. The email flags, payment form fields,
     * processor response and fines-lock flag are read and written without it.
     */
    private static final Object lockObj = new Object();
    private PatronRecord prec = null;
    private RecordID precid = null;
    private String patronName = null;
    /**
     * Filled by addNewCheckout() and emptied by clear(). update() lowers overdueCount once for
     * each entry flagged overdue.
     */
    private List<CheckOutEntry> newCheckoutsList = new ArrayList<CheckOutEntry>();
    private NewCheckoutsTablePanel newCheckoutsTablePanel = null;
    private PatronInfoPanel patronInfoPanel = null;
    /**
     * Layout read by totalCharges() and removePaidInvoices(): "names", "coltypes" (column types
     * separated by "|"), "rows" (row count as a string) and "row0".."rowN-1", each a List of
     * string cells. The whole table is replaced by update() and removePaidInvoices().
     */
    private Hashtable chargesMap = new Hashtable();
    /**
     * Sum of the amount column of chargesMap, recomputed by update() after paid invoices are
     * removed.
     */
    private money amountOwed = new money();

    /**
     * Keyed by invoice number. Entries are filtered out of chargesMap by removePaidInvoices() and
     * handed to Protocol.clearPaidFines at logout.
     */
    private Map<Integer, PatronCharge> chargesPaidMap = new HashMap<Integer,PatronCharge>();
    private int checkedOutCount;
    private int nbrRenewableCount;
    private int overdueCount;
    private int holdsCount;
    private int readyForPickupCount;
    private String homeLib = null;
    /**
     * The charges picked for payment. totalChargesToPay is kept equal to the sum of their amounts
     * by addPatronChargeToPay() and the two reset methods.
     */
    private List<PatronCharge> patronChargesToPay = new ArrayList<PatronCharge>();
    private money totalChargesToPay = new money();
    private PaymentInfo paymentInfo = null;
    private String libuser = null;
    /**
     * Payment form values. They are set and read without the lock and reset to null by clear().
     */
    private String nameFieldValue = null;
    private String emailFieldValue = null;
    private String creditCardFieldValue = null;
    private String addressFieldValue = null;
    private String cityFieldValue = null;
    private String stateProvinceFieldValue = null;
    private String zipPostalCodeFieldValue = null;
    private ProcessorResponse paymentProcessorResponseMap = null;

    private Protocol protocol;
    private boolean emailSent = false;
    private boolean emailError = false;
    /**
     * Passed to getPatronInfo. Set to true whenever a patron id is given as a string, and cleared
     * after the first update() that gets patron info back.
     */
    private boolean directUpdate = true;
    /**
     * Tracks whether lockFinesRegionForCurrentPatron() got the lock, so it is taken at most once
     * and released once.
     */
    private boolean currentPatronIsFinesRegionLocked;

    /**
     * Private, so the only way to get an instance is getInstance().
     */
    private Session() {
        protocol = Protocol.getInstance();
    }

    /**
     * Accepts either a bare number or an already prefixed id. "123" parses and becomes "p123". A
     * string that does not parse is passed on unchanged. The email flags and directUpdate are
     * reset for the new patron.
     */
    public void setPatronRecid(String recid) {
        synchronized (lockObj) {
            try {
                int recnum = Integer.parseInt(recid);
                recid = "p" + recnum;
            }
            catch (NumberFormatException nfe) {
                //Someone probably invoked setPatronRecid using "pNUMBER" format
            }
            emailSent = false;
            emailError = false;
            // Re-enters lockObj through the other overload, which works because Java monitors are
            // reentrant.
            setPatronRecid(RecordID.Utils.createID(null, recid));
            directUpdate = true;
        }
    }

    /**
     * Rejects a null or non-patron id with IllegalArgumentException before changing any state. The
     * record is read in READ mode and held until clear() closes it.
     */
    public void setPatronRecid(RecordID precid) {
        synchronized (lockObj) {
            // updates patron-specific variables (precid, prec)
            if (precid == null) {
                throw new IllegalArgumentException("precid is null");
            }
            if (precid.getRecordType() != RecordType.PATRON) {
                throw new IllegalArgumentException("precid must be a patron recid");
            }
            this.precid = precid;
            this.prec = (PatronRecord)PatronRecord.getRecord(this, precid, WorkRec.Op.READ);
        }
    }

    public RecordID getPatronRecid() {
        synchronized (lockObj) {
            return precid;
        }
    }

    public PatronRecord getPatronRecord() {
        synchronized (lockObj) {
            return prec;
        }
    }

    public void setPatronName(String patronName) {
        synchronized (lockObj) {
            this.patronName = patronName;
        }
    }

    public String getPatronName() {
        synchronized (lockObj) {
            return patronName;
        }
    }

    /**
     * Reuses the current DueSlip if one exists. Otherwise it builds one from the circulation
     * due-slip setting and the graphical-slip option.
     */
    public DueSlip getDueSlip() {
        DueSlip dueSlip = DueSlip.getCurrentInstance();
        if(dueSlip == null) {
            dueSlip = DueSlip.getInstance(EnumDueSlip.findByCharCode(Utils.getCircDueslipEOValue()),EOs.isDueslipGraphicalOn());
        }
        return dueSlip;
    }

    /**
     * The date count is read before printing. The email flags change only when the slip option is
     * 2, the due-slip output check holds and that count was positive, in which case they mirror
     * the print result. Otherwise they keep their old values.
     */
    public boolean printFullDueSlip() {
        DueSlip dueSlip = getDueSlip();
        int dueslipCount = dueSlip.getDueslipDateSize();
        boolean slipPrinted = dueSlip.printFullDueSlip(null, EOs.getPrintTemplateReceiptFormat());
        if(dueSlip.getDueslipOption() == 2 && Utils.isUsingSpiffy(OutputType.DUE_SLIP) &&
                dueslipCount > 0) {
            emailSent = slipPrinted;
            emailError = !slipPrinted;
        }
        return slipPrinted;
    }

    public boolean getEmailSent() {
        return emailSent;
    }

    public boolean getEmailError() {
        return emailError;
    }


    /**
     * Appends under the lock without checking for duplicates, so scanning the same item twice
     * gives two entries.
     */
    public void addNewCheckout(String title, String duedate, String irecid, String barcode, boolean itemAlreadyCheckedOutToPatron, boolean itemOverdue,
                               String hiddenTitle, String hiddenVolume) {

        synchronized (lockObj) {
            CheckOutEntry entry = new CheckOutEntry(title, duedate, irecid, barcode, itemAlreadyCheckedOutToPatron, itemOverdue, hiddenTitle, hiddenVolume);
            newCheckoutsList.add(entry);
        }

    }

    public void setNewCheckoutsTablePanel(NewCheckoutsTablePanel newCheckoutsTablePanel) {
        synchronized (lockObj) {
            this.newCheckoutsTablePanel = newCheckoutsTablePanel;
        }
    }

    public NewCheckoutsTablePanel getNewCheckoutsTablePanel() {
        synchronized (lockObj) {
            return newCheckoutsTablePanel;
        }
    }

    public void setPatronInfoPanel(PatronInfoPanel patronInfoPanel) {
        synchronized (lockObj) {
            this.patronInfoPanel = patronInfoPanel;
        }
    }

    public PatronInfoPanel getPatronInfoPanel() {
        synchronized (lockObj) {
            return patronInfoPanel;
        }
    }

    /**
     * Returns the list itself, not a copy, so changes made by callers show in the session and in
     * update().
     */
    public List<CheckOutEntry> getNewCheckoutsList() {
        synchronized (lockObj) {
            return newCheckoutsList;
        }
    }

    /**
     * Returns the live map, which clear() and clearChargesPaidMap() empty in place.
     */
    public Map<Integer,PatronCharge> getChargesPaidMap() {
        synchronized (lockObj) {
            return chargesPaidMap;
        }
    }

    /**
     * A second charge with the same invoice number replaces the first.
     */
    public void addChargePaid(PatronCharge charge) {
        synchronized (lockObj) {
            chargesPaidMap.put(charge.getInvoice(), charge);
        }
    }

    public void clearChargesPaidMap() {
        synchronized (lockObj) {
            chargesPaidMap.clear();
        }
    }

    public int getCheckedOutCount() {
        synchronized (lockObj) {
            return checkedOutCount;
        }
    }

    public int getNbrItemsRenewable() {
        synchronized (lockObj) {
            return nbrRenewableCount;
        }
    }

    public int getOverdueCount() {
        synchronized (lockObj) {
            return overdueCount;
        }
    }

    public int getHoldsCount() {
        synchronized (lockObj) {
            return holdsCount;
        }
    }

    public int getReadyForPickupCount() {
        synchronized (lockObj) {
            return readyForPickupCount;
        }
    }

    public String getHomeLib() {
        synchronized (lockObj) {
            return homeLib;
        }
    }

    public Hashtable getChargesMap() {
        synchronized (lockObj) {
            return chargesMap;
        }
    }

    /**
     * Finds the index of the first "amount" column in "coltypes", then sums that cell over rows
     * 0..rows-1. Example: with coltypes "_invoice|desc|amount" the amount index is 2, and two rows
     * give the sum of their third cells. If there is no amount column the total is zero. A missing
     * "rows" key makes Integer.parseInt throw NumberFormatException. It takes no lock itself; its
     * only caller, update(), already holds it.
     */
    private money totalCharges() {
        int col = 0;
        int amountCol = -1;
        String typesData = (String)chargesMap.get("coltypes");
        iiitok tokens = new iiitok(typesData , "|");
        while(tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if(token.equals("amount")) {
                amountCol = col;
                break;
            }
            col++;
        }
        money total = new money(0L);
        int rowCount = Integer.parseInt((String)chargesMap.get("rows"));
        for(int i = 0; i < rowCount; i++) {
            List list = (List)chargesMap.get("row"+i);
            if(amountCol >= 0) {
                String amount = (String)list.get(amountCol);
                total.add(new money(amount));
            }
        }
        return total;
    }

    /**
     * Rebuilds the charges table without the rows whose invoice is in chargesPaidMap and renumbers
     * the rest. Example: with 3 rows and row1 paid, old row0 and row2 become row0 and row1 and
     * "rows" becomes "2". "names" and "coltypes" are copied across.
     */
    public void removePaidInvoices() {
        synchronized (lockObj) {
            money newChargesAmount = new money(0L);
            Hashtable newChargesMap = new Hashtable();
            newChargesMap.put("names",chargesMap.get("names"));
            String typesData = (String)chargesMap.get("coltypes");
            newChargesMap.put("coltypes",typesData);
            int col = 0;
            int invoiceCol = -1;
            int amountCol = -1;
            iiitok tokens = new iiitok(typesData , "|");
            while(tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                if(token.equals("_invoice")) {
                    invoiceCol = col;
                }
                else if(token.equals("amount")) {
                    amountCol = col;
                }
                // Stops once both columns are found. col is only increased after the checks, so it
                // stays equal to the index of the current token.
                if(invoiceCol >= 0 && amountCol >= 0) {
                    break;
                }
                col++;
            }

            // Without an invoice column nothing can be matched, so the table and amountOwed are
            // left as they were.
            if(invoiceCol < 0) {
                return;
            }
            int rowCount = Integer.parseInt((String)chargesMap.get("rows"));
            int nextRow = 0;
            for(int i = 0; i < rowCount; i++) {
                List list = (List)chargesMap.get("row"+i);
                if(invoiceCol >= 0) {
                    // The invoice cell must be numeric, or the Integer constructor throws
                    // NumberFormatException.
                    Integer invoice = new Integer((String)list.get(invoiceCol));

                    if(!chargesPaidMap.keySet().contains(invoice)) {
                        newChargesMap.put("row"+nextRow,list);
                        nextRow++;
                        if(amountCol >= 0) {
                            String amount = (String)list.get(amountCol);
                            newChargesAmount.add(amount);
                        }
                    }
                }
            }
            // The table and amountOwed are swapped only when at least one row was dropped.
            // Otherwise the existing table stays in place.
            if(rowCount != nextRow) { //If a charge was removed
                newChargesMap.put("rows",Integer.toString(nextRow));
                chargesMap = newChargesMap;
                amountOwed = newChargesAmount;
            }
        }

    }
    // Fetches new values
    public boolean update() {
        synchronized (lockObj) {
            long startTime = System.currentTimeMillis();
            Hashtable newCharges = protocol.getCharges();
            if(newCharges == null) {
                return false;
            }
            chargesMap = newCharges;
            Map patronInfoMap = protocol.getPatronInfo(directUpdate);
            if(patronInfoMap == null) {
                return false;
            }
            // Cleared only after patron info arrives, so a failed call repeats the same
            // directUpdate value next time.
            directUpdate = false;
            // Paid invoices are filtered first, so the total computed next leaves them out.
            removePaidInvoices();
            amountOwed = this.totalCharges();
            String checkedOut = (String)patronInfoMap.get("checked_out");
            // Each count must be a numeric string under its key. A missing or non-numeric value
            // throws NumberFormatException while the lock is held.
            checkedOutCount = Integer.parseInt(checkedOut);
            String nbrRenewable = (String)patronInfoMap.get("nbr_renewable");
            nbrRenewableCount = Integer.parseInt(nbrRenewable);
            String overdue = (String)patronInfoMap.get("overdue");
            overdueCount = Integer.parseInt(overdue);
            String holds = (String)patronInfoMap.get("holds");
            holdsCount = Integer.parseInt(holds);
            String readyForPickup = (String)patronInfoMap.get("ready_for_pickup");
            readyForPickupCount = Integer.parseInt(readyForPickup);
            homeLib = (String)patronInfoMap.get("homelib");

            //Included newly checked out items
            Iterator<CheckOutEntry> i = getNewCheckoutsList().iterator();
            while(i.hasNext()) {
                CheckOutEntry entry = i.next();
                if(entry.isItemOverdue()) {
                    overdueCount--;
                }
            }
            long endTime = System.currentTimeMillis();
            long duration = endTime-startTime;
            // Prints the elapsed milliseconds of the refresh to standard output.
            System.out.println("Patron Info Update: "+duration);
            return true;
        }
    }

    public money getAmountOwed() {
        synchronized (lockObj) {
            return amountOwed;
        }
    }

    /**
     * A null charge is ignored. Adding the same charge twice lists it twice and counts its amount
     * twice.
     */
    public void addPatronChargeToPay(PatronCharge patronCharge) {
        synchronized (lockObj) {
            if(patronCharge != null) {
                patronChargesToPay.add(patronCharge);
                totalChargesToPay.add(patronCharge.getCharge());
            }
        }
    }

    /**
     * Copies into a new array under the lock, so the caller gets a fixed snapshot of the list. The
     * PatronCharge objects themselves are shared.
     */
    public PatronCharge[] getPatronChargesToPay() {
        PatronCharge[] charges;
        synchronized (lockObj) {
            charges = new PatronCharge[patronChargesToPay.size()];
            for(int i = 0; i < charges.length; i++){
                charges[i] = patronChargesToPay.get(i);
            }
        }
        return charges;
    }

    public void clearTotalPatronChargesToPay() {
        synchronized (lockObj) {
            patronChargesToPay.clear();
            totalChargesToPay.setValue(0L);
        }
    }

    /**
     * Returns the live money object. The reset methods zero it in place with setValue, so a held
     * reference sees that change.
     */
    public money totalPatronChargesToPay() {
        synchronized (lockObj) {
            return totalChargesToPay;
        }
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        synchronized (lockObj) {
            this.paymentInfo = paymentInfo;
        }
    }

    public PaymentInfo getPaymentInfo() {
        synchronized (lockObj) {
            return paymentInfo;
        }
    }

    public void setLibuser(String libuser) {
        synchronized (lockObj) {
            this.libuser = libuser;
        }
    }

    public String getLibuser() {
        synchronized (lockObj) {
            return libuser;
        }
    }

    /**
     * The print decision is made outside the lock. Paid invoices are then sent with the current
     * user's initials. Whether or not clearPaidFines succeeds, checkOutDone() and clear() run, and
     * clear() empties chargesPaidMap either way.
     */
    public void logoutCurrentPatron(boolean timeout){
        // All five grouped conditions must hold for a slip to print. On a timeout logout, printing
        // also needs the timeout-print option or slip option 2.
        if (getDueslipOption() != 3 && (getDueslipOption() != 1 || Utils.hasReceiptPrinter())
                && (Utils.getCircDueslipEOValue() != 'n' || (Utils.isUsingSpiffy(OutputType.DUE_SLIP)
                        && getDueslipOption() == 2))
                        && (!timeout || EOs.isTimeoutPrint() || getDueslipOption() == 2)
                        && ((Utils.needQueryDueslipOption() && getDueslipOption() != 3)
                                || !Utils.needQueryDueslipOption() || Utils.isUsingSpiffy(OutputType.DUE_SLIP))) { //If the due slip option isn't to NOT print a slip
            printFullDueSlip();
        }
        synchronized (lockObj) {
            Map<Integer,PatronCharge> chargesPaidMap = getChargesPaidMap();
            if(chargesPaidMap.keySet().size() > 0) {
                String initials = user.getCurrentUser().getInitials();
                if(protocol.clearPaidFines(chargesPaidMap, initials)) {
                    clearChargesPaidMap();
                }
            }
            protocol.checkOutDone();
            clear();
        }
    }

    /**
     * Logs out as a normal, non-timeout logout.
     */
    public void logoutCurrentPatron(){
        logoutCurrentPatron(false);
    }

    /**
     * Resets the session for the next patron. The panels are cleared or closed but the references
     * to them are kept. The email flags are not touched here; setPatronRecid(String) resets them.
     */
    public void clear() {
        synchronized (lockObj) {
            if(prec != null) {
                prec.close();
                prec = null;
            }
            // Must run before precid is nulled, because unlocking passes getPatronRecid() to
            // Protocol.
            unlockFinesRegionForCurrentPatron();
            precid = null;
            patronName = null;
            // Clears data on the shared DueSlip, creating one first if none exists yet.
            getDueSlip().clearDueslipData();
            newCheckoutsList.clear();
            chargesMap.clear();
            chargesPaidMap.clear();
            amountOwed.setValue(0L);
            checkedOutCount = 0;
            overdueCount = 0;
            holdsCount = 0;
            readyForPickupCount = 0;
            homeLib = null;
            patronChargesToPay.clear();
            totalChargesToPay.setValue(0L);
            paymentInfo = null;
            libuser = null;
            if(newCheckoutsTablePanel != null) {
                newCheckoutsTablePanel.clear();
            }
            if(patronInfoPanel != null) {
                patronInfoPanel.close();
            }
            nameFieldValue = null;
            emailFieldValue = null;
            creditCardFieldValue = null;
            addressFieldValue = null;
            cityFieldValue = null;
            stateProvinceFieldValue = null;
            zipPostalCodeFieldValue = null;
            paymentProcessorResponseMap = null;

        }
    }

    /**
     * Checks the SYSTEM_SOUNDS option. If it is null or "disabled", nothing plays. If it is
     * "system_default", the toolkit beeps. Otherwise the file named by the option under soundKey
     * is played, and an empty or missing name plays nothing. The component is used only for its
     * toolkit.
     */
    private void playSound(final Component c, OptionKey soundKey) {
        loginOptions managerOptions = optionscache.getInstance();
        String systemSounds = managerOptions.getValue(OptionKey.SYSTEM_SOUNDS);
        if(systemSounds == null || systemSounds.equals("disabled")) {
            return;
        }
        if(systemSounds.equals("system_default")) {
            // The beep runs on a new thread, so this method returns without waiting for it.
            Thread t = new Thread() {
                public void run() {
                    c.getToolkit().beep();
                }
            };
            t.start();
            return;
        }
        String filename = managerOptions.getValue(soundKey);
        if(filename == null || filename.length() == 0) {
            return;
        }
        if(filename != null && filename.length()>0) {
            iiiaudioclip ac = new iiiaudioclip(filename);
            if(ac != null) {
                ac.play();
            }
        }
    }

    /**
     * Each of these wrappers only chooses which option key names the sound file.
     */
    public void playPatronOkBeep(Component c) {
        playSound(c, OptionKey.GOOD_PATRON_SND);
    }

    public void playPatronWarningBeep(Component c) {
        playSound(c, OptionKey.WARN_PATRON_SND);
    }

    public void playItemOkBeep(Component c) {
        playSound(c, OptionKey.GOOD_ITEM_SND);
    }

    public void playItemWarningBeep(Component c) {
        playSound(c, OptionKey.WARN_ITEM_SND);
    }

    public void playErrorBeep(Component c) {
        playSound(c, OptionKey.ERROR_SND);
    }

    public void playPatronCloseBeep(Component c) {
        playSound(c, OptionKey.SELFCHECK_PATRON_CLOSE_SND);
    }

    /**
     * Asks Protocol for the lock only when a patron is set and it is not already held, so repeated
     * calls do not lock again. With no patron set it returns the current flag. lockObj is taken
     * only inside getPatronRecid().
     */
    public boolean lockFinesRegionForCurrentPatron() {
        //*** Locks the fines region for the current patron
        if(getPatronRecid() != null && !currentPatronIsFinesRegionLocked) {
            currentPatronIsFinesRegionLocked = protocol.lockFinesRegion(getPatronRecid());
        }
        return currentPatronIsFinesRegionLocked;
    }

    public boolean isCurrentPatronFinesRegionLocked() {
        return currentPatronIsFinesRegionLocked;
    }

    /**
     * The flag is reset even when no patron id is left to unlock.
     */
    public void unlockFinesRegionForCurrentPatron() {
        if(currentPatronIsFinesRegionLocked) {
            if(getPatronRecid() != null) {
                protocol.unlockFinesRegion(getPatronRecid());
            }
            currentPatronIsFinesRegionLocked = false;
        }
    }

    /**
     * Shares lockObj with the instance fields, so creating the instance waits for any session
     * method that holds the lock.
     */
    public static Session getInstance() {
        synchronized (lockObj) {
            if(instance == null) {
                instance = new Session();
            }
            return instance;
        }
    }

    /**
     * An inner, non-static class whose constructor is private, so entries are only made through
     * addNewCheckout(). Its fields never change after construction.
     */
    public class CheckOutEntry {
        private String title;
        private String duedate;
        private String irecid;
        private String barcode;
        private boolean itemAlreadyCheckedOutToPatron;
        private boolean itemOverdue;
        private String hiddenTitle;
        private String hiddenVolume;
        private CheckOutEntry(String title, String duedate, String irecid, String barcode, boolean itemAlreadyCheckedOutToPatron, boolean itemOverdue, String hiddenTitle, String hiddenVolume){
            this.title = title;
            this.duedate = duedate;
            this.irecid = irecid;
            this.barcode = barcode;
            this.itemAlreadyCheckedOutToPatron = itemAlreadyCheckedOutToPatron;
            this.itemOverdue = itemOverdue;
            this.hiddenTitle = hiddenTitle;
            this.hiddenVolume = hiddenVolume;
        }
        public String getTitle() {
            return title;
        }
        public String getDuedate() {
            return duedate;
        }
        public String getIrecid() {
            return irecid;
        }
        public String getBarcode() {
            return barcode;
        }
        public boolean isItemAlreadyCheckedOutToPatron() {
            return itemAlreadyCheckedOutToPatron;
        }
        public boolean isItemOverdue() {
            return itemOverdue;
        }
        public String getHiddenTitle() {
            return hiddenTitle;
        }
        public String getHiddenVolume() {
            return hiddenVolume;
        }
    }

    /**
     * Delegates to the shared DueSlip, which getDueSlip() creates if none exists.
     */
    public int getDueslipOption() {
        return (getDueSlip().getDueslipOption());
    }

    public void setDueslipOption(int dueslipOption) {
        getDueSlip().setDueSlipOption(dueslipOption);
    }

    /**
     * These form accessors use no lock. clear() sets every one of them back to null.
     */
    public void setCreditCardFieldValue(String ccfv) {
        creditCardFieldValue = ccfv;
    }

    public String getCreditCardFieldValue() {
        return creditCardFieldValue;
    }

    public void setCityFieldValue(String cfv) {
        cityFieldValue = cfv;
    }

    public String getCityFieldValue() {
        return cityFieldValue;
    }

    public void setStateProvinceFieldValue(String spfv) {
        stateProvinceFieldValue = spfv;
    }

    public String getStateProvinceFieldValue() {
        return stateProvinceFieldValue;
    }

    public void setZipPostalCodeFieldValue(String zpcfv) {
        zipPostalCodeFieldValue = zpcfv;
    }

    public String getZipPostalCodeFieldValue() {
        return zipPostalCodeFieldValue;
    }

    public void setEmailFieldValue(String efv) {
        emailFieldValue = efv;
    }

    public String getEmailFieldValue() {
        return emailFieldValue;
    }

    public void setNameFieldValue(String nfv) {
        nameFieldValue = nfv;
    }

    public String getNameFieldValue() {
        return nameFieldValue;
    }


    public void setAddressFieldValue(String afv) {
        addressFieldValue = afv;
    }


    public String getAddressFieldValue() {
        return addressFieldValue;
    }

    /**
     * Holds the processor response until clear() resets it to null.
     */
    public void setPaymentProcessorResponseMap(ProcessorResponse paymentProcessorResponseMap) {
        this.paymentProcessorResponseMap = paymentProcessorResponseMap;
    }

    public ProcessorResponse getPaymentProcessorResponseMap() {
        return paymentProcessorResponseMap;
    }
}
