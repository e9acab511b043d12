/*
 * Container-wide health snapshot that travels as a Base64 string. marshal applies Java
 * serialization and then Base64; unmarshal reverses this while resolving only this package's
 * classes and a fixed set of JDK value classes. Request and error totals come from container-wide
 * stats once a setter has created them, and otherwise from summing the per-context stats. Context
 * states are re-sorted by context path on every read.
 */
package com.taltalix.iiimanager.monitor;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.io.Closeables;
import com.taltalix.junction.utils.Base64Coder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.SerializationException;
import org.apache.commons.lang.SerializationUtils;

/**
 * Health info of the JContainer
 * 
 */
public class JContainerState extends BaseState {

  private static final long serialVersionUID = 7450485968955180032L;

  private static final String STATE_PACKAGE_PREFIX = "com.taltalix.iiimanager.monitor.";

  /**
   * Exact names accepted by unmarshal besides the monitor package. Number and Enum are listed
   * because deserialization also resolves the superclass descriptors of boxed numbers and enums.
   */
  private static final Set<String> STATE_FIELD_CLASSES = new HashSet<String>(Arrays.asList(
      "java.lang.String", "java.lang.Number", "java.lang.Long", "java.lang.Integer",
      "java.lang.Short", "java.lang.Byte", "java.lang.Double", "java.lang.Float",
      "java.lang.Boolean", "java.lang.Character", "java.lang.Enum", "java.util.ArrayList",
      "java.util.HashMap", "java.util.Date"));

  private int version;
  private String id;

  private RequestStats requestStats;

  private long[] stuckThreadIds;
  private List<ContextState> contextStates = new ArrayList<ContextState>();
  private boolean inError = false;
  private long activeRequestCount;

  private transient Object attachment;

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Never returns null, but returns the stored array itself, so changes to it change this state.
   */
  public long[] getStuckThreadIds() {
    return (stuckThreadIds == null ? new long[0] : stuckThreadIds);
  }

  public void setStuckThreadIds(long[] stuckThreadIds) {
    this.stuckThreadIds = (stuckThreadIds == null ? new long[0] : stuckThreadIds);
  }

  public Object getAttachment() {
    return attachment;
  }

  public void setAttachment(Object attachment) {
    this.attachment = attachment;
  }

  public boolean isInError() {
    return inError;
  }

  public void setInError(boolean inError) {
    this.inError = inError;
  }

  /**
   * Sorts the stored list in place on every call and returns it directly, not a copy. Null entries
   * sort first, and comparing a context without a context path throws IllegalStateException naming
   * both ids.
   */
  public Collection<ContextState> getContextStates() {
    if (contextStates == null) {
      contextStates = Lists.newArrayList();
    }

    sortByContextPath();

    return contextStates;
  }

  private void sortByContextPath() {
    Collections.sort(contextStates, new Comparator<ContextState>() {

      @Override
      public int compare(ContextState o1, ContextState o2) {
        if (o1 == null) {
          return -1;
        }
        if (o2 == null) {
          return 1;
        }
        if (o1.getContextPath() == null || o2.getContextPath() == null) {
          throw new IllegalStateException(o1.getId() + "::" + o2.getId());
        } else {
          return ComparisonChain.start().//
              compare(o1.getContextPath(), o2.getContextPath()).//
              result();
        }
      }
    });
  }

  public void addContextState(ContextState contextState) {
    contextStates.add(contextState);
  }

  /**
   * Returns the first context, in path order, whose docBase-derived id equals contextId; no match
   * throws IllegalStateException.
   */
  public ContextState findContextState(String contextId) {
    for (ContextState state : getContextStates()) {
      String id = extractId(state);
      if (contextId.equals(id)) {
        return state;
      }
    }
    throw new IllegalStateException("no matching state for context " + contextId);

  }

  private String extractId(ContextState state) {
    String docbase = state.getDocBase();
    docbase = (docbase == null ? null : docbase.replace('\\', '/'));
    docbase = substringBetween(docbase, "unpack/", "/");
    return (docbase == null ? null : new File(docbase).getName());
  }

