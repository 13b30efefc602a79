/*
 * Displays an image from a URL in an ImageView through the Universal Image Loader singleton, which
 * is set up on first use.
 */
package com.jaltano.sdk.union.ui.res;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 网络图片加载, 首次使用时配置 Universal Image Loader
 */
public class SDKImageLoader {

    public static void show(ImageView imageView, String url, Context context, ImageLoadingListener listener) {
        ImageLoader loader = ImageLoader.getInstance();
        // init must come before displayImage; passing the application context keeps the loader's
        // configuration from holding an activity.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        loader.displayImage(url, imageView, listener);
    }
}
