package com.taltalix.marc;

/**
 * Export format value: a code, its code name and whether it is enabled for
 * staff.
 */
public interface ExportFormat
{
  /**
   * The code is what MarcManager.findExportFormatByCode looks formats up by.
   */
  String getCode();

  String getCodeName();

  boolean isStaffEnabled();
}
