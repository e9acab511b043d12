package com.taltalix.suite2;

/**
 * 
 * implements BehaviorValue and will have validation
 * of multi-valued options.
 * 
 */
public interface BehaviorValueEnum extends BehaviorValue{

}
