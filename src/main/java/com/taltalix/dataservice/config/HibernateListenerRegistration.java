/*
 * Takes the Hibernate SessionFactory and the Spring bean factory as injected properties,
 * unwrapping a JDK dynamic proxy down to its SessionFactoryImpl target. Once both are set,
 * afterPropertiesSet looks up the recordHashInternalDao bean and logs it at debug level.
 */
package com.taltalix.dataservice.config;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.impl.SessionFactoryImpl;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ListableBeanFactory;

public class HibernateListenerRegistration implements BeanFactoryAware, InitializingBean {


  private final Logger logger = Logger.getLogger(getClass());


  /**
   * Stays null when the factory is neither a SessionFactoryImpl nor a JDK proxy whose target is
   * one.
   */
  private SessionFactoryImpl sessionFactoryImpl;
  private ListableBeanFactory listableBeanFactory;

  /**
   * Accepts a SessionFactoryImpl or a JDK dynamic proxy for one.
   * <p/>
   * If a proxy is given, it's set to the impl by unwrapping the proxy.
   */
  public void setSessionFactory(final SessionFactory sessionFactory) {
    // A null sessionFactory fails here with a NullPointerException.
    this.logger.debug("session factory = " + sessionFactory.getClass().getName());

    if (sessionFactory instanceof SessionFactoryImpl) {
      this.logger.debug("session factory is an impl");
      this.sessionFactoryImpl = (SessionFactoryImpl) sessionFactory;
    }
    else if (AopUtils.isJdkDynamicProxy(sessionFactory)) {
      this.logger.debug("session factory is proxy");
      try {
        // Spring JDK proxies implement Advised, which gives the target; any failure is logged and
        // the field stays null.
        final Object target = ((Advised) sessionFactory).getTargetSource().getTarget();
        this.logger.debug("session factory target is " + target);
        if (target instanceof SessionFactoryImpl) {
          this.sessionFactoryImpl = (SessionFactoryImpl) target;
        }
      }
      catch (final Exception e) {
        this.logger.error("Failed to read target of sessionFactory proxy: " + e, e);
      }
    }
  }


  // BeanFactoryAware implementation.

  @Override
  public void setBeanFactory(final BeanFactory beanFactory) {
    this.logger.debug("bean factory = " + beanFactory);
    if (beanFactory instanceof ListableBeanFactory) {
      this.listableBeanFactory = (ListableBeanFactory) beanFactory;
    }
  }


  // InitializingBean implementation.

  @Override
  public void afterPropertiesSet() {
    this.logger.debug("session factory = " + this.sessionFactoryImpl);
    this.logger.debug("bean factory = " + this.listableBeanFactory);

    if (this.sessionFactoryImpl != null && this.listableBeanFactory != null) {
      // getBean creates the bean if it does not exist yet and throws if no bean has this name.
      this.logger.debug("internal dao = " + this.listableBeanFactory.getBean("recordHashInternalDao"));
    }
  }


}
