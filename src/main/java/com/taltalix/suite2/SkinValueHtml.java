package com.taltalix.suite2;

/**
 * <p>
 * Marker type for skin values that hold HTML.
 * </p>
 *
 */
public interface SkinValueHtml extends SkinValue{

}
