/*
 * A Spring factory bean that merges the Resource arrays of every MappingResources bean in the
 * factory and its ancestors into one Resource array. The LinkedHashSet drops duplicates by
 * Resource equality and keeps first-seen order.
 */
package com.taltalix.dataservice.beans;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.core.io.Resource;

public class MappingListFactoryBean implements BeanFactoryAware, FactoryBean
{
    private BeanFactory beanFactory;

    public MappingListFactoryBean()
    {
    }

    public void setBeanFactory(BeanFactory beanFactory)
    {
        this.beanFactory = beanFactory;
    }

    public boolean isSingleton()
    {
        return true;
    }

    public Class getObjectType()
    {
        // Reports the Resource[] class, matching the array that getObject returns.
        return (new Resource[] {}).getClass();
    }

    @Override
    public Object getObject()
    {
        Set<Resource> allResources = new LinkedHashSet<Resource>();
        if (beanFactory instanceof ListableBeanFactory)
        {
            ListableBeanFactory lbf = (ListableBeanFactory) beanFactory;
            // get the MappingResources beans
            Map beans = BeanFactoryUtils.beansOfTypeIncludingAncestors(lbf, MappingResources.class);
            for (Iterator i = beans.values().iterator(); i.hasNext();)
            {
                MappingResources mappingResources = (MappingResources) i.next();
                Resource[] resources = mappingResources.getResources();
                // Null or empty arrays are skipped; e.g. beans yielding [a, b] and [b, c] give [a,
                // b, c].
                if (resources != null && resources.length > 0)
                {
                    allResources.addAll(Arrays.asList(resources));
                }
            }
        }
        // A non-listable factory or a factory with no MappingResources beans gives a zero-length
        // array, never null.
        return allResources.toArray(new Resource[0]);
    }
}
