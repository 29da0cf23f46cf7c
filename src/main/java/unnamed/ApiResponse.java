package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the JSON keys "ret" to result, "said" to message and "addresses" to addresses.
 */
public class ApiResponse implements Serializable {

    private String result = null;
    private String message = null;
    private List addresses = new ArrayList();


    /**
     * toJson iterates addresses, so the list must not be null.
     */
    public ApiResponse (String result, String message, ArrayList addresses){
        this.result = result;
        this.addresses = addresses;
        this.message = message;
    }
    public ApiResponse (){
    }

    /**
     * Each field is read on its own. A missing or wrongly typed field keeps its default (null, or
     * an empty list) while the others are still read.
     */
    public static ApiResponse fromJson(JSONObject jsonObject) {
        ApiResponse response = new ApiResponse();

        try {
            response.result = jsonObject.getString("ret");
        } catch (JSONException ignored) {
        }
        try {
            response.message = jsonObject.getString("said");
        } catch (JSONException ignored) {
        }
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("addresses");
            int i = 0;
            // Reading stops at the first null element or the end of the array: ["a", null, "b"]
            // yields ["a"].
            while (!jsonArray.isNull(i)) {
                response.addresses.add(jsonArray.getString(i++));
            }
        } catch (JSONException ignored) {
        }

        return response;
    }

    public static JSONObject toJson(ApiResponse response) {
        if (response == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            // A null result or message removes that key, so fromJson leaves it null again.
            jsonObject.put("ret", response.getResult());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("said", response.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        // Every element must be a String, otherwise the cast throws ClassCastException.
        for (String address : (List<String>) response.getAddresses()) {
            jsonArray.put(address);
        }

        try {
            jsonObject.put("addresses", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }

    public List getAddresses() {
        return addresses;
    }
}
