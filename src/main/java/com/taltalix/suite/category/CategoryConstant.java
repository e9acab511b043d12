/*
 * Fixed catalogue of categories, each carrying a code, a display name, a description and a flag
 * saying whether it can be configured per suite. Two constructors fill the same four final fields:
 * the three-argument form always sets the flag to true, while the four-argument form takes it
 * explicitly, so every entry passing false is global only. toString returns the code, so printing
 * or concatenating a constant yields its code, such as "bestbets", rather than the constant name.
 */
package com.taltalix.suite.category;

public enum CategoryConstant {
	
	BESTBETS("bestbets", "Popular Choices", "Popular Choices or Recently Added"), 
	BIBRECORD("bibrecord", "Bibliographic Record Display", "Bibliographic Record Display"),
	/**
	 * Codes are not all lowercase: "Boxvalues", "customBrowse" and "savedSearch" keep their
	 * capitals, so any case-sensitive match on a code must use them exactly.
	 */
	BOXVALUES("Boxvalues", "Box Values", "Box Values"), 
	BROWSE("browse", "Browse", "Browse"), 
	COMMUNITY("community", "Community Content", "Community functions in ratings or reviews"), 
	CONTENTLINK("contentlink", "Content Linking and Other Resources", "Content Linking and Other Resources"),
	CUSTOMBROWSE("customBrowse", "Custom browse for symposia and content pro", "Custom browse for symposia and content pro"),
	EBOOKS("ebooks", "E-books", "E-books"),
	FACETS("facets", "Facets", "Facets"),
	/**
	 * FEATURE passes false, so unlike the three-argument entries around it, it is global only.
	 */
	FEATURE("feature", "Feature", "Feature options", false), 
	GENERAL("general", "General", "Application-wide options visible to user" ), 
	HUBMESSAGES("hubmessages", "Hub Messages", "Hub Messages"),
	INNREACH("innreach", "INN-Reach", "INN-Reach"),
	LOGIN("login", "Login", "Login"),
	PATRON ("patron", "Patron", "Functions specific to patron interactions"),
	SAVED_SEARCH("savedSearch", "Saved Search", "Saved Search and Email Alerts"),
	PROGCAL("progcal", "Program Registration Calendar", "Program Registration Calendar"),
	PROGRAMRECORD("programrecord", "Program Record Display", "Program Record Display"),
	REQUESTING("requesting", "Requesting", "Requesting"),
	RESEARCHPRO("researchpro", "Articles for Encore", "Articles for Encore"),
	RESOURCERECORD("resourcerecord", "Resource Record Display", "Resource Record Display"),
	SEARCH("search", "Search", "Search"),
	SMSHUB("smshub", "SMSHub", "SMSHub"),
    SYSTEM("system", "System", "Application-wide options invisible to user"),
	TAGADMIN("tagadmin", "Tag Administration", "Tag Administration"),
	TAGCLOUD("tagcloud", "Tag Cloud", "Tag Cloud"),
	UNDEFINED ("undefined", "Undefined", "Undefined"),
	XRECORD("xrecord", "External Record Display", "External Record Display"),
	
	PATHFINDERPRO("pathfinderpro", "PathfinderPro", "PathfinderPro"),
	BOOKCART("bookcart", "Book Cart", "Book Cart"),
	EMAIL("email", "Email", "Email"),
	TEST("test", "Test", "Test"),
	
	/**
	 * Most entries from here on pass false and are global, but those written with three arguments,
	 * such as VOLUME and the run from SIERRA_DASHBOARD to ENCORE_EDS_INTEGRATION, remain
	 * suite-specific.
	 */
	SERVICECONTROL("servicecontrol", "Service Control", "Service Control", false),
	IDENTITY("identity", "Identity", "Identifies the site", false),
	PURCHASED("purchased", "Purchased", "Includes a boolean key for every purchasable product", false),
	FEATUREMIGRATION("featuremigration", "Feature Migration", "If true, the feature which is accessed via the dataservice. Otherwise, the feature relies upon direct file access.", false),
	FEATUREAVAILABLE("featureavailable", "Feature Available", "Allows product features to be marked as available and provides additional information such as url or location", false),
	FEATURECONFIGURABLE("featureconfigurable", "Feature Configurable", "Includes a boolean key for every feature which can be enabled or disabled", false),
	ETL("etl", "ER ETL", "Reporter etl service", false),
	STARTUP("startup", "Startup", "Startup options", false),
	VOLUME("volume", "Volume", "Volume"),
	INDEXING("indexing", "Indexing", "Indexing of records", false),
	GIS("gis", "Gis", "Gis", false),
	LINK_MAINTENANCE("linkmaint", "Link Maintenance", "Link Maintenance", false),
	ROSETTA("rosetta", "Rosetta", "Options for Translation Station (inhouse use only)", false),
	ADDRESS("address", "Address", "Address", false),
	
	CALENDAR("calendar", "Calendar", "Calendar wordings", false),
	
	CUSTOMIZATION("customization", "Customization", "Customization", false), // can't be set for suite level
	CUSTOMIZATION_SUITES_SPEC("customizationsuitespec", "Customizationsuitespec", "Customizationsuitespec", true), // Used for suite level configuration
	
	SIERRA_MIGRATION("sierra_migration", "Sierra Migration", "Sierra Migration", false),
	REPORTER_SETTINGS ("reporter_settings", "Reporter Settings", "Reporter General Settings", false),
	
	DESKTOP ("desktop", "Desktop", "Desktop Related Settings", false),
	SIERRA_DASHBOARD ("sierradashboard", "Sierra Dashboard", "Sierra Dashboard Settings"),
	SOCIAL("social", "Social", "DP Social Related Settings"),
	PERSONALIZED_BROWSE("personalizedbrowse", "Personalized Browse", "Personalized Browse Related Settings"),
	ENCORE_EDS_INTEGRATION("encoreedsintegration", "Encore EDS Integration", "Encore EDS Integration Related Settings"),
	
	REST("rest", "REST", "REST", false),
	BACKUP("backup", "Backup Settings", "Available backup settings", false),
	
	OPTIONALPERMISSIONS("optionalpermissions", "Optional Permissions", "Includes a boolean key for every optional permission which can be enabled or disabled", false); 

	private final String code;
	private final String name;
	private final String description;
	private final boolean isSuiteSpecific; // if it's false, this is for global configuration.
	
	/**
	 * Used by every entry declared with three arguments, and the flag defaults to true, so
	 * BESTBETS, for example, is suite-specific.
	 */
	CategoryConstant(final String code,
			final String name, 
			final String desc) {
		this.code = code;
		this.name = name;
		this.description = desc;
		this.isSuiteSpecific = true;
	}	

	
	/**
	 * Used where the flag must be given explicitly, so entries such as IDENTITY or REST can be
	 * marked global.
	 */
	CategoryConstant(final String code,
			final String name, 
			final String desc,
			boolean isSuiteSpecific) {
		this.code = code; 
		this.name = name;
		this.description = desc;
		this.isSuiteSpecific = isSuiteSpecific;
	}
	
	public String getCode() {
		return code;
	}

	/**
	 * Returns the display name, which is not the same as Enum.name(): BESTBETS gives "Popular
	 * Choices" here but "BESTBETS" from name().
	 */
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the flag fixed at construction, and because the field is final it cannot change
	 * afterwards.
	 */
	public boolean isSuiteSpecific() {
		return isSuiteSpecific; 
	}
	
	/**
	 * Overrides Enum.toString, which would return the constant name; name() still gives "BESTBETS"
	 * while this gives "bestbets".
	 */
	public String toString() {
		return getCode();
	}
}
