/*
 * Downloads an XML feed with a SAX parser and collects up to 20 entries as FeedItem objects.
 * fetchFeeds registers the object itself as the content handler. characters fills textBuffer, and
 * startElement clears it. When a title, pubDate, link or description element closes, endElement
 * copies the buffer into the pending currentItem, and when an item element closes, that item moves
 * into items. Parse state lives in fields, so each instance serves a single fetch.
 */
package com.calldorado.ui.aftercall.card_views;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.calldorado.log.ClogLogger;

public class FeedParser extends DefaultHandler {

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Clearing here means the buffer holds only text read since the latest start tag, so an
        // element with child elements keeps only its trailing text.
        textBuffer = new StringBuilder();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equalsIgnoreCase("title")) {
            ClogLogger.logDebug("CardNews", "title " + textBuffer.toString());
            currentItem.setTitle(textBuffer.toString());
        } else if (localName.equalsIgnoreCase("pubDate")) {
            currentItem.setPubDate(textBuffer.toString());
        } else if (localName.equalsIgnoreCase("link")) {
            currentItem.setLink(textBuffer.toString());
        } else if (localName.equalsIgnoreCase("description")) {
            currentItem.setDescription(textBuffer.toString());
        }
        // Elements outside any item, such as a feed-level title, also write into currentItem. An
        // item's own elements overwrite those values, but any value it lacks carries over.
        if (localName.equalsIgnoreCase("item")) {
            items.add(currentItem);
            currentItem = new FeedItem();
            itemCount++;
            // stop parsing after 20 items
            if (itemCount >= 20) {
                // The exception ends parsing early. fetchFeeds catches it and returns the 20 items
                // already collected.
                throw new SAXException();
            }

        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        textBuffer.append(new String(ch, start, length));
    }

    public List<FeedItem> fetchFeeds(String feedurl) {
        try {
            ClogLogger.logDebug("CardNews", "get feeds");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // the parser does not support turning these features off
            }
            URL url = new URL(feedurl);
            xr.setContentHandler(this);
            InputSource is = new InputSource(url.openStream());
            xr.parse(is);
        } catch (IOException e) {
            ClogLogger.logDebug("CardNews", "IOException");
        } catch (SAXException e) {
            ClogLogger.logDebug("CardNews", "SAXException");
        } catch (ParserConfigurationException e) {
            ClogLogger.logDebug("CardNews", "ParserConfigurationException");
        }
        // Returns whatever was collected, so a network or parse failure gives a shorter or empty
        // list rather than null.
        return items;
    }

    private FeedItem currentItem = new FeedItem();
    private List<FeedItem> items = new ArrayList<FeedItem>();
    private int itemCount = 0;
    StringBuilder textBuffer = new StringBuilder();

}
