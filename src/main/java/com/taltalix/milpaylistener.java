/*
 * Callback interface through which the summary panel delivers milpayevent notifications.
 */
package com.taltalix;

import java.util.EventListener;

public interface milpaylistener extends EventListener
{
   public void milpayAction(milpayevent e );
}
