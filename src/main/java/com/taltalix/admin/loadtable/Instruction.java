/*
 * Lists loading-instruction codes, each with an optional value validator and default value. The
 * constructor overloads turn a boolean default into a y/n pattern, a string of allowed characters
 * into a one-character class, or take a pattern directly. The static model lists the codes of
 * non-special constants for the chooser, and named maps a code back to its constant.
 */
package com.taltalix.admin.loadtable;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;

import java.util.Optional;
import java.util.regex.Pattern;

public enum Instruction
{
	//       fldName("ky_name", boolDfltVal|"enum"|hasFmt), 
	FLD019("019"),
	/**
	 * A code alone gives no validator and no default.
	 */
	ATAB("atab"),
	BCODE3_OV("bcode3_ov", Pattern.compile("^[a-z0-9]{1}([,][a-z0-9])*")),
	/**
	 * A boolean gives the pattern y|n and the default n for false, y for true.
	 */
	BIG5_DIAC("big5_diac", false),
	BLDMARC("bldmarc", Pattern.compile("^[0-9]{3}:[ ]*([(]{0,1}[\\[]{0,1}[0-9]{3}[a-z0-9]*[\\]]{0,1}|{0,1}[)]{0,1})+")),
	M2B_BUSY("busy", true),   BUSY_FILE("busy_file"),
	CALL_SSPACE("call_sspace", false),
	CALLNUM("callnum", Pattern.compile("^[ynt]{5}([0-9]{3})*")),
	CCCII_C0("cccii_c0"),
	CDATE("cdate", false),    CHINESE_MARC("chinese_marc", false),
	CLSI("clsi", false),    CNS_DIAC("cns_diac", false),    CONV_NON_FILING("convert_non_filing", false),
	CREATE_001_FLD("create_001_fld", Pattern.compile("^[a-z0-9]{1},.*")),
	CREATE_CARDS("create_cards", Pattern.compile("^[0-9]{3},[0-9]{3}[,]*.*")),
	DFLT("dflt"),    DIAC("diac"),    DIAC_SUB_TABLE("diac_sub_table"),    DISABLE_FUND_VALIDATION("disable_fund_validation"),
	DISP("disp", false),
	ERRLOG_M2BTAB("errlog_m2btab", false),
	GB_DIAC("gb_diac", false),
	HOLDFLD("holdfld", Pattern.compile("^[0-9]{3}")),
	HOLDSYMB("holdsymb", Pattern.compile("^[0-9]{3}[a-z0-9]{1}")),     HOLDSYMB_BN_COMMAND("holdsymb_bn_command", false),    HOLDSYMB_FIRST("holdsymb_first", false),
	HOLDSYMBTAB("holdsymbtab", Pattern.compile("^[a-z0-9]+")),
	IMPORTPAID("importpaid", Pattern.compile("^[0-9]{3}")),
	INIT("init", false),     ISO_6937_DIAC("iso_6937_diac", false),
	ITEM("item"),    ITEMPREFIX("itemprefix", Pattern.compile("^[ 0-9]+")),
	KEEP_TILDE_CARET_GRAVE("keep_tilde_caret_grave", false),
	LDX("ldx", Pattern.compile("^[0-9]{3}([ 0-9]{1,2})*")),    LEADER_UTF8("leader_utf8"),    LINK("link"),    LOCMERGE("locmerge", false),
	M2B_020_EXACT_MATCH("m2b_020_exact_match"),    M2B_ALL_ISBN("m2b_all_isbn"),
	M2B_DATEFMT("m2b_datefmt"),    M2B_CALLNUM_TAG("m2b_hold_callnum"),    M2B_INDICATORS("m2b_indicators"),
	M2B_INSERTKEY("m2b_insertkey", Pattern.compile("^[a-z]{2}[0-9]{3}[0-9 ]{0,2}:[a-z]{2}[0-9]{3}[0-9 ]{0,2}x*:*[0-9]*")),
	M2B_MULTIFUND("m2b_multifund", Pattern.compile("^9[0-9][0-9](:([a-z]?,){2}[a-z]?)?")),
	/**
	 * The allowed characters go into one character class, so "ka-z" yields [ka-z], which includes
	 * a range, and the default is the first character, k.
	 */
	M2B_NORMALIZE_020("m2b_normalize_020", false),     M2B_TOCUPDATE("m2b_tocupdate", "ka-z"),
	/**
	 * The only special constant: it is left out of the pop-up model, but named still finds it.
	 */
	MAIN("main", "abpr"),     MAP(true, "map"),
	MARC_OUT("marc", Pattern.compile("^[ynabciopr]+")),
	MSG("msg"),
	NO_ROMANIZED_880("no_romanized_880"),
	ODATE("odate", true),
	OV_ACTION("ov_action", "oadprubce"),    OV_ATTACH_DELETE("ov_attach_delete"),    OV_ATTACH_INSERT("ov_attach_insert"),     OV_ATTACH_NO_NEW_LINKS("ov_attach_no_new_links", false),
	OV_ITEM_LOC("ov_item_loc", false),
	OV_LINK_ACTION("ov_link_action", "nyi"),
	OV_PRIORITY("ov_priority", Pattern.compile("^[ -~](:[ -~])+[:]*")),     OV_PRIORITY_ACTION("ov_priority_action", "ria"),    OV_PRIORITY_DATE("ov_priority_date", false),    OV_PRIORITY_FIRST("ov_priority_first", false),
	OV_PRIORITY_TAG("ov_priority_tag", Pattern.compile("^[0-9 ]{3,5}(:[ -~]*)+[:]*")),
	OV_PRIORITY_TAG_PREFIX("ov_priority_tag_prefix", false),     OV_PRIORITY_TYPE("ov_priority_type", "dabce"),
	OV_PROTECT("ov_protect"),
	OV_REC_NUMBER("ov_rec_number", "rit"),
	OV_TAG("ov_tag"),
	OV_TITLE("ov_title", "ri"),     OV_TITLE_KEY("ov_title_key", false), 
	PASSWORD("password"),
	POPRINT("poprint", "ynp"),     PRE_MAP("pre_map"),     PRINT_OV_REC("print_ov_rec"),
	RDATE("rdate", false),
	RECORD_DELIVERY("record_delivery"),    RECS("recs"),    REP_CALL("rep_call", Pattern.compile("[ -~]{1,2}")),     REPCALL("repcall", Pattern.compile("[ -~]{1,2}")),   
	RLINITEM("rlinitem", Pattern.compile("^[dyn]{1}")),    RLINITEM_SUB("rlinitem_sub", Pattern.compile("^[a-z0-9]{1}")),
	ROMANIZE("romanize"),
	SERIAL("serial", false),    SPERIOD("speriod", true),     STRIP_BLANKS("strip_blanks", true),
	TESTMODE("test", false),     THAI_DIAC("thai_diac", false),  M2B_TITLE("title", false),
	USERLOCMAP("userlocmap"),
	VOLCREATE("volcreate"),
	YEAR_2000("year_2000", Pattern.compile("^[0-9]{2}"));