  // text between the first "open" and the following "close", or null if either is missing
  private static String substringBetween(String str, String open, String close) {
    if ((str == null) || (open == null) || (close == null)) {
      return null;
    }
    int start = str.indexOf(open);
    if (start != -1) {
      int end = str.indexOf(close, start + open.length());
      if (end != -1) {
        return str.substring(start + open.length(), end);
      }
    }
    return null;
  }

  /**
   * @return the container-wide count if set, otherwise the sum over all contexts
   */
  public long getTotalRequestCount() {
    // requestStats exists only after setTotalRequestCount or setTotalErrorCount, and setting
    // either switches both totals to it. Without it, context counts 3 and 5 sum to 8, but 3 and -1
    // give -1.
    if (requestStats != null) {
      return requestStats.getRequestCount();
    }
    long sum = 0;
    for (ContextState state : contextStates) {
      sum = add(sum, state.getRequestStats().getRequestCount());
    }
    return sum;
  }

  /**
   * @return the container-wide count if set, otherwise the sum over all contexts
   */
  public long getTotalErrorCount() {
    if (requestStats != null) {
      return requestStats.getErrorCount();
    }
    long sum = 0;
    for (ContextState state : contextStates) {
      sum = add(sum, state.getRequestStats().getErrorCount());
    }
    return sum;
  }

  /**
   * @param requestCount
   */
  public void setTotalRequestCount(long requestCount) {
    initRequestStats();
    requestStats.setRequestCount(requestCount);
  }

  /**
   * Named with the id current at creation, so an id set later is not reflected, and an unset id
   * gives the name "null".
   */
  private void initRequestStats() {
    if (requestStats == null) {
      requestStats = new RequestStats();
      requestStats.setName(String.valueOf(getId()));
    }
  }

  /**
   * @param errorCount
   */
  public void setTotalErrorCount(long errorCount) {
    initRequestStats();
    requestStats.setErrorCount(errorCount);
  }

  /**
   * 
   * @return the total # of active service requests
   */
  public long getActiveRequestCount() {
    return activeRequestCount;
  }

  public void setActiveRequestCount(long activeRequestCount) {
    this.activeRequestCount = activeRequestCount;
  }

  // -1 marks an unknown count and stays unknown in the sum
  private long add(long first, long second) {
    return (first == -1 || second == -1 ? -1 : first + second);
  }

  public static String marshal(JContainerState state) {
    // Serializes the whole object graph; the transient attachment fields are left out.
    byte data[] = SerializationUtils.serialize(state);
    char base64[] = Base64Coder.encode(data);
    return new String(base64);
  }

  public static JContainerState unmarshal(String s) {
    // A class outside isStateClass, or any proxy class, aborts with InvalidClassException. Decode
    // and read failures are rethrown as SerializationException, and a root object of another
    // allowed class fails the cast.
    byte data[] = Base64Coder.decode(s);
    ObjectInputStream in = null;
    try {
      in = new ObjectInputStream(new ByteArrayInputStream(data)) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
            ClassNotFoundException {
          if (!isStateClass(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "unexpected class in container state");
          }
          return super.resolveClass(desc);
        }

        @Override
        protected Class<?> resolveProxyClass(String[] interfaces) throws IOException,
            ClassNotFoundException {
          throw new InvalidClassException("proxy classes are not expected in container state");
        }
      };
      return (JContainerState) in.readObject();
    } catch (ClassNotFoundException e) {
      throw new SerializationException(e);
    } catch (IOException e) {
      throw new SerializationException(e);
    } finally {
      Closeables.closeQuietly(in);
    }
  }

  /**
   * Array names are reduced to their element type. "[J" becomes "J", a single letter and so a
   * primitive array, while "[[Ljava.lang.String;" becomes "java.lang.String" once the brackets,
   * leading 'L' and trailing ';' are removed.
   */
  private static boolean isStateClass(String name) {
    String n = name;
    if (n.startsWith("[")) {
      while (n.startsWith("[")) {
        n = n.substring(1);
      }
      if (n.length() == 1) {
        return true; // array of a primitive type
      }
      n = n.substring(1, n.length() - 1);
    }
    return n.startsWith(STATE_PACKAGE_PREFIX) || STATE_FIELD_CLASSES.contains(n);
  }
}
