package com.taltalix.ils;

import com.taltalix.ILSModel;
import com.taltalix.ILSPanel;
import com.taltalix.record.RecordType;

/**
 * This class defines a builder for various ILS components.
 */
public
interface ILSBuilder
{

    //######################################################################
    //# Builder Methods
    //######################################################################
    /**
     * Creates a new ILS editor for the specified record type.
     */
    public ILSParentEditor createEditor(RecordType rectype);

    /**
     * Creates a new ILS tab manager for the specified ILS model
     * ({@link com.taltalix.ILSModel}).
     */
    public ILSTabManager createTabManager(ILSModel ilsModel);

    /**
     * Creates a new ILS action manager for the specified ILS panel
     * ({@link com.taltalix.ILSPanel}).
     */
    public ILSActionManager createActionManager(ILSPanel ilsPanel);


} // interface ILSBuilder
