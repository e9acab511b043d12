/*
 * Defines the fixed set of print output kinds as static constants, each carrying a localized name
 * and display name, a stable lowercase identifier, a program filter and four capability flags.
 * Every instance is built through a chain of private constructors, so the constants declared here
 * are the only ones that exist. Two static initializers then register each constant: once in an
 * ordered list that `getAllOutputTypes` copies and optionally sorts by identifier, and once in a
 * Hashtable keyed by identifier for lookups. Both initializers run after the constants in textual
 * order, so the constants must stay declared above them.
 */
package com.taltalix.print_templates;

import com.taltalix.print_templates.filters.NoProgramListFilter;
import com.taltalix.print_templates.filters.ProgramFilter;
import com.taltalix.print_templates.filters.ProgramListFilter;
import com.taltalix.print_templates.filters.ProgramListWithINNReachFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Uses the raw `Comparable` interface, so `compareTo` takes an `Object` and checks the type
 * itself. `equals` is not overridden, which means comparisons are by identity; that is enough here
 * because the private constructors allow no instances beyond the constants.
 */
public class OutputType implements Comparable{
  
  /**
   * The short constructor form takes the name, filter, identifier and four flags: languages,
   * disposition types, paper sizes, and always-prompt. It reuses the name as the display name and
   * leaves the option key to be derived later from the identifier.
   */
  public static final OutputType PURCHASE_ORDER = new OutputType("Purchase Order", new ProgramListFilter("milacq","miladmin","sierra"), "purchase_order", false, false, false,false);
  public static final OutputType TRANSIT_SLIP = new OutputType("Transit Slip", new ProgramListFilter("milcirc","miladmin","sierra"), "transit_slip", false, false, false,false);
  public static final OutputType HOLDSHELF_SLIP = new OutputType("Holdshelf Slip", new ProgramListFilter("milcirc","miladmin","sierra"), "holdshelf_slip", false, false, false,false);
  public static final OutputType ROUTING_SLIP = new OutputType("Routing Slip", new ProgramListFilter("milser","milacq","milcat","miladmin","sierra"),"routing_slip", false, false, false,false);
  public static final OutputType SPINE_LABEL = new OutputType("Spine Label", new ProgramListFilter("milcat","milacq","milser","miladmin","milcirc","sierra"),"spine_label", false, false, false,false);
  public static final OutputType ARTICLE_REACH_PAGING_SLIP = new OutputType("Article Reach Paging Slip",  new ProgramListFilter("milnr","miladmin","sierra"),"article_reach_paging_slip", false, false, false,false);
  /**
   * The four ERM types pass an explicit option key, "ErmCostPerUse", so they all share one key.
   * Deriving it from the identifier would give a different key per type, such as "ErmDetailCpu"
   * here.
   */
  public static final OutputType ERM_DETAIL_CPU = new OutputType("ERM Detail CPU", "ERM Detail CPU", new NoProgramListFilter(),"erm_detail_cpu", "ErmCostPerUse", false, false, false,false);
  public static final OutputType ERM_DETAIL_DECILE = new OutputType("ERM Detail Decile", "ERM Detail Decile", new NoProgramListFilter(),"erm_detail_decile", "ErmCostPerUse", false, false, false,false);
  public static final OutputType ERM_DETAIL_HISTOGRAM = new OutputType("ERM Detail Histogram", "ERM Detail Histogram", new NoProgramListFilter(),"erm_detail_histogram", "ErmCostPerUse", false, false, false,false);
  public static final OutputType ERM_SUMMARY_CPU = new OutputType("ERM Summary CPU", "ERM Summary CPU", new NoProgramListFilter(),"erm_summary_cpu", "ErmCostPerUse", false, false, false,false);
  
  public static final OutputType ORDER_CANCEL = new OutputType("Order Cancellation", new ProgramListFilter("milacq","miladmin","sierra"),"order_cancel", false, false, false,false);
  public static final OutputType ORDER_CLAIM = new OutputType("Order Claim", new ProgramListFilter("milacq","miladmin","sierra"),"order_claim", false, false, false,false);

