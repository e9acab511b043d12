/*
 * Assigns each function to one of the default workflows and fixes its position in that workflow's
 * menu. One function can appear under several workflows, so constant names carry a workflow suffix
 * while the first argument repeats. Entries with the same first argument therefore print identical
 * text through toString. Within every workflow the positions are distinct and consecutive, and
 * each of the eleven workflows gets at least one entry. Entries are read only through the three
 * getters; nothing here sorts or indexes them.
 */
package com.taltalix.iiienv;

public enum DefaultWorkflowFunctionConstant {

    // MILACQ
    ILS_MODE_ACQ(FunctionConstant.ILS_MODE_ACQ, DefaultWorkflowConstant.MILACQ, 1),
    /**
     * Carries the same function as CREATE_LISTS_MODE_ADMIN, placed under MILACQ at position 2.
     * That function appears under seven workflows in all: MILACQ, MILADMIN, MILCAT, MILCIRC,
     * MILERM, MILPROG and MILSER. Each use needs its own suffixed constant, because enum names
     * must be unique.
     */
    CREATE_LISTS_MODE_ACQ(FunctionConstant.CREATE_LISTS_MODE_ADMIN, DefaultWorkflowConstant.MILACQ, 2), // ADMIN
    SELECTORS_MODE(FunctionConstant.SELECTORS_MODE, DefaultWorkflowConstant.MILACQ, 3),
    PRINT_CLAIMS_ACQ(FunctionConstant.PRINT_CLAIMS_MODE, DefaultWorkflowConstant.MILACQ, 4),
    INVOICEBROWSE_MODE(FunctionConstant.INVOICEBROWSE_MODE, DefaultWorkflowConstant.MILACQ, 5),
    HISTSUMMARY_MODE(FunctionConstant.HISTSUMMARY_MODE, DefaultWorkflowConstant.MILACQ, 6),
    SEND_CLAIMS_MODE_ACQ(FunctionConstant.SEND_CLAIMS_MODE_ACQ, DefaultWorkflowConstant.MILACQ, 7),
    RECEIVE_MODE_ACQ(FunctionConstant.RECEIVE_MODE_ACQ, DefaultWorkflowConstant.MILACQ, 8),
    INVOICES_MODE(FunctionConstant.INVOICES_MODE, DefaultWorkflowConstant.MILACQ, 9),
    CLAIM_MODE_ACQ(FunctionConstant.CLAIM_MODE_ACQ, DefaultWorkflowConstant.MILACQ, 10),
    /**
     * FUNDS_MODE_ACQ and VENDORS_MODE_ACQ take their plain names here. Their later entries under
     * MILADMIN and MILSER therefore need the ACQ2 suffix.
     */
    FUNDS_MODE_ACQ(FunctionConstant.FUNDS_MODE_ACQ, DefaultWorkflowConstant.MILACQ, 11),
    VENDORS_MODE_ACQ(FunctionConstant.VENDORS_MODE_ACQ, DefaultWorkflowConstant.MILACQ, 12),
    SUGGEST_MODE(FunctionConstant.SUGGEST_MODE, DefaultWorkflowConstant.MILACQ, 13),
    ADDORDER_MODE(FunctionConstant.ADDORDER_MODE, DefaultWorkflowConstant.MILACQ, 14),
    ACKNOWLEDGEMENTS_MODE(FunctionConstant.ACKNOWLEDGEMENTS_MODE, DefaultWorkflowConstant.MILACQ, 15),
    /**
     * The STATISTICS_MODE_ADMIN function is reused in six entries: MILACQ, MILADMIN, MILCAT,
     * MILCIRC, MILPROG and MILSER.
     */
    STATISTICS_MODE_ACQ(FunctionConstant.STATISTICS_MODE_ADMIN, DefaultWorkflowConstant.MILACQ, 16), // ADMIN
    VENDSTATS_MODE(FunctionConstant.VENDSTATS_MODE, DefaultWorkflowConstant.MILACQ, 17),
    /**
     * The DELETE_RECS_MODE_ADMIN function is reused in seven entries, one per workflow that also
     * lists CREATE_LISTS_MODE_ADMIN.
     */
    DELETE_RECS_MODE_ACQ(FunctionConstant.DELETE_RECS_MODE_ADMIN, DefaultWorkflowConstant.MILACQ, 18), // ADMIN
    APPREV_MODE(FunctionConstant.APPREV_MODE, DefaultWorkflowConstant.MILACQ, 19),
    FISCALCLOSE_MODE(FunctionConstant.FISCALCLOSE_MODE, DefaultWorkflowConstant.MILACQ, 20),
    CHGEPRICE_MODE(FunctionConstant.CHGEPRICE_MODE, DefaultWorkflowConstant.MILACQ, 21),
    /**
     * This is the last MILACQ entry. Positions here run 1 through 22 without a gap, as they do in
     * every group except MILILL.
     */
    FORCUR_MODE(FunctionConstant.FORCUR_MODE, DefaultWorkflowConstant.MILACQ, 22),

