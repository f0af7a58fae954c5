// Stand-in for the Gigya socialize SDK (sign-in service): a JSON-like map of request parameters and reply fields.
package com.gigya.socialize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GSObject {
    final JSONObject json;

    public GSObject() {
        this(new JSONObject());
    }

    public GSObject(String json) throws JSONException {
        this(new JSONObject(json));
    }

    GSObject(JSONObject json) {
        this.json = json;
    }

    /** Strings, booleans, numbers, GSObject and GSArray; null removes the key. */
    public void put(String key, Object value) {
        try {
            json.put(key, value instanceof GSObject ? ((GSObject) value).json : value instanceof GSArray ? ((GSArray) value).json : value);
        } catch (JSONException exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    public boolean containsKey(String key) {
        return json.has(key);
    }

    public String[] getKeys() {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) keys.add(it.next());
        return keys.toArray(new String[0]);
    }

    public Object get(String key) throws GSKeyNotFoundException {
        Object value = value(key);
        return value instanceof JSONObject ? new GSObject((JSONObject) value) : value instanceof JSONArray ? new GSArray((JSONArray) value) : value;
    }

    public String getString(String key) throws GSKeyNotFoundException {
        return String.valueOf(value(key));
    }

    public GSObject getObject(String key) throws GSKeyNotFoundException {
        return new GSObject((JSONObject) value(key));
    }

    public GSArray getArray(String key) throws GSKeyNotFoundException {
        return new GSArray((JSONArray) value(key));
    }

    public boolean getBool(String key) throws GSKeyNotFoundException, InvalidClassException {
        Object value = value(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof String) return value.equals("true") || value.equals("1");
        throw new InvalidClassException("Value of " + key + " is not a boolean");
    }

    public int getInt(String key) throws GSKeyNotFoundException, InvalidClassException {
        Object value = value(key);
        if (value instanceof Number) return ((Number) value).intValue();
        throw new InvalidClassException("Value of " + key + " is not a number");
    }

    public String toJsonString() {
        return json.toString();
    }

    private Object value(String key) throws GSKeyNotFoundException {
        if (!json.has(key)) throw new GSKeyNotFoundException("GSObject does not contain a value for key " + key);
        return json.opt(key);
    }
}
