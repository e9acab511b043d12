/*
 * A Bootstrap subclass whose parseDarcConfig and loadDataSources overrides have empty bodies, so
 * neither step does anything for this client.
 */
package com.taltalix.dataservice.app;

import java.util.Properties;

import javax.xml.transform.Result;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;

public class ServiceClientBootstrap extends Bootstrap
{
    protected ServiceClientBootstrap(String appName)
    {
        super(appName);
    }

    @Override
    protected void parseDarcConfig(Result reportTo) throws Exception
    {
    }

    @Override
    protected void loadDataSources(BeanDefinitionRegistry appContext, Properties props)
    {
    }
}
