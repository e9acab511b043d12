package com.taltalix.recordproperty;

import com.taltalix.translation.IIILanguage;

import java.util.Map;

/**
 * Represents a Record Property with a code value.  Description may be
 * presented in many languages.
 */
public interface CodedProperty
{
    CodedPropertyType getType();
    Long getId();
    String getCode();
    Integer getDisplayOrder();
    String getDescription(IIILanguage in_iiiLang);
    /**
     * Keyed by String, unlike getDescription, which takes an IIILanguage, so callers must convert
     * between the two.
     */
    Map<String, String> getDescriptions();
    Long getCategoryId();
}
