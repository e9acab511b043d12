/*
 * Client-side proxy that turns each transit box operation into a named request message, sends it
 * through the ClientSupport base and reads the reply. Each public method first checks its
 * arguments, then calls createRequest with the operation name and fills the body. Plain strings
 * and booleans are set directly, while key and record objects go through the shared
 * TransitBoxMarshaller. After sendRequest, it reads a boolean "retVal", a single unmarshalled
 * object, or a collection copied into a new ArrayList from the response body. The marshaller is
 * created once in the constructor and reused by every call.
 */
package com.taltalix.transitbox.client;

import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;
import com.taltalix.transitbox.RecordKey;
import com.taltalix.transitbox.TransitBoxInfo;
import com.taltalix.transitbox.TransitBoxItem;
import com.taltalix.transitbox.TransitBoxManager;
import com.taltalix.transitbox.TransitBoxRecord;
import com.taltalix.transitbox.TransitBoxStatus;
import com.taltalix.transitbox.message.TransitBoxMarshaller;

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side TransitBoxManager implementation.
 */
public class ClientTransitBoxManager extends ClientSupport implements TransitBoxManager {

    // This is the marshaller used for message parsing
    private TransitBoxMarshaller m_marshaller;

    /**
     * Constructor.
     */
    public ClientTransitBoxManager() {
        // Built once per client instance, so the type rules registered by TransitBoxMarshaller
        // apply to every marshal and unmarshal call below.
        m_marshaller = new TransitBoxMarshaller();
    }

    /** {@inheritDoc} */
    @Override
    protected ServiceType getServiceType() {
        // Identifies this client to the ClientSupport base as the TRANSITBOX service.
        return ServiceType.TRANSITBOX;
    }

    /** {@inheritDoc} */
    public boolean associateBox(RecordKey p_transitBoxKey, RecordKey p_itemKey, String p_toLocationCode) {
        // Arguments are checked before any message is built, so bad input fails locally with
        // IllegalArgumentException and no request is sent.
        if (p_transitBoxKey == null) {
            throw new IllegalArgumentException("associateBox() - Invalid null transitBoxKey parameter.");
        }
        if (p_itemKey == null) {
            throw new IllegalArgumentException("associateBox() - Invalid null itemKey parameter.");
        }
        // An empty location code is rejected just like null: both null and "" throw here.
        if ((p_toLocationCode == null) || (p_toLocationCode.length() == 0)) {
            throw new IllegalArgumentException("associateBox() - Invalid null / empty toLocationCode parameter.");
        }

        // The operation name and the body field names "transitBoxKey", "itemKey" and
        // "toLocationCode" form the contract with the service, so renaming any of them changes
        // what the service receives.
        Message request = createRequest("associateBox");

        MessageBody mbody = request.getBody();
        m_marshaller.marshal(mbody, "transitBoxKey", p_transitBoxKey);
        m_marshaller.marshal(mbody, "itemKey", p_itemKey);
        mbody.setString("toLocationCode", p_toLocationCode);

        Message response = sendRequest(request);
        mbody = response.getBody();
        // If the response has no "retVal" field, the default false is returned, so a missing value
        // reads the same as a refused association.
        return mbody.getBoolean("retVal", false);
    }

    /** {@inheritDoc} */
    public RecordKey createTransitBoxRecord(String p_barcode, String p_description) {
        // Only the barcode is validated; the description may be null or empty and is sent as
        // given.
        if ((p_barcode == null) || (p_barcode.length() == 0)) {
            throw new IllegalArgumentException("createTransitBoxRecord() - Invalid null / empty barcode parameter.");
        }

        Message request = createRequest("createTransitBoxRecord");

        MessageBody mbody = request.getBody();
        mbody.setString("barcode", p_barcode);
        mbody.setString("description", p_description);

        Message response = sendRequest(request);
        mbody = response.getBody();

        // The new key is read from the response's "recordKey" field and decoded with the
        // marshaller's RecordKey rule.
        return m_marshaller.unmarshal(mbody, "recordKey", RecordKey.class);
    }

    /** {@inheritDoc} */
    public boolean deleteTransitBoxRecord(RecordKey p_recordKey) {
        if (p_recordKey == null) {
            throw new IllegalArgumentException("deleteTransitBoxRecord() - Invalid null RecordKey parameter.");
        }

        Message request = createRequest("deleteTransitBoxRecord");
        // The key is marshalled into the request body under "recordKey", the same field name the
        // get methods use.
        m_marshaller.marshal(request.getBody(), "recordKey", p_recordKey);
        Message response = sendRequest(request);

        return response.getBody().getBoolean("retVal", false);
    }

    /** {@inheritDoc} */
    public boolean disassociateBox(RecordKey p_itemKey) {
        if (p_itemKey == null) {
            throw new IllegalArgumentException("disassociateBox() - Invalid null itemKey parameter.");
        }

        Message request = createRequest("disassociateBox");

        MessageBody mbody = request.getBody();            
        m_marshaller.marshal(mbody, "itemKey", p_itemKey);

        Message response = sendRequest(request);

        // get the return value from the message
        mbody = response.getBody();
        // Defaults to false when the response carries no "retVal".
        return mbody.getBoolean("retVal", false);
    }

    /** {@inheritDoc} */
    public List<TransitBoxInfo> getAllTransitBoxInfos() {
        Message request = createRequest("getAllTransitBoxInfos");
        Message response = sendRequest(request);
        // The collection unmarshalled from the "infos" field is copied into a new ArrayList so the
        // method can return a List.
        return new ArrayList<TransitBoxInfo>(
                m_marshaller.unmarshalCollection(response.getBody(),
                "infos", TransitBoxInfo.class));
    }

