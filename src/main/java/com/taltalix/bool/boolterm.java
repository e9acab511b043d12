/*
 * Holds one term of a boolean search (target type, field code, operator and up to two values) and
 * converts it between three forms: the six-string layout used by the back end, which createTerm
 * reads and getServerRepresentation writes; display text, from toString and the formatted-value
 * getters; and a domain Query, from asQuery. Date values are rewritten in both directions through
 * a replaceable DateParser supplier. setField and setOperator keep the exist operators matched to
 * whether the field is a linked-record field, and setOperator clears values the operator does not
 * take. Operators are singletons registered by ID in a map, and server lookups scan that map by
 * server ID.
 */
package com.taltalix.bool;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.domain.ReviewFileDefinitionReader;
import com.taltalix.bool.domain.TargetQuery;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.bool.domain.Term;
import com.taltalix.date.DateParser;
import com.taltalix.datefield;
import com.taltalix.fldspecpopmodel;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.RecordBridge;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * This class represents one term of a boolean search expression
 */
public class boolterm
{
    /**
     * Value written for an empty date when sending to the server; adjustDateValueFromServer turns
     * it back into an empty string.
     */
    private static final String BLANKDATE = "      ";
    /**
     * Second blank-date form accepted from the server; like BLANKDATE, it is mapped to an empty
     * string on the way in.
     */
    private static final String BLANKDATE_ALT = "  -  -  ";

    private TargetType m_targetType;
    private String m_Field;
    private Operator m_operator;
    private String m_sValue1;
    private String m_sValue2;

    /**
     * Record type used by getValue1Desc and toString to pick the description model for values. It
     * is static, so setLinkedRectype changes it for every term at once.
     */
    private static String m_sSelRectype = RecordType.BIB.getIdentifier();
    /**
     * Two-space separator placed between the parts of toString output.
     */
    private static final String m_sDelimiter = "  ";

    private static Logger logger = Logger.getLogger(boolterm.class);

    /**
     * Swaps the DateParser source used by every date conversion in this class. Passing null
     * restores the memoized default, so a test can reset what it changed.
     */
    @VisibleForTesting
    static void supplyDateParserUsing(Supplier<DateParser> supplier) {
        dateParserSupplier = supplier != null ? supplier : defaultDateParserSupplier;
    }
    
    /**
     * Empty term: no target type, field or operator, and blank values, so isEmpty answers true.
     */
    public boolterm()
    {
        this(null, "", null, "", "");
    }
    
    /**
     * Term with only a target type, ready for its field, operator and values to be set.
     */
    public boolterm(TargetType targetType)
    {
        this(targetType, "", null, "", "");
    }
    
    /**
     * Rewrites the negative pseudo-field codes -1 through -7 to numeric field codes. Non-numeric
     * text, non-negative numbers and other negatives are returned unchanged. Only the constructors
     * use this, so setField stores its argument as given.
     */
    private String _fixField(String sField)
    {
        try
        {
            int nField = Integer.parseInt(sField);
            if (nField >= 0) return sField;
            
            // Example: "-3" parses to -3, and 67200 - (-3) gives "67203"; "-8" falls to the
            // default case and stays "-8".
            switch (nField)
            {
              case -1:
              case -2:
              case -3:
              case -4:
              case -5:
              case -6:
              case -7:
                // -n maps to field 6720n
                return Integer.toString(67200 - nField);
                
              default:
                return sField;
                
            }
        }
        catch (NumberFormatException nfe)
        {
            return sField;
        }
    }
    
    /**
     * The field is normalised through _fixField. The values are stored exactly as passed, and no
     * operator/field matching is done here, unlike setOperator.
     */
    public boolterm(TargetType targetType, String sField, Operator op, 
                    String sValue1, String sValue2)
    {
        m_targetType = targetType;
        m_Field = _fixField(sField);
        m_operator = op;
        m_sValue1 = sValue1;
        m_sValue2 = sValue2;
    }

    /**
     * Looks up by operator ID, not server ID. Only the plain EXIST and NOT_EXIST are registered
     * under "e" and "n", so the link variants can't be found this way. A null or unknown ID gives
     * null.
     */
    public static Operator getOperator(String s)
    {
        return s != null ? (Operator) m_allOperators.get(s) : null;
    }

    /** Look up an Operator by its server ID. */
    public static Operator getOperator(String sField, char cServerID)
    {
        // For the linked-record field "^", server IDs 'n' and 'e' select the link variants, which
        // are not in the map. For any other field the same IDs fall through to the plain EXIST and
        // NOT_EXIST.
        if(sField.equals("^")){// linked-record field
            if(cServerID == 'n')
                return LINK_NOT_EXIST;
            else if(cServerID == 'e')
                return LINK_EXIST;
        }
        // Linear scan that returns the first registered operator whose server ID matches, or null
        // if none does.
        for (Iterator i = m_allOperators.values().iterator(); i.hasNext(); )
        {
            Operator op = (Operator) i.next();
            if (op.getServerID() == cServerID)
                return op;
        }
        return null;
    }
    
