/*
 * Converts bean objects to and from a MessageBody by reflection. Getter, is-getter and setter
 * methods are grouped into named properties, and each property value is written under a key
 * derived from the object's name and the property name; reading reverses this. Properties are
 * split into an ordered required list and an optional map, which the factory methods and the
 * add/remove calls set up before marshalClass and unmarshalClass read them. Collections, Maps with
 * String or enum keys, and text marked for control-character conversion get their own encodings.
 * On read, one of three builders creates the object: a concrete or stub class filled through
 * setters or a matching constructor, a static builder method with a fluent chain, or a dynamic
 * proxy that returns the stored values.
 */
package com.taltalix.service.message.marshaller;

import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.MessageUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Relies on ClassMarshallerBase for getTargetClass and for the per-value marshal, unmarshal and
 * unmarshalParameterizedClass calls that each property hands off to.
 */
public class BeanMarshaller<T> extends ClassMarshallerBase<T> {

    /**
     * Every _log call in this class is guarded by _debugLog, so message strings are built only
     * when debug logging is on.
     */
    public static Logger logger = Logger.getLogger(BeanMarshaller.class);

    //
    //    Instance data.
    //

    private Class<? extends T> m_stubClass;
    /**
     * Optional properties by name, found at construction. addRequiredProperty moves an entry out
     * of this map, so a name sits either here or in m_requiredProperties, never in both.
     */
    private Map<String, Property> m_propertiesByName;
    /**
     * Required names in the order they were added. unmarshalClass reads them in this order, and
     * the builders pass their values as constructor or builder() arguments in this same order.
     */
    private List<String> m_required = new ArrayList<String>();
    private Map<String, Property> m_requiredProperties = new HashMap<String, Property>();
    /**
     * Fallback values that apply to required properties only. A key mapped to null still counts as
     * a default, so a missing required property can be accepted as null.
     */
    private Map<String, Object> m_defaults = new HashMap<String, Object>();
    /**
     * Names whose Collection values are written and read. A Collection-valued property not listed
     * here is skipped in both directions, while Map values are not gated by this set.
     */
    private Set<String> m_collectionProperties = new HashSet<String>();
    /**
     * Set only by createWithBuilder, and consulted only when the target class is an interface.
     */
    private boolean  m_builderPattern = false;
    /**
     * Properties whose plain values go through MessageUtils control-character conversion on write
     * and the reverse conversion on read.
     */
    private Set<String> m_cntrlToXmlProperties = new HashSet<String>();


    /**
     * Discovers the property table once. exclude may be null, and recursive also collects
     * accessors and mutators from supertypes.
     */
    protected BeanMarshaller(Class<T> beanClass, Collection<String> exclude, boolean recursive) {

        super(beanClass);

        m_propertiesByName = findProperties(beanClass, exclude, recursive);
    }



    protected BeanMarshaller(Class<T> beanClass) {

        // Non-recursive with no exclusions, so only methods declared directly on beanClass are
        // used.
        this(beanClass, null, false);
    }

    protected BeanMarshaller(Class<T> beanClass, boolean recursive) {

        this(beanClass, null, recursive);
    }

    //
    //    Factory methods.
    //

    public static <T> BeanMarshaller<T> create(Class<T> beanClass) {

        return new BeanMarshaller<T>(beanClass);
    }
    
    public static <T> BeanMarshaller<T> create(Class<T> beanClass, boolean recursive) {

        return new BeanMarshaller<T>(beanClass, recursive);
    }

    /**
     * Names are added in argument order, which becomes the constructor or builder() argument
     * order. A name that is not found is only logged.
     */
    public static <T> BeanMarshaller<T> create(Class<T> beanClass, String... requiredProperties) {

        BeanMarshaller<T> marshaller = new BeanMarshaller<T>(beanClass);

        for (String s : requiredProperties) {
            marshaller.addRequiredProperty(s);
        }

        return marshaller;
    }

    public static <T> BeanMarshaller<T> create(Class<T> beanClass,
                                               Collection<String> requiredProperties,
                                               Collection<String> excludedProperties,
                                               boolean recursive) {
        
        BeanMarshaller<T> marshaller = new BeanMarshaller<T>(beanClass, excludedProperties, recursive);
        
        // requiredProperties is iterated here with no null check, so pass an empty collection for
        // none; createWithStub does accept null.
        for (String s : requiredProperties) {
            marshaller.addRequiredProperty(s);
        }
        
        return marshaller;
    }


    /**
     * unmarshalClass instantiates the stub class in place of beanClass when beanClass is an
     * interface. For a concrete beanClass the stub is ignored.
     */
    public static <T> BeanMarshaller<T> createWithStub(Class<T> beanClass,
                                                       Class<? extends T> stubClass,
                                                       String... requiredProperties) {

        BeanMarshaller<T> marshaller = new BeanMarshaller<T>(beanClass);

        marshaller.setStubClass(stubClass);

        for (String s : requiredProperties) {
            marshaller.addRequiredProperty(s);
        }

        return marshaller;
    }


