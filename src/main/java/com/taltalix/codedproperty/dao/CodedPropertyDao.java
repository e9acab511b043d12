package com.taltalix.codedproperty.dao;

import com.taltalix.dataservice.dao.OrderedEntityDao;
import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.translation.dao.IIILanguageImpl;

import java.util.List;

/**
 * The CodedPropertyDao interface is used to provide persistence and retrieval of coded property
 * objects.
 * 
 */
public interface CodedPropertyDao<T extends CodedProperty, S extends CodedPropertyCategory> extends
		OrderedEntityDao<T, Long>
{
	/**
	 * This is a property-name constant. Its value is singular, while CodedPropertyBase keeps
	 * descriptions in a field named descriptions.
	 */
	public static final String DESCRIPTION_PROP = "description";
	
	/**
	 * This is a property-name constant. Its value matches the code field name in
	 * CodedPropertyBase, so keep the two in step.
	 */
	public static final String CODE_PROP = "code";

	/**
	 * Find a property by its code.
	 * 
	 * @param code
	 *            to look up
	 * @return property
	 */
	public T findPropertyByCode(String code);

	/**
	 * Gets the persistent class for this dao.
	 * 
	 * @return class which this dao persists
	 */
	public Class<T> getPersistentClass();

	/**
	 * Get a list of assigned properties.
	 * 
	 * @return list of properties
	 */
	public List<T> getAssignedProperties();

	/**
	 * Get a list of unassigned properties.
	 * 
	 * @return list of properties
	 */
	public List<T> getUnassignedProperties();

	/**
	 * Get a list of properties for the specified category.
	 * 
	 * @param categoryId
	 *            category id
	 * @return list of properties
	 */
	public List<T> getPropertiesForCategory(Long categoryId);

	/**
	 * Find a property category by its id.
	 * 
	 * @param id
	 *            to look up
	 * @return category
	 */
	public S findCategoryById(Long id);

	/**
	 * Gets the persistent category class for this dao.
	 * 
	 * @return class which this dao persists
	 */
	public Class<S> getPersistentCategoryClass();

	/**
	 * Get a list of all property categories.
	 * 
	 * @return list of categories
	 */
	public List<S> getAllPropertyCategories();

	/**
	 * Create and persist a new CodedPropertyCategory.
	 * 
	 * @param language
	 *            name language
	 * @param name
	 *            name of the new category
	 * @param isDefault
	 *            "true" if category is to be the default category
	 * @return long id of the new category's id
	 */
	public long createCategory(IIILanguageImpl language, String name, boolean isDefault);

	/**
	 * Set the display order of the specified property category.
	 * 
	 * @param categoryId
	 *            to modify
	 * @param displayOrder
	 *            to assign
	 */
	public void setCategoryDisplayOrder(Long categoryId, int displayOrder);

	/**
	 * Set the default flag on the specified property category id.
	 * 
	 * @param categoryId
	 *            to set as default
	 */
	public void setCategoryDefault(Long categoryId);

	/**
	 * Set the display name on the specified property category in the specified language.
	 * 
	 * @param categoryId
	 *            id
	 * @param language
	 *            name's language
	 * @param name
	 *            to assign
	 */
	public void setCategoryName(Long categoryId, IIILanguageImpl language, String name);

	/**
	 * Delete the specified coded property category.
	 * 
	 * @param categoryId
	 *            to delete
	 */
	public int deleteCategory(Long categoryId);

	/**
	 * Assign the specified property to another category
	 * 
	 * @param code
	 *            identity of the property to modify
	 * @param categoryId
	 *            id of the new category
	 * @param displayOrder
	 *            of the property within the new category
	 */
	public void setCategory(String code, Long categoryId, Integer displayOrder);

	/**
	 * Revoke the specified property's assignment to a category
	 * 
	 * @param code
	 *            identity of the property to modify
	 * @param displayOrder
	 *            of the property within all unassigned properties
	 */
	public void unsetCategory(String code, Long displayOrder);

	/**
	 * Update a category's name and default flag.
	 * 
	 * @param categoryId
	 *            of the category to modify
	 * @param language
	 *            of the category name
	 * @param name
	 *            of the category
	 * @param isDefault
	 *            value (true if is default category)
	 */
	public void updateCategory(long categoryId, IIILanguageImpl language, String name,
			boolean isDefault);

	/**
	 * Change a property's display order
	 * 
	 * @param code
	 *            identity of the property to modify
	 * @param displayOrder
	 *            new display order of the property
	 */
	public void updateCodedPropertyDisplayOrder(String code, Integer displayOrder);

	/**
	 * Persist a CodedPropertyCategory
	 * 
	 * @param category
	 */
	public void persistCategory(S category);

	/**
	 * Find the property category that is marked as a default.
	 * 
	 * @return S category
	 */
	public S findDefaultCategory();

	
	/**
	 * Update the specified material property.
	 * 
	 * @param materialProperty
	 */
	public void updateMaterialProperty(MaterialPropertyImpl materialProperty);
	
}
