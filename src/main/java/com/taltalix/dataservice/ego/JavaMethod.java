/*
 * Reflection checks that decide whether two methods are override-equivalent. A method counts as a
 * subsignature of another when it has the same name, parameters assignable in either direction,
 * equal type-parameter bounds, a return type assignable to the other's, and checked exceptions all
 * covered by the other's.
 */
package com.taltalix.dataservice.ego;

import java.lang.reflect.Method;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reflection helpers for comparing method signatures.
 */
public class JavaMethod {

    public static boolean isOverrideEquivalent(Method a, Method b) {
        // Symmetric: true if either method is a subsignature of the other.
        return isSubSignature(a, b) || isSubSignature(b, a);
    }

    public static boolean isSubSignature(Method a, Method b) {
        boolean sameSig = isSameSignature(a, b) || isSameSignature(a, erasueOf(b));
        return sameSig && substitutableReturnType(a, b) && nonConflictingThrows(a, b);
    }

    public static boolean nonConflictingThrows(Method sub, Method sup) {
        List<Class> aExpList = getCheckedThrows(sub);
        List<Class> bExpList = getCheckedThrows(sup);

        // Every checked exception of sub must be a subtype of some exception of sup. For example,
        // FileNotFoundException against IOException passes, the reverse fails, and a sub that
        // throws nothing always passes.
        for (Class<?> aExp : aExpList) {
            boolean isSubType = false;
            for (Class<?> bExp : bExpList) {
                isSubType = isSubType || bExp.isAssignableFrom(aExp);
            }
            if (!isSubType) {
                return false;
            }
        }
        return true;
    }

    public static List<Class> getCheckedThrows(Method a) {
        List<Class> list = new ArrayList<Class>();
        for (Class<?> c : a.getExceptionTypes()) {
            // Only Exception subtypes outside RuntimeException count, so unchecked exceptions and
            // Errors never block a match.
            if (Exception.class.isAssignableFrom(c) && !RuntimeException.class.isAssignableFrom(c)) {
                list.add(c);
            }
        }
        return list;
    }

    public static boolean substitutableReturnType(Method a, Method b) {
        // Covariant check: a returning String against b returning Object is true, the reverse is
        // false.
        return b.getReturnType().isAssignableFrom(a.getReturnType());
    }

    public static boolean isSameSignature(Method a, Method b) {
        return a.getName().equals(b.getName()) && hasSameArgs(a, b);
    }

    // returns the method unchanged
    public static Method erasueOf(Method a) {
        return a;
    }

    public static boolean hasSameArgs(Method a, Method b) {
        Class<?>[] aFormalParams = a.getParameterTypes();
        Class<?>[] bFormalParams = b.getParameterTypes();

        if (aFormalParams.length != bFormalParams.length) {
            return false;
        }

        TypeVariable<Method>[] aTypeParams = a.getTypeParameters();
        TypeVariable<Method>[] bTypeParams = b.getTypeParameters();

        // Generic and non-generic methods, or methods with different type-parameter counts, never
        // match.
        if (aTypeParams.length != bTypeParams.length) {
            return false;
        }

        for (int i = 0; i < aFormalParams.length; i++) {
            Class<?> l = aFormalParams[i];
            Class<?> r = bFormalParams[i];

            // Each position may differ in either direction. Object against String passes, while
            // String against Integer fails.
            boolean substitutable = l.isAssignableFrom(r) || r.isAssignableFrom(l);
            if (!substitutable) {
                return false;
            }
        }


        for (int i = 0; i < aTypeParams.length; i++) {
            // Bounds are compared position by position, so type parameters declared in a different
            // order do not match.
            if (!Arrays.deepEquals(aTypeParams[i].getBounds(), bTypeParams[i].getBounds())) {
                return false;
            }
        }
        return true;
    }
}
