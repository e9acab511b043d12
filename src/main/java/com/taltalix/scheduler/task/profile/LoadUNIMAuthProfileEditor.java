/*
 * Builds an import editor with separate name and subject load tables and filters, saved in the
 * namsuffix, subsuffix, namfilter and subfilter attributes.
 */
package com.taltalix.scheduler.task.profile;

/**
 * LoadUNIMAuthProfileEditor - Profile component panel 
 * for an <i>Load UNIMARC (AUT)</i> task.
 * 
 */

public class LoadUNIMAuthProfileEditor extends LoadRecordProfileEditor {
	
  protected ImportMARCEditor createImportEditor() {
    return new ImportMARCEditor(new String[][] { { "Name Load Table", "namsuffix" },
                                                 { "Subject Load Table", "subsuffix" } },
                                new String[][] { { "Name Filter", "namfilter" },
                                                 { "Subject Filter", "subfilter" } });
  }
}
