/*
 * Base for the per-type genrec marshallers: it stores the subclass's GenrecType and, at
 * construction, registers an enum marshaller for GenrecType and a stub-backed bean marshaller for
 * the GenrecEntry base properties. Subclasses call this constructor first and then add their own
 * marshallers. They also implement six abstract methods that read and write entries, entry
 * collections and results for their concrete types T and S.
 */
package com.taltalix.genrec.message;

import com.taltalix.genrec.GenrecEntry;
import com.taltalix.genrec.GenrecEntryStub;
import com.taltalix.genrec.GenrecResult;
import com.taltalix.genrec.GenrecType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.service.message.marshaller.EnumMarshaller;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This abstract class is used as the base class for the genrec entry
 * marshallers
 *
 */
public abstract class GenrecEntryMarshaller<T extends GenrecEntry, S extends GenrecResult>
    extends DefaultMarshaller {
  // set of properties for GenrecEntry base interface
  private static ArrayList<String> GENREC_ENTRY_REQUIRED_PROPERTIES =
      new ArrayList<String>(2);

  static {
    // "type" is listed here, but the BRADDR and LOCATION marshallers both exclude it from their
    // own entry marshallers.
    GENREC_ENTRY_REQUIRED_PROPERTIES.add("type");
    GENREC_ENTRY_REQUIRED_PROPERTIES.add("id");
    GENREC_ENTRY_REQUIRED_PROPERTIES.add("code");
    GENREC_ENTRY_REQUIRED_PROPERTIES.add("codeNum");
    GENREC_ENTRY_REQUIRED_PROPERTIES.add("displayOrder");
    GENREC_ENTRY_REQUIRED_PROPERTIES.add("lastModified");
  }

  /**
   * Set once in the constructor and only read back through getType.
   */
  private GenrecType type;

  /**
   * Runs before any subclass constructor body, so these two marshallers are registered ahead of
   * the subclass's own default and bean marshallers.
   */
  public GenrecEntryMarshaller(GenrecType type) {
    this.type = type;
    // marshal genrec type as name of enum
    this.addMarshaller(new EnumMarshaller<GenrecType>(GenrecType.class,
        "name"));
    // marshal genrec entry base
    this.addMarshaller(BeanMarshaller.createWithStub(GenrecEntry.class,
        GenrecEntryStub.class, GENREC_ENTRY_REQUIRED_PROPERTIES, null, true));
  }

  public GenrecEntryMarshaller getNewInstance() {
    GenrecEntryMarshaller instance = null;
    return instance;
  }

  public abstract void marshalCollection(MessageBody body, String name,
      Collection<T> entries) throws MessageException;

  public abstract Collection<T> unmarshalCollection(MessageBody body,
      String name) throws MessageException;

  public abstract void marshalGenrecEntry(MessageBody body, String name, T obj)
      throws MessageException;

  public abstract T unmarshalGenrecEntry(MessageBody body, String name)
      throws MessageException;

  public abstract void marshalGenrecResult(MessageBody body, String name, S obj)
      throws MessageException;

  public abstract S unmarshalGenrecResult(MessageBody body, String name)
      throws MessageException;

  /**
   * Return the genrec type.
   *
   * @return The genrec type.
   */
  public GenrecType getType() {
    return this.type;
  }
}
