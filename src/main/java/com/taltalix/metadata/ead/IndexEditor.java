/*
 * Edits an element in three regions: a heading with two mode buttons at the top, and below it a
 * vertical split pane with an editor for general children above an editor for either index entries
 * or nested indexes. pack() chooses the mode from whether an index child exists. actionPerformed
 * deletes the old mode's elements through the shared XMLEditorModel and replaces only the bottom
 * half of the split pane. All editors work on the same Element, and head, index, indexentry and
 * listhead are kept out of the generic editor so each child shows in one region.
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
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * m_splitPane is created only in pack, and actionPerformed depends on it when it swaps the bottom
 * editor.
 */
public class IndexEditor extends XMLElementEditorPanel
    implements ActionListener
{
    private JRadioButton m_entryBtn;
    private JRadioButton m_indexBtn;
    private JSplitPane m_splitPane;
    private XMLElementEditorPanel m_listEditor;

    public IndexEditor(Element elem, XMLEditorModel model) {
        super(elem, model);
    }
    public void pack() {
        removeAll();

        JPanel p = new JPanel(new stacklayout(5));
        p.add(new XMLElementEditorPanel.SingletonEditor("head", "Heading", true));
        ButtonGroup btnGroup = new ButtonGroup();
        m_entryBtn = new JRadioButton("Entries");
        btnGroup.add(m_entryBtn);
        m_indexBtn = new JRadioButton("Sub-index");
        btnGroup.add(m_indexBtn);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(m_entryBtn);
        buttonPanel.add(m_indexBtn);
        p.add(buttonPanel);

        add(p, BorderLayout.NORTH);

        Element elem = getElement();
        XMLEditorModel model = getEditorModel();
        // The generic editor is built in both modes and always fills the top half of the split
        // pane.
        XMLElementEditorPanel genericList = new GenericListEditor(elem, model);
        genericList.pack();

        // An index child selects Sub-index mode; otherwise, including for an element with no
        // children, Entries mode is used.
        Element index = XMLUtils.getChildElement(getElement(), "index");
        if (index != null) {
            m_indexBtn.setSelected(true);
            m_listEditor = new IndexList(elem, model);
            m_listEditor.pack();
        }
        else {
            m_entryBtn.setSelected(true);
            m_listEditor = new EntryList(elem, model);
            m_listEditor.pack();
        }

        m_splitPane = new JSplitPane
            (JSplitPane.VERTICAL_SPLIT, genericList, m_listEditor);
        // A resize weight of .5 splits extra height equally between the two halves.
        m_splitPane.setResizeWeight(.5);
        add(m_splitPane, BorderLayout.CENTER);

        m_entryBtn.addActionListener(this);
        m_indexBtn.addActionListener(this);
    }
    /**
     * Runs on every click. A click on the button of the current mode does nothing; otherwise all
     * index, indexentry and listhead children are deleted. Head and the generic children are kept.
     */
    public void actionPerformed(ActionEvent e) {
        Element parent = getElement();
        XMLEditorModel model = getEditorModel();
        // The same-mode check sits inside this block, so it applies only once a list editor
        // exists.
        if (m_listEditor != null) {
            if ((e.getSource() == m_entryBtn && m_listEditor instanceof EntryList) ||
                (e.getSource() == m_indexBtn && m_listEditor instanceof IndexList))
                return;
            // switching list type: drop the elements owned by the old list
            NodeList children = parent.getChildNodes();
            int len = children.getLength();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node childNode = children.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE)
                    v.add(childNode);
            }
            // Walks the snapshot backwards; elements shown by the generic editor are left
            // untouched, so only the bottom half loses content.
            for (int i = v.size()-1; i >= 0; i--) {
                Element child = (Element) v.get(i);
                String name = child.getTagName();
                if (name.equals("index") || name.equals("indexentry") ||
                    name.equals("listhead"))
                    model.removeNode(child);
            }
            m_listEditor = null;
        }
        XMLElementEditorPanel listEditor = null;
        Object source = e.getSource();
        if (source == m_entryBtn)
            listEditor = new EntryList(parent, model);
        else if (source == m_indexBtn)
            listEditor = new IndexList(parent, model);
        if (listEditor != null) {
            listEditor.pack();
            m_listEditor = listEditor;
            // Only the bottom of the split pane is replaced; the generic editor on top stays as it
            // was.
            m_splitPane.setBottomComponent(m_listEditor);
        }
        revalidate();
    }
    /**
     * Shows every element child except the four tags owned by the other regions.
     */
    private static class GenericListEditor extends ListEditor {
        /**
         * Static and not final: filled lazily by the first instance that asks, then returned by
         * every later instance.
         */
        private static String[] CHILDREN;
        private Set im_invalidTags = new HashSet();
        private GenericListEditor(Element elem, XMLEditorModel model) {
            super(elem, model);
            im_invalidTags.add("head");
            im_invalidTags.add("index");
            im_invalidTags.add("indexentry");
            im_invalidTags.add("listhead");
        }
        protected Vector getChildren() {
            NodeList children = getElement().getChildNodes();
            int len = children.getLength();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node childNode = children.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) childNode;
                    if (!im_invalidTags.contains(child.getTagName()))
                        v.add(child);
                }
            }
            return v;
        }
        protected String[] getPossibleChildren() {
            // The filtered list is computed once from ListEditor's tags; for example, a base list
            // of head, p and index yields just p.
            if (CHILDREN == null) {
                String[] allTags = super.getPossibleChildren();
                Vector v = new Vector(allTags.length-4);
                for (int i = 0; i < allTags.length; i++) {
                    String name = allTags[i];
                    if (!im_invalidTags.contains(name))
                        v.add(name);
                }
                CHILDREN = new String[v.size()];
                v.copyInto(CHILDREN);
            }
            return CHILDREN;
        }
        /**
         * New generic children go after head when present, keeping the heading first.
         */
        protected void addFirstChild(Element child) {
            Element head = XMLUtils.getChildElement(getElement(), "head");
            if (head != null)
                getEditorModel().insertNodeAfter(head, child);
            else
                super.addFirstChild(child);
        }
    }
    /**
     * Sub-index mode editor that lists and creates only index children.
     */
    private static class IndexList extends ListEditor {
        private static final String[] CHILDREN = {"index"};
        private IndexList(Element elem, XMLEditorModel model) {
            super(elem, model);
        }
        protected Vector getChildren() {
            NodeList children = getElement().getChildNodes();
            int len = children.getLength();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node childNode = children.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE &&
                    (((Element)childNode).getTagName().equals("index")))
                    v.add(childNode);
            }
            return v;
        }
        protected String[] getPossibleChildren() {
            return CHILDREN;
        }
        /**
         * Anchors on the last element child that is not an index, so new indexes follow the
         * generic children; for example, [head, p] becomes [head, p, index]. With no element
         * children, the ListEditor default is used.
         */
        protected void addFirstChild(Element child) {
            Element parent = getElement();
            Element before = null;
            for (Node node = parent.getLastChild(); node != null;
                 node = node.getPreviousSibling())
                if (node.getNodeType() == Node.ELEMENT_NODE &&
                    !((Element)node).getTagName().equals("index")) {
                    before = (Element) node;
                    break;
                }
            if (before != null)
                getEditorModel().insertNodeAfter(before, child);
            else
                super.addFirstChild(child);
        }
    }
    /**
     * Entries mode: a listhead editor above an IndexEntryList.
     */
    private static class EntryList extends XMLElementEditorPanel {
        private EntryList(Element elem, XMLEditorModel model) {
            super(elem, model);
        }
        public void pack() {
            removeAll();
            add(new XMLElementEditorPanel.SingletonEditor("listhead", "List Heading", true),
                BorderLayout.NORTH);
            Element elem = getElement();
            XMLEditorModel model = getEditorModel();
            XMLElementEditorPanel listEditor = new IndexEntryList(elem, model);
            listEditor.pack();
            add(listEditor, BorderLayout.CENTER);
        }
        /**
         * Each child added here, such as the listhead, goes after the last element that is not an
         * indexentry; for example, [head, p, indexentry] becomes [head, p, listhead, indexentry].
         */
        protected void addChild(Element child) {
            Element parent = getElement();
            Element before = null;
            for (Node node = parent.getLastChild(); node != null;
                 node = node.getPreviousSibling())
                if (node.getNodeType() == Node.ELEMENT_NODE &&
                    !((Element)node).getTagName().equals("indexentry")) {
                    before = (Element) node;
                    break;
                }
            if (before != null)
                getEditorModel().insertNodeAfter(before, child);
            else
                super.addChild(child);
        }
    }
    /**
     * Editor that lists and creates only indexentry elements.
     */
    private static class IndexEntryList extends ListEditor {
        private static final String[] CHILDREN = {"indexentry"};
        private IndexEntryList(Element elem, XMLEditorModel model) {
            super(elem, model);
        }
        /**
         * Only direct children are listed.
         */
        protected Vector getChildren() {
            NodeList children = getElement().getChildNodes();
            int len = children.getLength();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node childNode = children.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE &&
                    (((Element)childNode).getTagName().equals("indexentry")))
                    v.add(children.item(i));
            }
            return v;
        }
        protected String[] getPossibleChildren() {
            return CHILDREN;
        }
        /**
         * Prefers listhead as the anchor. Without it, it falls back to the last non-indexentry
         * element, as EntryList does, and then to the ListEditor default. Example: [head,
         * listhead] becomes [head, listhead, indexentry].
         */
        protected void addFirstChild(Element child) {
            Element parent = getElement();
            Element before = null;
            before = XMLUtils.getChildElement(parent, "listhead");
            if (before != null)
                getEditorModel().insertNodeAfter(before, child);
            else {
                for (Node node = parent.getLastChild(); node != null;
                     node = node.getPreviousSibling())
                    if (node.getNodeType() == Node.ELEMENT_NODE &&
                        !((Element)node).getTagName().equals("indexentry")) {
                        before = (Element) node;
                        break;
                    }
                if (before != null)
                    getEditorModel().insertNodeAfter(before, child);
                else
                    super.addFirstChild(child);
            }
        }
    }
}