    /**
     * Create a term item from the string data returned from the back end
     */
    public static boolterm createTerm(String sTargetType,String sVarfield,String sFixfield, String sOperator, String sValue1, String sValue2)
    {
        // Builds the field code by joining the varfield and fix type. Examples: var "@ " with fix
        // "5" gives "@ 05", and var "P" with fix "3" on an order target stays "P3". The operator
        // comes from the first character of sOperator, read as a server ID. Values are then
        // converted for display: dates to timestamps, and record and course ids to formal names.
        TargetType targetType = TargetType.getType(sTargetType);
        String varStr = sVarfield;
        // "@ " is kept with its trailing space, because that two-character prefix is part of
        // special field codes such as "@ 05". getServerRepresentation splits it back off with
        // substring(0, 2).
        if (!varStr.equals("@ ")) {
          varStr = varStr.trim ();
        }
        String fixStr = sFixfield.trim ();
        // A zero fix type means there is none, so the field code is just the varfield.
        if (fixStr.equals ("0") || fixStr.equals ("00")) {
          fixStr = "";
        }
        /* Single-digit fix types get a leading 0, except for the
         * order record P fields.
         */
        if (fixStr.length () == 1) {
          // Order-record paid fields ("P" varfield) keep a single-digit fix type. That is how "P1"
          // to "P8" match the paid-field mappings used in asQuery.
          if (targetType.getRecordType () != RecordType.ORDER 
              || varStr.length () <= 0 
              || varStr.charAt (0) != 'P')
          {
            fixStr = "0" + fixStr;
          }
        }
        
        String sType = varStr + fixStr;
        String sOp = sOperator;
        // An empty operator string leaves the term without an operator. isValidTerm then rejects
        // the term.
        Operator termOp = sOp.length() > 0 ? getOperator(varStr, sOp.charAt(0)) : null;
        
        String valueOne = sValue1;
        String valueTwo = sValue2;
        
        boolterm term = new boolterm(targetType, sType, termOp, valueOne, valueTwo);
        // Relative date operators such as "is this many days ago" carry counts, not dates, so
        // their values are stored as received.
        if (term.isDateField()) {
            if (termOp == null || !termOp.isRelativeDateOperator()) {
                // convert the server date values to the display format
                term.setValue1(adjustDateValueFromServer(valueOne));
                term.setValue2(adjustDateValueFromServer(valueTwo));
            }
            else {
                    term.setValue1(valueOne);
                    term.setValue2(valueTwo);
                }        
        }
        else {
            // Both values are parsed before either is used. If either one fails to parse as a
            // RecordID, both raw values are stored instead, even when only value1 matters for a
            // course id field.
            try  {
                    // values that parse as record ids are stored by their formal name
                    RecordID id1 = RecordID.getRecordID(valueOne);
                    RecordID id2 = RecordID.getRecordID(valueTwo);
                    if (term.isCourseIdField ()){
                        term.setValue1(id1.getFormalName());
                    }// a course id term has only value1
                    if (term.isRecordNumField ()) {
                        term.setValue1(id1.getFormalName());
                        term.setValue2(id2.getFormalName());                        
                    }
                    
                }
                catch (RecordID.ParseException e)
                {
                    term.setValue1(valueOne);
                    term.setValue2(valueTwo);
                }
            
        }
        
        return term;
    }

    /**
     * Answer a string[6] that represents the 'save item' data format:
     *      targettype, varfield, fieldtype, operator, value1, value2
     * when passed to the backend
     */
    public static String[] getServerRepresentation(boolterm term)
    {
        // Inverse of createTerm's field handling. It splits the field code back into varfield and
        // fix type, then converts display values to server form. Examples: "a" gives ["a","0"],
        // "!245" gives ["!245","0"], "@ 05" gives ["@ ","05"], "P3" gives ["P","3"], and "81"
        // gives [" ","81"]. Returns null when the field is empty.
        String[] strs = new String[6];
        // targetType
        TargetType targetType = term.getTargetType();
        if (targetType != null)
        strs[0] = targetType.getID();
        // field type
        String field = term.getField();
        
        // A term without a field can't be sent, so the caller gets null rather than an array.
        if (field == null || field.length() == 0)
        {
          System.err.println("convert term: field type is empty:" + term);
          return null;
        }
        // Single-character tag fields and '!' fields are sent whole, with fix type "0". createTerm
        // turns that back into an empty fix type.
        if (field.length() == 1 || field.charAt(0) == '!') {
            strs[1] = field;
            strs[2] = "0";
        }
        else if (field.charAt(0) == '@') {
            // special field - split into prefix and fix type
            strs[1] = field.substring(0, 2);
            // Everything after the two-character "@ " prefix is the fix type.
            strs[2] = field.substring(2);
        }
        else if (field.charAt(0) == 'P') {
            // special field - split into prefix and fix type
            strs[1] = "P";
            // Everything after "P" is the fix type, matching createTerm's rule that order P fields
            // keep a single digit.
            strs[2] = field.substring(1);
        }
        else {
            // varfield - sent as a blank varfield string
            strs[1] = " ";
            // fix
            strs[2] = field;
        }
        // term op
        Operator op = term.getOperator ();
        // The server receives the operator's server ID, which can differ from its ID. For example,
        // NOT_EQUAL_TO has ID "!=" but goes as "~".
        strs[3] = op != null ? String.valueOf(op.getServerID()) : "";
        strs[4] = term.getValue1();
        strs[5] = term.getValue2();
        
        // With no operator, value1 is still converted. With a relative date operator, both values
        // go through unchanged because they are counts. Otherwise value2 is converted only when
        // the operator takes two arguments.
        if (term.isDateField())
        {   // date field -- format date string for server
            Operator termOp = term.getOperator();
            if (termOp == null)
            {
                strs[4] = adjustDateValueToServer(strs[4]);
            }
            else if (!termOp.isRelativeDateOperator()) 
            {  // if op is not a relative date op
                strs[4] = adjustDateValueToServer(strs[4]);
                if (termOp.getArgCount() > 1) // i.e., the op takes 2 args 
                    strs[5] = adjustDateValueToServer(strs[5]);
            }
        }
        // Drops the first and last characters of a course id value. Example: a four-character
        // value "abcd" goes as "bc".
        if (term.isCourseIdField() && strs[4].length() > 1)
        { 
            strs[4] = strs[4].substring(1, strs[4].length() - 1);    
        }
        // Record number values that start with '.' and are longer than three characters lose their
        // first and last characters. Example: ".x1234" goes as "x123". Shorter values pass
        // through.
        if (term.isRecordNumField())
        {
            if (strs[4].length() > 3 && strs[4].charAt(0) == '.') {
              strs[4] = strs[4].substring(1, strs[4].length() - 1); 
            }
            if (strs[5].length() > 3 && strs[5].charAt(0) == '.') {
              strs[5] = strs[5].substring(1, strs[5].length() - 1);    
            }     
        }

        // Turns any remaining null (a null target type or value) into "", so the back end always
        // receives six non-null strings.
        int len = strs.length;
        for (int i = 0; i < len; ++i)
            if (strs[i] == null) strs[i] = "";

        return strs;
    }

