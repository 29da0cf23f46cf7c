/*
 * Parses a response holding a "ret" code and a "data" string of semicolon-separated key=value
 * pairs into a flat list, and toJson rebuilds the same string. Missing keys are swallowed, leaving
 * ret null or the list empty.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueResponse implements Serializable {
    private static final long serialVersionUID = 6509741605066968790L;
    private String ret = null;
    /**
     * A flat list alternating key and value, so "a=1;b=2" becomes [a, 1, b, 2]; toJson depends on
     * this even length.
     */
    private List pairs = new ArrayList();

    public static KeyValueResponse fromJson(JSONObject json){
        KeyValueResponse response = new KeyValueResponse();

        try {
            response.ret = json.getString("ret");
        } catch (JSONException e) {
        }

        try {
            String kv = json.getString("data");
            String[] keys = kv.split(";");
            for(String key:keys){
                // Segments without "=" are skipped, so "a=1;junk" keeps only a and 1.
                if(!key.contains("=")){
                    continue;
                }
                // The -1 limit keeps trailing empty strings, so "x=" gives key x with an empty
                // value rather than a one-element array.
                String[] pair = key.split("=", -1);
                response.pairs.add(pair[0]);
                response.pairs.add(pair[1]);
            }

        } catch (JSONException e) {
        }

        return response;
    }

    public static JSONObject toJson(KeyValueResponse response){
        if(response == null){
            return null;
        }

        JSONObject json = new JSONObject();

        try {
            json.put("ret", response.getRet());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = "";

        List pairs = response.getPairs();

        // Steps two at a time over the pairs, putting ";" before every pair except the first.
        for(int i=0; i<=pairs.size() - 1; i = i + 2){
            if(i != 0){
                data += ";";
            }

            data += (String) pairs.get(i) + "=" + (String) pairs.get(i + 1);
        }

        try {
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public String getRet() {
        return ret;
    }

    public List getPairs() {
        return pairs;
    }
}
