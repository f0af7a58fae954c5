// Stand-in for the Gigya socialize SDK (sign-in service): a JSON array of GSObjects.
package com.gigya.socialize;

import org.json.JSONArray;
import org.json.JSONObject;

public class GSArray {
    final JSONArray json;

    public GSArray() {
        this(new JSONArray());
    }

    GSArray(JSONArray json) {
        this.json = json;
    }

    public void add(GSObject value) {
        json.put(value.json);
    }

    public int length() {
        return json.length();
    }

    public GSObject getObject(int index) {
        JSONObject value = json.optJSONObject(index);
        return value == null ? null : new GSObject(value);
    }
}
