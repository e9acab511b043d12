/*
 * Runs the checkout screen: a prompt, an optional barcode field, a done button, the new-checkouts
 * table and a patron info panel, with the last two registered on the shared Session. enter sets up
 * the prompt and panels, tries to clear fines already paid and starts RFID polling; exit stops
 * polling. Each item, typed into the field (BarcodeScanAction) or passed to scanRFIDBarcode, goes
 * through scanBarcode. scanBarcode looks the item up and checks the patron's blocks and fines. It
 * then checks out by one fast call or by validate, check out and warning steps, and finishes with
 * due slip data, a session record and a table row. The prompt label and the static
 * firstItemScanned flag are shared by these paths.
 */
package com.taltalix.myselfcheck.cards;

import com.taltalix.circ.ecom.PatronCharge;
import com.taltalix.circ.padrfid.MilcircRFIDManagerUtils;
import com.taltalix.circ.padrfid.RFIDPadServerInfo;
import com.taltalix.milstring;
import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Protocol;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.Card;
import com.taltalix.myselfcheck.components.BarcodeScanField;
import com.taltalix.myselfcheck.components.CustomButton;
import com.taltalix.myselfcheck.components.CustomPanel;
import com.taltalix.myselfcheck.components.NewCheckoutsTablePanel;
import com.taltalix.myselfcheck.components.PatronInfoPanel;
import com.taltalix.myselfcheck.components.PressEnterLabel;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.myselfcheck.components.TouchableLogoutButton;
import com.taltalix.myselfcheck.padrfid.ScanItemPoller;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;

import org.apache.commons.lang.StringUtils;

/*
 * Card on which the patron checks out items, either by scanning barcodes
 * or through detection events from the RFID pads.
 */
public class ScanItemCard extends Card
{
    private static final int BUTTON_FONT_SIZE = Preference.getFontSize(18);

    /**
     * Stays null unless EOs.hasRFIDCircScanPanel() was true when the north panel was built, so
     * every use below checks for null first. Without it the card works from RFID events and the
     * done button alone.
     */
    private BarcodeScanField scanPanel = null;
    private PromptLabel promptPanel;
    private CustomButton iconPanel;
    private TouchableLogoutButton doneButton;
    private PressEnterLabel pressEnterLabel;
    /**
     * Static, so it is shared by every instance. scanBarcode sets it true before any check, and
     * enter and clear reset it. enter and resetAfterPatronInfoDisplay use it to choose the
     * next-item wording over the first-item wording.
     */
    public static boolean firstItemScanned;
    /**
     * Read and written only inside blocks synchronized on this card, so any thread calling
     * isRFIDCheckoutBlocked sees the last value stored.
     */
    private boolean rfidCheckoutBlocked = false;

    private Protocol protocol;
    private Session  session;

    /**
     * Null when RFID circulation is off or no pad server info was found; startRFIDPolling and
     * stopRFIDPolling then return at once.
     */
    private ScanItemPoller scanItemPoller;

    /**
     * Return codes of scanBarcode. BarcodeScanAction plays the error beep only for SCANERROR and
     * stays silent for SHOWINTERNALERRORCARD. scanRFIDBarcode counts only values above zero as
     * success, so only SCANOK qualifies.
     */
    private static final int SHOWINTERNALERRORCARD      = -1;
    private static final int SCANERROR                  =  0;
    private static final int SCANOK                     =  1;

    public ScanItemCard()
    {
        super("QueryDueslipOptionCard", Utils.getLoginTimeoutValue());

        setLayout(new BorderLayout());
        protocol = Protocol.getInstance();
        session  = Session.getInstance();

        // pack must run before the poller is built. promptPanel is only created inside
        // createNorthPanel, so building the poller first would hand it a null prompt label.
        pack();

        if (Utils.isRFIDCircOn()) {
            RFIDPadServerInfo serverInfo = Utils.lookupPadServerInfo();
            if (serverInfo != null) {
                scanItemPoller = new ScanItemPoller(serverInfo, promptPanel, this);
            }
        }
    }

