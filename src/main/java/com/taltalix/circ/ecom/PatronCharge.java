/*
 * Holds one patron charge: its invoice number, status, title and the charge, paid, balance and
 * sales tax amounts. All values are set once in the constructor and only read afterwards through
 * getters.
 */
package com.taltalix.circ.ecom;

import com.taltalix.connect.money;

public class PatronCharge {
    private Integer invoice;
    private String status;
    private String title;
    private money charge;
    private money amtPaid;
    private money balance;
    private money salesTax;


    public PatronCharge(int invoice, String status, String title,
                        money charge, money amtPaid, money balance, money salesTax) {
        // Boxed so that getInvoice returns an Integer, which also feeds the %d in toString.
        this.invoice = new Integer(invoice);
        this.status = status;
        this.title = title;
        this.charge = charge;
        this.amtPaid = amtPaid;
        this.balance = balance;
        this.salesTax = salesTax;
    }

    public Integer getInvoice() {
        return invoice;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public money getCharge() {
        return charge;
    }

    public money getAmtPaid() {
        return amtPaid;
    }

    public money getBalance() {
        return balance;
    }

    public money getSalesTax() {
        return salesTax;
    }

    /**
     * Renders every field on one line; the money amounts are formatted through their own toString
     * by %s.
     */
    public String toString() {
        return String.format("invoice: %d, status: %s, title: %s, charge: %s, amtPaid: %s, balance: %s, salesTax: %s",
                getInvoice(), getStatus(), getTitle(), getCharge(), getAmtPaid(),
                getBalance(), getSalesTax());
    }
}
