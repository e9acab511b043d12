/*
 * Patron marshaller that adds nothing beyond the default marshaller.
 */
package com.taltalix.record2.patron.message;

import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class PatronMarshaller extends DefaultMarshaller {
}
