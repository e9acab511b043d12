/*
 * Supplies the stock ILS components: a parent editor for invoice records only, a tab manager bound
 * to the given model and an action manager bound to the given panel. A null editor tells the
 * caller to use its own fallback.
 */
package com.taltalix.ils;

import com.taltalix.DefaultILSTabManager;
import com.taltalix.ILSModel;
import com.taltalix.ILSPanel;
import com.taltalix.acq.invoice.InvoiceEditor;
import com.taltalix.record.RecordType;

/**
 * This class provides a default builder implementation for ILS
 * components.
 */
public
class DefaultILSBuilder
    implements ILSBuilder
{

    //######################################################################
    //# Parent Editor Builder
    //######################################################################
    public ILSParentEditor createEditor(RecordType rectype)
    {
        // Any record type other than INVOICE leaves this null; ILSParentEditorPanel then uses its
        // default editor for that type and remembers the choice.
        ILSParentEditor editor = null;

        if (rectype == RecordType.INVOICE) {
            editor = new InvoiceEditor();
        }

        return editor;
    }

    //######################################################################
    //# Tab Manager Builder
    //######################################################################
    public ILSTabManager createTabManager(ILSModel model)
    {
        return new DefaultILSTabManager(model);
    }

    //######################################################################
    //# Action Manager Builder
    //######################################################################
    public ILSActionManager createActionManager(ILSPanel ilsPanel)
    {
        return new ILSActionManager(ilsPanel);
    }


} // class DefaultILSBuilder