	public static final DefaultPopModel model;
	static {
		// Enum constants are built before this block, so values() is complete; entries follow
		// declaration order.
		model = new DefaultPopModel();
		for (Instruction i : values())
			if ( ! i.isSpecial())
				model.add(i.asPopModelEntry());
	}
	
	/**
	 * Case-sensitive linear search; a null or unknown code gives an empty result.
	 */
	static Optional<Instruction> named(String code) {
		for (Instruction i : values())
			if (i.code.equals(code))
				return Optional.of(i);
		return Optional.empty();
	}

	private final boolean special;
	private final String code;
	/**
	 * Null when the constant has no pattern; validator() exposes it as an Optional.
	 */
	private final ValidatedField.Validator validator;
	private final String dfltValue;

	// if "special", don't show in normal pop-list
	Instruction(boolean special, String code) {
		this(special, code, null, null);
	}
	Instruction(String code) {
		this(false, code, null, null);
	}

	Instruction(String code, boolean dfltValue) {
		this(false, code, Pattern.compile("y|n"), dfltValue ? "y" : "n");
	}
	Instruction(String code, String charValues) {
		// charValues must be non-empty, since its first character becomes the default, e.g. "nyi"
		// gives [nyi] and default n.
		this(false, code, Pattern.compile("["+charValues+"]"), charValues.substring(0,1));
	}
	Instruction(String code, Pattern pattern) {
		this(false, code, pattern, null);
	}

	Instruction(boolean special, String code, Pattern pattern, String dfltValue)
	{
		this.special = special;
		this.code = code;
		this.validator =
			Optional.ofNullable(pattern).map(ValidatedField.Validator::forPattern).orElse(null);
		this.dfltValue = dfltValue;
	}
	
	public boolean isSpecial() {return special;}
	public String code() {return code;}
	public Optional<ValidatedField.Validator> validator() {return Optional.ofNullable(validator);}

	/**
	 * The entry's code is the instruction code, which the editor's index lookup in setInstruction
	 * relies on; toString makes the list show that code.
	 */
	private PopModel.Entry asPopModelEntry() {
		return new DefaultPopModel.Entry(code(), "") {
			@Override
			public String toString() {return getCode();}
		};
	}
}
