/*
 * Callback interface through which components receive pccircevent notifications.
 */
package com.taltalix;

import java.util.EventListener;

public interface pccirclistener
extends EventListener
{
 public void pccircAction(pccircevent e);
}
