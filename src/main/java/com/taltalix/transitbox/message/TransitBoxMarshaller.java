package com.taltalix.transitbox.message;

import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.transitbox.RecordKey;
import com.taltalix.transitbox.RecordKeyStub;
import com.taltalix.transitbox.TransitBoxInfo;
import com.taltalix.transitbox.TransitBoxInfoStub;
import com.taltalix.transitbox.TransitBoxItem;
import com.taltalix.transitbox.TransitBoxItemStub;
import com.taltalix.transitbox.TransitBoxRecord;
import com.taltalix.transitbox.TransitBoxRecordStub;
import com.taltalix.transitbox.TransitBoxStatus;
import com.taltalix.transitbox.TransitBoxStatusStub;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class defines the marshaling rules for transit box business objects.
 */
public class TransitBoxMarshaller extends DefaultMarshaller {

    // Properties in the RecordKey that are required when marshaling
    private static Collection<String> RECORD_KEY_REQUIRED_PROPERTIES = new ArrayList<String>(2);

    // Properties in the TransitBoxRecord that are required when marshaling
    private static Collection<String> TRANSITBOX_RECORD_REQUIRED_PROPERTIES = new ArrayList<String>(2);

    // Properties in the TransitBoxRecord that should be excluded when marshaling
    private static Collection<String> TRANSITBOX_RECORD_EXCLUDED_PROPERTIES = new ArrayList<String>(2);

    // Properties in the TransitBoxItem that are required when marshaling
    private static Collection<String> TRANSITBOX_ITEM_REQUIRED_PROPERTIES = new ArrayList<String>(2);
    
    // Properties in the TransitBoxStatus that are required when marshaling
    private static Collection<String> TRANSITBOX_STATUS_REQUIRED_PROPERTIES = new ArrayList<String>(2);

    // Properties in the TransitBoxInfo that are required when marshaling
    private static Collection<String> TRANSITBOX_INFO_REQUIRED_PROPERTIES = new ArrayList<String>(2);
    
    static {
        // RecordKeys require recordTypeCode and recordNumber
        RECORD_KEY_REQUIRED_PROPERTIES.add("recordTypeCode");
        // These lists are filled once here, before any constructor runs, and every instance shares
        // the same list objects. A change to one list affects all marshallers. The capacity of 2
        // is only a starting size: the record and item lists grow to 3 entries and the info list
        // to 5.
        RECORD_KEY_REQUIRED_PROPERTIES.add("recordNumber");
        
        // TransitBoxRecords require barcode, description and recordKey, but not the database id's
        TRANSITBOX_RECORD_REQUIRED_PROPERTIES.add("barcode");
        TRANSITBOX_RECORD_REQUIRED_PROPERTIES.add("description");
        TRANSITBOX_RECORD_REQUIRED_PROPERTIES.add("recordKey");
        // The database ids recordId and recordType are left out whenever a TransitBoxRecord is
        // marshalled.
        TRANSITBOX_RECORD_EXCLUDED_PROPERTIES.add("recordId");
        TRANSITBOX_RECORD_EXCLUDED_PROPERTIES.add("recordType");
        
        // TransitBoxItems require barcode, title and itemRecordKey
        TRANSITBOX_ITEM_REQUIRED_PROPERTIES.add("barcode");
        TRANSITBOX_ITEM_REQUIRED_PROPERTIES.add("title");
        TRANSITBOX_ITEM_REQUIRED_PROPERTIES.add("itemRecordKey");
        
        // TransitBoxStatus requires arrivalTimestamp, locationCode and transitBoxKey
        TRANSITBOX_STATUS_REQUIRED_PROPERTIES.add("arrivalTimestamp");
        TRANSITBOX_STATUS_REQUIRED_PROPERTIES.add("locationCode");
        TRANSITBOX_STATUS_REQUIRED_PROPERTIES.add("transitBoxKey");
        
        // TransitBoxInfo requires fromLocationName, toLocationCode, toLocationName, transitBoxRecord and transitBoxStatus
        TRANSITBOX_INFO_REQUIRED_PROPERTIES.add("fromLocationName");
        TRANSITBOX_INFO_REQUIRED_PROPERTIES.add("toLocationCode");
        TRANSITBOX_INFO_REQUIRED_PROPERTIES.add("toLocationName");
        // transitBoxRecord is the one required info property that gets no default value in the
        // constructor.
        TRANSITBOX_INFO_REQUIRED_PROPERTIES.add("transitBoxRecord");
        TRANSITBOX_INFO_REQUIRED_PROPERTIES.add("transitBoxStatus");
    }
    
    /**
     * Constructor
     */
    public TransitBoxMarshaller() {
        
        // Add marshaller for the record keys
        addMarshaller(BeanMarshaller.createWithStub(
                RecordKey.class, RecordKeyStub.class, RECORD_KEY_REQUIRED_PROPERTIES, null, true));
        
        // Add a marshaller for the transit box record
        BeanMarshaller tbrm = BeanMarshaller.createWithStub(TransitBoxRecord.class, TransitBoxRecordStub.class,
                TRANSITBOX_RECORD_REQUIRED_PROPERTIES, TRANSITBOX_RECORD_EXCLUDED_PROPERTIES, true);
        // Every bean marshaller is registered with the same trailing true flag. Only the record
        // marshaller has an excluded list; the others pass null.
        addMarshaller(tbrm);
        
        // Add a marshaller for the transit box item
        BeanMarshaller tbim = BeanMarshaller.createWithStub(TransitBoxItem.class, TransitBoxItemStub.class,
                TRANSITBOX_ITEM_REQUIRED_PROPERTIES, null, true);
        // Defaults are added before addMarshaller, so the item marshaller is complete when it is
        // registered. itemRecordKey is required and gets no default.
        tbim.addDefaultValue("title", null);
        tbim.addDefaultValue("barcode", null);
        addMarshaller(tbim);
        
        // Add a marshaller for the transit box status
        addMarshaller(BeanMarshaller.createWithStub(TransitBoxStatus.class, TransitBoxStatusStub.class,
                TRANSITBOX_STATUS_REQUIRED_PROPERTIES, null, true));
        
        // Add a marshaller for the transit box info
        BeanMarshaller tbinfo = BeanMarshaller.createWithStub(TransitBoxInfo.class, TransitBoxInfoStub.class,
                TRANSITBOX_INFO_REQUIRED_PROPERTIES, null, true);
        // Of the five required info properties, all but transitBoxRecord get a null default here.
        tbinfo.addDefaultValue("transitBoxStatus", null);
        tbinfo.addDefaultValue("fromLocationName", null);
        tbinfo.addDefaultValue("toLocationName", null);
        tbinfo.addDefaultValue("toLocationCode", null);
        addMarshaller(tbinfo);
    }

}
