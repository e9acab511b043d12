/*
 * Declares service types, each with a name, a home package string and an optional list of
 * dependency strings, and expands that list into the packages the type needs. Once all constants
 * exist, the static block indexes them by name and by home. getDaoDependencies starts a walk with
 * a set of seen types: entries that name a type, or equal a type's home, are followed into that
 * type's own list with the same set and add its home, and any other package is kept as given.
 * Sharing the set lets cycles end and visits each type once per call.
 */
package com.taltalix.service;

import com.taltalix.util.Maps;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public enum ServiceType {
	
	/**
	 * Has a null home, so the static block leaves it out of HOME_MAP and it can be found only by
	 * name.
	 */
	EGO("ego", null),
	
	ECHO("echo", "com.taltalix.dataservice.echo"),
	
	/**
	 * Each entry is a type's home, so the walk resolves it through HOME_MAP; IIIUSER lists
	 * "branch" back, and that cycle ends because BRANCH is already seen.
	 */
	BRANCH("branch", "com.taltalix.branch", 
			new String[]{"com.taltalix.translation", "com.taltalix.gis", "com.taltalix.iiiuser"}), 
	CODEDPROPERTY("codedproperty", "com.taltalix.codedproperty", new String[]{"com.taltalix.translation"}),
	
	GENREC("genrec", "com.taltalix.genrec", new String[]{"com.taltalix.branch"}), 
	
	/**
	 * Short names such as "qboss" and packages such as "com.taltalix.record2" are both accepted; a
	 * short name is looked up directly with findTypeByName.
	 */
	COMMUNITYTAG("communitytag", "com.taltalix.communitytag", new String[]{"com.taltalix.record2", "qboss"}),
	COMMUNITYTAG_ADMIN("communitytag_admin", "com.taltalix.communitytag.admin", new String[]{"communitytag", "com.taltalix.record2", "ptype", "translation", "qboss"}),
	
	/**
	 * Mixes short names, packages and ServicePath strings; ServicePath.recordhash.getPath() gives
	 * "com.taltalix.recordhash", which HOME_MAP maps to RECORD_HASH, so all three forms walk
	 * alike.
	 */
	DFILE("dfile", "com.taltalix.dfile", new String[]{"suite2", 
	                                             "com.taltalix.record2", 
	                                             "scope", 
	                                             "branch", 
	                                             "gis", 
	                                             "bib", 
	                                             "catmaint", 
	                                             "qboss", 
	                                             "acq", 
	                                             "iiienv", 
	                                             "phraseindex", 
	                                             ServicePath.recordhash.getPath(), 
	                                             ServicePath.vendor.getPath()
	                                             }),
	
	DSUTIL("dsutil", "com.taltalix.dsutil"),
	
	FIXNUM("fixnum", "com.taltalix.recordproperty.fixnum", new String[]{"translation"}),
	
	PTYPE("ptype", "com.taltalix.ptype", new String[]{"translation"}),
	
	PATRON_RECORD("patron", "com.taltalix.record2.patron", 
			new String[]{"com.taltalix.record2", "ptype", "translation"}),
	
	XMLRECORD("xmlrecord", "com.taltalix.xmlrecord", new String[]{"com.taltalix.record2", "qboss",
		"community", "communitytag"}),
	
	XMLRECORD_ADMIN("xmlrecord_admin", "com.taltalix.xmlrecord.admin",
				new String[]{"qboss", "xmlrecord", "scope", "com.taltalix.record2"}),
	HARVEST("harvest", "com.taltalix.xmlrecord.harvest", new String[]{"qboss", "xmlrecord", "com.taltalix.record2"}),
	
	SCHEDULER("scheduler", "com.taltalix.scheduler"),
	
	SYMPOSIA("symposia", "com.taltalix.record2.symposia", new String[]{"com.taltalix.record2"}),
	
	AWSSEARCH("awssearch", "com.taltalix.awssearch", new String[]{"darc", "scope"}),
	
	AWSINDEX("awsindex", "com.taltalix.awsindex", new String[]{"ermresource", "bib", "com.taltalix.record2", "branch", "com.taltalix.scope", "communitytag"}),
	
	SYMPOSIASEARCH("symposia_search", "com.taltalix.awssearch.symposia", new String[]{"awssearch"}),
	
	TRANSLATION("translation", "com.taltalix.translation"),
	
	PROGRAM_REGISTRATION("progreg", "com.taltalix.record2.program", new String[]{"com.taltalix.record2", "qboss"}),
	
	/**
	 * Named "progreg2" with home "com.taltalix.progreg", while PROGRAM_REGISTRATION holds the name
	 * "progreg"; lookups by name go by these strings, not by constant name.
	 */
	PROGREG("progreg2", "com.taltalix.progreg", new String[]{"com.taltalix.record2"}),
	
	SUITE("suite", "com.taltalix.suite", new String[]{"translation"}),
	
	SCHEDULER_ADMIN("scheduler_admin", "com.taltalix.scheduler.admin", new String[]{"scheduler"}),
	
	SUITE2("suite2", "com.taltalix.suite2", new String[]{"translation"}),
	
	/**
	 * Lists TRANSLATION twice, once by name and once by home; both resolve to "translation", and
	 * the second is skipped as already seen.
	 */
	COMMUNITY("community", "com.taltalix.community", new String[]{"translation", "com.taltalix.translation"}),
	
	DARC("darc", "com.taltalix.darc"),
	
	MAINTENANCE("maintenance", "com.taltalix.maintenance"),
	
	RECORDTYPE("recordtype", "com.taltalix.recordtype", new String[]{"translation"}),
	
	PATRON2("patron2", "com.taltalix.patron2", 
			new String[]{"com.taltalix.record2", "branch", "codedproperty", "ptype", "com.taltalix.dfile"}),
	
	NETWORKACCESS("networkaccess", "com.taltalix.networkaccess"),
	
	/**
	 * "com.taltalix.record2.pile" is RECORD_PILE's home, so it resolves to "recordpile" and pulls
	 * in that type's record2 dependency too.
	 */
	SCOPE("scope", "com.taltalix.scope", new String[]{"translation", "bool", "com.taltalix.record2.pile"}),
	
	FACETLOOKUP("facetlookup", "com.taltalix.facetlookup", 
			new String[]{"translation", "scope", "networkaccess", "codedproperty", "patron2", "ptype", "xmlrecord",
			"recordtype", "iiiuser", "com.taltalix.record2", "branch"}),
	
	DIAC("diac", "com.taltalix.diac", new String[]{"suite2"}),
	
	FINE("fine", "com.taltalix.fine", new String[]{"com.taltalix.record2"}),
	
	FUND("fund", "com.taltalix.fund", new String[]{"translation"}),
	
	ACQ("acq", "com.taltalix.acq", new String[]{"fund"}),
	
	IIIUSER("iiiuser", "com.taltalix.iiiuser", new String[]{"branch", "translation", "com.taltalix.fund"}),
	
	SMSLOCAL("smslocal", "com.taltalix.smslocal"),
	
	SMSHUB("smshub", "com.taltalix.smshub"),
	
	DP("dp", "com.taltalix.search", new String[]{"com.taltalix.darc", "xmlrecord", "suite2"}),
	
	CIRCTRANS("circtrans", "com.taltalix.circtrans", new String[]{"com.taltalix.record2", "branch"}),
	
	CLICKTRANS("clicktrans", "com.taltalix.clicktrans"),
	
	RSS_FEED_BUILDER("rssfeedxmlbuilder", "com.taltalix.xmlbuilder.rssfeed", new String[]{"com.taltalix.record2"}),
	
	BIB("bib", "com.taltalix.bib", new String[]{"translation", "com.taltalix.record2", "phraseindex", "scat", "qboss"}),
	
	TRANSITBOX("transitbox", "com.taltalix.transitbox", 
			new String[]{"suite2", "com.taltalix.record2", "branch", "translation", "item"}),
	
	ITEM("item", "com.taltalix.item", new String[]{"translation", "com.taltalix.record2", "branch", "phraseindex", "scat"}),
	
	TRANS("trans", "com.taltalix.trans"),
	
	EXTLINK("extlink", "com.taltalix.extlink"),
	
	GIS("gis", "com.taltalix.gis", new String[]{"suite2"}),
	
	TEMPLATE("template", "com.taltalix.template"),
	
	SYMWEBLOG("symweblog", "com.taltalix.symweblog"),
	
	URLDB("urldb", "com.taltalix.urldb", new String[]{"com.taltalix.translation", "com.taltalix.record2"}),
	
		/**
		 * Name "scat", home "com.taltalix.scat". The home is also listed as a dependency, but it
		 * resolves back to this type, which the walk has already seen, so it adds nothing.
		 */
		SCAT(ServicePath.scat,
		        ServicePath.translation,
		        ServicePath.record2,
		        ServicePath.phraseindex,
		        ServicePath.recordhash),

		/**
		 * "eo" resolves by name to EO, whose home "com.taltalix.eoservice" is what the walk adds.
		 */
		PHRASEINDEX("phraseindex", "com.taltalix.phraseindex", new String[]{"com.taltalix.record2", "suite2", "diac", "facetlookup", "eo"
				, "bool", "awssearch", "catmaint", "com.taltalix.scratch"}),
		
		IIIMART("iiimart", "com.taltalix.iiimart"),
		
		ORDER("order", "com.taltalix.order", new String[]{"com.taltalix.record2"}),
		
		VENDOR("vendor", "com.taltalix.vendor", new String[]{"com.taltalix.record2", "qboss", "bool", "recordprofile"}),
		
		INVOICE("invoice", "com.taltalix.invoice", new String[]{"com.taltalix.record2"}),
		
		M2BMAP("m2bmap", "com.taltalix.m2bmap"),
		
		ACCTTRANS("accttrans", "com.taltalix.accttrans", new String[]{"com.taltalix.record2", "fund", "bib", "invoice", "order", "vendor"}),
		
		ERMRESOURCE("ermresource", "com.taltalix.ermresource", new String[]{"com.taltalix.record2", "qboss"}),
		
		ENUMS("enums", "com.taltalix.enums", new String[]{"iiiuser", "branch", "fund", "translation", "eo", "bool", "recordtype", "suite2"}),
		
		/**
		 * An empty array, unlike a missing list, makes getDaoDependencies return an empty array
		 * instead of null.
		 */
		IIIBOX("iiibox", "com.taltalix.iiibox", new String[0]),
		
		SUMMITMACHINES("summitmachines", "com.taltalix.summitmachines", new String[0]),
		
		EO("eo", "com.taltalix.eoservice", new String[]{"com.taltalix.record2"}),
		
		SKYBETTER("skybetter", "com.taltalix.skybetter", new String[]{"com.taltalix.record2"}),
		SKYPROFILE("skyprofile", "com.taltalix.skyprofile"),
		
		ARTICLES_CONFIG("articlesconfig", "com.taltalix.articlesconfig",
				new String[]{
					"translation", 
					"ptype",
					"branch",
					"iiiuser",
					"com.taltalix.recordproperty",
					"com.taltalix.darc",
					"patron2",
					"networkaccess",
					"com.taltalix.record2",
					"qboss",
					"codedproperty",
					"com.taltalix.recordhash",
					"com.taltalix.record2.patron"
				}
		 ),
	
		QBOSS("qboss", "com.taltalix.qboss"),
		
		GENSQL("gensql", "com.taltalix.gensql"),
		
		OAI2("oai2", "com.taltalix.oai2", new String[]{"scope", "com.taltalix.record2", "diac", "suite2"}),
		
		CIRC("circ", "com.taltalix.circ", new String[]{"com.taltalix.record2", "item", "branch", "loanrule"}),
		
		LOANRULE("loanrule", "com.taltalix.loanrule", new String[]{"translation", "branch", "codedproperty"}),
		
		RECORD_PROFILE("recordprofile", "com.taltalix.recordprofile", new String[]{"com.taltalix.record2", "codedproperty", "fund", "circ"}),
		
		NOTICES("notices", "com.taltalix.notices", new String[]{"com.taltalix.record2"}),
		
		BOOL("bool", "com.taltalix.bool", new String[]{"com.taltalix.record2", "recordhash", "fund"}),
		
		MARC("marc", "com.taltalix.marc", new String[]{"com.taltalix.diac", "com.taltalix.iiiuser", "com.taltalix.translation", "com.taltalix.branch", "com.taltalix.gis", "com.taltalix.suite2"}),
		
		CATMAINT("catmaint", "com.taltalix.catmaint", new String[]{"com.taltalix.record2", "com.taltalix.diac"}),			
		
		QUBCASHREG("qubcashreg", "com.taltalix.qubcashreg"),
		
		WAM("wam", "com.taltalix.wam", new String[]{"com.taltalix.record2"}),
		
		READING_HISTORY("readinghistory", "com.taltalix.readinghistory", new String[]{"com.taltalix.record2"}),
		
		/**
		 * Built from ServicePath constants, so its name is "recordhash" and its own home is listed
		 * first; the walk skips that entry and expands FUND, giving com.taltalix.translation and
		 * com.taltalix.fund.
		 */
		RECORD_HASH(ServicePath.recordhash, 
		        ServicePath.fund
		        ),
		
		/**
		 * Walk trace: RECORD_HASH yields com.taltalix.translation and com.taltalix.fund plus
		 * com.taltalix.recordhash; DIAC then reaches SUITE2, whose "translation" is already seen,
		 * so SUITE2 adds just com.taltalix.suite2 and DIAC adds com.taltalix.diac, five packages
		 * in all.
		 */
		RECORD2(ServicePath.record2, 
		        ServicePath.recordhash,
		        ServicePath.diac
		        ),
		
		DATABASE_NAV("databasenav", "com.taltalix.databasenav"),
		
		IIIENV("iiienv", "com.taltalix.iiienv", new String[]{"translation"}),
		
		SYSTEMFILE("systemfile", "com.taltalix.systemfile"),
		
		COLLECTION_AGENCY("collectionagency", "com.taltalix.collectionagency", new String[]{"com.taltalix.record2", "com.taltalix.recordhash", "fine"}),
		
		DPSOCIAL("dpsocial", "com.taltalix.dpsocial", new String[]{"dpcloud", "suite2", "patron2"}),
		
		DPSOCIAL_ADMIN("dpsocial_admin", "com.taltalix.dpsocial.admin", new String[] {"dpcloud_admin", "suite2"}),
		
		DPSOCIAL_PERF("dpsocial_perf", "com.taltalix.dpsocial.perf", new String[]{"dpcloud", "suite2", "patron2"}),
		
		DPCLOUD("dpcloud", "com.taltalix.dpcloud"),
		
		DPCLOUD_ADMIN("dpcloud_admin", "com.taltalix.dpcloud.admin", new String[]{"dpcloud"}),
		
		PFTA("pfta", "com.taltalix.pfta"), 
		
		ERSERVICE("erservice", "com.taltalix.erservice"),
		
		ERMSERVICE("ermservice", "com.taltalix.ermservice", new String[]{"com.taltalix.record2"}),
		
		SUMMIT("summit", "com.taltalix.summit"),
		
		XPROXY("xproxy", "com.taltalix.xproxy"),
		
		COLLECTION("collection", "com.taltalix.collection"),
		
		/**
		 * Name "hold"; each listed path is the home of a type here (CIRC, PBLOCK, EO and so on),
		 * so every entry is expanded through that type.
		 */
		HOLD(ServicePath.hold,
		        ServicePath.record2,
		        ServicePath.branch,
		        ServicePath.translation,
		        ServicePath.circ,
		        ServicePath.pblock,
		        ServicePath.eo),
		
		HIERARCHY("hierarchy", "com.taltalix.hierarchy", new String[]{"com.taltalix.record2"}),
		
		DCHOLD("dchold", "com.taltalix.dchold"),
		
		PBLOCK("pblock", "com.taltalix.pblock"),
		
		APICONSUMERS("apiconsumers", "com.taltalix.apiconsumers"),
		
		WEBSELECT("webselect", "com.taltalix.webselectservice"),
		
		OCIRCTRANSDB("ocirctransdb", "com.taltalix.ocirctransdb"),
		
		USERCLICK("userclick", "com.taltalix.userclick"),
		
		FULLTEXT("fulltext", "com.taltalix.fulltext"),
		
		STATISTICS("statistics", "com.taltalix.statistics"), 
		
		HOLDUTIL("holdutil", "com.taltalix.holdutil", new String[]{"com.taltalix.record2", "com.taltalix.recordhash"}),
		
		SCHEDULELOCK("schedulelock", "com.taltalix.schedulelock"),
		
		RECORD_PILE("recordpile", "com.taltalix.record2.pile", new String[]{"com.taltalix.record2"}),
		MARC_IMPORT("marcimport", "com.taltalix.marcimport"),
		RECORD_HISTORY("recordhistory", "com.taltalix.record.history"),
		RECORD_LINK("recordlink", "com.taltalix.record2.link", new String[]{"com.taltalix.record2"}),
		RECORD_REGION("recordregion", "com.taltalix.record2.region", new String[]{"com.taltalix.record2"});
		
		/**
		 * Name to type and home to type; filled only in the static block, and a later constant
		 * with the same key would replace an earlier one.
		 */
		private static final Map<String, ServiceType> TYPE_MAP = new HashMap<String, ServiceType>();
		private static final Map<String, ServiceType> HOME_MAP = Maps.newHashMap();
		
		static {
			// Enum constructors may not read these static maps, so they are filled here, once
			// values() holds every constant in declaration order.
			ServiceType[] allTypes = ServiceType.values();
			for (ServiceType t : allTypes) {
				TYPE_MAP.put(t.getName(), t);
				if (t.getServiceHome() != null) {
					HOME_MAP.put(t.getServiceHome(), t);
				}
			}
		}
		
		private String m_sName;
		private String m_sServiceHome;
		/**
		 * Null means no list; entries may be a type's name, a type's home or any other package
		 * string, and the walk treats each form differently.
		 */
		private String[] m_daoDependencies;
		
		@Deprecated
		private ServiceType(String name, String serviceHome) {
			m_sName = name;
			m_sServiceHome = serviceHome;
		}
		
		@Deprecated
		private ServiceType(String name, String serviceHome, String[] daoDependencies) {
			this(name, serviceHome);
			m_daoDependencies = daoDependencies;
		}
		
		@Deprecated
		private ServiceType(String name, ServicePath home, ServicePath... dep) {
		    // An empty dep list reaches getPaths as zero paths and comes back null, leaving the
		    // type with no dependency list.
		    this(name, home.getPath(), ServicePath.getPaths(dep));
		}
		
		// the first path is the service home; all given paths, the home included, become dependencies
		private ServiceType(ServicePath... paths) {
		    // Needs at least one path; the home's ServicePath constant name becomes the type name,
		    // e.g. ServicePath.hold gives "hold".
		    ServicePath home = paths[0];
		    m_sName = home.name();
		    m_sServiceHome = home.getPath();
		    m_daoDependencies = ServicePath.getPaths(paths);
		}

		public static ServiceType findTypeByName(String name) {
			// Exact, case-sensitive match on the short name; an unknown name gives null.
			return TYPE_MAP.get(name);
		}
		
		public String getName() {
			return m_sName;
		}
		
		public String getServiceHome() {
			return m_sServiceHome;
		}
		
		/**
		 * Starts with this type already seen, so entries leading back to it are skipped. Each call
		 * walks again and returns a new array in no set order. Example: GENREC lists
		 * "com.taltalix.branch", which expands through BRANCH, GIS, SUITE2, IIIUSER and FUND into
		 * com.taltalix.translation, com.taltalix.suite2, com.taltalix.gis, com.taltalix.fund, com.taltalix.iiiuser and
		 * com.taltalix.branch.
		 */
		public String[] getDaoDependencies() {
			// Returns null when this type has no dependency list, e.g. ECHO, rather than an empty
			// array.
			return getDaoDependenciesRecursively(EnumSet.of(this));
		}
		
		private String[] getDaoDependenciesRecursively(Set<ServiceType> seen) {
			// A nested call returning null here makes the caller add only that type's home.
			if (m_daoDependencies == null) {
				return null;
			}
			
			// A set, so a package reached along several paths appears once.
			Set<String> allRequiredDaos = new HashSet<String>();
			for (String requiredDao : m_daoDependencies) {
			    // A package that is some type's home becomes that type's name, so
			    // "com.taltalix.record2" expands through RECORD2; other packages stay as given.
			    String nameOfRequiredServiceType = toServiceTypeName(requiredDao);
			    // a name not starting with "com." refers to another service type, whose dependencies are added too
			    if (!nameOfRequiredServiceType.startsWith("com.")) {
				    ServiceType serviceType = findTypeByName(nameOfRequiredServiceType);
				    // The set is shared by the whole walk and each type is marked before it is
				    // expanded, so BRANCH to IIIUSER to "branch" stops at BRANCH instead of
				    // recursing forever.
				    if (!seen.contains(serviceType)) {
				    	seen.add(serviceType);
				    	logger.debug("ServiceType " + serviceType + ":" + nameOfRequiredServiceType);
				    	// A nested result leaves out types already seen elsewhere, but those were
				    	// merged into an outer set earlier, so the union returned at the top still
				    	// holds them.
				    	String[] serviceDeps = serviceType.getDaoDependenciesRecursively(seen);
				    	if (serviceDeps != null) {
				    		allRequiredDaos.addAll(Arrays.asList(serviceDeps));
				    	}
				    	// Added after the nested walk, and even when that walk returned null.
				    	allRequiredDaos.add(serviceType.getServiceHome());
				    }
			    } else {
			    	// Kept as written, e.g. "com.taltalix.scratch", which no type uses as home.
			    	allRequiredDaos.add(requiredDao);
			    }
			}
			
			// Sized to the set, so toArray fills and returns this array.
			String[] allDependents = new String[allRequiredDaos.size()];
			logger.debug("Service " + getName() + " depends on " + allRequiredDaos);
			return allRequiredDaos.toArray(allDependents);
		}
		
		private String toServiceTypeName(String daoHome) {
			// Works for both forms: "com.taltalix.record2" becomes "record2", while "qboss" or
			// "com.taltalix.scratch" come back unchanged.
			if (HOME_MAP.containsKey(daoHome)) {
				return HOME_MAP.get(daoHome).getName() ;
			}
			return daoHome;
		}
		
		/**
		 * Static fields initialize in textual order after the constants and the static block, so
		 * the logger is set before any walk can run.
		 */
		private static Logger logger = Logger.getLogger(ServiceType.class);
}
