/*
 * Message-box dialog that shows an ExportPanel for the given model and hands the panel its cancel
 * button.
 */
package com.taltalix.statistics;

import com.taltalix.milmsgbox;
import com.taltalix.resources.MessageKey;

import javax.swing.JButton;

public class ExportDialog extends milmsgbox {

    public ExportDialog(MessageKey titleKey, AbstractExportModel aem) {
        // Native Excel export defaults to off.
        this(titleKey, aem, false);
    }

    public ExportDialog(MessageKey titleKey,
                        AbstractExportModel aem,
                        boolean useNativeExcelExport)
    {
        super(titleKey, 5);

        ExportPanel ep = new ExportPanel(aem, useNativeExcelExport);
        this.addObjElement(ep);
        JButton jButtonCancel = this.addOptButton(milmsgbox.Buttons.CANCEL);

        ep.setCancelButton(jButtonCancel);
    }
}
