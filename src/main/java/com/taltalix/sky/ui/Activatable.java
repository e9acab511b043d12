package com.taltalix.sky.ui;

/**
 * Activates some type of agent. Supports the deferred binding / decorating the 
 * design pattern. 
 *
 * @param <A> agent type
 */
public interface Activatable<A> {
   /**
    * Activates an agent.
    * 
    * @param agent - agent
    */
   void activate(A agent);
}
