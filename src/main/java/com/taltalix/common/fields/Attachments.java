package com.taltalix.common.fields;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Keeps at most one AttachmentList per attachment kind, created on demand. A record holds it under
 * ATTACHMENTS_PROPERTY.
 */
public class Attachments
{
  public static final String ATTACHMENTS_PROPERTY = "attachments";
  private ApplicationContext m_context;
  private List m_allAttachments;

  public Attachments(ApplicationContext context, RecordType rectype, List fldList)
  {
    m_context = context;
    m_allAttachments = new Vector();

    // create all attachments lists this attachments model already know
    int cnt = fldList.size();
    for (int i = 0; i < cnt; i++) {
      // Every field must be a non-empty String. Its first character is the tag, and fields whose
      // tag is no attachment kind of this record type are ignored.
      String field = (String) fldList.get(i);
      Attachment.Type type = Attachment.Type.getType(rectype, field.charAt(0));
      if (type != null) {
        // Throws IllegalArgumentException if the kind's list class cannot be built.
        AttachmentList list = getAttachmentList(type, true);
        list.addField(field);
      }
    }
  }

  /**
   * Returns whether the specified field tag is an attachments field.
   *
   * You have to check this on raw field lists ie. before you
   * create an instance of Attachments of this raw list.
   *
   * @return true, iff the field is expected to be an attached field.
   */
  public static boolean isAttachmentField(RecordType rectype, char tag)
  {
    return Attachment.Type.getType(rectype, tag) != null;
  }

  /**
   * Returns the Attachments object of this recordData, creating it if it doesn't exist yet.
   */
  public synchronized static Attachments getAttachments(RecordData recordData)
  {
    return getAttachments(recordData, true);
  }

  /**
   * Returns the Attachments object of this recordData.
   *
   * @param create if true and the recordData has no Attachments object yet, a new object is created,
   *        stored in the recordData and returned.
   */
  public synchronized static Attachments getAttachments(RecordData recordData, boolean create)
  {
    Attachments attachments = null;
    Object obj = recordData.getProperty(ATTACHMENTS_PROPERTY);
    if (obj instanceof Attachments) {
      attachments = (Attachments) obj;
    } else if (create) {
      // A null record type and no fields give an empty object. The class lock keeps two callers
      // from each storing one.
      attachments = new Attachments(recordData.getApplicationContext(), null, Collections.EMPTY_LIST);
      recordData.setProperty(ATTACHMENTS_PROPERTY, attachments);
    }
    return attachments;
  }

  public ApplicationContext getApplicationContext()
  {
    return m_context;
  }

  private AttachmentList getAttachmentList(Attachment.Type type, boolean create)
  {
    AttachmentList list = null;

    int cnt = m_allAttachments.size();
    // Linear search over at most one list per kind.
    for (int i = 0; i < cnt; i++) {
      list = (AttachmentList) m_allAttachments.get(i);
      if (list.getType() == type) {
        return list;
      }
    }
    if (!create) {
      return null;
    }
    // doesn't already exist
    try {
      // Any reflection or factory failure becomes IllegalArgumentException carrying only the
      // message.
      list = type.createList(this);
    } catch (Throwable e) {
      throw new IllegalArgumentException("cannot create a list for " + type + ":" + e.getMessage());
    }
    // A null list is not stored, so the next call asks the factory again.
    if (list != null) {
      m_allAttachments.add(list);
    }

    return list;
  }

  public int size(Attachment.Type type)
  {
    // Never creates a list. An absent kind gives 0, and getAttachment gives null.
    AttachmentList list = getAttachmentList(type, false);
    return list != null ? list.size() : 0;
  }

  public Attachment getAttachment(Attachment.Type type, int i)
  {
    AttachmentList list = getAttachmentList(type, false);
    return list != null ? list.getAttachment(i) : null;
  }

  public void addAttachment(Attachment attach)
  {
    AttachmentList list = getAttachmentList(attach.getAttachmentType(), true);
    list.addAttachment(attach);
  }

  public void removeAttachment(Attachment attach)
  {
    AttachmentList list = getAttachmentList(attach.getAttachmentType(), false);
    if (list != null) {
      list.removeAttachment(attach);
    }
  }

  public void writeFields(List fldList)
  {
    Attachment.Type[] allTypes = Attachment.Type.ALL_TYPES;
    // Output follows ALL_TYPES order, not the order of the original raw fields.
    for (int i = 0; i < allTypes.length; i++) {
      Attachment.Type type = allTypes[i];
      AttachmentList list = getAttachmentList(type, false);
      if (list != null) {
        list.writeFields(fldList);
      }
    }
  }

}
