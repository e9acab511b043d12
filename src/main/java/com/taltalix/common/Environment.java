package com.taltalix.common;

import com.google.common.base.CharMatcher;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public interface Environment
{
	Optional<String> value(String name);

	static class Create
	{
		/**
		 * Create an empty Environment that has no values.
		 */
		public static Environment empty()
		{
			return from(ImmutableMap.of());
		}

		/**
		 * Create an Environment based on the supplied key/value pair.
		 */
		public static Environment from(String name, String value)
		{
			return from(ImmutableMap.of(name, value));
		}

		/**
		 * Create an Environment based on the two supplied key/value pairs.
		 */
		public static Environment from(String name1, String value1, String name2, String value2)
		{
			return from(ImmutableMap.of(name1, value1, name2, value2));
		}

		/**
		 * Create an Environment based on the supplied Map.
		 */
		public static Environment from(Map<String, String> values)
		{
			return new Environment() {
				@Override
				public Optional<String> value(String name)
				{
					String envVarName = Utils.asEnvironmentVariableName(name);
					String sysPropName = Utils.asSystemPropertyName(name);
					return Optional.fromNullable(values.get(envVarName)).or(Optional.fromNullable(values.get(sysPropName)));
				}
			};
		}
	}

	static class Utils
	{
		public static String asEnvironmentVariableName(String name)
		{
			return name.toUpperCase().replace('.', '_');
		}

		public static String asSystemPropertyName(String name)
		{
			return (CharMatcher.JAVA_UPPER_CASE.matchesAnyOf(name)) ? name.toLowerCase().replace('_', '.') : name;
		}
	}

	/**
	 * The default Environment that consults first environment variables then system properties.
	 */
	static Environment DEFAULT = new Default();

	static class Default implements Environment
	{
		/**
		 * Create an {@link Optional} containing the value for the supplied name.
		 * 
		 * @param name
		 *            the name of the environment variable or system property
		 * @return the value of the environment variable, else of the system property, or absent if neither exists
		 */
		@Override
		public Optional<String> value(String name)
		{
			return environmentVariableNamed(name).or(systemPropertyNamed(name));
		}

		private static Optional<String> environmentVariableNamed(String name)
		{
			return Optional.fromNullable(System.getenv(Utils.asEnvironmentVariableName(name)));
		}

		private static Optional<String> systemPropertyNamed(String name)
		{
			return Optional.fromNullable(System.getProperty(Utils.asSystemPropertyName(name), null));
		}
	}

}
