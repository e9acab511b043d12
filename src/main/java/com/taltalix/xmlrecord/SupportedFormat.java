/*
 * Pairs an XML format name with an OAI metadata prefix; both constants share format dc and differ
 * only by prefix.
 */
package com.taltalix.xmlrecord;

public enum SupportedFormat {

    DC_OAI("dc", "oai_dc"),
    DC_OAI_ENCORE("dc", "oai_dc_encore");

    private String xmlFormat;
    private String metadataPrefix;

    private SupportedFormat(String xmlFormat, String metadataPrefix) {
        this.xmlFormat = xmlFormat;
        this.metadataPrefix = metadataPrefix;
    }

    public String getXmlFormat() {
        return xmlFormat;
    }

    public String getMetadataPrefix() {
        return metadataPrefix;
    }
}
