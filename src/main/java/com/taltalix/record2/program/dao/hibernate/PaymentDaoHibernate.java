/*
 * Gives Hibernate access to payments by reusing the generic DAO with Integer keys, pointing it at
 * the PaymentImpl entity for the Payment interface, and deleting a payment through the current
 * session.
 */
package com.taltalix.record2.program.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.record2.program.Payment;
import com.taltalix.record2.program.dao.PaymentDao;
import com.taltalix.record2.program.dao.PaymentImpl;

public class PaymentDaoHibernate extends GenericDaoHibernate<Payment, Integer>
    implements PaymentDao
{
    public PaymentDaoHibernate()
    {
        super();
    }

    @SuppressWarnings("unchecked")
    public Class getPersistentClass()
    {
        return PaymentImpl.class;
    }

    public void delete(Payment payment)
    {
        getSession().delete(payment);
    }
}
