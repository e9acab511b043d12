/*
 * Something that can itself be redlighted or greenlighted, each step possibly failing with
 * IOException.
 */
package com.taltalix.junction.balancer;

import java.io.IOException;

public interface Signallable {

	public void redlight() throws IOException;

	public void greenlight() throws IOException;
}