  /**
   * Notice types use the longer form, where the second string is a separate display name. They are
   * configured with languages and disposition types enabled, paper sizes disabled, and
   * always-prompt enabled.
   */
  public static final OutputType OVERDUE_NOTICE = new OutputType("Overdue Notice","Overdue", new ProgramListFilter("milcirc","miladmin","sierra"), "odue" , true, true, false,true );
  public static final OutputType HROVERDUE_NOTICE = new OutputType("Hourly Overdue Notice","Hourly Overdue", new ProgramListFilter("milcirc","miladmin","sierra"), "hrodue" , true, true, false,true );
  public static final OutputType RECALL_NOTICE = new OutputType("Recall Notice","Recall", new ProgramListFilter("milcirc","miladmin","sierra"), "recall", true, true, false,true);
  public static final OutputType HOLD_PICKUP_NOTICE = new OutputType("Hold Pickup Notice","Hold Pickup Only", new ProgramListFilter("milcirc","miladmin","sierra"), "holdpickup" , true, true, false,true );
  public static final OutputType HOLD_CANCEL_NOTICE = new OutputType("Hold Cancellation Notice","Hold Cancellation Only", new ProgramListFilter("milcirc","miladmin","sierra"), "holdcancel" , true, true, false,true );
  public static final OutputType HOLD_BOTH_NOTICE = new OutputType("Pickup and Cancellation Notice","Pickup and Cancellation", new ProgramListFilter("milcirc","miladmin","sierra"), "holdboth" , true, true, false,true );
  public static final OutputType PAGE_SLIP_NOTICE = new OutputType("Item Page Slips", "Item Paging Slips", new ProgramListFilter("milcirc","miladmin","sierra"), "pageslip" , true, true, false,true );
  public static final OutputType INNREACH_HOLDSHELF_SLIP = new OutputType("INN-Reach Holdshelf Slip", new ProgramListWithINNReachFilter("milcirc","miladmin","sierra"), "ir_holdslip", false, false, false,false);
  public static final OutputType INNREACH_PAGE_SLIP_NOTICE = new OutputType("INN-Reach Paging Slip", new ProgramListWithINNReachFilter("milcirc","miladmin","sierra"), "ir_pageslip" , true, true, false,true );
  public static final OutputType INNREACH_PAGE_LIST_NOTICE = new OutputType("INN-Reach Paging List", new ProgramListWithINNReachFilter("milcirc","miladmin","sierra"), "ir_pagelist" , true, true, false,true );
  public static final OutputType INNREACH_PAGE_SLIP_ANYWHERE_NOTICE = new OutputType("INN-Reach Pick Up Anywhere Paging Slip", new ProgramListWithINNReachFilter("milcirc","miladmin","sierra"), "ir_pua_pageslip" , true, true, false,true );
  public static final OutputType OFF_CAMPUS_TRANSIT_SLIP = new OutputType("INN-Reach Transit Slip", new ProgramListWithINNReachFilter("milcirc","miladmin","sierra"), "ir_transit_slip_off_campus", false, false, false,false);
  public static final OutputType ITEM_PAGE_LIST_NOTICE = new OutputType("Item Page List","Item Paging List", new ProgramListFilter("milcirc","miladmin","sierra"), "itempagelist" , true, true, false,true );
  public static final OutputType BIB_PAGE_LIST_NOTICE = new OutputType("Title Page List","Title Paging List", new ProgramListFilter("milcirc","miladmin","sierra"), "bibpagelist" , true, true, false,true );
  
