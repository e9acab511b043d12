package com.taltalix.suite2.dao;

import com.taltalix.suite2.Application;
import com.taltalix.suite2.Category;
import com.taltalix.suite2.MessageKey;

/**
 * This class is the data-driven implementation of the MessageKey interface.
 */
public class MessageKeyImpl implements MessageKey {
	private Long id;
	
	private String code;
	private String description;
	private Application application;
	private Category category;
	private boolean customizable;
	
	
    MessageKeyImpl() {
    }

	@Override
	public String getCode() {
		return code;
	}
	
	public String getDescription() {
		return description;
	}
	
	@Override
	public String getApplicationCode() {
		// Throws NullPointerException when no application is set. getCategoryCode behaves the same
		// way for a missing category.
		return application.getCode();
	}
	
	@Override
	public String getCategoryCode() {
		return category.getCode();
	}
	
	
	public Application getApplication() {
		return application;
	}
	
	public Category getCategory() {
		return category;
	}
	
	@Override
	public boolean isCustomizable() {
		// always false for messages
		return false;
	}
	

	
	/**
	 * Only the same instance is considered equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
        if (! (obj instanceof MessageKeyImpl)) {
            return false;
        }

        return false;
	}

	/**
	 * Just use the code as the hash code
	 */
	@Override
	public int hashCode() {
		// Hashes by code while equality is by identity, so equal objects still share a hash.
		// Throws NullPointerException when code is null.
		return getCode().hashCode();
	}

}
