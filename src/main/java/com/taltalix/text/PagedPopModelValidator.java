package com.taltalix.text;

import com.taltalix.EOFactory;
import com.taltalix.ILSModel;
import com.taltalix.PagedNDXPopModel;
import com.taltalix.PopSearchPanel;
import com.taltalix.ShowRecord;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopPanel;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.record.AbstractNdxRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.sierraweb.ui.RecordEditor;

import java.awt.Container;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.text.BadLocationException;

/**
 * PopModel-based Validator for NDX records.
 * Used by Vendor and Contact records to access NDX records designated by 
 * a vendor field that only can be edited via an NDX select list.
 */
public class PagedPopModelValidator extends PopModelValidator {
	private static Map m_reverseCache = new HashMap(13);
	private RecordType m_rectype;
	private NdxSelector m_ndxSelector;

	/**
	 * Constructor
	 * @param model PopModel from which NDXPopEntry elements supplied by this Validator are validated.	
	 * @param canBeNone true if the literal 'none' is acceptable
	 * @param canBeMulti true if the literal 'multi' is acceptable
	 * @param rectype - the RecordType supported by this validator
	 */
	public PagedPopModelValidator(PopModel model, boolean canBeNone, boolean canBeMulti, RecordType rectype) {
		super(model, canBeNone, canBeMulti);
		m_rectype = rectype;
	}

	/**
	 * @return PopPanel instance associated with this Validator.
	 * @see PopPanel
	 */
	public PopPanel getPopPanel() {
		return new PopSearchPanel();
	}

	/**
	 * Completes a SelectList-specific value based on a prefix.
	 * <br>Note: PagedPopMoelValidators use the first matching value.
	 * @param input prefix to complete.
	 * @return matching value if matched, otherwise null.
	 */
	public String complete(String input) {
		// An exact match returns the model's own code. Otherwise the first code, in codes() order,
		// whose lowercase form starts with the lowercase input wins. An empty input therefore
		// yields the first code, if there is one.
		int n = getModel().getIndexOf(input);
		if (n >= 0) {
			return getModel().getEntry(n).getCode();
		}
		String key = input.toLowerCase();
		for (Iterator iter = getModel().codes().iterator(); iter.hasNext();) {
			String code = (String) iter.next();
			String icCode = code.toLowerCase();
			if (icCode.startsWith(key)) {
				return code;
			}
		}
		// The literal is matched with its trailing space, so "none " completes but "none x" does
		// not.
		if (canBeNone() && "none ".startsWith(key)) {
			return "none ";
		}
		if (canBeMulti() && "multi".startsWith(key)) {
			return "multi";
		}
		return null;

	}

	ElementEditor getElementEditor(RecordElement elem) {
		// One selector is shared by every element of this validator. Each call retargets it, so
		// the returned editor always acts on the element most recently requested.
		if (m_ndxSelector == null) {
			m_ndxSelector = new NdxSelector(elem);
		} else {
			m_ndxSelector.setElement(elem);
		}
		return m_ndxSelector;
	}

	/**
	 * A null result means no editor is offered for invalid values.
	 */
	protected ElementEditor getInvalidEditor(RecordElement elem) {
		return null;
	}

	private static String VendorItag;
	private static synchronized String getVendorItag() {
		if (VendorItag == null) {
			VendorItag = EOFactory.getEOString("vendor_code_itag", "v");
		}
		return VendorItag;
	}
	
	/**
	 * Private class supporting aux editing via selector.
	 */
	private class NdxSelector implements ElementEditor, recordlistener {
		private RecordElement im_element;
		private ShowRecord im_showRecord;
		private AbstractNdxRecord im_ndx;

		public NdxSelector(RecordElement elem) {
			super();
			im_element = elem;
		}

		private void setElement(RecordElement elem) {
			im_element = elem;
		}
		/**
		 * @return edit name to use when creating aux edit option for a Popup menu.
		 * @see ElementEditor#getAuxiliaryEditName
		 */
		public String getAuxiliaryEditName() {
			return "Select &Code";
		}

