/* Replacement for org.gnu.stealthp.rsslib: RSS feed parsing (RSS 0.9x/1.0/2.0 channel and items) on the JDK SAX parser. */
package org.gnu.stealthp.rsslib;

/** One item of a channel. */
public class RSSItem {
    String title;
    String link;
    String description;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return title;
    }
}
