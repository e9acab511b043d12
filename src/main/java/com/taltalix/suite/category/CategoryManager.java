/*
 * Contract for reading categories by id, by code or by application group, and for creating, saving
 * and deleting them. getAllCategories returns a raw List, so callers must cast its elements.
 */
package com.taltalix.suite.category;

import java.util.List;

public interface CategoryManager
{
	// Retrieval
	public List getAllCategories();
	public Category findCategoryById(Long id);
	public Category findCategoryByCode(String code);
	public Category getSystemCategory();
	public List<Category> getEncoreCategories();
	public List<Category> getProgcalCategories();
	public List<Category> getDataSrcCategories();
	public List<Category> getSymposiaCategories();
	public List<Category> getSMSLocalCategories();
	public List<Category> getSMSHubCategories();
	public List<Category> getEncoreReporterCategories();
	
	// Persistence
	public Category createCategory(String suiteCode);
	public void saveCategory(Category cat);
	public void deleteCategory(Category cat);
	
}
