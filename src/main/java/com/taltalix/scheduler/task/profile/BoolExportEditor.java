/*
 * Edits the export settings kept in a task profile's "exportReviewFile" element through a Swing
 * panel. When the profile has an application context, updateView builds a BoolExportModel from the
 * profile's export and create elements and shows it in a BoolExportPanel; otherwise a placeholder
 * saying no context is available is shown. Changes to the model's properties or its table model
 * are passed on as state changes, and a non-empty "rectype" attribute change on the profile
 * switches the panel's record type. stopEditing writes the model's delimiters, maximum field
 * length and field list back into the export element.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.FieldSpecList;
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
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jdom.Element;

class BoolExportEditor extends TaskProfileEditor
    implements PropertyChangeListener, TableModelListener, TaskProfile.Listener
{
    /**
     * The one component handed out by getEditorComponent; updateView swaps what sits in its
     * center.
     */
    private iiipanel m_panel;
    private JPanel m_emptyPanel;
    /**
     * Null whenever no profile with a context is shown, so setEditable and attributeChanged must
     * check it.
     */
    private BoolExportPanel m_exportPanel;

    /**
     * Replace only through setModel, so this editor's listeners move from the old model to the new
     * one.
     */
    private BoolExportModel m_model;
    
    /**
     * Kept here so that each panel rebuilt by updateView starts with the same editable state.
     */
    private boolean m_bEditable;
    
    public
    BoolExportEditor()
    {
        m_panel = new iiipanel(new BorderLayout());
    }
    
    public void
    setProfile(TaskProfile profile)
    {
        // Stop listening to the previous profile, so its attribute changes no longer reach this
        // editor.
        TaskProfile old = getProfile();
        if ( null != old)
        {
            old.removeProfileListener(this);
        }
        
        super.setProfile(profile);
        
        TaskProfile fresh = getProfile();
        if (null != fresh)
        {
            fresh.addProfileListener(this);
        }
    }
    
    protected void
    updateView()
    {
        // Clear the old content first, because either branch below adds a new center component.
        m_panel.removeAll();
        
        // Reset so that setEditable and attributeChanged skip a panel that has just been removed.
        m_exportPanel = null;
        TaskProfile profile = getProfile();
        if ( null != profile &&
            null != profile.getApplicationContext())
        {
            setModel(createModel(profile));
            
            m_exportPanel = new BoolExportPanel(getModel());
            m_exportPanel.startPanel();
            // A new panel does not know the editor's current editable state, so apply it here.
            m_exportPanel.setEditable(isEditable());
            
            m_panel.add(m_exportPanel, BorderLayout.CENTER);
        }
        else
        {
            // Detaches this editor's listeners from the previous model.
            setModel(null);
            
            m_panel.add(getEmptyComponent(), BorderLayout.CENTER);
        }
    }

    public boolean
    isEditable()
    {
        return m_bEditable;
    }
    
    public void
    setEditable(boolean b)
    {
        m_bEditable = b;
        
        // With no panel yet, only the flag is stored; updateView applies it when a panel is built.
        if (null != m_exportPanel)
        {
            m_exportPanel.setEditable(isEditable());
        }
    }

    public Component
    getEditorComponent()
    {
        return m_panel;
    }
    
    public boolean
    stopEditing()
    {
        TaskProfile profile = getProfile();
        // With no profile or no model there is nothing to save; the method returns true on every
        // path.
        if ( null == profile) return true;
        
        BoolExportModel model = getModel();
        if (null == model) return true;

        // If the profile has no export element, nothing is written and none is created.
        Element exportElem = profile.getElement("exportReviewFile");
        
        if (null != exportElem)
        {
            // save the delimiter values
            //
            TaskProfile.Utils.setAttribute(exportElem, "fieldDelimiter", model.getFieldDelimiter().format(false));
            // format(false) gives the stored form: "C" plus the code for a numeric delimiter, the
            // character itself, or an empty string.
            TaskProfile.Utils.setAttribute(exportElem, "textQualifier", model.getTextQualifier().format(false));
            TaskProfile.Utils.setAttribute(exportElem, "repeatDelimiter", model.getRepeatDelimiter().format(false));
            TaskProfile.Utils.setAttribute(exportElem, "maxFieldLen", model.getMaxFieldLength());
            
            // find or create the field list element
            //
            Element fieldSpecList = exportElem.getChild("fieldSpecList");
            // Create the field list element if the profile does not have one yet.
            if (null == fieldSpecList)
            {
                fieldSpecList = new Element("fieldSpecList");
                exportElem.addContent(fieldSpecList);
            }
            
            List fieldSpecs = new ArrayList();
            
            // rebuild the field list
            //
            FieldSpecList list = model.getFieldList();
            int cnt = list.getSize();
            // One fieldSpec child per list entry, in list order; for example two entries give two
            // children, and an empty list leaves the element empty.
            for (int i = 0; i < cnt; ++i)
            {
                Element fieldSpec = new Element("fieldSpec");
                TaskProfile.Utils.setAttribute(fieldSpec, "rectype", list.getRectypeAt(i));
                TaskProfile.Utils.setAttribute(fieldSpec, "field", list.getFieldAt(i));
                
                fieldSpecs.add(fieldSpec);
            }
            
            // replace the old field list with the new one
            //
            fieldSpecList.setContent(fieldSpecs);
        }
        
        return true;
    }
    
    private BoolExportModel
    getModel()
    {
        return m_model;
    }
    
    private void
    setModel(BoolExportModel model)
    {
        if ( null != m_model)
        {
            // Unhook from the old model so its later changes do not fire state changes from this
            // editor.
            m_model.removePropertyChangeListener(this);
            // The table model may be null, so it is checked before adding or removing a listener.
            if (null != m_model.getTableModel())
            {
                m_model.getTableModel().removeTableModelListener(this);
            }
        }
        
        m_model = model;
        
        if (null != m_model)
        {
            m_model.addPropertyChangeListener(this);
            if (null != m_model.getTableModel())
            {
                m_model.getTableModel().addTableModelListener(this);
            }
        }
    }
    
    private Component
    getEmptyComponent()
    {
        // Created lazily on first use and reused each time updateView finds no context.
        if (null == m_emptyPanel)
        {
            m_emptyPanel = new JPanel();
            m_emptyPanel.add(computil.getJLabel("No context available."));
        }
        
        return m_emptyPanel;
    }
    
    public void
    propertyChange(PropertyChangeEvent e)
    {
        // Any change of a delimiter or the maximum field length marks the editor state as changed.
        fireStateChanged();
    }
    
    public void
    tableChanged(TableModelEvent e)
    {
        // Edits to the field table also count as a state change.
        fireStateChanged();
    }
    
    public void
    attributeChanged(TaskProfile profile,
                     Element elem,
                     String name,
                     String oldValue,
                     String newValue)
    {
        // Other attribute names and empty or null values are ignored.
        if (name.equals("rectype") && null != newValue && newValue.length() > 0)
        {
            RecordType rectype = null;

            ApplicationContext context = getApplicationContext();
            if (null != context)
            {
                try
                {
                    rectype = RecordTypeResource.Utils.getRecordType(context, newValue);
                }
                catch (RecordType.UnknownRecordType exc)
                {
                    // An unknown name is only logged; the panel keeps its current record type.
                    System.out.println("Unknown record type: " + exc);
                }
            }
            
            // The panel is absent when no context was available, so it is checked before use.
            if ( null != rectype && null != m_exportPanel)
            {
                m_exportPanel.setRecordType(rectype);
            }
        }
    }
    
    private static BoolExportModel
    createModel(TaskProfile profile)
    {
        // Not null here, because updateView checks the context before calling this method.
        ApplicationContext context = profile.getApplicationContext();
        
        // get the export element
        //
        Element exportElem = profile.getElement("exportReviewFile");
        
        // get the create element
        //
        Element createElem = profile.getElement("createReviewFile");
        
        // setup the record type
        //
        RecordType rectype = null;
        if (null != createElem)
        {
            // The record type comes from the create element's "rectype" attribute.
            String s = TaskProfile.Utils.getAttributeValue(createElem, "rectype", "");
            if (s.length() > 0)
            {
                try
                {
                    rectype = RecordTypeResource.Utils.getRecordType(context, s);
                }
                catch (RecordType.UnknownRecordType e)
                {
                    System.out.println("Unknown record type: " + e);
                }
            }
        }
        // Fallback when that attribute is missing, empty or unknown: COMMUNITY on CONTENT_PRO
        // systems, BIB otherwise.
        if ( null == rectype)
        {
            if (context.getSystemType() == SystemType.CONTENT_PRO)
            {
                rectype = RecordType.COMMUNITY;
            }
            else
            {
                rectype = RecordType.BIB;
            }
        }

        FieldSpecList fieldList = new FieldSpecList();
        // Without an export element the field list stays empty.
        if ( null != exportElem)
        {
            // setup the field spec list
            //
            Element elem = exportElem.getChild("fieldSpecList");
            if (null != elem)
            {
                List children = elem.getChildren("fieldSpec");
                int cnt = children.size();
                for (int i = 0; i < cnt; ++i)
                {
                    Element fieldSpec = (Element)children.get(i);
                    // A missing attribute is added as an empty string.
                    fieldList.add(
                        TaskProfile.Utils.getAttributeValue(fieldSpec, "rectype", ""),
                        TaskProfile.Utils.getAttributeValue(fieldSpec, "field", ""));
                }
            }
        }
        
        // create model using above values
        //
        BoolExportModel model = new BoolExportModel(context, rectype, fieldList);
        
        // setup the delimiters and max field length
        //
        String s = TaskProfile.Utils.getAttributeValue(exportElem, "fieldDelimiter", "");
        // An empty or absent attribute parses to a delimiter with neither value set, which
        // replaces the ',' default from the model constructor.
        model.setFieldDelimiter(BoolExportModel.Delimiter.parse(s));
        
        s = TaskProfile.Utils.getAttributeValue(exportElem, "textQualifier", "");
        model.setTextQualifier(BoolExportModel.Delimiter.parse(s));
        
        s = TaskProfile.Utils.getAttributeValue(exportElem, "repeatDelimiter", "");
        model.setRepeatDelimiter(BoolExportModel.Delimiter.parse(s));
        
        s = TaskProfile.Utils.getAttributeValue(exportElem, "maxFieldLen", "");
        // An empty or non-numeric value keeps the constructor's length of 0.
        if (s.length() > 0)
        {
            try
            {
                model.setMaxFieldLength(Integer.parseInt(s));
            }
            catch (NumberFormatException exc)
            {
                // keep the default length
            }
        }
        
        return model;
    }
}
