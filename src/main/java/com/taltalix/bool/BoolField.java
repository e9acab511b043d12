/*
 * Defines a fixed catalogue of field definitions. Each one ties a numeric code and a display text
 * to the record types it belongs to, a grouping number, a value class and, for some, a second list
 * of record types kept for the field's value. Every constant is built through a chain of
 * overloaded constructors that all end in one, which also derives a short view code from the
 * numeric code. Once all constants exist, a static block indexes them into two maps, one by code
 * and one by record type. The two static lookups read only those maps and return null for keys
 * they do not hold.
 */
package com.taltalix.bool;

import com.taltalix.record2.RecordType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The arguments of each constant follow the column order of the header below: a record type or an
 * array of record types, the grouping number nType, a numeric code, the display text, then an
 * optional value class (String.class when left out) and an optional array of record types for the
 * value. The argument types and count choose which constructor overload builds the constant.
 */
public enum BoolField
{
    // key                          record types          t      code                    desc                           | fields type
    C_BOX_STATUS                    (RecordType.HOLDING  , 0 , 67201,                    "Box Status"                            ),
    /**
     * Codes within a block need not be consecutive or sorted. Here 67302 sits between 67201 and
     * 67202, and no lookup depends on numeric order. The view code is "C302".
     */
    C_COVER_DATE                    (RecordType.HOLDING  , 0 , 67302,                    "Cover Date"                    , BoolFieldType.MILDENSE     ),
    C_COVER_DATE_SEASON             (RecordType.HOLDING  , 0 , 67202,                    "Cover Date (Season)"           , BoolFieldType.MILDENSE     ),
    C_TRANS_DATE                    (RecordType.HOLDING  , 0 , 67303,                    "Trans Date"                    , BoolFieldType.MILDENSE     ),
    C_CLAIM                         (RecordType.HOLDING  , 0 , 67204,                    "Claim"                                 ),
    C_ARR_COPIES                    (RecordType.HOLDING  , 0 , 67205,                    "Arr Copies"                            ),
    C_BOX_NOTE                      (RecordType.HOLDING  , 0 , 67206,                    "Box Note"                              ),
    C_CARD_STATUS                   (RecordType.HOLDING  , 0 , 67207,                    "Card Status"                           ),
	
    /**
     * Bib constants are registered under RecordType.BIB. They enter that record type's list in
     * this declaration order, starting with B_PROP_TITLE. Code 66001 gives view code "B001", since
     * 66 as a char is 'B'.
     */
    B_PROP_TITLE                    (RecordType.BIB  , 0 , 66001,                    "Best Title"                            ),
    B_PROP_BIB_LEVEL                (RecordType.BIB  , 0 , 66002,                    "Bib Level"                             ),
    B_PROP_MATERIAL                 (RecordType.BIB  , 0 , 66003,                    "Material Type"                         ),
    B_PROP_PUBLISH_YEAR             (RecordType.BIB  , 0 , 66004,                    "Publish Year"                          ),
    /**
     * BoolFieldType.BOOL fills the fifth argument, so the overload taking a value class is used
     * and fieldRecordTypes stays null.
     */
    B_AVAILABLE_AT_LIBRARY          (RecordType.BIB  , 0 , 66005,                    "Available At Library"          , BoolFieldType.BOOL         ),
    B_ON_COURSE_RESERVE             (RecordType.BIB  , 0 , 66006,                    "On Course Reserve"             , BoolFieldType.BOOL         ),
    B_SUPPRESSED                    (RecordType.BIB  , 0 , 66007,                    "Suppressed"                    , BoolFieldType.BOOL         ),
    B_ALLOCATION_RULE               (RecordType.BIB  , 0 , 66008,                    "Allocation Rule"                       ),
    B_RIGHT_RESULT_EXACT            (RecordType.BIB  , 0 , 66009,                    "Right Result Exact"            , BoolFieldType.BOOL         ),
    B_PROP_BEST_TITLE_NORM          (RecordType.BIB  , 0 , 66010,                    "Normalized Best Title"                 ),
    B_PROP_BEST_AUTHOR              (RecordType.BIB  , 0 , 66011,                    "Best Author"                           ),
    B_PROP_BEST_AUTHOR_NORM         (RecordType.BIB  , 0 , 66012,                    "Normalized Best Author"                ),

