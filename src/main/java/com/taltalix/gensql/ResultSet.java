/*
 * Defines a read-only, cursor-driven view of tabular query results and an in-memory implementation
 * filled through a builder. The builder collects column names, types and rows in order. Impl
 * snapshots them into immutable lists, and callers position a single shared cursor with first()
 * and next() before reading values by column index or name. Column indexes are zero-based in the
 * order addColumn was called.
 */
package com.taltalix.gensql;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.sql.Timestamp;
import java.util.List;

/**
 * The interface to read a result set from a generic SQL implementation.
 */
public interface ResultSet  {
  
  public static final ResultSet EMPTY = new Builder().build();
  
  public int columnCount();
  
  public String columnName(int column);
  
  public int columnType(int column);
  
  public boolean first();
  
  public boolean next();
  
  public Optional<Boolean> getBoolean(String name);

  public Optional<Number> getNumber(String name);
  
  public Optional<String> getString(String name);
  
  public Optional<Timestamp> getTimestamp(String name);
  
  public <T> Optional<T> get(int column);
  
  /**
   * Gets the string threshold size, if set.
   */
  public Optional<Long> getStringThreshold();
  
  /**
   * Sets the string threshold size.
   */
  public void setStringThreshold(Long threshold);

  public static class Impl implements ResultSet {
    private final List<String> columnNames;
    private final List<Integer> columnTypes;
    private final List<Object[]> rows;
    
    private Long stringThreshold;
    
    /**
     * Starts at zero, so reads use the first row even before first() is called; with no rows any
     * read throws from rows.get.
     */
    private transient int cursor;
    
    private Impl(Builder builder) {
      columnNames = builder.columnNames.build();
      columnTypes = builder.columnTypes.build();
      rows = builder.rows.build();
    }
    
    @Override
    public int columnCount() {
      return columnNames.size();
    }
    
    @Override
    public String columnName(int column) {
      return columnNames.get(column);
    }
    
    @Override
    public int columnType(int column) {
      return columnTypes.get(column);
    }
    
    @Override
    public boolean first() {
      cursor = 0;
      return rows.size() > 0;
    }
    
    @Override
    public boolean next() {
      // Stays on the last row and returns false. With two rows, next() moves the cursor from 0 to
      // 1 and returns true, then returns false with the cursor still at 1, matching a loop of
      // first() followed by do-while(next()).
      if (cursor+1 >= rows.size()) {
        return false;
      }
      cursor++;
      return true;
    }
    
    @Override
    public Optional<Boolean> getBoolean(String name) {
      return get(columnFor(name));
    }

    @Override
    public Optional<Number> getNumber(String name) {
      return get(columnFor(name));
    }

    @Override
    public Optional<String> getString(String name) {
      return get(columnFor(name));
    }

    @Override
    public Optional<Timestamp> getTimestamp(String name) {
      return get(columnFor(name));
    }
    
    private int columnFor(String name) {
      // Returns the first matching column, or -1 for an unknown name, which makes get throw
      // ArrayIndexOutOfBoundsException.
      return columnNames.indexOf(name); 
    }
    
    @Override
    public <T> Optional<T> get(int column) {
      // The cast is unchecked, so getBoolean on a text column returns an Optional holding a
      // String; null cells give absent.
      return Optional.<T>fromNullable((T) rows.get(cursor)[column]);
    }
   
    @Override
    public Optional<Long> getStringThreshold() {
      return Optional.fromNullable(stringThreshold);
    }
    
    @Override
    public void setStringThreshold(final Long threshold) {
        // Impl only stores this value; nothing here reads it.
        stringThreshold = threshold;
    }
  }
  
  /**
   * The builder to build a result set.
   */
  public static class Builder {
    private ImmutableList.Builder<String> columnNames =
      ImmutableList.builder();
    private ImmutableList.Builder<Integer> columnTypes =
      ImmutableList.builder();
    private ImmutableList.Builder<Object[]> rows = 
      ImmutableList.builder();
    
    public Builder addColumn(String name, int type) {
      columnNames.add(name);
      // Names and types are added in pairs so the same index finds both.
      columnTypes.add(type);
      return this;
    }
    
    public Builder addRow(Object... row) {
      rows.add(row);
      return this;
    }
    
    public ResultSet build() {
      return new Impl(this);
    }
  }
}
