/*
 * Maps Java classes to ClassMarshaller instances and uses that registry to read and write values,
 * maps and collections under named keys in a MessageBody. The constructor registers marshallers
 * for strings, the wrapper types and their primitives, Date, Timestamp, Properties and BigDecimal.
 * More are added through using or addMarshaller, and any DelegatingMarshaller added is pointed
 * back at this instance for nested values. Reads resolve the marshaller with
 * getMarshallerForClass, while writes use findMarshallerForClass, which also searches superclasses
 * and interfaces. Maps are written as a key list plus one entry per key, and collections as a
 * count plus indexed entries, with names built by Prefix.
 */
package com.taltalix.service.message.marshaller;

import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The default implementation of the Marshaller interface.  This implementation
 * does not marshal any business oriented classes, only the low level classes
 * required to perform the functions of this class.
 * 
 */
public class DefaultMarshaller extends DelegatingMarshaller {
  
 /**
  * Shared by all instances; debug output goes through the _debugLog and _log helpers at the end of
  * the class.
  */
 public static Logger logger=Logger.getLogger(DefaultMarshaller.class);
 /**
  * Keyed by class. A later registration for the same class replaces the earlier one, and
  * getMarshallerForClass also caches lookups here, so this map can grow after construction.
  */
 private Map<Class,ClassMarshaller> m_classMarshallers = new HashMap<Class,ClassMarshaller>();
  /**
   * Defaults to false. When true, getMarshallerForClass hands any Serializable class that has no
   * registered marshaller to SerializableMarshaller.
   */
  private boolean useSerializableMarshaller;

  /**
   * Create a default marshaller with the given set of marshallers added to it.
   * @param marshallers The marshallers to add to the Marshaller
   * @return The new default Marshaller with the given classes added to it
   */
  public static DefaultMarshaller using(ClassMarshaller ... marshallers) {
    // Starts from the full default set, so a marshaller passed in for, say, Date replaces the
    // built-in DateMarshaller because it is added afterwards.
    DefaultMarshaller pm = new DefaultMarshaller();
    for (ClassMarshaller cm : marshallers) {
      pm.addMarshaller(cm);
    }
    return pm;
  }
  
  // --------------------------------------------------------------------------

  public DefaultMarshaller() {
 
      
    addMarshaller(new StringMarshaller());
    addMarshaller(new CharSequenceMarshaller());
    
    // Primitive types share the marshaller of their wrapper class
    
    BooleanMarshaller boolMarshaller = new BooleanMarshaller();
    addMarshaller(boolMarshaller);
    // Put directly rather than through addMarshaller, because getTargetClass returns the wrapper
    // class. The extra primitive key lets boolean.class resolve to the same instance, and the same
    // pattern follows for each primitive below.
    m_classMarshallers.put(Boolean.TYPE,boolMarshaller);
    
    IntegerMarshaller intMarshaller = new IntegerMarshaller();
    addMarshaller(intMarshaller);
    m_classMarshallers.put(Integer.TYPE,intMarshaller);
    
    DoubleMarshaller dblMarshaller = new DoubleMarshaller();
    addMarshaller(dblMarshaller);
    m_classMarshallers.put(Double.TYPE,dblMarshaller);
    
    FloatMarshaller floatMarshaller = new FloatMarshaller();
    addMarshaller(floatMarshaller);
    m_classMarshallers.put(Float.TYPE,floatMarshaller);
    
    CharacterMarshaller charMarshaller = new CharacterMarshaller();
    addMarshaller(charMarshaller);
    m_classMarshallers.put(Character.TYPE,charMarshaller);
    
    LongMarshaller longMarshaller = new LongMarshaller();
    addMarshaller(longMarshaller);
    m_classMarshallers.put(Long.TYPE,longMarshaller);
    
    ShortMarshaller shortMarshaller = new ShortMarshaller();
    addMarshaller(shortMarshaller);
    m_classMarshallers.put(Short.TYPE,shortMarshaller);
    
    PropertiesMarshaller propMarshaller = new PropertiesMarshaller();
    addMarshaller(propMarshaller);
    
    addMarshaller(new DateMarshaller());
    // BigDecimal uses one lazily created shared instance, so every DefaultMarshaller registers the
    // same object.
    addMarshaller(BigDecimalMarshaller.getInstance());
    addMarshaller(new TimestampMarshaller());
  }
  
