package com.taltalix.ils;

import com.taltalix.ILSModel;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.recordlistener;

import java.awt.CardLayout;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is used to select the proper ILS editor, based on a
 * record's type.
 */
public
class ILSParentEditorPanel
    extends iiipanel
{

    //######################################################################
    //# Member Variables
    //######################################################################
    /** Collection of editors, keyed on id. */
    private Map m_editorsByID;

    /** Collection of editor tags, keyed on type. */
    private Map m_editorsByType;

    /** Editor factory. */
    private ILSBuilder m_editorFactory;

    /** Default editor to fall back on. */
    private ILSParentEditor m_defaultEditor;

    /** Current editor. */
    private ILSParentEditor m_currentEditor;

    /** ILS model. */
    private ILSModel m_ilsModel;


    //######################################################################
    //# Constructor
    //######################################################################
    /** Creates a new <CODE>ILSParentEditorPanel</CODE>. */
    public ILSParentEditorPanel(ILSBuilder editorFactory)
    {
        // Each editor is a card named by its id, and showEditor switches cards by that id. An
        // editor's id must therefore match both its map key and its card name.
        super(new CardLayout());

        // Hashtable rejects null keys and values, so record types and editor ids must be non-null.
        // m_editorsByType maps a type to an editor id, not to an editor.
        m_editorsByID = new Hashtable();
        m_editorsByType = new Hashtable();

        ILSParentEditor defaultEditor = new DefaultILSParentEditor();
        m_defaultEditor = defaultEditor;

        // Create default view
        m_editorsByID.put(m_defaultEditor.getID(), m_defaultEditor);
        // The default editor is registered and added as a card before showEditor runs, because
        // showEditor throws for an id missing from m_editorsByID.
        add(m_defaultEditor.getEditor(), m_defaultEditor.getID());

        // Setup default view as the current view to show
        showEditor(defaultEditor.getID());

        // Set ILS parent editor factory
        m_editorFactory = editorFactory;
    }


    //######################################################################
    //# Editor Management
    //######################################################################
    /** Sets the ILS model. */
    public void setILSModel(ILSModel ilsModel)
    {
        // A null model is stored but not pushed to editors, which keep their old one. Editors
        // created later receive whatever is stored here.
        m_ilsModel = ilsModel;
        if (ilsModel != null)
        {
            ILSParentEditor editor;
            for (Iterator i = getEditors(); i.hasNext(); ) {
			    editor = (ILSParentEditor)i.next();
                editor.setILSModel(ilsModel);
            }
        }
    }

    //======================================================================
    /** Sets the record from the specified ILS parent view, which can be
     *  null to clear. */
    public void setRecord(WorkRec.Parent record)
    {
        ILSParentEditor editor = null;
        if (record != null)
        {
            RecordType rectype = record.getRecordType();
            // Each type's editor id is cached, so the factory is asked at most once per type. A
            // null answer is cached as the default editor's id.
            String editorID = (String)m_editorsByType.get(rectype);
            if (editorID == null) {
                editor = m_editorFactory.createEditor(rectype);
                if (editor != null)
                {
                    editorID = editor.getID();
                    m_editorsByID.put(editorID, editor);
                    // The new editor gets its card, the current model, and the record listeners
                    // already held in this panel's listener list. This makes it match editors that
                    // existed when those listeners were added.
                    add(editor.getEditor(), editorID);
                    editor.setILSModel(m_ilsModel);
                    EventListener[] listeners =
                            listenerList.getListeners(recordlistener.class);
                    for (int i = 0; i < listeners.length; i++) {
					    editor.addRecordListener((recordlistener)listeners[i]);
                    }
                }
                else
                {
                    editor = m_defaultEditor;
                    editorID = editor.getID();
                }
                m_editorsByType.put(rectype, editorID);
            }

            // Lookup by id means repeated records of a type reuse the same editor instance.
            editor = (ILSParentEditor)m_editorsByID.get(editorID);
        }
        else
        {
            // A null record shows the default editor, which then clears itself.
            editor = m_defaultEditor;
        }

        showEditor(editor.getID());
        // showEditor has just set m_currentEditor, so the record goes to the editor now shown.
        m_currentEditor.setRecord(record);
    }

    //======================================================================
    /** Returns the current editor's display component. */
    public iiipanel getEditor()
    {
        return m_currentEditor.getEditor();
    }

    //======================================================================
    /** Start viewing/editing the current record. */
    public boolean startEditing(boolean acquire)
    {
        return m_currentEditor.startEditing(acquire);
    }

    //======================================================================
    /** Stop viewing/editing the current record. */
    public boolean stopEditing(boolean save)
    {
        return m_currentEditor.stopEditing(save);
    }

    //======================================================================
    /** Returns whether editing the current record. */
    public boolean isEditing()
    {
        return m_currentEditor.isEditing();
    }

    //======================================================================
    /** Returns whether viewing the current record. */
    public boolean isViewing()
    {
        return m_currentEditor.isViewing();
    }


    //######################################################################
    //# Implementation
    //######################################################################
    //======================================================================
    /** Prints. */
    public boolean print()
    {
        boolean result = false;
        iiipanel editor = getEditor();
        if (editor != null) {
			result = editor.print();
		}
        return result;
    }

    //======================================================================
    /** Install current editor's actions. */
    public void setupActions(iiiactionmanager iiiactionMgr)
    {
        iiipanel editor = getEditor();
        if (editor != null) {
            editor.setupActions(iiiactionMgr);
        }
    }

    //======================================================================
    /** Remove current editor's actions. */
    public void removeActions(iiiactionmanager iiiactionMgr)
    {
        iiipanel editor = getEditor();
        if (editor != null) {
            editor.removeActions(iiiactionMgr);
        }
    }

    //======================================================================
    /** Updates status bar. */
    public boolean updateStatusBar(boolean bForce, boolean bClear)
    {
        // Unlike print and the action methods, this does not check for a null editor component.
        return m_currentEditor.getEditor().updateStatusBar(bForce, bClear);
    }

    //======================================================================
    /** Adds a {@link recordlistener}. */
    public void addRecordListener(recordlistener rl)
    {
        // The listener is kept on this panel and added to every existing editor. Editors created
        // later pick it up in setRecord.
        super.addRecordListener(rl);
        ILSParentEditor editor;

        for (Iterator i = getEditors(); i.hasNext(); ) {
		    editor = (ILSParentEditor)i.next();
            editor.addRecordListener(rl);
        }
    }

    //======================================================================
    /** Removes a {@link recordlistener}. */
    public void removeRecordListener(recordlistener rl)
    {
        super.removeRecordListener(rl);

        ILSParentEditor editor;
        for (Iterator i = getEditors(); i.hasNext(); ) {
		    editor = (ILSParentEditor)i.next();
            editor.removeRecordListener(rl);
        }
    }

    //======================================================================
    /** Requests focus. The request is forwarded to the current
     * editor. */
    public void requestFocus()
    {
        // Focus goes to the panel first, then to the current editor's component.
        super.requestFocus();
        iiipanel editor = getEditor();
        if (editor != null) {
			editor.requestFocus();
		}
    }

    //======================================================================
    /** Returns the collection of editors being managed and for which
     * ILSModel and recordlisteners are set/added. */
    private Iterator getEditors()
    {
        // Each editor appears once, default included, however many types map to it. Hashtable
        // gives no iteration order.
        return m_editorsByID.values().iterator();
    }


    //######################################################################
    //# Editor Display
    //######################################################################
    /** Shows the editor with the specified id. */
    private void showEditor(String id)
    {
        // The previous editor is remembered so its actions can be swapped out.
        ILSParentEditor editor = m_currentEditor;

        // Show the selected editor
        CardLayout layout = (CardLayout)getLayout();
        layout.show(this, id);

        m_currentEditor = (ILSParentEditor)m_editorsByID.get(id);
        if (m_currentEditor == null) {
			throw new IllegalArgumentException("no editor registered for "+id);
		}

        // Install specific actions
        if (editor != m_currentEditor) {
            // Actions are swapped here only on an actual editor change, and only while an action
            // manager exists and the panel is showing.
            if (iiiactionmanager.hasManager(this) && isShowing())
            {
                iiiactionmanager iiiactionMgr = iiiactionmanager.getManager(this);

                // Remove any action previously set up by old
                // editor.
                if (editor != null) {
                    // The old editor's actions are removed before the new ones are set up, so the
                    // manager never holds both.
                    editor.getEditor().removeActions(iiiactionMgr);
                }
                m_currentEditor.getEditor().setupActions(iiiactionMgr);
            }
        }
    }


} // class ILSParentEditorPanel
