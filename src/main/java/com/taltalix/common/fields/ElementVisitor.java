package com.taltalix.common.fields;

import java.util.NoSuchElementException;

/**
  * Base class for visitor classes of a record's element specifications.
  *
  * Call setStart() to initialize the visitor to start processing of the record model.
  * The visitor iterates the subfields, fix fields, variable fields and field groups set on it,
  * lets each visitable element accept this visitor and returns the elements passed to
  * foundElement().
  */
public abstract class ElementVisitor implements ElementSpecIterator
{
  /**
   * At most one pending element. hasNext() stops as soon as a visit callback sets it.
   */
  private ElementSpec m_foundElement;

  /**
   * True when next() must search itself. hasNext() clears it so hasNext() followed by next() does
   * not search twice.
   */
  private boolean m_bGetNextElement = true;
  private ElementSpecIterator m_fixFields;
  private ElementSpecIterator m_varFields;
  private ElementSpecIterator m_subfields;
  private ElementSpecIterator m_fieldGroups;

  /**
   * Clearing first drops iterators left over from an earlier run. startVisitor is expected to
   * install the first iterator.
   */
  protected void setStart(Visitable start)
  {
    close();
    start.startVisitor(this);
  }

  public final void close()
  {
    m_subfields = null;
    m_fixFields = null;
    m_varFields = null;
    m_fieldGroups = null;
    m_foundElement = null;
    m_bGetNextElement = true;
  }

  /**
   * Sets fix fields as next set as resource for automatic iterating.
   * Can be called during automatic iterating, ie. within the visit() method.
   */
  public final void setFixFields(ElementSpecIterator flds)
  {
    m_fixFields = flds;
  }

  public final void setFieldGroups(ElementSpecIterator flds)
  {
    m_fieldGroups = flds;
  }

  /**
   * Sets variable fields as next set as resource for automatic iterating.
   * Can be called during automatic iterating, ie. within the visit() method.
   */
  public final void setVarFields(ElementSpecIterator flds)
  {
    m_varFields = flds;
  }

  /**
   * Sets subfields as next set as resource for automatic iterating.
   * Can be called during automatic iterating, ie. within the visit() method.
   */
  public final void setSubfields(ElementSpecIterator flds)
  {
    m_subfields = flds;
  }

  /**
   * Called by visit( ) to set the element as next to returned.
   */
  protected final void foundElement(ElementSpec elem)
  {
    m_foundElement = elem;
  }

  /**
   * Called by automatic iteration.
   */
  public abstract void visit(ElementSpec elem);

  /**
   * Default implementation calls setVarFields() which leads to automatic iteration on the variable fields
   * of this group.
   *
   * You can override this method without the call to super( ) to prevent processing of this group.
   */
  public void visitFieldGroup(FieldGroupSpec group)
  {
    setVarFields(group.iterator());
  }

  /**
   * Default implementation calls visit(), that is the global method. If you need to distinct fix fields
   * from variable fields you can override this method.
   */
  public void visitFixField(FieldSpec.Fix ffld)
  {
    visit(ffld);
  }

  public void visitVarField(FieldSpec.Var vfld)
  {
    visit(vfld);
  }

  /**
   * MARC fields are routed through visitVarField, so overriding that also covers MARC fields.
   */
  public void visitMARCField(FieldSpec.MARC mfld)
  {
    visitVarField(mfld);
  }

  public void visitSubfield(ElementSpec.Subfld sfld)
  {
    visit(sfld);
  }

  public final boolean hasNext()
  {
    m_bGetNextElement = false;
    ElementSpec elem = null;
    // Sources are drained in priority order: subfields, fix fields, var fields, then field groups.
    // Iterators set during accept() are drained before outer ones, giving depth-first order. Field
    // groups are only read once var fields are exhausted, so setVarFields() in visitFieldGroup()
    // never overwrites a pending iterator.
    while (m_foundElement == null) {
      if (m_subfields != null) {
        if (m_subfields.hasNext()) {
          elem = m_subfields.next();
        } else {
          m_subfields = null;
        }
      }
      if (elem == null && m_fixFields != null) {
        if (m_fixFields.hasNext()) {
          elem = m_fixFields.next();
        } else {
          m_fixFields = null;
        }
      }
      if (elem == null && m_varFields != null) {
        if (m_varFields.hasNext()) {
          elem = m_varFields.next();
        } else {
          m_varFields = null;
        }
      }
      if (elem == null && m_fieldGroups != null) {
        if (m_fieldGroups.hasNext()) {
          elem = m_fieldGroups.next();
        } else {
          m_fieldGroups = null;
        }
      }
      // All four sources are exhausted, and nothing was found.
      if (elem == null) {
        // jump out if all is finished
        break;
      }
      // Elements that are not Visitable are skipped without being reported.
      if (elem instanceof Visitable) {
        ((Visitable) elem).accept(this);
      }
      elem = null;
    }
    return m_foundElement != null;
  }

  public final ElementSpec next()
  {
    if (m_bGetNextElement) {
      hasNext();
    }
    if (m_foundElement == null) {
      // Thrown when all sources are exhausted.
      throw new NoSuchElementException();
    }
    ElementSpec elem = m_foundElement;
    m_foundElement = null;
    m_bGetNextElement = true;
    return elem;
  }

  /**
   * This interface has to be implemented by nodes (eg fields, field groups) of the record model
   * to contribute model processing of this ElementVisitor.
   *
   */
  public interface Visitable
  {
    void accept(ElementVisitor visitor);
    void startVisitor(ElementVisitor visitor);
  }

}
