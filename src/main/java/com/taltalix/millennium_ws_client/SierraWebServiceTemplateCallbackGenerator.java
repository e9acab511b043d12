/*
 * Supplies a new SierraWebCompleteCallbackServiceTemplate on each get, so no template instance is
 * shared between callers.
 */
package com.taltalix.millennium_ws_client;

import com.google.common.base.Supplier;
import com.taltalix.service.ws.client.CompleteCallbackServiceTemplate;

public class SierraWebServiceTemplateCallbackGenerator implements Supplier<CompleteCallbackServiceTemplate> {

    @Override
    public CompleteCallbackServiceTemplate get() {
        return new SierraWebCompleteCallbackServiceTemplate();
    }
}
