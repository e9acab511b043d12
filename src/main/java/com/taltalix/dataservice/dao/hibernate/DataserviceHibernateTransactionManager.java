/*
 * Begins Hibernate transactions through Spring's manager, and attaches the bean named
 * "auditInterceptor" as entity interceptor only when the transaction name ends in "Audit". The
 * interceptor bean name is mutable state on the shared manager. For that reason, both paths call
 * super.doBegin while holding the manager's lock. The audit path resets the name to null
 * afterward, so later transactions start without the interceptor.
 */
package com.taltalix.dataservice.dao.hibernate;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.transaction.TransactionDefinition;

/**
 * Applies the audit interceptor to transactions whose name ends in "Audit".
 *
 */

public class DataserviceHibernateTransactionManager extends HibernateTransactionManager {

    protected static Logger logger = Logger.getLogger(DataserviceHibernateTransactionManager.class);

    @Override
    protected void doBegin(Object transaction, TransactionDefinition definition) {
        // A null name takes the unaudited path.
        String methodName = definition.getName();
        if (methodName != null && methodName.endsWith("Audit")) {
            // auditor - set the auditor interceptor
            synchronized (this) {
                setEntityInterceptorBeanName("auditInterceptor");
                try {
                    super.doBegin(transaction, definition);
                    setEntityInterceptorBeanName(null);
                } catch (CannotCreateTransactionException ccte) {
                    // If no auditInterceptor bean is defined, a warning is logged and the
                    // transaction still starts, just without the interceptor.
                    if (ccte.getCause() instanceof NoSuchBeanDefinitionException) {
                        logger.warn("Attempting to audit transaction without an auditor");
                        setEntityInterceptorBeanName(null);
                        super.doBegin(transaction, definition);
                    } else {
                        throw ccte;
                    }
                } finally {
                    setEntityInterceptorBeanName(null);
                }
            }

        } else {
            // This path is locked too, so a plain begin can't run while an audit begin has the
            // interceptor name set.
            synchronized (this) {
                super.doBegin(transaction, definition);
            }
        }

    }
}