    public static <T> BeanMarshaller<T> createWithStub(Class<T> beanClass,
                                                       Class<? extends T> stubClass,
                                                       Collection<String> requiredProperties,
                                                       Collection<String> excludedProperties,
                                                       boolean recursive) {

        BeanMarshaller<T> marshaller = new BeanMarshaller<T>(beanClass, excludedProperties, recursive);

        marshaller.setStubClass(stubClass);

        if (requiredProperties != null) {
            for (String s : requiredProperties) {
                marshaller.addRequiredProperty(s);
            }
        }

        return marshaller;
    }


    public static <T> BeanMarshaller<T> createWithBuilder(Class<T> beanClass,
                                                          Class<? extends T> stubClass,
                                                          String... requiredProperties) {

        BeanMarshaller<T> marshaller = createWithStub(beanClass, stubClass, requiredProperties);

        // Set after construction. The flag switches unmarshalClass to the stub's static builder()
        // path, and only for interface targets.
        marshaller.m_builderPattern = true;

        return marshaller;
    }


    public static <T> BeanMarshaller<T> createWithBuilder(Class<T> beanClass,
                                                          Class<? extends T> stubClass,
                                                          Collection<String> requiredProperties,
                                                          Collection<String> excludedProperties,
                                                          boolean recursive) {

        BeanMarshaller<T> marshaller = createWithStub(beanClass, stubClass, requiredProperties, excludedProperties, recursive);

        marshaller.m_builderPattern = true;

        return marshaller;
    }


    /**
     * Returns only properties that have an accessor and are not excluded. The recursive variant
     * merges inherited methods first.
     */
    protected static Map<String, Property> findProperties(Class clazz, Collection<String> exclude, boolean recursive) {

        Map<String, Property> propertyMap = null;
        
        if (!recursive) {
            propertyMap = findClassProperties(clazz, exclude);
        } else {
            propertyMap = findPropertiesRecursively(clazz, exclude, recursive);
        }

        // Remove any non get/set properties and excluded properties.
        Set<String> propertyNames = new HashSet<String>(propertyMap.keySet());

        // Iterates a copy of the key set, so entries can be removed from propertyMap without a
        // ConcurrentModificationException.
        for (String propertyName : propertyNames) {

            // A setter-only property is dropped because both directions need the accessor: to read
            // the value, and for its return type.
            if (propertyMap.get(propertyName).im_accessor == null ||
                (exclude != null && exclude.contains(propertyName))) {

                propertyMap.remove(propertyName);
            }
        }

        return propertyMap;
    }


    /**
     * Builds the table top-down. Inherited properties are gathered first; then the class's own
     * declared methods replace any accessor or mutator they redeclare, and inherited halves that
     * are not redeclared are kept.
     */
    protected static Map<String, Property> findPropertiesRecursively(Class clazz, Collection<String> exclude, boolean recursive) {

        if (!recursive) {
            return findClassProperties(clazz, exclude);
        }
        
        Map<String, Property> propertyMap = new HashMap<String, Property>();
        
        // Interfaces have no superclass, so their super-interfaces are walked instead. For a name
        // found in several super-interfaces, the last one merged replaces the earlier ones.
        if (clazz.isInterface()) {
            
            Class[] interfaces = clazz.getInterfaces();
            
            if (interfaces != null && interfaces.length > 0) {
                // merge map
                for (Class interfaceClazz : interfaces) {
                    
                    propertyMap.putAll(findPropertiesRecursively(interfaceClazz, exclude, recursive));
                }
            }
            
        } else {
            
            Class superClazz = clazz.getSuperclass();
            // The recursion ends because findClassProperties returns an empty map for Object, and
            // Object's superclass is null.
            if (superClazz != null) {
                // merge map
                propertyMap.putAll(findPropertiesRecursively(superClazz, exclude, recursive));
            }
        } 

        Map<String, Property> classProperties = findClassProperties(clazz, exclude);

        Property newProperty = null;
        Property existingProperty = null;

        if (classProperties != null && classProperties.size() > 0) {
            
            for (String key : classProperties.keySet()) {
                
                newProperty = classProperties.get(key);

                // Merging into the existing Property, rather than replacing it, keeps an inherited
                // setter when a subclass redeclares only the getter. For example, getName declared
                // here keeps the superclass's setName.
                if (propertyMap.containsKey(key)) {
                    
                    existingProperty = propertyMap.get(key);
                    
                    if (newProperty.im_accessor != null) {
                        existingProperty.im_accessor = newProperty.im_accessor;
                    }

                    if (newProperty.im_mutator != null) {
                        existingProperty.im_mutator = newProperty.im_mutator;
                    }
                    
                } else {
                    
                    propertyMap.put(key, newProperty);
                } 
            } 
        }
        
        return propertyMap;
    }