  public static final OutputType MANUAL_FINES_NOTICE = new OutputType("Manual Fines Notice", "Manual Fines",  new ProgramListFilter("milcirc","miladmin","sierra"), "manualfines" , true, true, false,true );
  public static final OutputType FINES_NOTICE = new OutputType("Fines Notice", "Fines",  new ProgramListFilter("milcirc","miladmin","sierra"), "fines" , true, true, false,true );
  public static final OutputType BILLS_NOTICE  = new OutputType("Bills Notice", "Bills",  new ProgramListFilter("milcirc","miladmin","sierra"), "bills" , true, true, false,true );
  public static final OutputType ADJUSTMENTS_NOTICE  = new OutputType("Adjustments Notice", "Adjustments", new ProgramListFilter("milcirc","miladmin","sierra"), "adjustments" , true, true, false,true );
  public static final OutputType ALL_BILLS_FINES_NOTICE  = new OutputType("All Bills and Fines Notice","All Bills and Fines", new ProgramListFilter("milcirc","miladmin","sierra"), "allbillsfines" , true, true, false,true );
  public static final OutputType PRCHARGES_NOTICE = new OutputType("Statement of Charges", new ProgramListFilter("milcirc","miladmin","sierra"), "prcharges" , true, true, false,true );
  public static final OutputType PRORGCHARGES_NOTICE = new OutputType("Organization Charges", new ProgramListFilter("milcirc","miladmin","sierra"), "prorgcharges" , true, true, false,true );
  public static final OutputType PRCHECKOUTS_NOTICE = new OutputType("Statement of Checked-out Items", new ProgramListFilter("milcirc","miladmin","sierra"), "prcheckouts" , true, true, false,true );
  
  public static final OutputType COURTESY_NOTICE = new OutputType("Courtesy Notice", "Courtesy", new ProgramListFilter("milcirc","miladmin","sierra"), "prenotices" , true, true, false,true );
 
  public static final OutputType FAILED_TNS_OVERDUE_NOTICE = new OutputType("Unsuccessful TNS Overdue Notice","Unsuccessful TNS Overdue", new ProgramListFilter("milcirc","miladmin","sierra"), "failedtnsodue", true, true, false,true );
  public static final OutputType FAILED_TNS_HOLD_PICKUP_NOTICE = new OutputType("Unsuccessful TNS Hold Pickup Notice","Unsuccessful TNS Pickup", new ProgramListFilter("milcirc","miladmin","sierra"), "failedtnsholdpickup" , true, true, false, true );
  public static final OutputType DUE_SLIP = new OutputType("Due Slip","Due Slips", new ProgramListFilter("myselfcheck","milcirc","sierra"), "dueslip",true, true, false,true);
  
  /**
   * The explicit key "EcomReceipt" matters because deriving it from "ecomreceipt" would yield
   * "Ecomreceipt", since there is no underscore to mark the second capital.
   */
  public static final OutputType ECOM_RECEIPT = new OutputType("Payment Receipt","Payment Receipt", new ProgramListFilter("sierra","milcirc","myselfcheck"),"ecomreceipt", "EcomReceipt", true, true, false,true);
  
  public static final OutputType SERIAL_CLAIM = new OutputType("Serial Claim", new ProgramListFilter("milser","miladmin","sierra"),"serial_claim" , false, false, false,false);
  /**
   * The explicit key "PrAttendance" likewise differs from the derived "Prattendance".
   */
  public static final OutputType PR_ATTENDANCE = new OutputType("Attendance List", "Attendance List", new ProgramListFilter("milprog","miladmin","sierra"),"prattendance", "PrAttendance", false, false, false,false);
  
  private final String name;
  private final String displayName;
  /**
   * This field is not final because `getOptionKeyName` fills it in lazily and caches the result
   * for types built without an explicit key.
   */
  private String optionKeyName  = null;
  
  private final ProgramFilter programsFilter;
  private final String identifier;
  private final boolean canHaveAssociatedLanguages;
  private final boolean canHaveAssociatedDispositionTypes;
  private final boolean canHaveAssociatedPaperSizes;
  private final boolean mustAlwaysPromptForTemplate;

  
  private OutputType(String name, ProgramFilter programsFilter, String identifier, boolean canHaveAssociatedLanguages, boolean canHaveAssociatedDispositionTypes, boolean canHaveAssociatedPageSizes, boolean mustAlwaysPromptForTemplate){
    this(name,name,programsFilter,identifier,canHaveAssociatedLanguages, canHaveAssociatedDispositionTypes, canHaveAssociatedPageSizes,mustAlwaysPromptForTemplate);
  }
  
