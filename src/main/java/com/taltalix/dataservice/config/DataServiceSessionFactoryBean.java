/*
 * Makes Spring's LocalSessionFactoryBean build on CustomConfiguration. After the factory is built,
 * its event listeners are published as the singleton bean "hibernateEventListeners". Unless
 * LifecycleAid reports it disabled, the factory is then wrapped in a JDK dynamic proxy that
 * forwards every call and registers each session from openSession with SessionRegistry. Spring
 * must call setBeanFactory with an AbstractBeanFactory before the factory is built, or the
 * listeners are not published and an error is logged.
 */
package com.taltalix.dataservice.config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.classic.Session;
import org.hibernate.impl.SessionFactoryImpl;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.support.AbstractBeanFactory;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

public class DataServiceSessionFactoryBean
    extends LocalSessionFactoryBean
    implements BeanFactoryAware
{
    /**
     * Stays null when the given factory is not an AbstractBeanFactory.
     */
    private AbstractBeanFactory beanFactory;

    public DataServiceSessionFactoryBean()
    {
    }

    public void setBeanFactory(BeanFactory beanFactory)
    {
        if ( beanFactory instanceof AbstractBeanFactory )
            this.beanFactory = (AbstractBeanFactory) beanFactory;
    }

    @Override protected Configuration newConfiguration()
    {
        return new CustomConfiguration();
    }

    @Override protected SessionFactory newSessionFactory(Configuration config) throws HibernateException
    {
        SessionFactory sf = super.newSessionFactory(config);

        // Expose the session factory's event listeners as a singleton bean.
        registerEventListenersAsBean(sf);

        // When disabled, the raw factory is returned and sessions are not registered.
        if ( LifecycleAid.isDisabled() )
            return sf;

        // Wrap the session factory so opened sessions get registered.
        ClassLoader classLoader = sf.getClass().getClassLoader();
        // The proxy implements only the interfaces the concrete class declares itself, not those
        // inherited from its superclasses.
        Class<?>[] interfaces = sf.getClass().getInterfaces();
        SessionFactory wrappedSf = (SessionFactory) Proxy
            .newProxyInstance(classLoader, interfaces, new SessionFactoryHandler(sf));
        return wrappedSf;
    }

    private void registerEventListenersAsBean(SessionFactory sessionFactory)
    {
        if ( sessionFactory instanceof SessionFactoryImpl )
        {
            // A null beanFactory means setBeanFactory got no AbstractBeanFactory; only an error is
            // logged then. Otherwise an existing bean of that name is kept, so listeners from a
            // later factory do not replace it.
            if ( beanFactory != null )
            {
                String beanName = "hibernateEventListeners";
                if ( ! beanFactory.containsSingleton(beanName) )
                    beanFactory.registerSingleton(beanName
                        , ((SessionFactoryImpl) sessionFactory).getEventListeners());
            }
            else
                Logger.getLogger(getClass()).error("Cannot install Hibernate event listeners"
                    + ": BeanFactory is not an AbstractBeanFactory");
        }
    }

    private static class SessionFactoryHandler implements InvocationHandler
    {
        private final SessionFactory delegate;

        public SessionFactoryHandler(SessionFactory delegate)
        {
            this.delegate = delegate;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            Object result;
            try
            {
                result = method.invoke(delegate, args);
            }
            catch ( InvocationTargetException e )
            {
                // Rethrows the delegate's own exception, so callers do not see the reflection
                // wrapper.
                throw e.getTargetException();
            }

            // Every openSession overload matches by name; a null result is passed back without
            // registering.
            if ( "openSession".equals(method.getName()) && result != null )
                SessionRegistry.register((Session) result);

            return result;
        }
    }
}