    protected static Map <String,Property> findClassProperties(Class clazz, Collection<String> exclude) {

        Map<String, Property> propertyMap = new HashMap<String, Property>();

        // Object is skipped, so getClass is never reported as a property.
        if (clazz == Object.class) {
            return propertyMap;
        }

        Method[] methods = clazz.getDeclaredMethods();

        for (Method m : methods) {

            String name = m.getName();

            if (name.startsWith("get")) {

                // getXyz() accessor.

                if (m.getParameterTypes().length > 0) {
                    // A get method that takes parameters is not a bean getter.
                    continue;
                }

                Class returnType = m.getReturnType();

                // Only the declared types Collection, Set and List are kept, because those are the
                // collection types unmarshalProperty can rebuild.
                if (returnType != null &&
                    Collection.class.isAssignableFrom(returnType) &&
                    !Collection.class.equals(returnType) &&
                    !Set.class.equals(returnType) &&
                    !List.class.equals(returnType)) {

                    // This property returns a specialized Collection or Set
                    // instance (probably as a convenience).  We skip over it.

                    continue;
                }

                // getFooBar becomes fooBar: the fourth character is lower-cased and the rest is
                // kept.
                String propName = Character.toLowerCase(name.charAt(3)) + name.substring(4);

                Property property = propertyMap.get(propName);

                if (property == null) {

                    property = new Property(propName);

                    propertyMap.put(propName, property);
                }

                property.im_accessor = m;

            } else if (name.startsWith("is")) {

                // isXyz() accessor.

                if (m.getParameterTypes().length > 0) {
                    continue;
                }

                // isActive becomes active. The return type is not checked, so any no-argument
                // method starting with is qualifies.
                String propName = Character.toLowerCase(name.charAt(2)) + name.substring(3);

                Property property = propertyMap.get(propName);

                if (property == null) {

                    property = new Property(propName);

                    propertyMap.put(propName, property);
                }

                property.im_accessor = m;

            } else if (name.startsWith("set")) {

                // setXyz() mutator.

                Class[] parameterTypes = m.getParameterTypes();

                // Only single-argument setters count. setFooBar(x) maps to fooBar and shares the
                // Property created for getFooBar.
                if (parameterTypes.length != 1) {
                    continue;
                }

                String propName = Character.toLowerCase(name.charAt(3)) + name.substring(4);

                Property property = propertyMap.get(propName);

                if (property == null) {

                    property = new Property(propName);

                    propertyMap.put(propName, property);
                }

                property.im_mutator = m;
            }
        }

        return propertyMap;
    }


    public void setStubClass(Class<? extends T> stubClass) {

        m_stubClass = stubClass;
    }


    /**
     * Returns this for chaining. The value is consulted only for names in m_required.
     */
    public BeanMarshaller<T> addDefaultValue(String propName, Object value) {

        m_defaults.put(propName, value);

        return this;
    }

    /**
     * Moves a property from the optional map to the required list. Calling it twice for one name
     * logs the second call and adds nothing, because the entry is no longer in m_propertiesByName.
     */
    public void addRequiredProperty(String propName) {

        Property property = m_propertiesByName.get(propName);

        if (property != null) {

            m_required.add(propName);
            m_requiredProperties.put(propName, property);
            m_propertiesByName.remove(propName);

        } else if (_debugLog()) {

            _log("Can't add required property: " + propName);
        }
    }

    /**
     * Removes the name from all three tables, so the property is neither required nor optional and
     * is no longer marshalled at all.
     */
    public void removeRequiredProperty(String propName) {

        m_propertiesByName.remove(propName);
        m_requiredProperties.remove(propName);
        m_required.remove(propName);
    }

    /**
     * Registration is by name only; nothing checks that the property actually has a Collection
     * type.
     */
    public BeanMarshaller<T> addCollectionProperty(String propName) {

        m_collectionProperties.add(propName);

        return this;
    }

    public BeanMarshaller<T> addCntrlToXmlProperty(String propName) {

        m_cntrlToXmlProperties.add(propName);

        return this;
    }

    /**
     * Marks every property declared directly on the target class as a collection property. It then
     * adds to the optional map any of those that are neither optional nor required yet.
     */
    public BeanMarshaller<T> addCollectionProperties() {

        Map<String, Property> map = findProperties(getTargetClass(), null, false);

        for (String s : map.keySet()) {

            addCollectionProperty(s);
        }

        // The scan ignores the constructor's exclusions, so properties excluded there, or dropped
        // by removeRequiredProperty, come back as optional here.
        map.keySet().removeAll(m_propertiesByName.keySet());
        map.keySet().removeAll(m_requiredProperties.keySet());
        m_propertiesByName.putAll(map);

        return this;
    }


