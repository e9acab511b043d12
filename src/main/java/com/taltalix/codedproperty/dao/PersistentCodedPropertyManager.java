/*
 * Generic manager for one type of coded property that passes lookups, saves, deletes and category
 * work to a CodedPropertyDao and resolves language codes through a LanguageDao. Subclasses supply
 * only the property type and a factory for new instances. The main logic is uploadAllProperties,
 * which brings the stored set in line with a given set by code: stored codes missing from the
 * input are deleted, matching ones are updated in place through a reflective update method, and
 * the rest are created through a reflective constructor. Display orders for updated and new
 * properties come from each item's position in the input set.
 */
package com.taltalix.codedproperty.dao;

import com.taltalix.codedproperty.CodedPropertyManager;
import com.taltalix.codedproperty.CodedPropertyStub;
import com.taltalix.codedproperty.dao.hibernate.MaterialPropertyDaoHibernate;
import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyCategory;
import com.taltalix.recordproperty.CodedPropertyCategoryType;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.MaterialProperty;
import com.taltalix.translation.dao.IIILanguageImpl;
import com.taltalix.translation.dao.LanguageDao;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class PersistentCodedPropertyManager<T extends CodedProperty, S extends CodedPropertyCategory>
        implements
        CodedPropertyManager<T, S> {

    static final Logger logger = Logger
            .getLogger(PersistentCodedPropertyManager.class);

    /**
     * All persistence goes through this DAO; it is set once in the constructor and never replaced.
     */
    private CodedPropertyDao<T, S> m_dao;
    private LanguageDao m_languageDao;

    public PersistentCodedPropertyManager(CodedPropertyDao<T, S> dao,
            LanguageDao languageDao) {
        m_dao = dao;
        m_languageDao = languageDao;
    }

    @Override
    public abstract CodedPropertyType getType();

    /**
     * Default for managers whose properties have no categories; a subclass may override it.
     */
    public CodedPropertyCategoryType getCategoryType() {
        return CodedPropertyCategoryType.NO_CATEGORY;
    }

    public CodedPropertyDao<T, S> getCodedPropertyDao() {
        return m_dao;
    }

    public LanguageDao getLanguageDao() {
        return m_languageDao;
    }

    public int getCount() {
        return m_dao.findCount();
    }

    public Date getLastModified() {
        return m_dao.findLastModified();
    }

    public T findPropertyById(Long id) {
        return m_dao.findById(id, false);
    }

    public T findPropertyByCode(String code) {
        return m_dao.findPropertyByCode(code);
    }

    /**
     * Subclasses build the concrete property object here.
     */
    public abstract T createProperty(Long id, String code);

    public void persistProperty(T prop) {
	logger.debug("PersistentCodedPropertyMgr:persistProperty with id: " + prop.getCode());
        m_dao.persist(prop);
    }

    public void deleteProperty(T prop) {
        m_dao.delete(prop);
    }

    /**
     * Returns a list of all defined properties of the specified type from the
     * database.
     *
     * @return List of CodedProperty instances.
     */
    public List<T> getAllProperties() {
        return m_dao.findAll();
    }

    /**
     * Replaces the stored properties with the given ones: existing properties
     * are updated or deleted, new ones are added.
     *
     * @param properties
     *            : properties to store
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public void uploadAllProperties(Set<T> properties) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        logger.debug("PersistentCodedPropMgr:uploadAllProperties - uploading "
                + properties.size() + " properties");
        // Read before any change, so the loop below sees the stored state as it was on entry.
        List<T> existingProperties = getAllProperties();

        // Get the class information
        Class<T> persistentClass = m_dao.getPersistentClass();

        if (persistentClass == null) {
            throw new NullPointerException(
                    "CodedPropertyDao.getPersistentClass() is returning null");
        }
        logger.debug("CodedPropertyManager:uploadAllProperties - coded property class is: "
                + persistentClass.getName());

        // The persistent class must have a public constructor and a public update method that both
        // take (CodedProperty, LanguageDao); if either is missing, NoSuchMethodException is thrown
        // before anything is changed.
        Class<?>[] intArgsClass = {CodedProperty.class, LanguageDao.class};
        Constructor<T> constructor = persistentClass.getConstructor(intArgsClass);

        Method method = persistentClass.getMethod("update", intArgsClass);
        logger.debug("CodedPropertyManager:uploadAll - Update Method "
                + method.getName());
        // hProperties indexes incoming properties by code, so if two inputs share a code the later
        // one in iteration order wins; positionMap records each input's index in the Set's
        // iteration order, e.g. inputs A, B, C get 0, 1, 2.
        Map<String, T> hProperties = new HashMap<String, T>();
        Map<T, Integer> positionMap = new HashMap<T, Integer>();
        int i = 0;
        for (T property : properties) {

            // The index is taken before the null check, so a null entry still uses up a position
            // and every later item shifts by one.
            positionMap.put(property, i++);
            if (property == null) {
                logger.debug("Processing a NULL property!!");
                continue;
            }
            logger.debug("CodedPropertyManager:UploadAllProperties - processing property: "
                    + property.getCode());
            hProperties.put(property.getCode(), property);
        }

        // Loop through all the existing properties and update/delete them
        // remove prop.getCode from hProperties
        for (T property : existingProperties) {
            // Removing matched codes leaves hProperties holding only codes not yet stored, which
            // the last loop creates.
            T newProp = hProperties.remove(property.getCode());
            if (newProp == null) {
                logger.debug("PersistentCodedPropMgr:UploadAll - deleting property "
                        + property.getCode());
                // A stored code that is absent from the input is deleted; if a later reflective
                // call throws, DAO calls made before it have already been issued.
                m_dao.delete(property);
                continue;
            }
            logger.debug("PersistentCodedPropMgr:UploadAll - Updating property "
                    + property.getCode());
            // Update
            method.invoke(property, newProp, m_languageDao);
            Integer pos = positionMap.get(newProp);

            // The position applies only when the stored property has no display order yet; an
            // existing order is kept.
            setDisplayOrder(property, pos);
            m_dao.persist(property);
        }

        for (T property : hProperties.values()) {
            // Builds a new persistent instance from the incoming one through the (CodedProperty,
            // LanguageDao) constructor; cast checks that it is of the persistent class.
            Object obj = constructor.newInstance(property, m_languageDao);
            T codedProperty = persistentClass.cast(obj);

            // Save the new property
            logger.debug("PersistentCodedPropMgr:UploadAll - Adding property: "
                    + codedProperty.getCode());
            Integer pos = positionMap.get(property);
            setDisplayOrder(codedProperty, pos);
            m_dao.persist(codedProperty);
        }
    }

    /**
     * Sets the order only when prop has none and a position is known, e.g. a stored order of 5
     * stays 5, while a null order with position 2 becomes 2; the order is written through
     * CodedPropertyStub or CodedPropertyBase, whichever prop is, and any other type is left
     * unchanged.
     */
    private void setDisplayOrder(T prop, Integer pos) {
        if (prop.getDisplayOrder() == null && pos != null) {
            if (prop instanceof CodedPropertyStub) {
                ((CodedPropertyStub) prop).setDisplayOrder(pos);
            }
            if (prop instanceof CodedPropertyBase) {
                ((CodedPropertyBase) prop).setDisplayOrder(pos);
            }
        }
    }

    public void customMethod(String method, Map<String, Object> params) {
    }

    @Override
    public List<T> getAssignedProperties() {
        return m_dao.getAssignedProperties();
    }

    @Override
    public List<T> getUnassignedProperties() {
        return m_dao.getUnassignedProperties();
    }

    @Override
    public List<T> getPropertiesForCategory(Long codeNum) {
        return m_dao.getPropertiesForCategory(codeNum);
    }

    @Override
    public S findCategoryById(Long id) {
        return m_dao.findCategoryById(id);
    }

    @Override
    public List<S> getAllPropertyCategories() {
        return m_dao.getAllPropertyCategories();
    }

    @Override
    public long createCategory(String langCode, String name,
            boolean isDefault) {
        // Looks the language up by code and casts it to IIILanguageImpl, the type the DAO's
        // category methods take.
        IIILanguageImpl language = (IIILanguageImpl) m_languageDao
                .findByCode(langCode);
        return m_dao.createCategory(language, name, isDefault);
    }

    @Override
    public void setCategoryDisplayOrder(Long codeNum, int displayOrder) {
        m_dao.setCategoryDisplayOrder(codeNum, displayOrder);
    }

    @Override
    public void setCategoryDefault(Long codeNum) {
        m_dao.setCategoryDefault(codeNum);
    }

    @Override
    public void setCategoryName(Long codeNum, String langCode, String name) {
        IIILanguageImpl language = (IIILanguageImpl) m_languageDao
                .findByCode(langCode);
        m_dao.setCategoryName(codeNum, language, name);
    }

    @Override
    public int deleteCategory(Long codeNum) {
        return m_dao.deleteCategory(codeNum);
    }

    @Override
    public void setCategory(String code, Long codeNum, Integer displayOrder) {
        m_dao.setCategory(code, codeNum, displayOrder);
    }

    @Override
    public void unsetCategory(String code, Long codeNum) {
        m_dao.unsetCategory(code, codeNum);
    }

    @Override
    public void createCodedPropertyCategory(String langCode, String name, boolean isDefault, Collection<String> codes, Map<String, Integer> displayOrders) {
        IIILanguageImpl language = (IIILanguageImpl) m_languageDao.findByCode(langCode);
        // The category is created first because its new id is needed to attach each code; a code
        // with no entry in displayOrders is attached with a null order.
        long catId = m_dao.createCategory(language, name, isDefault);
        for (String code : codes) {
            m_dao.setCategory(code, catId, displayOrders.get(code));
        }
    }

    @Override
    public void updateCodedPropertyCategory(long codeNum, String langCode, String name, boolean isDefault, Collection<String> addCodes, Collection<String> removeCodes, Collection<String> updateCodes, Map<String, Integer> displayOrders) {
        IIILanguageImpl language = (IIILanguageImpl) m_languageDao.findByCode(langCode);
        // Updates the category's own fields, then attaches addCodes, detaches removeCodes and
        // rewrites display orders for updateCodes, each order looked up in displayOrders and null
        // if absent.
        m_dao.updateCategory(codeNum, language, name, isDefault);
        for (String code : addCodes) {
            m_dao.setCategory(code, codeNum, displayOrders.get(code));
        }
        for (String code : removeCodes) {
            m_dao.unsetCategory(code, codeNum);
        }
        for (String code : updateCodes) {
            m_dao.updateCodedPropertyDisplayOrder(code, displayOrders.get(code));
        }
    }

    @Deprecated
    public void createCodedPropertyCategory(String langCode, String name, boolean isDefault, float avgWidth, Collection<String> codes, Map<String, Integer> displayOrders) {
    }

    @Deprecated
    public void updateCodedPropertyCategory(long codeNum, String langCode, String name, boolean isDefault, float avgWidth, Collection<String> addCodes, Collection<String> removeCodes, Collection<String> updateCodes, Map<String, Integer> displayOrders) {
    }

    @Override
    public void createCodedPropertyCategory(String langCode, String name, boolean isDefault, float avgWidth, float avgCost, Collection<String> codes, Map<String, Integer> displayOrders) {
    }

    @Override
    public void updateCodedPropertyCategory(long codeNum, String langCode, String name, boolean isDefault, float avgWidth, float avgCost, Collection<String> addCodes, Collection<String> removeCodes, Collection<String> updateCodes, Map<String, Integer> displayOrders) {
    }

    @Override
    public void updateMaterialProperty(MaterialProperty materialProperty) {
        // Only the Hibernate material-property DAO handles this; with any other DAO the call does
        // nothing.
        if (m_dao instanceof MaterialPropertyDaoHibernate) {
            ((MaterialPropertyDaoHibernate)m_dao).updateMaterialProperty(materialProperty);
        }
    }

}
