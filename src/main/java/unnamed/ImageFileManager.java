/*
 * A single shared image service: setup fills the loader configuration and display options in
 * ImageUtils and then builds them. Every display and load call first turns stored relative paths
 * into full URLs through the cfg_cdn resource, and thumbnail calls also add a size suffix.
 * loadImage fetches without a view through a ForwardingListener. readAssetText is a separate
 * helper that reads a bundled asset into one string.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elnobex.core.service.IFileManagerService;
import com.elnobex.core.utils.ImageUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.touringclub.android.friuliveneziagiulia.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Singleton
 */
public final class ImageFileManager implements IFileManagerService {

    /**
     * Created lazily on the first getInstance call; the private constructor leaves that as the
     * only way to get one.
     */
    private static ImageFileManager instance;

    public static ImageFileManager getInstance() {
        if (instance == null) instance = new ImageFileManager();
        return instance;
    }

    private ImageFileManager() {
    }

    /**
     * Adds a failure callback that also carries the drawable id to show; ForwardingListener
     * supplies the placeholder id.
     */
    public interface FailureListener extends ImageLoadingListener {
        void onLoadingFailedWithReason(final String imageUri, final View view, final FailReason failReason, int imageResId);
    }

    @Override
    public final void setup(final Context context) {
        ImageUtils.setup(context);

        // Three download threads below normal priority take the queue last-in-first-out, so the
        // newest request goes first; the memory cache is frequency-limited to 2000000 bytes, and
        // the disk cache is unbounded with files named by URL hash code.
        ImageUtils.configBuilder = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new UsingFreqLimitedMemoryCache(2000000))
                .diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(context)))
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple());

        // Images are cached in memory and on disk and fade in over 200 ms; the same placeholder
        // shows while loading, on failure and for an empty URI.
        ImageUtils.displayOptionsBuilder
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.ph_loading_images)
                .showImageForEmptyUri(R.drawable.ph_loading_images)
                .displayer(new FadeInBitmapDisplayer(200))
                .showImageOnLoading(R.drawable.ph_loading_images);

        ImageUtils.build();
    }

    @Override
    public final void display(final Context context, final String url, final ImageView imageView) {
        ImageUtils.display(context, resolveUrl(context, url), imageView);
    }

    @Override
    public final void display(final Context context, final String url, final ImageView imageView,
                              final ImageLoadingListener listener) {
        ImageUtils.display(context, resolveUrl(context, url), imageView, listener);
    }

    // Loads the image without a view; the listener receives the bitmap
    public final void loadImage(final Context context, final String url, final FailureListener listener) {
        // The URL is resolved first; the wrapper accepts a null listener.
        ImageLoader.getInstance().loadImage(resolveUrl(context, url), new ForwardingListener(this, listener));
    }

    @Override
    public final void displayThumbnail(final Context context, final String url, final ImageView imageView) {
        // Resolving before adding the suffix gives relative and absolute paths the same thumbnail
        // naming.
        ImageUtils.displayThumb(context, toThumbnailUrl(resolveUrl(context, url)), imageView);
    }

    @Override
    public final void displayThumbnail(final Context context, final String url, final ImageView imageView,
                                       final ImageLoadingListener listener) {
        ImageUtils.displayThumb(context, toThumbnailUrl(resolveUrl(context, url)), imageView, listener);
    }

    // Inserts the "-150x100" size suffix before the file extension
    private static String toThumbnailUrl(final String url) {
        // For "img/photo.jpg" the last dot is at index 9, giving "img/photo-150x100.jpg"; without
        // a dot the URL is returned unchanged, and null stays null.
        if (url == null) return null;
        final int dotIndex = url.lastIndexOf(".");
        if (dotIndex == -1) return url;

        return url.substring(0, dotIndex) + "-150x100" + url.substring(dotIndex);
    }

    // Relative paths are resolved against the configured CDN
    public static String resolveUrl(final Context context, final String url) {
        if (url == null) return null;

        final StringBuilder urlBuilder = new StringBuilder();
        // Only the http and https prefixes count as absolute; any other string is passed as the
        // format argument of the cfg_cdn resource.
        if (url.startsWith("http://") || url.startsWith("https://"))
            urlBuilder.append(url);
        else
            urlBuilder.append(context.getString(R.string.cfg_cdn, url));

        return urlBuilder.toString();
    }

    public static String readAssetText(final Context context, final String assetPath) {
        final StringBuilder responseData = new StringBuilder();

        BufferedReader reader = null;

        try {
            // The reader uses the platform default charset and is closed in finally even when
            // reading fails.
            reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(assetPath)));

            // loop until end of file
            String line;
            // readLine strips line terminators, so the lines are joined with no separator: "a\nb"
            // yields "ab".
            while ((line = reader.readLine()) != null) {
                responseData.append(line);
            }

        } catch (IOException e) {
            //log the exception
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //log the exception
                    e.printStackTrace();
                }
            }
        }

        // After an IOException, the text read so far is returned; it is empty if the asset could
        // not be opened.
        return responseData.toString();
    }
}
