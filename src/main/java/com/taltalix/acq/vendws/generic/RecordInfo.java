package com.taltalix.acq.vendws.generic;

/**
 * One record found by an InventoryExpress search (bean): its title, ISBN, price and
 * availability ("NOT FOUND" when the vendor does not have it).
 */
public class RecordInfo implements java.io.Serializable {

    private String title;
    private String ISBN;
    private String price;
    private String availability;

    public RecordInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getISBN() {
        return ISBN;
    }

    public void setISBN(String ISBN) {
        this.ISBN = ISBN;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }
}
