/*
 * Stores and fetches saved searches by sending named requests through a milproto connection and
 * reading back the status and payload map. Every server call takes a fresh connection from the
 * supplier at call time, so the manager keeps no connection state of its own. Each server method
 * treats a null reply, or a status other than "ok", as failure and returns -1, an empty list,
 * absent or false. On update a saved search is turned into server term lists with boolquery, and
 * findByName rebuilds it from them. The availability, enhanced-query and maximum setters give
 * fixed answers without contacting the server.
 */
package com.taltalix.bool;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.taltalix.bool.domain.Queries;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.domain.SavedSearch;
import com.taltalix.milproto;
import com.taltalix.record2.RecordType;

import java.util.List;
import java.util.Map;

public class MilprotoSavedSearchManager implements SavedSearchManager {

  /**
   * The supplier is asked again on every request rather than cached, so each call uses whatever
   * connection it yields at that moment.
   */
  private final Supplier<milproto> milprotoSupplier;


  public MilprotoSavedSearchManager(Supplier<milproto> milprotoSupplier) {
    this.milprotoSupplier = milprotoSupplier;
  }

  @Override
  public boolean setAvailable(boolean available) {
    return false;
  }

  @Override
  public boolean available() {
    return true;
  }

  @Override
  public boolean supportsEnhancedQueries() {
    return false;
  }

  @Override
  public int count() {

    // -1 is what callers get when the reply is missing or its status is not "ok".
    int count = -1;

    milproto.Request req = new milproto.Request("boolqueryinit");
    Map<String, Object> result = milprotoSupplier.get().sendGet(req);

    String status = result != null ?
        (String) result.get("status") : null;

    // With the literal on the left, a null status fails the test instead of throwing.
    if ("ok".equals(status)) {
      String cntStr = (String) result.get("cnt");
      count = Integer.parseInt(cntStr);
    }

    return count;

  }

  @Override
  public int maximum() {

    int maximum = -1;

    milproto.Request req = new milproto.Request("boolmaxquery");
    Map<String, Object> result = milprotoSupplier.get().sendGet(req);

    String status = result != null ?
        (String) result.get("status") : null;

    if ("ok".equals(status)) {
      String maxStr = (String) result.get("max");
      maximum = Integer.parseInt(maxStr);
    }

    return maximum;

  }

  @Override
  public boolean setMaximum(int count) {
    return false;
  }

  @Override
  public Iterable<SavedSearch> list(int start, int stop) {

    ImmutableList.Builder<SavedSearch> listBuilder = ImmutableList.builder();

    milproto.Request req = new milproto.Request("boolquerylist");
    // The caller's start is shifted up by one before sending, while stop passes through unchanged,
    // so list(0, 10) asks the server for start 1 and stop 10.
    req.put("start", start + 1);
    req.put("stop", stop);
    Map<String, Object> result = milprotoSupplier.get().sendGet(req);

    String status = result != null ?
        (String) result.get("status") : null;

    if ("ok".equals(status)) {

      @SuppressWarnings("unchecked")
      List<String> names = (List<String>) result.get("Query Names");

      @SuppressWarnings("unchecked")
      List<String> sample = (List<String>) result.get("isTemplate");

      if (names != null) {
        // The template flags may be missing or shorter than the names. A name past the end of the
        // flags, or whose flag is not "1", is built as a non-template; with names [a, b, c] and
        // isTemplate ["1"], only a is a template.
        int sampleCnt = sample != null ? sample.size() : 0;
        int cnt = names.size();
        for (int i = 0; i < cnt; i++) {
          listBuilder.add(
              SavedSearch.builder().named(names.get(i))
              .asTemplate(i < sampleCnt && "1".equals(sample.get(i)))
              .build());
        }
      }

    }

    return listBuilder.build();

  }

