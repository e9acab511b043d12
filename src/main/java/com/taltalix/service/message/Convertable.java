package com.taltalix.service.message;

/**A container of specified type that can be marshalled and de-marshalled.
 * @param <T> is a container type.
 * 
 *
 */
public interface Convertable<T>
{
	/**@return string presentation of container T.
	 * 
	 */
	public String convert();
	
	/**@param s is a string presentation of container T.
	 * @return container T.
	 * 
	 */
	public T deconvert(String s);
}
