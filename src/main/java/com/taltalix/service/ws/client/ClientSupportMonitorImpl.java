package com.taltalix.service.ws.client;

import com.taltalix.service.message.Message;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.InitializingBean;

/**
 * Monitor the client support classes using javamelody!
 * 
 * 
 */
public class ClientSupportMonitorImpl
	implements ClientSupportMonitor<Void>,
		BeanFactoryAware,
		BeanNameAware,
		InitializingBean
{
	// we need these so we can hook on up for client helper beans
	private String m_beanName;

	private BeanFactory m_factory;

	public void setBeanName(String name)
	{
		m_beanName = name;
	}

	public void setBeanFactory(BeanFactory factory) throws BeansException
	{
		m_factory = factory;
	}

	public void afterPropertiesSet() throws Exception
	{
		// part of the ghetto test bean by name support for client helpers
		if (m_beanName.endsWith("Helper") && !isDisabled())
		{
			ClientSupportMonitor<Void> monitor =
				(ClientSupportMonitor<Void>)m_factory.getBean("clientSupportMonitor");
			ClientSupport.setMonitor(monitor);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Void beforeSend(Message msg)
	{
		// javamelody starts timing at call time to interceptor...
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void afterSend(Void t)
	{
	// nothing here...
	}

	private boolean isDisabled()
	{
		String prop = System.getProperty("com.taltalix.javamelody.monitor_beans");
		return "false".equals(prop) || "disabled".equals(prop);
	}
}
