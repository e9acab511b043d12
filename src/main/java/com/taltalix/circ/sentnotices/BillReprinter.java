/*
 * Reprints the bill in one row of a sent-notices table, either to a printer or by email, depending
 * on the destination the user picks. reprintBill() lets the user choose a destination and derives
 * the send method from the printer type. It then checks the row's amount against the configured
 * minimum and picks a template family if print templates are enabled. Finally it asks the notices
 * protocol to send the bill by invoice number. For the print method, the local printer is prepared
 * before that call, and its document is printed only if the call reports success.
 */
package com.taltalix.circ.sentnotices;

import com.taltalix.EOFactory;
import com.taltalix.connect.money;
import com.taltalix.iiilog;
import com.taltalix.milmsgbox;
import com.taltalix.milnoticesprotocol;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.miltablemodel;
import com.taltalix.print.EmailPrinter;
import com.taltalix.print.LocalPrinter;
import com.taltalix.print.Printer;
import com.taltalix.print.ServerPrintDoc;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.print_templates.gui.TemplateFamily;
import com.taltalix.util.StringUtils;

import java.util.Map;
import java.util.Objects;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class BillReprinter {

    private static final Logger logger = Logger.getLogger(BillReprinter.class);

    private final JPanel topWindowForDialog;
    private final miltablemodel tableModel;
    private final int row;
    private final int patronRecordNumber;
    private final milstring milString;

    /**
     * Must equal the literal returned by getSelectedPrintMethod, because reprintBill detects the
     * print path by comparing against this constant with equals.
     */
    public static final String SEND_BILL_METHOD_PRINT = "print";
    private static final String SEND_BILL_METHOD_EMAIL = "email";

    public BillReprinter(JPanel topWindowForDialog, int row, miltablemodel tm, int patronRecordNumber,
            milstring milString) { //NOSONAR
        this.topWindowForDialog = topWindowForDialog;
        tableModel = tm;
        this.row = row;
        this.patronRecordNumber = patronRecordNumber;
        this.milString = milString;
    }

    /**
     * reprint bill to select printer
     */
    public void reprintBill() {
        milprinter formPrinter = milprinter.getFormPrinter();
        // When the selection returns false, nothing is sent or logged.
        if (formPrinter.selectWithoutServerPrinters(false)) {
            // Sets up the notices socket before doNoticesPrintBill is called further down.
            milnoticesprotocol.sockInit();

            Printer selectedPrinter = formPrinter.getPrinter();
            String selectedPrintMethod = getSelectedPrintMethod(selectedPrinter);

            logger.debug("selectedPrintMethod = " + selectedPrintMethod);
            logger.debug("selectedPrinter = " + selectedPrinter);
            if (selectedPrinter instanceof EmailPrinter) {
                logger.debug("email= " + ((EmailPrinter) selectedPrinter).getEmailAddress(formPrinter));
            }

            // The amount check comes after printer selection, so a bill below the minimum still
            // shows the dialog first, then a warning, and writes no log line.
            if (isBillCanBeReprinted(row, tableModel)) {
                String invoiceNumber = (String) tableModel.getValueAt(row, "_invoice");
                TemplateFamily templateFamily = getTemplateFamily(topWindowForDialog);
                boolean printSuccess = reprintBill(invoiceNumber, selectedPrintMethod, selectedPrinter, formPrinter,
                        templateFamily);

                iiilog.sysprint(String.format("Reprint bill with invoice number '%s' success = %s; send method: %s",
                        invoiceNumber, printSuccess, selectedPrintMethod), false);
            }
        }
    }

    /**
     * Any printer that is not an EmailPrinter maps to "print", and reprintBill then casts it to
     * LocalPrinter.
     */
    private String getSelectedPrintMethod(Printer selectedPrinter) {
        return selectedPrinter instanceof EmailPrinter ? "email" : "print";
    }

    private boolean isBillCanBeReprinted(int row, miltablemodel tm) {
        // The amount column holds a string that is parsed into money; with the minimum setting at
        // its default of 0, any amount whose valueOf() is 0 or more passes.
        money billAmount = new money( (String) tm.getValueAt(row, "amount"));
        return isBillAmountMoreOrEqualsMinimumChargeToPrint(billAmount);
    }

    private boolean isBillAmountMoreOrEqualsMinimumChargeToPrint(money billAmount) {
        int minimumChargeForBillsNoticeToPrint = EOFactory.getEOInt("bill_minimum", 0, 0);
        boolean result = (billAmount.valueOf() >= minimumChargeForBillsNoticeToPrint);
        if (!result) {
            milmsgbox.doWarning(topWindowForDialog, milString.getString("Bill amount is less than minimum charge to print."));
        }
        return result;
    }

    /**
     * Returns null unless both settings are on and the bills notice output uses print templates;
     * null makes reprintBill build a ServerPrintDoc with false.
     */
    private TemplateFamily getTemplateFamily(JPanel topWindowForDialog) {
        TemplateFamily templateFamily = null;
        OutputType outputType = OutputType.BILLS_NOTICE;
        boolean hasSpiffyNaught =  EOFactory.getEOBoolean("dp2008_spiffynaught", false)
                && EOFactory.getEOBoolean("pt_enable", false);
        if (hasSpiffyNaught && PrintTemplatesGuiUtils.isUsingPrintTemplates(outputType)) {
            String templateFamilyName = "Bills Notice";
            templateFamily = PrintTemplatesGuiUtils.findSelectedTemplateFamily(topWindowForDialog, outputType,
                    false, templateFamilyName);
        }
        return templateFamily;
    }

    private boolean reprintBill(String invoiceNumber, String selectedPrintMethod,
            Printer selectedPrinter, milprinter formPrinter, TemplateFamily templateFamily) { //NOSONAR
        // Both stay null for email; the later print block is guarded by the same method check, so
        // they are only dereferenced on the print path.
        LocalPrinter localPrinter = null;
        ServerPrintDoc doc = null;
        if (selectedPrintMethod.equals(SEND_BILL_METHOD_PRINT)) {
            localPrinter = (LocalPrinter) selectedPrinter;
            doc = new ServerPrintDoc(Objects.nonNull(templateFamily));
            // The printer is selected with the document and synced with the server before the
            // protocol call, which receives the same printer objects.
            localPrinter.select(formPrinter, doc, true, true);
            localPrinter.syncWithServer(formPrinter);
        }
        // On a failed send, the prepared document is not printed.
        if (!sendBillToUserBySelectedMethod(invoiceNumber, selectedPrintMethod, templateFamily, selectedPrinter, formPrinter,
                patronRecordNumber)) {
            return false;
       }
        if (selectedPrintMethod.equals(SEND_BILL_METHOD_PRINT) ) {
            // The unset flag is cleared only for the duration of the print call and then set back
            // to true.
            localPrinter.setServerPrintDocUnset(false);
            formPrinter.print(doc, false);
            localPrinter.setServerPrintDocUnset(true);
        }
        return true;
    }

    private boolean sendBillToUserBySelectedMethod(String invoiceNumber, String selectedPrintMethod,
            TemplateFamily templateFamily, Printer selectedPrinter, milprinter formPrinter, int patronRecordNumber) {
        Map response = milnoticesprotocol.doNoticesPrintBill(invoiceNumber, selectedPrintMethod,
                templateFamily, selectedPrinter, formPrinter, patronRecordNumber);

        return getPrintErrorMessage(response);
    }

    /**
     * Returns true only when the response status equals "ok". Otherwise it warns with the response
     * message, or logs when that message is empty or "none", and returns false.
     */
    private boolean getPrintErrorMessage(Map response) {
        if ( !( response.get("status").equals("ok") ) ) {
            String errorMessage = (String) response.get( "message" );
            if(StringUtils.isEmptyOrNone(errorMessage)) {
                iiilog.sysprint("Error is occur but error message is empty!", false);
            } else {
                milmsgbox.doWarning( topWindowForDialog, errorMessage );
            }
            return false;
        }

        return true;
    }

}
