/*
 * Describes one navigation node parsed from JSON. The raw type string and the untyped content map
 * are kept as parsed, and the getters interpret them on demand. getType maps the string to an enum
 * constant, getWhereClauses pulls the query object out of content, and getPoi resolves content's
 * scube_id through the manifest repository. Children nest to any depth.
 */
package com.selsaria.tci.core.data.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import unnamed.ManifestRepository;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TCINavigationTreeNode {

    public static final String FIELD_TYPE = "type";
    public static final String FIELD_SCUBE_ID = "scube_id";
    public static final String FIELD_QUERY = "query";
    public static final String FIELD_SECTION = "section";
    public static final String FIELD_BACKGROUND = "background";
    public static final String FIELD_CHILDREN = "children";
    public static final String FIELD_CONTENT = "content";
    public static final String FIELD_TITLE = "title";

    @JsonProperty(FIELD_TYPE)
    public String type;

    /**
     * Untyped map whose "query" and "scube_id" entries are read by the getters below.
     */
    @JsonProperty(FIELD_CONTENT)
    public Map<String, Object> content;

    @JsonProperty(FIELD_BACKGROUND)
    public String background;

    @JsonProperty(FIELD_CHILDREN)
    public List<TCINavigationTreeNode> children;

    @JsonProperty(FIELD_SECTION)
    public String section;

    @JsonProperty(FIELD_TITLE)
    public String title;

    /**
     * "poi_list" gives POI_LIST; a null or unrecognised string gives UNKNOWN.
     */
    public TYPE getType() {
        return TYPE.fromKey(type);
    }

    /**
     * Returns null when content is null, the query key is missing, or its value is not a map; the
     * failed cast is swallowed.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getWhereClauses() {
        Map<String,Object> res = null;
        try {
            res = content == null ? null : (Map<String, Object>) content.get(FIELD_QUERY);
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * Integer.MIN_VALUE is the result when content is null, when the key is absent (unboxing null
     * throws), or when the value is not an Integer (for example a Long).
     */
    private int getScubeId() {
        int res = Integer.MIN_VALUE;
        try {
            res = content == null ? Integer.MIN_VALUE : (Integer) content.get(FIELD_SCUBE_ID);
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * When the node has no usable id, Integer.MIN_VALUE is passed to the lookup.
     */
    public TCIPoi getPoi() {
        return ManifestRepository.getInstance().getPoiById(getScubeId());
    }

    public enum TYPE {
        UNKNOWN("UNKNOWN"),
        SECTION("section"),
        NODE("node"),
        SHEET("sheet"),
        POI_LIST("poi_list"),
        ROUTE_LIST("route_list");

        public String key;

        TYPE(String key) {
            this.key = key;
        }

        /**
         * Exact, case-sensitive linear match over all constants; a null key matches none of them.
         */
        public static TYPE fromKey(String key) {
            for (TYPE t : TYPE.values()) {
                if (t.key.equals(key)) return t;
            }
            return UNKNOWN;
        }
    }
}
