/*
 * Storage contract for diac categories: fetch by name, by id, by a set of names or by the
 * staff-enabled flag, save or update one, and remove a named category's entries.
 */
package com.taltalix.diac.dao;

import java.util.Collection;

/** Data Access Object that saves and retrieves DiacCategories.
 */
public interface DiacCategoryDao
{
	public DiacCategoryImpl getDiacCategory(String categoryName);
	public void saveOrUpdate(DiacCategoryImpl category);
	public Iterable<DiacCategoryImpl> categoriesNamed(Iterable<String> names);
	public Collection<DiacCategoryImpl> getAllStaffEnabledDiacCategories();
	public DiacCategoryImpl getDiacCategoryById(int id);
	void removeDiacCategoryEntries(String categoryName);
}
