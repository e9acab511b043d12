/*
 * Groups the shared types for hierarchy and fund trees. These are singleton Level markers named by
 * fixed toString tokens, an abstract ActionEvent with an ActionListener holding one no-op overload
 * per level, a TabManager that swaps indexed sets of Tab objects in and out of a tab pane, and a
 * Card/CardEvent protocol driven by CardManager. CardManager tracks a current and a next card.
 * changeCard stops the current card and starts the requested one only if that stop succeeded. A
 * card becomes current only after its own start returns true.
 */
package com.taltalix.acq;

import com.taltalix.CardPanel;
import com.taltalix.hiernode;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiilog;
import com.taltalix.iiitabpane;
import com.taltalix.user;

import java.awt.Component;
import java.util.EventListener;
import java.util.Map;

/**
 * Class containing MVC interfaces and abstract classes and classes needed
 * for Hier and Fund components.  All inner classes are public so that
 * subclasses can be written for interface and abstract classes.
 */
public interface Hier {

  /////////////////////////////////////////////////////////////////////////////
  public static interface Level {
    /**
     * The returned token is the level's identity. Each implementation below returns a fixed
     * string.
     */
    public String toString();
  }

  /**
   * A private constructor and an eagerly built static instance make each Level class here a
   * singleton. The same holds for the six classes that follow, so levels can be compared by
   * identity.
   */
  public static class Root implements Level {
    private Root() { };
    private static Root instance = new Root();

    public static Root getInstance() {
      return instance;
    }

    public String toString() {
      return "_root_";
    }
  }

  public static class Funds implements Level {
    private Funds() { };
    private static Funds instance = new Funds();

    public static Funds getInstance() {
      return instance;
    }

    public String toString() {
      return "_funds_";
    }
  }

  public static class Vendors implements Level {
    private Vendors() { };
    private static Vendors instance = new Vendors();

    public static Vendors getInstance() {
      return instance;
    }

    public String toString() {
      return "_vendors_";
    }
  }

  public static class Hierarchy implements Level {
    private Hierarchy() { };
    private static Hierarchy instance = new Hierarchy();

    public static Hierarchy getInstance() {
      return instance;
    }

    public String toString() {
      return "_hier_";
    }
  }

  public static class Oldhier implements Level {
    private Oldhier() { };
    private static Oldhier instance = new Oldhier();

    public static Oldhier getInstance() {
      return instance;
    }

    public String toString() {
      return "_oldhier_";
    }
  }

  public static class Oldfunds implements Level {
    private Oldfunds() { };
    private static Oldfunds instance = new Oldfunds();

    public static Oldfunds getInstance() {
      return instance;
    }

    public String toString() {
      return "_oldfunds_";
    }
  }

  public static class Temporary implements Level {
    private Temporary() { };
    private static Temporary instance = new Temporary();

    public static Temporary getInstance() {
      return instance;
    }

