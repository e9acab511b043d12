package com.taltalix.bool.domain;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.taltalix.record2.RecordType;

/**
 * Defines the type of record which allows the query to match, along with the allowed relationships between these records and others.
 */
public class RecordSpec
{
  /**
   * Enumerates possible ways in which candidate records may relate to others in order to satisfy a predicate matching that record type.
   */
  public enum RelationType
  {
    /**
     * Indicates that two records may have an unspecified relationship.
     */
    SOFT,
    
    /**
     * Indicates that one record can be requested from the other.
     */
    REQUEST,
    
    ;
  }
  
  /**
   * Creates a spec that matches all records of the given type.
   * 
   * @param type
   *          Type of record that will match the target.
   * @return
   *          New instance fulfilling the given parameters.
   */
  public static RecordSpec matchingRecordsOfType(RecordType type)
  {
    // No relation type and no tag, so this matches plain records of the type.
    return new RecordSpec(type, Optional.<RelationType>absent(), null);
  }
  
  /**
   * Creates a spec that matches relations of the given type.
   * 
   * @param type
   *          Type of records that will match the target.
   * @param relationType
   *          Type of relationship between records of the given type and base records in the query. 
   * @return
   *          New instance fulfilling the given parameters.
   */
  public static RecordSpec matchingRelatedRecords(
      RecordType type,
      RelationType relationType)
  {
    // A null relation type becomes absent, giving the same spec as matchingRecordsOfType.
    return new RecordSpec(type, Optional.fromNullable(relationType), null);
  }
  
  /**
   * Creates a spec that matches records soft-related to base records using the given tag.
   * 
   * @param type
   *          Type of records that will match the target.
   * @param relationTag
   *          Tag within base records that will match identifiers of records of this type.
   * @return
   *          New instance fulfilling the given parameters.
   */
  public static RecordSpec matchingRecordsRelatedUsingTag(
      RecordType type,
      char relationTag)
  {
    // A tag always implies a SOFT relation.
    return new RecordSpec(type, Optional.of(RelationType.SOFT), Character.valueOf(relationTag));
  }
  
  /*
   * -------------------- Implementation --------------------
   */
  
  private final RecordType type;
  private final Optional<RelationType> relationType;
  private final Optional<Character> relationTag;
  
  private RecordSpec(
      RecordType type,
      Optional<RelationType> relationType,
      Character relationTag)
  {
    this.type = type;
    this.relationType = relationType;
    // Only the tag arrives nullable. The other factories pass null to leave it absent.
    this.relationTag = Optional.fromNullable(relationTag);
  }
  
  /**
   * Returns the type of record that matches this target.
   * 
   * @return
   *          Record type to match.
   */
  public RecordType type()
  {
    return type;
  }

  /**
   * Returns the type of relationship, if any, between records of this type and the larger query.
   *  
   * @return
   *          Type of relationship between record of this type and the larger query for which it's a target.
   */
  public Optional<RelationType> relationType()
  {
    return relationType;
  }

  /**
   * Returns the tag within a base record that may match with this type of target record.
   * @return
   *          Relation tag defined for this target, or empty if none defined or used.
   */
  public Optional<Character> relationTag()
  {
    return relationTag;
  }
  
  @Override
  public int hashCode()
  {
    // Hashes the same three fields that equals compares, keeping the two consistent.
    return Objects.hashCode(type, relationType, relationTag);
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (o == this)
    {
      return true;
    }
    if (o instanceof RecordSpec)
    {
      RecordSpec that = (RecordSpec) o;
      // Record types are compared by identity; relation types and tags are compared by value.
      return
          type == that.type &&
          Objects.equal(relationType, that.relationType) &&
          Objects.equal(relationTag, that.relationTag);
    }
    return false;
  }
}
