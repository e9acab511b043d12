/*
 * Holds the settings of a saved search: a name, an optional partial query, a range, a record type
 * and option flags, plus sorter, template and loaded-with-range state. asReviewFileDefinition
 * turns these into a ReviewFileDefinition for the current user's accounting unit. retrieve fills
 * them back in from the review file whose id comes from the name. Instances come from the Create
 * factory, since the constructor is private, and the record type falls back to BIB unless cleared.
 * Card search is reported from its flag, or when the nested visitor finds a card field in the
 * query.
 */
package com.taltalix.bool;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.domain.PartialQueryVisitor;
import com.taltalix.bool.domain.Queries;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.domain.RecordSpec;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.record.RecordType;
import com.taltalix.user;
import com.taltalix.util.ErrorHandler;
import com.taltalix.util.RecordBridge;

public class boolqueryinfo 
{
    private String m_sName;
    private PartialQuery m_partialQuery;
    private String m_sRange;
    /**
     * Not null after construction or setRecordType, which fall back to BIB; only clearRecordType
     * stores null.
     */
    private RecordType m_rectype;
    /**
     * Explicit card-search flag; isCardSearch can still report true when this is false.
     */
    private boolean m_bCardSearch;
    private boolean m_bStoringBoxes;
    private boolean m_bLookupCall;
    private boolean m_bLookup880;
    private boolean m_bSearchHoldings;
    private String m_sSorterSpec;
    private boolean m_bTemplate = false;
    private boolean m_bLoadedWithRange = false;
    
    private boolqueryinfo(String name, PartialQuery partialQuery, String range, RecordType rectype)
    {
        m_sName = name;
        m_partialQuery = partialQuery;
        m_sRange = range;
        // Goes through setRecordType so a null type becomes BIB.
        setRecordType(rectype);
    }
    
    public String getName()
    {
        return m_sName;
    }

    public void setName(String s)
    {
        m_sName = s;
    }

    
    public PartialQuery getPartialQuery()
    {
        return m_partialQuery;
    }

    public void setPartialQuery(PartialQuery q)
    {
        m_partialQuery = q;
    }

    public String getRange()
    {
        return m_sRange;
    }

    public void setRange(String s)
    {
        m_sRange = s;
    }
    
    public RecordType getRecordType()
    {
        return m_rectype;
    }

    public void setRecordType(RecordType t)
    {
        m_rectype = (t != null)?t:RecordType.BIB;
    }

    public void clearRecordType()
    {
        m_rectype = null;
    }
    
    public boolean isCardSearch()
    {
        if (m_bCardSearch)
        {
            return true;
        }
        PartialQuery query = getPartialQuery();
        if (query == null)
        {
            return false;  
        }
        // card search can be set explicitly or indicated by the presence of card fields
        return new QueryHasCardTerm().visit(query);
    }

    void setCardSearch(boolean b)
    {
        m_bCardSearch = b;
    }
    
    public boolean isStoringBoxes()
    {
        return m_bStoringBoxes;
    }

    void setStoringBoxes(boolean b)
    {
        // Only CHECKIN records take the value; for any other type the call is ignored, so the
        // record type has to be set first.
        if (getRecordType() == RecordType.CHECKIN)
        {
            m_bStoringBoxes = b;
        }
    }
    
    public boolean isLookupCall()
    {
        return m_bLookupCall; 
    }

    void setLookupCall(boolean b)
    {
        m_bLookupCall = b;
    }

    public boolean isLookup880()
    {
        return m_bLookup880;
    }

    void setLookup880(boolean b) 
    {
        m_bLookup880 = b;
    }

    public boolean isSearchHoldings()
    {
        return m_bSearchHoldings;
    }

    void setSearchHoldings(boolean b)
    {
        m_bSearchHoldings = b;
    }

    public String getSorterSpec()
    {
        return m_sSorterSpec;
    }

    void setSorterSpec(String s)
    {
        m_sSorterSpec = s;
    }

    public boolean isTemplate()
    {
        return m_bTemplate;
    }

    void setTemplate(boolean b)
    {
        m_bTemplate = b;
    }

    public boolean isLoadedWithRange()
    {
        return m_bLoadedWithRange;
    }

    void setLoadedWithRange(boolean b)
    {
        m_bLoadedWithRange = b;
    }

