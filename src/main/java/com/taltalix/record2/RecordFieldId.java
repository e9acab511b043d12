/*
 * Catalogues the field ids of each record kind, pairing each id with the record class it belongs
 * to, a one-character tag and a numeric MARC tag. A static block sorts all constants into per-type
 * sets keyed by RecordType. It picks the type from the first letter of each constant's name, not
 * from the record class. getIdsByRectype and getId read those sets, and getId needs a type because
 * the same tag character repeats across types. toCharacterTags turns a list of ids into boxed tag
 * characters for callers that work with Character values.
 */
package com.taltalix.record2;

import com.taltalix.util.Maps;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Declaration order matters here: it fixes each constant's ordinal, which is the order EnumSet
 * iterates in. That order decides which id getId returns when two ids of one type share a tag.
 */
public enum RecordFieldId {
    /**
     * Tags are only unique, if at all, inside one record type: '!' appears in most groups below. A
     * tag is therefore looked up together with its type, never alone.
     */
    B_REC_INFO(BibRecord.class, '!', 0),
    B_BIB_INFO(BibRecord.class, '\"', 0),
    B_CALL_NUM(BibRecord.class, 'c', 90),
    B_AUTHOR(BibRecord.class, 'a', 100),
    B_TITLE(BibRecord.class, 't', 245),
    B_EDITION(BibRecord.class, 'e', 250),
    B_PUB_INFO(BibRecord.class, 'p', 260),
    B_DESCRIPT(BibRecord.class, 'r', 300),
    B_SERIES(BibRecord.class, 's', 490),
    B_NOTE(BibRecord.class, 'n', 500),
    B_SUBJECT(BibRecord.class, 'd', 650),
    B_ADD_AUTHOR(BibRecord.class, 'b', 700),
    B_ADD_TITLE(BibRecord.class, 'u', 246),
    B_CONTINUES(BibRecord.class, 'x', 780),
    B_CONTD_BY(BibRecord.class, 'z', 785),
    B_RELATED_TO(BibRecord.class, 'w', 787),
    B_BIB_UTIL_NUM(BibRecord.class, 'o', 1),
    B_STANDARD(BibRecord.class, 'i', 20),
    B_LCCN(BibRecord.class, 'l', 10),
    B_GOV_DOC_NUM(BibRecord.class, 'g', 86),
    B_LIB_HAS(BibRecord.class, 'h', 866),
    B_TOC_DATA(BibRecord.class, 'k', 970),
    B_MISC(BibRecord.class, 'y', 999),
    B_LOCATIONS(BibRecord.class, '1', 0),
    B_HOLD(BibRecord.class, '8', 0),
    B_INNOPAC_NUM(BibRecord.class, '7', 0),
    B_LEADER(BibRecord.class, '_', 0),
    B_LINK_REC(BibRecord.class, '^', 0),
    
    /**
     * The static block groups these by the leading letter O of the constant name, not by
     * OrderRecord.class. A new constant must use the prefix letter of the group it belongs to, or
     * it lands in another type's set.
     */
    O_REC_INFO(OrderRecord.class, '!', 0),
    O_ORDER_INFO(OrderRecord.class, '#', 0),
    O_IDENTITY(OrderRecord.class, 'i', 0),
    O_FOR_CURR(OrderRecord.class, 'x', 0),
    O_NOTE(OrderRecord.class, 'n', 0),
    O_INT_NOTE(OrderRecord.class, 'z', 0),
    O_OLD_ORDNUM(OrderRecord.class, 'd', 0),
    O_PAID_NOTE(OrderRecord.class, 'a', 0),
    O_SELECTOR(OrderRecord.class, 's', 0),
    O_REQUESTOR(OrderRecord.class, 'r', 0),
    O_VEN_ADDR(OrderRecord.class, 'q', 0),
    O_VEN_NOTE(OrderRecord.class, 'v', 0),
    O_VEN_TITL_NUM(OrderRecord.class, 'f', 0),
    O_PO_INFO(OrderRecord.class, 'b', 0),
    O_BLANKET_PO(OrderRecord.class, 'p', 0),
    O_TICKLER(OrderRecord.class, 'k', 0),
    O_TICKLERLOG(OrderRecord.class, 'u', 0),
    O_ERM_LINK(OrderRecord.class, 'l', 0),
    O_SHIP_TO(OrderRecord.class, 'g', 0),
    O_PAID(OrderRecord.class, '0', 0),
    O_LOCATIONS(OrderRecord.class, '1', 0),
    O_FUNDS(OrderRecord.class, '2', 0),
    O_REC_COPIES(OrderRecord.class, '3', 0),
    O_LISTPRICE(OrderRecord.class, '4', 0),
    O_REOPEN_DAT(OrderRecord.class, '5', 0),
    O_STATUS_REP(OrderRecord.class, '6', 0),
    O_LINK_REC(OrderRecord.class, '^', 0),
     