  @Override
  public Iterable<String> listNames() {

    milproto.Request req = new milproto.Request("boolquerylist");
    req.put("start", 0);
    // One request with start 0 and a stop of 100000 fetches the names in a single call, and the
    // server's names object is returned as it stands.
    req.put("stop", 100_000);
    Map<String, Object> result = milprotoSupplier.get().sendGet(req);

    String status = result != null ?
        (String) result.get("status") : null;

    if ("ok".equals(status)) {
      @SuppressWarnings("unchecked")
      Iterable<String> names = (Iterable<String>) result.get("Query Names");
      if (names != null) {
        return names;
      }
    }

    return ImmutableList.of(); // Empty list

  }

  @Override
  public Optional<SavedSearch> findByName(String name) {

    milproto.Request req = new milproto.Request("boolquery_get_query");
    req.put("name", name);
    // Lookup, like update and delete, uses sendPost, whereas count, maximum and the list calls use
    // sendGet.
    Map<String, Object> result = milprotoSupplier.get().sendPost(req);

    List<String> query = null;

    String status = result != null ?
        (String) result.get("status") : null;

    if ("ok".equals(status)) {
      @SuppressWarnings("unchecked")
      List<String> list = (List<String>) result.get("query");
      query = list;
    }

    // This covers both a failed call and an "ok" reply that has no "query" entry.
    if (query == null) {
      return Optional.absent();
    }

    SavedSearch.Builder savedSearchBuilder = SavedSearch.builder().named(name);

    boolquery boolQuery = boolquery.buildQuery(query);
    // An empty rebuilt query still yields a present result, but one carrying only the name.
    if (!boolQuery.isEmpty()) {
      savedSearchBuilder.matching(Queries.asPartial(boolQuery.asQuery()));
      String range = (String) result.get("range");
      // Range, record type and template are read only when the query is non-empty and a range is
      // present. The template flag is true only for the exact string "true".
      if (range != null) {
        String rectype = (String) result.get("rectype");
        String template = (String) result.get("template");
        savedSearchBuilder
            .belongingToRange(range)
            .retrievingRecordsOfType(RecordType.getByCodeString(rectype))
            .asTemplate("true".equals(template));
      }
    }

    return Optional.of(savedSearchBuilder.build());

  }

  @Override
  public boolean update(SavedSearch savedSearch) {

    // This stays null unless the search has a query whose asQuery is non-null. In that case no
    // request is sent and false is returned.
    List<String> boolTerms = null;

    if (savedSearch.query().isPresent()) {
      Query query = savedSearch.query().get().asQuery();
      if (query != null) {
        boolTerms = boolquery.convertBoolTermToServer(
            boolquery.buildQuery(query));
      }
    }

    if (boolTerms == null) {
      return false;
    }

    milproto.Request req = new milproto.Request("boolquery_set_query");
    req.put("name", savedSearch.name());
    req.put("query", boolTerms);
    // The flag is sent as "true" or "false", the same strings findByName reads back.
    req.put("template", savedSearch.isTemplate() ? "true" : "false");
    // A range is sent only when it is longer than one character, and an absent range counts as "".
    // When a range is sent, the record type falls back to BIB.
    if (savedSearch.range().or("").length() > 1) {
      req.put("range", savedSearch.range().get());
      req.put("rectype", savedSearch.recordType()
          .or(RecordType.BIB).getCodeStr());
    }

    Map<String, Object> result = milprotoSupplier.get().sendPost(req);

    String status = result != null ?
        (String) result.get("status") : null;
    return "ok".equals(status);

  }

  @Override
  public boolean delete(SavedSearch savedSearch) {

    milproto.Request req = new milproto.Request("booldeletequery");
    // Deletion goes by name alone; every other field of the search is ignored.
    req.put("name", savedSearch.name());
    Map<String, Object> result = milprotoSupplier.get().sendPost(req);

    String status = result != null ?
        (String) result.get("status") : null;

    return "ok".equals(status);

  }

}
