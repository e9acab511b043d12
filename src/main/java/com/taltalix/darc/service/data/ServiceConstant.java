/*
 * Fixed catalogue of known services, each tying a service group and a service type to a display
 * description and an optional list of default parameters. Most entries sit in the DEFAULT group;
 * four sit in PROGCAL, and six carry no group at all. Only the three PROGCAL_ entries supply
 * parameters, each a name constant with its own description and a default value held as a string;
 * every other entry gets an empty array from the varargs constructor.
 */
package com.taltalix.darc.service.data;

public enum ServiceConstant {

	/**
	 * Two default parameters follow, each built from a name constant, a description and a string
	 * value; the order given here is the order of the params array.
	 */
	PROGCAL_XCAT(ServiceGroupConstant.PROGCAL, ServiceTypeConstant.XCAT, "Calendar Xcat",
			new ServiceParamConstant(ServiceParamNameConstant.PORT, "Calendar XCAT Port", "2084"),
			new ServiceParamConstant(ServiceParamNameConstant.HOST, "Calendar xcat", "localhost")),
	/**
	 * No parameters are passed, so the varargs array is empty, not null.
	 */
	DEFAULT_XCAT(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.XCAT, "Default Xcat"),
	DEFAULT_PFPRO(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.PFPRO, "Default PathfinderPro"),
	/**
	 * Four parameters: host and auth host share one default, and port and auth port share another.
	 */
	PROGCAL_MILDATA(ServiceGroupConstant.PROGCAL, ServiceTypeConstant.MILDATA, "Calendar Mildata",
			new ServiceParamConstant(ServiceParamNameConstant.AUTH_HOST, "calendar mildata", "localhost"),
			new ServiceParamConstant(ServiceParamNameConstant.HOST, "calendar mildata", "localhost"),
			new ServiceParamConstant(ServiceParamNameConstant.PORT, "calendar mildata port", "4600"),
			new ServiceParamConstant(ServiceParamNameConstant.AUTH_PORT, "calendar mildata auth port", "4600")),
	DEFAULT_MILDATA(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.MILDATA, "Default Mildata"),

	/**
	 * Host and port defaults both sit under the generic HOST and PORT names, as in PROGCAL_XCAT.
	 */
	PROGCAL_WEBPAC(ServiceGroupConstant.PROGCAL, ServiceTypeConstant.WEBPAC, "Calendar WebPAC",
			new ServiceParamConstant(ServiceParamNameConstant.HOST, "calendar webpac host", "localhost"),
			new ServiceParamConstant(ServiceParamNameConstant.PORT, "calendar webpac port", "80")),
	DEFAULT_WEBPAC(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.WEBPAC, "Default WebPAC"),
	DEFAULT_ENCORE_WEBPAC(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.ENCORE_WEBPAC, "Default Encore Patron WebPAC"),
	/**
	 * A null group: getServiceGroup returns null for this entry, so callers must handle a missing
	 * group.
	 */
	DEFAULT_RPRO(null, ServiceTypeConstant.RPRO, "Default ResearchPro"),
	DEFAULT_INNREACH(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.INNREACH, "Default Innreach"),
	DEFAULT_INNREACH2(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.INNREACH2, "Default Innreach2"),
	DEFAULT_INNREACH3(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.INNREACH3, "Default Innreach3"),
	DEFAULT_MILWSDATA(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.MILWSDATA, "Default Milwsdata"),
	DEFAULT_MUSEBRIDGE(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.MUSEBRIDGE, "Default Musebridge"),

	DEFAULT_DATASERVICE(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.DATASERVICE, "Default Dataservice"),
	/**
	 * As with DEFAULT_RPRO, this entry has no group; DEFAULT_SIERRA_RO, DEFAULT_IIIMART,
	 * DEFAULT_NCIPRELAIS and DEFAULT_DPCLOUD_RO_SERVICE are declared the same way.
	 */
	DEFAULT_DATASERVICE_RO(null, ServiceTypeConstant.DATASERVICE_RO, "Default Dataservice RO"),
	DEFAULT_MILSH(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.MILSH, "Default Milsh"),
	DEFAULT_CAS(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.CAS, "Default CAS"),
	DEFAULT_PATRSS(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.PATRSS, "Default PatRSS"),
	DEFAULT_XCIRC(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.XCIRC, "Default Xcirc"),
	DEFAULT_XCIRC2(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.XCIRC2, "Default Xcirc2"),
	DEFAULT_IPSSO(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.IPSSO, "Default IPSSO"),
	DEFAULT_GROKKER(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.GROKKER, "Default Grokker"),

	DEFAULT_METALIB(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.METALIB, "Default Metalib"),
	DEFAULT_AWSSEARCH(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.AWSSEARCH, "Default AWSSearch"),
	DEFAULT_SYMPOSIA(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.SYMPOSIA, "Default Symposia"),

