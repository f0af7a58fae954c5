/*
 * Represents one manifest chunk, read from JSON and stored through ORMLite under the same field
 * names. Its ordering comes from TCIOrderable, and isValid screens out chunks that cannot be used.
 */
package com.selsaria.tci.core.data.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selsaria.tci.core.data.pojo.common.TCIOrderable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = TCIPoiManifestChunk.TABLE_NAME)
public class TCIPoiManifestChunk extends TCIOrderable {

    public static final String TABLE_NAME = "TCIPoiManifestChunk";

    public static final String FIELD_ID = "ID";

    public static final String FIELD_CHECKSUM = "checksum";

    public static final String FIELD_RESOURCE = "resource";

    @JsonProperty(FIELD_ID)
    @DatabaseField(columnName = FIELD_ID, id = true)
    public int id;

    @JsonProperty(FIELD_CHECKSUM)
    @DatabaseField(columnName = FIELD_CHECKSUM)
    public String checksum;

    @JsonProperty(FIELD_RESOURCE)
    @DatabaseField(columnName = FIELD_RESOURCE)
    public String resource;

    /**
     * Requires a non-null chunk with non-empty resource and checksum; the id is not checked.
     */
    public static boolean isValid(TCIPoiManifestChunk chunk) {
        return chunk != null
                && chunk.resource != null && chunk.resource.length() > 0
                && chunk.checksum != null && chunk.checksum.length() > 0;
    }

}
