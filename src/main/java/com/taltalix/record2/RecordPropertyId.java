/*
 * Enumerates record property ids, each pairing a numeric fixnum with an optional value type, an
 * optional owning record type and an optional default value. A static block runs once after every
 * constant is built: it fills a global fixnum map with the ids that have no record type or whose
 * record type's flavor is STANDARD. It also files each id under one record type or under all of
 * them, chosen by the first letter of its name. The fixnum lookups and the per-record-type set
 * read these prebuilt maps, which the shown code only reads after class initialization. A
 * comparator orders ids by fixnum, and getOldType maps a few ids to an earlier value type.
 */
package com.taltalix.record2;

import com.taltalix.recordproperty.RecordPropertyType;

import java.io.Serializable;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
* Describes all different RecordProperties that exist.<br><br>
*
* A property whose name begins with a record type initial and an underscore
* belongs to that record type; any other property belongs to all record types.
*/
public enum RecordPropertyId implements Serializable {
    /**
     * The name's second character is not an underscore ("rectype" has 'e'), so the static block
     * adds this id and the other constants up to PDATE to every record type's group. They carry no
     * RecordType, so each also goes into the global fixnum map.
     */
    RECTYPE(0x50),
    RECNUM(0x51),
    CREATED(0x53,RecordPropertyType.DATETIME),
    UPDATED(0x54,RecordPropertyType.DATETIME),
    REVISIONS(0x55,RecordPropertyType.SHORT),
    AGENCY(0x56,RecordPropertyType.SHORT),
    RECLEN(0x52),
    PDATE(0x62,RecordPropertyType.DATETIME),

    /**
     * These ids declare AUTHORITY as their record type, which decides only whether they enter the
     * global fixnum map; their per-type group is chosen by the 'a' initial. A space character is
     * what getDefaultValue returns for them.
     */
    A_MARC(0x6f,RecordPropertyType.CHAR,RecordType.AUTHORITY,Character.valueOf(' ')),
    A_CODE1(0x70,RecordPropertyType.CHAR,RecordType.AUTHORITY,Character.valueOf(' ')),
    A_CODE2(0x71,RecordPropertyType.CHAR,RecordType.AUTHORITY,Character.valueOf(' ')),
    A_SUPPRESS(0x72,RecordPropertyType.CHAR,RecordType.AUTHORITY,Character.valueOf(' ')),

    // BIBLIOGRAPHY RECORDS (Bbbbb)
    B_LANG(0x18,RecordPropertyType.TypeCode.L.getPropType()),
    /**
     * Ids declared without a RecordType argument get a null record type, so the static block
     * always puts them in the global fixnum map. Their per-type group comes only from the name
     * initial.
     */
    B_SKIP(0x19,RecordPropertyType.RECNUM),
    B_BRANCH(0x1a,RecordPropertyType.TypeCode.M.getPropType()),
    B_ITEMS(0x1b,RecordPropertyType.TypeCode.K.getPropType()),
    B_CAT_DATE(0x1c,RecordPropertyType.IIIDATE),
    B_BCODE1(0x1d,RecordPropertyType.CHAR),
    B_BCODE2(0x1e,RecordPropertyType.LOOKUP),
    B_BCODE3(0x1f,RecordPropertyType.CHAR),
    B_COUNTRY(0x59,RecordPropertyType.TypeCode.L.getPropType()),
    B_MARC(0x6b,RecordPropertyType.CHAR),
    B_RECORD_LAST_UPDATED(0x135,RecordPropertyType.DATETIME),

    // HOLDING RECORDS (C)
    C_LABEL(0x23,RecordPropertyType.TypeCode.C),
    /**
     * Passing a TypeCode instead of a RecordPropertyType goes through the TypeCode constructor,
     * which stores typeCode.getPropType(); the result is the same as writing getPropType() inline
     * as C_COPIES does.
     */
    C_SCODE1(0x24,RecordPropertyType.TypeCode.C),
    C_SCODE2(0x25,RecordPropertyType.TypeCode.C),
    C_COPIES(0x26,RecordPropertyType.TypeCode.K.getPropType()),
    C_CLAIMON(0x27,RecordPropertyType.TypeCode.D),
    /**
     * The four-argument form is needed to give a default, so the record type HOLDING is named
     * explicitly here; the empty string is returned as-is by getDefaultValue.
     */
    C_BRANCH(0x28,RecordPropertyType.TypeCode.L.getPropType(),RecordType.HOLDING,""),
    C_RLOC(0x29,RecordPropertyType.LOOKUP),
    C_VENDOR(0x2a,RecordPropertyType.TypeCode.N),
    C_SCODE3(0x76,RecordPropertyType.TypeCode.C),
    C_SCODE4(0x77,RecordPropertyType.TypeCode.C),
    C_UPDCNT(0x78,RecordPropertyType.TypeCode.C),
    C_PCOUNT(0x79,RecordPropertyType.TypeCode.J),
    C_ECHECKIN(0x89,RecordPropertyType.TypeCode.C),
    C_MEDIA_TYPE(0x9F,RecordPropertyType.TypeCode.C),
    C_LOOKUPLOC(0x10a,RecordPropertyType.BOOL_Y_N),