		/**
		 * Tests if auxiliary editing is allowed on this Field.
		 * Requires:<ul>
		 * <li>	Field is editable</li>
		 * <li>	Validator has model which is not empty</li>
		 * </ul>
		 */
		public boolean isAuxiliaryEditAllowed() {
			PopModel model = PagedPopModelValidator.this.getModel();
			// A missing or empty model disables the select action, and edit() then only beeps.
			return im_element.isEditable() && model != null && model.size() > 0;
		}
		/**
		 * Initiates a select display which the user can
		 * click on to select a code.  When a selection
		 * is made, an auxilliary edit request is made.
		 */
		public void edit(RecordEditor editor) {
			if (!isAuxiliaryEditAllowed()) {
				editor.beep();
				return;
			}
			if (im_showRecord == null) {
				im_showRecord = new ShowRecord();
			}
			// The ShowRecord may be reused, so it is reconfigured on every edit.
			initShowRecord(im_showRecord, m_rectype);
			// Clearing the previous pick keeps a cancelled dialog from reapplying an earlier
			// selection.
			im_ndx = null;
			im_showRecord.addRecordListener(this);
			String sTitle = milstring.getInstance().format("Select a %0", m_rectype.getTitleDisplay());
			im_showRecord.showDialog(getIIIPanel(editor.asComponent()), sTitle);
			// recordAction nulls im_showRecord and removes the listener itself when a record is
			// chosen, so this only runs after a cancel. The next edit then builds a fresh
			// ShowRecord.
			if (im_showRecord != null) {
				im_showRecord.removeRecordListener(this);
			}
			RecordElement elem = im_element; // may have moved!
			if (im_ndx != null) {
				String code = im_ndx.getCode();
				if (code != null) {
					code = code.trim();
					// Description fields receive the record's description, but only when the
					// record has a code.
					if (elem instanceof FixCodeField.Description) {
						code = im_ndx.getDescription();
					}
					ReplaceRequest req = new ReplaceRequest(true);
					int offs = elem.getStartOffset();
					int len = elem.getEndOffset() - offs -1; // -1 so as not to replace 'newline'
					req.initialize(offs, len, code, false);
					try {
						if(editor instanceof RecordEditor){
							editor.replace(req);
						}
					} catch (BadLocationException exc) {
						exc.printStackTrace();
					}
				}
			}
		}

		/**
		 * Walks up the parent chain to the nearest iiipanel, and returns null if there is none.
		 */
		private iiipanel getIIIPanel(Container container) {
			while (container != null) {
				if (container instanceof iiipanel) {
					return (iiipanel) container;
				}
				container = container.getParent();
			}
			return null;
		}
		/**
		 * Handles record select.
		 */
		public void recordAction(recordevent event) {
			// 13: record selected
			if (event.getID() == recordevent.USE) {
				WorkRec rec = event.getRecord();
				// Only NDX records are kept. Any other selection leaves im_ndx null, so edit()
				// changes nothing.
				if (rec instanceof AbstractNdxRecord) {
					im_ndx = (AbstractNdxRecord) WorkRec.getRecord(this, rec.getRecordID(), rec.getOp());
				}
				if (im_showRecord != null) {
					im_showRecord.closeDialog();
					im_showRecord.removeRecordListener(this);
					im_showRecord = null;
				}
			}
		}
	}
	/**
	 * Synchronized accessor for reverse Validator. 
	 * @param validator instance for which a reverse validator is sought.
	 * @return Validator
	 */
	public synchronized static Validator getReverseValidator(PagedPopModelValidator validator) {
		// One reverse validator is created per forward validator and then reused. The lock guards
		// the shared static HashMap.
		Validator reverse = (Validator) m_reverseCache.get(validator);
		if (reverse == null) {
			reverse = new ReversePagedPopModelValidator(validator);
			m_reverseCache.put(validator, reverse);
		}
		return reverse;
	}

	private static class ReversePagedPopModelValidator extends PagedPopModelValidator {
		private PagedPopModelValidator m_resolver;
		private PagedNDXPopModel m_ReverseModel;

		private ReversePagedPopModelValidator(PagedPopModelValidator resolver) {
			// The model is passed as null because getModel() builds it lazily.
			super(null, resolver.canBeNone(), resolver.canBeMulti(), resolver.m_rectype);
			m_resolver = resolver;
		}

		/**
		 * These delegate to the resolver so that its current settings always apply.
		 */
		public boolean canBeNone() {
			return m_resolver.canBeNone();
		}

		public boolean canBeMulti() {
			return m_resolver.canBeMulti();
		}

		public PopModel getModel() {
			if (m_ReverseModel == null) {
				if (m_resolver.m_rectype == RecordType.VENDOR) {
					m_ReverseModel = PagedNDXPopModel.getInstance(3, 2);
				} else if (m_resolver.m_rectype == RecordType.CONTACT) {
					m_ReverseModel = PagedNDXPopModel.getInstance(10, 2);
				} else {
					// Other record types fall back to the vendor model and log an error.
					m_ReverseModel = PagedNDXPopModel.getInstance(3, 2);
					System.out.println("ERROR: Invalid record type for ReversePagePopModelValidtor");
				}
			}
			return m_ReverseModel;
		}
	}

	/**
	 * @return the RecordType supported by this Validator.
	 */
	public RecordType getRecordType() {
		return m_rectype;
	}

	/**
	 * Re-initialize the supplied ShowRecord instance for purposes of selecting
	 * a record of the given type in view-only mode.
	 */
	public static void initShowRecord(ShowRecord showRecord, RecordType recordType) {
		// This sets up browse and view only, with no edit or create, and allows a single record
		// type that cannot be switched.
		ILSModel model = showRecord.getILSModel();
		model.enableAllowBrowse(true);
		model.enableAllowView(true);
		model.enableAllowEdit(false);
		model.setAllowEditAny(false);
		model.setAllowCreateAny(false);
		model.setParentRectype(recordType);
		model.setAllowSelectRectype(recordType);
		showRecord.setRectypes(new RecordType[] {recordType });
		showRecord.setViewOnly(true, false);
		showRecord.setCanToggleMode(false);
	}

}
