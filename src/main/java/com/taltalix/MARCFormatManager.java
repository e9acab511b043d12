/*
 * Chooses, caches and assigns validators for the MARC tag, indicators and subfield tags of a
 * record document, based on its record type and MARC type. Whether format validation is on is read
 * from a list of record type identifiers kept in the document's default style. When it is on,
 * getValidator builds validators from the field definitions of the MARCFormatFile for that record
 * type and MARC type, and keeps them in a static map keyed by element class, extension and tag.
 * When it is off, or when no definition fits, shared default validators are returned.
 * updateValidators walks the whole document with the visitor to reassign every validator, then
 * copies the style's overwrite setting into the cached and default validators. All of this state
 * is static, so every document shares it.
 */
package com.taltalix;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.record.RecordType;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;
import com.taltalix.text.MARCIndicator;
import com.taltalix.text.MARCTag;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordElement;
import com.taltalix.text.RecordElementVisitor;
import com.taltalix.text.RecordRootElement;
import com.taltalix.text.ReplaceRequest;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldTag;
import com.taltalix.text.Validator;
import com.taltalix.util.CharacterRange;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.Style;

/**
 * Manager of MARC Format files and Validators.
 **/
public class MARCFormatManager {

    /**
     * Maps keys to ElementValidators.
     **/
    private static Map m_hValidators = new HashMap();

    /**
     * Maps extensions of Format files to MARCFormatFile objects.
     **/
    private static Map m_hFiles = new HashMap();

    /**
     * Shared single visitor; updateValidators restarts it with setStart on each call, so it cannot
     * walk two documents at once.
     */
    private static MARCValidatorVisitor m_validatorVisitor = new MARCValidatorVisitor();

    /**
     * Shared defaults used when format validation is off or no field definition applies;
     * updateValidators resets their fixed-length flag, so every document sees the latest setting.
     */
    private static final MARCValidator
        DFLT_MARC_TAG_VALIDATOR = new MARCTagValidator();
    private static final MARCValidator
        DFLT_MARC_IND_VALIDATOR = new MARCIndicatorValidator();
    private static final MARCValidator
        DFLT_MARC_CHI_IND_VALIDATOR = new MARCIndicatorValidator('c');
    private static final MARCValidator
        DFLT_MARC_UNI_IND_VALIDATOR = new MARCIndicatorValidator('u');
    private static final MARCValidator
        DFLT_SFLD_TAG_VALIDATOR = new SubfieldTagValidator();

    /**
     * True only when a file was registered with putFile under the extension (MARC type char, if
     * any, plus record type identifier) and that file defines at least one MARC field.
     */
    public static boolean hasFormatFile(RecordType rectype, char cMARCType) {

        MARCFormatFile file = getFile(getExtension(rectype, cMARCType));

        if (file == null) {
            return false;
        }

        return file.getMARCFields().size() > 0;
    }

    /**
     * The enabled record types are one concatenated string of identifiers, so this is a plain
     * substring test; a missing string means disabled.
     */
    public static boolean isEnabledMARCFormatValidation(RecordDocument doc) {

        Style style = doc.getStyle("default");

        // NOTE: method name is misleading
        String sRectypes = RecordConstants.getShowRectypesMARCValidation(style);

        return sRectypes != null
            && sRectypes.indexOf(doc.getRecordType().getIdentifier()) >= 0;

    }

    public static void setEnabledMARCFormatValidation(RecordDocument doc,
        boolean bEnable) {

        Style style = doc.getStyle("default");

        String sRectypeID = doc.getRecordType().getIdentifier();

        // NOTE: method name is misleading
        String sValid = RecordConstants
            .getShowRectypesMARCValidation(style);

        if (sValid == null) {
            sValid = "";
        }

        // Every occurrence is removed before appending, so enabling twice keeps one copy and
        // disabling drops it; replaceAll reads the identifier as a regular expression. Example:
        // list "ab", identifier "b": enable gives "a" then "ab", disable leaves "a".
        sValid = sValid.replaceAll(sRectypeID, "");

        if (bEnable) {
            sValid += sRectypeID;
        }

        RecordConstants.setShowRectypesMARCValidation(style, sValid);

        // getValidator reads the list again on each call, so every element must be revisited for
        // the change to take effect.
        updateValidators(doc);
    }

