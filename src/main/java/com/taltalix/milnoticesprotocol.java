/*
 * Builds and sends every client-to-server request for the notices workflow: each method creates a
 * milproto.Request named after one notices operation, puts keyed values into it, and posts it over
 * the shared static connection m_Milproto, handing back the server's map reply. The request names
 * pair start steps with poll and kill steps for compiling and printing. Saved-job requests reuse
 * the same set of job parameter keys. Two values are cached in static fields on first use: the
 * server's notices version, which doCompileInit consults, and the guru flag. Every method is
 * static, so all callers share the connection and both caches.
 */
package com.taltalix;

import com.taltalix.print.Printer;
import com.taltalix.print_templates.disposition.beans.ExportFormat;
import com.taltalix.print_templates.gui.TemplateFamily;

import java.util.Hashtable;
import java.util.Map;

/**
 * This class contains all communication transactions between
 the client and the server with respect to printing Notices.
 */

public class milnoticesprotocol
{

    // Keys
    public static String MILCIRC = "/MILCIRC";
    public static String TARGET  = "target=";

    /**
     * Set once when the class loads; each request method reads this field at call time, so
     * replacing it through sockInit redirects every later request from any caller.
     */
    public static milproto m_Milproto = milproto.getPermanentConnection();

    public static String STATUSDELIMITER     = "\n";
    public final static String NOTICE_INIT_MAX_OD_LVLS = "odues_max_level";
    public final static String NOTICE_INIT_MAX_HR_OD_LVLS = "hrodues_max_level";
    public final static String NOTICE_INIT_PROMPT_JAPF  = "prompt_japanese_format";
    public final static String NOTICE_INIT_PROMPT_FIRM  = "prompt_firm_address";
    public final static String NOTICE_INIT_DISABLE_CHANGE_ADDR  = "disable_change_address";
    public final static String NOTICE_INIT_PROMPT_ORG = "prompt_organization_address";
    public final static String NOTICE_INIT_CURRENT_PORTLOCA_NAME = "current_portloca_name";
    public final static String NOTICE_INIT_MIN_FINE = "min_fine";
    public final static String NOTICE_INIT_OFFER_ITEM_PAGE_LIST = "offer_item_page_list";
    public final static String NOTICE_INIT_OFFER_BIB_PAGE_LIST = "offer_bib_page_list";
    public final static String NOTICE_INIT_OFFER_INN_PAGE_SLIP = "offer_inn_page_slip";
    public final static String NOTICE_INIT_OFFER_INN_PAGE_SLIP_ANYWHERE = "offer_inn_page_slip_anywhere";
    public final static String NOTICE_INIT_OFFER_TNS = "offer_tns";
    public final static String NOTICE_INIT_OFFER_SMS = "offer_sms";
    public final static String NOTICE_INIT_IR_COMBINE_PGSLIPS = "ir_combine_pgslips";
    public final static String NOTICE_INIT_MULT_MSG = "mult_msg";
    public final static String NOTICE_INIT_HAS_PRENOTICE = "bHasPrenotice";
    public final static String NOTICES_EOS_BY_GROUP = "notices_eos_by_group";

    public final static String NOTICE_TYPE_ODUE            = "odue";
    public final static String NOTICE_TYPE_HRODUE          = "hrodue";
    public final static String NOTICE_TYPE_RECALL          = "recall";
    public final static String NOTICE_TYPE_HOLDPICKUP      = "holdpickup";
    public final static String NOTICE_TYPE_HOLDCANCEL      = "holdcancel";
    public final static String NOTICE_TYPE_HOLDBOTH        = "holdboth";
    public final static String NOTICE_TYPE_PAGESLIP        = "pageslip";
    public final static String NOTICE_TYPE_INNPAGESLIP     = "ir_pageslip";
    public final static String NOTICE_TYPE_INNPAGESLIP_ANYWHERE = "ir_pua_pageslip";
    public final static String NOTICE_TYPE_INNPAGELIST     = "ir_pagelist";
    public final static String NOTICE_TYPE_ITEMPAGELIST    = "itempagelist";
    public final static String NOTICE_TYPE_BIBPAGELIST     = "bibpagelist";
    public final static String NOTICE_TYPE_MANUALFINES     = "manualfines";
    public final static String NOTICE_TYPE_FINES           = "fines";
    public final static String NOTICE_TYPE_BILLS           = "bills";
    public final static String NOTICE_TYPE_ADJUSTMENTS     = "adjustments";
    public final static String NOTICE_TYPE_ALLBILLSFINES   = "allbillsfines";
    public final static String NOTICE_TYPE_PRCHARGES       = "prcharges";
    public final static String NOTICE_TYPE_PRORGCHARGES    = "prorgcharges";
    public final static String NOTICE_TYPE_PRCHECKOUTS     = "prcheckouts";
    public final static String NOTICE_TYPE_PRENOTICES      = "prenotices";
    public final static String NOTICE_TYPE_FAILEDTNSODUE   = "failedtnsodue";
    public final static String NOTICE_TYPE_FAILEDTNSHOLDPICKUP = "failedtnsholdpickup";

