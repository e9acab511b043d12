package com.taltalix.circ.batchordercancel;

import com.taltalix.SierraJComboBox;

import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * A special combo box that by default has no entry selected. Upon the initial
 * causing of it to display, it asks you (in the user's locale) to choose an
 * entry. To make that message disappear, you select one of the real entries.
 */
@SuppressWarnings("serial")
class ComboBoxWithoutPreselection<E> extends SierraJComboBox<E> implements ActionListener {

	/**
	 * Handle to the one permissible model that this combo box uses.
	 */
	private PreselectionlessModel preselectionlessModel;

	/**
	 * Constructor, with a message to display while nothing is selected, to
	 * explain the 'empty' combo box.
	 *
	 * @param chooseItemMessage
	 *            the message shown while nothing is selected
	 */
	ComboBoxWithoutPreselection(String chooseItemMessage) {
		preselectionlessModel = new PreselectionlessModel(chooseItemMessage);
		setModel(preselectionlessModel);
	}

	/**
	 * Set the data that this list is to display. When done, the selected index is
	 * zeroed.
	 *
	 * @param data
	 *            What is to be displayed in the list.
	 */
	void setComboBoxData(List<E> data) {
		preselectionlessModel.setComboBoxData(data);
		// Selecting index 0 hides the startup message as soon as data arrives. An empty list
		// gets -1 instead, as JComboBox rejects index 0 there; the startup message then shows.
		setSelectedIndex(data.isEmpty() ? -1 : 0);
	}

	/**
	 * Records the selected index in the model before passing it on to the
	 * super-class.
	 */
	@Override
	public void setSelectedIndex(int index) {
		// The model is updated first so that, when the superclass fires its events,
		// getSelectedItem already reports the new element.
		preselectionlessModel.setSelectedIndex(index);
		super.setSelectedIndex(index);
	}

	/**
	 * Gets rid of the quirky model object used by this list.
	 *
	 * @return always null
	 */
	public ComboBoxWithoutPreselection<E> destroy() {
		removeActionListener(this);
		removeAll();
		// From here on, setSelectedIndex and setComboBoxData throw NullPointerException.
		preselectionlessModel = null;

		// Returning null lets a caller clear its reference in one statement, as in field =
		// field.destroy().
		return null;
	}

	/**
	 * Combo box model that, while no item is selected, reports a special message
	 * (as supplied in the constructor) as the selected item. Once an index is
	 * selected, the model behaves like a normal combo box model.
	 *
	 * It should be the duty of this model only to get rid of or restore that text.
	 * All other behaviors of handling events, etc., should be ascribed to classes
	 * invoking this one.
	 */
	class PreselectionlessModel extends AbstractListModel<E> implements ComboBoxModel<E> {

		/**
		 * The text reported as the selection while nothing is selected.
		 */
		private final String startupMessage;

		/**
		 * List data.
		 */
		private List<E> data = Collections.emptyList();

		/**
		 * Which index is selected, zero-based, or -1 if nothing is selected
		 */
		private int selectedIndex = -1;

		/**
		 * Sole constructor
		 *
		 * @param chooseItemMessage
		 *            is the message to serve up while nothing is selected
		 */
		PreselectionlessModel(String chooseItemMessage) {
			startupMessage = chooseItemMessage;
		}

		/**
		 * @return If no index is selected, the special message defined in the
		 *         constructor that made this object; otherwise, the element of the
		 *         selected index.
		 */
		@Override
		public Object getSelectedItem() {
			// -1 (or any negative value) means nothing is selected yet.
			if (selectedIndex < 0) {
				return startupMessage;
			} else {
				// An index past the end yields null, through getElementAt.
				return getElementAt(selectedIndex);
			}
		}

		/**
		 * Ignores the given object and notifies listeners that the contents may
		 * have changed, so they fetch the current selection afresh.
		 *
		 * @param anObject
		 *            ignored
		 */
		@Override
		public void setSelectedItem(Object anObject) {
			// Selection changes only through setSelectedIndex. This call just prompts listeners to
			// re-read getSelectedItem.
			fireContentsChanged(this, -1, -1);
		}

		/**
		 * @return the size of the data.
		 */
		@Override
		public int getSize() {
			return data.size();
		}

		/**
		 * Return the data at the requested index, if valid, or null if not.
		 */
		@Override
		public E getElementAt(int index) {
			// An out-of-range index returns null rather than throwing.
			return index >= 0 && index < getSize() ? data.get(index) : null;
		}

		/**
		 * The only expected caller is the encapsulating combo box.
		 *
		 * @param nSelectedIndex
		 *            The new index to be considered as selected.
		 */
		public void setSelectedIndex(int nSelectedIndex) {
			selectedIndex = nSelectedIndex;
		}

		/**
		 * @param data
		 *            The new data for this model. The caller must negotiate the setting
		 *            of a selected index with the combo box, as that is outside the
		 *            scope of this class.
		 */
		void setComboBoxData(List<E> data) {
			// No event is fired here. The combo box's following setSelectedIndex is what refreshes
			// the display.
			this.data = data;
		}

	}

}