  /**
   * Passes a null option key, which makes `getOptionKeyName` derive the key from the identifier on
   * first use.
   */
  private OutputType(String name, String displayName, ProgramFilter programsFilter, String identifier, boolean canHaveAssociatedLanguages, boolean canHaveAssociatedDispositionTypes, boolean canHaveAssociatedPageSizes, boolean mustAlwaysPromptForTemplate){
    this(name,displayName,programsFilter,identifier,null,canHaveAssociatedLanguages, canHaveAssociatedDispositionTypes, canHaveAssociatedPageSizes, mustAlwaysPromptForTemplate);
  }

  
  /**
   * Only `name` and `displayName` go through internationalization. The identifier is stored as
   * given, so sorting, table keys and derived option keys stay the same whatever the locale. The
   * parameter `canHaveAssociatedPageSizes` fills the field `canHaveAssociatedPaperSizes`.
   */
  private OutputType(String name, String displayName, ProgramFilter programsFilter, String identifier, String optionKeyName,  boolean canHaveAssociatedLanguages, boolean canHaveAssociatedDispositionTypes, boolean canHaveAssociatedPageSizes, boolean mustAlwaysPromptForTemplate){
    this.name = PrintTemplatesUtils.getInternationalizedString(name);
    this.displayName = PrintTemplatesUtils.getInternationalizedString(displayName);
    this.programsFilter = programsFilter;
    this.identifier = identifier;
    this.optionKeyName = optionKeyName;
    this.canHaveAssociatedLanguages = canHaveAssociatedLanguages;
    this.canHaveAssociatedDispositionTypes = canHaveAssociatedDispositionTypes;
    this.canHaveAssociatedPaperSizes = canHaveAssociatedPageSizes;
    this.mustAlwaysPromptForTemplate = mustAlwaysPromptForTemplate;
  } 
  
  public String getName(){
    return name;
  }
  
  public String getDisplayName(){
    return displayName;
  }
  
  /**
   * Returns true for exactly nine constants. Because `equals` here is identity, this is the same
   * as checking which constant this is.
   */
  public boolean startsNewGroup(){
    return  equals(OVERDUE_NOTICE) || equals(RECALL_NOTICE) || equals(INNREACH_HOLDSHELF_SLIP) 
      || equals(PAGE_SLIP_NOTICE) || equals(HOLD_PICKUP_NOTICE) || equals(MANUAL_FINES_NOTICE)
      || equals(PRCHARGES_NOTICE) || equals(FAILED_TNS_OVERDUE_NOTICE) || equals(DUE_SLIP);
  }
  
  /**
   * Returns the explicit key if one was given. Otherwise it builds a key from the identifier by
   * capitalizing the first character and each character after an underscore, dropping those
   * underscores. For example, "ir_pua_pageslip" becomes "IrPuaPageslip" and "odue" becomes "Odue".
   * The result is cached, so the loop runs at most once per type, except for an empty identifier.
   */
  public String getOptionKeyName() {
    
    if( optionKeyName != null)
    	return optionKeyName;
    
    // A null identifier would throw at the `length()` call below. Every constant passes a non-null
    // literal, so this does not happen for them.
    String sIdentifier = getIdentifier();
    StringBuffer buf = new StringBuffer();
    
    // empty identifier check
    if( sIdentifier.length() == 0){
      // The empty case returns before the cache is written, so each later call repeats the message
      // and again returns "".
      System.out.println( "Unknown output type");
      return "";
    }
    
    // Upper Case the first character
    buf.append ( Character.toUpperCase( sIdentifier.charAt(0)));
    
    // Remove each _ and Upper Case the character after it
    for( int i= 1; i < sIdentifier.length(); i++){
      
      // When an underscore is found, the next character is appended in upper case and `i` is
      // advanced past it, so that character is not appended a second time. A trailing underscore
      // has no following character and is simply dropped, so "a_" gives "A". With two underscores
      // in a row, the second is "upper-cased" (left unchanged) and kept, so "a__b" gives "A_b".
      if( sIdentifier.charAt(i) == '_'){
        if( i+1 < sIdentifier.length()){
          buf.append(  Character.toUpperCase( sIdentifier.charAt( i+1)));
          i=i+1;
        }
      }else{
        buf.append( sIdentifier.charAt(i));
      }
    }
    
    // Writing the field here is what turns later calls into the early return above.
    optionKeyName = buf.toString();
    return optionKeyName;
    
  }

  
  public String getIdentifier() {
    return identifier;
  }

