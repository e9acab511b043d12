package com.taltalix.suite2;

/**
 * Boolean {@link BehaviorValue}.
 * 
 */
public interface BehaviorValueBoolean extends BehaviorValue{

}
