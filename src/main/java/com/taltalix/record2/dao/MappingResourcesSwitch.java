/*
 * Specializes AbstractBeanSwitch for MappingResources beans by reporting MappingResources.class as
 * the switched object type.
 */
package com.taltalix.record2.dao;

import com.taltalix.dataservice.beans.AbstractBeanSwitch;
import com.taltalix.dataservice.beans.MappingResources;

public class MappingResourcesSwitch extends AbstractBeanSwitch<MappingResources>
{
    @Override
    public Class<MappingResources> getObjectType()
    {
        return MappingResources.class;
    }
}
