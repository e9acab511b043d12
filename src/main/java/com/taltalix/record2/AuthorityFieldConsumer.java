/*
 * Callback that receives one authority field's data together with whether that field is fixed.
 */
package com.taltalix.record2;

public interface AuthorityFieldConsumer {
  void consume(boolean fixed, VarFieldData data);
}
