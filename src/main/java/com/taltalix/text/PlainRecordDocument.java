/*
 * Stores a record as text in a gap buffer and turns it into the flat list of field lines sent in
 * requests. The builder constructor copies properties, wraps the builder's links in a list whose
 * changes become document state changes, and parses the buffer into fields. write emits directive
 * lines, then the superclass's fields with one course-name field moved forward, then attachments
 * and link lines. The status decides whether the document is editable and fires a "status"
 * property change. copy rebuilds the content from selected fields of another document of the same
 * type.
 */
package com.taltalix.text;

import com.taltalix.common.fields.Attachments;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldException;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.fields.RecordData;
import com.taltalix.common.fields.RecordWriter;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.GapContent;

/**
 * A record document implemented using a <code>javax.swing.text.GapContent</code> buffer.
 */
public class PlainRecordDocument extends AbstractRecordDocument implements RecordData {

//===========================================================================

  private RecordLink.List m_Links;
  /**
   * Null until setStatus is called; isEditable treats null as not editable.
   */
  private RecordStatus m_Status;
  /**
   * When false, fireUndoableEditUpdate drops undoable edit events instead of passing them on.
   */
  private boolean m_bFireUndoableEditEvents = true;

//===========================================================================

  public PlainRecordDocument() {
    super();
  }

  PlainRecordDocument(RecordDocumentBuilder builder) {
    super(new GapContent(),builder.getRecordID());

    StringBuffer buf = builder.getBuffer();
    // Builder properties are copied onto the document before the record-type check and the
    // initialize call below.
    Iterator i = builder.getPropertyKeys();
    while(i.hasNext()) {
      String key = (String)i.next();
      this.setProperty(key,builder.getProperty(key));
    }

    // An empty buffer skips parsing and uses the shared EMPTY_LINKS list, with no change listener
    // attached.
    if(buf.length() > 0) {
      m_Links = RecordLink.List.createList(null,builder.getLinks());
      // For record types where RecordUtils.isParentInChildLink is true, link edits fire no
      // document state change.
      if(!RecordUtils.isParentInChildLink(this.getRecordType()))
        m_Links.addChangeListener(new ChangeListener() {
          @Override
          public void stateChanged(ChangeEvent e) {
            PlainRecordDocument.this.fireStateChanged();
          }
        });

      // A parse failure is only printed, and construction still completes.
      try {
        this.initialize(buf);
      } catch (BadLocationException e) {
        System.err.println("PlainRecordDocument couldn't set fields: " + e);
        e.printStackTrace();
      }

    }
    else
      m_Links = RecordLink.List.EMPTY_LINKS;
  }

  @Override
  public boolean isEditable() {
    RecordStatus status = this.getStatus();
    // Editable only while the status type is OK_BUSIED; any other type, or no status yet, gives
    // false.
    return (status != null && status.getType() == RecordStatus.OK_BUSIED);
  }

  public void write(Request req) {
    // If writing throws, the error is printed and the request gets no "milrec_fldlist" entry.
    List fields = new Vector();
    try {
      this.write(fields);
      req.put("milrec_fldlist",fields);
    } catch (BadLocationException e) {
      System.err.println("PlainRecordDocument.write(): couldn't write:");
      System.err.println(e);
      e.printStackTrace();
    }
  }

  //------------------------------------------
  //-----  RecordData interface methods  -----
  //------------------------------------------

