/*
 * Sets up a namespace-aware XML pull parser over a stream, then closes the stream and returns null
 * without reading any events. The private walker steps through a parser's events one at a time
 * until the document ends or an error stops it. The two methods share no state, and the attributes
 * object passed in is only stored.
 */
package com.calldorado.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.ClogLogger;

public class CalldoradoXMLParser {
    /**
     * Log messages from both methods are tagged with the simple name of XMLAttributes, not the
     * name of this class.
     */
    private static final String TAG = XMLAttributes.class.getSimpleName();
    private static final String COLORSCHEME = "http://schemas.vendor.example/colors/";

    private XMLAttributes xmlAttributes;

    public CalldoradoXMLParser(XMLAttributes xmlAttributes) {
        this.xmlAttributes = xmlAttributes;
    }

    private void parseXMLResourceFile(XmlPullParser parser) {

        // The loop ends only through a break: after moving past an END_DOCUMENT event, or on the
        // first parse, I/O or null-pointer error, each logged under TAG.
        while (true) {
            try {
                int eventType = parser.getEventType();

                if (eventType == XmlPullParser.START_TAG) {
                    try {
                        parser.getName();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ClogLogger.error(TAG, e.getMessage());

                    }

                }

                parser.next();

                // eventType was read before next(), so this check tests the event that was just
                // passed, not the new one.
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            } catch (XmlPullParserException e) {
                ClogLogger.error(TAG, e.getMessage());
                break;
            } catch (IOException e) {
                ClogLogger.error(TAG, e.getMessage());
                break;
            } catch (NullPointerException e) {
                ClogLogger.error(TAG, "Attribute missing");
                break;
            }
        }
    }

    public List parse(InputStream in) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            // The stream is read as UTF-8.
            parser.setInput(in, "UTF-8");

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not parser setup succeeded; a failure to close is
            // only printed.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