    /**
     * Sets the fixed field setting and calls <b>updateValidator()</b> for
     * each element.
     **/
    public static void updateValidators(RecordDocument doc) {

        // The visitor runs first because it can create and cache new validators; the loop below
        // then gives those the style's overwrite flag too, instead of the value their constructor
        // read.
        m_validatorVisitor.updateValidators(doc);

        Style style = doc.getStyle("default");
        boolean ovr = RecordConstants.isOverwriteMARC(style);

        // The cache may also hold validators that were not made here (taken from
        // elem.getValidator()), hence the instanceof test.
        for (Iterator i = m_hValidators.values().iterator(); i.hasNext(); ) {
            Object value = i.next();
            if (value instanceof MARCValidator) {
                ((MARCValidator) value).hasFixedLength(ovr);
            }
        }

        DFLT_MARC_TAG_VALIDATOR.hasFixedLength(ovr);
        DFLT_MARC_IND_VALIDATOR.hasFixedLength(ovr);
        DFLT_MARC_CHI_IND_VALIDATOR.hasFixedLength(ovr);
        DFLT_MARC_UNI_IND_VALIDATOR.hasFixedLength(ovr);
        DFLT_SFLD_TAG_VALIDATOR.hasFixedLength(ovr);
    }

    public static void updateValidator(RecordElement elem) {
        elem.setValidator(getValidator(elem));
    }

    /**
     * Order of decisions: validation disabled or check-in with a MARC type gives the default
     * validator. Otherwise the tag (880 is remapped) and extension form a cache key. On a miss,
     * tag elements validate against the whole field map, while other elements need a definition
     * for their tag or fall back to the default. Elements that are not a tag, indicator or
     * subfield tag get null from the default path.
     */
    public static Validator getValidator(RecordElement elem) {

        RecordDocument doc = elem.getRecordDocument();
        char cMARCType = FieldUtils.getMARCType(doc);
        RecordType rectype = doc.getRecordType();

        if (!isEnabledMARCFormatValidation(doc)) {
            return getDefaultValidator(elem);
        }

        // Check-in records with a MARC type get the default validators
        if ((rectype == RecordType.CHECKIN)
            && (cMARCType != ' ') && (cMARCType != (char) 0)) {
            return getDefaultValidator(elem);
        }

        // -1 when the element has no enclosing MARCField; a lookup with -1 then finds no
        // definition, so such elements use the default validator.
        int nMARCTag = getMARCTag(elem);

        // For 880 fields the first three characters of subfield 6 select the definition. Example:
        // subfield 6 content "245-01" maps to 245.
        if (nMARCTag == 880) {

            // use the tag of subfields that match subfield 6
            nMARCTag = map880ToReal(elem);
        }

        // Tag validators are keyed by class and extension only, because they check against every
        // field of the file, not one tag.
        Object key = getKey(elem, getExtension(rectype, cMARCType), nMARCTag);

        Validator val = (Validator) m_hValidators.get(key);

        if (val == null) {

            MARCFormatFile data = MARCFormatFile.getInstance(rectype, cMARCType);
            MARCFormatFile.MARCFormatField field = data.getMARCFormatField(nMARCTag);

            // requirement #1: if it is a MARCTag, field can be null
            if (elem instanceof MARCTag) {

                // A file with no fields leaves the map null inside MARCTagValidator, so it then
                // accepts any digits and spaces.
                val = new MARCTagValidator(data.getMARCFields());
            }

            // requirement #2: if not a MARCTag, field must not be null
            else {

                if (field == null) {
                    return getDefaultValidator(elem);
                }

                if (elem instanceof MARCIndicator) {
                    if (((MARCIndicator) elem).isFirst()) {
                        val = new MARCIndicatorValidator(field
                            .getIndicator1Range());
                    }
                    else {
                        val = new MARCIndicatorValidator(field
                            .getIndicator2Range());
                    }
                }
                else if (elem instanceof SubfieldTag) {

                    val = new SubfieldTagValidator(field.getSubfieldRange());
                }
                else {

                    // Other element kinds keep their current validator, which is then cached.
                    // Later elements of the same class, extension and tag reuse that first
                    // element's validator.
                    val = elem.getValidator();
                }
            }

            // A null result is not cached, so the next call repeats the lookup.
            if (val != null) {
                m_hValidators.put(key, val);
            }
        }

        return val;
    }

