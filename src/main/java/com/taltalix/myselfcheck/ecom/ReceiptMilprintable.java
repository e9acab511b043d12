package com.taltalix.myselfcheck.ecom;

import com.taltalix.circ.ecom.CreditCardNumberField;
import com.taltalix.circ.ecom.PatronCharge;
import com.taltalix.connect.envvariables;
import com.taltalix.connect.money;
import com.taltalix.datefield;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.print.PrintDoc;
import com.taltalix.util.MilDenseTimestamp;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Generates a milprintable object containing the text of a bill paying receipt.
 */
public class ReceiptMilprintable implements milprintable
{
	/**
	 * the name of the library.
	 */
	private static String libraryName = null;
	/**
	 * Date format read once from envvariables on the first wide receipt, then shared by every
	 * instance for the life of the class.
	 */
	private static String datefmt = null;

	/**
	 * indicates whether printing should be limited to 40 characters per line.
	 */
	private boolean narrowPrinting;

	/**
	 * The authorization reference number returned by the payment processor.
	 */
	private String paymentRef;
	/**
	 * The name of the person whose fines were paid.
	 */
	private String patronName;
	/**
	 * The name of the person who charged the payment to
	 * a credit card, check, etc.
	 */
	private String cardHolderName;
	/**
	 * The obfuscated credit card number.
	 */
	private String obfuscatedCreditCard;
	/**
	 * List of user's charges
	 */
	private PatronCharge[] charges;
	/**
	 * Service charge
	 */
	private money serviceCharge;
	/**
	 * Sum of fines.
	 */
	private money finesTotal;
	/**
	 * The total amount charged -- the sum of all the charges plus
	 * the serviceCharge.
	 */
	private money totalCharge;

	/**
	 * true if the patron's charges were charged to a payment card
	 * that was swiped when the patron was identified.
	 * When this is true the patron's address is not printed.
	 */
	private boolean hasSCSwipe = true;

	/**
	 * Patron's address data. Used only if "hasSCSwipe" is false.
	 */
	private String address, city, stateProvince, zipPostalCode;
	/**
	 * Printed only on the wide layout, and only when hasSCSwipe is false.
	 */
	private String emailAddress;

	public ReceiptMilprintable(String pnref, String patronName, String cardHolderName,
							   String obfuCreditCard, PatronCharge[] charges)
	{
		// A new receipt uses the swiped-card layout until addManualFinesFields is called.
		init(pnref, patronName, cardHolderName, obfuCreditCard, charges);
	}

	/**
	 * Initialize the object.
	 * @param pnref the transaction id returned by the payment processor.
	 */
	private void init(String pnref, String patronName, String cardHolderName, String obfuCreditCard, PatronCharge[] charges)
	{
		this.paymentRef = pnref;
		this.patronName = patronName;
		this.cardHolderName = cardHolderName;
		this.obfuscatedCreditCard = obfuCreditCard;
		// The service charge is read from the preference once, here; later preference changes do
		// not alter this receipt.
		this.serviceCharge = Preference.ECOM_SERVICE_CHARGE.getMoneyValue();

		this.finesTotal = new money();
		// The charges array and each element must be non-null. An empty array gives a zero fines
		// total, so the total equals the service charge. For example, fines of 2.50 and 1.25 with
		// a 0.50 service charge give 3.75 and 4.25.
		for (int i = 0; i < charges.length; ++i)
			this.finesTotal.add(charges[i].getCharge());

		this.totalCharge = new money();
		this.totalCharge.add(this.finesTotal);
		this.totalCharge.add(this.serviceCharge);

		// The array reference is kept, not copied. Totals are fixed above, so later changes to the
		// array are printed but never re-summed.
		this.charges = charges;

		// Fetched once for the first receipt and reused by all instances.
		if (libraryName == null)
			libraryName = Utils.getLibraryName();
	}

	/**
	 * Tells the object to include only 40 characters per line.
	 */
	public void setNarrowPrinting(boolean narrow)
	{
		this.narrowPrinting = narrow;
	}

	public boolean isNarrowPrinting()
	{
		return this.narrowPrinting;
	}

	/**
	 * For use when the patron's credit card number was manually typed.
	 * This adds the fields that are necessary to identify the patron
	 * as part of the payment transaction.
	 */
	public void addManualFinesFields(String address, String city,
									 String stateProvince, String zipPostalCode,
									 String emailAddress)
	{
		this.hasSCSwipe = false;
		this.address = address;
		this.city = city;
		this.stateProvince = stateProvince;
		this.zipPostalCode = zipPostalCode;
		this.emailAddress = emailAddress;
	}

	/**
	 * @see milprintable#addPrintData(java.util.List)
	 */
	@Override
	public void addPrintData(List data)
	{
		if (this.isNarrowPrinting())
			this.addNarrowPrintData(data);
		else
			this.addWidePrintData(data);
	}

	/**
	 * Wraps one line in a one-element Vector. The line is cut to 40 characters only in narrow
	 * mode. In narrow mode a null line throws NullPointerException.
	 */
	private Vector vLine(String line)
	{
		if (this.isNarrowPrinting() && line.length() > 40)
			line = line.substring(0, 40);

		Vector v = new Vector(1);
		v.add(line);
		return v;
	}

