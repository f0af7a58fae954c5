/*
 * Wraps the JSON response listing manifest chunks, with a status, a count and the chunk list.
 * sortResponse orders that list with the comparator chunks inherit from TCIOrderable.
 */
package com.selsaria.tci.core.data.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TCIPoiManifestChunks {

    public static final String FIELD_STATUS = "status";

    public static final String FIELD_COUNT = "count";

    public static final String FIELD_RESPONSE = "response";

    @JsonProperty(FIELD_STATUS)
    public int status;

    /**
     * Taken from the payload as is; it is not checked against the size of the response list.
     */
    @JsonProperty(FIELD_COUNT)
    public int count;

    @JsonProperty(FIELD_RESPONSE)
    public List<TCIPoiManifestChunk> response;


    /**
     * Sorts in place; a null response is left as null.
     */
    public void sortResponse() {
        if (response != null) Collections.sort(response, TCIPoiManifestChunk.COMPARE_FIELD_ORDER);
    }
}
