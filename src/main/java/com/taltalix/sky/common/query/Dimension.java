package com.taltalix.sky.common.query;

/**
 * Identifies a query's dimension. Clients should implement this interface with
 * their query's enum type.
 *
 */
public interface Dimension {
   /**
    * Identifies the type of a filter value.
    *
    * @return filter value type
    */
   @SuppressWarnings("rawtypes")
   public Class filterClass();
}
