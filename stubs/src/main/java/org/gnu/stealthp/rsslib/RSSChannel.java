/* Replacement for org.gnu.stealthp.rsslib: RSS feed parsing (RSS 0.9x/1.0/2.0 channel and items) on the JDK SAX parser. */
package org.gnu.stealthp.rsslib;

import java.util.ArrayList;
import java.util.List;

/** A feed's channel: its title, link and description, and its items. */
public class RSSChannel {
    String title;
    String link;
    String description;
    final List<RSSItem> items = new ArrayList<RSSItem>();

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public List<RSSItem> getItems() {
        return items;
    }

    public String toString() {
        return title;
    }
}
