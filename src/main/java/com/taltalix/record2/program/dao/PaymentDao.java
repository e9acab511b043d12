/*
 * Data access for Payment entities keyed by Integer, adding delete to the generic DAO operations.
 */
package com.taltalix.record2.program.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.record2.program.Payment;

/**
 * DAO for a Payment object
 */
public interface PaymentDao extends GenericDao<Payment, Integer>
{
    public abstract void delete(Payment payment);
}
