/*
 * Declares the behavior keys of the datasource application as a long run of static final
 * constants, each built once when the class is initialized. Each key gets a code string, a
 * category, a description, usually a maximum value count of 1, a customizable flag, and either one
 * typed default or a list of allowed values. The Java type of that last argument decides which
 * constructor overload runs, and so which superclass constructor receives it. Every constructor
 * forwards to AbstractBehaviorKeyConstant with the same application constant from a static field,
 * which ties every key here to the datasource application. Static fields are set in source order,
 * so where the app field sits relative to the keys matters.
 */
package com.taltalix.suite.apps.datasource;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.behavior.BehaviorKeyConstantBuilder;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite2.BehaviorEnum;
import com.taltalix.suite2.BehaviorEnumStub;
import com.taltalix.suite2.BehaviorEnumStub2;

/**
 * Extends the abstract key type only to fix the application argument. The class declares no
 * instance fields of its own, so anything a key object holds lives in the superclass.
 */
public class BehaviorKeyConstant extends AbstractBehaviorKeyConstant {

	/**
	 * Every constructor below reads this field. It is static final but not a compile-time
	 * constant, because its type is not a primitive or String. It is therefore assigned during
	 * class initialization in textual order, and it sits above SITE_CODE so it is already set when
	 * the first key is built. If it were moved below the keys, those constructors would pass null
	 * as the application.
	 */
	private final static ApplicationConstant app = ApplicationConstant.DATASOURCE;

	// app_code, behavior_key_code, category_code, description, max_values, customizable, default_value

