/*
 * Builds the marshaller for link messages by combining a record-key marshaller and a record-type
 * marshaller in a DefaultMarshaller; each call returns a new instance.
 */
package com.taltalix.record2.link.message;

import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.record2.message.RecordTypeMarshaller;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.marshaller.ClassMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class Marshalling {
    public static Marshaller newMarshaller() 
    {
        return DefaultMarshaller.using(recordKeyMarshaller(), new RecordTypeMarshaller());
    }

    private static ClassMarshaller recordKeyMarshaller() {
        RecordKeyMarshaller marshaller = new RecordKeyMarshaller();
        // With defaults off, a key whose body has neither a combined key nor a type code
        // unmarshals to null instead of a default key.
        marshaller.setUseDefaults(false);
        return marshaller;
    }

}
