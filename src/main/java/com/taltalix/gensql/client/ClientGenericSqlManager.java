/*
 * Implements the generic SQL manager as a client: each executor call becomes a request message
 * built with the inherited createRequest and sent with sendRequest, and any result is read back
 * from the response body. executorForDatabase checks the database name against a predicate and
 * hands out an inner executor bound to that name. Every request body carries "db" and "name" as
 * strings. Parameters, conditions and result sets are converted by one Marshaller held by the
 * outer object, and each request gets a trace named after the call and its arguments.
 */
package com.taltalix.gensql.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.taltalix.bool.domain.Query;
import com.taltalix.gensql.GenericSqlManager;
import com.taltalix.gensql.NamedStatementExecutor;
import com.taltalix.gensql.Parameters;
import com.taltalix.gensql.ParametersList;
import com.taltalix.gensql.ResultSet;
import com.taltalix.gensql.message.Marshalling;
import com.taltalix.md.ConversationTracer;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageHeader;
import com.taltalix.service.ws.client.VersionedClientSupport;

/**
 * Implementation of GenericSqlManager that sends all requests to a server.
 */
public class ClientGenericSqlManager extends VersionedClientSupport implements GenericSqlManager {

  /**
   * Decides for each database name whether executorForDatabase hands out an executor; a rejected
   * name yields an absent Optional, not an exception.
   */
  private final Predicate<String> databaseAvailability;

  /**
   * Create with no restrictions on database access.
   */
  public ClientGenericSqlManager() {
    this(Predicates.<String>alwaysTrue());
  }

  /**
   * Create with restrictions on database access.
   *
   * @param databaseAvailability predicate on database name to allow access to
   */
  public ClientGenericSqlManager(Predicate<String> databaseAvailability) {
    this.databaseAvailability = databaseAvailability;
  }

  /**
   * Not final so tests can swap it; the inner executors read this field on every call, so a
   * replacement also applies to executors created before it.
   */
  private Marshaller marshaller = Marshalling.newMarshaller();

  @VisibleForTesting
  void usingMarshaller(Marshaller newMarshaller) {
    this.marshaller = newMarshaller;
  }

  @Override
  public ServiceType getServiceType() {
    return ServiceType.GENSQL;
  }

  /**
   * Creates a request whose trace is named after the call and its arguments, for example
   * "executeQuery(bookings,findBookings)".
   */
  private Message createRequestWithArgs(String methodName, String... args) {
    Message request = createRequest(methodName);
    String traceName = methodName + '(' + Joiner.on(',').useForNull("").join(args) + ')';
    // The header is rebuilt from a copy so its other fields stay as createRequest set them and
    // only the trace changes; a null argument becomes an empty slot, e.g. ("executeQuery", null,
    // "q") gives "executeQuery(,q)".
    request.replaceHeader(MessageHeader.Builder.copyOf(request.getHeader())
        .withTrace(ConversationTracer.Get.mine().newMessageNamed(traceName)).build());
    return request;
  }

  @Override
  public Optional<NamedStatementExecutor> executorForDatabase(String db) {
    NamedStatementExecutor executor = null;
    if (databaseAvailability.apply(db)) executor = new NamedStatementExecutorImpl(db);
    return Optional.fromNullable(executor);
  }

  private class NamedStatementExecutorImpl implements NamedStatementExecutor {

    /**
     * Bound once at creation; every request from this executor names this database in both the
     * trace and the body.
     */
    private final String db;

    private NamedStatementExecutorImpl(String db) {
      this.db = db;
    }

    @Override
    public ResultSet executeQuery(String name, Parameters params) {
      // Passing null conditions means the request body gets no "conds" entry at all.
      return executeQuery(name, null, params);
    }

    @Override
    public ResultSet executeQuery(String name, Query conds, Parameters params) {
      final Message request = createRequestWithArgs("executeQuery", db, name);
      final MessageBody requestBody = request.getBody();
      requestBody.setString("db", db);
      requestBody.setString("name", name);
      // Conditions are optional, so the key is written only when they are given.
      if (conds != null) marshaller.marshal(requestBody, "conds", conds);
      marshaller.marshal(requestBody, "params", params);
      final Message response = sendRequest(request);
      final MessageBody responseBody = response.getBody();
      // The result comes from the "resultSet" entry; ResultSetMarshaller, which Marshalling
      // registers, first looks for a "resultSetBlob" entry and only then reads the string.
      return marshaller.unmarshal(responseBody, "resultSet", ResultSet.class);
    }

    @Override
    public void executeUpdate(String name, Parameters params) {
      executeUpdate(name, null, params);
    }

    @Override
    public void executeUpdate(String name, Query conds, Parameters params) {
      final Message request = createRequestWithArgs("executeUpdate", db, name);
      final MessageBody requestBody = request.getBody();
      requestBody.setString("db", db);
      requestBody.setString("name", name);
      if (conds != null) marshaller.marshal(requestBody, "conds", conds);
      marshaller.marshal(requestBody, "params", params);
      // The response is not read; the call returns once sendRequest returns.
      sendRequest(request);
    }

    @Override
    public void executeBatch(String name, ParametersList paramsList) {
      final Message request = createRequestWithArgs("executeBatch", db, name);
      final MessageBody requestBody = request.getBody();
      requestBody.setString("db", db);
      requestBody.setString("name", name);
      // The whole list goes under "params" as one entry, in the names-plus-rows format that
      // ParametersListMarshaller writes.
      marshaller.marshal(requestBody, "params", paramsList);
      sendRequest(request);
    }

    @Override
    public Optional<Number> executeInsert(String name, Parameters params) {
      final Message request = createRequestWithArgs("executeInsert", db, name);
      final MessageBody requestBody = request.getBody();
      requestBody.setString("db", db);
      requestBody.setString("name", name);
      marshaller.marshal(requestBody, "params", params);
      final Message response = sendRequest(request);
      final MessageBody responseBody = response.getBody();
      // A missing key reads as 0, and only a positive key counts as generated: 42 gives
      // Optional.of(42L), while 0 or a negative value gives an absent Optional.
      final long generatedKey = responseBody.getLong("generatedKey", 0L);
      return Optional.<Number>fromNullable(generatedKey > 0L ? Long.valueOf(generatedKey) : null);
    }

    @Override
    public String createScratchTable(String name) {
      final Message request = createRequestWithArgs("createScratchTable", db, name);
      final MessageBody requestBody = request.getBody();
      requestBody.setString("db", db);
      requestBody.setString("name", name);
      final Message response = sendRequest(request);
      final MessageBody responseBody = response.getBody();
      // The name returned is the one in the response, not the one passed in; the given default is
      // used when the response has no "tableName".
      return responseBody.getString("tableName", "");
    }

    @Override
    public void deleteScratchTable(String name) {
      final Message request = createRequestWithArgs("deleteScratchTable", db, name);
      final MessageBody requestBody = request.getBody();
      requestBody.setString("db", db);
      requestBody.setString("name", name);
      sendRequest(request);
    }

  }

}
