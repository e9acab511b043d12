/*
 * Wraps another AnyDatefield so that dates read from it carry a fixed time of day. Every method
 * passes straight through to the wrapped field except getDate. getDate copies the returned
 * Calendar and sets its time to 4:00:00.000 in the 24-hour field, leaving the year, month and day
 * as they were. Instances come only from the static wrap method, and the wrapped field keeps all
 * display, listener and editing state.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public class AnyDatefieldDateOnlyWrapper implements AnyDatefield {

    /**
     * All calls are forwarded to this field; a null passed to wrap is stored as is, and any later
     * call then throws a NullPointerException.
     */
    AnyDatefield wrapped;

    private AnyDatefieldDateOnlyWrapper( AnyDatefield wrapped ){
        this.wrapped = wrapped;
    }

    public static AnyDatefieldDateOnlyWrapper wrap( AnyDatefield anyDatefield ){
        return new AnyDatefieldDateOnlyWrapper( anyDatefield );
    }

    @Override
    public JComponent asComponent(){
        return wrapped.asComponent();
    }

    @Override
    public JComponent asComponentToFocus(){
        return wrapped.asComponentToFocus();
    }

    @Override
    public boolean hasFocus( Component c ){
        return wrapped.hasFocus( c );
    }

    @Override
    public void setDate( Calendar cal ){
        // The Calendar is handed over with its time intact; only getDate replaces the time, so a
        // date that is set and read back may differ in hours and minutes.
        wrapped.setDate( cal );
    }

    @Override
    public void setDateRange( Calendar s, Calendar e ){
        wrapped.setDateRange( s, e );

    }

    @Override
    public boolean isDateBlank(){
        return wrapped.isDateBlank();
    }

    @Override
    public boolean isEditable(){
        return wrapped.isEditable();
    }

    @Override
    public String getText(){
        return wrapped.getText();
    }

    @Override
    public void setText( String text ){
        wrapped.setText( text );
    }

    @Override
    public Calendar getDate(){
        Calendar returnedDate = wrapped.getDate();
        if( returnedDate != null ){
            // Copying keeps the Calendar returned by the wrapped field unchanged when the time
            // fields are set below.
            Calendar cal = (Calendar)returnedDate.clone();
            // HOUR_OF_DAY is the 24-hour field, so the AM/PM setting is not kept. 2:30:15.250 PM
            // and 9:10 AM both become 4:00:00.000 AM.
            cal.set( Calendar.HOUR_OF_DAY, 4 );
            cal.set( Calendar.MINUTE, 0 );
            cal.set( Calendar.SECOND, 0 );
            cal.set( Calendar.MILLISECOND, 0 );
            return cal;
        }
        // A null from the wrapped field is passed on unchanged.
        return null;
    }

    @Override
    public boolean formattedDateMatches( Calendar cal ){
        // Delegated directly, so this comparison does not go through the time normalization that
        // getDate applies.
        return wrapped.formattedDateMatches( cal );
    }

    @Override
    public void setEnabled( boolean b ){
        wrapped.setEnabled( b );
    }

    @Override
    public void addChangeListener( ChangeListener listener ){
        wrapped.addChangeListener( listener );
    }

    @Override
    public void removeChangeListener( ChangeListener listener ){
        wrapped.removeChangeListener( listener );
    }

    @Override
    public void addMouseListener( MouseListener ml ){
        wrapped.addMouseListener( ml );
    }

    @Override
    public void addActionListener( ActionListener l ){
        wrapped.addActionListener( l );
    }

    @Override
    public void removeActionListener( ActionListener l ){
        wrapped.removeActionListener( l );
    }

    @Override
    public void setColumns( int columns ){
        wrapped.setColumns( columns );
    }

    @Override
    public void clearDate(){
        wrapped.clearDate();
    }

    @Override
    public String getText( boolean bStringForm ){
        return wrapped.getText( bStringForm );
    }

    @Override
    public void setEnabledToolTipActions( boolean bEnabled ){
        wrapped.setEnabledToolTipActions( bEnabled );
    }

    @Override
    public void addDateChangedActionListener( ActionListener listener ){
        wrapped.addDateChangedActionListener( listener );
    }

    @Override
    public void addDateEnteredActionListener( ActionListener listener ){
        wrapped.addDateEnteredActionListener( listener );
    }

    @Override
    public void setDisabledTextColor( Color c ){
        wrapped.setDisabledTextColor( c );
    }

    @Override
    public void setEditable( boolean bEditable ){
        wrapped.setEditable( bEditable );
    }

}