  @Override
  public void write(List list) throws BadLocationException {
    // Directive lines come first, each as "@name=value", and "@end_directives" closes them; the
    // superclass's field lines follow.
    StringBuffer buf = new StringBuffer();
    buf.append("@record_id=");
    buf.append(this.getRecordID());
    list.add(buf.toString());

    buf.setLength(0);
    buf.append("@read_status=");
    buf.append(RecordUtils.getReadStatus(this));
    list.add(buf.toString());

    buf.setLength(0);
    buf.append("@write_status=");
    buf.append(RecordData.Utils.getWriteStatus(this));
    list.add(buf.toString());

    buf.setLength(0);
    buf.append("@end_directives");

    list.add(buf.toString());

    this.super_write(list);
    // Runs before attachment fields and link lines are appended, so only the lines added so far
    // can be reordered.
    moveDisplayCourseNameAtTheBeginning(list);

    Attachments attach = Attachments.getAttachments(this,false);
    if(attach != null)
      attach.writeFields(list);

    // write out the links
    buf.setLength(0);
    // Each hard link becomes "^:" followed by the linked record ID; setLength(2) below trims the
    // buffer back to this prefix for each link.
    buf.append("^:");
    RecordType rectype = this.getRecordType();
    Set rectypes = this.getLinks().getRecordTypes();
    for(Iterator i = rectypes.iterator(); i.hasNext(); ) {

      RecordType linkType = (RecordType)i.next();

      // '\0' means no soft-link tag; a tag is looked up only when a collection links digital items
      // or a digital item links collections.
      char softlinkTag = '\0';
      // softlinkOcc restarts at 0 for each link type and counts only soft links actually written;
      // with tag t and records A and B the lines are t:0: and t:1:, each followed by the soft-link
      // prefix and the record ID.
      int softlinkOcc = 0;
      if(rectype == RecordType.COLLECTION) {
        if(linkType == RecordType.DIGITEM) {
          softlinkTag = LinkUtils.getSoftlinkTag(ApplicationContext.Registry.lookup(),linkType);
          // A collection that has a soft-link tag for digital items writes none of its
          // digital-item links here.
          if(softlinkTag > '\0')
            continue;
        }
      }
      else if(rectype == RecordType.DIGITEM) {
        if(linkType == RecordType.COLLECTION) {
          // The tag is looked up for this record's own type, not for the linked type.
          softlinkTag = LinkUtils.getSoftlinkTag(ApplicationContext.Registry.lookup(),rectype);
        }
      }

      List links = m_Links.getLinksOfType(linkType);
      for(Iterator j = links.iterator(); j.hasNext(); ) {
        RecordLink link = (RecordLink)j.next();
        // The record ID is refreshed before the new-record check and before it is written.
        link.updateRecordID();

        // if the linked record is new and not saved yet, skip it
        if(link.isNewRecord())
          continue;

        if(softlinkTag == '\0') {
          buf.setLength(2);
          buf.append(link.getRecordID());
          list.add(buf.toString());
        }
        else {
          StringBuffer linkBuf = new StringBuffer();
          linkBuf.append(softlinkTag);
          linkBuf.append(":");
          linkBuf.append(softlinkOcc++);
          linkBuf.append(":");
          linkBuf.append(LinkUtils.getSoftlinkPrefix());
          linkBuf.append(link.getRecordID());
          list.add(linkBuf.toString());
        }
      }
    }
  }
  /**
   * Calls the superclass write directly, bypassing this class's override that adds directives,
   * attachments and links.
   */
  void super_write(List list) throws BadLocationException {
    super.write(list);
  }

  private void moveDisplayCourseNameAtTheBeginning(List<String> list) {
    // Moves the first c-tagged field with occurrence 999 to the position of the first
    // c-tagged field, shifting the c-tagged fields before it down by one.
    TreeMap<Integer, String> map = new TreeMap<>();
    // Matches a whole line made of "c:-", optional digits, a colon, the occurrence filled in for
    // %s, then whitespace; "\\d*" accepts any occurrence, "999" only the display one.
    String regexForFindingFieldWithCTag = "(c:-)\\d*:%s\\s.*";
    int indexOfDisplayCourseName = -1;
    for (int index = 0; index < list.size(); index++) {
      if (list.get(index).matches(String.format(regexForFindingFieldWithCTag, "\\d*"))) {
        // Only the first 999 line is moved; later ones are shifted like any other c-tagged line.
        if (indexOfDisplayCourseName == -1 && list.get(index).matches(String.format(regexForFindingFieldWithCTag, "999"))) {
          indexOfDisplayCourseName = index;
        }
        // The TreeMap keeps the matched indices in ascending order for the shift below.
        map.put(index, list.get(index));
      }
    }

    // Example: c-tagged lines at 5, 6 and 7 with 999 at 7; the loop sets 6 to old 5 and 7 to old
    // 6, then 5 gets old 7. Lines after the 999 line are untouched, and if it is already first
    // nothing changes.
    if (indexOfDisplayCourseName != -1) {
      Iterator<Integer> iterator = map.keySet().iterator();
      int first = iterator.next();
      int prev = first;
      while (iterator.hasNext()) {
        Integer index = iterator.next();
        if (index > indexOfDisplayCourseName) break;
        list.set(index, map.get(prev));
        prev = index;
      }
      list.set(first, map.get(indexOfDisplayCourseName));
    }
  }

  //-------------------------------------
  //-----  RecordDocument interface  -----
  //-------------------------------------

  public void setStatus(RecordStatus status) {
    // Logs every call to standard output, including calls that leave the status unchanged.
    System.out.println(hashCode()+"PlainRecordDocument.setStatus("+status+")");
    // When RecordStatus.sameType reports the same type, no event fires and the stored status
    // object is not replaced either.
    if(!RecordStatus.sameType(m_Status,status)) {
        RecordStatus oldStatus = m_Status;
        m_Status = status;
        this.firePropertyChange("status",oldStatus,m_Status);
    }
  }

