/*
 * Declares a single find method that yields a data service URI.
 */
package com.taltalix.junction.status;

import java.net.URI;

public interface DataServiceUriFinder {
  
  URI find();

}
