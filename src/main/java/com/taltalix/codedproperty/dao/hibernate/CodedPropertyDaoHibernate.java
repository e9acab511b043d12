package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.AgencyPropertyImpl;
import com.taltalix.codedproperty.dao.CodedPropertyBase;
import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.CodedPropertyDao;
import com.taltalix.codedproperty.dao.GtypePropertyImpl;
import com.taltalix.codedproperty.dao.ItypePropertyImpl;
import com.taltalix.codedproperty.dao.MaterialPropertyImpl;
import com.taltalix.codedproperty.dao.PtypePropertyImpl;
import com.taltalix.dataservice.dao.hibernate.NDXEntityDaoHibernate;
import com.taltalix.translation.dao.IIILanguageImpl;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * 
 * Abstract class acting as superclass for all CodedPropertyDao implementations
 *
 * @param <T> the coded property type
 * @param <S> the property category type
 */
public abstract class CodedPropertyDaoHibernate<T extends CodedPropertyBase, S extends CodedPropertyCategoryBase> extends NDXEntityDaoHibernate<T, Long> implements CodedPropertyDao<T, S> {
	
	/**
	 * The match field depends on the exact persistent class. Ptype compares an integer "value",
	 * Itype, Agency and Gtype compare an integer "codeNum", and every other class compares the
	 * string "code". The == test means a subclass of these falls to the string branch. A
	 * non-numeric code throws NumberFormatException for the numeric types. More than one match
	 * makes uniqueResult throw.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public T findPropertyByCode(String code) {

		T prop = null;
		
		if (getPersistentClass() == PtypePropertyImpl.class) {
			prop = (T) getSession()
			.createCriteria(getPersistentClass())
			.add(Restrictions.eq("value", Integer.parseInt(code)))
			.uniqueResult();
		} else if (getPersistentClass() == ItypePropertyImpl.class) {
			prop = (T) getSession()
			.createCriteria(getPersistentClass())
			.add(Restrictions.eq("codeNum", Integer.parseInt(code)))
			.uniqueResult();
			
		} else if (getPersistentClass() == AgencyPropertyImpl.class) {
			prop = (T) getSession()
			.createCriteria(getPersistentClass())
			.add(Restrictions.eq("codeNum", Integer.parseInt(code)))
			.uniqueResult();
			
		} else if (getPersistentClass() == GtypePropertyImpl.class) {
			prop = (T) getSession()
			.createCriteria(getPersistentClass())
			.add(Restrictions.eq("codeNum", Integer.parseInt(code)))
			.uniqueResult();
		} else {
			prop = (T) getSession()
				.createCriteria(getPersistentClass())
				.add(Restrictions.eq("code", code))
				.uniqueResult();
		}
		
		return prop;
	}

	
	/**
	 * Returns properties that have a category, ordered by displayOrder. Any failure is thrown
	 * as a HibernateException.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<T> getAssignedProperties() {
		List<T> properties = null;
	
		try {	
			properties = (List<T>) getSession()
				.createCriteria(getPersistentClass())
				.add(Restrictions.isNotNull("categoryId"))
				.addOrder(Order.asc("displayOrder"))
				.list();			
		} catch (Exception e) {
			throw new HibernateException("getAssignedProperties Error\n", e);
		}
		
		return properties;
	}
	
	
	/**
	 * Unlike the assigned list this one is unordered. It is null on failure.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<T> getUnassignedProperties() {
		List<T> properties = null;
		try {
			properties = (List<T>) getSession()
				.createCriteria(getPersistentClass())
				.add(Restrictions.isNull("categoryId"))
				.list();			
		} catch (Exception e) {
			System.err.print("getUnassignedProperties Error: " + e.getMessage() + "\n");
		}
		
		return properties;
	}

	
	
	
	/**
	 * Any failure is thrown as a HibernateException.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<T> getPropertiesForCategory(Long codeNum) {

		List<T> properties = null;
		
		try {
			properties = (List<T>) getSession().createCriteria(getPersistentClass())
				.add(Restrictions.eq("categoryId", codeNum))
				.addOrder(Order.asc("displayOrder"))
				.list();
			
		}catch (Exception e) {
			throw new HibernateException("getPropertiesForCategory Error\n", e);
		}
		
		return properties;
	}

	
	/**
	 * Returns null when the id is not found; a failed query is thrown as a HibernateException.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public S findCategoryById(Long id) {
		S prop = null;
		try {
			prop = (S) getSession()
				.createCriteria(getPersistentCategoryClass())
				.add(Restrictions.eq("id", id)).uniqueResult();			
		} catch (Exception e) {
			throw new HibernateException("findById Error for id: " + id + "\n", e);
		}
		
		return prop;
	}

	
	@Override
	@SuppressWarnings("unchecked")
	public List<S> getAllPropertyCategories() {
		List<S> categories = null;
		try {
			categories = getSession()
				.createCriteria(getPersistentCategoryClass())
				.addOrder(Order.asc("displayOrder"))
				.list();
		} catch (Exception e) {
			System.err.print("getAllPropertyCategories Error: " + e.getMessage() + "\n");
		}
		return categories;		
	}

	
	/**
	 * Returns the new id; any failure is thrown as a HibernateException. The first category ever created always becomes the
	 * default, whatever isDefault says. Only one default is kept: an existing default is cleared
	 * and flushed before the new one is saved.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public long createCategory(IIILanguageImpl language, String name, boolean isDefault) {
			
			S category = null;
			
			try {
				category = getPersistentCategoryClass().newInstance();

				// set the default display order
				List<S> existing = getAllPropertyCategories();
				int max = (existing != null && !existing.isEmpty()) ? existing.get(existing.size() - 1).getDisplayOrder() : 0;
				// The order is the highest existing order plus one, so orders 1, 2 and 4 give the
				// new one order 5.
				category.setDisplayOrder(max + 1);

				category.setNames(language, name);
				
				S oldDefault = _findCategoryDefault();
				
				// if no default category exists, this one should be set
				if (oldDefault == null) {
					category.setDefaultCategory(true);
				} else if (isDefault) {
					// if isDefault is selected and some default category exists, it will be over ridden
					if (oldDefault != null) {
						oldDefault.setDefaultCategory(false);
						_persist(oldDefault);
					}
					
					category.setDefaultCategory(true);
				} else {
					// otherwise, just set it to non default
					category.setDefaultCategory(false);
				}

				_persist(category);
				return category.getId();
			} catch (Exception e) {
				throw new HibernateException("Error creating category: " + name + "\n", e);
			}
	}
	
	/**
	 * Yields null when no category has that order or when the lookup fails.
	 */
	@SuppressWarnings("unchecked")
	public S _findCategoryByDisplayOrder(int order) {
		S category = null;
		try {
			category = (S) getSession()
				.createCriteria(getPersistentCategoryClass()).add(Restrictions.eq("displayOrder", order))
				.uniqueResult(); 		
		} catch (Exception e) {
			System.err.print("findCategoryByDisplayOrder Error: " + e.getMessage() + "\n");
		}
		
		return category;
	}
	
