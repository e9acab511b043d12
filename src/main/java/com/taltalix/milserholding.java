package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.CheckinRecord;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class milserholding
{
	//== Static ==
	public static final String HOLD_FIELD_TAG = "h";
	public static final int CAPTION_BBU_TAG = 853;
	public static final int CAPTION_SUPP_TAG = 854;
	public static final int CAPTION_INDEX_TAG = 855;

	//== Misc classes ==
	
	// A holdings format exception is thrown if the holdings of a serial record
	// is not formatted in a way that can be handled by the serials module.
	public static class HoldingsFormatException extends Exception
	{
		public HoldingsFormatException(String message)
		{
			super(message);
		}
	}

	//== Members
	CheckinRecord m_Checkin;
	List m_NonMarcHFlds, m_BBUCaps, m_SuppCaps, m_IndexCaps, m_HFlds;

	//== CTOR
	// Sets the record.
		public milserholding(CheckinRecord checkin) 
		{
			m_Checkin = checkin;

			// m_NonMarcHFlds must be filled before any index lookup, because BBU indexes count
			// those fields first. The caption lists must exist before loadCaptions adds to them.
			getNonMarcsAndNonStandardMarcs();

			m_BBUCaps = new Vector();
			m_SuppCaps = new Vector();
			m_IndexCaps = new Vector();

			loadCaptions();
		}

		public CheckinRecord getRecord()
		{
			return m_Checkin;
		}

//-------------------------------------------------------------------
	// Loads all the captions (853, 854, 855's) that are in the record.
	//-------------------------------------------------------------------
		private void loadCaptions() 
		{
			FieldSelector.VarFieldSelector selector;
			VarField fld;

			// h fields
			selector = FieldSelector.getVarFields(FieldSpecFactory.getVar('h'));
			m_HFlds = selector.getVarFields(m_Checkin);

			// Y fields
			selector = FieldSelector.getVarFields(FieldSpecFactory.getVar('y'));
			selector.setRecord(m_Checkin);
			while (selector.hasNext()) 
			{
				fld = (VarField)selector.next();
				// Only tags 853, 854 and 855 are kept; other y fields are ignored. Each caption is
				// paired with its holdings tag: 853 with 863, 854 with 864, 855 with 865.
				switch (fld.getMARCTag()) 
				{
				case CAPTION_BBU_TAG:
					m_BBUCaps.add(new holdcaption(fld, this, CAPTION_BBU_TAG, 863));
					break;
				case CAPTION_SUPP_TAG:
					m_SuppCaps.add(new holdcaption(fld, this, CAPTION_SUPP_TAG, 864));
					break;
				case CAPTION_INDEX_TAG:
					m_IndexCaps.add(new holdcaption(fld, this, CAPTION_INDEX_TAG, 865));
					break;
				}
			}

			selector.close();

			// If necessary, create captions for each tag.  Don't do more if
			// one already exists for each type (BBU, Supp, Index).
			if (this.m_BBUCaps.isEmpty())
			{
				this.m_BBUCaps.add(new holdcaption(this, CAPTION_BBU_TAG, 863));
			}
			if (this.m_SuppCaps.isEmpty())
			{
				this.m_SuppCaps.add(new holdcaption(this, CAPTION_SUPP_TAG, 864));
			}
			if (this.m_IndexCaps.isEmpty())
			{
				this.m_IndexCaps.add(new holdcaption(this, CAPTION_INDEX_TAG, 865));
			}
		}

		//------------------------------------------------------------------
		// reloadCaptions
		// Clears the caption lists and loads them again from the record.
		//------------------------------------------------------------------
		public void reloadCaptions()
		{
			// loadCaptions only appends, so the lists must be cleared first or every caption would
			// appear twice.
			this.m_BBUCaps.clear();
			this.m_SuppCaps.clear();
			this.m_IndexCaps.clear();
			this.loadCaptions();
		}

	//------------------------------------------------------------------
	// Returns the record name and "Lib. Has"
	//------------------------------------------------------------------
		public String toString() 
		{
			// Uses the record ID's name followed by " Lib. Has".
			return m_Checkin.getRecordID().getName() + " Lib. Has";
		}

	//-----------------------------------------------------------------
	// setBoundBox()
	// Adds the bound box to the last caption of the type (853, 854,
	// 855) given by its link model.
	//-----------------------------------------------------------------
		public void setBoundBox(boxmodel bm) 
		{
			holdcaption hldcap;
			// Types other than 853, 854 and 855 are ignored.
			linkmodel lm = bm.getLinkModel();

			if (lm.getType() == 853)
			{
				hldcap = (holdcaption)m_BBUCaps.get(m_BBUCaps.size()-1);
				hldcap.addBoundBox(bm);
			}
			else if (lm.getType() == 854)
			{
				hldcap = (holdcaption)m_SuppCaps.get(m_SuppCaps.size()-1);
				hldcap.addBoundBox(bm);
			}
			else if (lm.getType() == 855)
			{
				hldcap = (holdcaption)m_IndexCaps.get(m_IndexCaps.size()-1);
				hldcap.addBoundBox(bm);
			}
		}

		//-----------------------------------------------------------------
		// setBoundBoxes()
		// Works like setBoundBox except this takes in a vector of boxmodel
		// objects.
		//-----------------------------------------------------------------
		public void setBoundBoxes(Vector boxes)
		{
			holdcaption hldcap = null;
			boxmodel bm;
			linkmodel lm;
			int cnt = boxes.size();
			Vector vBBUs = new Vector();
			Vector vIndx = new Vector();
			Vector vSuppl = new Vector();

			for (int i = 0; i < cnt; i++)
			{
				bm = (boxmodel)boxes.get(i);
				lm = bm.getLinkModel();
				if (lm.getType() == 853)
					vBBUs.add(bm);
				else if (lm.getType() == 854)
					vSuppl.add(bm);
				else if (lm.getType() == 855)
					vIndx.add(bm);
			}

			if (!vBBUs.isEmpty())
			{
				// As in setBoundBox, every box of this type goes to the last caption. Grouping
				// first means each caption gets one addBoundBoxes call per type.
				hldcap = (holdcaption)this.m_BBUCaps.get(this.m_BBUCaps.size() - 1);
				hldcap.addBoundBoxes(vBBUs);
			}

			if (!vSuppl.isEmpty())
			{
				hldcap = (holdcaption)this.m_SuppCaps.get(this.m_SuppCaps.size() - 1);
				hldcap.addBoundBoxes(vSuppl);
			}

			if (!vIndx.isEmpty())
			{
				hldcap = (holdcaption)this.m_IndexCaps.get(this.m_IndexCaps.size() - 1);
				hldcap.addBoundBoxes(vIndx);
			}
		}

	// Fills m_NonMarcHFlds with the non-marc holdings (h), and
	// marc holdings that aren't standard holding tags (853-855, 863-868)
		private void getNonMarcsAndNonStandardMarcs()
		{
			FieldSpec.Var spec;
			FieldSelector.VarFieldSelector selector;
			VarField fld;

			// A fresh list is created on each call, so calling it again from setVector drops the
			// old entries.
			m_NonMarcHFlds = new Vector();
			spec = FieldSpecFactory.getVar(HOLD_FIELD_TAG);
			selector = FieldSelector.getVarFields(spec);
			selector.setRecord(m_Checkin);
			while (selector.hasNext())
			{
				fld = (VarField)selector.next();
				// MARC h fields with a standard holdings tag are left out because captions and
				// their enums cover them. Non-MARC h fields are always kept.
				if (fld.isMARC())
				{
					if (!this.isStandardHoldingMarcTag(fld.getMARCTag()))
						m_NonMarcHFlds.add(fld);
				}
				else
					m_NonMarcHFlds.add(fld);
			}
			selector.close();
		}

		/**
		 * True for caption tags 853 to 855 and holdings tags 863 to 868.
		 */
		public boolean isStandardHoldingMarcTag(int mtag)
		{
			boolean b = false;

			switch(mtag)
			{
			case CAPTION_BBU_TAG:
			case CAPTION_SUPP_TAG:
			case CAPTION_INDEX_TAG:
			case 863:
			case 864:
			case 865:
			case 866:
			case 867:
			case 868:
				b = true;
				break;
			}

			return b;
		}
		
		//-----------------------------------------------------------------
		// removeCaption()
		// Removes the caption from its list (unless it is the only one
		// of its type), removes its field and tells it it was removed.
		//-----------------------------------------------------------------
		public void removeCaption(holdcaption h)
		{
			// A list keeps its last caption so it never becomes empty. The caption's field is
			// still removed from the record in every case.
			switch (h.m_nCaptionMarcTag)
			{
			case 853:
				if (this.m_BBUCaps.size() > 1)
					this.m_BBUCaps.remove(h);
				break;
			case 854:
				if (this.m_SuppCaps.size() > 1)
					this.m_SuppCaps.remove(h);
				break;
			case 855:
				if (this.m_IndexCaps.size() > 1)
					this.m_IndexCaps.remove(h);
				break;
			}
			FieldUtils.removeField(h.getVarFld());
			h.removeCaption();
		}

		/**
		 *  newIssueCaption: returns a new IssueCaption object.
		 *  If the last caption doesn't have anything yet,
		 *  it will return that instead.
		 */
		public holdcaption newIssueCaption()
		{
			// An undefined last caption is reused with its link set to 0. Otherwise a new caption
			// is appended, built with the current list size, which is the position it will take.
			holdcaption hcap = (holdcaption)this.m_BBUCaps.get(this.m_BBUCaps.size() - 1);
			if (!hcap.captionDefined())
			{
				hcap.setLink(0);
				hcap.createDefault();
				return hcap;
			}
			else
			{
				holdcaption h = new holdcaption(this.m_BBUCaps.size(), this, 853, 863);
				h.createDefault();
				this.m_BBUCaps.add(h);
				return h;
			}
		}

		public holdcaption newIndexCaption()
		{
			holdcaption hcap = (holdcaption)this.m_IndexCaps.get(this.m_IndexCaps.size() - 1);
			if (!hcap.captionDefined())
			{
				hcap.setLink(0);
				hcap.createDefault();
				return hcap;
			}
			else
			{
				holdcaption h = new holdcaption(this.m_IndexCaps.size(), this, 855, 865);
				h.createDefault();
				this.m_IndexCaps.add(h);
				return h;
			}
		}

		public holdcaption newSuppCaption()
		{
			holdcaption hcap = (holdcaption)this.m_SuppCaps.get(this.m_SuppCaps.size() - 1);
			if (!hcap.captionDefined())
			{
				hcap.setLink(0);
				hcap.createDefault();
				return hcap;
			}
			else
			{
				holdcaption h = new holdcaption(this.m_SuppCaps.size(), this, 854, 864);
				h.createDefault();
				this.m_SuppCaps.add(h);
				return h;
			}
		}

		//------------------------------------------------------------------
		// getIssueCaption
		// Returns caption that this issue should belong to.
		//------------------------------------------------------------------
		public holdcaption getIssueCaption(int nInd)
		{
			holdcaption issueCap = this.getSelectedCaption(CAPTION_BBU_TAG, nInd);
			return issueCap;
		}

		public holdcaption getIndexCaption(int nInd)
		{
			holdcaption indexCap = this.getSelectedCaption(CAPTION_INDEX_TAG, nInd);
			return indexCap;
		}

		public holdcaption getSuppCaption(int nInd)
		{
			holdcaption suppCap = this.getSelectedCaption(CAPTION_SUPP_TAG, nInd);
			return suppCap;
		}

		//------------------------------------------------------------------
		// Returns holdcaption that nInd (index of all fields in vector) 
		// corresponds to, given the nTag caption list it belongs to, which
		// can be one of [CAPTION_BBU_TAG, CAPTION_SUPP_TAG, CAPTION_INDEX_TAG].
		//
		// nInd is the index for all items in all captions in the specified
		// caption list.
		//------------------------------------------------------------------
		private holdcaption getSelectedCaption(int nTag, int nInd)
		{
			holdcaption hcap;
			List captions = this.m_BBUCaps;
			switch (nTag)
			{
			case CAPTION_SUPP_TAG:
				captions = this.m_SuppCaps;
				break;
			case CAPTION_INDEX_TAG:
				captions = this.m_IndexCaps;
				break;
			default:
				nInd -= this.m_NonMarcHFlds.size();
				break;
			}
			Iterator i = captions.iterator();
			while (i.hasNext())
			{
				hcap = (holdcaption)i.next();
				if (nInd < hcap.getNumHoldings())
					return hcap;
				else
					nInd -= hcap.getNumHoldings();
			}
			return null;
		}

		/**
		 * Returns the index of the selected FIELD within it's caption.  Note
		 * that this is only used when calling a method on a caption.  The
		 * method of the caption may just return an object in this captions
		 * field list which may be at some other caption's index.. but, the
		 * caption's method will treat it correctly. 
		 */
		private int getSelectedCaptionIndex(int nTag, int nInd)
		{
			holdcaption hcap;
			List captions = this.m_BBUCaps;
			switch (nTag)
			{
			case CAPTION_SUPP_TAG:
				captions = this.m_SuppCaps;
				break;
			case CAPTION_INDEX_TAG:
				captions = this.m_IndexCaps;
				break;
			default:
				nInd -= this.m_NonMarcHFlds.size();
				break;
			}
			Iterator i = captions.iterator();
			while (i.hasNext())
			{
				hcap = (holdcaption)i.next();
				if (nInd < hcap.getNumHoldings())
					return nInd;
				else
					nInd -= hcap.getNumHoldings();
			}
			return nInd;
		}

		/**
		 * Gives the same result as getSelectedCaptionIndex: the position of nInd inside its
		 * caption after skipping h fields (BBU only) and earlier captions.
		 */
		private int getEnumOffset(int nTag, int nInd)
		{
			int i;
			holdcaption hcap;
			List vCaptions = this.m_BBUCaps;

			if (nTag == CAPTION_SUPP_TAG)
			{
				vCaptions = this.m_SuppCaps;
			}
			else if (nTag == CAPTION_INDEX_TAG)
			{
				vCaptions = this.m_IndexCaps;
			}
			else // Decrement by size of h fields
				nInd -= this.m_NonMarcHFlds.size();

			for (i = 0; i < vCaptions.size(); i++)
			{
				hcap = (holdcaption)vCaptions.get(i);
				if (nInd < hcap.getNumHoldings())
					return nInd;
				else
					nInd -= hcap.getNumHoldings();
			}

			return nInd;
		}

	/**
	 * Returns the field at nInd within the caption it falls in, or null when nInd is past every
	 * holding.
	 */
	private Object getSelectedEnum(int nTag, int nInd)
	{
		holdcaption hcap;
		List captions = this.m_BBUCaps;
		switch (nTag)
		{
		case CAPTION_SUPP_TAG:
			captions = this.m_SuppCaps;
			break;
		case CAPTION_INDEX_TAG:
			captions = this.m_IndexCaps;
			break;
		default:
			nInd -= this.m_NonMarcHFlds.size();
			break;
		}
		Iterator iCaptions = captions.iterator();
		while (iCaptions.hasNext())
		{
			hcap = (holdcaption)iCaptions.next();
			if (nInd < hcap.getNumHoldings())
				return hcap.getNthField(nInd);
			else
				nInd -= hcap.getNumHoldings();
		}
		return null;
	}

	//------------------------------------------------------------------
	// mergeIssue(int nInd)
	// mergeIssue finds the caption that nInd lies within and asks that
	// captions mergeEnums() for the merge.
	//------------------------------------------------------------------
	public holdenum mergeIssue(int nInd)
	{
		// nInd must fall within the holdings, since getSelectedCaption returns null past the end.
		// The caption is looked up before nInd is replaced by its position inside that caption.
		holdcaption issueCap = this.getSelectedCaption(CAPTION_BBU_TAG, nInd);
		nInd = this.getSelectedCaptionIndex(CAPTION_BBU_TAG, nInd);
		return issueCap.mergeEnums(nInd);
	}

	//------------------------------------------------------------------
	// mergeSuppl(int nInd)
	//------------------------------------------------------------------
	public holdenum mergeSuppl(int nInd)
	{
		holdcaption suppCap = this.getSelectedCaption(CAPTION_SUPP_TAG, nInd);
		nInd = this.getSelectedCaptionIndex(CAPTION_SUPP_TAG, nInd);
		return suppCap.mergeEnums(nInd);
	}

	//------------------------------------------------------------------
	// mergeIndex(int nInd)
	//------------------------------------------------------------------
	public holdenum mergeIndex(int nInd)
	{
		holdcaption indexCap = this.getSelectedCaption(CAPTION_INDEX_TAG, nInd);
		nInd = this.getSelectedCaptionIndex(CAPTION_INDEX_TAG, nInd);
		return indexCap.mergeEnums(nInd);
	}

	//------------------------------------------------------------------
	// newIssueHoldEnum(int nInd)
	// newIssueHoldEnum creates and adds a new holdenum to the caption
	// that corresponds to nInd.
	//------------------------------------------------------------------
	public holdenum newIssueHoldEnum(int nInd)
	{
		holdcaption issueCap = this.getSelectedCaption(CAPTION_BBU_TAG, nInd);
		return issueCap.addNewEnum();
	}

	//------------------------------------------------------------------
	// newIndexHoldEnum(int nInd)
	//------------------------------------------------------------------
	public holdenum newIndexHoldEnum(int nInd)
	{
		holdcaption indexCap = this.getSelectedCaption(CAPTION_INDEX_TAG, nInd);
		return indexCap.addNewEnum();
	}

	//------------------------------------------------------------------
	// newSupplHoldEnum(int nInd)
	//------------------------------------------------------------------
	public holdenum newSupplHoldEnum(int nInd)
	{
		holdcaption suppCap = this.getSelectedCaption(CAPTION_SUPP_TAG, nInd);
		return suppCap.addNewEnum();
	}

	//------------------------------------------------------------------
	// Same as above, but takes in a caption as first param
	//------------------------------------------------------------------
	public holdenum addNewEnum(holdcaption hcap)
	{
		// Ask the given caption to create a new enum for itself
		return hcap.addNewEnum();
	}

	//------------------------------------------------------------------
	// getIssueField(int nInd)
	// Gets the nInd'th field (enum or h fld)
	//------------------------------------------------------------------
	public Object getIssueField(int nInd)
	{
		int nHCnt = this.m_NonMarcHFlds.size();
		if (nInd >= 0 && nInd < nHCnt)
			return m_NonMarcHFlds.get(nInd);
		return this.getSelectedEnum(CAPTION_BBU_TAG, nInd);
	}

	//------------------------------------------------------------------
	// getIndexField(int nInd)
	//------------------------------------------------------------------
	public Object getIndexField(int nInd)
	{
		return this.getSelectedEnum(CAPTION_INDEX_TAG, nInd);
	}

	//------------------------------------------------------------------
	// getSupplField(int nInd)
	//------------------------------------------------------------------
	public Object getSupplField(int nInd)
	{
		return this.getSelectedEnum(CAPTION_SUPP_TAG, nInd);
	}

	//------------------------------------------------------------------
	// insertIssueHoldEnum(int nInd)
	// Inserts a new enum before nInd
	//------------------------------------------------------------------
	public holdenum insertIssueHoldEnum(int nInd)
	{
		holdcaption issueCap = this.getSelectedCaption(CAPTION_BBU_TAG, nInd);

		// if in h range (nInd), don't do anything
		int nHCnt = this.m_NonMarcHFlds.size();
		// An index in the h range inserts nothing and returns null. The caption lookup above has
		// already run by then.
		if (nInd < nHCnt)
			return null;

		nInd = this.getEnumOffset(CAPTION_BBU_TAG, nInd);
		return issueCap.insertEnum(nInd);
	}

	//------------------------------------------------------------------
	// insertSupplHoldEnum(int nInd)
	//------------------------------------------------------------------
	public holdenum insertSupplHoldEnum(int nInd)
	{
		holdcaption suppCap = this.getSelectedCaption(CAPTION_SUPP_TAG, nInd);
		nInd = this.getEnumOffset(CAPTION_SUPP_TAG, nInd);
		return suppCap.insertEnum(nInd);
	}

	//------------------------------------------------------------------
	// insertIndexHoldEnum(int nInd)
	//------------------------------------------------------------------
	public holdenum insertIndexHoldEnum(int nInd)
	{
		holdcaption indexCap = this.getSelectedCaption(CAPTION_INDEX_TAG, nInd);
		nInd = this.getEnumOffset(CAPTION_INDEX_TAG, nInd);
		return indexCap.insertEnum(nInd);
	}

	// Removes the nth enum
	public void removeIssueHoldEnum(int nInd)
	{
		holdcaption issueCap = this.getSelectedCaption(CAPTION_BBU_TAG, nInd);

		// Section below allows h fields to be removed.
		int nHCnt = this.m_NonMarcHFlds.size();
		// An h field here is removed from the record and from m_NonMarcHFlds. That shifts every
		// later index down by one.
		if (nInd < nHCnt)
		{
			VarField fld = (VarField)this.m_NonMarcHFlds.get(nInd);
			FieldUtils.removeField(fld);
			this.m_NonMarcHFlds.remove(nInd);
		}
		else
		{
			// getEnumOffset turns the overall index into the position inside issueCap.
			nInd = this.getEnumOffset(CAPTION_BBU_TAG, nInd);
			issueCap.removeNthField(nInd);
		}
	}

	public void removeSupplHoldEnum(int nInd)
	{
		holdcaption suppCap = this.getSelectedCaption(CAPTION_SUPP_TAG, nInd);
		nInd = this.getEnumOffset(CAPTION_SUPP_TAG, nInd);
		suppCap.removeNthField(nInd);
	}

	public void removeIndexHoldEnum(int nInd)
	{
		holdcaption indexCap = this.getSelectedCaption(CAPTION_INDEX_TAG, nInd);
		nInd = this.getEnumOffset(CAPTION_INDEX_TAG, nInd);
		indexCap.removeNthField(nInd);
	}
		
		//-----------------------------------------------------------------
		// getIssueStrVector()
		// Gets vector of chunks of strings.  This includes h fields
		// and issues.
		//-----------------------------------------------------------------
		public Vector getIssueStrVector() throws HoldingsFormatException
		{
			VarField model;
			holdcaption hcap;
			Vector vOut = new Vector();
			String sData;
			boolean bSeparate;

			// H fields
			for (int i = 0; i < this.m_NonMarcHFlds.size(); i++)
			{
				model = (VarField)this.m_NonMarcHFlds.get(i);
				sData = model.getContent();
				// Every h field but the last gets a trailing comma. The last one is handled after
				// the captions are added.
				if (i < this.m_NonMarcHFlds.size() - 1)
					sData += ",";
				vOut.add(sData);
			}

			int sizeAfterNonMarcs = vOut.size();

			// Now, iterate through BBU captions
			for (int i = 0; i < this.m_BBUCaps.size(); i++)
			{
				hcap = (holdcaption)this.m_BBUCaps.get(i);
				// Only captions before the last are told to separate, so the output never ends
				// with a separator.
				if (i+1 < this.m_BBUCaps.size())
					bSeparate = true;
				else
					bSeparate = false;
				hcap.getHoldDispVector(vOut, bSeparate);
			}

			// Separate the last h field from the following issues
			if(vOut.size() > sizeAfterNonMarcs && sizeAfterNonMarcs > 0)
			{
				int lastMarc = sizeAfterNonMarcs-1;
				vOut.set(lastMarc, (String)vOut.get(lastMarc) + ",");
			}

			return vOut;
		}

		//-----------------------------------------------------------------
		// getSupplStrVector()
		// Gets vector of chunks of strings for the supplement captions.
		//-----------------------------------------------------------------
		public Vector getSupplStrVector() throws HoldingsFormatException
		{
			holdcaption hcap;
			Vector vOut = new Vector();
			boolean bSeparate;

			for (int i = 0; i < this.m_SuppCaps.size(); i++)
			{
				hcap = (holdcaption)this.m_SuppCaps.get(i);
				if (i+1 < this.m_SuppCaps.size())
					bSeparate = true;
				else
					bSeparate = false;
				hcap.getHoldDispVector(vOut, bSeparate);
			}

			return vOut;
		}

		//-----------------------------------------------------------------
		// getIndexStrVector()
		// Gets vector of chunks of strings for the index captions.
		//-----------------------------------------------------------------
		public Vector getIndexStrVector() throws HoldingsFormatException
		{
			holdcaption hcap;
			Vector vOut = new Vector();
			boolean bSeparate;

			for (int i = 0; i < this.m_IndexCaps.size(); i++)
			{
				hcap = (holdcaption)this.m_IndexCaps.get(i);
				if (i+1 < this.m_IndexCaps.size())
					bSeparate = true;
				else
					bSeparate = false;
				hcap.getHoldDispVector(vOut, bSeparate);
			}

			return vOut;
		}

		//-----------------------------------------------------------------
		// getVector
		// Returns copies of the y and h fields of the record.
		//-----------------------------------------------------------------
		public Vector getVector()
		{
			// Copies are returned, so the result can be passed back to setVector after
			// deleteHoldings removes the originals.
			Vector vOut = new Vector();
			FieldSelector.VarFieldSelector selector;

			// y and h fields
			selector = FieldSelector.getVarFields("yh");
			selector.setRecord(this.getRecord());		
			while (selector.hasNext()) 
			{
				VarField fld = (VarField) selector.next();
				vOut.add(FieldSpecFactory.copy(fld));
			}
			selector.close();

			return vOut;
		}

		//-----------------------------------------------------------------
		// setVector(List)
		// Replaces the holdings with the given field specs and reloads
		// the h fields and captions.
		//-----------------------------------------------------------------
		public void setVector(List fldSpecs)
		{
			// Remove any existing holdings
			this.deleteHoldings();

			// Insert the incoming specs
			CheckinRecord rec = getRecord();
			// deleteHoldings has already cleared the caption lists, so loadCaptions rebuilds them
			// without duplicates. The h list must be rebuilt after the insert so it reflects the
			// new fields.
			FieldUtils.insertFields(rec, fldSpecs);
			this.getNonMarcsAndNonStandardMarcs();
			this.loadCaptions();
		}

//------------------------------------------------------------
	// deleteHoldings()
	// Deletes the current holdings fields and clears the captions
//------------------------------------------------------------
	public void deleteHoldings()
	{
		// Fields are removed from the record before the lists are cleared. The lists stay empty
		// until loadCaptions runs again.
		removeLinks();
		m_BBUCaps.clear();
		m_SuppCaps.clear();
		m_IndexCaps.clear();
	}

	// removeLinks
	// Removes the y and h fields from the record.
	private void removeLinks()
	{
		FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields("yh");
		CheckinRecord rec = getRecord();		
		List flds = selector.getVarFields(rec);
		// Fields are removed from the last to the first.
		for(int i = flds.size()-1; i >= 0; --i)
		{
			VarField fld = (VarField)flds.get(i);
			FieldUtils.removeField(fld);
		}
	}
}