  /**
   * Only read during lookups, so set it before marshalling starts; entries already cached by
   * getMarshallerForClass stay as they are.
   */
  public void setUseSerializableMarshaller(boolean b){
    this.useSerializableMarshaller = b;
  }
  // --------------------------------------------------------------------------

  public void addMarshaller(ClassMarshaller marshaller) {
    // Keyed by the marshaller's own target class, so this path never registers anything under a
    // primitive key.
    m_classMarshallers.put(marshaller.getTargetClass(), marshaller);
    // Delegating marshallers get this instance as parent so nested values go through the same
    // registry. The adapters in this file only implement ClassMarshaller and skip this step.
    if (marshaller instanceof DelegatingMarshaller) {
      ((DelegatingMarshaller) marshaller).setParentMarshaller(this);
    }
  }

  // --------------------------------------------------------------------------
  /**
   * Add all of the marshallers in the given DefaultMarshaller to this DefaultMarshaller
   * @param marshaller The DefaultMarshaller whose marshaller should be
   * added to this DefaultMarshaller
   */
  public void addDefaultMarshaller(DefaultMarshaller marshaller) {
    // Re-registers each instance under its getTargetClass. The source's primitive and cached keys
    // therefore collapse onto their target classes, entries already here with the same target are
    // replaced, and delegating instances are re-parented to this marshaller.
    Collection<ClassMarshaller> classMarshallers = marshaller.m_classMarshallers.values();
    for (ClassMarshaller classMarshaller : classMarshallers) {
      addMarshaller(classMarshaller);
    }
  }

  // --------------------------------------------------------------------------

  public <T> ClassMarshaller<T> getMarshallerForClass(Class<T> clazz) {
    // Exact match first; no superclass or interface walk happens here, which is why unmarshalling
    // needs the concrete class to be registered.
    ClassMarshaller cm = m_classMarshallers.get(clazz);
    // Checked before the generic-interface search, so with the option on a Serializable class
    // never reaches that search; this result is not cached.
    if (cm == null && useSerializableMarshaller && Serializable.class.isAssignableFrom(clazz)){
      cm = SerializableMarshaller.getInstance();  
    }
    // Looks at the generic interfaces declared by the direct superclass. For class Foo extends
    // Base where Base implements Bar<String>, the raw type Bar is looked up and, if registered,
    // also stored under Foo. Interfaces, primitives and Object have no superclass and stop after
    // the exact lookup.
    if (cm == null && clazz.getSuperclass() != null) {
      Type[] interfaceTypes = clazz.getSuperclass().getGenericInterfaces();
      for (Type type : interfaceTypes) {
        if (type instanceof ParameterizedType) {
          Type rawType = ((ParameterizedType) type).getRawType();
          if (rawType instanceof Class<?>) {
            Class rawClass = (Class<?>) rawType;
            cm = m_classMarshallers.get(rawClass);
            if (cm != null) {
              // Don't go through this redundant code-path for future loopups
              // of the same type
              m_classMarshallers.put(clazz, cm);
              break;
            }
          }
        }
      }
    }
    // Null when nothing matched; every caller in this class turns that into MessageException 106.
    return cm;
  }
  
  // --------------------------------------------------------------------------

  public <T> ClassMarshaller<T> findMarshallerForClass(Class<T> clazz) {
    // Search order is the exact class, then the superclass, then each interface the class itself
    // declares, then the interfaces declared by each ancestor up to but excluding Object. With the
    // Serializable option off, a StringBuilder finds no entry for itself or its superclass and
    // reaches the CharSequence marshaller through its declared interfaces.
    ClassMarshaller marshaller = getMarshallerForClass(clazz);
    
    if (marshaller == null) {
      Class superClass = clazz.getSuperclass();
      if (superClass != null) {
        marshaller = getMarshallerForClass(superClass);
        if (marshaller == null) {
          Class[] interfaceClasses = clazz.getInterfaces();
          for (Class interfaceClass : interfaceClasses) {
            marshaller = getMarshallerForClass(interfaceClass);
            if (marshaller != null) {
              break;
            }
          }
        }
        // Starts from the direct superclass again; the first interface match in declaration order
        // wins.
        if (marshaller == null) {
          while ((marshaller == null) && (superClass != null) && (superClass != Object.class)) {
            Class[] interfaceClasses = superClass.getInterfaces();
            for (Class interfaceClass : interfaceClasses) {
              marshaller = getMarshallerForClass(interfaceClass);
              if (marshaller != null) {
                break;
              }
            }
            superClass = superClass.getSuperclass();
          }
        }
      }

    }
    return marshaller;
           
   } 
  