    /**
     * Chooses how to read one property from its accessor's declared return type. It tries, in
     * turn, a parameterized Set, the other collection types, Map, any other parameterized type,
     * and finally a plain value.
     */
    protected Object unmarshalProperty(MessageBody body, String name, String propName, Method method) {

        Class returnType = method.getReturnType();
        

        if (_debugLog()) {
            _log("UnmarshalProperty " + name + "." + propName + ", returnType " + returnType);
        }

        // A parameterized Set is rebuilt as a HashSet from the list that unmarshalCollection
        // returns, so duplicate elements collapse.
        if (Set.class.equals(returnType)) {
            
            if (!m_collectionProperties.contains(propName)) {
                return null;
            }
            
            Type type = method.getGenericReturnType();
            
            if (type instanceof ParameterizedType) {

                // The element type argument must be a Class. A wildcard or type variable fails
                // this cast, and unmarshalClass wraps the ClassCastException as a
                // MessageException.
                Class clazz = (Class)((ParameterizedType)type).getActualTypeArguments()[0];

                Collection collection = unmarshalCollection(body, name, propName, clazz);

                if (collection == null) {
                    return null;
                }

                return new HashSet(collection);

            } 
        }

        // Reached by parameterized Collection and List types and by a raw Set. An unregistered
        // collection property reads as null.
        if (Collection.class.equals(returnType)||
            List.class.equals(returnType) ||
            Set.class.equals(returnType)) {
            
            if (!m_collectionProperties.contains(propName)) {
                return null;
            }
            
            Type type = method.getGenericReturnType();
            
            if (type instanceof ParameterizedType) {

                Class clazz = (Class)((ParameterizedType)type).getActualTypeArguments()[0];

                // The result is the ArrayList from unmarshalCollection, whether the return type is
                // Collection or List.
                return unmarshalCollection(body, name, propName, clazz);
            } 

            // If the return type is not parameterized, fall through to the
            // generic unmarshalling below.
        }

        if (Map.class.equals(returnType)) {

            //Supported Maps use String or Enum keys and a value type
            //whose Class can be found from the return type's type parameters

            Type type = method.getGenericReturnType();

            if (type instanceof ParameterizedType) {

                Type[] typeArgs = ((ParameterizedType)type).getActualTypeArguments();

                if (typeArgs[1] instanceof Class) {

                    Class<?> valueClass = (Class)typeArgs[1];

                    // Checked before the general Class branch because String.class is itself a
                    // Class. A non-enum Class key falls through to the parameterized path below.
                    if (typeArgs[0] == String.class) {

                        return unmarshalMap(body, name, propName, valueClass);

                    } else if (typeArgs[0] instanceof Class) {

                        Class<?> argClass = (Class) typeArgs[0];

                        if (Enum.class.isAssignableFrom(argClass)) {

                            Class<? extends Enum> enumClass = (Class<? extends Enum>) argClass;

                            return unmarshalEnumMap(body, name, propName, enumClass, valueClass);
                        }
                    } else if (_debugLog()) {

                        _log("UnmarshalProperty can't unmarshall unknown Map key class: " +
                             typeArgs[0]);
                    }
                } else if (_debugLog()) {

                    _log("UnmarshalProperty can't unmarshall unknown Map value class: " +
                         typeArgs[1]);
                } 
            }
        }


        // Other generic types, and Maps not handled above, go to unmarshalParameterizedClass with
        // the raw class and its type arguments. Control-character conversion is not applied on
        // this path.
        Type genericType = method.getGenericReturnType();

        if (genericType instanceof ParameterizedType) {

            ParameterizedType paramType = (ParameterizedType)genericType;

            Class rawClass = (Class)paramType.getRawType();

            Type[] paramTypes = paramType.getActualTypeArguments();

            return unmarshalParameterizedClass(body, name, rawClass, paramTypes);
        }

        
        // For plain values, a property registered for conversion has its value replaced by
        // convertCntrlFromXml applied to the value's toString.
        Object ret = unmarshal(body, name, returnType);
        
        if (m_cntrlToXmlProperties.contains(propName)) {
            if (ret != null)
                ret = MessageUtils.convertCntrlFromXml(ret.toString());
        } 

        return ret;
    }


    /**
     * Reads an element count, then one element per index under the prefix. A missing count, read
     * as -1, returns null, while a count of 0 returns an empty list, so absent and empty
     * collections stay distinct.
     */
    protected Collection unmarshalCollection(MessageBody body, String name, String propName, Class clazz) {

        Marshaller.Prefix prefix = new Marshaller.Prefix(name);

        int count = body.getInt(prefix.eval("count"), -1);

        if (count < 0) {
        	
        	if (_debugLog()) {
                _log("Collection " + name + " was empty");
            }
        	
            return null;
        }

        Collection coll = new ArrayList();

        for (int i = 0; i < count; i++) {

            Object value = unmarshal(body, prefix.eval(i), clazz);

            // Elements that read as null are dropped. With count 3 and index 1 empty, the list
            // ends up with 2 entries.
            if (value != null) {

                coll.add(value);
            }
        }
        if (_debugLog()) {
            _log(name + ":" + coll);
        }

        
        return coll;
    }


    /**
     * The key list is stored under the map's own name, and each value under a key derived from
     * that name and the key, mirroring marshalMap. A missing key list yields null.
     */
    protected Map unmarshalMap(MessageBody body, String name, String propName, Class valueClass) {

        List<String> keys = body.getStrings(name);

        if (keys == null) {
            return null;
        }

        Marshaller.Prefix prefix = new Marshaller.Prefix(name);
        Map map = new HashMap();

        for (String key : keys) {

            Object value = unmarshal(body, prefix.eval(key), valueClass);

            // Keys whose value reads as null are left out of the map.
            if (value != null) {

                map.put(key, value);
            }
        }

        if (_debugLog()) {
            _log(name + ":" + map);
        }

        return map;
    }