    // ORDER RECORDS (Oooo o)
    O_ACQTYPE(0x1,RecordPropertyType.CHAR,RecordType.ORDER,new Character(' ')),
    /**
     * Order ids use small fixnums starting at 0x1, so the same numbers reappear below under other
     * initials. The per-record-type lookup keeps them apart, but the global map holds only one id
     * per number.
     */
    O_BRANCH(0x2,RecordPropertyType.TypeCode.M.getPropType()),
    O_CDATE(0x3,RecordPropertyType.IIIDATE),
    O_CLAIM(0x4,RecordPropertyType.CHAR,RecordType.ORDER,new Character(' ')),
    O_COPIES(0x5,RecordPropertyType.TypeCode.K.getPropType()),
    O_CODE1(0x6,RecordPropertyType.CHAR,RecordType.ORDER,new Character(' ')),
    O_CODE2(0x7,RecordPropertyType.CHAR,RecordType.ORDER,new Character(' ')),
    O_CODE3(0x8,RecordPropertyType.CHAR,RecordType.ORDER,new Character(' ')),
    O_CODE4(0x9,RecordPropertyType.CHAR,RecordType.ORDER,new Character(' ')),
    O_EPRICE(0xa,RecordPropertyType.BIGDECIMAL),
    O_FORM(0xb,RecordPropertyType.CHAR),
    O_FUND(0xc),
    O_ODATE(0xd,RecordPropertyType.IIIDATE),
    O_ORDNOTE(0xe,RecordPropertyType.CHAR,RecordType.ORDER,new Character(' ')),
    O_ORDTYPE(0xf,RecordPropertyType.CHAR,RecordType.ORDER,new Character(' ')),
    O_RACTION(0x10,RecordPropertyType.CHAR,RecordType.ORDER,new Character(' ')),
    O_RDATE(0x11,RecordPropertyType.IIIDATE),
    O_RLOC(0x12,RecordPropertyType.LOOKUP),
    O_BLOC(0x13,RecordPropertyType.LOOKUP),
    O_STATUS(0x14,RecordPropertyType.CHAR,RecordType.ORDER,new Character(' ')),
    O_TLOC(0x15,RecordPropertyType.CHAR,RecordType.ORDER,new Character(' ')),
    O_VENDOR(0x16,RecordPropertyType.TypeCode.N.getPropType()),
    O_LANG(0x17,RecordPropertyType.TypeCode.L.getPropType()),
    O_COUNTRY(0x64,RecordPropertyType.CHAR3),
    O_VOLUMES(0x6a,RecordPropertyType.INT),
    O_RECORD_LAST_UPDATED(0x136,RecordPropertyType.DATETIME),

    // PATRON RECORD (Ppp)
    P_EXPDATE(0x2b,RecordPropertyType.TypeCode.T),
    /**
     * Ids declared with just a fixnum and type keep a null default, so getDefaultValue returns
     * null for them.
     */
    P_PCODE1(0x2c,RecordPropertyType.CHAR),
    P_PCODE2(0x2d,RecordPropertyType.CHAR),
    P_PCODE3(0x2e,RecordPropertyType.BYTE),
    P_PTYPE(0x2f,RecordPropertyType.LOOKUP),
    P_TOTCHECKOUT(0x30,RecordPropertyType.INT),
    P_TOTRENWAL(0x31,RecordPropertyType.INT),
    P_CUR_CHKOUT(0x32,RecordPropertyType.INT),
    P_BIRTH_DATE(0x33,RecordPropertyType.IIIDATE),
    P_UNUSED(0x34),
    P_LOCATION(0x35,RecordPropertyType.TypeCode.N.getPropType()),
    P_MESSAGE(0x36,RecordPropertyType.CHAR),
    P_HLODUES(0x37,RecordPropertyType.INT),
    P_BLOCK(0x38,RecordPropertyType.CHAR),
    P_CLRTRND(0x5f,RecordPropertyType.INT),
    P_MONEYOWED(0x60,RecordPropertyType.BIGDECIMAL),
    P_FIRM(0x63,RecordPropertyType.TypeCode.N.getPropType()),
    P_BLK_UNTIL(0x65,RecordPropertyType.DATE),
    P_ITEMA(0x66,RecordPropertyType.INT),
    P_ITEMB(0x67,RecordPropertyType.INT),
    P_PIUSE(0x68,RecordPropertyType.INT),
    P_OD_PENALTY(0x69,RecordPropertyType.INT),
    P_TOT_ILLCHKOUT(0x7a,RecordPropertyType.INT),
    P_DEBIT_BAL(0x7b,RecordPropertyType.BIGDECIMAL),
    P_MITEMC(0x7c,RecordPropertyType.INT),
    P_MITEMD(0x7d,RecordPropertyType.INT),
    P_PCODE4(0x7e,RecordPropertyType.RECNUM),
    P_AGENCY(0x9e,RecordPropertyType.RECNUM),
    P_CENTRAL(0xa0,RecordPropertyType.INT),
    P_CIRCACTIVE(0xa3,RecordPropertyType.DATETIME),
    P_LANG_PREF(0x107,RecordPropertyType.TypeCode.L.getPropType()),
    P_NOTICE_PREF(0x10c,RecordPropertyType.CHAR,RecordType.PATRON,Character.valueOf('-')),
    P_CUR_REGIST(0x10d,RecordPropertyType.INT),
    P_TOT_REGIST(0x10e,RecordPropertyType.INT),
    P_TOT_ATTEND(0x10f,RecordPropertyType.INT),
    P_CUR_WAITLIST(0x129,RecordPropertyType.INT),
    P_RECORD_LAST_UPDATED(0x134,RecordPropertyType.DATETIME),