    A_REC_INFO(AuthorityRecord.class, '!', 0),
    A_AUTH_INFO(AuthorityRecord.class, '%', 0),
    A_LC_ARN(AuthorityRecord.class, 'o', 8),
    A_NAME_AUTHR(AuthorityRecord.class, 'a', 100),
    A_NAME_S_FRM(AuthorityRecord.class, 'b', 400),
    A_NAME_SA(AuthorityRecord.class, 'c', 500),
    A_SUBJ_AUTH(AuthorityRecord.class, 'd', 150),
    A_SUBJ_S_FRM(AuthorityRecord.class, 'e', 450),
    A_SUBJ_SA(AuthorityRecord.class, 'f', 550),
    /**
     * A_MESH shares marcTag 150 with A_SUBJ_AUTH. Likewise A_MESH_S_FRM and A_SUBJ_S_FRM share
     * 450, and A_MESH_SA and A_SUBJ_SA share 550. So a marcTag does not identify a single id even
     * within one type.
     */
    A_MESH(AuthorityRecord.class, 'j', 150),
    A_MESH_S_FRM(AuthorityRecord.class, 'k', 450),
    A_MESH_SA(AuthorityRecord.class, 'l', 550),
    A_UT_AUTH(AuthorityRecord.class, 't', 130),
    A_UT_SEE_FRM(AuthorityRecord.class, 'u', 430),
    A_UT_SA(AuthorityRecord.class, 'v', 530),
    A_NOTE(AuthorityRecord.class, 'n', 670),
    A_MISC(AuthorityRecord.class, 'y', 999),
    A_LEADER(AuthorityRecord.class, '_', 0),
     
    C_REC_INFO(HoldingRecord.class, '!', 0),
    C_CHECK_INFO(HoldingRecord.class, '$', 0),
    C_CALL_NUM(HoldingRecord.class, 'c', 0),
    C_IDENTITY(HoldingRecord.class, 'i', 843),
    C_CAPTIONS(HoldingRecord.class, 'y', 853),
    C_LIB_HAS(HoldingRecord.class, 'h', 866),
    C_NOTE(HoldingRecord.class, 'n', 0),
    C_INT_NOTE(HoldingRecord.class, 'z', 0),
    C_VEN_ADDR(HoldingRecord.class, 'q', 0),
    C_VEN_NOTE(HoldingRecord.class, 'v', 0),
    C_VEN_TITLE_NUM(HoldingRecord.class, 'f', 0),
    C_MESSAGE(HoldingRecord.class, 'm', 0),
    C_BIND_INFO(HoldingRecord.class, 'w', 0),
    C_BIND_TITLE(HoldingRecord.class, 'b', 0),
    C_TICKLER(HoldingRecord.class, 'k', 0),
    C_TICKLERLOG(HoldingRecord.class, 'u', 0),
    C_OLD_SYS_NUM(HoldingRecord.class, 'd', 0),
    C_ITEM_DATA(HoldingRecord.class, 'e', 0),
    C_AFFIL(HoldingRecord.class, 'a', 0),
    C_ERM_LINK(HoldingRecord.class, 'l', 0),
    C_RESRCEID(HoldingRecord.class, 'p', 0),
    C_ITEMINFO(HoldingRecord.class, ';', 876),
    C_LOCATIONS(HoldingRecord.class, '1', 0),
    C_CKIN_INFO(HoldingRecord.class, '2', 950),
    C_CHECKIN(HoldingRecord.class, '3', 0),
    C_ROUTING(HoldingRecord.class, '4', 0),
    C_LINK_REC(HoldingRecord.class, '^', 0),
     