    /**
     * Uses the same layout as unmarshalMap, but each key string is turned back into a constant by
     * Enum.valueOf. An unknown name throws IllegalArgumentException, which unmarshalClass wraps.
     */
    protected < K extends Enum<K>, V> Map unmarshalEnumMap(MessageBody body, String name, String propName, Class<K> enumClass, Class<V> valueClass) {

        List<String> keyStrings = body.getStrings(name);

        if (keyStrings == null) {
            return null;
        }

        Marshaller.Prefix prefix = new Marshaller.Prefix(name);

        // EnumMap needs the enum class up front, which is why enumClass is passed in from the
        // accessor's type arguments.
        Map<K, V> map = new EnumMap<K,V>(enumClass);

        for (String keyString : keyStrings) {

            K key = Enum.valueOf(enumClass, keyString);

            V value = unmarshal(body, prefix.eval(keyString), valueClass);

            if (value != null) {

                map.put(key, value);
            }
        }

        if (_debugLog()) {
            _log(name + ":" + map);
        }

        return map;
    }



    /**
     * Mirrors unmarshalProperty. Registered collections get the count-and-index layout, any Map
     * gets the key-list layout, and everything else goes to marshal, converted first if the
     * property is registered for control-character conversion.
     */
    protected void marshalProperty(MessageBody body, String name, String propName, Object obj) {

        if (_debugLog()) {
            _log("Marshal property: " + name + "=" + obj);
        }
        
        if (obj instanceof Collection ||
            obj instanceof List ||
            obj instanceof Set) {
            // Collections are marshalled only for registered collection
            // properties; otherwise they are skipped.
            if (m_collectionProperties.contains(propName))
                marshalCollection(body, name, propName, (Collection)obj);
        } else if (obj instanceof Map) {

            marshalMap(body, name, propName, (Map)obj);

        } else {
	        // The value is replaced by convertCntrlToXml applied to its toString before it is
	        // written.
	        if (m_cntrlToXmlProperties.contains(propName)) {
	            if (obj != null)
	                obj = MessageUtils.convertCntrlToXml(obj.toString());
	        } 
            marshal(body, name, obj);
        }
    }

    /**
     * Writes the element count first, then each element under its index from 0 to size-1 in
     * iteration order. For a Set, that order is whatever the set's iterator gives.
     */
    protected void marshalCollection(MessageBody body, String name, String propName, Collection coll) {

        int count = coll.size();

        Marshaller.Prefix prefix = new Marshaller.Prefix(name);

        body.setInt(prefix.eval("count"), count);

        int i = 0;

        for (Object obj : coll) {

            marshal(body, prefix.eval(i), obj);

            i++;
        }
    }

    /**
     * Writes the key list under name, then each non-null value under a key derived from its key
     * string. A key whose value is null is still listed but gets no value entry.
     */
    protected void marshalMap(MessageBody body, String name, String propName, Map map) {

        if (_debugLog()) _log("marshalMap:  name : " + name + " propName: " + propName);

        // The keys are copied to a list once, so the key list and the value loop follow the same
        // order.
        List keys = new ArrayList(map.keySet());

        Collection values = map.values();

           for (Object o: values) {
               if (_debugLog()) _log("value : " + o);
           }

           if (_debugLog()) _log("map keys : " + keys);

        if (_debugLog()) _log("body : " + body.getClass().getName());

        List<String> stringKeys = new ArrayList<String>();

        for (Object key : keys) {

            stringKeys.add( getKeyString(key) );
        }

       body.setStrings(name, stringKeys);

        Marshaller.Prefix prefix = new Marshaller.Prefix(name);
        
        if (_debugLog()) _log("Prefix : " + prefix.toString());

        for (Object key : keys) {

            Object value = map.get(key);

            if (_debugLog()) _log("value " + value);

            if (value != null) {

                // Uses the same getKeyString as the key list, so the reader's prefix.eval(key)
                // finds this entry.
                marshal(body, prefix.eval(getKeyString(key)), value);
            }
        }

    }


    // Enum keys are written by name, other keys by toString().
    private String getKeyString(Object key) {

       // name() is used so that Enum.valueOf in unmarshalEnumMap can reverse it, even when the
       // enum overrides toString.
       if (key instanceof Enum) {

           return ((Enum)key).name();
        }

        return key.toString();
    }

