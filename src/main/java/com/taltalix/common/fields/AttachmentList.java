package com.taltalix.common.fields;

import java.util.List;
import java.util.Vector;

/**
  * This class maintains the fields of a complex of attached fields.
  *
  * This is an abstract class; an implementation is created by Attachments through the
  * list factory of an attachment type. Attachments passes the raw fields of that type
  * to this class.
  */
public abstract class AttachmentList
{
  /**
   * Owner handed to every attachment added or created through this list.
   */
  private Attachments m_attachments;

  /**
   * Stays null until size(), getAttachment(), addAttachment() or removeAttachment() first parses
   * the raw fields. From then on writeFields() uses only this list.
   */
  private List m_parsedList;
  private List m_fieldList;

  protected AttachmentList(Attachments attachments)
  {
    m_attachments = attachments;
    m_fieldList = new Vector();
  }

  /**
   * Returns the type of this attachments.
   *
   * @return attachment type.
   */
  public abstract Attachment.Type getType();

  /**
   * Parses the specified list of raw fields and returns a parsed list.
   * The parsed list consists of Attachment objects or lists of fields (that denote
   * a single attachment in the raw list).
   *
   * @return the parsed attachments field list.
   */
  protected abstract List parseFields(List fields);

  /**
   * Creates an object, that maintains the fields of an attachment.
   *
   * @return an object maintaining the attachment's field data, or null.
   */
  protected abstract Attachment createAttachment(List fields);

  /**
   * Writes the fields that represent a complete attachment, given as a list of fields
   * in the parsed list.
   */
  protected abstract void writeFields(int index, List parsedList, List fieldList);

  /**
   * Adds a field belonging to this group.
   */
  public final void addField(String field)
  {
    // A field added after parsing is seen neither by size() nor by writeFields().
    m_fieldList.add(field);
  }

  /**
   * Returns the number of attachments in this list.
   */
  public final int size()
  {
    return getParsedList().size();
  }

  /**
   * Returns the specified attachment.
   */
  public final Attachment getAttachment(int i)
  {
    // Raw entries become Attachment objects on first access and replace the entry, so later calls
    // return the same object. If createAttachment returns null, the entry stays raw and null is
    // returned.
    List parsedList = getParsedList();
    Object obj = parsedList.get(i);
    Attachment attach = null;
    if (obj instanceof Attachment) {
      attach = (Attachment) obj;
    } else if (obj instanceof List) {
      attach = createAttachment((List) obj);
      if (attach != null) {
        attach.setAttachments(getAttachments());
        parsedList.set(i, attach);
      }
    }
    return attach;
  }

  /**
   * Adds an attachment.
   * The attachment is added to the end of all others.
   *
   * @param attach the attachment object added.
   */
  public void addAttachment(Attachment attach)
  {
    // attach must not be null. Adding forces parsing first.
    attach.setAttachments(getAttachments());
    getParsedList().add(attach);
  }

  /**
   * Removes an attachment.
   *
   * @param attach the attachment removed.
   */
  public void removeAttachment(Attachment attach)
  {
    // The owner is cleared only when the attachment really was in the list.
    if (getParsedList().remove(attach) && attach != null) {
      attach.setAttachments(null);
    }
  }

  /**
   * Writes the fields that represent all attachments of this list.
   *
   * @param fldList the list the fields are added to.
   */
  public final void writeFields(List fldList)
  {
    // write the attachments field list to the specified fields list
    if (m_parsedList != null) {
      // Index i is the entry's position in the parsed list, which can change after removals.
      int cnt = m_parsedList.size();
      for (int i = 0; i < cnt; i++) {
        Object obj = m_parsedList.get(i);
        if (obj instanceof List) {
          writeFields(i, (List) obj, fldList);
        } else if (obj instanceof Attachment) {
          ((Attachment) obj).writeFields(i, fldList);
        }
      }
    } else {
      // doesn't care about the correct field order
      fldList.addAll(m_fieldList);
    }
  }

  protected final Attachments getAttachments()
  {
    return m_attachments;
  }

  private List getParsedList()
  {
    if (m_parsedList == null) {
      // Parsed once. An empty raw list is still handed to parseFields.
      m_parsedList = parseFields(m_fieldList);
    }
    return m_parsedList;
  }
}