    I_REC_INFO(ItemRecord.class, '!', 0),
    I_ITEM_INFO(ItemRecord.class, '&', 0),
    I_BARCODE(ItemRecord.class, 'b', 0),
    I_CALL_NUM(ItemRecord.class, 'c', 90),
    I_VOLUME(ItemRecord.class, 'v', 0),
    I_MESSAGE(ItemRecord.class, 'm', 0),
    I_INT_NOTE(ItemRecord.class, 'x', 0),
    I_URL(ItemRecord.class, 'y', 856),
    I_RESER_NOTE(ItemRecord.class, 'r', 0),
    I_ITEM_FIELD(ItemRecord.class, 'a', 945),
    I_OWN_LOC(ItemRecord.class, 'l', 0),
    I_INV_INFO(ItemRecord.class, 'u', 979),
    I_COLLECT_ID(ItemRecord.class, 'i', 0),
    I_OLD_LOC(ItemRecord.class, '3', 0),
    I_ILL_RECORD(ItemRecord.class, '4', 0),
    I_BOOKING(ItemRecord.class, '5', 0),
    I_COURSE_ID(ItemRecord.class, '6', 0),
    I_SAVE_ITEM(ItemRecord.class, '7', 0),
    I_HOLD(ItemRecord.class, '8', 0),
    I_LINK_REC(ItemRecord.class, '^', 0),
     
    P_REC_INFO(PatronRecord.class, '!', 0),
    P_PATRON_INF(PatronRecord.class, '\'', 0),
    P_PATRN_NAME(PatronRecord.class, 'n', 0),
    P_ADDRESS(PatronRecord.class, 'a', 0),
    P_ADDRESS2(PatronRecord.class, 'h', 0),
    P_ADDRESS3(PatronRecord.class, 'k', 0),
    P_TELEPHONE(PatronRecord.class, 't', 0),
    P_TELEPHONE2(PatronRecord.class, 'p', 0),
    P_MOBILE_NO(PatronRecord.class, 'o', 0),
    P_UNIQUE_ID(PatronRecord.class, 'u', 0),
    P_MESSAGE(PatronRecord.class, 'm', 0),
    P_NOTE(PatronRecord.class, 'x', 0),
    P_P_BARCODE(PatronRecord.class, 'b', 0),
    P_EMAIL_ADDR(PatronRecord.class, 'z', 0),
    P_PIN(PatronRecord.class, '=', 0),
    P_ILLNAME(PatronRecord.class, 'i', 0),
    P_PAT_IMAGE(PatronRecord.class, 'y', 0),
    P_ORG_ID(PatronRecord.class, 'j', 0),
    P_PAT_SIG(PatronRecord.class, 'w', 0),
    P_FAMILY_ID(PatronRecord.class, '1', 0),
    P_ILL_RECORD(PatronRecord.class, '4', 0),
    P_BOOKING(PatronRecord.class, '5', 0),
    P_HOLD(PatronRecord.class, '8', 0),
    P_FINE(PatronRecord.class, '9', 0),
    P_LINK_REC(PatronRecord.class, '^', 0),
     
    R_REC_INFO(CourseRecord.class, '!', 0),
    R_COURSE_INF(CourseRecord.class, '(', 0),
    R_PROFTA(CourseRecord.class, 'p', 0),
    R_COURSE(CourseRecord.class, 'r', 0),
    R_PSWD(CourseRecord.class, 's', 0),
    R_COUR_NOTE(CourseRecord.class, 'n', 0),
    R_URL(CourseRecord.class, 'y', 856),
    R_ITEM_ID(CourseRecord.class, '9', 0),
     
    V_VENCODE(VendorRecord.class, 'c', 0),
    V_VENNAME(VendorRecord.class, 't', 0),
    V_ACCTNUM(VendorRecord.class, 'l', 0),
    V_CONTACT(VendorRecord.class, 'k', 0),
    V_ADDRESS1(VendorRecord.class, 'a', 0),
    V_ADDRESS2(VendorRecord.class, 'b', 0),
    V_ALTCODE(VendorRecord.class, 'd', 0),
    V_PHONE_NUM(VendorRecord.class, 'p', 0),
    V_FAX(VendorRecord.class, 'f', 0),
    V_EMAIL(VendorRecord.class, 'e', 0),
    V_NOTE1(VendorRecord.class, 'n', 0),
    V_NOTE2(VendorRecord.class, 'm', 0),
    V_NOTE3(VendorRecord.class, 'o', 0),
    V_SPECIAL(VendorRecord.class, 'z', 0),
    V_URL(VendorRecord.class, 'y', 0),
     
