/*
 * Mutable, serializable bean holding one message text tied to a key, suite, language and publish
 * action, with its id assigned separately.
 */
package com.taltalix.suite.message;

import com.taltalix.suite.PublishAction;
import com.taltalix.suite.Suite;
import com.taltalix.suite.application.Application;
import com.taltalix.translation.IIILanguage;

import java.io.Serializable;

public class MessageValue implements Serializable
{
	private Long m_id;
	/**
	 * MessageValueComparator orders values by this key first, then by language, then by suite.
	 */
	private MessageKey m_key;
	private Application m_application;
	private Suite m_suite;
	private IIILanguage m_language;
	private PublishAction m_publishActn;
	private String m_sMessage;
	
	public MessageValue()
	{
	}
	
	/**
	 * Leaves id, suite and publish action null, so callers set them afterwards through the
	 * setters.
	 */
	public MessageValue(MessageKey key, IIILanguage language, String message)
	{
		m_key = key;
		m_language = language;
		m_sMessage = message;
	}
	
	public Long getId()
	{
		return m_id;
	}
	public void setId(Long id)
	{
		m_id = id;
	}
	public MessageKey getKey()
	{
		return m_key;
	}
	public void setKey(MessageKey key) 
	{
		m_key = key;
	}
	public Suite getSuite()
	{
		return m_suite;
	}
	public void setSuite(Suite suite)
	{
		m_suite = suite;
	}
	public IIILanguage getLanguage()
	{
		return m_language;
	}
	public void setLanguage(IIILanguage language)
	{
		m_language = language;
	}
	public PublishAction getPublishAction()
	{
		return m_publishActn;
	}
	public void setPublishAction(PublishAction action)
	{
		m_publishActn = action;
	}
	public String getMessage()
	{
		return m_sMessage;
	}
	public void setMessage(String message)
	{
		m_sMessage = message;
	}
}
