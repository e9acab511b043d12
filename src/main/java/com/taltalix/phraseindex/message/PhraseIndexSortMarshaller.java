/*
 * Converts PhraseIndexSort values to and from one string entry of a message body by their code.
 * marshalClass stores obj.getCode() under the key, and unmarshalClass reads the string and looks
 * up the matching value with findByCode.
 */
package com.taltalix.phraseindex.message;

import com.taltalix.phraseindex.PhraseIndexSort;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

/**
 * class for marshaller / unmarshaller enum type
 */
public class PhraseIndexSortMarshaller extends	ClassMarshallerBase<PhraseIndexSort> {

	public PhraseIndexSortMarshaller() {
		super(PhraseIndexSort.class);
	}

	@Override
	public PhraseIndexSort unmarshalClass(MessageBody body, String key) throws MessageException {
		// When the key is absent, the fallback passed here is what goes to findByCode.
		String code = body.getString(key, "");
		PhraseIndexSort sort = PhraseIndexSort.findByCode(code);
		return sort;
	}

	@Override
	public void marshalClass(MessageBody body, String key, PhraseIndexSort obj) throws MessageException {
		// A null obj fails here, because getCode is called without a check.
		String code = obj.getCode();
		body.setString(key, code);
	}

}