  // --------------------------------------------------------------------------

  /**
   * The default implementation of Marshaller does not chain to another marshaller
   */
  @Override
  public void setParentMarshaller(Marshaller marshaller) {
  }

  // --------------------------------------------------------------------------
  
  @Override
  public <T> T unmarshal(MessageBody body, String name, Class<T> clazz) throws MessageException {
    // Lookup is exact, so a subclass of a registered type fails here unless the Serializable
    // option or the generic-superclass rule in getMarshallerForClass catches it.
    ClassMarshaller<T> marshaller = getMarshallerForClass(clazz);
    if (marshaller == null) {
      throw new MessageException(106, "No marshaller registered for '" + name + "' (" + clazz.getName() + ")");
    }
    if (_debugLog())
    	_log("Unmarshal "+name+"' (" + clazz.getName() + ")");
    // Type arguments come from the class's generic superclass: for class Names extends
    // ArrayList<String>, paramTypes is [String]. A class without a parameterized superclass is
    // rejected.
    if (marshaller instanceof ParameterizedClassMarshaller) {
      Type superclass = clazz.getGenericSuperclass();
      if (superclass instanceof ParameterizedType) {
        Type[] paramTypes = ((ParameterizedType) superclass).getActualTypeArguments();
        return ((ParameterizedClassMarshaller<T>)marshaller).unmarshalClass(body, name, paramTypes);
      }
      else {
        throw new MessageException(106, "Registered marshaller is parameterized but " + clazz.getName() + " is not!");
      }
    }
    else {
      return marshaller.unmarshalClass(body, name);
    }
  }
  
  // --------------------------------------------------------------------------

  @Override
  public <T> T unmarshalParameterizedClass(MessageBody body, String name, Class<T> clazz, Type... paramTypes) throws MessageException {
    // Unlike unmarshal, the caller supplies the type arguments, so raw classes work here, but a
    // non-parameterized marshaller is rejected.
    ClassMarshaller<T> marshaller = getMarshallerForClass(clazz);
    if (marshaller == null) {
      throw new MessageException(106, "No marshaller registered for '" + name + "' (" + clazz.getName() + ")");
    }
    if (marshaller instanceof ParameterizedClassMarshaller) {
      return ((ParameterizedClassMarshaller<T>)marshaller).unmarshalClass(body, name, paramTypes);
    }
    else {
      throw new MessageException(106, "Marshaller registered for '" + name + "' (" + clazz.getName() + " is not parameterized)");
    }
  }
  
  // --------------------------------------------------------------------------

  @Override
  @SuppressWarnings("hiding")
  public <T> T unmarshal(MessageBody body, String name, T obj) throws MessageException {
    // Null is refused because the runtime class of obj chooses the marshaller; unmarshalObject
    // then decides whether obj is reused or a new value is built.
    if (obj == null) {
      throw new MessageException(106, "Cannot unmarshal using null object!");
    }
    Class<T> clazz = (Class<T>) obj.getClass();
    ClassMarshaller<T> marshaller = getMarshallerForClass(clazz);
    if (marshaller == null) {
      throw new MessageException(106, "No marshaller registered for '" + name + "' (" + clazz.getName() + ")");
    }
    return marshaller.unmarshalObject(body, name, obj);
  }

  // --------------------------------------------------------------------------

