/*
 * Holds the shared codes that name fields in the program's record templates, plus index type
 * numbers and booking limits, all as compile-time constants on a final class that cannot be
 * instantiated. Fixed-field numbers are Strings such as "80" or "01", variable-field and subfield
 * tags are chars such as 'a', and index types are ints from 1 to 14. The one method,
 * getLocationFld, picks which of the per-template location or branch numbers applies to a given
 * RecordType, and returns null for any other type. Several names share one value, so code that
 * compares against these constants cannot tell those names apart.
 */
package com.taltalix.common;

import com.taltalix.record.RecordType;

/**
 * Declared final, with a private constructor below, so it serves only as a holder of static
 * members. Every field has a constant initializer, so code that uses one gets the value inlined
 * when it is compiled, and changing a value here needs those callers recompiled before they see
 * it.
 */
public final class Constants {

  /**
   * Named as the delimiter between the lines of a multi-line value; as a char it is compared with
   * == against one character at a time, not against a substring.
   */
  public static final char MULTI_LINE_DELIMITER = '$';

  /**
   *  Fixed fields -- These values are common across all record types
   */
  public static final String f__rectype    = "80";
  /**
   * Fixed-field numbers are decimal strings, so they must be compared with equals rather than ==,
   * and neither the int 81 nor "081" equals "81".
   */
  public static final String f__recnum     = "81";
  public static final String f__created    = "83";
  public static final String f__updated    = "84";
  public static final String f__revisions  = "85";
  public static final String f__agency     = "86";
  /**
   * Placed after f__agency although its number is lower; with it the fixed fields cover every
   * number from "80" to "86", and f__pdate below stands apart at "98".
   */
  public static final String f__reclen     = "82";
  public static final String f__pdate      = "98";

  /**
   *  Constants Defined in Bib Template
   */
  public static final String f_b_lang             = "24";
  /**
   * Bib numbers run without a gap from f_b_lang "24" to f_b_bcode3 "31", then jump to "89" and
   * "107".
   */
  public static final String f_b_skip             = "25";
  public static final String f_b_branch           = "26";
  public static final String f_b_items            = "27";
  public static final String f_b_cat_date         = "28";
  public static final String f_b_bcode1           = "29";
  public static final String f_b_bcode2           = "30";
  public static final String f_b_bcode3           = "31";
  /**
   * Country fields differ per template: bib uses "89" here, order "100", and the E and L templates
   * "203" and "253", so a country lookup has to know the record type first.
   */
  public static final String f_b_country          = "89";
  public static final String f_b_marc             = "107";

  /**
   *  Constants Defined in Order Template
   */
  public static final String f_o_acqtype  = "01";
  /**
   * Order numbers "01" to "09" carry a leading zero, so they are two-character strings; a caller
   * holding "1" would match REC_INFO or LOCATION_FIELD further down, not f_o_acqtype.
   */
  public static final String f_o_branch   = "02";
  public static final String f_o_cdate    = "03";
  public static final String f_o_claim    = "04";
  public static final String f_o_copies   = "05";
  public static final String f_o_code1    = "06";
  public static final String f_o_code2    = "07";
  public static final String f_o_code3    = "08";
  public static final String f_o_code4    = "09";
  public static final String f_o_eprice   = "10";
  public static final String f_o_form     = "11";
  public static final String f_o_fund     = "12";
  public static final String f_o_odate    = "13";
  public static final String f_o_ordnote  = "14";
  public static final String f_o_ordtype  = "15";
  public static final String f_o_raction  = "16";
  public static final String f_o_rdate    = "17";
  public static final String f_o_rloc     = "18";
  public static final String f_o_bloc     = "19";
  public static final String f_o_status   = "20";
  public static final String f_o_tloc     = "21";
  public static final String f_o_vendor   = "22";
  /**
   * Language fields also differ per template: order "23", bib "24", vendor "156", E "202" and L
   * "252".
   */
  public static final String f_o_lang     = "23";
  public static final String f_o_country  = "100";
  public static final String f_o_volumes  = "106";

