/*
 * Mutable record of a JSON text stored under a code for one user, with an id. Every field is set
 * only through its setter, and toString reports the code and the user's name.
 */
package com.taltalix.iiiuser.stub;

import com.taltalix.iiiuser.IIIUser;
import com.taltalix.iiiuser.IIIUserJson;

public class IIIUserJsonStub implements IIIUserJson {

	private Integer id;
	private String code;
	private String jsonText;
	private IIIUser iIIUser;
	
	@Override
	public Integer getId() {
		return id;
	}
	
	@Override
	public String getCode() {
		return code;
	}
	
	@Override
	public String getJsonText() {
		return jsonText;
	}
	
	@Override
	public IIIUser getIIIUser() {
		return iIIUser;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setJsonText(String jsonText) {
		this.jsonText = jsonText;
	}
	
	public void setIIIUser(IIIUser user) {
		this.iIIUser = user;
	}

    @Override
    public String toString() {
        // The 100 is only the builder's starting capacity, and it grows for longer text.
        StringBuilder buffer = new StringBuilder(100);
        buffer.append(getClass().getName());
        buffer.append(" {\n");
        buffer.append(" code = ");
        buffer.append(this.code);
        buffer.append("\n");
        buffer.append(" userName = ");
        // Dereferences the user, so toString requires setIIIUser to have been called with a
        // non-null user.
        buffer.append(this.iIIUser.getName());
        buffer.append("}");

        return buffer.toString();
    }

    
	
}
