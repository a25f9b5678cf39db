package com.torvovan.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.torvovan.http.ApiUrls;
import com.torvovan.manager.ManagerApp;
import com.torvovan.mo.AreaDomainUrl;

/**
 * 商品图片加载：一个共用的 ImageLoader，带一个小的内存缓存。
 */
public class ImageUtils {
    /**
     * At most 8 MB of bitmaps, or an eighth of the heap when that is smaller.
     */
    private static final int CACHE_BYTES = (int) Math.min(8L * 1024 * 1024, Runtime.getRuntime().maxMemory() / 8);

    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    /**
     * The queue is made on first use, with the application context.
     */
    public static synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            requestQueue = Volley.newRequestQueue(ManagerApp.getInstance());
            imageLoader = new ImageLoader(requestQueue, new MemoryImageCache());
        }
        return imageLoader;
    }

    /**
     * A full http(s) url is returned as given. A path is joined to the login account's API domain;
     * when no domain is stored the input comes back unchanged.
     */
    public static String getImageUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http")) {
            return url;
        }
        AreaDomainUrl areaDomainUrl = ApiUrls.getAreaDomainUrl(url);
        if (areaDomainUrl == null || TextUtils.isEmpty(areaDomainUrl.getCompleteUrl())) {
            return url;
        }
        return areaDomainUrl.getCompleteUrl();
    }

    private static class MemoryImageCache implements ImageLoader.ImageCache {
        private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_BYTES) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            if (url != null && bitmap != null) {
                cache.put(url, bitmap);
            }
        }
    }
}
