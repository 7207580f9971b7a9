// Stand-in for the Facebook SDK's GraphResponse (com.facebook): the answer of a Graph API request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    @Override
    public String toString() {
        return error != null ? "{error: " + error + "}" : String.valueOf(object);
    }
}
