/*
 * Declares typed lookups of one behavior's value (boolean, Integer, list of strings, string map or
 * String), each keyed by a behavior key constant and a suite code.
 */
package com.taltalix.suite2;

import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;

import java.util.List;
import java.util.Map;

public interface BehaviorLookup {

	public boolean getBehaviorBoolean(AbstractBehaviorKeyConstant key, String suiteCode);
    
	public Integer getBehaviorInteger(AbstractBehaviorKeyConstant key, String suiteCode);

	public List<String> getBehaviorList(AbstractBehaviorKeyConstant key, String suiteCode);
	
	/**
	 * Unlike the other lookups here, this one takes no suite code.
	 */
	public List<String> getMergedBehaviorListForAllSuites(AbstractBehaviorKeyConstant key);

	public Map<String, String> getBehaviorMap(AbstractBehaviorKeyConstant key, String suiteCode);
	
	public String getBehaviorString(AbstractBehaviorKeyConstant key, String suiteCode);
	
	public String behaviorValueExists( AbstractBehaviorKeyConstant key, String suiteCode );
}