    /**
     * Patron name and address constants carry nType 1, while the hold, booking and fine groups
     * below use 8, 14 and 9. getType returns that number, and neither static map uses it. Code
     * 80101 yields view code "P101", since 80 as a char is 'P'.
     */
    P_FIRST_NAME                    (RecordType.PATRON  , 1 , 80101,                    "First Name"                            ),
    P_LAST_NAME                     (RecordType.PATRON  , 1 , 80102,                    "Last Name"                             ),
    P_MIDDLE_NAME                   (RecordType.PATRON  , 1 , 80103,                    "Middle Name"                           ),
    P_NAME_SUFFIX                   (RecordType.PATRON  , 1 , 80104,                    "Name Suffix"                           ),
    P_NAME_PREFIX                   (RecordType.PATRON  , 1 , 80105,                    "Name Prefix"                           ),
    P_NAME_FULL                     (RecordType.PATRON  , 1 , 80109,                    "Full Name"                             ),
    /**
     * The patron address codes 80004 to 80013 are numbered below the name codes 80101 to 80109 but
     * declared after them. Only declaration order affects the order of entries in getByRectype
     * lists.
     */
    P_ADDRESS_ADDR1                 (RecordType.PATRON  , 1 , 80004,                    "Address Addr1"                         ),
    P_ADDRESS_ADDR2                 (RecordType.PATRON  , 1 , 80005,                    "Address Addr2"                         ),
    P_ADDRESS_ADDR3                 (RecordType.PATRON  , 1 , 80006,                    "Address Addr3"                         ),
    P_ADDRESS_VILLAGE               (RecordType.PATRON  , 1 , 80007,                    "Address Village"                       ),
    P_ADDRESS_CITY                  (RecordType.PATRON  , 1 , 80008,                    "Address City"                          ),
    P_ADDRESS_REGION                (RecordType.PATRON  , 1 , 80009,                    "Address Region"                        ),
    P_ADDRESS_POSTAL_CODE           (RecordType.PATRON  , 1 , 80010,                    "Address Postal Code"                   ),
    P_ADDRESS_COUNTRY               (RecordType.PATRON  , 1 , 80011,                    "Address Country"                       ),
    P_ADDRESS_ADDR1_FULL            (RecordType.PATRON  , 1 , 80012,                    "Address1"                              ),
    P_ADDRESS_ADDR2_FULL            (RecordType.PATRON  , 1 , 80013,                    "Address2"                              ),
    P_PHONE_TELE                    (RecordType.PATRON  , 1 , 80201,                    "Telephone"                             ),
    P_PHONE_TELE2                   (RecordType.PATRON  , 1 , 80202,                    "Telephone2"                            ),
    /**
     * The six-argument form sets both a value class and a record-type array for the value. The
     * array is wrapped with Arrays.asList, so getFieldRecordTypes returns a fixed-size list view
     * backed by the BoolFieldType.PATRON_RECTYPE array itself rather than a copy.
     */
    P_HOLD_PATRON                   (RecordType.PATRON  , 8 , 80801,                    "Hold Patron"                   , BoolFieldType.RECORD          , BoolFieldType.PATRON_RECTYPE      ),
    /**
     * The value record types here are BoolFieldType.HOLD_RECTYPES, the same array that the _HOLD_
     * constants further down use as their own record types.
     */
    P_HOLD_RECORD                   (RecordType.PATRON  , 8 , 80802,                    "Hold Record"                   , BoolFieldType.RECORD          , BoolFieldType.HOLD_RECTYPES         ),
    P_HOLD_PLACED                   (RecordType.PATRON  , 8 , 80803,                    "Hold Placed"                   , BoolFieldType.DATE         ),
    P_HOLD_FROZEN                   (RecordType.PATRON  , 8 , 80804,                    "Hold Frozen"                   , BoolFieldType.BOOL         ),
    P_HOLD_DELAY                    (RecordType.PATRON  , 8 , 80805,                    "Hold Delay"                            ),
    P_HOLD_LOCATION                 (RecordType.PATRON  , 8 , 80806,                    "Hold Location"                 , BoolFieldType.LOCATION     ),
    P_HOLD_EXPIRES                  (RecordType.PATRON  , 8 , 80807,                    "Hold Expires"                  , BoolFieldType.DATE         ),
    P_HOLD_STATUS                   (RecordType.PATRON  , 8 , 80808,                    "Hold Status"                           ),
    P_HOLD_IR                       (RecordType.PATRON  , 8 , 80809,                    "Hold Ir"                               ),
    P_HOLD_PICKUP_LOCATION          (RecordType.PATRON  , 8 , 80810,                    "Hold Pickup Location"          , BoolFieldType.LOCATION     ),
    P_HOLD_ILL                      (RecordType.PATRON  , 8 , 80811,                    "Hold Ill"                      , BoolFieldType.BOOL         ),
    P_HOLD_NOTE                     (RecordType.PATRON  , 8 , 80812,                    "Hold Note"                             ),
    P_HOLD_IR_PICKUP_LOCATION       (RecordType.PATRON  , 8 , 80813,                    "Hold Ir Pickup Location"       , BoolFieldType.LOCATION     ),
    P_HOLD_IR_PRINT_NAME            (RecordType.PATRON  , 8 , 80814,                    "Hold Ir Print Name"                    ),
    P_HOLD_IR_DELIVERY_STOP_NAME    (RecordType.PATRON  , 8 , 80815,                    "Hold Ir Delivery Stop Name"            ),
    P_HOLD_IR_CONVERTED_REQUEST     (RecordType.PATRON  , 8 , 80816,                    "Hold Ir Converted Request"             ),
    /**
     * Booking constants share nType 14. Code 80501 gives view code "P501", so the trailing three
     * digits keep the patron view codes apart.
     */
    P_BOOKING_ITEM                  (RecordType.PATRON  , 14, 80501,                    "Booking Item"                  , BoolFieldType.RECORD          , BoolFieldType.ITEM_RECTYPE        ),
    P_BOOKING_PATRON                (RecordType.PATRON  , 14, 80502,                    "Booking Patron"                , BoolFieldType.RECORD          , BoolFieldType.PATRON_RECTYPE      ),
    P_BOOKING_CREATED               (RecordType.PATRON  , 14, 80503,                    "Booking Created"               , BoolFieldType.DATE         ),
    P_BOOKING_START                 (RecordType.PATRON  , 14, 80504,                    "Booking Start"                 , BoolFieldType.DATE         ),
    P_BOOKING_END                   (RecordType.PATRON  , 14, 80505,                    "Booking End"                   , BoolFieldType.DATE         ),
    P_BOOKING_TYPE                  (RecordType.PATRON  , 14, 80506,                    "Booking Type"                          ),
    P_BOOKING_PREP_PERIOD           (RecordType.PATRON  , 14, 80507,                    "Booking Prep Period"                   ),
    P_BOOKING_LOCATION              (RecordType.PATRON  , 14, 80508,                    "Booking Location"              , BoolFieldType.LOCATION     ),
    P_BOOKING_NOTE                  (RecordType.PATRON  , 14, 80509,                    "Booking Note"                          ),
    P_BOOKING_EVENT                 (RecordType.PATRON  , 14, 80510,                    "Booking Event"                         ),
    /**
     * Fine constants share nType 9. Three of them, the patron, the item and the original transfer
     * date, are declared with a value class only or with both a value class and an array, as their
     * column shows.
     */
    P_FINE_PATRON                   (RecordType.PATRON  , 9 , 80901,                    "Fine Patron"                   , BoolFieldType.RECORD          , BoolFieldType.PATRON_RECTYPE      ),
    P_FINE_ASSESSED                 (RecordType.PATRON  , 9 , 80902,                    "Fine Assessed"                 , BoolFieldType.DATE         ),
    P_FINE_INVOICE_NUM              (RecordType.PATRON  , 9 , 80903,                    "Fine Invoice Num"                      ),
    P_FINE_ITEM_CHARGE              (RecordType.PATRON  , 9 , 80904,                    "Fine Item Charge"              , BoolFieldType.MONEY        ),
    P_FINE_PROCESSING_FEE           (RecordType.PATRON  , 9 , 80905,                    "Fine Processing Fee"           , BoolFieldType.MONEY        ),
    P_FINE_BILLING_FEE              (RecordType.PATRON  , 9 , 80906,                    "Fine Billing Fee"              , BoolFieldType.MONEY        ),
    P_FINE_CHARGE_CODE              (RecordType.PATRON  , 9 , 80907,                    "Fine Charge Code"                      ),
    P_FINE_CHARGE_LOCATION          (RecordType.PATRON  , 9 , 80908,                    "Fine Charge Location"          , BoolFieldType.LOCATION     ),
    P_FINE_PAID_DATE                (RecordType.PATRON  , 9 , 80909,                    "Fine Paid Date"                , BoolFieldType.DATE         ),
    P_FINE_TERMINAL_NUM             (RecordType.PATRON  , 9 , 80910,                    "Fine Terminal Num"                     ),
    P_FINE_PAID_AMT                 (RecordType.PATRON  , 9 , 80911,                    "Fine Paid Amt"                 , BoolFieldType.MONEY        ),
    P_FINE_INITIALS                 (RecordType.PATRON  , 9 , 80912,                    "Fine Initials"                         ),
    P_FINE_CREATED_CODE             (RecordType.PATRON  , 9 , 80913,                    "Fine Created Code"                     ),
    P_FINE_PRINT_BILL               (RecordType.PATRON  , 9 , 80914,                    "Fine Print Bill"                       ),
    P_FINE_DESCRIPTION              (RecordType.PATRON  , 9 , 80915,                    "Fine Description"                      ),
    P_FINE_ITEM                     (RecordType.PATRON  , 9 , 80916,                    "Fine Item"                     , BoolFieldType.RECORD          , BoolFieldType.ITEM_RECTYPE        ),
    P_FINE_CHECKOUT_DATE            (RecordType.PATRON  , 9 , 80917,                    "Fine Checkout Date"            , BoolFieldType.DATE         ),
    P_FINE_DUE_DATE                 (RecordType.PATRON  , 9 , 80918,                    "Fine Due Date"                 , BoolFieldType.DATE         ),
    P_FINE_RETURNED_DATE            (RecordType.PATRON  , 9 , 80919,                    "Fine Returned Date"            , BoolFieldType.DATE         ),
    P_FINE_LOANRULE                 (RecordType.PATRON  , 9 , 80920,                    "Fine Loanrule"                         ),
    P_FINE_TITLE                    (RecordType.PATRON  , 9 , 80921,                    "Fine Title"                            ),
    P_FINE_ORIGINAL_PATRON          (RecordType.PATRON  , 9 , 80922,                    "Fine Original Patron"                  ),
    P_FINE_ORIGINAL_TRANSFER_DATE   (RecordType.PATRON  , 9 , 80923,                    "Fine Original Transfer Date"   , BoolFieldType.DATE         ),
    P_FINE_PREVIOUS_INVOICE         (RecordType.PATRON  , 9 , 80924,                    "Fine Previous Invoice"                 ),

