package com.taltalix.suite.behavior;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Convenience class for building instances of {@link com.taltalix.suite2.BehaviorKey} implementations.
 * <p/>
 * The builder works by first creating a "stub" instance of the given class, which becomes
 * the return value for {@link #finish}. Then, as the customizing mutator methods are invoked,
 * their values are set on the stub instance; when {@link #finish} is called, the stub is
 * returned, allowing for a fluent style of creating such instance.
 */
public class BehaviorKeyConstantBuilder<T extends com.taltalix.suite2.BehaviorKey> implements Serializable {

  /**
   * Built once when the class initializes. A name mismatch in Setter fails that initialization,
   * and every later use of this builder class then errors.
   */
  private static final Setter SETTER = new Setter();

  /**
   * ofClass must extend AbstractBehaviorKeyConstant, since every Setter field belongs to that
   * class or its superclasses; otherwise the first set() throws.
   */
  public static <T extends com.taltalix.suite2.BehaviorKey> BehaviorKeyConstantBuilder<T> newBuilder(Class<T> ofClass) {
    return new BehaviorKeyConstantBuilder<T>(ofClass);
  }

  public static BehaviorKeyConstantBuilder<com.taltalix.suite.apps.datasource.BehaviorKeyConstant> newDatasource() {
    return newBuilder(com.taltalix.suite.apps.datasource.BehaviorKeyConstant.class);
  }

  private final T stub;

  private BehaviorKeyConstantBuilder(Class<T> ofClass) {
    // The constructor runs with zero and null arguments. After that, defaults and mutators write
    // fields directly and skip any setters or constructor checks.
    stub = newStub(ofClass);

    // defaults - do these before any custom field assignment
    set(SETTER.m_bCustomizable, true);
    set(SETTER.m_nMaxValues, 1);
  }

  /**
   * Sets the application.
   */
  public BehaviorKeyConstantBuilder<T> app(ApplicationConstant value) {
    set(SETTER.app, value);
    return this;
  }

  /**
   * Sets the category.
   */
  public BehaviorKeyConstantBuilder<T> category(CategoryConstant value) {
    set(SETTER.category, value);
    return this;
  }

  /**
   * Sets the integer value. Type is guaranteed to be {@link BehaviorType#INTEGER}.
   */
  public BehaviorKeyConstantBuilder<T> integer(Integer anInteger) {
    set(SETTER.integerValue, anInteger);
    // The value goes first, then the type. Each value method resets the type, so an explicit
    // type() call must come after it. Values from earlier calls stay on the stub.
    type(BehaviorType.INTEGER);
    return this;
  }

  /**
   * Sets the string value. Type is guaranteed to be {@link BehaviorType#STRING}.
   */
  public BehaviorKeyConstantBuilder<T> string(String value) {
    set(SETTER.stringValue, value);
    type(BehaviorType.STRING);
    return this;
  }

  /**
   * Sets the boolean value. Type is guaranteed to be {@link BehaviorType#BOOLEAN}.
   */
  public BehaviorKeyConstantBuilder<T> bool(Boolean value) {
    set(SETTER.booleanValue, value);
    type(BehaviorType.BOOLEAN);
    return this;
  }

  /**
   * Sets the collection of enum values. Type is guaranteed to be {@link BehaviorType#ENUM}.
   */
  public BehaviorKeyConstantBuilder<T> enums(com.taltalix.suite2.BehaviorEnum... values) {
    set(SETTER.enumValues, values);
    type(BehaviorType.ENUM);
    return this;
  }

  /**
   * Sets the collection of String values. Type is set to
   * {@link BehaviorType#STRING_LIST} if at least one string is provided,
   * or {@link BehaviorType#STRING} if none are provided.
   */
  public BehaviorKeyConstantBuilder<T> strings(String... values) {
    set(SETTER.stringValues, values);

    // strings() gives STRING and strings("a") gives STRING_LIST. A null array throws
    // NullPointerException here.
    type(values.length > 0 ? BehaviorType.STRING_LIST : BehaviorType.STRING);
    
    return this;
  }

  /**
   * Sets the collection of map values. Type is set to {@link BehaviorType#MAP}.
   */
  public BehaviorKeyConstantBuilder<T> maps(MapEntry... values) {
    set(SETTER.mapValues, values);
    type(BehaviorType.MAP);
    return this;
  }

  /**
   * Sets the explicit type for this instance. No validation is performed.
   */
  public BehaviorKeyConstantBuilder<T> type(BehaviorType value) {
    set(SETTER.m_type, value);
    return this;
  }

  /**
   * Sets the code.
   */
  public BehaviorKeyConstantBuilder<T> code(String value) {
    set(SETTER.m_sCode, value);
    return this;
  }

  /**
   * Sets the description.
   */
  public BehaviorKeyConstantBuilder<T> description(String value) {
    set(SETTER.m_sDescription, value);
    return this;
  }

  /**
   * Sets the max values. (default of 1)
   */
  public BehaviorKeyConstantBuilder<T> maxValues(int value) {
    set(SETTER.m_nMaxValues, value);
    return this;
  }

  /**
   * Sets customizability (default of true)
   */
  public BehaviorKeyConstantBuilder<T> customizable(boolean value) {
    set(SETTER.m_bCustomizable, value);
    return this;
  }

  private void set(Field f, Object value) {
    try {
      // Field.set rejects a value the field cannot hold; the checked failure is rethrown
      // unchecked.
      f.set(stub, value);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the stub object, completing this builder. Shouldn't be called more
   * than once on the same instance of this builder, as there is only one stub.
   */
  public T finish() {
    // This is the same object the mutators write to, so calls made after finish still change it.
    return stub;
  }

  private static class Setter {
    private Field app;
    private Field category;
    private Field integerValue;
    private Field stringValue;
    private Field booleanValue;
    private Field enumValues;
    private Field stringValues;
    private Field mapValues;
    private Field m_type;
    private Field m_sCode;
    private Field m_sDescription;
    private Field m_nMaxValues;
    private Field m_bCustomizable;

    private Setter() {
      try {
        init();
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    // field names here must match the field names in AbstractBehaviorKeyConstant or its superclasses
    private void init() throws Exception {
      final Class c = AbstractBehaviorKeyConstant.class;
      // Each non-synthetic Setter field names its target field. The name is the only link, so
      // renaming either side breaks initialization.
      for (Field setter : Setter.class.getDeclaredFields()) {
        if (!setter.isSynthetic()) {
          String name = setter.getName();
          Field target = findField(c, name);
          // Lets set() write the target even when it is not accessible from this class.
          target.setAccessible(true);
          // Setter writes its own private fields from inside Setter, so no setAccessible is needed
          // here.
          setter.set(this, target);
        }
      }
    }

    /**
     * Walks up from c and returns the first declared match. If no class up to Object declares it,
     * this throws with no message.
     */
    private Field findField(Class c, String fieldName) {
      while (c != null) {
        try {
          return c.getDeclaredField(fieldName);
        }
        catch (Exception e) {
          c = c.getSuperclass();
        }
      }
      throw new RuntimeException();
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////
  // creating the stub instance through its first declared constructor,
  // passing default values for all parameters

  private static final Map<Class<?>, Object> DEFAULTS;

  static {
    Map<Class<?>, Object> m = new HashMap<Class<?>, Object>();
    put(m, boolean.class, false);
    put(m, char.class, (char) 0);
    put(m, byte.class, (byte) 0);
    put(m, short.class, (short) 0);
    put(m, int.class, 0);
    put(m, long.class, 0L);
    put(m, float.class, 0.0F);
    put(m, double.class, 0.0);
    DEFAULTS = Collections.unmodifiableMap(m);
  }

  /**
   * The typed helper ties each boxed value to its class, so long.class must take 0L and a
   * mismatched literal fails to compile.
   */
  private static <T> void put(Map<Class<?>, Object> m, Class<T> type, T value) {
    m.put(type, value);
  }

  @SuppressWarnings("unchecked")
  private static <T> T newStub(Class<T> c) {
    try {
      // Reflection returns constructors in no particular order, so which one is used is only
      // predictable when the class declares exactly one. Making it accessible lets a private
      // constructor be used too.
      Constructor<T> ct = (Constructor<T>) c.getDeclaredConstructors()[0];
      ct.setAccessible(true);

      Class[] paramTypes = ct.getParameterTypes();
      Object[] params = new Object[paramTypes.length];
      for (int i = 0; i < paramTypes.length; ++i) {
        Class param = paramTypes[i];
        // Primitive parameters get their zero or false value because newInstance rejects null for
        // them. Every object parameter gets null, so the chosen constructor must tolerate nulls.
        if (param.isPrimitive()) {
          params[i] = DEFAULTS.get(param);
        }
        else {
          params[i] = null;
        }
      }
      // An abstract class fails here with InstantiationException. An exception thrown by the
      // constructor arrives wrapped in InvocationTargetException; both are rethrown unchecked.
      return ct.newInstance(params);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
