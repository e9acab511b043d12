package com.taltalix.common.fields;

import com.taltalix.util.charset;

import java.util.Iterator;

/**
  * Complex of all base interfaces of a field (fix field, free field, marc field)
  *
  * This interface can be seen as base interface for processing of field specifications.
  */
public interface FieldSpec extends ElementSpec
{
  /**
   * A fixed field, identified by number rather than by tag.
   */
  interface Fix extends FieldSpec {
    int getFixnum();
  }

  interface Var extends FieldSpec {
    char getTag();
    byte getOccNumber();
    boolean isFixFields();
    boolean isMARC();
    int getMARCTag();
    char getMARCIndicator1();
    char getMARCIndicator2();
    boolean isUserCreated();
    boolean isSystemGenerated();
    /**
     * Decides which var fields a FieldFinder reports. FieldFinder's own matchers cover all record
     * types and a one-character tag set.
     */
    interface Matcher {
      boolean matches(FieldSpec.Var fld);
      Iterator rectypes();
      charset tags();
      boolean isMARC();
    }
  }

  interface SubfieldContainer extends Var
  {
    int getSubfieldCount(char tag);

    ElementSpec.Subfld getSubfield(char tag, int index);

    void setSubfield(char tag, int i, String content);

    void removeSubfield(char tag, int i);
  }

  interface Sortable extends Var {
    boolean isSortable();
    int getMARCSortTag();
  }

  /**
   * Adds nothing to SubfieldContainer. ElementVisitor dispatches it through visitMARCField.
   */
  interface MARC extends SubfieldContainer {
  }

}
