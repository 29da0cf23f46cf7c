/*
 * Sets up a namespace-aware XML pull parser over a UTF-8 stream on behalf of an XMLAttributes
 * target. parse closes the stream on every path and returns null. parseXMLResourceFile walks
 * parser events until END_DOCUMENT and reads the name of each start tag. On a parser, IO or null
 * pointer error it logs and stops.
 */
package com.calldorado.util.xml;

import com.appvestor.logging.sdk.ALog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CalldoradoXMLParser {
    private static final String COLORSCHEME = "http://schemas.sdk.example/colors/";
    /**
     * The tag is taken from the XMLAttributes class name, so log lines from this parser appear
     * under that name.
     */
    private static final String TAG = XMLAttributes.class.getSimpleName();
    private XMLAttributes xmlAttributes;

    public CalldoradoXMLParser(XMLAttributes xmlAttributes) {
        this.xmlAttributes = xmlAttributes;
    }



    private void parseXMLResourceFile(XmlPullParser parser) {
        int event;
        try {
            event = parser.getEventType();
            // Each pass advances one event, so the loop ends at END_DOCUMENT or at the first
            // exception.
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    try {
                        parser.getName();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ALog.INSTANCE.e(TAG, e.getMessage());
                    }
                }
                try {
                    event = parser.next();
                } catch (NullPointerException e1) {
                    ALog.INSTANCE.e(TAG, "Attribute missing");
                    return;
                }
            }
        } catch (XmlPullParserException e) {
            ALog.INSTANCE.e(TAG, e.getMessage());
        } catch (IOException e) {
            ALog.INSTANCE.e(TAG, e.getMessage());
        } catch (NullPointerException e1) {
            ALog.INSTANCE.e(TAG, "Attribute missing");
        }
    }

    /**
     * Setup errors are printed rather than thrown, and the method returns null whether setup
     * succeeds or fails.
     */
    public List parse(InputStream is) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, "UTF-8");

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when setup fails, so callers cannot
            // reuse it after this call.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;

    }

}
