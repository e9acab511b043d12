package com.taltalix.dataservice.config;

import com.google.common.cache.CacheBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.hibernate.classic.Session;

/**
 * Records registered sessions, holding them only weakly.
 */
public class SessionRegistry {
  /**
   * Weak keys compare sessions by identity and let entries disappear once a session is garbage
   * collected. The value is only a placeholder.
   */
  private static final Map<Session, Object> sessions =
      CacheBuilder.newBuilder().weakKeys().<Session, Object>build().asMap();

  private SessionRegistry() {}

  /**
   * Records a newly created session.
   */
  static void register(Session session) {
    sessions.put(session, void.class);
  }

  /**
   * Returns all registered sessions that are still reachable.
   */
  public static Collection<Session> getAllSessions() {
    // A live read-only view. It reflects later registrations and collected sessions, so iteration
    // can see changes.
    return Collections.unmodifiableCollection(sessions.keySet());
  }
}
