/*
 * Builds Spring contexts from lists of XML resources and caches each context under a key built
 * from its resource list. Each new context adds an in-memory HSQLDB data source and the class path
 * data-config.xml after the given resources. Every document loads with lazy-init as the default,
 * so beans are created on first request. configsFor and overridePropertiesUsing produce inputs for
 * beanFactoryFrom: the DAO config locations for a service type, and an in-memory property-override
 * document.
 */
package com.taltalix.dataservice.beans;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.taltalix.dataservice.config.ServiceConfig;
import com.taltalix.service.ServiceType;

import java.util.Map;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.BeanDefinitionParserDelegate;
import org.springframework.beans.factory.xml.DefaultBeanDefinitionDocumentReader;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.w3c.dom.Element;

public final class BeanFactoryHelper
{
	private BeanFactoryHelper()
	{
	}

	/**
	 * Returns a lazy view, so the locations from the ServiceConfig are converted again each time
	 * the result is iterated.
	 */
	public static Iterable<Resource> configsFor(ServiceType type)
	{
		ServiceConfig config = new ServiceConfig(true);
		config.setServiceType(type);

		return Iterables.transform(config.getDaoConfigLocations(), stringToResource);
	}

	/**
	 * Synchronized because the shared HashMap cache is read and written here, and a cache hit
	 * returns the same context instance with the same beans.
	 */
	public static synchronized BeanFactory beanFactoryFrom(Iterable<Resource> configs)
	{
		// The key is the ordered list of resource descriptions, with the contents of byte-array
		// resources appended, so the same configs in another
		// order build a separate context.
		String contextKey = Joiner.on(',').join(Iterables.transform(configs, resourceToString));
		if (CACHE.containsKey(contextKey))
		{
			return CACHE.get(contextKey);
		}

		// Caller resources come first. Under Spring's default overriding, a later definition with
		// the same bean name replaces an earlier one.
		BeanFactory context = new LazyXmlApplicationContext(ImmutableList.<Resource>builder().addAll(configs).add(dataSourceConfiguration(), dataserviceConfiguration())
		    .build());
		CACHE.put(contextKey, context);
		return context;
	}

	private static final Map<String, BeanFactory> CACHE = Maps.newHashMap();

	/**
	 * Returns a fresh resource on each call that defines the bean "dataSource"; its bytes use the
	 * platform default charset.
	 */
	private static Resource dataSourceConfiguration()
	{
		return new ByteArrayResource(Joiner
		    .on('\n')
		    .join(
		        ImmutableList.of("<beans xmlns=\"http://www.springframework.org/schema/beans\"",
		            "       xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"", "       xmlns:p=\"http://www.springframework.org/schema/p\"",
		            "       xsi:schemaLocation=\"", "           http://www.springframework.org/schema/beans",
		            "           http://www.springframework.org/schema/beans/spring-beans-2.0.xsd\">",
		            "  <bean id=\"dataSource\" class=\"com.taltalix.dataservice.dao.DataSourceFactoryBean\"",
		            "    p:driverClassName=\"org.hsqldb.jdbcDriver\"", "    p:url=\"jdbc:hsqldb:mem:iii_test\"", "    p:username=\"sa\"", "    p:password=\"\"",
		            "    p:schema=\"\" />", "</beans>")).getBytes());
	}

	private static Resource dataserviceConfiguration()
	{
		return stringToResource.apply("com/taltalix/dataservice/config/data-config.xml");
	}

	/**
	 * Generates a PropertyOverrideConfigurer whose keys have the form beanName.property, e.g.
	 * {"dataSource.url": "x"} sets the url of dataSource. With ignoreInvalidKeys, keys that name
	 * no bean are skipped instead of failing, and entries follow the map's iteration order.
	 */
	public static Resource overridePropertiesUsing(Map<String, String> props)
	{
		ImmutableList.Builder<String> xmlLines = ImmutableList
		    .<String> builder()
		    .add("<beans xmlns=\"http://www.springframework.org/schema/beans\"")
		    .add("       xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
		    .add("       xmlns:p=\"http://www.springframework.org/schema/p\"")
		    .add("       xsi:schemaLocation=\"")
		    .add("           http://www.springframework.org/schema/beans")
		    .add("           http://www.springframework.org/schema/beans/spring-beans-2.0.xsd\">")
		    .add("  <bean class=\"org.springframework.beans.factory.config.PropertyOverrideConfigurer\"")
		    .add("        p:ignoreInvalidKeys=\"true\">").add("    <property name=\"properties\">").add("      <props>");
		for (Map.Entry<String, String> entry : props.entrySet())
		{
			xmlLines.add(String.format("        <prop key=\"%s\">%s</prop>", escapeXml(entry.getKey()), escapeXml(entry.getValue())));
		}
		xmlLines.add("      </props>").add("    </property>").add("  </bean>").add("</beans>");
		return new ByteArrayResource(Joiner.on('\n').join(xmlLines.build()).getBytes());
	}

	// escapes markup characters so keys and values stay literal text in the generated XML
	private static String escapeXml(String s)
	{
		if (s == null)
		{
			return null;
		}
		// "&" is replaced first so the entities added afterwards aren't escaped again, e.g. "a<b"
		// becomes "a&lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static class LazyXmlApplicationContext extends AbstractXmlApplicationContext
	{
		private Resource[] configResources;

		/**
		 * refresh() must come after the assignment because loading reads configResources through
		 * getConfigResources().
		 */
		private LazyXmlApplicationContext(Iterable<Resource> configResources)
		{
			this.configResources = Iterables.toArray(configResources, Resource.class);
			refresh();
		}

		@Override
		protected Resource[] getConfigResources()
		{
			return configResources;
		}

		@Override
		protected void initBeanDefinitionReader(XmlBeanDefinitionReader beanDefinitionReader)
		{
			// Every XML document this context reads then goes through
			// LazyBeanDefinitionDocumentReader.
			beanDefinitionReader.setDocumentReaderClass(LazyBeanDefinitionDocumentReader.class);
			super.initBeanDefinitionReader(beanDefinitionReader);
		}
	}

	public static class LazyBeanDefinitionDocumentReader extends DefaultBeanDefinitionDocumentReader
	{
		@Override
		protected void parseBeanDefinitions(Element root, BeanDefinitionParserDelegate delegate)
		{
			// Sets the default before any bean is parsed and overrides a default-lazy-init
			// attribute on the root element, though a bean's own lazy-init attribute still wins.
			delegate.getDefaults().setLazyInit("true");
			super.parseBeanDefinitions(root, delegate);
		}
	}

	private static final Function<Resource, String> resourceToString = new Function<Resource, String>()
	{
		@Override
		public String apply(Resource resource)
		{
			if (resource instanceof ByteArrayResource)
			{
				// Appending the bytes keeps byte-array resources with different contents apart in
				// the cache key, even when their descriptions match.
				return resource.getDescription() + new String(((ByteArrayResource) resource).getByteArray());
			}
			return resource.getDescription();
		}
	};

	private static final Function<String, Resource> stringToResource = new Function<String, Resource>()
	{
		@Override
		public Resource apply(String location)
		{
			// Drops everything up to the first ':' and adds a leading '/', e.g.
			// "classpath:com/a.xml" becomes "/com/a.xml", so lookup starts at the class path root
			// rather than beside BeanFactoryHelper.
			int index = location.indexOf(':');
			if (index > -1)
			{
				location = location.substring(index + 1);
			}
			if (!location.startsWith("/"))
			{
				location = '/' + location;
			}
			return new ClassPathResource(location, BeanFactoryHelper.class);
		}
	};
}
