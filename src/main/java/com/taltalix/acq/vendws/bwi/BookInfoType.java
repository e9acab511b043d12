package com.taltalix.acq.vendws.bwi;

/**
 * Book information of a BWI ISBN lookup (bean of the BookInfo element): list price and
 * availability.
 */
public class BookInfoType implements java.io.Serializable {

    private String listPrice;
    private String availability;

    public BookInfoType() {
    }

    public String getListPrice() {
        return listPrice;
    }

    public void setListPrice(String listPrice) {
        this.listPrice = listPrice;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }
}
