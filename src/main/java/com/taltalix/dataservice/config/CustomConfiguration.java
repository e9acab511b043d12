package com.taltalix.dataservice.config;

import org.hibernate.cfg.Configuration;

/**
 * The Hibernate configuration the data service's session factory bean builds its session
 * factory from (see DataServiceSessionFactoryBean.newConfiguration).
 */
public class CustomConfiguration extends Configuration
{
    private static final long serialVersionUID = 1L;

    public CustomConfiguration()
    {
        super();
    }
}
