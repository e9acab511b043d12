/*
 * Checkin-record behaviour for a child work record: reading copy counts and routing-slip copy
 * numbers, keeping a subfield of the MARC 852 holdings field in step with the record's location,
 * looking up a location from the linked bib record, and fetching coverage fields from the server.
 * prepareForEditor ties these together: it copies a looked-up location into the location field,
 * strips system fields, refreshes the 852 and the generated holdings-item fields when
 * checkin-to-item links are valid, then asks the server for coverage fields when configured tags
 * match. load and prepareForUpdate hand the record to SoftLinkCheckDigits after the superclass
 * work. The link-validity answer and the coverage tags are each computed once and cached in static
 * fields.
 */
package com.taltalix.record;

import com.google.common.annotations.VisibleForTesting;
import com.taltalix.EOFactory;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.delitempanel;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.HoldingsItemFieldGenerator;
import com.taltalix.text.LookupLocationField;
import com.taltalix.text.MARCField;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldSelector;
import com.taltalix.text.TransferableField;
import com.taltalix.text.VarField;

import java.awt.Container;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.BadLocationException;

public class CheckinRecord extends WorkRec.Child {
    public final static FieldSpec.Fix LOCATION_SPEC = FieldSpecFactory.getFix("40");
    /**
     * getCopies reads COPIES_SPEC, and getHighestCopyRouted scans the var fields named by
     * ROUTING_SPEC as routing slips.
     */
    public final static FieldSpec.Fix COPIES_SPEC = FieldSpecFactory.getFix("38");
    public final static FieldSpec.Var ROUTING_SPEC = FieldSpecFactory.getVar('4');

    /**
     * The configured subfield of this 852 field holds the holdings location; only the first such
     * field in a record is read or updated.
     */
    public final static FieldSpec.Var HOLDINGS_LOC_SPEC = FieldSpecFactory.getMARC(852);

    /**
     * Cached result of the link check; null means it is not yet computed, and tests may preset or
     * reset it through supportMonoHoldings.
     */
    private static Boolean SupportsMonoHoldings;
    private static String CoverageFieldTags;  // tags used when checking coverage database

    /**
     * Tells whether MARC holdings are supported.
     *
     * @return true if links from checkin records to item records are valid
     */
    public static boolean supportsMonoHoldings() {
        // The check runs on the first call only; later calls return the cached value without
        // checking the link again.
        if (SupportsMonoHoldings == null) {
            SupportsMonoHoldings = LinkUtils.isValidLink(
                    null, RecordType.CHECKIN, RecordType.ITEM);
        }
        return SupportsMonoHoldings;
    }

    /**
     * @param b if true, force supportsMonoHoldings to return true, otherwise
     * determine dynamically.
     */
    @VisibleForTesting
    public static void supportMonoHoldings(Boolean b) {
        // Any non-null value, true or false, is returned as-is by supportsMonoHoldings; passing
        // null makes the next call compute it again.
        SupportsMonoHoldings = b;
    }

    /**
     * Returns the subfield code to be used in assigning the location of records
     * in the extended holdings file.
     *
     * @return the subfield code, or Character.MIN_VALUE if not defined
     */
    public static char getHoldingsLocationSubfield() {
        // The option is read on every call and is not cached; an empty value yields
        // Character.MIN_VALUE, which the callers here treat as no holdings location subfield
        // configured.
        String s = EOFactory.getEO("holdings_locsubfld", "c", "");
        return (s.length() > 0) ? s.charAt(0) : Character.MIN_VALUE;
    }

    /**
     *  Returns the field tags to be used when checking if the record's
     *  coverage fields should be added. This property is defined by the
     *  site options "match_on_resourceid" and "resourceid_tag"; the
     *  characters following "c=" up to the next ':' in the latter are used.
     *  The returned value will be the empty string if the options are not
     *  set.
     *
     *@return    the field tags
     */
    private static String getCoverageFieldTags() {
        // Computed once; an empty result is cached too, so a disabled option is not checked again.
        if (CoverageFieldTags == null) {
            CoverageFieldTags = "";
            if (EOFactory.getEOBoolean("match_on_resourceid", false)) {
                String s = EOFactory.getEOString("resourceid_tag", "c=p:e=p");
                // With the default "c=p:e=p", start is 0, the next ':' is at 3 and substring(2, 3)
                // gives "p"; with no ':' after "c=", the rest of the string is taken.
                int start = s.indexOf("c=");
                if (start > -1) {
                    int end = s.indexOf(":", start);
                    if (end < 0) {
                        end = s.length();
                    }
                    if (end > start) {
                        CoverageFieldTags = s.substring(start+2, end);
                    }
                }
            }
        }
        return CoverageFieldTags;
    }

