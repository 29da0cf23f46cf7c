package unnamed;

import com.appvestor.logging.sdk.ALog;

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

/** This class parses RSS feeds into a list of NewsItem objects. */
public class RssFeedParser extends DefaultHandler {
  /** The item currently being filled from the feed. */
  private NewsItem currentItem = new NewsItem();

  /** List of the items parsed from the RSS feed. */
  private List<NewsItem> items = new ArrayList<NewsItem>();
  /**
   * Counts completed items; parsing is cut off at 20.
   */
  private int itemCount = 0;

  /** Buffer to temporarily hold text for the item child tag currently being processed */
  StringBuilder textBuffer = new StringBuilder();

  /**
   * Each opening tag resets the buffer, so at a closing tag it holds only the text since the last
   * opening tag.
   */
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException {
    super.startElement(uri, localName, qName, attributes);

    textBuffer = new StringBuilder(); // initialize the buffer for the tag
  }

  /**
   * Appends each character to the buffer as the parser parses the characters between tags.
   *
   * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
   */
  @Override
  public void characters(char[] ch, int start, int length) {
    // The parser may deliver one text node in several chunks, so chunks are appended.
    textBuffer.append(new String(ch, start, length));
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);
    // When the item tag is closed, add it to the list.

    if (localName.equalsIgnoreCase("title")) {
      ALog.INSTANCE.d("CardNews","title "+textBuffer.toString());
      currentItem.setTitle(textBuffer.toString());
    } else if (localName.equalsIgnoreCase("pubDate")) {
      currentItem.setPubDate(textBuffer.toString());
    } else if (localName.equalsIgnoreCase("link")) {
      currentItem.setLink(textBuffer.toString());
    } else if (localName.equalsIgnoreCase("description")) {
      currentItem.setDescription(textBuffer.toString());
    }

    if (localName.equalsIgnoreCase("item")) {
      items.add(currentItem);

      // Start processing a new item
      currentItem = new NewsItem();

      /*
       * Throw an exception after 20 items to stop the parser.
       */
      itemCount++;
      // Aborts the parse; fetchFeeds catches the exception and returns the items collected so far.
      if(itemCount >= 20){
        throw new SAXException();
      }
    }
  }

  /**
   * Returns whatever was collected even when parsing fails. Items and itemCount belong to the
   * instance and are never reset, so a second call appends to the same list.
   */
  public List fetchFeeds(String url) {
    try {
      ALog.INSTANCE.d("CardNews","get feeds");
      SAXParserFactory spf = SAXParserFactory.newInstance();
      SAXParser sp = spf.newSAXParser();

      XMLReader xr = sp.getXMLReader();
      try {
        // Turns off external entity loading; parsers that don't support these features are left as
        // they are.
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException ignored) {
        // parser does not support these features
      }

      URL link = new URL(url);
      xr.setContentHandler(this);
      xr.parse(new InputSource(link.openStream()));

    } catch (IOException e) {
      ALog.INSTANCE.d("CardNews","IOException");
    } catch (SAXException e) {
      // also thrown on purpose once 20 items have been read
      ALog.INSTANCE.d("CardNews","SAXException");
    } catch (ParserConfigurationException e) {
      ALog.INSTANCE.d("CardNews","ParserConfigurationException");
    }
    return items;
  }

}
