package com.taltalix.oai;

/**
 * A record harvested over OAI-PMH: its header and its metadata as XML text (null for a deleted
 * record).
 */
public class OaiRecord {
    private OaiHeader header;
    private String xml;

    public OaiRecord(OaiHeader header, String xml) {
        this.header = header;
        this.xml = xml;
    }

    public OaiHeader getHeader() {
        return header;
    }

    public String getXml() {
        return xml;
    }

    @Override
    public String toString() {
        return "OaiRecord[" + (header != null ? header.getIdentifier() : null) + "]";
    }
}
