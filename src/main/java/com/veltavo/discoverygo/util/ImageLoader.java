package com.veltavo.discoverygo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.controls.network.EntitlementToken;
import com.veltavo.discoverygo.utils.Logger;

import java.util.Collections;
import java.util.Set;

/**
 * Static helper class that simplifies image loading for a ImageView
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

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
    private static GlideUrl buildImageModel(String url) {
        GlideUrl model = null;

        if (url != null && !url.isEmpty()) {
            EntitlementToken entitlementToken = AuthManager.getInstance().mEntitlementToken;
            LazyHeaders imageHeaders = null;
            if (entitlementToken != null && entitlementToken.getAccessToken() != null) {
                imageHeaders = new LazyHeaders.Builder()
                        .addHeader("Authorization", "Bearer " + entitlementToken.getAccessToken())
                        .build();
            }
            if (imageHeaders == null) {
                Logger.error();
                return null;
            }
            model = new GlideUrl(url, imageHeaders);
        } else {
            Logger.error();
            return null;
        }

        return model;
    }

    public static void loadBitmap(final Context context, final String url, final BitmapListener listener) {
        if (context != null) {
            GlideUrl model = buildImageModel(url);
            if (model == null) {
                listener.onBitmap(null);
                return;
            }
            if (isContextAlive(context)) {
                glide(context).load(model).asBitmap().dontAnimate().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                        listener.onBitmap(resource);
                    }

                    @Override
                    public final void onLoadFailed(Exception e, final Drawable errorDrawable) {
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

        GlideUrl model = buildImageModel(url);
        if (model == null) return;
        if (isContextAlive(context)) {
            if (placeholder != null) {
                glide(context)
                        .load(model)
                        .placeholder(placeholder.intValue())
                        .error(placeholder)
                        .dontAnimate()
                        .into(imageView);
            } else {
                glide(context)
                        .load(model)
                        .dontAnimate()
                        .into(imageView);
            }
        }
    }

    public static void loadImageWithListener(final Context context, String url, ImageView imageView, Integer placeholder,
            RequestListener<GlideUrl, GlideDrawable> requestListener) {

        if (context == null) {
            Logger.error();
            return;
        }

        if (imageView == null) {
            Logger.error();
            return;
        }

        GlideUrl model = buildImageModel(url);
        if (model == null) return;
        if (isContextAlive(context)) {
            if (placeholder != null) {
                glide(context)
                        .load(model)
                        .listener(requestListener)
                        .placeholder(placeholder.intValue())
                        .error(placeholder)
                        .dontAnimate()
                        .into(imageView);
            } else {
                glide(context)
                        .load(model)
                        .listener(requestListener)
                        .dontAnimate()
                        .into(imageView);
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

        GlideUrl model = buildImageModel(url);
        if (model == null) return;
        if (isContextAlive(context)) {
            if (width != null && height != null) {
                glide(context)
                        .load(model)
                        .override(width.intValue(), height.intValue())
                        .into(imageView);
            } else {
                glide(context)
                        .load(model)
                        .dontAnimate()
                        .into(imageView);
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

    private static RequestManager sRequestManager;

    /**
     * Glide 3 binds requests to an activity only through the support library, which this androidx
     * app does not have, so every request goes through one request manager of the application,
     * built as Glide builds its own: always started, with no child managers.
     */
    private static synchronized RequestManager glide(Context context) {
        if (sRequestManager == null) {
            sRequestManager = new RequestManager(context.getApplicationContext(), new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    listener.onStart();
                }
            }, new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            });
        }
        return sRequestManager;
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
