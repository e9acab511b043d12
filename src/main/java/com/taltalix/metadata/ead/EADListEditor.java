/*
 * Edits a list element with a heading editor and two radio buttons on top, and one list editor in
 * the centre chosen by those buttons. pack() picks the starting kind from the element: a defitem
 * child means a definition list, and anything else means an item list. Switching kinds in
 * actionPerformed deletes the old list's elements through the shared XMLEditorModel and swaps in a
 * new editor. All nested editors work on the same Element and model, and the two list editors
 * place their first new child after any listhead or head so headings stay first.
 */
package com.taltalix.metadata.ead;

import com.taltalix.metadata.ListEditor;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditorPanel;
import com.taltalix.stacklayout;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds at most one list editor at a time in m_listEditor; its class, ItemList or DefinitionList,
 * is what actionPerformed compares against the clicked button to decide whether anything changes.
 */
public class EADListEditor extends XMLElementEditorPanel
    implements ActionListener
{
    private JRadioButton m_simpleBtn;
    private JRadioButton m_defnBtn;
    private XMLElementEditorPanel m_listEditor;

    public EADListEditor(Element elem, XMLEditorModel model) {
        super(elem, model);
    }
    /**
     * Rebuilds the whole panel each time: removeAll discards any earlier heading, buttons and list
     * editor, and fresh radio buttons replace the old ones, so listeners from an earlier pack are
     * not carried over.
     */
    public void pack() {
        removeAll();

        JPanel p = new JPanel(new stacklayout(5));
        p.add(new XMLElementEditorPanel.SingletonEditor("head", "Heading", true));
        ButtonGroup btnGroup = new ButtonGroup();
        m_simpleBtn = new JRadioButton("Simple");
        btnGroup.add(m_simpleBtn);
        m_defnBtn = new JRadioButton("Definition");
        btnGroup.add(m_defnBtn);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(m_simpleBtn);
        buttonPanel.add(m_defnBtn);
        p.add(buttonPanel);

        add(p, BorderLayout.NORTH);

        Element elem = getElement();
        XMLEditorModel model = getEditorModel();
        // Only the presence of a defitem child is tested, so an element holding item children, or
        // no children at all, opens in Simple mode.
        Element defitem = XMLUtils.getChildElement(getElement(), "defitem");
        if (defitem != null) {
            m_defnBtn.setSelected(true);
            m_listEditor = new DefinitionList(elem, model);
            m_listEditor.pack();
            add(m_listEditor, BorderLayout.CENTER);
        }
        else {
            m_simpleBtn.setSelected(true);
            m_listEditor = new ItemList(elem, model);
            m_listEditor.pack();
            add(m_listEditor, BorderLayout.CENTER);
        }

        // Listeners are attached only after the initial selection is made and the list editor
        // exists, so a click reaching actionPerformed finds m_listEditor already holding the
        // editor built here.
        m_simpleBtn.addActionListener(this);
        m_defnBtn.addActionListener(this);
    }
    /**
     * A click on the button already selected does nothing. Otherwise every child element except
     * head is deleted through the model before a fresh, empty list editor is built.
     */
    public void actionPerformed(ActionEvent e) {
        Element parent = getElement();
        XMLEditorModel model = getEditorModel();
        // The instanceof checks tie each button to its editor class; for example, clicking Simple
        // while an ItemList is shown returns before any node is touched.
        if ((e.getSource() == m_simpleBtn && m_listEditor instanceof ItemList)
            || (e.getSource() == m_defnBtn && m_listEditor instanceof DefinitionList))
            return;
        if (m_listEditor != null) {
            // switching list type: drop every child element except the heading
            remove(m_listEditor);
            // Element children are copied into a Vector first, because the DOM child NodeList is
            // live and would shift under deletions made while walking it.
            NodeList children = parent.getChildNodes();
            int len = children.getLength();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node childNode = children.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE)
                    v.add(childNode);
            }
            // Deletion runs from the last element back to the first; head is the only tag kept, so
            // a listhead left by a definition list is removed too.
            for (int i = v.size()-1; i >= 0; i--) {
                Element child = (Element) v.get(i);
                if (!child.getTagName().equals("head"))
                    model.removeNode(child);
            }
            m_listEditor = null;
        }
        XMLElementEditorPanel listEditor = null;
        Object source = e.getSource();
        if (source == m_simpleBtn)
            listEditor = new ItemList(parent, model);
        else if (source == m_defnBtn)
            listEditor = new DefinitionList(parent, model);
        // The new editor is packed before it is added so its contents exist when revalidate lays
        // the panel out again.
        if (listEditor != null) {
            listEditor.pack();
            m_listEditor = listEditor;
            add(m_listEditor, BorderLayout.CENTER);
        }
        revalidate();
    }
    /**
     * Simple-list editor that shows and creates only item elements.
     */
    private static class ItemList extends ListEditor {
        private static final String[] CHILDREN = {"item"};
        private ItemList(Element elem, XMLEditorModel model) {
            super(elem, model);
        }
        protected Vector getChildren() {
            // Only direct child items are listed; items of nested lists are left out.
            NodeList children = getElement().getChildNodes();
            int len = children.getLength();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node n = children.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE && ((Element) n).getTagName().equals("item"))
                    v.add(n);
            }
            return v;
        }
        protected String[] getPossibleChildren() {
            return CHILDREN;
        }
        /**
         * Places the first item right after listhead, or after head if there is no listhead, so
         * headings stay ahead of the items; with neither, ListEditor chooses. Example: children
         * [head] become [head, item].
         */
        protected void addFirstChild(Element child) {
            Element parent = getElement();
            Element before = null;
            before = XMLUtils.getChildElement(parent, "listhead");
            if (before == null)
                before = XMLUtils.getChildElement(parent, "head");
            if (before != null)
                getEditorModel().insertNodeAfter(before, child);
            else
                super.addFirstChild(child);
        }
    }
    /**
     * Definition-list mode: a listhead editor above a DefItemList, both bound to the same parent
     * element.
     */
    private static class DefinitionList extends XMLElementEditorPanel {
        private DefinitionList(Element elem, XMLEditorModel model) {
            super(elem, model);
        }
        public void pack() {
            removeAll();
            add(new XMLElementEditorPanel.SingletonEditor
                ("listhead", "List Heading", true), BorderLayout.NORTH);
            Element elem = getElement();
            XMLEditorModel model = getEditorModel();
            XMLElementEditorPanel listEditor = new DefItemList(elem, model);
            listEditor.pack();
            add(listEditor, BorderLayout.CENTER);
        }
        /**
         * A new listhead goes directly after head when head exists; any other child, or a listhead
         * with no head present, falls through to the default placement.
         */
        protected void addChild(Element child) {
            if (child.getTagName().equals("listhead")) {
                Element head = XMLUtils.getChildElement(getElement(), "head");
                if (head != null) {
                    getEditorModel().insertNodeAfter(head, child);
                    return;
                }
            }
            super.addChild(child);
        }
    }
    /**
     * Definition-item editor that supplies its own table model, so each defitem is shown as a
     * label column and an item column.
     */
    private static class DefItemList extends ListEditor {
        private static final String[] CHILDREN = {"defitem"};
        private DefItemList(Element elem, XMLEditorModel model) {
            super(elem, model);
        }
        protected ListEditor.ElementListModel createListModel() {
            return new DefItemListModel(getElement());
        }
        protected Vector getChildren() {
            NodeList children = getElement().getChildNodes();
            int len = children.getLength();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node n = children.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE && ((Element) n).getTagName().equals("defitem"))
                    v.add(n);
            }
            return v;
        }
        protected String[] getPossibleChildren() {
            return CHILDREN;
        }
        /**
         * Same anchoring as ItemList: after listhead, else after head, else the ListEditor
         * default.
         */
        protected void addFirstChild(Element child) {
            Element parent = getElement();
            Element before = null;
            before = XMLUtils.getChildElement(parent, "listhead");
            if (before == null)
                before = XMLUtils.getChildElement(parent, "head");
            if (before != null)
                getEditorModel().insertNodeAfter(before, child);
            else
                super.addFirstChild(child);
        }
        private class DefItemListModel extends ListEditor.ElementListModel {
            private DefItemListModel(Element node) {
                super(node);
            }
            /**
             * Column 0 is Label and column 1 is Item; any other index yields null.
             */
            public String getColumnName(int column) {
                switch (column) {
                    case 0: return "Label";
                    case 1: return "Item";
                }
                return null;
            }
            /**
             * Returns null for rows that are not defitem elements or that lack the label or item
             * child for the column; for example, a defitem with only a label gives text in column
             * 0 and null in column 1.
             */
            public Object getValueAt(int row, int column) {
                Node node = getNode(row);
                if (node == null || node.getNodeType() != Node.ELEMENT_NODE)
                    return null;
                Element elem = (Element) node;
                if (!elem.getTagName().equals("defitem"))
                    return null;
                Element child = null;
                switch (column) {
                    case 0: child = XMLUtils.getChildElement(elem, "label"); break;
                    case 1: child = XMLUtils.getChildElement(elem, "item"); break;
                }
                if (child == null)
                    return null;
                // The shared buffer is cleared before each fill so text from a previous cell
                // cannot carry over; toString copies the text out before the next call reuses the
                // buffer.
                im_sharedBuf.setLength(0);
                XMLUtils.getText(child, im_sharedBuf, 128);
                return im_sharedBuf.toString();
            }
        }
    }
}
