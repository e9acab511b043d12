/*
 * Builds the list of index entries offered for a set of record types, each pairing a one-character
 * tag, a singular label passed through milstring's getString, an unchanged plural label, and a
 * SearchParam. Each SearchParam names the record type and field to match, the operator and a sort
 * key. getEntries checks the given types in a fixed order (vendor, contact, invoice) and funnels
 * every entry through entryFor. entryFor reads the shared static translationSupplier, which tests
 * can swap through supplyTranslationsUsing.
 */
package com.taltalix;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.taltalix.bool.BoolField;
import com.taltalix.bool.Operator;
import com.taltalix.bool.SearchParam;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.record.RecordType;

public class QueryBackedIndexes {

  /**
   * Public tag letter for the invoice ORDER entry.
   */
  public static final char INVOICE_ORDER_TAG = 'a';

  /**
   * Guava memoize calls milstring.getInstance only on the first get and returns that cached
   * instance afterwards, so lookups are deferred until an entry is first built.
   */
  private static final Supplier<milstring> defaultTranslationSupplier =
      Suppliers.memoize(new Supplier<milstring>() {
        @Override
        public milstring get() {
          return milstring.getInstance();
        }
      });

  /**
   * Read by entryFor on every entry it builds, so a replacement takes effect for all later
   * getEntries calls.
   */
  private static Supplier<milstring> translationSupplier = defaultTranslationSupplier;

  @VisibleForTesting
  static void supplyTranslationsUsing(Supplier<milstring> s) {
    // Passing null restores the memoized default instead of leaving a null supplier that entryFor
    // would dereference.
    translationSupplier = (s != null) ? s : defaultTranslationSupplier;
  }