    /**
     * These holding address constants share nType 1 with the patron address group but have their
     * own codes 67001 to 67008, giving view codes "C001" to "C008". They are registered only under
     * RecordType.HOLDING.
     */
    C_ADDRESS_ADDR1                 (RecordType.HOLDING  , 1 , 67001,                    "Vendor Address Addr1"                  ),
    C_ADDRESS_ADDR2                 (RecordType.HOLDING  , 1 , 67002,                    "Vendor Address Addr2"                  ),
    C_ADDRESS_ADDR3                 (RecordType.HOLDING  , 1 , 67003,                    "Vendor Address Addr3"                  ),
    C_ADDRESS_VILLAGE               (RecordType.HOLDING  , 1 , 67004,                    "Vendor Address Village"                ),
    C_ADDRESS_CITY                  (RecordType.HOLDING  , 1 , 67005,                    "Vendor Address City"                   ),
    C_ADDRESS_REGION                (RecordType.HOLDING  , 1 , 67006,                    "Vendor Address Region"                 ),
    C_ADDRESS_POSTAL_CODE           (RecordType.HOLDING  , 1 , 67007,                    "Vendor Address Postal Code"            ),
    C_ADDRESS_COUNTRY               (RecordType.HOLDING  , 1 , 67008,                    "Vendor Address Country"                ),
    /**
     * Routing constants use nType 13. Their codes 67009 to 67013 continue the holding address
     * numbering and give view codes "C009" to "C013".
     */
    C_ROUTING_COPY_NUM              (RecordType.HOLDING  , 13, 67009,                    "Routing Copy Num"                      ), 
    C_ROUTING_PATRON_ROUTING        (RecordType.HOLDING  , 13, 67010,                    "Routing Patron Routing"                ), 
    C_ROUTING_PRIORITY_NUM          (RecordType.HOLDING  , 13, 67011,                    "Routing Priority Num"                  ), 
    C_ROUTING_FILE_CODE             (RecordType.HOLDING  , 13, 67012,                    "Routing File Code"                     ), 
    C_ROUTING_INITIALS              (RecordType.HOLDING  , 13, 67013,                    "Routing Initials"                      ), 

