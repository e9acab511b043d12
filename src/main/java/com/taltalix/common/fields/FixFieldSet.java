/*
 * Holds a comma-separated list of fixed-field numbers and parses it only on first use. getSpecs
 * builds and caches the list, and contains builds a bit set from that list on its first call.
 * Zero, negative and unparsable numbers are left out.
 */
package com.taltalix.common.fields;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

/**
 * A set of fixed-field specs parsed lazily from a comma-separated string
 * of fixed-field numbers.
 *
 */
public class FixFieldSet
{
  private String str;

  private List specs;

  private BitSet  set;

  public FixFieldSet( String s )
  {
    str = s;
  }

  public List getSpecs()
  {
    if (specs == null)
      specs = createSpecs(str);
    return specs;
  }

  /**
   * Only fixnums below 1024 are put into the bit set, so larger listed numbers report false.
   */
  public boolean contains( FieldSpec.Fix spec )
  {
    if (set == null)
      set = createSet(getSpecs());
    return set.get(spec.getFixnum());
  }

  protected static List createSpecs( String s )
  {
    if (s == null || s.length() == 0)
      return Collections.EMPTY_LIST;
    List l = new ArrayList();
    String[] tokens = s.split(",");
    for (int i = 0; i < tokens.length; i++)
    {
      // A non-numeric or empty token yields fixnum 0 and is dropped by the positive check.
      FieldSpec.Fix spec = FieldSpecFactory.getFix(tokens[i]);
      if (spec.getFixnum() > 0)
        l.add(spec);
    }
    return Collections.unmodifiableList(l);
  }

  protected static BitSet createSet( List specs )
  {
    int startLen = 1024;
    BitSet set = new BitSet(startLen);
    for (int i = 0, cnt = specs.size(); i < cnt; i++)
    {
      FieldSpec.Fix spec = (FieldSpec.Fix)specs.get(i);
      int fixnum = spec.getFixnum();
      if (fixnum < startLen)
        set.set(fixnum);
    }
    return set;
  }

  public String toString()
  {
    return "FixFieldSet [str=" + str + ", specs=" + specs + ", set=" + set
        + "]";
  }
} // end: class FixFieldSet
