/*
 * Gathers the pieces of one record as a parser calls the handle methods (directives, links,
 * attachments, fixed-length and variable-length fields) and then hands them to a BasicRecordData
 * in finish. Fixed-length fields are sorted by the tag that FieldsResource reports: '!' marks
 * record-information fields, and the record type's tag marks the type's own fields.
 * Variable-length and MARC fields are filed into FieldGroupImpl groups by tag. The finish method
 * must run after all handle calls, because the owner then reads the properties, groups, links and
 * errors back through this builder's package-private accessors.
 */
package com.taltalix.common.fields.basic;

import com.taltalix.common.fields.Attachments;
import com.taltalix.common.fields.ElementSpecIterable;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.RecordData;
import com.taltalix.common.record.RecordBuilder;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.resources.FieldsResource;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Default implementation of {@link RecordBuilder} for parsing records from
 * their data strings.
 * 
 */
public class BasicRecordBuilder implements RecordBuilder {
  /**
   * Created in the constructor so that every field can be built with its owning record before that
   * record is initialized in finish.
   */
  private BasicRecordData owner;
  private ApplicationContext context;
  private RecordID recordID;
  private RecordType rectype;
  private FieldsResource fieldsResource;
  private Map properties;
  private FixFieldsImpl recInfoFieldsImpl;
  private FixFieldsImpl fixFieldsImpl;
  private List groups;
  private FieldGroupImpl currentGroupImpl;
  private List links;
  private List attachments;
  /**
   * Problems found while parsing are collected here as messages rather than thrown, so one bad
   * fixed-length field does not stop the rest of the record from loading.
   */
  private List errors;

  /**
   * Constructs a record builder.
   * 
   * @param context the {@link ApplicationContext} for the environment
   * @param id the unique ID of the record
   */
  public BasicRecordBuilder(ApplicationContext context, RecordID id) {
    this.context = context;
    this.recordID = id;
    this.rectype = id.getRecordType();
    this.fieldsResource = context.getResourceLookup().getFieldsResource();
    this.owner = new BasicRecordData(context, id);
    this.properties = new Hashtable();
    this.groups = new Vector();
    this.links = new Vector();
    this.attachments = new Vector();
    this.errors = new Vector();
  }

  //
  // RecordBuilder Interface methods
  //

  /*
   * @see RecordBuilder#finish(RecordStatus)
   */
  public RecordData finish(RecordStatus status) {
    // The "attachments" property is only stored when at least one attachment string was handled;
    // with no attachments the property stays absent.
    if (!this.attachments.isEmpty())
      this.properties.put("attachments", new Attachments(this.context,
          this.rectype, this.attachments));

    // The call to initialize pulls data from this builder's accessors, so it must come after the
    // attachments property has been stored.
    this.owner.initialize(this);
    this.owner.setStatus(status);
    return this.owner;
  }

  /*
   * @see RecordBuilder#handleDirective(String, String)
   */
  public void handleDirective(String name, String value) {
    // A repeated directive name replaces the earlier value, and a null name or value makes
    // Hashtable throw NullPointerException.
    this.properties.put(name, value);
  }

  /*
   * @see RecordBuilder#handleLink(String)
   */
  public void handleLink(String linkSrec) {
    this.links.add(linkSrec);
  }

  /*
   * @see RecordBuilder#handleAttachment(String)
   */
  public void handleAttachment(String attachSrec) {
    this.attachments.add(attachSrec);
  }

  /*
   * @see RecordBuilder#handleFix(String, String)
   */
  public FieldSpec.Fix handleFix(String sFixnum, String data) {
    // The field code is parsed as a decimal number, so "07" becomes 7, and a non-numeric code
    // throws NumberFormatException.
    return _addFixField(Integer.parseInt(sFixnum), data);
  }

  /*
   * @see RecordBuilder#handleVar(char, byte, String)
   */
  public FieldSpec.Var handleVar(char tag, byte occNum, String data) {
    return _addVarField(tag, occNum, data);
  }