    public final static String OD_LEVEL_ALL                = "all";
    public final static String OD_LEVEL_RECALL             = "recall";

    public final static String LOCATION_ALL  = "alllocs";
    public final static String LOCATION_CURRENT  = "current";

    public final static String OD2ND_LEVEL_ALL_ODUE                  = "all_odue";
    public final static String OD2ND_LEVEL_ONLY_MISS_CLAIM           = "only_miss_claim";
    public final static String OD2ND_LEVEL_NO_MISS_CLAIM             = "no_miss_claim";

    public final static String PATRON_LIMIT_ALL    = "all";
    public final static String PATRON_LIMIT_RANGE  = "range";
    public final static String PATRON_LIMIT_REVIEW = "review";

    public final static String CHECKOUT_ITEM_LIMIT_ALL  = "0";
    public final static String CHECKOUT_ITEM_LIMIT_ODUE = "1";
    public final static String CHECKOUT_ITEM_LIMIT_RECALL_ODUE = "2";

    public final static String ERROR_TYPE_EMAILED       = "emailed";
    public final static String ERROR_TYPE_BUSY          = "busy";
    public final static String ERROR_TYPE_NOT_PRINTED   = "not_printed";

    public final static String SEND_METHOD_PRINT  = "print";
    public final static String SEND_METHOD_EMAIL  = "email";
    public final static String SEND_METHOD_TNS    = "tns";
    public final static String SEND_METHOD_SMS    = "sms";

    /**
     * -1 means the version has not been learned yet; getVersion replaces it with one of the
     * NOTICES_VERSION_ values below.
     */
    public static int  m_nVersion = -1;
    /**
     * NOTICES_VERSION_PROTO is sent as a request name and NOTICES_VERSION_STR is the reply key
     * read by getVersion, whose reply strings "0", "1" and "2" map to the three int constants that
     * follow.
     */
    public  final static String NOTICES_VERSION_PROTO =  "notices_version";
    public  final static String NOTICES_VERSION_STR =  "version";
    public  final static int NOTICES_VERSION_ORIGINAL = 0;
    public  final static int NOTICES_VERSION_SAVE = 1;
    public  final static int NOTICES_VERSION_AUTO = 2;

    public  final static String NOTICES_FTP_EOS = "notices_ftp_eos";
    public  final static String ASCII_EO = "auton_ascii";
    public  final static String FTP_CUSTOM_COMMAND_EO = "auton_custom";

    /**
     * null means the server has not been asked yet; isGuru fills it on first call and nothing in
     * this class clears it afterwards.
     */
    public static Boolean m_NoticesGuru;
    /**
     * Used as the request name in isGuru, while NOTICES_GURU_STR is the key read from that reply.
     */
    public  final static String NOTICES_GURU_PROTO =  "notices_guru";
    public  final static String NOTICES_GURU_STR =  "guru";

    /**
     * The saved-job key parameter, carried by the print-OK start, job detail, job update and job
     * delete requests.
     */
    public  final static String KEY_DB = "nKey";
    public  final static String AUTO_NOTICE_DB = "bAutoNotice";
    public  final static String ALL_TO_PRINT_DB = "bAllToPrint";
    public  final static String SEND_VIA_FTP_DB = "bFtp";
    public  final static String JOB_NAME_DB = "sJobName";
    public  final static String OUTPUT_FILE_DB = "sOutputFile";
    public  final static String PRINTER_NAME_DB = "sPrinterName";
    public  final static String FTP_SITE_DB = "sFtpSite";
    public  final static String FTP_CUSTOM_COMMAND_DB = "sFtpCustomCommand";
    public  final static String SCHEDULE_DB = "sSchedule";
    public  final static String LAST_RUN_TIMESTAMP_DB = "timestampLastSuccessRun";


