package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MaterialProperty;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Basic management interface for the CodedProperty instances.
 */
public interface CodedPropertyManager  <T extends CodedProperty, S extends
    CodedPropertyCategory>
{
    /**
     * Status codes 300 to 305 shared by managers of every coded property type. T is the property
     * type and S its category type. Properties from createProperty stay unsaved until
     * persistProperty is called. The multiplier overloads are deprecated; the others take no
     * weight, or a minWeight and maxWeight pair. Category ids are Long in most methods, but
     * updateCodedPropertyCategory takes a primitive long, so a null id cannot be passed there.
     */
    public static final int TYPE_NOT_SUPPORTED = 300;
    public static final int ID_NOT_FOUND = 301;
    public static final int CODE_NOT_FOUND = 302;
    /**
     * ID_EXISTS and CODE_EXISTS mean the id or code is already in use.
     */
    public static final int ID_EXISTS = 303;
    public static final int CODE_EXISTS = 304;
    public static final int SAVE_FAILED = 305;

    /**
     * Return the type of the manager.
     */
    public CodedPropertyType getType();

    /**
     * Return the type of the category.
     */
    public CodedPropertyCategoryType getCategoryType();

    /**
     * Return the total number of objects of this type.
     */
    public int getCount();

    /**
     * Return the last modified timestamp for this type.
     */
    public Date getLastModified();

    /**
     * Find the CodedProperty object by id.
     */
    public T findPropertyById(Long id);

    /**
     * Find the CodedProperty object by code.
     */
    public T findPropertyByCode(String code);

    /**
     * Create a coded property object.  However, the object is not persisted.
     */
    public T createProperty(Long id, String code);

    /**
     * Persist the specified property.
     */
    public void persistProperty(T property);

    /**
     * Delete the specified property.
     */
    public void deleteProperty(T property);

    /**
     * Return all of the CodedProperty objects of this type.
     */
    public List<T> getAllProperties();

    /**
     * Upload all of the CodedProperty objects of this type.
     */
    public void uploadAllProperties(Set<T> properties) throws
        NoSuchMethodException, InvocationTargetException, IllegalAccessException,
        InstantiationException;

    /**
     * Return the list of assigned properties.
     */
    public List<T> getAssignedProperties();

    /**
     * Return the list of unassigned properties.
     */
    public List<T> getUnassignedProperties();

    /**
     * Find the CodedPropertyCategory object by id.
     */
    public S findCategoryById(Long id);

    /**
     * Fetch all property categories.
     */
    public List<S> getAllPropertyCategories();

    /**
     * Create a property category.
     */
    public long createCategory(String name, String description, boolean isDefault);

    /**
     * Set a category's display order.
     */
    public void setCategoryDisplayOrder(Long id, int order);

    /**
     * Set a category to be the default.
     */
    public void setCategoryDefault(Long id);

    /**
     * Set a category's name and description.
     */
    public void setCategoryName(Long id, String name, String description);

    /**
     * Delete a category.
     */
    public int deleteCategory(Long id);

    /**
     * Set a category and order for the specified property code.
     */
    public void setCategory(String code, Long catId, Integer order);

    /**
     * Unset the category for the specified property code.
     */
    public void unsetCategory(String code, Long catId);

    /**
     * Fetch properties for the given category.
     */
    public List<T> getPropertiesForCategory(Long id);

    /**
     * Create a new category.
     *
     * @param name category name
     * @param description category description
     * @param isDefault true if category is default
     * @param codes material codes
     * @param orders map of material codes to material display orders
     */
    public void createCodedPropertyCategory(
        String name,
        String description,
        boolean isDefault,
        Collection<String> codes,
        Map<String,Integer> orders);

    /**
     * Update an existing category.
     *
     * @param categoryId category id
     * @param name category name
     * @param description category description
     * @param isDefault true if category is default
     * @param addedCodes added material codes
     * @param deletedCodes deleted material codes
     * @param updatedCodes existing codes
     * @param orders map of updated material codes to material display orders    
     */
    public void updateCodedPropertyCategory(
        long categoryId,
        String name,
        String description,
        boolean isDefault,
        Collection<String> addedCodes,
        Collection<String> deletedCodes,
        Collection<String> updatedCodes,
        Map<String,Integer> orders);
    
    /**
     * Create a new category.
     *
     * @param name category name
     * @param description category description
     * @param isDefault true if category is default
     * @param multiplier multiplier (weight)
     * @param codes material codes
     * @param orders map of material codes to material display orders
     */
    @Deprecated
    public void createCodedPropertyCategory(
        String name,
        String description,
        boolean isDefault,
        float multiplier,
        Collection<String> codes,
        Map<String,Integer> orders);
        
    /**
     * Update an existing category.
     *
     * @param categoryId category id
     * @param name category name
     * @param description category description
     * @param isDefault true if category is default
     * @param multiplier multiplier (weight)
     * @param addedCodes added material codes
     * @param deletedCodes deleted material codes
     * @param updatedCodes existing codes
     * @param orders map of updated material codes to material display orders
     */
    @Deprecated
    public void updateCodedPropertyCategory(
        long categoryId,
        String name,
        String description,
        boolean isDefault,
        float multiplier,
        Collection<String> addedCodes,
        Collection<String> deletedCodes,
        Collection<String> updatedCodes,
        Map<String,Integer> orders);

    /**
     * Update a material property
     *
     * @param property new coded property
     */
    public void updateMaterialProperty(MaterialProperty property);

    /**
     * Create a new category.
     *
     * @param name category name
     * @param description category description
     * @param isDefault true if category is default
     * @param minWeight minimum weight
     * @param maxWeight maximum weight
     * @param codes material codes
     * @param orders map of material codes to material display orders
     */
    public void createCodedPropertyCategory(
        String name,
        String description,
        boolean isDefault,
        float minWeight,
        float maxWeight,
        Collection<String> codes,
        Map<String,Integer> orders);

    /**
     * Update an existing category.
     *
     * @param categoryId category id
     * @param name category name
     * @param description category description
     * @param isDefault true if category is default
     * @param minWeight minimum weight
     * @param maxWeight maximum weight
     * @param addedCodes added material codes
     * @param deletedCodes deleted material codes
     * @param updatedCodes existing codes
     * @param orders map of updated material codes to material display orders
     */
    public void updateCodedPropertyCategory(
        long categoryId,
        String name,
        String description,
        boolean isDefault,
        float minWeight,
        float maxWeight,
        Collection<String> addedCodes,
        Collection<String> deletedCodes,
        Collection<String> updatedCodes,
        Map<String,Integer> orders);

    /**
     * Invoke custom method.
     *
     * @param method method name
     * @param customParams parameters for the method
     */
    public void customMethod(String method, Map<String,Object> customParams);

}
