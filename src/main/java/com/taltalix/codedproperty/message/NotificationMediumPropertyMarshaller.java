/*
 * Converts NotificationMediumProperty beans to and from a MessageBody for the NOTIFICATION_MEDIUM
 * coded property type. The static block fills the shared lists with three required names and the
 * excluded "type" when the class loads. Each constructor call then builds one stub-backed
 * BeanMarshaller from them and registers it without defaults. The two collection overrides
 * delegate to inherited overloads that take the bean class.
 */
package com.taltalix.codedproperty.message;

import com.taltalix.codedproperty.NotificationMediumPropertyStub;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.NotificationMediumProperty;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

public class NotificationMediumPropertyMarshaller extends
        CodedPropertyMarshaller<NotificationMediumProperty> {

    /**
     * The capacity of 5 is only an initial size; three names are stored.
     */
    private static Collection<String> REQUIRED_PROPERTIES = new ArrayList<String>(
            5);
    private static Collection<String> EXCLUDED_PROPERTIES = new ArrayList<String>(
            1);

    static {
        REQUIRED_PROPERTIES.add("id");
        REQUIRED_PROPERTIES.add("code");
        REQUIRED_PROPERTIES.add("descriptions");

        // "type" is excluded, and the NOTIFICATION_MEDIUM constant reaches the superclass
        // constructor instead.
        EXCLUDED_PROPERTIES.add("type");
    }

    public NotificationMediumPropertyMarshaller() {
        super(CodedPropertyType.NOTIFICATION_MEDIUM);
        addMarshaller(BeanMarshaller.createWithStub(
                NotificationMediumProperty.class,
                NotificationMediumPropertyStub.class, REQUIRED_PROPERTIES,
                EXCLUDED_PROPERTIES, true));
    }

    @Override
    public void marshalCollection(MessageBody output, String variable,
            Collection<NotificationMediumProperty> collection)
            throws MessageException {
        // Passes the class literal, since generic erasure leaves the element type unknown at run
        // time.
        this.marshalCollection(output, variable, collection,
                NotificationMediumProperty.class);

    }

    @Override
    public Collection<NotificationMediumProperty> unmarshalCollection(
            MessageBody input, String variable) throws MessageException {
        // Returns the collection produced by the inherited overload for NotificationMediumProperty
        // elements.
        return this.unmarshalCollection(input, variable,
                NotificationMediumProperty.class);
    }

}
