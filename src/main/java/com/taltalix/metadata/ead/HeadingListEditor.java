/*
 * Edits an element as a single heading editor plus a list of all its other children. The heading's
 * tag comes from a SimpleEditor.Spec, head by default. The same tag name is passed to the inner
 * list editor, which leaves it out of both the listed children and the tags offered for new
 * children. New children are inserted after the heading so it stays first.
 */
package com.taltalix.metadata.ead;

import com.taltalix.metadata.ListEditor;
import com.taltalix.metadata.SimpleEditor;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditorPanel;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HeadingListEditor extends XMLElementEditorPanel {
    private static final SimpleEditor.Spec DEFAULT_SPEC =
        new SimpleEditor.Spec("head", "Heading", true);
    /**
     * Decides both which tag the top editor edits and which tag the list hides; it must not be
     * null, since pack calls getTagName on it.
     */
    private SimpleEditor.Spec m_headingSpec;

    public HeadingListEditor(Element elem, XMLEditorModel model) {
        this(elem, model, DEFAULT_SPEC);
    }
    public HeadingListEditor(Element elem, XMLEditorModel model,
                             SimpleEditor.Spec headingSpec) {
        super(elem, model);
        m_headingSpec = headingSpec;
    }

    public void pack() {
        removeAll();
        add(new XMLElementEditorPanel.SingletonEditor
            (m_headingSpec), BorderLayout.NORTH);
        Element elem = getElement();
        XMLEditorModel model = getEditorModel();
        XMLElementEditorPanel listEditor = new HeadlessListEditor
            (elem, model, m_headingSpec.getTagName());
        listEditor.pack();
        add(listEditor, BorderLayout.CENTER);
    }

    private static class HeadlessListEditor extends ListEditor {
        private String[] im_children;
        private String im_sHeadingTagName;
        private HeadlessListEditor(Element elem, XMLEditorModel model,
                                   String headingTagName) {
            super(elem, model);
            im_sHeadingTagName = headingTagName;
        }
        /**
         * Keeps every node that is not an element with the heading tag, so text and comment nodes
         * are returned alongside the elements.
         */
        protected Vector getChildren() {
            NodeList children = getElement().getChildNodes();
            int len = children.getLength();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node childNode = children.item(i);
                String childName;
                if (childNode.getNodeType() != Node.ELEMENT_NODE ||
                    !(childName = ((Element)childNode).getTagName()).equals
                    (im_sHeadingTagName))
                    v.add(childNode);
            }
            return v;
        }
        protected String[] getPossibleChildren() {
            // The filtered tag list, ListEditor's tags minus the heading tag, is built once per
            // editor and cached in im_children.
            if (im_children == null) {
                String[] allTags = super.getPossibleChildren();
                Vector v = new Vector(allTags.length-1);
                for (int i = 0; i < allTags.length; i++)
                    if (!allTags[i].equals(im_sHeadingTagName))
                        v.add(allTags[i]);
                im_children = new String[v.size()];
                v.copyInto(im_children);
            }
            return im_children;
        }
        /**
         * With a heading present, the new child goes right after it; otherwise ListEditor chooses
         * the position.
         */
        protected void addFirstChild(Element child) {
            Element heading = XMLUtils.getChildElement
                (getElement(), im_sHeadingTagName);
            if (heading != null)
                getEditorModel().insertNodeAfter(heading, child);
            else
                super.addFirstChild(child);
        }
    }
}
