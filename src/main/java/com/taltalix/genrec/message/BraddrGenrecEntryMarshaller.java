/*
 * Configures the message marshaller for the BRADDR genrec type and exposes typed methods that read
 * and write BraddrGenrecEntry and BraddrGenrecResult values in a MessageBody. The static block
 * fills the property lists before any instance exists. The constructor first lets the base class
 * register its enum and base-entry marshallers. It then adds a branch marshaller as a default and
 * two stub-backed bean marshallers built from those lists. Each public method forwards to the
 * inherited generic marshal or unmarshal call, passing the concrete class.
 */
package com.taltalix.genrec.message;

import com.taltalix.branch.message.BranchMarshaller;
import com.taltalix.genrec.BraddrGenrecEntry;
import com.taltalix.genrec.BraddrGenrecEntryStub;
import com.taltalix.genrec.BraddrGenrecResult;
import com.taltalix.genrec.BraddrGenrecResultStub;
import com.taltalix.genrec.GenrecType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class is used to marshal/unmarshal {@link BraddrGenrecEntry} and
 * {@link BraddrGenrecResult}.
 *
 */
public class BraddrGenrecEntryMarshaller
    extends GenrecEntryMarshaller<BraddrGenrecEntry, BraddrGenrecResult> {
  /**
   * Shared by every instance; the initial capacity of 2 is only a sizing hint, since the static
   * block adds six names.
   */
  private static ArrayList<String> BRADDR_GENREC_ENTRY_REQUIRED_PROPERTIES =
      new ArrayList<String>(2);

  /**
   * Holds only "type", which the base class's GenrecEntry list requires, so the BRADDR entry
   * marshaller is set up differently from the base for that one property.
   */
  private static ArrayList<String> BRADDR_GENREC_ENTRY_EXCLUDED_PROPERTIES =
      new ArrayList<String>(2);

  private static ArrayList<String> BRADDR_RESULT_REQUIRED_PROPERTIES =
    new ArrayList<String>(2);

  static {
    // Init recommendation entry required and excluded properties.
    BRADDR_GENREC_ENTRY_REQUIRED_PROPERTIES.add("id");
    BRADDR_GENREC_ENTRY_REQUIRED_PROPERTIES.add("code");
    BRADDR_GENREC_ENTRY_REQUIRED_PROPERTIES.add("codeNum");
    BRADDR_GENREC_ENTRY_REQUIRED_PROPERTIES.add("displayOrder");
    BRADDR_GENREC_ENTRY_REQUIRED_PROPERTIES.add("lastModified");
    // Of the six required names, only "branch" is not also in the base class's required list.
    BRADDR_GENREC_ENTRY_REQUIRED_PROPERTIES.add("branch");
    BRADDR_GENREC_ENTRY_EXCLUDED_PROPERTIES.add("type");

    BRADDR_RESULT_REQUIRED_PROPERTIES.add("status");
    BRADDR_RESULT_REQUIRED_PROPERTIES.add("oldEntry");
  }


  public BraddrGenrecEntryMarshaller() {
    // Set genrec type to BRADDR.
    super(GenrecType.BRADDR);

    // Add default marshaller for brief branch.
    this.addDefaultMarshaller(new BranchMarshaller());

    // Init recommendation entry marshaller.
    BeanMarshaller braddrGenrecEntryMarshaller =
        BeanMarshaller.createWithStub(BraddrGenrecEntry.class,
            BraddrGenrecEntryStub.class,
            BRADDR_GENREC_ENTRY_REQUIRED_PROPERTIES,
            BRADDR_GENREC_ENTRY_EXCLUDED_PROPERTIES, true);
    // Each property given a default here (code, lastModified, branch) is also in the required
    // list; id, codeNum and displayOrder get no default.
    braddrGenrecEntryMarshaller.addDefaultValue("code", null);
    braddrGenrecEntryMarshaller
        .addDefaultValue("lastModified", null);
    braddrGenrecEntryMarshaller.addDefaultValue("branch", null);
    this.addMarshaller(braddrGenrecEntryMarshaller);

    // Init recommendation result marshaller.
    BeanMarshaller braddrGenrecResultMarshaller =
      BeanMarshaller.createWithStub(BraddrGenrecResult.class,
          BraddrGenrecResultStub.class, BRADDR_RESULT_REQUIRED_PROPERTIES,
          null, true);
    braddrGenrecResultMarshaller.addDefaultValue("oldEntry", null);
    this.addMarshaller(braddrGenrecResultMarshaller);
  }

  public void marshalCollection(MessageBody body, String name,
        Collection<BraddrGenrecEntry> entires)
      throws MessageException {
    // Forwards to the inherited four-argument overload with BraddrGenrecEntry.class as the element
    // type; the other methods forward the same way with their own class.
    this.marshalCollection(body, name, entires, BraddrGenrecEntry.class);
  }

  public Collection<BraddrGenrecEntry> unmarshalCollection(MessageBody body,
      String name) throws MessageException {
    return this.unmarshalCollection(body, name, BraddrGenrecEntry.class);
  }

  public void marshalGenrecEntry(MessageBody body, String name,
        BraddrGenrecEntry obj)
      throws MessageException {
    this.marshal(body, name, obj, BraddrGenrecEntry.class);
  }

  public BraddrGenrecEntry unmarshalGenrecEntry(MessageBody body,
      String name) throws MessageException {
    return this.unmarshal(body, name, BraddrGenrecEntry.class);
  }

  public void marshalGenrecResult(MessageBody body, String name,
        BraddrGenrecResult obj)
      throws MessageException {
    this.marshal(body, name, obj, BraddrGenrecResult.class);
  }

  public BraddrGenrecResult unmarshalGenrecResult(MessageBody body,
      String name) throws MessageException {
    return this.unmarshal(body, name, BraddrGenrecResult.class);
  }
}
