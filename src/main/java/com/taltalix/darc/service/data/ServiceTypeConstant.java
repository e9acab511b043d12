package com.taltalix.darc.service.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Types of the services the DARC registry knows. Each constant carries the type's name as the
 * registry and the dataservice requests spell it (e.g. SIERRA_RO is "sierra-ro").
 */
public enum ServiceTypeConstant {

	XCAT("xcat"),
	PFPRO("pfpro"),
	MILDATA("mildata"),
	WEBPAC("webpac"),
	ENCORE_WEBPAC("encore_webpac"),
	RPRO("rpro"),
	INNREACH("innreach"),
	INNREACH2("innreach2"),
	INNREACH3("innreach3"),
	MILWSDATA("milwsdata"),
	MUSEBRIDGE("musebridge"),
	DATASERVICE("dataservice"),
	DATASERVICE_RO("dataservice_ro"),
	MILSH("milsh"),
	CAS("cas"),
	PATRSS("patrss"),
	XCIRC("xcirc"),
	XCIRC2("xcirc2"),
	IPSSO("ipsso"),
	GROKKER("grokker"),
	METALIB("metalib"),
	AWSSEARCH("awssearch"),
	SYMPOSIA("symposia"),
	CATALOG("catalog"),
	Z3950CLIENT("z3950client"),
	PROGREG("progreg"),
	MILLENNIUM("millennium"),
	SIERRA("sierra"),
	SIERRA_RO("sierra-ro"),
	SIERRA_REST("sierra-rest"),
	IIIMART("iiimart"),
	WORLD_CAT("world_cat"),
	EXTLINK_SERVICE("extlink_service"),
	IIIWS("iiiws"),
	LINK_RESOLVER("link_resolver"),
	ENRICHED_CONTENT("enriched_content"),
	NCIPRELAIS("nciprelais"),
	DPCLOUD("dpcloud"),
	DPCLOUD_RO("dpcloud-ro"),
	WEBPAC_PATRON_INFO_SERVICE("webpac_patron_info_service"),
	_3M_CLOUD_LIBRARY("3m_cloud_library"),
	AXIS360_BASE_URL("axis360_base_url"),
	OVERDRIVE_API("overdrive_api"),
	ALTO("alto"),
	SOLR("solr"),
	CHILIFRESH_REVIEWS_API("chilifresh_reviews_api"),
	ELASTICSEARCH("elasticsearch"),
	RABBITMQ("rabbitmq"),
	LYNGSOE_IMS("lyngsoe_ims"),
	TALIS_SERVICE("talis_service");

	private final String name;

	ServiceTypeConstant(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Looks up by registry name, not constant name; unknown or null names give null.
	 */
	public static ServiceTypeConstant getByName(final String name) {
		return NameRegistry.BY_NAME.get(name);
	}

	public String toString() {
		return name;
	}

	private static class NameRegistry {
		private static final Map<String, ServiceTypeConstant> BY_NAME = new HashMap<String, ServiceTypeConstant>();
		static {
			for (ServiceTypeConstant type : values()) {
				BY_NAME.put(type.name, type);
			}
		}
	}
}
