package com.taltalix.service.message;

/**
 * Interface of a message fault data structure.
 * 
 * 
 */
public interface MessageFault
{
	/** Gets this MessageFault instance's error code, the first element
	 * in error information data structure.
	 * @return error code of the MessageFault object.
	 */
	public int getErrorCode();
	/** Gets this MessageFault instance's error message, the second element
	 * in error information data structure.
	 * @return error message of the MessageFault object.
	 */
	public String getErrorMessage();

    /**
     * An error code left unset is 0 and an unset message is null. One builder can produce several
     * faults.
     */
    public static class Builder
    {
    	private int errorCode;
		private String errorMessage;
		public Builder withErrorCode(int n) {
			this.errorCode = n;
			return this;
		}
		public Builder withErrorMessage(String s) {
			this.errorMessage = s;
			return this;
		}
    	public MessageFault build() {
    		return new Impl(this.errorCode, this.errorMessage);
    	}
    }

    /**
     * Immutable. Only MessageFault.Builder can create it, since the constructor is private.
     */
    public static class Impl implements MessageFault
    {
    	private final int errorCode;
		private final String errorMessage;
    	
    	private Impl(int errorCode, String errorMessage) {
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
    	}
		@Override
		public int getErrorCode() { return this.errorCode; }
		@Override
		public String getErrorMessage() { return this.errorMessage; }
		@Override
		public String toString()
		{
			return String.format("MessageFault$Impl[errorCode=%s,errorMessage=%s]",
        			getErrorCode(),getErrorMessage());
		}
	}
}
