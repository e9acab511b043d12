package com.taltalix.xmlrecord;

/**
 * Builds the URLs of a repository's records (links back to the source system): the kind of
 * source system (see SubclassConstant), the set it applies to and its parameters.
 */
public interface UrlBuilder {

	XmlRepository getRepository();

	String getSetCode();

	String getSubclass();

	String getParams();
}
