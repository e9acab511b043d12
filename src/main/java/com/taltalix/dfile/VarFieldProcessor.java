/*
 * Callback interface whose single method receives one VarField per call.
 */
package com.taltalix.dfile;

import com.taltalix.record2.VarField;

public interface VarFieldProcessor {


   void process(VarField vf);
}
