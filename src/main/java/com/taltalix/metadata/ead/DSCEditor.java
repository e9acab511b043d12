/*
 * Builds the editing panel for a dsc element: a head editor on top, with two stacked lists below
 * that split its children. The lower list holds container-level elements (thead, c, c01 and nested
 * dsc). The upper list holds every other element except head. The tag sets are static and built
 * lazily on first use, so all editors share one copy. Once one kind of container is present, the
 * lower list offers only that kind, plus thead where allowed.
 */
package com.taltalix.metadata.ead;

import com.taltalix.metadata.ListEditor;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditorPanel;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JSplitPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DSCEditor extends XMLElementEditorPanel {

    public DSCEditor(Element elem, XMLEditorModel model) {
        super(elem, model);
    }

    public void pack() {
        removeAll();

        XMLElementEditorPanel.SingletonEditor head =
            new XMLElementEditorPanel.SingletonEditor("head", "Heading", true);
        add(head, BorderLayout.NORTH);

        Element elem = getElement();
        XMLEditorModel model = getEditorModel();

        // The general list is placed on top and the container list below it.
        XMLElementEditorPanel listEditor = new GenericListEditor(elem, model);
        listEditor.pack();
        XMLElementEditorPanel containerEditor = new ContainerListEditor(elem, model);
        containerEditor.pack();
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                              listEditor, containerEditor);
        // Extra height is shared evenly between the two lists.
        splitPane.setResizeWeight(.5);
        add(splitPane, BorderLayout.CENTER);
    }
    
    private static class GenericListEditor extends ListEditor {

        /**
         * Both fields start null, are filled on first use, and are then reused by every instance.
         */
        private static Set INVALID_TAGS;
        private static String[] CHILDREN;
        
        private GenericListEditor(Element elem, XMLEditorModel model) {
            super(elem, model);
        }

        /**
         * The exclusions are exactly the container list's tags plus head, so each element child
         * appears in only one of the two lists.
         */
        private static Set getInvalidTags() {
            if (INVALID_TAGS == null) {
                INVALID_TAGS = new HashSet();
                INVALID_TAGS.add("head");
                INVALID_TAGS.add("thead");
                INVALID_TAGS.add("c");
                INVALID_TAGS.add("c01");
                INVALID_TAGS.add("dsc");
            }
            return INVALID_TAGS;
        }

        /**
         * Skips non-element nodes such as text and comments, then drops the excluded tags, keeping
         * document order.
         */
        protected Vector getChildren() {
            NodeList children = getElement().getChildNodes();
            int len = children.getLength();
            Set invalidTags = getInvalidTags();
            
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node childNode = children.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) childNode;
                    if (invalidTags.contains(child.getTagName()))
                        continue;
                    v.add(child);
                }
            }
            return v;
        }

        protected String[] getPossibleChildren() {
            // Computed on the first call and reused by every instance afterwards.
            if (CHILDREN == null) {
                String[] allTags = super.getPossibleChildren();
                Set invalidTags = getInvalidTags();
                Vector v = new Vector(allTags.length - 4);
                for (int i = 0; i < allTags.length; i++) {
                    String name = allTags[i];
                    if (invalidTags.contains(name))
                        continue;
                    v.add(name);
                }
                CHILDREN = new String[v.size()];
                v.copyInto(CHILDREN);
            }
            return CHILDREN;
        }

        protected void addFirstChild(Element child) {
            // New general content goes right after head, so head stays first.
            Element head = XMLUtils.getChildElement(getElement(), "head");
            if (head != null) {
                getEditorModel().insertNodeAfter(head, child);
            } else {
                super.addFirstChild(child);
            }
        }
        
    }

    private static class ContainerListEditor extends ListEditor {

        private static Set VALID_TAGS;

        private ContainerListEditor(Element elem, XMLEditorModel model) {
            super(elem, model);
        }

        /**
         * Same lazy static pattern as the excluded set. These four tags are the only ones this
         * list shows.
         */
        private static Set getValidTags() {
            if (VALID_TAGS == null) {
                VALID_TAGS = new HashSet();
                VALID_TAGS.add("thead");
                VALID_TAGS.add("c");
                VALID_TAGS.add("c01");
                VALID_TAGS.add("dsc");
            }
            return VALID_TAGS;
        }

        /**
         * Keeps element children whose tag is in the valid set, in document order.
         */
        protected Vector getChildren() {
            NodeList children = getElement().getChildNodes();
            int len = children.getLength();
            Set validTags = getValidTags();

            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node childNode = children.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) childNode;
                    if (validTags.contains(child.getTagName()))
                        v.add(child);
                }
            }
            return v;
        }

        protected String[] getPossibleChildren() {
            // The first c, c01 or dsc among the current children decides what is offered; thead
            // entries are passed over. For example, children thead, c01, c01 give { "c01", "thead"
            // }, and a dsc child gives only { "dsc" }. If only thead children exist, c, c01 and
            // thead are all offered.
            Vector children = getChildren();
            if (!children.isEmpty()) {
                int cnt = children.size();
                for (int i = 0; i < cnt; i++) {
                    Element child = (Element) children.get(i);
                    String name = child.getTagName();
                    if (name.equals("c"))
                        return new String[] { "c", "thead" };
                    else if (name.equals("c01"))
                        return new String[] { "c01", "thead" };
                    else if (name.equals("dsc"))
                        return new String[] { "dsc" };
                }
                // must have at least one "thead"
                return new String[] { "c", "c01", "thead" };
            }

            // With no children yet, every valid tag is offered, in the HashSet's undefined order.
            Set validTags = getValidTags();
            String[] childTags = new String[validTags.size()];
            int i = 0;
            for (Iterator iter = validTags.iterator(); iter.hasNext(); i++) {
                childTags[i] = (String) iter.next();
            }
            return childTags;
        }

        protected void addFirstChild(Element child) {
            Element parent = getElement();
            Set validTags = getValidTags();
            Element before = null;
            // Scans backward for the last element outside the container tags and inserts after it,
            // so new containers follow all general content. For example, head, note, c01 puts the
            // child after note. If every element child is a container tag, or there are none, the
            // inherited placement applies.
            for (Node node = parent.getLastChild(); node != null;
                 node = node.getPreviousSibling()) {
                if (node.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                if (!validTags.contains(((Element)node).getTagName())) {
                    before = (Element) node;
                    break;
                }
            }
            if (before != null) {
                getEditorModel().insertNodeAfter(before, child);
            } else {
                super.addFirstChild(child);
            }
        }
    }

}
