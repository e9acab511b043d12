/*
 * Mutable link between one user and one function, with an id that only setId assigns. Neither
 * constructor sets the id, so getId returns null until it is set.
 */
package com.taltalix.iiiuser.stub;

import com.taltalix.iiienv.Function;
import com.taltalix.iiiuser.IIIUser;
import com.taltalix.iiiuser.IIIUserFunction;

public class IIIUserFunctionStub implements IIIUserFunction {

	private Integer id;
	private IIIUser user;
	private Function function;
	
	public IIIUserFunctionStub() {}
	
	/**
	 * Both references are stored as given, nulls included.
	 */
	public IIIUserFunctionStub(IIIUser user, Function function) {
		this.user = user;
		this.function = function;
	}
	
	
	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public IIIUser getUser() {
		return user;
	}

	@Override
	public Function getFunction() {
		return function;
	}

    public void setId(Integer id) {
        this.id = id;
    }
    
    public void setUser(IIIUser user) {
        this.user = user;
    }
    
    public void setFunction(Function function) {
        this.function = function;
    }

    
}