  /**
   *  Constants Defined in Invoice Template
   */
  public static final String f_n_invdate      = "128";
  /**
   * Invoice numbers form the unbroken run "128" to "135", starting right after f_i_agency's "127".
   */
  public static final String f_n_padate       = "129";
  public static final String f_n_status       = "130";
  public static final String f_n_pdaterdate   = "131";
  public static final String f_n_podate       = "132";
  public static final String f_n_ncode1       = "133";
  public static final String f_n_ncode2       = "134";
  public static final String f_n_ncode3       = "135";

  /**
   *  Constants Defined in Copy Template
   */
  public static final String f_c_label      = "35";
  public static final String f_c_scode1     = "36";
  public static final String f_c_scode2     = "37";
  public static final String f_c_copies     = "38";
  public static final String f_c_claimon    = "39";
  /**
   * This copy-template branch number, "40", is what getLocationFld returns for a CHECKIN record
   * type.
   */
  public static final String f_c_branch     = "40";
  public static final String f_c_rloc       = "41";
  public static final String f_c_vendor     = "42";
  public static final String f_c_scode3     = "118";
  public static final String f_c_scode4     = "119";
  public static final String f_c_updcnt     = "120";
  public static final String f_c_pcount     = "121";
  public static final String f_c_lookuploc  = "266";

  /**
   *  Constants Defined in Author Template
   */
  public static final String f_a_marc   = "111";
  public static final String f_a_code1  = "112";
  public static final String f_a_code2  = "113";
  public static final String f_a_code3  = "114";

  /**
   *  Constants Defined in Item Template
   */
  public static final String f_i_bib_hold         = "57";
  public static final String f_i_copy_num         = "58";
  public static final String f_i_scat             = "59";
  public static final String f_i_icode            = "60";
  public static final String f_i_i_type           = "61";
  public static final String f_i_price            = "62";
  public static final String f_i_checkout_date    = "63";
  public static final String f_i_outloc           = "64";
  public static final String f_i_duedate          = "65";
  public static final String f_i_co_by_patron     = "66";
  public static final String f_i_lpatron          = "67";
  public static final String f_i_lchkin           = "68";
  public static final String f_i_invdate          = "69";
  public static final String f_i_inloc            = "70";
  public static final String f_i_num_renewal      = "71";
  /**
   * Holds the same "71" as f_i_num_renewal just above, so the two names reach the same field; a
   * switch over these strings could not list both as separate case labels, since duplicate labels
   * do not compile.
   */
  public static final String f_i_renewal_num      = "71";
  public static final String f_i_overdue_num      = "72";
  public static final String f_i_overdue_date     = "73";
  public static final String f_i_use3             = "74";
  public static final String f_i_recall_date      = "75";
  public static final String f_i_out_stat         = "76";
  public static final String f_i_ren_stat         = "77";
  public static final String f_i_loutdate         = "78";
  /**
   * Item location "79" is the value getLocationFld returns for ITEM.
   */
  public static final String f_i_location         = "79";
  public static final String f_i_loanrule         = "87";
  public static final String f_i_itemstat         = "88";
  public static final String f_i_intusecnt        = "93";
  public static final String f_i_copusecnt        = "94";
  public static final String f_i_message          = "97";
  public static final String f_i_opacmsg          = "108";
  public static final String f_i_ytdcirc          = "109";
  public static final String f_i_2yrcirc          = "110";
  public static final String f_i_agency           = "127";
  public static final String f_i_hldgtag          = "264";
  public static final String f_i_lookuploc        = "265";
  public static final String f_i_stickystat       = "306";

