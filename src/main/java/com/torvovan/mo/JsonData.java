package com.torvovan.mo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A response envelope of the cloud API:
 * {"status": "success"|"error", "data": ..., "messages": [...]}.
 */
public class JsonData {
    private final JSONObject jsonData;

    public JsonData(JSONObject whole) {
        this.jsonData = whole != null ? whole : new JSONObject();
    }

    /**
     * The whole envelope.
     */
    public JSONObject getJsonData() {
        return jsonData;
    }

    /**
     * The data member as JSON text; a string data as it is; "" when absent or null.
     */
    public String getJsonDataStr() {
        Object data = jsonData.opt("data");
        if (data == null || data == JSONObject.NULL) {
            return "";
        }
        if (data instanceof String) {
            return (String) data;
        }
        return data.toString();
    }

    public boolean isSuccess() {
        return "success".equals(jsonData.optString("status"));
    }

    /**
     * The messages joined by line breaks; "" when there are none.
     */
    public String getMessage() {
        JSONArray messages = jsonData.optJSONArray("messages");
        if (messages == null) {
            Object single = jsonData.opt("messages");
            return single instanceof String ? (String) single : "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messages.length(); i++) {
            String message = messages.optString(i);
            if (message == null || message.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(message);
        }
        return sb.toString();
    }
}
