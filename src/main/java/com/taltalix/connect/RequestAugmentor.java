/*
 * Hook that lets an implementation add to or change a Request.
 */
package com.taltalix.connect;

public interface RequestAugmentor {

	public void augmentRequest( Request request );
	
}
