/* Stand-in for the Amazon ECommerce SOAP service (com.amazon.soap.AWSECommerceService): that service cannot be reached from here (it has been retired), so asking for its port fails and no search is made. */
package com.amazon.soap.AWSECommerceService;

/** One search of an ItemSearch call. */
public class ItemSearchRequest {
    private String searchIndex;
    private String power;
    private String[] responseGroup;

    public void setSearchIndex(String searchIndex) {
        this.searchIndex = searchIndex;
    }

    public String getSearchIndex() {
        return searchIndex;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getPower() {
        return power;
    }

    public void setResponseGroup(String[] responseGroup) {
        this.responseGroup = responseGroup;
    }

    public String[] getResponseGroup() {
        return responseGroup;
    }
}
