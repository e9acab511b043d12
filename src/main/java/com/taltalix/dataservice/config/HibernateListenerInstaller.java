/*
 * Gathers every bean of each Hibernate pre/post event listener type from the Spring bean factory,
 * ancestors included, and installs them into the hibernateEventListeners bean once the bean's
 * properties are set. setBeanFactory keeps the factory only when it is listable, and
 * afterPropertiesSet needs both that factory and the named bean, otherwise it logs an error and
 * installs nothing. Pre-insert, pre-update and pre-delete listeners are sorted by bean name, while
 * post listeners keep the order of the bean map. Post insert, update and delete listeners go into
 * the post-commit slots, and post-load listeners into the post-load slot.
 */
package com.taltalix.dataservice.config;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.event.EventListeners;
import org.hibernate.event.PostDeleteEventListener;
import org.hibernate.event.PostInsertEventListener;
import org.hibernate.event.PostLoadEventListener;
import org.hibernate.event.PostUpdateEventListener;
import org.hibernate.event.PreDeleteEventListener;
import org.hibernate.event.PreInsertEventListener;
import org.hibernate.event.PreUpdateEventListener;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * Automatically finds and installs all Hibernate event listeners. The resulting
 * listener lists are installed programmatically into the
 * {@code hibernateEventListeners} bean.
 */
  public class HibernateListenerInstaller implements BeanFactoryAware, InitializingBean {


  private final Logger logger = Logger.getLogger(getClass());


  /**
   * Stays null unless setBeanFactory was given a ListableBeanFactory; afterPropertiesSet checks
   * this before any lookup.
   */
  private ListableBeanFactory listableBeanFactory;

  // BeanFactoryAware implementation.

  @Override
  public void setBeanFactory(final BeanFactory beanFactory) {
    // A non-listable factory is dropped here without logging; the failure is only reported later
    // by afterPropertiesSet.
    if (beanFactory instanceof ListableBeanFactory) {
      this.listableBeanFactory = (ListableBeanFactory) beanFactory;
    }
  }


  // InitializingBean implementation.

  @Override
  public void afterPropertiesSet() {
    if (this.listableBeanFactory != null) {
      if (this.listableBeanFactory.containsBean("hibernateEventListeners")) {
        // The cast fails with a ClassCastException if the bean under this name is not an
        // EventListeners.
        final EventListeners eventListeners = (EventListeners) this.listableBeanFactory.getBean("hibernateEventListeners");
        installListeners(eventListeners);
      }
      else {
        logFailure("No 'hibernateEventListeners' bean found");
      }
    }
    else {
      logFailure("BeanFactory is not a ListableBeanFactory");
    }
  }

  /**
   * Each setter receives a fresh array built from the beans found; when no bean of a type exists,
   * an empty array is set for that event.
   */
  private void installListeners(final EventListeners eventListeners) {
    // Pre-event listeners are ordered by bean name.
    final List<PreInsertEventListener> preInsertListeners = findListeners(PreInsertEventListener.class, true);
    this.logger.info("Installing Hibernate pre-insert listeners: " + preInsertListeners);
    eventListeners.setPreInsertEventListeners(preInsertListeners.toArray(new PreInsertEventListener[0]));

    final List<PreUpdateEventListener> preUpdateListeners = findListeners(PreUpdateEventListener.class, true);
    this.logger.info("Installing Hibernate pre-update listeners: " + preUpdateListeners);
    eventListeners.setPreUpdateEventListeners(preUpdateListeners.toArray(new PreUpdateEventListener[0]));

    final List<PreDeleteEventListener> preDeleteListeners = findListeners(PreDeleteEventListener.class, true);
    this.logger.info("Installing Hibernate pre-delete listeners: " + preDeleteListeners);
    eventListeners.setPreDeleteEventListeners(preDeleteListeners.toArray(new PreDeleteEventListener[0]));

    final List<PostInsertEventListener> postInsertListeners = findListeners(PostInsertEventListener.class, false);
    this.logger.info("Installing Hibernate post-insert listeners: " + postInsertListeners);
    // Insert, update and delete listeners are set as post-commit listeners, not plain post
    // listeners, so Hibernate calls them after the transaction commits.
    eventListeners.setPostCommitInsertEventListeners(postInsertListeners.toArray(new PostInsertEventListener[0]));

    final List<PostUpdateEventListener> postUpdateListeners = findListeners(PostUpdateEventListener.class, false);
    this.logger.info("Installing Hibernate post-update listeners: " + postUpdateListeners);
    eventListeners.setPostCommitUpdateEventListeners(postUpdateListeners.toArray(new PostUpdateEventListener[0]));

    final List<PostDeleteEventListener> postDeleteListeners = findListeners(PostDeleteEventListener.class, false);
    this.logger.info("Installing Hibernate post-delete listeners: " + postDeleteListeners);
    eventListeners.setPostCommitDeleteEventListeners(postDeleteListeners.toArray(new PostDeleteEventListener[0]));

    final List<PostLoadEventListener> postLoadListeners = findListeners(PostLoadEventListener.class, false);
    this.logger.info("Installing Hibernate post-load listeners: " + postLoadListeners);
    eventListeners.setPostLoadEventListeners(postLoadListeners.toArray(new PostLoadEventListener[0]));
  }

  /**
   * Copies the names of the name-to-bean map returned by beansOfTypeIncludingAncestors and walks
   * them to build the list; with sorting, beans named "b" and "a" come out as a then b, without it
   * the map's iteration order is kept.
   */
  private <T> List<T> findListeners(final Class<T> listenerClass, final boolean sortByName) {
    final Map<String, T> beansByName = BeanFactoryUtils.beansOfTypeIncludingAncestors(this.listableBeanFactory, listenerClass);
    final List<String> beanNames = Lists.newArrayList(beansByName.keySet());
    if (sortByName) {
      // Bean names determine the order in which the listeners run.
      Collections.sort(beanNames);
    }

    final List<T> listeners = Lists.newArrayList();
    for (final String beanName: beanNames) {
      @SuppressWarnings("unchecked")
      final T listener = beansByName.get(beanName);
      // Null entries are skipped, so the list holds only real listener beans.
      if (listener != null) {
        listeners.add(listener);
      }
    }
    return listeners;
  }

  private void logFailure(final String message) {
    // Logged rather than thrown, so the context still starts without the listeners.
    this.logger.error("Cannot install Hibernate event listeners: " + message);
  }


}