    public String toString() {
      return "_temp_";
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  // Root class for handling Action Events which can be triggered from within
  // the hierarchy or fund trees.
  public static abstract class ActionEvent {
    /**
     * Subclasses supply the nodes. isLeaf and isParent both read getNode, so getNode must return a
     * node for them to work.
     */
    abstract public hiernode getNode();
    abstract public hiernode getLastNode();
    
    public boolean isLeaf() {
      return getNode().isLeaf();
    }

    public boolean isParent() {
      return !isLeaf();
    }

    public user getUser() {
      return user.getCurrentUser();
    }

    /**
     * Reports true in this base class. Subclasses may override it to signal an unhandled event.
     */
    public boolean hasHandled() {
      return true;
    }

    /**
     * Calls every accessor, so it is only usable once getNode can be evaluated.
     */
    public String toString() {
      return new String("Hier.ActionEvent: \n\tNode      : " + getNode()     +
                        "\n\tLast node : " + getLastNode() +
                        "\n\tisLeaf    : " + isLeaf()      +
                        "\n\tisParent  : " + isParent()    +
                        "\n\thasHandled: " + hasHandled()
                       );

    }
  }

  /////////////////////////////////////////////////////////////////////////////
  public static class ActionListener implements EventListener {
    /**
     * Handlers for an action event at each level; by default they do nothing.
     * @param ev - the event
     * @param changedNode - the level the event occurred at
     */
    public void actionEvent(ActionEvent ev, Root changedNode) { };
    /**
     * The overload is chosen at compile time from the argument's static type. There is no overload
     * taking plain Level, so callers must pass a concrete level class. Subclasses override only
     * the levels they care about.
     */
    public void actionEvent(ActionEvent ev, Vendors changedNode) { };
    public void actionEvent(ActionEvent ev, Funds changedNode) { };
    public void actionEvent(ActionEvent ev, Hierarchy changedNode) { };
    public void actionEvent(ActionEvent ev, Oldhier changedNode) { };
    public void actionEvent(ActionEvent ev, Oldfunds changedNode) { };
    public void actionEvent(ActionEvent ev, Temporary changedNode) { };
  }

  /////////////////////////////////////////////////////////////////////////////
  // Tab related classes.
  /////////////////////////////////////////////////////////////////////////////
  // Tab manager class.
  public static abstract class TabManager extends Hier.ActionListener {
    /**
     * Maps Integer positions 0..size-1 to Tab objects. arrangeTabs replaces it wholesale.
     */
    public Map CURRENT_TABSET;
    /**
     * Tabs at positions below this count are never removed or re-added by arrangeTabs.
     */
    private   int   tabsAlwaysLoaded;
    private   static final String EVENT_TYPE = "Hier.TabManager";

    public TabManager(Map startTabs, int tabsNeverUnloaded) {
        CURRENT_TABSET   = startTabs;
        tabsAlwaysLoaded = tabsNeverUnloaded;
    }

    public abstract void initialize();
    
    public void arrangeTabs(Map newTabs) {
      // This is an identity comparison: an equal but distinct map still triggers a full swap.
      if (CURRENT_TABSET == newTabs) {
        // If we are initializing or just being set to the same
        // hash, then no change.
        debug("arrangeTabs: no change to tabs.");
        return;
      }

      // initialize must leave CURRENT_TABSET non-null, because the removal loop reads its size
      // right after.
      if (CURRENT_TABSET == null) {
        initialize();
      }

      // Removes from the highest position down to tabsAlwaysLoaded. For example, with size 5 and 2
      // fixed tabs, positions 4, 3 and 2 are removed. Every position in that range must hold a
      // Tab.
      for (int i = CURRENT_TABSET.size() -1 ; i >= tabsAlwaysLoaded; --i) {
        Tab tab = (Tab) CURRENT_TABSET.get(new Integer(i));
        tab.remove();
      }

      // Now, add the new tabs.
      for (int i = tabsAlwaysLoaded; i < newTabs.size(); ++i) {
        // Adds in ascending position order, so tabs appear in map order. Entries of newTabs below
        // tabsAlwaysLoaded are skipped, since those tabs were never removed.
        Tab tab = (Tab) newTabs.get(new Integer(i));
        tab.add();
      }

      // Recorded so the next call knows which tabs to remove.
      CURRENT_TABSET = newTabs;
    }
    
    private void debug(String msg) {
        iiilog.sysprint_abbr(this, EVENT_TYPE, msg);
    }      
  }

  // Individual tab class.
  public static class Tab {
      private iiitabpane m_Parent;
      private Component  m_TabbedPanel;
      private String     m_Name;
      private String     m_ID;
      
      public String EVENT_TYPE = "Hier.Tab";

      public Tab(iiitabpane parent, Component tabbedPanel,
                 String id, String name) {
          m_Parent        = parent;
          m_TabbedPanel   = tabbedPanel;
          m_ID            = id;
          m_Name          = name;
      }

      public iiitabpane getParent() { 
          return m_Parent;
      }
      
      public String getId() { 
          return m_ID;
      }
      
      public void add() {
          // Falls back to toString in the log when the tab has no id.
          debug(">adding Tab  : " + (m_ID == null ? toString() : m_ID));
          m_Parent.addTab(m_ID, m_Name, null, m_TabbedPanel);
      }

      public void remove() {
          debug(">removing Tab: " + (m_ID == null ? toString() : m_ID));
          // Removal uses the same id and name passed at construction. Neither can change, since
          // they are private and have no setters.
          m_Parent.removeTabAt(m_ID);
          m_Parent.removeFromTabTable(m_Name);
      }
      
      private void debug(String msg) {
          iiilog.sysprint_abbr(this, EVENT_TYPE, msg);
      }      
  }

  /////////////////////////////////////////////////////////////////////////////
  // CardManager and CardEvents
  /////////////////////////////////////////////////////////////////////////////
  public interface Card {
    /**
     * start and stop return false to refuse. CardManager then keeps its current card unchanged.
     */
    public boolean start(iiiactionmanager actionMgr);
    public boolean stop(iiiactionmanager actionMgr);
    /**
     * The name doubles as the key passed to CardPanel.showCard.
     */
    public String  toString();
  }

  /////////////
  public static class CardNotSet implements Card {
    /**
     * This is a null-object card: start and stop always succeed. Its shared instance marks "no
     * card" and is compared by identity.
     */
    private CardNotSet() { };
    public static CardNotSet instance = new CardNotSet();

    public static CardNotSet getInstance() {
      return instance;
    }

    public boolean start(iiiactionmanager actionMgr) {
      return true;
    }

    public boolean stop(iiiactionmanager actionMgr) {
      return true;
    }

    public String toString() {
      return "NO_CARD";
    }
  }

  /////////////
  public interface CardEvent {
    public Card   startCard();
    public Card   stopCard();
    public String toString();
  }

  /////////////
  public static class StartCardEvent implements CardEvent {
    /**
     * Defaults to the no-card marker, so passing null yields an event that starts nothing
     * specific.
     */
    private Card m_Card = CardNotSet.getInstance();

    public StartCardEvent(Card card) {
      if (card != null) {
        m_Card = card;
      }
    }

    public Card startCard() {
      return m_Card;
    }

    public Card stopCard() {
      return CardNotSet.getInstance();
    }

    public String toString() {
      return "_StartCardEvent_";
    }
  }

  /////////////
  public static class StopCardEvent implements CardEvent {
    /**
     * Left as the no-card marker by the no-arg constructor. CardManager.stopCard treats that as a
     * wildcard meaning "stop whatever is current".
     */
    Card m_StopCard = CardNotSet.getInstance();

    public StopCardEvent() {
    }

    public StopCardEvent(Card currentCard) {
      if (currentCard != null) {
        m_StopCard = currentCard;
      }
    }

    public Card startCard() {
      return CardNotSet.getInstance();
    }

    public Card stopCard() {
      return m_StopCard;
    }

    public void setStopCard(Card stopCard) {
      // Null is ignored, so stopCard never returns null.
      if (stopCard != null) {
        m_StopCard = stopCard;
      }
    }

    public String toString() {
      return "_StopCardEvent_";
    }
  }

  //////////////////////////////////////////////////////////////////
  public static interface CardListener extends EventListener {
    public boolean stopCard(StopCardEvent stopEv, iiiactionmanager actionMgr);
    public boolean startCard(StartCardEvent startEv,
                             iiiactionmanager actionMgr);
    public void changeCard(StartCardEvent startEv,
                           iiiactionmanager actionMgr);
  }

  ///////////////
  // cardmanager
  public static abstract class CardManager extends Hier.ActionListener
                                implements Hier.CardListener {
    public CardPanel    m_CardPanel;
    /**
     * Only replaced by setCard, after a card has started successfully or at construction.
     */
    private Card        m_CurrentCard = CardNotSet.getInstance();
    /**
     * The card a start request is trying to reach. startAllowed can read it through nextCard().
     */
    private Card        m_NextCard    = CardNotSet.getInstance();

    private static final String EVENT_TYPE = "Hier.CardManager";
    ////////////////////////////////////////////////////////////
    public CardManager(CardPanel cardPanel, Card defaultCard) {
      // The default card is shown and made current without its start method being called.
      m_CardPanel = cardPanel;
      setCard(defaultCard);
    }

    //////////////////
    public final Card currentCard() {
      return m_CurrentCard;
    }

    ////////////////
    public final Card nextCard() {
      return m_NextCard;
    }

    /////////////////////////////////////////////////////////////////////
    private void setCard(Card card) {
      if (card != null) {
        m_CardPanel.showCard(card.toString());
        m_CurrentCard = card;
      }
      else {
        // A null card leaves the panel showing whatever it had, but marks that no card is current.
        m_CurrentCard = CardNotSet.getInstance();
      }
    }

    /////////////////////////////////////////////////////////////////////
    // Implement this to add any mutex behaviour between cards.
    public abstract boolean stopAllowed(StopCardEvent ev,
                                        iiiactionmanager actionMgr);

    // Implement this to add any mutex behaviour between cards.
    public abstract boolean startAllowed(StartCardEvent ev,
                                        iiiactionmanager actionMgr);

    /////////////////////////////////////////////////////////////////////
    public boolean stopCard(StopCardEvent ev, iiiactionmanager actionMgr) {
      debug("StopCardEvent");

      // If we got a wildcard stop request, make the stop be for the
      // current card.
      if (ev.stopCard() == CardNotSet.getInstance()) {
        // The wildcard is replaced with the actual current card, so stopAllowed sees a concrete
        // card.
        ev.setStopCard(m_CurrentCard);
      }

      if (m_CurrentCard != CardNotSet.getInstance()) {
        // Clearing the next card first means a stop reached through changeCard forgets any earlier
        // start target.
        m_NextCard = CardNotSet.getInstance();

        if (stopAllowed(ev, actionMgr) == false) {
          return false;
        }

        if (m_CurrentCard.stop(actionMgr) == false) {
          debug("failed to stop: " + m_CurrentCard.toString());
          return false;
        }
        else {
          debug("stopped: " + m_CurrentCard.toString());
          return true;
        }
      }
      else {
        debug("attempting to stop a card when none has been set");
        // Stopping when nothing is current counts as success, so changeCard still goes on to start
        // the new card.
        return true;
      }
    }

    /////////////////////////////////////////////////////////////////////
    public boolean startCard(StartCardEvent ev, iiiactionmanager actionMgr) {
      // StartCardEvent itself never yields null here, because its constructor substitutes the
      // marker. The false branch only applies to subclasses that override startCard.
      if (ev.startCard() != null) {
        debug("StartCardEvent");
        // The card is set before startAllowed runs, and it stays set even if the start is refused
        // or fails.
        m_NextCard = ev.startCard();

        if (startAllowed(ev, actionMgr) == false) {
          return false;
        }

        if (ev.startCard().start(actionMgr) == false) {
          debug("failed to start: " + ev.startCard().toString());
          return false;
        }
        else {
          debug("started: " + ev.startCard().toString());
          // The switch happens only after start succeeds. A failed start leaves the previous
          // current card in place.
          setCard(ev.startCard());
          return true;
        }
      }
      else {
        return false;
      }
    }

    /////////////////////////////////////////////////////////////////////
    public void changeCard(StartCardEvent ev, iiiactionmanager actionMgr) {
      if (ev != null) {
        // A fresh wildcard stop event targets the current card. The start request's result is not
        // returned to the caller.
        if (stopCard(new StopCardEvent(), actionMgr)) {
          startCard(ev, actionMgr);
        }
      }
    }
    
    ////////////////////
    private void debug(String msg) {
        iiilog.sysprint_abbr(this, EVENT_TYPE, msg);
    }
  }
}
