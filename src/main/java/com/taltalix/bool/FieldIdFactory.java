package com.taltalix.bool;

/** FieldIdFactory is a factory class and gets FieldId objects.
 *  The prefix selects the kind: f[fixnum], t[tag] or p[property].
 */

public class FieldIdFactory
{
 /**
  * "f12" gives FixFieldId 12, "t" gives a VarFieldId and "p" a PropertyFieldId. Any other prefix
  * returns null, and non-numeric text after "f" throws.
  */
 public static FieldId get(String sFieldId)
    {
        if(sFieldId.startsWith("f"))
        {
            return new FixFieldId(Integer.parseInt(sFieldId.substring(1)));
        }
        else if(sFieldId.startsWith("t"))
        {
            return new VarFieldId(sFieldId.substring(1));
        }
        else if(sFieldId.startsWith("p"))
        {
            return new PropertyFieldId(sFieldId.substring(1));
        }
        return null;
 }
}