    // MILADMIN
    WEB_MASTER_MODE_ADMIN(FunctionConstant.WEB_MASTER_MODE_ADMIN, DefaultWorkflowConstant.MILADMIN, 1),
    /**
     * MILADMIN numbering restarts at 1, the same value ILS_MODE_ACQ holds. Positions only mean
     * something among entries of one workflow, so a number repeated across groups is expected.
     */
    WEBOPTIONS_MODE(FunctionConstant.WEBOPTIONS_MODE, DefaultWorkflowConstant.MILADMIN, 2),
    STATISTICS_MODE_ADMIN(FunctionConstant.STATISTICS_MODE_ADMIN, DefaultWorkflowConstant.MILADMIN, 3),
    /**
     * The RAPIDUP_MODE_ADMIN function appears in five entries: MILADMIN, MILCAT, MILCIRC, MILPROG
     * and MILSER.
     */
    RAPIDUP_MODE_ADMIN(FunctionConstant.RAPIDUP_MODE_ADMIN, DefaultWorkflowConstant.MILADMIN, 4),
    /**
     * The RWRECS_MODE_ADMIN function appears in four entries: MILADMIN, MILCAT, MILCIRC and
     * MILERM.
     */
    RWRECS_MODE_ADMIN(FunctionConstant.RWRECS_MODE_ADMIN, DefaultWorkflowConstant.MILADMIN, 5),
    DELETE_RECS_MODE_ADMIN(FunctionConstant.DELETE_RECS_MODE_ADMIN, DefaultWorkflowConstant.MILADMIN, 6),
    CREATE_LISTS_MODE_ADMIN(FunctionConstant.CREATE_LISTS_MODE_ADMIN, DefaultWorkflowConstant.MILADMIN, 7),
    /**
     * Load and edit appear together under MILADMIN, MILERM and MILSER. Here load comes first (8,
     * then 9), while MILERM and MILSER list edit before load.
     */
    COVERAGE_LOAD_MODE_ADMIN(FunctionConstant.COVERAGE_LOAD_MODE_ADMIN, DefaultWorkflowConstant.MILADMIN, 8),
    COVERAGE_EDIT_MODE_ADMIN(FunctionConstant.COVERAGE_EDIT_MODE_ADMIN, DefaultWorkflowConstant.MILADMIN, 9),
    ADV_SYSADMIN_MODE(FunctionConstant.ADV_SYSADMIN_MODE, DefaultWorkflowConstant.MILADMIN, 10),
    /**
     * This puts the FUNDS_MODE_ACQ function under MILADMIN. The entry prints the same code as
     * FUNDS_MODE_ACQ and differs from it only in workflow and position.
     */
    FUNDS_MODE_ACQ2(FunctionConstant.FUNDS_MODE_ACQ, DefaultWorkflowConstant.MILADMIN, 11),

    // MILCAT
    ILS_MODE_CAT(FunctionConstant.ILS_MODE_CAT, DefaultWorkflowConstant.MILCAT, 1),
    CREATE_LISTS_MODE_CAT(FunctionConstant.CREATE_LISTS_MODE_ADMIN, DefaultWorkflowConstant.MILCAT, 2), // ADMIN
    /**
     * This entry reuses an admin function but has no trailing ADMIN remark, and several other
     * reused entries lack it too. The first argument, not the remark, shows which function an
     * entry carries.
     */
    RWRECS_MODE_CAT(FunctionConstant.RWRECS_MODE_ADMIN, DefaultWorkflowConstant.MILCAT, 3),
    GLOBAL_UPDATE_MODE_CAT(FunctionConstant.GLOBAL_UPDATE_MODE_CAT, DefaultWorkflowConstant.MILCAT, 4),
    RAPIDUP_MODE_CAT(FunctionConstant.RAPIDUP_MODE_ADMIN, DefaultWorkflowConstant.MILCAT, 5),
    HEADINGS_RPT_MODE(FunctionConstant.HEADINGS_RPT_MODE, DefaultWorkflowConstant.MILCAT, 6),
    DELETE_RECS_MODE_CAT(FunctionConstant.DELETE_RECS_MODE_ADMIN, DefaultWorkflowConstant.MILCAT, 7),
    STATISTICS_MODE_CAT(FunctionConstant.STATISTICS_MODE_ADMIN, DefaultWorkflowConstant.MILCAT, 8),
    DELITEM_MODE_CAT(FunctionConstant.DELITEM_MODE_CAT, DefaultWorkflowConstant.MILCAT, 9),
    DUBLINBATCH_MODE_CAT(FunctionConstant.DUBLINBATCH_MODE_CAT, DefaultWorkflowConstant.MILCAT, 10),
    URLCHECK_MODE_CAT(FunctionConstant.URLCHECK_MODE_CAT, DefaultWorkflowConstant.MILCAT, 11),

