/*
 * Holds one page of a ListRecords reply. getRecords parses its record elements, and
 * createNextRequest builds the token-only request that ListResponse.getNextResponse sends for the
 * following page.
 */
package com.taltalix.oai;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Document;
import nu.xom.Elements;

/**
 * The response to a ListRecords request.
 * 
 * @see ListRecordsRequest
 */
public class ListRecordsResponse extends ListResponse<ListRecordsResponse> {

    ListRecordsResponse(OaiRequest request, Document document) {
        super(request, document);
    }

    public OaiRequest<ListRecordsResponse> createNextRequest(String resumptionToken) {
        return new ListRecordsRequest(resumptionToken);
    }

    public List<OaiRecord> getRecords() {
        Elements elems = OaiUtils.findChildren(verbElem, "record");
        int cnt = elems.size();
        List<OaiRecord> records = new ArrayList<OaiRecord>(cnt);
        for (int i = 0; i < cnt; i++) {
            // Records the parser returns as null are dropped, so the list can hold fewer records
            // than there are record elements.
            OaiRecord record = OaiUtils.parseRecord(elems.get(i));
            if (record != null) {
                records.add(record);
            }
        }
        return records;
    }

}
