/*
 * Edits an element as a single titlepage editor above a list of its div children. pack() rebuilds
 * the panel each time. The inner list editor shares the same Element and XMLEditorModel and
 * inserts its first new div after the title page, so the title page stays first.
 */
package com.taltalix.metadata.ead;

import com.taltalix.metadata.ListEditor;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditorPanel;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FrontMatterEditor extends XMLElementEditorPanel {
    public FrontMatterEditor(Element elem, XMLEditorModel model) {
        super(elem, model);
    }
    public void pack() {
        removeAll();
        add(new XMLElementEditorPanel.SingletonEditor
            ("titlepage", "Title Page", true), BorderLayout.NORTH);
        Element elem = getElement();
        XMLEditorModel model = getEditorModel();
        XMLElementEditorPanel listEditor = new DivListEditor(elem, model);
        listEditor.pack();
        add(listEditor, BorderLayout.CENTER);
    }
    /**
     * Lists and creates only div elements; the titlepage is handled by the editor above it.
     */
    private static class DivListEditor extends ListEditor {
        private static final String[] CHILDREN = {"div"};
        private DivListEditor(Element elem, XMLEditorModel model) {
            super(elem, model);
        }
        protected Vector getChildren() {
            // Only direct div children are listed; nested divs belong to their parent div.
            NodeList divs = getElement().getChildNodes();
            int len = divs.getLength();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node childNode = divs.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE
                    && "div".equals(childNode.getNodeName()))
                    v.add(childNode);
            }
            return v;
        }
        protected String[] getPossibleChildren() {
            return CHILDREN;
        }
        /**
         * The first div goes right after titlepage when one exists, so [titlepage] becomes
         * [titlepage, div]; without it, the ListEditor default placement is used.
         */
        protected void addFirstChild(Element child) {
            Element titlepage = XMLUtils.getChildElement(getElement(), "titlepage");
            if (titlepage != null)
                getEditorModel().insertNodeAfter(titlepage, child);
            else
                super.addFirstChild(child);
        }
    }
}
