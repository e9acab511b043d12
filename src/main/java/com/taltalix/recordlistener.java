/*
 * Declares the single callback for record events; RecordEventPropagator relays each event it
 * receives to its panel's fireRecordEvent.
 */
package com.taltalix;

import java.util.EventListener;

/** Receives notification of record action.
  */
public interface recordlistener extends EventListener
{
	public void recordAction(recordevent e);

	public static class RecordEventPropagator implements recordlistener {
        private iiipanel m_panel;

        public RecordEventPropagator(iiipanel panel) {
            m_panel = panel;
        }

        public void recordAction(recordevent e) {
            m_panel.fireRecordEvent(e);
        }
        
    }
}
