/*
 * An address layout with a code, a default flag and per-language names.
 */
package com.taltalix.record2.contacts;

import com.taltalix.translation.IIILanguage;

import java.util.Map;

public interface AddressStyle {

	String getCode();

	boolean isDefault();

	Map<IIILanguage, String> getNames();
}