    /**
     * Convert a date value into the format passed to the server.
     * Season strings and unparseable values are returned unchanged.
     */
    private static String adjustDateValueToServer(String s)
    {
        // A null or empty value becomes the blank-date string rather than an empty one.
        if (Strings.nullToEmpty(s).isEmpty()) {
            return BLANKDATE;
        }
        DateParser dateParser = dateParserSupplier.get();
        // Season strings are only checked for when longer than nine characters. They are passed
        // through without parsing.
        if ((s).length() > 9 && dateParser.isSeasonString(s)){
            return s;
        }
        try
        {
            // The value is parsed and then formatted by the same DateParser, so any text it can
            // parse comes out in that parser's format.
            Calendar cal = dateParser.parse(s);
            return dateParser.format(cal);
        }
        catch (ParseException e)
        {
            return s;
        }

    }

    /**
     * Convert a date value returned by the server into a timestamp string.
     * Blank dates become an empty string.
     */
    private static String adjustDateValueFromServer(String sValue)
    {
        // Both server blank-date forms become "", the same empty value that
        // adjustDateValueToServer turns back into BLANKDATE.
        if (sValue.equals(BLANKDATE) || sValue.equals(BLANKDATE_ALT))
            return "";
        DateParser dateParser = dateParserSupplier.get();
        // Season strings longer than nine characters pass through as received, matching the check
        // in adjustDateValueToServer.
        if (sValue != null && sValue.length() > 9 && dateParser.isSeasonString(sValue)){
            return sValue;
        }
        try
        {
            // A parsed date is stored as a MilDenseTimestamp string. getFormattedValue later
            // formats that string for display through datefield.
            Calendar cal = dateParser.parse(sValue);
            MilDenseTimestamp mts = new MilDenseTimestamp(cal);
            return mts.toString();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return sValue;
        }
    }

    public TargetType getTargetType()
    {
        return m_targetType;
    }

    public RecordType getRecordType ()
    {
        TargetType targetType = getTargetType();
        return targetType != null ? 
                   targetType.getRecordType()
                   : null;
    }

    /**
     * Changing the target type resets field, operator and both values, because a field code only
     * has meaning for one record type. Setting an equal type leaves the term untouched. The field
     * is reset after the operator... the field is cleared first, so setOperator(null) runs against
     * an empty field.
     */
    public void setTargetType(TargetType type)
    {
        if (m_targetType == null || !m_targetType.equals(type))
        {   // if target type changed
            m_targetType = type;
            setField("");
            setOperator(null);
            setValue1("");
            setValue2("");
        }
    }

    public String getField()
    {
        return m_Field;
    }
    private boolbuildcodedesc getBuildCodeDesc()
    {
        return boolbuildcodedesc.getInstance();
    }

    /**
     * The description model is a shared instance, so its record type and spec are set immediately
     * before each lookup. Spec 1 is chosen for field codes of two or more characters that start
     * with '-'. Codes -1 to -7 never reach this form through the constructors, because _fixField
     * rewrites them.
     */
    public String getFieldDesc()
    {                
        fldspecpopmodel model = getBuildCodeDesc().getFldSpecPopModel();
        model.setRecordType (getRecordType ());
        if (m_Field != null 
            && m_Field.length() > 1
            && m_Field.charAt (0) == '-')
        {
            model.setSpec(1);
        }
        else
        {
            model.setSpec(0);
        }
        String s = model.getDescription(m_Field);

        return s != null
            ? s
            : "";
    }
    /**
     * Fix type is derived from the field code alone. It drives the date and check-digit formatting
     * in getFormattedValue.
     */
    public char getFixType()
    {
        return Targets.fixTypeFor(getField());
    }

    /**
     * Moving between a linked-record field and any other field swaps the exist operators for their
     * counterparts (EXIST with LINK_EXIST, NOT_EXIST with LINK_NOT_EXIST). Other operators and
     * both values are left as they are.
     */
    public void setField(String sField)
    {
      boolean wasLink = isLinkedRecField();

        m_Field = sField;
        // Link-ness is compared before and after the assignment, so no swap happens when both the
        // old and new fields are linked, or both are not.
        if (isLinkedRecField () != wasLink) {
            // Changing between linked and non-linked will require
            // changing between the standard ops and the link- equivs.
            Operator op = getOperator();
            if (wasLink) {
                if(op == LINK_EXIST)
                    m_operator= EXIST;
                else if(op == LINK_NOT_EXIST)
                    m_operator = NOT_EXIST;
            }else{
                if(op == EXIST)
                    m_operator = LINK_EXIST;
                else if(op == NOT_EXIST)
                    m_operator = LINK_NOT_EXIST;
            }
            
        }
    }

    public Operator getOperator()
    {
        return m_operator;
    }

