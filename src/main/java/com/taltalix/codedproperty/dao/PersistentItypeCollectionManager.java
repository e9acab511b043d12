/*
 * Manages ITYPE coded properties grouped into LibraryCollection categories, adding create and
 * update logic that keeps a flagged default category and records an average record length and
 * average cost per category. Both operations look up the language by its code, write the category
 * through the coded-property dao, then link or unlink property codes to it, with per-code display
 * orders taken from a map. The deprecated overloads forward to the cost-aware versions with a cost
 * of zero.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.ItypeProperty;
import com.taltalix.recordproperty.LibraryCollection;
import com.taltalix.translation.dao.IIILanguageImpl;
import com.taltalix.translation.dao.LanguageDao;

import java.util.Collection;
import java.util.Map;

public class PersistentItypeCollectionManager 
extends PersistentCodedPropertyManager<ItypeProperty, LibraryCollection> {

	public PersistentItypeCollectionManager(
			CodedPropertyDao<ItypeProperty, LibraryCollection> dao,
			LanguageDao languageDao ) {

		super( dao, languageDao );
	}
	
	@Override
	public CodedPropertyType getType() {
		return CodedPropertyType.ITYPE;
	}

	@Override
	public CodedPropertyCategoryType getCategoryType() {
		return CodedPropertyCategoryType.COLLECTION;
	}
	
	@Override
	public ItypeProperty createProperty( Long id, String code ) {
		return new ItypePropertyImpl( id, code, null );
	}
	
	@Override
	@Deprecated
	public void createCodedPropertyCategory( String defaultLanguageCode, 
			String title, boolean isDefaultCategory, float averageRecordLength,
			Collection<String> addCodes, Map<String, Integer> displayOrders ) {
		
		// Callers of this older signature get an average cost of 0.f; everything else passes
		// through unchanged.
		createCodedPropertyCategory( defaultLanguageCode, title, isDefaultCategory, 
				averageRecordLength, 0.f, addCodes, displayOrders );
	}
	
	@Override
	@Deprecated
	public void updateCodedPropertyCategory( long id, 
			String defaultLanguageCode, String title, 
			boolean isDefaultCategory, float averageRecordLength, 
			Collection<String> addCodes, Collection<String> removeCodes, Collection<String> modifyCodes, 
			Map<String, Integer> displayOrders ) {
		
		// As with the create overload, the cost becomes 0.f and the add, remove and modify
		// collections pass through as given.
		updateCodedPropertyCategory( id, defaultLanguageCode, title, 
				isDefaultCategory, averageRecordLength, 0.f, 
				addCodes, removeCodes, modifyCodes, 
				displayOrders );
	}
	
	@Override
	public void createCodedPropertyCategory( String defaultLanguageCode, 
			String title, boolean isDefaultCategory, float averageRecordLength, float averageCost, 
			Collection<String> addCodes, Map<String, Integer> displayOrders) {
		
		// The cast expects the language dao to return an IIILanguageImpl; any other implementation
		// raises ClassCastException here.
		IIILanguageImpl language = (IIILanguageImpl) getLanguageDao().findByCode( defaultLanguageCode );
		// The new category's position is one past the current count: with three categories it gets
		// 4, and with none or a null list it gets 1.
		int max = ( getAllPropertyCategories() != null ) ? getAllPropertyCategories().size() : 0;

		LibraryCollectionImpl defaultCategory = (LibraryCollectionImpl) getCodedPropertyDao().findDefaultCategory();
		// If no default exists yet, the new category becomes default whatever the caller asked;
		// otherwise, when a default is requested, the old one's flag is cleared so two are not
		// flagged at once.
		if ( defaultCategory == null ) {
			isDefaultCategory = true;
		} else if ( isDefaultCategory ) {
			defaultCategory.setDefaultCategory( false );
		}

		final LibraryCollection category = new LibraryCollectionImpl( title, language, isDefaultCategory, max + 1,
                								averageRecordLength, averageCost );
		// Persisted before any codes are linked, because each link below uses category.getId().
		getCodedPropertyDao().persistCategory( category );

		for ( String code : addCodes ) {
			// A code with no entry in displayOrders yields null, which is passed to setCategory as
			// is.
			Integer displayOrder = displayOrders.get( code );

			getCodedPropertyDao().setCategory( code, category.getId(), displayOrder );
		}
	}

	@Override
	public void updateCodedPropertyCategory( long id, 
			String defaultLanguageCode, String title, 
			boolean isDefaultCategory, float averageRecordLength, float averageCost,
			Collection<String> addCodes, Collection<String> removeCodes, Collection<String> modifyCodes, 
			Map<String, Integer> displayOrders ) {
		
		 // Clearing runs before this category's own flag is set further down, so when id already
		 // names the default it ends flagged again; passing false only clears this category's flag
		 // and promotes no other.
		 if ( isDefaultCategory ) {
			LibraryCollectionImpl defaultCategory = (LibraryCollectionImpl) getCodedPropertyDao().findDefaultCategory();
			if ( defaultCategory != null ) {
				defaultCategory.setDefaultCategory( false );
			}
		}
		
		IIILanguageImpl language = (IIILanguageImpl) getLanguageDao().findByCode( defaultLanguageCode );
		// id must name an existing category; a null result fails at setNames with a
		// NullPointerException.
		LibraryCollectionImpl category = (LibraryCollectionImpl) getCodedPropertyDao().findCategoryById( id );
		category.setNames( language, title );
		category.setAvgWidth( averageRecordLength );
		category.setAvgCost( averageCost );
		category.setDefaultCategory( isDefaultCategory );
		getCodedPropertyDao().persistCategory( category );

		// Codes are added, then removed, then re-ordered, so for a code in both addCodes and
		// removeCodes the unsetCategory call runs last.
		for ( String code : addCodes ) {
			Integer displayOrder = displayOrders.get( code );

			getCodedPropertyDao().setCategory( code, id, displayOrder );
		}

		for ( String code : removeCodes ) {
			getCodedPropertyDao().unsetCategory( code, id );
		}
		
		for ( String code : modifyCodes ) {
			Integer displayOrder = displayOrders.get( code );
			// This call gets only the code and order, not the category id; a code absent from
			// displayOrders passes null.
			getCodedPropertyDao().updateCodedPropertyDisplayOrder( code, displayOrder );
		}
	}
}
