/*
 * Holds one message text for a message key within a suite and language. The public constructor
 * sets all four parts. Afterwards only suite and message have setters, so key and language stay as
 * constructed.
 */
package com.taltalix.suite2.dao;

import com.taltalix.suite2.MessageKey;
import com.taltalix.suite2.MessageValue;
import com.taltalix.suite2.Suite;
import com.taltalix.translation.IIILanguage;

/**
 * This class is the data-driven implementation of the MessageValue interface.
 */
public class MessageValueImpl implements MessageValue {
	private Long id;
	
	private MessageKey key;
	private Suite suite;
	private IIILanguage language;
	private String message;
	
    MessageValueImpl() {
    }
	
	public MessageValueImpl(MessageKey key,
			Suite suite,
			IIILanguage language,
			String message) {
		super();
		this.key = key;
		this.suite = suite;
		this.language = language;
		this.message = message;
	}

	@Override
	public String getKeyCode() {
		// A missing key yields null here instead of throwing.
		if (key != null) {
			return key.getCode();
		}
		return null;
	}
	
	public MessageKey getKey() {
		return key;
	}

	public Suite getSuite() {
		return suite;
	}

	public void setSuite(Suite suite) {
		this.suite = suite;
	}

	public IIILanguage getLanguage() {
		return language;
	}

	@Override
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The copy is shallow: it shares the key, suite and language with the original. Its id stays
	 * null because the constructor does not set one.
	 */
	public MessageValueImpl newCopy() {
		MessageValueImpl copy = new MessageValueImpl(key,
				suite,
				language,
				message);
		return copy;
	}
	
	/**
	 * Only the same instance is considered equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
        if (! (obj instanceof MessageValueImpl)) {
            return false;
        }

        return false;
	}

	/**
	 * Use the key's hash code
	 */
	@Override
	public int hashCode() {
		// Unlike getKeyCode, this throws NullPointerException when no key is set. Values sharing a
		// key get the same hash code, while equals still separates them by identity.
		return getKey().hashCode();
	}

}
