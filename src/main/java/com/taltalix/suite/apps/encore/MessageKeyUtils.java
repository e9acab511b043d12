/*
 * Reads the public static final fields of MessageKeyConstant by reflection and prints two console
 * reports. printAllKeys writes one tab-separated row for each field typed MessageKeyConstant.
 * printDuplicates uses allConstFieldNamesByCodeValue to group the String fields whose names end in
 * "_CODE" by value, then reports to standard error every value held by two or more of them.
 * isPublicStaticFinal is the filter shared by both passes.
 */
package com.taltalix.suite.apps.encore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reflection helpers over the constants of {@link MessageKeyConstant}, printing to the console.
 */
class MessageKeyUtils {

    /**
     * Print all {@link MessageKeyConstant} keys as tab-separated rows.
     */
    public static void printAllKeys() throws IllegalAccessException {
        System.out.println("Field\tCategory code\tCode\tDefault value\tCustomizable");

        // getDeclaredFields returns fields in no guaranteed order, so the row order is not fixed.
        for (Field f : MessageKeyConstant.class.getDeclaredFields()) {
            if (isPublicStaticFinal(MessageKeyConstant.class, f)) {
                // The filter guarantees the field is static and declared exactly as
                // MessageKeyConstant, so get(null) reads it without an instance and the cast
                // cannot fail.
                MessageKeyConstant key = (MessageKeyConstant)f.get(null);
                String categoryCode = key.getCategoryCode();
                String code = key.getCode();
                String defaultValue = key.getDefaultValue();
                boolean customizable = key.isCustomizable();
                String str = f.getName() + "\t" +
                             categoryCode + "\t" + code + "\t" +
                             defaultValue + "\t" +
                             customizable;

                System.out.println(str);
            }
        }
    }

    /**
     * Print if any two or more constants have the same string code value.
     */
    public static void printDuplicates() throws IllegalAccessException {
        final Map<String, List<String>> constsByCodeValue = allConstFieldNamesByCodeValue();

        // Collect every code value shared by more than one constant
        final StringBuilder sb = new StringBuilder();

        // HashMap iteration order is unspecified, so duplicate groups print in no fixed order.
        for (Map.Entry<String, List<String>> e : constsByCodeValue.entrySet()) {
            String code = e.getKey();
            List<String> vals = e.getValue();
            final int numVals = vals.size();

            if (numVals > 1) {
                for (int i = 0; i < numVals; i++) {
                    String c = vals.get(i);
                    sb.append(c);
                    if (i + 1 < numVals) {
                        sb.append(", ");
                    }
                }

                // Example: if A_CODE and B_CODE both hold "x", this produces the line A_CODE,
                // B_CODE -> "x".
                sb.append(" -> \"").append(code).append("\"\n");
            }
        }

        // The header is added only once a group has been written, so nothing prints when all codes
        // are distinct.
        if (sb.length() > 0) {
            sb.insert(0, "Duplicate code values found:\n");
            System.err.println(sb.toString());
        }
    }

    private static Map<String, List<String>> allConstFieldNamesByCodeValue() throws IllegalAccessException {
        final Map<String, List<String>> constsByCodeValue = new HashMap<>();

        for (Field f : MessageKeyConstant.class.getDeclaredFields()) {
            String fieldName = f.getName();

            // Only String fields with the _CODE suffix count, and other String constants are
            // ignored.
            if (isPublicStaticFinal(String.class, f) && fieldName.endsWith("_CODE")) {
                String codeValue = (String)f.get(null);
                List<String> consts = constsByCodeValue.get(codeValue);

                if (consts == null) {
                    consts = new ArrayList<>();
                    constsByCodeValue.put(codeValue, consts);
                }

                consts.add(fieldName);
            }
        }
        return constsByCodeValue;
    }

    private static boolean isPublicStaticFinal(Class<?> cls, Field f) {
        return Modifier.isStatic(f.getModifiers()) &&
               Modifier.isPublic(f.getModifiers()) &&
               Modifier.isFinal(f.getModifiers()) &&
               cls.equals(f.getType());
    }
}