    /**
     * Reads the required properties first, because their values are needed to create the object,
     * then picks a Builder and applies each optional property. Returns null rather than throwing
     * when a required property has neither a value nor a default.
     */
    public T unmarshalClass(MessageBody body, String name) throws MessageException {

        Marshaller.Prefix prefix = new Marshaller.Prefix(name);

        Builder builder = null;

        if (_debugLog()) {
            _log("Unmarshal " + name);
        }

        try {
            List<PropertyValue> requiredProps = new ArrayList<PropertyValue>();

        
            for (String propName : m_required) {

                Property property = m_requiredProperties.get(propName);
                
                // The accessor supplies the value's type, and the value is read under this
                // object's prefix plus the property name.
                Object value = unmarshalProperty(body, prefix.eval(propName), propName, property.im_accessor);

                if (value == null) {
                    
                    // Example: a required port that is missing uses 80 when defaults hold {port:
                    // 80}, and null when they hold {port: null}; with no entry at all, the whole
                    // object reads as null.
                    value = m_defaults.get(propName);
                    
                    if (value == null && !m_defaults.containsKey(propName)) {
                        
                        if (_debugLog()) {
                            _log("Required property " + propName + " not found");
                        }
                        
                        return null;
                    }
                }
                requiredProps.add(new PropertyValue(property, value));
            }

            Class<T> targetClass = getTargetClass();

            // An interface with the builder flag uses the stub's static builder(), an interface
            // with a stub fills the stub as a bean, and an interface without a stub becomes a
            // proxy. A concrete class is always built directly, ignoring both stub and flag.
            if (targetClass.isInterface()) {

                if (m_builderPattern) {
                    
                    builder = new BuilderPatternBeanBuilder(m_stubClass, requiredProps);

                } else if (m_stubClass != null) {

                    builder = new BeanBuilder(m_stubClass, requiredProps);

                } else {

                    builder = new ProxyBuilder(targetClass, requiredProps);
                }

            } else {

                builder = new BeanBuilder(targetClass, requiredProps);
            }
            
            // Optional properties come from a HashMap, so they are applied in no fixed order. Each
            // non-null value is passed to the builder.
            for (Map.Entry<String, Property> e : m_propertiesByName.entrySet()) {
            
                String propName = e.getKey();
                Property property = e.getValue();
    
                Object value = unmarshalProperty(body, prefix.eval(propName), propName, property.im_accessor);
                
                if (value == null) {
                    
                    // A proxy whose method has a primitive return type throws NullPointerException
                    // when the handler returns null, so missing primitive properties are stored as
                    // zero or false instead. Bean builders simply leave the field as constructed.
                    if (builder instanceof ProxyBuilder) {

                    	if (property.im_accessor.getReturnType() == boolean.class) {
                            builder.setProperty(property, false);
                    	} else if (property.im_accessor.getReturnType() == short.class) {
                            builder.setProperty(property, (short)0);
                    	} else if (property.im_accessor.getReturnType() == int.class) {
                            builder.setProperty(property, 0);
                    	} else if (property.im_accessor.getReturnType() == long.class) {
                            builder.setProperty(property, (long)0);
                    	} else if (property.im_accessor.getReturnType() == char.class) {
                            builder.setProperty(property, (char)0);
                    	} else if (property.im_accessor.getReturnType() == byte.class) {
                            builder.setProperty(property, (byte)0);
                    	} else if (property.im_accessor.getReturnType() == float.class) {
                            builder.setProperty(property, (float)0);
                    	} else if (property.im_accessor.getReturnType() == double.class) {
                            builder.setProperty(property, (double)0);
                    	}
                    }
                    continue;
                }
                builder.setProperty(property, value);
            }

        } catch (Throwable t) {

            // Any failure while reading properties or while creating and filling the builder is
            // wrapped with code 106, with the original as cause.
            throw new MessageException(106,
                                       "Failed to unmarshal " + getTargetClass().getName() + ": " + t,
                                       t);
        }
        
        // finish() runs outside the try, so a MessageException from
        // BuilderPatternBeanBuilder.finish reaches the caller as is.
        T returnObj = (T)builder.finish();
        
        if (_debugLog()) {
            _log("Unmarshalled " + name + ":" + returnObj);
        }

        return returnObj;
    }


    /**
     * Writes required properties in m_required order, then optional ones. Null values are not
     * written, so on read a null required property falls back to its default or makes
     * unmarshalClass return null.
     */
    public void marshalClass(MessageBody body, String name, T obj) throws MessageException {

        Marshaller.Prefix prefix = new Marshaller.Prefix(name);

        if (_debugLog()) {
            _log("name: "+name + " body: " + body);
        }

        try {

            for (String propName : m_required) {
                
                if (_debugLog()) {
                    _log("required: "+propName);
                }
                
                // invokeAccessor rethrows the getter's own exception, which is then wrapped here
                // as a MessageException.
                Object value = m_requiredProperties.get(propName).invokeAccessor(obj);
                
                if (value == null) {
                    
                    // TODO: Perhaps we should fill in the primitive values?
                    
                    continue;
                }
                
                marshalProperty(body, prefix.eval(propName), propName, value);
            }
            
            for (Map.Entry<String, Property> e : m_propertiesByName.entrySet()) {
                
                Object value = e.getValue().invokeAccessor(obj);
                
                if (value == null) {
                    
                    continue;
                }
                
                String propName = e.getKey();

                if (_debugLog()) {
                    _log("prop: "+propName);
                }

                marshalProperty(body, prefix.eval(propName), propName, value);
            }

            
        } catch (Throwable t) {

            throw new MessageException(106,
                                       "Failed to marshal " + getTargetClass().getName() + ": " + t,
                                       t);
        }
    }

    private boolean _debugLog() {
        return logger.isDebugEnabled();
    }
    
    /**
     * Each message is prefixed with the target class, so logs from different marshallers can be
     * told apart.
     */
    private void _log(String message) {
        logger.debug(getTargetClass()+":"+message);
    }
    


    /**
     * Pairs the accessor and mutator found for one property name. Either may be null while methods
     * are being scanned, but findProperties keeps only entries that have an accessor.
     */
    private static class Property {

