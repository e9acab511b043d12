package com.taltalix.facetlookup;

import com.taltalix.suite.apps.encore.FacetId;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Enumerates types of *facets.
 */
public enum FacetType
{
	// General search facets
     MEDIA(FacetId.MEDIA, true),
	 LANGUAGES(FacetId.LANGUAGES, true),
	 PUBLISHDATE(FacetId.PUBLISHDATE, true),
	 COLLECTIONS(FacetId.COLLECTIONS, true),
	 LOCATION(FacetId.LOCATION, true),
	 PUBLISHER(FacetId.PUBLISHER, true),
	 WORDS_IN(FacetId.WORDS_IN, true),
	 TAGS(FacetId.TAGS, false),
	 SUBJECTTAGS(FacetId.SUBJECTTAGS, false),
	 /**
	  * COMMUNITYTAGS passes its own id instead of the FacetId's message code; PHRASE does the
	  * same.
	  */
	 COMMUNITYTAGS(FacetId.COMMUNITYTAG, false, "facetcommunitytag"),
	 INSTITUTIONS(FacetId.INSTITUTIONS, false),
	 AVAILABILITY(FacetId.AVAILABILITY, true),
	 TOPIC_PLACE(FacetId.TOPIC_PLACE, false),
     CALLNUMBERPREFIX(FacetId.CALLNUMBERPREFIX, false),

	 // Course Reserves facets
	 COURSE(FacetId.COURSE, true),
	 PROFESSOR(FacetId.PROFESSOR, true),
	 COURSEKEY(FacetId.COURSEKEY, true),

	 /** HEIN titles facet. */
     HEIN_JOURNAL_TITLE(FacetId.HEIN_JOURNAL_TITLE, true),

     // Generic facets
     PHRASE(FacetId.PHRASE, false, "phrase"),
     DCTYPE(FacetId.DCTYPE, false),
     GENRE(FacetId.GENRE, false),

     SERIES(FacetId.SERIES, false),
     GENERIC1(FacetId.GENERIC1, false),
     GENERIC2(FacetId.GENERIC2, false),
     GENERIC3(FacetId.GENERIC3, false),
     GENERIC4(FacetId.GENERIC4, false),
     GENERIC5(FacetId.GENERIC5, false),
     GENERIC6(FacetId.GENERIC6, false),
     GENERIC7(FacetId.GENERIC7, false),
     GENERIC8(FacetId.GENERIC8, false),
     GENERIC9(FacetId.GENERIC9, false),
     GENERIC10(FacetId.GENERIC10, false); 

    /**
     * Currently only facets which are implemented as keywords in Sierra
     */
    final public static Set<FacetType> SIERRA_KEYWORDS_FACETS = Collections.unmodifiableSet(EnumSet.of(
        FacetType.COLLECTIONS,
        FacetType.WORDS_IN,
        FacetType.TOPIC_PLACE,
        FacetType.PUBLISHDATE
    ));
    
    // List of fields

    private final FacetId facetId;

    private final boolean lookupRequired;

	private final String id;
	
	/**
	 * This milstring key is what getName returns and what getByName looks up, not the constant's
	 * name().
	 */
	private final String milstringKey;

    // fields end

    // Constructors
    
    private FacetType(FacetId facetId, boolean lookupRequired) {
        // The id defaults to the FacetId's message code and the name to its milstring key.
        this(facetId.getMessageCode(), facetId, lookupRequired, facetId.getMilStringKey());
    }
    
    private FacetType(FacetId facetId, boolean lookupRequired, String id) {
        this(id, facetId, lookupRequired, facetId.getMilStringKey());
    }
    
    private FacetType(String id, FacetId facetId, boolean lookupRequired, String milstringKey) {

        // Every field is assigned before registration, because register reads facetId, name and id
        // back from this instance.
        this.id = id;
        this.facetId = facetId;
        this.lookupRequired = lookupRequired;
        this.milstringKey = milstringKey;

        // Note, we must register at the end of ctor so it can be put in the
        // registry maps:
        Registry.getInstance().register(this);
    }

    /**
     * Gets the underlying base facet ID
     */
    public FacetId getFacetId() {
        return facetId;
    }
    
