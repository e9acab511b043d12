/*
 * Builds a Swing editor that reads a task profile's "createReviewFile" element into a
 * BoolFileModel, shows it in a BoolFilePanel, and writes the model's values back into that element
 * when editing stops. updateView rebuilds the hosted panel on each call and swaps the model
 * through setModel, which moves this editor's property listener from the old model to the new one.
 * propertyChange writes a newly chosen record type straight into the profile and signals a state
 * change for every model event. Without a profile or application context, a placeholder label
 * replaces the form and the model is null, so stopEditing returns true without writing anything.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.SystemType;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordType;
import com.taltalix.resources.RecordTypeResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import org.jdom.Element;

/**
 * This is the editor for a Create Review File Command.
 */
class BoolFileEditor extends TaskProfileEditor
    implements PropertyChangeListener
{
    /**
     * Stable outer container returned by getEditorComponent; only its content is replaced, so
     * callers keep one component across rebuilds.
     */
    private iiipanel m_panel;
    private JPanel m_emptyPanel;
    private BoolFilePanel m_boolPanel;
    private BoolFileModel m_model;
    /**
     * Kept here so a panel built later by updateView starts with the current editable state.
     */
    private boolean m_bEditable;

    public BoolFileEditor()
    {
	m_panel = new iiipanel(new BorderLayout());
    }

    protected void updateView()
    {
	m_panel.removeAll();
	// Cleared before rebuilding so the component accessors below return null while only the
	// placeholder is shown.
	m_boolPanel = null;
	TaskProfile profile = getProfile();
	if (profile != null && profile.getApplicationContext() != null) {
	    // The model must exist before the panel, because the panel's constructor reads it to fill
	    // its widgets.
	    setModel(createModel(profile));
	    m_boolPanel = new BoolFilePanel(getModel());
	    m_boolPanel.startPanel();
	    m_boolPanel.setEditable(isEditable());
	    m_panel.add(m_boolPanel, BorderLayout.CENTER);
	}
	else {
	    setModel(null);
	    m_panel.add(getEmptyComponent(), BorderLayout.CENTER);
	}
    }

    public boolean isEditable()
    {
	return m_bEditable;
    }

    public void setEditable(boolean b)
    {
	m_bEditable = b;
	if (m_boolPanel != null) {
	    m_boolPanel.setEditable(isEditable());
	}
    }

    public Component getEditorComponent()
    {
	return m_panel;
    }

    /**
     * Returns false, keeping the user in the editor, only when the panel rejects its range (empty
     * or "-"). The panel first pushes its widget values into the model, and they are then copied
     * as attributes. If the profile has no "createReviewFile" element, nothing is stored but the
     * call still succeeds.
     */
    public boolean stopEditing()
    {
	TaskProfile profile = getProfile();
	if (profile == null) return true;
	BoolFileModel model = getModel();
	if (model == null) return true;
	// m_boolPanel is non-null here, because updateView builds a panel whenever it installs a
	// non-null model.
	if (!m_boolPanel.stopEditing()) return false;
	Element createElem = profile.getElement("createReviewFile");
	if (createElem != null) {
	    TaskProfile.Utils.setAttribute(createElem, "rectype",
					   model.getRecordType().getIdentifier());
	    TaskProfile.Utils.stringToRange(model.getRange(), createElem);
	    TaskProfile.Utils.setAttribute(createElem, "content", model.getContent());
	    TaskProfile.Utils.setAttribute(createElem, "cardSearch", model.isCardSearch());
	    TaskProfile.Utils.setAttribute(createElem, "storeBoxes", model.isStoreBoxes());
	    TaskProfile.Utils.setAttribute(createElem, "initials", model.getInitials());
	}
	return true;
    }

    private BoolFileModel getModel()
    {
	return m_model;
    }

    /**
     * Moving the listener keeps a discarded model from still triggering this editor's
     * propertyChange.
     */
    private void setModel(BoolFileModel model)
    {
	if (m_model != null) {
	    m_model.removePropertyChangeListener(this);
	}
	m_model = model;
	if (m_model != null) {
	    m_model.addPropertyChangeListener(this);
	}
    }

    /**
     * Built once on first use and reused by every later updateView without a context.
     */
    private Component getEmptyComponent()
    {
	if (m_emptyPanel == null) {
	    m_emptyPanel = new JPanel();
	    m_emptyPanel.add(computil.getJLabel("No context available."));
	}
	return m_emptyPanel;
    }

    Component getContentComponent()
    {
	return (m_boolPanel != null ? m_boolPanel.getContentComponent() : null);
    }

    Component getRecordTypeComponent()
    {
	return (m_boolPanel != null ? m_boolPanel.getRecordTypeComponent() : null);
    }

    Component getRangeComponent()
    {
	return (m_boolPanel != null ? m_boolPanel.getRangeComponent() : null);
    }

    Component getInitialsComponent()
    {
	return (m_boolPanel != null ? m_boolPanel.getInitialsComponent() : null);
    }

    /**
     * Only record type changes are written through to the profile at once; other properties reach
     * it in stopEditing. Every event, including each keystroke in the description, fires a state
     * change.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
	String name = e.getPropertyName();
	if (name.equals("rectype") && e.getNewValue() instanceof RecordType) {
	  String s = ((RecordType) e.getNewValue()).getIdentifier();
	  TaskProfile profile = getProfile();
	  if( profile != null ) {
	    Element elem = profile.getElement("createReviewFile" );
	    if( elem!= null )
	      profile.setAttribute(elem,"rectype", s);
	  }
	}
	fireStateChanged();
    }

    /**
     * With no "createReviewFile" element the model keeps its defaults, including a null record
     * type.
     */
    private static BoolFileModel createModel(TaskProfile profile)
    {
	ApplicationContext context = profile.getApplicationContext();
	BoolFileModel model = new BoolFileModel(context);
	Element createElem = profile.getElement("createReviewFile");
	if (createElem == null) {
	    return model;
	}
	RecordType rectype = null;
	String s = TaskProfile.Utils.getAttributeValue(createElem, "rectype", "");
	if (s.length() > 0) {
	    try {
		rectype = RecordTypeResource.Utils.getRecordType(context, s);
	    }
	    catch (RecordType.UnknownRecordType e) {
		System.out.println("Unknown record type: " + e);
	    }
	}
	// A missing or unknown record type (the unknown case is only logged) falls back to COMMUNITY
	// on CONTENT_PRO systems and BIB on all others.
	if (rectype == null) {
	    if (context.getSystemType() == SystemType.CONTENT_PRO) {
		rectype = RecordType.COMMUNITY;
	    }
	    else {
		rectype = RecordType.BIB;
	    }
	}
	model.setRecordType(rectype);
	model.setRange(TaskProfile.Utils.rangeToString(createElem.getChild("range")));
	s = TaskProfile.Utils.getAttributeValue(createElem, "content", "");
	model.setContent(s);
	// "cardSearch" wins; "card_search" is read only as the default when "cardSearch" is absent.
	// Example: only card_search="true" gives "true", so card search is on; any other text counts
	// as false.
	s = TaskProfile.Utils.getAttributeValue(createElem, "cardSearch",
		TaskProfile.Utils.getAttributeValue(createElem, "card_search", ""));
	model.setCardSearch(s.equals("true"));
	s = TaskProfile.Utils.getAttributeValue(createElem, "storeBoxes",
		TaskProfile.Utils.getAttributeValue(createElem, "store_boxes", ""));
	model.setStoreBoxes(s.equals("true"));
	s = TaskProfile.Utils.getAttributeValue(createElem, "initials", "");
	// Empty initials are filled from the context's current initials; a failed request returns
	// null, which becomes "".
	if (s.length() == 0) {
	    s = BoolFilePanel.getInitialsForContext(context);
	    if (s == null) s = "";
	}
	model.setInitials(s);
	return model;
    }

}
