/*
 * Declares a RecordChooser that can be limited to a list of record types.
 */
package com.taltalix;

import java.util.List;

public interface AnyRecordIDChooser extends RecordChooser{

    void setRecordTypes( List recordTypes );

    void addChangeListener( recidfield.ChangeListener l );
}