  @Override
  public <T> Map<String,T> unmarshalMap(MessageBody body, String name, Class<T> clazz) throws MessageException {
    // Looked up only to fail early when clazz has no marshaller; each value is resolved again
    // inside unmarshal.
    ClassMarshaller marshaller = getMarshallerForClass(clazz);
    if (marshaller == null) {
      throw new MessageException(106, "No marshaller registered for '" + name + "' (" + clazz.getName() + ")");
    }
    // This is the key list written by marshalMap. If it is absent, no map was stored and null is
    // returned; an empty list gives an empty map.
    List<String> keys = body.getStrings(name);
    if (keys == null) {
      return null;
    }
    Prefix prefix = new Prefix(name);
    Map<String,T> map = new HashMap<String,T>();
    for (String key : keys) {
      // With the built-in marshallers, a key whose value was null when written has no entry, reads
      // back as null and is left out of the map.
      T value = unmarshal(body, prefix.eval(key), clazz);
      if (value != null) {
        map.put(key, value);
      }
    }
    return map;
  }

  // --------------------------------------------------------------------------
  
  @Override
  public <T> Collection<T> unmarshalCollection(MessageBody body, String name, Class<T> clazz, Type... paramTypes) throws MessageException {
    ClassMarshaller marshaller = getMarshallerForClass(clazz);
    if (_debugLog())
    	_log("unmarshalCollection "+name+":"+clazz.getName());
    if (marshaller == null) {
      throw new MessageException(106, "No marshaller registered for '" + name + "' (" + clazz.getName() + ")");
    }

    Prefix prefix = new Prefix(name);
    // The -1 default means the count key is absent, so null is returned; a stored count of 0 gives
    // an empty list.
    int count = body.getInt(prefix.eval("count"), -1);
    if (count < 0) {
    	
      if (_debugLog())
      	_log("unmarshalCollection no count found "+prefix.eval("count")+":"+body);
      return null;
    }

    Collection<T> coll = new ArrayList<T>();
    // Parameterized marshallers receive the caller's paramTypes for every element; other
    // marshallers never see them.
    ParameterizedClassMarshaller paramMarshaller = (marshaller instanceof ParameterizedClassMarshaller)
                                                 ? (ParameterizedClassMarshaller<T>) marshaller
                                                 : null;
    // Elements are read from indices 0 to count-1. A missing index yields null from the built-in
    // marshallers and is kept as a null element, so the size matches count.
    for (int i = 0; i < count; i++) {
      Object value = paramMarshaller != null
                   ? paramMarshaller.unmarshalClass(body, prefix.eval(i), paramTypes)
                   : marshaller.unmarshalClass(body, prefix.eval(i));
      coll.add((T)value);
    }
    
    return coll;
  }

  // --------------------------------------------------------------------------
  
  @Override
  @SuppressWarnings({ "hiding", "unchecked" })
  public<T> void marshal(MessageBody body, String name, T value, Class<? super T> clazz) throws MessageException {
    // A null value writes nothing, so a later read finds the key absent.
    if (value == null) return;
    // Uses the hierarchy search, so a value can be written through an ancestor's or an interface's
    // marshaller even when reading it back needs an exact entry.
    ClassMarshaller marshaller = findMarshallerForClass(clazz);
    
    if (marshaller == null) {
      throw new MessageException(106, "No marshaller registered for '" + name + "' (" + clazz.getName() + ")");
    }
    marshaller.marshalClass(body, name, value);
  }

  // --------------------------------------------------------------------------

  @Override
  public <T> void marshalMap(MessageBody body, String name, Map<String,? extends T> map, Class<T> clazz) throws MessageException {
    if (map == null) return;
    // Resolved only so that a missing marshaller for clazz fails before the key list is written;
    // each value is written through the marshal overload that takes no class.
    ClassMarshaller marshaller = findMarshallerForClass(clazz);
    if (marshaller == null) {
      throw new MessageException(106, "No marshaller registered for '" + name + "' (" + clazz.getName() + ")");
    }
    // Keys with null values stay in the written list even though no value is stored for them.
    List<String> keys = new ArrayList<String>(map.keySet());
    body.setStrings(name, keys);
    Prefix prefix = new Prefix(name);
    for (String key : keys) {
      T value = map.get(key);
      if (value != null) {
        marshal(body, prefix.eval(key), value);
      }
    }
  }
  