  public boolean canHaveAssociatedLanguages() {
    return canHaveAssociatedLanguages;
  }

  public boolean canHaveAssociatedDispositionTypes() {
    return canHaveAssociatedDispositionTypes;
  }
  
  public boolean canHaveAssociatedPaperSizes(){
    return canHaveAssociatedPaperSizes;
  }
  
  /**
   * Every constructor call here passes false for paper sizes, so in practice this returns true
   * exactly when both the language and disposition flags are false. The slip-style types and the
   * ERM, claim and attendance types fall into this group.
   */
  public boolean hasNoAttributes(){
    return !canHaveAssociatedLanguages() && !canHaveAssociatedDispositionTypes() && !canHaveAssociatedPaperSizes();
  }
  
  public boolean mustAlwaysPromptForTemplate(){
    return this.mustAlwaysPromptForTemplate;
  }
  
  /**
   * Returns the localized name, not the identifier, so display code gets readable text, while
   * lookups must use `getIdentifier`.
   */
  public String toString(){
    return name; 
  }
  
  /**
   * Orders types by identifier using case-sensitive `String` comparison. For example, "bills"
   * sorts before "odue", and "ir_holdslip" sorts before "itempagelist" because 'r' comes before
   * 't'. A null or a non-`OutputType` argument fails the `instanceof` test and throws
   * `IllegalArgumentException`.
   */
  public int compareTo(Object obj){
    if(! (obj instanceof OutputType))
      throw new IllegalArgumentException("obj must be an instance of OutputType");
    
    OutputType outputType = (OutputType) obj;
    return this.identifier.compareTo ( outputType.getIdentifier());
  }
  
  /**
   * Delegates the entire decision to the filter given at construction, which is one of three
   * filter classes chosen per constant above.
   */
  public boolean isValidForProgram(String programName ){
    return programsFilter.isValid(programName);
  }

  /**
   * This list is public and mutable. Its order is the unsorted order returned by
   * `getAllOutputTypes(false)`. It is declared after all the constants, so they are already built
   * when this initializer adds them; moving it above them would add nulls. A new constant needs to
   * be added both here and in `outputTable`.
   */
  public static final List<OutputType> registeredList = new ArrayList<OutputType>();
  static {
      
      registeredList.add( PURCHASE_ORDER );
      registeredList.add( TRANSIT_SLIP );
      registeredList.add( OFF_CAMPUS_TRANSIT_SLIP );
      registeredList.add( HOLDSHELF_SLIP );
      registeredList.add( ROUTING_SLIP);
      registeredList.add( SPINE_LABEL);
      registeredList.add( ARTICLE_REACH_PAGING_SLIP); 
      registeredList.add( ERM_SUMMARY_CPU); 
      registeredList.add( ERM_DETAIL_CPU);
      registeredList.add( ERM_DETAIL_DECILE );
      registeredList.add( ERM_DETAIL_HISTOGRAM );
      registeredList.add( ORDER_CANCEL);
      registeredList.add( ORDER_CLAIM);
      registeredList.add( SERIAL_CLAIM );

      registeredList.add( OVERDUE_NOTICE);
      registeredList.add( HROVERDUE_NOTICE);
      registeredList.add( COURTESY_NOTICE );
      registeredList.add( RECALL_NOTICE );
      
      registeredList.add( INNREACH_HOLDSHELF_SLIP );
      registeredList.add( INNREACH_PAGE_SLIP_NOTICE );
      registeredList.add( INNREACH_PAGE_LIST_NOTICE  );
      registeredList.add( INNREACH_PAGE_SLIP_ANYWHERE_NOTICE  );

      registeredList.add( PAGE_SLIP_NOTICE );
      registeredList.add( ITEM_PAGE_LIST_NOTICE ); 
      registeredList.add( BIB_PAGE_LIST_NOTICE);
      
      registeredList.add( HOLD_PICKUP_NOTICE );
      registeredList.add( HOLD_CANCEL_NOTICE );
      registeredList.add( HOLD_BOTH_NOTICE );
      
      registeredList.add( MANUAL_FINES_NOTICE );
      registeredList.add( FINES_NOTICE );
      registeredList.add( BILLS_NOTICE );
      registeredList.add( ADJUSTMENTS_NOTICE );
      registeredList.add( ALL_BILLS_FINES_NOTICE );
      registeredList.add( PRCHARGES_NOTICE );
      registeredList.add( PRORGCHARGES_NOTICE );
      registeredList.add( PRCHECKOUTS_NOTICE );
      registeredList.add( FAILED_TNS_OVERDUE_NOTICE);
      registeredList.add( FAILED_TNS_HOLD_PICKUP_NOTICE);
      registeredList.add( PR_ATTENDANCE);
      registeredList.add( DUE_SLIP);
      registeredList.add(ECOM_RECEIPT);
  }
  
