/*
 * Pairs a criteria ID with one patron ptype the criteria selects.
 */
package com.taltalix.collectionagency;

public interface ColagencyCriteriaPtype
{
    Long getColagencyId();

    Short getPtype();

}
