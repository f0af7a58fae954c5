/*
 * Maps a user note attached to a POI onto an ORMLite table, with column names shared through the
 * FIELD constants. The last-modification value is stored as epoch milliseconds. It is formatted
 * for display with a pattern read from Android resources, and it drives a newest-first sort of
 * note lists.
 */
package com.selsaria.tci.core.data.pojo;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.touringclub.android.friuliveneziagiulia.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@DatabaseTable(tableName = TCINote.TABLE_NAME)
public class TCINote {

    public static final String TABLE_NAME = "TCINote";

    public static final String FIELD_ID = "ID";

    public static final String FIELD_POI_ID = "poi_id";

    public static final String FIELD_POI_NAME = "poi_name";

    public static final String FIELD_TITLE = "title";

    public static final String FIELD_TEXT = "text";

    public static final String FIELD_USER_ID = "user_id";

    public static final String FIELD_LAST_MODIFICATION = "last_modification";

    /**
     * Assigned by the database on insert.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    public int id;

    @DatabaseField(columnName = FIELD_POI_ID)
    public int poiId;

    @DatabaseField(columnName = FIELD_POI_NAME)
    public String poiName;

    @DatabaseField(columnName = FIELD_TITLE)
    public String title;

    @DatabaseField(columnName = FIELD_TEXT)
    public String text;

    @DatabaseField(columnName = FIELD_USER_ID)
    public String userId;

    @DatabaseField(columnName = FIELD_LAST_MODIFICATION)
    public long lastModification;



    /**
     * Uses the default locale, so the same note can render differently on devices with other
     * locale settings.
     */
    public String getLastModificationLabel(Context c) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastModification);
        return new SimpleDateFormat(c.getString(R.string.common_date_time_pattern), Locale.getDefault()).format(cal.getTime());
    }

    /**
     * Sorts the given list in place and returns that same instance; null or empty lists are
     * returned untouched.
     */
    public static List<TCINote> sortByLastModification(List<TCINote> original) {
        if (original != null && original.size() > 0) {
            Collections.sort(original, COMPARE_FIELD_LAST_MODIFICATION);
        }
        return original;
    }

    /**
     * Orders newest first: with note1 at 100 and note2 at 200, Long.compare(200, 100) is 1, so
     * note2 comes first. A null note sorts after any non-null note, and two nulls compare equal.
     */
    protected static final Comparator<TCINote> COMPARE_FIELD_LAST_MODIFICATION = new Comparator<TCINote>() {
        @Override
        public final int compare(TCINote note1, TCINote note2) {
            int res = note2 == null ? 0 : 1;
            if (note1 != null) {
                if (note2 == null) res = -1;
                else {
                    res = Long.compare(note2.lastModification, note1.lastModification);
                }
            }
            return res;
        }
    };
}
