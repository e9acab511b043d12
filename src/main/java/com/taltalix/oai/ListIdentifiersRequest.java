/*
 * Builds a ListIdentifiers request in one of two ways. It can start from scratch, with an optional
 * prefix, date range and set limit set before sending. Or it can start from a resumption token,
 * which ListIdentifiersResponse passes to the package-private constructor to fetch the next page.
 * appendParameters turns whichever form it holds into query parameters.
 */
package com.taltalix.oai;

import nu.xom.Document;

/**
 * Creates a request to get a list of identifiers from a repository.
 */
public class ListIdentifiersRequest extends OaiRequest<ListIdentifiersResponse> {

    private String resumptionToken;
    private String metadataPrefix;
    private OaiDateRange dateLimit;
    private String setLimit;

    public ListIdentifiersRequest() {
    }

    ListIdentifiersRequest(String resumptionToken) {
        this.resumptionToken = resumptionToken;
    }

    public void setMetadataPrefix(String prefix) {
        this.metadataPrefix = prefix;
    }

    public void limitByDate(OaiDateRange dateLimit) {
        this.dateLimit = dateLimit;
    }

    public void limitBySet(String setSpec) {
        setLimit = setSpec;
    }

    protected OaiVerb getVerb() {
        return OaiVerb.LIST_IDENTIFIERS;
    }

    protected StringBuffer appendParameters(StringBuffer buf) {
        // A resumption token replaces every other argument, so the prefix, dates and set are
        // ignored once a token is present.
        if (resumptionToken != null && resumptionToken.length() > 0) {
            return appendParameter(buf, "resumptionToken", resumptionToken);
        }
        else {
            if (metadataPrefix != null) {
                appendParameter(buf, "metadataPrefix", metadataPrefix);
            }
            
            if (dateLimit != null) {
                if (dateLimit.getFrom() != null) {
                    // Dates are sent at day precision in UTC, so the time of day is dropped, and a
                    // local time near midnight can land on the neighbouring day.
                    appendParameter(buf, "from", DateGranularity.DATE.format(dateLimit.getFrom()));
                }
                if (dateLimit.getUntil() != null) {
                    appendParameter(buf, "until", DateGranularity.DATE.format(dateLimit.getUntil()));
                }
            }
            
            if (setLimit != null && setLimit.length() > 0) {
                appendParameter(buf, "set", setLimit);
            }
        }
        
        return buf;
    }

    protected ListIdentifiersResponse createResponse(Document document) {
        return new ListIdentifiersResponse(this, document);
    }

}