    E_REC_INFO(ResourceRecord.class, '!', 0),
    E_ERM_INFO(ResourceRecord.class, '@', 0),
    E_RESOURCE(ResourceRecord.class, 't', 0),
    E_ALTRESOURC(ResourceRecord.class, 'x', 0),
    E_RES_ID(ResourceRecord.class, 'p', 0),
    E_RES_TYPE(ResourceRecord.class, 'v', 0),
    E_RES_FORMAT(ResourceRecord.class, 'b', 0),
    E_DESCRIPT(ResourceRecord.class, 'e', 0),
    E_URL(ResourceRecord.class, 'y', 0),
    E_COVERAGE(ResourceRecord.class, 'h', 0),
    E_AUTHOR(ResourceRecord.class, 'a', 0),
    E_SUBJECT(ResourceRecord.class, 'd', 0),
    E_NOTE(ResourceRecord.class, 'n', 0),
    E_ACCS_INFO(ResourceRecord.class, 'j', 0),
    E_USER_SUPRT(ResourceRecord.class, 'g', 0),
    E_ADMIN(ResourceRecord.class, 'm', 0),
    E_TRIAL_INFO(ResourceRecord.class, 'u', 0),
    /**
     * E_USE_STAT and E_LOCATIONS both use tag 'l'. Since E_USE_STAT is declared first, getId with
     * 'l' for the type grouped under E returns E_USE_STAT.
     */
    E_USE_STAT(ResourceRecord.class, 'l', 0),
    E_PUB_NOTE(ResourceRecord.class, 'f', 0),
    E_RES_AD(ResourceRecord.class, 'k', 0),
    E_INCIDENT(ResourceRecord.class, 'i', 0),
    E_AFFIL(ResourceRecord.class, 'q', 0),
    E_TICKLER(ResourceRecord.class, 'z', 0),
    E_TICKLERLOG(ResourceRecord.class, 'c', 0),
    E_LOCATIONS(ResourceRecord.class, 'l', 0),
    E_LINK_REC(ResourceRecord.class, '^', 0),
     
    L_REC_INFO(LicenseRecord.class, '!', 0),
    L_LICENSEINFO(LicenseRecord.class, ':', 0),
    L_AUTHEN(LicenseRecord.class, 'a', 0),
    L_AUTH_USERS(LicenseRecord.class, 'u', 0),
    L_LIC_NOTE(LicenseRecord.class, 'n', 0),
    L_SPECIAL_TERM(LicenseRecord.class, 'i', 0),
    L_URL(LicenseRecord.class, 'y', 0),
    L_NOTICE_REQ(LicenseRecord.class, 'l', 0),
    L_SITE_DEF(LicenseRecord.class, 'f', 0),
    L_TERM_PATRON(LicenseRecord.class, 't', 0),
    L_PATRON_NOTE(LicenseRecord.class, 'v', 0),
    L_TERM_STAFF(LicenseRecord.class, 'w', 0),
    L_STAFF_NOTE(LicenseRecord.class, 'x', 0),
    L_LICENSEE(LicenseRecord.class, 'e', 0),
    L_LICENSOR(LicenseRecord.class, 'r', 0),
    L_NEGOTIATOR(LicenseRecord.class, 'o', 0),
    L_TICKLER(LicenseRecord.class, 'z', 0),
    L_TICKLERLOG(LicenseRecord.class, 'c', 0),
    L_LINK_REC(LicenseRecord.class, '^', 0),
     
    T_REC_INFO(ContactRecord.class, '!', 0),
    T_CTACT_INFO(ContactRecord.class, ';', 0),
    T_CTACT_CODE(ContactRecord.class, 'c', 0),
    T_CTACT_NAME(ContactRecord.class, 't', 0),
    T_CTACT_PERSON(ContactRecord.class, 'r', 0),
    T_ADDRESS(ContactRecord.class, 'a', 0),
    T_TELEPHONE(ContactRecord.class, 'p', 0),
    T_FAX(ContactRecord.class, 'f', 0),
    T_EMAIL(ContactRecord.class, 'e', 0),
    T_NOTE2(ContactRecord.class, 'm', 0),
    T_NOTE1(ContactRecord.class, 'n', 0),
    T_NOTE3(ContactRecord.class, 'o', 0),
    /**
     * T_PHONE_NUM repeats tag 'p' from T_TELEPHONE. getId with 'p' for the type grouped under T
     * therefore always returns T_TELEPHONE, and T_PHONE_NUM is reachable only by its constant
     * name.
     */
    T_PHONE_NUM(ContactRecord.class, 'p', 0),
    T_URL(ContactRecord.class, 'y', 0),
    T_LINK_REC(ContactRecord.class, '^', 0),
     
