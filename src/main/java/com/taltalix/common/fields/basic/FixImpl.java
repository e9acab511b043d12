/*
 * A numbered fixed-length field whose content only code in this package can change; visiting
 * dispatches to visitFixField.
 */
package com.taltalix.common.fields.basic;

import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldSpec;

class FixImpl extends ElementImpl implements FieldSpec.Fix, ElementVisitor.Visitable
{
    private int fixnum;
    private String content;

    FixImpl (Object owner, int fixnum, String content)
    {
        super (owner);
        this.fixnum = fixnum;
        this.content = content;
    }
    void setContent (String newContent)
    {
        content = newContent;
    }

    public int getFixnum()
    {
        return fixnum;
    }

    public String getContent()
    {
        return content;
    }
    public void accept (ElementVisitor visitor)
    {
        visitor.visitFixField (this);
    }

    /**
     * Does nothing, because a fixed field has no child elements to hand to the visitor.
     */
    public void startVisitor (ElementVisitor visitor)
    {
    }
}
