/*
 * Turns a ColagencyStatus into one string field of a message body and back. On the way out it
 * writes the status code; on the way in it reads that field and looks up the status by that code.
 */
package com.taltalix.collectionagency.message;

import com.taltalix.collectionagency.ColagencyStatus;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class ColagencyStatusMarshaller extends ClassMarshallerBase<ColagencyStatus>
{
    public ColagencyStatusMarshaller() {
        super(ColagencyStatus.class);
    }

    @Override
    public ColagencyStatus unmarshalClass(MessageBody msg, String name) throws MessageException {
        // A missing field reads as the empty string rather than null, so findByCode always
        // receives a non-null string.
        String cstr = msg.getString(name,"");
        ColagencyStatus ret = ColagencyStatus.findByCode(cstr);
        return ret;
    }

    @Override
    public void marshalClass(MessageBody msg, String name, ColagencyStatus obj) throws MessageException {
        String str;
        // obj must not be null, because getCode is called on it with no check.
        str = obj.getCode();
        msg.setString(name, str);
    }
}