    /**
     * These keys name the job parameters that doCompileInit, doNoticesSaveJob and
     * doNoticesUpdateJob copy out of a NoticesJob.
     */
    public  final static String NOTICE_TYPE_DB = "eNoticeType";
    public  final static String LOCATION_DB = "sLocation";
    public  final static String ADDRESS1_DB = "sAddress1";
    public  final static String ADDRESS2_DB = "sAddress2";
    public  final static String FIRM_ADDRESS_DB = "sFirmAddress";
    public  final static String USE_JAPANESE_FORMAT_DB = "bUseJapaneseFormat";
    public  final static String USE_FIRM_ADDRESS_DB = "bUseFirmAddress";
    public  final static String USE_ORGANIZATION_ADDRESS_DB = "bUseOrgAddress";
    public  final static String SORT_DB = "sSort";
    public  final static String PRINT_TEL_DB = "bPrintTel";
    public  final static String INCLUDE_TOTAL_DB = "bIncludeTotal";
    public  final static String ODUE_LIMIT_DB = "nOdueLimit";
    public  final static String ODUE_2ND_LIMIT_DB = "odue2ndLimit";
    public  final static String MIN_FINE_AMOUNT_DB = "nMinFineAmount";
    public  final static String PORTLOCA_DB = "nPortloca";
    public  final static String INITIAL_DB = "sInitial";
    public  final static String CURRENT_PORTLOCA = "current_portloca";
    public  final static String PORTLOCAS = "portlocas";
    public  final static String JOBS = "jobs";
    public  final static String EOGROUP_DB = "nEOGroup";
    public  final static String PATRON_RANGE_TYPE_DB = "ePatronRangeType";
    public  final static String PATRON_RANGE_DB = "sPatronRange";
    public  final static String PTYPE_LIMIT_DB = "sPatronPtypeLimit";
    public  final static String CHARGE_AFTER_DATE_DB = "timestampChargeAfterDate";
    public  final static String CHARGE_BEFORE_DATE_DB = "timestampChargeBeforeDate";
    public  final static String TRANSFER_AFTER_DATE_DB = "timestampTransferAfterDate";
    public  final static String TRANSFER_BEFORE_DATE_DB = "timestampTransferBeforeDate";
    public  final static String CHARGE_AMOUNT_MIN_DB = "nChargeAmountMin";
    public  final static String CHARGE_AMOUNT_MAX_DB = "nChargeAmountMax";
    public  final static String CHECKOUT_LIMIT_DB = "checkoutLimit";
    public  final static String CHECKOUT_TEXTNUM_DB = "nCheckoutCircText";
    public  final static String EMAIL_SUBJECT_TEXTNUM_DB = "nEmailSubjectText";
    /**
     * The three job requests send the template family name under the private key
     * SPIFFY_TEMPLATE_NAME ("template_family_name"), not under this key.
     */
    public  final static String SPIFFY_TEMPLATE_NAME_DB = "sSpiffyTemplateName";



    // Request names
    private final static String NOTICES_INIT                  = "notices_init";
    /**
     * Each request name here is passed straight to the milproto.Request constructor by exactly one
     * method below.
     */
    private final static String NOTICES_COMPILE_INIT          = "notices_compile_init";
    private final static String NOTICES_COMPILE_POLL          = "notices_compile_poll";
    private final static String NOTICES_GET_FILE_COUNTS       = "notices_get_file_counts";
    private final static String NOTICES_COMPILE_KILL          = "notices_compile_kill";
    private final static String NOTICES_QUERY                 = "notices_query";
    private final static String NOTICES_CHANGE_SEND           = "notices_change_send";
    private final static String NOTICES_ALIGN_PRINTER         = "notices_align_printer";
    private final static String NOTICES_PRINT_INIT            = "notices_print_init";
    private final static String NOTICES_PRINT_BILL            = "notices_print_bill";
    private final static String NOTICES_PRINT_POLL            = "notices_print_poll";
    private final static String NOTICES_PRINT_KILL            = "notices_print_kill";
    private final static String NOTICES_PRINT_OK_INIT         = "notices_print_ok_init";
    private final static String NOTICES_PRINT_OK_POLL         = "notices_print_ok_poll";
    private final static String NOTICES_EMAILED_MESSAGE       = "notices_emailed_message";
    private final static String NOTICES_BUSY_MESSAGE          = "notices_busy_message";
    private final static String NOTICES_NOTPRINTED_MESSAGE    = "notices_not_printed_message";
    private final static String NOTICES_GET_STAT              = "notices_get_stat";
    private final static String NOTICES_EMAIL_NOT_SENT        = "notices_email_not_sent";
    private final static String NOTICES_CLOSE                 = "notices_close";
    private final static String NOTICES_CLEAR                 = "notices_clear";
    private final static String NOTICES_SHOW_SAVED_JOBS       = "notices_show_saved_jobs";
    private final static String NOTICES_SHOW_SENT_NOTICES     = "notices_show_sent_notices";
    private final static String NOTICES_SHOW_JOB_DETAIL       = "notices_show_job_detail";
    private final static String NOTICES_SAVE_JOB              = "notices_save_job";
    private final static String NOTICES_UPDATE_JOB            = "notices_update_job";
    private final static String NOTICES_DELETE_JOB            = "notices_delete_job";
    private final static String NOTICES_GET_PREPARED_TIME     = "notices_get_prepared_time";
    private final static String NOTICES_CHECKED_OUT_CIRCTEXT_CHOICES = "notices_checked_out_circtext_choices";

    // Data keys
    private final static String SPIFFY_TEMPLATE_NAME       = "template_family_name";
    /**
     * Page bounds go out as decimal strings, for example 0 and 49 become "0" and "49", in doQuery
     * and in the three status-message requests.
     */
    private final static String START_INDEX                = "start_index";
    private final static String END_INDEX                  = "end_index";
    private final static String SEND_METHOD                = "send_method";
    private final static String ERROR_TYPE                 = "error_type";
    private final static String ENTRIES                    = "entries";
    private final static String GRAPHIC_PRINT              = "graphic_print";
    private final static String NOTICE_TEST                = "notice_test";
    private final static String SMS                        = "sms";
    private final static String PATRON                     = "patron";

