/*
 * Replaces the suite-based machine list with a fixed list of URLs when a setting named by fakeKey
 * is present. If the setting is absent, it falls back to the parent's normal read.
 */
package com.taltalix.suite2.support.machine;

import com.google.common.base.Splitter;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.taltalix.suite2.Suite2Manager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class FakeMachineReader extends MachineReader
{
	private String fakeKey;
	
	public FakeMachineReader(Suite2Manager suite2, String fakeKey)
	{
		super(suite2);
		this.fakeKey = fakeKey;
	}
	

	@Override
	public List<Machine> readMachines()
	{
		// A system property with this name takes precedence over an environment variable of the
		// same name.
		String fakeUrls = System.getProperty(fakeKey);
		if (fakeUrls == null) {
			fakeUrls = System.getenv(fakeKey);
		}
		// The fallback happens only when both are unset. A set but empty value yields an empty
		// list, not the parent's machines.
		if (fakeUrls == null) {
			return super.readMachines();
		}
		
		List<Machine> machines = Lists.newArrayList();
		Splitter sp = Splitter.on(",").trimResults().omitEmptyStrings();
		Set<MachineType> typeSet = Collections.emptySet();
		for (String url : sp.split(fakeUrls)) {
			try {
				// Every fake machine has the name "name", an empty description, subscribeSysopt
				// false and no types.
				machines.add(new Machine("name", "", false, new URI(url), typeSet));
			} catch (URISyntaxException e) {
				// One malformed URL aborts the whole read with an unchecked exception.
				throw Throwables.propagate(e);
			}
		}
		return machines;

	}

}