	private void addNarrowPrintData(List data)
	{
		String line;

		milstring ms = milstring.getInstance();

		int maxAmountWidth = 0;
		String[] amounts = new String[this.charges.length];
		for (int i = 0; i < this.charges.length; ++i)
		{
			PatronCharge charge = this.charges[i];
			amounts[i] = charge.getCharge().toString();
			if (maxAmountWidth < amounts[i].length())
				maxAmountWidth = amounts[i].length();
		}

		// These header lines are added as plain strings, not through vLine, so they are not cut to
		// 40 columns.
		data.add(libraryName);
		data.add(ms.getString("RECEIPT"));
		data.add(ms.format("Patron: %0", this.patronName));
		String now = datefield.formatDisplay(datefield.getDateFromServer(), true);
		data.add(now);
		data.add(" ");

		PatronCharge charge;
		for (int i = 0; i < this.charges.length; ++i)
		{
			charge = this.charges[i];
			line = ms.getString("INVOICE") + ": " + charge.getInvoice();
			data.add(this.vLine(line));
			line = ms.getString("STATUS") + ": " + charge.getStatus();
			data.add(this.vLine(line));
			line = ms.getString("DESCRIPTION") + ": " + charge.getTitle();
			data.add(this.vLine(line));
			line = ms.getString("AMOUNT OWED") + ": " + charge.getCharge();
			data.add(this.vLine(line));
			data.add(this.vLine(""));
		}
		data.add(this.vLine(""));
		line = ms.format("Fines total: %0", this.finesTotal);
		data.add(this.vLine(line));
		line = ms.format("Service charge: %0", this.serviceCharge);
		data.add(this.vLine(line));
		line = ms.format("Total paid: %0", this.totalCharge);
		data.add(this.vLine(line));
		data.add(this.vLine(""));
		data.add(this.vLine(""));
		// The cardholder name appears only for a swiped card.
		if (this.hasSCSwipe)
		{
			line = ms.format("Charged to: %0", this.cardHolderName);
			data.add(this.vLine(line));
		}
		line = ms.format("Account number: %0", this.obfuscatedCreditCard);
		data.add(this.vLine(line));
		line = ms.format("Reference number: %0", this.paymentRef);
		data.add(this.vLine(line));

		// Blank lines pad the end of the printed receipt.
		data.add("");
		data.add("");
		data.add("");
		data.add("");
	}

	private void addWidePrintData(List data)
	{
		milstring	ms = milstring.getInstance();
		Calendar   	cal = datefield.getDateFromServer();
		// Falls back to the local clock when the server date is unavailable.
		if (cal == null)
			cal = Calendar.getInstance();
		MilDenseTimestamp today = new MilDenseTimestamp(cal);
		if (datefmt == null)
		{
			envvariables envvar = new envvariables();
			datefmt = envvar.getDateFmt();
		}

		// The library name is passed through milstring as a lookup key, like the other labels.
		data.add(vLine(ms.getString(libraryName)));
		data.add(vLine(""));
		data.add(vLine(ms.getString("BILLING INFORMATION")));
		data.add(vLine(""));
		data.add(vLine(today.toIIIFormat(datefmt, false)));
		data.add(vLine(""));
		data.add(vLine(""));
		data.add(vLine(ms.format("Patron:  %0", this.patronName)));

		// The address block appears only for manually keyed payments. Null fields print as "null"
		// in the city line.
		if (!this.hasSCSwipe)
		{
			data.add(vLine(this.address));
			data.add(vLine(this.city + ", " + this.stateProvince + " " + this.zipPostalCode));
			data.add(vLine(this.emailAddress));
		}

		data.add(vLine(""));
		data.add(vLine(ms.getString("PAID IN FULL")));

		String amount;
		// One line per charge, with title and amount separated by two spaces and no column
		// alignment.
		for (int i = 0; i < this.charges.length; ++i)
		{
			String title = this.charges[i].getTitle();
			amount = this.charges[i].getCharge().toString();
			data.add(vLine(title + "  " + amount));
		}
		data.add(vLine(""));
		data.add(vLine(ms.getString("Service Charge")));
		data.add(vLine(this.serviceCharge.toString()));
		data.add(vLine(""));
		data.add(vLine(ms.getString("TOTAL FINES")));
		data.add(vLine(this.finesTotal.toString()));
		data.add(vLine(""));
		data.add(vLine(ms.format("Thank you for your payment of %0 for the above charges.", this.totalCharge.toString())));
		data.add(vLine(ms.getString("Your payment has been approved.")));
		data.add(vLine(""));
		data.add(vLine(""));
		data.add(vLine(ms.getString("CREDIT CARD INFORMATION")));
		data.add(vLine(""));
		if (this.hasSCSwipe)
		{
			data.add(vLine(ms.format("Charged to: %0", this.cardHolderName)));
		}
		data.add(vLine(ms.format("Account number:  %0", this.obfuscatedCreditCard)));
		data.add(vLine(ms.format("Reference number:  %0", this.paymentRef)));
		data.add(vLine(""));
		data.add(vLine(ms.getString("Please keep this receipt for your records.")));
	}