    public ReviewFileDefinition asReviewFileDefinition()
    {
        ReviewFileDefinition.Builder definitionBuilder = ReviewFileDefinition.builder()
                .retrievingRecordsOfType(RecordBridge.convertRecordType(m_rectype));
        // An absent query leaves the definition with no matching clause.
        if (m_partialQuery != null)
        {
            definitionBuilder.matching(m_partialQuery.asQuery());
        }
        // A current user is needed here; the accounting unit always comes from that user, not from
        // this object.
        definitionBuilder.belongingToRange(m_sRange).restrictedToAccountingUnit(user.getCurrentUser().getAcctunit());
        
        if (isLookupCall())
        {
            definitionBuilder.withFlag(ReviewFileDefinition.Flag.LOOKUP_CALL);
        }

        if (isLookup880())
        {
            definitionBuilder.withFlag(ReviewFileDefinition.Flag.LOOKUP_880);
        }

        // Uses isCardSearch, not the raw flag, so a query holding card fields sends SEARCH_CARD
        // even if the flag was never set.
        if (isCardSearch())
        {
            definitionBuilder.withFlag(ReviewFileDefinition.Flag.SEARCH_CARD);
        }

        if (isSearchHoldings())
        {
            definitionBuilder.withFlag(ReviewFileDefinition.Flag.SEARCH_HOLDINGS);
        }
        if (isStoringBoxes())
        {
            definitionBuilder.withFlag(ReviewFileDefinition.Flag.STORE_BOXES);
        }

        return definitionBuilder.build();
    }
    
    /**
     * Loads this boolqueryinfo from the review file identified by its name; always returns true.
     */
    public boolean retrieve(ErrorHandler handler)
    {
        // the file id follows the first three characters of the name
        int fileId = Integer.parseInt(this.getName().substring(3));
        // parseInt above throws NumberFormatException if the rest of the name is not a number; the
        // file's definition, or EMPTY when it has none, then supplies every field set below.
        ReviewFile file = ReviewFileServiceMethods.fileForId(fileId).get();
        ReviewFileDefinition definition = file.definition().or(ReviewFileDefinition.EMPTY);

        setPartialQuery(Queries.asPartial(definition.query().orNull()));
        setRange(ReviewFileServiceMethods.rangeFrom(definition));
        setRecordType(RecordBridge.convertRecord2Type(definition.recordType()));

        // Name, sorter spec, template and loaded-with-range state are not changed by this load.
        setLookupCall(definition.hasFlag(ReviewFileDefinition.Flag.LOOKUP_CALL));
        setLookup880(definition.hasFlag(ReviewFileDefinition.Flag.LOOKUP_880));
        // Record type was set just before, as setStoringBoxes keeps the flag only for CHECKIN.
        setStoringBoxes(definition.hasFlag(ReviewFileDefinition.Flag.STORE_BOXES));
        setCardSearch(definition.hasFlag(ReviewFileDefinition.Flag.SEARCH_CARD));
        setSearchHoldings(definition.hasFlag(ReviewFileDefinition.Flag.SEARCH_HOLDINGS));

        return true;
    }
    
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if ((obj instanceof boolqueryinfo) == false)
        {
            return false;
        }
        boolqueryinfo that = (boolqueryinfo)obj;
        
