/*
 * Wraps a LocationEditor as a changeable field whose value is its location code. Every value is
 * accepted as valid.
 */
package com.taltalix.fields;

import com.taltalix.LocationEditor;
import com.taltalix.record.RecordType;

public class ChangeableLocationField extends ChangeableField {

    private LocationEditor component;

    public ChangeableLocationField( String label,
            RecordType recType,
            String locationCode,
            boolean forLimiting ) {
        super( label );
        // forLimiting chooses between two fixed sets of LocationEditor constructor flags.
        if( forLimiting )
            component = new LocationEditor( recType,
                    false,
                    true,
                    true );
        else
            component = new LocationEditor( recType,
                    true,
                    true,
                    false );
        component.startPanel();
        component.setDoubleBuffered( false );
        // A null code leaves the editor's starting value, which becomes the field's initial value
        // when its panel is built.
        if( locationCode != null ) 
            component.setLocationCode( locationCode );
        setEditableComponent( component );
    }

    @Override
    protected String getEditedValue() {
        return component.getLocationCode();
    }

    @Override
    protected void setEditedValue(String value) {
        component.setLocationCode( value );
    }

    @Override
    public boolean hasValidValue() {
        return true;
    }
}
