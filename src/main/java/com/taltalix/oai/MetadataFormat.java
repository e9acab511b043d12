package com.taltalix.oai;

/**
 * Metadata format information for a repository: the unique prefix, namespace, and schema location.
 */
public class MetadataFormat {
    
    private String prefix;
    private String schemaLocation;
    private String namespaceUri;

    /**
     * Fields are set only here and have no setters. The prefix is what requests send as
     * metadataPrefix.
     */
    public MetadataFormat(String prefix, String schemaLocation, String namespaceUri) {
        this.prefix = prefix;
        this.schemaLocation = schemaLocation;
        this.namespaceUri = namespaceUri;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSchemaLocation() {
        return schemaLocation;
    }

    public String getNamespaceUri() {
        return namespaceUri;
    }

}
