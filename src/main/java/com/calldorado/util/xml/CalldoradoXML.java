/*
 * Converts the xml object of a reply between JSON and fields; processCalldoradoXML fills missing
 * values with defaults and toJson writes them back under the same keys.
 */
package com.calldorado.util.xml;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "xml" part of a server reply: the server's return code, the xml id (xlid) the client sends
 * back, and the xml text that XMLAttributes stores and parses.
 */
public class CalldoradoXML {

    private Integer ret;
    private String xlid;
    private String data;

    public CalldoradoXML(String xlid, String data) {
        this.xlid = xlid;
        this.data = data;
    }

    public static CalldoradoXML processCalldoradoXML(JSONObject json) {
        CalldoradoXML xml = new CalldoradoXML(json.optString("xlid", "0"), json.optString("data", ""));
        // ret stays null when the key is absent; a present but non-numeric value gives 0.
        xml.ret = json.has("ret") ? json.optInt("ret") : null;
        return xml;
    }

    public static JSONObject toJson(CalldoradoXML xml) {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null ret gives no "ret" key and reads
            // back as null.
            json.put("ret", xml.ret).put("xlid", xml.xlid).put("data", xml.data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public Integer getRet() {
        return ret;
    }

    public String getXlid() {
        return xlid;
    }

    public void setXlid(String xlid) {
        this.xlid = xlid;
    }

    public String getData() {
        return data;
    }
}
