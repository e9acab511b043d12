/*
 * Builds an editable model of one cardlet: the fields of a check-in record that share one link
 * number, split into up to three link models (BBU, supplement, index) and an ordered vector of box
 * models. On construction it either reads the matching fields, sorts them and pairs each 85x/86x
 * field with the 9xx field after it, or sets up a fresh BBU link for a new link number. Box edits
 * change the vector and then renumber sequences, which rebuilds the cardlet's fields in the
 * record. Level edits first check that no box of the link type still holds data in the affected
 * levels, and show a warning dialog when one does.
 */
package com.taltalix;

import com.google.common.base.Predicate;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.CheckinRecord;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;
import com.taltalix.text.Subfield;
import com.taltalix.text.VarField;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class cardletmodel {
  /**
   * Sentinel: as a link number it makes the constructor create a new cardlet; as a position it
   * makes insertBox append.
   */
  public static final int CREATE = -1;

  private cardmodel m_CardModel;
  /**
   * Link number each record field is matched against through milserconst.parseLink to decide
   * whether it belongs to this cardlet.
   */
  private int m_nLink;
  private linkmodel m_LinkBBU;
  private linkmodel m_LinkSupplement;
  private linkmodel m_LinkIndex;
  /**
   * Boxes in display order; after renumbering, each box's sequence equals its index here.
   */
  private Vector m_vBoxes;
  private int m_nBoxArrived = -1;
  private static milserconst m_Const = new milserconst();
  /**
   * Cleared by loadCardlet when an 863 field is met before any 853 field; read through
   * isCardletModelGood and getErrorMsg.
   */
  private boolean isGoodCardletModel = true;
  private String errorMsg = null;

  /**
   * Must run before addCardlet or loadCardlet, because both of them use m_vBoxes.
   */
  private void cardletmodelInit(int nLink, cardmodel cardModel,
	linkmodel linkBBU, linkmodel linkSupplement, linkmodel linkIndex) {
    m_nLink = nLink;
    m_CardModel = cardModel;
    m_LinkBBU = linkBBU;
    m_LinkSupplement = linkSupplement;
    m_LinkIndex = linkIndex;
    m_vBoxes = new Vector();
  }


  /**
   * With CREATE, the card model's current cardlet count becomes this cardlet's link number and a
   * new BBU link is set up; any other value loads that link's existing fields.
   */
  cardletmodel(cardmodel cardModel, int nLink) {
    cardletmodelInit(nLink, cardModel, null, null, null);
    if (nLink == cardletmodel.CREATE) {
      m_nLink = m_CardModel.getCardletCnt();
      addCardlet();
    }
    else
      loadCardlet();
  }

  // Orders fields by the link number in subfield 8, then by tag group.
  private int compareFlds(VarField fld1, VarField fld2) {
    // A field without subfield 8, or with an empty one, sorts before the other field (-1); if only
    // fld2 lacks it, fld1 sorts after (1).
    Subfield sfld1 = FieldUtils.getSubfield(fld1, '8');
    Subfield sfld2 = FieldUtils.getSubfield(fld2, '8');

    if ((sfld1 != null) && (sfld1.getContent().length() != 0)) {
      if ((sfld2 != null) && (sfld2.getContent().length() != 0)) {
        int nFld1 = milserconst.parseInt(sfld1.getContent(), 1);
        int nFld2 = milserconst.parseInt(sfld2.getContent(), 1);

        int delta = nFld1 - nFld2;

        if (delta != 0) {
          return delta;
        }

        // With equal parsed values the tags are compared on their last two digits, then in full:
        // 853 vs 953 gives 53-53=0, then 853-953=-100, so 853 comes first; 863 vs 953 gives
        // 63-53=10, so 953 comes first. The order is therefore 853, 953, 854, 954, 855, 955, 863,
        // 963 and so on.
        delta = fld1.getMARCTag() % 100 - fld2.getMARCTag() % 100;
        if (delta == 0) {
          delta = fld1.getMARCTag() - fld2.getMARCTag();
        }

        return delta;
      }
      else {
        return 1;
      }
    }

    else {
      return -1;
    }
  }

  /**
   * Insertion sort into a new list: each field goes before the first sorted field it compares less
   * than. Ties keep their input order, because equal fields are placed after the existing ones.
   */
  private List sortFlds(List flds) {
    List sort = new Vector(flds.size());

    for (int i = 0 ; i < flds.size(); i++) {
      VarField fld1 = (VarField)flds.get(i);
      for (int j = 0; j < sort.size(); j++) {
        VarField fld2 = (VarField)sort.get(j);
        if (compareFlds(fld1, fld2)<0) {
          sort.add(j, fld1);
          // Nulling marks the field as placed, so it is not appended again below.
          fld1 = null;
          break;
        }
      }
      if (fld1 != null) {
        sort.add(fld1);
      }
    }
    return sort;
  }

  private void loadCardlet() {
    CheckinRecord rec = getCardModel().getRecord();
    // Boxes are rebuilt from the record on each load, so old entries are dropped first.
    m_vBoxes.clear();
    MARCField fld9;

    List flds = new Vector();

    FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(FieldSpecFactory.getVar('2'));
    selector.setRecord(rec);

    while (selector.hasNext()) {
      VarField fld = (VarField) selector.next();

      // Fields with another link number belong to other cardlets.
      if (this.m_nLink != milserconst.parseLink(fld)) {
        continue;
      }

      flds.add(fld);

    }
    selector.close();
    flds = sortFlds(flds);


    // Each 85x/86x field is followed by its paired 95x/96x field after sorting.
    for (int i = 0 ; i < flds.size(); i++) {
      MARCField fld = (MARCField) flds.get(i);
      switch (fld.getMARCTag()) {

      case 853:
        // The paired 9xx field is the next element only because of the tag order set by
        // compareFlds.
        fld9 = (MARCField) flds.get(i + 1);
        m_LinkBBU = new linkmodel(this, fld, fld9); break;

      case 854:
        fld9 = (MARCField) flds.get(i + 1);
        m_LinkSupplement = new linkmodel(this, fld, fld9); break;

      case 855:
        fld9 = (MARCField) flds.get(i + 1);
        m_LinkIndex = new linkmodel(this, fld, fld9); break;


      case 863:

        fld9 = (MARCField) flds.get(i+1);
        // An 863 field with no 853 before it still gets a box: the model is flagged as not good
        // and a default 853/953 BBU link is created for the box to hang on.
        if (m_LinkBBU == null) {
          System.out.println("\n <<<<<<<<<< making a new m_LinkBBU model >>>>>>>>>>>\n");
          isGoodCardletModel = false;
          errorMsg = "This record does not have card parameters, use \"EditCard\"";
          m_LinkBBU = new linkmodel(this, 853, 953);
        }

        m_vBoxes.add(new boxmodel(m_LinkBBU, fld, fld9));
        break;

      case 864:

        fld9 = (MARCField) flds.get(i+1);
        m_vBoxes.add(new boxmodel(m_LinkSupplement, fld, fld9));
        break;

      case 865:

        fld9 = (MARCField) flds.get(i+1);
        m_vBoxes.add(new boxmodel(m_LinkIndex, fld, fld9));
        break;
      }
    }

    // This branch is reached when 864 or 865 boxes exist but there is no BBU link. addCardlet then
    // finds or creates a BBU link, and it also empties the box vector.
    if (!m_vBoxes.isEmpty() && m_LinkBBU == null) {
      addCardlet();
    }

  }

  public cardmodel getCardModel() {
		return m_CardModel;
	}

	public boolean isCardletModelGood() {
		return isGoodCardletModel;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * Starts from the box's own link unit. A BBU box adds the supplement and index units when
	 * those links bind with issues. Example: BBU unit 3 and a supplement with unit 1 that binds
	 * with issues, no index: a BBU box gives 3+1=4, and a supplement box gives 1+3=4.
	 */
	public int getBindUnit(boxmodel bindBox) {
		int nUnit = bindBox.getLinkModel().getBindUnit();
		if (bindBox.getLinkModel().isBBULink()) {
			if (m_LinkSupplement != null)
				nUnit += m_LinkSupplement.getBindWIssues() ? m_LinkSupplement.getBindUnit() : 0;
			if (m_LinkIndex != null)
				nUnit += m_LinkIndex.getBindWIssues() ? m_LinkIndex.getBindUnit() : 0;
		}

		// For an index box whose link binds with issues, the BBU unit is added, plus the
		// supplement unit when the supplement also binds with issues.
		if (bindBox.getLinkModel().isIndexLink() && m_LinkIndex.getBindWIssues() ) 
		{
			nUnit += m_LinkBBU.getBindUnit();
			if(m_LinkSupplement != null && m_LinkSupplement.getBindWIssues())
				nUnit += m_LinkSupplement.getBindUnit();
		}

		if (bindBox.getLinkModel().isSupplementLink() && m_LinkSupplement.getBindWIssues() ) 
		{
			nUnit += m_LinkBBU.getBindUnit();
			if(m_LinkIndex != null && m_LinkIndex.getBindWIssues())
				nUnit += m_LinkIndex.getBindUnit();
		}

		return nUnit;
	}

	/**
	 * Same combination rule as getBindUnit, applied to bind delays instead of bind units.
	 */
	public int getBindDelay(boxmodel bindBox) 
	{
		linkmodel currentLink = bindBox.getLinkModel();
		int nUnit = currentLink.getBindDelay();
		if (currentLink.isBBULink()) {
			if (m_LinkSupplement != null)
				nUnit += m_LinkSupplement.getBindWIssues() ? m_LinkSupplement.getBindDelay() : 0;
			if (m_LinkIndex != null)
				nUnit += m_LinkIndex.getBindWIssues()  ? m_LinkIndex.getBindDelay() : 0;
		}

		if (currentLink.isIndexLink() &&  m_LinkIndex.getBindWIssues())  {
			nUnit += m_LinkBBU.getBindDelay();
			if(m_LinkSupplement != null && m_LinkSupplement.getBindWIssues())
				nUnit += m_LinkSupplement.getBindDelay();
		}

		if (currentLink.isSupplementLink() &&  m_LinkSupplement.getBindWIssues() ) {
			nUnit += m_LinkBBU.getBindDelay();
			if(m_LinkIndex != null && m_LinkIndex.getBindWIssues())
				nUnit += m_LinkIndex.getBindDelay();
		}

		return nUnit;
	}

	public Vector getBoxVector() {
		return m_vBoxes;
 	}

  /**
   * Checks the boxes from last to first and stops at the first status the predicate rejects; an
   * empty vector yields true.
   */
  public boolean boxStatusForAll(Predicate<Character> f) {
		for (int i = m_vBoxes.size()-1; i >= 0; --i) {
			char status = ( (boxmodel) m_vBoxes.get(i)).getStatus();


			if (!f.apply(status))
				return false;
		}
		return true;

	}

  /**
   * True when every box status passes milserconst.NOT_EXPECTED, including when there are no boxes.
   */
  public boolean isFilled() {
    return boxStatusForAll(milserconst.NOT_EXPECTED);
	}

  // Collapses each run of boxes belonging to one volume into a single bound box.
  public void reduceBoxes(Vector boxes, Calendar transDate, String sNote){
	// The boxes argument is a selection whose positions in m_vBoxes are looked up with getBoxIndex
	// on each pass, so earlier reductions that shift the vector do not break later lookups.
	int cnt = boxes.size();
	boxmodel bm_start = null;
	boxmodel vol_bm = null;
	int ind_start = -1;
	int ind_end = -1;
	String volume = "";
	boolean starting = true;


	for (int i=0; i<cnt; ++i) {
		boxmodel bm = (boxmodel) boxes.elementAt(i);

		// The first box of the selection, or of a new run, is taken as the run start together with
		// its vector index and its level-0 volume value. A volume-first box met while a start is
		// already pending falls through unchanged.
		if (starting || bm.isVolFirst()){

			if (bm_start != null) {
				;
			}
			else {
				bm_start = bm;
				ind_start = getBoxIndex(bm_start);
				volume = bm_start.getEnumLevel(0);
				starting = false;
				continue;
			}
		}
		// If the start could not be located by the last box, the selection's first box is used as
		// the start instead.
		if (i==cnt-1 && ind_start < 0) {
			bm_start = (boxmodel) boxes.elementAt(0);
			ind_start = getBoxIndex(bm_start);
			volume = bm_start.getEnumLevel(0);
		}


		// A run ends at a box marked volume-last, or at the last box of the selection.
		if (bm.isVolLast() || i==cnt-1){

			ind_end = getBoxIndex(bm);

			// A reduction happens only when the end box shares the start box's link model and
			// level-0 volume; otherwise the start stays pending for a later end box.
			if (ind_start >= 0 && bm.getLinkModel() == bm_start.getLinkModel() &&
				bm.getEnumLevel(0).compareTo(volume)==0){

				// For a whole volume only level 0 is kept. Otherwise each lower level becomes a
				// start-end range; for example, level-1 values "1" and "4" give "1-4".
				boolean isWholeVolume = bm_start.isVolFirst() && bm.isVolLast();
				Vector storedInfo = new Vector();
				storedInfo.add(bm.getEnumLevel(0));

				for (int k=1; k<bm.getLinkModel().getEnumLevelCount(); ++k) {
					if (!isWholeVolume) {
						storedInfo.add(k, bm_start.getEnumLevel(k) + "-" + bm.getEnumLevel(k));
					}
				}
				// Claims and copies come from the end box. All values are read before the boxes
				// are removed below.
				int nClaims = bm.getClaims();
				int nCopies = bm.getCopies();

				String coverDate = bm_start.getCoverDate(0);
				// Equal cover dates stay single; different values x and y become "x-y".
				if(coverDate.equals(bm.getCoverDate(0)))
				{
				}else
				{
					coverDate = coverDate + "-" + bm.getCoverDate(0);
				}
				// Removes every box from the start position to the end position inclusive,
				// including boxes between them that were not in the selection. Both this call and
				// insertBox renumber the boxes and rebuild the fields.
				deleteBoxes(ind_start, ind_end);

				vol_bm = insertBox(m_LinkBBU, ind_start);

				// insertBox set status 'E'; it is overwritten with 'B' here.
				vol_bm.setStatus('B');
				vol_bm.setEnumLevel(0,(String) storedInfo.elementAt(0));

				if (!isWholeVolume){
					for (int k=1; k<storedInfo.size(); ++k) {
						vol_bm.setEnumLevel(k, (String) storedInfo.elementAt(k));
					}
				}

				vol_bm.setClaims(nClaims);
				vol_bm.setCopies(nCopies);

				vol_bm.setTransDate(transDate);
				vol_bm.setNote(sNote);

				vol_bm.setCoverDate(0, coverDate);

				// Resets the state so the next box in the selection starts a new run.
				ind_start = -1; ind_end=-1; volume="";
				starting = true;
				bm_start = null;
			}
		}

	}


  }

  /**
   * Returns -1 when the box is not in the vector.
   */
  public int getBoxIndex(boxmodel m){
	int index = m_vBoxes.indexOf(m);
    	return index;
  }

  public int getBoxCnt() {
    return m_vBoxes.size();
  }
  public boxmodel getBox(int nBox) {
    return (boxmodel) m_vBoxes.elementAt(nBox);
  }

  /**
   * Renumbers the boxes from nBox to the end to match their vector index, then rebuilds the record
   * fields. Example: after deleting index 2 of five boxes, the boxes now at indices 2 and 3 get
   * sequences 2 and 3.
   */
  private void reassignSequenceNumbers(int nBox) {
    int i;
    for (i = nBox; i < m_vBoxes.size(); ++i) {
      boxmodel b = getBox(i);
      b.setSequence(i);
    }
    reassignWorkrecFlds();
  }

  // Snapshots every link and box field, removes the cardlet fields from the record and re-adds them.
  private void reassignWorkrecFlds() {
    List resetFields = new ArrayList();

    // Holds one link or box together with its MARC-defined and user-defined specs, taken while the
    // fields are still in the record, so that reset can hand them back to that model.
    class ResetField {
      private linkmodel lm;
      private boxmodel bm;
      private FieldSpec.Var marcSpec;
      private FieldSpec.Var userSpec;
      ResetField(linkmodel lm) {
        this.lm = lm;
        marcSpec = FieldSpecFactory.copy(lm.getMarcDefined());
        userSpec = FieldSpecFactory.copy(lm.getUserDefined());
      }
      ResetField(boxmodel bm) {
        this.bm = bm;
        marcSpec = FieldSpecFactory.copy(bm.getMarcDefined());
        userSpec = FieldSpecFactory.copy(bm.getUserDefined());

      }
      private void reset() {
        if (lm != null) {
          lm.reset(marcSpec, userSpec);
        }
        else if (bm != null) {
          bm.reset(marcSpec, userSpec);
        }
      }
    }



    // The BBU link is always snapshotted, so it must exist here; supplement, index and boxes
    // follow, and the resets run in this same order.
    resetFields.add(new ResetField(m_LinkBBU));
    if(m_LinkSupplement != null) {
      resetFields.add(new ResetField(m_LinkSupplement));
    }
    if(m_LinkIndex != null) {
      resetFields.add(new ResetField(m_LinkIndex));
    }
    for (Iterator i = m_vBoxes.iterator(); i.hasNext(); ) {
      boxmodel bm = (boxmodel)i.next();
      resetFields.add(new ResetField(bm));
    }

    // The fields are removed only after every snapshot has been taken.
    List flds = getCardletFields();
    for (Iterator i = flds.iterator(); i.hasNext(); ) {
      VarField fld = (VarField)i.next();
      FieldUtils.removeField(fld);
    }

    for (Iterator i = resetFields.iterator(); i.hasNext(); ) {
      ((ResetField)i.next()).reset();
    }

  }


  /**
   * Removes each given box by equality, then renumbers everything once from 0.
   */
  public void deleteBoxes(Vector boxmodels) {
    for (int i = 0; i < boxmodels.size(); i++) {
      boxmodel bm = (boxmodel) boxmodels.elementAt(i);
      bm.getSequence();
      m_vBoxes.removeElement(bm);
    }
    reassignSequenceNumbers(0);
  }

  /**
   * Removes at the same index end-start+1 times, because the later elements shift down each time;
   * for example, start 2 and end 4 removes three boxes.
   */
  public void deleteBoxes(int start, int end) {
    for ( int i = start; i <= end; ++i)
      m_vBoxes.removeElementAt(start);
    reassignSequenceNumbers(0);
  }


  /**
   * Only the boxes from nBox onward need new sequences.
   */
  public void deleteBox(int nBox) {
    m_vBoxes.removeElementAt(nBox);
    reassignSequenceNumbers(nBox);
  }

  public boxmodel insertBox(boxmodel boxModel, int nBox) {
    // A negative position or one past the end appends; for example, CREATE (-1) from addBox
    // appends.
    boolean appendBox = (nBox < 0 || nBox >= getBoxCnt());
    if (appendBox) {
      m_vBoxes.add(boxModel);
    }
    else {
      m_vBoxes.add(nBox, boxModel);
    }
    boxModel.setLink(getLink());

    boxModel.setStatus('E');


    // An appended box is not renumbered, and the fields are not rebuilt; only an insert in the
    // middle triggers reassignSequenceNumbers.
    if (appendBox) {

    }
    else {
      reassignSequenceNumbers(nBox);
    }
    return boxModel;
  }

  /**
   * Inserts nBoxCnt copies of firstBox starting at nBox; nBox must lie between 0 and the box
   * count, as Vector.add requires. The fields are not rebuilt here.
   */
  public void insertBoxes(linkmodel linkModel, int nBox, int nBoxCnt, boxmodel firstBox) {
    int i, seq;
    for (i = 0; i < nBoxCnt; ++i) {
      seq = nBox + i;
      boxmodel boxModel = new boxmodel(linkModel);
      m_vBoxes.add(seq, boxModel);
      boxModel.setLink(getLink());


      boxModel.setStatus('E');

      boxModel.copy(firstBox);
      boxModel.setSequence(seq);

      // Every copy after the first is adjusted by its offset i and gets an empty note.
      if (i != 0) {
        boxModel.adjustBox(i);
        boxModel.setNote("");
      }
    }
    // Boxes after the inserted block are shifted by nBoxCnt, so their sequences are reset to their
    // new indices.
    for (i = nBox + nBoxCnt; i < m_vBoxes.size(); ++i) {
      boxmodel b = getBox(i);
      b.setSequence(i);
    }
  }

  public boxmodel addBox(boxmodel boxModel) {
    return insertBox(boxModel, cardletmodel.CREATE);
  }

  public boxmodel insertBox(linkmodel linkModel, int nBox) {
    boxmodel boxModel = new boxmodel(linkModel);
    return insertBox(boxModel, nBox);
  }

  public boxmodel addBox(linkmodel linkModel) {
    // Passing the box count makes insertBox append.
    return insertBox(linkModel, getBoxCnt());
  }

  /**
   * Takes the source's card model and copies each of its links into this model's existing links,
   * so this model must already have all three links. Boxes are not copied.
   */
  public void copy(cardletmodel sourceCardModel) {
    if (sourceCardModel == null)
      return;

    m_CardModel = sourceCardModel.getCardModel();
    m_LinkBBU.copy(sourceCardModel.getBBULink());
    m_LinkSupplement.copy(sourceCardModel.getSupplementLink());
    m_LinkIndex.copy(sourceCardModel.getIndexLink());
  }

  public CheckinRecord getRecord() {
    return m_CardModel.getRecord();
  }
  public linkmodel getBBULink() {
    return m_LinkBBU;
  }
  public linkmodel getSupplementLink() {
    return m_LinkSupplement;
  }
  public linkmodel getIndexLink() {
    return m_LinkIndex;
  }
  public boolean isEditable() {
    return m_LinkBBU.isEditable();
  }

  @Override
  public String toString() {
    // String.valueOf renders a missing supplement or index link as "null"; the BBU link must
    // exist.
    return m_LinkBBU.toString()
        + " "
        + String.valueOf(m_LinkSupplement)
        + " "
        + String.valueOf(m_LinkIndex);
  }

  public int getLink() {
    return m_nLink;
  }
  /**
   * Propagates the new link number to every present link; boxes are not touched here.
   */
  public void setLink(int nLink) {
    m_nLink = nLink;
    m_LinkBBU.setLink(m_nLink);
    if (m_LinkSupplement != null) {
      m_LinkSupplement.setLink(m_nLink);
    }
    if (m_LinkIndex != null) {
      m_LinkIndex.setLink(m_nLink);
    }
  }

  /**
   * With nPrevious < 0 it finds the last 'A' box (index 0 if there is none) and the first 'P' or
   * 'E' box. It then returns the first 'P' or 'E' at or after that 'A', otherwise the first one
   * overall, otherwise -1. Example: statuses A,E,A,P,E give last 'A' at 2, so the result is 3.
   */
  public int determineCurrentItem(int nPrevious) {
    int i;
    int cnt = getBoxCnt();
    int nLastArrivedIndex = 0;
    int nFirstIndex = -1;

    if (nPrevious < 0) {
      for (i = 0; i < cnt; ++i) {
        boxmodel b = getBox(i);
        if (b.getStatus() == 'A') {
          nLastArrivedIndex = i;
        }

        if (nFirstIndex == -1) {
          if ((b.getStatus() == 'P') ||
              (b.getStatus() == 'E')) {
              nFirstIndex = i;
          }
        }
      }
    }
    else {
      // With a previous item, the search starts there and falls back to nPrevious itself if
      // nothing later is found.
      nFirstIndex = nPrevious;
      nLastArrivedIndex = nPrevious;
    }

    for (i = nLastArrivedIndex; i < cnt; ++i) {
      boxmodel b = getBox(i);
      if ((b.getStatus() == 'P') ||
          (b.getStatus() == 'E')) {
        return i;
      }
    }
    return nFirstIndex;
  }

  public boxmodel getFirstExpected(int nOffset) {
    int i;
    int cnt = getBoxCnt();
    // A negative offset is clamped to 0; returns null when no 'P' or 'E' box exists from the
    // offset on.
    if(nOffset < 0) nOffset = 0;
    for (i = nOffset; i < cnt; ++i) {
      boxmodel b = getBox(i);
      if ((b.getStatus() == 'P') ||
          (b.getStatus() == 'E')) {
        return b;
      }
    }
    return null;
  }

  public int getCurrentItem() {
    if (m_LinkBBU == null) {
      return -1;
    }
    return m_LinkBBU.getCurrentItem();
  }

  /**
   * Every present link gets the same current item.
   */
  public void setCurrentItem(int nCurrentItem) {
    m_LinkBBU.setCurrentItem(nCurrentItem);
    if (m_LinkSupplement != null) {
      m_LinkSupplement.setCurrentItem(nCurrentItem);
    }
    if (m_LinkIndex != null) {
      m_LinkIndex.setCurrentItem(nCurrentItem);
    }
  }


  public boolean setBoxArrived(int box) {
    return m_CardModel.setBoxArrived(box);
  }
  public int getBoxArrived() {
    return m_CardModel.getBoxArrived();
  }


  /**
   * Same selection and link filter as loadCardlet, but it keeps only these twelve tags, in
   * selector order and unsorted.
   */
  public List getCardletFields() {
    List flds = new Vector();

    FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(FieldSpecFactory.getVar('2'));
    selector.setRecord(getRecord());
    while (selector.hasNext()) {
      VarField fld = (VarField) selector.next();

      if (this.m_nLink != milserconst.parseLink(fld)) {

        continue;
      }

      switch (fld.getMARCTag()) {
      case 853:
      case 854:
      case 855:
      case 863:
      case 864:
      case 865:
      case 953:
      case 954:
      case 955:
      case 963:
      case 964:
      case 965:
        flds.add(fld);
      }
    }
    selector.close();
    return flds;
  }

  /**
   * Removes the cardlet's fields from the record and empties the boxes; the link models are kept.
   */
  public void deleteCardlet() {
    List flds = getCardletFields();
    for (Iterator i = flds.iterator(); i.hasNext(); ) {
      VarField fld = (VarField)i.next();
      FieldUtils.removeField(fld);
    }
    m_vBoxes.setSize(0);
  }

  private void addCardlet() {
    CheckinRecord rec = getCardModel().getRecord();

    List flds = new Vector();

    FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(FieldSpecFactory.getVar('2'));
    selector.setRecord(rec);

    while (selector.hasNext()) {
      VarField fld = (VarField) selector.next();

      if (this.m_nLink != milserconst.parseLink(fld)) {
        continue;
      }
      flds.add(fld);
    }
    selector.close();
    flds = sortFlds(flds);

    // Only the first 853 in sorted order is used, paired with the field that follows it.
    boolean done = false;

    for (int i = 0 ; i < flds.size(); i++) {
      MARCField fld = (MARCField) flds.get(i);
      switch (fld.getMARCTag()) {

      case 853:
        MARCField fld9 = (MARCField) flds.get(i + 1);
        m_LinkBBU = new linkmodel(this, fld, fld9);
        done = true;

      }
      if (done) {
        break;
      }
    }
    if (this.m_LinkBBU == null) {
      m_LinkBBU = new linkmodel(this, 853, 953);
    }
    // A new or reset cardlet starts with no boxes.
    m_vBoxes.setSize(0);

  }

  public void addSupplementLink() {
    // Replaces any existing supplement link with a new 854/954 link.
    m_LinkSupplement = new linkmodel(this, 854, 954);
    m_LinkSupplement.setOpacLabel("Suppl");
  }

  public void addIndexLink() {
    m_LinkIndex = new linkmodel(this, 855, 955);
    m_LinkIndex.setOpacLabel("Index");
  }

  /**
   * Replaces the cardlet's fields with the given specs. The list must yield at least one inserted
   * field, whose link number becomes this cardlet's before the model is reloaded.
   */
  public void setVector(List fldSpecs) {
    deleteCardlet();
    List insertedFlds = FieldUtils.insertFields(getRecord(), fldSpecs);
    m_nLink = milserconst.parseLink((VarField) insertedFlds.get(0));
    loadCardlet();
  }

  /**
   * Returns specs built from the current fields, in getCardletFields order, so they can later be
   * passed back to setVector.
   */
  public Vector getVector() {
    Vector flds = new Vector();
    List thisflds = getCardletFields();
    for (Iterator i = thisflds.iterator(); i.hasNext(); ) {
      VarField fld = (VarField)i.next();
      FieldSpec.Var fldSpec = FieldSpecFactory.copy(fld);
      flds.add(fldSpec);
    }
   return flds;
  }

  /**
   * nLevel is 1-based, so nLevel 2 clears index 1 in every box of the type. The call is skipped
   * only when a link of that type exists and rejects the level; with no such link the boxes are
   * cleared anyway.
   */
  public void removeLevel(int nLevel, int type) {
    linkmodel Model = getLinkModel(type);
    if (Model != null && !Model.validEnumLevel(nLevel - 1)) {
      return;
    }

    int i;
    for(i = 0; i < m_vBoxes.size(); ++i) {
      boxmodel box = (boxmodel) m_vBoxes.get(i);
      if (box == null) {
        continue;
      }
      if (box.getLinkModel().getType() != type) {
        continue;
      }
      box.setEnumLevel(nLevel - 1, "");
    }
  }


  /**
   * Moves level 1 into level 0 after checking that level 0 is empty in all boxes.
   */
  public int shiftUp(Component parent, int type) {
    return shiftFromTo(1, 0, type, parent);
  }

  public int shiftDown(Component parent, int type) {
    if (type == -1) {
      return 0;
    }
    linkmodel Model = getLinkModel(type);
    if (Model == null) {
      return 0;
    }
    // Moves the second-to-last level into the last one; with four levels, level 2 moves into 3.
    return shiftFromTo(Model.getEnumLevelCount() - 2,
        Model.getEnumLevelCount() - 1, type, parent);
  }

  /**
   * Returns 1 after shifting and 0 when blocked; the warning dialog has already been shown by
   * canShift.
   */
  public int shiftFromTo(int nFrom, int nTo, int type, Component parent) {
    if(canShift(nFrom, nTo, type, parent)) {
      shiftAllBoxes(nFrom, nTo, type);
      return 1;
    }
    return 0;
  }

  /**
   * Like shiftFromTo, but also shifts the link's own level captions. canShift is checked before
   * the link lookup, so a blocked shift shows its warning even when no link of the type exists.
   */
  public int shiftFromToWithModel(int nFrom, int nTo, int type, Component parent) {
    if(!canShift(nFrom, nTo, type, parent)) {
      return 0;
    }
    linkmodel Model = getLinkModel(type);
    if (Model == null) {
      return 0;
    }

    Model.shiftEnumFromTo(nFrom, nTo);

    shiftAllBoxes(nFrom, nTo, type);
    return 1;
    
  }

  private void shiftAllBoxes(int nFrom, int nTo, int type) {
    int i;
    for (i = 0; i < m_vBoxes.size(); ++i) {
      boxmodel box = (boxmodel) m_vBoxes.get(i);
      if (box == null) {
        continue;
      }
      if (box.getLinkModel().getType() != type) {
        continue;
      }
      box.shiftEnumFromTo(nFrom, nTo);
    }


  }

  /**
   * Moves data only when the target level is empty in every box of the type; otherwise it warns
   * about the first box still holding data there.
   */
  public int moveFromTo(int nFrom, int nTo, int type, Component parent) {
    int nBox = levelEmptied(nTo, type);
    if (nBox < 0) {
      moveFromTo(nFrom, nTo, type);
      return 1;
    }
    else {
      cannotShift(nTo, nBox, type, parent);
      return 0;
    }
  }

  private void moveFromTo(int nFrom, int nTo, int type) {
    int i;
    for (i = 0; i < m_vBoxes.size(); ++i) {
      boxmodel box = (boxmodel) m_vBoxes.get(i);
      if (box == null) {
        continue;
      }
      if (box.getLinkModel().getType() != type) {
        continue;
      }
      box.moveEnumFromTo(nFrom, nTo);
    }
  }

  // Returns the index of the first box of this type that still has data at the level, or -1.
  public int levelEmptied(int nLevel, int type) {
    int i;
    for (i = 0; i < m_vBoxes.size(); ++i) {
      boxmodel box = (boxmodel) m_vBoxes.get(i);
      if (box == null) {
        continue;
      }
      if (box.getLinkModel().getType() != type) {
        continue;
      }
      String sValue = box.getEnumLevel(nLevel);
      if (sValue == null) {
        continue;
      }
      if (sValue.length() > 0) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Same as levelEmptied, but reads the alternate enumeration levels.
   */
  public int altLevelEmptied(int nLevel, int type) {
    int i;
    for (i = 0; i < m_vBoxes.size(); ++i) {
      boxmodel box = (boxmodel) m_vBoxes.get(i);
      if (box == null) {
        continue;
      }
      if (box.getLinkModel().getType() != type) {
        continue;
      }
      String sValue = box.getAltEnumLevel(nLevel);
      if (sValue == null) {
        continue;
      }
      if (sValue.length() > 0) {
        return i;
      }
    }
    return -1;
  }

  public boolean canShift(int nFrom, int nTo, int type, Component parent) {
    if (type == -1) {
      return false;
    }
    // nFrom and nTo must differ, because the sign comes from dividing by their distance. The loop
    // checks levels from nTo toward nFrom, excluding nFrom: from 1 to 0 it checks level 0; from 2
    // to 3 (sign -1) it checks only level 3.
    int nBox = -1; int nSign = (nFrom - nTo)/Math.abs(nFrom - nTo);
    int i;
    for (i = nTo; nSign * i < nSign * nFrom; i += nSign) {
      nBox = levelEmptied(i, type);
      if (nBox >= 0) {
        break;
      }
    }
    if (nBox >= 0) {
      cannotShift(i, nBox, type, parent);
      return false;
    }
    return true;
  }


  /**
   * Returns the first level in [nFrom, nTo) that some box of the type still fills, or -1.
   */
  public int rangeEmptied(int nFrom, int nTo, int type) {
    if (type == -1) {
      return -1;
    }
    int i;
    for (i=nFrom; i < nTo; ++i)
      if (levelEmptied(i, type) >= 0) {
        return i;
      }
    return -1;
  }

  public int altRangeEmptied(int nFrom, int nTo, int type) {
    if (type == -1) {
      return -1;
    }
    int i;
    for (i=nFrom; i < nTo; ++i)
      if (altLevelEmptied(i, type) >= 0) {
        return i;
      }
    return -1;
  }

  /**
   * When the level count drops, levels nNewcount to old count-1 must be empty; for example, going
   * from 4 to 2 checks levels 2 and 3. Returns -1 when the count does not drop.
   */
  public int levelNotEmptied(int nNewcount, linkmodel Model) {
    int nOldCount = Model.getEnumLevelCount();
    if (nNewcount >= nOldCount) {
      return -1;
    }
    return rangeEmptied(nNewcount, nOldCount, Model.getType());
  }

  public int altLevelNotEmptied(int nNewcount, linkmodel Model) {
    int nOldCount = Model.getAltEnumLevelCount();
    if (nNewcount >= nOldCount) {
      return -1;
    }
    return altRangeEmptied(nNewcount, nOldCount, Model.getType());
  }

  /**
   * The message shows the box number 1-based (nBox+1) and the level by the link's caption; a link
   * of this type must exist.
   */
  public void cannotShift(int nLevel, int nBox, int type, Component parent) {
    milstring MilString = computil.m_String;
    linkmodel Model = getLinkModel(type);
    milmsgbox warning = new milmsgbox(MilString.getString("Operation error"), milmsgbox.WARNING_DIALOG);
    warning.addMessage(MilString.format("Operation cannot be completed, box %0 still has data for enumeration level %1.",
                                        ("" + (nBox + 1)),
                                        ("" + Model.getEnumLevel(nLevel))));
    warning.showDialog(parent);
    return;
  }

  /**
   * Checks BBU, then supplement, then index, and returns the first link whose type matches.
   */
  public linkmodel getLinkModel(int type) {
    if ((m_LinkBBU != null) && (m_LinkBBU.getType() == type)) {
      return m_LinkBBU;
    }
    if ((m_LinkSupplement != null) && (m_LinkSupplement.getType() == type)) {
      return m_LinkSupplement;
    }
    if ((m_LinkIndex != null) && (m_LinkIndex.getType() == type)) {
      return m_LinkIndex;
    }
    return null;
  }


  /**
   * Each present reference is told to prepare and is then dropped, and the boxes are emptied; the
   * model cannot be used afterwards.
   */
  public void prepareForGc() {
    if (m_CardModel!=null) {
      m_CardModel.prepareForGc();
      m_CardModel = null;
    }
    if (m_LinkBBU!=null) {
      m_LinkBBU.prepareForGc();
      m_LinkBBU = null;
    }
    if (m_LinkSupplement!=null) {
      m_LinkSupplement.prepareForGc();
      m_LinkSupplement = null;
    }
    if (m_LinkIndex!=null) {
      m_LinkIndex.prepareForGc();
      m_LinkIndex = null;
    }
    if (m_vBoxes!=null) {
      m_vBoxes.removeAllElements();
      m_vBoxes = null;
    }
// m_Const is static, so clearing it affects every instance of this class.
m_Const = null;

  }


}
