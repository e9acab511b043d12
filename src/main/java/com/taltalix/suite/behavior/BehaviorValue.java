package com.taltalix.suite.behavior;

import com.taltalix.suite.PublishAction;
import com.taltalix.suite.Suite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An instance of a {@link BehaviorKey}, used to create a setting or preference for one or
 * more {@link Suite} objects. This class contains the basic functionality of a behavior value,
 * and should be subclassed to provide for different data type:
 * <ul>
 * <li>{@link StringBehaviorValue}</li>
 * <li>{@link IntegerBehaviorValue}</li>
 * <li>{@link IntegerListBehaviorValue}</li>
 * <li>{@link BooleanBehaviorValue}</li>
 * <li>{@link EnumBehaviorValue}</li>
 * <li>{@link EnumListBehaviorValue}</li>
 * <li>{@link MapBehaviorValue}</li>
 * </ul>
 * It provides basic functionality for retrieving the associated key, suite, and
 * publish action, as well as the behavior's persistent ID value.
 * <p>
 * Most subclass implementations of this class should implement a method to return
 * the value of the behavior, and this method should override {@link #asObject()}, which provides a
 * single point of access to all {@link BehaviorValue} types.
 * <p>
 * Moreover, this class provides the {@link #asString()}, {@link #asBoolean()}, and {@link #asInt()}
 * methods, providing the appropriate casting and formatting for each possible value type.
 */
public abstract class BehaviorValue implements Serializable {
  /**
   * the persistent ID for the object
   */
  private Long m_id;

  /**
   * the behavior key
   */
  private BehaviorKey m_key;

  /**
   * the suite associated with this value
   */
  private Suite m_suite;

  /**
   * the last publish action applied to this value
   */
  private PublishAction m_publishActn;

  /**
   * This is a plain int, so it is 0 until set.
   */
  private int m_nOrdering;


  /**
   * Creates the default behavior value with no values.
   */
  protected BehaviorValue() {
  }

  /**
   * Creates the behavior value with the specified key and suite.
   *
   * @param key   the behavior key
   * @param suite the suite to associate with the value
   */
  protected BehaviorValue(BehaviorKey key, Suite suite) {
    m_key = key;
    m_suite = suite;
  }

  /**
   * Returns the persistent ID for the object.
   *
   * @return The m_id object.
   */
  public Long getId() {
    return m_id;
  }

  /**
   * Sets the persistent ID for the object.
   *
   * @param id The m_id value to set.
   */
  public void setId(Long id) {
    m_id = id;
  }

  /**
   * Returns the behavior key.
   *
   * @return The m_key object.
   */
  public BehaviorKey getKey() {
    return m_key;
  }

  /**
   * Sets the behavior key.
   *
   * @param k The m_key value to set.
   */
  public void setKey(BehaviorKey k) {
    m_key = k;
  }

  /**
   * Returns the suite associated with this value.
   *
   * @return The m_suite object.
   */
  public Suite getSuite() {
    return m_suite;
  }

  /**
   * Sets the suite associated with this value.
   *
   * @param s The m_suite value to set.
   */
  public void setSuite(Suite s) {
    m_suite = s;
  }

  /**
   * Returns the most recent publish action.
   *
   * @return The m_publishActn object.
   */
  public PublishAction getPublishAction() {
    return m_publishActn;
  }

  /**
   * Sets the most recent publish action.
   *
   * @param a The m_publishActn value to set.
   */
  public void setPublishAction(PublishAction a) {
    m_publishActn = a;
  }

  public int getOrdering() {
    return m_nOrdering;
  }

  public void setOrdering(int n) {
    m_nOrdering = n;
  }

  /**
   * Must be overridden by subclasses.
   *
   * @return the object representation of the value
   */
  public abstract Object asObject();

  /**
   * Default implementation calls {@link #asObject()}; if the result is
   * a {@link BehaviorEnum}, then the code is returned; null if {@link #asObject()} returns null;
   * otherwise, returns {@link Object#toString()} on {@link #asObject()}. Override to customize
   * further.
   */
  public String asString() {
    Object obj = asObject();
    // Checked before toString so that an enum renders as its code, which asBoolean and asInt then
    // read.
    if (obj instanceof BehaviorEnum)
      return ((BehaviorEnum) obj).getCode();
    return obj != null ? obj.toString() : null;
  }

  /**
   * Default implementation calls {@link #asObject()}; if the result in an instance of
   * {@link Boolean}, is casts {@link #asObject()} to a boolean; otherwise, returns
   * the result of comparing "true" with {@link #asString()}.
   */
  public boolean asBoolean() {
    Object obj = asObject();
    if (obj instanceof Boolean)
      return ((Boolean) obj).booleanValue();

    // Case-sensitive and null-tolerant: "TRUE" and a null value both give false.
    return "true".equals(asString());
  }

  /**
   * Default implementation calls {@link #asObject()}; if the result in an instance of
   * {@link Integer}, it is cast to an int and returned; otherwise, the result
   * of {@link #asString()} is parsed into an int and returned.
   *
   * @throws NumberFormatException (RuntimeException) if value can't be parsed
   */
  public int asInt() throws NumberFormatException {
    Object obj = asObject();
    if (obj instanceof Integer)
      return ((Integer) obj).intValue();

    // A null value also throws NumberFormatException. Spaces are not trimmed, so " 5" fails.
    return Integer.parseInt(asString());
  }

  /**
   * Default implementation checks {@link #asString()}.
   * If not null, the value is parsed into an integer as a comma-separated
   * list, and returned as such, otherwise an empty list is returned.
   *
   * @throws NumberFormatException (RuntimeException) if value can't be parsed
   */
  public int[] asIntArray() throws NumberFormatException {
    // asString runs twice, and so does asObject. For example, "1,2," gives {1,2} because split
    // drops trailing empties. An empty string gives [""] and throws, whereas null gives an empty
    // array. Spaces are not trimmed, so "1, 2" throws.
    if (asString() != null) {
      String[] sInts = asString().split(",");
      int[] aInts = new int[sInts.length];
      for (int i = 0; i < sInts.length; i++)
        aInts[i] = Integer.parseInt(sInts[i]);
      return aInts;
    } else {
      return new int[0];
    }
  }

  /**
   * Returns the object value as a list.
   *
   * @return The behavior value as a list. If {@link #asString()} is not null,
   * this is parsed as a comma-separated list and returned; otherwise,
   * an empty list is returned.
   */
  public List asList() {
    // A new mutable list is built on each call, and its elements are always Strings. For example,
    // "a,b" gives [a, b], while "" gives one empty element.
    List list = new ArrayList();
    if (this.asString() != null) {
      String[] sInts = this.asString().split(",");
      for (int i = 0; i < sInts.length; i++)
        list.add(sInts[i]);
    }
    return list;
  }
}
