/*
 * Holds the settings payload fields parsed from JSON, with unknown keys ignored. The navigation
 * tree is kept as a string here rather than as a parsed TCINavigationTree.
 */
package com.selsaria.tci.core.data.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TCISettings {

    public static final String FIELD_CHECKSUM = "checksum";

    public static final String FIELD_NAVIGATION_TREE = "navigation_tree";

    public static final String FIELD_SPONSOR_LOGO = "sponsor_logo";

    public static final String FIELD_INTERSTITIAL_VIDEO = "interstitial_video";

    @JsonProperty(FIELD_CHECKSUM)
    public String checksum;

    /**
     * Typed as String, so Jackson accepts only a JSON string under this key; a nested object would
     * fail to bind.
     */
    @JsonProperty(FIELD_NAVIGATION_TREE)
    public String navigationTree;

    @JsonProperty(FIELD_SPONSOR_LOGO)
    public String sponsorLogo;

    @JsonProperty(FIELD_INTERSTITIAL_VIDEO)
    public String interstitialVideo;

}
