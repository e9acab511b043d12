package com.taltalix;

import com.taltalix.record.BibRecord;
import com.taltalix.record.WorkRec;

/**
 * A base class for tab panels that work with parent and linked records.
 */
public abstract class RecordTabPanel extends tabpanel implements ILSListener {

	protected ILSModel m_ILSModel;
	/**
	 * While this is false, the record setters refresh the view at once. After enter they skip the
	 * refresh and leave it to enter or the next new-record event.
	 */
	private boolean wasEntered = false;

	/**
	 * Default constructor.
	 */
	public RecordTabPanel() {
		// A panel made this way gets a model of its own.
		this(new ILSModel());
	}

	/**
	 * Creates a new RecordTabPanel
	 * @param model The ILSModel for this view.
	 */
	public RecordTabPanel(ILSModel model) {
		setModel(model);
	}

	/**
	 * Changes the model, moving this panel's listener from the old model to the new one.
	 * @param model The model that should be used by the view.
	 */
	protected void setModel(ILSModel model) {
		// The listener leaves the old model before joining the new one, so events arrive from only
		// one model. A null model leaves the panel unregistered.
		ILSModel oldModel = m_ILSModel;
		if (oldModel != null) {
			oldModel.removeILSListener(this);
		}
		m_ILSModel = model;
		if (m_ILSModel != null) {
			m_ILSModel.addILSListener(this);
		}
	}

	/**
	 * Returns the bibliographic record, if appropriate.
	 * @return The bibliographic record.
	 */
	protected BibRecord getBibRecord() {
		WorkRec.Parent rec = getParentRecord();
		return (rec instanceof BibRecord) ? (BibRecord) rec : null;
	}

	/**
	 * Returns the parent record for this panel's view.
	 * @return The parent record for this panel's view.
	 */
	protected WorkRec.Parent getParentRecord() {
		return m_ILSModel.getParentRecord();
	}

	/**
	 * Returns the linked record for this panel's view.
	 * @return The linked record for this panel's view.
	 */
	protected WorkRec getRecord() {
		// Returns the same record as getLinkedRecord, typed as WorkRec.
		return m_ILSModel.getLinkedRecord();
	}

	/**
	 * Returns the linked record for this panel's view.
	 * @return The linked record for this panel's view.
	 */
	protected WorkRec.Child getLinkedRecord() {
		return m_ILSModel.getLinkedRecord();
	}

	/**
	 * Sets the parent record for this panel's view.
	 * @param parentRecord The record that should be viewable by the panel.
	 */
	public void setParentRecord(WorkRec.Parent parentRecord) {
		m_ILSModel.setParentRecord(parentRecord);
		if (!wasEntered) {
			updateView();
		}
	}

	/**
	 * Sets the linked record for this panel's view.
	 * @param linkRec The record that should be viewable by the panel.
	 */
	public void setRecord(WorkRec.Child linkRec) {
		m_ILSModel.setLinkedRecord(linkRec);
		if (!wasEntered) {
			updateView();
		}
	}

	/**
	 * Returns 'true' if an {@link #enter} invocation happened to this panel.
	 * @return    'true', if an enter event has happened.
	 */
	final protected boolean wasEntered() {
		return wasEntered;
	}

	/**
	 * Updates the view.
	 */
	protected abstract void updateView();

	/**
	 * Updates the title.
	 * This is called whenever a new-record event is received.
	 *
	 * @param record  The new record.
	 */
	abstract protected void updateTitle(Object record);

	// tabpanel method
	/**
	 * @return     'true' (the panel was entered)
	 */
	public boolean enter() {
		if (!wasEntered) {
			wasEntered = true;
		}
		// The view is refreshed on every enter, not only the first.
		updateView();
		return true;
	}

	/**
	 * @return     'true'
	 */
	public boolean exit() {
		return true;
	}

	// ILSListener method
	/**
	* On a new-record event, resets the 'wasEntered' flag, updates the title and,
	* if the panel is showing, updates the view.
	*
	* @param     event - The ILS event that occurred.
	**/
	public void ILSAction(ILSEvent event) {
		// Events with any other id are ignored.
		if (event.getId() != 20) {
			return;
		}
		// Reset so the record setters refresh the view again until the panel is re-entered.
		wasEntered = false;
		updateTitle(event.getRecord());
		if (isShowing()) {
			updateView();
		}
	}
}
