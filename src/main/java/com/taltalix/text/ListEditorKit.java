package com.taltalix.text;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * The editor kit of the ListEditorPane: its documents are ListDocuments, shown as one line of
 * delimited elements in the pane's font.
 */
public class ListEditorKit extends DefaultEditorKit
{
    private static final ViewFactory listViewFactory = new ListViewFactory();

    public Document createDefaultDocument()
    {
        return new ListDocument();
    }

    public ViewFactory getViewFactory()
    {
        return listViewFactory;
    }

    /**
     * The root gets a PlainView, which draws each child of the root as a line: the list field
     * (or, while the document is empty, its initial leaf).
     */
    static class ListViewFactory implements ViewFactory
    {
        public View create(Element elem)
        {
            return new PlainView(elem);
        }
    }
}
