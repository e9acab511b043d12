/*
 * Builds the listing of an endpoint's callable methods, linking each to a manager method of the
 * same name when one can be chosen. findServiceMethods gathers the endpoint's methods and rebuilds
 * a map from name to method over the manager classes. It then emits one ServiceMethodInfo per
 * endpoint method, sorted by name. A name declared by unrelated managers maps to a sentinel and
 * gets "+" in its description. The serviceType, map and builder fields are reset on each call, so
 * concurrent calls on one instance would overwrite each other's state.
 */
package com.taltalix.dataservice.ego;

import com.taltalix.service.ServiceType;
import com.taltalix.service.message.BaseMessageEndpoint;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageEndpoint;
import com.taltalix.service.message.MethodListingMessageEndpoint;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.ClassUtils;

class ServiceMethodInfoReader {

	/**
	 * Resolved at class initialisation through the endpoint classes' loader. A failure surfaces as a
	 * RuntimeException from the initialiser.
	 */
	static final Method BASE_INVOKE_METHOD = findMethod(BaseMessageEndpoint.class.getName(), "invoke", MessageContext.class);
	/**
	 * An existing Method reused as a sentinel and compared by identity; findMethods removes this
	 * invoke from every endpoint list, so it never appears as a real entry.
	 */
	private static final Method DUP_METHOD_MARKER = BASE_INVOKE_METHOD;

	private ServiceType serviceType;
	private Map<String, Method> managerMethods = new HashMap<>();
	private StringBuilder sb = new StringBuilder();

	List<ServiceMethodInfo> findServiceMethods(MessageEndpoint endpoint, List<Class> managerClasses) {
		List<Method> endpointMethods = findMethods(endpoint);

		this.serviceType = endpoint.getServiceType();
		// Drops the entries left by the previous call before matching.
		managerMethods.clear();
		matchManagerMethods(managerClasses);

		return buildServiceMethods(endpointMethods);
	}

	/**
	 * Keeps one entry per method name across all managers. A second method with the same name is
	 * replaced by the method both override, or by the sentinel when there is none. Example: two
	 * unrelated managers that both declare find leave the sentinel under "find".
	 */
	private void matchManagerMethods(List<Class> managerClasses) {
		for (Class service : managerClasses) {
			// Manager classes that are themselves endpoints contribute no methods.
			if (MessageEndpoint.class.isAssignableFrom(service)) {
				continue;
			}

			for (Method serviceMethod : service.getMethods()) {
				if (serviceMethod.getDeclaringClass() == Object.class || 
						serviceMethod.isSynthetic() || 
						serviceMethod.isBridge()) { 
					continue;
				}

				Method dupMethod = managerMethods.get(serviceMethod.getName());

				if (dupMethod == null) {
					managerMethods.put(serviceMethod.getName(), serviceMethod);
				} else {
					Method commonOverride = findCommonOverridenMethod(serviceMethod, dupMethod);

					if (commonOverride == null) {
						// no common overridden method: mark the name as duplicated
						managerMethods.put(serviceMethod.getName(), DUP_METHOD_MARKER);
					} else {
						// both methods override a common method
						managerMethods.put(serviceMethod.getName(), commonOverride);
					}
				}
			}
		}
	}

	private static Set<Class> getSuperTypes(Class c) {
		return ClassUtils.getAllInterfacesForClassAsSet(c);
	}

	/**
	 * Only a MethodListingMessageEndpoint can list its methods; any other endpoint type is
	 * rejected with IllegalArgumentException.
	 */
	private List<Method> findMethods(MessageEndpoint endpoint) {
		if (!(endpoint instanceof MethodListingMessageEndpoint)) {
			throw new IllegalArgumentException("unsupported endpoint type: " + endpoint.getClass());
		}

		List<Method> endpointMethods = new ArrayList<>();
		MethodListingMessageEndpoint listingEndpoint = (MethodListingMessageEndpoint) endpoint;

		for (Method m : listingEndpoint.listMethods()) {
			if (m.getDeclaringClass() != Object.class) {
				endpointMethods.add(m);
			}
		}

		// Method.equals compares declaring class, name and signature, so only the invoke declared
		// by BaseMessageEndpoint itself is dropped.
		endpointMethods.remove(BASE_INVOKE_METHOD);

		return endpointMethods;
	}

