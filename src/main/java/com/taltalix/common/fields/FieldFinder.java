/*
 * Finds variable fields of a record by driving the ElementVisitor iteration from the record root.
 * findField takes the first hit and findAll collects every hit. Both call setStart first and close
 * afterwards, so one finder can be reused. Only visitVarField reports elements: visit ignores fix
 * fields and subfields, and field groups whose constraint holds the fix-field tags are not
 * entered. MARC fields reach visitVarField through the inherited visitMARCField.
 */
package com.taltalix.common.fields;

import com.taltalix.record.RecordType;
import com.taltalix.util.charset;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FieldFinder extends ElementVisitor
{
  private static final FieldSpec.Var.Matcher[] EMPTY_MATCHERS = new FieldSpec.Var.Matcher[] {
  };

  private FieldSpec.Var.Matcher[] m_matchers;

  private FieldFinder(FieldSpec.Var.Matcher[] matchers)
  {
    m_matchers = matchers;
  }

  public static FieldFinder createFinder()
  {
    return new FieldFinder(EMPTY_MATCHERS);
  }

  public static FieldFinder createFinder(char tag)
  {
    return new FieldFinder(new FieldSpec.Var.Matcher[] {
      new TagMatcher(tag)
    });
  }

  public static FieldFinder createFinder(char tag, int nMARCNum)
  {
    return new FieldFinder(new FieldSpec.Var.Matcher[] {
      new MARCTagMatcher(tag, nMARCNum)
    });
  }

  public static FieldFinder createFinder(FieldSpec.Var.Matcher[] matchers)
  {
    return new FieldFinder(matchers);
  }

  public FieldSpec.Var findField(RecordData data)
  {
    FieldSpec.Var fld = null;

    setStart(data.getRoot());
    if (hasNext()) {
      // The cast holds because visitVarField is the only place that calls foundElement.
      fld = (FieldSpec.Var) next();
    }
    // close drops the queued iterators, so any further matches are discarded and the next search
    // starts clean.
    close();
    return fld;
  }

  public List findAll(RecordData data)
  {
    List fields = new Vector();

    setStart(data.getRoot());
    while (hasNext()) {
      fields.add(next());
    }
    close();
    return fields;
  }

  public final void visit(ElementSpec elem)
  {
  }

  public final void visitFieldGroup(FieldGroupSpec group)
  {
    // Returning without calling super leaves the group's fields unqueued, so fix-field groups are
    // never searched.
    if (group.containsFixFields()) {
      return;
    }
    super.visitFieldGroup(group);
  }

  public final void visitVarField(FieldSpec.Var fld)
  {
    // With no matchers, as from createFinder(), every variable field is reported.
    if (m_matchers.length == 0) {
      foundElement(fld);
      return;
    }
    // Matchers are alternatives: the first one that accepts the field reports it, and the rest are
    // skipped.
    for (int i = 0; i < m_matchers.length; i++) {
      if (m_matchers[i].matches(fld)) {
        foundElement(fld);
        return;
      }
    }
  }

  private static class TagMatcher implements FieldSpec.Var.Matcher
  {
    private char im_cTag;
    private charset im_tagSet;

    private TagMatcher(char tag)
    {
      im_cTag = tag;
    }

    public boolean matches(FieldSpec.Var fld)
    {
      // Only the tag is compared; rectypes, tags and isMARC play no part in matching.
      return fld.getTag() == im_cTag;
    }

    public Iterator rectypes()
    {
      return RecordType.getAllTypes().iterator();
    }

    public charset tags()
    {
      if (im_tagSet == null) {
        // The one-tag set is built on first request and cached.
        im_tagSet = new charset(String.valueOf(im_cTag));
      }
      return im_tagSet;
    }

    public boolean isMARC()
    {
      return false;
    }
  }

  private static class MARCTagMatcher implements FieldSpec.Var.Matcher
  {
    private char im_cTag;
    private int im_nMARCTag;
    private charset im_tagSet;

    private MARCTagMatcher(char tag, int nMARCTag)
    {
      im_cTag = tag;
      im_nMARCTag = nMARCTag;
    }

    public boolean matches(FieldSpec.Var fld)
    {
      // Both the field tag and the MARC tag number must be equal, so tag 'a' with 245 rejects an
      // 'a' field numbered 100.
      return fld.getTag() == im_cTag && fld.getMARCTag() == im_nMARCTag;
    }

    public Iterator rectypes()
    {
      return RecordType.getAllTypes().iterator();
    }

    public charset tags()
    {
      if (im_tagSet == null) {
        im_tagSet = new charset(String.valueOf(im_cTag));
      }
      return im_tagSet;
    }

    public boolean isMARC()
    {
      return true;
    }
  }

}