    /**
     * Same checks as getValidator, but it always yields a subfield-tag validator whatever the
     * element's class. The key matches getKey for an element whose class is exactly SubfieldTag,
     * so both methods share that cache entry.
     */
    public static Validator getSubfieldValidator(RecordElement elem) {

        RecordDocument doc = elem.getRecordDocument();
        char cMARCType = FieldUtils.getMARCType(doc);
        RecordType rectype = doc.getRecordType();

        if (!isEnabledMARCFormatValidation(doc)) {
            return getDefaultValidator(elem);
        }

        // Check-in records with a MARC type get the default validators
        if ((rectype == RecordType.CHECKIN)
            && (cMARCType != ' ') && (cMARCType != (char) 0)) {
            return getDefaultValidator(elem);
        }

        int nMARCTag = getMARCTag(elem);

        if (nMARCTag == 880) {

            // use the tag of subfields that match subfield 6
            nMARCTag = map880ToReal(elem);
        }

        Object key = getSubfieldKey(getExtension(rectype, cMARCType), nMARCTag);

        Validator val = (Validator) m_hValidators.get(key);

        if (val == null) {

            MARCFormatFile data = MARCFormatFile.getInstance(rectype, cMARCType);
            MARCFormatFile.MARCFormatField field = data.getMARCFormatField(nMARCTag);

            if (field == null) {
                return getDefaultValidator(elem);
            }

            val = new SubfieldTagValidator(field.getSubfieldRange());

            if (val != null) {
                m_hValidators.put(key, val);
            }
        }

        return val;
    }

    /**
     * Unlike the methods above, this ignores the enable setting and the check-in rule. It returns
     * null when the file has no definition for the tag.
     */
    public static CharacterRange getSubfieldRange(RecordElement elem) {

        RecordDocument doc = elem.getRecordDocument();
        char cMARCType = FieldUtils.getMARCType(doc);
        RecordType rectype = doc.getRecordType();

        MARCFormatFile data = MARCFormatFile.getInstance(rectype, cMARCType);
        int nMARCTag = getMARCTag(elem);

        if (nMARCTag == 880) {
            // use the tag of subfields that match subfield 6
            nMARCTag = map880ToReal(elem);
        }

        MARCFormatFile.MARCFormatField field = data.getMARCFormatField(nMARCTag);

        if (field != null) {
            return field.getSubfieldRange();
        }
        else {
            return null;
        }
    }

    /**
     * Any failure falls back to 880: no subfield 6, content shorter than three characters, or
     * non-numeric text, since every exception is caught.
     */
    private static int map880ToReal(RecordElement elem) {

        // get the first subfield 6, parse out the number, and use
        // that as your new tag

        MARCField mfield = getMARCField(elem);

        try {
            Subfield sMatch = FieldUtils.getSubfield(mfield, '6');
            return Integer.valueOf(sMatch.getContent().substring(0, 3)).intValue();
        }
        catch (Exception e) {

            // in this scenario, 880 is the best you can do
        }

        return 880;
    }

    /**
     * Returns <b>null</b> if no file has been put for the extension.
     **/
    public static MARCFormatFile getFile(String sExtension) {
        return (MARCFormatFile)m_hFiles.get(sExtension);
    }

    public static void putFile(String sExtension, MARCFormatFile data) {
        m_hFiles.put(sExtension, data);
    }

    /**
     * For MARC type 'c', tags 700–799 get the 'c' indicator variant and other tags the plain one.
     * An indicator whose parent is not a MARCField gets null. Any element kind not tested here
     * also gets null.
     */
    private static Validator getDefaultValidator(RecordElement elem) {

        Validator val = null;

        if (elem instanceof MARCIndicator) {

            RecordDocument doc = elem.getRecordDocument();
            char cMARCType = FieldUtils.getMARCType(doc);
            doc.getRecordType();

            if (cMARCType == 'c') {

                Element parentElem = elem.getParentElement();

                if (parentElem instanceof MARCField) {

                    int nMARCNum = ((MARCField) parentElem).getMARCTagElement()
                        .getMARC();

                    if (nMARCNum >= 700 && nMARCNum < 800) {

                        val = DFLT_MARC_CHI_IND_VALIDATOR;
                    }
                    else {

                        val = DFLT_MARC_IND_VALIDATOR;
                    }
                }
            }
            else if (cMARCType == 'u') {

                val = DFLT_MARC_UNI_IND_VALIDATOR;
            }
            else {

                val = DFLT_MARC_IND_VALIDATOR;
            }
        }
        else if (elem instanceof SubfieldTag) {

            val = DFLT_SFLD_TAG_VALIDATOR;
        }
        else if (elem instanceof MARCTag) {

            val = DFLT_MARC_TAG_VALIDATOR;
        }

        return val;
    }

