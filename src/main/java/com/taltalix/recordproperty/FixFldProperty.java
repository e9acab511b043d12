/*
 * Coded property that adds a tag character, an enabled flag, and a field type offered both as a
 * Guava Optional and as a plain Character.
 */
package com.taltalix.recordproperty;

import com.google.common.base.Optional;

public interface FixFldProperty
    extends CodedProperty
{
    Character getTag();
    Boolean isEnabled();
	public Optional<Character> fieldType();
	public Character getFieldType();
}
