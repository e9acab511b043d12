/*
 * After a record update, queues the record's key through a QbossManager that is fetched lazily
 * from the Spring bean factory. Spring injects the factory through BeanFactoryAware, so it must be
 * set before the first postUpdate. A null key does nothing.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.qboss.QbossManager;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPostProcessor;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

public class QbossStrategy implements RecordPostProcessor.Strategy, BeanFactoryAware {
	final static Logger logger = Logger.getLogger(QbossStrategy.class);

	private QbossManager qbossManager;
	private BeanFactory beanFactory;
	public void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}
	/**
	 * The bean named "qbossManager" is fetched on first use and then cached, so a missing bean
	 * surfaces at the first update rather than at startup.
	 */
	public QbossManager getQbossManager() {
		if (qbossManager == null) {
			qbossManager = (QbossManager) beanFactory.getBean("qbossManager");
		}
		return qbossManager;
	}

	@Override
	public void postUpdate(RecordKey recordKey) {
		if (recordKey != null) {
			int user = 1; //default user
			// The record key is sent with the fixed user 1, a null first argument and the literal
			// "A".
			getQbossManager().addToAwsQueue(null, user, recordKey, "A");
		}
	}

}