    private static MARCField getMARCField(RecordElement elem) {

        Element e;

        // Starts at the element itself and climbs parents; returns null if no ancestor is a
        // MARCField.
        for (e = elem; !(e instanceof MARCField) && (e != null); e = e
            .getParentElement()) {
            // do nothing
        }

        return (MARCField) e;
    }

    private static int getMARCTag(RecordElement elem) {

        MARCField field = getMARCField(elem);

        return field != null ? field.getMARCTag() : -1;
    }

    /**
     * Example for a first indicator of tag 245: class name + "true" + extension + "245". The
     * boolean keeps first and second indicators in separate entries, because each uses its own
     * range.
     */
    private static Object getKey(RecordElement elem, String sExtension,
        int nMARCTag) {

        StringBuffer buf = new StringBuffer();

        buf.append(elem.getClass().getName());

        if (elem instanceof MARCTag) {

            buf.append(sExtension);
        }
        else if (elem instanceof MARCIndicator) {

            buf.append(((MARCIndicator) elem).isFirst());
            buf.append(sExtension);
            buf.append(String.valueOf(nMARCTag));
        }
        else {

            buf.append(sExtension);
            buf.append(String.valueOf(nMARCTag));
        }

        return buf.toString();
    }

    private static Object getSubfieldKey(String sExtension, int nMARCTag) {

        StringBuffer buf = new StringBuffer();

        buf.append(SubfieldTag.class.getName());
        buf.append(sExtension);
        buf.append(String.valueOf(nMARCTag));

        return buf.toString();
    }

    /**
     * Example: MARC type 'c' and identifier "b" give "cb"; '\0' or a space gives "b". Because char
     * is unsigned, "> '\0'" only excludes '\0'.
     */
    private static String getExtension(RecordType rectype, char cMARCType) {

        StringBuffer buf = new StringBuffer();

        if (cMARCType > '\0' && cMARCType != ' ') {
            buf.append(cMARCType);
        }

        buf.append(rectype.getIdentifier());

        return buf.toString();
    }

    /**
     * The fixed-length flag starts from an options lookup in the constructor. updateValidators
     * later overwrites it with the document style's overwrite setting.
     */
    public static abstract class MARCValidator extends Validator {

        private boolean im_bFixedLength;

        protected MARCValidator() {

            loginOptions opts = optionscache.getInstance();

            im_bFixedLength = opts.getBooleanValue(OptionKey.EDITOR_OVERWRITE_MARC);
        }

        public boolean hasFixedLength() {
            return im_bFixedLength;
        }

        public void hasFixedLength(boolean b) {
            im_bFixedLength = b;
        }
    }

    public static class MARCTagValidator extends MARCValidator {

        private Map im_hValidTags = null;

        public MARCTagValidator() {
            this(null);
        }

        /**
         * An empty map is stored as null, so the validator switches to the plain digit check
         * instead of rejecting every tag.
         */
        public MARCTagValidator(Map hValidTags) {
            if (hValidTags != null && hValidTags.size() > 0) {
                im_hValidTags = hValidTags;
            }
        }

        /**
         * Empty text is valid only without a tag map. More than three characters is always
         * invalid. With a map, the text must parse as an Integer key of the map; " 45" fails to
         * parse and is rejected. Without a map, digits and spaces in any order pass, e.g. "24 ".
         */
        public boolean segmentIsValid(Segment txt) {

            int txtCount = txt.count;

            if (txtCount == 0) {

                return im_hValidTags == null;
            }
            else if (txtCount > 3) {

                return false;
            }
            else if (im_hValidTags != null) {

                try {

                    Integer mtag = Integer.valueOf(txt.toString());

                    return im_hValidTags.containsKey(mtag);
                }
                catch (NumberFormatException e) {

                    return false;
                }
            }
            else {

                char[] txtArray = txt.array;
                int txtOffset = txt.offset;

                for (int i = txtOffset + txt.count - 1; i >= txtOffset; i--) {

                    char c = txtArray[i];

                    if (!Character.isDigit(c) && c != ' ') {
                        return false;
                    }
                }
            }

            return true;
        }

        public boolean canReplace(RecordElement elem, ReplaceRequest req) {
            return true;
        }

    }

    public static class MARCIndicatorValidator extends MARCValidator {

