package com.taltalix;

import com.taltalix.branch.BranchManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A list of locations set up for the server.
 */
public class LocationsServed {

  /**
   * <p>Get all of the available location groups in the system.</p>
   *
   * <p>The Entry objects are immutable.
   *
   * @return the sequential collection of entries
   * @see Entry
   */
  public static Stream<Entry> entries() {
	  // Each call returns a fresh stream over the cached list, so every caller can consume its own
	  // stream.
	  return ENTRIES.get();
  }

  public static Optional<Entry> forPortNumber(final int portNumber) {
	  // Empty when no location group uses the port.
	  return Optional.ofNullable(BY_PORT_NUMBER.get().get(portNumber));
  }
  
  /**
   * An object of this class represents an item in the
   * sequential list returned by entries().  If forPortNumber is called using the
   * port number of this object, the returned Optional contains the entry
   * for that port number.
   * 
   * Entry objects are immutable.
   */
  public static class Entry {
    private final int portNumber;
    private final String label;

    private Entry(final int portNumber,
                  final String label) {
      this.portNumber = portNumber;
      this.label = label;
    }

    public int portNumber() {
      return portNumber;
    }

    public String label() {
      return label;
    }
  }

  /**
   * The collection of entries of possible locations.
   * Returned by entries().  This loads from the system only as needed, and only once.
   */
  private static final Supplier<Stream<Entry>> ENTRIES = new Supplier<Stream<Entry>>() {
	  @Override
	  public Stream<Entry> get() {
	    if (entryList == null) {
	      final BranchManager branchManager = (BranchManager) new RetrieveMillenniumWSBean()
	        .findBeanByName("branchManager");
	      // The language is read once, at first load. Later language changes do not relabel cached
	      // entries.
	      final String lang = Optional.ofNullable(ApplicationContext.Registry.lookup().getLanguage())
	        .orElse("eng");
	      entryList = branchManager.getAllLocationGroups()
	        .stream()
	        .map(lg -> {
	          final int portNumber = lg.getPortNumber();
	          return new Entry(
	            portNumber,
	            i18nFor(lang, lg.getNames()).orElse(String.valueOf(portNumber)));
	        }).collect(Collectors.toList());
	    }

	    return entryList.stream();
	  }

	  private List<Entry> entryList = null;
  };

  /**
   * A discriminated map of entries from ENTRIES by port number.
   * Returned by forPortNumber().  This loads from the system
   * only as needed, and only once.
   */
  private static final Supplier<Map<Integer, Entry>> BY_PORT_NUMBER = new Supplier<Map<Integer, Entry>>() {
      @Override
      public Map<Integer, Entry> get() {
        if (entryMap == null) {
          entryMap = new HashMap<>();
          // Where two groups share a port number, the later one in ENTRIES wins.
          ENTRIES.get().forEach(entry -> entryMap.put(entry.portNumber(), entry));
        }
        return entryMap;
      }
      private Map<Integer, Entry> entryMap;
  };

  private static Optional<String> i18nFor(final String lang, final Map<String, String> valuesByLang) {
    // Returns the value for lang, else the "eng" value, else empty.
    return Optional.ofNullable(Optional.ofNullable(valuesByLang.get(lang))
      .orElseGet(() -> valuesByLang.get("eng")));
  }
}
