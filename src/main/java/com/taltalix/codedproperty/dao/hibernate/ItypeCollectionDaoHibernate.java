/*
 * Serves ItypePropertyImpl entities grouped under LibraryCollectionImpl records. Every base method
 * that reads or writes categoryId is overridden here to use the property's collectionId field
 * instead. Collection records themselves, meaning lookup, creation, default and ordering, still go
 * through the base methods against LibraryCollectionImpl. Property lookups by code use the base
 * findPropertyByCode, which for this class parses the code as an integer and matches codeNum.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.ItypePropertyImpl;
import com.taltalix.codedproperty.dao.LibraryCollectionImpl;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class ItypeCollectionDaoHibernate extends CodedPropertyDaoHibernate<ItypePropertyImpl, LibraryCollectionImpl>{

	@Override
	public Class<ItypePropertyImpl> getPersistentClass() {
		return ItypePropertyImpl.class;
	}

	/**
	 * Any failure is thrown, like the base version.
	 */
	@Override
	public List<ItypePropertyImpl> getPropertiesForCategory(Long codeNum) {

		List<ItypePropertyImpl> properties = null;
		
		try {
			// Lists the itypes in collection codeNum, ordered by displayOrder; an unknown id gives
			// an empty list. A failure is logged to stderr, then wrapped in a RuntimeException,
			// not the base HibernateException.
			properties = (List<ItypePropertyImpl>) getSession().createCriteria(getPersistentClass())
				.add(Restrictions.eq("collectionId", codeNum))
				.addOrder(Order.asc("displayOrder"))
				.list();
			
		}catch (Exception e) {
			System.err.print("get ItypeProperties For Target Audience Error: " + e.getMessage() + "\n");
			throw new RuntimeException(e);
		}
		
		return properties;
	}
	
	@Override
	public List<ItypePropertyImpl> getAssignedProperties() {
		List<ItypePropertyImpl> properties = null;
	
		try {	
			// Returns itypes that have any collection set, ascending by displayOrder; a failure is
			// logged and rethrown as a RuntimeException.
			properties = (List<ItypePropertyImpl>) getSession()
				.createCriteria(getPersistentClass())
				.add(Restrictions.isNotNull("collectionId"))
				.addOrder(Order.asc("displayOrder"))
				.list();			
		} catch (Exception e) {
			System.err.print("getAssignedProperties Error: " + e.getMessage() + "\n");
			throw new RuntimeException(e);
		}
		
		return properties;
	}
	
	
	@Override
	public List<ItypePropertyImpl> getUnassignedProperties() {
		List<ItypePropertyImpl> properties = null;
		try {
			// Unlike the assigned query, an error here is only logged, so a failed query returns
			// null instead of a list; the results come in no set order.
			properties = (List<ItypePropertyImpl>) getSession()
				.createCriteria(getPersistentClass())
				.add(Restrictions.isNull("collectionId"))
				.list();			
		} catch (Exception e) {
			System.err.print("getUnassignedProperties Error: " + e.getMessage() + "\n");
		}
		
		return properties;
	}
	

	@Override
	public int deleteCategory(Long codeNum) {
		
		// Returns -1 for the default collection, 1 after unassigning its itypes and deleting it,
		// and 0 when the id is not found or any step fails.
		LibraryCollectionImpl category = findCategoryById(codeNum);
		
		if (category != null) {
			// do not bother if this category is the default category
			if (category.isDefaultCategory()) {
				return -1;
			} else {
				try {
					// first, get all properties with that category
					List<ItypePropertyImpl> properties = getPropertiesForCategory(codeNum);
					// unassign the category from each property
					for(ItypePropertyImpl prop : properties) {
						// Each itype is cleared and flushed one at a time before the collection is
						// deleted, so the properties stop referencing the id before the collection
						// row is removed.
						prop.setCollectionId(null);
						_persist(prop);
					}
					// delete the category
					_delete(category);
					
					// return success
					return 1;
				} catch(Exception e) {
					// A RuntimeException from getPropertiesForCategory also lands here and becomes
					// a 0 result.
					System.err.print("Error removing target audience #: " + codeNum + "\n" + e.getMessage());
					return 0;
				}
			}
		}	
		
		return 0;
		
	}
	@Override
	public Class<LibraryCollectionImpl> getPersistentCategoryClass() {
		return LibraryCollectionImpl.class;
	}
	
	/**
	 * Runs the same query the base findPropertyByCode uses for this class: code must parse as an
	 * int, else NumberFormatException is thrown, and null comes back when nothing matches.
	 */
	public ItypePropertyImpl findByCode(String code) {
		ItypePropertyImpl prop = (ItypePropertyImpl) getSession()
			.createCriteria(getPersistentClass())
			.add(Restrictions.eq("codeNum", Integer.parseInt(code)))
			.uniqueResult();
		
			return prop;
	}
	
	@Override
	public void setCategory(String code, Long codeNum, Integer displayOrder) {
		
		ItypePropertyImpl property = findPropertyByCode(code);
		
		LibraryCollectionImpl category = findCategoryById(codeNum);
		// Does nothing when either the itype or the collection is missing. For example, code "5",
		// collection 3 and order 2 give itype codeNum 5 collectionId 3 and displayOrder 2, flushed
		// together. A failure is logged, then rethrown as a RuntimeException.
		if (property != null && category != null) {
			
			// set the property category
			property.setCollectionId(codeNum);
			property.setDisplayOrder(displayOrder);
			
			try {
				// persist it
				_persist(property);			
			} catch (Exception e) { 
				System.err.print("setCategory Error setting property: "  + code + " to category: " + codeNum + "\n" + e.getMessage());
				throw new RuntimeException(e);
			}
		}	
	}

	
	@Override
	public void unsetCategory(String code, Long codeNum) {
		ItypePropertyImpl property = findPropertyByCode(code);
		LibraryCollectionImpl category = findCategoryById(codeNum);
		
		if (property != null && category != null) {
			// Clears collectionId only when it equals codeNum, so unsetting collection 3 from an
			// itype that sits in collection 4 leaves it in 4; the property is persisted either
			// way.
			if (property.getCollectionId() != null) {
				if (property.getCollectionId().equals(codeNum)) {
					// set the property category to null
					property.setCollectionId(null);
				}
			}
			
			try {
				// persist it
				_persist(property);
			} catch (Exception e) {
				// A failure here is only logged, unlike setCategory, which rethrows.
				System.err.print("unsetCategory Error unsetting property: " + code + " from category: " + codeNum + "\n" + e.getMessage());
			}
		}		
	}
}