    /**
     * Returns highest value of the 'c' subfield attached to routing slips in this record, defaulting
     * to zero.
     */
    public static int getHighestCopyRouted(CheckinRecord xrec) {
        return getHighestCopyRouted(xrec.getDocument());
    }

    /**
     * Returns highest value of the 'c' subfield attached to routing slips in this document, defaulting
     * to zero.
     */
    public static int getHighestCopyRouted(RecordDocument xdoc) {
        // A null document counts as having no routing slips.
        if (xdoc == null) return 0;

        int nCopyNumber = 0;

        List flds = FieldUtils.getVarFields(xdoc, ROUTING_SPEC);

        Iterator iter = flds.iterator();
        while (iter.hasNext()) {
            VarField fld = (VarField) iter.next();

            Subfield copies = FieldUtils.getSubfield(fld, 'c');
            // Slips without a 'c' subfield or with non-numeric content are skipped: copies "2",
            // "x" and "5" give 5, and negative numbers never beat the starting zero.
            if (copies == null) continue;

            int num;
            try {
                num = Integer.parseInt(copies.getContent());
            } catch (NumberFormatException e) {
                continue;
            }

            if (num > nCopyNumber) nCopyNumber = num;
        }
        return nCopyNumber;
    }

    public CheckinRecord(Object creator, RecordID recid) {
        super(creator, recid);
    }

    public int getCopies() {
        int nCopies = 0;

        // A missing field 38 gives 0, as does non-numeric content, which is also reported on
        // standard error.
        FixField fld = FieldUtils.getFixField(this, COPIES_SPEC);
        if (fld != null) try {
            nCopies = Integer.parseInt(fld.getContent());
        } catch (NumberFormatException e) {
            System.err.println("Checking COPIES has invalid content: " + fld.getContent());
            nCopies = 0;
        }

        return nCopies;
    }

    /**
     * Collects record IDs from the 'r' subfields of the 963 fields (spec built with '2'), then
     * shows a delitempanel for them tied to the given bib record; no panel is shown when no ID is
     * found.
     */
    public void deleteSoftItems(BibRecord brec, Container parent) {
        Vector itemIDs = new Vector();
        FieldSpec.Var spec = FieldSpecFactory.getMARC(
                '2',
                963);
        FieldSelector.VarFieldSelector fields
                = FieldSelector.getVarFields(spec);
        SubfieldSelector subfields = new SubfieldSelector(
                'r');

        fields.setRecord(this);
        while (fields.hasNext()) {
                subfields.setField((VarField)fields.next());
                while (subfields.hasNext()) {
                    Subfield
                            sfld = (Subfield)subfields.next();
                    // An empty 'r' subfield ends the scan of that field, so later subfields in it
                    // are not collected.
                    if (sfld.getContent().length() == 0) {
                        break;
                    }
                    itemIDs.add(RecordID.getRecordID(
                            sfld.getContent()));
                        System.out.print(sfld.getContent());
                        System.out.print(' ');
                }
                subfields.close();
                System.out.print('\n');
        }
        fields.close();
        System.out.println(itemIDs.size());
        if (itemIDs.isEmpty()) {
            return;
        }
        delitempanel itempanel
                = new delitempanel(itemIDs);
        itempanel.setBibRec(brec);
        itempanel.startPanel();
        itempanel.show(parent);
    }

    /**
     * The 852 location wins when present; otherwise the record's own location is used, unless it
     * is multi, in which case the result is null. getLocation is only called when the 852 gives
     * nothing.
     */
    public Location getHoldingsLocation() {
        Location location = getMARCHoldingsLocation();

        if (location == null && (location = getLocation()).isMulti()) {
            location = null;
        }
        return location;
    }

