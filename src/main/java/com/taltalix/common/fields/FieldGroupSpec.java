/*
 * Describes a field group by the tags it accepts. Constraint.create picks a tag string and a
 * negation flag from a record type and the group's tag. contains tests a tag against that string,
 * inverting the answer when negated. containsFixFields and isRegular recognise the shared constant
 * strings by identity.
 */
package com.taltalix.common.fields;

import com.taltalix.record.RecordType;

public interface FieldGroupSpec extends ElementSpecIterable
{

  boolean contains(char tag);

  boolean containsFixFields();

  /**
   * Describes which field tags a field group accepts.
   */
  class Constraint
  {
    private static final String FIXFIELDS_TAGS = RecordType.getFixFieldTags();
    private static final String SPECIAL_TAGS = FIXFIELDS_TAGS + "0123456789";

    private String tags;
    private boolean negateTags;

    private Constraint(String tags, boolean negateTags)
    {
      this.tags = tags;
      this.negateTags = negateTags;
    }

    public static Constraint create(RecordType rectype, char tag)
    {
      String tags;
      boolean negateTags = false;

      // A zero tag accepts nothing, except in FUND, OLD_FUND and ILL records, where it accepts all
      // fix-field tags.
      if (tag == 0) {
        tags = "";
        if (rectype == RecordType.FUND || rectype == RecordType.OLD_FUND || rectype == RecordType.ILL) {
          tags = FIXFIELDS_TAGS;
        }
      } else if (FIXFIELDS_TAGS.indexOf(tag) > -1) {
        // A fix-field tag other than '!' that differs from the record type's own tag accepts just
        // itself. '!', a null record type or the type's own tag accepts all fix-field tags.
        if (tag != '!' && rectype != null && rectype.getTag() != tag) { // fix field tag of another record type
          tags = String.valueOf(tag);
        } else {
          tags = FIXFIELDS_TAGS;
        }
      } else if (Character.isDigit(tag)) {
        // In ORDER records '1' and '2' share a group, so either tag gives "12". Any other digit
        // accepts only itself.
        if (rectype == RecordType.ORDER && (tag == '1' || tag == '2')) {
          tags = "12";
        } else {
          tags = String.valueOf(tag);
        }
      } else {
        // Any other tag gives the regular constraint, which accepts everything except fix-field
        // tags and digits.
        tags = SPECIAL_TAGS;
        negateTags = true;
      }
      return new Constraint(tags, negateTags);
    }

    public boolean contains(char tag)
    {
      boolean found = tags.indexOf(tag) > -1;
      return negateTags ? !found : found;
    }

    /**
     * Returns whether this constraint contains exact the fixfield tags.
     */
    public boolean containsFixFields()
    {
      // Identity comparison works because create assigns the constant itself. An equal string
      // built elsewhere would not count.
      return tags == FIXFIELDS_TAGS;
    }

    /**
     * Returns whether this constraint contains only digits.
     */
    public boolean isNumeric()
    {
      boolean result = true;
      // An empty tag string is not numeric, and the negation flag is ignored here.
      if (tags.length() == 0) {
        result = false;
      }
      for (int i = 0; i < tags.length(); i++) {
        if (!Character.isDigit(tags.charAt(i))) {
          result = false;
          break;
        }
      }
      return result;
    }

    /**
     * Returns whether this constraint is the base regular field constraint.
     */
    public boolean isRegular()
    {
      // This is true only for the constant assigned in the last branch of create, with negation
      // set.
      return tags == SPECIAL_TAGS && negateTags;
    }

    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append("Constraint[");
      buf.append(negateTags ? " rejects " : " accepts ");
      buf.append(tags);
      buf.append(']');
      return buf.toString();
    }
  }

}
