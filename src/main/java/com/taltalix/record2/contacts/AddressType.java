/*
 * An address kind, identified only by a single character code.
 */
package com.taltalix.record2.contacts;

public interface AddressType {
	char getCode();
}