    /**
     * Returns null when no subfield code is configured, when the record has no 852 field, or when
     * the first 852 lacks that subfield; later 852 fields are ignored.
     */
    public Location getMARCHoldingsLocation() {
        Location location = null;
        char sfldTag = getHoldingsLocationSubfield();

        if (sfldTag != Character.MIN_VALUE) {
            MARCField locFld = null;
            FieldSelector.MARCFieldSelector selector
                    = FieldSelector.getMARCFields(HOLDINGS_LOC_SPEC);

            selector.setRecord(this);
            if (selector.hasNext()) {
                locFld = (MARCField)selector.next();
            }
            selector.close();

            if (locFld != null) {
                Subfield sfld = FieldUtils.getSubfield(locFld, sfldTag);
                if (sfld != null) {
                    location = Location.createLocation(sfld.getContent());
                }
            }
        }
        return location;
    }

    /**
     * Writes the primary code of getLocation into the configured subfield of the first 852 field,
     * adding the subfield or the whole field if needed. Nothing changes when no subfield code is
     * configured or the primary locations already match.
     */
    public void updateMARCHoldings() {
        char sfldTag = getHoldingsLocationSubfield();

        if (sfldTag == Character.MIN_VALUE) {
            return;
        }

        Location location = getLocation();
        Location holdingsLoc = getMARCHoldingsLocation();

        if (location.primaryEquals(holdingsLoc)) {
            return;
        }

        String sLoc = Location.getPrimaryLocation(location).getCode();

        MARCField locFld = null;
        FieldSelector.MARCFieldSelector selector
                = FieldSelector.getMARCFields(HOLDINGS_LOC_SPEC);

        selector.setRecord(this);
        if (selector.hasNext()) {
            locFld = (MARCField)selector.next();
        }
        selector.close();

        // Edits happen between suspendChanges and resumeChanges; the finally block also runs on
        // the early return after addSubfield.
        try {
            suspendChanges();

            if (locFld != null) {
                Subfield sfld = FieldUtils.getSubfield(locFld, sfldTag);
                // When the subfield is missing, the first existing subfield whose code is not
                // below sfldTag, or null if there is none, is passed to addSubfield with the new
                // code and location.
                if (sfld == null) {
                    sfld  = null;
                    SubfieldSelector subfields = new SubfieldSelector();
                    subfields.setField(locFld);
                    while (subfields.hasNext()) {
                        Subfield nextSfld = (Subfield)subfields.next();
                        if (nextSfld.getTag() >= sfldTag) {
                            sfld = nextSfld;
                            break;
                        }
                    }
                    subfields.close();
                    FieldUtils.addSubfield(locFld, sfld, sfldTag, sLoc);
                    return;
                }
                FieldUtils.setContent(sfld, sLoc);
            } else {
                // With no 852 field, a new one is inserted whose content is '|', then the code,
                // then the location: code 'c' and location "main" give "|cmain".
                StringBuffer contentBuf = new StringBuffer();
                contentBuf.append('|');
                contentBuf.append(sfldTag);
                contentBuf.append(sLoc);
                FieldSpec.Var fldSpec = FieldSpecFactory.getMARC(
                        'y',
                        HOLDINGS_LOC_SPEC.getMARCTag(),
                        ' ',
                        ' ',
                        contentBuf.toString());
                FieldUtils.insertField(this, fldSpec);
            }
        } finally {
            resumeChanges();
        }
    }

    /**
     * IDs come back in the order LinkUtils returns the item links; no links give an empty array.
     */
    public RecordID[] getItems() {
        RecordLink[] links
                = LinkUtils.getLinksOfType(this, RecordType.ITEM);
        RecordID[] items = new RecordID[links.length];
        for (int i = 0; i < links.length; ++i) {
            items[i] = links[i].getRecordID();
        }
        return items;
    }

    /**
     * Null for a multi location; otherwise the primary location of the linked bib record, or
     * EMPTY_LOCATION when there is none. getLocation is consulted only for the multi test.
     */
    public Location lookupLocation(RecordEditor editor) {
        Location location = getLocation();
        if (!location.isMulti()) {
            location = getLookupLocation();
        } else {
            location = null;
        }
        return location;
    }

    /**
     * Uses only the first bib link (index 0), opens that record for reading and returns the
     * primary of its location; without a bib link the result is EMPTY_LOCATION.
     */
    private Location getLookupLocation() {
        Location location = Location.EMPTY_LOCATION;
        RecordID parentID = LinkUtils.getLink(this, 0, RecordType.BIB);
        if (parentID != null) {
            WorkRec parent
                    = WorkRec.getRecord(
                    "getLookupLocation",
                    parentID,
                    RecordOp.READ);
            Location parentLoc = parent.getLocation();
            location = Location.getPrimaryLocation(parentLoc);
            parent.close();
        }
        return location;
    }


