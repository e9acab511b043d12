/*
 * Builds the editing panel for a container element (c, or a numbered c01 to c12) by splitting its
 * children between two lists. The constructor works out the tag of the next nesting level. When
 * that tag exists, the lower list holds it plus thead, and the upper list holds every other child
 * except head and did, which have their own single-field editors. When it does not exist, only the
 * upper list is shown. Each list places a new first child so that head and did stay ahead of
 * general content and sub-containers stay last.
 */
package com.taltalix.metadata.ead;

import com.taltalix.metadata.ListEditor;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditorPanel;
import com.taltalix.stacklayout;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Editor for c01 - c12 elements */
public class ContainerEditor extends XMLElementEditorPanel {

    /**
     * Null when the tag has no next level, such as c12 or a name whose digits do not parse.
     */
    private String m_subContainerName;

    public ContainerEditor(Element elem, XMLEditorModel model) {
        super(elem, model);

        String tagName = elem.getTagName();
        // An unnumbered c nests c again.
        if (tagName.equals("c")) {
            m_subContainerName = "c";
        } else if (tagName.length() == 3 && tagName.charAt(0) == 'c') {
            int level = 0;
            try {
                // Parses the characters after 'c' and adds one. For example, "c03" gives 4, "c12"
                // gives 13, and "cxy" throws, which leaves level at 0.
                level = Integer.parseInt(tagName.substring(1)) + 1;
            } catch (NumberFormatException ignore) {}
            // Only levels 1 to 12 produce a name, so c12 gets none.
            if (level > 0 && level < 13) {
                StringBuffer buf = new StringBuffer(3);
                buf.append('c');
                // Pads the level to two digits: 4 becomes "c04", while 10 becomes "c10" unpadded.
                if (level < 10) {
                    buf.append('0');
                }
                buf.append(String.valueOf(level));
                m_subContainerName = buf.toString();
            }
        }
    }

    private String getSubContainerName() {
        return m_subContainerName;
    }

    protected void addChild(Element child) {
        // A new did goes right after head. With no head, or for any other tag, the inherited
        // placement applies.
        if (child.getTagName().equals("did")) {
            Element parent = getElement();
            Element head = XMLUtils.getChildElement(parent, "head");
            if (head != null) {
                getEditorModel().insertNodeAfter(head, child);
                return;
            }
        }
        super.addChild(child);
    }

    public void pack() {
        // Clears earlier components, so repeated pack calls rebuild the layout rather than
        // duplicate it.
        removeAll();

        JPanel p = new JPanel(new stacklayout(5));
        p.add(new XMLElementEditorPanel.SingletonEditor("head", "Heading"));
        p.add(new XMLElementEditorPanel.SingletonEditor("did", "Description", false));
        add(p, BorderLayout.NORTH);

        Element elem = getElement();
        XMLEditorModel model = getEditorModel();

        XMLElementEditorPanel listEditor = new GenericListEditor(elem, model);
        listEditor.pack();

        // Without a next-level tag the sub-container list is never built, and thead stays in the
        // upper list.
        if (getSubContainerName() == null) {
            add(listEditor, BorderLayout.CENTER);
        } else {
            XMLElementEditorPanel sublistEditor = new SubContainerList(elem, model);
            sublistEditor.pack();

            JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                listEditor, sublistEditor);
            splitPane.setResizeWeight(.5);
            add(splitPane, BorderLayout.CENTER);
        }
    }

    private class GenericListEditor extends ListEditor {

        /**
         * Built per instance because its contents depend on this container's sub-container tag.
         * Apart from head and did, it holds exactly the tags that the lower list accepts, so each
         * element child appears in one list.
         */
        private Set im_invalidTags;

        private GenericListEditor(Element elem, XMLEditorModel model) {
            super(elem, model);

            im_invalidTags = new HashSet();
            im_invalidTags.add("head");
            im_invalidTags.add("did");
            if (getSubContainerName() != null) {
                im_invalidTags.add("thead");
                im_invalidTags.add(getSubContainerName());
            }
        }

        protected Vector getChildren() {
            NodeList children = getElement().getChildNodes();
            int len = children.getLength();
            String subContainerName = getSubContainerName();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node childNode = children.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) childNode;
                    if (im_invalidTags.contains(child.getTagName()))
                        continue;
                    v.add(child);
                }
            }
            return v;
        }

        protected String[] getPossibleChildren() {
            // Filters the inherited tag list with the same set that getChildren uses, so tags
            // handled by the other editors are not offered here.
            String[] allTags = super.getPossibleChildren();
            Vector v = new Vector(allTags.length - 4);
            for (int i = 0; i < allTags.length; i++) {
                String name = allTags[i];
                if (im_invalidTags.contains(name))
                    continue;
                v.add(name);
            }
            String[] childTags = new String[v.size()];
            v.copyInto(childTags);
            return childTags;
        }

        protected void addFirstChild(Element child) {
            // Keeps new general content after did, so did stays near the top.
            Element did = XMLUtils.getChildElement(getElement(), "did");
            if (did != null) {
                getEditorModel().insertNodeAfter(did, child);
            } else {
                super.addFirstChild(child);
            }
        }
    }

    private class SubContainerList extends ListEditor {

        /**
         * Empty when there is no sub-container tag. In that case this list shows and offers
         * nothing.
         */
        private Set im_validTags;

        private SubContainerList(Element elem, XMLEditorModel model) {
            super(elem, model);
            im_validTags = new HashSet();
            if (getSubContainerName() != null) {
                im_validTags.add("thead");
                im_validTags.add(getSubContainerName());
            }
        }

        protected Vector getChildren() {
            NodeList children = getElement().getChildNodes();
            int len = children.getLength();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node childNode = children.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) childNode;
                    if (!im_validTags.contains(child.getTagName()))
                        continue;
                    v.add(child);
                }
            }
            return v;
        }

        protected String[] getPossibleChildren() {
            String[] childTags = new String[im_validTags.size()];
            int i = 0;
            // The order follows HashSet iteration, which is not defined, so thead and the
            // sub-container tag may come in either order.
            for (Iterator iter = im_validTags.iterator(); iter.hasNext(); i++) {
                childTags[i] = (String) iter.next();
            }
            return childTags;
        }

        protected void addFirstChild(Element child) {
            Element parent = getElement();
            Element before = null;
            // Walks backward from the last child to find the last element that is neither thead
            // nor a sub-container, and inserts the new child right after it. For example, children
            // head, did, note, c02 put the new child after note and before c02.
            for (Node node = parent.getLastChild(); node != null;
                 node = node.getPreviousSibling()) {
                if (node.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                if (!im_validTags.contains(((Element)node).getTagName())) {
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
