package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.elnobex.core.business.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * <p>
 * Provides some useful methods for application usage.
 * </p>
 */
public final class AppUtils {

    /**
     * Utility formatters.
     */
    public static final DecimalFormat metersFormat = new DecimalFormat("#0 m");
    public static final DecimalFormat kilometersFormat = new DecimalFormat("#0 km");
    /**
     * One decimal, with the separator of the default locale at class load. Example: 1.25 gives
     * "1.2 km" and 1.35 gives "1.4 km".
     */
    public static final DecimalFormat kilometersDecimalFormat = new DecimalFormat("#0.0 km");

    /**
     * <p>
     * Check if the device screen is large enough to be considered a tablet.
     * </p>
     *
     * @param res Resources instance.
     * @return true if the screen is a tablet, false otherwise.
     */
    public static boolean isTablet(Resources res) {
        // Only large and xlarge screen layouts count. Small, normal and undefined sizes return
        // false.
        return (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
                || (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * <p>
     * Try to decode HTML data in a compatible way for all API versions.
     * </p>
     *
     * @param string String containing the HTML data.
     * @return the resulting Spanned element.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String string) {
        // A null input returns null rather than an empty Spanned.
        if (string == null) {
            return null;
        } else {
            Spanned content = null;
            // FROM_HTML_MODE_LEGACY keeps the parsing used before API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content = Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
            } else {
                content = Html.fromHtml(string);
            }
            return content;
        }
    }

    /**
     * <p>
     * Adds the HTTP scheme to the URL if it isn't present.
     * </p>
     *
     * @param url URL.
     * @return the URL with the scheme.
     */
    public static String addHttpScheme(String url) {
        return (url != null && !url.startsWith("http://") && !url.startsWith("https://")) ? String.format("%s%s", "http://", url) : url;
    }

    /**
     * <p>
     * Focuses the field, moves the cursor to its end and shows the soft keyboard.
     * </p>
     *
     * @param inputElement Element that needs the soft keyboard.
     */
    public static void showSoftInput(EditText inputElement) {
        if (inputElement != null) {
            inputElement.requestFocus();
            inputElement.setSelected(true);
            InputMethodManager inputMethodManager = (InputMethodManager) inputElement.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(inputElement, 0);
            // length() is the text length, so the cursor lands after the last character.
            inputElement.setSelection(inputElement.length());
        }
    }

    /**
     * <p>
     * Shows the Keyboard.
     * </p>
     *
     * @param activity Activity.
     */
    public static void showKeyboard(@NonNull Activity activity) {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) currentFocus.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(currentFocus, 0);
        }
    }

    /**
     * <p>
     * Hides the Keyboard.
     * </p>
     *
     * @param activity Activity.
     */
    public static void hideKeyboard(@NonNull Activity activity) {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            // Hiding uses the focused view's window token. Nothing happens when no view has focus.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * <p>
     * Open application settings.
     * </p>
     *
     * @param context Context.
     */
    public static void openAppSettings(Context context) {
        if (context != null) {
            try {
                // NEW_TASK lets a non-Activity context start the screen. NO_HISTORY and
                // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and recents.
                context.startActivity(new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setData(Uri.parse("package:" + context.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            } catch (Exception ex) {
                // Any exception, not only a missing activity, leads to the dialog.
                ViewStyler.createActivityNotFoundDialog(context);
            }
        }
    }

    /**
     * <p>
     * Shares a text.
     * </p>
     *
     * @param context Context.
     * @param text    Text to share.
     */
    public static void shareText(@NonNull Context context, @NonNull CharSequence text) {
        try {
            context.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
        } catch (Exception ex) {
            ViewStyler.createActivityNotFoundDialog(context);
        }
    }

    /**
     * <p>
     * Executes phone intent.
     * </p>
     *
     * @param context     Context.
     * @param phoneNumber Number to dial.
     */
    public static void dialPhone(@NonNull Context context, @NonNull String phoneNumber) {
        try {
            // Only outer whitespace is trimmed. Inner spaces stay in the tel: URI.
            context.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse(String.format("tel:%s", phoneNumber.trim()))));
        } catch (Exception ex) {
            ViewStyler.createActivityNotFoundDialog(context);
        }
    }

    /**
     * <p>
     * Executes browser intent.
     * </p>
     *
     * @param context Context.
     * @param url     URL to open.
     */
    public static void openUrl(@NonNull Context context, @NonNull String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(addHttpScheme(url))));
        } catch (Exception ex) {
            ViewStyler.createActivityNotFoundDialog(context);
        }
    }

    /**
     * <p>
     * Create e-mail client intent.
     * </p>
     *
     * @param context Context.
     * @param address E-mail address to send.
     */
    public static void sendEmail(@NonNull Context context, @NonNull String address) {
        try {
            // fromParts encodes the address, so characters like '+' survive in the URI.
            context.startActivity(new Intent(Intent.ACTION_SENDTO).setData(Uri.fromParts("mailto", address, null)));
        } catch (Exception ex) {
            ViewStyler.createActivityNotFoundDialog(context);
        }
    }

    /**
     * <p>
     * Create map intent.
     * </p>
     *
     * @param context   Context.
     * @param latitude  Latitude.
     * @param longitude Longitude.
     * @param location  Location title.
     */
    public static void openMap(@NonNull Context context, @NonNull String latitude, @NonNull String longitude, @NonNull CharSequence location) {
        try {
            // Example: latitude "45.6", longitude "13.8" and location "Old Town" give
            // "geo:45.6,13.8?q=45.6,13.8(Old%20Town)". Encoding the label keeps spaces and
            // parentheses from breaking the query.
            context.startActivity(new Intent(Intent.ACTION_VIEW).setData
                    (Uri.parse(String.format("geo:%s,%s?q=%s,%s(%s)", latitude, longitude, latitude, longitude, Uri.encode(location.toString())))));
        } catch (Exception ex) {
            ViewStyler.createActivityNotFoundDialog(context);
        }
    }

    /**
     * <p>
     * Open app on Android Play Store.
     * </p>
     *
     * @param context Context.
     */
    public static void openPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(String.format("http://play.google.com/store/apps/details?id=%s", context.getPackageName()))));
        } catch (Exception ex) {
            ViewStyler.createActivityNotFoundDialog(context);
        }
    }

    /**
     * <p>
     * Creates YouTube video thumbnail link from video link
     * </p>
     *
     * @param link YouTube link.
     * @return the extracted video thumbnail URL.
     */
    public static String getYoutubeThumbnailUrl(String link) {
        String youtubeId = extractYoutubeId(link);
        // Null when no id could be extracted.
        return youtubeId == null ? null : String.format("http://img.youtube.com/vi/%s/maxresdefault.jpg", youtubeId);
    }

    /**
     * <p>
     * Extracts YouTube video ID from Youtube video link.
     * </p>
     *
     * @param link YouTube link.
     * @return the extracted video code.
     */
    public static String extractYoutubeId(String link) {
        String youtubeId = null;
        // Any link containing "youtu" qualifies. The id is the text after the first "v=", up to
        // the first '&'. Example: "watch?v=abc&t=5" gives "abc".
        if (link != null && link.contains("youtu")) {
            youtubeId = link.split("v=")[1];
            int ampersandPosition = youtubeId.indexOf('&');
            if (ampersandPosition != -1) {
                youtubeId = youtubeId.substring(0, ampersandPosition);
            }
        }
        return youtubeId;
    }

    /**
     * <p>
     * Checks if network connection is available.
     * </p>
     *
     * @param context Context.
     * @return true if there is a network connection, false otherwise.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * <p>
     * Configure a webview with the default settings used in all application webviews.
     * </p>
     *
     * @param webview WebView to be configured.
     * @return the configured WebView.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    @SuppressWarnings("deprecation")
    public static WebView configureWebView(WebView webview) {
        if (webview == null) {
            return null;
        }
        // Passing true also deletes disk cache files, so every configured WebView starts with an
        // empty cache.
        webview.clearCache(true);
        WebSettings settings = webview.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);
        // Plugin state is only set from API 8 up to API 17. From JELLY_BEAN_MR2 on it is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // File access stays on, but pages loaded from file URLs cannot read other files or other
        // origins.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        return webview;
    }

    /**
     * <p>
     * Formats a distance in meters, switching to kilometers from 1000 m on.
     * </p>
     *
     * @param distanceInMeters Distance in meters.
     * @return the formatted distance.
     */
    public static String formatDistance(float distanceInMeters) {
        // Thresholds are 10000 m and 1000 m. Examples: 12345 gives "12 km", 1234 gives "1.2 km",
        // 250 gives "250 m". DecimalFormat rounds half-even, so 999.6 gives "1000 m".
        if (distanceInMeters >= 10000) {
            return kilometersFormat.format(distanceInMeters / 1000.f);
        } else if (distanceInMeters >= 1000) {
            return kilometersDecimalFormat.format(distanceInMeters / 1000.f);
        }
        return metersFormat.format(distanceInMeters);
    }

    /**
     * <p>
     * Backups local database to external storage.
     * </p>
     *
     * @param context Context.
     * @return a Pair containing a boolean containing operation success or failure and the file backed up.
     */
    public static Pair<Boolean, File> backupDatabase(Context context) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        File dbFile = new File(databaseHelper.getReadableDatabase().getPath());
        OpenHelperManager.releaseHelper();
        // The copy goes to the root of external storage under the database's file name, so each
        // backup overwrites the previous one.
        File externalStorage = new File(Environment.getExternalStorageDirectory(), dbFile.getName());
        try {
            FileUtils.copyFile(dbFile, externalStorage);
            return new Pair<>(true, externalStorage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // On failure the target file is still returned, so callers must check the boolean first.
        return new Pair<>(false, externalStorage);
    }

    /**
     * <p>
     * Creates a string set, joined by "|", containing all the elements of the submitted set.
     * </p>
     *
     * @param source Set to join.
     * @return the joined set.
     */
    public static String joinStrings(Set<String> source) {
        StringBuilder stringBuilder = new StringBuilder();
        if (source != null && source.size() > 0) {
            for (String element : source) {
                // The separator goes before every element except the first. Order follows the
                // set's iteration order, which is unspecified for a HashSet.
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("|");
                }
                stringBuilder.append(element);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * <p>
     * Gets the set of elements contained in the value submitted.
     * </p>
     *
     * @param value Value containing elements.
     * @return the obtained set.
     */
    public static Set<String> splitStrings(String value) {
        Set<String> entries = new HashSet<>();
        if (value != null && value.length() > 0) {
            // split drops trailing empty strings, and the set removes duplicates. Example: "a|b|a"
            // gives {a, b}. An element containing "|" comes back as several elements.
            entries.addAll(Arrays.asList(value.split("\\|")));
        }
        return entries;
    }

    /**
     * <p>
     * Creates a string, joined by "|", containing all the elements of the submitted integers set.
     * </p>
     *
     * @param source Set to join.
     * @return the joined set.
     */
    public static String joinIntegers(Set<Integer> source) {
        StringBuilder stringBuilder = new StringBuilder();
        if (source != null && source.size() > 0) {
            for (Integer element : source) {
                if (stringBuilder.length() > 0)
                    stringBuilder.append("|");
                stringBuilder.append(element);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * <p>
     * Gets the set of integer elements contained in the value submitted.
     * </p>
     *
     * @param value Value containing elements.
     * @return the obtained set.
     */
    public static Set<Integer> splitIntegers(String value) {
        Set<Integer> entries = new HashSet<>();
        if (value != null && value.length() > 0) {
            String[] stringEntries = value.split("\\|");
            for (String entry : stringEntries)
                entries.add(Integer.valueOf(entry));
        }
        return entries;
    }

    /**
     * <p>
     * Checks if a certain asset is available.
     * </p>
     *
     * @param context   Context.
     * @param assetName Asset name.
     * @return true if the the asset exists at the specified path, false otherwise.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static boolean assetExists(Context context, String assetName) {
        try {
            // The stream is opened only to test existence and is closed right away. Any
            // IOException counts as a missing asset.
            InputStream is = context.getResources().getAssets().open(assetName);
            is.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * <p>
     * Utility application-specific comparator for comparing entities. Requires a Context to be set.
     * </p>
     *
     * @param <T> Type of element to be compared.
     */
    public static abstract class ContextComparator<T> implements Comparator<T> {

        /**
         * Null until setContext is called. Subclasses that read it need it set before sorting.
         */
        public Context context;

        /**
         * <p>
         * Sets the Context needed for comparison.
         * </p>
         *
         * @param context Context used by the comparison.
         */
        public void setContext(Context context) {
            this.context = context;
        }

    }

}