    /**
     * Initialize the Notices process
     */
    /**
     * Takes the permanent connection the notices requests go through again.
     */
    public static void sockInit()
    {
        // Only the connection is replaced; the cached version and guru flag keep the values
        // learned over the earlier connection.
        m_Milproto = milproto.getPermanentConnection();
    }

    /**
     * Sends the bill with this invoice number to the patron again: printed on the selected
     * printer or e-mailed, in the given template family (null for none).
     */
    public static Map doNoticesPrintBill(String invoiceNumber, String sendMethod, TemplateFamily family,
                                         Printer printer, milprinter formPrinter, int patronRecordNumber)
    {
        milproto.Request req = new milproto.Request(NOTICES_PRINT_BILL);
        req.put("invoice", invoiceNumber);
        req.put(SEND_METHOD, sendMethod);
        // The record number is sent as its decimal string, so 1234567 travels as "1234567".
        req.put(PATRON, String.valueOf(patronRecordNumber));
        // An e-mail printer contributes an address, resolved with the form printer, instead of a
        // printer ID, and a null printer contributes neither key. So at most one of "email" and
        // PRINTER_NAME_DB is ever sent.
        if (printer instanceof com.taltalix.print.EmailPrinter)
            req.put("email", ((com.taltalix.print.EmailPrinter) printer).getEmailAddress(formPrinter));
        else if (printer != null)
            req.put(PRINTER_NAME_DB, printer.getPrinterID());
        // With no template family the name key is left out entirely rather than sent empty.
        if (family != null)
            req.put(SPIFFY_TEMPLATE_NAME, family.getFamilyName());
        // Unlike most methods here, the reply is returned as a Map without a Hashtable cast.
        return m_Milproto.sendPost(req);
    }

    /**
     * Sends a notices_init request with no parameters and returns the reply.
     */
    public static Hashtable doNoticesInit()
    {
        milproto.Request req = new milproto.Request(NOTICES_INIT);
        // A null reply passes through the cast as null, while a non-null reply of another Map type
        // would throw ClassCastException here. The same holds for every method that casts to
        // Hashtable.
        return (Hashtable) m_Milproto.sendPost(req);
    }


    /**
     * Send the information to the server to start the process of compiling
     */
    public static Hashtable doCompileInit(NoticesJob nj, TemplateFamily family, Printer printer, String sMinFineAmount)
    {
        milproto.Request req = new milproto.Request(NOTICES_COMPILE_INIT);
        // The job's fields are copied into the request in a fixed order. The server reads them by
        // key, so the order of these puts carries no meaning.
        req.put(NOTICE_TYPE_DB, nj.getNoticeType());
        req.put(LOCATION_DB, nj.getLocation());
        req.put(PORTLOCA_DB, nj.getPortloca());
        req.put(ADDRESS1_DB, nj.getAddressOne());
        req.put(ADDRESS2_DB, nj.getAddressTwo());
        req.put(FIRM_ADDRESS_DB, nj.getFirmAddress());
        req.put(USE_JAPANESE_FORMAT_DB, nj.getUseJapanese());
        req.put(USE_ORGANIZATION_ADDRESS_DB, nj.getUseOrganization());
        req.put(SORT_DB, nj.getSort());
        req.put(PRINT_TEL_DB, nj.getPrintTel());
        req.put(INCLUDE_TOTAL_DB, nj.getIncludeTotal());
        req.put(ODUE_LIMIT_DB, nj.getOdueLevel());
        req.put(ODUE_2ND_LIMIT_DB, nj.getOdue2ndLevel());
        // The minimum fine comes from the caller's argument, not from the job object.
        req.put(MIN_FINE_AMOUNT_DB, sMinFineAmount);
        // Only a server that reports version 2 receives the all-to-print flag. The first call here
        // may itself send a version request if the version is not yet cached.
        if(getVersion() == NOTICES_VERSION_AUTO)
        {
            req.put(ALL_TO_PRINT_DB, nj.getAll2Print());
        }
        req.put(EOGROUP_DB, nj.getEOGroup());
        req.put(PATRON_RANGE_TYPE_DB, nj.getPatronRangeType());
        req.put(PATRON_RANGE_DB, nj.getPatronRange());
        req.put(PTYPE_LIMIT_DB, nj.getPatronPtypeLimit());
        // The date and amount getters must return non-null objects; a null from any of them throws
        // NullPointerException before anything is sent.
        req.put(CHARGE_AFTER_DATE_DB, nj.getChargeAfterDate().toString());
        req.put(CHARGE_BEFORE_DATE_DB, nj.getChargeBeforeDate().toString());
        req.put(TRANSFER_AFTER_DATE_DB, nj.getTransferAfterDate().toString());
        req.put(TRANSFER_BEFORE_DATE_DB, nj.getTransferBeforeDate().toString());
        // Amounts are sent in unformatted string form, as produced by toUnformattedString.
        req.put(CHARGE_AMOUNT_MIN_DB, nj.getChargeAmountMin().toUnformattedString());
        req.put(CHARGE_AMOUNT_MAX_DB, nj.getChargeAmountMax().toUnformattedString());
        req.put(CHECKOUT_LIMIT_DB, nj.getCheckoutLimit());
        req.put(CHECKOUT_TEXTNUM_DB, nj.getCheckoutCircText());
        req.put(EMAIL_SUBJECT_TEXTNUM_DB, nj.getEmailSubjectText());
        req.put(JOB_NAME_DB, nj.getJobName());
        req.put(OUTPUT_FILE_DB, nj.getOutputFile());
        req.put(PRINTER_NAME_DB, nj.getPrinterId());
        // With no template family the name key is omitted, as in doNoticesPrintBill.
        if(family != null)
            req.put(SPIFFY_TEMPLATE_NAME, family.getFamilyName());

        return (Hashtable) m_Milproto.sendPost(req);
    }


