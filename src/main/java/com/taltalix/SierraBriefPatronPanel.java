/*
 * Builds a Swing panel that shows a patron's details as label/value pairs on a GridBagLayout.
 * setRecord stores the record and calls pack, which clears the panel and gathers values keyed by
 * CustomizeToken from the record-profile service, overlaying the record's own fields when the
 * record key is virtual. It then picks one of three static token lists according to the view
 * option read in the constructor and adds a label and a value component for each token. A token's
 * index in its list fixes its grid cell, and NONE entries leave blank cells so that later tokens
 * line up. CustomizeToken also decides date formatting and whether an expiration value is drawn in
 * the warning color.
 */
package com.taltalix;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taltalix.connect.envvariables;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.PatronName;
import com.taltalix.record2.RecordKey;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.Field;
import com.taltalix.recordprofile.PatronProfileUtil;
import com.taltalix.recordprofile.ProfileUtil;
import com.taltalix.recordprofile.RecordProfileManager;
import com.taltalix.sierraweb.ui.SWSelectableText;
import com.taltalix.text.DateValidator;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;
import com.taltalix.util.IIIDateFormat;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JTextArea;
import javax.swing.border.Border;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class SierraBriefPatronPanel   extends iiipanel
{
    /**
     * Record currently shown; setRecord writes it, and both pack and the raw-address lookup read
     * it.
     */
    WorkRec m_record = null;
    WorkRec lastRecord = null;
    String panelText = null;
    /**
     * Shared by every panel instance and looked up lazily on first use in getRecordProfileManager.
     */
    private static RecordProfileManager m_recordprofileManager;

    /**
     * Text lookup used by BriefPatronTextField.internationalize to translate label and value text.
     */
    private static milstring m_String = milstring.getInstance();

    public static final int PATRON_VIEW_BRIEF = 0;
    public static final int PATRON_VIEW_BRIEF_ADDRESS = 1;
    public static final int PATRON_VIEW_FULL = 2;

    /**
     * Chosen once in the constructor from the PATRON_VIEW login option; pack uses it to pick the
     * token list.
     */
    private int m_nView = PATRON_VIEW_BRIEF;

    private static envvariables envvar = new envvariables();
    /**
     * Read once at class load; CustomizeToken.formatValue renders both date types with this
     * format.
     */
    private static String DATEFMT = envvar.getDateFmt();

    /**
     * Height 2 makes the address value span two grid rows; the label stays in one row.
     */
    private static final CustomizeToken ADDR =
        new CustomizeToken(varflds.getName(RecordType.PATRON, "a"), CustomizeToken.STRING, 2);
    private static final CustomizeToken NAME =
        new CustomizeToken(varflds.getName(RecordType.PATRON, "n"));
    private static final CustomizeToken PHONE =
        new CustomizeToken(varflds.getName(RecordType.PATRON, "t"));
    private static final CustomizeToken HOMELIB =
        new CustomizeToken(fixflds.getName("53"));
    private static final CustomizeToken EMAIL =
        new CustomizeToken(varflds.getName(RecordType.PATRON, "z"));
    private static final CustomizeToken BCODE =
        new CustomizeToken(varflds.getName(RecordType.PATRON, "b"));
    /**
     * Its field code matches the one used below to look up ptype descriptions in fixcodes.
     */
    private static final CustomizeToken PTYPE =
        new CustomizeToken(fixflds.getName("47"));
    private static final CustomizeToken PCODE4 =
        new CustomizeToken(fixflds.getName("126"));
    /**
     * DATE values are parsed as yyyy-MM-dd and reformatted in formatValue.
     */
    private static final CustomizeToken BDAY =
        new CustomizeToken(fixflds.getName("51"), CustomizeToken.DATE);
    /**
     * EXP_DATE is the only type that useWarningColor can flag.
     */
    private static final CustomizeToken EXPDATE =
        new CustomizeToken(fixflds.getName("43"), CustomizeToken.EXP_DATE);
    private static final CustomizeToken NONE =
        new CustomizeToken("none"); // used as a place holder to split the page.

    /**
     * In each list the index is the layout position: index i goes to column pair i/5 and row i%5
     * (see addCustomizeElement).
     */
    private static final List<CustomizeToken> DEFAULT_BRIEF_PATRON_VIEW =
        new ArrayList<CustomizeToken>();
    private static final List<CustomizeToken> DEFAULT_BRIEF_PATRON_VIEW_W_ADDR =
        new ArrayList<CustomizeToken>();
    private static final List<CustomizeToken> DEFAULT_FULL_PATRON_VIEW =
        new ArrayList<CustomizeToken>();

    /**
     * This flag only affects the brief view. The full view always includes PCODE4.
     */
    private static final boolean showPCode4 =
        EOFactory.getEOInt("pcode4_max", 0) > 0;

    /**
     * When true, buildPatronProfileDetails tries the record's raw address first and falls back to
     * the separate address columns.
     */
    private static boolean usePatronAddressFromRawField = true;

    static {
        // bdate is the position 3 item, so that it sits under the expire date.
        DEFAULT_BRIEF_PATRON_VIEW.add(NAME);
        // Indices 0 to 3 fill the first column pair. NONE at index 4 leaves that row empty, so
        // PTYPE at index 5 starts the second pair at row 0.
        DEFAULT_BRIEF_PATRON_VIEW.add(BCODE);
        DEFAULT_BRIEF_PATRON_VIEW.add(EXPDATE);
        DEFAULT_BRIEF_PATRON_VIEW.add(BDAY);
        DEFAULT_BRIEF_PATRON_VIEW.add(NONE);
        DEFAULT_BRIEF_PATRON_VIEW.add(PTYPE);
        // When present, PCODE4 takes row 1 of the second pair and moves PHONE and EMAIL down one
        // row.
        if (showPCode4) {
            DEFAULT_BRIEF_PATRON_VIEW.add(PCODE4);
        }
        DEFAULT_BRIEF_PATRON_VIEW.add(PHONE);
        DEFAULT_BRIEF_PATRON_VIEW.add(EMAIL);

        // Here PTYPE sits at index 4 in the first pair. ADDR, at index 6 with height 2, fills rows
        // 1 and 2 of the second pair.
        DEFAULT_BRIEF_PATRON_VIEW_W_ADDR.add(NAME);
        DEFAULT_BRIEF_PATRON_VIEW_W_ADDR.add(BCODE);
        DEFAULT_BRIEF_PATRON_VIEW_W_ADDR.add(EXPDATE);
        DEFAULT_BRIEF_PATRON_VIEW_W_ADDR.add(BDAY);
        DEFAULT_BRIEF_PATRON_VIEW_W_ADDR.add(PTYPE);
        DEFAULT_BRIEF_PATRON_VIEW_W_ADDR.add(EMAIL);
        DEFAULT_BRIEF_PATRON_VIEW_W_ADDR.add(ADDR);
        DEFAULT_BRIEF_PATRON_VIEW_W_ADDR.add(NONE);

        // Without the optional PCODE4 entry, PTYPE (index 4) ends the first pair and PCODE4 (index
        // 5) opens the second. ADDR at index 8 spans rows 3 and 4.
        DEFAULT_FULL_PATRON_VIEW.add(NAME);
        DEFAULT_FULL_PATRON_VIEW.add(BCODE);
        DEFAULT_FULL_PATRON_VIEW.add(EXPDATE);
        DEFAULT_FULL_PATRON_VIEW.add(BDAY);
        DEFAULT_FULL_PATRON_VIEW.add(PTYPE);
        DEFAULT_FULL_PATRON_VIEW.add(PCODE4);
        DEFAULT_FULL_PATRON_VIEW.add(PHONE);
        DEFAULT_FULL_PATRON_VIEW.add(EMAIL);
        DEFAULT_FULL_PATRON_VIEW.add(ADDR);
        DEFAULT_FULL_PATRON_VIEW.add(NONE);
    }


    public SierraBriefPatronPanel() {
        super(new GridBagLayout());
        setBackground(SierraColor.BRIEF_RECORD_PANE_BACKGROUND);
        // Pick up the default patron view
        loginOptions options = optionscache.getInstance();
        // A null option keeps the brief default. Any value other than "BriefAddress" or "Full"
        // also falls back to brief.
        String sView = options.getValue(OptionKey.PATRON_VIEW);
        if (sView != null) {
            if (sView.equals("BriefAddress")) {
                m_nView = PATRON_VIEW_BRIEF_ADDRESS;
            } else if (sView.equals("Full")) {
                m_nView = PATRON_VIEW_FULL;
            } else {
                m_nView = PATRON_VIEW_BRIEF;
            }
        }
    }


    public RecordProfileManager getRecordProfileManager(){
        // The bean is fetched by name through RetrieveMillenniumWSBean on the first call and
        // cached in the static field after that.
        if (m_recordprofileManager == null) {
            RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
            m_recordprofileManager =
                    (RecordProfileManager)beanFinder.findBeanByName("recordprofileManager");
        }
        return m_recordprofileManager;
    }



    /**
     * A value counts only if it is non-null, non-blank and not the literal text "null" in any
     * letter case, so "NULL" and "  " both fail.
     */
    private boolean validString(String str) {
        return ((str != null) && !str.equalsIgnoreCase("null") && (str.trim().length() > 0)) ;
    }

    @Override
    public void pack() {

        // Every pack rebuilds the panel from scratch, so calling setRecord repeatedly does not
        // stack components.
        removeAll();
        // assuming one patron per record.

        WorkRec record = getRecord();
        if ( record != null ) {
            // The key is rebuilt from the record ID's string form; its virtual flag decides
            // whether the work-record values are merged in.
            String sRecordId = record.getRecordID().toString();
            RecordKey recordKey = new RecordKey(sRecordId);
            Map<CustomizeToken, String> values = buildPatronProfileDetails(recordKey);
            if (recordKey.isVirtual()) {
                Map<CustomizeToken, String> vpValues =
                        buildPatronWorkRecDetails(recordKey, record);
                // putAll lets the work-record values replace the profile values for the same
                // tokens. Tokens the work record leaves out keep their profile values.
                values.putAll(vpValues);
            }
            List<CustomizeToken> viewList;
            if (m_nView == PATRON_VIEW_BRIEF_ADDRESS) {
                viewList = DEFAULT_BRIEF_PATRON_VIEW_W_ADDR;
            } else if (m_nView == PATRON_VIEW_FULL) {
                viewList = DEFAULT_FULL_PATRON_VIEW;
            } else {
                viewList = DEFAULT_BRIEF_PATRON_VIEW;
            }


            // The default lists are shared static lists, so each branch copies the list before
            // removing BDAY. Changing the shared list would alter every later pack. Example for
            // the brief list: after removal, NAME, BCODE, EXPDATE, NONE, PTYPE becomes NAME,
            // BCODE, EXPDATE, NONE, NONE, PTYPE, which keeps PTYPE at index 5.
            if (milcircmainpanel.getCurrentMode() instanceof visitingpatronmode) {
                viewList = Lists.newArrayList(viewList); //copy in order to change
                viewList.remove(BDAY);

                viewList.add(4, NONE); //add one here so tokens that come after line up with 3rd column of page.
            }
            // Hide the birthdate when the birth date field can't be displayed.
            else if (!fixflds.canDisplay("51")) {
                viewList = Lists.newArrayList(viewList); // copy in order to change
                viewList.remove(BDAY);
                viewList.add(4, NONE); //add one here so tokens that come after line up with 3rd column of page.
            }


            // The index i is passed as the position, so NONE entries still use up a cell. A token
            // with no entry in values gets a null value.
            for (int i = 0; i < viewList.size(); i++) {
                CustomizeToken token = viewList.get(i);
                if (token != null && token != NONE) {


                    String value = values.get(token);
                    addCustomizeElement(recordKey, token, value, i);
                }
            }

        }
    }

    private Map<CustomizeToken, String> buildPatronWorkRecDetails(
                        RecordKey patronKey, WorkRec record) {
        // A record number of -1 yields an empty map, so pack adds nothing from the work record.
        if (patronKey != null && patronKey.getRecordNumber() == -1) {
            return Maps.newLinkedHashMap();
        }

        Map<CustomizeToken, String> values = Maps.newLinkedHashMap();
        String  phone = FieldUtils.getContent(record, 't');
        values.put(PHONE, phone);
        String  addr  = FieldUtils.getContent(record, 'a');
        // Every '$' separator becomes a line break. An address that ends up blank or "null" is not
        // stored, so the profile address stays.
        addr = StringUtils.replace(addr, "$", "\n");
        if (validString(addr)) {
            values.put(ADDR, addr);
        }
        String  name  = FieldUtils.getContent(record, 'n');
        // Name and email are trimmed to empty and always stored, replacing any profile value.
        // Phone is stored as read.
        name = StringUtils.trimToEmpty(name);
        values.put(NAME, name);
        String  email = FieldUtils.getContent(record, 'z');
        email = StringUtils.trimToEmpty(email);
        values.put(EMAIL, email);
        PatronRecord patron = (PatronRecord) record;
        String  sPType = patron.getPtype();
        // Only a non-empty ptype is translated through fixcodes and stored; otherwise the
        // profile's ptype stays.
        if (!sPType.isEmpty()) {
            sPType = fixcodes.getInstance().getDescription("47", sPType);
            values.put(PTYPE, sPType);
        }
        VarField barcodeField = patron.getBarcodeField();
        // A missing barcode field or empty content leaves the profile barcode in place.
        String barcode = barcodeField == null ? null : barcodeField.getContent();
        if (StringUtils.isNotEmpty(barcode)) {
            values.put(BCODE, barcode);
        }
        formatPatronExpirationDate( values, patron);
        return values;
    }

    private void formatPatronExpirationDate(
            Map<CustomizeToken, String> values, PatronRecord patron) {
        // Only 8-character content is converted; any other length leaves EXPDATE as set by the
        // profile.
        FixField expDateField = FieldSelector.getFixField("43").getFixField(patron);
        String expDate = expDateField.getContent();
        if (expDate != null && expDate.length() == 8) {
            try {
                String sFormat = (new IIIDateFormat()).getDateFmt();
                // The first three letters of the configured date format give the field order used
                // to parse the raw value. The result is always rewritten as yyyy-MM-dd, the form
                // useWarningColor and formatValue parse.
                String sDateFmtPrefix = sFormat.substring(0,3);
                SimpleDateFormat sdf = null;
                if ("ymd".equals(sDateFmtPrefix)) {
                     sdf = new SimpleDateFormat("yyyyMMdd");
                } else if ("mdy".equals(sDateFmtPrefix)) {
                    sdf = new SimpleDateFormat("MMddyy");
                } else if ("dmy".equals(sDateFmtPrefix)) {
                    sdf = new SimpleDateFormat("ddMMyyyy");
                } else {
                    String sMessage =
                        "SierraBriefPatronPanel:Unsupported date format "
                            + sFormat;
                    // An unsupported format, like a parse failure, goes out of this method as an
                    // unchecked exception and stops pack.
                    throw Throwables.propagate(new Exception(sMessage));
                }
                SimpleDateFormat newsdf = new SimpleDateFormat("yyyy-MM-dd");
                values.put(EXPDATE, newsdf.format(sdf.parse(expDate)));
            } catch (Exception e) {
                throw Throwables.propagate(e);
            }
        }
    }

    private Map<CustomizeToken, String> buildPatronProfileDetails(RecordKey patronKey) {
        // A record number of -1 short-circuits before any service call, and the panel then shows
        // only labels with empty values.
        if (patronKey != null && patronKey.getRecordNumber() == -1) {
            return Maps.newLinkedHashMap();
        }
        CitationResponse response = getRecordProfileManager().getCitations(
                Collections.singleton(patronKey), ProfileUtil.getProfileMap("+=sierradetail"));
        // Only the first citation is used, since a single key was requested. An empty entry list
        // would make next() throw NoSuchElementException.
        Citation citation = response.getEntries().iterator().next();
        Collection<Field> lFields = citation.getFields();
        // A non-virtual patron with no fields gives an empty map. A virtual key goes on so that
        // its work-record values can be merged in pack.
        if ((lFields == null || lFields.isEmpty()) && (patronKey != null && !patronKey.isVirtual())) {
            return Maps.newLinkedHashMap();
        }

        Map<CustomizeToken, String> values = Maps.newLinkedHashMap();
        // The lookups below use the profile field names that are keys of this map.
        Map<String, String> hFields = ProfileUtil.fieldsToMapSetFirstField(lFields);
        PatronName patronName = PatronProfileUtil.patronNameForFields(hFields);
        String sName = SierraGUIUtils.formatPatronName(patronName);
        values.put(NAME, sName);
        // The raw-address path signals failure by throwing RuntimeException, which switches to
        // building the address from the separate columns.
        if (usePatronAddressFromRawField ) {
            try {
                values.put(ADDR, getAddressLinesFromCommonRawAddressColumnInDB() );
            } catch (RuntimeException e) {
                values.put( ADDR, getAddressLinesFromDistinctColumnsInDB(hFields) );
            }
        } else {
            values.put( ADDR, getAddressLinesFromDistinctColumnsInDB(hFields));
        }
        String sBarcode = hFields.get("barcode");
        values.put(BCODE,  sBarcode);
        String sPType = hFields.get("ptype");
        // The ptype code is shown as its description from fixcodes, not as the raw code.
        sPType = fixcodes.getInstance().getDescription("47", sPType);
        values.put(PTYPE, sPType);
        String sPhoneNumber = hFields.get("telephone");
        values.put(PHONE, sPhoneNumber);
        String sHomeLib = hFields.get("home_library");
        values.put(HOMELIB, sHomeLib);
        String sBirthDate = hFields.get("birth_date");
        // Blank or "null" dates become "", so useWarningColor and formatValue return early for
        // them.
        if (!validString(sBirthDate)) {
            sBirthDate = "";
        }
        values.put(BDAY, sBirthDate);
        String sExpDate = hFields.get("expiration_date");
        if (!validString(sExpDate)) {
            sExpDate = "";
        }
        values.put(EXPDATE, sExpDate);
        String sEmail = hFields.get("email");
        values.put(EMAIL, sEmail);
        String sPcode4 = hFields.get("pcode4");
        if (!validString(sPcode4)) {
            sPcode4 = "";
        }
        // pcode4 is normalized to "" before its description is looked up, just as ptype is
        // translated above.
        sPcode4 = fixcodes.getInstance().getDescription("126", sPcode4);
        values.put(PCODE4, sPcode4);
        return values;

    }


    private void addCustomizeElement(
            RecordKey recordKey, CustomizeToken token, String value, int position) {
        // Each token adds two components: a label in an even grid column and its value in the next
        // odd column.
        if (token != null && token != NONE) {
            JTextArea textField = new BriefPatronTextField(token.getTokenLabel(), BriefPatronTextField.LABEL);
            GridBagConstraints c = new GridBagConstraints();

            // Position 0 is pinned to the top-left, positions 1 to 4 are left-aligned in the first
            // pair, and later positions fill their cell horizontally.
            if (position == 0) {
                c.anchor = GridBagConstraints.FIRST_LINE_START; // Top left, it is fixed.
            } else if (position / 5 == 0) {
                c.anchor = GridBagConstraints.LINE_START;   // dynamic col1, its presence may shift the text up or down.
            } else {
                c.fill = GridBagConstraints.HORIZONTAL; // what ever we put in here fill it up if needed.
            }
            c.weightx = 1.0;

            // Example: position 6 gives gridx 2 for the label, gridx 3 for the value and gridy 1
            // for both.
            c.gridx = (position / 5 == 0) ? 0 : 2;
            c.gridy = position % 5;
            c.insets = new Insets(0, 8, 0, 0);
            add(textField, c);
            textField = newValueTextField(recordKey, token, value);
            c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.NORTH;
            // A weight of 2.0 against the label's 1.0 gives value columns twice the share of extra
            // width.
            c.weightx = 2.0;
            c.gridheight = token.getHeight();
            c.gridx = (position / 5 == 0) ? 1 : 3;
            c.gridy = (position % 5);
            c.insets = new Insets(0, 8, 0, 0);
            add(textField, c);
        }
    }

    public void setRecord(WorkRec record) {
        m_record = record;
        pack();

    }

    public WorkRec getRecord() {
        return m_record;
    }

    private JTextArea newValueTextField(RecordKey recordKey, CustomizeToken token, String value) {
        // The warning color is decided from the unformatted value, because useWarningColor expects
        // the yyyy-MM-dd form and formatValue may change it.
        boolean warning = token.useWarningColor(value);
        boolean useRaw = false;
        // Values of virtual records use RawTextField, except ptype and pcode4. Under the web skin
        // the choice is ignored and SWSelectableText is used.
        if (recordKey.isVirtual()) {
            useRaw = true;
            // ptype and pcode4 values still go through internationalization.
            if (PTYPE.equals(token) || PCODE4.equals(token)) {
                useRaw = false;
            }
        }
        JTextArea valueTextField;

        String formatValue = token.formatValue(value);
        if (AppContext.isWebSkin()) {
            valueTextField = new SWSelectableText(formatValue);
            valueTextField.setFont(SierraGUIUtils.BRIEF_PANEL_PATRON_LABEL);
            valueTextField.setBackground(SierraColor.BRIEF_RECORD_PANE_BACKGROUND);
            valueTextField.setForeground(warning? SierraColor.WARNING_FONT_COLOR : SierraColor.VALUE_FONT_COLOR);
        } else {
            valueTextField = useRaw ? new RawTextField(BriefPatronTextField.VALUE, warning):
                new BriefPatronTextField(BriefPatronTextField.VALUE, warning);
            ((BriefPatronTextField)valueTextField).setTextValue(formatValue);
        }
        return valueTextField;
    }


    /**
     * Read-only text area shared by labels and values; its type decides font, colors and enabled
     * state.
     */
    private class BriefPatronTextField extends JTextArea
    {
        public static final int LABEL = 0;
        public static final int VALUE = 1;

        public BriefPatronTextField(String text, int type) {
            super(text);
            init(type,true);
        }

        public BriefPatronTextField(int type, boolean warning) {
            super();
            init(type,warning);
        }

        /**
         * The label constructor passes true for the warning flag, but the flag only matters for
         * VALUE.
         */
        private void init(int type, boolean wanring) {
            setBackground(SierraColor.BRIEF_RECORD_PANE_BACKGROUND);
            setEditable(false);

            switch (type)
            {
                case LABEL:
                    setFont(SierraGUIUtils.BRIEF_PANEL_PATRON_LABEL);
                    setForeground(SierraColor.LABEL_FONT_COLOR);
                    setDisabledTextColor(SierraColor.LABEL_FONT_COLOR);
                    // Labels are disabled, and the disabled text color is set to the label color
                    // so they keep that color instead of the disabled default.
                    setEnabled( false );
                    break;
                case VALUE:
                    setFont(SierraGUIUtils.BRIEF_PANEL_PATRON_LABEL);
                    setForeground(wanring? SierraColor.WARNING_FONT_COLOR : SierraColor.VALUE_FONT_COLOR);
                    break;
            }
        }

        public void setBorder(Border border)
        {
            // Do not allow changing
        }

        public void setTextValue(String text) {
            super.setText(text);
        }

        /**
         * JTextArea's String constructor sets its text through this override, so label text goes
         * through internationalize.
         */
        @Override
        public void setText(String text) {
            super.setText(internationalize(text));
        }

        protected String internationalize(String text) {
            return m_String.getString(text);
        }

    }

    /**
     * Overrides internationalize to return text unchanged. newValueTextField picks it for values
     * of virtual records other than ptype and pcode4.
     */
    private class RawTextField extends BriefPatronTextField {
        public RawTextField(int type, boolean warning) {
            super(type, warning);

        }

        @Override
        protected String internationalize(String text) {
            //no internationalization on the raw value.
            return text;
        }

    }

    /**
     * Instances do not override equals or hashCode, so maps and the NONE checks match tokens by
     * identity. Only the static constants above can find their values.
     */
    public static class CustomizeToken {
        public static final int STRING = 1;
        public static final int DATE = 2;
        public static final int EXP_DATE = 3;
        public static final int NUMBER = 4;

        private final String m_sTokenLabel;
        private final int m_iDataType;
        private final int m_iHeight;

        /**
         * Height becomes the gridheight of the value component. The two-argument form uses 1, and
         * the label-only form also uses STRING.
         */
        public CustomizeToken (String tokenLabel, int dataType, int height) {
            m_sTokenLabel = tokenLabel;
            m_iDataType = dataType;
            m_iHeight = height;
        }

        public CustomizeToken (String tokenLabel, int dataType) {
            this (tokenLabel, dataType, 1);
        }

        public CustomizeToken (String tokenLabel) {
            this (tokenLabel, STRING);
        }

        public String toString() {
            return ToStringBuilder.reflectionToString(this , ToStringStyle.SHORT_PREFIX_STYLE);
        }
        public String getTokenLabel() {
            return m_sTokenLabel;
        }

        public int getDataType() {
            return m_iDataType;
        }

        public int getHeight() {
            return m_iHeight;
        }

        /**
         * Returns true only for an EXP_DATE value that parses as yyyy-MM-dd and whose
         * daysPastToday result is no more than the EXPIRY_ALERT_DAYS option (default 0). A parse
         * failure prints a stack trace and returns false.
         */
        public boolean useWarningColor(String value) {

            if (value == null || value.trim().length() == 0) {
                return false;
            }

            if (m_iDataType == EXP_DATE) {
                Date date = null;
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    date = formatter.parse(value);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (date != null) {
                    Calendar expDate = Calendar.getInstance();
                    expDate.setTime(date);

                    long daysToExpire = DateValidator.daysPastToday(expDate);
                    loginOptions options = optionscache.getInstance();
                    int daysBefore = options.getIntValue(OptionKey.EXPIRY_ALERT_DAYS, 0);
                    if (daysToExpire <= daysBefore) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Null or blank values are returned as they are. For both date types, any exception or
         * null result also falls back to the unchanged input.
         */
        public String formatValue(String value) {
            if (value == null || value.trim().length() == 0) {
                return value;
            }

            if (m_iDataType == EXP_DATE) {
                String dateStr = null;
                try {
                    // The expiration string itself goes to MilDenseTimestamp. DATE values are
                    // instead parsed first and passed in as epoch seconds.
                    MilDenseTimestamp duedateTimestamp = new MilDenseTimestamp(value);
                    dateStr = duedateTimestamp.toIIIFormat(DATEFMT, false);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                return (( dateStr != null ) ? dateStr : value );
            }  else if (m_iDataType == DATE) {
                Date date = null;
                String dateStr = null;
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");


                try {
                    date = formatter.parse(value);
                    // getTime() is in milliseconds, so dividing by 1000 gives the seconds this
                    // constructor is given.
                    MilDenseTimestamp duedateTimestamp = new MilDenseTimestamp(date.getTime()/1000);
                    dateStr = duedateTimestamp.toIIIFormat(DATEFMT, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return (( dateStr != null ) ? dateStr : value );
            }
            return value;
        }


    }

    private String getAddressLinesFromDistinctColumnsInDB(
                    Map<String, String> hFields) {
        String address_line1 = hFields.get("address_street");
        String address_line2 = hFields.get("address_line2");
        String lastline = "";
        String city = hFields.get("address_city");
        String region = hFields.get("address_region");
        String postal = hFields.get("address_postal");
        String country = hFields.get("address_country");

        if ( validString(city) ) {
            lastline = lastline + city;
        }
        if ( validString(region) ) {
            lastline = lastline + (lastline.length() > 0 ? ", " + region : region);
        }
        if ( validString(postal) ) {
            lastline = lastline + (lastline.length() > 0 ? " " + postal : postal);
        }
        if ( validString(country) ) {
            lastline = lastline + (lastline.length() > 0 ? ", " + country : country);
        }
        if (( !validString(address_line2)) && validString(lastline)) {
            address_line2 = lastline;
        } else if ( validString(lastline) ){
            address_line2 = address_line2 + " " + lastline;
        }
        if ( validString(address_line1) && validString(address_line2)) {
            return address_line1 + "\n" + address_line2;
        } else if ( validString(address_line1) ){
            return address_line1;
        }
        return "";
    }

    private String getAddressLinesFromCommonRawAddressColumnInDB()
                                                throws RuntimeException {
        WorkRec record = getRecord();
        String rawAddress;
        // Throws when there is no record, when it is not a PatronRecord, or when getAddress1 is
        // null or empty. The caller catches this and falls back to the separate columns.
        if ( record != null && record instanceof  PatronRecord ) {
            rawAddress = ((PatronRecord)record).getAddress1();
            if (rawAddress != null && !rawAddress.isEmpty()) {
                return rawAddressToDisplayString(rawAddress);
            }
        }

        throw new RuntimeException("Could not get address lines from Raw Address column");
    }

    private String rawAddressToDisplayString (String rawAddress) {
        // Splitting on '$' turns "A$B$C" into "A" on the first line and "B C" on the second. split
        // drops trailing empty parts, so "A$" yields just "A", and text with no '$' is returned
        // unchanged.
        String[] addressParts = rawAddress.split("\\$");
        if (addressParts.length > 1) {
            StringBuilder sb = new StringBuilder(addressParts[0] + "\n");
            for(int i = 1; i < addressParts.length; i++) {
                sb.append(addressParts[i]);
                if (i < addressParts.length - 1) {
                    sb.append(" ");
                }
            }
            return sb.toString();
        } else {
            return addressParts[0];
        }
    }
}
