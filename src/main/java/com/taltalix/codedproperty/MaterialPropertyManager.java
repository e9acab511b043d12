/*
 * Narrows CodedPropertyManager to MaterialProperty and MaterialPropertyCategory as its type
 * arguments, adding no methods.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.MaterialProperty;
import com.taltalix.recordproperty.MaterialPropertyCategory;

public interface MaterialPropertyManager extends CodedPropertyManager<MaterialProperty, MaterialPropertyCategory> {

}
