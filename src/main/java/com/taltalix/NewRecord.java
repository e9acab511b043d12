package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.RecordTypeResource;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.Component;

import javax.swing.WindowConstants;
import javax.swing.event.EventListenerList;

/**
 * Handles actual record creation, presenting the record attribute dialog
 * and passing along the appropriate event when the dialog is dismissed.
 * There is a default NewRecord implementation, but others may be provided
 * that give special handling to record creation.
 */
public abstract class NewRecord
{
    private NewRecordModel m_model;
    private iiipanel m_parent;
    private boolean m_bAllowEdit;

    protected NewRecord(NewRecordModel model, iiipanel parent)
    {
        m_model = model;
        m_parent = parent;
    }

    /**
     * If no factory has been set, create() installs a DefaultFactory on first use. Later calls to
     * setFactory replace it for all following creations.
     */
    private static NewRecord.Factory FACTORY;
    
    public static void setFactory(NewRecord.Factory factory)
    {
    	FACTORY = factory;
    }
    
    public static NewRecord create(NewRecordModel model, iiipanel parent)
    {
    	if (FACTORY == null)
    	{
    		setFactory(new DefaultFactory());
    	}
        return FACTORY.createNewRecord(model, parent);
    }
    
    protected NewRecordModel getModel()
    {
        return m_model;
    }
    
    protected iiipanel getParent()
    {
        return m_parent;
    }

    /**
     * When false, a create request from the editor closes the dialog
     * and passes the record on as created.
     */
    public void setAllowEdit(boolean b)
    {
        m_bAllowEdit = b;
    }

    /**
     * False unless setAllowEdit(true) was called.
     */
    protected boolean isAllowEdit()
    {
        return m_bAllowEdit;
    }

    /**
     * Launch the editor on the record, calling one of the method provided
     * in <code>NewRecordModel</code>.
     *
     * @parm		The title for the edit window
     * @returns		Returns true unless there is a problem for raising the
     *				edit window.
     */
    public abstract boolean createRecord(String sTitle);

    /**
     * When doing creation, this method closes the dialog if it is
     * opened.
     */
    public void closeDialog()
    {
    }
    

    private EventListenerList listenerList = new EventListenerList();
    public void addRecordListener(recordlistener l)
    {
    	listenerList.add(recordlistener.class, l);
    }
    
    public void removeRecordListener(recordlistener l)
    {
    	listenerList.remove(recordlistener.class,l);
    }
    
    protected void fireRecordEvent(recordevent e)
    {
    	Object[] listeners = listenerList.getListenerList();
    	// The list stores pairs of (listener class, listener). Stepping back by two from length-2
    	// notifies the newest listener first. For example, with two listeners the array length is
    	// 4, so indices 2 then 0 are visited.
    	for (int i = listeners.length-2; i>=0; i-=2)
    	{
    		if (listeners[i]==recordlistener.class)
    		{
    			((recordlistener)listeners[i+1]).recordAction(e);
    		}
    	}
    }
    

    /**
     * Public static nested interface Factory
     */
    public interface Factory
    {
    	public NewRecord createNewRecord(NewRecordModel model, iiipanel parent);
    }
    
	// DefaultFactory contains the requirements for the factory
	// and can simple create the default implementation
    public static class DefaultFactory implements Factory
    {
    	public NewRecord createNewRecord(NewRecordModel model, iiipanel parent)
    	{
    		return createDefault(model, parent);
    	}
    }
    
    public static NewRecord createDefault(NewRecordModel model, iiipanel parent)
    {
        return new DefaultNewRecord(model, parent);
    }
    
    /**
     * Default concrete implementation: shows the editor in a modal dialog and
     * passes the editor's record events on to the listeners.
     */
    private static class DefaultNewRecord extends NewRecord implements recordlistener
    {
        private iiidialog m_dialog;
        private editrec m_editor;
        private boolean m_bInvalidPriority;

        protected DefaultNewRecord(NewRecordModel model, iiipanel parent)
        {
            super(model, parent);
        }

        public boolean createRecord(String title)
        {
            m_editor = new editrec(3);

		    // Returns false before anything is wired or shown when this record type may not be
		    // created under the parent.
		    if(!pwrec.checkCreateRectype(getModel().getRecordType(), this.getParent()))
		        return false;

            m_editor.addRecordListener(this);
            m_editor.setIsOnFly(getModel().isOnFly());
            m_editor.setShowUndoRedo(true);
            m_editor.startPanel();
            m_editor.setToolbar();

            WorkRec rec = getModel().getRecord();
            // Edits the model's own record when it has one; otherwise the editor builds a new
            // record from the model.
            if (rec != null)
                m_editor.setRecord(rec);
            else
                m_editor.createNewRecord(getModel());
            m_dialog = iiidialog.createDialog(m_editor, getParent(), milstring.getInstance().getString(title), true);
            // Closing the window is left to the editor, which is registered below as a window
            // listener.
            m_dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

            m_dialog.addWindowListener(m_editor);
            if (AppContext.isWebSkin())
            	m_dialog.setSize(800, 500);
            else
            	m_dialog.setSize(700, 500);

            m_editor.setupActions(iiiactionmanager.getManager(m_editor));
            MilActions.getInstance().createCommonActions(m_editor);

            m_dialog.show(); // modal. event raised and appropriate action taken
                             // in a Cancel or Create event.

            // after dialog shows... clean up
            if(iiiactionmanager.hasManager(m_editor))
            {
                iiiactionmanager actionMgr = iiiactionmanager.getManager(m_editor);
                m_editor.removeActions(actionMgr);
                MilActions.getInstance().removeCommonActions(m_editor);
                actionMgr.clear();
            }

            // The editor's current record is read again, because it may not be the one passed in.
            rec = m_editor.getRecord();
            if(rec != null && rec.isLoaded() && rec.getDocument() != null)
            {
                rec.getDocument().removeUndoableEditListener(m_editor);
            }

            // dispose of the dialog and don't leave any leftover
            // references around, in case something lingering tries to send
            // event.
            m_dialog.removeWorkPanel(m_editor);
            m_dialog.removeWindowListener(m_editor);
            m_editor.removeRecordListener(this);
            m_editor.prepareForGc();
            m_dialog.dispose();
            // Once these are null, a later closeDialog() does nothing.
            m_editor = null;
            m_dialog = null;

            return true;
        }

