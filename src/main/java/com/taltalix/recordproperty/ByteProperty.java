package com.taltalix.recordproperty;

import com.taltalix.translation.IIILanguage;

import java.io.Serializable;
import java.util.Map;

/**
 * Represents a Record Property with a byte value.  Description may be presented
 * in many languages.
 */
public interface ByteProperty
    extends Serializable
{
    short getValue();
    String getDescription();
    String getDescription(IIILanguage in_iiiLang);
    void setDescription(IIILanguage in_iiiLang, String in_sDescription);
    /**
     * Because ByteProperty is Serializable, any descriptions map an instance holds must be
     * serializable for the instance to serialize.
     */
    Map<IIILanguage, String> getDescriptions();
    void setDescriptions(Map<IIILanguage, String> in_mDescriptions);
}
