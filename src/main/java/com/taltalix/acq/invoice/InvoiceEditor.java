/*
 * Wraps an invoice workspace panel so the parent-editor framework can load, edit and close invoice
 * records. setRecord stores an invoice record, startEditing loads the full invoice and hands it to
 * the workspace, and stopEditing asks the workspace to quit. The previous and next menu actions do
 * not move between records themselves; they fire record events to the registered record listeners.
 * A model listener and a lazily built action manager both set the actions' enabled state from the
 * model, so setILSModel should be called before editing starts.
 */
package com.taltalix.acq.invoice;

import com.taltalix.ILSEvent;
import com.taltalix.ILSListener;
import com.taltalix.ILSModel;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiilog;
import com.taltalix.iiipanel;
import com.taltalix.ils.ILSParentEditor;
import com.taltalix.milpayevent;
import com.taltalix.milpaylistener;
import com.taltalix.record.InvoiceRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

/**
*
* This class implements the <code>ILSParentEditor</code>
* interface for the invoices module.
*
*
* @see ILSParentEditor 
*
*/
public class InvoiceEditor implements ILSParentEditor, milpaylistener {

	/**
	 * Tag passed with every debug message so log lines from this editor can be told apart.
	 */
	private static final String EVENT_TYPE = "InvoiceEditor";
	
	private InvoiceWorkspace m_InvoiceWorkspace;
	private ILSModel m_model;
	private EventListenerList listenerList;
	private InvoiceRecord currentRec;
	private InvoiceRecord previousRec;
	private InvoiceWorkspace.ActionManager m_ActionMgr;
	/**
	 * Created with the editor so the action manager and the model listener work on the same two
	 * action instances.
	 */
	private PreviousInvoiceAction m_pa = new PreviousInvoiceAction();
	private NextInvoiceAction m_na = new NextInvoiceAction();

	public static final String PREVIOUS_INVOICE =	"PreviousInvoice"; //$NON-NLS-1$
	public static final String NEXT_INVOICE =		"NextInvoice"; //$NON-NLS-1$

	ILSListener m_ModelListener;


	/**
	 * The workspace panel is built and started at once, so getEditor can return a ready panel
	 * right after construction.
	 */
	public InvoiceEditor(){
		debug("constructor"); //$NON-NLS-1$
		m_InvoiceWorkspace = new InvoiceWorkspace();
		m_InvoiceWorkspace.startPanel();
		listenerList = new EventListenerList();
	}

	public boolean updateStatusBar(boolean bForce, boolean bClear) {
		return m_InvoiceWorkspace.updateStatusBar(bForce, bClear);
	}