    /**
     * Code 79001 gives view code "O001", since 79 as a char is 'O'. The order-level constants here
     * use nType 0.
     */
    O_LISTPRICE                     (RecordType.ORDER  , 0 , 79001,                    "Listprice"                     , BoolFieldType.MONEY        ),
    O_REOPEN_DAT                    (RecordType.ORDER  , 0 , 79002,                    "Reopen Dat"                            ),
    /**
     * Paid constants use nType 11 and received ones use nType 12, while the listprice, reopen and
     * edifact constants stay at 0.
     */
    O_PAID_DATE                     (RecordType.ORDER  , 11, 79003,                    "Paid Date"                     , BoolFieldType.DATE         ),
    O_PAID_AMOUNT                   (RecordType.ORDER  , 11, 79004,                    "Paid Amount"                   , BoolFieldType.MONEY        ),
    O_PAID_FOREIGN_AMOUNT           (RecordType.ORDER  , 11, 79005,                    "Paid Foreign Amount"           , BoolFieldType.MONEY        ),
    O_PAID_FOREIGN_CODE             (RecordType.ORDER  , 11, 79006,                    "Paid Foreign Code"                     ),
    O_PAID_VOUCHER_NUM              (RecordType.ORDER  , 11, 79007,                    "Paid Voucher_num"                      ),
    O_PAID_INVOICE_CODE             (RecordType.ORDER  , 11, 79008,                    "Paid Invoice Code"                     ),
    O_PAID_INVOICE_DATE             (RecordType.ORDER  , 11, 79009,                    "Paid Invoice Date"             , BoolFieldType.DATE         ),
    O_PAID_FROM_DATE                (RecordType.ORDER  , 11, 79010,                    "Paid From Date"                , BoolFieldType.DATE         ),
    O_PAID_TO_DATE                  (RecordType.ORDER  , 11, 79011,                    "Paid To Date"                  , BoolFieldType.DATE         ),
    O_PAID_COPIES                   (RecordType.ORDER  , 11, 79012,                    "Paid Copies"                           ),
    O_PAID_NOTE                     (RecordType.ORDER  , 11, 79013,                    "Paid Note"                             ),
    O_EDIFACT_RESPONSE              (RecordType.ORDER  , 0 , 79014,                    "Edifact Response"                      ),
    O_EDIFACT_RESPONSE_MESSAGE      (RecordType.ORDER  , 0 , 79015,                    "Edifact Response Message"              ),
    O_RECEIVED_LOCATION             (RecordType.ORDER  , 12, 79301,                    "Received Location"             , BoolFieldType.LOCATION     ),
    O_RECEIVED_FUND                 (RecordType.ORDER  , 12, 79302,                    "Received Fund"                         ),
    O_RECEIVED_COPY                 (RecordType.ORDER  , 12, 79303,                    "Received Copy"                         ),
    O_RECEIVED_VOLUME               (RecordType.ORDER  , 12, 79304,                    "Received Volume"                       ),
    /**
     * This is the only order constant given a value record-type array. It passes
     * BoolFieldType.ITEM_RECTYPE with BoolFieldType.RECORD as its value class.
     */
    O_RECEIVED_ITEM                 (RecordType.ORDER  , 12, 79305,                    "Received Item"                 , BoolFieldType.RECORD  , BoolFieldType.ITEM_RECTYPE        ),
    O_RECEIVED_DATE                 (RecordType.ORDER  , 12, 79306,                    "Received Date"                 , BoolFieldType.DATE         ),
    /**
     * Order address codes start at 79101 and give view codes "O101" to "O108". The received codes
     * from 79301 give "O301" onward, so the groups do not overlap.
     */
    O_ADDRESS_ADDR1                 (RecordType.ORDER  , 1 , 79101,                    "Vendor Address Addr1"                  ),
    O_ADDRESS_ADDR2                 (RecordType.ORDER  , 1 , 79102,                    "Vendor Address Addr2"                  ),
    O_ADDRESS_ADDR3                 (RecordType.ORDER  , 1 , 79103,                    "Vendor Address Addr3"                  ),
    O_ADDRESS_VILLAGE               (RecordType.ORDER  , 1 , 79104,                    "Vendor Address Village"                ),
    O_ADDRESS_CITY                  (RecordType.ORDER  , 1 , 79105,                    "Vendor Address City"                   ),
    O_ADDRESS_REGION                (RecordType.ORDER  , 1 , 79106,                    "Vendor Address Region"                 ),
    O_ADDRESS_POSTAL_CODE           (RecordType.ORDER  , 1 , 79107,                    "Vendor Address Postal Code"            ),
    O_ADDRESS_COUNTRY               (RecordType.ORDER  , 1 , 79108,                    "Vendor Address Country"                ),

    /**
     * Code 84001 gives view code "T001", since 84 as a char is 'T'. These descriptions repeat the
     * patron ones, such as "Address Addr1", while the codes differ.
     */
    T_ADDRESS_ADDR1                 (RecordType.CONTACT  , 1 , 84001,                    "Address Addr1"                         ),
    T_ADDRESS_ADDR2                 (RecordType.CONTACT  , 1 , 84002,                    "Address Addr2"                         ),
    T_ADDRESS_ADDR3                 (RecordType.CONTACT  , 1 , 84003,                    "Address Addr3"                         ),
    T_ADDRESS_VILLAGE               (RecordType.CONTACT  , 1 , 84004,                    "Address Village"                       ),
    T_ADDRESS_CITY                  (RecordType.CONTACT  , 1 , 84005,                    "Address City"                          ),
    T_ADDRESS_REGION                (RecordType.CONTACT  , 1 , 84006,                    "Address Region"                        ),
    T_ADDRESS_POSTAL_CODE           (RecordType.CONTACT  , 1 , 84007,                    "Address Postal Code"                   ),
    T_CODE                          (RecordType.CONTACT  , 1 , 84008,                    "Code"                                  ),

    /**
     * Code 86001 gives view code "V001", since 86 as a char is 'V'.
     */
    V_CODE                          (RecordType.VENDOR  , 1 , 86001,                    "Code"                                  ),
    V_ADDRESS_ADDR1                 (RecordType.VENDOR  , 1 , 86002,                    "Address Addr1"                         ),
    V_ADDRESS_ADDR2                 (RecordType.VENDOR  , 1 , 86003,                    "Address Addr2"                         ),
    V_ADDRESS_ADDR3                 (RecordType.VENDOR  , 1 , 86004,                    "Address Addr3"                         ),
    V_ADDRESS_VILLAGE               (RecordType.VENDOR  , 1 , 86005,                    "Address Village"                       ),
    V_ADDRESS_CITY                  (RecordType.VENDOR  , 1 , 86006,                    "Address City"                          ),
    V_ADDRESS_REGION                (RecordType.VENDOR  , 1 , 86007,                    "Address Region"                        ),
    V_ADDRESS_POSTAL_CODE           (RecordType.VENDOR  , 1 , 86008,                    "Address Postal Code"                   ),
    