    N_INV_INFO(InvoiceRecord.class, ')', 0),
    N_INV_VENDOR(InvoiceRecord.class, 'v', 0),
    N_INV_NUMBER(InvoiceRecord.class, 'n', 0),
    N_FOR_CURR(InvoiceRecord.class, 'f', 0),
    N_USETAX_RATE(InvoiceRecord.class, 'u', 0),
    N_TAX_TYPE(InvoiceRecord.class, 'g', 0),
    N_INV_TOTALS(InvoiceRecord.class, 't', 0),
    N_LINE_ITEM(InvoiceRecord.class, 'l', 0),
    N_INITIALS(InvoiceRecord.class, 'i', 0),
     
    G_PROGRAMINF(ProgramRecord.class, '<', 0),
    G_PROG_NAME(ProgramRecord.class, 'n', 0),
    G_DESCRIPT(ProgramRecord.class, 'r', 0),
    G_SUBJECT(ProgramRecord.class, 'd', 0),
    G_PAY_TYPES(ProgramRecord.class, 'p', 0),
    G_PUB_NOTE(ProgramRecord.class, 'x', 0),
    G_STAFF_NOTE(ProgramRecord.class, 'm', 0),
    G_FEE_NOTE(ProgramRecord.class, 'f', 0),
    G_PROG_CODE(ProgramRecord.class, 'c', 0),
    G_EMAIL_OP(ProgramRecord.class, 'e', 0),
    G_EMAIL_SUP(ProgramRecord.class, 'z', 0),
    G_URL(ProgramRecord.class, 'y', 0),
    G_LOCATIONS(ProgramRecord.class, 'l', 0),
    G_IMAGE_URL(ProgramRecord.class, 'i', 0),
    G_THUMB_URL(ProgramRecord.class, 'u', 0),
     
    S_SECTIONINF(SectionRecord.class, '>', 0),
    S_INSTRUCTOR(SectionRecord.class, 'n', 0),
    S_INST_EMAIL(SectionRecord.class, 'z', 0),
    S_INST_PHONE(SectionRecord.class, 'p', 0),
    S_PUB_NOTE(SectionRecord.class, 'x', 0),
    S_ROOM(SectionRecord.class, 'r', 0),
    S_STAFF_NOTE(SectionRecord.class, 'm', 0),
    S_URL(SectionRecord.class, 'y', 0),
    S_SESSION_SUM(SectionRecord.class, 's', 0),
    S_SESSION(SectionRecord.class, '2', 0),
    S_REGISTRATION(SectionRecord.class, '3', 0),
    S_WAITLIST(SectionRecord.class, '4', 0),
    S_AVAILIBILITY(SectionRecord.class, '7', 0),
    S_SESSION_STRT(SectionRecord.class, '8', 0),
     
    J_REC_INFO(VolumeRecord.class, '!', 0),
    J_HOLD(VolumeRecord.class, '8', 0),
    J_VOLUME_INFO(VolumeRecord.class, ',', 0),
    J_VOLUME(VolumeRecord.class, 'v', 0),
    J_ITEMINFO(VolumeRecord.class, ';', 0),
    J_LINK_REC(VolumeRecord.class, '^', 0),
     
    U_REC_INFO(CommunityRecord.class, '!', 0),
    U_COMMUNITY_INFO(CommunityRecord.class, '\"', 0),
    U_TITLE(CommunityRecord.class, 't', 0),
    U_IMAGE(CommunityRecord.class, 'i', 0),
    U_ABSTRACT(CommunityRecord.class, 'a', 0),
    U_SYNOPSIS(CommunityRecord.class, 's', 0),
    U_READERS(CommunityRecord.class, '1', 0),
    U_SUBMITTERS(CommunityRecord.class, '2', 0),
    U_REVIEWERS(CommunityRecord.class, '3', 0),
    U_EDITORS(CommunityRecord.class, '4', 0),
    U_PUBLISHERS(CommunityRecord.class, '5', 0),
    U_METADATA(CommunityRecord.class, '~', 0),
    U_LINK_REC(CommunityRecord.class, '^', 0),
     
