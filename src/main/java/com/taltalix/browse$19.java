/*
 * Advanced-search panel bound to a browse owner. Closing it disposes the owner's search dialog,
 * and searching switches the owner to an advanced search and reloads its model.
 */
package com.taltalix;

import com.taltalix.bool.boolfile;

final class browse$19 extends SierraAdvSearchPanel
{
  final browse outer;

  browse$19(browse outer, boolfile boolFile)
  {
    super(boolFile);
    this.outer = outer;
  }

  @Override
  public void closeAction()
  {
    outer.m_boolSearchDialog.dispose();
  }

  @Override
  public void searchAction() {
    outer.m_tableModel.setSearchTerm("ZAdvanced");
    outer.m_Text.setText("Advanced");
    browse.access$702(outer, "ZAdvanced");
    outer.reloadModel();
  }
}
