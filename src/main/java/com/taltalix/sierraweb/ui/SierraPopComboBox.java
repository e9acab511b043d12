/*
 * Extends the combo box contract with a PopModel source, an optional default index when the model
 * is set, a display mode and access to the selected model entry.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelField;

/**
 * @exclude
 */
public interface SierraPopComboBox extends SierraComboBox {
    void setPopModel(PopModel pm);
    void setPopModel(PopModel pm, int default_select_index);
    PopModel getPopModel();
    void displayDesc();
    void setSelectedIndex(int index);
    void setDisplayMode(PopModelField.DisplayMode displayMode);
    PopModel.Entry getSelectedEntry();
}