    // ITEM RECORDS (Iii)
    I_BIB_HOLD(0x39,RecordPropertyType.BOOL_1_0),
    /**
     * The int default is autoboxed to an Integer, so getDefaultValue returns Integer 0 here, not a
     * primitive.
     */
    I_COPY_NUM(0x3a,RecordPropertyType.INT,RecordType.ITEM,0),
    I_SCAT(0x3b,RecordPropertyType.RECNUM),
    I_ICODE(0x3c,RecordPropertyType.CHAR),
    I_I_TYPE(0x3d,RecordPropertyType.LOOKUP),
    I_PRICE(0x3e,RecordPropertyType.BIGDECIMAL),
    I_CHECKOUT_DATE(0x3f,RecordPropertyType.TypeCode.T),
    I_OUTLOC(0x40,RecordPropertyType.INT),
    I_DUEDATE(0x41,RecordPropertyType.TypeCode.T),
    I_LASTUPDATEDATE(0x133,RecordPropertyType.TypeCode.T),
    I_CO_BY_PATRON(0x42,RecordPropertyType.INT),
    I_LPATRON(0x43,RecordPropertyType.RECNUM,RecordType.ITEM,0),
    I_LCHKIN(0x44,RecordPropertyType.TypeCode.T),
    I_INVDATE(0x45,RecordPropertyType.TypeCode.T),
    I_INLOC(0x46,RecordPropertyType.INT),
    I_NUM_RENEWAL(0x47,RecordPropertyType.INT),
    I_OVERDUE_NUM(0x48,RecordPropertyType.INT),
    I_OVERDUE_DATE(0x49,RecordPropertyType.TypeCode.T),
    I_USE3(0x4a,RecordPropertyType.INT),
    I_RECALL_DATE(0x4b,RecordPropertyType.TypeCode.T),
    I_OUT_STAT(0x4c,RecordPropertyType.INT),
    I_REN_STAT(0x4d,RecordPropertyType.INT),
    I_LOUTDATE(0x4e,RecordPropertyType.TypeCode.H),
    I_LOCATION(0x4f,RecordPropertyType.TypeCode.N.getPropType()),
    I_LOANRULE(0x57,RecordPropertyType.INT),
    I_ITEMSTAT(0x58,RecordPropertyType.LOOKUP),
    I_INTUSECNT(0x5d,RecordPropertyType.INT),
    I_COPUSECNT(0x5e,RecordPropertyType.INT),
    I_MESSAGE(0x61,RecordPropertyType.CHAR),
    I_OPACMSG(0x6c,RecordPropertyType.CHAR),
    I_YTDCIRC(0x6d,RecordPropertyType.INT),
    I_2YRCIRC(0x6e,RecordPropertyType.INT),
    I_AGENCY(0x7f,RecordPropertyType.RECNUM),
    I_CENTRAL(0xa1,RecordPropertyType.INT),
    I_IR_DLSS(0xa2,RecordPropertyType.BYTE),
    I_HLDGTAG(0x108,RecordPropertyType.CHAR),
    I_LOOKUPLOC(0x109,RecordPropertyType.BOOL_Y_N),
    I_STICKYSTAT(0x132,RecordPropertyType.LOOKUP),

    // REQUEST RECORD (Rrr)
    R_BEGIN_DATE(0x5a,RecordPropertyType.DATE),
    /**
     * Ids declared with only a fixnum, such as R_CCODE1 below, leave getType null; getOldType
     * passes that null through for them.
     */
    R_END_DATE(0x5b,RecordPropertyType.DATE),
    R_LOCATION(0x5c,RecordPropertyType.TypeCode.N.getPropType()),
    R_CCODE1(0x73),
    R_CCODE2(0x74),
    R_CCODE3(0x75),