  /**
   *  Constants Defined in Patron Template
   */
  public static final String f_p_expdate      = "43";
  public static final String f_p_pcode1       = "44";
  public static final String f_p_pcode2       = "45";
  public static final String f_p_pcode3       = "46";
  public static final String f_p_p_type       = "47";
  /**
   * Same "47" as f_p_p_type above, so either name addresses the patron type field.
   */
  public static final String f_p_ptype        = "47";
  public static final String f_p_totcheckout  = "48";
  public static final String f_p_totrenwal    = "49";
  public static final String f_p_cur_chkout   = "50";
  /**
   * Same "50" as f_p_cur_chkout above; the two names are interchangeable.
   */
  public static final String f_p_cur_num      = "50";
  public static final String f_p_birth_date   = "51";
  /**
   * Patron location "53" is what getLocationFld returns for PATRON.
   */
  public static final String f_p_location     = "53";
  public static final String f_p_message      = "54";
  public static final String f_p_hlodues      = "55";
  public static final String f_p_block        = "56";
  public static final String f_p_clrtrnd      = "95";
  public static final String f_p_moneyowed    = "96";
  public static final String f_p_firm         = "99";
  public static final String f_p_blk_until    = "101";
  public static final String f_p_itema        = "102";
  public static final String f_p_itemb        = "103";
  public static final String f_p_piuse        = "104";
  public static final String f_p_od_penalty   = "105";
  public static final String f_p_tot_illchkout = "122";
  public static final String f_p_debit_bal    = "123";
  public static final String f_p_mitemc       = "124";
  public static final String f_p_mitemd       = "125";
  public static final String f_p_pcode4       = "126";
  public static final String f_p_agency       = "158";
  public static final String f_p_circactive    = "163";
  public static final String f_p_lang_pref    = "263";
  public static final String f_p_notice_pref   = "268";
  public static final String f_p_cur_regist   = "269";
  public static final String f_p_tot_regist   = "270";
  public static final String f_p_tot_attend   = "271";
  public static final String f_p_cur_waitlist   = "297";


  /**
   *  Constants Defined in Course Template
   */
  public static final String f_r_begin_date   = "90";
  public static final String f_r_end_date     = "91";
  /**
   * Course location "92" is returned by getLocationFld for COURSE.
   */
  public static final String f_r_location     = "92";
  public static final String f_r_ccode1       = "115";
  public static final String f_r_ccode2       = "116";
  public static final String f_r_ccode3       = "117";

  /**
   *  Constants Defined in Fund Template
   */
  public static final String f_fund_code          = "610";
  /**
   * From f_fund_code "610" onward, fund numbers rise in steps of two through "646", and
   * f_fund_ship uses "600"; the odd numbers between them have no names here.
   */
  public static final String f_fund_appro         = "612";
  public static final String f_fund_exp           = "614";
  public static final String f_fund_encum         = "616";
  public static final String f_fund_subfund1      = "618";
  public static final String f_fund_subfund2      = "620";
  public static final String f_fund_subfund3      = "622";
  public static final String f_fund_subfund4      = "624";
  public static final String f_fund_subfund5      = "626";
  public static final String f_fund_subfund6      = "628";
  public static final String f_fund_subfund7      = "630";
  public static final String f_fund_ext_fund      = "632";
  public static final String f_fund_code1         = "634";
  public static final String f_fund_code2         = "636";
  public static final String f_fund_code3         = "638";
  public static final String f_fund_order         = "640";
  public static final String f_fund_payment       = "642";
  public static final String f_fund_discount      = "644";
  public static final String f_fund_ship          = "600";
  public static final String f_fund_warning_percentage          = "646";

  /**
   *  Constants Defined in Vendor Template
   */
  public static final String f_vendor_claim_cycle         = "138";
  public static final String f_vendor_code1               = "139";
  public static final String f_vendor_code2               = "140";
  public static final String f_vendor_code3               = "141";
  public static final String f_vendor_order               = "142";
  public static final String f_vendor_claim               = "143";
  public static final String f_vendor_cancel              = "144";
  public static final String f_vendor_receipt             = "145";
  public static final String f_vendor_total_inv           = "146";
  public static final String f_vendor_claim_orders        = "147";
  public static final String f_vendor_copies_recv         = "148";
  public static final String f_vendor_eprice_all          = "149";
  public static final String f_vendor_amount_paid         = "150";
  public static final String f_vendor_eprice_recv         = "151";
  public static final String f_vendor_eprice_cancel       = "152";
  public static final String f_vendor_avgweeks            = "153";
  public static final String f_vendor_discount            = "154";
  public static final String f_vendor_vendmsg             = "155";
  public static final String f_vendor_language            = "156";
  public static final String f_vendor_long4               = "157";
  /**
   * Same "157" as f_vendor_long4 just above, so both names refer to one field.
   */
  public static final String f_vendor_gir_code            = "157";
  public static final String f_vendor_nxtrec              = "500";

