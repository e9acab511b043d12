/*
 * Links one criteria ID to a Home Library code it selects.
 */
package com.taltalix.collectionagency;

public interface ColagencyCriteriaHomeLibrary
{

    Long getColagencyId();

    String getHomeLibrary();

}
