/*
 * Builds a text listing of the types reachable from one service's managers. reflect resolves the
 * service type named in the request and finds its endpoint through the dispatcher. For each listed
 * manager it prints the manager, then walks every class that appears in its public method
 * signatures, queuing the new classes each printClass call returns. A shared cycleDetection set
 * and a prefix test on the service home limit the walk. printClass and printEnum append lines to
 * one list, getCTypeName and getEdges supply the type names and referenced classes, and the
 * finished list goes into the response under "a0".
 */
package com.taltalix.dataservice.ego;

import com.taltalix.service.ServiceType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageDispatcher;
import com.taltalix.service.message.MessageEndpoint;
import com.taltalix.service.message.MessageException;
import com.taltalix.util.Lists;
import com.taltalix.util.Sets;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Generates C++ EGO type descriptors for all object managers.
 * The implementation uses the java Reflection API. The conversion
 * from java type to C++ EGO type is static and hardcoded.
 * Only classes whose name starts with the service home are traversed.
 */
class Reflector {

	/**
	 * Supplies the endpoint list that getEndpoint searches; set once in the constructor.
	 */
	private MessageDispatcher dispatcher;

	Reflector(MessageDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/**
	 * Receives a request whose body names the target service type in the
	 * 'targetServiceType' column. Traverses all public methods of all
	 * managers of that service type.
	 */
	public void reflect(MessageContext context) throws MessageException {
		// The value must equal a constant name in lower case; the null default matches no constant
		// and leads to error 104.
		String serviceTypeName = context.getRequest().getBody().getString("targetServiceType", null);
		ServiceType serviceType = getServiceType(serviceTypeName);

		if (serviceType == null) {
			throw new MessageException(104, "not a valid ServiceType:" + serviceTypeName);
		}

		MessageBody response = context.getResponse().getBody();		
		MessageEndpoint processor = getEndpoint(serviceType);
		
		if (processor == null) {
			throw new MessageException(200, "service '" + serviceType + "' does not have an endpoint");
		}
		
		List<?> managers = processor.listServices();
		
		// Holds classes already printed or belonging to a manager's interfaces; an edge found here
		// is dropped, which stops types that refer to each other from looping forever.
		Collection<Class> cycleDetection = Sets.newSet();
		String serviceHome = serviceType.getServiceHome();
		// With no home the prefix is empty, and every class name starts with "", so no edge is
		// filtered out by package.
		serviceHome = (serviceHome == null) ? "" : serviceHome;
		List<String> stringOutput = Lists.newArrayList();
		
		for (Object mgr : managers) {
			Class mgrClass = mgr.getClass();
			// A manager with interfaces is described through its first declared interface,
			// otherwise through its concrete class; all its interfaces count as visited so they
			// are not printed again as edges.
			List<Class> interfaces = Arrays.asList(mgrClass.getInterfaces());
			cycleDetection.addAll(interfaces);
			Collection<Class> edges = printClass((interfaces.size() > 0) ? interfaces.iterator().next() : mgrClass, stringOutput);

			// Runs until every queued class has been printed or discarded; each pass removes the
			// current edge, and a printed class joins cycleDetection, so the loop ends once the
			// finite set of reachable classes is used up.
			while (edges.size() > 0) {
				Class edge = edges.iterator().next();
				if (cycleDetection.contains(edge)) {
					edges.remove(edge);
					continue;
				}

				// When a home is set, classes outside it are not printed, including JDK types such
				// as String and primitives.
				if (!edge.getName().startsWith(serviceHome)) {
					edges.remove(edge);
					continue;
				}

				interfaces = Arrays.asList(edge.getInterfaces());
				// If any interface name ends in "Manager", the edge is printed through its first
				// interface, as at the top level.
				boolean isManager = containsManager(interfaces);

				Collection<Class> newEdges = printClass(isManager ? interfaces.iterator().next() : edge, stringOutput);

				// remove current processed edge
				edges.remove(edge);
				// A class that references itself would otherwise be queued again; the
				// cycleDetection entry added next would also catch it.
				newEdges.remove(edge);
				cycleDetection.add(edge);

				// queue the newly found edges
				edges.addAll(newEdges);
			}
		}

		// Each element is one output line, and class blocks are separated by a "\n" element.
		response.setStrings("a0", stringOutput);
	}

	/**
	 * Tests only the suffix, so an interface named exactly "Manager" counts here, unlike in
	 * printClass.
	 */
	private static boolean containsManager(Collection<Class> classes) {
		for (Class c : classes) {
			if (c.getName().endsWith("Manager")) {
				return true;
			}
		}
		return false;
	}

	private static Collection<Class> printClass(Class objClass, List<String> output) {
		String objType = "@OBJECT:";
		if (objClass.isEnum()) {
			return printEnum(objClass, output);
		}

		// A class called just Manager is printed as a plain object.
		boolean isManager = objClass.getName().endsWith("Manager") && !objClass.getSimpleName().equals("Manager");

		if (isManager) {
			objType = "@MANAGER:";
		}

		output.add(objType + objClass.getSimpleName());

		Method[] methods = objClass.getMethods();
		Collection<Class> edges = Sets.newSet();
		Collection<String> props = Sets.newSet();

		for (Method m : methods) {
			if (m.getDeclaringClass().equals(Object.class)) continue;
			Type genericReturnType = m.getGenericReturnType();
			Type[] typeParams = m.getGenericParameterTypes();
			String methodName = m.getName();

			// getX, setX and isX collapse into one property X. The first of these that getMethods
			// yields claims the name, and later ones are skipped entirely, edges included, so the
			// line carries that first accessor's return type.
			if (!isManager) {
				if ((methodName.startsWith("get") && typeParams.length == 0 && genericReturnType != void.class)) {
					methodName = methodName.substring(3);
					if (props.contains(methodName)) continue;
					props.add(methodName);
				} else if (methodName.startsWith("set") && typeParams.length == 1 && genericReturnType == void.class) {
					methodName = methodName.substring(3);
					if (props.contains(methodName)) continue;
					props.add(methodName);
				} else if (methodName.startsWith("is") && typeParams.length == 0 && (genericReturnType == boolean.class || genericReturnType == Boolean.class)) {
					methodName = methodName.substring(2);
					if (props.contains(methodName)) continue;
					props.add(methodName);
				}
			}

			StringBuilder line = new StringBuilder(getCTypeName(genericReturnType, true));

			// add the return type first
			edges.addAll(getEdges(genericReturnType));

			// then all the other param types
			edges.addAll(getEdges(typeParams));

			line.append(':');
			line.append(methodName);
			// For a manager, props stays empty, so every method takes the else branch.
			if (props.contains(methodName)) {
				line.insert(0, "@FIELD:");
			} else {
				StringBuilder paramList = new StringBuilder();
				paramList.append("(");

				for (int i = 0; i < typeParams.length; i++) {
					String paramName = getCTypeName(typeParams[i], true);
					paramList.append(paramName);

					if (i + 1 < typeParams.length) {
						paramList.append(", ");
					}
				}
				paramList.append(")");

				line.insert(0, "@METHOD:");
				line.append(paramList);
			}

			output.add(line.toString());
		}

		// Block separator, also emitted after a class with no listed methods.
		output.add("\n");

		return edges;
	}

	private static <E extends Enum<E>> Collection<Class> printEnum(Class<E> enumClass, List<String> output) {
		output.add("@ENUM:" + getCEnumTypeName(enumClass));
		E[] constants = enumClass.getEnumConstants();
		for (E constant : constants) {
			output.add("@FIELD:" + enumClass.getSimpleName() + ":" + constant.name());
		}
		output.add("\n");
		return Collections.emptyList();
	}

	/**
	 * Linear scan comparing names lower-cased with Locale.ROOT, so the result does not depend on
	 * the default locale; null when nothing matches.
	 */
	private ServiceType getServiceType(String name) {
		for (ServiceType type : ServiceType.values()) {
			if (type.name().toLowerCase(Locale.ROOT).equals(name)) {
				return type;
			}
		}

		return null;
	}

	/**
	 * Returns the first endpoint whose service type is the same constant, or null when none is
	 * registered.
	 */
	private MessageEndpoint getEndpoint(ServiceType type) {
		List<MessageEndpoint> endpoints = dispatcher.listEndpoints();
		for (int i = 0; i < endpoints.size(); i++) {
			MessageEndpoint processor = endpoints.get(i);

			if (processor.getServiceType() == type) {
				return processor;
			}
		}

		return null;
	}

	/**
	 * Boxed types are first reduced to their primitive, with byte and Byte both becoming char, and
	 * primitives then print by simple name, so Integer and int both give "int". Collection
	 * subtypes become "vector-" plus their first argument, and String-keyed maps become
	 * "hashtable-" plus their value type. Example: Map<String, List<Long>> gives
	 * "hashtable-vector-long", while Map<Integer, String> falls through to "Map<int,string>".
	 */
	private static String getCTypeName(Type type, boolean simple) {
		if (type instanceof Class) {

			Class c = (Class) type;

			if (c == byte.class || c == Byte.class) {
				// c/c++ does not have byte
				c = char.class;
			} else if (c == Character.class)
				c = char.class;
			else if (c == Short.class)
				c = short.class;
			else if (c == Integer.class)
				c = int.class;
			else if (c == Long.class)
				c = long.class;
			else if (c == Float.class)
				c = float.class;
			else if (c == Double.class)
				c = double.class;

			if ((Date.class == c) || (Timestamp.class == c))
				return "timestamp";
			else if (BigDecimal.class == c)
				return "bigdecimal";
			else if (String.class == c)
				return "string";

			else if (c.getName().endsWith("RecordKey")) {
				// Every class whose name ends in RecordKey maps to this one name, whatever its
				// package.
				return "rec_desc";
			} else if (c.isEnum()) {
				return "enum-" + getCEnumTypeName(c);
			} else {
				return c.getSimpleName();
			}

		} else if (type instanceof ParameterizedType) {

			ParameterizedType pType = (ParameterizedType) type;
			Type rawType = pType.getRawType();
			Type[] actual = pType.getActualTypeArguments();

			if (rawType instanceof Class) {
				if (Collection.class.isAssignableFrom((Class) rawType)) {
					return "vector-" + getCTypeName(actual[0], simple);
				} else if (Map.class.isAssignableFrom((Class) rawType) && actual[0] == String.class) {
					return "hashtable-" + getCTypeName(actual[1], simple);
				}
			}

			StringBuilder sb = new StringBuilder();
			sb.append(getCTypeName(rawType, simple));
			sb.append("<");
			sb.append(typeArrayToString(actual, simple));
			sb.append(">");

			return sb.toString();

		} else if (type instanceof WildcardType) {

			WildcardType wType = (WildcardType) type;

			// "? super T" prints its lower bound; "? extends T" and a bare "?" print the upper
			// bound, which for "?" is Object.
			if (wType.getLowerBounds().length > 0) {
				return typeArrayToString(wType.getLowerBounds(), simple).toString();
			} else {
				return typeArrayToString(wType.getUpperBounds(), simple).toString();
			}

		} else {
			// GenericArrayType, TypeVariable and any other type
			return type.toString();
		}
	}

	private static <E extends Enum<E>> String getCEnumTypeName(Class<E> c) {
		return c.getSimpleName();
	}

	/**
	 * Joins names with "," and no space, unlike the ", " between method parameters; a null or
	 * empty array gives an empty builder.
	 */
	private static StringBuilder typeArrayToString(Type[] array, boolean simple) {
		if (array == null || array.length == 0) {
			return new StringBuilder();
		}

		StringBuilder sb = new StringBuilder(array.length * 10);
		for (int i = 0; i < array.length; i++) {
			sb.append(getCTypeName(array[i], simple));

			if (i + 1 < array.length) {
				sb.append(",");
			}
		}

		return sb;
	}

	/**
	 * Wraps the single type so the array overload does the work.
	 */
	private static Collection<Class> getEdges(Type type) {
		return getEdges(new Type[] { type });
	}

	private static Collection<Class> getEdges(Collection<Type> types) {
		return getEdges(types.toArray(new Type[0]));
	}

	/**
	 * Collects raw classes recursively: a parameterized type contributes its raw type and each
	 * argument, a wildcard both bounds, a type variable its bounds, and a generic array its
	 * component type. Plain classes, including primitives, void and array classes, are added as
	 * they are, and the result may hold duplicates, which the cycle check in reflect absorbs.
	 */
	private static Collection<Class> getEdges(Type[] types) {
		List s = new LinkedList();
		for (Type type : types) {
			if (type instanceof Class) {
				s.add(type);
			} else if (type instanceof ParameterizedType) {
				ParameterizedType pType = (ParameterizedType) type;
				s.addAll(getEdges(pType.getRawType()));
				s.addAll(getEdges(pType.getActualTypeArguments()));
			} else if (type instanceof WildcardType) {
				WildcardType wType = (WildcardType) type;
				s.addAll(getEdges(wType.getLowerBounds()));
				s.addAll(getEdges(wType.getUpperBounds()));
			} else if (type instanceof TypeVariable) {
				TypeVariable vType = (TypeVariable) type;
				s.addAll(getEdges(vType.getBounds()));
			} else if (type instanceof GenericArrayType) {
				GenericArrayType gType = (GenericArrayType) type;
				s.addAll(getEdges(gType.getGenericComponentType()));
			}
		}

		return s;
	}
}
