/*
 * Holds one shared loader that hands each picture request to Glide with the caller's options.
 */
package com.torvoto.ivyleague.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads network pictures into views through Glide.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(Context context, String url, ImageView imageView, RequestOptions options) {
        // Glide ties the request to the lifecycle of the context it is given.
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
