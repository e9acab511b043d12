/*
 * Checks that the channel builder's shared instance reads an RSS 2.0 file into a channel with its
 * title, link and items in document order. It also checks that a URL string that cannot be parsed
 * ends in a MalformedURLException.
 */
package com.taltalix.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.gnu.stealthp.rsslib.RSSChannel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An RSS channel read from a file: its title, link and items; a malformed URL is refused before
 * anything is read.
 */
public class RssChannelBuilderTest
{
    /**
     * TemporaryFolder makes a fresh directory before the test and deletes it afterwards, so the
     * feed written here is gone once the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 30000)
    public void channelIsReadFromAFile() throws Exception
    {
        File file = folder.newFile("news.xml");
        // The feed holds two items, written in this order, because the assertion below reads index
        // 0 as the first item in the file.
        Files.write(file.toPath(), ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Library news</title>"
            + "<link>http://127.0.0.1/news</link><description>New at the library</description>"
            + "<item><title>Pottery for Beginners</title><link>http://127.0.0.1/news/1</link></item>"
            + "<item><title>Longer hours</title><link>http://127.0.0.1/news/2</link></item></channel></rss>")
            .getBytes(StandardCharsets.UTF_8));
        RSSChannel channel = RssChannelBuilder.getInstance().buildRSSChannelFromFile(file.getPath());
        assertEquals("Library news", channel.getTitle());
        assertEquals("http://127.0.0.1/news", channel.getLink());
        assertEquals(2, channel.getItems().size());
        assertEquals("Pottery for Beginners", channel.getItems().get(0).getTitle());
        try
        {
            // "no url" has no protocol part, so URL parsing fails. The fail call below runs only
            // if this call returns normally.
            RssChannelBuilder.getInstance().buildRSSChannelFromUrl("no url");
            fail("a malformed URL was read");
        }
        catch (java.net.MalformedURLException e)
        {
            // refused before reading
        }
    }
}
