package com.taltalix.suite2;

/**
 * <p>
 * Marker type for skin values that hold a plain String.
 * </p>
 *
 */
public interface SkinValueString extends SkinValue{

}
