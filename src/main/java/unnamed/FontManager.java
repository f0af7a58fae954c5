/*
 * The typefaces map starts empty and is public. Callers load each family with loadTypeface from an
 * asset path and put the result into the map themselves, and getTypeface reads it back. The
 * instance is created lazily on the first getInstance call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton holding the typefaces of the eight custom font families.
 */
public final class FontManager {

    public enum FontFamily {
        Custom1, Custom2, Custom3, Custom4, Custom5, Custom6, Custom7, Custom8
    }

    private static FontManager instance;

    public final Map<FontFamily, Typeface> typefaces = new HashMap<>();

    public static FontManager getInstance() {
        if (instance == null) instance = new FontManager();
        return instance;
    }

    private FontManager() {
    }

    /**
     * Static and uncached: every call reads the asset anew, so results are kept by storing them in
     * typefaces.
     */
    public static Typeface loadTypeface(Context context, String assetPath) {
        return Typeface.createFromAsset(context.getAssets(), assetPath);
    }

    /**
     * Returns null when the family has no typeface.
     */
    public Typeface getTypeface(FontFamily family) {
        return typefaces.get(family);
    }
}
