/*
 * Pairs a behavior key with the collection of enum values allowed for it and exposes both
 * read-only. The id field has no accessor in this class.
 */
package com.taltalix.suite2.dao;

import com.taltalix.suite2.BehaviorEnum;
import com.taltalix.suite2.BehaviorEnumValidator;
import com.taltalix.suite2.BehaviorKey;

import java.util.Collection;

public class BehaviorEnumValidatorImpl implements BehaviorEnumValidator {
	private Long id;
    private BehaviorKey key;
	private Collection<BehaviorEnum> values;
	
    BehaviorEnumValidatorImpl() {
    }

	@Override
	public BehaviorKey getKey() {
		return key;
	}

	@Override
	public Collection<BehaviorEnum> getValues() {
		return values;
	}

}