  /**
   * Defaults to sorted output, i.e. ordered by identifier rather than by registration order.
   */
  public static OutputType[] getAllOutputTypes(){
      return getAllOutputTypes(true);
  }
  
  /**
   * Copies the list into a new array on each call, so sorting the array or changing its slots
   * never reorders `registeredList`. Only the array is new, though; its elements are the shared
   * constants.
   */
  public static OutputType[] getAllOutputTypes(boolean sort) {
    
    OutputType vals[] = new OutputType[registeredList.size()];
    for( int i = 0; i < vals.length; i++){
      vals[i] = registeredList.get( i);
    }

    // `Arrays.sort` on objects uses `compareTo`. It is a stable sort, which is irrelevant here
    // because no two constants share an identifier.
    if (sort) Arrays.sort(vals);
    return vals;
  }
  
  /**
   * Maps identifier to type for `getOutputTypeForName` and `getOutputTypeDisplayNameForName`. Like
   * the list, it relies on the constants being initialized first. A new constant left out of this
   * table can be listed but not looked up.
   */
  public static final Hashtable<String, OutputType> outputTable;
  static {
      outputTable = new java.util.Hashtable<String, OutputType>();

      // Keys come from `getIdentifier`, so they are the raw, non-localized identifiers such as
      // "purchase_order".
      outputTable.put( PURCHASE_ORDER.getIdentifier(), PURCHASE_ORDER);
      outputTable.put( TRANSIT_SLIP.getIdentifier(), TRANSIT_SLIP);
      outputTable.put( OFF_CAMPUS_TRANSIT_SLIP.getIdentifier(), OFF_CAMPUS_TRANSIT_SLIP);
      outputTable.put( HOLDSHELF_SLIP.getIdentifier(), HOLDSHELF_SLIP);
      outputTable.put( ROUTING_SLIP.getIdentifier(), ROUTING_SLIP);
      outputTable.put( SPINE_LABEL.getIdentifier(), SPINE_LABEL);
      outputTable.put( ARTICLE_REACH_PAGING_SLIP.getIdentifier(), ARTICLE_REACH_PAGING_SLIP);
      outputTable.put( ERM_SUMMARY_CPU.getIdentifier(), ERM_SUMMARY_CPU);
      outputTable.put( ERM_DETAIL_CPU.getIdentifier(), ERM_DETAIL_CPU);
      outputTable.put( ERM_DETAIL_DECILE.getIdentifier(), ERM_DETAIL_DECILE);
      outputTable.put( ERM_DETAIL_HISTOGRAM.getIdentifier(), ERM_DETAIL_HISTOGRAM);
      outputTable.put( ORDER_CANCEL.getIdentifier(), ORDER_CANCEL);
      outputTable.put( ORDER_CLAIM.getIdentifier(), ORDER_CLAIM);
      outputTable.put( SERIAL_CLAIM.getIdentifier(), SERIAL_CLAIM);
      outputTable.put( OVERDUE_NOTICE.getIdentifier(), OVERDUE_NOTICE);
      outputTable.put( HROVERDUE_NOTICE.getIdentifier(), HROVERDUE_NOTICE);
      outputTable.put( COURTESY_NOTICE.getIdentifier(), COURTESY_NOTICE);
      outputTable.put( RECALL_NOTICE.getIdentifier(), RECALL_NOTICE);
      
      outputTable.put( INNREACH_HOLDSHELF_SLIP.getIdentifier(), INNREACH_HOLDSHELF_SLIP );
      outputTable.put( INNREACH_PAGE_SLIP_NOTICE.getIdentifier(), INNREACH_PAGE_SLIP_NOTICE );
      outputTable.put( INNREACH_PAGE_LIST_NOTICE.getIdentifier(), INNREACH_PAGE_LIST_NOTICE  );
      outputTable.put( INNREACH_PAGE_SLIP_ANYWHERE_NOTICE.getIdentifier(), INNREACH_PAGE_SLIP_ANYWHERE_NOTICE  );


      outputTable.put( PAGE_SLIP_NOTICE.getIdentifier(), PAGE_SLIP_NOTICE );
      outputTable.put( ITEM_PAGE_LIST_NOTICE.getIdentifier(), ITEM_PAGE_LIST_NOTICE );  
      outputTable.put( BIB_PAGE_LIST_NOTICE.getIdentifier(), BIB_PAGE_LIST_NOTICE  );

      outputTable.put( HOLD_PICKUP_NOTICE.getIdentifier(), HOLD_PICKUP_NOTICE );
      outputTable.put( HOLD_CANCEL_NOTICE.getIdentifier(), HOLD_CANCEL_NOTICE );
      outputTable.put( HOLD_BOTH_NOTICE.getIdentifier(), HOLD_BOTH_NOTICE );

      outputTable.put( MANUAL_FINES_NOTICE.getIdentifier(), MANUAL_FINES_NOTICE  );
      outputTable.put( FINES_NOTICE.getIdentifier(), FINES_NOTICE );
      outputTable.put( BILLS_NOTICE.getIdentifier(), BILLS_NOTICE );
      outputTable.put( ADJUSTMENTS_NOTICE.getIdentifier(), ADJUSTMENTS_NOTICE );
      outputTable.put( ALL_BILLS_FINES_NOTICE.getIdentifier(), ALL_BILLS_FINES_NOTICE );
      outputTable.put( PRCHARGES_NOTICE.getIdentifier(), PRCHARGES_NOTICE  );
      outputTable.put( PRORGCHARGES_NOTICE.getIdentifier(), PRORGCHARGES_NOTICE  );
      outputTable.put( PRCHECKOUTS_NOTICE.getIdentifier(), PRCHECKOUTS_NOTICE  );
      outputTable.put( FAILED_TNS_OVERDUE_NOTICE.getIdentifier(), FAILED_TNS_OVERDUE_NOTICE );
      outputTable.put( FAILED_TNS_HOLD_PICKUP_NOTICE.getIdentifier(), FAILED_TNS_HOLD_PICKUP_NOTICE );
      outputTable.put( PR_ATTENDANCE.getIdentifier(), PR_ATTENDANCE);
      outputTable.put( DUE_SLIP.getIdentifier(), DUE_SLIP);
      
      outputTable.put(ECOM_RECEIPT.getIdentifier(), ECOM_RECEIPT);
  }
  
  /**
   * Despite the parameter name, the lookup key is the identifier, not the localized name. For
   * example, "odue" returns `OVERDUE_NOTICE`, while "Overdue Notice" returns null. Matching is
   * exact and case-sensitive.
   */
  public static OutputType getOutputTypeForName(String outputTypeName) {
    
      // This guard is needed because `Hashtable.get(null)` throws `NullPointerException` rather
      // than returning null.
      if( outputTypeName ==null )
	  return null;
      else 
	  return outputTable.get( outputTypeName);
  }
  
  /**
   * Resolves an identifier to its localized display name. For example, "holdpickup" gives the
   * internationalized form of "Hold Pickup Only". A null or unknown identifier returns null.
   */
  public static String getOutputTypeDisplayNameForName(String outputTypeName) {
      
      if( outputTypeName ==null )
	  return null;
      else {
	  OutputType out = outputTable.get(outputTypeName);
	  // An unknown key returns null from `Hashtable.get`, so the check here avoids calling
	  // `getDisplayName` on null.
	  return out == null ? null : out.getDisplayName();
      }
      
  }

}
