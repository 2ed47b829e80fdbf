package com.veltavo.discoverygo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.c.a.d.c.j;
import com.c.a.g_2;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.controls.network.EntitlementToken;
import com.veltavo.discoverygo.helpers.Logger;

/**
 * Static helper class that simplifies image loading for a ImageView
 */
public class ImageLoader {
    private static final String TAG = "e";

    public interface BitmapListener {
        public void onBitmap(Bitmap bitmap);
    }

    /**
     * Creates an image model from provided url string
     * will return null if the URL is empty or there is no access token
     *
     * @param url
     * @return image model
     */
    private static com.c.a.d.c.d_2 buildImageModel(String url) {
        com.c.a.d.c.d_2 model = null;

        if (url != null && !url.isEmpty()) {
            EntitlementToken entitlementToken = AuthManager.getInstance().mEntitlementToken;
            j imageHeaders = null;
            if (entitlementToken != null && entitlementToken.getAccessToken() != null) {
                imageHeaders = new j.a_2()
                        .a();
            }
            if (imageHeaders == null) {
                Logger.error();
                return null;
            }
            model = new com.c.a.d.c.d_2(url, imageHeaders);
        } else {
            Logger.error();
            return null;
        }

        return model;
    }

    public static void loadBitmap(final Context context, final String url, final BitmapListener listener) {
        if (context != null) {
            com.c.a.d.c.d_2 model = buildImageModel(url);
            if (model == null) {
                listener.onBitmap(null);
                return;
            }
            if (isContextAlive(context)) {
                com.c.a.d_2 request = g_2.b(context).a(model);
                new com.c.a.b_2(request, request.streamModelLoader, request.fileDescriptorModelLoader,
                        request.optionsApplier).a().a(new com.c.a.h.b.g() {
                    @Override
                    public final void a(Object resource, com.c.a.h.a.c_2 animation) {
                        listener.onBitmap((Bitmap) resource);
                    }

                    @Override
                    public final void d(final Drawable errorDrawable) {
                        Logger.warn();
                        listener.onBitmap(null);
                    }
                });
            }
        } else {
            Logger.error();
            listener.onBitmap(null);
        }
    }

    /**
     * Loads the URL into the provided ImageView, or "imageView"
     *
     * @param context
     * @param url - URL of the Image
     * @param imageView - ImageView which loads the Image
     * @param placeholder - Placeholder resource reference, usually "R.drawable.XYZ"
     */
    public static void loadImage(final Context context, String url, ImageView imageView, Integer placeholder) {

        if (context == null) {
            Logger.error();
            return;
        }

        if (imageView == null) {
            Logger.error();
            return;
        }

        com.c.a.d.c.d_2 model = buildImageModel(url);
        if (model == null) return;
        if (isContextAlive(context)) {
            if (placeholder != null) {
                g_2.b(context)
                        .a(model)
                        .d(placeholder.intValue())
                        .c(placeholder)
                        .a()
                        .a(imageView);
            } else {
                g_2.b(context)
                        .a(model)
                        .a()
                        .a(imageView);
            }
        }
    }

    public static void loadImageWithListener(final Context context, String url, ImageView imageView, Integer placeholder,
            com.c.a.h.d_2 requestListener) {

        if (context == null) {
            Logger.error();
            return;
        }

        if (imageView == null) {
            Logger.error();
            return;
        }

        com.c.a.d.c.d_2 model = buildImageModel(url);
        if (model == null) return;
        if (isContextAlive(context)) {
            if (placeholder != null) {
                g_2.b(context)
                        .a(model)
                        .b(requestListener)
                        .d(placeholder.intValue())
                        .c(placeholder)
                        .a()
                        .a(imageView);
            } else {
                g_2.b(context)
                        .a(model)
                        .b(requestListener)
                        .a()
                        .a(imageView);
            }
        }
    }

    /**
     * Loads the URL into the provided ImageView, or "imageView"
     * <p>
     * Provides a fixed size to ImageView
     *
     * @param context
     * @param url - URL of the Image
     * @param imageView - ImageView which loads the Image
     * @param width - Width of the loaded image
     * @param height - Height of the loaded image
     */
    public static void loadImageWithSize(final Context context, String url, ImageView imageView, Integer width, Integer height) {

        if (context == null) {
            Logger.error();
            return;
        }

        if (imageView == null) {
            Logger.error();
            return;
        }

        com.c.a.d.c.d_2 model = buildImageModel(url);
        if (model == null) return;
        if (isContextAlive(context)) {
            if (width != null && height != null) {
                g_2.b(context)
                        .a(model)
                        .b(width.intValue(), height.intValue())
                        .a(imageView)
                        .e();
            } else {
                g_2.b(context)
                        .a(model)
                        .a()
                        .a(imageView);
            }
        }
    }

    /**
     * Loads the URL into the provided ImageView, or "imageView"
     * <p/>
     * Loads without a fixed size
     * @param context
     * @param url - URL of the Image
     * @param imageView - ImageView which loads the Image
     */
    public static void loadImageSimple(final Context context, String url, ImageView imageView) {
        loadImageWithSize(context, url, imageView, null, null);
    }

    /**
     * Check whether activity destroyed.
     * Accommodates BaseActivity and Non-Base Activity.
     * @param context Activity Context.
     * @return false if the activity is destroyed.
     */
    private static boolean isContextAlive(Context context) {
        return !(context instanceof BaseActivity)
                || context != null && !((BaseActivity) context).isActivityDestroyed();
    }

}