  /**
   * Replaces this document's content with the fields selected from the
   * source document, keeping this document's directives field if any.
   */
  public void copy(RecordDocument srcDoc) {

    RecordType rectype = this.getRecordType();
    // Record types are compared with !=, that is by identity.
    if(srcDoc.getRecordType() != rectype)
      throw new IllegalArgumentException("cannot copy records of different types");

    List fields = new Vector(40);

    // get directives field if any
    try {
      // Only a directives field at the very start is kept; if reading it fails, the copy goes on
      // without it.
      VarField fld = this.getVarField(0);
      if(fld != null && fld.getTag() == '!')
        fields.add(fld);
    }
    catch (BadLocationException e) {
      // do nothing
    }

    // get fields specific to this record type
    FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(rectype.getTag());
    // Type-specific fields come before the general ones in the rebuilt text.
    fields.addAll(selector.getVarFields(srcDoc));

    // get general fields applying to all records
    selector = FieldSelector.getVarFields();
    fields.addAll(selector.getVarFields(srcDoc));

    // build content
    StringBuffer buf = new StringBuffer(1000);
    // Fields are joined by newlines with none at the end; the directives text is read into buf
    // here, before replace overwrites the document.
    int len = fields.size();
    VarField fld;
    for(int i = 0; i < len; i++) {
      fld = (VarField)fields.get(i);
      buf.append(fld.getText());
      if(i+1 < len)
        buf.append('\n');
    }

    // insert the content
    try {
      // One request replaces the whole current content; a failure is only printed.
      this.replace(new ReplaceRequest(0,this.getLength(),buf.toString(),false));
    } catch (BadLocationException e) {
      System.err.println("Error copying record: " + e);
    }

  }

  public void setFireUndoableEditEvents(boolean b) {
    m_bFireUndoableEditEvents = b;
  }
  @Override
  protected void fireUndoableEditUpdate(UndoableEditEvent e) {
    // The edit itself still happens; only its event is held back from listeners.
    if(m_bFireUndoableEditEvents)
      super.fireUndoableEditUpdate(e);
  }

  //------------------------------------
  //-----  RecordData interface  -----
  //------------------------------------

  @Override
  public ApplicationContext getApplicationContext() {
    // Looked up in the registry on each call rather than stored.
    return ApplicationContext.Registry.lookup();
  }
  @Override
  public RecordStatus getStatus() {
    return m_Status;
  }
  @Override
  public Object getProperty(String key) {
    return super.getProperty(key);
  }
  @Override
  public void setProperty(String key, Object value) {
    // Routed to the document's putProperty; the builder constructor also copies properties through
    // this method.
    putProperty(key,value);
  }
  @Override
  public ElementVisitor.Visitable getRoot() {
    return this.getDefaultRecordRootElement();
  }
  @Override
  public FieldSpec.Fix getFixField(int fixnum) {
    // Looks up the field spec for the number, then the matching fixed field in this document.
    return FieldUtils.getFixField(this,FieldSpecFactory.getFix(fixnum));
  }
  @Override
  public boolean contains(FieldSpec.Var fld) {
    throw new IllegalStateException("contains() not implemented");
  }
  @Override
  public RecordLink.List getLinks() {
    return m_Links;
  }
  @Override
  public void updateFixField(int fixnum, String content) throws FieldException {
    // Both a missing field and a BadLocationException surface as FieldException; the latter's
    // message carries the number and the content.
    FixField ffld = (FixField)getFixField(fixnum);
    if(ffld != null) {
      try {
        ffld.setText(content);
      }
      catch(BadLocationException e) {
        throw new FieldException("error updating fixed-length field " + fixnum
          + " with '" + content + "': " + e);
      }
    }
    else
      throw new FieldException("record does not contain a fixed-length field for " + fixnum);
  }
  @Override
  public FieldSpec.Var createVar(char tag, String content) {
    throw new IllegalStateException("createVar() not implemented");
  }
  @Override
  public FieldSpec.MARC createMARC(char tag, int mtag, char ind1, char ind2, String content) {
    throw new IllegalStateException("createMARC() not implemented");
  }
  @Override
  public FieldSpec.Var insertFieldBefore(FieldSpec.Var fld, FieldSpec.Var before)
    throws FieldException {
      // A null before inserts through FieldUtils.insertField; any other value throws
      // IllegalStateException.
      if(before == null)
        return FieldUtils.insertField(this,fld);
      else
        throw new IllegalStateException("insertFieldBefore() not implemented");
  }
  @Override
  public FieldSpec.Var insertFieldAfter(FieldSpec.Var fld, FieldSpec.Var after)
    throws FieldException {
    throw new IllegalStateException("insertFieldAfter() not implemented");
  }
  @Override
  public FieldSpec.Var removeField(FieldSpec.Var fld) throws FieldException {

    // Both checks run before any removal, so a field that is not a VarField, or belongs to another
    // document, leaves this one unchanged.
    if(!(fld instanceof VarField))
      throw new FieldException("field is not a VarField");

    VarField vfld = (VarField)fld;

    if(vfld.getRecordDocument() != this)
      throw new FieldException("field does not belong to document");

    FieldUtils.removeField(vfld);

    // Returns the same object it was given.
    return fld;
  }
  @Override
  public FieldSpec.Var replaceField(FieldSpec.Var newFld, FieldSpec.Var oldFld) throws FieldException {
    throw new IllegalStateException("replaceField() not implemented");
  }

  @Override
  public List writeData(RecordWriter writer) {
    throw new IllegalStateException("writeData() not implemented");
  }

}
