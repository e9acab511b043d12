/*
 * Builds the editing panel for a div element: a heading editor on top and, below it, a split pane
 * with one list for the div's ordinary child elements and one list for its nested div children.
 * Both ListEditor subclasses read the children of the same DOM element and filter them by tag
 * name. As a result, each element child other than head appears in exactly one of the lists. Each
 * subclass also overrides where a newly added first child is inserted, so that head stays in front
 * and nested divs stay after the other content.
 */
package com.taltalix.metadata.ead;

import com.taltalix.metadata.ListEditor;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditorPanel;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JSplitPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DivEditor extends XMLElementEditorPanel
{
    /**
     * Create a div editor for the specified element.
     */
    public DivEditor(Element elem, XMLEditorModel model)
    {
        super(elem, model);
    }

    /**
     * Pack the editor components.
     */
    public void pack()
    {
        // Clears components from any earlier pack, so calling pack again rebuilds the layout
        // instead of adding a second copy of it.
        removeAll();

        // The head child is edited here, which is why both lists below leave head out.
        SingletonEditor head = new SingletonEditor("head", "Heading", 
                                                   true);
        add(head, BorderLayout.NORTH);

        Element elem = getElement();
        XMLEditorModel model = getEditorModel();

        // specialty lists
        XMLElementEditorPanel listEditor = new GenericListEditor(elem, model);
        // Each list is packed before it goes into the split pane, since the pane only places the
        // components it is given.
        listEditor.pack();

        XMLElementEditorPanel divList = new DivList(elem, model);
        divList.pack();
        
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                              listEditor, divList);
        // A resize weight of 0.5 gives each pane half of any height gained or lost when the split
        // pane is resized.
        splitPane.setResizeWeight(0.5);
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Lists every element child of the div except head and div, which are handled by the heading
     * editor and by DivList.
     */
    private static class GenericListEditor extends ListEditor
    {
        private GenericListEditor(Element elem, XMLEditorModel model)
        {
            super(elem, model);
        }

        /**
         * Both caches are static, so they are built on first use and then shared by every
         * GenericListEditor. CHILDREN is derived from the inherited tag list of whichever instance
         * asks first.
         */
        private static String[] CHILDREN = null;
        private static Set INVALID_TAGS = null;

        private static Set getInvalidTags()
        {
            if (INVALID_TAGS == null)
            {
                INVALID_TAGS = new HashSet();
                INVALID_TAGS.add("head");
                INVALID_TAGS.add("div");
            }
            return INVALID_TAGS;
        }

        protected Vector getChildren()
        {
            // Keeps only element nodes, skipping text and comments, and drops head and div. For
            // children head, p, div and list it returns p and list.
            NodeList children = getElement().getChildNodes();
            int len = children.getLength();
            Set invalidTags = getInvalidTags();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++)
            {
                Node childNode = children.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element child = (Element)childNode;
                    if (!invalidTags.contains(child.getTagName()))
                    {
                        v.add(child);
                    }
                }
            }
            return v;
        }

        protected String[] getPossibleChildren()
        {
            if (CHILDREN == null)
            {
                // super.getPossibleChildren supplies the full tag list, and head and div are
                // removed from it so they cannot be added through this list.
                String[] allTags = super.getPossibleChildren();
                Set invalidTags = getInvalidTags();
                Vector v = new Vector(allTags.length-4);
                for (int i = 0; i < allTags.length; i++)
                {
                    String name = allTags[i];
                    if (!invalidTags.contains(name))
                    {
                        v.add(name);
                    }
                }
                CHILDREN = new String[v.size()];
                v.copyInto(CHILDREN);
            }
            return CHILDREN;
        }

        protected void addFirstChild(Element child)
        {
            // Inserting directly after an existing head keeps the heading ahead of the new
            // content. With no head, the inherited placement applies.
            Element head = XMLUtils.getChildElement(getElement(), "head");
            if (head != null)
            {
                getEditorModel().insertNodeAfter(head, child);
            }
            else
            {
                super.addFirstChild(child);
            }
        }
    }

    /**
     * Lists only the nested div children, so this pane holds the div's subdivisions.
     */
    private static class DivList extends ListEditor
    {
        private DivList(Element elem, XMLEditorModel model)
        {
            super(elem, model);
        }

        /**
         * div is the only tag this list offers to add.
         */
        private static String[] CHILDREN = { "div" };

        protected Vector getChildren()
        {
            NodeList children = getElement().getChildNodes();
            int len = children.getLength();
            Vector v = new Vector(len);
            for (int i = 0; i < len; i++)
            {
                Node childNode = children.item(i);
                // Text nodes and elements of any other tag are skipped, so the result matches what
                // getPossibleChildren allows.
                if (childNode.getNodeType() == Node.ELEMENT_NODE &&
                    ((Element)childNode).getTagName().equals("div"))
                {
                    v.add(childNode);
                }
            }
            return v;
        }

        protected String[] getPossibleChildren()
        {
            return CHILDREN;
        }

        /**
         * Add a child element. The new child is added after the last
         * non-div element.
         */
        protected void addFirstChild(Element child)
        {
            // find last non <div> element
            Element parent = getElement();
            // Holds the last non-div element found by the backward walk, or stays null if there is
            // none.
            Element before = null;
            // Walks back from the last child to the nearest element that is not a div, passing
            // over text nodes and divs. For children head, p, div, div the walk stops at p, so the
            // new div goes after p and ahead of the existing divs.
            for (Node node = parent.getLastChild(); 
                 node != null; 
                 node = node.getPreviousSibling())
            {
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (!((Element)node).getTagName().equals("div"))
                    {
                        before = (Element)node;
                        break;
                    }
                }
            }
            if (before != null)
            {
                getEditorModel().insertNodeAfter(before, child);
            }
            else
            {
                // With no non-div element, for example an empty div or one holding only divs, the
                // inherited placement applies.
                super.addFirstChild(child);
            }
        }
    }
}