        private String im_sPropertyName;
        private Method im_accessor;
        private Method im_mutator;


        private Property(String propertyName) {

            im_sPropertyName = propertyName;
        }

        public Method getAccessor() {
            return im_accessor;
        }


        /**
         * Returns null when there is no accessor. An exception thrown by the getter is rethrown as
         * itself, while an Error stays wrapped in the InvocationTargetException.
         */
        public Object invokeAccessor(Object instance) throws Exception {

            Object value = null;

            if (im_accessor != null) {

                try {
                    value = im_accessor.invoke(instance, (Object[])null);
                    
                } catch (InvocationTargetException iet) {
                    
                    if (iet.getTargetException() instanceof Exception) {
                        throw (Exception)iet.getTargetException();
                    }
                    throw iet;
                }
            }

            return value;
        }


        /**
         * With no mutator the value is silently dropped, so a read-only property is never set by
         * BeanBuilder. Exceptions are unwrapped as in invokeAccessor.
         */
        public void invokeMutator(Object instance, Object value) throws Exception {

            if (im_mutator != null) {
                
                try {

                    im_mutator.invoke(instance, value);
                    
                } catch (InvocationTargetException iet) {
                    
                    if (iet.getTargetException() instanceof Exception) {
                        throw (Exception)iet.getTargetException();
                    }
                    throw iet;
                }
            }
        }
    } // End class Property


    /**
     * A required property with its unmarshalled value. These are kept in m_required order so the
     * builders can line values up with parameter types.
     */
    private static class PropertyValue {

        private Property im_property;
        private Object im_value;


        private PropertyValue(Property property, Object value) {

            im_property = property;
            im_value = value;
        }


        public Property getProperty() {
            return im_property;
        }


        public Object getValue() {
            return im_value;
        }
    } // End class PropertyValue


    /**
     * unmarshalClass creates the builder with the required values, calls setProperty for each
     * optional value it applies, then takes the result from finish.
     */
    private interface Builder {

        public void setProperty(Property property, Object value) throws Exception;
        public Object finish();

    } //End interface Builder


    /**
     * Builds a concrete class or stub. It uses a public no-argument constructor followed by
     * setters for the required properties, or else a public constructor that takes the required
     * values directly.
     */
    private static class BeanBuilder implements Builder {

        private Object im_instance;


        private BeanBuilder(Class beanClass, List<PropertyValue> propValues) throws Exception {

            Constructor ctor = null;

            try {
                // getConstructor finds only public constructors.
                ctor = beanClass.getConstructor();
                
            } catch (NoSuchMethodException nsme) {

                // Look for a constructor with a parameter for each of the required
                // properties (in the same order as in the propValues collection).

                Object[] ctorArgs = new Object[propValues.size()];
                // Parameter types must match the accessors' return types exactly and in m_required
                // order. For example, required id (long) then name (String) needs a public
                // constructor (long, String), and newInstance unboxes the stored Long.
                Class[] ctorArgClasses = new Class[propValues.size()];

                for (int i = 0; i < ctorArgs.length; i++) {

                    PropertyValue propValue = propValues.get(i);

                    ctorArgs[i] = propValue.getValue();
                    ctorArgClasses[i] = propValue.getProperty().getAccessor().getReturnType();
                }

                im_instance = beanClass.getConstructor(ctorArgClasses).newInstance(ctorArgs);
            }

            // Non-null only when the no-argument path succeeded. The constructor path has already
            // passed the required values and calls no setters for them.
            if (ctor != null) {
                
                im_instance = ctor.newInstance();
                
                for (PropertyValue propValue : propValues) {
                    setProperty(propValue.getProperty(), propValue.getValue());
                }
            }
        }


        public void setProperty(Property property, Object value) throws Exception {

            property.invokeMutator(im_instance, value);
        }

        
        public Object finish() {

            return im_instance;
        }
    } // End class BeanBuilder


    /**
     * Builds through a static builder method on the stub class. builder(required values...)
     * returns a builder object, each optional property is applied through a fluent method named
     * after it, and finish calls build().
     */
    private static class BuilderPatternBeanBuilder implements Builder {

        private Object im_instance = null;
        private Object im_builderInstance;


        private BuilderPatternBeanBuilder(Class<?> beanClass,
                                          List<PropertyValue> propValues) throws Exception {

            Class[] requiredParamTypes = new Class[propValues.size()];
            Object[] requiredParamValues = new Object[propValues.size()];

            int i = 0;

            for (PropertyValue propValue : propValues) {

                requiredParamTypes[i] = propValue.getProperty().getAccessor().getReturnType();
                requiredParamValues[i] = propValue.getValue();

                i++;
            }

            // builder must be declared on the stub class itself, with parameter types equal to the
            // required accessors' return types, in m_required order.
            Method builderMethod = beanClass.getDeclaredMethod("builder", requiredParamTypes);

            // Method.invoke ignores its first argument when builder is static.
            im_builderInstance = builderMethod.invoke(beanClass, requiredParamValues);
        }