	private List<ServiceMethodInfo> buildServiceMethods(List<Method> endpointMethods) {
		// Sorts by name alone; Collections.sort is stable, so overloads of one name keep their
		// listing order.
		Collections.sort(endpointMethods, new Comparator<Method>() {
			@Override
			public int compare(Method o1, Method o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});

		List<ServiceMethodInfo> list = new ArrayList<>();

		for (Method endpointMethod : endpointMethods) {
			String methodName = endpointMethod.getName();
			String methodOwner = getOwnerName(endpointMethod);
			Method managerMethod = managerMethods.get(methodName);
			boolean isOverloaded = false;

			// A sentinel means several unrelated managers declare this name; the endpoint method
			// and owner are kept and the description gets "+".
			if (managerMethod == DUP_METHOD_MARKER) {
				isOverloaded = true;
				managerMethod = null;
			}

			// The matched manager method replaces the endpoint method, so the reported owner is
			// the manager's class.
			if (managerMethod != null) {
				endpointMethod = managerMethod;
				methodOwner = getOwnerName(managerMethod);
			}

			String desc = buildMethodDesc(endpointMethod, isOverloaded);

			String serviceTypeName = serviceType.getName();

			ServiceMethodInfo serviceMethod = new ServiceMethodInfo(
					serviceTypeName, methodName, desc);
			serviceMethod.setMethodOwner(methodOwner);

			list.add(serviceMethod);
		}

		return list;
	}

	private String getOwnerName(Method m) {
		// ClassUtils.getUserClass unwraps a CGLIB-generated subclass, so a proxied manager reports
		// its own class name.
		return ClassUtils.getUserClass(m.getDeclaringClass()).getSimpleName();
	}

	/**
	 * Only the name goes into the text, giving "... find(...)" or, for a flagged name, "...
	 * find(...)+"; the shared builder is cleared first.
	 */
	private String buildMethodDesc(Method m, boolean isOverloaded) {
		sb.setLength(0);

		sb.append("... ").append(m.getName()).append("(...)");

		if (isOverloaded) {
			sb.append("+");
		}

		return sb.toString();
	}

	/**
	 * Loads the class through BaseMessageEndpoint's own class loader and wraps any lookup failure
	 * in RuntimeException.
	 */
	private static Method findMethod(String className, String methodName, Class... args) {
		try {
			ClassLoader cl = BaseMessageEndpoint.class.getClassLoader();
			Class reflect = cl.loadClass(className);

			return reflect.getMethod(methodName, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Looks only at interfaces as gathered by Spring's ClassUtils, never at superclasses. Returns
	 * b when b's declaring type is one of a's interfaces. Otherwise it returns the first method of
	 * a shared interface that JavaMethod.isOverrideEquivalent accepts for both a and b, or null
	 * when there is none. Set iteration order decides which shared interface wins.
	 */
	public static Method findCommonOverridenMethod(Method a, Method b) {
        // first check: B is declared in a super type of A
		if (getSuperTypes(a.getDeclaringClass()).contains(b.getDeclaringClass())) {
			return b;
		}

        // otherwise: try to find another super with matching signature
		Set<Class> aInterfaces = getSuperTypes(a.getDeclaringClass());
		Set<Class> bInterfaces = getSuperTypes(b.getDeclaringClass());

		for (Class common : aInterfaces) {
			if (bInterfaces.contains(common)) {
				for (Method superMethod : common.getMethods()) {
					if (JavaMethod.isOverrideEquivalent(a, superMethod) && 
						JavaMethod.isOverrideEquivalent(b, superMethod)) {
						return superMethod;
					}
				}
			}
		}

		return null;
	}

}
