/*
 * The builders wait in static fields between setup and build, so the order is: setup, adjust the
 * builders, then build. build replaces any loader already running. All display methods go to the
 * shared ImageLoader singleton, so they work only once build has run.
 */
package com.elnobex.core.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Universal Image Loader set-up: fill configBuilder and displayOptionsBuilder after setup, then
 * build.
 */
public class ImageUtils {

    /**
     * Null until setup runs. build reads both fields, so setup must come first.
     */
    public static ImageLoaderConfiguration.Builder configBuilder;
    public static DisplayImageOptions.Builder displayOptionsBuilder;

    public static void setup(Context context) {
        configBuilder = new ImageLoaderConfiguration.Builder(context);
        displayOptionsBuilder = new DisplayImageOptions.Builder();
    }

    public static void build() {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            // ImageLoader.init keeps its first configuration, so the running loader is destroyed
            // first to let a second build take the new settings.
            loader.destroy();
        }
        // The built display options become the default for every displayImage call that passes
        // none, which covers every method below.
        loader.init(configBuilder.defaultDisplayImageOptions(displayOptionsBuilder.build()).build());
    }

    public static void display(Context context, String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static void display(Context context, String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, listener);
    }

    /**
     * Thumbnails use the same call and the same default options as display.
     */
    public static void displayThumb(Context context, String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static void displayThumb(Context context, String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, listener);
    }
}
