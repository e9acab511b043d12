package com.taltalix.bool.domain;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.Set;

/**
 * Defines a query and retrieval parameters to populate a review file, along with flags to control how the file may be later manipulated.
 */
public class ReviewFileDefinition
{
  /**
   * Enumerates the list of supported flags that can be set on review files and the definitions used to build them.
   */
  public enum Flag
  {
    /** Indicates that new records are appended to the existing set of results, without initializing the review file first. */
    APPEND,
    
    /** Indicates that a call number lookup should be performed on MARC records pulled into the file as part of query processing. */
    LOOKUP_CALL,
    
    /** Indicates that a matching record with a MARC 880 field should be added to the file when matching another record. */
    LOOKUP_880,
    
    /** Indicates that the search phase should be skipped when populating results, and that the file should instead filled with a list of copy records whose internal ids (copy number) were specified in the query. */
    NO_SEARCH,
    
    /** Indicates that only the card catalog record should be retrieved for items searched; i.e. do not include holding records. */
    SEARCH_CARD,
    
    /** Indicates that a separate search should return any records with internal identifiers matching those of resulting item records. */
    SEARCH_HOLDINGS,
    
    /** Indicates that search commands (xS and xSR, for various record types x) should display the number of boxes (units of related records under the same page of display) matched instead of the list of records matched. */
    STORE_BOXES,
    
    ;
  }
  
  /**
   * Only recordType is not wrapped in Optional; it may be null, as in EMPTY.
   */
  private final RecordType recordType;
  private final Optional<String> range;
  private final Optional<Integer> acctUnit;
  private final Optional<Query> query;
  private final Optional<String> sortKey;
  private final Optional<String> orderKey;
  private final Optional<Integer> batchSize;
  private final Optional<RecordKey> resumptionKey;
  /**
   * Always an immutable enum set when coming from build, so flags cannot change after
   * construction.
   */
  private final Set<Flag> flags;
  
  private ReviewFileDefinition(
      RecordType recordType,
      Optional<String> range,
      Optional<Integer> acctUnit,
      Optional<Query> query,
      Optional<String> sortKey,
      Optional<String> orderKey,
      Optional<Integer> batchSize,
      Optional<RecordKey> resumptionKey,
      Set<Flag> flags)
  {
    this.recordType = recordType;
    this.range = range;
    this.acctUnit = acctUnit;
    this.query = query;
    this.sortKey = sortKey;
    this.orderKey = orderKey;
    this.batchSize = batchSize;
    this.resumptionKey = resumptionKey;
    this.flags = flags;
  }
  
  /**
   * Returns the type of record to include in this review file.
   * 
   * @return
   *          Type of record to include.
   */
  public RecordType recordType()
  {
    return recordType;
  }
  
  /**
   * Returns the range on which the search for records to include in this review file should be matched.  Not required for searches of copy records, where a search should be constrained by the location field in the copy record.
   * 
   * @return
   *          Range to search for records to include.
   */
  public Optional<String> range()
  {
    return range;
  }

  /**
   * Returns the accounting unit for which the search for records to include in this review file should be constrained.  Only used in search of item records.
   *  
   * @return
   *          Accounting unit to consider when searching for records to include.
   */
  public Optional<Integer> accountingUnit()
  {
    return acctUnit;
  }
  
  /**
   * Returns the query, if any, that must be matched when searching through a range for records to include in this review file.  Not needed for copy records searches, where a search should be constrained by the status fields in the copy record.
   * 
   * @return
   *          Query that records must match to be included in the review file.
   */
  public Optional<Query> query()
  {
    return query;
  }
  
  /**
   * Returns the field by which included records are sorted in this review file.
   * 
   * @return
   *          Sort key for this review file.
   */
  public Optional<String> sortKey()
  {
    return sortKey;
  }
  
  /**
   * Returns the field by which records are further ordered in the review file.  Ordering is only performed when rebuilding a review file, such as after resorting a file;  if a {@link ReviewFile} is built from scratch, this value is ignored.
   * 
   * @return
   *          Order key for this review file.
   */
  public Optional<String> orderKey()
  {
    return orderKey;
  }
  
  /**
   * Returns the batch size for processing record from the database, typically when pulling records from the database, counting the number of records matched by a query, or resorting or reordering a file.
   * 
   * @return
   *          Number of records to process in a single batch.
   */
  public Optional<Integer> batchSize()
  {
    return batchSize;
  }
  
  /**
   * Returns the value for the resumption key to use when resuming an interrupted batch process for the review file.  This field is only used internally when recovering from errors and need not be set when building a review file from scratch.
   * 
   * @return
   *          Resume key for resuming an interrupted batch process.
   */
  public Optional<RecordKey> resumptionKey()
  {
    return resumptionKey;
  }
  
  /**
   * Returns whether or not the given optional flag is set.
   * 
   * @param flag
   *          Flag to evaluate for the review file definition.
   * @return
   *          True if and only if the given flag is defined for this review file definition.
   */
  public boolean hasFlag(Flag flag)
  {
    // Returns false for any flag that is not set; EMPTY has none set.
    return flags.contains(flag);
  }
  
