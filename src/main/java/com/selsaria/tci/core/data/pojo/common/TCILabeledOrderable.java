package com.selsaria.tci.core.data.pojo.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Comparator;
import java.util.Map;

import unnamed.AppConfig;

public abstract class TCILabeledOrderable extends TCIOrderable {

    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_LABEL = "label";

    /**
     * Orders by ascending order, then by label ignoring case. Null entries sort after non-null
     * ones, and a null left-hand label compares as greater.
     */
    public static final Comparator<TCILabeledOrderable> COMPARE_FIELD_ORDER = new Comparator<TCILabeledOrderable>() {
        @Override
        public final int compare(TCILabeledOrderable lhs, TCILabeledOrderable rhs) {
            int result = 1;

            if (lhs != null) {
                if (rhs == null) {
                    result = -1;
                } else if (lhs.order == rhs.order) {
                    result = lhs.getLabel() == null ? (rhs.getLabel() == null ? 0 : 1) : rhs.getLabel() == null ? -1 : lhs.getLabel().toLowerCase().compareTo(rhs.getLabel().toLowerCase());
                } else if (lhs.order < rhs.order) {
                    result = -1;
                }
            }

            return result;
        }
    };
    /**
     * Language dependent labels
     * Format: [lang_code: value]
     */
    @JsonProperty(FIELD_LABEL)
    public Map <String,String> labels;
    public String getLabel(boolean upperCase) {
        // Looks up the label for the current language code; upperCase returns it upper-cased. Returns
        // null when labels is null or has no entry for that language.
        return upperCase ? (labels == null ? null : labels.get(AppConfig.getInstance().getLanguageCode())) == null ? null : ((labels == null ? null : labels.get(AppConfig.getInstance().getLanguageCode())).toUpperCase()) : labels == null ? null : labels.get(AppConfig.getInstance().getLanguageCode());
    }

    /**
     * Get the label value in the current language
     */
    public String getLabel() {
        return getLabel(false);
    }

}