        private CharacterRange im_range;
        private boolean im_bStrict;
        private char im_cMARCType = ' ';

        /**
         * Leaves the range null and strict false, so this is the lenient check plus one extra
         * character for the given MARC type.
         */
        public MARCIndicatorValidator(char cMARCType) {
            im_cMARCType = cMARCType;
        }

        public MARCIndicatorValidator() {
            im_range = null;
            im_bStrict = false;
        }

        public MARCIndicatorValidator(CharacterRange range) {
            im_range = range;
            im_bStrict = true;
        }

        /**
         * Empty is valid and more than one character is invalid. In strict mode the character must
         * be in the range, or be a space if the range is null. In lenient mode a space or digit
         * passes, plus 'A' for MARC type 'c' and '|' for 'u'.
         */
        public boolean segmentIsValid(Segment txt) {

            int txtCount = txt.count;

            if (txt.count == 0) {

                return true;
            }
            else if (txt.count > 1) {

                return false;
            }
            else {

                char c = txt.array[txt.offset];

                if (im_bStrict) {

                    if (im_range != null) {

                        return im_range.contains(c);
                    }
                    else {

                        return c == ' ';
                    }
                }
                else if (c != ' ' && !Character.isDigit(c)) {

                    if (im_cMARCType == 'c') {

                        if (c == 'A') {
                            return true;
                        }
                    }
                    else if (im_cMARCType == 'u') {

                        if (c == '|') {
                            return true;
                        }
                    }

                    return false;
                }
            }

            return true;
        }

        public boolean canReplace(RecordElement elem, ReplaceRequest req) {
            return true;
        }

    }

    public static class SubfieldTagValidator extends MARCValidator {

        private CharacterRange im_range;
        private boolean im_bStrict;

        public SubfieldTagValidator() {
            im_range = null;
            im_bStrict = false;
        }

        public SubfieldTagValidator(CharacterRange range) {
            im_range = range;
            im_bStrict = true;
        }

        /**
         * A subfield tag is '|' optionally followed by one code character; empty text and a lone
         * "|" are valid. Strict mode with a null range rejects everything, including empty text.
         * Lenient mode takes a digit or lowercase letter: "|a" passes, "|A" fails.
         */
        public boolean segmentIsValid(Segment txt) {

            if (im_bStrict && im_range == null) {
                return false;
            }

            char[] txtArray = txt.array;
            int txtOffset = txt.offset;

            switch (txt.count) {
                case 0:
                    break;
                case 1:
                    if (txtArray[txtOffset] != '|') {
                        return false;
                    }
                    break;
                case 2:
                    if (txtArray[txtOffset] != '|') {
                        return false;
                    }

                    char c = txtArray[txtOffset + 1];

                    if (im_bStrict) {

                        if (!im_range.contains(c)) {
                            return false;
                        }
                    }
                    else if (!Character.isDigit(c) &&
                        !(Character.isLetter(c) && Character.isLowerCase(c))) {

                        return false;
                    }

                    break;
                default:
                    return false;
            }

            return true;
        }

        public boolean canReplace(RecordElement elem, ReplaceRequest req) {
            return true;
        }

        /**
         * Always reports variable length, ignoring the flag that updateValidators sets.
         */
        public boolean hasFixedLength() {
            return false;
        }


    }

    /**
     * updateValidators starts at the document root and calls next() until hasNext() is false; the
     * visit callbacks below assign the validators.
     */
    public static class MARCValidatorVisitor extends RecordElementVisitor {

        public void updateValidators(RecordDocument doc) {

            setStart((RecordRootElement) doc.getDefaultRootElement());

            while (hasNext()) {

                next();
            }
        }

        public void visit(ElementSpec elem) {
            // do nothing
        }

        /**
         * Assumes every subfield spec reached in a record document is a Subfield text element;
         * only its tag element gets a validator.
         */
        public void visitSubfield(ElementSpec.Subfld sfldSpec) {

            Subfield sfld = (Subfield) sfldSpec;

            updateValidator(sfld.getTagElement());
        }

        public void visitMARCField(FieldSpec.MARC mfldSpec) {

            MARCField mfld = (MARCField) mfldSpec;

            updateValidator(mfld.getMARCTagElement());
            updateValidator(mfld.getMARCIndicator1Element());
            updateValidator(mfld.getMARCIndicator2Element());

            // The field's tag and both indicators are updated before this visitor is handed to the
            // field itself.
            mfld.startVisitor(this);
        }

    }
}