    // INVOICE RECORDS (Nnnn)
    N_INV_DATE(0x80,RecordPropertyType.TypeCode.D),
    /**
     * Invoice ids use the 'n' initial, so the static block looks up RecordType.getByCode('n') to
     * find their group.
     */
    N_PAID_DATE(0x81,RecordPropertyType.TypeCode.D),
    N_STATUS(0x82),
    N_PDATERDATE(0x83,RecordPropertyType.BOOL_1_0),
    N_POSTDATE(0x84,RecordPropertyType.TypeCode.D),
    N_NCODE1(0x85,RecordPropertyType.CHAR),
    N_NCODE2(0x86,RecordPropertyType.CHAR),
    N_NCODE3(0x87,RecordPropertyType.CHAR),
    N_UNUSED(0x88),

    // VENDOR RECORD (Vvvv)
    V_CLAIMCYCLE(0x8a,RecordPropertyType.TypeCode.C),
    /**
     * Vendor ids mixing TypeCode and RecordPropertyType arguments end up with the same kind of
     * stored type, because the TypeCode constructor converts before storing.
     */
    V_VCODE1(0x8b,RecordPropertyType.TypeCode.C),
    V_VCODE2(0x8c,RecordPropertyType.TypeCode.C),
    V_VCODE3(0x8d,RecordPropertyType.TypeCode.C),
    V_ORDERS(0x8e,RecordPropertyType.INT),
    V_CLAIMS(0x8f,RecordPropertyType.INT),
    V_CANCELS(0x90,RecordPropertyType.INT),
    V_RECEIPTS(0x91,RecordPropertyType.INT),
    V_INVOICES(0x92,RecordPropertyType.INT),
    V_ORD_CLMD(0x93,RecordPropertyType.INT),
    V_COPY_RCVD(0x94,RecordPropertyType.INT),
    V_ORD_TOT(0x95,RecordPropertyType.TypeCode.DOLLAR),
    V_INV_TOT(0x96,RecordPropertyType.TypeCode.DOLLAR),
    V_EPRICE_RCVD(0x97,RecordPropertyType.TypeCode.DOLLAR),
    V_EPRICE_CNCL(0x98,RecordPropertyType.TypeCode.DOLLAR),
    V_AVG_WEEKS(0x99,RecordPropertyType.INT),
    V_DISCOUNT(0x9a,RecordPropertyType.INT),
    V_START_INV(0x9b,RecordPropertyType.TypeCode.L),
    V_END_INV(0x9c,RecordPropertyType.TypeCode.L),
    V_LONG4(0x9d,RecordPropertyType.INT),

    // ELECTRONIC RECORD (Eeee)
    E_ECODE0(0xac,RecordPropertyType.TypeCode.C),
    /**
     * The lowercase name E_location is lowercased again in the static block, so its mixed case
     * does not change which group it joins.
     */
    E_ECODE1(0xad,RecordPropertyType.TypeCode.C),
    E_ECODE2(0xae,RecordPropertyType.TypeCode.C),
    E_ECODE3(0xaf,RecordPropertyType.TypeCode.C),
    E_ECODE4(0xb0,RecordPropertyType.TypeCode.C),
    E_ECODE5(0xb1,RecordPropertyType.TypeCode.C),
    E_ECODE6(0xb2,RecordPropertyType.TypeCode.C),
    E_ECODE7(0xb3,RecordPropertyType.TypeCode.C),
    E_ECODE8(0xb4),
    E_ECODE9(0xb5),
    E_ENUM0(0xb6),
    E_ENUM1(0xb7),
    E_ENUM2(0xb8),
    E_ENUM3(0xb9),
    E_ENUM4(0xba),
    E_ENUM5(0xbb),
    E_ENUM6(0xbc),
    E_ENUM7(0xbd),
    E_ENUM8(0xbe),
    E_ENUM9(0xbf),
    E_EDATE0(0xc0,RecordPropertyType.TypeCode.T),
    E_EDATE1(0xc1,RecordPropertyType.TypeCode.T),
    E_EDATE2(0xc2,RecordPropertyType.TypeCode.T),
    E_EDATE3(0xc3,RecordPropertyType.TypeCode.T),
    E_EDATE4(0xc4,RecordPropertyType.TypeCode.T),
    E_EDATE5(0xc5,RecordPropertyType.TypeCode.T),
    E_EDATE6(0xc6,RecordPropertyType.TypeCode.T),
    E_EDATE7(0xc7),
    E_EDATE8(0xc8),
    E_EDATE9(0xc9),
    E_LANG(0xca,RecordPropertyType.TypeCode.L),
    E_CNTRY(0xcb,RecordPropertyType.TypeCode.L),
    E_ELANG2(0xcc),
    E_ELANG3(0xcd),
    E_VENDOR(0xce,RecordPropertyType.TypeCode.N),
    E_location(0xcf,RecordPropertyType.TypeCode.N),
    E_ESTRING2(0xd0,RecordPropertyType.TypeCode.N),
    E_ESTRING3(0xd1,RecordPropertyType.TypeCode.N),
    E_ESTRING4(0xd2,RecordPropertyType.TypeCode.N),
    E_ESTRING5(0xd3,RecordPropertyType.TypeCode.N),
    E_CNSRTM(0x106,RecordPropertyType.TypeCode.N),

