/*
 * Each display method has a variant taking a Universal Image Loader ImageLoadingListener, so
 * callers can follow the loading of that url. setup receives a Context to prepare the loader.
 */
package com.elnobex.core.service;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Sets up image loading and shows remote images and their thumbnails in image views.
 */
public interface IFileManagerService {

    void setup(Context context);

    void display(Context context, String url, ImageView imageView);

    void display(Context context, String url, ImageView imageView, ImageLoadingListener listener);

    void displayThumbnail(Context context, String url, ImageView imageView);

    void displayThumbnail(Context context, String url, ImageView imageView, ImageLoadingListener listener);
}
