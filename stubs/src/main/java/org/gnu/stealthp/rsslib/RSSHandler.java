/* Replacement for org.gnu.stealthp.rsslib: RSS feed parsing (RSS 0.9x/1.0/2.0 channel and items) on the JDK SAX parser. */
package org.gnu.stealthp.rsslib;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects a feed's channel and items from SAX events. Items are read whether they stand inside
 * the channel (RSS 0.9x/2.0) or beside it (RSS 1.0).
 */
public class RSSHandler extends DefaultHandler {
    private RSSChannel channel;
    private RSSItem item;
    private final StringBuilder text = new StringBuilder();
    private int depthInOther;

    public void startDocument() {
        channel = new RSSChannel();
        item = null;
        depthInOther = 0;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = name(localName, qName);
        text.setLength(0);
        // Everything inside image and textinput elements is skipped here, so their title, link and
        // description never reach the channel or an item, unlike rsslib, which reads them into
        // image and text-input objects of the channel.
        if (depthInOther > 0 || name.equals("image") || name.equals("textinput") || name.equals("textInput")) {
            depthInOther++;
        } else if (name.equals("item")) {
            item = new RSSItem();
        }
    }

    public void endElement(String uri, String localName, String qName) {
        String name = name(localName, qName);
        String value = text.toString().trim();
        text.setLength(0);
        if (depthInOther > 0) {
            depthInOther--;
            return;
        }
        if (name.equals("item")) {
            if (item != null)
                channel.items.add(item);
            item = null;
        } else if (item != null) {
            if (name.equals("title"))
                item.title = value;
            else if (name.equals("link"))
                item.link = value;
            else if (name.equals("description"))
                item.description = value;
        } else if (channel != null) {
            if (name.equals("title") && channel.title == null)
                channel.title = value;
            else if (name.equals("link") && channel.link == null)
                channel.link = value;
            else if (name.equals("description") && channel.description == null)
                channel.description = value;
        }
    }

    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    private static String name(String localName, String qName) {
        if (localName != null && localName.length() > 0)
            return localName;
        int colon = qName.indexOf(':');
        return colon < 0 ? qName : qName.substring(colon + 1);
    }

    /** The channel read by the last parse. */
    public RSSChannel getRSSChannel() {
        return channel;
    }
}
