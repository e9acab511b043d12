/* Stand-in for the Amazon ECommerce SOAP service (com.amazon.soap.AWSECommerceService): that service cannot be reached from here (it has been retired), so asking for its port fails and no search is made. */
package com.amazon.soap.AWSECommerceService;

import java.math.BigInteger;

public class _Offers {
    private final BigInteger totalOffers;
    private final _Offer[] offer;

    public _Offers(BigInteger totalOffers, _Offer[] offer) {
        this.totalOffers = totalOffers;
        this.offer = offer;
    }

    public BigInteger getTotalOffers() {
        return totalOffers;
    }

    public _Offer[] getOffer() {
        return offer;
    }
}
