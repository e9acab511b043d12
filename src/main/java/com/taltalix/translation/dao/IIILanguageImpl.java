/*
 * Persisted form of a language. It adds a database identifier and makes the inherited setters
 * public, so DAO and manager code can fill in its fields. Right-to-left state is kept in this
 * class's own field, which both its setter and its getter use.
 */
package com.taltalix.translation.dao;

import com.taltalix.translation.IIILanguageBase;

public class IIILanguageImpl extends IIILanguageBase {
	private Long id;
	protected boolean rightToLeft = false;

	IIILanguageImpl() {		
	}
	
	IIILanguageImpl(String code) {
		super(code);
	}

	public IIILanguageImpl(String code, String desc) {
		super(code, desc);
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public void setDescription(String desc) {
		super.setDescription(desc);
	}

	@Override
	public void setRightToLeft(boolean rightToLeft) {
		this.rightToLeft = rightToLeft;
	}

	@Override
	public void setStaffEnabled(boolean staffEnabled) {
		super.setStaffEnabled(staffEnabled);
	}

	@Override
	public void setPublicEnabled(boolean publicEnabled) {
		super.setPublicEnabled(publicEnabled);
	}

	@Override
	public boolean isRightToLeft() {
		return this.rightToLeft;
	}

	@Override
	public void setDisplayOrder(Integer displayOrder) {
		super.setDisplayOrder(displayOrder);
	}

}
