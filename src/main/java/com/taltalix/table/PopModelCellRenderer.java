/*
 * Shows PopModel entries as text made from the view code, the description, or both, as set by
 * setShowCode and setShowDesc. By default only the code is shown. Any value that is not an entry
 * renders as empty text.
 */
package com.taltalix.table;

import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.core.PopModel;

public class PopModelCellRenderer extends SierraDefaultTableCellRenderer {
	private boolean m_bShowCode = true;
	private boolean m_bShowDesc = false;
	
	public void setShowCode(boolean b) {
		m_bShowCode = b;
	}
	
	public void setShowDesc(boolean b) {
		m_bShowDesc = b;
	}

  /**
   * Examples for code "A1" and description "Red": code only gives "A1", both give "A1 Red",
   * description only gives "Red". Description only with an empty description falls back to "A1".
   */
  public void setValue(Object value) {
    StringBuffer buf = new StringBuffer();

    if (value instanceof PopModel.Entry) {
      PopModel.Entry entry = (PopModel.Entry) value;
      
      if (m_bShowCode) {
        buf.append(entry.getViewCode());
        if (m_bShowDesc) {
          buf.append(' ');
        }
      }
      if (m_bShowDesc) {
        String desc = entry.getDescription();
        if (desc != null && desc.length() > 0) {
          buf.append(desc);
        } else if (!m_bShowCode) {
          buf.append(entry.getViewCode());
        }
      }
    }

    setText(buf.toString());
  }
}
