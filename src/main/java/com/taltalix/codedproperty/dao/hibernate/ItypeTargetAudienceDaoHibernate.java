/*
 * Stores and queries the link between Itype properties and target audiences through a nullable
 * targetAudienceId on each ItypePropertyImpl, so a property belongs to at most one
 * TargetAudienceImpl. The queries split properties on whether that id is set. The set, unset and
 * delete operations resolve both the property and the audience first, change the id, and save with
 * _persist. deleteCategory reuses getPropertiesForCategory to detach members before it removes the
 * audience.
 */
package com.taltalix.codedproperty.dao.hibernate;

import com.taltalix.codedproperty.dao.ItypePropertyImpl;
import com.taltalix.codedproperty.dao.TargetAudienceImpl;

import java.util.Iterator;
import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class ItypeTargetAudienceDaoHibernate
		extends
		CodedPropertyDaoHibernate<ItypePropertyImpl, TargetAudienceImpl> {

	@Override
	public Class<ItypePropertyImpl> getPersistentClass() {
		return ItypePropertyImpl.class;
	}

	@Override
	public List<ItypePropertyImpl> getPropertiesForCategory(Long codeNum) {
		List<ItypePropertyImpl> properties = null;

		try {
			properties = getSession()
					.createCriteria(getPersistentClass())
					.add(Restrictions.eq("targetAudienceId", codeNum))
					.addOrder(Order.asc("displayOrder")).list();
		} catch (Exception e) {
			System.err.print("get ItypeProperties For Target Audience Error: "
					+ e.getMessage() + "\n");
			throw new RuntimeException(e);
		}

		return properties;
	}

	@Override
	public List<ItypePropertyImpl> getAssignedProperties() {
		List<ItypePropertyImpl> properties = null;

		try {
			properties = getSession()
					.createCriteria(getPersistentClass())
					.add(Restrictions.isNotNull("targetAudienceId"))
					.addOrder(Order.asc("displayOrder")).list();
		} catch (Exception e) {
			System.err.print("getAssignedProperties Error: " + e.getMessage()
					+ "\n");
			throw new RuntimeException(e);
		}

		return properties;
	}

	@Override
	public List<ItypePropertyImpl> getUnassignedProperties() {
		List<ItypePropertyImpl> properties = null;

		try {
			properties = getSession()
					.createCriteria(getPersistentClass())
					.add(Restrictions.isNull("targetAudienceId")).list();
		} catch (Exception e) {
			System.err.print("getUnassignedProperties Error: " + e.getMessage()
					+ "\n");
		}

		return properties;
	}

	@Override
	public int deleteCategory(Long codeNum) {
		TargetAudienceImpl category = findCategoryById(codeNum);

		if (category != null) {
			if (category.isDefaultCategory()) {
				return -1;
			}
			try {
				// If this lookup throws, the catch below turns it into a 0 result.
				List<ItypePropertyImpl> properties = getPropertiesForCategory(codeNum);
				// clear the category reference of every property assigned to it
				ItypePropertyImpl prop;
				Iterator<ItypePropertyImpl> it = properties.iterator();
				while (it.hasNext()) {
					prop = it.next();
					prop.setTargetAudienceId(null);
					// Members are detached and saved before the delete, so none is left holding
					// the id of the removed audience.
					this._persist(prop);
				}
				// now do the delete
				this._delete(category);
			} catch (Exception e) {
				System.err.print("Error removing target audience #: " + codeNum
						+ "\n" + e.getMessage());
				return 0;
			}
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Looks up by the codeNum column after Integer.parseInt, which throws NumberFormatException on
	 * non-numeric text; no match yields null.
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
		TargetAudienceImpl category = findCategoryById(codeNum);

		if (property != null && category != null) {
			// set codeNum in property, overriding any existing one
			property.setTargetAudienceId(codeNum);
			property.setDisplayOrder(displayOrder);
			try {
				this._persist(property);
			} catch (Exception e) {
				System.err.print("setCategory Error setting property: " + code
						+ " to category: " + codeNum + "\n" + e.getMessage());
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public void unsetCategory(String code, Long codeNum) {

		ItypePropertyImpl property = findPropertyByCode(code);
		TargetAudienceImpl category = findCategoryById(codeNum);

		if (property != null && category != null) {
			// if the property's category & argument category found match
			// then clear property's category & save
			if (property.getTargetAudienceId() != null
					&& property.getTargetAudienceId().equals(codeNum)) {
				property.setTargetAudienceId(null);
			}
			try {
				this._persist(property);
			} catch (Exception e) {
				System.err.print("unsetCategory Error unsetting property: "
						+ code + " from category: " + codeNum + "\n"
						+ e.getMessage());
			}
		}
	}

	@Override
	public Class<TargetAudienceImpl> getPersistentCategoryClass() {
		return TargetAudienceImpl.class;
	}

}
