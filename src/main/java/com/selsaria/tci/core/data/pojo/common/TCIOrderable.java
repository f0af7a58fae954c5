/*
 * Base for data objects that carry an integer sort position, stored in the order column and
 * serialized under the same key.
 */
package com.selsaria.tci.core.data.pojo.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

import java.util.Comparator;

public abstract class TCIOrderable {

    public static final String FIELD_ORDER = "order";
    /**
     * Sorts ascending by order, with a non-null lhs placed before a null rhs. For example, orders
     * 2 and 5 give -1, and equal orders give 0.
     */
    public static final Comparator<TCIOrderable> COMPARE_FIELD_ORDER = new Comparator<TCIOrderable>() {
        @Override
        public final int compare(TCIOrderable lhs, TCIOrderable rhs) {
            int result = 1;

            if (lhs != null) {
                if (rhs == null) {
                    result = -1;
                } else if (lhs.order == rhs.order) {
                    result = 0;
                } else if (lhs.order < rhs.order) {
                    result = -1;
                }
            }

            return result;
        }
    };
    @DatabaseField(columnName = FIELD_ORDER) @JsonProperty(FIELD_ORDER) public int order;

}
