/*
 * Builds a ListRecords request from either a metadata format, with optional date and set limits,
 * or a resumption token, which ListRecordsResponse uses to fetch the next page. appendParameters
 * emits only the parameters that apply to the form it holds.
 */
package com.taltalix.oai;

import nu.xom.Document;

/**
 * Creates a request to get a list of complete records from a repository.
 */
public class ListRecordsRequest extends OaiRequest<ListRecordsResponse> {

    private MetadataFormat metadataFormat;
    private String resumptionToken;
    private OaiDateRange dateLimit;
    private String setLimit;

    public ListRecordsRequest(MetadataFormat metadataFormat) {
        this.metadataFormat = metadataFormat;
    }

    public ListRecordsRequest(String resumptionToken) {
        this.resumptionToken = resumptionToken;
    }

    public void limitByDate(OaiDateRange dateLimit) {
        this.dateLimit = dateLimit;
    }

    public void limitBySet(String setSpec) {
        setLimit = setSpec;
    }

    protected OaiVerb getVerb() {
        return OaiVerb.LIST_RECORDS;
    }

    protected StringBuffer appendParameters(StringBuffer buf) {
        if (resumptionToken != null && resumptionToken.length() > 0) {
            // Returning here matters for the token constructor: it leaves metadataFormat null,
            // which the next branch would dereference.
            return appendParameter(buf, "resumptionToken", resumptionToken);
        }
        else {
            appendParameter(buf, "metadataPrefix", metadataFormat.getPrefix());
            
            if (dateLimit != null) {
                if (dateLimit.getFrom() != null) {
                    // Both ends are formatted at day precision in UTC, dropping the time of day;
                    // an empty set spec is skipped just like a null one.
                    appendParameter(buf, "from", DateGranularity.DATE.format(dateLimit.getFrom()));
                }
                if (dateLimit.getUntil() != null) {
                    appendParameter(buf, "until", DateGranularity.DATE.format(dateLimit.getUntil()));
                }
            }
            
            if (setLimit != null && setLimit.length() > 0) {
                appendParameter(buf, "set", setLimit);
            }
            
            return buf;
        }
    }

    protected ListRecordsResponse createResponse(Document document) {
        return new ListRecordsResponse(this, document);
    }

}