    /**
     * Code 73001 gives view code "I001", the same leading letter as the I_ constants further down,
     * because both code ranges start with 73. Their view codes stay distinct because the trailing
     * digits differ: 001 to 035 here, and 301, 501 to 510, 701 to 703 and 901 to 924 there.
     */
    N_LINE_ORDER                    (RecordType.INVOICE  , 10, 73001,                    "Line Order"                    , BoolFieldType.RECORD          , BoolFieldType.ORDER_RECTYPE        ),
    N_LINE_PAID_AMT               	(RecordType.INVOICE  , 10, 73002,                    "Line Paid Amt"                 , BoolFieldType.MONEY        ),
    N_LINE_LIEN_AMT                 (RecordType.INVOICE  , 10, 73003,                    "Line Lien Amt"                 , BoolFieldType.MONEY        ),
    N_LINE_LIEN_FLAG                (RecordType.INVOICE  , 10, 73004,                    "Line Lien Flag"                        ),
    N_LINE_LIST_PRICE               (RecordType.INVOICE  , 10, 73005,                    "Line List Price"               , BoolFieldType.MONEY        ),
    N_LINE_FUND_CODE                (RecordType.INVOICE  , 10, 73006,                    "Line Fund Code"                        ),
    N_LINE_SUBFUND_NUM              (RecordType.INVOICE  , 10, 73007,                    "Line Subfund Num"                      ),
    N_LINE_COPIES_PAID              (RecordType.INVOICE  , 10, 73008,                    "Line Copies Paid"                      ),
    N_LINE_EXTERNAL_FUND_CODE_NUM   (RecordType.INVOICE  , 10, 73009,                    "Line External Fund Code"               ),    
    N_LINE_STATUS                   (RecordType.INVOICE  , 10, 73010,                    "Line Status"                           ),
    N_LINE_NOTE                     (RecordType.INVOICE  , 10, 73011,                    "Line Note"                             ),
    N_LINE_SINGLE_COPY_PARTIAL_PMT  (RecordType.INVOICE  , 10, 73012,                    "Line Single Copy Partial Pmt"          ),
    N_LINE_TITLE                    (RecordType.INVOICE  , 10, 73013,                    "Line Title"                            ),
    N_LINE_MULTIFLAG_CODE           (RecordType.INVOICE  , 10, 73014,                    "Line Multiflag Code"                   ),
    /**
     * Spacing inside the argument list does not matter. This constant passes BoolFieldType.MONEY
     * as its value class like the other money lines.
     */
    N_LINE_LINE_LEVEL_TAX           (RecordType.INVOICE  , 10, 73015,                    "Line Line Level Tax"                   ,BoolFieldType.MONEY),
    N_LINE_VENDOR_CODE              (RecordType.INVOICE  , 10, 73016,                    "Line Vendor Code"                      ),
    /**
     * A constant's arguments may continue on the next line; the name and the argument list still
     * form one declaration.
     */
    N_LINE_ACCOUNTING_TRANSACTION_VOUCHER_NUM
                                    (RecordType.INVOICE  , 10, 73017,                    "Line Accounting Transaction Voucher Num" ),
    N_LINE_ACCOUNTING_TRANSACTION_VOUCHER_SEQ
                                    (RecordType.INVOICE  , 10, 73018,                    "Line Accounting Transaction Voucher Seq" ),
    N_LINE_LINE_CNT                 (RecordType.INVOICE  , 10, 73019,                    "Line Line Cnt"                         ),
    N_LINE_USE_TAX                  (RecordType.INVOICE  , 10, 73020,                    "Line Use Tax"                          ),
    N_LINE_SUBSCRIPTION_FROM        (RecordType.INVOICE  , 10, 73021,                    "Line Subscription From"        , BoolFieldType.DATE         ),
    N_LINE_SUBSCRIPTION_TO          (RecordType.INVOICE  , 10, 73022,                    "Line Subscription To"          , BoolFieldType.DATE         ),
    N_LINE_XY_NOTE                  (RecordType.INVOICE  , 10, 73023,                    "Line Xy Note"                          ),
    /**
     * Invoice-level constants use nType 0, while the line-level ones above use nType 10.
     */
    N_VENDOR_CODE                   (RecordType.INVOICE  , 0 , 73024,                    "Vendor Code"                           ),
    N_VENDOR_ADDRESS_LINE1          (RecordType.INVOICE  , 0 , 73025,                    "Vendor Address Line1"                  ),
    N_VENDOR_VOUCHER_NUM            (RecordType.INVOICE  , 0 , 73026,                    "Vendor Voucher Num"                    ),
    N_VENDOR_VOUCHER_TOTAL          (RecordType.INVOICE  , 0 , 73027,                    "Vendor Voucher Total"                  ),
    N_INVOICE_NUMBER                (RecordType.INVOICE  , 0 , 73028,                    "Invoice Number"                        ),
    N_USE_TAX_RATE                  (RecordType.INVOICE  , 0 , 73029,                    "Use Tax Rate"                          ),
    N_USE_TAX_TYPE                  (RecordType.INVOICE  , 0 , 73030,                    "Tax Type"                              ),
    N_INVOICE_TOTAL                 (RecordType.INVOICE  , 0 , 73031,                    "Invoice Total"                         ),
    N_INITIALS                      (RecordType.INVOICE  , 0 , 73032,                    "Initials"                              ),
    N_FOR_CURR_CODE                 (RecordType.INVOICE  , 0 , 73033,                    "Foreign Currency Code"                 ),
    N_FOR_CURR_FORMAT               (RecordType.INVOICE  , 0 , 73034,                    "Foreign Currency Format"               ),
    N_FOR_CURR_EXC_RATE             (RecordType.INVOICE  , 0 , 73035,                    "Foreign Currency Exchange Rate"        ),

