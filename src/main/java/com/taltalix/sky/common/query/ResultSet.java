package com.taltalix.sky.common.query;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Results returned from a query. Clients must respect the returned result set's
 * immutability.
 *
 * @param <E> result object type
 */
public class ResultSet<E> {
   /**
    * Creates a query result set.
    * 
    * @param total - entries matching a query
    * @param entries - query results, possibly a subset of the total
    */
   public ResultSet(int total, Iterable<? extends E> entries) {
      // Total is not checked against the entries: 250 matches with 100 entries returned is a valid
      // set.
      this.total =  total;
      // The entries are copied, so later changes to the source don't show here;
      // ImmutableList.copyOf throws NullPointerException on a null element.
      this.entries = ImmutableList.copyOf(entries);
   }
   
   /**
    * Total number of entries matching the query.
    * 
    * @return total entries matching a query
    */
   public int total() {return total;}
   private final int total;
   
   /**
    * Entries returned by the query.
    * 
    * @return returned entries, possibly a subset of the total
    */
   public List<? extends E> entries() {return entries;}
   private final List<E> entries;
   
   /**
    * Tests for result set equality based upon property values.
    * 
    * @param obj - object for equality comparison
    * @return <code>true</code> if <code>this</code> is the <code>obj</code> or
    *         their values are equal
    */
   @Override public boolean equals(Object obj) {
      if ( obj == this ) {
         return true;
      } else {
         if ( obj instanceof ResultSet ) {
            ResultSet that = (ResultSet)obj;
            // Entry order matters, because the lists compare element by element.
            return Objects.equal(this.total, that.total)
               && Objects.equal(this.entries, that.entries);
         } else {
            return false;
         }
      }
   }
   
   /**
    * Computes a hash code consistent with {@link #equals(Object)}.
    */
   @Override public int hashCode() {
      return Objects.hashCode(total, entries);
   }
   
   /**
    * Summarizes the result set's property values.
    */
   @Override public String toString() {
      return Objects.toStringHelper(getClass())
         .add("total",   total)
         .add("entries", entries)
         .toString();
   }
}
