package com.taltalix.domain.report;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Factors out property management for report entries.
 */

public class ReportEntry
{
    private Map<String, Object> m_values = new HashMap<String, Object>();


    /**
     * Gets the value of a column.
     * Returns the value or null if not found.
     */
    public Object get(String name)
    {
        return get(name, null);
    }


    /**
     * Gets the value of a column.
     * Returns the value or the specified default value if not found.
     */
    public Object get(String name, Object dfltValue)
    {
        Object value = m_values.get(name);

        // A name stored with a null value also yields the default.
        return value != null ? value : dfltValue;
    }


    /**
     * Sets the value of a column.
     */
    public void set(String name, Object value)
    {
        // Make sure the value is consistent with the property return type.
        if (value != null)
            checkValidValue(name, value);

        m_values.put(name, value);
    }


    public boolean matches(ReportEntry entry)
    {
        if (entry != null &&
            entry.getClass() == getClass())
        {
            // Map equality treats a name set to null as different from an absent name.
            return m_values.equals(entry.m_values);
        }

        return false;
    }


    // Maps property names to their getter methods; empty unless overridden.

    public Map<String, Method> getProperties()
    {
        // With this empty map every non-null set throws ClassCastException.
        return Collections.emptyMap();
    }


    private void checkValidValue(String name, Object value)
    {
        Method method = getProperties().get(name);
        Class clazz = method != null ? method.getReturnType() : null;

        if (clazz == null)
            throw new ClassCastException("No property for name '" + name + "'");

        // A primitive getter type such as int rejects a boxed Integer, because int.class is not
        // assignable from Integer.class.
        if (!clazz.isAssignableFrom(value.getClass())) {
            throw new ClassCastException("Value " + value +
                                         " for property '" + name +
                                         "' is not a " + clazz.getName());
        }
    }
}