  // --------------------------------------------------------------------------

  @Override
  public <T> void marshalCollection(MessageBody body, String name, Collection<? extends T> coll, Class<T> clazz) throws MessageException {
    if (coll == null) return;
    ClassMarshaller marshaller = findMarshallerForClass(clazz);
    if (marshaller == null) {
      throw new MessageException(106, "No marshaller registered for '" + name + "' (" + clazz.getName() + ")");
    }
    // Writes the count from size, then each element under indices 0 to size-1 in iteration order.
    // For strings ["a", null, "b"], count is 3 and index 1 stays empty because the marshaller
    // writes nothing for null.
    Prefix prefix = new Prefix(name);
    int count = coll.size();
    body.setInt(prefix.eval("count"), count);
    
    int i = 0;
    for (T value : coll) {
      marshaller.marshalClass(body, prefix.eval(i++), value);
    }
  }
  
  // --------------------------------------------------------------------------
  
  //--------------------------------------------------------------------------
  
  private static class StringMarshaller extends ClassMarshallerAdapter<String> {
    
    public StringMarshaller() {
      super(String.class);
    }
    
    @Override
    public String unmarshalClass(MessageBody body, String name) {
      return body.getString(name, null);
    }
    
    @Override
    public void marshalClass(MessageBody body, String name, String s) {
      if (s != null) {
        body.setString(name, s);
      }
    }
  }
  
  //--------------------------------------------------------------------------
  
  private static class CharSequenceMarshaller extends ClassMarshallerAdapter<CharSequence> {
    
    public CharSequenceMarshaller() {
      super(CharSequence.class);
    }
    
    @Override
    public CharSequence unmarshalClass(MessageBody body, String name) {
      // Always returns a String, since the value is read back from the stored string form.
      return body.getString(name, null);
    }
    
    @Override
    public void marshalClass(MessageBody body, String name, CharSequence s) {
      if (s != null) {
        body.setString(name, s.toString());
      }
    }
  }
  
  //--------------------------------------------------------------------------
  
  private static class BooleanMarshaller extends ClassMarshallerAdapter<Boolean> {
    
    public BooleanMarshaller() {
      super(Boolean.class);
    }
    
    @Override
    public Boolean unmarshalClass(MessageBody body, String name) {
      // Presence is tested through the string form first, so an absent key yields null rather than
      // the false default.
      if (body.getString(name, null) == null) return null;
      return body.getBoolean(name, false);
    }
    
    @Override
    public void marshalClass(MessageBody body, String name, Boolean b) {
      if (b != null) {
        body.setBoolean(name, b);
      }
    }
  }
  
  //--------------------------------------------------------------------------
  
  private static class IntegerMarshaller extends ClassMarshallerAdapter<Integer> {
    
    public IntegerMarshaller() {
      super(Integer.class);
    }
    
    @Override
    public Integer unmarshalClass(MessageBody body, String name) {
      // -1 doubles as the absent default; a stored -1 is told apart by checking that the key has a
      // string value.
      int n = body.getInt(name, -1);
    	// Test if integer exists before concluding it is an integer.
      if (n == -1 && body.getString(name, null) == null) return null;
      return n;
    }
    
    @Override
    public void marshalClass(MessageBody body, String name, Integer n) {
      if (n != null) {
        body.setInt(name, n);
      }
    }
  }
  
  //--------------------------------------------------------------------------
  
  private static class FloatMarshaller extends ClassMarshallerAdapter<Float> {
    
    public FloatMarshaller() {
      super(Float.class);
    }
    
    @Override
    public Float unmarshalClass(MessageBody body, String name) throws MessageException {
      // NaN marks absence, so any NaN read back, whether stored or defaulted, becomes null.
      float f = body.getFloat(name, Float.NaN);
      if (Float.isNaN(f)) return null;
      return f;
    }

    @Override
    public void marshalClass(MessageBody body, String name, Float obj) throws MessageException {
      if (obj != null) {
        body.setFloat(name, obj);
      }
    }
  }
  
  //--------------------------------------------------------------------------
  
  private static class DoubleMarshaller extends ClassMarshallerAdapter<Double> {
    