    // LICENSE RECORD (Llll)
    L_UNUSED1(0xa4),
    /**
     * License ids with only a fixnum have a null type, a null record type and a null default. They
     * still enter the global map and the group for the 'l' initial.
     */
    L_UNUSED2(0xa5),
    L_UNUSED3(0xa6),
    L_UNUSED4(0xa7),
    L_UNUSED5(0xa8),
    L_UNUSED6(0xa9),
    L_UNUSED7(0xaa),
    L_UNUSED8(0xab),
    L_CONFIDENTL(0xd4,RecordPropertyType.CHAR),
    L_AUTORENEW(0xd5,RecordPropertyType.CHAR),
    L_STATUS(0xd6,RecordPropertyType.CHAR),
    L_TYPE(0xd7,RecordPropertyType.CHAR),
    L_CHNGECONTR(0xd8,RecordPropertyType.CHAR),
    L_BRCHPROCDR(0xd9,RecordPropertyType.CHAR),
    L_TERMPROCDR(0xda,RecordPropertyType.CHAR),
    L_PERPTLACC(0xdb,RecordPropertyType.CHAR),
    L_ARCHVLPROV(0xdc,RecordPropertyType.CHAR),
    L_WARRANTY(0xdd,RecordPropertyType.CHAR),
    L_DISABLECOM(0xde,RecordPropertyType.CHAR),
    L_PERFRMREQ(0xdf,RecordPropertyType.CHAR),
    L_LIABILITY(0xe0,RecordPropertyType.CHAR),
    L_INDEMNIFCT(0xe1,RecordPropertyType.CHAR),
    L_LAWVENUE(0xe2,RecordPropertyType.CHAR),
    L_USRCONFID(0xe3,RecordPropertyType.CHAR),
    L_SUPPRESS(0xe4,RecordPropertyType.CHAR),
    L_LCODE1(0xe5,RecordPropertyType.CHAR),
    L_LCODE2(0xe6,RecordPropertyType.CHAR),
    L_LCODE3(0xe7,RecordPropertyType.CHAR),
    L_CONCRNT(0xe8,RecordPropertyType.INT),
    L_LNUM1(0xe9,RecordPropertyType.INT),
    L_LNUM2(0xea,RecordPropertyType.INT),
    L_LNUM3(0xeb),
    L_LNUM4(0xec),
    L_LNUM5(0xed),
    L_LNUM6(0xee),
    L_LNUM7(0xef),
    L_LNUM8(0xf0),
    L_LNUM9(0xf1),
    L_LDATE0(0xf2,RecordPropertyType.TypeCode.T),
    L_LDATE1(0xf3,RecordPropertyType.TypeCode.T),
    L_LDATE2(0xf4,RecordPropertyType.TypeCode.T),
    L_LDATE3(0xf5,RecordPropertyType.TypeCode.T),
    L_LDATE4(0xf6,RecordPropertyType.TypeCode.T),
    L_LDATE5(0xf7),
    L_LDATE6(0xf8),
    L_LDATE7(0xf9),
    L_LDATE8(0xfa),
    L_LDATE9(0xfb),
    L_LANG(0xfc),
    L_CNTRY(0xfd),
    L_LLANG2(0xfe),
    L_LLANG3(0xff),
    L_VENDOR(0x100),
    L_LOCATION(0x101),
    L_LSTRING2(0x102),
    L_LSTRING3(0x103),
    L_LSTRING4(0x104),
    L_LSTRING5(0x105),

    // REGISTRATION RECORD (Ggg)
    G_COST(0x110,RecordPropertyType.BIGDECIMAL),
    /**
     * Registration ids are grouped by the 'g' initial.
     */
    G_ELIGIBILITY(0x111,RecordPropertyType.CHAR),
    G_PUB_DATE(0x112,RecordPropertyType.DATETIME),
    G_UNPUB_DATE(0x113,RecordPropertyType.DATETIME),
    G_LOCATION(0x114,RecordPropertyType.TypeCode.M.getPropType()),
    G_DAYS_TILL_START(0x115,RecordPropertyType.RECNUM),
    G_TOO_FEW_DAYS(0x116,RecordPropertyType.RECNUM),
    G_FILLING_ALERT(0x117,RecordPropertyType.RECNUM),
    G_MULTI_PATRON(0x118,RecordPropertyType.RECNUM),
    G_TYPE(0x119,RecordPropertyType.RECNUM),
    G_DATE(0x11a),
    G_REG_POSS(0x11b,RecordPropertyType.CHAR),
    G_AUTOTRANSFER(0x11c,RecordPropertyType.CHAR),
    G_GCODE1(0x12b,RecordPropertyType.CHAR),
    G_GCODE2(0x12c,RecordPropertyType.CHAR),
    G_GCODE3(0x12d,RecordPropertyType.CHAR),

