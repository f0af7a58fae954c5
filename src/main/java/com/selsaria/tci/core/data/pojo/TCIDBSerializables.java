/*
 * Runs a py4j gateway with a fresh instance as its entry point, so a Python process can hand JSON
 * text to the public serialize methods. Each of those methods parses the text with Jackson into
 * one of the nested Serializable types, then writes that value with standard Java object
 * serialization and returns the bytes. A parse failure is printed and becomes null, and
 * serializeObject turns that null into an empty array. getInfo lets the caller describe a returned
 * array without moving it across the gateway.
 */
package com.selsaria.tci.core.data.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import py4j.GatewayServer;

public class TCIDBSerializables {

    public TCIDBSerializables() {
        System.out.println("TCIDBImporter new instance");
    }

    public static void main(String[] args) {
        gatewayServer = new GatewayServer(new TCIDBSerializables());
        // The gateway binds its socket, or throws an unchecked py4j exception, and then serves on
        // its own thread, so main returns right after the start message.
        gatewayServer.start();
        System.out.println("Gateway Server Started");
    }

    /**
     * Set only by main; the static reference keeps the running gateway reachable after main
     * returns.
     */
    static GatewayServer gatewayServer;

    /**
     * Expects a JSON array of arrays of item objects; malformed input yields an empty array rather
     * than an exception.
     */
    public static byte[] serializeAdditionalData(String s) {
        return serializeObject(toObject(s, AdditionalData.class));
    }

    /**
     * Expects a top-level JSON array of child objects; the bytes deserialize to a PoiChildren
     * array.
     */
    public static byte[] serializePoiChildren(String s) {
        return serializeObject(toObject(s, TCIDBSerializables.PoiChildren[].class));
    }

    public static byte[] serializeMediaItem(String s) {
        return serializeObject(toObject(s, MediaItem[].class));
    }

    /**
     * Expects a JSON object whose values are Source objects; the bytes deserialize to a HashMap
     * keyed by the original JSON keys.
     */
    public static byte[] serializeSource(String s) {
        return serializeObject(toMap(s, new TypeReference<HashMap<String, Source>>() {
        }));
    }

