/*
 * The interface describes an attached complex of fields in a record, and its nested Type binds a
 * one-character field tag to the record types that may carry it and to a class name. Attachments
 * calls getType on the first character of each raw field to sort fields into lists. It then calls
 * createList to build each list, through a static createAttachmentList(Attachments) factory looked
 * up on that class.
 */
package com.taltalix.common.fields;

import com.taltalix.record.RecordType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public interface Attachment
{
  Type getAttachmentType();

  Attachments getAttachments();

  void setAttachments(Attachments attachments);

  void writeFields(int nAttachmentIdx, List fieldList);

  class Type
  {
    public static final Type TRANSACTION = new Type(new RecordType[] { RecordType.DIGITEM },
      '2', "com.taltalix.symposia.DigitalItemTransaction");

    public static final Type BLOB = new Type(new RecordType[] { RecordType.DIGITEM },
      '3', "com.taltalix.symposia.DigitalItemBlob");

    public static final Type METADATA = new Type(new RecordType[] { RecordType.BIB, RecordType.DIGITEM },
      '~', "com.taltalix.metadata.MetaData");

    private RecordType[] im_rectypes;
    private char im_cTag;
    private String im_sClassname;
    private Method im_listCreator;

    /**
     * Static fields initialise in textual order, so this array must come after the three constants
     * or it would hold nulls. Its order, TRANSACTION, BLOB, METADATA, is also the order in which
     * Attachments.writeFields emits the lists.
     */
    static final Type[] ALL_TYPES = { TRANSACTION, BLOB, METADATA };

    private Type(RecordType[] rectypes, char tag, String className)
    {
      im_rectypes = rectypes;
      im_cTag = tag;
      im_sClassname = className;
    }

    public static Type getType(RecordType rectype, char tag)
    {
      for (int i= 0; i < ALL_TYPES.length; i++) {
        Type type = ALL_TYPES[i];
        if (tag == type.getTag()) {
          // The first tag match ends the search. If that type rejects the record type, null comes
          // back without trying further types, so '~' with BIB gives METADATA but '2' with BIB
          // gives null.
          return type.belongsTo(rectype) ? type : null;
        }
      }
      return null;
    }

    public boolean belongsTo(RecordType rectype)
    {
      for (int i = 0; i < im_rectypes.length; i++) {
        if (im_rectypes[i] == rectype) {
          return true;
        }
      }
      return false;
    }

    public char getTag()
    {
      return im_cTag;
    }

    // looks up the static factory "createAttachmentList" of the type's class by reflection
    AttachmentList createList(Attachments fields)
      throws ClassCastException, ClassNotFoundException, IllegalAccessException, InvocationTargetException, NoSuchMethodException
    {
      // The reflective lookup runs once and is cached in the field. Later calls only invoke the
      // cached method.
      if (im_listCreator == null) {
        Class clazz = Class.forName(im_sClassname);
        im_listCreator = clazz.getDeclaredMethod("createAttachmentList", new Class[] {
          Attachments.class });
      }

      // The target is null because the factory must be static. A missing class or method, or a
      // non-AttachmentList result, propagates as an exception, which Attachments wraps in
      // IllegalArgumentException.
      return (AttachmentList) im_listCreator.invoke(null, new Object[] { fields });
    }

    public String toString()
    {
      StringBuffer  buf = new StringBuffer();
      buf.append("Attachment.Type[");
      buf.append("tag=");
      buf.append(getTag());
      buf.append(']');
      return buf.toString();
    }
  }
}