    // SECTION RECORD (Sss)
    S_LOCATION(0x11d,RecordPropertyType.TypeCode.N.getPropType()),
    /**
     * S_STATUS is the only section id given an explicit record type, SECTION, and that type's
     * flavor decides whether it enters the global fixnum map.
     */
    S_STATUS(0x11e,RecordPropertyType.CHAR,RecordType.SECTION,new Character(' ')),
    S_MIN_SEATS(0x11f,RecordPropertyType.RECNUM),
    S_MAX_SEATS(0x120,RecordPropertyType.RECNUM),
    S_CUR_REGIST(0x121),
    S_REG_OPEN(0x122,RecordPropertyType.DATETIME),
    S_REG_CLOSE(0x123,RecordPropertyType.DATETIME),
    S_ECOMMERCE(0x124,RecordPropertyType.CHAR),
    S_FILLING_SENT(0x125,RecordPropertyType.DATETIME),
    S_SOON_SENT(0x126,RecordPropertyType.DATETIME),
    S_TOO_FEW_SENT(0x127,RecordPropertyType.DATETIME),
    S_UNUSED(0x128),
    S_MAX_WAITLIST(0x12a,RecordPropertyType.RECNUM),
    S_ZCODE1(0x12e,RecordPropertyType.CHAR),
    S_ZCODE2(0x12f,RecordPropertyType.CHAR),
    S_ZCODE3(0x130,RecordPropertyType.CHAR),

    // SORT ORDER (Jjjjj)
    J_SORT_ORDER(0x131,RecordPropertyType.TypeCode.K),

    // TRANSLATION RECORDS
    T_CONTACT_TYPE(0x10b),

    // COMMUNITY, COLLECTION, DIGITAL ITEM AND MEMBER RECORDS
    U_SUPPRESS(0x01,RecordPropertyType.CHAR,RecordType.COMMUNITY,     new Character('n')),
    /**
     * Fixnums 0x15 to 0x1d repeat values already used by order and bibliography ids. Whichever
     * eligible id is declared later replaces the earlier one in the global map, so lookups that
     * must tell them apart need the record-type overload.
     */
    K_CONFIDENTIAL(0x15,RecordPropertyType.CHAR,RecordType.COLLECTION,  new Character('n')),
    K_REVIEW(0x16,RecordPropertyType.CHAR,RecordType.COLLECTION,  new Character('n')),
    K_PUBLISH(0x17,RecordPropertyType.CHAR,RecordType.COLLECTION,  new Character('n')),
    K_EDIT(0x18,RecordPropertyType.CHAR,RecordType.COLLECTION,  new Character('n')),
    K_SUPPRESS(0x19,RecordPropertyType.CHAR,RecordType.COLLECTION,  new Character('n')),
    K_DOWNLOAD(0x1a,RecordPropertyType.CHAR,RecordType.COLLECTION,  new Character('y')),
    K_WATERMARK(0x1b,RecordPropertyType.CHAR,RecordType.COLLECTION,  new Character('n')),
    K_RESTRICTED(0x1c,RecordPropertyType.CHAR,RecordType.COLLECTION,  new Character('n')),
    K_INDEXABLE(0x1d,RecordPropertyType.CHAR,RecordType.COLLECTION,  new Character('y')),
    /**
     * The default is an Integer object, matching the RECNUM type declared for it.
     */
    D_SUBMITTER(0x29,RecordPropertyType.RECNUM,RecordType.DIGITEM,  new Integer(0)),
    D_STATUS(0x2A,RecordPropertyType.CHAR,RecordType.DIGITEM,  new Character('n')),
    /**
     * An explicit null default behaves the same as declaring no default at all.
     */
    D_STATUS_CHANGED(0x2B,RecordPropertyType.DATE,RecordType.DIGITEM,  null),
    /**
     * The last constant ends with a semicolon on its own line, because fields and methods follow
     * the constant list.
     */
    M_ALLOW_PASSWORD(0x3D,RecordPropertyType.CHAR, RecordType.MEMBER, new Character('n'))   
    ;

    /**
     * Numeric key used by both lookup maps and by the comparator; getByFixnum(int) only searches
     * for values above zero.
     */
    private int m_nFixnum;

    /**
     * Value type of the property; null for constants declared with only a fixnum.
     */
    private RecordPropertyType m_type;

    /**
     * Record type named in the constructor. Membership in the per-type groups is decided by the
     * name initial, not by this field; this field only gates entry into the global fixnum map.
     */
    private RecordType m_rectype;

    /** What this record property defaults to when it has no value yet. */
    private Object m_dfltValue;