    // MILCIRC
    CHECKOUT_MODE(FunctionConstant.CHECKOUT_MODE, DefaultWorkflowConstant.MILCIRC, 1),
    CHECKIN_MODE(FunctionConstant.CHECKIN_MODE, DefaultWorkflowConstant.MILCIRC, 2),
    HOLDQUEUE_MODE(FunctionConstant.HOLDQUEUE_MODE, DefaultWorkflowConstant.MILCIRC, 3),
    RENEW_MODE(FunctionConstant.RENEW_MODE, DefaultWorkflowConstant.MILCIRC, 4),
    OUTSTDHOLDS_MODE(FunctionConstant.OUTSTDHOLDS_MODE, DefaultWorkflowConstant.MILCIRC, 5),
    CLEARHOLDSHELF_MODE(FunctionConstant.CLEARHOLDSHELF_MODE, DefaultWorkflowConstant.MILCIRC, 6),
    HOLD_THRESHOLDS_MODE(FunctionConstant.HOLD_THRESHOLDS_MODE, DefaultWorkflowConstant.MILCIRC, 7),
    NOTICES_MODE(FunctionConstant.NOTICES_MODE, DefaultWorkflowConstant.MILCIRC, 8),
    VIEWFINESPAID_MODE(FunctionConstant.VIEWFINESPAID_MODE, DefaultWorkflowConstant.MILCIRC, 9),
    SHOW_COLLECTION_AGENCY_MODE(FunctionConstant.SHOW_COLLECTION_AGENCY_MODE, DefaultWorkflowConstant.MILCIRC, 10),
    TRANS_PAGE_MODE(FunctionConstant.TRANS_PAGE_MODE, DefaultWorkflowConstant.MILCIRC, 11),
    USECOUNT_PIUSE_MODE(FunctionConstant.USECOUNT_PIUSE_MODE, DefaultWorkflowConstant.MILCIRC, 12),
    USECOUNT_PORTABLE_READER_MODE(FunctionConstant.USECOUNT_PORTABLE_READER_MODE, DefaultWorkflowConstant.MILCIRC, 13),
    USECOUNT_IUSE3_MODE(FunctionConstant.USECOUNT_IUSE3_MODE, DefaultWorkflowConstant.MILCIRC, 14),
    USECOUNT_INTL_USE_MODE(FunctionConstant.USECOUNT_INTL_USE_MODE, DefaultWorkflowConstant.MILCIRC, 15),
    USECOUNT_COPY_USE_MODE(FunctionConstant.USECOUNT_COPY_USE_MODE, DefaultWorkflowConstant.MILCIRC, 16),
    HOMEBOUND_RPT_MODE(FunctionConstant.HOMEBOUND_RPT_MODE, DefaultWorkflowConstant.MILCIRC, 17),
    MERGE_PATRON_MODE(FunctionConstant.MERGE_PATRON_MODE, DefaultWorkflowConstant.MILCIRC, 18),
    RESERVE_MODE(FunctionConstant.RESERVE_MODE, DefaultWorkflowConstant.MILCIRC, 19),
    BOOKINGS_MAINT_MODE(FunctionConstant.BOOKINGS_MAINT_MODE, DefaultWorkflowConstant.MILCIRC, 20),
    BOOKINGS_EVENT_MODE(FunctionConstant.BOOKINGS_EVENT_MODE, DefaultWorkflowConstant.MILCIRC, 21),
    OFFLINE_FILE_PROCESSING_MODE(FunctionConstant.OFFLINE_FILE_PROCESSING_MODE, DefaultWorkflowConstant.MILCIRC, 22),
    /**
     * Reused admin functions fill most of positions 23 to 28 in MILCIRC. The only exception is
     * CIRC_GLOBALLY_PURGE_FINES_MODE, which sits at 27 among them.
     */
    RAPIDUP_MODE_CIRC(FunctionConstant.RAPIDUP_MODE_ADMIN, DefaultWorkflowConstant.MILCIRC, 23),
    CREATE_LISTS_MODE_CIRC(FunctionConstant.CREATE_LISTS_MODE_ADMIN, DefaultWorkflowConstant.MILCIRC, 24), // ADMIN
    STATISTICS_MODE_CIRC(FunctionConstant.STATISTICS_MODE_ADMIN, DefaultWorkflowConstant.MILCIRC, 25),
    RWRECS_MODE_CIRC(FunctionConstant.RWRECS_MODE_ADMIN, DefaultWorkflowConstant.MILCIRC, 26),
    CIRC_GLOBALLY_PURGE_FINES_MODE(FunctionConstant.CIRC_GLOBALLY_PURGE_FINES_MODE, DefaultWorkflowConstant.MILCIRC, 27),
    DELETE_RECS_MODE_CIRC(FunctionConstant.DELETE_RECS_MODE_ADMIN, DefaultWorkflowConstant.MILCIRC, 28), // ADMIN