    /**
     * Normalises the exist operators to the current field in both directions, so callers may pass
     * either variant. It then blanks the values the operator does not use. The field must be set
     * first, or the wrong variant may be kept.
     */
    public void setOperator(Operator op)
    {
        /* Exist operators must match the field: linked fields use the
         * link variants, other fields the plain ones.
         */
        if (op == EXIST || op == NOT_EXIST) {
            if(isLinkedRecField()){
                // need to find matching 'linked' operator
                op = (op == EXIST)  ? LINK_EXIST 
                     : LINK_NOT_EXIST;
            }
        }
        
        // A link variant on a non-linked field is turned back into the plain operator. That is why
        // plain EXIST ends up with no argument slots while LINK_EXIST keeps one.
        if (op == LINK_EXIST || op == LINK_NOT_EXIST) {
            if(!isLinkedRecField()){
            // need to find matching non-linked operator
            op = (op == LINK_EXIST)  ? EXIST 
                  : NOT_EXIST;
            }
        }
        // A null operator is stored but leaves both values untouched.
        m_operator = op;
        if (op == null)
        {
            return;
        }
        
        // Zero-argument operators (EXIST, NOT_EXIST, EQUALS_TODAY and the like) clear value1.
        if (op.getArgCount() < 1)
        {   
            System.out.println("Set value1 = blank");
            // if op takes no args
            setValue1 ("");
        }
        
        // A boolean field compared with EQUAL_TO gets value1 "true" as its default, which replaces
        // whatever value1 held.
        if (op.equals(EQUAL_TO) && isBooleanField())
            setValue1("true");
        
        // Every operator except the two-argument ones (BETWEEN_CODE, NOT_WITHIN_CODE) clears
        // value2.
        if (op.getArgCount() < 2) {
            // if op takes only 1 arg
            System.out.println("Set value2 = blank");
            setValue2 ("");
        }
    }
    
    /**
     * Answer the value1 string, without any formatting applied.
     * @return Given value.
     */
    public String getValue1()
    {
        return m_sValue1;
    }
    
    public void setValue1(String s)
    {
        m_sValue1 = s;
    }

    /**
     * Answer the value2 string, without any formatting applied.
     * @return Given value.
     */
    public String getValue2()
    {
        return m_sValue2;
    }
    
    public void setValue2(String s)
    {
        m_sValue2 = s;
    }
    
    /**
     * Looks up value1, in display form, in the description model for the static linked record
     * type. Null from the model becomes "".
     */
    public String getValue1Desc(){
        boolbuildcodedesc m_BuildCodeDesc = getBuildCodeDesc();
        String s =m_BuildCodeDesc.getRectypePopModel(m_sSelRectype).getDescription(getFormattedValue1());
        return s != null ? s : "";
    }
    
    /**
     * Answer the formatted value1 string, for display.
     * @return Modified value, if modified; the given value otherwise.
     */
    public String getFormattedValue1()
    {
        return getFormattedValue(m_sValue1);
    }
    
    /**
     * Answer the formatted value2 string, for display.
     * @return Modified value, if modified; the given value otherwise.
     */
    public String getFormattedValue2()
    {
        return getFormattedValue(m_sValue2);
    }

    /**
     * Answer the given value as formatted for display, if its predetermined
     * fix type and value format imply a formatted display.
     * Otherwise answer the given value.
     * <p>
     * @param sValue Unformatted value, i.e. for use on the server.
     * @return Formatted value, for display.
     */
    private String getFormattedValue(String sValue)
    {
        // Rules are tried in order. Relative date operators return the raw value. On fix type 'v',
        // season strings are returned as is. Date-like fix types ('d', 't', 'h', 'v') go to
        // datefield for display. Field "81" gains a fix-type prefix and check digit. Anything else
        // is returned unchanged.
        char fixType = getFixType();
        Operator op = getOperator();
        
        if (op != null && op.isRelativeDateOperator())
            // values of relative date operators are not dates
            return sValue;

        if (fixType == 'v') {
            if (sValue.length () > 9 && dateParserSupplier.get().isSeasonString(sValue))
                return sValue;
        }

        if (fixType == 'd' || fixType == 't' || fixType == 'h' || fixType == 'v')
            return datefield.formatDisplay (sValue, false);
        
        // Applies only when the value doesn't already start with the fix-type character. The check
        // digit is computed from the value without its first character, and the result is the fix
        // type, then the full original value, then that digit.
        if ("81".equals(m_Field) && sValue.length () > 0
            && sValue.charAt (0) != fixType) {
          sValue = fixType + sValue 
                   + RecordID.getCheckDigit (sValue.substring (1));
        }

        return sValue;
    }

    /**
     * Affects every term, because the record type it sets is static. Later calls to getValue1Desc
     * and toString on any instance use the new value.
     */
    public static void setLinkedRectype(String sRectype) {
        m_sSelRectype = sRectype;

    }

    /**
     * A term counts as empty only when it has no record type, no field and no operator. Values are
     * ignored.
     */
    public boolean isEmpty()
    {
        if (getRecordType() != null)
            return false;
        String s = getField();
        if (s != null && s.length() > 0)
            return false;
        Operator op = getOperator();
        if (op != null)
            return false;
        return true;
    }

    public boolean isValid()
    {
        return isValidTerm(this);
    }