    // key                          record types          t      code                    desc                           | fields type
    _HOLD_PATRON                    (BoolFieldType.HOLD_RECTYPES  , 8 , 8001,                    "Hold Patron"                   , BoolFieldType.RECORD          , BoolFieldType.PATRON_RECTYPE      ),
    /**
     * Both the record types and the value record types of this constant are views of the same
     * HOLD_RECTYPES array.
     */
    _HOLD_RECORD                    (BoolFieldType.HOLD_RECTYPES  , 8 , 8002,                    "Hold Record"                   , BoolFieldType.RECORD          , BoolFieldType.HOLD_RECTYPES         ),
    _HOLD_PLACED                    (BoolFieldType.HOLD_RECTYPES  , 8 , 8003,                    "Hold Placed"                   , BoolFieldType.DATE         ),
    _HOLD_FROZEN                    (BoolFieldType.HOLD_RECTYPES  , 8 , 8004,                    "Hold Frozen"                   , BoolFieldType.BOOL         ),
    _HOLD_DELAY                     (BoolFieldType.HOLD_RECTYPES  , 8 , 8005,                    "Hold Delay"                            ),
    _HOLD_LOCATION                  (BoolFieldType.HOLD_RECTYPES  , 8 , 8006,                    "Hold Location"                 , BoolFieldType.LOCATION     ),
    _HOLD_EXPIRES                   (BoolFieldType.HOLD_RECTYPES  , 8 , 8007,                    "Hold Expires"                  , BoolFieldType.DATE         ),
    _HOLD_STATUS                    (BoolFieldType.HOLD_RECTYPES  , 8 , 8008,                    "Hold Status"                           ),
    _HOLD_IR                        (BoolFieldType.HOLD_RECTYPES  , 8 , 8009,                    "Hold Ir"                               ),
    _HOLD_PICKUP_LOCATION           (BoolFieldType.HOLD_RECTYPES  , 8 , 8010,                    "Hold Pickup Location"          , BoolFieldType.LOCATION     ),
    _HOLD_ILL                       (BoolFieldType.HOLD_RECTYPES  , 8 , 8011,                    "Hold Ill"                      , BoolFieldType.BOOL         ),
    _HOLD_NOTE                      (BoolFieldType.HOLD_RECTYPES  , 8 , 8012,                    "Hold Note"                             ),
    _HOLD_IR_PICKUP_LOCATION        (BoolFieldType.HOLD_RECTYPES  , 8 , 8013,                    "Hold Ir Pickup Location"       , BoolFieldType.LOCATION     ),
    _HOLD_IR_PRINT_NAME             (BoolFieldType.HOLD_RECTYPES  , 8 , 8014,                    "Hold Ir Print Name"                    ),
    _HOLD_IR_DELIVERY_STOP_NAME     (BoolFieldType.HOLD_RECTYPES  , 8 , 8015,                    "Hold Ir Delivery Stop Name"            ),
    _HOLD_IR_CONVERTED_REQUEST      (BoolFieldType.HOLD_RECTYPES  , 8 , 8016,                    "Hold Ir Converted Request"             ),

