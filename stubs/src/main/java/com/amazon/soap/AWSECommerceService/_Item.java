/* Stand-in for the Amazon ECommerce SOAP service (com.amazon.soap.AWSECommerceService): that service cannot be reached from here (it has been retired), so asking for its port fails and no search is made. */
package com.amazon.soap.AWSECommerceService;

public class _Item {
    private final _ItemAttributes itemAttributes;
    private final _Offers offers;

    public _Item(_ItemAttributes itemAttributes, _Offers offers) {
        this.itemAttributes = itemAttributes;
        this.offers = offers;
    }

    public _ItemAttributes getItemAttributes() {
        return itemAttributes;
    }

    public _Offers getOffers() {
        return offers;
    }
}
