/*
 * Holds an immutable name-to-value map for binding into a named statement. Every factory,
 * including from(), of() and EMPTY, goes through the builder, which drops null values, so
 * instances hold no nulls and compare by map contents.
 */
package com.taltalix.gensql;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * The immutable parameters to be used with the named statement.
 */
public class Parameters {

  public static final String SCRATCH_TABLE = "scratch_table";
  
  public static final String ORDER_BY = "order_by";
  
  public static final String OFFSET = "offset";

  public static final String LIMIT = "limit";

  /**
   * Makes the value into parameters from a java map collection. Null values are skipped.
   */
  public static Parameters from(Map<String, Object> m) {
    Builder builder = builder();
    // A null map yields an empty instance.
    if (m != null) {
      for (String name : m.keySet()) {
        builder.add(name, m.get(name));
      }
    }
    return builder.build();
  }
  
  
  private final Map<String,Object> map;
  
  private Parameters(Map<String,Object> m) {
    // Copying detaches the instance from the builder's HashMap; a null name makes this throw,
    // since ImmutableMap rejects null keys.
    map = ImmutableMap.copyOf(m);
  }
  
  public int size() {
    return map.size();
  }
  
  public Iterable<String> names() {
    return map.keySet();
  }
  
  public <T> Optional<T> get(String name) {
    // The cast is unchecked, so a wrong T fails only where the caller uses the value; an unknown
    // name gives absent.
    return Optional.<T>fromNullable((T) map.get(name));
  }
  
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Parameters) {
      Parameters that = (Parameters) obj;
      return map.equals(that.map);
    }
    return false;
  }
  
  @Override
  public int hashCode() {
    return map.hashCode();
  }
  
  public static final Parameters EMPTY = Parameters.builder().build();
  
  public static Parameters of(String name, Object value) {
    return builder().add(name, value).build();
  }
  
  public static Parameters of(String name1, Object value1, 
                              String name2, Object value2) {
    return builder().add(name1, value1).add(name2, value2).build();
  }

  public static Parameters of(String n1, Object v1, 
                              String n2, Object v2, 
                              String n3, Object v3) {
    return builder().add(n1, v1).add(n2, v2).add(n3, v3).build();
  }

  public static Builder builder() {
    return new Builder();
  }
  
  
  public static class Builder {
    
    private Map<String,Object> map = Maps.newHashMap();
    
    public Builder add(String name, Object value) {
      // A repeated name overwrites the earlier value unless the new one is null, so of("a", 1,
      // "a", null) keeps a=1.
      if (value != null) {
        map.put(name, value); 
      }
      return this;
    }
    
    public Parameters build() {
      return new Parameters(map);
    }
  }
  
}