    public DoubleMarshaller() {
      super(Double.class);
    }
    
    @Override
    public Double unmarshalClass(MessageBody body, String name) throws MessageException {
      // Same NaN-as-absent rule as FloatMarshaller.
      double d = body.getDouble(name, Double.NaN);
      if (Double.isNaN(d)) return null;
      return d;
    }

    @Override
    public void marshalClass(MessageBody body, String name, Double obj) throws MessageException {
      if (obj != null) {
        body.setDouble(name, obj);
      }
    }
  }
  
  //--------------------------------------------------------------------------
  
  private static class CharacterMarshaller extends ClassMarshallerAdapter<Character> {
    
    public CharacterMarshaller() {
      super(Character.class);
    }
    
    @Override
    public Character unmarshalClass(MessageBody body, String name) {
      String c = body.getString(name, null);
      // Only a one-character string counts as a Character; empty or longer values give null.
      if (c == null || c.length() != 1) return null;
      return new Character(c.charAt(0));
    }
    
    @Override
    public void marshalClass(MessageBody body, String name, Character c) {
      if (c != null) {
        body.setString(name, c.toString());
      }
    }
  }
  
  //--------------------------------------------------------------------------
  
  private static class DateMarshaller extends ClassMarshallerAdapter<Date> {
    
    public DateMarshaller() {
      super(Date.class);
    }

    @Override
    public Date unmarshalClass(MessageBody body, String name) {
      Date d = null;
      // Stored as decimal epoch milliseconds. An absent or empty value gives null, while text such
      // as 12x raises MessageException 106.
      String sMillis = body.getString(name, "");
      if (sMillis.length() > 0) {
        try {
          d = new Date(Long.parseLong(sMillis));
        } catch (NumberFormatException e) {
          throw new MessageException(106, "Invalid date '" + sMillis + "' for '" + name + "'");
        }
      }
      return d;
    }

    @Override
    public void marshalClass(MessageBody body, String name, Date d) {
      if (d != null) {
        body.setString(name, Long.toString(d.getTime()));
      }
    }
  }

  //--------------------------------------------------------------------------
  
  private static class LongMarshaller extends ClassMarshallerAdapter<Long> {
    
    public LongMarshaller() {
      super(Long.class);
    }
    
    @Override
    public Long unmarshalClass(MessageBody body, String name) {
      // Written as a string but read through getLong; a -1 is resolved by the same presence check
      // as in IntegerMarshaller.
      long n = body.getLong(name, -1);
    	// Test if integer exists before concluding it is an integer.
      if (n == -1 && body.getString(name, null) == null) return null;
      return new Long(n);
    }
    
    @Override
    public void marshalClass(MessageBody body, String name, Long n) {
      if (n != null) {
        body.setString(name, n.toString());
      }
    }
  }
  
  //--------------------------------------------------------------------------
  
  private static class ShortMarshaller extends ClassMarshallerAdapter<Short> {
    
    public ShortMarshaller() {
      super(Short.class);
    }
    
    @Override
    public Short unmarshalClass(MessageBody body, String name) {
      // Same -1 presence rule as IntegerMarshaller, with values written as strings.
      short n = body.getShort(name, (short)-1);
    	// Test if integer exists before concluding it is an integer.
      if (n == -1 && body.getString(name, null) == null) return null;
      return new Short(n);
    }
    
    @Override
    public void marshalClass(MessageBody body, String name, Short n) {
      if (n != null) {
        body.setString(name, n.toString());
      }
    }
  }
  
  //--------------------------------------------------------------------------
  
  private static class TimestampMarshaller extends ClassMarshallerAdapter<Timestamp> {
    
    public TimestampMarshaller() {
      super(Timestamp.class);
    }
    
    @Override
    public Timestamp unmarshalClass(MessageBody body, String name) {
      // Milliseconds are stored under name and nanoseconds under name plus .nano. Presence is
      // checked through getKeys because -1 ms is itself a valid time.
      long n = body.getLong(name, -1);
      int nanos = body.getInt(name+".nano", 0);
    	// Test if integer exists before concluding it is an integer.
      if (n == -1 && !body.getKeys().contains(name)) return null;
      Timestamp ts =  new Timestamp(n);
      // setNanos replaces the whole fractional second, so the sub-second part comes from .nano. If
      // .nano is absent it defaults to 0, and 1500 ms reads back as 1000 ms.
      ts.setNanos(nanos);
      
      return ts;
    }
    