	/**
	 * Builds one event, with a null ID when no record is set. It walks the listener array from the
	 * end in (class, listener) pairs and notifies only recordlistener entries, so the most
	 * recently added listener hears first.
	 */
	private void fireRecordEvent(int actionID) {
		recordevent recordEvent = new recordevent( 
			this, 							//source
			actionID, 						//action 
			(currentRec == null) ? null :	
				currentRec.getRecordID()    //id
		);

		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == recordlistener.class) { 
				((recordlistener)listeners[i+1]).recordAction(recordEvent);
			}
		}
	}


	/**
	 * ID for Invoice Editor as a whole:  _invoice
	 */
	public String getID() {return "_invoice";} //$NON-NLS-1$

	/**
	 * The model listener is created once and reused. On later calls it is first detached from the
	 * old model, so a replaced model stops driving the actions. A null model leaves the listener
	 * attached to nothing.
	 */
	public void setILSModel(ILSModel model) {

		if (m_ModelListener == null) {
			m_ModelListener = new ModelListener();
		} else if (m_model != null) {
			m_model.removeILSListener(m_ModelListener);
		}

		m_model = model;
		
		if (m_model != null) {
			m_model.addILSListener(m_ModelListener);
		}
	}

	/**
	 * A record whose name does not start with "n" is only logged, and the current record stays as
	 * it was. For example, a record named "o5" is ignored. The prefix check is what makes the cast
	 * below hold.
	 */
	public void setRecord(WorkRec.Parent rec) {
		if (rec != null) {
			// check to make sure that this is an invoice record
			if (!rec.getRecordName().startsWith("n")) { //$NON-NLS-1$
				debug("InvoiceEditor: invoice record not recognized [" + rec.getRecordName() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			
			currentRec = (InvoiceRecord)rec;  			
		}
		else {
			// clear invoice
			currentRec = null;		
		}
	}
	
	public iiipanel getEditor() {
		return m_InvoiceWorkspace;
	}
	
	/**
	 * Built on first use and cached. add puts the next action and then the previous action into
	 * the file menu. enable reads m_model on each call, so a model must be set by then.
	 */
	private InvoiceWorkspace.ActionManager getOrderPanelManager(){
		if (m_ActionMgr == null) {
			m_ActionMgr = new InvoiceWorkspace.ActionManager() {
				public void add(iiiactionmanager m) {
					m.add(iiiactionmanager.FILE_MENU,m_na,false); 
					m.add(iiiactionmanager.FILE_MENU,m_pa,false);
				}

				public void remove(iiiactionmanager m) {
					m.remove(m_na);
					m.remove(m_pa);
				}

				public void enable(iiiactionmanager m){
					debug("InvoiceEditor: ActionManager: has previous: " //$NON-NLS-1$
						+ m_model.hasPrevRecord());
					m.setEnabled(PREVIOUS_INVOICE,m_model.hasPrevRecord());

					debug("InvoiceEditor: ActionManager: has next: "	 //$NON-NLS-1$
						+ m_model.hasNextRecord());
					m.setEnabled(NEXT_INVOICE,m_model.hasNextRecord());
				}
			};
		}
		return m_ActionMgr;	
	} 
			

	/**
	 * bNew is not used. The method returns false when no record is set or the full invoice fails
	 * to load. The bib panel is hidden only after the workspace accepts the invoice.
	 */
	public boolean startEditing(boolean bNew) {

		if (currentRec != null) {

			// need to load the full record in...
			Invoice inv = InvoiceUtil.loadInvoice(m_InvoiceWorkspace, currentRec); 
			if (inv == null) {
				debug("InvoiceEditor:start editing null invoice error"); //$NON-NLS-1$
				return false;
			}

			// put record into the editor
			boolean editSuccess = m_InvoiceWorkspace.editInvoice(
				inv,
				getOrderPanelManager(),
				false
			);

			if (editSuccess) {				
				m_InvoiceWorkspace.hideBibPanel();
			}

			return editSuccess;		
		}

		// can't edit null object!
		return false;
	}

        /**
         * stopEditing does the dirty work of cleaning up a for the next object.
         * regardless of whether you're saving this object out or not.
         * 
         * The InvoiceEditor basically hands stopEditing on to it's Workspace.
         * @see com.taltalix.ils.ILSParentEditor#stopEditing(boolean)
         */
        public boolean stopEditing(boolean bSave) {
                debug("InvoiceEditor: stopEditing: calling m_InvoiceWorkspace.doQuit(false)"); //$NON-NLS-1$
                // bSave is not passed on; the workspace is always asked with false. The current
                // record is cleared only when the workspace agrees to quit, so a refused quit
                // keeps the same record.
                if (m_InvoiceWorkspace.doQuit(false))
                {
                	currentRec = null;
                	return true;
                }
                return false;
        }

	public boolean isEditing() {
		return true;
	}
	public boolean isViewing() {
		return true;
	}

	/**
	 * Each add also registers this editor with the workspace, and each remove unregisters it, so
	 * workspace events reach milpayAction only while listeners are being managed.
	 */
	public void addRecordListener(recordlistener l){
		listenerList.add(recordlistener.class, l);
		m_InvoiceWorkspace.addMilPayListener(this);
	}

  public void removeRecordListener(recordlistener l) {
		listenerList.remove(recordlistener.class, l);
		m_InvoiceWorkspace.removeMilPayListener(this);
  }

	/**
	 * Only workspace event 130 is acted on. It is passed on to the record listeners as record
	 * event 36, and every other ID is ignored.
	 */
	public void milpayAction(milpayevent e) {
		switch (e.getID()) {
			case 130: // refresh parent editor
				fireRecordEvent(36); // refresh
				break;
			default:
				break;

		}

	}

	private void debug(String msg) {
		iiilog.sysprint_abbr(this,EVENT_TYPE,msg);
	}
	



	private class PreviousInvoiceAction
	extends iiiaction {

		public PreviousInvoiceAction() {
			super(PREVIOUS_INVOICE,
                                "&Previous Invoice", //$NON-NLS-1$
                                "Previous Invoice",  //$NON-NLS-1$
                                "Previous Invoice"); //$NON-NLS-1$
		
			final String accelName = "PrevRecordAccelerator"; //$NON-NLS-1$
			
			// Parsed by KeyStroke.getKeyStroke as ctrl+alt+[ on key release. The action starts
			// disabled until the model or the action manager enables it.
			String accel = "ctrl alt released OPEN_BRACKET"; //$NON-NLS-1$
			putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accel));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			debug("InvoiceEditor: PreviousInvoiceAction: firing record event"); //$NON-NLS-1$
			fireRecordEvent(2); // previous record
		}
	}
	
	private class NextInvoiceAction
	extends iiiaction{
		public NextInvoiceAction() {
	            super(NEXT_INVOICE, 
				  "&Next Invoice", //$NON-NLS-1$
				  "Next Invoice",  //$NON-NLS-1$
				  "Next Invoice"); //$NON-NLS-1$

			String accel = "ctrl alt released CLOSE_BRACKET"; //$NON-NLS-1$
			putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accel));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			debug("InvoiceEditor: NextInvoiceAction: firing record event"); //$NON-NLS-1$
			fireRecordEvent(1); // next record
		}
	}

	private class ModelListener implements ILSListener {
		public void ILSAction(ILSEvent e){
			switch (e.getId()) {
				// previous or next record changed
				case 81:
				case 82:
					// Either change ID re-reads both flags from the model, so the two actions are
					// always updated together.
					if (m_na != null && m_pa != null){
						debug("InvoiceEditor: ModelListener: got PREV OR NEXT_RECORD_CHANGED"); //$NON-NLS-1$
						m_na.setEnabled(m_model.hasNextRecord());
						m_pa.setEnabled(m_model.hasPrevRecord());
					}
					break;			      
			} //end switch
		}//end ILSAction
		
		  
	}//end class ModelListener


	
}
