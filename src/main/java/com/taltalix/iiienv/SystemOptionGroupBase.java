/*
 * Backs the SystemOptionGroup getters with protected fields that a subclass such as
 * SystemOptionGroupStub assigns, and toString prints the id and the code number.
 */
package com.taltalix.iiienv;

import java.util.HashMap;
import java.util.Map;

public class SystemOptionGroupBase implements SystemOptionGroup
{
	protected Integer id;
	protected Integer codeNum;
	protected Map<String, String> names = new HashMap<String, String>();
	
	public Integer getId() {
		return this.id;
	}
	
	public Integer getCodeNum() {
		return this.codeNum;
	}

	@Override
	public Map<String, String> getNames() {
		return this.names;
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(1000);
		buffer.append(this.getClass().getName());
		buffer.append(" {\n");
		buffer.append(" id = ");
		// Both id and codeNum must be non-null here, because toString is called on each.
		buffer.append(this.id.toString());
		buffer.append("\n");
		buffer.append(" codeNum = ");
		buffer.append(this.codeNum.toString());
		buffer.append("}");
		return buffer.toString();
	}
}
