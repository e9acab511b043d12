/* Stand-in for the Amazon ECommerce SOAP service (com.amazon.soap.AWSECommerceService): that service cannot be reached from here (it has been retired), so asking for its port fails and no search is made. */
package com.amazon.soap.AWSECommerceService;

/** The body of an ItemSearch call. */
public class _ItemSearch {
    private String associateTag;
    private String subscriptionId;
    private ItemSearchRequest[] request;

    public void setAssociateTag(String associateTag) {
        this.associateTag = associateTag;
    }

    public String getAssociateTag() {
        return associateTag;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setRequest(ItemSearchRequest[] request) {
        this.request = request;
    }

    public ItemSearchRequest[] getRequest() {
        return request;
    }
}
