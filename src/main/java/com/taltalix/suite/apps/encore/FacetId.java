/*
 * Defines the Encore search facets, each with a request id, a default display name, an optional
 * default sort position, a mil string key and a message code. Every constant's constructor
 * registers itself in the nested singleton Registry. The Registry indexes facets by id, message
 * code and default name and splits them into a sorted and an unsorted group; any duplicate throws
 * during enum initialization. Static lookups delegate to the Registry, and behavior-configured
 * facet lists become enum sets through byId, with unknown values logged and skipped.
 * BehaviorEnumWrapper exposes each facet as a BehaviorEnum.
 */
package com.taltalix.suite.apps.encore;

import com.taltalix.suite2.BehaviorEnum;
import com.taltalix.suite2.BehaviorLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public enum FacetId {

	
	/**
	 * The four-argument constructor gives AVAILABILITY the message code "facetavailability" and a
	 * mil string key, "Available at Library", that differs from its default name.
	 */
	AVAILABILITY("availability", "Availability", 0, "Available at Library"),
    WORDS_IN("fields", "Found In", 1, "Found in"),
    /**
     * The int 2 boxes to Integer, selecting the sort-order constructor, so milStringKey is
     * "Format" and messageCode is "facetmediatype".
     */
    MEDIA("mediatype", "Format", 2),
    COLLECTIONS("collections", "Collection", 3, "Collections"),
    LOCATION("locations", "Location", 4, "Locations"),
    LANGUAGES("languages", "Language", 5),
    PUBLISHDATE("pubdate", "Publish Date", 6),
    TOPIC_PLACE("topicplace", "Place", 7, "Topic Place"),
    COURSE("course", "Course", 8),
    PROFESSOR("professor", "Professor", 9),
    GENRE("genre", "Genre", 10),
    SERIES("series", "Series", 11),
    // facets without a default sort order
    CALLNUMBERPREFIX("callnumberprefix", "Classification", null, "Call Number"),
    HEIN_JOURNAL_TITLE("heinjournaltitle", "Hein Journal Title", null, "Journal Title"),
    INSTITUTIONS("institutions", "Library", null, "Institutions"),
    SUBJECTTAGS("subjecttag", "Subject Tag", null, "Subject Tags"),
    TAGS("cloud", "Tag", null, "Tags"),
    /**
     * Two-argument form: no sort order, mil string key equal to the name, and message code
     * "facetcoursekey".
     */
    COURSEKEY("coursekey", "Course Key"),
    DCTYPE("dctype", "DC Type"),
    NONE("none", ""),
    PHRASE("phrase", "Phrase"),
    ALERTFLAGDATE("alertflagdate", "Alert Flag Date"),
    /**
     * Default name "Community Tag" differs from COMMUNITYTAGS's "Community Tags", which keeps the
     * registry's description index unique.
     */
    COMMUNITYTAG("communitytag", "Community Tag", null, "Community Tags", "Community Tag"),
    COMMUNITYTAGS("communitytags", "Community Tags", "Community Tags"),
    /**
     * Three strings select the (id, name, messageCode) constructor, so the message code is exactly
     * "fulltext", not "facetfulltext".
     */
    FULLTEXT("fulltext", "Full-text", "fulltext"),
    
    GENERIC1("facetgen1", "facetgen1", "facetgen1"),
    GENERIC2("facetgen2", "facetgen2", "facetgen2"),
    GENERIC3("facetgen3", "facetgen3", "facetgen3"),
    GENERIC4("facetgen4", "facetgen4", "facetgen4"),
    GENERIC5("facetgen5", "facetgen5", "facetgen5"),
    GENERIC6("facetgen6", "facetgen6", "facetgen6"),
    GENERIC7("facetgen7", "facetgen7", "facetgen7"),
    GENERIC8("facetgen8", "facetgen8", "facetgen8"),
    GENERIC9("facetgen9", "facetgen9", "facetgen9"),
    GENERIC10("facetgen10", "facetgen10", "facetgen10"),
    /**
     * These ids are capitalized, and byId is an exact, case-sensitive lookup, so configured values
     * must read "Publisher", not "publisher".
     */
    PUBLISHER ("Publisher","Publisher", "Publisher"),
    JOURNAL("Journal","Journal", "Journal"),
    CONTENTPROVIDER("ContentProvider","Content Provider","Content Provider"),
    SUBJECTEDS("SubjectEDS","Subject","SubjectEDS"),
    SUBJECTGEOGRAPHIC("SubjectGeographic", "Subject Geographic","SubjectGeographic"),
    
    /**
     * Deprecated facets still register and appear in unsortedFacets, and all four are listed in
     * NO_SLICES.
     */
    @Deprecated
    READERS("readers", "Readers"),
    @Deprecated
    COPIES("copies", "Copies"),
    @Deprecated
    RATINGS("ratings", "Rating"),
    @Deprecated
    REVIEWS("reviews", "Reviews");

    /**
     * Facets that do not have a slice lookup.
     */
    public static final Set<FacetId> NO_SLICES = Collections.unmodifiableSet(EnumSet.of(
    		TOPIC_PLACE,
            WORDS_IN, TAGS, COURSE, PROFESSOR, SUBJECTTAGS, COMMUNITYTAGS,
            INSTITUTIONS, CALLNUMBERPREFIX, COURSEKEY, ALERTFLAGDATE, NONE, READERS,
            COPIES, RATINGS, REVIEWS));

    /**
     * Facets that are always enabled for Encore SDA
     */
    public static final Set<FacetId> SIERRA_REQUIRED_FACETS =
    		Collections.unmodifiableSet(EnumSet.of(
    				AVAILABILITY, WORDS_IN, MEDIA, LOCATION, SUBJECTTAGS, LANGUAGES, TOPIC_PLACE, PUBLISHDATE, PHRASE));

    private static final String BAD_CONFIGURATION_FMT = "Bad configuration for behavior %s; '%s' is not a valid facet";

    private final String id;
    private final String messageCode;
    private final String defaultName;
    private final String milStringKey;
    /**
     * Null means the facet is in the unsorted group; non-null values must be unique, because they
     * key a TreeMap.
     */
    private final Integer defaultSortOrder;

    private final BehaviorEnumWrapper behaviorEnum;

    private FacetId(final String id, final String defaultName) {
        // The cast is required because a bare null matches both the Integer and the String
        // three-argument constructors, which would make the call ambiguous.
        this(id, defaultName, (Integer) null);
    }

    private FacetId(final String id, final String defaultName, final Integer defaultSortOrder) {
        this(id, defaultName, defaultSortOrder, defaultName);
    }

    private FacetId(final String id, final String defaultName, final Integer defaultSortOrder,
            final String milStringKey) {
        // The default message code prefixes "facet": "pubdate" becomes "facetpubdate".
        this(id, defaultName, defaultSortOrder, milStringKey, "facet" + id);
    }

    private FacetId(final String id, final String defaultName, final String messageCode) {
        this(id, defaultName, null, defaultName, messageCode);
    }

    private FacetId(final String id, final String defaultName, final Integer defaultSortOrder, 
            final String milStringKey, final String messageCode) {
    	this.id = id;
        this.milStringKey = milStringKey;
        this.defaultSortOrder = defaultSortOrder;
        this.messageCode = messageCode;
        this.defaultName = defaultName;
        // register reads the four fields assigned above, so they must be set before this call. A
        // duplicate throws IllegalStateException while the enum initializes, making FacetId
        // unusable.
        Registry.getInstance().register(this);
        behaviorEnum = new BehaviorEnumWrapper(this);
    }

    /**
     * Returns null for NO_SLICES members; otherwise MEDIA yields "facetmediatypeslice".
     */
    public static String getSliceKey(final FacetId facetId) {
        /*
         * Facets that map to NULL do not have slices (do not support checkbox
         * behavior)
         */
    	if (NO_SLICES.contains(facetId)) {
            return null;
        }

    	final String sid = facetId.getId();
    	StringBuilder sb = new StringBuilder();
        // Prevents a doubled prefix: GENERIC1's id "facetgen1" becomes "facetgen1slice", not
        // "facetfacetgen1slice".
        if (!sid.startsWith("facet")) {
        	sb.append("facet");
        }

        sb.append(sid).append("slice");
        return sb.toString();
    }

    
    public String getId() {
        return id;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public MessageKeyConstant getMessageKey() {
    	return MessageKeyConstant.getByCode(messageCode);
    }

    /**
     * not a milstring key
     * @return the default name
     */
    public String getDefaultName() {
        return defaultName;
    }

    public Integer getDefaultSortOrder() {
    	return defaultSortOrder;
    }

    public BehaviorEnum asBehaviorEnum() {
    	return behaviorEnum;
    }

    

    public String getMilStringKey() {
        return milStringKey;
    }


    /**
     * Exact, case-sensitive match on the id; an unknown id returns null.
     */
    public static FacetId byId(final String id) {
        return Registry.getInstance().byId(id);
    }

    public static FacetId byMessageCode(final String code) {
        return Registry.getInstance().byCode(code);
    }

    public static FacetId byDescription(final String description) {
        return Registry.getInstance().byDescription(description);
    }

    /**
     * Ascending by default sort order 0 to 11, AVAILABILITY first and SERIES last, as a fresh
     * unmodifiable copy.
     */
    public static List<FacetId> sortedFacets() {
        return Registry.getInstance().sortedFacets();
    }

    /**
     * The backing HashSet has no order, so the copy is sorted by enum declaration order.
     */
    public static List<FacetId> unsortedFacets() {
        return Registry.getInstance().unsortedFacets();
    }

    /**
     * Returns the set of facet types configured as enabled in a given Encore suite.
     * Configured values that are not valid facets are logged and skipped.
     */
    public static Set<FacetId> enabledEncoreFacets(final BehaviorLookup bhl, final String suiteCode) {
    	return toFacetIds(bhl.getBehaviorList(BehaviorKeyConstant.FACET_TYPES, suiteCode));
    }

    /**
     * Returns the set of facet types configured as enabled across all Encore suites.
     * Configured values that are not valid facets are logged and skipped.
     */
    public static Set<FacetId> enabledEncoreFacetsAllSuites(final BehaviorLookup bhl) {
    	return toFacetIds(bhl.getMergedBehaviorListForAllSuites(BehaviorKeyConstant.FACET_TYPES));
    }

    public static Set<FacetId> enabledSDAFacets(final BehaviorLookup bhl) {
    	// Starts from a mutable copy of the required facets, so they stay enabled even if no suite
    	// configures them.
    	Set<FacetId> enabled = EnumSet.copyOf(SIERRA_REQUIRED_FACETS);

        enabled.addAll(enabledEncoreFacetsAllSuites(bhl));

        return Collections.unmodifiableSet(enabled);
    }

    private static Set<FacetId> toFacetIds(List<String> behaviorList) {

    	// An EnumSet collapses repeated configured values and iterates in declaration order; an
    	// empty list gives an empty set.
    	Set<FacetId> enabled = EnumSet.noneOf(FacetId.class);

        for (String behaviorVal : behaviorList) {
            // "Publisher" resolves, while "publisher" returns null and is logged together with the
            // FACET_TYPES code.
            FacetId facetId = byId(behaviorVal);
            if (facetId == null) {
                Logger.getLogger(FacetId.class).error(
                        String.format(BAD_CONFIGURATION_FMT,
                                BehaviorKeyConstant.FACET_TYPES.getCode(),
                                behaviorVal));
            } else {
            	enabled.add(facetId);
            }
        }

        return Collections.unmodifiableSet(enabled);
    }

    /**
     * Adapts a facet to BehaviorEnum: code is the id, description is the default name, and
     * selection ordering is the default sort order, which is null for unsorted facets.
     */
    private static class BehaviorEnumWrapper implements BehaviorEnum {
        private final FacetId facetId;

        BehaviorEnumWrapper(FacetId facetId) {
            this.facetId = facetId;
        }

        @Override
        public String getCode() {
            return facetId.getId();
        }

        @Override
        public String getDescription() {
            return facetId.getDefaultName();
        }

        @Override
        public Integer getSelectionOrdering() {
            return facetId.getDefaultSortOrder();
        }

        @Override
        public String toString() {
            return getCode();
        }
    }

    private static class Registry {
        private static final String ALREADY_EXISTS_FORMAT = "A %s with %s %s already exists: %s";

        /**
         * Created eagerly when Registry first initializes, which happens during the first FacetId
         * constant's constructor.
         */
        private static final Registry instance = new Registry();

        private final Map<String, FacetId> byId = new HashMap<String, FacetId>();
        private final Map<String, FacetId> byCode = new HashMap<String, FacetId>();
        private final Map<String, FacetId> byDescription = new HashMap<String, FacetId>();
        /**
         * A TreeMap keyed by sort order, so values() returns facets in ascending sort position.
         */
        private final SortedMap<Integer, FacetId> sortedFacets = new TreeMap<Integer, FacetId>();
        private final Set<FacetId> unsortedFacets = new HashSet<FacetId>();


        public static Registry getInstance() {
            return instance;
        }

        /**
         * Every uniqueness check runs before any put, so a rejected facet leaves all indexes
         * unchanged.
         */
        public void register(FacetId facetId) {
            String id = facetId.getId();
            checkNotExisting("id", id, byId);

            String code = facetId.getMessageCode();
            checkNotExisting("code", code, byCode);

            String description = facetId.getDefaultName();
            checkNotExisting("description", description, byDescription);

            Integer sortOrder = facetId.getDefaultSortOrder();
            if (sortOrder != null) {
                checkNotExisting(sortOrder);
                sortedFacets.put(sortOrder, facetId);
            } else {
                unsortedFacets.add(facetId);
            }

            byId.put(id, facetId);
            byCode.put(code, facetId);
            byDescription.put(description, facetId);
        }

        public FacetId byId(String id) {
            return byId.get(id);
        }

        public FacetId byCode(String code) {
            return byCode.get(code);
        }

        public FacetId byDescription(String description) {
            return byDescription.get(description);
        }

        public List<FacetId> sortedFacets() {
            List<FacetId> sorted = new ArrayList<FacetId>(sortedFacets.values());
            return Collections.unmodifiableList(sorted);
        }

        public List<FacetId> unsortedFacets() {
            List<FacetId> unsorted = new ArrayList<FacetId>(unsortedFacets);
            Collections.sort(unsorted);
            return Collections.unmodifiableList(unsorted);
        }

        private void checkNotExisting(Integer sortOrder) {
            FacetId existing = sortedFacets.get(sortOrder);
            if (existing != null) {
                throw new IllegalStateException(String.format(ALREADY_EXISTS_FORMAT,
                        FacetId.class.getSimpleName(), "defaultSortOrder", sortOrder, existing));
            }
        }

        /**
         * Example message on a repeated id: "A FacetId with id availability already exists:
         * AVAILABILITY".
         */
        private void checkNotExisting(String fieldName, String field, Map<String, FacetId> map) {
            FacetId existing = map.get(field);
            if (existing != null) {
                throw new IllegalStateException(String.format(ALREADY_EXISTS_FORMAT,
                        FacetId.class.getSimpleName(), fieldName, field, existing));
            }
        }
    }
}
