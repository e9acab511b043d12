/*
 * Holds one page of a ListIdentifiers reply and exposes its headers. Through ListResponse it also
 * exposes the resumption token, which getNextResponse turns into a follow-up request via
 * createNextRequest.
 */
package com.taltalix.oai;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Document;
import nu.xom.Elements;

/**
 * The response to a ListIdentifiers request.
 * 
 * @see ListIdentifiersRequest
 */
public class ListIdentifiersResponse extends ListResponse<ListIdentifiersResponse> {

    ListIdentifiersResponse(OaiRequest request, Document document) {
        super(request, document);
    }

    public OaiRequest<ListIdentifiersResponse> createNextRequest(String resumptionToken) {
        return new ListIdentifiersRequest(resumptionToken);
    }

    public List<OaiHeader> getHeaders() {
        Elements elems = OaiUtils.findChildren(verbElem, "header");
        int cnt = elems.size();
        List<OaiHeader> headers = new ArrayList<OaiHeader>(cnt);
        for (int i = 0; i < cnt; i++) {
            // Headers the parser returns as null are skipped, so the list can be shorter than the
            // number of header elements.
            OaiHeader header = OaiUtils.parseHeader(elems.get(i));
            if (header != null) {
                headers.add(header);
            }
        }
        return headers;
    }

}
