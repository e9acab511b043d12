/*
 * Swing panel that shows HTML resources for a bibliographic record supplied through a
 * ResourceModel. It has a list pane and, when the model gives a review URL, a review pane below it
 * in a vertical split. setRecord hands the record to the model and loads each URL into its
 * read-only editor pane. When there is no review, or it fails to load, the split pane is swapped
 * out for the list pane alone. One hyperlink listener opens activated links in a browser and shows
 * hovered link URLs in the status bar.
 */
package com.taltalix;

import com.taltalix.record.BibRecord;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

public class ResourceDisplay extends iiipanel {

    private JSplitPane m_splitPane;
    private JEditorPane m_list;
    private JScrollPane m_listPane;
    private JEditorPane m_review;
    private ResourceModel m_model;

    public ResourceDisplay(ResourceModel model) {
        super(new BorderLayout());
        m_model = model;

        // One stateless listener instance serves both panes.
        HyperlinkListener hl = new LinkActivator();

        m_list = new JEditorPane();
        m_list.setEditable(false);
        m_list.addHyperlinkListener(hl);
        m_listPane = new JScrollPane(m_list);

        m_review = new JEditorPane();
        m_review.setEditable(false);
        m_review.addHyperlinkListener(hl);
        // The "page" property changes when a review page has been set, so the divider is
        // re-centred for each review. The null check covers events fired before the split pane
        // exists.
        m_review.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getPropertyName().equals("page") && m_splitPane != null)
                    m_splitPane.setDividerLocation(0.5);
            }
        });

        // The split pane starts in the panel, with the list pane as its top component.
        m_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_listPane,
                new JScrollPane(m_review));
        add(m_splitPane, BorderLayout.CENTER);
    }

    public void setRecord(BibRecord brec) {
        m_model.setRecord(brec);

        try {
            URL listURL = m_model.getListResource();
            if (listURL != null)
                m_list.setPage(listURL);
            else m_list.setText(null);
        } catch (IOException e) {
            System.err.println("ResourceDisplay.setRecord() caught " + e);
            m_list.setText(null);

            Document listDoc = m_list.getDocument();
            if (listDoc != null) {
                listDoc.putProperty(Document.StreamDescriptionProperty, null);
            }
        }

        try {
            URL reviewURL = m_model.getReviewResource();
            if (reviewURL != null) {
                // After a record without a review, the list pane sits directly in this panel. It
                // is detached and made the split's top again before the split pane is re-added.
                remove(m_listPane);
                m_splitPane.setTopComponent(m_listPane);
                add(m_splitPane, BorderLayout.CENTER);
                m_review.setPage(reviewURL);
            } else {
                // No review URL: the list pane alone fills the centre and the review pane is
                // emptied.
                remove(m_splitPane);
                add(m_listPane, BorderLayout.CENTER);
                m_review.setText(null);
            }
        } catch (IOException e) {
            System.err.println("ResourceDisplay.setRecord() caught " + e);

            remove(m_splitPane);
            add(m_listPane, BorderLayout.CENTER);
            m_review.setText(null);

            Document doc = m_review.getDocument();
            if (doc != null) {
                doc.putProperty(Document.StreamDescriptionProperty, null);
            }
        }
    }

    /**
     * Handles three event types: ACTIVATED opens the link URL in an external browser, and ENTERED
     * and EXITED set or clear the link text in the status bar.
     */
    private static class LinkActivator implements HyperlinkListener {
        public void hyperlinkUpdate(HyperlinkEvent e) {
            HyperlinkEvent.EventType type = e.getEventType();

            if (type == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    URL url = e.getURL();
                    if (url != null)
                        BrowserLauncher.openURL(url.toString());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else if (type == HyperlinkEvent.EventType.ENTERED) {
                URL url = e.getURL();
                updateStatusBar(e, url != null ? url.toString() : "");
            } else if (type == HyperlinkEvent.EventType.EXITED) {
                updateStatusBar(e, "");
            }
        }

        /**
         * Only editor-pane sources have a status bar looked up, and the message tray is set to the
         * given text.
         */
        private void updateStatusBar(HyperlinkEvent e, String s) {
            Object source = e.getSource();
            if (source instanceof JEditorPane) {
                statusbar sb = statusbar.getStatusBar((JEditorPane) source);
                sb.setMessageTray(s);
            }
        }
    }

}
