/*
 * A table cell renderer that adds nothing to SierraDefaultTableCellRenderer.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.SierraDefaultTableCellRenderer;

public class SWRightJustifyDefaultTableCellRenderer extends SierraDefaultTableCellRenderer
{
}