    @Override
    public void marshalClass(MessageBody body, String name, Timestamp n) {
      if (n != null) {
        // getNanos repeats the millisecond part already in getTime, so the two stored fields agree
        // when read back.
        body.setLong(name, n.getTime());
        body.setInt(name+".nano",n.getNanos());
      }
    }
  }

//--------------------------------------------------------------------------
  
private static class PropertiesMarshaller extends ClassMarshallerAdapter<Properties> {
  
  public PropertiesMarshaller() {
    super(Properties.class);
  }
  
  @Override
  public Properties unmarshalClass(MessageBody body, String name) {
	  
	  // Returns an empty Properties, never null, when the key is absent, empty or unparsable;
	  // parse errors are only printed.
	  Properties prop = new Properties();
	  String xmlProp = body.getString(name,null);
	  
	  try  
	  {  
	  if (xmlProp != null && xmlProp.length() > 0)
	  {
		  // The stored text is the XML produced by marshalClass, so it is encoded to UTF-8 bytes
		  // for loadFromXML.
		  InputStream is = new ByteArrayInputStream(xmlProp.getBytes("UTF-8"));
		  prop.loadFromXML(is);
	  
	  }
	  }catch (Exception e)
	  {
		  e.printStackTrace();
	  }
	  
	  if (_debugLog())
		  _log("unmarshalClass "+name+":"+prop);
	  return prop;
  }
  
  @Override
  public void marshalClass(MessageBody body, String name, Properties prop) {
	  
	  // Collects bytes by widening each one to a char, which is the ISO-8859-1 mapping, so the
	  // UTF-8 bytes from storeToXML are held as Latin-1 text.
	  OutputStream output = new OutputStream() {
		    private StringBuilder string = new StringBuilder();
		    @Override
		    public void write(int b) throws IOException {
		        this.string.append((char) (b & 0xFF) );
		    }
  
		    public String toString() {
		        return this.string.toString();
		    }
		};
	  
    if (prop != null) {
    	try
    	{
		prop.storeToXML(output, "");
		// Re-encoding as ISO-8859-1 recovers the exact bytes, which are then decoded as UTF-8. For
		// example, é is written as C3 A9, held as two chars, turned back into C3 A9 and decoded to
		// é.
		body.setString(name, new String(output.toString().getBytes("ISO-8859-1"), "UTF-8"));
		
    	}catch (IOException e)
    	{
    		e.printStackTrace();
    		// An empty string reads back as an empty Properties; a null prop writes nothing and
    		// also reads back as empty.
    		body.setString(name, "");
    	}
    }
  }
}
//--------------------------------------------------------------------------

  private static class BigDecimalMarshaller extends ClassMarshallerAdapter<BigDecimal> {
    
    private static BigDecimalMarshaller instance;
    
    private BigDecimalMarshaller() {
      super(BigDecimal.class);
    }
    
    public static BigDecimalMarshaller getInstance() {
      // Creates the instance on the first call and returns that same instance afterwards.
      return instance == null ? instance = new BigDecimalMarshaller() : instance;
    }
    
    @Override
    public BigDecimal unmarshalClass(MessageBody body, String name) {
      String strval = body.getString(name, null);
      // Stored in BigDecimal.toString form; any non-numeric text, including an empty string, makes
      // the constructor throw NumberFormatException.
      return strval == null ? null : new BigDecimal(strval);
    }
    
    @Override
    public void marshalClass(MessageBody body, String name, BigDecimal money) {
      if (money != null) {
        body.setString(name, money.toString());
      }
    }
  }
  
  
//--------------------------------------------------------------------------
private static boolean _debugLog() {
	 
    // Callers guard _log with this so that debug message strings are only built when debug logging
    // is enabled.
    return logger.isDebugEnabled(); 
   
 }
 
 //--------------------------------------------------------------------------
 
 private static void _log(String aMessage) {
   logger.debug(aMessage);
 }
  
}