    // MILERM
    ILS_MODE_ERM(FunctionConstant.ILS_MODE_ERM, DefaultWorkflowConstant.MILERM, 1),
    /**
     * Edit comes before load here (2, then 3), the reverse of their order under MILADMIN.
     */
    COVERAGE_EDIT_MODE_ERM(FunctionConstant.COVERAGE_EDIT_MODE_ADMIN, DefaultWorkflowConstant.MILERM, 2), // ADMIN
    COVERAGE_LOAD_MODE_ERM(FunctionConstant.COVERAGE_LOAD_MODE_ADMIN, DefaultWorkflowConstant.MILERM, 3), // ADMIN
    CREATE_LISTS_MODE_ERM(FunctionConstant.CREATE_LISTS_MODE_ADMIN, DefaultWorkflowConstant.MILERM, 4), // ADMIN
    DELETE_RECS_MODE_ERM(FunctionConstant.DELETE_RECS_MODE_ADMIN, DefaultWorkflowConstant.MILERM, 5), // ADMIN
    COVERAGE_ANALYSIS_MODE(FunctionConstant.COVERAGE_ANALYSIS_MODE, DefaultWorkflowConstant.MILERM, 6),
    CONTACTS_MODE(FunctionConstant.CONTACTS_MODE, DefaultWorkflowConstant.MILERM, 7),
    RWRECS_MODE_ERM(FunctionConstant.RWRECS_MODE_ADMIN, DefaultWorkflowConstant.MILERM, 8),
    GLOBAL_UPDATE_MODE_ERM(FunctionConstant.GLOBAL_UPDATE_MODE_ERM, DefaultWorkflowConstant.MILERM, 9),

    // innreach
    CHECKOUT_REMOTE_SITE_MODE_INNREACH(FunctionConstant.INNREACH_MODE, DefaultWorkflowConstant.INNREACH, 1),
    /**
     * Six INNREACH entries reuse circulation functions under new names: CHECKOUT_MODE,
     * CHECKIN_MODE, HOLDQUEUE_MODE, RENEW_MODE, CLEARHOLDSHELF_MODE and NOTICES_MODE. This entry
     * prints the same code as the MILCIRC entry CHECKOUT_MODE and differs only in workflow and
     * position.
     */
    CHECKOUT_CIRC_DESK_MODE_INNREACH(FunctionConstant.CHECKOUT_MODE, DefaultWorkflowConstant.INNREACH, 2),
    CHECKIN_NO_PATRON_MODE_INNREACH(FunctionConstant.CHECKIN_MODE, DefaultWorkflowConstant.INNREACH, 3),
    SEARCH_HOLD_MODE_INNREACH(FunctionConstant.HOLDQUEUE_MODE, DefaultWorkflowConstant.INNREACH, 4),
    RENEW_NO_PATRON_MODE_INNREACH(FunctionConstant.RENEW_MODE, DefaultWorkflowConstant.INNREACH, 5),
    /**
     * UNWANTED_MODE is carried only by this entry, just as INNREACH_MODE is carried only by the
     * first INNREACH entry.
     */
    RETURN_UNWANTED_MODE_INNREACH(FunctionConstant.UNWANTED_MODE, DefaultWorkflowConstant.INNREACH, 6),
    CLEAR_HOLDS_MODE_INNREACH(FunctionConstant.CLEARHOLDSHELF_MODE, DefaultWorkflowConstant.INNREACH, 7),
    NOTICES_MODE_INNREACH(FunctionConstant.NOTICES_MODE, DefaultWorkflowConstant.INNREACH, 8),
    /**
     * The constant name and the function it carries are worded differently. valueOf takes
     * REPORTS_MODE_INNREACH, while toString gives the code of TOO_LONG_REPORTS_MODE.
     */
    REPORTS_MODE_INNREACH(FunctionConstant.TOO_LONG_REPORTS_MODE, DefaultWorkflowConstant.INNREACH, 9),

