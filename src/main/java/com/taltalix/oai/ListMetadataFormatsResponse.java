/*
 * Turns each metadataFormat element of a ListMetadataFormats reply into a MetadataFormat; unlike
 * the paged list responses, it has no resumption support.
 */
package com.taltalix.oai;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Document;
import nu.xom.Elements;

/**
 * The response to a ListMetadataFormats request.
 * 
 * @see ListMetadataFormatsRequest
 */
public class ListMetadataFormatsResponse extends OaiResponse {

    ListMetadataFormatsResponse(OaiRequest request, Document document) {
        super(request, document);
    }

    public List<MetadataFormat> getMetadataFormats() {
        Elements elems = OaiUtils.findChildren(verbElem, "metadataFormat");
        int cnt = elems.size();
        List<MetadataFormat> formats = new ArrayList<MetadataFormat>(cnt);
        for (int i = 0; i < cnt; i++) {
            MetadataFormat format = OaiUtils.parseMetadataFormat(elems.get(i));
            // Elements the parser cannot turn into a format come back null and are left out, so
            // formats may hold fewer entries than cnt.
            if (format != null) {
                formats.add(format);
            }
        }
        return formats;
    }

}