	protected BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, Integer defaultValue)
	{
		// This is the only constructor that is not private, so subclasses and classes in this
		// package can build keys with an Integer default. They still get the datasource
		// application, because app is supplied here rather than by the caller. An int literal
		// reaches this overload only through boxing, since no overload takes a primitive in the
		// last position.
		super(app, behaviorKeyCode, category, description, maxValues, customizable, defaultValue);
	}
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, String defaultValue)
	{
		// String literals select this overload in the first phase of overload resolution, with no
		// boxing. A bare null would fit the Integer, String and Boolean overloads equally and
		// would not compile. That is why keys with no default pass (String)null, which lands here
		// and makes them String-typed keys.
		super(app, behaviorKeyCode, category, description, maxValues, customizable, defaultValue);
	}
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, Boolean defaultValue)
	{
		// The literals true and false box to Boolean and select this overload. A boolean cannot
		// convert to Integer or String, so there is no ambiguity with the other single-default
		// constructors.
		super(app, behaviorKeyCode, category, description, maxValues, customizable, defaultValue);
	}
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, BehaviorEnum... possibleValues)
	{
		// The key receives a set of allowed values instead of one default. Varargs overloads are
		// considered only after every fixed-arity overload fails. An enum value after the
		// customizable flag can never match the final classes Integer, String or Boolean, so such
		// calls always fall through to a varargs form.
		super(app, behaviorKeyCode, category, description, maxValues, customizable, possibleValues);
	}

	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, boolean customizable, BehaviorEnum... possibleValues)
	{
		// This overload omits maxValues, so any value-count limit comes from the matching
		// superclass constructor. SAVED_SEARCH_ALERT_BIB_DATE_FIELDS reaches it because its fourth
		// argument is a boolean. Every other overload needs an int in that position, so this is
		// the only one that fits. That also proves BehaviorEnumStub is assignable to BehaviorEnum.
		super(app, behaviorKeyCode, category, description, customizable, possibleValues);
	}
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, String... possibleValues)
	{
		// Allowed values can be given here as plain strings. Exactly one String after customizable
		// resolves to the String-default overload instead, because fixed-arity matches win before
		// varargs are tried. This overload is reached only with two or more strings or with an
		// explicit String array, which matches the array parameter directly.
		super(app, behaviorKeyCode, category, description, maxValues, customizable, possibleValues);
	}

	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, MapEntry... possibleValues)
	{
		// This is the same pattern with MapEntry values. With no trailing arguments, the
		// BehaviorEnum, String and MapEntry varargs overloads would all apply and none would be
		// more specific. Such a call would not compile, so every use must pass at least one value
		// or a typed array.
		super(app, behaviorKeyCode, category, description, maxValues, customizable, possibleValues);
	}


	/**
	 * The String overload stores the given text as the default exactly as written, here a phrase
	 * in angle brackets. Code that reads this key's default gets that phrase verbatim until a real
	 * value is set.
	 */
	public static final BehaviorKeyConstant SITE_CODE = new BehaviorKeyConstant("site_code",CategoryConstant.IDENTITY,"Uniquely identifies this customer site (used by encore and other apps to uniquely identify the customer site.  Once this is set, it shouldn't be changed.)",1,true,"<Use the same code as the $SITE env var>");
	public static final BehaviorKeyConstant DATASOURCE_ID = new BehaviorKeyConstant("datasource_id",CategoryConstant.IDENTITY,"should be set to 'main', unless it is a refdb",1,true,"main");
	/**
	 * No default is passed here, only three allowed values as BehaviorEnumStub instances through a
	 * varargs overload. Customizable is false, unlike the other IDENTITY keys above and below it.
	 */
	public static final BehaviorKeyConstant SITE_TYPE = new BehaviorKeyConstant("site_type",CategoryConstant.IDENTITY,"the type of this site",1,false,new BehaviorEnumStub("millenium_only","Millennium only"),new BehaviorEnumStub("millenium_encore","Millennium and Encore"),new BehaviorEnumStub("encore_only","Encore only"));
	/**
	 * Purchase flags use the Boolean overload. This is the only PURCHASED key that defaults to
	 * true; the four that follow default to false.
	 */
	public static final BehaviorKeyConstant PURCHASED_ENCORE = new BehaviorKeyConstant("purchased_encore",CategoryConstant.PURCHASED,"Purchased Encore",1,true,true);
	public static final BehaviorKeyConstant PURCHASED_PROGCAL = new BehaviorKeyConstant("purchased_progcal",CategoryConstant.PURCHASED,"Purchased Program Calendar",1,true,false);
	public static final BehaviorKeyConstant PURCHASED_HARVESTING = new BehaviorKeyConstant("purchased_harvesting",CategoryConstant.PURCHASED,"Purchased Harvesting",1,true,false);
	public static final BehaviorKeyConstant PURCHASED_CONTENTPRO = new BehaviorKeyConstant("purchased_contentpro",CategoryConstant.PURCHASED,"Purchased Content Pro",1,true,false);
	public static final BehaviorKeyConstant PURCHASED_UNLIMITED_BOOL = new BehaviorKeyConstant("purchased_unlimited_bool",CategoryConstant.PURCHASED,"Purchased Unlimited Bool",1,true,false);
	/**
	 * These three FEATUREMIGRATION flags are customizable and default to false.
	 */
	public static final BehaviorKeyConstant DEPLOY_BRANCHES = new BehaviorKeyConstant("deploy_branches",CategoryConstant.FEATUREMIGRATION,"Branches are accessed via the dataservice.",1,true,false);
	public static final BehaviorKeyConstant DEPLOY_COUNTRYFILE = new BehaviorKeyConstant("deploy_countryfile",CategoryConstant.FEATUREMIGRATION,"Countryfile is accessed via the dataservice.",1,true,false);
	public static final BehaviorKeyConstant DEPLOY_LANGFILE = new BehaviorKeyConstant("deploy_langfile",CategoryConstant.FEATUREMIGRATION,"Langfile is accessed via the dataservice.",1,true,false);
	/**
	 * In this run of FEATURECONFIGURABLE flags, only CONFIG_COMMTAG and CONFIG_ENCORE default to
	 * true; the rest default to false. More keys of the same category are spread through the rest
	 * of the class, so grouping comes from the CategoryConstant argument, not from position in the
	 * file.
	 */
	public static final BehaviorKeyConstant CONFIG_HARVESTING = new BehaviorKeyConstant("config_harvesting",CategoryConstant.FEATURECONFIGURABLE,"Harvesting can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_COMMTAG = new BehaviorKeyConstant("config_commtag",CategoryConstant.FEATURECONFIGURABLE,"Community tagging can be configured.",1,true,true);
	public static final BehaviorKeyConstant CONFIG_SCHEDULER = new BehaviorKeyConstant("config_scheduler",CategoryConstant.FEATURECONFIGURABLE,"Scheduler can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_CONTENTPRO = new BehaviorKeyConstant("config_contentpro",CategoryConstant.FEATURECONFIGURABLE,"Content Pro can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_ENCORE = new BehaviorKeyConstant("config_encore",CategoryConstant.FEATURECONFIGURABLE,"Encore can be configured.",1,true,true);
	public static final BehaviorKeyConstant CONFIG_PROGRAMCAL = new BehaviorKeyConstant("config_programcal",CategoryConstant.FEATURECONFIGURABLE,"Program Calendar can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_SMSLOCAL = new BehaviorKeyConstant("config_smslocal",CategoryConstant.FEATURECONFIGURABLE,"SMSLocal can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_SMSHUB = new BehaviorKeyConstant("config_smshub",CategoryConstant.FEATURECONFIGURABLE,"SMSHub can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_EREPORT = new BehaviorKeyConstant("config_ereport",CategoryConstant.FEATURECONFIGURABLE,"Reporter can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_REVIEWS = new BehaviorKeyConstant("config_reviews",CategoryConstant.FEATURECONFIGURABLE,"Reviews can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_COMMENTS = new BehaviorKeyConstant("config_comments",CategoryConstant.FEATURECONFIGURABLE,"Comments can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_WBLR = new BehaviorKeyConstant("config_wblr",CategoryConstant.FEATURECONFIGURABLE,"WebBridge LR can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_PFPRO = new BehaviorKeyConstant("config_pfpro",CategoryConstant.FEATURECONFIGURABLE,"Pathfinder Pro can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_CCC = new BehaviorKeyConstant("config_ccc",CategoryConstant.FEATURECONFIGURABLE,"Content Cafe Connection can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_BRANCHES = new BehaviorKeyConstant("config_branches",CategoryConstant.FEATURECONFIGURABLE,"Branches can be configured.",1,true,false);
	/**
	 * BOXVALUES keys with no default pass (String)null to select the String overload. BOX_NAME and
	 * NODE_NAME share the description "Name", so only their code strings tell them apart.
	 */
	public static final BehaviorKeyConstant BOX_NAME = new BehaviorKeyConstant("box_name",CategoryConstant.BOXVALUES,"Name",1,true,(String)null);
	public static final BehaviorKeyConstant BOX_CODE = new BehaviorKeyConstant("box_code",CategoryConstant.BOXVALUES,"Box Code",1,true,(String)null);
	public static final BehaviorKeyConstant NODE_NAME = new BehaviorKeyConstant("node_name",CategoryConstant.BOXVALUES,"Name",1,true,(String)null);
	public static final BehaviorKeyConstant NODE_ROLES = new BehaviorKeyConstant("node_roles",CategoryConstant.BOXVALUES,"Roles",1,true,(String)null);
	public static final BehaviorKeyConstant NODE_DESC = new BehaviorKeyConstant("node_desc",CategoryConstant.BOXVALUES,"Description",1,true,(String)null);
	/**
	 * This is one of two Boolean keys in BOXVALUES, the other being SUBSCRIBE_SYSOPT. The
	 * remaining BOXVALUES keys are String-typed with a null default.
	 */
	public static final BehaviorKeyConstant SECURE = new BehaviorKeyConstant("secure",CategoryConstant.BOXVALUES,"Secure",1,true,false);
	public static final BehaviorKeyConstant HOST = new BehaviorKeyConstant("host",CategoryConstant.BOXVALUES,"Host",1,true,(String)null);
	/**
	 * The cast makes this port key String-typed rather than Integer-typed. It matches the quoted
	 * port defaults such as MILDATA_PORT and STAFF_PORT further down.
	 */
	public static final BehaviorKeyConstant PORT = new BehaviorKeyConstant("port",CategoryConstant.BOXVALUES,"Port",1,true,(String)null);
	public static final BehaviorKeyConstant CONTEXT = new BehaviorKeyConstant("context",CategoryConstant.BOXVALUES,"Context",1,true,(String)null);
	public static final BehaviorKeyConstant SUBSCRIBE_SYSOPT = new BehaviorKeyConstant("subscribe_sysopt",CategoryConstant.BOXVALUES,"Subscribed to Sysopt",1,true,false);
	public static final BehaviorKeyConstant LAST_REGISTERED = new BehaviorKeyConstant("last_registered",CategoryConstant.BOXVALUES,"Last Registered",1,true,(String)null);
	/**
	 * The description asks for comma-delimited status codes, and they are kept as one String value
	 * under maxValues 1 rather than as several values. Customizable is false.
	 */
	public static final BehaviorKeyConstant ITEM_AVAILABILITY_LIST = new BehaviorKeyConstant("item_availability_list",CategoryConstant.INDEXING,"Item status codes (comma-delimited) for the 'At the library' availability facet",1,false,(String)null);
	/**
	 * Each stub here takes a third argument: 0 for the first and null for the other two. The
	 * SITE_TYPE stubs take only two arguments. That third argument is handled inside
	 * BehaviorEnumStub, not in this class.
	 */
	public static final BehaviorKeyConstant SAVED_SEARCH_ALERT_BIB_DATE_FIELDS = new BehaviorKeyConstant("saved_search_alert_bib_date_fields",CategoryConstant.INDEXING,"When deciding whether an alert should be sent for a bib, look at one or more of these fields.", true, new BehaviorEnumStub("bib_catdate","Bib Catalog Date",0), new BehaviorEnumStub("order_rdate","Order rdate",null), new BehaviorEnumStub("order_cdate","Order cdate",null));
	public static final BehaviorKeyConstant CONFIG_TRANSADMIN = new BehaviorKeyConstant("config_transadmin",CategoryConstant.FEATURECONFIGURABLE,"Trans Admin can be configured.",1,true,false);
	public static final BehaviorKeyConstant GOOGLE_API_KEY = new BehaviorKeyConstant("google_api_key",CategoryConstant.GIS,"Key used to query google maps",1,false,(String)null);
	public static final BehaviorKeyConstant ROSETTA_TEST_MODE = new BehaviorKeyConstant("rosetta_test_mode",CategoryConstant.ROSETTA,"Rosetta test mode for Translation Station (inhouse use only)",1,true,true);
	public static final BehaviorKeyConstant USE_BRANCH_LOCATION = new BehaviorKeyConstant("use_branch_location",CategoryConstant.INDEXING,"Use branch (location_group_location parent) location for bib locations.",1,true, false);
	/**
	 * This key and CONFIG_SERVER_ADMIN on the next line carry the same opening description text.
	 * They still differ in code string and default: this one is true, the other false.
	 */
	public static final BehaviorKeyConstant CONFIG_ENCORE_SERVER_ADMIN = new BehaviorKeyConstant("config_encore_server_admin",CategoryConstant.FEATURECONFIGURABLE,"Server Admin can be configured.  The Server Admin App is no longer an encore only application, despite the name of the behavior key.",1,true,true);
	public static final BehaviorKeyConstant CONFIG_SERVER_ADMIN = new BehaviorKeyConstant("config_server_admin",CategoryConstant.FEATURECONFIGURABLE,"Server Admin can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_AWS_ADMIN = new BehaviorKeyConstant("config_aws_admin",CategoryConstant.FEATURECONFIGURABLE,"AWS Admin can be configured.",1,true,true);
	/**
	 * This String-default key is in the IDENTITY category, like DATASOURCE_ID. It belongs to that
	 * group through its category argument, even though it is declared far from the keys at the
	 * top.
	 */
	public static final BehaviorKeyConstant COUNTRY_CODE = new BehaviorKeyConstant("country_code",CategoryConstant.IDENTITY,"Identifies the country code for this customer site",1,true,"US");
	public static final BehaviorKeyConstant CONFIG_OAI = new BehaviorKeyConstant("config_oai",CategoryConstant.FEATURECONFIGURABLE,"OAI can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_SKYPROFILE = new BehaviorKeyConstant("config_skyprofile",CategoryConstant.FEATURECONFIGURABLE,"SkyRiver Profile can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_ARTADMIN = new BehaviorKeyConstant("config_artadmin",CategoryConstant.FEATURECONFIGURABLE,"Article Admin can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_BIB2MARCADMIN = new BehaviorKeyConstant("config_bib2marcadmin",CategoryConstant.FEATURECONFIGURABLE,"Bib2Marc Preference Administration can be configured.",1,true,false);
	/**
	 * The field name and the code string differ here. The string is what reaches the superclass as
	 * behaviorKeyCode, so renaming the field leaves the stored code untouched, while editing the
	 * string changes which code the key carries.
	 */
	public static final BehaviorKeyConstant CONFIG_CUSTOMENCADMIN = new BehaviorKeyConstant("config_customencoreadmin",CategoryConstant.FEATURECONFIGURABLE,"Encore Customization can be configured.",1,true,true);
	public static final BehaviorKeyConstant CONFIG_ENCORE_MESSAGE_ADMIN = new BehaviorKeyConstant("config_encoremessageadmin",CategoryConstant.FEATURECONFIGURABLE,"Encore Message Admin can be configured.",1,true,true);
	public static final BehaviorKeyConstant CONFIG_EXPOSE_ENCORE_MESSAGE_ADMIN = new BehaviorKeyConstant("config_exposeencoremessageadmin",CategoryConstant.FEATURECONFIGURABLE,"Expose Encore Message Admin to site staff.",1,true,false);

	/**
	 * Holds the allowed values for ADDRESS_STYLE as BehaviorEnum references. As a static nested
	 * class, it is initialized the first time one of its fields is read, which happens while the
	 * outer class builds ADDRESS_STYLE. Because the fields are typed as BehaviorEnum, that call
	 * resolves to the BehaviorEnum varargs overload.
	 */
	public static class ADDRESS_STYLE_CONSTANTS {
		public static final BehaviorEnum US2LINE = new BehaviorEnumStub2("us2line","US 2 line");
		public static final BehaviorEnum US2LINE_COMMA = new BehaviorEnumStub2("us2linecomma","US 2 line, comma");
		public static final BehaviorEnum US4LINE_COMMA = new BehaviorEnumStub2("us4linecomma","US 4 line, comma");
		public static final BehaviorEnum UK4LINE = new BehaviorEnumStub2("uk4line","UK 4 line");
		public static final BehaviorEnum CA2LINE = new BehaviorEnumStub2("ca2line","Canada 2 line");
		public static final BehaviorEnum CA2LINE_COMMA = new BehaviorEnumStub2("ca2linecomma","Canada 2 line, comma");
	}

	/**
	 * All six values are passed, but in a different order from their declaration above:
	 * US2LINE_COMMA comes first and US2LINE second. Anything that depends on the position of
	 * allowed values sees this order. Customizable is false.
	 */
	public static final BehaviorKeyConstant ADDRESS_STYLE = new BehaviorKeyConstant("address_style",CategoryConstant.SIERRA_MIGRATION,"Address style",1,false, ADDRESS_STYLE_CONSTANTS.US2LINE_COMMA, ADDRESS_STYLE_CONSTANTS.US2LINE, ADDRESS_STYLE_CONSTANTS.US4LINE_COMMA, ADDRESS_STYLE_CONSTANTS.UK4LINE, ADDRESS_STYLE_CONSTANTS.CA2LINE, ADDRESS_STYLE_CONSTANTS.CA2LINE_COMMA);
	public static final BehaviorKeyConstant CONFIG_SELECTLISTS = new BehaviorKeyConstant("config_selectlists",CategoryConstant.FEATURECONFIGURABLE,"Selection Lists can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_WWQE = new BehaviorKeyConstant("config_wwqe",CategoryConstant.FEATURECONFIGURABLE,"WebWorks Quick Edit can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_CASE = new BehaviorKeyConstant("config_case",CategoryConstant.FEATURECONFIGURABLE,"CASE can be configured.",1,true,false);
	public static final BehaviorKeyConstant INDEX_HARVESTED_RECORDS_IN_SCOPES = new BehaviorKeyConstant("index_harvested_records_in_scopes",CategoryConstant.INDEXING,"Should harvested records (xmlrecords) be indexed into all scopes (facetcollections)?",1,true,false);
	public static final BehaviorKeyConstant CONFIG_ERM = new BehaviorKeyConstant("config_erm",CategoryConstant.FEATURECONFIGURABLE,"ERM can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_SYTEM_FILE_MAINT = new BehaviorKeyConstant("config_system_file_maint",CategoryConstant.FEATURECONFIGURABLE,"System File Maintenance can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_REVIEW_FILES = new BehaviorKeyConstant("config_review_files",CategoryConstant.FEATURECONFIGURABLE,"Review Files can be configured.",1,true,true);
	/**
	 * Several FEATUREAVAILABLE keys pair a Boolean _enabled flag with a String _url defaulting to
	 * "". The FEATURE_ prefix of the field name is not part of the code; for example,
	 * FEATURE_REPORTER_ENABLED is built with the code reporter_enabled.
	 */
	public static final BehaviorKeyConstant FEATURE_ENCORE_ENABLED = new BehaviorKeyConstant("encore_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Encore enabled",1,true,false);
	public static final BehaviorKeyConstant FEATURE_ENCORE_URL = new BehaviorKeyConstant("encore_url",CategoryConstant.FEATUREAVAILABLE,"Encore url",1,true,"");
	public static final BehaviorKeyConstant FEATURE_ENCORE_ARTICLES_ENABLED = new BehaviorKeyConstant("encore_articles_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Encore articles enabled",1,true,false);
	public static final BehaviorKeyConstant FEATURE_CONTENTPRO_ENABLED = new BehaviorKeyConstant("cpro_enabled",CategoryConstant.FEATUREAVAILABLE,"Is ContentPro enabled",1,true,false);
	public static final BehaviorKeyConstant FEATURE_CONTENTPRO_URL = new BehaviorKeyConstant("cpro_url",CategoryConstant.FEATUREAVAILABLE,"ContentPro url",1,true,"");
	public static final BehaviorKeyConstant FEATURE_SIERRADESKTOPAPP_ENABLED = new BehaviorKeyConstant("sierraDesktopApp_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Sierra Desktop App enabled",1,true,false);
	public static final BehaviorKeyConstant FEATURE_SIERRADESKTOPAPP_URL = new BehaviorKeyConstant("sierraDesktopApp_url",CategoryConstant.FEATUREAVAILABLE,"Sierra Desktop App url",1,true,"");
	public static final BehaviorKeyConstant FEATURE_PROGRAMREG_ENABLED = new BehaviorKeyConstant("programReg_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Program Registration enabled",1,true,false);
	public static final BehaviorKeyConstant FEATURE_REPORTER_ENABLED = new BehaviorKeyConstant("reporter_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Reporter enabled",1,true,false);
	public static final BehaviorKeyConstant FEATURE_REPORTER_URL = new BehaviorKeyConstant("reporter_url",CategoryConstant.FEATUREAVAILABLE,"Reporter url",1,true,"");
	public static final BehaviorKeyConstant FEATURE_BACKUP_ENABLED = new BehaviorKeyConstant("backup_enabled",CategoryConstant.FEATUREAVAILABLE,"Is backup enabled",1,true,false);
	public static final BehaviorKeyConstant FEATURE_ENCORE_BACKUP_ENABLED = new BehaviorKeyConstant("encore_backup_enabled",CategoryConstant.FEATUREAVAILABLE,"Is encore backup enabled",1,true,true);
	/**
	 * This key is built with the fluent builder instead of a constructor. It sets code, category,
	 * description and a false boolean default, and finish() returns the key. It passes no
	 * maxValues or customizable value, so those come from the builder rather than from this line.
	 */
	public static final BehaviorKeyConstant CONFIG_HASHLIMIT_INIT = BehaviorKeyConstantBuilder.newDatasource().code("config_hashlimit_init").category(CategoryConstant.SIERRA_MIGRATION).description("Fully configure hashlimit").bool(false).finish();
	public static final BehaviorKeyConstant CONFIG_USERS = new BehaviorKeyConstant("config_users",CategoryConstant.FEATURECONFIGURABLE,"Authorizations and Authentication can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_AUTHAUTH_DEV = new BehaviorKeyConstant("config_authauth_dev",CategoryConstant.FEATURECONFIGURABLE,"Authorizations and Authentication under development can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_API_CONSUMERS = new BehaviorKeyConstant("config_api_consumers",CategoryConstant.FEATURECONFIGURABLE,"Manage API Consumers",1,true,false);
	public static final BehaviorKeyConstant CONFIG_CODING = new BehaviorKeyConstant("config_coding",CategoryConstant.FEATURECONFIGURABLE,"Features under development can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_READY_FOR_QA = new BehaviorKeyConstant("config_ready_for_qa",CategoryConstant.FEATURECONFIGURABLE,"Features ready for QA can be configured.",1,true,false);
	public static final BehaviorKeyConstant LOG_TIMING_ENABLED = new BehaviorKeyConstant("log_timing_enabled",CategoryConstant.FEATUREAVAILABLE,"Enable logging of the timing of page rendering events in the admin app.",1,true,false);
	public static final BehaviorKeyConstant FILE_NUMBERS = new BehaviorKeyConstant("file_numbers",CategoryConstant.INDEXING,"Phrase Type Tags to file as numbers.",1,true,"adjt");
	public static final BehaviorKeyConstant CONFIG_CIRCA = new BehaviorKeyConstant("config_circa",CategoryConstant.FEATURECONFIGURABLE,"Circa can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_WORKLISTS = new BehaviorKeyConstant("config_worklists",CategoryConstant.FEATURECONFIGURABLE,"Mobile Worklists can be configured.",1,true,false);
	/**
	 * Port and context keys take their defaults as quoted text, so they are String-typed. The
	 * ports carry numeric text, the mildata and milsh contexts default to "", and STAFF_CONTEXT
	 * further down carries a path.
	 */
	public static final BehaviorKeyConstant MILDATA_PORT = new BehaviorKeyConstant("mildata_port",CategoryConstant.FEATUREAVAILABLE,"Mildata Port",1,true,"4600");
	public static final BehaviorKeyConstant MILDATA_CONTEXT = new BehaviorKeyConstant("mildata_context",CategoryConstant.FEATUREAVAILABLE,"Mildata URL Context",1,true,"");
	public static final BehaviorKeyConstant MILSH_PORT = new BehaviorKeyConstant("milsh_port",CategoryConstant.FEATUREAVAILABLE,"Milsh Port",1,true,"2000");
	public static final BehaviorKeyConstant MILSH_CONTEXT = new BehaviorKeyConstant("milsh_context",CategoryConstant.FEATUREAVAILABLE,"Milsh URL Context",1,true,"");
	public static final BehaviorKeyConstant CONFIG_DPCLOUDADMIN = new BehaviorKeyConstant("config_dpcloudadmin",CategoryConstant.FEATURECONFIGURABLE,"Encore Cloud Admin can be configured.",1,true,false);
	public static final BehaviorKeyConstant CONFIG_MASTER_DPCLOUDADMIN = new BehaviorKeyConstant("config_master_dpcloudadmin",CategoryConstant.FEATURECONFIGURABLE,"Master Encore Cloud Admin can be configured.",1,true,false);
	public static final BehaviorKeyConstant READ_ONLY_ACCESS = new BehaviorKeyConstant("read_only_access",CategoryConstant.SIERRA_MIGRATION,"Read only access",1,true, false);
	public static final BehaviorKeyConstant CONFIG_WORKFLOW = new BehaviorKeyConstant("config_workflow",CategoryConstant.FEATURECONFIGURABLE,"Workflow can be configured.",1,true, true);
	/**
	 * In this run of module flags, acquisitions, administration, cataloging, circulation and
	 * serials default to true. The other six default to false. All are customizable.
	 */
	public static final BehaviorKeyConstant FEATURE_ACQUISITIONS_ENABLED = new BehaviorKeyConstant("acq_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Acquisitions enabled",1,true, true);
	public static final BehaviorKeyConstant FEATURE_ADMINISTRATION_ENABLED = new BehaviorKeyConstant("admin_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Administration enabled",1,true, true);
	public static final BehaviorKeyConstant FEATURE_CATALOGING_ENABLED = new BehaviorKeyConstant("cat_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Cataloging enabled",1,true, true);
	public static final BehaviorKeyConstant FEATURE_CIRCULATION_ENABLED = new BehaviorKeyConstant("circ_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Circulation enabled",1,true, true);
	public static final BehaviorKeyConstant FEATURE_DCB_INNREACH_ENABLED = new BehaviorKeyConstant("dcb_enabled",CategoryConstant.FEATUREAVAILABLE,"Is DCB Inn-Reach enabled",1,true, false);
	public static final BehaviorKeyConstant FEATURE_ELECTRONIC_RESOURCES_MANAGEMENT_ENABLED = new BehaviorKeyConstant("erm_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Electronic Resources Management enabled",1,true, false);
	public static final BehaviorKeyConstant FEATURE_INTER_LIBRARY_LOAN_ENABLED = new BehaviorKeyConstant("ill_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Inter-Library Loan enabled",1,true, false);
	public static final BehaviorKeyConstant FEATURE_INNREACH_ENABLED = new BehaviorKeyConstant("ir_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Inn-Reach enabled",1,true, false);
	public static final BehaviorKeyConstant FEATURE_MEDIA_ENABLED = new BehaviorKeyConstant("media_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Media enabled",1,true, false);
	public static final BehaviorKeyConstant FEATURE_ARTICLEREACH_ENABLED = new BehaviorKeyConstant("nr_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Article Reach enabled",1,true, false);
	public static final BehaviorKeyConstant FEATURE_SERIALS_ENABLED = new BehaviorKeyConstant("ser_enabled",CategoryConstant.FEATUREAVAILABLE,"Is Serials enabled",1,true, true);
	public static final BehaviorKeyConstant STAFF_PORT = new BehaviorKeyConstant("staff_port",CategoryConstant.FEATUREAVAILABLE,"Staff Port",1,true, "63000");
	public static final BehaviorKeyConstant STAFF_CONTEXT = new BehaviorKeyConstant("staff_context",CategoryConstant.FEATUREAVAILABLE,"Staff URL Context",1,true, "/sierra/ws");
	/**
	 * These two ISXN URL keys default to "" and are the only FEATUREAVAILABLE keys in the class
	 * with customizable set to false.
	 */
	public static final BehaviorKeyConstant FEATURE_BIBIMAGE_ISXN_URL = new BehaviorKeyConstant("bibimage_isxn_url",CategoryConstant.FEATUREAVAILABLE,"URL template for retrieving book jacket image by ISBN or ISSN",1,false, "");
	public static final BehaviorKeyConstant FEATURE_BIBINFO_ISXN_URL = new BehaviorKeyConstant("bibinfo_isxn_url",CategoryConstant.FEATUREAVAILABLE,"URL template for retrieving book resource information by ISBN or ISSN",1,false, "");
	/**
	 * Keeps its punctuation characters as one String with no separator between them.
	 * SIERRA_API_XCIRC_RECORD_TYPES, by contrast, separates its entries with commas.
	 */
	public static final BehaviorKeyConstant PUNCTUATION_INDEXED = new BehaviorKeyConstant("punctuation_indexed",CategoryConstant.INDEXING,"Punctuation characters not stripped when indexing select rules.",1,true,"+#");
	public static final BehaviorKeyConstant GROUP_DATE_FACET = new BehaviorKeyConstant("group_date_facet",CategoryConstant.INDEXING,"Group entries in the date facet if more than 12 would be returned.",1,true,false);
	public static final BehaviorKeyConstant FAST_AVAILABILITY = new BehaviorKeyConstant("fast_availability",CategoryConstant.INDEXING,"Use temporary fast bib availability calculation.",1,true,true);
	public static final BehaviorKeyConstant MILSH_SSL_PORT = new BehaviorKeyConstant("milsh_ssl_port",CategoryConstant.FEATUREAVAILABLE,"Milsh SSL Port",1,true,"");
	/**
	 * This name is deprecated and bound to null instead of a built key. No key object stands
	 * behind it, and dereferencing it throws NullPointerException.
	 */
	@Deprecated
	public static final BehaviorKeyConstant REST_HOLD_ENABLED = null;
	public static final BehaviorKeyConstant FEATURE_USE_WEBSTART = new BehaviorKeyConstant("use_webstart",CategoryConstant.FEATUREAVAILABLE,"Use web-start for launching Sierra & Millennium clients",1,true,true);
	/**
	 * These nine OPTIONALPERMISSIONS flags are all customizable and default to false.
	 */
	public static final BehaviorKeyConstant PERMISSION_CIRCDESK = new BehaviorKeyConstant("permission_circdesk",CategoryConstant.OPTIONALPERMISSIONS,"Use permission for Circulation Desk",1,true,false);
	public static final BehaviorKeyConstant PERMISSION_CHECKINNOPAT = new BehaviorKeyConstant("permission_checkinnopat",CategoryConstant.OPTIONALPERMISSIONS,"Use permission for Check in (No Patron)",1,true,false);
	public static final BehaviorKeyConstant PERMISSION_IRRETURNUNWANTED = new BehaviorKeyConstant("permission_irreturnunwanted",CategoryConstant.OPTIONALPERMISSIONS,"Use permission for INN-Reach Return Unwanted Item",1,true,false);
	public static final BehaviorKeyConstant PERMISSION_RENEW = new BehaviorKeyConstant("permission_renew",CategoryConstant.OPTIONALPERMISSIONS,"Use permission for Renew (No Patron)",1,true,false);
	public static final BehaviorKeyConstant PERMISSION_CLEARHOLDSHELF = new BehaviorKeyConstant("permission_clearholdshelf",CategoryConstant.OPTIONALPERMISSIONS,"Use permission for Clear Expired Holds and Holdshelf",1,true,false);
	public static final BehaviorKeyConstant PERMISSION_VIEWHOLDS = new BehaviorKeyConstant("permission_viewholds",CategoryConstant.OPTIONALPERMISSIONS,"Use permission for View Outstanding Holds",1,true,false);
	public static final BehaviorKeyConstant PERMISSION_HOMEBOUNDRPT = new BehaviorKeyConstant("permission_homeboundrpt",CategoryConstant.OPTIONALPERMISSIONS,"Use permission for Create Homebound Patron Report",1,true,false);
	public static final BehaviorKeyConstant PERMISSION_IRCHECKOUTTOREMOTE = new BehaviorKeyConstant("permission_ircheckouttoremote",CategoryConstant.OPTIONALPERMISSIONS,"Use permission for INN-Reach - Check-Out to Remote Site",1,true,false);
	public static final BehaviorKeyConstant PERMISSION_PHOTOCOPIES = new BehaviorKeyConstant("permission_photocopies",CategoryConstant.OPTIONALPERMISSIONS,"Use permission for Count Use - Photocopies by Patron",1,true,false);
	public static final BehaviorKeyConstant CONFIG_LINKEDPATRONS = new BehaviorKeyConstant("config_linkedpatrons",CategoryConstant.FEATURECONFIGURABLE,"Linked Patrons can be configured.",1,true,false);
	/**
	 * This is the only key in the class with an int default. The literal 125 boxes to Integer,
	 * making this the one use of the protected Integer overload.
	 */
	public static final BehaviorKeyConstant MAX_STAND_LEN = new BehaviorKeyConstant("max_stand_len",CategoryConstant.INDEXING,"Maximum index entry length after normalization.",1,true,125);
	public static final BehaviorKeyConstant RUNNING_NUM_PADDING = new BehaviorKeyConstant("running_num_padding",CategoryConstant.INDEXING,"Extended numeric padding for running numbers.",1,true,false);
	/**
	 * These language-specific indexing flags are all customizable and default to false. The rule
	 * numbers appear only in the description text and are not passed as arguments.
	 */
	public static final BehaviorKeyConstant ESTONIAN_SORT = new BehaviorKeyConstant("estonian_sort",CategoryConstant.INDEXING,"Sort z between s and t. (General Rule 21)",1,true,false);
	public static final BehaviorKeyConstant UNIMARC_NONINDEXING = new BehaviorKeyConstant("unimarc_nonindexing",CategoryConstant.INDEXING,"Ignore UNIMARC NON-INDEXING delimited text. (General Rule 23)",1,true,false);
	public static final BehaviorKeyConstant INTERFILE_V_W = new BehaviorKeyConstant("interfile_v_w",CategoryConstant.INDEXING,"Interfile v and w. (General Rule 25)",1,true,false);
	public static final BehaviorKeyConstant STAND_JAPANESE = new BehaviorKeyConstant("stand_japanese",CategoryConstant.INDEXING,"Special processing for Japanese characters. (General Rule 29)",1,true,false);
	public static final BehaviorKeyConstant REMOVE_ARABIC_PREFIX = new BehaviorKeyConstant("remove_arabic_prefix",CategoryConstant.INDEXING,"Remove arabic prefixes. (General Rule 26)",1,true,false);
	public static final BehaviorKeyConstant STAND_ARABIC_AASKP = new BehaviorKeyConstant("stand_arabic_aaskp",CategoryConstant.INDEXING,"Perform AASKP arabic standardization. (General Rule 47)",1,true,false);
	public static final BehaviorKeyConstant REMOVE_ITALIAN_PREFIX = new BehaviorKeyConstant("remove_italian_prefix",CategoryConstant.INDEXING,"Remove italian prefixes. (General Rule 43)",1,true,false);
	public static final BehaviorKeyConstant AMPERSAND_SUB = new BehaviorKeyConstant("ampersand_sub",CategoryConstant.INDEXING,"String to replace '&' when indexing.",1,true,"and");
	public static final BehaviorKeyConstant CONFIG_ENCORE_ES = new BehaviorKeyConstant("config_encore_es",CategoryConstant.FEATURECONFIGURABLE,"Turn off features introduced in Encore-ES",1,true,false);
	public static final BehaviorKeyConstant CONFIG_ENCORE_CUSTOM_HEADER = new BehaviorKeyConstant("config_encore_custom_header",CategoryConstant.FEATURECONFIGURABLE,"Turn on header customization in Encore Customization Admin",1,true,false);
	/**
	 * These three codes are camelCase while most codes here are snake_case. The superclass
	 * receives each string exactly as written.
	 */
	public static final BehaviorKeyConstant CONFIG_ENCORE_OVERDRIVE_CIRCULATION = new BehaviorKeyConstant("configEncoreOverDriveCirculation",CategoryConstant.FEATURECONFIGURABLE,"Turn on OverDrive circulation customization in Encore Customization Admin",1,true,false);
	public static final BehaviorKeyConstant CONFIG_ENCORE_CHILIFRESH = new BehaviorKeyConstant("configEncoreChiliFresh",CategoryConstant.FEATURECONFIGURABLE,"Turn on ChiliFresh customization in Encore Customization Admin",1,true,false);
	public static final BehaviorKeyConstant CONFIG_ENCORE_FACET = new BehaviorKeyConstant("configEncoreFacet",CategoryConstant.FEATURECONFIGURABLE,"Turn on Facet customization in Encore Customization Admin",1,true,false);
	/**
	 * There are four LINK_MAINTENANCE keys: three Boolean flags that default to false, and one
	 * String that lists record types as letters with no separator.
	 */
	public static final BehaviorKeyConstant ENABLE_LINK_MAINTENANCE = new BehaviorKeyConstant("enable_linkmaintenance",CategoryConstant.LINK_MAINTENANCE,"Turn on automatic link maintenance",1,true,false);
	public static final BehaviorKeyConstant LINK_MAINTENANCE_RECTYPES = new BehaviorKeyConstant("link_maintenance_rectypes",CategoryConstant.LINK_MAINTENANCE,"Record types to consider for link maintenance",1,true,"cio");
	public static final BehaviorKeyConstant LINK_MAINTENANCE_LOCNONE = new BehaviorKeyConstant("link_maintenance_locnone",CategoryConstant.LINK_MAINTENANCE,"Change parent location to \"none\" if there are no attached records",1,true,false);
	public static final BehaviorKeyConstant SORT_ATTACHED_RECORDS = new BehaviorKeyConstant("sort_attached_records",CategoryConstant.LINK_MAINTENANCE,"Sort attached records by branch name",1,true,false);
	public static final BehaviorKeyConstant CONFIG_SIERRA_API = new BehaviorKeyConstant("config_sierra_api",CategoryConstant.FEATURECONFIGURABLE,"Manage Sierra API",1,true,true);
	public static final BehaviorKeyConstant SIERRA_API_ENABLED = new BehaviorKeyConstant("sierra_api_enabled",CategoryConstant.FEATUREAVAILABLE,"Enable Sierra API",1,true,true);
	/**
	 * The API settings that follow carry concrete String defaults, passed through the String
	 * overload and kept exactly as written.
	 */
	public static final BehaviorKeyConstant SIERRA_API_ROOT_URL = new BehaviorKeyConstant("sierra_api_root_url",CategoryConstant.FEATUREAVAILABLE,"Sierra API root URL",1,true,"https://lib.example.edu/iii/sierra-api/v1.0");
	public static final BehaviorKeyConstant SIERRA_API_EMAIL_HOST = new BehaviorKeyConstant("sierra_api_email_host",CategoryConstant.FEATUREAVAILABLE,"Sierra API Email Host",1,true,"mail.vendor.example");
	public static final BehaviorKeyConstant SIERRA_API_EMAIL_USER = new BehaviorKeyConstant("sierra_api_email_user",CategoryConstant.FEATUREAVAILABLE,"Sierra API Email User",1,true,"apimailer");
	public static final BehaviorKeyConstant SIERRA_API_EMAIL_SENDER_NAME = new BehaviorKeyConstant("sierra_api_email_sender_name",CategoryConstant.FEATUREAVAILABLE,"Sierra API Email Sender Name",1,true,"API_ADMIN");
	public static final BehaviorKeyConstant SIERRA_API_EMAIL_SENDER_EMAIL = new BehaviorKeyConstant("sierra_api_email_sender_email",CategoryConstant.FEATUREAVAILABLE,"Sierra API Sender Email",1,true,"do-not-reply@vendor.example");
	public static final BehaviorKeyConstant SIERRA_API_EMAIL_SUBJECT = new BehaviorKeyConstant("sierra_api_email_subject",CategoryConstant.FEATUREAVAILABLE,"Sierra API Email Subject",1,true,"API KEY");
	/**
	 * The default separates record types with commas. The xcirc2 key on the next line defaults to
	 * "" instead.
	 */
	public static final BehaviorKeyConstant SIERRA_API_XCIRC_RECORD_TYPES = new BehaviorKeyConstant("sierra_api_xcirc_record_types",CategoryConstant.FEATUREAVAILABLE,"Sierra API xcirc hold request record types supported.",1,true,"i,b,j");
	public static final BehaviorKeyConstant SIERRA_API_XCIRC2_RECORD_TYPES = new BehaviorKeyConstant("sierra_api_xcirc2_record_types",CategoryConstant.FEATUREAVAILABLE,"Sierra API xcirc2 hold request record types supported.",1,true,"");
	/**
	 * This key sits in FEATURECONFIGURABLE even though its code lacks the config_ prefix, which
	 * shows that category comes only from the CategoryConstant argument. It defaults to true.
	 */
	public static final BehaviorKeyConstant CUSTOMIZE_SIERRA_FACETS = new BehaviorKeyConstant("customize_sierra_facets",CategoryConstant.FEATURECONFIGURABLE,"Customizing the sierra facets",1,true,true);

}