    // Class methods

    /**
     * @return the facet id
     */
    public String getId() {
        return id;
    }

    /**
     * @return whether or not this type requires lookup.
     */
    public boolean isLookupRequired() {
        return lookupRequired;
    }

    /**
     * @return the milstring key name for this type.
     */
    public String getName() {
        return milstringKey;
    }

    /**
     * Gets an instance of this enum given its id
     * @param id the id of the facet
     * @return the facet or null if not found
     */
    public static FacetType getById(String id) {
        return Registry.getInstance().byId(id);
    }


    /**
     * Gets an instance of this enum given its base facet ID
     * @param facetId facetId of the facet
     * @return the facet or null if not found
     *
     * @see #getById
     */
    public static FacetType getByFacetId(FacetId facetId) {
        return Registry.getInstance().byFacetId(facetId);
    }

    /**
     * @param name the facet name
     * @return the facet or null if not found
     */
    public static FacetType getByName(String name) {
        // Looks up by milstring key, so the constant's name() such as "MEDIA" only matches if its
        // key happens to be the same text.
        return Registry.getInstance().byName(name);
    }

    /**
     * Holds the registered enum constants by various keys.
     */
    private static class Registry {

		/**
		 * Example message: A com.taltalix.facetlookup.FacetType with id "phrase" already exists:
		 * PHRASE.
		 */
		private static final String ALREADY_EXISTS_FORMAT = "A %s with %s %s already exists: %s";
		
        /**
         * Registry is a nested class, so its own initialization runs on the first getInstance call
         * while FacetType constants are still being built. A static map declared directly in
         * FacetType would still be null at that point.
         */
        private static final Registry instance = new Registry();

        /**
         * Returns the Singleton registry instance.
         * @return the registry instance
         */
        static Registry getInstance() {
            return instance;
        }

        // The registry maps
        private final Map<FacetId, FacetType> byFacetId = new HashMap<>();
        /**
         * HashMap accepts null keys, so one type with a null id or name registers and a second one
         * clashes with it.
         */
        private final Map<String, FacetType> byId = new HashMap<>();
        private final Map<String, FacetType> byName = new HashMap<>();

        /**
         * Registers the specified facet type.
         * @param facetType the facet type
         */
        public void register(FacetType facetType) {

            FacetId facetId = facetType.getFacetId();
            String name = facetType.getName();
            String id = facetType.getId();

            // All three keys are checked before any map is written, so a rejected type leaves the
            // registry unchanged. The throw happens during FacetType class initialization, so the
            // enum then fails to load at all.
            FacetType existing = byFacetId.get(facetId);
            if (existing != null) {
                throw new IllegalStateException(
                    String.format(ALREADY_EXISTS_FORMAT,
                        FacetType.class.getName(), "facetId", facetId == null ? null : "\"" + facetId + "\"", existing));
            }
            
            existing = byId.get(id);
            if (existing != null) {
                throw new IllegalStateException(
                    String.format(ALREADY_EXISTS_FORMAT,
                        FacetType.class.getName(), "id", id == null ? null : "\"" + id + "\"", existing));
            }
            
            existing = byName.get(name);
            if (existing != null) {
                throw new IllegalStateException(
                    String.format(ALREADY_EXISTS_FORMAT,
                        FacetType.class.getName(), "name", name == null ? null : "\"" + name + "\"", existing));
            }

            byFacetId.put(facetId, facetType);
            byName.put(name, facetType);
            byId.put(id, facetType);
        }

        /**
         * Gets the facet type by id.
         * @param id the id
         * @return the facet type or null if not found
         */
        public FacetType byId(String id) {
            return byId.get(id);
        }

        /**
         * Gets the facet type by facetId.
         * @param facetId the facetId
         * @return the facet type or null if not found
         */
        public FacetType byFacetId(FacetId facetId) {
            return byFacetId.get(facetId);
        }

        /**
         * Gets the facet type by name.
         * @param name the name
         * @return the facet type or null if not found
         */
        public FacetType byName(String name) {
            return byName.get(name);
        }
    }
    // class end

}