    /**
     * Attempt to look up the export format
     */
    private static ExportFormat lookupExportFormat(String fileName) {
    	// lastIndexOf picks the final dot, so "notices.tar.csv" yields the extension "csv".
    	int lastP = fileName.lastIndexOf('.');
    	// A name with no dot gives -1, and a name whose only dot is first, such as ".pdf", gives
    	// 0. Both return null without consulting ExportFormat.
    	if (lastP <= 0) {
    		return null;
    	}
    	// For "notices.pdf" lastP is 7 and the substring from 8 is "pdf". A trailing dot, as in
    	// "notices.", passes an empty extension to the lookup.
    	String ext = fileName.substring(lastP+1);
    	return ExportFormat.lookupExportFormat(ext);
    }

    /**
     * Poll the server to see the status of the notices being compiled
     */
    public static Hashtable doCompilePoll()
    {
        milproto.Request req = new milproto.Request(NOTICES_COMPILE_POLL);
        return (Hashtable) m_Milproto.sendPost(req);
    }

    /**
     * Get information about the file to be printed
     */
    public static Hashtable doGetFileCounts()
    {
        milproto.Request req = new milproto.Request(NOTICES_GET_FILE_COUNTS);
        return (Hashtable) m_Milproto.sendPost(req);
    }


    /**
     * Stop the compilation process prematurely
     */
    public static Hashtable doCompileKill()
    {
        milproto.Request req = new milproto.Request(NOTICES_COMPILE_KILL);
        return (Hashtable) m_Milproto.sendPost(req);
    }


    /**
     * Query the database for the next group of notices.
     */
    public static Hashtable doQuery(int nStart, int nEnd, String sendMethod)
    {
        milproto.Request req = new milproto.Request(NOTICES_QUERY);
        // Together with the send method, these indices select which entries the query reply
        // covers.
        req.put(START_INDEX, String.valueOf(nStart));
        req.put(END_INDEX, String.valueOf(nEnd));
        req.put(SEND_METHOD, sendMethod);
        return (Hashtable) m_Milproto.sendPost(req);
    }

    /**
     * Get the time elapsed since the notices were prepared.
     */
    public static Hashtable getTimeElapsedAfterPreparation()
    {
        milproto.Request req = new milproto.Request(NOTICES_GET_PREPARED_TIME);
        return (Hashtable) m_Milproto.sendPost(req);
    }

    /**
     * Start the print process.
     */
    public static Hashtable doPrintInit(int nStartEntry, boolean bGraphicPrint, boolean bTestMode)
    {
        milproto.Request req = new milproto.Request(NOTICES_PRINT_INIT);
        // The starting entry travels as a decimal string under the ENTRIES key.
        req.put(ENTRIES, String.valueOf(nStartEntry));
        // Both flags are sent only when true. When false, the key is absent rather than set to
        // "false".
        if (bGraphicPrint)
            req.put(GRAPHIC_PRINT, "true");
        if (bTestMode)
            req.put(NOTICE_TEST, "true");
        return (Hashtable) m_Milproto.sendPost(req);
    }


    /**
     * Inquire whether the printing is complete.
     */
    public static Hashtable doPrintPoll()
    {
        milproto.Request req = new milproto.Request(NOTICES_PRINT_POLL);
        return (Hashtable) m_Milproto.sendPost(req);
    }


    public static Hashtable doPrintKill()
    {
        milproto.Request req = new milproto.Request(NOTICES_PRINT_KILL);
        return (Hashtable) m_Milproto.sendPost(req);
    }

    /**
     * Start the print-OK step for the given key.
     */
    public static Hashtable doPrintOkInit(String sKey)
    {
        milproto.Request req = new milproto.Request(NOTICES_PRINT_OK_INIT);
        // The key goes under KEY_DB, the same parameter the saved-job requests use.
        req.put(KEY_DB, sKey);
        return (Hashtable) m_Milproto.sendPost(req);
    }


    /**
     * Poll the print-OK step.
     */
    public static Hashtable doPrintOkPoll()
    {
        milproto.Request req = new milproto.Request(NOTICES_PRINT_OK_POLL);
        return (Hashtable) m_Milproto.sendPost(req);
    }


