package com.taltalix.xmlrecord;

import java.util.List;
import java.util.Map;

/**
 * A repository that XML records are harvested from (an OAI-PMH server) and stored under.
 */
public interface XmlRepository {

	long getId();

	String getCode();

	String getName();

	/** The base URL of the repository's OAI-PMH service. */
	String getBaseUrl();

	boolean isImageRepository();

	/** The formats records of this repository are harvested in. */
	List<XmlFormat> getHarvestFormats();

	/** The transforms defined for this repository's records. */
	List<XmlTransform> getXmlTransforms();

	/** The names of the repository's sets, by set code (may be null). */
	Map<String, String> getSetNames();

	String getScopeId();
}
