/*
 * Namespace URIs and a schema location, shared as constants by the OAI classes; OaiUtils matches
 * child elements against OAI_NAMESPACE.
 */
package com.taltalix.oai;

/**
 * Constants for tracking OAI namespaces.
 * 
 *
 */
public interface OaiConstants {
	
	public static final String DC_NAMESPACE 			= "http://purl.org/dc/elements/1.1/";

    public static final String OAI_NAMESPACE    		= "http://www.openarchives.org/OAI/2.0/";
    
    public static final String OAI_DC_NAMESPACE 		= "http://www.openarchives.org/OAI/2.0/oai_dc/";
    
    public static final String OAI_DC_SCHEMA			= "http://www.openarchives.org/OAI/2.0/oai_dc.xsd";
    
    public static final String TEI_NAMESPACE			= "http://www.tei-c.org/ns/1.0";

}
