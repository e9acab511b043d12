/*
 * Standalone record manager that creates records by sending a new-record request through the
 * application context. The single instance is built on the first getInstance call, using the
 * context found in the registry.
 */
package com.taltalix.record;

import com.taltalix.common.fields.RecordData;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.resources.RecordTypeResource;

public class DublinBatchRecordManager extends StandaloneRecordManager {
    private static DublinBatchRecordManager INSTANCE;

    private DublinBatchRecordManager(ApplicationContext context) {
        super(context);
    }

    public static StandaloneRecordManager getInstance() {
        if (INSTANCE == null) {
            ApplicationContext context = ApplicationContext.Registry.lookup();
            INSTANCE = new DublinBatchRecordManager(context);
        }
        return INSTANCE;
    }

    @Override
    protected Response sendCreateRequest(RecordID id, RecordData data, RecordBusyState busystate) {
        // Creating a record that already exists is rejected with IllegalArgumentException before
        // any request is sent.
        if (RecordManager.Utils.recordExists(id)) {
            throw new IllegalArgumentException("record already exists");
        }

        ApplicationContext context = getApplicationContext();
        RecordType rectype = id.getRecordType();

        // NDX record types use milstdndx_newrec; all others use milrec_newrec.
        Request req = new Request(
                (RecordTypeResource.Utils.isNDX(context, rectype))
                        ? "milstdndx_newrec"
                        : "milrec_newrec");
        req.put("rectype", rectype.getIdentifier());
        req.put("recnum", id.toString());
        req.put("gargv0", context.getProgramName());
        req.put("busystate", busystate.toString());
        req.put("set_hilo", isCheckWatermark());

        addDataToRequest(req, data);

        req.put("print_po", RecordData.Utils.getPrintPO(data));
        // remote is "1" only when remote_mode is a Boolean true; a missing property, another type
        // or false all send "0".
        String sRemote = "0";
        if (data.getProperty("remote_mode") instanceof Boolean) {
            Boolean b = (Boolean)data.getProperty("remote_mode");
            if (b.booleanValue()) {
                sRemote = "1";
            }
        }
        req.put("remote", sRemote);

        return context.sendRequest(req);
    }

}
