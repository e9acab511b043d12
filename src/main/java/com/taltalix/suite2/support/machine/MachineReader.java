/*
 * Builds the machine list from the suites of the datasource application. It loads the behavior
 * keys once, then for each suite fetches that suite's values for those keys into a map keyed by
 * behavior code. Machine fields are then looked up by constant: port, node name and description,
 * subscribe flag, secure, host, context and roles. Suites coded "def", and suites without a
 * positive numeric port, produce no machine. getSuites, getBehaviorKeys and newMachine are
 * protected so subclasses can change the source or the type of machine.
 */
package com.taltalix.suite2.support.machine;

import com.google.common.base.Supplier;
import com.google.common.collect.Lists;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite2.BehaviorKey;
import com.taltalix.suite2.Suite;
import com.taltalix.suite2.Suite2Manager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class MachineReader
{
	
	private final String APPCODE = ApplicationConstant.DATASOURCE.getCode();

	private Suite2Manager suite2;
	
	public MachineReader(Suite2Manager suite2)
	{
		this.suite2 = suite2;
	}
	
	
	public List<Machine> readMachines()
	{

		Collection<Suite> suites = getSuites();


		//lookup all the query keys once
		List<BehaviorKey> behaviorKeys = getBehaviorKeys();

		List<Machine> list = Lists.newArrayList();
		for (Suite suite : suites) {
			if ("def".equals(suite.getCode()))  {
				continue;
			}
			// With no keys every suite is skipped, so the result is empty.
			if (behaviorKeys.isEmpty()) {
				continue;
			}
			
			KeyMap keyMap = new KeyMap();
			List<String> suiteCodeList = Collections.singletonList(suite.getCode());
			// The values come back paired with the keys by position, so value i belongs to
			// behaviorKeys.get(i).
			List<String> values = suite2.getBehaviorStrings(behaviorKeys, suiteCodeList);
			for (int i=0; i<values.size(); ++i) {
				BehaviorKey key = behaviorKeys.get(i);
				String value = values.get(i);
				// Blank values are left out, so lookup returns null for them just as for absent
				// keys.
				if (StringUtils.trimToNull(value) != null) {
					keyMap.put(key.getCode(), value);
				}
			}
			
			
			int port=0;
			try {
				// A missing port makes lookup return null. parseInt then throws, which is caught
				// here, and port stays 0. The same happens for "8080x", and the suite is skipped
				// below.
				port = Integer.parseInt(keyMap.lookup(BehaviorKeyConstant.PORT));
			} catch (NumberFormatException e) {}

			//like, this machine isn't really configured, skip
			if (port <= 0) {
				continue;
			}
			
			String name = keyMap.lookup(BehaviorKeyConstant.NODE_NAME);
			String desc = keyMap.lookup(BehaviorKeyConstant.NODE_DESC);
			boolean subscribeSysopt = false;
			String subscribeSysoptStr = keyMap.lookup(BehaviorKeyConstant.SUBSCRIBE_SYSOPT);
			if (subscribeSysoptStr != null) {
				// Boolean.valueOf is true only for "true" in any letter case. Anything else is
				// false.
				subscribeSysopt = Boolean.valueOf(subscribeSysoptStr);
			}

			URI uri = Machine.newUriBuilder()
				.setSecure(keyMap.lookup(BehaviorKeyConstant.SECURE))
				.setHost(keyMap.lookup(BehaviorKeyConstant.HOST))
				.setPort(port)
				.setPath(keyMap.lookup(BehaviorKeyConstant.CONTEXT))
			.build();

			String typeCodes = keyMap.lookup(BehaviorKeyConstant.NODE_ROLES);
			// For example "app,ds" gives types app and ds, and a null roles value gives an empty
			// set.
			Set<MachineType> typeSet = MachineType.fromCsvString(typeCodes);
			Machine machine = newMachine(name, desc, subscribeSysopt, uri, typeSet);
			list.add(machine);
		}
		
		return list;
	}
	
	/**
	 * Each get call runs a full new read, so nothing is cached between calls.
	 */
	public Supplier<List<Machine>> asSupplier()
	{
		return new Supplier<List<Machine>>()
		{
			@Override
			public List<Machine> get()
			{
				return readMachines();
			}
		};
				
	}
	
	protected Machine newMachine(String name, String desc,
		boolean subscribeSysopt, URI uri, Set<MachineType> typeSet)
	{
		return new Machine(name, desc, subscribeSysopt, uri, typeSet);
	}
	
	@SuppressWarnings("unchecked")
	protected Collection<Suite> getSuites()
	{
		//get the suites
		return (Collection<Suite>) suite2.getSuites(APPCODE, null, false);
	}
	
	@SuppressWarnings("unchecked")
	protected List<BehaviorKey> getBehaviorKeys()
	{
		String catCode = CategoryConstant.BOXVALUES.getCode();
		Collection<BehaviorKey> c = (Collection<BehaviorKey>) suite2.getBehaviorKeys(APPCODE, catCode, null, true);
		return toList(c);
	}
	
	/**
	 * An existing List is returned as is, without a copy; any other collection is copied into an
	 * ArrayList.
	 */
	private <T> List<T> toList(Collection<T> c)
	{
		if (c instanceof List) {
			return (List<T>) c;
		}
		else {
			return new ArrayList<T>(c);
		}
	}
	
	private static class KeyMap extends LinkedHashMap<String, String>
	{
		public String lookup(BehaviorKeyConstant key)
		{
			// StringUtils.trim passes null through, so absent keys yield null.
			return StringUtils.trim(get(key.getCode()));
		}
	}

	
}
