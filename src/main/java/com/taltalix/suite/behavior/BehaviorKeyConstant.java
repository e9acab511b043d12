/*
 * Declares a deprecated abstract type whose subclasses must return a code.
 */
package com.taltalix.suite.behavior;

@Deprecated
public abstract class BehaviorKeyConstant {
	public abstract String getCode();
}
