/*
 * Converts PhraseIndexAuthMode values to and from one string entry of a message body, using the
 * enum's code. marshalClass writes obj.getCode() under the key, and unmarshalClass reads that
 * string back and resolves it with findByCode.
 */
package com.taltalix.phraseindex.message;

import com.taltalix.phraseindex.PhraseIndexAuthMode;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class PhraseIndexAuthModeMarshaller extends ClassMarshallerBase<PhraseIndexAuthMode> {

	public PhraseIndexAuthModeMarshaller() {
		super(PhraseIndexAuthMode.class);
	}

	@Override
	public PhraseIndexAuthMode unmarshalClass(MessageBody body, String key) throws MessageException {
		// A missing key yields the fallback given here, and findByCode alone decides what that
		// maps to.
		String code = body.getString(key, "");
		return PhraseIndexAuthMode.findByCode(code);
	}

	@Override
	public void marshalClass(MessageBody body, String key, PhraseIndexAuthMode obj) throws MessageException {
		// obj must not be null, since getCode is called on it directly.
		String code = obj.getCode();
		body.setString(key, code);
	}

}