    /**
     * Puts the prompt above the optional scan field in a left block, with the done button at the
     * top right, pushed there by horizontal and vertical glue. It also creates promptPanel, which
     * pack, enter, scanBarcode and the poller all use.
     */
    public Component createNorthPanel()
    {
        promptPanel = new PromptLabel();

        if (EOs.hasRFIDCircScanPanel()) {
	        scanPanel = new BarcodeScanField();
	        scanPanel.setEchoOn(true);
        }

        CustomPanel Lpanel = new CustomPanel(new BorderLayout());

        promptPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 10, 0));
        Lpanel.add(promptPanel, BorderLayout.NORTH);

        // The scan field row gets a 30-pixel bottom gap, and glue fills the rest of the row to the
        // field's right.
        if (scanPanel != null) {
            Box scanPanelBox = Box.createHorizontalBox();
            scanPanelBox.add(scanPanel);
            scanPanelBox.add(Box.createHorizontalGlue());
            scanPanelBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 30, 0));
            Lpanel.add(scanPanelBox, BorderLayout.SOUTH);
        }

        this.doneButton = new TouchableLogoutButton();
        Box vBox = Box.createVerticalBox();
        vBox.add(doneButton);
        vBox.add(Box.createVerticalGlue());

        Box hBox = Box.createHorizontalBox();
        hBox.add(Lpanel);
        hBox.add(Box.createHorizontalGlue());
        hBox.add(vBox);
        hBox.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 17));

        return hBox;
    }

    /**
     * Registers the table on the Session before returning it. enter and scanBarcode reach the
     * table only through session.getNewCheckoutsTablePanel(), so it must be registered before the
     * card is entered.
     */
    public Component createCenterPanel()
    {
        NewCheckoutsTablePanel newCheckoutsTablePanel = new NewCheckoutsTablePanel();
        session.setNewCheckoutsTablePanel(newCheckoutsTablePanel);
        newCheckoutsTablePanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        return newCheckoutsTablePanel;
    }

    /**
     * Registered the same way: enter, exit, scanBarcode and both scan handlers reach the patron
     * panel only through the Session.
     */
    public Component createSouthPanel()
    {
        PatronInfoPanel patronInfoPanel = new PatronInfoPanel(this);
        session.setPatronInfoPanel(patronInfoPanel);
        return patronInfoPanel;
    }


    /**
     * Builds the three regions first and attaches listeners after, because scanPanel and
     * doneButton exist only once createNorthPanel has run.
     */
    private void pack()
    {
        add(createNorthPanel(), BorderLayout.NORTH);
        add(createCenterPanel(), BorderLayout.CENTER);
        add(createSouthPanel(), BorderLayout.SOUTH);

        if (null != scanPanel) {
        	scanPanel.addActionListener(new BarcodeScanAction());
        }

        doneButton.addActionListener(new DoneAction());
    }

    /**
     * Sends focus to the scan field when there is one, so typed input lands there; without a field
     * the card itself takes focus.
     */
    public boolean requestFocusInWindow()
    {
    	if(scanPanel == null) {
    		return super.requestFocusInWindow();
    	}
        return scanPanel.requestFocusInWindow();
    }

    /**
     * Stops polling and resets the first-item flag. enter reads that flag before resetting it, so
     * without this reset a re-entered card would open with the next-item prompt. onDoneAction
     * calls this before leaving the card.
     */
    public void clear(boolean timeout) {
    	stopRFIDPolling();
    	ScanItemCard.firstItemScanned = false;
    }

    /**
     * Does nothing without a poller. A null or empty session checkout list starts the poller
     * plainly. Otherwise each entry's barcode is collected in list order (two earlier checkouts
     * give a two-element list), and the poller is started with that list.
     */
    private void startRFIDPolling() {
    	if (null == scanItemPoller) {
    		return;
    	}

    	List<Session.CheckOutEntry> newCo = session.getNewCheckoutsList();
		if (null == newCo || newCo.isEmpty()) {
			scanItemPoller.start();
		}
		else {
			// Pass the barcodes already checked out in this session to the poller.
			List<String> scannedBarcodes = new ArrayList<String>();
			for (Session.CheckOutEntry checkOutEntry : newCo) {
				scannedBarcodes.add(checkOutEntry.getBarcode());
			}
			scanItemPoller.start(scannedBarcodes);
		}
	}

	private void stopRFIDPolling() {
		if (null == scanItemPoller) {
    		return;
    	}

		scanItemPoller.stop();
    }

    /**
     * Returns false and changes nothing when Card.enter refuses. Otherwise it sets the prompt and
     * clears the scan field, refreshes the table, fines lock and patron panel, and plays the
     * patron-ok beep. It then tries to clear paid fines and starts polling last.
     */
    public boolean enter()
    {
        if (!super.enter()) {
            return false;
        }

        refresh();
    	String message;
    		// With RFID circulation on, the RFID prompt is used whatever the flag says. Otherwise
    		// firstItemScanned, read here before the reset below, chooses the next-item or
    		// first-item wording. Each format fills in the patron name.
    		if (Utils.isRFIDCircOn()) {
    			//RFID Circ is on so we use the RFID message.
    			message = Preference.SCAN_RFID_ITEM.format(new Object[]{session.getPatronName()});
    		} else {
    			if(ScanItemCard.firstItemScanned) {
    				message = Preference.SCAN_NEXTITEM.format(new Object[]{session.getPatronName()});
    			} else {
    				message = Preference.SCAN_ITEM.format(new Object[]{session.getPatronName()});
    			}
    		}
	        promptPanel.setText(message);

	        if (scanPanel != null) {
	        	scanPanel.setText("");
	        }

        session.getNewCheckoutsTablePanel().updateTableHeaderAndFooter();
        session.lockFinesRegionForCurrentPatron();
        session.getPatronInfoPanel().update();
        // Reset only after the prompt above has read it; the first scan on this card sets it true
        // again.
        ScanItemCard.firstItemScanned = false;
        session.playPatronOkBeep(this);

        // Try to clear the list of paid fines.
        Map<Integer, PatronCharge> chargesPaidMap = session.getChargesPaidMap();
        // The paid-charges map is cleared only when clearPaidFines reports success, so after a
        // failure the map is left for the next enter to try again. The current user's initials go
        // with the request.
        if(chargesPaidMap.keySet().size() > 0) {
        	String initials = user.getCurrentUser().getInitials();
        	if(this.protocol.clearPaidFines(chargesPaidMap, initials)) {
        		session.clearChargesPaidMap();
        	}
        }

        // Start the RFID inventory.
        startRFIDPolling();

        return true;
    }

    public boolean exit()
    {
        if (!super.exit()) {
            return false;
        }

        // Cancels any patron info refresh that scanBarcode scheduled through delayedUpdate.
        session.getPatronInfoPanel().cancelDelayedUpdate();

        // Stop the RFID inventory.
        stopRFIDPolling();
        // Let the prompt text be replaced again.
        promptPanel.setKeepText(false);
        return true;
    }


    /**
     * Reads the item data the protocol returns with no arguments; processGetWarningProtocol calls
     * it once a warning came back ok. Returns null when the map is null or its status is not "ok".
     * An absent field is passed on as null, and each value is cast to String.
     */
    private CheckedOutItemInfo loadItemInfo()
    {
    	Map ht = protocol.getItemInfo();

        if (null == ht) {
            return null;
        }

        Object  status = ht.get("status");

        if (status == null || ! status.equals("ok")) {
            return null;
        }

        String title     = (String) ht.get("title");
        String volume    = (String) ht.get("volume");
        String dueDate   = (String) ht.get("duedate");
        String dueslipData = (String) ht.get("dueslip_data");
        String barcode = (String) ht.get("barcode");

        return new CheckedOutItemInfo(title, volume, dueDate, dueslipData, barcode);
    }

    /**
     * Looks the barcode up for its title, call number and volume. A null map or a status other
     * than "ok" gives null, which scanBarcode treats as an unknown item and reports without
     * checking anything out.
     */
    private ScannedItemInfo lookupScannedItemInfo(String barcode) {
    	Map ht = protocol.getTitleCallNbr(barcode);

        if (null == ht||
        	!(ht.get("status").equals("ok"))){
            return null;
        }

        String title   = (String) ht.get("title");
        String callNbr = (String) ht.get("callnbr");
        String volume  = (String) ht.get("volume");

        return new ScannedItemInfo(title, volume, callNbr);
    }

    /**
     * One protocol call that checks the item out and returns its data together. Each flag is true
     * only for the exact string "true", so an absent key means false. A message that names a
     * Preference is replaced by that preference's value; any other text is kept as sent. Returns
     * null only when the protocol returns no map.
     */
    private SierraCheckOutInfo fastCheckoutItem(String barcode)
    {
    	Map ht = protocol.fastCheckOut(barcode);
        if (null==ht){
        	return null;
        }

        String title   = (String) ht.get("title");
        String volume  = (String) ht.get("volume");
        String dueDate   = (String) ht.get("duedate");
        String dueslipData = (String) ht.get("dueslip_data");
        String recnum = (String) ht.get("recnum");

        Object obj;
        Object  status = ht.get("status");
        // Any status other than "ok", a missing one included, marks the barcode invalid.
        // scanBarcode then reports the error instead of recording a checkout.
        boolean valid = (status != null && status.equals("ok")) ? true : false;

        obj = ht.get("patron_scanned");
        boolean patronScanned =
            (obj != null && obj.equals("true")) ? true : false;

        obj = ht.get("co_by_patron");
        boolean checkedOutByPatron =
            (obj != null && obj.equals("true")) ? true : false;

        obj = ht.get("overdue");
        boolean overdue = (obj != null && obj.equals("true")) ? true : false;

        //
        // If no message was retrieved, leave it empty so that the
        // standard scan error message is used.
        //
        String message = (String) ht.get("message");

        if (null == message) {
            message = "";
        } else {
            Preference pref = Preference.get(message);

            message = (null == pref) ? message : pref.getValue();
        }

        SierraCheckOutInfo checkOutInfo = new SierraCheckOutInfo(valid,
                                      patronScanned,
                                      checkedOutByPatron,
                                      overdue,
                                      message,
                                      title,
                                      barcode,
                                      dueDate,
                                      dueslipData,
                                      volume,
                                      recnum );
        // Set after construction because the constructor takes no status. The fast-path
        // saveDueslipData passes this raw status on to the due slip.
        checkOutInfo.status = (String) status;
        return checkOutInfo;
    }


    /**
     * Used on the two-step path: scanBarcode calls checkOutItem only when this reports the barcode
     * valid. Flags and message are parsed as in fastCheckoutItem, but no title, due date or record
     * number is read. Returns null only when the protocol returns no map.
     */
    private BarcodeValidationInfo validateScannedItem(String barcode)
    {
        Map ht = protocol.validateCheckOutItem(barcode);
        if (null == ht) {
            return null;
        }

        Object  status = ht.get("status");
        boolean valid = (status != null && status.equals("ok")) ? true : false;

        Object  obj;

        obj = ht.get("patron_scanned");
        boolean patronScanned =
            (obj != null && obj.equals("true")) ? true : false;

        obj = ht.get("co_by_patron");
        boolean checkedOutByPatron =
            (obj != null && obj.equals("true")) ? true : false;

        obj = ht.get("overdue");
        boolean overdue = (obj != null && obj.equals("true")) ? true : false;


        String message = (String) ht.get("message");

        if (null == message) {
            message = "";
        } else {
            Preference pref = Preference.get(message);

            message = (null == pref) ? message : pref.getValue();
        }

        return new BarcodeValidationInfo(valid,
                                         patronScanned,
                                         checkedOutByPatron,
                                         overdue,
                                         message);
    }


    /**
     * Three outcomes. No map or no status gives null, which scanBarcode shows as the internal
     * error card. A status other than "ok" or "warning" gives a response with a null record
     * number, which scanBarcode reports as item not found. Otherwise the response carries the
     * map's record number, which may itself be null.
     */
    private CheckOutResponse checkOutItem(String barcode)
    {
    	Map ht = protocol.checkOutItem(barcode);

        if (ht == null) {
            return null;
        }

        // Retrieves the status from the checkoutitem request.
        String status = (String) ht.get("status");

        //
        // If there was no status, then just return right away.
        //
        if (null == status) {
            return null;
        }

        //
        // If the status is neither ok or warning, it's essentially
        // blocked.  Just build the return object and return.
        //
        if (! ((status.equals("warning")) || (status.equals("ok")))) {
            return new CheckOutResponse(null, status);
        }

        //
        // Retrieves the RecordID from the checkoutitem request.
        // If the checkout was successful the RecordID is valid.
        //
        String recnum = (String) ht.get("recnum");

        return new CheckOutResponse(recnum, status);
    }


    /**
     * Takes the checkout through its warning step by first sending an empty answer; only a reply
     * status of "done" or "ok" goes on. A type of "0" or one ending in "ok" loads the item info; a
     * "yesorno" warning is answered "no"; every other case gives null. scanBarcode shows any null
     * from here as a manual block.
     */
    private CheckedOutItemInfo processGetWarningProtocol(CheckOutResponse response)
    {
        String recnum = response.getRecid();


        // Make the call to getwarning.
        Map ht = protocol.getWarning(recnum, "", true);
        if (ht == null) {
            return null;
        }

        Object retval = ht.get("status");
        if (! (retval.equals("done") || retval.equals("ok"))) {
            return null;
        }

        String type = (String) ht.get("type");

        //
        // If the warning type is 0 (or "ok"), then make a call to
        // loaditeminfo to retrieve the title, volume, due date and
        // due slip data.  These values will be used later when updating
        // the checkouts table.
        //
        if ( (type.equals("0") || type.endsWith("ok"))
            && Utils.isItemBarcode(recnum)) {
            // The record number must also pass Utils.isItemBarcode; a passing type with a number
            // that fails it still ends as a block.
            return loadItemInfo();
        }

        //
        // Answer "no" to a yes / no warning.
        //
        if (type.equals("yesorno")) {
            // If there's a password needed we need to fill it in so
            // that we don't get stuck waiting for it to appear
            // later.

            protocol.checkPassword("", "", "");

            // The reply to the "no" answer is not read, and the result is null whichever way it
            // went.
            protocol.getWarning(recnum, "no", true);
            return null;
        }

        //
        // At this point if we get here, we have to treat a warning
        // as a block.
        //
        return null;
    }


    /**
     * Example: "b1234|" loses its leading b and trailing bar and becomes "1234", while "1234"
     * comes back unchanged. charAt(0) is read first, so the barcode must not be empty; scanBarcode
     * calls this only after its empty check. The result labels rows in the checkouts table.
     */
    private String determineUniqueBarcode(String barcode)
    {
        String actualBarcode;

        //
        // Strip a leading b and a trailing request separator
        // character "|".
        //
        if (barcode.charAt(0) == 'b') {
            actualBarcode = barcode.substring(1);
        } else {
            actualBarcode = barcode;
        }

        if (actualBarcode.charAt(actualBarcode.length() - 1) == '|') {
            actualBarcode = actualBarcode.substring(0, actualBarcode.length() - 1);
        }

        return actualBarcode;
    }


    /**
     * Skipped only when the due slip EO value is 'n' and due slip email cannot be sent; in every
     * other case the data is stored. This fast-path version takes record number, status and slip
     * data from the single fastCheckOut reply. It pairs them with the logged-in patron's record ID
     * and name or barcode.
     */
    private void saveDueslipData(SierraCheckOutInfo checkOutInfo)
    {
        if ('n' == Utils.getCircDueslipEOValue() &&
            !Utils.canSendDueslipEmail()) {
            return ;
        }

        RecordID irecid;
        irecid = RecordID.Utils.createID(null, checkOutInfo.getRecid());
        PatronRecord prec = session.getPatronRecord();
        RecordID precid = prec.getRecordID();
        // Pass the patron name or barcode along with the due slip data.
        session.getDueSlip().addDueslipData(checkOutInfo.getBarcode(),
                                            checkOutInfo.getTitle(),
                                            "",
                                            checkOutInfo.getDueDate(),
                                            checkOutInfo.getStatus(),
                                            "",
                                            Utils.getPatronNameOrBarcode(prec),
                                            irecid,
                                            checkOutInfo.getDueslipData(),
                                            precid);
    }

    /**
     * Two-step counterpart. Record number and status come from the checkout response; barcode,
     * title, due date and slip data come from the item info loaded after the warning step.
     */
    private void saveDueslipData(CheckOutResponse checkOutResponse, CheckedOutItemInfo checkedOutItemInfo)
    {
        if ('n' == Utils.getCircDueslipEOValue() &&
            !Utils.canSendDueslipEmail())    {
            return ;
        }


        RecordID irecid;
        irecid = RecordID.Utils.createID(null, checkOutResponse.getRecid());
        PatronRecord prec = session.getPatronRecord();
        RecordID precid = prec.getRecordID();
        // Pass the patron name or barcode along with the due slip data.
        session.getDueSlip().addDueslipData(checkedOutItemInfo.getBarcode(),
                                            checkedOutItemInfo.getTitle(),
                                            "",
                                            checkedOutItemInfo.getDueDate(),
                                            checkOutResponse.getStatus(),
                                            "",
                                            Utils.getPatronNameOrBarcode(prec),
                                            irecid,
                                            checkedOutItemInfo.getDueslipData(),
                                            precid);
    }


    /**
     * Stops polling first. When due slip options are wanted and at least one slip entry was
     * collected, the option card is shown and the patron is still logged in. Otherwise the patron
     * is logged out here and the logged-out card is shown.
     */
    private void onDoneAction() {
        clear(false);
		if (Utils.needQueryDueslipOption() && session.getDueSlip().getDueslipDateSize() > 0) {
			getCardPanel().showCard("QueryDueslipOptionCard");
		} else {
			session.logoutCurrentPatron(false);
			getCardPanel().showCard("LoggedOutCard");
		}
    }

    /**
     * Checks out one item and updates the screen, returning SCANOK, SCANERROR or
     * SHOWINTERNALERRORCARD. barcodeScannedManually is true for the scan field and false for RFID
     * events; it decides whether an unknown item is reported in the prompt or as a table row. A
     * false isSetComplete can stop an RFID item as an incomplete set. Most failures clear the scan
     * field.
     */
    private int scanBarcode( String scannedBarcode, boolean barcodeScannedManually, boolean isSetComplete)
    {
    	long startTime = System.currentTimeMillis();
    	// Set before any check, so even a failed scan switches later prompts to the next-item
    	// wording.
    	ScanItemCard.firstItemScanned = true;

        // A null result is reported as item not found. An empty result is dropped below without a
        // message, though the caller still plays the error beep.
        String barcode = Utils.checkBarcode(scannedBarcode, false);

        if (barcode == null) {
            String message = Preference.CHKOUT_ERROR_ITEM_NOT_FOUND.getValue();

            promptPanel.setText(message, true);

            if (scanPanel != null) {
            	scanPanel.setText("");
            }
            return SCANERROR;
        }

        // Nothing usable was scanned.
        if (barcode.length() == 0) {
            if (scanPanel != null) {
            	scanPanel.setText("");
            }
        	return SCANERROR;
        }

        // Protocol calls below take the checked barcode as it is. Table rows use this stripped
        // form, and the session record keeps the barcode exactly as scanned.
        String uniqueBarcode = determineUniqueBarcode(barcode);

        // check item exists in Sierra
        ScannedItemInfo scannedItemInfo = lookupScannedItemInfo(barcode);

        // Check whether the scanned item is in Sierra.
        if (scannedItemInfo == null) {
        	// Error handling for non-Sierra items
            if (Utils.isRFIDCircOn() && !barcodeScannedManually) {
            	session.getNewCheckoutsTablePanel().addCheckout(uniqueBarcode, Preference.RFID_CHECKOUT_FAILURE_TITLE_STRING.getValue(), "", "");
            }
            else {
            	String message = Preference.CHKOUT_ERROR_ITEM_NOT_FOUND
                	.getValue();
            	promptPanel.setText(message, true);
            }

            if (scanPanel != null) {
            	scanPanel.setText("");
            }

            return SCANERROR;
        }

     // check patron status
        boolean hasMyselfcheckECOM = EOs.isMySelfcheckEcomOn();
        // The patron's barcode is wrapped in the same form determineUniqueBarcode strips, e.g.
        // barcode 2100 becomes "b2100|".
        String patron_Barcode = "b"+ session.getPatronRecord().getBarcodeField().getContent()+"|";

        RecordID precID = session.getPatronRecord().getRecordID();
        // The type identifier followed by the record number, with "@" and the campus appended for
        // a virtual record. For identifier p, number 42 and campus X this gives "p42", or "p42@X"
        // when virtual.
        String sPrecId = precID.getRecordType().getIdentifier() + precID.getRecordNumber();
        if (precID.isVirtual())
            sPrecId += "@" + precID.getCampus();

        Map ht = protocol.patronBlocked(patron_Barcode, false, true, sPrecId);
        // No reply at all ends the scan as an error without touching the prompt or the scan field.
        if (ht == null) {
        	return SCANERROR;
        }

        // A block message that names a Preference shows that preference's value, and an empty one
        // shows SCAN_ERROR; other text is shown as sent. In RFID mode the kept text stays until
        // exit clears the flag.
        if (!ht.get("status").equals("ok")) {
            Object msgObj = ht.get("message");
            String message = (null == msgObj) ? "" : msgObj.toString();
            Preference pref = StringUtils.isEmpty(message) ? null : Preference.get(message);
            if (null != pref) {
                message = pref.getValue();
            } else if (StringUtils.isEmpty(message)) {
                message = Preference.SCAN_ERROR.getValue();
            }
            promptPanel.setText(message, true);
            if (Utils.isRFIDCircOn()) {
            	// Keep the message on screen.
            	promptPanel.setKeepText(true);
            }
            if (scanPanel != null) {
            	scanPanel.setText("");
            }
            return SCANERROR;
        }

        //Checks for debts if scanned within selfcheck.
        if (hasMyselfcheckECOM) {
            boolean blocked = protocol.finesWouldBlockPatron();
            if (blocked) {
                String message = Preference.CHKOUT_ERROR_OWES_MONEY.getValue();

                promptPanel.setText(message, true);

                if (Utils.isRFIDCircOn()) {
                	promptPanel.setKeepText(true);
                }

                if (scanPanel != null) {
                	scanPanel.setText("");
                }
                return SCANERROR;
            }
        }

        //
        // Incomplete set handling.
        //
        if (Utils.isRFIDCircOn() && !isSetComplete
        	&& MilcircRFIDManagerUtils.getIncompleteSetOption()) {
            String message = Preference.RFID_CHECKOUT_INCOMPLETE_SET.getValue();
            session.getNewCheckoutsTablePanel().
            addCheckout(uniqueBarcode,
            			Preference.getTitleVol(scannedItemInfo.getTitle(), scannedItemInfo.getVolume(), 0),
            			scannedItemInfo.getCallNbr(),
            			message);

            return SCANERROR;
        }

        String duedate = null;

        // The fast EO chooses a single fastCheckOut call. Otherwise the item is validated, checked
        // out and taken through the warning step, three calls in that order.
        if (EOs.isMyselfcheckFastCoOn()) {
            SierraCheckOutInfo checkoutInfo = fastCheckoutItem(barcode);

            // No reply shows the internal error card, and the caller then plays no beep.
            if (null == checkoutInfo) {
                getCardPanel().showCard("InternalErrorCard");
                return SHOWINTERNALERRORCARD;
            }

            // A pad item gets a CHKOUT_UNKNOWN row. A typed barcode shows the reply's message, or
            // SCAN_ERROR when that message is empty.
            if (! checkoutInfo.isBarcodeValid()) {
            	// Error handling for non-Sierra items
                if (Utils.isRFIDCircOn() && !barcodeScannedManually) {
                	String message = Preference.CHKOUT_UNKNOWN.getValue();
                	session.getNewCheckoutsTablePanel().
                	addCheckout(uniqueBarcode,
                				Preference.getTitleVol(scannedItemInfo.getTitle(), scannedItemInfo.getVolume(), 0),
                				scannedItemInfo.getCallNbr(),
                				message);
                }
                else {
                    String errMsg = checkoutInfo.getMessage();

                    if (StringUtils.isEmpty(errMsg)) {
                        errMsg = Preference.SCAN_ERROR.getValue();
                    }

                	promptPanel.setText(errMsg, true);
                }

                if (scanPanel != null) {
                	scanPanel.setText("");
                }

                return SCANERROR;
            }

            // If for some reason recid is a null value, throw up an invalid barcode error
            // message and exit without updating the checkouts panel.
            if (null == checkoutInfo.getRecid()) {
                String message = Preference.CHKOUT_ERROR_ITEM_NOT_FOUND.getValue();
                promptPanel.setText(message, true);
                if (scanPanel != null) {
                	scanPanel.setText("");
                }

                return SCANERROR;
            }

            // Due slip data is saved before the checkout is added to the session, and both happen
            // only after the record number was found present.
            saveDueslipData(checkoutInfo);

            // The session keeps the barcode as scanned, not the stripped form, along with the
            // flags from the same reply.
            session.addNewCheckout(Preference.getTitleVol(checkoutInfo.getTitle(), checkoutInfo.getVolume(), 0),
            					   checkoutInfo.getDueDate(),
            					   checkoutInfo.getRecid(),
            					   scannedBarcode,
            					   checkoutInfo.isCheckedOutByPatron(),
            					   checkoutInfo.isOverdue(),
            					   checkoutInfo.getTitle(),
            					   checkoutInfo.getVolume());

            duedate = checkoutInfo.getDueDate();
        }
        else {
            BarcodeValidationInfo barcodeValidationInfo = validateScannedItem(barcode);
            if (null == barcodeValidationInfo) {
            	getCardPanel().showCard("InternalErrorCard");
                return SHOWINTERNALERRORCARD;
            }

            if (! barcodeValidationInfo.isBarcodeValid()) {
                //
            	// Error handling for non-Sierra items
            	// Adds non-sierra item to table of checkouts on scan panel
                if (Utils.isRFIDCircOn() && !barcodeScannedManually) {
                	String message = Preference.CHKOUT_UNKNOWN.getValue();
            		session.getNewCheckoutsTablePanel().
            			addCheckout(uniqueBarcode,
            						Preference.getTitleVol(scannedItemInfo.getTitle(), scannedItemInfo.getVolume(), 0),
            						scannedItemInfo.getCallNbr(),
            						message);
            	}
            	else {
            		String message = barcodeValidationInfo.getMessage();
            		if (StringUtils.isEmpty(message)) {
            			message = Preference.SCAN_ERROR.getValue();
            		}
            		promptPanel.setText(message, true);
            	}

                if (scanPanel != null) {
                	scanPanel.setText("");
                }

                return SCANERROR;
            }

            // No map or no status shows the internal error card. A blocked status arrives with a
            // null record number and falls into the not-found branch below.
            CheckOutResponse checkOutResponse = checkOutItem(barcode);
            if (null == checkOutResponse) {
                getCardPanel().showCard("InternalErrorCard");
                return SHOWINTERNALERRORCARD;
            }

            // If for some reason recid is a null value, throw up an
            // invalid barcode error message and exit without updating
            // the checkouts panel.
            if (null == checkOutResponse.getRecid()) {
                String message = Preference.CHKOUT_ERROR_ITEM_NOT_FOUND.getValue();
                promptPanel.setText(message, true);
                if (scanPanel != null) {
                	scanPanel.setText("");
                }

                return SCANERROR;
            }

            // Any null from the warning step shows as a manual block: an unusable reply, a refused
            // yes-or-no warning or an unknown type.
            CheckedOutItemInfo checkedOutItemInfo = processGetWarningProtocol(checkOutResponse);
            if (null == checkedOutItemInfo) {
                String message = Preference.CHKOUT_ERROR_MANUAL_BLOCK.getValue();
                promptPanel.setText(message, true);
                if (scanPanel != null) {
                	scanPanel.setText("");
                }

                return SCANERROR;
            }

            //
            // Save the due slip data and record the checkout in the session.
            //
            saveDueslipData(checkOutResponse, checkedOutItemInfo);
            // The checked-out-by-patron and overdue flags come from the validation reply, not from
            // the checkout.
            session.addNewCheckout(Preference.getTitleVol(checkedOutItemInfo.getTitle(), checkedOutItemInfo.getVolume(), 0),
            					   checkedOutItemInfo.getDueDate(),
            					   checkOutResponse.getRecid(),
            					   scannedBarcode,
            					   barcodeValidationInfo.isCheckedOutByPatron(),
            					   barcodeValidationInfo.isOverdue(),
            					   checkedOutItemInfo.getTitle(),
            					   checkedOutItemInfo.getVolume());

            duedate = checkedOutItemInfo.getDueDate();
        }

        //
        // Add items to checkout panel, then update patron info
        //
        long middleTime = System.currentTimeMillis();
        long duration = middleTime - startTime;
        System.out.println("Item scanning spent: " + duration);
        
        // Update user info not immediately to avoid the patron info update impacts the item scan speed
        session.getPatronInfoPanel().delayedUpdate(Preference.PATRON_INFO_UPDATE_DELAY.getIntValue());

        // On success the due date fills the last column, where the failure paths above put a
        // message.
        session.getNewCheckoutsTablePanel().
        	addCheckout(uniqueBarcode,
        				Preference.getTitleVol(scannedItemInfo.getTitle(), scannedItemInfo.getVolume(), 0),
        				scannedItemInfo.getCallNbr(),
        				duedate);
        // Update the status of a manual checkout.
        if(Utils.isRFIDCircOn() && barcodeScannedManually) {
        	session.getNewCheckoutsTablePanel().reportManualCheckout(uniqueBarcode);
        }

        String message;

        // RFID mode shows SCAN_RFID_ITEM after a typed scan and SCAN_RFID_NEXTITEM after a pad
        // scan; without RFID it is always SCAN_NEXTITEM. formatRaw then fills in the patron name.
        if (Utils.isRFIDCircOn()) {
        	//RFID Circ is on so we use the RFID message
        	if(barcodeScannedManually) {
        		message = Preference.SCAN_RFID_ITEM.getValue();
        	}
        	else {
        		message = Preference.SCAN_RFID_NEXTITEM.getValue();
        	}
        }
        else {
        	message = Preference.SCAN_NEXTITEM.getValue();
        }

        message = milstring.formatRaw(message, session.getPatronName());
        promptPanel.setText(message);

        if (scanPanel != null) {
        	scanPanel.setText("");
        }

        long endTime = System.currentTimeMillis();
        duration = endTime - middleTime;
        System.out.println("Patron update spent: " + duration);

        return SCANOK;
    }


    //
    // Checks out an item reported by the RFID pads.
    //
    public boolean scanRFIDBarcode(String barcode, boolean isSetComplete)
    {
    	// The idle timer and the delayed patron refresh are paused for the checkout and restarted
    	// after it, as in BarcodeScanAction.
    	stopTimer();

        // Make sure patron not modified
        session.getPatronInfoPanel().cancelDelayedUpdate();

        int retVal = scanBarcode(barcode, false, isSetComplete);

    	 // Enable updating patron info after it is modified
    	session.getPatronInfoPanel().restartPendingUpdate();

        resetTimer();

        return (retVal > 0) ? true : false;
    }


    // Resets the scan prompt after the patron info has been displayed.
    public void resetAfterPatronInfoDisplay()
    {
        String message;
        if(firstItemScanned)
        	message = Preference.SCAN_NEXTITEM.getValue();
        else
        	message = Preference.SCAN_ITEM.getValue();
        message = milstring.formatRaw(message, session.getPatronName());

        if (scanPanel != null) {
            scanPanel.setText(message);
        }
    }

    private void setRFIDCheckoutBlocked(boolean b) {
    	synchronized(this) {
            rfidCheckoutBlocked = b;
    	}
    }

	/**
	 * Synchronized on the card like the setter, so the flag is read under the same lock it is
	 * written under.
	 */
	public boolean isRFIDCheckoutBlocked() {
		synchronized(this) {
		    return rfidCheckoutBlocked;
		}
	}

    /**
     * Passes the status map straight to the checkouts table; this card does not read it.
     */
    public void updateSensitizationStatus(Map<String, String> statusMap) {
    	session.getNewCheckoutsTablePanel().updateSensitizationStatus(statusMap);
    }

    /**
     * Handles the scan field's action event. The idle timer is reset before anything else, so even
     * an empty entry counts as activity.
     */
    private class BarcodeScanAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Reset idle timer when a barcode is scanned.
            resetTimer();

            if (scanPanel == null) {
            	return;
            }

            // The trimmed text goes to scanBarcode with barcodeScannedManually and isSetComplete
            // both true. Unknown items therefore show in the prompt, and the incomplete-set check
            // never applies.
            String barcode = scanPanel.getText();

            //
            // Without a mouse, an empty scan acts as the Done button.
            //
            if ((!Utils.hasMouse()) && (barcode == null)) {
                onDoneAction();
                return;
            }

            // Trimming happens only after the null check; with a mouse present, a blank entry is
            // simply ignored.
            barcode = barcode.trim();
            if (barcode.length() == 0) {
                if (!Utils.hasMouse()) {
                    onDoneAction();
                }
                return;
            }

            // Disable the timer for processing the barcode scan.

            stopTimer();

            //
            // Cancel pending patron info updates until the scan completes.
            //
            session.getPatronInfoPanel().cancelDelayedUpdate();

            // Do the barcode validation and update but don't update the
            // patron info because it takes too long.
            int scan_retval = scanBarcode(barcode, true, true);

            //
            // Enable updating patron info after it is modified
            //
            session.getPatronInfoPanel().restartPendingUpdate();

            // Enable the timer after the barcode update processing is done.
            resetTimer();

            // The beep follows the result: the error beep for SCANERROR, the item-ok beep for
            // SCANOK, and none for SHOWINTERNALERRORCARD because the internal error card has
            // replaced this one.
            switch(scan_retval) {
                case SHOWINTERNALERRORCARD:
                	return;

                case SCANERROR:
                	session.playErrorBeep(ScanItemCard.this);
                	return;

                case SCANOK:
                    session.playItemOkBeep(ScanItemCard.this);
                	break;

                default:
                	break;
            }
        }
  }

    /**
     * Lets the done button share onDoneAction with the empty scan made without a mouse.
     */
    private class DoneAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
        	onDoneAction();
        }
    }


    /**
     * Title, volume and call number from the item lookup; scanBarcode builds every table row from
     * them, rows for failed checkouts included.
     */
    private class ScannedItemInfo
    {
        private String title;
    	private String callNbr;
        private String volume;

    	public ScannedItemInfo(String title, String volume, String callNbr)
    	{
    		this.title   = title;
            this.volume  = volume;
    		this.callNbr = callNbr;
    	}

    	public String getTitle()
    	{
    		return this.title;
    	}

        public String getCallNbr()
        {
        	return this.callNbr;
        }
    	public String getVolume()
    	{
    		return this.volume;
    	}
    }

  /**
   * Parsed validation reply. scanBarcode reads its validity, message, checked-out-by-patron flag
   * and overdue flag.
   */
  private class BarcodeValidationInfo
  {
      private boolean barcodeValid;
      private boolean patronScanned;
      private boolean checkedOutByPatron;
      private boolean overdue;
      private String message;

      public BarcodeValidationInfo(boolean barcodeValid,
                                   boolean patronScanned,
                                   boolean checkedOutByPatron,
                                   boolean overdue,
                                   String message)
      {
          this.barcodeValid       = barcodeValid;
          this.patronScanned      = patronScanned;
          this.checkedOutByPatron = checkedOutByPatron;
          this.overdue            = overdue;

          if (null == message) {
              this.message = null;
          } else {
              this.message = message;
          }
      }

      public boolean isBarcodeValid()
      {
          return barcodeValid;
      }

      public boolean wasPatronScanned()
      {
          return patronScanned;
      }

      public boolean isCheckedOutByPatron()
      {
          return checkedOutByPatron;
      }

      public boolean isOverdue()
      {
          return overdue;
      }

      public String getMessage()
      {
          return message;
      }
  }

  /**
   * recnum is null when the checkout status was neither "ok" nor "warning", and may also be null
   * when the reply carried none.
   */
  private class CheckOutResponse
  {
      private String recnum;
      private String status;

      public CheckOutResponse(String recnum, String status)
      {
        this.recnum = recnum;
        this.status = status;
      }

      public String getRecid()
      {
          return recnum;
      }

      public String getStatus()
      {
        return status;
      }
  }

  /**
   * Item data loaded by loadItemInfo after the warning step. The two-step path takes the title,
   * volume, due date and slip data for the session and the due slip from here.
   */
  private class CheckedOutItemInfo
  {
  	private String title;
  	private String dueDate;
  	private String dueslipData;
    private String volume;
    private String barcode;

  	public CheckedOutItemInfo(String title, String volume, String dueDate, String dueslipData, String barcode)
  	{
  		this.title      = title;
        this.volume     = volume;
  		this.dueDate    = dueDate;
  		this.dueslipData = dueslipData;
  		this.barcode = barcode;
  	}

  	public String getTitle()
  	{
  		return this.title;
  	}

  	public String getDueDate()
  	{
  		return this.dueDate;
  	}

  	public String getDueslipData()
  	{
  		return this.dueslipData;
  	}

    public String getVolume()
    {
  		return this.volume;
  	}

	public String getBarcode()
	{
		return this.barcode;
	}
  }

  /**
   * Parsed fastCheckOut reply. status is not a constructor argument; fastCheckoutItem assigns it
   * directly afterwards, so for any other creator it stays null.
   */
  private class SierraCheckOutInfo
  {
      private boolean barcodeValid;
      private boolean patronScanned;
      private boolean checkedOutByPatron;
      private boolean overdue;
      private String message;
      private String title;
      private String dueDate;
      private String dueslipData;
      private String volume;
      private String barcode;
      private String recnum;
      private String status;


      public SierraCheckOutInfo(boolean barcodeValid,
                                boolean patronScanned,
                                boolean checkedOutByPatron,
                                boolean overdue,
                                String message,
                                String title,
                                String barcode,
                                String dueDate,
                                String dueslipData,
                                String volume,
                                String recnum)
      {
          this.barcodeValid       = barcodeValid;
          this.patronScanned      = patronScanned;
          this.checkedOutByPatron = checkedOutByPatron;
          this.overdue            = overdue;

          if (null == message) {
              this.message = null;
          } else {
              this.message = message;
          }

          this.title      = title;
          this.barcode    = barcode;
          this.dueDate    = dueDate;
          this.dueslipData = dueslipData;
          this.volume     = volume;
          this.recnum     = recnum;
      }

      public boolean isBarcodeValid()
      {
          return barcodeValid;
      }

      public boolean wasPatronScanned()
      {
          return patronScanned;
      }

      public boolean isCheckedOutByPatron()
      {
          return checkedOutByPatron;
      }

      public boolean isOverdue()
      {
          return overdue;
      }

      public String getMessage()
      {
          return message;
      }

  	public String getTitle()
  	{
  		return this.title;
  	}

  	public String getDueDate()
  	{
  		return this.dueDate;
  	}

  	public String getDueslipData()
  	{
  		return this.dueslipData;
  	}

    public String getVolume()
    {
  		return this.volume;
  	}

	public String getBarcode()
	{
		return this.barcode;
	}

    public String getRecid()
    {
        return this.recnum;
    }

  	public String getStatus()
  	{
  		return this.status;
  	}

  }


}