    /**
     * Attempt to change method of sending.
     */
    public static Hashtable doChangeSendMethod(String currentMethod, String sPatronRecnum)
    {
        milproto.Request req = new milproto.Request(NOTICES_CHANGE_SEND);
        req.put(SEND_METHOD, currentMethod);
        // The patron key is added only when a record number is given, so a null argument sends the
        // method alone.
        if (sPatronRecnum != null) req.put(PATRON, sPatronRecnum);
        return (Hashtable) m_Milproto.sendPost(req);
    }


    /**
     * Align printer.
     */
    public static Hashtable doAlignPrinter()
    {
        milproto.Request req = new milproto.Request(NOTICES_ALIGN_PRINTER);
        return (Hashtable) m_Milproto.sendPost(req);
    }


    /**
     * Get the statuses of the emailed list.
     */
    public static Hashtable getEmailedMessage(int nStart, int nEnd)
    {
        milproto.Request req = new milproto.Request(NOTICES_EMAILED_MESSAGE);
        // This request and the two that follow differ only in their request name; each sends the
        // same pair of index strings.
        req.put(START_INDEX, String.valueOf(nStart));
        req.put(END_INDEX, String.valueOf(nEnd));
        return (Hashtable) m_Milproto.sendPost(req);
    }

    /**
     * Get the statuses of the busy list.
     */
    public static Hashtable getBusyMessage(int nStart, int nEnd)
    {
        milproto.Request req = new milproto.Request(NOTICES_BUSY_MESSAGE);
        req.put(START_INDEX, String.valueOf(nStart));
        req.put(END_INDEX, String.valueOf(nEnd));
        return (Hashtable) m_Milproto.sendPost(req);
    }

    /**
     * Get the statuses of the not_printed list.
     */
    public static Hashtable getNotPrintedMessage(int nStart, int nEnd)
    {
        milproto.Request req = new milproto.Request(NOTICES_NOTPRINTED_MESSAGE);
        req.put(START_INDEX, String.valueOf(nStart));
        req.put(END_INDEX, String.valueOf(nEnd));
        return (Hashtable) m_Milproto.sendPost(req);
    }


    /**
     * Query for the final statistics.
     */
    public static Hashtable doGetStat()
    {
        milproto.Request req = new milproto.Request(NOTICES_GET_STAT);
        return (Hashtable) m_Milproto.sendPost(req);
    }


    /**
     * Get the notices that could not be sent by e-mail, or by SMS when requested.
     */
    public static Hashtable doGetEmailNotSent(boolean bSMS)
    {
        milproto.Request req = new milproto.Request(NOTICES_EMAIL_NOT_SENT);
        // The SMS key is added only when true, so a false argument sends a bare request.
        if (bSMS)
            req.put(SMS, bSMS);
        return (Hashtable) m_Milproto.sendPost(req);
    }


    /**
     * Close.
     */
    public static Hashtable doNoticesClose()
    {
        milproto.Request req = new milproto.Request(NOTICES_CLOSE);
        return (Hashtable) m_Milproto.sendPost(req);
    }


    public static Hashtable doNoticesClear()
    {
        milproto.Request req = new milproto.Request(NOTICES_CLEAR);
        return (Hashtable) m_Milproto.sendPost(req);
    }


    public static boolean isGuru()
    {
        // The server is asked only while the cache is empty. After the first call, the stored
        // answer is returned without any request.
        if (m_NoticesGuru == null)
        {
            milproto.Request req = new milproto.Request(NOTICES_GURU_PROTO);
            Hashtable h = (Hashtable) m_Milproto.sendPost(req);
            // The Boolean(String) constructor yields true only for "true" in any letter case. So a
            // null reply, a missing guru key or any other text caches false, and that false is
            // never asked again.
            m_NoticesGuru = new Boolean(h == null ? "false" : (String) h.get(NOTICES_GURU_STR));
        }

        return m_NoticesGuru.booleanValue();
    }


    public static int getVersion()
    {
        // A negative value means not yet known. Only in that state is a request sent.
        if (m_nVersion < 0)
        {
            milproto.Request req = new milproto.Request(NOTICES_VERSION_PROTO);
            Hashtable h = (Hashtable)m_Milproto.sendPost(req);
            // With no reply at all, the original version is cached and returned at once.
            if(h == null)
            {
                m_nVersion = NOTICES_VERSION_ORIGINAL;
                return m_nVersion;
            }
            String s = (String)h.get(NOTICES_VERSION_STR);
            // A missing key or "0" both map to the original version.
            if(s == null || s.compareTo("0") == 0)
            {
                m_nVersion = NOTICES_VERSION_ORIGINAL;
            }
            else if(s.compareTo("1") == 0)
            {
                m_nVersion = NOTICES_VERSION_SAVE;
            }
            else if(s.compareTo("2") == 0)
            {
                m_nVersion = NOTICES_VERSION_AUTO;
            }
        }
        // A reply value other than "0", "1" or "2", such as "3", assigns nothing. The cache stays
        // at -1, this call returns -1, and the next call asks the server again.
        return m_nVersion;
    }

