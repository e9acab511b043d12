/*
 * Declares a date-and-time entry field that can be set from a Calendar, a MilDenseTimestamp or a
 * string, and that reports its value as a MilDenseTimestamp. Callers can restrict the field to a
 * range, check its validity, and toggle editing and tooltip actions. They can also listen for
 * changes and focus.
 */
package com.taltalix;

import com.taltalix.util.MilDenseTimestamp;

import java.awt.event.FocusListener;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public interface AnyDateTimeField {
    public void setDateRange( Calendar fromDate, Calendar toDate );
    public boolean isValid( );
    public boolean validateIncludingHours( );
    public boolean isWithinRange();
    public void setEnableToolTipActions( boolean bEnable );
    public boolean isEnabledToolTipActions();
    public void setTimestamp( Calendar calendar );
    public void setTimestamp( MilDenseTimestamp dts );
    public void setTimestamp( String dateString );
    public MilDenseTimestamp getTimestamp( );
    public void setEditable( boolean bEditable );
    public boolean isEditable( );
    public void setText( String input );
    public void cut();
    public void paste();
    public void addChangeListener(ChangeListener listener);
    /**
     * Remove a <code>ChangeListener</code> from the list.
     * @param listener the <code>ChangeListener</code> to be removed
     */
    public void removeChangeListener(ChangeListener listener);
    public void addFocusListener(FocusListener l);
    public void removeFocusListener(FocusListener l);
    public boolean hasFocus();
    /**
     * Gives the Swing component to add to a container, since this interface does not extend any
     * component type.
     */
    public JComponent asComponent( );
    public String getText();
}
