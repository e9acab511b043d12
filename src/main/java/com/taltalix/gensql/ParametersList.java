/*
 * Stores one shared list of names and many positional value rows for a batch statement, and yields
 * one Parameters per row on iteration. Each iterator() call starts a fresh cursor at zero, so the
 * list can be walked more than once, and each row is turned into a map only when next() reaches
 * it.
 */
package com.taltalix.gensql;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ParametersList implements Iterable<Parameters> {
  private final String[] names;
  private final List<Object[]> valuesList;
  
  private ParametersList(String[] names, List<Object[]> valuesList) {
    // Without withNames every row yields an empty Parameters.
    this.names = names != null ? names : new String[0];
    this.valuesList = ImmutableList.copyOf(valuesList);
  }
  
  public Iterable<String> names() {
    return ImmutableList.copyOf(names);
  }
  
  @Override
  public Iterator<Parameters> iterator() {
    return new ParametersIterator();
  }
  
  private class ParametersIterator implements Iterator<Parameters> {
    private int cursor = 0;
    
    @Override
    public boolean hasNext() {
      return cursor < valuesList.size();
    }
    
    @Override
    public Parameters next() {
      if (cursor+1 > valuesList.size()) {
        throw new NoSuchElementException();
      }
      Object[] values = valuesList.get(cursor);
      Parameters.Builder paramsBuilder =  Parameters.builder();
      // Values pair with names by position: extra values are ignored, and missing ones and nulls
      // are omitted. So names (a, b) with row (1) or with row (1, null, 3) both give {a=1}.
      for (int i = 0; i < names.length; i++) {
        if (i < values.length) {
          paramsBuilder.add(names[i], values[i]);
        }
      }
      cursor++;
      return paramsBuilder.build();
    }
    
    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
    
  }

  /**
   * Creates a builder for parameters list.
   * 
   * @return the builder
   */
  public static Builder builder() {
    return new Builder();
  }
  
  /**
   * The builder class for parameters list.
   */
  public static class Builder {
    
    private String[] names;
    
    private List<Object[]> valuesList = Lists.newArrayList();
    
    public Builder withNames(String... names) {
      // A later call replaces earlier names; each withValues call appends one row.
      this.names = names;
      return this;
    }
    
    public Builder withValues(Object... values) {
      valuesList.add(values);
      return this;
    }
    
    public ParametersList build() {
      return new ParametersList(names, valuesList);
    }
  }
  
  public static final ParametersList EMPTY = builder().build();
}
