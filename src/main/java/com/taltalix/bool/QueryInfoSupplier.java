/*
 * Single-method interface for any source of a boolqueryinfo.
 */
package com.taltalix.bool;

public interface QueryInfoSupplier {
    boolqueryinfo getQueryInfo();
}
