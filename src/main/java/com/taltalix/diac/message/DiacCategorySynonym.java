/*
 * Wraps a DiacCategory for the JSON synonym marshallers and provides the two conversion functions
 * between a category and its wrapper. Equality is delegated to the wrapped category.
 */
package com.taltalix.diac.message;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.taltalix.diac.DiacCategory;

/**
 * Wraps a DiacCategory so it can be marshalled through a JSON synonym class.
 */
public class DiacCategorySynonym {
	
	private final DiacCategory category;

	public DiacCategorySynonym( DiacCategory c ) { category = c; }

	@Override public boolean equals( Object o ) {
		if ( o == this ) return true; // an instance always compares equal to itself
		if ( o instanceof DiacCategorySynonym ) {
			DiacCategorySynonym that = (DiacCategorySynonym)o;
			// Guava's Objects.equal also treats two null categories as equal.
			return Objects.equal( this.category, that.category );
		}
		return false;
	}

	public static final Function<DiacCategorySynonym,DiacCategory> fromSynonym
		= new Function<DiacCategorySynonym,DiacCategory>() {
			@Override public DiacCategory apply( DiacCategorySynonym s ) {
				// The same category instance is returned, not a copy.
				return s.category;
			}
		};
	
	public static final Function<DiacCategory,DiacCategorySynonym> toSynonym
		= new Function<DiacCategory,DiacCategorySynonym>() {
			@Override public DiacCategorySynonym apply( DiacCategory c) {
				// A new wrapper is created on every call, which is why equality has to compare the
				// wrapped categories.
				return new DiacCategorySynonym(c );
			}
		};
	
}
