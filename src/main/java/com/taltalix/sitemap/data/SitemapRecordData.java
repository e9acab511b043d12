/*
 * Holds one record id and, through getXMLEntry and marshall, passes itself to the record-specific
 * method of whichever generator or marshaller it is given. The visitor therefore picks the output
 * by this class's type rather than by instanceof checks.
 */
package com.taltalix.sitemap.data;

import com.taltalix.sitemap.marshall.SitemapMarshaller;
import com.taltalix.sitemap.xml.RecordXMLGenerator;
import com.taltalix.sitemap.xml.structure.Url;

/**
 * A record listed in a basic sitemap: known only by its record id.
 */
public class SitemapRecordData implements SitemapData {

    /**
     * Stays null after the no-argument constructor until setRecordId runs; toString then prints
     * "SitemapRecordData(null)".
     */
    private String recordId;

    public SitemapRecordData() {
    }

    public SitemapRecordData(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    @Override
    public Url getXMLEntry(RecordXMLGenerator xmlgen) {
        return xmlgen.getBasicRecordEntry(this);
    }

    @Override
    public String marshall(SitemapMarshaller marshaller) {
        return marshaller.marshallRecord(this);
    }

    @Override
    public String toString() {
        return "SitemapRecordData(" + recordId + ")";
    }
}
