/*
 * A DefaultMarshaller that also registers bean marshallers for FileMetadata and
 * OperatingSystemSnapshot when constructed, so both interface types can be carried in messages.
 */
package com.taltalix.summit.message;

import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.summit.FileMetadata;
import com.taltalix.summit.OperatingSystemSnapshot;

/**
 * Marshals legacy summit objects, without using xml.
 */
public class LegacySummitMarshaller extends DefaultMarshaller {

  public LegacySummitMarshaller() {

    addMarshaller(BeanMarshaller.create(FileMetadata.class));
    addMarshaller(BeanMarshaller.create(OperatingSystemSnapshot.class));
  }
}