  /**
   *  Constants Defined in E Template
   */
  public static final String f_e_ecode0               = "172";
  /**
   * The E codes, numbers and dates are three runs of ten, each at its own base plus the index in
   * the name: codes start at "172", numbers at "182" and dates at "192"; for example f_e_edate4 is
   * 192 + 4 = "196".
   */
  public static final String f_e_ecode1               = "173";
  public static final String f_e_ecode2               = "174";
  public static final String f_e_ecode3               = "175";
  public static final String f_e_ecode4               = "176";
  public static final String f_e_ecode5               = "177";
  public static final String f_e_ecode6               = "178";
  public static final String f_e_ecode7               = "179";
  public static final String f_e_ecode8               = "180";
  public static final String f_e_ecode9               = "181";
  public static final String f_e_enum0                = "182";
  public static final String f_e_enum1                = "183";
  public static final String f_e_enum2                = "184";
  public static final String f_e_enum3                = "185";
  public static final String f_e_enum4                = "186";
  public static final String f_e_enum5                = "187";
  public static final String f_e_enum6                = "188";
  public static final String f_e_enum7                = "189";
  public static final String f_e_enum8                = "190";
  public static final String f_e_enum9                = "191";
  public static final String f_e_edate0               = "192";
  public static final String f_e_edate1               = "193";
  public static final String f_e_edate2               = "194";
  public static final String f_e_edate3               = "195";
  public static final String f_e_edate4               = "196";
  public static final String f_e_edate5               = "197";
  public static final String f_e_edate6               = "198";
  public static final String f_e_edate7               = "199";
  public static final String f_e_edate8               = "200";
  public static final String f_e_edate9               = "201";
  public static final String f_e_lang                 = "202";
  public static final String f_e_cntry                = "203";
  public static final String f_e_elang2               = "204";
  public static final String f_e_elang3               = "205";
  public static final String f_e_accessprovider       = "206";
  public static final String f_e_location             = "207";
  public static final String f_e_publisher            = "208";
  public static final String f_e_licensor             = "209";
  public static final String f_e_copyrightholder      = "210";
  public static final String f_e_dataprovider         = "211";