        // Compares all twelve fields, the same set hashCode hashes, so equal objects hash alike.
        return Objects.equal(m_sName, that.m_sName) &&
               Objects.equal(m_partialQuery, that.m_partialQuery) && 
               Objects.equal(m_sRange, that.m_sRange) &&
               Objects.equal(m_rectype, that.m_rectype) &&
               Objects.equal(m_bCardSearch, that.m_bCardSearch) && 
               Objects.equal(m_bStoringBoxes, that.m_bStoringBoxes) && 
               Objects.equal(m_bLookupCall, that.m_bLookupCall) && 
               Objects.equal(m_bLookup880, that.m_bLookup880) &&
               Objects.equal(m_bSearchHoldings, that.m_bSearchHoldings) &&
               Objects.equal(m_sSorterSpec, that.m_sSorterSpec) && 
               Objects.equal(m_bTemplate, that.m_bTemplate) && 
        	   Objects.equal(m_bLoadedWithRange, that.m_bLoadedWithRange);
    }

    public int hashCode()
    {
        return Objects.hashCode(m_sName, m_partialQuery, m_sRange, m_rectype, m_bCardSearch,
               m_bStoringBoxes, m_bLookupCall, m_bLookup880, m_bSearchHoldings, m_sSorterSpec,
               m_bTemplate, m_bLoadedWithRange);
    }
   
    public String toString()
    {
        return String.format("%s, range: %s, template: %s", m_sName, m_sRange, m_bTemplate);
    }

    public Object clone()
    {
        // The factory applies the BIB default, so the record type is copied afterwards to keep a
        // cleared null type. The storing-boxes flag is copied directly, bypassing the CHECKIN
        // check in its setter, and the partial query is the same instance.
        boolqueryinfo clone = Create.withNameAndQuery(getName(), getPartialQuery());
        clone.m_sRange = m_sRange;
        clone.m_rectype = m_rectype;
        clone.m_bCardSearch = m_bCardSearch;
        clone.m_bStoringBoxes = m_bStoringBoxes;
        clone.m_bLookupCall = m_bLookupCall;
        clone.m_bLookup880 = m_bLookup880;
        clone.m_bSearchHoldings = m_bSearchHoldings;
        clone.m_sSorterSpec = m_sSorterSpec;
        clone.m_bTemplate = m_bTemplate;
        clone.m_bLoadedWithRange = m_bLoadedWithRange;
        
        return clone;
    }
    
    /**
     * Factory for boolqueryinfo.
     * Use {@code Create#with...()} to create a boolqueryinfo with the proper characteristics in an obvious way.
     */
    public static class Create
    {
        /**
         * Every factory method passes a null type, so each new object starts with BIB; this one
         * has an empty name and an empty partial query.
         */
        public static boolqueryinfo empty() { return withNameAndEmptyQuery(""); }
        /**
         * An absent query is null, which isCardSearch and asReviewFileDefinition treat as having
         * no query, unlike the empty PartialQuery below.
         */
        public static boolqueryinfo withNameAndAbsentQuery(final String name) { 
            return withNameAndQuery(name, null);
        }
        public static boolqueryinfo withNameAndEmptyQuery(final String name) { 
            return withNameAndQuery(name, PartialQuery.from());
        }
        public static boolqueryinfo withNameAndQuery(final String name, final PartialQuery partialQuery) {
            return withNameQueryRangeAndType(name, partialQuery, null, null);
        }
        public static boolqueryinfo withNameQueryRangeAndType(final String name, final com.taltalix.bool.domain.PartialQuery partialQuery, final String range, final com.taltalix.record.RecordType type) {
            return new boolqueryinfo(name, partialQuery, range, type);
        }
        /**
         * Templates start with no query.
         */
        public static boolqueryinfo templateNamed(final String name) {
            final boolqueryinfo query = withNameAndAbsentQuery(name);
            query.setTemplate(true);
            return query;
        }
    }

    /**
     * Visitor that reports whether any target in a partial query is an ID target whose Integer
     * discriminator maps to one of cardFields.
     */
    private static class QueryHasCardTerm extends PartialQueryVisitor.Adapter<Boolean>
    {
        private static final ImmutableSet<BoolField> cardFields = 
             ImmutableSet.of(BoolField.C_BOX_STATUS, 
                             BoolField.C_COVER_DATE, 
                             BoolField.C_COVER_DATE_SEASON, 
                             BoolField.C_TRANS_DATE, 
                             BoolField.C_CLAIM,
                             BoolField.C_ARR_COPIES, 
                             BoolField.C_BOX_NOTE, BoolField.C_CARD_STATUS);
        private boolean hasCardTerm;

        /**
         * Clears the flag so a walk starts from false.
         */
        @Override
        protected void reset()
        {
            hasCardTerm = false;
        }

        @Override
        protected Boolean result() { return Boolean.valueOf(hasCardTerm); }

        @Override
        public void targetVisited(final Optional<RecordSpec> ifRecord, final Optional<TargetSpec.Type> ifType, final Optional<Object> ifDiscriminator)
        {
            // Other target types and missing or non-Integer discriminators are ignored; once set,
            // the flag stays true for the rest of the walk.
            if(ifType.orNull() == TargetSpec.Type.ID && ifDiscriminator.orNull() instanceof Integer)
            {
                final Integer id = (Integer) ifDiscriminator.get();
                final BoolField field = BoolField.getByCode(id);
                if(field != null && cardFields.contains(field))
                {
                    hasCardTerm = true;
                }
            }
        }
    }
}
