/*
 * Declares persisting, deleting and code lookup for category entities.
 */
package com.taltalix.suite2.dao;

public interface CategoryDao {
	

    void persist(CategoryImpl cat);
	
	void delete(CategoryImpl cat);
	
	CategoryImpl findByCode(String code);
	
}
