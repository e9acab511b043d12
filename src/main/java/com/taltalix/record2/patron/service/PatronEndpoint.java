/*
 * Handles three patron requests: finding a barcode by record number, reading a patron's
 * reading-history opt-in, and updating it. Each handler reads its arguments from the request body
 * through one PatronMarshaller. Where there is an answer, the handler writes it into the response
 * body.
 */
package com.taltalix.record2.patron.service;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.patron.PatronRecordManager;
import com.taltalix.record2.patron.message.PatronMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.BaseMessageEndpoint;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageException;
import com.taltalix.util.Lists;

import java.util.List;

/**
 * The patron service: a patron's barcode and reading-history opt-in, answered from the patron
 * record manager for ClientPatronManager, through the same marshaller. The record key comes as
 * its string form, and the opt-in as "true", "false" or "null".
 */
public class PatronEndpoint extends BaseMessageEndpoint {
    private final PatronRecordManager manager;
    /**
     * Created once per endpoint and shared by all requests.
     */
    private final Marshaller marshaller = new PatronMarshaller();

    public PatronEndpoint(PatronRecordManager manager) {
        super(ServiceType.PATRON_RECORD);
        this.manager = manager;
    }

    @Override
    public List<?> listServices() {
        return Lists.newArrayList(new Object[] { manager });
    }

    private RecordKey recordKey(MessageBody in) throws MessageException {
        // The key arrives as a string and is rebuilt with RecordKey's string constructor.
        return new RecordKey(marshaller.unmarshal(in, "recordKey", String.class));
    }

    public void getBarcode(MessageContext context) throws MessageException {
        String barcode = manager.getBarcode(
            marshaller.unmarshal(context.getRequest().getBody(), "recordNumber", Integer.class));
        // When the patron has no barcode, "barcode" is left out of the response rather than sent
        // as null.
        if (barcode != null) {
            context.getResponse().getBody().setString("barcode", barcode);
        }
    }

    public void isPatronOptedIn(MessageContext context) throws MessageException {
        Boolean optIn = manager.isPatronOptedIn(recordKey(context.getRequest().getBody()));
        // String.valueOf turns a null Boolean into "null", so an unknown opt-in survives the
        // string form; Boolean.FALSE is sent as "false".
        marshaller.marshal(context.getResponse().getBody(), "optIn", String.valueOf(optIn));
    }

    public void updatePatronOptStatus(MessageContext context) throws MessageException {
        MessageBody in = context.getRequest().getBody();
        String optIn = marshaller.unmarshal(in, "optIn", String.class);
        // The text "null" becomes a null opt-in. Any other text goes through Boolean.valueOf,
        // which gives true only for "true" in any case, so a value such as "yes" is passed on as
        // false.
        manager.updatePatronOptStatus(recordKey(in), "null".equals(optIn) ? null : Boolean.valueOf(optIn));
    }
}