    /**
     * Delegates to the full constructor, leaving type, record type and default null.
     */
    private RecordPropertyId(int fixnum){
        this(fixnum,null,null,null);
    }
    /**
     * Converts the TypeCode to its RecordPropertyType before delegating, so m_type always holds a
     * RecordPropertyType or null.
     */
    private RecordPropertyId(int fixnum, RecordPropertyType.TypeCode typeCode){
        this(fixnum,typeCode.getPropType());
    }
    /**
     * Leaves record type and default null, so such ids always qualify for the global fixnum map.
     */
    private RecordPropertyId(int fixnum, RecordPropertyType type){
        this(fixnum,type,null,null);
    }
    /**
     * Sets only the record type; type and default stay null.
     */
    private RecordPropertyId(int fixnum, RecordType rectype){
        this(fixnum,null,rectype,null);
    }

    /**
     * Enum constructors cannot touch the static maps, which are not yet initialized while
     * constants are being built, so registration is left to the static block below.
     */
    private RecordPropertyId( int fixnum,
                                              RecordPropertyType type, 
                                              RecordType rectype, 
                                              Object dfltValue) {
        m_nFixnum = fixnum;
        m_type    = type;
        m_rectype = rectype;
        m_dfltValue = dfltValue;
    }
  
    /**
     * Global index from fixnum to id, filled only by the static block; for a duplicated fixnum the
     * last eligible constant in declaration order is kept.
     */
    private static final Map<Integer,RecordPropertyId> BY_FIXNUM = new HashMap<Integer,RecordPropertyId>();

    /**
     * Per-record-type index, holding both a fixnum map and the full set of ids that belong to one
     * record type.
     */
    private static class IdsForRectype
    {
        /**
         * Duplicate fixnums within one record type overwrite each other here, the later add
         * winning.
         */
        private Map<Integer,RecordPropertyId> im_byFixnum = new HashMap<Integer,RecordPropertyId>();
        /**
         * An EnumSet keeps its ids in declaration order, regardless of the order in which they
         * were added.
         */
        private EnumSet<RecordPropertyId> im_allIds = EnumSet.noneOf(RecordPropertyId.class);

        private IdsForRectype() {}

        /**
         * Adds the id to both structures together so the fixnum map and the set stay in step.
         */
        private void add(RecordPropertyId id)
        {
            im_byFixnum.put(id.getFixnum(),id);
            im_allIds.add(id);
        }

        /**
         * Returns null when no id in this record type has the fixnum.
         */
        private RecordPropertyId getByFixnum(int fixnum)
        {
            return im_byFixnum.get(fixnum);
        }
        /**
         * Hands out the internal set itself, so whatever a caller does to it is seen by every
         * later call for that record type.
         */
        private EnumSet<RecordPropertyId> getAllIds() { return im_allIds; }	
    }

    /**
     * Has an entry for every RecordType once the static block has run, so get with a non-null
     * rectype never returns null.
     */
    private static final EnumMap<RecordType,IdsForRectype> BY_RECTYPE 
        = new EnumMap<RecordType,IdsForRectype>(RecordType.class);

    static {
        // Groups are created for every record type first, so the loop below and the
        // common-property branch can add to any of them without null checks.
        for( RecordType rectype : RecordType.values() )
        {
            BY_RECTYPE.put(rectype,new IdsForRectype());
        }

        // values() lists constants in declaration order, which fixes which id wins when fixnums
        // collide.
        RecordPropertyId[] allIds = RecordPropertyId.values();
        for( RecordPropertyId propId : allIds )
        {
            // Ids without a record type are treated like STANDARD ones and are always indexed
            // globally.
            RecordType idRectype = propId.getRecordType();
            if( idRectype == null 
                || idRectype.getSystemFlavor() == SystemFlavor.STANDARD )
            {
                // Ids whose record type has another flavor are left out here, so getByFixnum(int)
                // cannot return them; they remain reachable through the record-type lookup.
                BY_FIXNUM.put(propId.getFixnum(),propId);
            }

            // Lowercasing makes the initial match a lowercase code; for example "C_BRANCH" becomes
            // "c_branch" and is looked up with 'c'.
            String name = propId.name().toLowerCase();

            // Both conditions are needed: the length test keeps very short names out, and "PDATE"
            // fails the underscore test ('d' at index 1), so it goes to the else branch.
            if( name.length() > 2
                  && name.charAt(1) == '_' )
            {
                // Name begins with rectype initial and underscore, so it's 
                // part of that rectype.
                RecordType rectype = RecordType.getByCode(name.charAt(0));
                // When no RecordType matches the initial, the id joins no per-type group but may
                // still be in the global map.
                if( rectype != null )
                {
                    // Safe from a null group because the first loop created one for every
                    // RecordType.
                    BY_RECTYPE.get(rectype).add(propId);
                }
            }
            else
            {
                // Does not begin with rectype initial and underscore,
                // so this is a property for all rectypes.
                for( IdsForRectype idsForRectype : BY_RECTYPE.values() )
                {
                    // Each common id is added to every group, so per-type sets always contain
                    // RECTYPE, RECNUM and the other shared ids.
                    idsForRectype.add(propId);
                }
            }
        }
    }

