package com.taltalix.sky.common.query;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;

import javax.swing.SortOrder;

/**
 * Query criteria.
 */
public class Query<D extends Enum<D> & Dimension> {
   /** 
    * Default {@link #count() entries to return}: {@value}
    */
   static final int DFLT_COUNT = 100;
   
   /**
    * Creates an unfiltered, unsorted query.
    */
   public Query() {
      // These are expected sizes only: about 6 dimensions with 2 values each, and the map still
      // grows. A set multimap keeps one copy of a value repeated for the same dimension.
      filters = HashMultimap.create(6, 2);
   }
   
   /**
    * Entries to skip before counting and returning matching entries.
    * Defaults to 0 (no leading entries are skipped).
    * 
    * @return entries to skip before counting matches
    * @see #offset(int)
    */
   public int offset() {return offset;}
   private int offset = 0;
   
   /**
    * Sets the {@link #offset() } entries to skip. Negative values become 0.
    * 
    * @param offset - entries to skip before counting matches
    * @return this query
    */
   public Query offset(int offset) {
      this.offset = offset >= 0 ? offset : 0;
      return this;
   }
   
   /**
    * Maximum number of matching entries to count and return. Defaults to
    * {@link #DFLT_COUNT}.
    * 
    * @return maximum number of entries to return
    * @see #count(int)
    */
   public int count() {return count;}
   private int count = DFLT_COUNT;
   
   /**
    * Sets the {@link #count() count} entries to count. Negative values
    * become 0.
    *
    * @param count - maximum entries to count
    * @return this query
    */
   public Query count(int count) {
      this.count = count >= 0 ? count : 0;
      return this;
   }
   
   // ==========================================================================
   // Filters
   // ==========================================================================
   public Collection<D> filteredDimensions() {return filters.keySet();}
   
   /**
    * Gets the values with which a particular query dimension has been filtered,
    * regardless of the values' type. See {@link #filteredBy(Enum,Class) }.
    * 
    * @param dimension - query dimension
    * @return <code>dimension</code>'s current filter values
    * 
    * @see #filteredBy(Dimension, Class)
    */
   public Collection<Object> filteredBy(D dimension) {
      return filteredBy(dimension, Object.class);
   }
   
   /**
    * Gets the values of a particular type with which a query dimension has been
    * filtered.
    * 
    * @param dimension - query dimension
    * @param valueClass - values' type
    * @return current <code>valueClass</code> filter values for a particular
    *         <code>dimension</code>
    */
   public <T> Collection<T> filteredBy(D dimension, Class<T> valueClass) {
      // Multimap.get never returns null; a dimension with no filter gives an empty collection.
      Collection<Object> values = filters.get(dimension);
      if ( values.isEmpty() ) {
         return ImmutableList.of();
      } else {
         ImmutableList.Builder<T> valuesBuilder = ImmutableList.builder();
         for ( Object value : values ) {
            // Values of other types are skipped, so a narrower valueClass gives a subset, while
            // Object.class returns every value.
            if ( valueClass.isAssignableFrom(value.getClass()) ) {
               valuesBuilder.add(valueClass.cast(value));
            }
         }
         return valuesBuilder.build();
      }
   }
   
   /**
    * Adds filter values to a dimension. Null values and values not matching
    * the dimension's {@link Dimension#filterClass() filter class} are ignored.
    */
   public Query filterBy(D dimension, Object... values) {
      // Values are checked one by one, so a mixed call keeps only the matching ones. Filters only
      // accumulate, and an empty call changes nothing; clearFilters is the only way to drop them.
      for ( Object value : values ) {
         if (      value != null 
               && dimension.filterClass().isAssignableFrom(value.getClass()) ) {
            filters.put(dimension, value);
         }
      }
      return this;
   }
   
   public void clearFilters() {filters.clear();}
   private Multimap<D, Object> filters;
   
   // ==========================================================================
   // Sorting
   // ==========================================================================
   public D sortedBy() {return sortDimension;}
   
   public SortOrder sortOrder() {return sortOrder;}
   
   /**
    * Sets the sort dimension, defaulting to ascending order if unsorted. A
    * <code>null</code> dimension clears sorting.
    */
   public Query sortBy(D sortDimension) {
      if ( sortDimension != null ) {
         this.sortDimension = sortDimension;
         // An order chosen earlier is kept: descending() followed by sortBy(d) stays descending.
         if ( this.sortOrder == SortOrder.UNSORTED ) {ascending();}
      } else {
         this.sortDimension = null;
         this.sortOrder = SortOrder.UNSORTED;
      }
      return this;
   }
   private D sortDimension;
   
   public Query sortOrder(SortOrder sortOrder) {
      // Null is ignored rather than clearing the order; sortBy(null) clears it. UNSORTED is
      // accepted even while a sort dimension is set.
      if ( sortOrder != null ) {
         this.sortOrder = sortOrder;
      }
      return this;
   }
   private SortOrder sortOrder = SortOrder.UNSORTED;
   
   public Query ascending() {return sortOrder(SortOrder.ASCENDING);}
   
   public Query descending() {return sortOrder(SortOrder.DESCENDING);}
   
   // ==========================================================================
   // Object::
   // ==========================================================================
   /**
    * Tests query dimensions for object identity and then any enabled filters or
    * sort values for object equivalence.
    * 
    * @param obj - object for equivalence testing
    * @return <code>true</code> if this object and <code>obj</code> are the
    *         same object or they are of the same class and have equal query
    *         property values
    */
   @Override
   public boolean equals(Object obj) {
      if ( obj == this ) {
         return true;
      } else {
         if ( obj instanceof Query ) {
            Query that = (Query)obj;
            // Filters compare as set multimaps, so the order in which values were added does not
            // matter.
            return      Objects.equal(this.offset,        that.offset)
                     && Objects.equal(this.count,         that.count)
                     && Objects.equal(this.sortDimension, that.sortDimension)
                     && Objects.equal(this.sortOrder,     that.sortOrder)
                     && Objects.equal(this.filters,       that.filters);
         } else {
            return false;
         }
      }
   }

   /**
    * Hashes the same query properties compared by {@link #equals(Object)}.
    */
   @Override
   public int hashCode() {
      return Objects.hashCode(offset, count, sortDimension, sortOrder, filters);
   }

   /**
    * Summarizes the query's properties.
    */
   @Override
   public String toString() {
      return Objects.toStringHelper(getClass())
         .add("offset", offset())
         .add("count",  count())
         .add("sort",   describeSort())
         .add("filters",describeFilters())
         .toString();
   }
   
   private String describeSort() {
      return      sortDimension != null
         ?     String.format("%s,%s", this.sortDimension, this.sortOrder)
         :     "<none>";
   }
   
   /**
    * For example, dimension A with values 1 and 2 plus dimension B with value 3 gives
    * [A=[1,2],B=[3]]. Dimension order follows hash iteration and may differ between runs.
    */
   private String describeFilters() {
      List<String> pairs = Lists.newArrayList();
      for ( D dimension : filteredDimensions() ) {
         pairs.add(
            String.format("%s=[%s]",
               dimension,
               Joiner.on(',').join(filteredBy(dimension))));
      }
      return String.format("[%s]", Joiner.on(',').join(pairs));
   }
}
