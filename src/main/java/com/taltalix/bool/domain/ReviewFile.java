/*
 * Holds one review file's attributes in final fields: numeric id, capacity, size and modification
 * time, a status, and an optional name, definition, user, owner, and sort, list and export text.
 * Instances come only from Builder, whose build wraps nullable values into Optional and turns an
 * unset status into UNKNOWN. Equality, hashing and toString each cover all twelve fields, so a new
 * field must be added to all three.
 */
package com.taltalix.bool.domain;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.taltalix.record2.RecordType;

public class ReviewFile
{
  /**
   * build substitutes UNKNOWN when no status was given, so status() never returns null.
   */
  public enum Status
  {
    COMPLETE,
    EMPTY,
    ERROR,
    IN_PROGRESS,
    LISTING,
    SORTING,
    UNKNOWN,
    ;
  }
  
  /**
   * The int and long fields are 0 when their builder setter is never called.
   */
  private final int id;
  private final int capacity;
  private final Status status;
  private final long modified;
  /**
   * Absent when the builder value was null or never set; unlike status, no default is filled in.
   */
  private final Optional<String> name;
  private final Optional<ReviewFileDefinition> definition;
  private final int size;
  private final Optional<String> user;
  private final Optional<String> owner;
  private final Optional<String> sortDefinition;
  private final Optional<String> listDefinition;
  private final Optional<String> exportDefinition;
  
  /**
   * Private, so build is the only caller; the arguments arrive already wrapped and are stored
   * without further checks.
   */
  private ReviewFile(
      int id,
      int capacity,
      Status status,
      long modified,
      Optional<String> name,
      Optional<ReviewFileDefinition> definition,
      int size,
      Optional<String> user,
      Optional<String> owner,
      Optional<String> sortDefinition,
      Optional<String> listDefinition,
      Optional<String> exportDefinition)
  {
    this.id = id;
    this.capacity = capacity;
    this.status = status;
    this.modified = modified;
    this.name = name;
    this.definition = definition;
    this.size = size;
    this.user = user;
    this.owner = owner;
    this.sortDefinition = sortDefinition;
    this.listDefinition = listDefinition;
    this.exportDefinition = exportDefinition;
  }
  
  public int id()
  {
    return id;
  }
  
  public int capacity()
  {
    return capacity;
  }
  
  public Status status()
  {
    return status;
  }
  
  public long modifiedTimestamp()
  {
    return modified;
  }
  
  public Optional<String> name()
  {
    return name;
  }
  
  public Optional<ReviewFileDefinition> definition()
  {
    return definition;
  }
  
  public Optional<RecordType> recordType()
  {
    // Absent both when there is no definition and when the definition's record type is null, e.g.
    // a definition built from ReviewFileDefinition.EMPTY, so callers need only test isPresent.
    return definition.isPresent() ? Optional.fromNullable(definition.get().recordType()) : Optional.<RecordType>absent();
  }
  
  public int size()
  {
    return size;
  }
  
  public Optional<String> user()
  {
    return user;
  }
  
  public Optional<String> owner()
  {
    return owner;
  }
  
  public Optional<String> sortDefinition()
  {
    return sortDefinition;
  }
  
  public Optional<String> listDefinition()
  {
    return listDefinition;
  }
  
  public Optional<String> exportDefinition()
  {
    return exportDefinition;
  }
  
  @Override
  public int hashCode()
  {
    // Hashes the same twelve fields that equals compares, so equal instances get equal hash codes.
    return Objects.hashCode(id, capacity, status, modified, name, definition, size, user, owner, sortDefinition, listDefinition, exportDefinition);
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (o == this)
    {
      return true;
    }
    if (o instanceof ReviewFile)
    {
      ReviewFile that = (ReviewFile) o;
      // Objects.equal boxes the primitive fields and compares them by value, so every field,
      // modification time included, must match.
      return
          Objects.equal(id, that.id) &&
          Objects.equal(capacity, that.capacity) &&
          Objects.equal(status, that.status) &&
          Objects.equal(modified, that.modified) &&
          Objects.equal(name, that.name) &&
          Objects.equal(definition, that.definition) &&
          Objects.equal(size, that.size) &&
          Objects.equal(user, that.user) &&
          Objects.equal(owner, that.owner) &&
          Objects.equal(sortDefinition, that.sortDefinition) &&
          Objects.equal(listDefinition, that.listDefinition) &&
          Objects.equal(exportDefinition, that.exportDefinition);
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    // Optional fields print in their wrapped form, e.g. Optional.of(...) or Optional.absent().
    return Objects.toStringHelper(this.getClass())
        .add("id", id)
        .add("capacity", capacity)
        .add("status", status)
        .add("modified", modified)
        .add("name", name)
        .add("definition", definition)
        .add("size", size)
        .add("user", user)
        .add("owner", owner)
        .add("sortDefinition", sortDefinition)
        .add("listDefinition", listDefinition)
        .add("exportDefinition", exportDefinition)
        .toString();
  }
  
  /**
   * Each call returns a new builder, so no state is shared between builders.
   */
  public static Builder builder()
  {
    return new Builder();
  }
  
  /**
   * Collects nullable values. Setters overwrite, so the last call for a field wins, and build
   * leaves the builder unchanged, so it can be built again.
   */
  public static class Builder
  {
    private int id;
    private int capacity;
    private Status status;
    private long modified;
    private String name;
    private ReviewFileDefinition definition;
    private int size;
    private String user;
    private String owner;
    private String sortDefinition;
    private String listDefinition;
    private String exportDefinition;
    
    public Builder forId(int id)
    {
      this.id = id;
      return this;
    }
    
    public Builder withCapacity(int capacity)
    {
      this.capacity = capacity;
      return this;
    }
    
    public Builder withStatus(Status status)
    {
      this.status = status;
      return this;
    }

    public Builder modifiedAt(long modified)
    {
      this.modified = modified;
      return this;
    }

    public Builder named(String name)
    {
      this.name = name;
      return this;
    }
    
    public Builder definedBy(ReviewFileDefinition definition)
    {
      this.definition = definition;
      return this;
    }

    public Builder withSize(int size)
    {
      this.size = size;
      return this;
    }
    
    public Builder usedBy(String user)
    {
      this.user = user;
      return this;
    }

    public Builder ownedBy(String owner)
    {
      this.owner = owner;
      return this;
    }
    
    public Builder sortingDefinedBy(String sortDefinition)
    {
      this.sortDefinition = sortDefinition;
      return this;
    }
    
    public Builder listingDefinedBy(String listDefinition)
    {
      this.listDefinition = listDefinition;
      return this;
    }
    
    public Builder exportingDefinedBy(String exportDefinition)
    {
      this.exportDefinition = exportDefinition;
      return this;
    }
    
    public ReviewFile build()
    {
      // For example, builder().forId(5).named(null).build() yields id 5, capacity, size and
      // modified all 0, status UNKNOWN, and every Optional absent.
      return new ReviewFile(
          id,
          capacity,
          Optional.fromNullable(status).or(Status.UNKNOWN),
          modified,
          Optional.fromNullable(name),
          Optional.fromNullable(definition), 
          size,
          Optional.fromNullable(user),
          Optional.fromNullable(owner),
          Optional.fromNullable(sortDefinition),
          Optional.fromNullable(listDefinition),
          Optional.fromNullable(exportDefinition));
    }
  }
}