    /** {@inheritDoc} */
    public List<TransitBoxItem> getAssociatedItems(RecordKey p_recordKey) {
        if (p_recordKey == null) {
            throw new IllegalArgumentException("getAssociatedItems() - Invalid null RecordKey parameter.");
        }

        Message request = createRequest("getAssociatedItems");
        m_marshaller.marshal(request.getBody(), "recordKey", p_recordKey);
        Message response = sendRequest(request);

        // Items come from the response's "items" field and are copied into a new ArrayList, as in
        // getAllTransitBoxInfos.
        return new ArrayList<TransitBoxItem>(
                m_marshaller.unmarshalCollection(response.getBody(),
                "items", TransitBoxItem.class));

    }

    /** {@inheritDoc} */
    public TransitBoxInfo getTransitBoxInfo(RecordKey p_recordKey) {
        if (p_recordKey == null) {
            throw new IllegalArgumentException("getTransitBoxInfo() - Invalid null RecordKey parameter.");
        }

        Message request = createRequest("getTransitBoxInfo");
        m_marshaller.marshal(request.getBody(), "recordKey", p_recordKey);
        Message response = sendRequest(request);
        // The result is decoded from the response's "info" field with the TransitBoxInfo rule.
        return m_marshaller.unmarshal(response.getBody(), "info", TransitBoxInfo.class);
    }

    /** {@inheritDoc} */
    public TransitBoxInfo getTransitBoxInfoByBarcode(String p_barcode) {
        if ((p_barcode == null) || (p_barcode.length() == 0)) {
            throw new IllegalArgumentException("getTransitBoxInfoByBarcode() - Invalid null / empty barcode parameter.");
        }

        Message request = createRequest("getTransitBoxInfoByBarcode");
        // The barcode is sent as a plain string field rather than through the marshaller.
        request.getBody().setString("barcode", p_barcode);
        Message response = sendRequest(request);
        return m_marshaller.unmarshal(response.getBody(), "info", TransitBoxInfo.class);
    }

    /** {@inheritDoc} */
    public TransitBoxInfo getTransitBoxInfoByItem(RecordKey p_itemKey) {
        if (p_itemKey == null) {
            throw new IllegalArgumentException("getTransitBoxInfoByItem() - Invalid null / empty itemKey parameter.");
        }

        Message request = createRequest("getTransitBoxInfoByItem");
        // The item key is written under "recordKey", not "itemKey" as in associateBox and
        // disassociateBox. Renaming this field changes the request the service sees.
        m_marshaller.marshal(request.getBody(), "recordKey", p_itemKey);
        Message response = sendRequest(request);
        return m_marshaller.unmarshal(response.getBody(), "info", TransitBoxInfo.class);
    }

    /** {@inheritDoc} */
    public List<TransitBoxStatus> getTransitBoxStatusForLocation(String p_locationCode) {
        if ((p_locationCode == null) || (p_locationCode.length() == 0)) {
            throw new IllegalArgumentException(
                "getTransitBoxStatusForLocation() - Invalid null / empty locationCode parameter.");
        }

        Message request = createRequest("getTransitBoxStatusForLocation");

        // add the parameters to the "getTransitBoxStatusForLocation" message
        MessageBody mbody = request.getBody();
        // The location code is set as a plain string field named "locationCode".
        mbody.setString("locationCode", p_locationCode);

        Message response = sendRequest(request);
        // Statuses are read from the response's "statuses" field and copied into a new ArrayList.
        return new ArrayList<TransitBoxStatus>(
                m_marshaller.unmarshalCollection(response.getBody(),
                "statuses", TransitBoxStatus.class));
    }

    /** {@inheritDoc} */
    public boolean scanBox(String p_barcode, String p_locationCode, boolean p_clearStatuses) {
        if ((p_barcode == null) || (p_barcode.length() == 0)) {
            throw new IllegalArgumentException("scanBox() - Invalid null / empty barcode parameter.");
        }

        if ((p_locationCode == null) || (p_locationCode.length() == 0)) {
            throw new IllegalArgumentException("scanBox() - Invalid null / empty locationCode parameter.");
        }

        Message request = createRequest("scanBox");

        // add the parameters to the "scanBox" message
        MessageBody mbody = request.getBody();
        mbody.setString("barcode", p_barcode);
        mbody.setString("locationCode", p_locationCode);
        // The clearStatuses flag is passed through unchecked; only the barcode and location code
        // are validated above.
        mbody.setBoolean("clearStatuses", p_clearStatuses);

        Message response = sendRequest(request);
        mbody = response.getBody();
        return mbody.getBoolean("retVal", false);
    }

    /** {@inheritDoc} */
    public boolean updateTransitBoxRecord(TransitBoxRecord p_info) {
        if (p_info == null) {
            throw new IllegalArgumentException("updateTransitBoxRecord() - Invalid null TransitBoxRecord parameter.");
        }

        Message request = createRequest("updateTransitBoxRecord");

        // add the parameters to the "updateTransitBoxRecord" message
        MessageBody mbody = request.getBody();
        // The whole record is marshalled under "transitBoxRecord" using the marshaller's
        // TransitBoxRecord rule.
        m_marshaller.marshal(mbody, "transitBoxRecord", p_info);

        Message response = sendRequest(request);
        mbody = response.getBody();
        // Defaults to false when the response has no "retVal" field.
        return mbody.getBoolean("retVal", false);
    }
}
