/*
 * Declares a field that picks a code from a PopModel, with selection by code, by index or by
 * clearing, an optional default index when the model is set, and iiieventlistener registration.
 * Further setters control display and input: showing all entries, a separator, borders, a
 * watermark, tab consumption, focus management, hiding the popup and whether typing is allowed.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.core.PopModel;
import com.taltalix.event.iiieventlistener;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * @exclude
 */
public interface SierraPopField {
   String getSelectedCode ();
   void setModel (PopModel pm);
   void setModel (PopModel pm, int default_select_index);
   JComponent asComponent();
   void setShowAll (boolean b);
   void setSeparator (String separator);
   void setUseBorder (boolean b);
   void addiiieventlistener (iiieventlistener listener);
   void removeiiieventlistener (iiieventlistener listener);
   void setSelectedCode (Object x);
   int getSelectedIndex ();
   void setSelectedIndex (int i);
   PopModel getModel ();
   SierraPopField setShowDesc ();
   void clearSelection ();
   PopModel.Entry getSelectedEntry ();
   void setManagingFocus(boolean managingFocus);
   void setWatermark(String watermark);
   void setPopFieldBorder(Border _border);
   void setConsumeTab(boolean consumeTab);
   void hidePopup();
   void setAllowEdit (boolean allowEdit);
}
