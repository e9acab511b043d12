/*
 * Enumerates service parameter names, each bound to the string key used in parameter maps and
 * messages. Every constant registers its string in a nested lookup table while the enum
 * initializes, which backs byName and rejects a repeated string at load time. toString, getName,
 * matchesName and findParameter all work on that string, not on the Java constant name.
 */
package com.taltalix.darc.service.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Do NOT change the {@link ServiceParamNameConstant#name} in use & add a new Enum instead
 */

public enum ServiceParamNameConstant {

	HOST("host"), PORT("port"), SECURE_PORT("secure_port"), RPROCONTEXT("rprocontext"), IS_XRPRO("is_xrpro"),

	USERNAME("username"), PASSWORD("password"),

	VENDOR("vendor"), VENDOR_ADV_SEARCH_URL("vendorAdvancedSearchUrl"),

	Z3950_HOST("z3950_host"), Z3950_SECURE_PORT("z3950_secure_port"), Z3950_PORT("z3950_port"), Z3950_DATABASE_NAME(
			"z3950_databaseName"), Z3950_SERVICE_ID("z3950_serviceId"), Z3950_RECORD_FORMAT("z3950_recordFormat"), Z3950_ATTRIBUTE(
					"z3950_attribute"), Z3950_TIMEOUT("z3950_timeout"), Z3950_NEXT_READ_TIMEOUT(
							"z3950_nextReadTimeout"), Z3950_MAX_READ_COUNT("z3950_maxReadCount"), Z3950_CHUNK_SIZE(
									"z3950_chunkSize"),



	/**
	 * The Java name and the string differ here, so lookups must use "targets".
	 */
	SEARCH_TARGETS("targets"),

	METALIB_HOST("metalib_host"), METALIB_PORT("metalib_port"), METALIB_USER_NAME(
			"metalib_user_name"), METALIB_USER_PASSWORD("metalib_user_password"), METALIB_GROUP_ID(
					"metalib_group_id"), METALIB_PROXY_LOGIN_PREFIX_URL("metalib_proxy_login_prefix_url"), METALIB_TARGET_IDS(
							"metalib_target_ids"), METALIB_IS_GROUP_SEARCH(
									"metalib_is_group_search"), METALIB_IS_XML_ENABLED("metalib_is_xml_enabled"),

	WWWOPTIONS("wwwoptions"),

	AUTH_HOST("authhost"), AUTH_PORT("authport"),

	URLCONTEXT("urlcontext"),

	WEBPAC_HOST("webpac_host"), WEBPAC_PORT(
			"webpac_port"), WEBPAC_ENCODING("webpac_encoding"), TAGS("tags"), LINK_NAME("link_name"),

	READ_TIMEOUT("read_timeout"), CONNECT_TIMEOUT("connect_timeout"),

	APPPORT("appport"),

	HAS_SSO("has_sso"),

	HTTPS_PORT("https_port"),

	HTTP_PORT("http_port"),


	SECURE("secure"),

	IS_ENCORE("is_encore"), ENCORE_BASE_URL("encore_base_url"),

	REDIRECT_URL_PREFIX("redirect_url_prefix"),

	WORLD_CAT_URL("world_cat_url"),

	PATH("path"),

	ICON_PATH("icon_path"),

	HORIZON_PROFILE("horizon_profile"),

	// 3M Cloud
	_3M_BASE_URL("_3m_base_url"),

	// AXIS 360
	AXIS360_BASE_URL("axis360_base_url"),

	// Overdrive API
	OVERDRIVE_OAUTH_URL("overdrive_oauth_url"), OVERDRIVE_OAUTH_PATRON_URL("overdrive_oauth_patron_url"),
	OVERDRIVE_API_URL("overdrive_api_url"),
	OVERDRIVE_CONTENT_API_URL("overdrive_content_api_url"),OVERDRIVE_CLIENT_KEY("overdrive_client_key"),
	OVERDRIVE_CLIENT_SECRET("overdrive_client_secret"),

	// XCAT
	XCAT_ACCESS_PORT("xcat_access_port"), 

	// ChiliFresh Reviews API
	CHILIFRESH_REVIEWS_API_URL("chilifresh_reviews_api_url"),
	
	URL("url"),
	
	PROTOCOL("protocol");

	private final String name;

	/**
	 * Enum constructors may not touch the enum's own non-constant static fields, so the map lives
	 * in a nested holder class, which the JVM initializes on the first register call.
	 */
	ServiceParamNameConstant(final String name) {
		this.name = name;
		NameRegistry.register(this);
	}

	/**
	 * Returns null when no constant uses the given string, e.g. byName("HOST") is null while
	 * byName("host") gives HOST.
	 */
	public static ServiceParamNameConstant byName(final String name) {
		return NameRegistry.byName(name);
	}

	/**
	 * Case-sensitive exact match; a null argument gives false.
	 */
	public boolean matchesName(final String otherName) {
		return name.equals(otherName);
	}

	public String getName() {
		return name;
	}

	/**
	 * Looks the map up by the string key, e.g. PORT reads params.get("port"); returns null if
	 * absent.
	 */
	public <T> T findParameter(final Map<String, T> params) {
		return params.get(name);
	}

	/**
	 * Returns the string key, so VENDOR_ADV_SEARCH_URL prints as vendorAdvancedSearchUrl.
	 */
	@Override
	public String toString() {
		return name;
	}

	private static final class NameRegistry {

		private static final HashMap<String, ServiceParamNameConstant> constantsByName = new HashMap<String, ServiceParamNameConstant>();

		private static void register(final ServiceParamNameConstant constant) {
			// A repeated string throws during enum initialization, so the whole enum fails to
			// load.
			if (constantsByName.containsKey(constant.name))
				throw new IllegalStateException("A constant with the name '" + constant.name + "' already exists");
			constantsByName.put(constant.name, constant);
		}

		private static ServiceParamNameConstant byName(final String name) {
			return constantsByName.get(name);
		}

	}

}
