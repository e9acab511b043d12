package com.taltalix.acq.vendws.bnt;

/**
 * One request of a ContentCafe exchange (bean) with the products found for it.
 */
public class RequestItem implements java.io.Serializable {

    private ProductItem[] productItems;

    public RequestItem() {
    }

    public ProductItem[] getProductItems() {
        return productItems;
    }

    public void setProductItems(ProductItem[] productItems) {
        this.productItems = productItems;
    }
}
