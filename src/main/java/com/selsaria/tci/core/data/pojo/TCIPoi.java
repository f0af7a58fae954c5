/*
 * Represents one point of interest that is read from JSON through Jackson and stored as an ORMLite
 * table row. Its FIELD_ constants serve at once as JSON keys, column names and filter keys. Static
 * helpers filter lists or per-section maps of these items by boolean flags or token sets. They
 * sort them with comparators that rank adv items ahead, and pick random adv items while
 * remembering earlier picks in shared preferences. Instance methods resolve text for the current
 * language from the sources map, build display labels, launch phone, web, mail, share and map
 * actions, and keep per-user favorites in shared preferences. The ephemeral distance, position and
 * marker fields are never persisted, so setDistance/setLocation or getChildren must fill them
 * before sorting or numbered-marker display depends on them.
 */
package com.selsaria.tci.core.data.pojo;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.touringclub.android.friuliveneziagiulia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ManifestRepository;
import unnamed.ViewStyler;

/**
 * ignoreUnknown lets JSON keys with no matching property be skipped instead of failing the parse,
 * so new server fields do not break loading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = TCIPoi.TABLE_NAME)
public class TCIPoi {

    /**
     * Links a user-facing sort choice to the column or utility name it sorts on, plus a direction;
     * sort(List, SORTING_FIELD) picks the comparator pair from the constant and reads its
     * direction.
     */
    public enum SORTING_FIELD {
        NAME(TCIPoi.FIELD_NAME),
        DISTANCE(TCIPoi.UTILITY_FIELD_DISTANCE),
        PRICE(TCIPoi.FIELD_PRICE_ORDER),
        RATING(TCIPoi.FIELD_RATING_ORDER);

        /**
         * This is the key that fromFieldName matches against. DISTANCE uses the utility name
         * "distance", which is the in-memory distance field and not a column.
         */
        String field;
        /**
         * Mutable state on each constant: it starts true and is overwritten by each fromFieldName
         * call for whichever constant that call returns.
         */
        boolean asc;
        SORTING_FIELD(String field) {
            this.field = field;
            this.asc = true;
        }

        public final String field() {
            return field;
        }

        public final boolean asc() {
            return asc;
        }

        /**
         * A null orderMode, or "asc" in any letter case, means ascending; any other text, such as
         * "desc", means descending. Example: ("price_order", "ASC") gives PRICE with asc true, and
         * ("rating_order", "down") gives RATING with asc false.
         */
        public static SORTING_FIELD fromFieldName(String orderBy, String orderMode) {
            return fromFieldName(orderBy, orderMode == null || orderMode.toLowerCase().equals("asc"));
        }

        public static SORTING_FIELD fromFieldName(String orderBy, boolean asc) {
            SORTING_FIELD result = NAME;
            if (orderBy != null) {
                for (SORTING_FIELD field : SORTING_FIELD.values()) {
                    // The match is exact and case-sensitive against the column or utility name, so
                    // "Name" falls back to NAME.
                    if (field.field.equals(orderBy)) {
                        result = field;
                        break;
                    }
                }
            }
            // The direction is stored on the shared enum constant itself, so every holder of that
            // constant sees the asc value from the most recent call. A null or unknown orderBy
            // gives NAME in the asked direction.
            result.asc = asc;
            return result;
        }
    }

    /*************************************************************************
     *
     *  CLASS MEMBERS
     *
     *************************************************************************/

    public static final String TABLE_NAME = "TCIPoi";
    /**
     * Both values are compared case-insensitively against category by isRoute and isSheet, so
     * "Route" and "ROUTE" both count as a route.
     */
    public static final String TYPE_ROUTE = "route";
    public static final String TYPE_SHEET = "sheet";
    /**
     * Each value here names the JSON property and the database column of the matching field below,
     * and several are also the field keys that isTrue and contains switch on. Changing one value
     * therefore changes parsing, the table schema and filter matching together.
     */
    public static final String FIELD_NAME = "name";
    public static final String FIELD_ADDRESS = "address";
    public static final String FIELD_COUNTRY = "country";
    public static final String FIELD_REGION = "region";
    public static final String FIELD_PROVINCE = "province";
    public static final String FIELD_CITY = "city";
    public static final String FIELD_LOCATION = "location";
    public static final String FIELD_ZIPCODE = "zipcode";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_SUBTYPE = "subtype";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_PRICE = "price";
    public static final String FIELD_PRICE_ORDER = "price_order";
    public static final String FIELD_SITE = "site";
    public static final String FIELD_PHONE = "phone";
    public static final String FIELD_FAX = "fax";
    public static final String FIELD_MAIL = "mail";
    public static final String FIELD_RESERVATION = "reservation";
    public static final String FIELD_TAGS = "tags";
    public static final String FIELD_MARKER = "marker";
    public static final String FIELD_CHAIN = "chain";
    public static final String FIELD_IMAGES = "images";
    public static final String FIELD_LAT = "lat";
    public static final String FIELD_LNG = "lng";
    public static final String FIELD_AWARDED = "awarded";
    public static final String FIELD_ADV = "adv";
    public static final String FIELD_AVG_VOTE = "avg_vote";
    public static final String FIELD_SCUBE_ID = "scube_id";
    public static final String FIELD_RESERVATION_REQUIRED = "reservation_required";
    public static final String FIELD_PRIZES = "prizes";
    public static final String FIELD_NUM_COMMENTS = "num_comments";
    public static final String FIELD_ADDITIONAL_DATA = "additional_data";
    public static final String FIELD_CHILDREN = "children";
    public static final String FIELD_DISCOUNT = "discount";
    public static final String FIELD_MIN_PRICE = "min_price";
    public static final String FIELD_MAX_PRICE = "max_price";
    public static final String FIELD_OPENING_DAYS = "opening_days";
    public static final String FIELD_RATING = "rating";
    public static final String FIELD_RATING_ORDER = "rating_order";
    public static final String FIELD_CHECKSUM = "checksum";
    public static final String FIELD_SECTION = "section";
    public static final String FIELD_CUISINES = "cuisines";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_HIGHLIGHT = "highlight";
    public static final String FIELD_SOURCES = "sources";
    public static final String FIELD_AUTHOR = "author";
    public static final String FIELD_RATING_FILTER = "rating_filter";
    public static final String FIELD_SERVICES = "services";
    public static final String FIELD_VIDEO = "video";
    public static final String FIELD_TCI_OFFICE = "tci_office";
    public static final String FIELD_SHARE_URL = "share_url";
    public static final String FIELD_BOOKING_URL = "booking_url";
    public static final String FIELD_ADV_DESCRIPTION = "adv_description";
    public static final String FIELD_ROUTE_TYPE = "route_type";

    /**
     * This is not a column. It is used only as the DISTANCE sort key, and the matching float field
     * below is computed at runtime by setDistance.
     */
    public static final String UTILITY_FIELD_DISTANCE = "distance";

    /**************************
     *  COMPARATORS
     **************************/
    public static final Comparator<TCIPoi> COMPARE_FIELD_ADV = new Comparator<TCIPoi>() {
        @Override
        public int compare(TCIPoi lhs, TCIPoi rhs) {
            // An item with adv true comes before one with adv false. Equal flags give 0, so each
            // sorting comparator can then apply its own secondary order. When either side is null,
            // the null one is placed after the other.
            return (lhs == null || rhs == null) ? (lhs == null) ? 1 : -1 : (lhs.adv == rhs.adv) ? 0 : (lhs.adv) ? -1 : 1;
        }
    };
    /**
     * These final comparators are assigned once in the static block at the end of the class. Each
     * of them consults COMPARE_FIELD_ADV first and falls back to name order on ties.
     */
    public static final Comparator<TCIPoi> COMPARE_FIELD_NAME_ASC;
    public static final Comparator<TCIPoi> COMPARE_FIELD_NAME_DESC;
    public static final Comparator<TCIPoi> COMPARE_FIELD_DISTANCE_ASC;
    public static final Comparator<TCIPoi> COMPARE_FIELD_DISTANCE_DESC;
    /**
     * This comparator reads favorite timestamps from preferences, so it needs a Context set
     * through setContext before sorting; sortByFavoriteTimestamp does that step.
     */
    public static final AppUtils.ContextComparator<TCIPoi> COMPARE_FAVORITE_TIMESTAMP;
    public static final Comparator<TCIPoi> COMPARE_FIELD_PRICE_ORDER_ASC;
    public static final Comparator<TCIPoi> COMPARE_FIELD_PRICE_ORDER_DESC;
    public static final Comparator<TCIPoi> COMPARE_FIELD_RATING_ORDER_ASC;
    public static final Comparator<TCIPoi> COMPARE_FIELD_RATING_ORDER_DESC;
    public static final Comparator<TCIPoi> COMPARE_POSITION = new Comparator<TCIPoi>() {
        @Override
        public int compare(TCIPoi lhs, TCIPoi rhs) {
            // Orders items by ascending position. An item that is null or has no position sorts
            // after the other item, which keeps unpositioned children at the end in getChildren.
            return (lhs == null || lhs.position == null) ? 1 : (rhs == null || rhs.position == null) ? -1 : lhs.position.compareTo(rhs.position);
        }
    };

    /**************************
     *  FILTERS GETTERS
     **************************/

    public static List<TCIPoi> applyBooleanFilters(List<TCIPoi> src, List<AppConfig.Section.Filter> filters) {
        // The filters combine with AND: an item is kept only if isTrue holds for every filter's
        // field. For example, filters on adv and discount keep only items with both flags set.
        // When src or filters is null or empty, src itself is returned, not a new list.
        List<TCIPoi> result = src;
        if (src != null && src.size() > 0 && filters != null && filters.size() > 0) {
            result = new LinkedList<>();
            for (TCIPoi item : src) {
                boolean valid = true;
                for (AppConfig.Section.Filter filter : filters) {
                    valid &= isTrue(item, filter.field);
                }
                if (valid) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Unlike applyBooleanFilters, this merges into dst section by section. Each section key from
     * src gets a list in dst if it has none, and the matches are appended to that list. Calling it
     * once per filter therefore builds an OR across filters, and an item that passes two filters
     * is appended twice.
     */
    public static void applyBooleanFilter(Map<AppConfig.Section, List<TCIPoi>> src, Map<AppConfig.Section, List<TCIPoi>> dst, AppConfig.Section.Filter filter) {
        if (src != null && src.size() > 0) {
            for (Map.Entry<AppConfig.Section, List<TCIPoi>> entry : src.entrySet()) {
                if (!dst.containsKey(entry.getKey())) {
                    dst.put(entry.getKey(), new LinkedList<TCIPoi>());
                }
                dst.get(entry.getKey()).addAll(applyBooleanFilter(entry.getValue(), filter));
            }
        }
    }

    /**
     * This always returns a new list, which is empty when src is null or empty or when filter is
     * null.
     */
    protected static List<TCIPoi> applyBooleanFilter(List<TCIPoi> src, AppConfig.Section.Filter filter) {
        List<TCIPoi> result = new LinkedList<>();
        if (src != null && src.size() > 0 && filter != null) {
            for (TCIPoi item : src) {
                if (isTrue(item, filter.field)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Each map entry supplies the field and the AND/OR selection mode from its Filter, together
     * with the set of wanted tokens. An item must satisfy every entry to be kept. As in
     * applyBooleanFilters, src is returned unchanged when there is nothing to filter.
     */
    public static List<TCIPoi> applyStringFilters(List<TCIPoi> src, Map<AppConfig.Section.Filter, Set<String>> filters) {
        List<TCIPoi> result = src;
        if (src != null && src.size() > 0 && filters != null && filters.size() > 0) {
            result = new LinkedList<>();
            for (TCIPoi item : src) {
                boolean valid = true;
                for (Map.Entry<AppConfig.Section.Filter, Set<String>> entry : filters.entrySet()) {
                    valid &= contains(item, entry.getKey().field, entry.getKey().selection, entry.getValue());
                }
                if (valid) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * When values is null, each section key is still created in dst with an empty or unchanged
     * list, so callers see every section even if no item matched.
     */
    public static void applyStringFilter(Map<AppConfig.Section, List<TCIPoi>> src, Map<AppConfig.Section, List<TCIPoi>> dst, AppConfig.Section.Filter filter, Set<String> values) {
        if (src != null && src.size() > 0) {
            for (Map.Entry<AppConfig.Section, List<TCIPoi>> entry : src.entrySet()) {
                if (!dst.containsKey(entry.getKey())) {
                    dst.put(entry.getKey(), new LinkedList<TCIPoi>());
                }
                if (values != null) {
                    dst.get(entry.getKey()).addAll(applyStringFilter(entry.getValue(), filter, values));
                }
            }
        }
    }

    /**
     * When the filter's query carries a "section" entry, an item must also have that section among
     * its section tokens, on top of matching the filter field. For example, query section "food"
     * with field cuisines, OR mode and {"pizza"} keeps only items whose section tokens include
     * "food" and whose cuisines include "pizza". The section set is rebuilt for every item, and
     * its value comes from toString on the query entry.
     */
    protected static List<TCIPoi> applyStringFilter(List<TCIPoi> src, AppConfig.Section.Filter filter, Set<String> values) {
        List<TCIPoi> result = new LinkedList<>();
        if (src != null && src.size() > 0 && filter != null && values != null && values.size() > 0) {
            for (TCIPoi item : src) {
                Set<String> sections = (filter.query != null && filter.query.get("section") != null) ? new HashSet<String>() : null;
                if (sections != null) {
                    sections.add(filter.query.get("section").toString());
                    if (contains(item, FIELD_SECTION, "AND", sections) && contains(item, filter.field, filter.selection, values)) {
                        result.add(item);
                    }
                } else if (contains(item, filter.field, filter.selection, values)) {
                    result.add(item);
                }
            }
        }
        return result;
    }



    /**
     * Only the six flags listed here are supported. Any other field name, or a null item or field,
     * yields false, so a boolean filter on an unknown field removes every item.
     */
    protected static boolean isTrue(TCIPoi item, String field) {
        boolean result = false;
        if (item != null && field != null) {
            switch (field) {
                case FIELD_ADV:
                    result = item.adv;
                    break;
                case FIELD_AWARDED:
                    result = item.awarded;
                    break;
                case FIELD_DISCOUNT:
                    result = item.discount;
                    break;
                case FIELD_HIGHLIGHT:
                    result = item.highlight;
                    break;
                case FIELD_ADV_DESCRIPTION:
                    result = item.advDescription;
                    break;
                case FIELD_RESERVATION_REQUIRED:
                    result = item.reservationRequired;
                    break;
            }
        }
        return result;
    }

    /**
     * A null or empty selection is normalised to "", which falls into the AND branch below and
     * also keeps the String switch from receiving null. An unknown field, or an empty values set,
     * returns false.
     */
    protected static boolean contains(TCIPoi item, String field, String selection, Set<String> values) {
        boolean result = false;
        if (item != null && field != null && field.length() > 0 && values != null && values.size() > 0) {
            String sel = (selection == null || selection.length() <= 0) ? "" : selection;
            switch (field) {
                case FIELD_CATEGORY:
                    result = contains(item.category, sel, values);
                    break;
                case FIELD_SUBTYPE:
                    result = contains(item.subtype, sel, values);
                    break;
                case FIELD_TYPE:
                    result = contains(item.type, sel, values);
                    break;
                case FIELD_PRIZES:
                    result = contains(item.prizes, sel, values);
                    break;
                case FIELD_RATING_FILTER:
                    result = contains(item.ratingFilter, sel, values);
                    break;
                case FIELD_RATING:
                    result = contains(item.rating, sel, values);
                    break;
                case FIELD_SERVICES:
                    result = contains(item.services, sel, values);
                    break;
                case FIELD_TAGS:
                    result = contains(item.tags, sel, values);
                    break;
                case FIELD_PRICE:
                    result = contains(item.price, sel, values);
                    break;
                case FIELD_OPENING_DAYS:
                    result = contains(item.openingDays, sel, values);
                    break;
                case FIELD_CUISINES:
                    result = contains(item.cuisines, sel, values);
                    break;
                case FIELD_SECTION:
                    result = contains(item.section, sel, values);
                    break;
            }
        }
        return result;
    }

    /**
     * Only the exact, case-sensitive text "OR" selects any-match. "AND", "" and any other text,
     * including "or", require every value to be present.
     */
    protected static boolean contains(String token, String selection, Set<String> values) {
        boolean result = false;
        switch (selection) {
            case "OR":
                result = orContains(token, values);
                break;
            case "AND":
            default:
                result = andContains(token, values);
                break;
        }
        return result;
    }

    /**
     * The stored string is split into a token set by AppUtils.splitStrings, and the result is true
     * as soon as one wanted value is among the tokens. For example, tokens {wifi, parking} with
     * values {pool, wifi} gives true. An empty token set gives false.
     */
    protected static boolean orContains(String token, Set<String> values) {
        boolean result = false;
        Set<String> tokens = AppUtils.splitStrings(token);
        if (tokens.size() > 0) {
            for (String item : values) {
                if (tokens.contains(item)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns true only if every wanted value is among the tokens. For example, tokens {a, b, c}
     * with values {a, c} gives true, while values {a, d} gives false. An empty token set gives
     * false whatever the values are.
     */
    protected static boolean andContains(String token, Set<String> values) {
        boolean result = false;
        Set<String> tokens = AppUtils.splitStrings(token);
        if (tokens.size() > 0) {
            result = true;
            for (String item : values) {
                if (!tokens.contains(item)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Free-text search: the value matches if it appears, ignoring case, as a substring of name,
     * city, region or province. For example, "mar" matches the name "Marina". A null or empty
     * value matches nothing.
     */
    public static boolean contains(TCIPoi item, String value) {
        return item != null && value != null && value.length() > 0 &&
            (
                (item.name != null && item.name.toLowerCase().contains(value.toLowerCase())) ||
                (item.city != null && item.city.toLowerCase().contains(value.toLowerCase())) ||
                (item.region != null && item.region.toLowerCase().contains(value.toLowerCase())) ||
                (item.province != null && item.province.toLowerCase().contains(value.toLowerCase()))
            );
    }

    /**
     * The bounds are inclusive, and longitude is compared directly with east and west. A box whose
     * west edge is numerically greater than its east edge therefore matches no item.
     */
    public static boolean contains(TCIPoi item, double north, double south, double east, double west) {
        return item != null && item.lat <= north && item.lat >= south && item.lon <= east && item.lon >= west;
    }

    /**************************
     *  ADV POI
     **************************/


    public static List<TCIPoi> getRandomAdvPois(Context context) {
        // The ids stored here are those already shown by earlier calls, and the candidates fetched
        // next leave them out. The default empty set applies when nothing has been stored yet.
        Set<String> excluded = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("SHARED_PREFERENCE_HOME_WELCOME_ADV_ITEMS", new HashSet<String>());
        List<TCIPoi> advPois = ManifestRepository.getInstance().getAdvPoisExcluding(excluded);
        // The resource value sets how many items the call tries to return; with zero or less, the
        // loop never runs.
        int resultSize = context.getResources().getInteger(R.integer.cfg_home_welcome_adv_items);

        List<TCIPoi> result = new LinkedList<>();
        Set<String> selected = new HashSet<>();
        // Each pass takes one random candidate and removes it from the working list, so the same
        // item is not picked twice within one call.
        for (int i = 0; i < resultSize; i++) {
            if (advPois == null || advPois.size() <= 0) {
                // When the unseen candidates run out, the exclusion set is cut back to only this
                // call's picks and the candidates are fetched again. This makes items shown in
                // earlier calls eligible once more. For example, with 5 wanted and 2 unseen left,
                // both are picked, then the exclusions reset to those 2 and the remaining 3 come
                // from previously shown items.
                excluded.clear();
                excluded.addAll(selected);
                advPois = ManifestRepository.getInstance().getAdvPoisExcluding(excluded);
                // no adv pois left even after resetting the exclusions
                if (advPois == null || advPois.size() <= 0) {
                    break;
                }
            }
            TCIPoi poi = advPois.get(new Random().nextInt(advPois.size()));
            advPois.remove(poi);

            result.add(poi);
            selected.add(String.valueOf(poi.id));
            excluded.add(String.valueOf(poi.id));
        }

        // The key is cleared and then written with the current exclusion set, which now holds this
        // call's picks. The next call therefore starts by avoiding them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("SHARED_PREFERENCE_HOME_WELCOME_ADV_ITEMS").apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("SHARED_PREFERENCE_HOME_WELCOME_ADV_ITEMS", excluded).apply();

        return result;
    }


    /*************************************************************************
     *
     *  INSTANCE MEMBERS
     *
     *************************************************************************/

    /* DATA MEMBERS */
    @JsonProperty(FIELD_SCUBE_ID) @DatabaseField(columnName = FIELD_SCUBE_ID, id = true) public int id;
    /**
     * Like the other text columns, this holds whatever the JSON supplied and may be null. The
     * display and search methods null-check before use.
     */
    @JsonProperty(FIELD_NAME) @DatabaseField(columnName = FIELD_NAME) public String name;
    @JsonProperty(FIELD_ADDRESS) @DatabaseField(columnName = FIELD_ADDRESS) public String address;
    @JsonProperty(FIELD_COUNTRY) @DatabaseField(columnName = FIELD_COUNTRY) public String country;
    @JsonProperty(FIELD_REGION) @DatabaseField(columnName = FIELD_REGION) public String region;
    @JsonProperty(FIELD_PROVINCE) @DatabaseField(columnName = FIELD_PROVINCE) public String province;
    @JsonProperty(FIELD_CITY) @DatabaseField(columnName = FIELD_CITY) public String city;
    @JsonProperty(FIELD_LOCATION) @DatabaseField(columnName = FIELD_LOCATION) public String location;
    @JsonProperty(FIELD_ZIPCODE) @DatabaseField(columnName = FIELD_ZIPCODE) public String zipcode;
    /**
     * The type, subtype, category, tags, price and similar text fields hold token lists that
     * orContains and andContains split with AppUtils.splitStrings.
     */
    @JsonProperty(FIELD_TYPE) @DatabaseField(columnName = FIELD_TYPE) public String type;
    @JsonProperty(FIELD_SUBTYPE) @DatabaseField(columnName = FIELD_SUBTYPE) public String subtype;
    @JsonProperty(FIELD_CATEGORY) @DatabaseField(columnName = FIELD_CATEGORY) public String category;
    @JsonProperty(FIELD_PRICE) @DatabaseField(columnName = FIELD_PRICE) public String price;
    @JsonProperty(FIELD_SITE) @DatabaseField(columnName = FIELD_SITE) public String site;
    @JsonProperty(FIELD_PHONE) @DatabaseField(columnName = FIELD_PHONE) public String phone;
    @JsonProperty(FIELD_FAX) @DatabaseField(columnName = FIELD_FAX) public String fax;
    @JsonProperty(FIELD_MAIL) @DatabaseField(columnName = FIELD_MAIL) public String mail;
    @JsonProperty(FIELD_RESERVATION) @DatabaseField(columnName = FIELD_RESERVATION) public String reservation;
    /**
     * The tags are resolved against AppConfig's tag catalogue by getTagsLabel, and they also serve
     * as a string filter field.
     */
    @JsonProperty(FIELD_TAGS) @DatabaseField(columnName = FIELD_TAGS) public String tags;
    @JsonProperty(FIELD_MARKER) @DatabaseField(columnName = FIELD_MARKER) public String marker;
    @JsonProperty(FIELD_CHAIN) @DatabaseField(columnName = FIELD_CHAIN) public String chain;
    /**
     * The coordinates feed the bounding-box check, setDistance and navigate. The JSON and column
     * key for longitude is "lng" while the field is named lon.
     */
    @JsonProperty(FIELD_LAT) @DatabaseField(columnName = FIELD_LAT) public double lat;
    @JsonProperty(FIELD_LNG) @DatabaseField(columnName = FIELD_LNG) public double lon;
    @JsonProperty(FIELD_AWARDED) @DatabaseField(columnName = FIELD_AWARDED) public boolean awarded;
    /**
     * This flag is the first key of every sorting comparator and also marks candidates for
     * getRandomAdvPois.
     */
    @JsonProperty(FIELD_ADV) @DatabaseField(columnName = FIELD_ADV) public boolean adv;
    @JsonProperty(FIELD_AVG_VOTE) @DatabaseField(columnName = FIELD_AVG_VOTE) public String avgVote;
    @JsonProperty(FIELD_RESERVATION_REQUIRED) @DatabaseField(columnName = FIELD_RESERVATION_REQUIRED) public boolean reservationRequired;
    @JsonProperty(FIELD_PRIZES) @DatabaseField(columnName = FIELD_PRIZES) public String prizes;
    @JsonProperty(FIELD_NUM_COMMENTS) @DatabaseField(columnName = FIELD_NUM_COMMENTS) public String numComments;
    @JsonProperty(FIELD_DISCOUNT) @DatabaseField(columnName = FIELD_DISCOUNT) public boolean discount;
    @JsonProperty(FIELD_MIN_PRICE) @DatabaseField(columnName = FIELD_MIN_PRICE) public String minPrice;
    @JsonProperty(FIELD_MAX_PRICE) @DatabaseField(columnName = FIELD_MAX_PRICE) public String maxPrice;
    @JsonProperty(FIELD_OPENING_DAYS) @DatabaseField(columnName = FIELD_OPENING_DAYS) public String openingDays;
    @JsonProperty(FIELD_RATING) @DatabaseField(columnName = FIELD_RATING) public String rating;
    /**
     * These integer ranks drive the price and rating sorts, with ties broken by name.
     */
    @JsonProperty(FIELD_RATING_ORDER) @DatabaseField(columnName = FIELD_RATING_ORDER) public int ratingOrder;
    @JsonProperty(FIELD_PRICE_ORDER) @DatabaseField(columnName = FIELD_PRICE_ORDER) public int priceOrder;
    @JsonProperty(FIELD_CHECKSUM) @DatabaseField(columnName = FIELD_CHECKSUM) public String checksum;
    /**
     * The section selects this item's color and marker drawables through AppConfig, and it can be
     * a filter field, including the implicit section check in applyStringFilter.
     */
    @JsonProperty(FIELD_SECTION) @DatabaseField(columnName = FIELD_SECTION) public String section;
    @JsonProperty(FIELD_CUISINES) @DatabaseField(columnName = FIELD_CUISINES) public String cuisines;
    @JsonProperty(FIELD_STATUS) @DatabaseField(columnName = FIELD_STATUS) public String status;
    @JsonProperty(FIELD_HIGHLIGHT) @DatabaseField(columnName = FIELD_HIGHLIGHT) public boolean highlight;
    @JsonProperty(FIELD_AUTHOR) @DatabaseField(columnName = FIELD_AUTHOR) public String author;
    @JsonProperty(FIELD_RATING_FILTER) @DatabaseField(columnName = FIELD_RATING_FILTER) public String ratingFilter;
    @JsonProperty(FIELD_SERVICES) @DatabaseField(columnName = FIELD_SERVICES) public String services;
    @JsonProperty(FIELD_TCI_OFFICE) @DatabaseField(columnName = FIELD_TCI_OFFICE) public String tciOffice;
    @JsonProperty(FIELD_ROUTE_TYPE) @DatabaseField(columnName = FIELD_ROUTE_TYPE) public String routeType;
    @JsonProperty(FIELD_BOOKING_URL) @DatabaseField(columnName = FIELD_BOOKING_URL) public String bookingUrl;
    @JsonProperty(FIELD_SHARE_URL) @DatabaseField(columnName = FIELD_SHARE_URL) public String shareUrl;
    @JsonProperty(FIELD_ADV_DESCRIPTION) @DatabaseField(columnName = FIELD_ADV_DESCRIPTION) public boolean advDescription;

    /**
     * With DataType.SERIALIZABLE, each of these fields is stored as one serialized value in its
     * column, so the element types must stay Java-serializable.
     */
    @JsonProperty(FIELD_VIDEO) @DatabaseField(columnName = FIELD_VIDEO, dataType = DataType.SERIALIZABLE) public TCIDBSerializables.MediaItem[] video;
    @JsonProperty(FIELD_IMAGES) @DatabaseField(columnName = FIELD_IMAGES, dataType = DataType.SERIALIZABLE) public TCIDBSerializables.MediaItem[] images;
    /**
     * The map is keyed by language code, and getTitle, getSubtitle, getDescription and
     * getDiscountDescription look up the entry for AppConfig's current language.
     */
    @JsonProperty(FIELD_SOURCES) @DatabaseField(columnName = FIELD_SOURCES, dataType = DataType.SERIALIZABLE) public HashMap<String, TCIDBSerializables.Source> sources;
    @JsonProperty(FIELD_ADDITIONAL_DATA) @DatabaseField(columnName = FIELD_ADDITIONAL_DATA, dataType = DataType.SERIALIZABLE) public TCIDBSerializables.AdditionalData additionalData;
    @JsonProperty(FIELD_CHILDREN) @DatabaseField(columnName = FIELD_CHILDREN, dataType = DataType.SERIALIZABLE) public TCIDBSerializables.PoiChildren[] children;

    /* EPHEMERAL */
    public float distance = Float.MIN_VALUE;
    /**
     * This is set by getChildren from the parent's child configuration and used by
     * COMPARE_POSITION. It is never persisted.
     */
    public Integer position;
    /**
     * Both marker resources are copied in by getChildren(Integer, Integer) and, together with
     * position, gate showNumberedMarker.
     */
    public Integer markerResId;
    public Integer markerTextColorRes;

    /*************************************************************************
     *
     *  INSTANCE METHODS
     *
     *************************************************************************/

    public TCIPoi() {
    /* EMPTY */
    }

    /**
     * True only when all three ephemeral fields are non-null. That happens only after getChildren
     * was called with non-null marker resources and the child configuration carried a position.
     */
    public boolean showNumberedMarker() {
        return position != null && markerResId != null && markerTextColorRes != null;
    }

    /**
     * The localized title is used when its sources entry exists and is non-empty; otherwise name
     * is used. Either way the text goes through AppUtils.fromHtml, so markup in it is rendered.
     */
    public Spanned getTitle() {
        return AppUtils.fromHtml((sources != null && sources.size() > 0 && sources.get(AppConfig.getInstance().getLanguageCode()) != null &&
                sources.get(AppConfig.getInstance().getLanguageCode()).title != null && sources.get(AppConfig.getInstance().getLanguageCode()).title.length() > 0) ?
                sources.get(AppConfig.getInstance().getLanguageCode()).title : name);
    }

    /**
     * When there is no sources entry for the current language, null is passed to
     * AppUtils.fromHtml.
     */
    public Spanned getSubtitle() {
        return AppUtils.fromHtml((sources != null && sources.size() > 0 && sources.get(AppConfig.getInstance().getLanguageCode()) != null) ?
                sources.get(AppConfig.getInstance().getLanguageCode()).subtitle : null);
    }

    public String getDescription() {
        return (sources != null && sources.size() > 0 && sources.get(AppConfig.getInstance().getLanguageCode()) != null) ?
                sources.get(AppConfig.getInstance().getLanguageCode()).description : null;
    }

    /**
     * The localized discount text is upper-cased for display, and null is returned when there is
     * none.
     */
    public String getDiscountDescription() {
        return (sources != null && sources.size() > 0 && sources.get(AppConfig.getInstance().getLanguageCode()) != null &&
                sources.get(AppConfig.getInstance().getLanguageCode()).description_discount != null) ?
                sources.get(AppConfig.getInstance().getLanguageCode()).description_discount.toUpperCase() : null;
    }

    /**
     * Only the first image is used, and null is returned if the array is missing, empty or starts
     * with a null entry.
     */
    public String getImage() {
        return (images != null && images.length > 0 && images[0] != null) ? images[0].url : null;
    }

    public boolean hasMedia() {
        return (images != null && images.length > 0) || (video != null && video.length > 0);
    }

    /**
     * Videos come first, then images. For example, with 2 videos and 3 images the result has
     * length 5: indices 0–1 are video[0..1] and indices 2–4 are images[0..2]. A null array adds
     * nothing.
     */
    public TCIDBSerializables.MediaItem[] getMedia() {
        int vidLength = (video == null) ? 0 : video.length;
        TCIDBSerializables.MediaItem[] result = new TCIDBSerializables.MediaItem[vidLength + ((images == null) ? 0 : images.length)];
        for (int i = 0; i < result.length; i++) {
            if (i >= vidLength && images != null) {
                result[i] = images[i - vidLength];
            } else if (video != null) {
                result[i] = video[i];
            }
        }
        return result;
    }

    /**
     * The tags are resolved through AppConfig.resolveTags. With maxOneTag only the first label is
     * used; otherwise the labels are joined with ", ", so A and B become "A, B", or "A, B"
     * upper-cased when toUpperCase is set. If no tag resolves, the result is "".
     */
    public String getTagsLabel(boolean maxOneTag, boolean toUpperCase) {
        String result;
        List<AppConfig.TagItem> tagItems = AppConfig.resolveTags(AppConfig.getInstance().tagTags, tags, true);
        if (tagItems.size() <= 0) {
            result = "";
        } else {
            StringBuilder builder = new StringBuilder();
            if (maxOneTag) {
                builder.append(tagItems.get(0).getLabel());
            } else {
                for (AppConfig.TagItem item : tagItems) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(item.getLabel());
                }
            }
            result = (toUpperCase) ? builder.toString().toUpperCase() : builder.toString();
        }
        return result;
    }

    /**
     * The result is "" when province is null; otherwise city and province are passed to the string
     * resource's format.
     */
    public String getCityLabel(Context context) {
        return (province != null) ? context.getResources().getString(R.string.list_item_poi_city_label, city, province) : "";
    }

    /**
     * The parts are laid out as address, newline, then "location, zipcode cityLabel", each part
     * only when non-empty. The final trim and comma strip remove the separators left after a last
     * missing part. For example, a location "Center" alone gives "Center, ", which is trimmed to
     * "Center," and then to "Center".
     */
    public String getPlaceLabel(Context context) {
        StringBuilder builder = new StringBuilder();
        if (address != null && address.length() > 0) {
            builder.append(address).append("\n");
        }
        if (location != null && location.length() > 0) {
            builder.append(location).append(", ");
        }
        if (zipcode != null && zipcode.length() > 0) {
            builder.append(zipcode).append(" ");
        }
        String cityLabel = getCityLabel(context);
        if (cityLabel != null && cityLabel.length() > 0) {
            builder.append(cityLabel);
        }

        String result = builder.toString().trim();
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        if (result.endsWith("\n")) {
            result = result.substring(0, result.length() - 2);
        }

        return result;
    }

    public boolean isDialable() {
        return phone != null && phone.length() > 0;
    }

    /**
     * The phone field must be non-null, which isDialable checks. A value containing "|" is treated
     * as several numbers, such as "111|222", and the user picks one from a list dialog titled with
     * getTitle. A value without "|" is dialed directly.
     */
    public void dial(@NonNull final Context context) {
        if (phone.contains("|")) {
            String[] phones = phone.split("\\|");
            final int paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.common_padding_xl);
            final int paddingVertical = context.getResources().getDimensionPixelSize(R.dimen.common_padding_s);
            // Each row gets the custom1 typeface, the selector background and the padding from
            // dimension resources, so the dialog matches the app's list styling.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View result = ViewStyler.applyTypefaceToTree(super.getView(position, convertView, parent), ViewStyler.FontSlot.custom1);
                    result.setBackgroundResource(R.drawable.list_item_selector);
                    result.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                    return result;
                }
            };
            adapter.addAll(phones);
            ViewStyler.createListDialog(context, getTitle(), adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The clicked index is turned back into the number text from the adapter, and
                    // only that one number is dialed.
                    AppUtils.dialPhone(context, adapter.getItem(which));
                }
            });
        } else {
            AppUtils.dialPhone(context, phone);
        }
    }

    public boolean hasWebsite() {
        return site != null && site.length() > 0;
    }

    public void openWebsite(@NonNull Context context) {
        AppUtils.openUrl(context, site);
    }

    public boolean hasBooking() {
        return reservation != null && reservation.length() > 0;
    }

    public void openBooking(@NonNull Context context) {
        AppUtils.openUrl(context, reservation);
    }

    public boolean hasBookingDotCom() {
        return bookingUrl != null && bookingUrl.length() > 0;
    }

    public void openBookingDotCom(@NonNull Context context) {
        AppUtils.openUrl(context, bookingUrl);
    }

    public void share(@NonNull Context context) {
        AppUtils.shareText(context, getShareText());
    }

    /**
     * Without a shareUrl the Spanned title is shared as-is. With one, String.format produces a
     * plain String of the title, a blank line and the URL after AppUtils.addHttpScheme.
     */
    protected CharSequence getShareText() {
        return (shareUrl == null) ? getTitle() : String.format("%s\n\n%s", getTitle(), AppUtils.addHttpScheme(shareUrl));
    }

    public boolean hasEmail() {
        return mail != null && mail.length() > 0;
    }

    public void sendEmail(@NonNull Context context) {
        AppUtils.sendEmail(context, mail);
    }

    public void navigate(@NonNull Context context) {
        // The coordinates are passed as decimal strings made by String.valueOf, along with the
        // title used as the map label.
        AppUtils.openMap(context, String.valueOf(lat), String.valueOf(lon), getTitle());
    }

    /**
     * The color comes from the section, so items in the same section share it.
     */
    public int getColor(Context context) {
        return AppConfig.getInstance().getSectionColor(context, section);
    }

    public int getMarker() {
        return AppConfig.getInstance().getMarkerUnselected(section);
    }

    public int getMarkerSelected() {
        return AppConfig.getInstance().getMarkerSelected(section);
    }

    public boolean hasAdditionalData() {
        return additionalData != null && additionalData.size() > 0;
    }

    /**
     * The groups of additional data are flattened into one list in iteration order, and null or
     * empty groups are skipped. The result is a new list, empty when there is no data.
     */
    public List<TCIDBSerializables.AdditionalData.AdditionalDataItem> getAdditionalData() {
        List<TCIDBSerializables.AdditionalData.AdditionalDataItem> result = new LinkedList<>();
        if (additionalData != null && additionalData.size() > 0) {
            for (List<TCIDBSerializables.AdditionalData.AdditionalDataItem> group : additionalData) {
                if (group != null && group.size() > 0) {
                    result.addAll(group);
                }
            }
        }
        return result;
    }

    /**
     * With a location, the distance is the distance in meters from that location to this item's
     * lat/lon, computed by Location.distanceTo. A null location resets it to Float.MIN_VALUE, the
     * smallest positive float. In an ascending distance sort, such items come after any at exactly
     * 0 and before all others.
     */
    public void setDistance(Location location) {
        if (location == null) {
            distance = Float.MIN_VALUE;
        } else {
            Location poiLocation = new Location("");
            poiLocation.setLatitude(lat);
            poiLocation.setLongitude(lon);
            distance = location.distanceTo(poiLocation);
        }
    }

    /**
     * Favorites are stored per user under "SHARED_PREFERENCE_FAVORITE_POIS_<email>_<id>" as a
     * timestamp, and a positive value means favorite. With no signed-in user, or an empty email,
     * the result is false.
     */
    public boolean isFavorite(Context context) {
        boolean result = false;
        AccountManager.UserInfo user = AccountManager.getCurrentUser(context);
        if (user != null && user.email != null && user.email.length() > 0) {
            String key = String.format("%s_%s_%s", "SHARED_PREFERENCE_FAVORITE_POIS", user.email, String.valueOf(id));
            long ts = PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
            result =  ts > 0;
        }
        return result;
    }

    /**
     * The result is the stored time in milliseconds, or 0 when the item is not a favorite or no
     * user with an email is present; COMPARE_FAVORITE_TIMESTAMP relies on it.
     */
    public long getFavoriteTimestamp(Context context) {
        long result = 0;
        AccountManager.UserInfo user = AccountManager.getCurrentUser(context);
        if (user != null && user.email != null && user.email.length() > 0) {
            String key = String.format("%s_%s_%s", "SHARED_PREFERENCE_FAVORITE_POIS", user.email, String.valueOf(id));
            result = PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
        }
        return result;
    }

    /**
     * Keeps two records in step for the current user: the per-item timestamp key and the per-user
     * set of favorite ids, which getFavoritePoisIds reads. Call this only when a user with an
     * email is signed in, since user.email is read directly here.
     */
    public void switchFavorite(Context context) {
        AccountManager.UserInfo user = AccountManager.getCurrentUser(context);

        if (isFavorite(context)) {
            String key = String.format("%s_%s_%s", "SHARED_PREFERENCE_FAVORITE_POIS", user.email, String.valueOf(id));
            // Removing the timestamp key is what makes isFavorite and getFavoriteTimestamp report
            // this item as no longer a favorite.
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();

            Set<String> ids = getFavoritePoisIds(context);

            String setKey = String.format("%s_%s", "SHARED_PREFERENCE_FAVORITE_POIS", user.email);
            // The set key is cleared before the updated set is written back, so the stored set is
            // replaced by the edited one.
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(setKey).apply();

            ids.remove(String.valueOf(id));

            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(setKey, ids).apply();

        } else {
            String key = String.format("%s_%s_%s", "SHARED_PREFERENCE_FAVORITE_POIS", user.email, String.valueOf(id));
            // The current time is stored here, and COMPARE_FAVORITE_TIMESTAMP uses it to list the
            // most recently added favorites first.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, System.currentTimeMillis()).apply();

            Set<String> ids = getFavoritePoisIds(context);

            String setKey = String.format("%s_%s", "SHARED_PREFERENCE_FAVORITE_POIS", user.email);
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(setKey).apply();

            ids.add(String.valueOf(id));

            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(setKey, ids).apply();
        }
    }

    /**
     * Returns a new empty set when no user with an email is present; otherwise it returns the set
     * stored under "SHARED_PREFERENCE_FAVORITE_POIS_<email>".
     */
    public static Set<String> getFavoritePoisIds(Context context) {
        Set<String> result = new HashSet<>();
        AccountManager.UserInfo user = AccountManager.getCurrentUser(context);
        if (user != null && user.email != null && user.email.length() > 0) {
            String key = String.format("%s_%s", "SHARED_PREFERENCE_FAVORITE_POIS", user.email);
            result = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, new HashSet<String>());
        }
        return result;
    }

    /**
     * The icon is looked up as a drawable by the name in item.icon within the app's own package.
     * Resources.getIdentifier returns 0 when no such drawable exists.
     */
    public static int getAdditionalDataItemIcon(Context context, @NonNull TCIDBSerializables.AdditionalData.AdditionalDataItem item) {
        return context.getResources().getIdentifier(item.icon, "drawable", context.getPackageName());
    }

    /**
     * The label comes from the item's per-language map for AppConfig's current language code, and
     * is null when that language has no entry.
     */
    public static String getAdditionalDataItemLabel(@NonNull TCIDBSerializables.AdditionalData.AdditionalDataItem item) {
        return item.labels.get(AppConfig.getInstance().getLanguageCode());
    }

    public static String getAdditionalDataItemValue(@NonNull TCIDBSerializables.AdditionalData.AdditionalDataItem item) {
        return item.values.get(AppConfig.getInstance().getLanguageCode());
    }

    /**
     * With both label and value, the output is "<b>label:</b> value", for example a bold "Beds:"
     * followed by "12". A label alone is shown bold, a value alone plain, and null is returned
     * when neither is present.
     */
    public static Spanned getAdditionalDataItemFormattedLabel(@NonNull TCIDBSerializables.AdditionalData.AdditionalDataItem item) {
        String lbl = getAdditionalDataItemLabel(item);
        String val = getAdditionalDataItemValue(item);
        boolean hasLbl = lbl != null && lbl.length() > 0;
        boolean hasVal = val != null && val.length() > 0;

        return (hasLbl && hasVal) ? AppUtils.fromHtml(String.format("<b>%s:</b> %s", lbl, val)) :
                hasLbl ? AppUtils.fromHtml(String.format("<b>%s</b>", lbl)) :
                    hasVal ? AppUtils.fromHtml(val) : null;
    }

    public boolean hasChildren() {
        return children != null && children.length > 0;
    }

    /**
     * No marker resources are passed, so the children returned here never satisfy
     * showNumberedMarker.
     */
    public List<TCIPoi> getChildren() {
        return getChildren(null, null);
    }

    /**
     * Each child configuration's id is looked up in ManifestRepository, and ids that resolve to
     * null are skipped. Every found child receives the configured position and the given marker
     * resources, then the list is sorted by COMPARE_POSITION. Without children an empty list is
     * returned.
     */
    public List<TCIPoi> getChildren(Integer markerResId, Integer markerTextColorRes) {
        List<TCIPoi> result = new ArrayList<>();
        if (hasChildren()) {
            result = new LinkedList<>();
            for (TCIDBSerializables.PoiChildren conf : children) {
                TCIPoi child = ManifestRepository.getInstance().getPoiById(conf.id);
                if (child != null) {
                    child.position = conf.position;
                    child.markerResId = markerResId;
                    child.markerTextColorRes = markerTextColorRes;
                    result.add(child);
                }
            }

            Collections.sort(result, COMPARE_POSITION);
        }
        return result;
    }

    /**************************
     *  STATIC METHODS
     **************************/

    public static void setLocation(Location location, List<TCIPoi> items) {
        // Sets or resets the distance of every item, as setDistance describes, so a distance sort
        // sees current values.
        if (items != null && items.size() > 0) {
            for (TCIPoi poi : items) {
                poi.setDistance(location);
            }
        }
    }

    /**
     * Does the same as setLocation across every section list in the map; the lists themselves must
     * be non-null.
     */
    public static void setLocationObj(Location location, Map<AppConfig.Section, List<TCIPoi>> objs) {
        if (objs != null && objs.size() > 0) {
            for (List<TCIPoi> items : objs.values()) {
                for (TCIPoi poi: items) {
                    poi.setDistance(location);
                }
            }
        }
    }

    /**
     * Concatenates all section lists in the map's iteration order into one new list, and keeps
     * duplicates.
     */
    public static List<TCIPoi> getPois(Map<AppConfig.Section, List<TCIPoi>> objs) {
        List<TCIPoi> result = new LinkedList<>();
        if (objs != null && objs.size() > 0) {
            for (List<TCIPoi> items : objs.values()) {
                result.addAll(items);
            }
        }
        return result;
    }

    public boolean isRoute() {
        return category != null && category.equalsIgnoreCase(TYPE_ROUTE);
    }

    public boolean isSheet() {
        return category != null && category.equalsIgnoreCase(TYPE_SHEET);
    }


    /**************************
     *  SORTING METHODS
     **************************/

    public static List<TCIPoi> sortByName(List<TCIPoi> objs, boolean asc) {
        // Like the other sortBy methods, this sorts in place and returns the same list, and a null
        // or empty list is returned untouched.
        if (objs != null && objs.size() > 0) {
            Collections.sort(objs, asc ? COMPARE_FIELD_NAME_ASC : COMPARE_FIELD_NAME_DESC);
        }
        return objs;
    }

    public static List<TCIPoi> sortByDistance(List<TCIPoi> objs, boolean asc) {
        if (objs != null && objs.size() > 0) {
            Collections.sort(objs, asc ? COMPARE_FIELD_DISTANCE_ASC : COMPARE_FIELD_DISTANCE_DESC);
        }
        return objs;
    }

    public static List<TCIPoi> sortByPriceOrder(List<TCIPoi> objs, boolean asc) {
        if (objs != null && objs.size() > 0) {
            Collections.sort(objs, asc ? COMPARE_FIELD_PRICE_ORDER_ASC : COMPARE_FIELD_PRICE_ORDER_DESC);
        }
        return objs;
    }

    public static List<TCIPoi> sortByRatingOrder(List<TCIPoi> objs, boolean asc) {
        if (objs != null && objs.size() > 0) {
            Collections.sort(objs, asc ? COMPARE_FIELD_RATING_ORDER_ASC : COMPARE_FIELD_RATING_ORDER_DESC);
        }
        return objs;
    }

    /**
     * The direction is read from the enum constant's shared asc state, so the constant should come
     * straight from fromFieldName before this call.
     */
    public static void sort(List<TCIPoi> objs, SORTING_FIELD field) {
        switch (field) {
            case NAME:
                sortByName(objs, field.asc());
                break;

            case PRICE:
                sortByPriceOrder(objs, field.asc());
                break;

            case RATING:
                sortByRatingOrder(objs, field.asc());
                break;

            case DISTANCE:
                sortByDistance(objs, field.asc());
                break;
        }
    }

    /**
     * Each section list is sorted in place on its own; the order of the map entries is not
     * touched.
     */
    public static void sort(Map<AppConfig.Section, List<TCIPoi>> objs, SORTING_FIELD field) {
        if (objs != null && objs.size() > 0) {
            for (List<TCIPoi> section : objs.values()) {
                TCIPoi.sort(section, field);
            }
        }
    }

    /**
     * The context is stored on the shared comparator before sorting, because its compare method
     * reads each item's favorite timestamp through that context.
     */
    public static List<TCIPoi> sortByFavoriteTimestamp(Context context, List<TCIPoi> objs) {
        if (objs != null && objs.size() > 0) {
            COMPARE_FAVORITE_TIMESTAMP.setContext(context);
            Collections.sort(objs, COMPARE_FAVORITE_TIMESTAMP);
        }
        return objs;
    }

    static {
        COMPARE_FIELD_NAME_ASC = new Comparator<TCIPoi>() {
            @Override
            public int compare(TCIPoi lhs, TCIPoi rhs) {
                // After the adv ordering, titles are compared lower-cased using String.compareTo,
                // so "apple" and "Apple" tie and are ordered by character code. A null item or
                // title sorts after the other item.
                int result = TCIPoi.COMPARE_FIELD_ADV.compare(lhs, rhs);
                if (result == 0) {
                    result = (lhs == null || lhs.getTitle() == null) ? 1 :
                             (rhs == null || rhs.getTitle() == null) ? -1 : lhs.getTitle().toString().toLowerCase().compareTo(rhs.getTitle().toString().toLowerCase());
                }
                return result;
            }
        };

        COMPARE_FIELD_NAME_DESC = new Comparator<TCIPoi>() {
            @Override
            public int compare(TCIPoi lhs, TCIPoi rhs) {
                int result = TCIPoi.COMPARE_FIELD_ADV.compare(lhs, rhs);
                if (result == 0) {
                    // Only the title comparison is reversed; adv items still come first and null
                    // titles still sort last.
                    result = (lhs == null || lhs.getTitle() == null) ? 1 :
                            (rhs == null || rhs.getTitle() == null) ? -1 : rhs.getTitle().toString().toLowerCase().compareTo(lhs.getTitle().toString().toLowerCase());
                }
                return result;
            }
        };

        COMPARE_FIELD_DISTANCE_ASC = new Comparator<TCIPoi>() {
            @Override
            public int compare(TCIPoi lhs, TCIPoi rhs) {
                int result = TCIPoi.COMPARE_FIELD_ADV.compare(lhs, rhs);
                if (result == 0) {
                    // Equal distances fall back to ascending name order, so two items without a
                    // location (both Float.MIN_VALUE) are ordered by title.
                    result = (lhs.distance == rhs.distance) ? COMPARE_FIELD_NAME_ASC.compare(lhs, rhs) :
                            (lhs.distance < rhs.distance) ? -1 : 1;
                }
                return result;
            }
        };

        COMPARE_FIELD_DISTANCE_DESC = new Comparator<TCIPoi>() {
            @Override
            public int compare(TCIPoi lhs, TCIPoi rhs) {
                int result = TCIPoi.COMPARE_FIELD_ADV.compare(lhs, rhs);
                if (result == 0) {
                    // Only the distance comparison is flipped. The tie-break stays ascending by
                    // name, not descending.
                    result = (lhs.distance == rhs.distance) ? COMPARE_FIELD_NAME_ASC.compare(lhs, rhs) :
                            (lhs.distance < rhs.distance) ? 1 : -1;
                }
                return result;
            }
        };

        COMPARE_FAVORITE_TIMESTAMP = new AppUtils.ContextComparator<TCIPoi>() {

            // This context is held by the single shared comparator instance, so the most recent
            // setContext call decides which preferences every later comparison reads.
            public Context context;

            @Override
            public void setContext(Context context) {
                this.context = context;
            }

            @Override
            public int compare(TCIPoi lhs, TCIPoi rhs) {
                int result = TCIPoi.COMPARE_FIELD_ADV.compare(lhs, rhs);
                if (result == 0) {
                    // A larger, more recent timestamp sorts first, and non-favorites, whose value
                    // is 0, end up last before the name tie-break applies. Each comparison reads
                    // the preferences up to four times.
                    result = (lhs.getFavoriteTimestamp(context)== rhs.getFavoriteTimestamp(context)) ?
                            COMPARE_FIELD_NAME_ASC.compare(lhs, rhs) : (lhs.getFavoriteTimestamp(context) < rhs.getFavoriteTimestamp(context)) ? 1 : -1;
                }
                return result;
            }


        };

        COMPARE_FIELD_PRICE_ORDER_ASC = new Comparator<TCIPoi>() {
            @Override
            public int compare(TCIPoi lhs, TCIPoi rhs) {
                int result = TCIPoi.COMPARE_FIELD_ADV.compare(lhs, rhs);
                if (result == 0) {
                    // A lower priceOrder comes first, and equal ranks fall back to ascending name
                    // order.
                    result = (lhs.priceOrder == rhs.priceOrder) ? COMPARE_FIELD_NAME_ASC.compare(lhs, rhs) :
                            (lhs.priceOrder < rhs.priceOrder) ? -1 : 1;
                }
                return result;
            }
        };

        COMPARE_FIELD_PRICE_ORDER_DESC = new Comparator<TCIPoi>() {
            @Override
            public int compare(TCIPoi lhs, TCIPoi rhs) {
                int result = TCIPoi.COMPARE_FIELD_ADV.compare(lhs, rhs);
                if (result == 0) {
                    // A higher priceOrder comes first, and equal ranks still fall back to
                    // ascending name order.
                    result = (lhs.priceOrder == rhs.priceOrder) ? COMPARE_FIELD_NAME_ASC.compare(lhs, rhs) :
                            (lhs.priceOrder < rhs.priceOrder) ? 1 : -1;
                }
                return result;
            }
        };

        COMPARE_FIELD_RATING_ORDER_ASC = new Comparator<TCIPoi>() {
            @Override
            public int compare(TCIPoi lhs, TCIPoi rhs) {
                int result = TCIPoi.COMPARE_FIELD_ADV.compare(lhs, rhs);
                if (result == 0) {
                    // A lower ratingOrder comes first, and equal ranks fall back to ascending name
                    // order.
                    result = (lhs.ratingOrder == rhs.ratingOrder) ? COMPARE_FIELD_NAME_ASC.compare(lhs, rhs) :
                            (lhs.ratingOrder < rhs.ratingOrder) ? -1 : 1;
                }
                return result;
            }
        };

        COMPARE_FIELD_RATING_ORDER_DESC = new Comparator<TCIPoi>() {
            @Override
            public int compare(TCIPoi lhs, TCIPoi rhs) {
                int result = TCIPoi.COMPARE_FIELD_ADV.compare(lhs, rhs);
                if (result == 0) {
                    // A higher ratingOrder comes first, and equal ranks still fall back to
                    // ascending name order.
                    result = (lhs.ratingOrder == rhs.ratingOrder) ? COMPARE_FIELD_NAME_ASC.compare(lhs, rhs) :
                            (lhs.ratingOrder < rhs.ratingOrder) ? 1 : -1;
                }
                return result;
            }
        };
    }

}