  /*
   * @see RecordBuilder#handleVar4SubFldContainer(char, byte, String)
   */
  public FieldSpec.Var handleVar4SubFldContainer(char tag, byte occNum,
      String data) {
    return _addVarField(tag, occNum, data);
  }

  /*
   * @see RecordBuilder#handleMARC(char, String, byte, char, char, String)
   */
  public FieldSpec.Var handleMARC(char tag, String sMARCTag, byte occNum,
      char ind1, char ind2, String data) {
    int itag = 0;
    try {
      // A tag such as "245" becomes 245, while "24a" fails to parse and falls through to zero.
      itag = Integer.parseInt(sMARCTag);
    }
    catch (NumberFormatException ne) {
      // Invalid MARC tags are treated as zero
      itag = 0;
    }
    return _addMARCField(tag, occNum, itag, ind1, ind2, data);
  }

  /*
   * @see RecordBuilder#handlePaid(char, byte, String)
   */
  public FieldSpec.Var handlePaid(char tag, byte occNum, String data) {
    return handleVar(tag, occNum, data);
  }

  /*
   * @see RecordBuilder#handleLocations(char, byte, String)
   */
  public FieldSpec.Var handleLocations(char tag, byte occNum, String data) {
    return handleVar(tag, occNum, data);
  }

  /*
   * @see RecordBuilder#handleFunds(char, byte, String)
   */
  public FieldSpec.Var handleFunds(char tag, byte occNum, String data) {
    return handleVar(tag, occNum, data);
  }

  //
  // Internal methods
  //

  private FieldSpec.Fix _addFixField(int fixnum, String data) {
    FieldSpec.Fix ffld = new FixImpl(this.owner, fixnum, data);
    FieldsResource.FixInfo fixInfo = this.fieldsResource.getInfo(ffld);
    // A field the resource does not know is recorded as an error, and null is returned without the
    // field being kept.
    if (fixInfo == null) {
      this.errors.add("No information for fixed-length field " + fixnum);
      return null;
    }

    char tag = fixInfo.getTag();
    // '!' marks the record information fields
    if (tag == '!') {
      if (this.recInfoFieldsImpl == null)
        this.recInfoFieldsImpl = new FixFieldsImpl(tag);
      this.recInfoFieldsImpl.addField(ffld);
    }
    else if (tag == this.rectype.getTag()) {
      if (this.fixFieldsImpl == null)
        this.fixFieldsImpl = new FixFieldsImpl(tag);
      this.fixFieldsImpl.addField(ffld);
    }
    else {
      // When the tag belongs to neither set, the field is only logged; it is still returned to the
      // caller but is stored in no group.
      this.errors.add("Incorrect tag for fixed-length field " + fixnum + ": "
          + tag + " (wanted " + this.rectype.getTag() + ")");
    }

    return ffld;
  }

  private FieldSpec.Var _addVarField(char tag, byte occNum, String data) {
    FieldSpec.Var vfld = new VarImpl(this.owner, tag, occNum, data);
    addField(vfld);
    return vfld;
  }

  private FieldSpec.Var _addMARCField(char tag, byte occNum, int mtag,
      char ind1, char ind2, String data) {
    FieldSpec.Var mfld = new MARCImpl(this.owner, tag, occNum, mtag, ind1, ind2, data);
    addField(mfld);
    return mfld;
  }

