package com.taltalix.record;

import com.taltalix.CircHistoryData;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.fixflds;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.LookupLocationField;
import com.taltalix.text.VarField;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A record for items (checkin records are not handled by this class)
 */
public class ItemRecord extends WorkRec.Child {

  public ItemRecord(Object creator, RecordID id) {
    super(creator, id);
  }

  /**
   * Return the itype for this item.
   */
  public String getItemType() {
    // A missing fixed field 61 is logged to standard error and read as an empty string.
    FieldSelector.FixFieldSelector selector = FieldSelector.getFixField("61");
    FixField fld = selector.getFixField(this);
    String s;
    if (fld != null) {
      s = fld.getText();
    }
    else {
      System.err.println("no itype field in " + getRecordID());
      s = "";
    }
    return s;
  }

  /**
   * Return the current patron's number, or zero if there is none.
   */
  public int getCurrentPatron() {
    // A missing field or content that isn't a plain integer gives 0. For example, "123" gives 123,
    // while " 123" and null content both throw NumberFormatException and give 0.
    int patronNum = 0;
    FixField fld = FieldUtils.getFixField(this,
      FieldSpecFactory.getFix("66"));
    if (fld != null) {
      try {
        patronNum  = Integer.parseInt(fld.getContent());
      } catch (NumberFormatException e) {
        patronNum = 0;
      }
    }
    return patronNum;
  }

  /**
   * Return the last patron's number, or zero if not available.
   */
  public int getLastPatron() {
    // Same parsing as getCurrentPatron, applied to fixed field 67.
    int patronNum = 0;
    FixField fld = FieldUtils.getFixField(this,
      FieldSpecFactory.getFix("67"));
    if (fld != null) {
      try {
        patronNum  = Integer.parseInt(fld.getContent());
      } catch (NumberFormatException e) {
        patronNum = 0;
      }
    }
    return patronNum;
  }

  /**
   * Return the circulation history rows of this item.
   */
  public Vector getPatronHistory() {
    Vector patronHistoryRows = (new CircHistoryData(this)).getData();
    return patronHistoryRows;
  }

  /**
   * Opens, loads and closes the course named by the field's full content for every call. recid is
   * the item or bib whose reserve status is being tested.
   */
  private boolean courseFieldIsActive(VarField fld, RecordID recid) {
    String sCourseID = fld.getContent();
    RecordID courseID = RecordID.getRecordID(sCourseID);
    CourseRecord crec = (CourseRecord)WorkRec.getRecord(this, courseID,
        RecordOp.READ);
    crec.load();
    boolean active = crec.isActiveReserve(recid);
    crec.close();
    return active;
  }

  /**
   * Return the number of courses where this item has been placed on reserve.
   * Includes reserves on the linked bib records.
   */
  public int getReserveCount() {
    // Counts active course fields on the item, then on each linked bib. Each field counts once,
    // with no de-duplication between the item and its bibs.
    int cnt = 0;
    FieldSpec.Var spec = FieldSpecFactory.getVar('6');
    FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(spec);
    selector.setRecord(this);
    while (selector.hasNext()) {
      VarField fld = (VarField)selector.next();
      if (courseFieldIsActive(fld, getRecordID()))
        ++cnt;
    }
    // The selector is closed before the variable is reused for each bib.
    selector.close();

    RecordLink[] links = LinkUtils.getLinksOfType(this, RecordType.BIB);
    for (int i = 0; i < links.length; ++i) {
      BibRecord brec = (BibRecord)WorkRec.getRecord(this,
                        links[i].getRecordID(),
                        WorkRec.Op.READ);
      brec.load(true);

      // A fresh selector is needed per bib because the previous one was closed.
      spec = FieldSpecFactory.getVar('6');
      selector = FieldSelector.getVarFields(spec);
      selector.setRecord(brec);
      while (selector.hasNext()) {
        VarField fld = (VarField)selector.next();
        if (courseFieldIsActive(fld, brec.getRecordID()))
          ++cnt;
      }
      selector.close();
      brec.close();
    }

    return cnt;
  }

  /**
   * Returns true if item is on "active" reserve.
   */
  public boolean isOnActiveReserve() {
    // The presence of any field 7 alone decides the answer; its contents are not examined.
    FieldSpec.Var spec = FieldSpecFactory.getVar('7');
    FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(spec);
    selector.setRecord(this);
    boolean onReserve = selector.hasNext();
    selector.close();
    return onReserve;
  }

  /**
   * @returns the volume (v) field of this Item, if any, otherwise null.
   */
  public VarField getVolumeField() {
    FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields('v');
    return selector.getVarField(this);
  }

  /**
   * Return the list of hold (8) fields.
   */
  public List getHoldFields() {
    FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields("8");
    return selector.getVarFields(this);
  }

  /**
   * Return the number of booking (5) fields.
   */
  public int getBookingsCount() {
    FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields("5");
    List list = selector.getVarFields(this);
    // A null list from the selector counts as zero bookings.
    if (list == null)
      return 0;
    return list.size();
  }