  @Override
  public int hashCode()
  {
    return Objects.hashCode(recordType, range, acctUnit, query, sortKey, orderKey, batchSize, resumptionKey, flags);
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (o == this)
    {
      return true;
    }
    if (o instanceof ReviewFileDefinition)
    {
      ReviewFileDefinition that = (ReviewFileDefinition) o;
      // Flags compare as sets, so the order they were added in the builder does not matter.
      return
          Objects.equal(this.recordType, that.recordType) &&
          Objects.equal(this.range, that.range) &&
          Objects.equal(this.acctUnit, that.acctUnit) &&
          Objects.equal(this.query, that.query) &&
          Objects.equal(this.sortKey, that.sortKey) &&
          Objects.equal(this.orderKey, that.orderKey) &&
          Objects.equal(this.batchSize, that.batchSize) && 
          Objects.equal(this.resumptionKey, that.resumptionKey) &&
          Objects.equal(this.flags, that.flags);
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    return Objects.toStringHelper(this.getClass())
        .add("recordType", recordType)
        .add("range", range)
        .add("acctUnit", acctUnit)
        .add("query", query)
        .add("sortKey", sortKey)
        .add("orderKey", orderKey)
        .add("batchSize", batchSize)
        .add("resumptionKey", resumptionKey)
        .add("flags", flags)
        .toString();
  }
  
  public static Builder builder()
  {
    // Each call gives a new builder with its own flag set.
    return new Builder();
  }
  
  public static class Builder
  {
    // Use nullable unwrapped types internally so that we can check them.
    private RecordType recordType;
    private String range;
    private Integer acctUnit;
    private Query query;
    private String sortKey; 
    private String orderKey;
    private Integer batchSize;
    private RecordKey resumptionKey;
    /**
     * Mutable while building. Build copies it into an immutable set, so later builder changes
     * never reach a built definition.
     */
    private Set<Flag> flags;
    
    public Builder()
    {
      super();
      // Starts with no flags, so a default build has none.
      flags = Sets.newHashSet();
    }
    
    /**
     * Overwrites every field, including flags. Call it before other setters, or their values are
     * lost.
     */
    public Builder copyOf(ReviewFileDefinition that)
    {
      recordType = that.recordType();
      range = that.range().orNull();
      acctUnit = that.accountingUnit().orNull();
      query = that.query().orNull();
      sortKey = that.sortKey().orNull();
      orderKey = that.orderKey().orNull();
      batchSize = that.batchSize().orNull();
      resumptionKey = that.resumptionKey().orNull();
      // Cleared first so that flags added earlier on this builder do not survive the copy.
      flags.clear();
      for (Flag flag : Flag.values())
      {
        if (that.hasFlag(flag)) { flags.add(flag); }
      }
      return this;
    }
    
    public Builder retrievingRecordsOfType(RecordType recordType)
    {
      this.recordType = recordType;
      return this;
    }
    
    public Builder belongingToRange(String range)
    {
      this.range = range;
      return this;
    }
    
    /**
     * Passing null leaves the accounting unit absent at build. The other nullable setters behave
     * the same way.
     */
    public Builder restrictedToAccountingUnit(Integer accountingUnit)
    {
      acctUnit = accountingUnit;
      return this;
    }
    
    public Builder matching(Query query)
    {
      this.query = query;
      return this;
    }
    
    public Builder sortedBy(String sortKey)
    {
      this.sortKey = sortKey;
      return this;
    }
    
    public Builder orderedBy(String orderKey)
    {
      this.orderKey = orderKey;
      return this;
    }
    
    public Builder usingBatchSize(Integer batchSize)
    {
      this.batchSize = batchSize;
      return this;
    }
    
    public Builder resumingFrom(RecordKey resumptionKey)
    {
      this.resumptionKey = resumptionKey;
      return this;
    }

    /**
     * Flags only accumulate; adding one twice has no effect. Only copyOf removes flags.
     */
    public Builder withFlag(Flag flag)
    {
      flags.add(flag);
      return this;
    }
    
    /**
     * Builds an instance of {@link ReviewFileDefinition} from the fields set in this builder object.
     * 
     * @return
     *          New instance of the class for this builder.
     */
    public ReviewFileDefinition build()
    {
      // A range of "R" means append; carry it as the APPEND flag with no range instead.
      if (Strings.nullToEmpty(range).equals("R"))
      {
        // This rewrite changes the builder itself, so any later build also sees a null range and
        // APPEND set. For example, belongingToRange("R") gives an absent range with APPEND set.
        range = null;
        flags.add(Flag.APPEND);
      }
      
      // Unset fields become absent. recordType passes through unchecked, so it may be null.
      return new ReviewFileDefinition(
          recordType,
          Optional.fromNullable(range),
          Optional.fromNullable(acctUnit),
          Optional.fromNullable(query),
          Optional.fromNullable(sortKey),
          Optional.fromNullable(orderKey),
          Optional.fromNullable(batchSize),
          Optional.fromNullable(resumptionKey),
          Sets.immutableEnumSet(flags));
    }
  }
  
  /**
   * Default definition with null fields, for building incrementally.  Use as follows:
   * {@code
   *   ReviewFileDefinition
   *       .builder()
   *       .copyOf(ReviewFileDefinition.EMPTY)
   *       .sortedBy(sortKey)
   *       .build();
   * }
   */
  public final static ReviewFileDefinition EMPTY = builder().build();
}
