package com.taltalix.codedproperty.dao;

/**
 * Persistence operations for material properties; only single-row updates are declared.
 */
public interface MaterialPropertyDao {
	/**
	 * Update a single material.
	 * @param material the material to update
	 */
	public void updateMaterialProperty(MaterialPropertyImpl material);
}
