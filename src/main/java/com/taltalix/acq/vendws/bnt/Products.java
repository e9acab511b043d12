package com.taltalix.acq.vendws.bnt;

/**
 * The products answered by the BnT product service (bean).
 */
public class Products implements java.io.Serializable {

    private ProductItem[] productItems;

    public Products() {
    }

    public ProductItem[] getProductItems() {
        return productItems;
    }

    public void setProductItems(ProductItem[] productItems) {
        this.productItems = productItems;
    }
}