	/**
	 * A category already holding the order is parked at 0 and flushed first, so the two never
	 * share it at flush time. The parked category stays at 0. An unknown id does nothing.
	 */
	@Override
	public void setCategoryDisplayOrder(Long codeNum, int displayOrder) {


		S category = this.findCategoryById(codeNum);
			
		if (category != null) {	

			// another category may already have that display order;
			// that category is set to a temp value of 0
			S existingCatWithDisplayOrder = _findCategoryByDisplayOrder(displayOrder);
			if (existingCatWithDisplayOrder != null) {
				if (existingCatWithDisplayOrder.getDisplayOrder() != 0) {
					// reset its display order
					existingCatWithDisplayOrder.setDisplayOrder(0);
				}
				_persist(existingCatWithDisplayOrder);
			}
			// now the specified category can take the display order
			category.setDisplayOrder(displayOrder);
			
			// persist the category
			try {
				_persist(category);
			} catch (HibernateException e) {
				throw new HibernateException ("Error updating display order to: " + displayOrder + "\n", e);
			}
		}	
	}
	
	
	/**
	 * Not wrapped in try, so query errors propagate. It relies on at most one default existing,
	 * which the setters keep by clearing the old default first.
	 */
	@SuppressWarnings("unchecked")
	public S _findCategoryDefault() {
		S category = (S) getSession().createCriteria(getPersistentCategoryClass()).add(Restrictions.eq("isDefaultCategory", true)).uniqueResult();
		return category;
	}
	
	
	/**
	 * The old default is cleared and flushed before the new one is set. If codeNum is already the
	 * default, it is cleared and then set again.
	 */
	@Override
	public void setCategoryDefault(Long codeNum) {
		S category = findCategoryById(codeNum);
		
		if (category != null) {
			
			// get old default, if any
			S oldDefault = _findCategoryDefault();
			if (oldDefault != null) {
				oldDefault.setDefaultCategory(false);
				_persist(oldDefault);
			}
			
			// set new default
			category.setDefaultCategory(true);
			
			try {
				// persist it
				_persist(category);
			} catch (HibernateException e) {
				throw new HibernateException("Error updating category default to: " + codeNum  + "\n", e);
			}
		}
	}
	
	
	/**
	 * An unknown id is ignored, and persist errors are only printed.
	 */
	@Override
	public void setCategoryName(Long codeNum, IIILanguageImpl language, String name) {

		S category = findCategoryById(codeNum);
		
		if (category != null) {
			category.setNames(language, name);
			
			try {
				_persist(category);
			} catch(Exception e) {
				System.err.print("setCategoryName Error: " + e.getMessage());
			}
		}
	}

	
	/**
	 * Returns -1 if the category is the default, 1 once it is deleted, and 0 if it is not found or
	 * anything fails. Properties are detached and flushed before the category row is deleted.
	 */
	@Override
	public int deleteCategory(Long codeNum) {
		
		S category = findCategoryById(codeNum);
		
		if (category != null) {
			// do not bother if this category is the default category
			if (category.isDefaultCategory()) {
				return -1;
			} else {
				try {
					// first, get all properties with that category
					List<T> properties = getPropertiesForCategory(codeNum);
					// unassign the category from each property
					for(T prop : properties) {
						prop.setCategoryId(null);
						_persist(prop);
					}
					// delete the category
					_delete(category);
					
					// return success
					return 1;
				} catch(Exception e) {
					System.err.print("Error removing category #: " + codeNum + "\n" + e.getMessage());
					return 0;
				}
			}
		}	
		
		return 0;
		
	}
	
	
	/**
	 * Does nothing unless both the property and the category exist. The display order is stored
	 * exactly as given.
	 */
	@Override
	public void setCategory(String code, Long codeNum, Integer displayOrder) {
		
		T property = findPropertyByCode(code);
		
		S category = findCategoryById(codeNum);
		if (property != null && category != null) {
			
			// set the property category
			property.setCategoryId(codeNum);
			property.setDisplayOrder(displayOrder);
			
			try {
				// persist it
				_persist(property);			
			} catch (Exception e) { 
				throw new HibernateException("setCategory Error setting property: "  + code + " to category: " + codeNum + "\n", e);
			}
		}	
	}

	
	/**
	 * The category is cleared only when the property currently belongs to codeNum. The property is
	 * persisted either way.
	 */
	@Override
	public void unsetCategory(String code, Long codeNum) {
		T property = findPropertyByCode(code);
		S category = findCategoryById(codeNum);
		
		if (property != null && category != null) {
			if (property.getCategoryId() != null) {
				if (property.getCategoryId().equals(codeNum)) {
					// set the property category to null
					property.setCategoryId(null);
				}
			}
			
			try {
				// persist it
				_persist(property);
			} catch (Exception e) {
				System.err.print("unsetCategory Error unsetting property: " + code + " from category: " + codeNum + "\n" + e.getMessage());
			}
		}		
	}

	
	@Override
	public void updateCategory(long codeNum, IIILanguageImpl language, String name, boolean isDefault) {

		S category = findCategoryById(codeNum);
				
		if (category != null) {
			
			category.setNames(language, name);

			// Passing false never clears this category's existing default flag.
			if (isDefault) {
				
				// if some other category is the default one, reset that category to
				// not the default category
				S oldDefault = _findCategoryDefault();
				if (oldDefault != null) {
					oldDefault.setDefaultCategory(false);
					_persist(oldDefault);
				}
				
				// set the modified category to the default category
				category.setDefaultCategory(true);
			} 
				
				// persist the category
				try {
					_persist(category);
				} catch(Exception e) {
					System.err.print("update category Error: " + e.getMessage());
				}
		} 
	}

	
	/**
	 * There is no null check, so an unknown code throws NullPointerException before the try.
	 */
	@Override
	public void updateCodedPropertyDisplayOrder(String code, Integer displayOrder) {
		T property = findPropertyByCode(code);
		
		property.setDisplayOrder(displayOrder);
		
		try {
			_persist(property);
		} catch (Exception e) {
			System.err.print("update coded property display order Error: " + e.getMessage());
		}
	}


    /**
     * Unlike _persist, this does not flush.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void persistCategory(S category) {
        getSession().saveOrUpdate(category);
    }
    
	@Override
	public S findDefaultCategory() {
		return _findCategoryDefault();
	}

	
	

	
	

	
	@Override
	public void updateMaterialProperty(MaterialPropertyImpl materialPropertyImpl) {
		_persist(materialPropertyImpl);
	}
	
	
	@SuppressWarnings("unchecked")
	public void _delete(Object obj) {
		getSession().delete(obj);
	}
	
	/**
	 * Each save is flushed at once, so the steps in the methods above reach the database in the
	 * order written.
	 */
	@SuppressWarnings("unchecked")
	public void _persist(Object obj) {
		getSession().saveOrUpdate(obj);
		getSession().flush();
	}

}