    /**
     * Returns an empty array both for null input and when writing fails, so callers cannot tell
     * the two apart. Both streams are closed in finally, each in its own try so a failure closing
     * one still closes the other.
     */
    private static byte[] serializeObject(final Object object) {
        byte[] res = new byte[0];
        if (object != null) {
            ByteArrayOutputStream bArrOut = new ByteArrayOutputStream();
            ObjectOutput objOut = null;
            try {
                objOut = new ObjectOutputStream(bArrOut);
                objOut.writeObject(object);
                res = bArrOut.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (objOut != null) {
                        objOut.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    bArrOut.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * Builds a new mapper per call; any exception, including one for null input, is printed and
     * null is returned.
     */
    private static <T> T toObject(final String string, final Class<T> classType) {
        T res = null;
        try {
            res = new ObjectMapper().readValue(string, classType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Only IOException is caught, which covers Jackson parse errors; other runtime exceptions
     * reach the caller.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(final String string, final TypeReference type) {
        Map<String, Object> res = null;
        try {
            res = (Map<String, Object>) new ObjectMapper().readValue(string, type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    @SuppressWarnings("unused")
    private static Object fromMapToObject(final Map map, final Class classType) {
        Object res = null;
        try {
            res = new ObjectMapper().convertValue(map, classType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * A 12-byte array gives "length: 12" and an empty one gives "length: 0", so an empty result
     * from a failed parse is visible here.
     */
    public static String getInfo(final byte[] bytes) {
        return null == bytes ? "is null" : "length: " + bytes.length;
    }


    /**
     * Unknown JSON keys are skipped; the fixed serialVersionUID lets the bytes be read by a class
     * declaring the same id.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Source implements Serializable {
        public static final java.lang.String FIELD_DESCRIPTION = "description";

        public static final java.lang.String FIELD_TITLE = "title";

        public static final java.lang.String FIELD_SUBTITLE = "subtitle";

        public static final java.lang.String FIELD_DISCOUNT = "discount";

        public static final java.lang.String FIELD_DESCRIPTION_DISCOUNT = "description_discount";

        public static final java.lang.String FIELD_DEFAULT = "default";

        private static final long serialVersionUID = -7816493083028110036L;
        @JsonProperty(FIELD_DESCRIPTION)
        public java.lang.String description;


        @JsonProperty(FIELD_TITLE)
        public java.lang.String title;
        @JsonProperty(FIELD_SUBTITLE)
        public java.lang.String subtitle;

        @JsonProperty(FIELD_DISCOUNT)
        public boolean discount;

        @JsonProperty(FIELD_DESCRIPTION_DISCOUNT)
        public java.lang.String description_discount;

        /**
         * Bound to the JSON key "default", which cannot be a Java field name.
         */
        @JsonProperty(FIELD_DEFAULT)
        public boolean isDefault;

    }

    /**
     * The object itself is the outer list of groups. The index queries treat all groups as one
     * flat sequence, built lazily by init on the first query.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AdditionalData extends LinkedList<LinkedList<AdditionalData.AdditionalDataItem>> implements Serializable {

        private static final long serialVersionUID = 2559810664301581694L;
        /**
         * These caches are null until a query runs; serializeObject runs none, so they are written
         * to the bytes as null.
         */
        private Integer mTotalSize = null;
        private Set<Integer> mFirstIndexes = null;
        private Set<Integer> mLastIndexes = null;
        private List<AdditionalDataItem> mItems = null;

        /**
         * Groups of sizes 2 and 3 give first indexes {0,2}, last indexes {1,4} and a total of 5.
         * An empty group at running total t adds t as a first index and t-1 as a last index.
         * Groups added after init are not reflected, because the caches are never rebuilt.
         */
        private void init() {
            mTotalSize = 0;
            mFirstIndexes = new HashSet<>();
            mLastIndexes = new HashSet<>();
            mItems = new LinkedList<>();
            for (List<AdditionalDataItem> group : this) {
                mFirstIndexes.add(mTotalSize);
                mLastIndexes.add(mTotalSize + group.size() - 1);
                mTotalSize += group.size();
                mItems.addAll(group);
            }
        }

        /**
         * Each query checks a different cache, but init fills all four together, so whichever
         * query runs first builds them all.
         */
        public int totalSize() {
            if (mTotalSize == null) {
                init();
            }
            return mTotalSize;
        }

        public boolean isFirstOfGroup(final int index) {
            if (mFirstIndexes == null) {
                init();
            }
            return mFirstIndexes.contains(index);
        }

        public boolean isLastOfGroup(final int index) {
            if (mLastIndexes == null) {
                init();
            }
            return mLastIndexes.contains(index);
        }

        /**
         * For an empty list the total is 0, so only index -1 returns true.
         */
        public boolean isLast(int index) {
            if (mTotalSize == null) {
                init();
            }
            return index == mTotalSize - 1;
        }

        /**
         * Walks the flattened LinkedList, so lookup is linear; an out-of-range index throws
         * IndexOutOfBoundsException.
         */
        public AdditionalDataItem getItem(int index) {
            if (mItems == null) {
                init();
            }
            return mItems.get(index);

        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class AdditionalDataItem implements Serializable {

            public static final String FIELD_ICON = "icon";
            public static final String FIELD_LABEL = "label";
            public static final String FIELD_VALUE = "value";
            private static final long serialVersionUID = 6382047860337319939L;

            /**
             * Labels and values come from JSON objects with string values under "label" and
             * "value".
             */
            @JsonProperty(FIELD_ICON)
            public String icon;
            @JsonProperty(FIELD_LABEL)
            public Map<String, String> labels;
            @JsonProperty(FIELD_VALUE)
            public Map<String, String> values;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PoiChildren implements Serializable {
        public static final String FIELD_SCUBE_ID = "scube_id";

        public static final String FIELD_SECTION = "section";

        public static final String FIELD_POSITION = "position";

        private static final long serialVersionUID = -2934507697768343595L;

        /**
         * Read from the JSON key "scube_id".
         */
        @JsonProperty(FIELD_SCUBE_ID)
        public int id;

        @JsonProperty(FIELD_SECTION)
        public String section;

        @JsonProperty(FIELD_POSITION)
        public int position;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MediaItem implements Serializable {
        public static final String FIELD_TITLE = "title";

        public static final String FIELD_URL = "url";

        private static final long serialVersionUID = 9052216165507898438L;

        @JsonProperty(FIELD_TITLE)
        public String title;

        @JsonProperty(FIELD_URL)
        public String url;

    }
}
