/*
 * Closed set of two subscriber kinds, with no fields or behaviour of their own.
 */
package com.taltalix.notices;

public enum NoticeSubscriber {
    VEGA, BROADCAST;
}