    /* Get RecordPropertyId by fixnum ONLY, without regard to record type.
     * @param fixnum an int
     * @return a RecordPropertyId
     */
    public static RecordPropertyId getByFixnum(final int fixnum) {
	// Zero and negative fixnums return null without a map lookup; otherwise the result is whatever
	// the global map holds for that number, or null.
	RecordPropertyId idRet = null;
	if (fixnum > 0) {
	    idRet = BY_FIXNUM.get(fixnum);
	    if (idRet != null) { return idRet; } 
	}
	return null;
    }

    /**
     * Must take record type into account.
     * @param  rectype  a RecordType
     * @param  fixnum  an int
     * @return  a RecordPropertyId
     */
    public static RecordPropertyId getByFixnum(RecordType rectype,int fixnum)
    {
        // A null rectype returns null rather than falling back to the global map.
        RecordPropertyId id = null;

        if( rectype != null )
        {
            // Searches only the group for rectype, which also contains the common ids, so for
            // example a RECNUM lookup works under any record type.
            id = BY_RECTYPE.get(rectype).getByFixnum(fixnum);
            if( id != null )
            {
                return id;
            }
        }

        return null;
    }

    /**
     * @param   rectype  a RecordType
     * @return  a EnumSet<RecordPropertyId>
     */
    public static EnumSet<RecordPropertyId> getIdsByRectype(RecordType rectype)
    {
        // A null rectype makes the EnumMap return null, and the getAllIds call on it then throws
        // NullPointerException.
        return BY_RECTYPE.get(rectype).getAllIds();
    }

    /**
     * @return  an int
     */
    public int getFixnum() 								{ return m_nFixnum; }
    /**
     * @return  a RecordPropertyType
     */
    public RecordPropertyType getType() 						{ return m_type; }
    /**
     * @return  a RecordType
     */
    public RecordType getRecordType() 						{ return m_rectype; }
    /**
     * @return  a Object
     */
    public Object getDefaultValue() 						    { return m_dfltValue; }
    /**
     * Prints the fixnum in decimal rather than the constant name, so RECNUM prints as 81; code
     * that needs the name must call name().
     */
    public String toString() { return String.valueOf(getFixnum()); }

    /**
     * Builds a new set on each call, containing the eight shared properties declared first, so
     * callers may change it without affecting this class.
     */
    public static Set<RecordPropertyId> getInfoProperties()
    {
	// EnumSet.of orders these by declaration, so RECLEN comes after AGENCY even though its fixnum
	// 0x52 is smaller.
	return EnumSet.of(RECTYPE,
		    RECNUM,
		    CREATED,
		    UPDATED,
		    REVISIONS,
		    AGENCY,
		    RECLEN,PDATE);
    }

    /** 
     * Returns the data type a property had before its type changed.
     * @param   linc  a RecordPropertyId
     * @return  a RecordPropertyType
     */
    public static RecordPropertyType getOldType(RecordPropertyId linc) 
    {
	// Switching on a null id throws NullPointerException before any case is checked.
	switch (linc) {
	// P_PTYPE and I_I_TYPE share one earlier type; the grouped case labels fall through to the
	// same return.
	case P_PTYPE: 	
	case I_I_TYPE:      return RecordPropertyType.BYTE_AS_SHORT;
	// The four ids that are now LOOKUP-typed map back to CHAR1, except the two above.
	case I_ITEMSTAT:
	case I_STICKYSTAT:
	case B_BCODE2:	    return RecordPropertyType.CHAR1;

	// The fall-through ends in a return, so no case reaches the default path below.
	case O_RLOC:     
	case O_BLOC:
	case C_RLOC:	    return RecordPropertyType.AS_IS;
	}

	// Every id not listed above reports its current type, which is null for ids declared without
	// one.
	return linc.getType();
    }

    /**
     * Shared comparator instance; its field name matches its class name, so references to
     * FixNumComparator in expressions resolve to this field.
     */
    public static final FixNumComparator FixNumComparator = new FixNumComparator();
    
    /**
     * Orders ids by ascending fixnum, which differs from the enum's natural declaration order.
     */
    static private class FixNumComparator implements Comparator<RecordPropertyId>, Serializable
    {
	/**
	 * Fixed serial id for the comparator, since it implements Serializable.
	 */
	static private final long serialVersionUID = 17261082L;
	/**
	 * Subtraction gives a negative, zero or positive result; every fixnum declared here is at most
	 * 0x136, so the difference cannot overflow. Ids sharing a fixnum compare as equal.
	 */
	public int compare(RecordPropertyId id1, RecordPropertyId id2) { return id1.getFixnum() - id2.getFixnum(); } 
    }
}
