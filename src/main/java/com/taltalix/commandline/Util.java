package com.taltalix.commandline;

/***
 * Static helpers for reading required system properties and environment
 * variables.
 */
public class Util {

    /**
     * Returns a required system property parsed as a boolean.
     */
    static boolean getBooleanSystemProperty(String propName) {
        String propStr = getSystemProperty(propName, " as either 'true' or 'false'", null);
        boolean propVal = Boolean.parseBoolean(propStr);
        return propVal;
    }

    /**
     * Returns a required environment variable; throws
     * IllegalArgumentException if it is missing or empty.
     */
	static String getenv(String propName, String description) {
		String propVal = System.getenv(propName);
		if (propVal == null || propVal.length() == 0) {
			throw new IllegalArgumentException("The environment variable  '" +
				propName + "'"
				+ " must be defined" +
				(description == null ? "" : description) +
				".");
		}
		return propVal;
	}
	/**
	 * Returns a system property, or defaultValue if it is missing or empty.
	 * Throws IllegalArgumentException if there is no value and no default.
	 */
	public static String getSystemProperty(String propName, String description,
                                       String defaultValue) {
		String propVal = System.getProperty(propName);
		if (propVal == null || propVal.length() == 0) {
			if (defaultValue == null) {
				throw new IllegalArgumentException("The property '" +
						propName + "'"
						+ " must be defined" +
						(description == null ? "" : description) +
						".");
			}
			else {
				propVal = defaultValue;
			}
		}

        return propVal;
    }

    /**
     * Returns a required system property.
     */
    static String getSystemProperty(String propName) {
        return getSystemProperty(propName, null, null);
    }

    /**
     * Returns a required system property converted to a constant of the
     * given enum class; throws IllegalArgumentException listing the legal
     * values if it does not match.
     */
    public static <E extends Enum<E>> E getSystemPropertyEnum(String propName, Class<E> resultClass) {
        String propStr = getSystemProperty(propName, buildExampleString(resultClass), null);
		try {
			E enumVal = Enum.valueOf(resultClass, propStr);
			return enumVal;
		}
		catch(IllegalArgumentException e) {
			throw new IllegalArgumentException("The property '" + propName + "'" +
				" must be defined" + buildExampleString(resultClass) + 
				". The string you supplied, '" + propStr + "', does not match"
				+ " any of these legal values.");
		}
	}

    /**
     * Builds a description listing the constants of the enum class.
     */
private static <E extends Enum<E>> String buildExampleString(Class<E> enumClass) {
	StringBuffer buf = new StringBuffer();
	buf.append(" as one of the following values:");
	E[] values = enumClass.getEnumConstants();
	for (int i=0; i<values.length; i++) {
		buf.append(" ");
		if (i == values.length-1) {
			buf.append("or ");
			buf.append(values[i].toString());
		}
		else {
			buf.append(values[i].toString());
			buf.append(",");
		}
	}
	return buf.toString();
	}
}
