package com.taltalix.suite.behavior;

import com.taltalix.suite.ValueComparator;

import java.util.Comparator;

/**
 * Comparator utility class for comparing {@link BehaviorValue} instances. Comparison is done
 * as follows:
 * <ul>
 * <li>compare key ids; if equal, result == 0</li>
 * <li>compare application; if not equal, return application comparison result</li>
 * <li>compare code; if not equal, return code comparison result</li>
 * <li>compare suites; return suite comparison result</li>
 * </ul>
 */
public class BehaviorValueComparator extends ValueComparator {

  /**
   * Returns the default comparator. For efficiency reasons, this is the same
   * instance returned across the application.
   */
  public static synchronized Comparator getDefaultComparator() {
    // Synchronized so that concurrent first calls create only one instance.
    if (DEFAULT_COMPARATOR == null)
      DEFAULT_COMPARATOR = new DefaultComparator();
    return DEFAULT_COMPARATOR;
  }

  private BehaviorValueComparator() {
  }

  public int compareKeys(BehaviorKey k1, BehaviorKey k2) {
    // Key ids must be non-null, and equal ids end the comparison. Keys with different ids but the
    // same application and code still compare as 0. Applications must implement compareTo.
    if (k1.getId().equals(k2.getId()))
      return 0;

    // application
    if (!k1.getApplication().equals(k2.getApplication()))
      return k1.getApplication().compareTo(k2.getApplication());

    // code
    return k1.getCode().compareTo(k2.getCode());
  }

  private static Comparator DEFAULT_COMPARATOR;


  /**
   * The outer constructor is private, so only this nested subclass creates instances.
   */
  private static class DefaultComparator extends BehaviorValueComparator implements Comparator {
    private DefaultComparator() {
    }

    public int compare(Object o1, Object o2) {
      BehaviorValue v1 = (BehaviorValue) o1;
      BehaviorValue v2 = (BehaviorValue) o2;

      // keys
      int result = compareKeys(v1.getKey(), v2.getKey());
      if (result != 0)
        return result;

      // suites
      return compareSuites(v1.getSuite(), v2.getSuite());
    }
  }
}