    // key                          record types          t      code                    desc                           | fields type
    _HOLD_ON_HOLDSHELF              (RecordType.ITEM  , 8 , 8017,                    "Hold On Holdshelf Date"        , BoolFieldType.DATE         ),
    _HOLD_EXPIRE_HOLDSHELF          (RecordType.ITEM  , 8 , 8018,                    "Hold Pick Up By Date"          , BoolFieldType.DATE         ),
    /**
     * Item fine codes run from 73901, giving view codes "I901" to "I924". The patron fine
     * constants use codes from 80901.
     */
    I_FINE_PATRON                   (RecordType.ITEM  , 9 , 73901,                    "Fine Patron"                   , BoolFieldType.RECORD          , BoolFieldType.PATRON_RECTYPE      ),
    I_FINE_ASSESSED                 (RecordType.ITEM  , 9 , 73902,                    "Fine Assessed"                 , BoolFieldType.DATE         ),
    I_FINE_INVOICE_NUM              (RecordType.ITEM  , 9 , 73903,                    "Fine Invoice Num"                      ),
    I_FINE_ITEM_CHARGE              (RecordType.ITEM  , 9 , 73904,                    "Fine Item Charge"              , BoolFieldType.MONEY        ),
    I_FINE_PROCESSING_FEE           (RecordType.ITEM  , 9 , 73905,                    "Fine Processing Fee"           , BoolFieldType.MONEY        ),
    I_FINE_BILLING_FEE              (RecordType.ITEM  , 9 , 73906,                    "Fine Billing Fee"              , BoolFieldType.MONEY        ),
    I_FINE_CHARGE_CODE              (RecordType.ITEM  , 9 , 73907,                    "Fine Charge Code"                      ),
    I_FINE_CHARGE_LOCATION          (RecordType.ITEM  , 9 , 73908,                    "Fine Charge Location"          , BoolFieldType.LOCATION     ),
    I_FINE_PAID_DATE                (RecordType.ITEM  , 9 , 73909,                    "Fine Paid Date"                , BoolFieldType.DATE         ),
    I_FINE_TERMINAL_NUM             (RecordType.ITEM  , 9 , 73910,                    "Fine Terminal Num"                     ),
    I_FINE_PAID_AMT                 (RecordType.ITEM  , 9 , 73911,                    "Fine Paid Amt"                 , BoolFieldType.MONEY        ),
    I_FINE_INITIALS                 (RecordType.ITEM  , 9 , 73912,                    "Fine Initials"                         ),
    I_FINE_CREATED_CODE             (RecordType.ITEM  , 9 , 73913,                    "Fine Created Code"                     ),
    I_FINE_PRINT_BILL               (RecordType.ITEM  , 9 , 73914,                    "Fine Print Bill"                       ),
    I_FINE_DESCRIPTION              (RecordType.ITEM  , 9 , 73915,                    "Fine Description"                      ),
    I_FINE_ITEM                     (RecordType.ITEM  , 9 , 73916,                    "Fine Item"                     , BoolFieldType.RECORD          , BoolFieldType.ITEM_RECTYPE        ),
    I_FINE_CHECKOUT_DATE            (RecordType.ITEM  , 9 , 73917,                    "Fine Checkout Date"            , BoolFieldType.DATE         ),
    I_FINE_DUE_DATE                 (RecordType.ITEM  , 9 , 73918,                    "Fine Due_date"                 , BoolFieldType.DATE         ),
    I_FINE_RETURNED_DATE            (RecordType.ITEM  , 9 , 73919,                    "Fine Returned Date"            , BoolFieldType.DATE         ),
    I_FINE_LOANRULE                 (RecordType.ITEM  , 9 , 73920,                    "Fine Loanrule"                         ),
    I_FINE_TITLE                    (RecordType.ITEM  , 9 , 73921,                    "Fine Title"                            ),
    I_FINE_ORIGINAL_PATRON          (RecordType.ITEM  , 9 , 73922,                    "Fine Original Patron"                  ),
    I_FINE_ORIGINAL_TRANSFER_DATE   (RecordType.ITEM  , 9 , 73923,                    "Fine Original Transfer Date"   , BoolFieldType.DATE         ),
    I_FINE_PREVIOUS_INVOICE         (RecordType.ITEM  , 9 , 73924,                    "Fine Previous Invoice"                 ),
    /**
     * Item booking codes run from 73501, giving view codes "I501" to "I510".
     */
    I_BOOKING_ITEM                  (RecordType.ITEM  , 14, 73501,                    "Booking Item"                  , BoolFieldType.RECORD          , BoolFieldType.ITEM_RECTYPE        ),
    I_BOOKING_PATRON                (RecordType.ITEM  , 14, 73502,                    "Booking Patron"                , BoolFieldType.RECORD          , BoolFieldType.PATRON_RECTYPE      ),
    I_BOOKING_CREATED               (RecordType.ITEM  , 14, 73503,                    "Booking Created"               , BoolFieldType.DATE         ),
    I_BOOKING_START                 (RecordType.ITEM  , 14, 73504,                    "Booking Start"                 , BoolFieldType.DATE         ),
    I_BOOKING_END                   (RecordType.ITEM  , 14, 73505,                    "Booking End"                   , BoolFieldType.DATE         ),
    I_BOOKING_TYPE                  (RecordType.ITEM  , 14, 73506,                    "Booking Type"                          ),
    I_BOOKING_PREP_PERIOD           (RecordType.ITEM  , 14, 73507,                    "Booking Prep_period"                   ),
    I_BOOKING_LOCATION              (RecordType.ITEM  , 14, 73508,                    "Booking Location"              , BoolFieldType.LOCATION     ),
    I_BOOKING_NOTE                  (RecordType.ITEM  , 14, 73509,                    "Booking Note"                          ),
    I_BOOKING_EVENT                 (RecordType.ITEM  , 14, 73510,                    "Booking Event"                         ),
    /**
     * Integer.class is passed directly as the value class. getFieldClass returns it unchanged,
     * just as it returns the BoolFieldType classes.
     */
    I_SAVE_ITEM_ITYPE               (RecordType.ITEM  , 1 , 73701,                    "Save Item Itype"               , Integer.class              ),
    I_SAVE_ITEM_LOCATION            (RecordType.ITEM  , 1 , 73702,                    "Save Item Location"            , BoolFieldType.LOCATION     ),
    I_SAVE_ITEM_CHECKOUT_TOTAL      (RecordType.ITEM  , 1 , 73703,                    "Save Item Checkout Total"      , Integer.class              ),
    /**
     * Code 73301 gives view code "I301".
     */
    I_OLD_LOCATION                  (RecordType.ITEM  , 1 , 73301,                    "Old Location"                          ),

    /**
     * Code 74001 gives 74 as the char 'J', so the view code is "J001".
     */
    I_VIRTUAL_CHECKOUT              (RecordType.ITEM  , 1 , 74001,                    "Virtual Record Checkout"       , BoolFieldType.CHECKOUT             ),
    I_VIRTUAL_REQUEST               (RecordType.ITEM  , 1 , 74002,                    "Virtual Record Request"        , BoolFieldType.REQUEST             ),
    /**
     * The semicolon closes the constant list. Every constant above is constructed before the
     * static fields and the static block below are initialised.
     */
    ;

    /**
     * Grouping number from the second column. It is stored and returned by getType but used by
     * neither lookup.
     */
    private       int              nType;
    /**
     * Numeric code and the key of m_hCodeMap. Each constant needs its own value for getByCode to
     * reach it.
     */
    private       int              nCode;
    private       String           desc;
    /**
     * Display form of nCode, computed once in the constructor and never indexed.
     */
    private       String           viewCode;

    /**
     * Record types the constant belongs to. This is an immutable singleton set for one RecordType
     * argument, or an Arrays.asList view for an array argument. The static block reads it to fill
     * m_hRectypeMap.
     */
    private       Collection<RecordType>    recordTypes;
    /**
     * Class of the field's value. It is String.class for every constant declared without one.
     */
    private       Class            fieldClass;
    private       boolean          bExistsOnly;
    /**
     * Record types kept for the field's value. It is null for every constant declared without a
     * sixth argument.
     */
    private       Collection<RecordType> fieldRecordTypes;

    /**
     * Index from code to constant, filled by the static block. It must be declared before that
     * block so it is initialised first. It is still null while the constructors run, so they
     * cannot use it.
     */
    private static Map<Integer    , BoolField> m_hCodeMap    = new HashMap<Integer    , BoolField>();
    /**
     * Index from record type to its constants. Each value is an ArrayList holding the constants in
     * declaration order.
     */
    private static Map<RecordType, Collection<BoolField>> m_hRectypeMap = new HashMap<RecordType, Collection<BoolField>>();
    
    static
    {
        // values() returns the constants in declaration order. That order decides which constant
        // stays mapped when two share a code, and the order of entries in each record-type list.
        for(BoolField field : BoolField.values())
        {
            // HashMap.put returns the constant already stored under the same code, so a non-null
            // result means two constants share a code. The later one replaces the earlier in the
            // map, and the clash is only logged, so class loading continues.
            if(m_hCodeMap.put(field.getCode(), field) != null)
            {
                Logger.getLogger(BoolField.class).error("Duplicate field " + field.getCode());
            }

            // A constant built with an array of record types is added once under each type in it.
            // One built with a single record type lands in just that type's list.
            for(RecordType rectype : field.getRecordTypes())
            {
                Collection<BoolField> lEntries = m_hRectypeMap.get(rectype);
                
                // Lists are created the first time a record type appears. A record type named by
                // no constant never gets an entry, and getByRectype returns null for it.
                if(lEntries == null)
                {
                    lEntries = new ArrayList<BoolField>();
                    m_hRectypeMap.put(rectype, lEntries);
                }
                
                lEntries.add(field);
            }
        }
    }

