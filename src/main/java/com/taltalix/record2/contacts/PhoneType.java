/*
 * A phone kind, identified only by a single character code.
 */
package com.taltalix.record2.contacts;

public interface PhoneType {
    char getCode();
}
