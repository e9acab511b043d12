/*
 * Objects that register their job details for a user name with a Purger.
 */
package com.taltalix.service.purger;

public interface Purgeable
{
    void registerJobDetails(Purger purger, String userName) throws Exception;
}
