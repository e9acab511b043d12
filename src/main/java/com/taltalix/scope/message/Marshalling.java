package com.taltalix.scope.message;

import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.ojm.message.JsonClassMarshaller;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.record2.message.RecordTypeMarshaller;
import com.taltalix.scope.ScopeMenu;
import com.taltalix.scope.ScopeMenuStub;
import com.taltalix.scope.ScopeRevision;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class Marshalling {
    /**
     * Builds a marshaller using GSON, the new form of record key marshalling, and a
     * bean marshaller for scope menus.
     * @return
     *      A new default marshaller.
     */
    public static Marshaller newMarshaller() {
        // A single GSON marshaller with the scope type adapters backs both JSON class marshallers
        // below.
        GsonMarshaller gsonMarshaller = GsonMarshaller.buildUsing(
                com.taltalix.scope.ojm.Marshalling.BUILDER);
        RecordKeyMarshaller recordKeyMarshaller = new RecordKeyMarshaller();
        // Record keys sent by this marshaller, such as in getScopesForRecord, use the new form.
        recordKeyMarshaller.setNewForm(true);
        // ScopeMenu goes through ScopeMenuStub as a bean, and only the listed properties are
        // marshalled.
        return DefaultMarshaller.using(
                // bean marshaller for ScopeMenu, backed by ScopeMenuStub
                BeanMarshaller.createWithStub(ScopeMenu.class, ScopeMenuStub.class,
                    "locationGroupPortNumber", "publicScope", "bitmask", "code", "publicOrder",
                    "lineNumber", "menuLines", "displayNames"),
                
                RecordTypeMarshaller.INSTANCE,
                recordKeyMarshaller,
                
                new JsonClassMarshaller<>(gsonMarshaller, ScopeRevision.Event.class),
                new JsonClassMarshaller<>(gsonMarshaller, ScopeRevision.class));
    }
}