  /**
   * The result lists entries in the order the blocks below run, not in the order of recordTypes.
   * An input with none of VENDOR, CONTACT or INVOICE yields an empty list. Vendor and contact
   * entries share the tags 'c' and 't', so asking for both types gives two entries per letter.
   */
  public Iterable<IndexTagModel.Entry> getEntries(Iterable<RecordType> recordTypes) {

    ImmutableList.Builder<IndexTagModel.Entry> entriesBuilder = ImmutableList.builder();

    // The "use_ndxavs" option, default true, is read only when VENDOR is requested; setting it
    // false drops both vendor entries.
    if (Iterables.contains(recordTypes, RecordType.VENDOR) && EOFactory.getEOBoolean("use_ndxavs", true)) {
      // Code entries match a numeric field id with STARTS_WITH and sort by "typeCode,fieldCode",
      // built with the %s,%d format.
      entriesBuilder.add(
          entryFor(
              'c',
              "VENDOR CODE",
              "VENDOR CODES",
              SearchParam.builder()
                  .forTarget(
                      TargetSpec.builder()
                          .matchingRecordsOfType(
                              com.taltalix.record2.RecordType.VENDOR)
                          .matchingId(BoolField.V_CODE.getCode())
                          .build())
                  .usingOperator(Operator.STARTS_WITH)
                  .sortedBy(String.format("%s,%d", com.taltalix.record2.RecordType.VENDOR.getCode(), BoolField.V_CODE.getCode()))
                  .build()));
      // Name entries match on field tag 't' rather than a field id, use HAS, and sort by
      // "typeCode,t".
      entriesBuilder.add(
          entryFor(
              't',
              "VENDOR NAME",
              "VENDOR NAMES",
              SearchParam.builder()
                  .forTarget(
                      TargetSpec.builder()
                          .matchingRecordsOfType(
                              com.taltalix.record2.RecordType.VENDOR)
                          .matchingFieldsWithTag('t')
                          .build())
                  .usingOperator(Operator.HAS)
                  .sortedBy(
                      String.format(
                          "%s,%s", com.taltalix.record2.RecordType.VENDOR.getCode(),
                          String.valueOf('t')))
                  .build()));
    }

    if (Iterables.contains(recordTypes, RecordType.CONTACT)) {
      // Same shape as the vendor code entry but on CONTACT records with the T_CODE field.
      entriesBuilder.add(
          entryFor(
              'c',
              "CONTACT CODE",
              "CONTACT CODES",
              SearchParam.builder()
                  .forTarget(
                      TargetSpec.builder()
                          .matchingRecordsOfType(com.taltalix.record2.RecordType.CONTACT)
                          .matchingId(BoolField.T_CODE.getCode())
                          .build())
                  .usingOperator(Operator.STARTS_WITH)
                  .sortedBy(String.format("%s,%d", com.taltalix.record2.RecordType.CONTACT.getCode(), BoolField.T_CODE.getCode()))
                  .build()));

      entriesBuilder.add(
          entryFor(
              't',
              "CONTACT NAME",
              "CONTACT NAMES",
              SearchParam.builder()
                  .forTarget(
                      TargetSpec.builder()
                          .matchingRecordsOfType(com.taltalix.record2.RecordType.CONTACT)
                          .matchingFieldsWithTag('t')
                          .build())
                  .usingOperator(Operator.HAS)
                  .sortedBy(
                      String.format("%s,%s", com.taltalix.record2.RecordType.CONTACT.getCode(), String.valueOf('t')))
                  .build()));
    }

    // Unlike vendors, contact and invoice entries have no configuration switch.
    if (Iterables.contains(recordTypes, RecordType.INVOICE)) {
      entriesBuilder.add(
          entryFor(
              'n',
              "INVOICE NUMBER",
              "INVOICE NUMBERS",
              SearchParam.builder()
                  .forTarget(
                      TargetSpec.builder()
                          .matchingRecordsOfType(com.taltalix.record2.RecordType.INVOICE)
                          .matchingId(BoolField.N_INVOICE_NUMBER.getCode())
                          .build())
                  .usingOperator(Operator.STARTS_WITH)
                  .sortedBy(
                      String.format(
                          "%s,%d",
                          com.taltalix.record2.RecordType.INVOICE.getCode(),
                          BoolField.N_INVOICE_NUMBER.getCode()))
                  .build()));

      // EQUALS instead of STARTS_WITH, so a voucher search matches only whole values.
      entriesBuilder.add(
          entryFor(
              'o',
              "VOUCHER",
              "VOUCHERS",
              SearchParam.builder()
                  .forTarget(
                      TargetSpec.builder()
                          .matchingRecordsOfType(com.taltalix.record2.RecordType.INVOICE)
                          .matchingId(BoolField.N_VENDOR_VOUCHER_NUM.getCode())
                          .build())
                  .usingOperator(Operator.EQUALS)
                  .sortedBy(
                      String.format(
                          "%s,%d",
                          com.taltalix.record2.RecordType.INVOICE.getCode(),
                          BoolField.N_INVOICE_NUMBER.getCode()))
                  .build()));

      // This and the remaining invoice entries still sort by the invoice number field, not by the
      // field they match.
      entriesBuilder.add(
          entryFor(
              'v',
              "VENDOR CODE",
              "VENDOR CODES",
              SearchParam.builder()
                  .forTarget(
                      TargetSpec.builder()
                          .matchingRecordsOfType(com.taltalix.record2.RecordType.INVOICE)
                          .matchingId(BoolField.N_VENDOR_CODE.getCode())
                          .build())
                  .usingOperator(Operator.STARTS_WITH)
                  .sortedBy(
                      String.format(
                          "%s,%d",
                          com.taltalix.record2.RecordType.INVOICE.getCode(),
                          BoolField.N_INVOICE_NUMBER.getCode()))
                  .build()));

      // Matches invoice line titles with HAS.
      entriesBuilder.add(
          entryFor(
              'm',
              "TITLE",
              "TITLES",
              SearchParam.builder()
                  .forTarget(
                      TargetSpec.builder()
                          .matchingRecordsOfType(com.taltalix.record2.RecordType.INVOICE)
                          .matchingId(BoolField.N_LINE_TITLE.getCode())
                          .build())
                  .usingOperator(Operator.HAS)
                  .sortedBy(
                      String.format(
                          "%s,%d",
                          com.taltalix.record2.RecordType.INVOICE.getCode(),
                          BoolField.N_INVOICE_NUMBER.getCode()))
                  .build()));

    	// Uses "ORDER" for both labels and matches invoice line orders with EQUALS.
    	entriesBuilder.add(
    		     entryFor(
    		         INVOICE_ORDER_TAG,
    		         "ORDER",
    		         "ORDER",
    		         SearchParam.builder()
    		             .forTarget(
    		                 TargetSpec.builder()
    		                     .matchingRecordsOfType(com.taltalix.record2.RecordType.INVOICE)
    		                     .matchingId(BoolField.N_LINE_ORDER.getCode())
    		                     .build())
    		             .usingOperator(Operator.EQUALS)
    		             .sortedBy(
    		                 String.format(
    		                     "%s,%d",
    		                     com.taltalix.record2.RecordType.INVOICE.getCode(),
    		                     BoolField.N_INVOICE_NUMBER.getCode()))
    		             .build()));
    } 

    // The immutable list is complete once built.
    return entriesBuilder.build();
  }

  /**
   * Builds one entry: the singular label goes through the current supplier's getString, while the
   * plural is stored unchanged.
   */
  private static IndexTagModel.Entry entryFor(
      char tag, String singular, String plural, SearchParam queryTerm) {
    IndexTagModel.Entry entry =
        new IndexTagModel.Entry(String.valueOf(tag), translationSupplier.get().getString(singular), plural);
    // The query is attached after construction.
    entry.setSearchParam(queryTerm);

    return entry;
  }
}