  public VarField getBarcodeField() {
    FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields('b');
    return selector.getVarField(this);
  }

  public List getCourseFields() {
    FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields('6');
    return selector.getVarFields(this);
  }

  /**
   * @return a List of RecordIDs.
   */
  public List getCourseIDs() {
    // Course IDs here come from the subfield text, whereas courseFieldIsActive parses the whole
    // field content. IDs that fail to parse are logged and skipped, so the list can be shorter
    // than the course fields.
    List flds = getCourseFields();
    List ids = new Vector(flds.size());
    Iterator i;
    VarField fld;
    for (i = flds.iterator(); i.hasNext(); ) {
      fld = (VarField)i.next();
      try {
        ids.add(RecordID.getRecordID(fld.getSubfields().getText()));
      }
      catch (RecordID.ParseException e) {
        System.err.println("getCourseIDs: " + e);
      }
    }
    return ids;
  }


  /**
   * Get the holdings for this item, if the bib is also provided.
   * @param bibID the ID of the bib
   * @return RecordID whose recordType is Type.HOLDINGS, or null
   *    if no holdings record was found.
   */
  public RecordID getHoldings(RecordID bibID) {
	return LinkUtils.getHoldings(this, bibID);
  }

  /**
   Get the volume for this item, if any.
   @return RecordID whose recordType is Type.VOLUME, or null
   if no volume was found.
   */
  public RecordID getVolumeID() {
    // Only the first VOLUME link, at index 0, is considered.
    return LinkUtils.getLink(this, 0, RecordType.VOLUME);
  }

  /**
   * Always derives the location from parent links, whatever LookupLocationField.requiresLookup
   * reports.
   */
  public Location lookupLocation(RecordEditor editor) {
    return getLookupLocation();
  }

  /**
   * A checkin parent wins over a bib: its holdings location is used, falling back to the primary
   * of its own location. Without a checkin parent, the primary location of the first bib is used.
   * With neither, the result is EMPTY_LOCATION.
   */
  private Location getLookupLocation() {
    Location location = Location.EMPTY_LOCATION;
    RecordID parentID = null;
    parentID = LinkUtils.getLink(this, 0, RecordType.CHECKIN);
    if (parentID != null) {
      CheckinRecord crec = (CheckinRecord)
          WorkRec.getRecord("getLookupLocation", parentID, RecordOp.READ);
      location = crec.getHoldingsLocation();
      if (location == null) {
        Location parentLoc = crec.getLocation();
        location = Location.getPrimaryLocation(parentLoc);
      }
      crec.close();
    }
    else {
      parentID = LinkUtils.getLink(this, 0, RecordType.BIB);
      if (parentID != null) {
        WorkRec parent = WorkRec.getRecord("getLookupLocation", parentID,
            RecordOp.READ);
        Location parentLoc = parent.getLocation();
        location = Location.getPrimaryLocation(parentLoc);
        parent.close();
      }
    }
    return location;
  }

  public Location getLocation() {
    // Records needing lookup derive the location from parents; others read their own location
    // fixed field.
    if (LookupLocationField.requiresLookup(this))
      return getLookupLocation(); // actually looking up the location
    else
      return super.getLocation(); // reading it from location field
  }

  /**
   * Copies the looked-up code into the stored location field, but only when it differs. With no
   * parent this writes EMPTY_LOCATION's code "none ".
   */
  public void prepareForEditor() {
    if (!LookupLocationField.requiresLookup(this))
      return;
    Location location = getLookupLocation();
    FixField locFld = Location.getLocationField(this);
    if (locFld != null && !locFld.getContent().equals(location.getCode())) {
      // suspendChanges and resumeChanges must stay paired around this write.
      suspendChanges();
      FieldUtils.setContent(locFld, location.getCode());
      resumeChanges();
    }
  }

  public void prepareForUpdate() {
    // Runs after the parent's preparation. Any invalid content in fixed field 264 is then replaced
    // with "6".
    super.prepareForUpdate();
    FixField ffld = FieldUtils.getFixField(this,
      FieldSpecFactory.getFix("264"));
    if (ffld != null && !ffld.isValid())
      FieldUtils.setContent(ffld, "6");
  }

  public static final boolean canViewCurrentPatron()
  { return fixflds.canDisplay("66"); }

  /**
   * True if this user can view fixed field 67 (last patron).
   */
  public static final boolean canViewLastPatron()
  { return fixflds.canDisplay("67"); }

  /**
   * @return a List of RecordIDs.  Invalid items may yield an empty List.
   */
  public static List getCourseIDs(RecordID itemID) {
    // Non-item IDs get Collections.EMPTY_LIST, which is immutable, so callers must not add to the
    // result.
    if (itemID.getRecordType() != RecordType.ITEM)
      return Collections.EMPTY_LIST;
    ItemRecord irec = (ItemRecord)
      WorkRec.getRecord(ItemRecord.class, itemID, RecordOp.READ);
    irec.load();
    List ids = irec.getCourseIDs();
    irec.close();
    return ids;
  }

}
