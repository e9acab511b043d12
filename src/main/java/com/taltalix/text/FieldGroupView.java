package com.taltalix.text;

import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;

/**
 * LabelView class implementation for FieldGroups.
 *
 */

public class FieldGroupView extends LabelView
{

    private Segment label;
    private boolean showLabel;

    public FieldGroupView(Element elem)
    {
        super(elem);
    }


    public FieldGroupView(Element elem, boolean visible)
    {
        super(elem, visible);
    }


    public FieldGroupView(Element elem, boolean visible, boolean bold)
    {
        super(elem, visible, bold);
    }

    public FieldGroupView(Element elem, boolean visible, boolean bold, boolean isLabel)
    {
        super(elem, visible, bold);
        // The isLabel flag is stored only when the attributes are a RecordElement; otherwise it is
        // ignored.
        AttributeSet attr = getAttributes();
        if (attr instanceof RecordElement)
        {
            ( (RecordElement) attr).setIsLabel(isLabel);
        }

    }


    public void setShowLabel(boolean b)
    {
        showLabel = b;
    }


    /**
     * Built once and cached. Uses the label of the nearest VarField found from this element
     * upward, or "UNKNOWN" if there is none.
     */
    private Segment getLabel()
    {
        if (label == null)
        {
            String sLabel = "UNKNOWN";

            // MAINT: umm, shouldn't this be properly encapsulated (Element becomes Stylable ...)?
            for (Element elem = getElement(); elem != null; elem = elem.getParentElement())
            {
                if (elem instanceof VarField)
                {
                    sLabel = ( (VarField) elem).getLabel();
                    break;
                }
            }

            if (sLabel.length() > 0)
            {
                label = new Segment(sLabel.toCharArray(), 0, sLabel.length());
            }
            else
            {
                // An empty label becomes a single space, so the segment is never zero-length.
                label = new Segment(new char[]
                                    {' '}, 0, 1);
            }
        }

        return label;
    } // getLabel()

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException
    {

        // MAINT: base view probably needs to be backed up if label is != content ?
        Shape s = super.modelToView(pos, a, b);
        // With the label shown, the start position keeps the x of the allocation, so the caret
        // sits at the view's left edge.
        if (showLabel && pos == getStartOffset() && s instanceof Rectangle && a instanceof Rectangle)
        {
            // keep offset from parent the same
            ( (Rectangle) s).x = ( (Rectangle) a).x;
        }

        return s;
    }


    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias)
    {

        // With the label shown, every point maps to start offset + 1, whatever x and y are.
        if (showLabel)
        {
            // NOTE: hard-coded LENGTH of 1 for now, just forcing to beginning
            // - which is a rough equivalent when embedding within JComponents
            // by adjusting to keep label in view
            return getElement().getStartOffset() + 1;
        }
        else
        {
            return super.viewToModel(x, y, a, bias);
        }
    }

    public Segment getText(int offs0, int offs1)
    {
        // The label replaces the element's text, whatever offsets are asked for.
        if (showLabel)
            return getLabel();
        else
            return super.getText(offs0, offs1);
    }

    /**
     * FancyGlyphPainter is used only when the label is shown, no painter is set yet, and the
     * document is flagged "i18n" or is not LTR-dominant. Otherwise the default painter logic runs.
     */
    protected void checkPainter()
    {
        // MAINT: some bizzareness related to BIDI ... rethink?
        if (getGlyphPainter() == null && showLabel)
        {
            // Assumes the document is an AbstractRecordDocument.
            AbstractRecordDocument doc = (AbstractRecordDocument) getDocument();
            Object i18nFlag = doc.getProperty("i18n");
            if ( (i18nFlag != null && i18nFlag.equals(Boolean.TRUE)) || doc.isLTRDominant() == false)
            {
                setGlyphPainter(new FancyGlyphPainter(this, getLabel()));
                return;
            }
        }
        super.checkPainter();
    }

} // class FieldGroupView
