/*
 * Looks up the Service of a given type that belongs to the named service group.
 */
package com.taltalix.darc;

import com.taltalix.darc.service.data.ServiceTypeConstant;

public interface ServiceFinder
{
    public Service findByTypeAndGroup( ServiceTypeConstant type, String groupName );
}
