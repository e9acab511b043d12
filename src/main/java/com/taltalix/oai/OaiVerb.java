package com.taltalix.oai;

/**
 * The six OAI-PMH verbs, with the name they have in requests and responses.
 */
public enum OaiVerb {
    GET_RECORD("GetRecord"),
    IDENTIFY("Identify"),
    LIST_IDENTIFIERS("ListIdentifiers"),
    LIST_METADATA_FORMATS("ListMetadataFormats"),
    LIST_RECORDS("ListRecords"),
    LIST_SETS("ListSets");

    private String oaiFormat;

    OaiVerb(String oaiFormat) {
        this.oaiFormat = oaiFormat;
    }

    public String getOaiFormat() {
        return oaiFormat;
    }
}