  /**
   *  Constants Defined in L Template
   */
  public static final String f_l_lcode0               = "212";
  /**
   * The L template follows the same pattern with twenty codes from "212" and ten numbers and ten
   * dates from "232" and "242"; for example f_l_lcode15 is 212 + 15 = "227" and f_l_ldate9 is 242
   * + 9 = "251".
   */
  public static final String f_l_lcode1               = "213";
  public static final String f_l_lcode2               = "214";
  public static final String f_l_lcode3               = "215";
  public static final String f_l_lcode4               = "216";
  public static final String f_l_lcode5               = "217";
  public static final String f_l_lcode6               = "218";
  public static final String f_l_lcode7               = "219";
  public static final String f_l_lcode8               = "220";
  public static final String f_l_lcode9               = "221";
  public static final String f_l_lcode10              = "222";
  public static final String f_l_lcode11              = "223";
  public static final String f_l_lcode12              = "224";
  public static final String f_l_lcode13              = "225";
  public static final String f_l_lcode14              = "226";
  public static final String f_l_lcode15              = "227";
  public static final String f_l_lcode16              = "228";
  public static final String f_l_lcode17              = "229";
  public static final String f_l_lcode18              = "230";
  public static final String f_l_lcode19              = "231";
  public static final String f_l_lnum0                = "232";
  public static final String f_l_lnum1                = "233";
  public static final String f_l_lnum2                = "234";
  public static final String f_l_lnum3                = "235";
  public static final String f_l_lnum4                = "236";
  public static final String f_l_lnum5                = "237";
  public static final String f_l_lnum6                = "238";
  public static final String f_l_lnum7                = "239";
  public static final String f_l_lnum8                = "240";
  public static final String f_l_lnum9                = "241";
  public static final String f_l_ldate0               = "242";
  public static final String f_l_ldate1               = "243";
  public static final String f_l_ldate2               = "244";
  public static final String f_l_ldate3               = "245";
  public static final String f_l_ldate4               = "246";
  public static final String f_l_ldate5               = "247";
  public static final String f_l_ldate6               = "248";
  public static final String f_l_ldate7               = "249";
  public static final String f_l_ldate8               = "250";
  public static final String f_l_ldate9               = "251";
  public static final String f_l_lang                 = "252";
  public static final String f_l_cntry                = "253";
  public static final String f_l_llang2               = "254";
  public static final String f_l_llang3               = "255";
  public static final String f_l_vendor               = "256";
  public static final String f_l_location             = "257";
  public static final String f_l_lstring2             = "258";
  public static final String f_l_lstring3             = "259";
  public static final String f_l_lstring4             = "260";
  public static final String f_l_lstring5             = "261";
  /**
   * Value "262" follows directly on f_l_lstring5's "261"; the field is found by this value, not by
   * the block it is declared in.
   */
  public static final String f_e_consortium           = "262";

  /**
   *  Constants Defined in T Template
   */
  public static final String f_t_contact_type            = "267";

  /**
   *  Constants Defined in G (Program/Workshop) Template
   */
  public static final String f_g_cost                   = "272";
  public static final String f_g_eligibility            = "273";
  public static final String f_g_pub_date               = "274";
  public static final String f_g_unpub_date             = "275";
  /**
   * Program location "276" is what getLocationFld returns for PROGRAM; the session block's
   * location is "285".
   */
  public static final String f_g_location               = "276";
  public static final String f_g_day_till_start         = "277";
  public static final String f_g_too_few_days           = "278";
  public static final String f_g_filling_alert          = "279";
  public static final String f_g_multi_patron           = "280";
  public static final String f_g_type                   = "281";
  public static final String f_g_date                   = "282";
  public static final String f_g_reg_poss               = "283";
  public static final String f_g_autotransfer           = "284";
  /**
   * The G numbers jump from "284" to "299"; the S block's numbers "285" to "298" fill the gap
   * between them.
   */
  public static final String f_g_ecomm_req              = "299";
  public static final String f_g_gcode2                 = "300";
  public static final String f_g_gcode3                 = "301";

  /**
   *  Constants Defined in S (Session/Section) Template
   */
  public static final String f_s_location             = "285";
  /**
   * f_s_location just above, "285", is what getLocationFld returns for SECTION.
   */
  public static final String f_s_status               = "286";
  public static final String f_s_min_seats            = "287";
  public static final String f_s_max_seats            = "288";
  public static final String f_s_cur_regist           = "289";
  public static final String f_s_reg_open             = "290";
  public static final String f_s_reg_close            = "291";
  public static final String f_s_ecommerce            = "292";
  public static final String f_s_filling_sent         = "293";
  public static final String f_s_soon_sent            = "294";
  public static final String f_s_too_few_sent         = "295";
  public static final String f_s_max_waitlist         = "298";
  public static final String f_s_zcode1               = "302";
  public static final String f_s_zcode2               = "303";
  public static final String f_s_zcode3               = "304";

  /**
   *  Record Function and Format Constants
   */
  public static final char   LEADER_FIELD     = '_';
  /**
   * These tags are one-character Strings, while the tags from MULTI_LOCATIONS_FIELD on are chars.
   * REC_INFO and LOCATION_FIELD both hold "1", and ORDER_INFO and FUND_FIELD both hold "2", so a
   * tag equal to "1" matches both names in each pair.
   */
  public static final String PAID_FIELD       = "0";
  public static final String REC_INFO         = "1";
  public static final String LOCATION_FIELD   = "1";
  public static final String ORDER_INFO       = "2";
  public static final String FUND_FIELD       = "2";
  public static final String HOLD_FIELD       = "8";
  public static final String BOOKING_FIELD    = "5";

