package com.taltalix.jmx;

/**
 * Login timing of this JVM, published as the JMX bean "com.taltalix:type=LoginTiming".
 */
public interface LoginTimingMBean
{
	/**
	 * @return the time in millis when the login was first presented
	 */
	long getLoginFirstPresented();

	/**
	 * @return the time in millis when the login was last submitted
	 */
	long getLoginLastSubmitted();
}
