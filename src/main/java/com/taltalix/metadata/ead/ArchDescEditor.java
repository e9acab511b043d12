/*
 * Builds the editing panel for an archdesc element. Its did child gets a single-field editor at
 * the top, and the other children are shown in two stacked lists that split the space evenly. The
 * upper list holds runner elements. The lower list holds every element child that follows the
 * first did, and offers new child tags other than runner and did. A child added at the front of
 * the lower list lands right after did, which keeps did ahead of it.
 */
package com.taltalix.metadata.ead;

import com.taltalix.metadata.ListEditor;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditorPanel;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JSplitPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Editor for archdesc element */
public class ArchDescEditor extends XMLElementEditorPanel {

    public ArchDescEditor(Element elem, XMLEditorModel model) {
        super(elem, model);
    }

    public void pack() {
        // Clears earlier components, so calling pack again rebuilds the layout instead of adding
        // duplicates.
        removeAll();

        XMLElementEditorPanel.SingletonEditor did =
            new XMLElementEditorPanel.SingletonEditor("did",
                "Description", false);
        add(did, BorderLayout.NORTH);

        Element elem = getElement();
        XMLEditorModel model = getEditorModel();

        XMLElementEditorPanel runnersEditor = new RunnersEditor(elem, model);
        runnersEditor.pack();
        XMLElementEditorPanel listEditor = new GenericListEditor(elem, model);
        listEditor.pack();
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                              runnersEditor, listEditor);
        // A weight of .5 gives each list half of any extra height.
        splitPane.setResizeWeight(.5);
        add(splitPane, BorderLayout.CENTER);
    }
    
    private static class RunnersEditor extends ListEditor {

        private static final String[] CHILD_TAGS = { "runner" };

        private RunnersEditor(Element elem, XMLEditorModel model) {
            super(elem, model);
        }

        protected Vector getChildren() {
            // getElementsByTagName searches all descendants, so runner elements at any depth are
            // listed, not only direct children.
            NodeList runners =
                getElement().getElementsByTagName("runner");
            int len = runners.getLength();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++) {
                Node child = runners.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE)
                    v.add(child);
            }
            return v;
        }

        protected String[] getPossibleChildren() {
            return CHILD_TAGS;
        }

    }

    private static class GenericListEditor extends ListEditor {

        private String[] CHILDREN;
        
        private GenericListEditor(Element elem, XMLEditorModel model) {
            super(elem, model);
        }

        protected Vector getChildren() {
            NodeList children = getElement().getChildNodes();
            int len = children.getLength();
            Vector v = new Vector(len);
            // Declared outside the loops because the second loop resumes where the first one
            // stopped.
            int i;
            for (i = 0; i < len; i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE &&
                    ((Element) child).getTagName().equals("did"))
                    break;
            }
            // Starts just past the first did. With no did, the first loop ends at len and this
            // loop adds nothing, so the list is empty. For example, element children did, runner,
            // dsc give runner and dsc.
            for (i++; i < len; i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE)
                    v.add(child);
            }
            return v;
        }

        protected String[] getPossibleChildren() {
            // Built once per editor from the inherited tag list and reused on later calls.
            if (CHILDREN == null) {
                String[] allTags = super.getPossibleChildren();
                Vector v = new Vector(allTags.length - 2);
                for (int i = 0; i < allTags.length; i++) {
                    String name = allTags[i];
                    if (name.equals("runner") || name.equals("did"))
                        continue;
                    v.add(name);
                }
                CHILDREN = new String[v.size()];
                v.copyInto(CHILDREN);
            }
            return CHILDREN;
        }

        protected void addFirstChild(Element child) {
            Element parent = getElement();
            // Inserting after did keeps did before these elements. Without a did, the inherited
            // placement applies.
            Element did = XMLUtils.getChildElement(parent, "did");
            if (did != null) {
                getEditorModel().insertNodeAfter(did, child);
            } else {
                super.addFirstChild(child);
            }
        }
    }

}