  /**
   * The char tags '1' and '2' share their digits with the String tags LOCATION_FIELD and
   * FUND_FIELD, but a char or boxed Character never equals a String under equals, so each must be
   * compared with a value of its own type.
   */
  public static final char   MULTI_LOCATIONS_FIELD   = '1';
  public static final char   MULTI_FUNDS_FIELD       = '2';
  public static final char   VEND_ADDRESS_FIELD      = 'q';



  /**
   *  Standard _ISBN fields
   */
  public static final char BIB_ISBN_SUBFIELD       = 'a';
  /**
   * 'a' serves here as the ISBN subfield, a title subfield and the author field, and recurs in the
   * patron, fund, routing, vendor and contact groups; a letter is meaningful only together with
   * the field or record it is applied to.
   */
  public static final char BIB_TITLE_SUBFIELD_A    = 'a';
  public static final char BIB_TITLE_SUBFIELD_H    = 'h';
  public static final char BIB_TITLE_FIELD         = 't';
  public static final char BIB_AUTHOR_FIELD        = 'a';
  public static final char BIB_ISSN_FIELD          = 'i';
  public static final char BIB_SUBJECT_FIELD       = 'd';
  public static final char BIB_CALL_FIELD          = 'c';

  public static final char ORDER_FORCUR_FIELD      = 'x';
  /**
   * Char '0' for the order paid tag, next to the one-character String PAID_FIELD "0" above; the
   * two are not interchangeable in equals comparisons.
   */
  public static final char ORDER_PAID_FIELD        = '0';
  public static final char ORDER_ISBN_FIELD        = 'b';
  public static final char ORDER_RECCOPIES_FIELD   = '3';
  public static final char ORDER_SUP_EPRICE_FIELD  = '4';
  public static final char ORDER_REOPEN_FIELD      = '5';

  public static final char COURSE_NOTE_FIELD       = 'n';
  public static final char COURSE_PROFNAME_FIELD   = 'p';
  public static final char COURSE_NAME_FIELD       = 'r';

  /**
   * 'b' is also the patron barcode and order ISBN tag, so checking for 'b' alone cannot say which
   * of them was meant.
   */
  public static final char ITEM_BARCODE_FIELD      = 'b';
  public static final char ITEM_VOLUME_FIELD       = 'v';
  public static final char ITEM_COURSE_FIELD       = '6';
  public static final char ITEM_CALLNO_FIELD       = 'c';
  public static final char ITEM_SAVE_ITEM_FIELD    = '7';

  public static final char PATRON_ADDRESS1_FIELD   = 'a';
  public static final char PATRON_ADDRESS2_FIELD   = 'h';
  public static final char PATRON_BARCODE_FIELD    = 'b';
  public static final char PATRON_MESSAGE_FIELD    = 'm';
  public static final char PATRON_NAME_FIELD       = 'n';
  public static final char PATRON_NOTE_FIELD       = 'x';
  public static final char PATRON_UNIVID_FIELD     = 'u';
  /**
   * Char '8' parallels the String HOLD_FIELD "8"; use the one whose type matches the value being
   * compared.
   */
  public static final char PATRON_HOLD_FIELD       = '8';
  public static final char PATRON_TELEPHONE_T_FIELD = 't';
  public static final char PATRON_TELEPHONE_P_FIELD = 'p';
  public static final char PATRON_ROUTINGSLIP_FIELD = 'r';

  public static final char FUND_NAME_FIELD         = 'a';
  public static final char FUND_NOTE1_FIELD        = 'b';
  public static final char FUND_NOTE2_FIELD        = 'c';

