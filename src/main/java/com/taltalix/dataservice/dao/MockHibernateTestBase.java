package com.taltalix.dataservice.dao;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyCollection;
import static org.mockito.Mockito.anyInt;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.taltalix.dataservice.ChainingAnswer;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.hibernate.classic.Session;
import org.hibernate.type.Type;
import org.junit.Before;
import org.mockito.stubbing.Answer;

/**
 * Facilitates testing of {@code Dao} and {@code DaoHibernate} classes that do not need a database connection.
 */
public class MockHibernateTestBase {
  /**
   * JUnit makes a new instance per test method, so these mocks and their stubbing never carry over
   * between tests.
   */
  protected final SessionFactory mockSessionFactory = mock(SessionFactory.class);
  protected final Session mockSession = mock(Session.class);

  /**
   * Mocks the call to {@code SessionFactory#getCurrentSession} so that it returns the mocked session instead.
   */
  @Before
  public void mockCurrentSession() {
    // JUnit 4 runs superclass @Before methods before subclass ones, so subclasses can rely on this
    // stub.
    when(mockSessionFactory.getCurrentSession()).thenReturn(mockSession);
  }

  /**
   * Creates a mock {@code SQLQuery} that returns itself for any method that takes parameters and chains (for the
   * sake of convenience).
   */
  protected SQLQuery mockSQLQuery() {
    final SQLQuery mockQuery = mock(SQLQuery.class);

    // Only the setters stubbed below chain. Others, such as setString, return Mockito's default
    // null and break a call chain.
    final Answer answer = new ChainingAnswer();

    when(mockQuery.setInteger(anyString(), anyInt())).thenAnswer(answer);
    when(mockQuery.setParameter(anyString(), any())).thenAnswer(answer);
    // Only the three-argument setParameterList overload is stubbed. The two-argument form returns
    // null.
    when(mockQuery.setParameterList(anyString(), anyCollection(), (Type) any())).thenAnswer(answer);
    when(mockQuery.setFirstResult(anyInt())).thenAnswer(answer);
    when(mockQuery.setMaxResults(anyInt())).thenAnswer(answer);

    return mockQuery;
  }

  /**
   * Creates a mock {@code Query} that returns itself for any method that takes parameters and chains (for the
   * sake of convenience).
   */
  protected Query mockQuery() {
    final Query mockQuery = mock(Query.class);

    final Answer answer = new ChainingAnswer();

    when(mockQuery.setInteger(anyString(), anyInt())).thenAnswer(answer);
    when(mockQuery.setParameter(anyString(), any())).thenAnswer(answer);
    when(mockQuery.setParameterList(anyString(), anyCollection(), (Type) any())).thenAnswer(answer);
    when(mockQuery.setFirstResult(anyInt())).thenAnswer(answer);
    when(mockQuery.setMaxResults(anyInt())).thenAnswer(answer);

    return mockQuery;
  }

  /**
   * Creates a mock {@code SQLQuery} that returns a certain result when the method {@code uniqueResult} is called.
   */
  protected SQLQuery mockSQLQueryReturningResult(Object result) {
    final SQLQuery mockQuery = mockSQLQuery();
    // Other result methods keep Mockito defaults, such as an empty list from list().
    when(mockQuery.uniqueResult()).thenReturn(result);
    return mockQuery;
  }

  /**
   * Creates a mock {@code Query} that returns a certain result when the method {@code uniqueResult} is called.
   */
  protected Query mockQueryReturningResult(Object result) {
    final Query mockQuery = mockQuery();
    when(mockQuery.uniqueResult()).thenReturn(result);
    return mockQuery;
  }

  /**
   * Creates a mock {@code SQLQuery} and sets the session to return it when {@code createSQLQuery} is called.
   */
  protected SQLQuery generateSingleSQLQuery() {
    final SQLQuery mockQuery = mockSQLQuery();
    // Any SQL string returns this same query. A later call replaces the stub for all strings.
    when(mockSession.createSQLQuery(anyString())).thenReturn(mockQuery);
    return mockQuery;
  }

  /**
   * Creates a mock {@code Query} and sets the session to return it when {@code createQuery} is called.
   */
  protected Query generateSingleQuery() {
    final Query mockQuery = mockQuery();
    when(mockSession.createQuery(anyString())).thenReturn(mockQuery);
    return mockQuery;
  }
}
