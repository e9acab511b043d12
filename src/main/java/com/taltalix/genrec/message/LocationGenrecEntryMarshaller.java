/*
 * Configures the message marshaller for the LOCATION genrec type and exposes typed methods that
 * read and write LocationGenrecEntry and LocationGenrecResult values in a MessageBody. The
 * property lists are filled once in the static block. The constructor lets the base class register
 * its marshallers, adds BriefLocationMarshaller as a default, then registers stub-backed bean
 * marshallers for the entry and the result. Every public method forwards to the inherited generic
 * marshal or unmarshal call with its concrete class.
 */
package com.taltalix.genrec.message;

import com.taltalix.branch.message.BriefLocationMarshaller;
import com.taltalix.genrec.GenrecType;
import com.taltalix.genrec.LocationGenrecEntry;
import com.taltalix.genrec.LocationGenrecEntryStub;
import com.taltalix.genrec.LocationGenrecResult;
import com.taltalix.genrec.LocationGenrecResultStub;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class is used to marshal/unmarshal {@link LocationGenrecEntry} and
 * {@link LocationGenrecResult}.
 *
 */
public class LocationGenrecEntryMarshaller
    extends GenrecEntryMarshaller<LocationGenrecEntry, LocationGenrecResult> {
  /**
   * Only two names are required for a location entry; unlike the BRADDR marshaller, the base
   * identity fields are not in this list.
   */
  private static ArrayList<String> LOCATION_GENREC_ENTRY_REQUIRED_PROPERTIES =
      new ArrayList<String>(2);

  private static ArrayList<String> LOCATION_GENREC_ENTRY_EXCLUDED_PROPERTIES =
      new ArrayList<String>(2);

  private static ArrayList<String> LOCATION_RESULT_REQUIRED_PROPERTIES =
      new ArrayList<String>(2);

  static {
    // Init location recommendation entry required and excluded properties.
    LOCATION_GENREC_ENTRY_REQUIRED_PROPERTIES
        .add("lastModified");
    LOCATION_GENREC_ENTRY_REQUIRED_PROPERTIES.add("location");

    // Excludes every base GenrecEntry required property except lastModified, so from the base list
    // only lastModified stays required here, alongside location.
    LOCATION_GENREC_ENTRY_EXCLUDED_PROPERTIES.add("code");
    LOCATION_GENREC_ENTRY_EXCLUDED_PROPERTIES.add("type");
    LOCATION_GENREC_ENTRY_EXCLUDED_PROPERTIES.add("id");
    LOCATION_GENREC_ENTRY_EXCLUDED_PROPERTIES.add("codeNum");
    LOCATION_GENREC_ENTRY_EXCLUDED_PROPERTIES.add("displayOrder");

    // Same two result properties as the BRADDR result marshaller.
    LOCATION_RESULT_REQUIRED_PROPERTIES.add("status");
    LOCATION_RESULT_REQUIRED_PROPERTIES.add("oldEntry");
  }


  public LocationGenrecEntryMarshaller() {
    // Set genrec type to LOCATION.
    super(GenrecType.LOCATION);

    // Add default marshaller for brief location.
    this.addDefaultMarshaller(new BriefLocationMarshaller());

    // Init location recommendation entry marshaller.
    BeanMarshaller locationGenrecEntryMarshaller =
        BeanMarshaller.createWithStub(LocationGenrecEntry.class,
            LocationGenrecEntryStub.class,
            LOCATION_GENREC_ENTRY_REQUIRED_PROPERTIES,
            LOCATION_GENREC_ENTRY_EXCLUDED_PROPERTIES, true);

    // Add default values to location recommendation entry marshaller.
    locationGenrecEntryMarshaller
        .addDefaultValue("lastModified", null);
    // Both required entry properties get a default of null, matching the pair of names added in
    // the static block.
    locationGenrecEntryMarshaller.addDefaultValue("location", null);
    this.addMarshaller(locationGenrecEntryMarshaller);

    // Init location recommendation result marshaller.
    BeanMarshaller locationGenrecResultMarshaller =
        BeanMarshaller.createWithStub(LocationGenrecResult.class,
            LocationGenrecResultStub.class,
            LOCATION_RESULT_REQUIRED_PROPERTIES, null, true);

    // Add default values to location result marshaller.
    locationGenrecResultMarshaller
        .addDefaultValue("oldEntry", null);
    // Registered after the entry marshaller; the result bean was built with null instead of an
    // excluded list.
    this.addMarshaller(locationGenrecResultMarshaller);
  }

  public void marshalCollection(MessageBody body, String name,
      Collection<LocationGenrecEntry> entires) throws MessageException {
    // Passes LocationGenrecEntry.class as the element type to the inherited four-argument
    // overload; the five methods below forward the same way with their own class.
    this.marshalCollection(body, name, entires, LocationGenrecEntry.class);
  }

  public Collection<LocationGenrecEntry> unmarshalCollection(MessageBody body,
      String name) throws MessageException {
    return this.unmarshalCollection(body, name, LocationGenrecEntry.class);
  }

  public void marshalGenrecEntry(MessageBody body, String name,
      LocationGenrecEntry obj) throws MessageException {
    this.marshal(body, name, obj, LocationGenrecEntry.class);
  }

  public LocationGenrecEntry unmarshalGenrecEntry(MessageBody body, String name)
      throws MessageException {
    return this.unmarshal(body, name, LocationGenrecEntry.class);
  }

  public void marshalGenrecResult(MessageBody body, String name,
      LocationGenrecResult obj) throws MessageException {
    this.marshal(body, name, obj, LocationGenrecResult.class);
  }

  public LocationGenrecResult unmarshalGenrecResult(MessageBody body,
      String name) throws MessageException {
    return this.unmarshal(body, name, LocationGenrecResult.class);
  }
}
