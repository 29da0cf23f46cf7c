/*
 * Holds a process-wide set of feature flags, all true by default, plus an xlid string, and stores
 * the XML payload as JSON in a private shared preferences file. The first getInstance call runs
 * the constructor, which loads the stored payload through getXml and passes it to parseXML.
 * parseXML feeds the payload data to CalldoradoXMLParser and then takes the xlid from the payload.
 * setXml, resetXml and getXml share one lock, so reads and writes of the stored entry do not
 * interleave.
 */
package com.calldorado.util.xml;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class XMLAttributes {

    private static XMLAttributes xmlAttributes;

    private boolean useLogo = true;
    private boolean wicEnabled = true;
    private boolean wicInContactsEnabled = true;

    private boolean redialEnabled = true;
    private boolean redialInContactsEnabled = true;

    private boolean missedCallEnabled = true;
    private boolean missedCallInContactsEnabled = true;

    private boolean completedCallEnabled = true;
    private boolean completedCallInContactsEnabled = true;

    private boolean showUnknownCallerEnabled = true;

    private boolean locationEnabled = true;

    private boolean tutorialsEnabled = true;

    /**
     * Starts as "0" and is replaced by the xlid of any payload that is parsed or stored.
     */
    private String xlid = "0";

    private final String sharedPrefDomain = "calldorado.xml";

    /**
     * Private so instances come only from getInstance; if nothing is stored, getXml returns null
     * and the defaults stay as they are.
     */
    private XMLAttributes(Context context) {
        parseXML(getXml(context));
    }

    /**
     * The first call builds the instance with its context; later calls return that same instance
     * and ignore their context.
     */
    public static synchronized XMLAttributes getInstance(Context context) {
        if (xmlAttributes == null) {
            synchronized (XMLAttributes.class) {
                if (xmlAttributes == null) {
                    xmlAttributes = new XMLAttributes(context);
                }
            }
        }
        return xmlAttributes;
    }

    public boolean isWicEnabled() {
        return wicEnabled;
    }

    public boolean isWicInContactsEnabled() {
        return wicInContactsEnabled;
    }

    public boolean isRedialEnabled() {
        return redialEnabled;
    }

    public boolean isRedialInContactsEnabled() {
        return redialInContactsEnabled;
    }

    public boolean isMissedCallEnabled() {
        return missedCallEnabled;
    }

    public boolean isMissedCallInContactsEnabled() {
        return missedCallInContactsEnabled;
    }

    public boolean isCompletedCallEnabled() {
        return completedCallEnabled;
    }

    public boolean isCompletedCallInContactsEnabled() {
        return completedCallInContactsEnabled;
    }

    public boolean isShowUnknownCallerEnabled() {
        return showUnknownCallerEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isTutorialsEnabled() {
        return tutorialsEnabled;
    }

    public String getXlid() {
        return xlid;
    }

    public boolean isUseLogo() {
        return useLogo;
    }

    public void parseXML(CalldoradoXML xml) {
        // A null payload is ignored, leaving the flags and xlid unchanged.
        if (xml != null) {
            try {
                CalldoradoXMLParser parser = new CalldoradoXMLParser(this);

                String data = xml.getData();
                // The data is encoded as UTF-8 to match the encoding the parser is given.
                InputStream is = new ByteArrayInputStream(data.getBytes(Charset.forName("UTF-8")));
                parser.parse(is);
                // xlid changes only after parse returns without throwing an IOException.
                xlid = xml.getXlid();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Object lockXml = new Object();

    /**
     * Updates xlid in memory and saves the payload as a JSON string; commit writes synchronously
     * while the lock is still held.
     */
    public void setXml(Context context, CalldoradoXML xml) {
        synchronized (lockXml) {
            xlid = xml.getXlid();
            SharedPreferences sp = context.getSharedPreferences(sharedPrefDomain, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("xml", String.valueOf(CalldoradoXML.toJson(xml)));
            editor.commit();
        }
    }
    public void resetXml(Context context) {
        synchronized (lockXml) {
            SharedPreferences sp = context.getSharedPreferences(sharedPrefDomain, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Storing null removes the entry, so getXml then reads the empty default and returns
            // null.
            editor.putString("xml", null);
            editor.commit();
        }
    }
    public CalldoradoXML getXml(Context context) {
        synchronized (lockXml) {
            CalldoradoXML cx = null;

            SharedPreferences sp = context.getSharedPreferences(sharedPrefDomain, Context.MODE_PRIVATE);
            String s = "";
            try {
                s = sp.getString("xml", "");
                // An empty or absent entry returns null without parsing, and malformed JSON is
                // printed and also gives null.
                if (s != null && !s.isEmpty()) {

                    JSONObject json = new JSONObject(s);
                    cx = CalldoradoXML.processCalldoradoXML(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cx;

        }
    }
}
