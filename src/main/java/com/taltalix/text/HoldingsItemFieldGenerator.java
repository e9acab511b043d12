/*
 * Turns a check-in record into a list of item MARC field specs, one per citation returned for its
 * linked item records. It uses the same tag rule and subfield order as
 * HoldingsItemField.createField. Impl reads the holdings_map setting to build an ordered selector
 * list and asks the record profile manager for citations of all linked items in a single request.
 * Each citation field's code is an index into that selector list, and CitationHelper maps those
 * indexes back to selector names so each subfield can look up its data.
 */
package com.taltalix.text;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.taltalix.bool.BoolField;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.connect.envvariables;
import com.taltalix.connect.money;
import com.taltalix.eoservice.EOServiceManager;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordKey;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.Field;
import com.taltalix.recordprofile.RecordProfileManager;
import com.taltalix.util.DateUtil;
import com.taltalix.util.RecordBridge;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public interface HoldingsItemFieldGenerator extends Function<CheckinRecord, List<FieldSpec.Var>> {

  /**
   * synchronizedSupplier only serializes calls and does not cache the result, so every
   * INSTANCE.get() builds a new Impl and reloads its beans and the holdings map.
   */
  Supplier<HoldingsItemFieldGenerator> INSTANCE = Suppliers.synchronizedSupplier(new Supplier<HoldingsItemFieldGenerator>() {
    public HoldingsItemFieldGenerator get() {
      return new Impl(
          BeanLoader.getRecordProfileManager(),
          BeanLoader.<EOServiceManager>loadBean(EOServiceManager.class));
    }
  });

  static class Impl implements HoldingsItemFieldGenerator {
    /**
     * The display format for created dates, read once per class load from the environment
     * settings.
     */
    private static String DATEFMT = new envvariables().getDateFmt();

    private final DateFormat dateFormat;
    private final RecordProfileManager citationManager;
    private final Map<Character, Character> itemFieldBySubfield;
    /**
     * The order is significant, because citation field codes are positions in this list. "83" is
     * 0, "58" is 1, "264" is 2, "88" is 3, "62" is 4, the save-item location code is 5, and the
     * holdings-map field tags follow from 6 in HashMap iteration order.
     */
    private final List<Object> selectors;

    private Impl(RecordProfileManager citationManager, EOServiceManager eoManager) {
      this.citationManager = citationManager;
      itemFieldBySubfield = Maps.newHashMap();
      // Only pairs exactly two characters long are kept. Each maps a subfield code to the item
      // field tag that feeds it, and a repeated subfield code keeps the last pair.
      String holdingsMapEo = eoManager.getString("holdings_map", 0, "sierra", "bi,ee,hh,pb,rd,xx,zn,3v");
      for (String pair : Splitter.on(',').split(holdingsMapEo)) {
        if (pair.length() == 2) {
          itemFieldBySubfield.put(pair.charAt(0), pair.charAt(1));
        }
      }

      selectors = ImmutableList.<Object>builder()
          .add("83")
          .add("58")
          .add("264")
          .add("88")
          .add("62")
          .add(BoolField.I_SAVE_ITEM_LOCATION.getCode())
          .addAll(itemFieldBySubfield.values())
          .build();
      // Created-date data arrives in this pattern and is read as GMT before being reformatted with
      // DATEFMT.
      dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
      dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public List<FieldSpec.Var> apply(CheckinRecord record) {
      ImmutableList.Builder<FieldSpec.Var> listBuilder = ImmutableList.builder();
      // Both copyOf calls apply the link-to-key transform right away, before the request is made.
      List<RecordKey> itemKeys = ImmutableList.copyOf(Iterables.transform(
          ImmutableList.copyOf(LinkUtils.getLinksOfType(record, RecordType.ITEM)), linkToRecordKey));
      CitationResponse response = citationManager.getCitationsBySelector(
          itemKeys, "i" + Joiner.on(':').join(selectors));
      for (Citation citation : response.getEntries()) {
        listBuilder.add(itemFieldFrom(citation));
      }
      return listBuilder.build();
    }

    private FieldSpec.Var itemFieldFrom(Citation citation) {
      CitationHelper citationHelper = CitationHelper.using(citation, selectors);
      int mtag = 876;
      String data;
      // Same tag rule as the single-record builder: data "7" gives 877, and non-numeric data keeps
      // 876.
      if ((data = citationHelper.dataFor("264")) != null) {
        try {
          mtag = mtag + Integer.parseInt(data) - 6;
        } catch (NumberFormatException ex) {}
      }
      StringBuilder contentBuf = new StringBuilder();
      addSubfield(contentBuf, 'a', citation.getRecordKey().toPublicString());
      // A subfield missing from the holdings map gives a null selector, then null data, and
      // addSubfield drops it.
      addSubfield(contentBuf, 'b', citationHelper.dataFor(itemFieldBySubfield.get('b')));
      if ((data = citationHelper.dataFor("62")) != null) {
        money price = new money(data);
        addSubfield(contentBuf, 'c', price.toString());
      }
      if ((data = citationHelper.dataFor("83")) != null) {
        // If the date does not parse, the raw citation string is kept and still added as subfield
        // d.
        try {
          Date date = dateFormat.parse(data);
          data = DateUtil.dateToFmtString(date, DATEFMT);
        } catch (Exception e) {}
        addSubfield(contentBuf, 'd', data);
      }
      addSubfield(contentBuf, 'e', citationHelper.dataFor(itemFieldBySubfield.get('e')));
      addSubfield(contentBuf, 'h', citationHelper.dataFor(itemFieldBySubfield.get('h')));
      addSubfield(contentBuf, 'j', citationHelper.dataFor("88"));
      addSubfield(contentBuf, 'l', citationHelper.dataFor(BoolField.I_SAVE_ITEM_LOCATION.getCode()));
      addSubfield(contentBuf, 'p', citationHelper.dataFor(itemFieldBySubfield.get('p')));
      addSubfield(contentBuf, 'r', citationHelper.dataFor(itemFieldBySubfield.get('r')));
      addSubfield(contentBuf, 't', citationHelper.dataFor("58"));
      addSubfield(contentBuf, 'x', citationHelper.dataFor(itemFieldBySubfield.get('x')));
      addSubfield(contentBuf, 'z', citationHelper.dataFor(itemFieldBySubfield.get('z')));
      addSubfield(contentBuf, '3', citationHelper.dataFor(itemFieldBySubfield.get('3')));
      return FieldSpecFactory.getMARC(';', mtag, ' ', ' ', contentBuf.toString());
    }

    /**
     * Null or empty content adds nothing, so absent data never leaves a bare "|x" in the field.
     */
    private static void addSubfield(StringBuilder buf, char tag, String content) {
      if (Strings.isNullOrEmpty(content)) {
        return;
      }
      buf.append('|').append(tag).append(content);
    }

    private static final Function<RecordLink, RecordKey> linkToRecordKey
        = new Function<RecordLink, RecordKey>() {
      @Override
      public RecordKey apply(RecordLink link) {
        return RecordBridge.getKey(link.getRecordID());
      }
    };
  }

  /**
   * Holds one citation's field data keyed by selector name. A field whose code is not an integer,
   * or whose index lies outside the selector list, is ignored, and a repeated index keeps the last
   * value. For example, code "2" stores its data under "264".
   */
  static class CitationHelper {
    private final Map<String, String> dataBySelector;

    static CitationHelper using(Citation citation, List<Object> selectors) {
      Map<String, String> map = Maps.newHashMap();
      for (Field field : citation.getFields()) {
        try {
          int index = Integer.parseInt(field.getCode());
          if (index >= 0 && index < selectors.size()) {
            map.put(selectors.get(index).toString(), field.getData());
          }
        } catch (NumberFormatException e) {
          continue;
        }
      }
      return new CitationHelper(map);
    }

    private CitationHelper(Map<String, String> dataBySelector) {
      this.dataBySelector = dataBySelector;
    }

    String dataFor(Object selector) {
      // The selector is turned into a string, so the Character 'b' and the String "b" find the
      // same entry. A null selector returns null.
      return (selector != null) ? dataBySelector.get(String.valueOf(selector)) : null;
    }
  }
}