  /**
   * Reuses the current group when it accepts the tag; otherwise it switches to the first existing
   * group that does, and only then creates a new one. For tags a, b, a with a and b in different
   * groups, the third field goes back to the first group, so no second group for a is made.
   */
  private void addField(FieldSpec.Var vfld) {
    char tag = vfld.getTag();

    // check if there is a current group yet
    if (this.currentGroupImpl == null) {
      this.currentGroupImpl = FieldGroupImpl.create(this.rectype, tag);
      this.groups.add(this.currentGroupImpl);
    }
    // check if the tag needs a new group
    else if (!this.currentGroupImpl.contains(tag)) {
      // check if the new group already exists
      boolean exists = false;
      FieldGroupImpl groupImpl = null;
      int cnt = this.groups.size();
      // A linear scan in creation order, so the earliest group that accepts the tag wins.
      for (int i = 0; i < cnt; ++i) {
        groupImpl = (FieldGroupImpl) this.groups.get(i);
        if (groupImpl.contains(tag)) {
          this.currentGroupImpl = groupImpl;
          exists = true;
          break;
        }
      }
      // if not, create a new group
      if (!exists) {
        this.currentGroupImpl = FieldGroupImpl.create(this.rectype, tag);
        this.groups.add(this.currentGroupImpl);
      }
    }

    // The field is appended to whichever group is current after the checks above, which keeps
    // fields in parse order within their group.
    this.currentGroupImpl.addField(vfld);
  }

  //
  // Accessor methods used to initialize the owner
  //

  Map getProperties() {
    return this.properties;
  }

  FixFieldsImpl getRecInfoFields() {
    return this.recInfoFieldsImpl;
  }

  FixFieldsImpl getFixFields() {
    return this.fixFieldsImpl;
  }

  List getGroups() {
    return this.groups;
  }

  RecordLink.List getLinks() {
    // A new link list is built from the collected link strings on every call.
    return RecordLink.List.createList(this.context, this.links);
  }

  List getErrors() {
    return this.errors;
  }

  public ElementVisitor.Visitable getRoot() {
    // Combine all fields from the record structure -- fixed-length fields and
    // variable-length groups -- into a single list.
    Vector v = new Vector();

    // Both fixed-length sets share one group, created with the tag of the first set present: '!'
    // if record-information fields exist, otherwise the record type's tag.
    FieldGroupImpl fixFieldsGroup = null;
    if (this.recInfoFieldsImpl != null) {
      if (fixFieldsGroup == null)
        fixFieldsGroup = FieldGroupImpl.create(this.rectype,
            this.recInfoFieldsImpl.getTag());
      fixFieldsGroup.addField(this.recInfoFieldsImpl);
    }
    if (this.fixFieldsImpl != null) {
      if (fixFieldsGroup == null)
        fixFieldsGroup = FieldGroupImpl.create(this.rectype,
            this.fixFieldsImpl.getTag());
      fixFieldsGroup.addField(this.fixFieldsImpl);
    }
    if (fixFieldsGroup != null)
      v.add(fixFieldsGroup);

    // The combined fixed-length group comes ahead of the variable-length groups; the groups list
    // is passed by reference, not copied.
    return new RootImpl(v, this.groups);
  }

  private static class RootImpl implements ElementSpecIterable,
      ElementVisitor.Visitable {
    private List fixfields;
    private List groups;

    private RootImpl(List fixfields, List groups) {
      this.fixfields = fixfields;
      this.groups = groups;
    }

    /*
     * @see ElementSpecIterable#iterator()
     */
    public ElementSpecIterator iterator() {
      // A fresh list is built on every call, fixed-length entries first, so each iterator sees the
      // order the visitor receives in setFieldGroups.
      List list = new ArrayList();
      list.addAll(this.fixfields);
      list.addAll(this.groups);
      return new BasicElementSpecIterator(list.iterator());
    }

    //
    // ElementVisitor.Visitable interface
    //

    /*
     * @see ElementVisitor.Visitable#accept(ElementVisitor)
     */
    public void accept(ElementVisitor visitor) {
      // do nothing
    }

    /*
     * @see ElementVisitor.Visitable#startVisitor(ElementVisitor)
     */
    public void startVisitor(ElementVisitor visitor) {
      // tell the visitor about all the children
      visitor.setFieldGroups(iterator());
    }

  }

}
