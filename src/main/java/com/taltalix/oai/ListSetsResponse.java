/*
 * Holds one page of a ListSets reply, parsing its set elements and building the token request that
 * ListResponse uses to fetch later pages.
 */
package com.taltalix.oai;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Document;
import nu.xom.Elements;

/**
 * The response to a ListSets request.
 * 
 * @see ListSetsRequest
 */
public class ListSetsResponse extends ListResponse<ListSetsResponse> {

    ListSetsResponse(OaiRequest request, Document document) {
        super(request, document);
    }

    public OaiRequest<ListSetsResponse> createNextRequest(String resumptionToken) {
        return new ListSetsRequest(resumptionToken);
    }

    public List<OaiSet> getSets() {
        Elements elems = OaiUtils.findChildren(verbElem, "set");
        int cnt = elems.size();
        List<OaiSet> sets = new ArrayList<OaiSet>(cnt);
        for (int i = 0; i < cnt; i++) {
            // A set the parser returns as null is skipped rather than added, so callers never see
            // null entries.
            OaiSet set = OaiUtils.parseSet(elems.get(i));
            if (set != null) {
                sets.add(set);
            }
        }
        return sets;
    }

}
