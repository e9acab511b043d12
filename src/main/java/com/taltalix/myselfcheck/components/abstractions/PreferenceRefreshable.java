/*
 * Declares one refresh method, with no arguments or result, for implementers.
 */
package com.taltalix.myselfcheck.components.abstractions;

public interface PreferenceRefreshable {

 void refresh();
 
}