        public void closeDialog()
        {
            if(m_dialog != null)
                m_dialog.setVisible(false);
        }


        public void recordAction(recordevent e)
        {
            if (!(e.getSource() instanceof editrec))
                return; // swallow events that do not come from an editrec
                
            recordevent newEvent = null;
            // Taken from the editor rather than the event. It is the record the routing priority
            // check looks at.
            WorkRec rec = m_editor.getRecord();

            switch (e.getID())
            {
                // Create: the event is forwarded with a handler that hides the dialog once
                // creation succeeds.
                case recordevent.CREATE:

                    updateRoutingPriority(rec);
                    if (m_bInvalidPriority)
                        break;
                    
                    newEvent = new recordevent(this, recordevent.CREATE, e.getRecord(), new CreateHandler(m_dialog));
                    break;
                case recordevent.QUIT: // intentional fall-through
                case recordevent.WIZARD_CANCEL: 
                    m_dialog.setVisible(false);
                    newEvent = new recordevent(this, recordevent.QUIT);
                    break;
                // Stops listening before hiding, so no further editor events reach this object,
                // then forwards the same event with this as its source.
                case recordevent.USE:
                    m_editor.removeRecordListener(this);
                    if (m_dialog != null)
                        m_dialog.setVisible(false);

                    // pass the event on with this object as its source
                    newEvent = recordevent.redirect(e, this);
                    break;
                case recordevent.WIZARD_COMPLETE:
					// When editing is not allowed, this is turned into a create event (7) carrying
					// the original event. When editing is allowed, nothing is forwarded.
					editrec r = (editrec) e.getSource();
					if (!isAllowEdit())
					{
						m_dialog.setVisible(false);

						updateRoutingPriority(rec);
						
						newEvent = new recordevent(this, recordevent.CREATE, rec, e);
					}
                    break;
            }
            // IDs not handled above produce no event.
            if (newEvent != null)
            	fireRecordEvent(newEvent);
        }

        /**
         * Only checks ROUTING records, shows a message and notes the outcome in m_bInvalidPriority;
         * it changes nothing in the record.
         * A missing 'p' field parses as "" and becomes -1. The range is 0 to 255 inclusive, so
         * "12" passes while "300" and "abc" give the error.
         */
        private void updateRoutingPriority(WorkRec rec)
        {
        	m_bInvalidPriority = false;
        	// routing records need a priority between 0 and 255
			if (rec != null && rec.getRecordType() == RecordType.ROUTING)
			{
				VarField fld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('p'));
				String sPriority = fld != null ? fld.getContent() : "";
				int nPriority;
				try
				{
					nPriority = Integer.parseInt(sPriority);
				}
				catch (NumberFormatException exc)
				{
					nPriority = -1;
				}
				if (nPriority < 0 || nPriority > 255)
				{
					m_bInvalidPriority = true;
					milstring ms = milstring.getInstance();
					milmsgbox dlg = new milmsgbox("Error Creating Record");
			    	dlg.addMessage(ms.getString("Invalid priority.  Priority must be a number between 0 and 255."));
			    	dlg.addMessage(ms.getString("Please try again."));
			    	dlg.showDialog(getParent().getTopLevelFrame());
			    	return;
				}
			}
        }
        
        /**
         * The null check is needed because createRecord nulls m_dialog once the modal dialog
         * returns.
         */
        private class CreateHandler extends RecordUtils.DefaultUpdateHandler
        {
            private CreateHandler(Component c)
            {
                super(c);
            }

            public void createSucceeded(WorkRec rec)
            {
                super.createSucceeded(rec);
                if (m_dialog != null)
                    m_dialog.setVisible(false);
            }
        }
    }
  
    
    public static class ErrorNewRecord extends NewRecord
    {
    	/**
    	 * Used when a record type cannot be created: createRecord only shows a message and always
    	 * returns false.
    	 */
    	public ErrorNewRecord(NewRecordModel model, iiipanel parent)
    	{
    		super(model, parent);
    	}

		public boolean createRecord(String title)
		{
            milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox(title);
            // The record type's display title comes from the registry.
            String recDesc = RecordTypeResource.Utils.getTitleDisplay(ApplicationContext.Registry.lookup(), getModel().getRecordType());
            dlg.addMessage(ms.format("Cannot create %0 records!",recDesc));
			dlg.showDialog(getParent().getTopLevelFrame());
			return false;
		}
    }
}
