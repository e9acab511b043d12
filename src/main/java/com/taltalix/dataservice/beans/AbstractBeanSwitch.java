/*
 * A Spring factory bean that supplies one of two beans depending on an environment variable. Each
 * state has either a bean set directly or, when that bean is null, a bean name that is looked up
 * in the owning factory with the subclass's object type.
 */
package com.taltalix.dataservice.beans;

import com.google.common.base.Optional;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;

public abstract class AbstractBeanSwitch <T> implements BeanFactoryAware, FactoryBean
{
    private String envVarName;
    private String dfltValue = "false";
    private T beanWhenOn, beanWhenOff;
    private String beanRefWhenOn, beanRefWhenOff;
    private BeanFactory beanFactory;
    
    public void setEnvironmentVariableName(String name)
    {
        envVarName = name;
    }

    public void setDefaultValue(String value)
    {
        dfltValue = value;
    }

    public void setBeanWhenOn(T bean)
    {
        beanWhenOn = bean;
    }

    public void setBeanWhenOff(T bean)
    {
        beanWhenOff = bean;
    }

    public void setBeanReferenceWhenOn(String beanRef)
    {
        beanRefWhenOn = beanRef;
    }

    public void setBeanReferenceWhenOff(String beanRef)
    {
        beanRefWhenOff = beanRef;
    }
    
    public void setBeanFactory(BeanFactory beanFactory)
    {
        this.beanFactory = beanFactory;
    }
    
    public boolean isSingleton()
    {
        return true;
    }

	public abstract Class<T> getObjectType();
    
    /**
     * Because isSingleton() returns true, Spring caches this result, so the variable is normally
     * read once per container.
     */
    @Override
    public T getObject()
    {
        T bean = (isOn() ? beanWhenOn : beanWhenOff);
        if (bean == null) {
            bean = beanFactory.getBean(beanReference(), getObjectType());
        }
        return bean;
    }
    
    private String beanReference()
    {
        return (isOn() ? beanRefWhenOn : beanRefWhenOff);
    }
    
    /**
     * Falls back to the default when no variable name is set or the variable is absent. Only the
     * exact string "true" switches on, so "TRUE" or "1" mean off.
     */
    private boolean isOn()
    {
        String envValue = (envVarName != null ? System.getenv(envVarName) : null);
        return "true".equals(Optional.fromNullable(envValue).or(dfltValue));
    }
}