    // MILPROG
    PROGRAM_REGISTRATION_DESK_MODE(FunctionConstant.PROGRAM_REGISTRATION_DESK_MODE, DefaultWorkflowConstant.MILPROG, 1),
    PROGRAM_MANAGEMENT_MODE(FunctionConstant.PROGRAM_MANAGEMENT_MODE, DefaultWorkflowConstant.MILPROG, 2),
    RAPIDUP_MODE_PROG(FunctionConstant.RAPIDUP_MODE_ADMIN, DefaultWorkflowConstant.MILPROG, 3), // ADMIN
    CREATE_LISTS_MODE_PROG(FunctionConstant.CREATE_LISTS_MODE_ADMIN, DefaultWorkflowConstant.MILPROG, 4), // ADMIN
    DELETE_RECS_MODE_PROG(FunctionConstant.DELETE_RECS_MODE_ADMIN, DefaultWorkflowConstant.MILPROG, 5), // ADMIN
    STATISTICS_MODE_PROG(FunctionConstant.STATISTICS_MODE_ADMIN, DefaultWorkflowConstant.MILPROG, 6),

    // serials
    ILS_MODE_SER_CHK(FunctionConstant.ILS_MODE_SER_CHK, DefaultWorkflowConstant.MILSER, 1),
    RAPIDUP_MODE_SER(FunctionConstant.RAPIDUP_MODE_ADMIN, DefaultWorkflowConstant.MILSER, 2), // ADMIN
    CREATE_LISTS_MODE_SER(FunctionConstant.CREATE_LISTS_MODE_ADMIN, DefaultWorkflowConstant.MILSER, 3), // ADMIN
    ECHECKIN_MODE_SER(FunctionConstant.ECHECKIN_MODE_SER, DefaultWorkflowConstant.MILSER, 4),
    /**
     * This reuses the VENDORS_MODE_ACQ function under MILSER, hence the ACQ2 suffix to keep the
     * constant name unique.
     */
    VENDORS_MODE_ACQ2(FunctionConstant.VENDORS_MODE_ACQ, DefaultWorkflowConstant.MILSER, 5),
    CLAIMING_MODE_SER(FunctionConstant.CLAIMING_MODE_SER, DefaultWorkflowConstant.MILSER, 6),
    SEND_CLAIMS_MODE_SER(FunctionConstant.SEND_CLAIMS_MODE_SER, DefaultWorkflowConstant.MILSER, 7),
    DELETE_RECS_MODE_SER(FunctionConstant.DELETE_RECS_MODE_ADMIN, DefaultWorkflowConstant.MILSER, 8), // ADMIN
    ILS_MODE_SER_ROUT(FunctionConstant.ILS_MODE_SER_ROUT, DefaultWorkflowConstant.MILSER, 9),
    BINDERY_MODE_SER(FunctionConstant.BINDERY_MODE_SER, DefaultWorkflowConstant.MILSER, 10),
    BINDING_MODE_SER(FunctionConstant.BINDING_MODE_SER, DefaultWorkflowConstant.MILSER, 11),
    SEND_BIND_FILES_MODE_SER(FunctionConstant.SEND_BIND_FILES_MODE_SER, DefaultWorkflowConstant.MILSER, 12),
    CHECK_IN_BOUND_MODE_SER(FunctionConstant.CHECK_IN_BOUND_MODE_SER, DefaultWorkflowConstant.MILSER, 13),
    COVERAGE_EDIT_MODE_SER(FunctionConstant.COVERAGE_EDIT_MODE_ADMIN, DefaultWorkflowConstant.MILSER, 14), // ADMIN
    COVERAGE_LOAD_MODE_SER(FunctionConstant.COVERAGE_LOAD_MODE_ADMIN, DefaultWorkflowConstant.MILSER, 15), // ADMIN
    STATISTICS_MODE_SER(FunctionConstant.STATISTICS_MODE_ADMIN, DefaultWorkflowConstant.MILSER, 16), //ADMIN

