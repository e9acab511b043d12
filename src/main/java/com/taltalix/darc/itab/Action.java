/*
 * Action keywords for itab lines, matched upper-cased against each line's action field.
 */
package com.taltalix.darc.itab;

public enum Action {
	ONCE, WAIT, OFF, RESPAWN, AT
}
