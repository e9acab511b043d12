/*
 * Builds the editing panel for a chronological list. Single-field editors for head and listhead
 * are stacked at the top, and a two-column table of chronitem elements sits below them. Insertion
 * keeps the order head, then listhead, then chronitems. A new listhead goes right after an
 * existing head. The first chronitem goes after listhead, or after head when there is no listhead.
 * The table shows each item's date and its event or event group as text.
 */
package com.taltalix.metadata.ead;

import com.taltalix.metadata.ListEditor;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditorPanel;
import com.taltalix.stacklayout;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChronListEditor extends XMLElementEditorPanel {

    public ChronListEditor(Element elem, XMLEditorModel model) {
        super(elem, model);
    }

    public void pack() {
        JPanel p = new JPanel(new stacklayout(5));
        p.add(new XMLElementEditorPanel.SingletonEditor("head", "Heading", true));
        p.add(new XMLElementEditorPanel.SingletonEditor("listhead", "List Heading", true));
        add(p, BorderLayout.NORTH);
        Element elem = getElement();
        XMLEditorModel model = getEditorModel();

        XMLElementEditorPanel listEditor = new ChronItemList(elem, model);
        listEditor.pack();
        add(listEditor, BorderLayout.CENTER);
    }

    protected void addChild(Element child) {
        // Only listhead gets special placement. Other tags, and listhead when no head exists, use
        // the inherited addChild.
        if (child.getTagName().equals("listhead")) {
            Element head = XMLUtils.getChildElement(getElement(), "head");
            if (head != null) {
                getEditorModel().insertNodeAfter(head, child);
                return;
            }
        }
        super.addChild(child);
    }

    private static class ChronItemList extends ListEditor {

        private static final String[] CHILDREN =
            { "chronitem" };

        private ChronItemList(Element elem, XMLEditorModel model) {
            super(elem, model);
        }

        /**
         * Replaces the default list model with one that shows a date column and an event column.
         */
        protected ElementListModel createListModel() {
            return new ChronItemListModel(getElement());
        }

        protected Vector getChildren() {
            // Searches all descendants, so chronitem elements at any depth are included, not only
            // direct children.
            NodeList children =
                getElement().getElementsByTagName("chronitem");
            int len = children.getLength();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node child = children.item(i);
                v.add(child);
            }
            return v;
        }

        protected String[] getPossibleChildren() {
            return CHILDREN;
        }

        protected void addFirstChild(Element child) {
            Element parent = getElement();
            Element before = null;
            // listhead is tried first so that new items follow both headings; head is the
            // fallback.
            before = XMLUtils.getChildElement(parent, "listhead");
            if (before == null)
                before = XMLUtils.getChildElement(parent, "head");
            if (before != null) {
                getEditorModel().insertNodeAfter(before, child);
            } else {
                super.addFirstChild(child);
            }
        }

        private class ChronItemListModel extends ElementListModel {

            private ChronItemListModel(Element elem) {
                super(elem);
            }

            /**
             * Columns past 1 get no name, and getValueAt returns null for them.
             */
            public String getColumnName(int column) {
                switch (column) {
                case 0:
                    return "Date";
                case 1:
                    return "Event(s)";
                default:
                    return null;
                }
            }

            public Object getValueAt(int row, int column) {
                Node node = getNode(row);
                // Rows that are not chronitem elements show as empty cells.
                if (node == null || node.getNodeType() != Node.ELEMENT_NODE)
                    return null;
                Element elem = (Element) node;
                if (!elem.getTagName().equals("chronitem"))
                    return null;
                Element child = null;
                switch (column) {
                case 0:
                    child = XMLUtils.getChildElement(elem, "date");
                    break;
                case 1:
                    child = XMLUtils.getChildElement(elem, "event");
                    // Column 1 prefers event and falls back to eventgrp. For example, an item with
                    // only an eventgrp shows that group's text.
                    if (child == null)
                        child = XMLUtils.getChildElement(elem, "eventgrp");
                    break;
                }
                if (child != null) {
                    // The buffer is shared across calls, so it is cleared first. toString copies
                    // its contents before the next cell reuses the buffer.
                    im_sharedBuf.setLength(0);
                    XMLUtils.getText(child, im_sharedBuf, 128);
                    return im_sharedBuf.toString();
                }
                return null;
            }
        }
    }

}