    K_REC_INFO(CollectionRecord.class, '!', 0),
    K_COLLECTION_INFO(CollectionRecord.class, '@', 0),
    K_TITLE(CollectionRecord.class, 't', 0),
    K_IMAGE(CollectionRecord.class, 'i', 0),
    K_ABSTRACT(CollectionRecord.class, 'a', 0),
    K_SYNOPSIS(CollectionRecord.class, 's', 0),
    K_READERS(CollectionRecord.class, '1', 0),
    K_SUBMITTERS(CollectionRecord.class, '2', 0),
    K_REVIEWERS(CollectionRecord.class, '3', 0),
    K_EDITORS(CollectionRecord.class, '4', 0),
    K_PUBLISHERS(CollectionRecord.class, '5', 0),
    K_LINK_REC(CollectionRecord.class, '^', 0),
     
    D_REC_INFO(DigitalItemRecord.class, '!', 0),
    D_DIGITEM_INFO(DigitalItemRecord.class, ']', 0),
    D_TITLE(DigitalItemRecord.class, 't', 0),
    D_CREATOR(DigitalItemRecord.class, 'a', 0),
    D_SUBJECT(DigitalItemRecord.class, 'd', 0),
    D_DESCRIPTION(DigitalItemRecord.class, 'r', 0),
    D_PUBLISHER(DigitalItemRecord.class, 'p', 0),
    D_CONTRIBUTOR(DigitalItemRecord.class, 'c', 0),
    D_DATE(DigitalItemRecord.class, 'e', 0),
    D_TYPE(DigitalItemRecord.class, 'y', 0),
    D_FORMAT(DigitalItemRecord.class, 'f', 0),
    D_IDENTIFIER(DigitalItemRecord.class, 'i', 0),
    D_SOURCE(DigitalItemRecord.class, 's', 0),
    D_LANGUAGE(DigitalItemRecord.class, 'l', 0),
    D_RELATION(DigitalItemRecord.class, 'n', 0),
    D_COVERAGE(DigitalItemRecord.class, 'v', 0),
    D_RIGHTS(DigitalItemRecord.class, 'g', 0),
    D_PASSWORD(DigitalItemRecord.class, '1', 0),
    D_TRANSACTION(DigitalItemRecord.class, '2', 0),
    D_BLOB(DigitalItemRecord.class, '3', 0),
    D_SOFTLINK(DigitalItemRecord.class, '4', 0),
    D_LINK_REC(DigitalItemRecord.class, '^', 0),
     
    M_REC_INFO(MemberRecord.class, '!', 0),
    M_MEMBER_INFO(MemberRecord.class, '\'', 0),
    M_NAME(MemberRecord.class, 'n', 0),
    M_EMAIL(MemberRecord.class, 'm', 0),
    M_ADDRESS(MemberRecord.class, 'a', 0),
    M_ADDRESS2(MemberRecord.class, 'h', 0),
    M_TELEPHONE(MemberRecord.class, 't', 0),
    M_TELEPHONE2(MemberRecord.class, 'p', 0),
    M_DEPT(MemberRecord.class, 'd', 0),
    M_UNIV_ID(MemberRecord.class, 'u', 0),
    M_NOTE(MemberRecord.class, 'x', 0),
    M_PIN(MemberRecord.class, '=', 0),
    M_LINK_REC(MemberRecord.class, '^', 0),
     
    Z_URL(InstRecord.class, 'y', 856),
    Z_LOCALHOLDING(InstRecord.class, 'c', 947),
    Z_LOCALORDER(InstRecord.class, 'o', 948),
    Z_LOCALITEM(InstRecord.class, 'i', 949),
    Z_LOCALBIB(InstRecord.class, 'r', 0),
    Z_LOCAL_LINK(InstRecord.class, 'q', 946);
    
    /**
     * These three instance fields are assigned only in the constructor, and nothing in this enum
     * changes them afterwards.
     */
    private Class<? extends Record> recordClass;
    private char tag;
    /**
     * Held as an int, so any leading zeros are gone: B_LCCN stores 10 and B_CALL_NUM stores 90.
     * Values are also shared between ids, for example 0 and 856 occur in several groups.
     */
    private int marcTag;
    
