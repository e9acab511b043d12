package com.taltalix.resources;

/**
 * Message key class.
 */
public class MessageKey {
  private final String id;
  private final String english;

  public MessageKey(final String english) {
    // A null key is rejected. id and english are always the same string.
    if(english == null) {
      throw new IllegalArgumentException("id cannot be null");
    }
    this.id = english;
    this.english = english;
  }

  /**
   * @return the id
   */
  public String id() {
    return this.id;
  }

  /**
   * @return the english
   */
  public String english() {
    return this.english;
  }

  public int hashCode() {
    // Keys equal under equals have equal ids, so their hash codes also match.
    return id.hashCode();
  }

  public boolean equals(final Object obj) {
    if(obj == this) { // Same object
      return true;
    }
    else if(obj instanceof MessageKey) {
      MessageKey that = (MessageKey) obj;
      return this.id.equals(that.id); // Ids are compared by value
    }
    return false;
  }

  public String toString() {
    StringBuilder buf = new StringBuilder()
      .append("MessageKey[")
      .append("id=").append(id);
    // id and english are always the same string, so english is always appended.
    if(id.equals(english)) {
      buf.append(",english=").append(english);
    }
    return buf.append("]").toString();
  }
}