	/**
	 * Print a paper receipt using the receipt printer.
	 * @param pnref  The payment processor's transaction reference number.
	 * @param patronName  the name of the person whose fines were paid.
	 * @param cardHolderName the name of the person who charged the payment to
	 *                       a credit card, check, etc.
	 * @param creditCardAccount unprocessed (not obfuscated) credit card number
	 * @param charges list of charges for the user
	 * @return true if the printing succeeded.
	 */
	public static boolean printPaperReceipt(String pnref, String patronName, String cardHolderName,
											String creditCardAccount, PatronCharge[] charges)
	{
		milprinter printer = milprinter.getReceiptPrinter();
		if (printer == null)
		{
			// Returns false without building a receipt when no receipt printer is found.
			System.err.println("Could not find a receipt printer.");
			return false;
		}

		ReceiptMilprintable mp = new ReceiptMilprintable(
				pnref, patronName, cardHolderName,
				CreditCardNumberField.obfuscateText(creditCardAccount),
				charges
			);
		// Narrow layout follows the printer's own 40-column setting.
		mp.setNarrowPrinting(printer.isFortyColumnPrinting());
		PrintDoc doc = new PrintDoc(mp);
		return printer.print(doc);
	}

	public static boolean printPaperReceipt(String pnref, String patronName, String cardHolderName,
											String creditCardAccount, PatronCharge[] charges,
											String address, String city,
											String stateProvince, String zipPostalCode,
											String emailAddress)
	{
		milprinter printer = milprinter.getReceiptPrinter();
		if (printer == null)
		{
			System.err.println("Could not find a receipt printer.");
			return false;
		}

		ReceiptMilprintable mp = new ReceiptMilprintable(
				pnref, patronName, cardHolderName,
				CreditCardNumberField.obfuscateText(creditCardAccount),
				charges
			);
		// Must run before printing. It clears hasSCSwipe, which drops the cardholder line and adds
		// the address block.
		mp.addManualFinesFields(address, city, stateProvince, zipPostalCode, emailAddress);
		mp.setNarrowPrinting(printer.isFortyColumnPrinting());
		PrintDoc doc = new PrintDoc(mp);
		return printer.print(doc);
	}

	/**
	 * Print an e-mail receipt using the e-mail printer.
	 * @param pnref  The payment processor's transaction reference number.
	 * @param patronName  the name of the person whose fines were paid.
	 * @param cardHolderName the name of the person who charged the payment to
	 *                       a credit card, check, etc.
	 * @param creditCardAccount unprocessed (not obfuscated) credit card number
	 * @param charges list of charges for the user
	 * @param emailAddress where to send the receipt to.
	 * @return true if the printing succeeded.
	 */
	public static boolean printEmailReceipt(String pnref, String patronName, String cardHolderName,
											String creditCardAccount, PatronCharge[] charges,
											String emailAddress)
	{
		milprinter.Email printer = milprinter.getEmailPrinter();
		// Returns false without sending anything when there is no e-mail printer or it has no
		// underlying printer.
		if (printer == null || printer.getPrinterNoBlock() == null)
			return false;
		printer.setEmailAddress(emailAddress);

		ReceiptMilprintable mp = new ReceiptMilprintable(
				pnref,
				patronName, cardHolderName,
				CreditCardNumberField.obfuscateText(creditCardAccount),
				charges
			);
		// Narrow printing is never set here, so e-mail receipts always use the wide layout.
		PrintDoc doc = new PrintDoc(mp);
		return printer.print(doc);
	}

	/**
	 * Print an e-mail receipt using the e-mail printer.
	 * @param pnref  The payment processor's transaction reference number.
	 * @param patronName  the name of the person whose fines were paid.
	 * @param cardHolderName the name of the person who charged the payment to
	 *                       a credit card, check, etc.
	 * @param creditCardAccount unprocessed (not obfuscated) credit card number
	 * @param charges list of charges for the user
	 * @param emailAddress where to send the receipt to.
	 * @return true if the printing succeeded.
	 */
	public static boolean printEmailReceipt(String pnref, String patronName, String cardHolderName,
											String creditCardAccount, PatronCharge[] charges,
											String address, String city,
											String stateProvince, String zipPostalCode,
											String emailAddress)
	{
		milprinter.Email printer = milprinter.getEmailPrinter();
		if (printer == null || printer.getPrinterNoBlock() == null)
			return false;
		printer.setEmailAddress(emailAddress);

		ReceiptMilprintable mp = new ReceiptMilprintable(
				pnref,
				patronName, cardHolderName,
				CreditCardNumberField.obfuscateText(creditCardAccount),
				charges
			);
		// The same address also appears in the receipt body's address block.
		mp.addManualFinesFields(address, city, stateProvince, zipPostalCode, emailAddress);

		PrintDoc doc = new PrintDoc(mp);
		return printer.print(doc);
	}
}