  public static final char ROUTING_INITIALS_FIELD  = 'i';
  public static final char ROUTING_PRIORITY_FIELD  = 'p';
  public static final char ROUTING_ADDRESS_FIELD   = 'a';
  public static final char ROUTING_COPY_FIELD      = 'c';

  public static final char VENDOR_CODE_FIELD       = 'c';
  public static final char VENDOR_NAME_FIELD       = 't';
  public static final char VENDOR_ACCT_FIELD       = 'l';
  public static final char VENDOR_ADDR_FIELD       = 'a';
  public static final char VENDOR_ADDR2_FIELD      = 'b';
  public static final char VENDOR_ALTCODE_FIELD    = 'd';
  public static final char VENDOR_PHONE_FIELD      = 'p';
  public static final char VENDOR_FAX_FIELD        = 'f';
  public static final char VENDOR_EMAIL_FIELD      = 'e';
  public static final char VENDOR_NOTE1_FIELD      = 'n';
  public static final char VENDOR_NOTE2_FIELD      = 'm';
  public static final char VENDOR_NOTE3_FIELD      = 'o';
  public static final char VENDOR_FTP_FIELD        = 'g';

  public static final char CONTACT_INFO_FIELD      = '+';
  /**
   * Contact subfields reuse the vendor letters for code, name, both addresses, phone, fax, email
   * and the three notes ('c', 't', 'a', 'b', 'p', 'f', 'e', 'n', 'm', 'o'), so the same parsing by
   * letter fits both; only 'y' and 'z' are specific to contacts.
   */
  public static final char CONTACT_CODE_FIELD      = 'c';
  public static final char CONTACT_NAME_FIELD      = 't';
  public static final char CONTACT_ROLE_FIELD      = 'r';
  public static final char CONTACT_ADDR_FIELD      = 'a';
  public static final char CONTACT_ADDR2_FIELD     = 'b';
  public static final char CONTACT_PHONE_FIELD     = 'p';
  public static final char CONTACT_FAX_FIELD       = 'f';
  public static final char CONTACT_EMAIL_FIELD     = 'e';
  public static final char CONTACT_NOTE1_FIELD     = 'n';
  public static final char CONTACT_NOTE2_FIELD     = 'm';
  public static final char CONTACT_NOTE3_FIELD     = 'o';
  public static final char CONTACT_URL_FIELD       = 'y';
  public static final char CONTACT_SPECIAL_FIELD   = 'z';

  public static final char INVOICE_FORCUR_FIELD    = 'f';
  public static final char INVOICE_TOTAL_FIELD     = 't';
  public static final char INVOICE_LINE_FIELD      = 'l';
  public static final char INVOICE_USETAX_FIELD    = 'u';
  public static final char INVOICE_VENDOR_FIELD    = 'v';
  public static final char INVOICE_TAX_TYPE_FIELD  = 'g';
  /**
   * Shares 'f' with INVOICE_FORCUR_FIELD; the line fund subfield is told apart only by being read
   * inside an invoice line.
   */
  public static final char INVOICE_LINE_FUND_SUBFLD = 'f';

  public static final char PROGRAM_NAME_FIELD         = 'n';
  public static final char PROGRAM_STAFF_NOTE_FIELD   = 'm';
  public static final char PROGRAM_PUBLIC_NOTE_FIELD  = 'x';

  /**
   * Section tags mix digits and letters; '2', '3' and '4' here are chars, not the Strings
   * ORDER_INFO "2" or FUND_FIELD "2".
   */
  public static final char SECTION_SESSION_FIELD         = '2';
  public static final char SECTION_REGISTER_FIELD        = '3';
  public static final char SECTION_WAITLIST_FIELD        = '4';
  public static final char SECTION_INSTRUCTOR_FIELD      = 'n';
  public static final char SECTION_ROOM_FIELD            = 'r';
  public static final char SECTION_PUBLIC_NOTE_FIELD     = 'x';
  public static final char SECTION_STAFF_NOTE_FIELD      = 'm';
  public static final char SECTION_SESSION_SUMMARY_FIELD = 's';
  public static final char SECTION_AVAILABILITY          = '7';
  public static final char SECTION_START_DATE            = '8';