	DEFAULT_CATALOG(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.CATALOG, "Default Catalog"),
	DEFAULT_Z3950CLIENT(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.Z3950CLIENT, "Default Z3950 Client"),

	/**
	 * Despite the DEFAULT_ prefix, this entry belongs to the PROGCAL group and carries no
	 * parameters.
	 */
	DEFAULT_PROGREG(ServiceGroupConstant.PROGCAL, ServiceTypeConstant.PROGREG, "Default Program Registration"),

	DEFAULT_MILLENNIUM(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.MILLENNIUM, "Default Millennium"),
	DEFAULT_SIERRA(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.SIERRA, "Default Sierra-ws"),
	DEFAULT_SIERRA_RO(null, ServiceTypeConstant.SIERRA_RO, "Default Sierra-ws RO"),
	DEFAULT_SIERRA_REST(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.SIERRA_REST, "Default Sierra-rest"),
	DEFAULT_IIIMART(null, ServiceTypeConstant.IIIMART, "Dataservice (iiimart)"),
	DEFAULT_WORLD_CAT(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.WORLD_CAT, "Default World Cat"),
	DEFAULT_EXTLINK(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.EXTLINK_SERVICE, "Default Extlink"),
	DEFAULT_IIIWS(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.IIIWS, "Default iii-ws"),
	DEFAULT_LINK_RESOLVER(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.LINK_RESOLVER, "Default Link resolver"),
	DEFAULT_ENRICHED_CONTENT(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.ENRICHED_CONTENT, "Default Enriched Content"),

	DEFAULT_NCIPRELAIS(null, ServiceTypeConstant.NCIPRELAIS, "Default NCIPRelais"),

	DEFAULT_DPCLOUD_SERVICE(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.DPCLOUD, "Default DPCloud-ws"),
	DEFAULT_DPCLOUD_RO_SERVICE(null, ServiceTypeConstant.DPCLOUD_RO, "Default DPCloud-ws RO"),

	DEFAULT_WEBPAC_PATRON_INFO_SERVICE(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.WEBPAC_PATRON_INFO_SERVICE,
			"Default WebPac Patron Info Service"),

	DEFAULT_3M_CLOUD_LIBRARY(ServiceGroupConstant.DEFAULT, ServiceTypeConstant._3M_CLOUD_LIBRARY, "Default cloudLibrary"),

	/**
	 * Pairs with the AXIS360_BASE_URL type constant; entry names and type constant names do not
	 * always match, so read the type through getServiceType.
	 */
	DEFAULT_AXIS360_LIBRARY(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.AXIS360_BASE_URL, "Default AXIS 360 Library"),

	DEFAULT_OVERDRIVE_API(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.OVERDRIVE_API, "Default Overdrive API"),

	DEFAULT_ALTO(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.ALTO, "Default ALTO Service"),

	DEFAULT_SOLR(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.SOLR, "Default Solr Server"),

	DEFAULT_CHILIFRESH_REVIEWS_API(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.CHILIFRESH_REVIEWS_API,
			"Default ChiliFresh Reviews API"),

	DEFAULT_ELASTICSEARCH(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.ELASTICSEARCH, "Default Elasticsearch"),

	DEFAULT_RABBITMQ(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.RABBITMQ, "Default RabbitMQ"),

	DEFAULT_LYNGSOE_IMS(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.LYNGSOE_IMS, "Default Lyngsoe IMS Web Services"),

	DEFAULT_TALIS_SERVICE(ServiceGroupConstant.DEFAULT, ServiceTypeConstant.TALIS_SERVICE, "Default Talis service"),
	/**
	 * The lone semicolon ends the constant list, which lets each constant above end with a comma
	 * when entries are added or moved.
	 */
	;

	/**
	 * Null for the six ungrouped entries.
	 */
	private final ServiceGroupConstant serviceGroup;
	private final ServiceTypeConstant serviceType;
	private final String description;
	/**
	 * Non-null for every entry here, since Java builds an empty array when no varargs are given.
	 */
	private final ServiceParamConstant[] params;

	/**
	 * Stores the varargs array as passed, with no copy.
	 */
	private ServiceConstant(final ServiceGroupConstant serviceGroup, final ServiceTypeConstant serviceType,
			final String description, final ServiceParamConstant... params) {
		this.serviceGroup = serviceGroup;
		this.serviceType = serviceType;
		this.description = description;
		this.params = params;
	}

	/**
	 * Returns null for entries declared without a group.
	 */
	public ServiceGroupConstant getServiceGroup() {
		return serviceGroup;
	}

	public String getDescription() {
		return description;
	}

	public ServiceTypeConstant getServiceType() {
		return serviceType;
	}

	/**
	 * Returns the stored array itself, so any change to its elements is seen by every later caller
	 * of this entry.
	 */
	public ServiceParamConstant[] getParams() {
		return params;
	}

}
