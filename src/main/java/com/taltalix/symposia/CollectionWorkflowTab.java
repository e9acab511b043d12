/*
 * Shows four workflow settings of the parent collection as check boxes that are always disabled,
 * so the tab only displays them. Each time the tab is entered, the settings are copied from the
 * collection record into their boxes.
 */
package com.taltalix.symposia;

import com.taltalix.ils.ILSTabPanel;
import com.taltalix.milstring;
import com.taltalix.record.WorkRec;
import com.taltalix.tabpanel;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Shows the workflow settings of the parent collection: whether its items need review and
 * publishing, whether they can be edited, and whether the collection is private. The settings
 * themselves are the collection's fixed fields, changed in the record editor.
 */
class CollectionWorkflowTab extends ILSTabPanel
{
    private JCheckBox m_reviewBox;
    private JCheckBox m_publishBox;
    private JCheckBox m_editableBox;
    private JCheckBox m_privateBox;

    CollectionWorkflowTab()
    {
        milstring ms = milstring.getInstance();
        setTabTitle(ms.getString("Workflow"));

        // With zero rows, GridLayout gives one column and adds a row for each box.
        JPanel boxes = new JPanel(new GridLayout(0, 1));
        boxes.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        m_reviewBox = new JCheckBox(ms.getString("Items require review"));
        m_publishBox = new JCheckBox(ms.getString("Items require publishing"));
        m_editableBox = new JCheckBox(ms.getString("Items are editable"));
        m_privateBox = new JCheckBox(ms.getString("Collection is private"));
        // The array exists only for the loop below, which disables the boxes and adds them in
        // display order.
        JCheckBox[] all = { m_reviewBox, m_publishBox, m_editableBox, m_privateBox };
        for (int i = 0; i < all.length; i++)
        {
            // Disabled so the user cannot toggle a box; nothing here ever writes a box's value
            // back to the record.
            all[i].setEnabled(false);
            boxes.add(all[i]);
        }
        add(boxes);
    }

    public tabpanel.Name getTabName()
    { return tabpanel.COLLECTION_WORKFLOW; }

    public boolean enter()
    {
        WorkRec.Parent rec = getParentRecord();
        // For any other parent, or none, the boxes keep what they last showed, which is unchecked
        // before the first collection is entered.
        if (rec instanceof CollectionRecord)
        {
            CollectionRecord collection = (CollectionRecord) rec;
            m_reviewBox.setSelected(collection.itemsRequireReview());
            m_publishBox.setSelected(collection.itemsRequirePublish());
            m_editableBox.setSelected(collection.itemsAreEditable());
            m_privateBox.setSelected(collection.isPrivate());
        }
        updateStatusBar(false, true);
        return true;
    }

    public boolean exit()
    { return true; }
}