  public static final char SESSION_DATE_FIELD            = 'a';

  public static final char REGISTRATION_DATE_FIELD       = 'b';

  public static final char NDX_CODE_FIELD                = 'c';

  public static final char HOLD_ILL_RECTYPE = '@';


// Index types

  public static final int  NDX_BRANCH       = 1;
  /**
   * Index type numbers run from 1 to 14 with no gaps or repeats, so they can index an array of 14
   * as value minus one; NDX_FUND, 2, then sits at position 1.
   */
  public static final int  NDX_FUND         = 2;
  public static final int  NDX_VENDOR       = 3;
  public static final int  NDX_LANG         = 4;
  public static final int  NDX_CNTRY        = 5;
  public static final int  NDX_ROUT         = 6;
  public static final int  NDX_FIRM         = 7;
  public static final int  NDX_OLDFUND      = 8;
  public static final int  NDX_LANGPREF     = 9;
  public static final int  NDX_CONTACT      = 10;
  public static final int  NDX_BLOC         = 11;
  public static final int  NDX_RLOCBLOC     = 12;
  public static final int  NDX_MATTYPE      = 13;
  public static final int  NDX_ITEM_STATUS  = 14;




  public static final char CHECKIN_CALL_FIELD = 'c';
  public static final char CHECKIN_BIND_FIELD = 'w';

  /**
   * HOLDINGS_ITEM_FIELD and VOLUME_ITEM_FIELD both hold ';', so a check against either matches the
   * same tag.
   */
  public static final char HOLDINGS_ITEM_FIELD = ';';

  public static final char VOLUME_ITEM_FIELD = ';';
  public static final char VOLUME_VOLUME_FIELD = 'v';

  public static final char Z39_FIELD = 'M';

  public static final char ENCRYPTED_FIELD = '=';

  /**
   * The per-patron and per-item booking caps are separate constants that are both 400; changing
   * one leaves the other at 400.
   */
  public static final int MAX_BOOKINGS_PATRON = 400;
  public static final int MAX_BOOKINGS_ITEM = 400;

  /**
   * Private and empty, so no instance can be made from outside this class, and nothing inside
   * makes one.
   */
  private Constants() {
  }

  /**
   * Maps a record type to the fixed-field number of its location or branch field by walking an
   * if-else chain and stopping at the first match. Each branch takes one constant from this class,
   * so for ITEM the result is f_i_location, "79", and for CHECKIN it is the copy template's
   * f_c_branch, "40".
   */
  public static String getLocationFld(RecordType rectype) {
    // Starts as null and stays null when no branch matches, so any type outside the eight tested,
    // or a null argument, returns null, and callers need a null check before using the result.
    String sFixnum = null;

    // Compared with ==, which tests reference identity; a null rectype fails every test and falls
    // through to the null result without throwing.
    if (rectype == RecordType.BIB) {
      sFixnum = Constants.f_b_branch;
    } else if (rectype == RecordType.ITEM) {
      sFixnum = Constants.f_i_location;
    } else if (rectype == RecordType.PATRON) {
      sFixnum = Constants.f_p_location;
    } else if (rectype == RecordType.CHECKIN) {
      sFixnum = Constants.f_c_branch;
    } else if (rectype == RecordType.COURSE) {
      sFixnum = Constants.f_r_location;
    } else if (rectype == RecordType.ORDER) {
      sFixnum = Constants.f_o_branch;
    } else if (rectype == RecordType.SECTION) {
      sFixnum = Constants.f_s_location;
    } else if (rectype == RecordType.PROGRAM) {
      sFixnum = Constants.f_g_location;
    }
    // Single exit point: the value is whichever constant the matching branch stored, or null.
    return sFixnum;
  }

  /**
   * Property key held as a plain String; nothing in this class reads it.
   */
  public static final String PROPERTY_QA_ID = "ajaxswing.qaId";
}
