package com.taltalix.acq.vendws.bnt;

/**
 * One product of a ContentCafe answer (bean): its availability report and list price.
 */
public class ProductItem implements java.io.Serializable {

    private ProductItemReport report;
    private String listPrice;

    public ProductItem() {
    }

    public ProductItemReport getReport() {
        return report;
    }

    public void setReport(ProductItemReport report) {
        this.report = report;
    }

    public String getListPrice() {
        return listPrice;
    }

    public void setListPrice(String listPrice) {
        this.listPrice = listPrice;
    }
}
