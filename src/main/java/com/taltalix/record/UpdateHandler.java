/*
 * Defines the callbacks that report how record updates, creates and deletes turned out, plus two
 * value types for them. Record carries a deleted record's code and name. Failure carries a type,
 * the record and a message, and getFailure derives it from a RecordStatus: null for OK, "No server
 * response" when no response exists, and otherwise the status message, typed from the server's
 * "result" value.
 */
package com.taltalix.record;

import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.Response;
import com.taltalix.text.RecordVerifier;

public interface UpdateHandler {

  // record did get updated successfully
  public abstract void updateSucceeded(WorkRec rec);

  public abstract boolean updateFailed(Failure failure);

  public abstract void createSucceeded(WorkRec rec);

  public abstract boolean createFailed(Failure failure);

  // record did get deleted
  public abstract void deleteSucceeded(Record deletedRec);

  // provide a custom verify handler
  public abstract RecordVerifier.Handler getVerifyHandler();

  // code and name of a deleted record
  public static class Record {

    private String code;
    private String name;

    public Record(String code, String name) {
      this.code = code;
      this.name = name;
    }

    public String getCode() {
      return code;
    }

    public String getName() {
      return name;
    }
  }

  public static class Failure {

    public static class Type {

      private int typeID;

      private Type(int id) {
        typeID = id;
      }
    }

    /**
     * These ids match the result codes that getFailure checks.
     */
    public static final Type BIBTEMP_FULL = new Type(3);
    public static final Type BIBTEMP_HILO = new Type(10);

    // for general failures
    public static final Type UNKNOWN = new Type(Integer.MAX_VALUE);

    private Type type;
    private WorkRec rec;
    private String message;

    /**
     * Always produces the UNKNOWN type.
     */
    Failure(WorkRec rec, String message) {
      this(null, rec, message);
    }

    private Failure(Type type, WorkRec rec, String message) {
      // A null type becomes UNKNOWN, so getType never returns null.
      this.type = (type != null) ? type : UNKNOWN;
      this.rec = rec;
      this.message = message;
    }

    public Type getType() {
      return type;
    }

    public WorkRec getRecord() {
      return rec;
    }

    public String getMessage() {
      return message;
    }

    public static Failure getFailure(WorkRec rec, RecordStatus status) {
      if(status.getType() == RecordStatus.OK) {
        return null;
      }
      Response response = status.getResponse();
      if(response == null) {
        return new Failure(rec, "No server response");
      }
      // A missing result reads as the empty string, which matches neither code and leaves the type
      // UNKNOWN.
      String result = response.getString("result", "");
      Type type = null;
      if(result.equals("3")) {
        type = BIBTEMP_FULL;
      }
      else if(result.equals("10")) {
        type = BIBTEMP_HILO;
      }

      return new Failure(type, rec, status.getMessage());
    }

    public static Failure createFailure(WorkRec rec, String message) {
      return new Failure(UNKNOWN, rec, message);
    }
  }
}
