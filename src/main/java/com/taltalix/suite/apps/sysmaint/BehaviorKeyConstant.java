package com.taltalix.suite.apps.sysmaint;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite2.BehaviorEnum;

/**
 * Behavior key constants for the Sysmaint application.
 */
public class BehaviorKeyConstant extends AbstractBehaviorKeyConstant {
    /**
     * Every constructor below passes this same application, so all keys declared in this class
     * belong to SYSMAINT.
     */
    private static final ApplicationConstant app = ApplicationConstant.SYSMAINT;

	/**
	 * Private constructor.
	 * 
	 * @param behaviorKeyCode Behavior Key Code
	 * @param category Category associated with the Behavior value
	 * @param description Description of Behavior
	 * @param maxValues Maximum number of Behavior Values allowed
	 * @param customizable Is this customizable
	 * @param i Constant value associated with Behavior
	 */
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, Integer i) {
		// The overload chosen fixes the key's type: the superclass sets INTEGER here, STRING,
		// BOOLEAN, ENUM, STRING_LIST or MAP in the others, and leaves every other default value
		// null.
		super(app, behaviorKeyCode, category, description, maxValues, customizable, i);
	}

	/**
	 * Private constructor.
	 * 
	 * @param behaviorKeyCode Behavior Key Code
	 * @param category Category associated with the Behavior value
	 * @param description Description of Behavior
	 * @param maxValues Maximum number of Behavior Values allowed
	 * @param customizable Is this customizable
	 * @param s Constant value associated with Behavior
	 */
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, String s) {
		// A single String argument resolves here rather than to the String... overload, because
		// Java tries non-varargs overloads first. So the backup keys below are STRING keys, not
		// STRING_LIST keys.
		super(app, behaviorKeyCode, category, description, maxValues, customizable, s);
	}

	/**
	 * Private constructor.
	 * 
	 * @param behaviorKeyCode Behavior Key Code
	 * @param category Category associated with the Behavior value
	 * @param description Description of Behavior
	 * @param maxValues Maximum number of Behavior Values allowed
	 * @param customizable Is this customizable
	 * @param b Constant value associated with Behavior
	 */
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, Boolean b) {
		super(app, behaviorKeyCode, category, description, maxValues, customizable, b);
	}

	/**
	 * Private constructor.
	 * 
	 * @param behaviorKeyCode Behavior Key Code
	 * @param category Category associated with the Behavior values
	 * @param description Description of Behavior
	 * @param maxValues Maximum number of Behavior Values allowed
	 * @param customizable Is this customizable
	 * @param enumValues Array of values associated with Behavior
	 */
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, BehaviorEnum... enumValues) {
		// The enum type here is com.taltalix.suite2.BehaviorEnum. Because maxValues is passed, the
		// superclass keeps it as given instead of deriving it from the number of enum values.
		super(app, behaviorKeyCode, category, description, maxValues, customizable, enumValues);
	}

	/**
	 * Private constructor.
	 * 
	 * @param behaviorKeyCode Behavior Key Code
	 * @param category Category associated with the Behavior values
	 * @param description Description of Behavior
	 * @param maxValues Maximum number of Behavior Values allowed
	 * @param customizable Is this customizable
	 * @param stringValues Array of values associated with Behavior
	 */
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, String... stringValues) {
		// The varargs array is handed over as the String[] the superclass expects, and the key is
		// typed STRING_LIST.
		super(app, behaviorKeyCode, category, description, maxValues, customizable, stringValues);
	}

	/**
	 * Private constructor.
	 * 
	 * @param behaviorKeyCode Behavior Key Code
	 * @param category Category associated with the Behavior values
	 * @param description Description of Behavior
	 * @param maxValues Maximum number of Behavior Values allowed
	 * @param customizable Is this customizable
	 * @param mapValues Map of values associated with Behavior
	 */
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, MapEntry... mapValues) {
		super(app, behaviorKeyCode, category, description, maxValues, customizable, mapValues);
	}
    
	/**
	 * Each backup key holds one default command string, allows at most one value, and is marked
	 * customizable.
	 */
	public static final BehaviorKeyConstant BACKUP_LABEL_TAPE =
			new BehaviorKeyConstant(
                "backup_label_tape",  
                CategoryConstant.BACKUP,
                "Command to execute to label backup tape",
                1,
                true,
                "runamanda amlabel -f sierra"
            );

	public static final BehaviorKeyConstant BACKUP_CHECK_READY =
			new BehaviorKeyConstant(
                "backup_check_ready",  
                CategoryConstant.BACKUP,
                "Command to execute to check backup ready",
                1,
                true,
                "runamanda amcheck sierra"
            );

	public static final BehaviorKeyConstant BACKUP_START =
			new BehaviorKeyConstant(
                "backup_start",  
                CategoryConstant.BACKUP,
                "Command to execute to start backup",
                1,
                true,
                "runamanda amdump sierra"
            );

	public static final BehaviorKeyConstant BACKUP_GET_STATUS =
			new BehaviorKeyConstant(
                "backup_get_status",  
                CategoryConstant.BACKUP,
                "Command to execute to get backup status",
                1,
                true,
                "runamanda amstatus sierra"
            );

	/**
	 * The options form part of one string value. They are not split into separate values, which is
	 * why maxValues stays 1.
	 */
	public static final BehaviorKeyConstant BACKUP_GET_OVERVIEW =
			new BehaviorKeyConstant(
                "backup_get_overview",  
                CategoryConstant.BACKUP,
                "Command to execute to get backup overview",
                1,
                true,
                "runamanda amoverview --hostwidth 25 --last --togo0 --num0 sierra"
            );
}
