/*
 * Converts a PubdispSuppressionOption to and from a single string field of a message body. The
 * option's code is the value written, and findByCode maps a read code back to an option.
 */
package com.taltalix.bib.message;

import com.taltalix.bib.PubdispSuppressionOption;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class PubdispSuppressionOptionMarshaller extends ClassMarshallerBase<PubdispSuppressionOption> {

    public PubdispSuppressionOptionMarshaller() {
        super(PubdispSuppressionOption.class);
    }

    @Override
    public PubdispSuppressionOption unmarshalClass(MessageBody body, String name) throws MessageException {
        String code = body.getString(name, "");
        PubdispSuppressionOption obj = PubdispSuppressionOption.findByCode(code);
        return obj;
    }

    @Override
    public void marshalClass(MessageBody body, String name, PubdispSuppressionOption obj) throws MessageException {
        // obj must not be null, since getCode() is called on it directly.
        String code = obj.getCode();
        body.setString(name, code);
    }
}