    // milill
    CANCELED_MODE(FunctionConstant.CANCELED_MODE, DefaultWorkflowConstant.MILILL, 3),
    /**
     * The MILILL group begins with CANCELED_MODE at position 3, so its positions run 3 through 9
     * and none holds 1 or 2.
     */
    FILLED_MODE(FunctionConstant.FILLED_MODE, DefaultWorkflowConstant.MILILL, 4),
    ILL_NEW_MODE(FunctionConstant.ILL_NEW_MODE, DefaultWorkflowConstant.MILILL, 5),
    ENTER_MODE(FunctionConstant.ENTER_MODE, DefaultWorkflowConstant.MILILL, 6),
    PENDING_MODE(FunctionConstant.PENDING_MODE, DefaultWorkflowConstant.MILILL, 7),
    RETURNS_MODE(FunctionConstant.RETURNS_MODE, DefaultWorkflowConstant.MILILL, 8),
    ILL_ARTEMAIL_MODE(FunctionConstant.ILL_ARTEMAIL_MODE, DefaultWorkflowConstant.MILILL, 9),

    // media
    MEDIA_MODE(FunctionConstant.MEDIA_MODE, DefaultWorkflowConstant.MILMEDIA, 1),

    // milnr
    NONRETURN_CHECKIN_MODE(FunctionConstant.NONRETURN_CHECKIN_MODE, DefaultWorkflowConstant.MILNR, 1),
    /**
     * MILNR positions run 1 through 8, and every function in this group is used by this group
     * alone.
     */
    NONRETURN_MEDIATE_MODE(FunctionConstant.NONRETURN_MEDIATE_MODE, DefaultWorkflowConstant.MILNR, 2),
    NONRETURN_PGREQUEST_MODE(FunctionConstant.NONRETURN_PGREQUEST_MODE, DefaultWorkflowConstant.MILNR, 3),
    NONRETURN_PROCESSPGREQUEST_MODE(FunctionConstant.NONRETURN_PROCESSPGREQUEST_MODE, DefaultWorkflowConstant.MILNR, 4),
    NONRETURN_BORROWING_STAT_MODE(FunctionConstant.NONRETURN_BORROWING_STAT_MODE, DefaultWorkflowConstant.MILNR, 5),
    NONRETURN_COPYRIGHT_STAT_MODE(FunctionConstant.NONRETURN_COPYRIGHT_STAT_MODE, DefaultWorkflowConstant.MILNR, 6),
    NONRETURN_REQUEST_STAT_MODE(FunctionConstant.NONRETURN_REQUEST_STAT_MODE, DefaultWorkflowConstant.MILNR, 7),
    /**
     * The semicolon ends the constant list. values() returns this declaration order, which groups
     * entries by workflow but does not follow the workflows' own display order: MILACQ (1) is
     * followed by MILADMIN (8).
     */
    NONRETURN_VIEW_MODE(FunctionConstant.NONRETURN_VIEW_MODE, DefaultWorkflowConstant.MILNR, 8);

    /**
     * This value is not unique across constants, because several entries hold the same function,
     * so it cannot identify an entry on its own.
     */
    private final FunctionConstant function;
    /**
     * DefaultWorkflowConstant keeps no list of its entries. Collecting a workflow's functions
     * means filtering values() on this field.
     */
    private final DefaultWorkflowConstant workflow;
    /**
     * This is a position inside the owning workflow only. Values are distinct within one workflow,
     * but the same number recurs across workflows; for example, 1 appears in every group except
     * MILILL.
     */
    private final Integer displayOrder;

    /**
     * Stores the three arguments as given. Nothing here checks that the position is free within
     * the workflow, so that rule depends entirely on the constant list above.
     */
    private DefaultWorkflowFunctionConstant(FunctionConstant function, DefaultWorkflowConstant workflow, Integer displayOrder) {
        this.function = function;
        this.workflow = workflow;
        this.displayOrder = displayOrder;
    }

    public FunctionConstant getFunction() {
        return function;
    }

    public DefaultWorkflowConstant getWorkflow() {
        return workflow;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    @Override
    public String toString() {
        return getFunction().getCode();
    }
}
