/*
 * Every method goes through one static ObjectMapper configured at class load, so parsing rules are
 * the same everywhere. Parse errors are treated differently per method: the toMap pair swallows
 * them silently, fromMapToObject logs them, and toMapList throws them.
 */
package com.elnobex.core.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Jackson helpers: JSON text or file to maps and lists, maps to objects. All but toMapList
 * return null when the input cannot be parsed.
 */
public class JSONUtils {

    /**
     * Unknown properties are skipped instead of failing. For example, the map {"a":1,"b":2}
     * converted to a class with only field a yields an object with a set.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static Map<String, Object> toMap(String json) {
        try {
            // The anonymous TypeReference subclass carries the generic type past erasure, so
            // nested objects come back as maps and lists. A null argument also ends in null,
            // because the catch takes any Exception.
            return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {});
        } catch (Exception e) {
            return null;
        }
    }

    public static Map<String, Object> toMap(File file) {
        try {
            return MAPPER.readValue(file, new TypeReference<Map<String, Object>>() {});
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Throws when the text is not a JSON list of objects.
     */
    public static List<Map<String, Object>> toMapList(String json) throws IOException {
        return MAPPER.readValue(json, new TypeReference<List<Map<String, Object>>>() {});
    }

    public static Object fromMapToObject(Map map, Class classType) {
        try {
            // A null map yields null without calling Jackson. A map that does not fit classType
            // makes convertValue throw IllegalArgumentException, which is logged and turned into
            // null.
            return map == null ? null : MAPPER.convertValue(map, classType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