    public static Hashtable doNoticesShowSavedJobs()
    {
        milproto.Request req = new milproto.Request(NOTICES_SHOW_SAVED_JOBS);
        return (Hashtable) m_Milproto.sendPost(req);
    }


    public static Map doNoticesShowSentNotices(String orderbycolumn, int ascending, int start, int numrows)
    {
        milproto.Request req = new milproto.Request(NOTICES_SHOW_SENT_NOTICES);
        // Sort column, direction, first row and row count page the sent-notices list. The three
        // ints are put without string conversion, unlike the index values in doQuery.
        req.put("sOrderByColumn", orderbycolumn);
        req.put("ascending", ascending);
        req.put("start", start);
        req.put("numrows", numrows);
        return m_Milproto.sendPost(req);
    }


    public static Hashtable doNoticesShowJobDetail(String sKey)
    {
        milproto.Request req = new milproto.Request(NOTICES_SHOW_JOB_DETAIL);
        // The key identifies which saved job's details to return.
        req.put(KEY_DB, sKey);
        return (Hashtable) m_Milproto.sendPost(req);
    }


    public static Hashtable doNoticesSaveJob(NoticesJob nj, TemplateFamily template, String sMinFineAmount)
    {
        // Sends the same job fields as doCompileInit, plus the scheduling and delivery fields that
        // follow.
        milproto.Request req = new milproto.Request(NOTICES_SAVE_JOB);
        req.put(NOTICE_TYPE_DB, nj.getNoticeType());
        req.put(LOCATION_DB, nj.getLocation());
        req.put(PORTLOCA_DB, nj.getPortloca());
        req.put(ADDRESS1_DB, nj.getAddressOne());
        req.put(ADDRESS2_DB, nj.getAddressTwo());
        req.put(FIRM_ADDRESS_DB, nj.getFirmAddress());
        req.put(USE_JAPANESE_FORMAT_DB, nj.getUseJapanese());
        req.put(USE_ORGANIZATION_ADDRESS_DB, nj.getUseOrganization());
        req.put(SORT_DB, nj.getSort());
        req.put(PRINT_TEL_DB, nj.getPrintTel());
        req.put(INCLUDE_TOTAL_DB, nj.getIncludeTotal());
        req.put(ODUE_LIMIT_DB, nj.getOdueLevel());
        req.put(ODUE_2ND_LIMIT_DB, nj.getOdue2ndLevel());
        req.put(MIN_FINE_AMOUNT_DB, sMinFineAmount);
        // These auto-notice, FTP, output and schedule fields are what a saved job carries beyond a
        // one-off compile.
        req.put(AUTO_NOTICE_DB, nj.getAutoNoticesOn());
        // Here the all-to-print flag is sent regardless of the server version, unlike in
        // doCompileInit.
        req.put(ALL_TO_PRINT_DB, nj.getAll2Print());
        req.put(SEND_VIA_FTP_DB, nj.getSendViaFTP());
        req.put(JOB_NAME_DB, nj.getJobName());
        req.put(OUTPUT_FILE_DB, nj.getOutputFile());
        req.put(PRINTER_NAME_DB, nj.getPrinterId());
        req.put(FTP_SITE_DB, nj.getFTPData());
        req.put(FTP_CUSTOM_COMMAND_DB, nj.getFTPCustomCommands());
        req.put(SCHEDULE_DB, nj.getSchedule());
        req.put(EOGROUP_DB, nj.getEOGroup());
        req.put(PATRON_RANGE_TYPE_DB, nj.getPatronRangeType());
        req.put(PATRON_RANGE_DB, nj.getPatronRange());
        req.put(PTYPE_LIMIT_DB, nj.getPatronPtypeLimit());
        // As in doCompileInit, each date and amount getter must return non-null or a
        // NullPointerException is thrown before sending.
        req.put(CHARGE_AFTER_DATE_DB, nj.getChargeAfterDate().toString());
        req.put(CHARGE_BEFORE_DATE_DB, nj.getChargeBeforeDate().toString());
        req.put(TRANSFER_AFTER_DATE_DB, nj.getTransferAfterDate().toString());
        req.put(TRANSFER_BEFORE_DATE_DB, nj.getTransferBeforeDate().toString());
        req.put(CHARGE_AMOUNT_MIN_DB, nj.getChargeAmountMin().toUnformattedString());
        req.put(CHARGE_AMOUNT_MAX_DB, nj.getChargeAmountMax().toUnformattedString());
        req.put(CHECKOUT_LIMIT_DB, nj.getCheckoutLimit());
        req.put(CHECKOUT_TEXTNUM_DB, nj.getCheckoutCircText());
        req.put(EMAIL_SUBJECT_TEXTNUM_DB, nj.getEmailSubjectText());
        if(template != null)
            req.put(SPIFFY_TEMPLATE_NAME, template.getFamilyName());

        return (Hashtable) m_Milproto.sendPost(req);
    }


