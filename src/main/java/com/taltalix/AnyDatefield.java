package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * Contract for a date entry field, so callers can use any implementation through one type.
 * asComponent gives the component to lay out, and asComponentToFocus gives the one to hand
 * keyboard focus to.
 */
public interface AnyDatefield {

    /**
     * Returns a JComponent that can be added to a window.
     *
     * @return the JComponent embedded in this AnyDatefield.
     */
    public JComponent asComponent();

    /**
     * Component to request focus on. It may differ from asComponent when the field is built from
     * several components.
     */
    public JComponent asComponentToFocus();

    public boolean hasFocus( Component c );

    /**
     * Sets the date text of this field.
     *
     * @param cal
     *            the date to format using the default display format.
     */
    public void setDate( Calendar cal );

    /**
     * Range of dates the field accepts, as fromDate and toDate do in AnyDateTimeField.
     */
    public void setDateRange( Calendar s, Calendar e );

    /**
     * Returns whether the text field holds the default value.
     *
     * @return true if the text field holds the default date.
     */
    public boolean isDateBlank();

    public boolean isEditable();

    /**
     * Gets the text from this field, in the de-formatted format.
     *
     * @return the text from this component, in deformatted form.
     */
    public String getText();

    /**
     * Sets the text of this field.
     *
     * @param text
     *            the text to set for this component.
     */
    public void setText( String text );

    /**
     * Parses the Calendar from the formatted text.
     *
     * @return the current Calendar object by parsing.
     */
    public Calendar getDate();

    /**
     * Compares the given date, formatted for display, against the field's current date.
     */
    public boolean formattedDateMatches( Calendar cal );

    public void setEnabled( boolean b );

    public void addChangeListener( ChangeListener listener );

    /**
     * Remove a <code>ChangeListener</code> from the list.
     *
     * @param listener
     *            the <code>ChangeListener</code> to be removed
     */
    public void removeChangeListener( ChangeListener listener );

    /**
     * Adds a generic mouse listener.
     *
     * @param ml
     *            the mouse listener to add.
     */
    public void addMouseListener( MouseListener ml );

    /**
     * Add an <code>ActionListener</code>.
     *
     * @param l
     *            the <code>ActionListener</code> to add
     */
    public void addActionListener( ActionListener l );

    /**
     * Remove an <code>ActionListener</code> from the component. i.e.
     * <code>ActionListener</code>s will no longer be notified of changes.
     *
     * @param l
     *            the <code>ActionListener</code> to remove
     */
    public void removeActionListener( ActionListener l );

    public void setColumns( int columns );

    /**
     * Empties the date held by the field.
     */
    public void clearDate();

    /**
     * Gets the text from this field, using the deformatted or unformatted form.
     *
     * @param bStringForm
     *            true to use the unformatted form.
     * @return the text from this component, either unformatted or formatted
     *         form.
     */
    public String getText( boolean bStringForm );

    /**
     * Turns the field's tooltip actions on or off.
     */
    public void setEnabledToolTipActions( boolean bEnabled );

    /**
     * Adds an action listener to be executed if the date changes from its
     * original value.
     *
     * @param listener
     *            the listener to add
     */
    public void addDateChangedActionListener( ActionListener listener );

    /**
     * Adds a listener for when a date is entered, separate from addDateChangedActionListener.
     */
    public void addDateEnteredActionListener( ActionListener listener );

    public void setDisabledTextColor( Color c );

    public void setEditable( boolean bEditable );

}