    /**
     * During save, if a save item field is selected, we must ensure that
     * the value are integers and not something like a blank string.
     * @return false if the operator takes no values and is not an exist
     *      operator, or if a required value is not an integer.
     */
    private boolean isValidSaveItemField()
    {
        // Applied only to the save-item fields. Operators with no arguments are rejected unless
        // they are EXIST or NOT_EXIST, and each value the operator takes must parse as an int.
        // Example: value1 "12" passes, while " 12" or "" fails.
        Operator o = getOperator ();
        if(! (o.getArgCount () > 0 || o == EXIST || o == NOT_EXIST )){
            return false;
        }
        
        // value1 is always required for op with args
        if(o.getArgCount() >= 1){
            if(getValue1() == null){
                return false;
            }else{
                try{
                    Integer.parseInt(getValue1());
                }catch(NumberFormatException nfe){
                    return false;
                }
            }
        }
        
        // Two-argument operators such as BETWEEN_CODE also need value2 to be an integer.
        if(o.getArgCount () >= 2) {
            if(getValue2() == null){
                return false;
            }else{
                try{
                    Integer.parseInt(getValue2());
                }catch(NumberFormatException nfe){
                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * Checks run in order, and the first failure returns false: a non-null term with a record type
     * and a field; the save-item numeric rules; an operator; value1 rules by operator; then value2
     * for two-argument operators.
     */
    public static boolean isValidTerm(boolterm term)
    {
        
        if (term == null)
            return false;
        // The record type comes from the target type, so a term without a target type is invalid.
        if (term.getRecordType () == null)
            return false;
        
        // Variables to ensure invalid input will not be accepted.
        String len_start_str = "5";
        // Field "@ 56" is the one field with extra value rules below, all set against the value
        // "5".
        String len_start_field = "@ 56";
        int len_start_num = 5;
        

        String s = term.getField();
        if (s == null || s.length() == 0)
            return false;
       
        // Non-numeric field codes such as "@ 05" or "P3" throw here and skip the save-item check.
        try{
        	int iField = Integer.parseInt(s);
           if((iField == BoolField.I_SAVE_ITEM_ITYPE.getCode ()) ||
              (iField == BoolField.I_SAVE_ITEM_CHECKOUT_TOTAL.getCode())){
               // the term must be valid - otherwise save encounters an
               // error.
               
               if(!term.isValidSaveItemField()){
                   return false;
               }
           }
        }catch(NumberFormatException nfe){
            // not a numeric field
        }
        
        Operator op = term.getOperator();
        if (op == null)
            return false;

        // A blank value1 is invalid on linked-record fields. For HAS, ALL_DONT_HAVE,
        // AT_LEAST_ONE_DONT_HAVE, STARTS_WITH and ENDS_WITH, whitespace is accepted but null or ""
        // is not. EQUAL_TO, NOT_EQUAL_TO and GREATER_THAN accept any blank value. Every other
        // argument-taking operator rejects a blank value. Non-blank values on "@ 56" must then fit
        // the branches below.
        if (op.getArgCount() > 0)
        {
            s = term.getValue1();
            if (s == null || s.trim().length() == 0)
            {
                if (term.isLinkedRecField())
                    return false;

                // The inner null/length check differs from the outer trim check. Example: value1 "
                // " with HAS passes, while "" with HAS fails.
                if (op == HAS || op == ALL_DONT_HAVE 
                    || op == AT_LEAST_ONE_DONT_HAVE
                    || op == STARTS_WITH || op == ENDS_WITH)
                {
                    if (s == null || s.length() == 0)
                        return false;
                }
                else if (op != EQUAL_TO && op != NOT_EQUAL_TO && op != GREATER_THAN)
                {
                    return false;
                }
            }
            else if (op == HAS && 
                term.getField ().equals (len_start_field) && 
                !(s.contains (len_start_str))){
                return false;
            }
            else if (op == NOT_EQUAL_TO &&
                term.getField().equals (len_start_field) &&
                ((s).equals (len_start_str))){
                return false;
            }
            else if (op == EQUAL_TO &&
                 term.getField().equals (len_start_field) && 
                 !((s).equals (len_start_str))){
                 return false;
            }
            else{
                // These relational checks only run for field "@ 56", and the short-circuit stops
                // parseFloat from running on any other field. Example: ">" with "3" passes and ">"
                // with "7" fails; "<=" with "4" fails; a non-numeric value is logged and rejected.
                try{
                    if(op == GREATER_THAN &&
                       term.getField().equals (len_start_field) &&
                       (Float.parseFloat(s) >= len_start_num) ){
                        return false;
                    }
                    else if(op == LESS_THAN &&
                            term.getField().equals (len_start_field) && 
                            (Float.parseFloat(s) <= len_start_num) ){
                        return false;
                    }
                    else if(op == GREATERTHAN_EQUALTO &&
                            term.getField().equals (len_start_field)  &&
                            (Float.parseFloat(s) > len_start_num) ){
                        return false;
                    }
                    else if(op == LESSTHAN_EQUALTO &&
                            term.getField().equals (len_start_field)  && 
                            (Float.parseFloat(s) < len_start_num) ){
                        return false;
                    }
                }catch(NumberFormatException nfe){
                    logger.error("Invalid input format");
                    return false;
                }      
            }
        }

        // Two-argument operators need a non-blank value2. Whitespace alone fails here.
        if (op.getArgCount() > 1)
        {
            s = term.getValue2();
            if (s == null || s.trim().length() == 0)
                return false;
        }
        return true;
    }

    /**
     * Builds a new term through the constructor, so the field passes through _fixField again. A
     * "-3" stored via setField comes back as "67203".
     */
    public Object clone()
    {
        return new boolterm(getTargetType(), m_Field, m_operator, m_sValue1, m_sValue2);
    }

    public boolean isBooleanField()
    {
        return Targets.typeIsBoolean(getField());
    }

    public boolean isLinkedRecField()
    {
        return Targets.typeIsLinkedRecord(getField());
    }

    public boolean isRecordNumField()
    {
        return Targets.typeIsRecordId(getField());
    }

    public boolean isCourseIdField()
    {
        return Targets.typeIsCourseId(getRecordType(),getField());
    }
    
    public boolean isDateField()
    {
        return Targets.typeIsDate(getField());
    }
    
    /**
     * Layout: target display, field description, operator display, then values, separated by two
     * spaces. Ordinary values are quoted, and a second value follows as and "value2" with no
     * separator before "and". Example shape: T␣␣F␣␣O␣␣"x"and "y".
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        TargetType targetType = getTargetType();
        if (targetType != null)
            buf.append(targetType.getDisplay());
        buf.append(m_sDelimiter);
        buf.append(getFieldDesc());
        buf.append(m_sDelimiter);
        Operator op = getOperator();
        if (op != null)
            buf.append(op.getDisplay());
        buf.append(m_sDelimiter); 
        
        if (op != null) {
            if (op.getArgCount() > 0) {
                // Link operators show value1's description from the linked-record-type model
                // instead of the quoted value. A null or "NULL" description adds nothing.
                if (op == LINK_EXIST ||op == LINK_NOT_EXIST){
                    boolbuildcodedesc  m_BuildCodeDesc = getBuildCodeDesc();
                    
                    String s =m_BuildCodeDesc.getRectypePopModel(m_sSelRectype).
                                 getDescription(getFormattedValue1());
                    if (s != null && !s.equals("NULL"))
                        buf.append(s);
                }else{
                    buf.append('"');
                    buf.append (getFormattedValue1());
                    buf.append('"');
                    
                }
            }
            if (op.getArgCount() > 1) {
                buf.append("and ");
                buf.append('"');
                buf.append (getFormattedValue2());
                buf.append('"');
            } 
        }
        return buf.toString();
    }

    /* **** Conversion of boolterm objects to Query objects **** */

    private static final Pattern NUMERIC_PATTERN = Pattern.compile("-?\\d+");

    /**
     * Returns null when there is no target type or no field. The field code is mapped to a target
     * in the same precedence as getServerRepresentation: single tag, '!' field, '@' special field,
     * 'P' paid field, numeric id, then any other code. The values get the same date, course id and
     * record number conversions as the server form.
     */
    public Query asQuery() {
        if (m_targetType == null || Strings.nullToEmpty(m_Field).isEmpty()) {
            return null;
        }
        TargetSpec.Builder targetBuilder = TargetSpec.builder();

        // Converts to the other record-type model that TargetSpec expects.
        com.taltalix.record2.RecordType recordType = RecordBridge.convertRecordType(m_targetType.getRecordType());
        // A soft-link target matches related records. A tag of '\0' means no tag is set, so all
        // related records of the type are matched.
        if (m_targetType.isSoftLink()) {
            char tag = m_targetType.getSoftLinkTag();
            if (tag != '\0') {
                targetBuilder.matchingRecordsRelatedUsingTag(recordType, tag);
            }
            else {
                targetBuilder.matchingRelatedRecords(recordType);
            }
        }
        else {
            targetBuilder.matchingRecordsOfType(recordType);
        }

        // Checked before the prefix tests, so a one-character field such as "@" or "P" is treated
        // as a tag.
        if (m_Field.length() == 1) {
            targetBuilder.matchingFieldsWithTag(m_Field.charAt(0));
        }
        else if (m_Field.charAt(0) == '!') {
            targetBuilder.matchingField(ReviewFileDefinitionReader.Utils.marcFieldFrom(m_Field.substring(1)));
        }
        else if (m_Field.charAt(0) == '@') {
            // "@ 05" gives "05", which matches NUMERIC_PATTERN and becomes special field 5. A
            // non-numeric or empty suffix makes the whole conversion return null.
            String idAsString = (m_Field.length() > 2) ? m_Field.substring(2) : "";
            // NUMERIC_PATTERN allows an optional leading '-', so "@ -3" is accepted as special
            // field -3.
            if (! NUMERIC_PATTERN.matcher(idAsString).matches()) {
                return null;
            }
            try {
                targetBuilder.matchingSpecialField(Integer.parseInt(idAsString));
            }
            catch (NumberFormatException nfe) {
                // invalid field
            }
        }
        else if (m_Field.charAt(0) == 'P') {
            // special orderrec field
            ImmutableMap<String, BoolField> paidMappings = ImmutableMap.<String, BoolField> builder()
                .put("P1", BoolField.O_PAID_DATE)
                .put("P2", BoolField.O_PAID_INVOICE_DATE)
                .put("P3", BoolField.O_PAID_AMOUNT)
                .put("P4", BoolField.O_PAID_NOTE)
                .put("P5", BoolField.O_PAID_VOUCHER_NUM)
                .put("P6", BoolField.O_PAID_INVOICE_CODE)
                .put("P7", BoolField.O_PAID_FROM_DATE)
                .put("P8", BoolField.O_PAID_TO_DATE)
                .build();
            // Maps "P1" through "P8" to the paid-field codes in the map above.
            targetBuilder.matchingId(paidMappings.get(m_Field).getCode());
        }
        else if (NUMERIC_PATTERN.matcher(m_Field).matches()) {
            // Numeric codes, including negative ones, become field ids. A value that matches but
            // overflows int leaves the target without a field match.
            try {
                targetBuilder.matchingId(Integer.parseInt(m_Field));
            }
            catch (NumberFormatException nfe) {
                // invalid field
            }
        }
        else {
            // Any other code is matched as text.
            targetBuilder.matchingCode(m_Field);
        }

        Term.Builder termBuilder = Term.builder();
        if (m_operator != null) {
            // The nested Operator is mapped to com.taltalix.bool.Operator by its server ID, not its
            // display ID. Example: NOT_EQUAL_TO goes as "~", not "!=".
            termBuilder.usingOperator(com.taltalix.bool.Operator.byCode(String.valueOf(m_operator.getServerID())));
        }

        String target1 = Strings.nullToEmpty(m_sValue1);
        String target2 = Strings.nullToEmpty(m_sValue2);

        // Same date handling as getServerRepresentation. Relative date operators keep their
        // counts, and a missing operator still has value1 converted.
        if (isDateField()) {
            // date field -- format date string for server
            if (m_operator == null) {
                target1 = adjustDateValueToServer(target1);
            }
            else if (!m_operator.isRelativeDateOperator()) {
                // if op is not a relative date op
                target1 = adjustDateValueToServer(target1);
                if (m_operator.getArgCount() > 1) {
                    // i.e., the op takes 2 args
                    target2 = adjustDateValueToServer(target2);
                }
            }
        }

        // Drops the first and last characters of the course id, as getServerRepresentation does.
        if (isCourseIdField() && target1.length() > 1) {
            target1 = target1.substring(1, target1.length() - 1);
        }

        // Values that start with '.' and are longer than three characters lose their first and
        // last characters, as in the server form.
        if (isRecordNumField()) {
            if (target1.length() > 3 && target1.charAt(0) == '.') {
                target1 = target1.substring(1, target1.length() - 1);
            }
            if (target2.length() > 3 && target2.charAt(0) == '.') {
                target2 = target2.substring(1, target2.length() - 1);
            }
        }

        // Both operands are always passed as non-null strings, empty when unset.
        termBuilder.withOperands(Strings.nullToEmpty(target1), Strings.nullToEmpty(target2));

        return new TargetQuery(targetBuilder.build(), termBuilder.build());
    }

    /**
     * An operator with a lookup ID, a one-character server ID and a message key whose display text
     * is resolved on first use. The argument count comes from the subclass: 0 here, 1 for
     * UnaryOperator and 2 for BinaryOperator. It drives how many values are kept, validated and
     * converted.
     */
    public static class Operator
    {
        private String im_sID;
        private char im_cServerID;
        private String im_sDisplayID;
        private String im_sDisplay;
       
        /**
         * Without an explicit server ID, the first character of the ID is used. "^" sends '^' and
         * "e" sends 'e'.
         */
        private Operator(String sID, String sDisplayID)
        {
            this(sID, sID.charAt(0), sDisplayID);
        }
        
        private Operator(String sID, char cServerID, String sDisplayID)
        {
            im_sID = sID;
            im_cServerID = cServerID;
            im_sDisplayID = sDisplayID;
        }
        
        /**
         * Answer the number of arguments expected by this operator on the
         * server.
         * @return Default: 0
         */
        public int getArgCount()
        {
            return 0;
        }

        public String getID()
        {
            return im_sID;
        }
        
        public char getServerID()
        {
            return im_cServerID;
        }
                
        /**
         * The display text is looked up through milstring once and cached in the instance. Because
         * operators are shared singletons, the first lookup is reused everywhere.
         */
        public String getDisplay()
        {
            if (im_sDisplay == null)
            {
                im_sDisplay = milstring.getInstance().getString(im_sDisplayID);
            }
            return im_sDisplay;
        }
        
        public String toString()
        {
            return getID();
        }
        
        /**
         * Decided by ID alone: "a", "b", "c", "m", "t", "v" and "y" take day, week or month counts
         * or no value, so date conversion skips them.
         */
        public boolean isRelativeDateOperator()
        {
            if (im_sID.equals("a") || im_sID.equals("b") || im_sID.equals("c")
                || im_sID.equals("m") || im_sID.equals("t") || im_sID.equals("v")
                || im_sID.equals("y"))
            {   // if op is a relative date op
                // no date massage is performed
                return true;
            }
            return false;
        }
        
        /**
         * Membership is by object identity in a set of the four exact operators, HAS_EXACT through
         * MATCH_EXACT.
         */
        public static boolean isExactOperator(Operator op){
            return EXACT_OPERATORS.contains(op);
        }
    }

    /** Operator that takes one argument. */ 
    private static class UnaryOperator extends Operator
    {
        private UnaryOperator(String sID, String sDisplayID)
        {
            super(sID, sDisplayID);
        }
        private UnaryOperator(String sID, char cServerID, String sDisplayID)
        {
            super(sID, cServerID, sDisplayID);
        }
        public int getArgCount()
        {
            return 1;
        }
    }
    
    /** Operator that takes two arguments. */ 
    private static class BinaryOperator
        extends Operator
    {
        private BinaryOperator(String sID, char cServerID, String sDisplayID)
        {
            super(sID, cServerID, sDisplayID);
        }
        public int getArgCount()
        {
            return 2;
        }
    }
    
    /** Operators are singleton objects. */
    public static final Operator GREATER_THAN = 
        new UnaryOperator(">", (char) 62, "greater than");
    /**
     * Operators are compared with == throughout the class, so these constants must stay the only
     * instances.
     */
    public static final Operator EQUAL_TO = 
        new UnaryOperator("=", (char) 61, "equal to");
    public static final Operator LESS_THAN = 
        new UnaryOperator("<", (char) 60, "less than");
    public static final Operator NOT_EQUAL_TO = 
        new UnaryOperator("!=", '~', "not equal to");
    public static final Operator GREATERTHAN_EQUALTO = 
        new UnaryOperator(">=", 'g', "greater than or equal to");
    public static final Operator LESSTHAN_EQUALTO = 
        new UnaryOperator("<=", 'l', "less than or equal to"); 
    // note: the codes from N and down differ from their server IDs
    public static final Operator NOT_WITHIN_CODE = 
        new BinaryOperator("N", '!', "not within"); 
    /**
     * Two-argument range operators. These and the ones below send a server ID that differs from
     * the lookup ID.
     */
    public static final Operator BETWEEN_CODE = 
        new BinaryOperator("W", 'w', "between"); 
    public static final Operator HAS = 
        new UnaryOperator("H", 'h', "has");
    public static final Operator ALL_DONT_HAVE =
        new UnaryOperator("A", 'x', "All Fields don't have");
    public static final Operator AT_LEAST_ONE_DONT_HAVE =
    	new UnaryOperator("O", 'o', "At Least one Field doesn't have");
    public static final Operator MATCH =
        new UnaryOperator("R", 'r', "matches");
    public static final Operator STARTS_WITH =
        new UnaryOperator("^", "starts with");
    public static final Operator ENDS_WITH =
        new UnaryOperator("$", "ends with");
    /**
     * Plain exist operators take no value and are registered in the lookup map. setField and
     * setOperator swap them with the link variants below.
     */
    public static final Operator EXIST = 
        new Operator("e", "exist");
    public static final Operator NOT_EXIST = 
        new Operator("n", "not exist");
    
    /**
     * Link variants share the IDs "e" and "n" with the plain ones but take one argument, the
     * linked record type. They are left out of the map so the ID lookup stays unique.
     */
    public static final Operator LINK_EXIST = 
        new UnaryOperator("e", "exists to");
    public static final Operator LINK_NOT_EXIST = 
        new UnaryOperator("n", "not exist to");
    /**
     * Zero-argument relative date operators; the three "this many ... ago" operators below take a
     * single count.
     */
    public static final Operator EQUALS_TODAY =
        new Operator("t", 't', "equals today");
    public static final Operator EQUALS_YESTERDAY =
        new Operator("y", 'y', "equals yesterday");
    public static final Operator WITHIN_LAST_WEEK =
        new Operator("v", 'v', "within last week");
    public static final Operator WITHIN_LAST_MONTH =
        new Operator("m", 'm', "within last month");
    public static final Operator IS_THIS_MANY_DAYS_AGO =
        new UnaryOperator("a", 'a', "is this many days ago");
    public static final Operator IS_THIS_MANY_WEEKS_AGO =
        new UnaryOperator("b", 'b', "is this many weeks ago");
    public static final Operator IS_THIS_MANY_MONTHS_AGO =
        new UnaryOperator("c", 'c', "is this many months ago");
    
    /**
     * Exact-match variants, grouped in EXACT_OPERATORS.
     */
    public static final Operator HAS_EXACT = 
        new UnaryOperator("x", 'H', "has (exact)");
    public static final Operator STARTS_WITH_EXACT = 
        new UnaryOperator("s", 'S', "starts with (exact)");
    public static final Operator ENDS_WITH_EXACT = 
        new UnaryOperator("z", 'E', "ends with (exact)");
    public static final Operator MATCH_EXACT = 
        new UnaryOperator("j", 'R', "matches (exact)");
    
    
    /**
     * ID-to-operator map used by both getOperator overloads. It holds 27 operators, all except
     * LINK_EXIST and LINK_NOT_EXIST.
     */
    private static final Map m_allOperators = new HashMap(23);
    
    /**
     * Static initializers run in textual order, so this block must stay below the operator
     * constants. Otherwise it would store nulls.
     */
    static
    {
        m_allOperators.put(GREATER_THAN.getID(), GREATER_THAN);
        m_allOperators.put(EQUAL_TO.getID(), EQUAL_TO);
        m_allOperators.put(LESS_THAN.getID(), LESS_THAN);
        m_allOperators.put(NOT_EQUAL_TO.getID(), NOT_EQUAL_TO);
        m_allOperators.put(GREATERTHAN_EQUALTO.getID(), GREATERTHAN_EQUALTO);
        m_allOperators.put(LESSTHAN_EQUALTO.getID(), LESSTHAN_EQUALTO);
        
        m_allOperators.put(NOT_WITHIN_CODE.getID(), NOT_WITHIN_CODE);
        m_allOperators.put(BETWEEN_CODE.getID(), BETWEEN_CODE);
        m_allOperators.put(HAS.getID(), HAS);
        m_allOperators.put(ALL_DONT_HAVE.getID(),ALL_DONT_HAVE);
        m_allOperators.put(AT_LEAST_ONE_DONT_HAVE.getID(),AT_LEAST_ONE_DONT_HAVE);
        m_allOperators.put(MATCH.getID(),MATCH);
        m_allOperators.put(STARTS_WITH.getID(), STARTS_WITH);
        m_allOperators.put(ENDS_WITH.getID(),ENDS_WITH);
        m_allOperators.put(EXIST.getID(), EXIST);
        m_allOperators.put(NOT_EXIST.getID(), NOT_EXIST);

        m_allOperators.put(EQUALS_TODAY.getID(), EQUALS_TODAY);
        m_allOperators.put(EQUALS_YESTERDAY.getID(), EQUALS_YESTERDAY);
        m_allOperators.put(WITHIN_LAST_WEEK.getID(), WITHIN_LAST_WEEK);
        m_allOperators.put(WITHIN_LAST_MONTH.getID(), WITHIN_LAST_MONTH);
        m_allOperators.put(IS_THIS_MANY_DAYS_AGO.getID(), IS_THIS_MANY_DAYS_AGO);
        m_allOperators.put(IS_THIS_MANY_WEEKS_AGO.getID(), IS_THIS_MANY_WEEKS_AGO);
        m_allOperators.put(IS_THIS_MANY_MONTHS_AGO.getID(), IS_THIS_MANY_MONTHS_AGO);
        
        m_allOperators.put(HAS_EXACT.getID(), HAS_EXACT);
        m_allOperators.put(STARTS_WITH_EXACT.getID(), STARTS_WITH_EXACT);
        m_allOperators.put(ENDS_WITH_EXACT.getID(), ENDS_WITH_EXACT);
        m_allOperators.put(MATCH_EXACT.getID(), MATCH_EXACT);
    }
    
    /** Here are all the exact operators bundled up all together */
    private static final Set<Operator> EXACT_OPERATORS = 
        ImmutableSet.of(
            HAS_EXACT, STARTS_WITH_EXACT, ENDS_WITH_EXACT, MATCH_EXACT
        );
    
    /**
     * Memoized, so every conversion shares one DateParser created on first use.
     */
    private static final Supplier<DateParser> defaultDateParserSupplier = Suppliers.memoize(new Supplier<DateParser>() {
        @Override
        public DateParser get() {
            return new DateParser();
        }
    });

    /**
     * Current source read by each conversion at call time. supplyDateParserUsing replaces it.
     */
    private static Supplier<DateParser> dateParserSupplier = defaultDateParserSupplier;
}