    public static Hashtable doNoticesUpdateJob(NoticesJob nj,  TemplateFamily template, String sMinFineAmount, String sKey)
    {
        // Builds the same parameter set as doNoticesSaveJob, with the saved-job key added so the
        // server can tell which job to overwrite.
        milproto.Request req = new milproto.Request(NOTICES_UPDATE_JOB);
        req.put(NOTICE_TYPE_DB, nj.getNoticeType());
        req.put(LOCATION_DB, nj.getLocation());
        req.put(PORTLOCA_DB, nj.getPortloca());
        req.put(ADDRESS1_DB, nj.getAddressOne());
        req.put(ADDRESS2_DB, nj.getAddressTwo());
        req.put(FIRM_ADDRESS_DB, nj.getFirmAddress());
        req.put(USE_JAPANESE_FORMAT_DB, nj.getUseJapanese());
        req.put(USE_ORGANIZATION_ADDRESS_DB, nj.getUseOrganization());
        req.put(SORT_DB, nj.getSort());
        req.put(PRINT_TEL_DB, nj.getPrintTel());
        req.put(INCLUDE_TOTAL_DB, nj.getIncludeTotal());
        req.put(ODUE_LIMIT_DB, nj.getOdueLevel());
        req.put(ODUE_2ND_LIMIT_DB, nj.getOdue2ndLevel());
        req.put(MIN_FINE_AMOUNT_DB, sMinFineAmount);
        req.put(AUTO_NOTICE_DB, nj.getAutoNoticesOn());
        req.put(ALL_TO_PRINT_DB, nj.getAll2Print());
        req.put(SEND_VIA_FTP_DB, nj.getSendViaFTP());
        req.put(JOB_NAME_DB, nj.getJobName());
        req.put(OUTPUT_FILE_DB, nj.getOutputFile());
        req.put(PRINTER_NAME_DB, nj.getPrinterId());
        req.put(FTP_SITE_DB, nj.getFTPData());
        req.put(FTP_CUSTOM_COMMAND_DB, nj.getFTPCustomCommands());
        req.put(SCHEDULE_DB, nj.getSchedule());
        // The key is the only field that distinguishes this request from a save.
        req.put(KEY_DB, sKey);
        req.put(EOGROUP_DB, nj.getEOGroup());
        req.put(PATRON_RANGE_TYPE_DB, nj.getPatronRangeType());
        req.put(PATRON_RANGE_DB, nj.getPatronRange());
        req.put(PTYPE_LIMIT_DB, nj.getPatronPtypeLimit());
        req.put(CHARGE_AFTER_DATE_DB, nj.getChargeAfterDate().toString());
        req.put(CHARGE_BEFORE_DATE_DB, nj.getChargeBeforeDate().toString());
        req.put(TRANSFER_AFTER_DATE_DB, nj.getTransferAfterDate().toString());
        req.put(TRANSFER_BEFORE_DATE_DB, nj.getTransferBeforeDate().toString());
        req.put(CHARGE_AMOUNT_MIN_DB, nj.getChargeAmountMin().toUnformattedString());
        req.put(CHARGE_AMOUNT_MAX_DB, nj.getChargeAmountMax().toUnformattedString());
        req.put(CHECKOUT_LIMIT_DB, nj.getCheckoutLimit());
        req.put(CHECKOUT_TEXTNUM_DB, nj.getCheckoutCircText());
        req.put(EMAIL_SUBJECT_TEXTNUM_DB, nj.getEmailSubjectText());
        if(template != null)
            req.put(SPIFFY_TEMPLATE_NAME, template.getFamilyName());

        return (Hashtable) m_Milproto.sendPost(req);
    }


    public static Hashtable doNoticesDeleteJob(String sKey)
    {
        milproto.Request req = new milproto.Request(NOTICES_DELETE_JOB);
        // Only the key is sent. The job to delete is identified by nothing else.
        req.put(KEY_DB, sKey);
        return (Hashtable) m_Milproto.sendPost(req);
    }


    public static Hashtable getFTPEOs()
    {
        // The constant declared beside ASCII_EO serves as the request name here; no parameters are
        // sent.
        milproto.Request req = new milproto.Request(NOTICES_FTP_EOS);
        return (Hashtable) m_Milproto.sendPost(req);
    }

    public static Hashtable getNoticesEOsByGroup(int nEOGroup)
    {
        milproto.Request req = new milproto.Request(NOTICES_EOS_BY_GROUP);
        // The group number is put as an int, under the same EOGROUP_DB key the job requests use.
        req.put(EOGROUP_DB, nEOGroup);
        return (Hashtable) m_Milproto.sendPost(req);
    }

    public static Hashtable getNoticesCheckedOutCirctextChoices()
    {
        // Sends a bare request and returns the reply.
        milproto.Request req = new milproto.Request(NOTICES_CHECKED_OUT_CIRCTEXT_CHOICES);
        return (Hashtable) m_Milproto.sendPost(req);
    }

}
