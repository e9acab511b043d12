/*
 * Shows a TypedListModel in a JList and keeps the model's types in step with the list selection.
 * Each finished selection change marks the selected elements with type LIMIT and returns
 * deselected LIMIT elements to the model's default type. setRangeString works the other way,
 * parsing a range string into the model and then selecting the rows of that type.
 */
package com.taltalix;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TypedListEditor
    extends iiipanel
    implements ListSelectionListener
{
    private TypedListModel m_Model;
    private JLabel m_Label = new JLabel();

    private JList m_List;

    public static final String LIMIT = "limit";

    public TypedListEditor(TypedListModel model) {
        super(new BorderLayout());
        m_Model = model;
        m_List = new JList(m_Model);
        m_List.setVisibleRowCount(12);
        m_List.addListSelectionListener(this);
        pack();
    }

    public void pack() {
        removeAll();
        add(m_Label, BorderLayout.WEST);
        add(m_List, BorderLayout.CENTER);
    }

    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events fired during a drag are skipped; the model is rewritten once the
        // selection settles.
        if (e.getValueIsAdjusting() == false) {
            updateListModel(LIMIT);
        }
    }

    public String getRangeString(String sType) {
        return m_Model.getProtoString(sType);
    }

    public void setRangeString(String sRange, String sType) {
        if (sRange == null)
            return;

        m_Model.setDataTypeElements(sRange, sType);
        int[] indices = new int[m_Model.getSize()];
        int count = 0;
        // Set them all to -1 first
        for (int i = 0; i < indices.length; i++)
            indices[i] = -1;

        // Collect the indices of the elements of this type
        for (int i = 0; i < indices.length; i++)
        {
            if (m_Model.getDataTypeElementAt(i).equals(sType))
            {
                indices[count] = i;
                count++;
            }
        }
        // Selecting rows fires valueChanged, which writes the selection back to the model under
        // type LIMIT.
        m_List.setSelectedIndices(indices);
    }

    private void updateListModel(String sType) {
        int size = m_Model.getSize();
        int[] intArr = new int[size];
        // Builds one 0 or 1 flag per row, the form that setDataTypeElements expects.
        for (int i = 0; i < size; i++) {
            if (m_List.isSelectedIndex(i))
                intArr[i] = 1;
            else
                intArr[i] = 0;
        }

        m_Model.setDataTypeElements(intArr, sType);
    }

}
