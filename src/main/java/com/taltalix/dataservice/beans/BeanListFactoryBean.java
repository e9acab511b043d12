/*
 * A Spring factory bean that collects every bean assignable to a class named by string, from the
 * factory and its ancestors, into a List. The name must have text once properties are set, and the
 * class is loaded and the beans are gathered each time getObject runs.
 */
package com.taltalix.dataservice.beans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.util.Assert;

public class BeanListFactoryBean implements BeanFactoryAware, FactoryBean, InitializingBean
{
    private BeanFactory beanFactory;
    private String interfaceClassname;
    private boolean filterNulls = false;
    private boolean sortByBeanName = false;
    
    public BeanListFactoryBean()
    {
    }

    public void setInterfaceClassname(String interfaceClassname)
    {
        this.interfaceClassname = interfaceClassname;
    }

    public void setFilterNulls(boolean filterNulls)
    {
        this.filterNulls = filterNulls;
    }

    public void setSortByBeanName(boolean b)
    {
        sortByBeanName = b;
    }

    public void afterPropertiesSet()
    {
        Assert.hasText(interfaceClassname, "interfaceClassname property required");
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
        return List.class;
    }
    
    @Override
    public Object getObject()
    {
        // This shared immutable list is returned when the factory isn't listable, the class can't
        // be loaded or no beans match, while matches yield a new ArrayList.
        List beans = Collections.EMPTY_LIST;
        if (beanFactory instanceof ListableBeanFactory) {
            ListableBeanFactory lbf = (ListableBeanFactory)beanFactory;
            // try and load the interface class
            Class cl = null;
            try {
                // A name that doesn't resolve just gives the empty list, and Class.forName uses
                // this class's loader.
                cl = Class.forName(interfaceClassname);
            }
            catch (ClassNotFoundException e) {
            }
            if (cl != null) {
                // get the matching beans as a map
                Map beanMap = 
                    BeanFactoryUtils.beansOfTypeIncludingAncestors(lbf, cl);
                // sort if specified: copies into a TreeMap using the "natural" ordering of keys
                if (sortByBeanName) {
                    // Bean names sort as strings, e.g. "a10" comes before "a2", which comes before
                    // "b".
                    beanMap = new TreeMap(beanMap);
                }
                // convert to list
                if (!beanMap.isEmpty()) {
                    // With filterNulls set, null values are skipped, and if every value is null
                    // the result is an empty ArrayList rather than EMPTY_LIST.
                    if (!filterNulls) {
                        beans = new ArrayList(beanMap.values());
                    }
                    else {
                        beans = new ArrayList();
                        for (Object bean : beanMap.values()) {
                            if (bean != null) {
                                beans.add(bean);
                            }
                        }
                    }
                }
            }
        }
        return beans;
    }
}
