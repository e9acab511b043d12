package com.taltalix.text;

import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.ViewFactory;

/**
 * The formatted label that is used with FormattedGlyphPainter
 * to create Formatted field embedded style fields.
 */
public class FormattedLabelView extends LabelView
{
    // CONSTRUCTOR

    /**
     * Construct a formatted view onto an element.
     *
     * @param elem the element
     * @param formatter the Formatter for the text
     */
    public FormattedLabelView(Element elem, FormattedGlyphPainter.Formatter formatter)
    {
        this(elem, true, formatter);
    }

    /**
     * Construct a formatted view onto an element specifying
     * whether it is visible or not.
     *
     * @param elem the element
     * @param visible true if the view is visible.
     * @param formatter the Formatter for the text
     */
    public FormattedLabelView(
        Element elem, boolean visible, FormattedGlyphPainter.Formatter formatter)
    {
        super(elem, visible);
        // setGlyphPainter below accepts only a FormattedGlyphPainter, which the update methods
        // cast to.
        setGlyphPainter(new FormattedGlyphPainter(this, formatter));
    }

    /**
     * Construct a formatted view onto an element specifying
     * whether it is visible or not.
     *
     * @param elem          the element
     * @param visible       true if the view is visible.
     * @param formatter     the Formatter for the text
     * @param boldPainter   if true paint with a bolding painter
     */
    public FormattedLabelView(
        Element elem, boolean visible, FormattedGlyphPainter.Formatter formatter, boolean boldPainter)
    {
        super(elem, visible, boldPainter);
        setGlyphPainter(new FormattedGlyphPainter(this, formatter));
    }

    /**
     * Provides a mapping from the view coordinate space to the logical
     * coordinate space of the model.
     *
     * @param x the X coordinate >= 0
     * @param y the Y coordinate >= 0
     * @param a the allocated region to render into
     * @return the location within the model that best represents the
     *         given point in the view
     * @see View#viewToModel
     */
    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias)
    {
        int pos = super.viewToModel(x, y, a, bias);
        // Clamped to getEndOffset() - 1 so the end offset of the view is never returned for a
        // point.
        pos = Math.min(pos, getEndOffset() - 1);
        return pos;
    }

    /**
     * Override method to reject any painter other than a
     * FormattedGlyphPainter.
     *
     * @param p The painter.
     */
    public void setGlyphPainter(GlyphView.GlyphPainter p)
    {
        // The insert, remove and changed updates cast the painter unconditionally, so any other
        // painter type is refused here.
        if (p instanceof FormattedGlyphPainter)
            super.setGlyphPainter(p);
        else
            throw new IllegalArgumentException("must be FormattedGlyphPainter");
    }

    /**
     * Update the paint buffer for handling of insert updates.
     *
     * @param changes the record of changes to the document
     * @param a the current allocation of the view
     * @param f the factory to use to rebuild if the view has
     *  children
     * @see View#insertUpdate
     */
    public void insertUpdate(DocumentEvent changes, Shape a, ViewFactory f)
    {
        // The superclass handles the event first; the painter's buffers are then rebuilt from the
        // updated document.
        super.insertUpdate(changes, a, f);
        FormattedGlyphPainter painter = (FormattedGlyphPainter)getGlyphPainter();
        painter.createContent(this);
    }

    /**
     * Update the paint buffer for handling of remove updates.
     *
     * @param changes the record of changes to the document
     * @param a the current allocation of the view
     * @param f the factory to use to rebuild if the view has
     *  children
     * @see View#removeUpdate
     */
    public void removeUpdate(DocumentEvent changes, Shape a, ViewFactory f)
    {
        super.removeUpdate(changes, a, f);
        FormattedGlyphPainter painter = (FormattedGlyphPainter)getGlyphPainter();
        painter.createContent(this);
    }

    /**
     * Update the paint buffer for handling of changed (formatted) updates.
     *
     * @param changes the record of changes to the document
     * @param a the current allocation of the view
     * @param f the factory to use to rebuild if the view has
     *  children
     * @see View#changedUpdate
     */
    public void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f)
    {
        FormattedGlyphPainter painter = (FormattedGlyphPainter)getGlyphPainter();
        RecordElement lineElem = (RecordElement) getElement();
        // The formatter is read from the element's attributes on every change.
        FormattedGlyphPainter.Formatter formatter = RecordConstants.getFormatter(lineElem);
        // Compared by reference. A painter keeps the formatter it was built with, so a different
        // formatter needs a new painter.
        if (painter.getFormatter() != formatter)
        {
            painter = new FormattedGlyphPainter(this, formatter);
            setGlyphPainter(painter);
        }
        super.changedUpdate(changes, a, f);
        // The new painter already built its buffers in its constructor; they are rebuilt again
        // after the superclass update.
        painter.createContent(this);
    }

    /**
     * Adds the grid values of this view to the formatter.
     *
     * @param fmt the formatter for drawing the cells
     * @param offs0 the beginning of the range >= 0
     * @param offs1 the end of the range >= offs0
     */
    public void format(GridFormatter fmt, int offs0, int offs1)
    {
        // An invisible view adds nothing to the grid.
        if (!isVisible())
            return;

        // Clamped to this view's range before handing off to the painter.
        int p0 = Math.max(offs0, getStartOffset());
        int p1 = Math.min(offs1, getEndOffset());
        FormattedGlyphPainter painter = (FormattedGlyphPainter)getGlyphPainter();
        painter.format(this, fmt, p0, p1);
    }

    /**
     * Returns the printable text for the view contents.
     */
    public String getPrintableText()
    {
        FormattedGlyphPainter painter = (FormattedGlyphPainter)getGlyphPainter();
        return painter.getPrintableText(this);
    }

}  // class FormattedLabelView
