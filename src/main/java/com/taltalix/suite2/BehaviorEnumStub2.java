package com.taltalix.suite2;

public class BehaviorEnumStub2 extends BehaviorEnumStub implements BehaviorEnum {

	public BehaviorEnumStub2(String code, String description) {
		// The null check runs before the super constructor, so hashCode and equals never see a
		// null code.
		super(validateCode(code), description);
	}

	/** For Hibernate, which reads a stored value's fields into the instance it makes. */
	private BehaviorEnumStub2() {
		super(null, null);
	}

	private static String validateCode(String code) {
		if (code == null){
			throw new NullPointerException();
		}
		return code;
	}
	
	public int hashCode(){
		return getCode().hashCode();
	}
	
	public boolean equals(Object obj){
		return (obj instanceof BehaviorEnum)
			&& (getCode().equals(((BehaviorEnum)obj).getCode()));
	}

}