    /**
     * Single record type and no value class. The type is wrapped in a singleton set and the value
     * class defaults to String.class. The call goes through the five-argument Collection overload,
     * which adds null value record types.
     */
    BoolField(            RecordType recordType, int nType, int nCode, String desc)
    {
        this(Collections.singleton(recordType), nType, nCode, desc, String.class);
    }

    /**
     * Single record type with a value class but no value record types. Passes null for them
     * straight to the six-argument constructor.
     */
    BoolField(         RecordType recordType, int nType, int nCode, String desc, Class fieldClass)
    {
        this(Collections.singleton(recordType), nType, nCode, desc, fieldClass,                     null);
    }

    /**
     * Single record type with both a value class and an array of value record types.
     */
    BoolField(         RecordType recordType, int nType, int nCode, String desc, Class fieldClass, RecordType[] fieldRecordTypes)
    {
        this(Collections.singleton(recordType), nType, nCode, desc, fieldClass,    fieldRecordTypes);
    }

    /**
     * Array of record types and no value class. Arrays.asList turns the array into a fixed-size
     * list backed by it, and the value class defaults to String.class.
     */
    BoolField(RecordType[]    recordTypes, int nType, int nCode, String desc)
    {
        this(Arrays.asList(recordTypes), nType, nCode, desc, String.class);
    }

    /**
     * Array of record types with a value class. The value record types become null.
     */
    BoolField(RecordType[]    recordTypes, int nType, int nCode, String desc, Class fieldClass)
    {
        this(Arrays.asList(recordTypes), nType, nCode, desc, fieldClass,                     null);
    }

    /**
     * Array of record types with both a value class and value record types.
     */
    BoolField(RecordType[]    recordTypes, int nType, int nCode, String desc, Class fieldClass, RecordType[] fieldRecordTypes)
    {
        this(Arrays.asList(recordTypes), nType, nCode, desc, fieldClass,    fieldRecordTypes);
    }

    /**
     * Collection overload that the four-argument forms reach. It supplies null value record types
     * to the final constructor.
     */
    BoolField(Collection<RecordType> recordTypes, int nType, int nCode, String desc, Class fieldClass)
    {
        this(recordTypes, nType, nCode, desc, fieldClass, null);
    }

    /**
     * Every overload ends here. This constructor stores the arguments as given, wraps a non-null
     * value-type array in an Arrays.asList view, and derives viewCode.
     */
    BoolField(Collection<RecordType> recordTypes, int nType, int nCode, String desc, Class fieldClass, RecordType[] aFieldRecordTypes)
    {
        this.nType       = nType;
        this.nCode       = nCode;
        this.desc        = desc;
        this.recordTypes = recordTypes;
        this.fieldClass  = fieldClass;
        // A null array stays null instead of becoming an empty list, so getFieldRecordTypes
        // returns null for constants that gave no array.
        this.fieldRecordTypes  = aFieldRecordTypes != null ? Arrays.asList(aFieldRecordTypes) : null;

        // codes above 10000 show their leading digits as a character prefix
        if(nCode > 10000)
        {
            // For a five-digit code, dividing by 1000 keeps the first two digits and substring(2)
            // keeps the last three. For example, 79306 gives 79 and "306".
            int nLeadingCode = nCode / 1000;
            String sViewCode = String.valueOf(nCode).substring(2);
            // Adding a char to a String concatenates text rather than adding numbers. So 79
            // becomes 'O' and 79306 yields "O306". The split assumes the code has exactly five
            // digits.
            this.viewCode          = (char) nLeadingCode + sViewCode;
        }
        else
        {
            // Codes of 10000 or less, such as the hold codes 8001 to 8018, are shown as their
            // plain digits.
            this.viewCode = String.valueOf(nCode);
        }
    }

    /**
     * Returns the stored collection itself. That is either a singleton set, which rejects changes,
     * or an array-backed list view, which allows set but not add or remove.
     */
    public Collection<RecordType> getRecordTypes() {
		return recordTypes;
	}

	/**
	 * Returns null, not an empty list, when the constant was declared without value record types.
	 */
	public Collection<RecordType> getFieldRecordTypes() {
		return fieldRecordTypes;
	}

	/**
	 * The number used as the key in the code map. getByCode(field.getCode()) returns field unless
	 * a later constant uses the same code.
	 */
	public int getCode() {
		return nCode;
	}

	/**
	 * Returns the grouping number from the second column, such as 8 for every hold constant or 9
	 * for every fine constant.
	 */
	public int getType()
    {
        return nType;
    }

    /**
     * Display text from the fourth column. Several constants share the same text, such as "Address
     * Addr1" on the patron, contact and vendor address lines, so it cannot identify a constant.
     */
    public String getDesc() {
		return desc;
	}

	/**
	 * Returns the code as shown: "P101" for 80101, "8001" for 8001.
	 */
	public String getViewCode()
    {
        return viewCode;
    }

    /**
     * Returns the value class: a BoolFieldType class, Integer.class, or String.class by default.
     */
    public Class getFieldClass()
    {
        return fieldClass;
    }

    /**
     * Reads the map built by the static block. It returns null for a code no constant declares,
     * and, since HashMap allows a null key, for a null argument. The Integer is matched by value,
     * so getByCode(66005) gives B_AVAILABLE_AT_LIBRARY.
     */
    public static BoolField getByCode(Integer nCode)
    {
        return m_hCodeMap.get(nCode);
    }

    /**
     * Returns the list stored in the map rather than a copy, with constants in declaration order,
     * so changes made through it are seen by later calls. It returns null for a record type that
     * no constant names.
     */
    public static Collection<BoolField> getByRectype(RecordType recordType)
    {
        return m_hRectypeMap.get(recordType);
    }
}
