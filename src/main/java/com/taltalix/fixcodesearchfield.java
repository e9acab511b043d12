/*
 * Shows the codes and descriptions of one fixnum from the shared fixcodes instance in a search
 * list. The constructors set the sort and none options before setData. setData copies the model's
 * codes and descriptions into the list, adds the none row when it is enabled, and shows at most
 * ten rows. reloadFixCodes rebuilds the shared fixcodes table, which every user of it sees, and
 * then refills this list.
 */
package com.taltalix;

import com.taltalix.core.PopModel;

import java.util.Vector;

public class fixcodesearchfield extends iiisearchlist {
	private String m_sFixNum;

	public fixcodesearchfield() {
		this(0);
	}
	public fixcodesearchfield(int nSelectionMode) {
		super(10, nSelectionMode);
	}

	public fixcodesearchfield(String sFixnum) {
		this(sFixnum, 0);
	}
	/**
	 * This constructor, also reached from the one-argument String constructor, and the String
	 * constructors with a sort flag keep the fixnum. With the others reloadFixCodes passes null,
	 * so setData does nothing.
	 */
	public fixcodesearchfield(String sFixnum, int nSelectionMode) {
		super(10, nSelectionMode);

		setData(sFixnum);
		m_sFixNum = new String(sFixnum);
	}

	public fixcodesearchfield(String sFixnum, boolean bSortByCode) {
		super(10, 0);
		setSortByCode(bSortByCode);
		// This is set before setData, because setData checks isNoneEnabled to decide whether to
		// add the none row.
		setEnableNone(false);

		setData(sFixnum);
		m_sFixNum = sFixnum;
		setSortData(true);
	}

	public fixcodesearchfield(String sFixnum, boolean bSortByCode, boolean bEnableNone) {
		super(10, 0);
		setSortByCode(bSortByCode);
		setEnableNone(bEnableNone);

		setData(sFixnum);
		m_sFixNum = sFixnum;
		setSortData(true);
	}

	protected boolean isMutable() {
		return false;
	}

	public void setData(String fixnum) {
		if (fixnum != null) {
			PopModel model = fixcodes.getInstance().getModel(fixnum);
			Vector codes = null;
			Vector descs = null;
			// An unknown fixnum is logged, and the list is given null vectors with zero visible
			// rows.
			if (model == null) {
				iiilog.sysprint("fixcodesearchfield::setData: no codes defined for fixflds " + fixnum);
			} else {
				codes = new Vector(model.codes());
				descs = new Vector(model.descriptions());
			}

			setDataVectors(codes, descs, true);
			if (isNoneEnabled())
				addNone();

			int nRows = (codes == null) ? 0 : codes.size();
			// 25 codes show 10 rows; 4 codes show 4.
			setVisibleRowCount((nRows > 10) ? 10 : nRows);
		}
	}
	public void reloadFixCodes() {
		fixcodes.getInstance().reloadFixcodes(); 
		setData(m_sFixNum);
	}
	public void removeNone() {
		listmodel model;
		Vector codes;
		String firstCode;

		model = getModel();
		if (model == null) {
			return;
		}
		codes = model.getCodeVector();
		Vector descs = model.getDescVector();
		if (codes.size() == 0) {
			return;
		}
		firstCode = (String)codes.elementAt(0);
		// The none row is removed only when it is the first element; a none code anywhere else
		// stays.
		if (firstCode != null && firstCode.equals(fixcodes.KEY_NONE)) {
			codes.removeElementAt(0);
			descs.removeElementAt(0);
		}
	}
	public void setText(String s){
		super.setText(s);
		super.setSelectZeroethElementFalse();
	}

	void processClickedItem() {
		valueChanged(null);
	}
	public void prepareForGc() {
	}
}