        public void setProperty(Property property, Object value) throws Exception {

            // Strip off the get/is from the name of the accessor method.  The property
            // setter has the same name.

            String methodName = property.getAccessor().getName();

            // getFooBar gives fooBar and isActive gives active. The builder method must take the
            // accessor's return type as its only parameter.
            if (methodName.startsWith("get")) {
                
                methodName = methodName.substring(3,4).toLowerCase() + methodName.substring(4);
                
            } else if (methodName.startsWith("is")) {
                
                methodName = methodName.substring(2,3).toLowerCase() + methodName.substring(3);
                
            } else {

                // FIXME: log Can't determine property setter for ...
                return;
            }

            Method propertyMethod = null;

            // Have to search up through the hierarchy to find the first method
            // with the right signature.

            for (Class<?> clazz = im_builderInstance.getClass().getSuperclass(); clazz != null; )  {
                
                try {
                    propertyMethod = clazz.getDeclaredMethod(methodName, new Class[]{property.getAccessor().getReturnType()});
                    
                    break;
                    
                } catch (NoSuchMethodException nsme) {
                    
                    clazz = clazz.getSuperclass();
                }
            }

            if (propertyMethod != null) {
                // The method's return value replaces the builder, so each property method must
                // return the builder for the chain to continue.
                im_builderInstance = propertyMethod.invoke(im_builderInstance, value);
            }
        }


        public Object finish() {

            try {
                // build must be declared directly on the builder's runtime class. setAccessible
                // lets a non-public build() be called. On any failure the trace is printed and
                // a MessageException is thrown.
                Method buildMethod = im_builderInstance.getClass().getDeclaredMethod("build");
                buildMethod.setAccessible(true);

                im_instance = buildMethod.invoke(im_builderInstance);

            } catch (Exception e) {

                //TODO: Log the stack trace.
                e.printStackTrace();
                throw new MessageException(106, "Failed to build " + im_builderInstance.getClass().getName() + ": " + e, e);
            }

            return im_instance;
        }
    }


    /**
     * Implements an interface that has no stub as a dynamic proxy, whose methods return stored
     * values looked up by method name. It also assembles a toString text from the properties set.
     */
    private static class ProxyBuilder implements Builder {

        private Class im_targetClass;
        private BeanInvocationHandler im_handler;
        private StringBuilder im_toString;


        private ProxyBuilder(Class targetClass, List<PropertyValue> propValues) throws Exception {

            im_toString = new StringBuilder();
            im_targetClass = targetClass;
            // The handler and the text buffer are created before the loop because setProperty
            // writes to both.
            im_handler = new BeanInvocationHandler();

            im_toString.append("[");

            for (PropertyValue propValue : propValues) {
                setProperty(propValue.getProperty(), propValue.getValue());
            }
        }


        public void setProperty(Property property, Object value) throws Exception {

            String methodName = property.im_accessor.getName();

            // Values are keyed by accessor name only, so overloaded methods with the same name
            // share one value, and methods never set return null.
            im_handler.setMethodReturnValue(methodName, value);

            // The value is still stored for the accessor; only the text leaves it out, which keeps
            // the zero char that unmarshalClass fills in for a missing char property out of
            // toString.
            if (value instanceof Character &&
                ((Character)value).charValue() == 0) {

                // Don't include non-initialized char fields in the toString.

                return;
            }

            // Each entry adds name=value followed by a comma; finish turns the last comma into the
            // closing bracket.
            im_toString.append(property.im_sPropertyName);
            im_toString.append("=");
            im_toString.append(value);
            im_toString.append(",");
        }


        public Object finish() {

            // With id=5 and name=x set, the text is [id=5,name=x]; with nothing set, it stays [.
            if (im_toString.length() > 1) {
                im_toString.setCharAt(im_toString.length() - 1, ']');
            }

            // A toString call on the proxy reaches the handler's map lookup, which returns this
            // text.
            im_handler.setMethodReturnValue("toString", im_toString.toString());
            im_handler.setMethodReturnValue("hashCode", im_toString.toString().hashCode());

            // The proxy implements only the target interface and is loaded through that
            // interface's class loader.
            return Proxy.newProxyInstance(im_targetClass.getClassLoader(),
                                          new Class[]{im_targetClass},
                                          im_handler);
        }
    } // End class ProxyBuilder


    /**
     * Answers proxy calls from a name-to-value map. Object's equals and hashCode are answered by
     * identity instead.
     */
    private static class BeanInvocationHandler implements InvocationHandler {

        private Map<String, Object> im_methodReturnValues;

        private BeanInvocationHandler() {

            im_methodReturnValues = new LinkedHashMap<String, Object>();
        }


        private void setMethodReturnValue(String methodName, Object value) {

            im_methodReturnValues.put(methodName, value);
        }


        public Object invoke(Object proxy, Method method, Object[] args) {

            // Object's equals, hashCode and toString reach the handler with Object as the
            // declaring class. Only equals and hashCode are answered here; toString falls through
            // to the stored text.
            if (method.getDeclaringClass().equals(Object.class)) {

                if (method.getName().equals("equals")) {
                    // This is an identity comparison, so two proxies with equal property values
                    // are not equal.
                    return proxy == args[0];
                }

                if (method.getName().equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }
            }

            return im_methodReturnValues.get(method.getName());
        }
    } // End class BeanInvocationHandler

}