        /**
         * True only when coverage tags are configured and the record has at least one var field
         * matching them.
         */
        private boolean checkCoverageDatabase() {
        String tags = getCoverageFieldTags();
        if (tags.length() == 0) {
            return false;
        }

        FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(tags);

        return selector.getVarField(this) != null;
    }

    /**
     * Sends the record number and the written field list to the server as a get_coverage_fields
     * request, then inserts each returned field that TransferableField.createSystemField accepts;
     * strings it maps to null are dropped.
     */
    private void addCoverageFields() {
        milproto.Request req = new milproto.Request("get_coverage_fields");
        RecordDocument doc = getDocument();
        req.put("recnum", doc.getRecordID().toString());

        List data = new Vector();

        try {
            doc.write(data);
        } catch (BadLocationException e) {
            // ignored: whatever was written is sent
        }

        // When SoftLinkCheckDigits asks for it, every entry containing "SLK" loses its final
        // character before being sent; other entries go unchanged.
        if(SoftLinkCheckDigits.getInstance().shouldModifyCheckDigits()) {
            for (int i = 0; i < data.size(); i++) {
                String entry = (String) data.get(i);
                if(entry.contains("SLK")) {
                    String newentry = entry.substring(0,entry.length() - 1);
                    data.set(i, newentry);
                }
            }

        }
        req.put("milrec_fldlist", data);

        Map response = milstdprotocol.sendRequest(req);
        List fields = (List)response.get("fields");
        // A missing or empty fields list leaves the record unchanged.
        if (fields != null && !fields.isEmpty()) {
            List specs = new Vector(fields.size());
            int cnt = fields.size();
            for (int i = 0; i < cnt; ++i) {
                String s = (String)fields.get(i);
                FieldSpec.Var spec = TransferableField.createSystemField(s);
                if (spec != null) {
                    specs.add(spec);
                }
            }
            if (!specs.isEmpty()) {
                suspendChanges();
                FieldUtils.insertFields(this, specs);
                resumeChanges();
            }
        }
    }

    /**
     * When LookupLocationField says a lookup is needed, the location comes from the linked bib
     * record instead of this record's own field.
     */
    @Override
    public Location getLocation() {
        if (LookupLocationField.requiresLookup(this)) {
            return getLookupLocation();
        } else {
            return super.getLocation();
        }
    }

    @Override
    public void prepareForEditor() {
        if (LookupLocationField.requiresLookup(this)) {
            Location location = getLookupLocation();
            FixField locFld = Location.getLocationField(this);
            // The location field is rewritten to the looked-up code only when it differs, so a
            // matching field is not touched.
            if (locFld != null && !locFld.getContent().equals(location.getCode())) {
                suspendChanges();
                FieldUtils.setContent(locFld, location.getCode());
                resumeChanges();
            }
        }
        // System fields are removed before the holdings and coverage steps below insert fields
        // again.
        suspendChanges();
        FieldUtils.removeFields(this, FieldSelector.getSystemFields());
        resumeChanges();
        // updateMARCHoldings runs first, so the generator is applied to the record after its 852
        // has been brought up to date.
        if (supportsMonoHoldings()) {
            updateMARCHoldings();
            suspendChanges();
            FieldUtils.insertFields(
                    this,
                    (List)HoldingsItemFieldGenerator.INSTANCE.get().apply(this));
            resumeChanges();
        }
        if (checkCoverageDatabase()) {
            addCoverageFields();
        }
    }

    @Override
    public synchronized RecordStatus load(boolean fetch) {
        RecordStatus status = super.load(fetch);
        // The finally block keeps suspendChanges paired with resumeChanges even if onLoad throws.
        suspendChanges();
        try {
            SoftLinkCheckDigits.getInstance().onLoad(this);
        }
        finally {
            resumeChanges();
        }
        return status;
    }

    @Override
    public void prepareForUpdate() {
        // The superclass preparation runs before SoftLinkCheckDigits.beforeUpdate sees the record.
        super.prepareForUpdate();
        SoftLinkCheckDigits.getInstance().beforeUpdate(this);

    }
}
