/*
 * Takes job objects to register; the job type is unconstrained Object.
 */
package com.taltalix.service.purger;

public interface Purger
{
    void register(Object job);
}
