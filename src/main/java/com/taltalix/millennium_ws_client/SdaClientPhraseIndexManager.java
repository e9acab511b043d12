/*
 * Makes the phrase index client build its messages with a marshaller whose message bodies pass
 * every string value through CharUtils.replaceControlCodesIn before storing it. This applies to
 * single values and to each entry of a list, and all other message handling is inherited.
 */
package com.taltalix.millennium_ws_client;

import com.google.common.base.Supplier;
import com.taltalix.phraseindex.client.ClientPhraseIndexManager;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageBodyImpl;
import com.taltalix.service.ws.message.MessageMarshaller;
import com.taltalix.util.CharUtils;

import java.util.List;

public class SdaClientPhraseIndexManager extends ClientPhraseIndexManager {

    @Override
    protected MessageMarshaller createMessageMarshaller() {
        // The marshaller calls get for a new body, and each body it gets carries the overrides
        // below.
        return new MessageMarshaller(new Supplier<MessageBody>() {
            @Override
            public MessageBody get() {
                return new MessageBodyImpl() {
                    @Override
                    public void setString(String key, String value) {
                        super.setString(key, CharUtils.replaceControlCodesIn(value));
                    }

                    @Override
                    public void setStrings(String key, List<String> values) {
                        // A null list skips the loop and is handed to super as is.
                        if (values != null) {
                            for (int i = 0; i < values.size(); i++) {
                                // Entries are replaced in the caller's own list, so that list must
                                // support set and keeps the changed strings after the call.
                                values.set(i, CharUtils.replaceControlCodesIn(values.get(i)));
                            }
                        }
                        super.setStrings(key, values);
                    }
                };
            }
        });
    }
}