    /**
     * This field must stay declared above the static block. After all constants are constructed,
     * static initializers run in textual order, so the map has to exist before the block starts
     * filling it.
     */
    private static Map<RecordType, EnumSet<RecordFieldId>> TYPE_MAP = Maps.newEnumMap(RecordType.class);
    
    // Groups the ids by record type, using the first letter of the constant name as the type code
    static {
        // Grouping happens here rather than in the constructor because an enum constructor may not
        // read a non-constant static field such as TYPE_MAP. values() returns the constants in
        // ordinal order.
        for (RecordFieldId val : RecordFieldId.values()) {
            // The code first tries the lower-cased first letter of the name: B_TITLE gives 'b'.
            // The next line retries with the letter as written, 'B', only when the lower-case
            // lookup returns null.
            RecordType recType = RecordType.getByCode(val.name().toLowerCase().charAt(0));
            recType = (recType == null) ? RecordType.getByCode(val.name().charAt(0)) : recType;
            // The first id seen for a type creates that type's EnumSet, and later ids of the same
            // type are added to it. EnumSet keeps its members in ordinal order whatever order they
            // are added in.
            EnumSet<RecordFieldId> set = TYPE_MAP.get(recType);
            if (set == null) {
                set = EnumSet.noneOf(RecordFieldId.class);
                TYPE_MAP.put(recType, set);
            }
            set.add(val);
        }
    }
    
    /**
     * The parameters are copied straight into the fields with no checks. TYPE_MAP cannot be filled
     * from here because enum constructors run before the enum's static fields are initialized.
     */
    RecordFieldId(Class<? extends Record> recordClass, char tag, int marcTag) {
        this.recordClass = recordClass;
        this.tag = tag;
        this.marcTag = marcTag;
    }
    
    public char getTag() {
        return this.tag;
    }
    
    /**
     * The tag as a one-character string, for example "t" for B_TITLE and "!" for any REC_INFO id.
     */
    public String getTagString() {
        return String.valueOf(this.tag);
    }
    
    /**
     * The value comes back exactly as stored, with no padding. A caller that needs a fixed-width
     * form, such as 010 from B_LCCN's 10, has to format it.
     */
    public int getMarcTag() {
        return this.marcTag;
    }
    
    /**
     * The class given at construction. The static grouping does not consult it, so it can disagree
     * with the name prefix without any error here.
     */
    public Class<? extends Record> getRecordClass() {
        return this.recordClass;
    }
    
    /**
     * The result is a read-only view over the set held in TYPE_MAP rather than a copy. Callers
     * cannot add or remove ids through it. If recType has no entry in the map, the get returns
     * null, and Collections.unmodifiableSet throws NullPointerException on that null argument.
     */
    public static Set<RecordFieldId> getIdsByRectype(RecordType recType) {
        return Collections.unmodifiableSet(TYPE_MAP.get(recType));
    }
    
    /**
     * A linear scan of the type's set in ordinal order. It returns the first id whose tag equals
     * the argument, or null when none does. If recType has no entry, the set is null and the loop
     * throws NullPointerException. Example: tag 'p' for the type grouped under T returns
     * T_TELEPHONE, because it precedes T_PHONE_NUM.
     */
    public static RecordFieldId getId(RecordType recType, char tag) {
        EnumSet<RecordFieldId> set = TYPE_MAP.get(recType);
        for (RecordFieldId id : set) {
            if (id.getTag() == tag) {
                return id;
            }
        }
        return null;
    }

    /**
     * The output has the same length and order as the arguments, with each char boxed into a
     * Character. A null array, as from passing (RecordFieldId[]) null, gives an empty array.
     * Calling with no arguments also gives an empty array, since varargs then supplies a
     * zero-length array.
     */
    public static Character[] toCharacterTags(RecordFieldId... fieldIds) {
        if (fieldIds == null) {
            return new Character[0];
        }

        // The array is sized from the input, so position i of the output always matches position i
        // of fieldIds.
        Character[] charTags = new Character[fieldIds.length];
        int i = 0;
        for (RecordFieldId fieldId : fieldIds) {
            // A null element produces a null slot instead of failing, so toCharacterTags(B_TITLE,
            // null, I_BARCODE) yields 't', null, 'b'.
            charTags[i++] = (fieldId == null) ? null : fieldId.getTag();
        }
        return charTags;
    }
}
