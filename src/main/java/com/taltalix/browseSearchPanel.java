/*
 * Connects the inherited advanced search panel to its browse window: closing disposes the dialog,
 * and searching switches the window to advanced mode.
 */
package com.taltalix;

import com.taltalix.bool.boolfile;

class browseSearchPanel extends SierraAdvSearchPanel {
    final browse owner;

    browseSearchPanel(browse owner, boolfile bf) {
        super(bf);        
        this.owner = owner;
    }

    public void closeAction() {
        owner.m_boolSearchDialog.dispose();
    }

    public void searchAction() {
        owner.m_tableModel.setSearchTerm("ZAdvanced");
        owner.m_Text.setText("Advanced");
        owner.m_sSearchTerm = "ZAdvanced";
        // Reload runs last, after the model and the owner both hold the new term.
        owner.reloadModel();
     }
}
