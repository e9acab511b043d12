/*
 * Carries everything needed for one patron payment: patron identifiers, the fines, service and
 * total amounts, the charge lines, and the card data. Both constructors set the patron data,
 * amounts and charges, which have no setters. The card fields can still be changed through setters
 * after construction. toString prints a summary that masks the account number and the security
 * code.
 */
package com.taltalix.circ.ecom;

import com.taltalix.connect.money;

public class PaymentInfo {
    private int precnum;
    private String homeLib;
    private String libuser;
    private money finesTotal;
    private money serviceCharge;
    private money totalCharge;
    private PatronCharge[] charges;
    private String formatedName;
    private String accountNumber;
    private String expirationMonth;
    private String expirationYear;
    private String postalCode;
    private String securityCode;
    private String stripeTrackOne;
    private String stripeTrackTwo;
    private String paymentCardName;


    /**
     * Same as the 13-argument constructor, then records the payment card name, which the other
     * constructor leaves null.
     */
    public PaymentInfo(int precnum, String homeLib, String libuser,
                       money finesTotal, money serviceCharge, money totalCharge,
                       PatronCharge[] charges, String formatedName, String accountNumber,
                       String expirationMonth, String expirationYear,
                       String stripeTrackOne, String stripeTrackTwo, String paymentCardName) {
       this(precnum, homeLib, libuser, finesTotal, serviceCharge, totalCharge,
               charges, formatedName, accountNumber, expirationMonth, expirationYear,
               stripeTrackOne, stripeTrackTwo);
       this.paymentCardName = paymentCardName;
    }

    /**
     * Stores its arguments as given, including the charges array itself; postal code and security
     * code start empty and can only be supplied through their setters.
     */
    public PaymentInfo(int precnum, String homeLib, String libuser,
                       money finesTotal, money serviceCharge, money totalCharge,
                       PatronCharge[] charges, String formatedName, String accountNumber,
                       String expirationMonth, String expirationYear,
                       String stripeTrackOne, String stripeTrackTwo) {
        this.precnum = precnum;
        this.homeLib = homeLib;
        this.libuser = libuser;
        this.finesTotal = finesTotal;
        this.serviceCharge = serviceCharge;
        this.totalCharge = totalCharge;
        this.charges = charges;
        this.formatedName = formatedName;
        this.accountNumber = accountNumber;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.stripeTrackOne = stripeTrackOne;
        this.stripeTrackTwo = stripeTrackTwo;
        this.postalCode = "";
        this.securityCode = "";
        this.paymentCardName = null;
    }

    public int getPrecnum() {
        return precnum;
    }

    public String getHomeLibrary() {
        return homeLib;
    }

    public String getLibuser() {
        return libuser;
    }

    public money getFinesTotal() {
        return finesTotal;
    }

    public money getServiceCharge() {
        return serviceCharge;
    }

    public money getTotalCharge() {
        return totalCharge;
    }

    public void setFormatedName(String s) {
        formatedName = s;
    }

    public String getFormatedName() {
        return formatedName;
    }

    public void setAccountNumber(String s) {
        accountNumber = s;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setExpirationMonth(String s) {
        expirationMonth = s;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationYear(String s) {
        expirationYear = s;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setPostalCode(String s) {
        postalCode = s;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setSecurityCode(String s) {
        securityCode = s;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setStripeTrackOne(String s) {
        this.stripeTrackOne = s;
    }

    public String getStripeTrackOne() {
        return stripeTrackOne;
    }

    public void setStripeTrackTwo(String s) {
        this.stripeTrackTwo = s;
    }

    public String getStripeTrackTwo() {
        return stripeTrackTwo;
    }

    /**
     * Returns the stored array itself, so changes made through it show up in this object.
     */
    public PatronCharge[] getCharges() {
        return charges;
    }

    public void setPaymentCardName(String paymentCardName) {
        this.paymentCardName = paymentCardName;
    }

    public String getPaymentCardName() {
        return paymentCardName;
    }

    /**
     * Lists the patron and charge data with one line per charge, printing "-- none --" when the
     * charges are null. It leaves out the total charge, the stripe track data and the card name.
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("precnum: %d\n", precnum));
        buf.append(String.format("homeLib: %s\n", homeLib));
        buf.append(String.format("libuser: %s\n", libuser));
        buf.append(String.format("finesTotal: %s\n", finesTotal));
        buf.append(String.format("serviceCharge: %s\n", serviceCharge));
        if (charges != null) {
            buf.append("Charges:\n");
            for (int i = 0; i < charges.length; ++i) {
                buf.append(String.format("    charge[%d]: %s\n",
                        i, charges[i].toString()));
            }
        } else {
            buf.append("Charges: -- none --\n");
        }
        buf.append(String.format("formatedName: %s\n", formatedName));
        // Keeps the last four characters visible; an 8-character number 12345678 prints as
        // ****5678.
        buf.append(String.format("accountNumber: %s\n", mask(accountNumber, 4)));
        buf.append(String.format("expirationMonth: %s\n", expirationMonth));
        buf.append(String.format("expirationYear: %s\n", expirationYear));
        buf.append(String.format("postalCode: %s\n", postalCode));
        // With zero characters visible, the security code prints as stars only, one per character.
        buf.append(String.format("securityCode: %s\n", mask(securityCode, 0)));

        return buf.toString();
    }

    /**
     * Replaces all but the last visible characters with stars; if the string is not longer than
     * visible, every character is starred, so "1234" with visible 4 gives "****". A null input
     * returns null, which format prints as "null".
     */
    private static String mask(String s, int visible) {
        if (s == null) {
            return null;
        }
        int shown = s.length() > visible ? visible : 0;
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < s.length() - shown; ++i) {
            masked.append('*');
        }
        masked.append(s.substring(s.length() - shown));
        return masked.toString();
    }
}
