/*
 * Holds the values of a review file task (record type, range, description text, card search and
 * store boxes flags, initials) and reports changes as named property events. The description lives
 * in a Swing PlainDocument so a text field can edit it directly, and each insert or remove there
 * fires a "content" event. The setters fire only when their value changes. Listener support is
 * created on the first added listener, so events fired before that are dropped.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class BoolFileModel
    implements DocumentListener
{
    private ApplicationContext m_context;
    private RecordType m_rectype;
    /**
     * Shared with the panel's text field through getContentDocument, so typing updates the model
     * without any setter call.
     */
    private AbstractDocument m_contentDoc;
    private String m_sRange;
    private boolean m_bCardSearch;
    private boolean m_bStoreBoxes;
    private String m_sInitials;
    private PropertyChangeSupport m_propertySupport;

    public BoolFileModel(ApplicationContext context)
    {
	m_context = context;
	m_contentDoc = new PlainDocument();
	m_contentDoc.addDocumentListener(this);
    }

    public ApplicationContext getApplicationContext()
    {
	return m_context;
    }

    public RecordType getRecordType()
    {
	return m_rectype;
    }

    public void setRecordType(RecordType rectype)
    {
	RecordType oldRectype = getRecordType();
	m_rectype = rectype;
	// Compared by identity, so only a different RecordType object counts as a change.
	if (m_rectype != oldRectype) {
	    firePropertyChange("rectype", oldRectype, m_rectype);
	}
    }

    Document getContentDocument()
    {
	return m_contentDoc;
    }

    /**
     * Yields null only if getText throws, since that exception is swallowed.
     */
    public String getContent()
    {
	String s = null;
	try {
	    s = m_contentDoc.getText(0, m_contentDoc.getLength());
	}
	catch (BadLocationException e) {}
	return s;
    }

    /**
     * Replaces the whole text; the resulting document remove and insert events each fire "content"
     * through the listener methods below.
     */
    public void setContent(String s)
    {
	try {
	    m_contentDoc.replace(0, m_contentDoc.getLength(), s, null);
	}
	catch (BadLocationException e) {
	    System.err.println("Failed to update: " + e);
	}
    }

    public String getInitials()
    {
	return m_sInitials;
    }
  
    public void setInitials(String s)
    {
	String oldInitials = m_sInitials;
	m_sInitials = s;
	// null to null fires nothing, while a non-null value changing to null does fire.
	if ((oldInitials == null && m_sInitials != null) ||
	    (oldInitials != null && !oldInitials.equals(m_sInitials))) {
	    firePropertyChange("initials", oldInitials, m_sInitials);
	}
    }
  
    public String getRange()
    {
	return m_sRange;
    }

    public void setRange(String s)
    {
	String oldRange = getRange();
	m_sRange = s;
	// Unlike setInitials, a null old value always fires, even when the new value is also null.
	if (oldRange == null || !oldRange.equals(m_sRange)) {
	    firePropertyChange("range", oldRange, m_sRange);
	}
    }

    public boolean isCardSearch()
    {
	return m_bCardSearch;
    }

    public void setCardSearch(boolean b)
    {
	boolean oldCardSearch = isCardSearch();
	m_bCardSearch = b;
	if (oldCardSearch != m_bCardSearch) {
	    firePropertyChange("cardSearch", oldCardSearch, m_bCardSearch);
	}
    }

    public boolean isStoreBoxes()
    {
	return m_bStoreBoxes;
    }

    public void setStoreBoxes(boolean b)
    {
	boolean oldStoreBoxes = isStoreBoxes();
	m_bStoreBoxes = b;
	if (oldStoreBoxes != m_bStoreBoxes) {
	    firePropertyChange("storeBoxes", oldStoreBoxes, m_bStoreBoxes);
	}
    }

    public void insertUpdate(DocumentEvent e)
    {
	// With a null old value PropertyChangeSupport never suppresses the event; the new value is the
	// document itself, so listeners read the text through getContent.
	firePropertyChange("content", null, m_contentDoc);
    }

    public void removeUpdate(DocumentEvent e)
    {
	firePropertyChange("content", null, m_contentDoc);
    }

    /**
     * Attribute changes carry no text change, so they are ignored.
     */
    public void changedUpdate(DocumentEvent e) {}

    public void addPropertyChangeListener(PropertyChangeListener l)
    {
	if (m_propertySupport == null) {
	    m_propertySupport = new PropertyChangeSupport(this);
	}
	m_propertySupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
	if (m_propertySupport != null) {
	    m_propertySupport.removePropertyChangeListener(l);
	}
    }

    /**
     * Protected, yet reachable from BoolFilePanel because both share this package.
     */
    protected void firePropertyChange(String name, Object o1, Object o2)
    {
	if (m_propertySupport != null) {
	    m_propertySupport.firePropertyChange(name, o1, o2);
	}
    }

    /**
     * Boolean overload, used by the flag setters.
     */
    protected void firePropertyChange(String name, boolean b1, boolean b2)
    {
	if (m_propertySupport != null) {
	    m_propertySupport.firePropertyChange(name, b1, b2);
	}
    }

}
